/*
 * Lets the user pick a destination project and returns the choice to the activity that started it.
 * onCreate reads the API root, token and currently selected id from the launching intent, then
 * fetches the project list. On a 200 response it parses the "results" array on OkHttp's thread and
 * switches to the UI thread to fill the list. The list gets an extra "Unsorted" entry at index 0.
 * Tapping a top-level row or a nested child row calls selectProject, which finishes with RESULT_OK
 * and the id, name and shared flag as extras. Network failures and non-200 codes finish with
 * result code 1, and the back button finishes with RESULT_CANCELED.
 */
package com.solrivex.sciwheel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ProjectsListActivity extends Activity {

    /**
     * Extra keys for the result intent; SharingActivity.onActivityResult reads them under the same
     * names.
     */
    protected static final String RESPONSE_CODE = "responseCode";
    protected static final String PROJECT_ID = "projectId";
    protected static final String PROJECT_NAME = "projectName";
    protected static final String IS_SHARED_PROJECT = "isSharedProject";

    private void selectProject(JSONObject project) throws JSONException {
        // Nothing is started with this intent; it only carries extras back through setResult.
        Intent res = new Intent(ProjectsListActivity.this, SaveWebPageActivity.class);
        res.putExtra(PROJECT_ID, project.getString("id"));
        res.putExtra(PROJECT_NAME, project.getString("name"));
        // Only the exact type string "Shared" counts as shared; any other type, including
        // "Private", gives false.
        res.putExtra(IS_SHARED_PROJECT, "Shared".equals(project.getString("type")));
        setResult(Activity.RESULT_OK, res);
        finish();
    }

    private void setProjects(final ArrayList<JSONObject> projects, final String selectedProjectId) {
        try {
            // Inserted at position 0 of the same list the adapter and the click listener use, so
            // click positions still map directly onto projects. In this entry, id and parentId are
            // JSON nulls.
            projects.add(0, new JSONObject(
                    "{\"id\":null,\"name\":\"Unsorted\",\"parentId\":null,\"type\":\"Private\"}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ListView projectsList = findViewById(R.id.projects_list);
        ProjectsListViewAdapter adapter = new ProjectsListViewAdapter(this, projects,
                selectedProjectId);
        projectsList.setAdapter(adapter);

        projectsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Only top-level rows reach this listener; child rows inside a row have their
                    // own click handlers set in getView.
                    selectProject(projects.get(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies each element of the array that is a JSON object, in order. Elements that are not
     * objects are logged and skipped, so [{…}, 5, {…}] yields two entries and an empty array
     * yields an empty list.
     */
    private ArrayList<JSONObject> getProjectsList(JSONArray json) throws IOException,
            JSONException {
        ArrayList<JSONObject> projects = new ArrayList<JSONObject>();

        for (int i = 0; i < json.length(); i++) {
            try {
                projects.add(json.getJSONObject(i));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        return projects;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projects_list);

        ImageButton backBtn = findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ProjectsListActivity.this.setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        Intent intent = getIntent();
        // Assumes the caller supplied extras.
        final String apiRoot = intent.getExtras().getString(APIService.API_ROOT);
        // May be null or the string "null"; the adapter only ticks a row whose id string equals
        // it.
        final String selectedProjectId = intent.getExtras()
                .getString(SharingActivity.SELECTED_PROJECT_ID);
        final String token = intent.getExtras().getString(APIService.TOKEN);
        APIService service = new APIService(apiRoot, token);

        final LinearLayout progressBar = findViewById(R.id.progress_bar);
        // Stays visible until the UI-thread runnable that follows a successful parse hides it.
        progressBar.setVisibility(View.VISIBLE);

        service.fetchProjects(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                // Result code 1 with no data intent: SharingActivity then sees a null intent and
                // uses code -1, which maps to the generic error toast.
                ProjectsListActivity.this.setResult(1);
                finish();
            }

            @Override
            public void onResponse(final Call call, final Response response)
                    throws IOException {
                // Check server responses
                final int responseCode = response.code();
                // Any status other than 200, such as 401, is passed back under RESPONSE_CODE so
                // the caller can choose the toast. The body is never read on this path, so the
                // response is closed here.
                if (responseCode != 200) {
                    Intent res = new Intent(ProjectsListActivity.this, SaveWebPageActivity.class);
                    res.putExtra(RESPONSE_CODE, responseCode);
                    setResult(1, res);
                    response.close();
                    finish();
                } else {
                    try {
                        // string() reads the whole body and closes it, so this path needs no
                        // separate close. The top-level value must be an object holding a
                        // "results" array.
                        JSONObject jObject = (JSONObject) new JSONTokener(response
                                .body().string()).nextValue();
                        JSONArray json = jObject.getJSONArray("results");
                        final ArrayList<JSONObject> projects = getProjectsList(json);
                        // Views may only be touched on the UI thread, while this callback runs on
                        // OkHttp's thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (projects != null) {
                                    ProjectsListActivity.this.setProjects(projects,
                                            selectedProjectId);
                                }
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Adapts the project list, with Unsorted at 0, to rows. Each row shows one project and, below
     * it, a nested list built from its "children", where each child is a clickable row of its own.
     * The row whose id equals the selected id gets a tick.
     */
    private class ProjectsListViewAdapter extends BaseAdapter {

        private Context context;
        private List<JSONObject> projects;
        private String selectedProjectId;

        public ProjectsListViewAdapter(Context context, List<JSONObject> projects,
                                       String selectedProjectId) {
            this.context = context;
            this.projects = projects;
            this.selectedProjectId = selectedProjectId;
        }

        @Override
        public int getCount() {
            return projects.size();
        }

        @Override
        public Object getItem(int position) {
            return projects.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id.
            return position;
        }

        /**
         * The name and type keys must be present or getString throws. The shared folder icon and
         * the tick are only ever set, never reset; both callers pass a freshly inflated row.
         */
        private void renderProjectTextAndIcon(JSONObject project, View row) throws JSONException {
            TextView projectName = row.findViewById(R.id.ItemList_text);
            ImageView icon = row.findViewById(R.id.ItemList_icon);
            ImageView tick = row.findViewById(R.id.ItemList_tick);
            projectName.setText(project.getString("name"));
            if ("Shared".equals(project.getString("type"))) {
                icon.setImageResource(R.drawable.ic_file_folder_shared);
            }
            // A project without an id throws here after its name and icon have already been set.
            String projectId = project.getString("id");
            if (selectedProjectId != null && selectedProjectId.equals(projectId)) {
                tick.setImageResource(R.drawable.ic_navigation_check);
                tick.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and the recycled view argument is ignored, so
            // state set by renderProjectTextAndIcon never carries over between positions.
            View row = inflater.inflate(R.layout.project_row, null);
            try {
                final JSONObject project = projects.get(i);
                renderProjectTextAndIcon(project, row);
                // Children are rendered one level deep: a child's own "children" key is not read.
                if (project.has("children")) {
                    ArrayList<JSONObject> subProjects = getProjectsList(project
                            .getJSONArray("children"));
                    LinearLayout subProjectsList = row.findViewById(R.id.subProjects_list);
                    subProjectsList.removeAllViews();
                    for (final JSONObject subProject : subProjects) {
                        final View subRow = inflater.inflate(R.layout.project_row, null);
                        renderProjectTextAndIcon(subProject, subRow);
                        subRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Highlights the tapped child before selectProject finishes
                                    // the activity.
                                    view.setBackgroundColor(ContextCompat.getColor(context,
                                            R.color.BG2));
                                    selectProject(subProject);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        subProjectsList.addView(subRow);
                    }
                }
            } catch (Exception e) {
                // Any failure, including a malformed child, leaves the row filled only up to that
                // point, and the row is still returned.
                e.printStackTrace();
            }
            return row;
        }
    }

}
