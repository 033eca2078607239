/*
 * Shared base for the share screens. onCreate loads the login token and the last chosen project
 * from a private preferences file, and finishes at once with a toast when no token is stored. The
 * project fields change when ProjectsListActivity returns a choice, and saveSelectedProject writes
 * them back for the next share. handleResponseCode turns an HTTP status into a toast, and
 * showToast posts to the UI thread, so both can be called from network callbacks. Subclasses must
 * call super.onCreate first and check isFinishing before touching the layout.
 */
package com.solrivex.sciwheel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

class SharingActivity extends Activity {
    protected static final String SELECTED_PROJECT_ID = "selectedProjectId";
    protected static final String SELECTED_PROJECT_NAME = "selectedProjectName";
    /**
     * Current project; onCreate sets "null" and "Unsorted" when the preferences hold no id.
     */
    private String mProjectId = null;
    private String mProjectName = null;
    private String mToken = null;

    public String getProjectId() {
        return mProjectId;
    }

    public String getToken() {
        return mToken;
    }

    public void saveSelectedProject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "group.com.solrivex.sciwheel", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(SELECTED_PROJECT_ID, mProjectId);
        editor.putString(SELECTED_PROJECT_NAME, mProjectName);
        // commit() writes synchronously and blocks the calling thread; SaveWebPageActivity calls
        // this from an OkHttp callback thread.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                "group.com.solrivex.sciwheel", Context.MODE_PRIVATE);
        // An empty string marks absence, here for the token and below for the project id.
        mToken = pref.getString("token", "");
        // Logs only whether a token exists, never the token itself.
        Log.d("sharedPrefs", mToken.length() == 0 ? "no token" : "token present");

        // If token not exist, ask user to login first
        if (mToken.length() == 0) {
            // Returning here only ends this method; a subclass's onCreate stops on isFinishing()
            // after super.onCreate returns.
            finish();
            showToast(R.string.error_not_logged_in);
            return;
        }

        // Set selected project id & name
        String selectedProjectId = pref.getString(SELECTED_PROJECT_ID, "");
        // With no stored id, the button text stays as the layout defines it.
        if (selectedProjectId.length() == 0) {
            mProjectId = "null";
            mProjectName = "Unsorted";
        } else {
            mProjectId = selectedProjectId;
            mProjectName = pref.getString(SELECTED_PROJECT_NAME, "");
            ((TextView) findViewById(R.id.projects_btn_text)).setText(mProjectName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the one SaveWebPageActivity uses to start ProjectsListActivity.
        // RESULT_CANCELED, sent by the back button, falls through and keeps the current selection.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                mProjectId = data.getStringExtra(ProjectsListActivity.PROJECT_ID);
                mProjectName = data.getStringExtra(ProjectsListActivity.PROJECT_NAME);
                boolean isSharedProject = data.getBooleanExtra(
                        ProjectsListActivity.IS_SHARED_PROJECT, false);
                ((TextView) findViewById(R.id.projects_btn_text)).setText(mProjectName);
                ((ImageView) findViewById(R.id.projects_btn_icon)).setImageResource(
                        isSharedProject ? R.drawable.ic_file_folder_shared
                                : R.drawable.ic_file_folder);
            } else if (resultCode == 1) {
                // ProjectsListActivity's network-failure path sets result 1 without an intent, so
                // data can be null. In that case -1 is used, which falls to the generic error
                // toast.
                handleResponseCode(data != null ? data.getIntExtra(
                        ProjectsListActivity.RESPONSE_CODE, -1) : -1);
                finish();
            }
        }
    }

    public void showToast(final int resId) {
        // Ensure toasts only shown on UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        resId,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void handleResponseCode(int responseCode) {
        // Inform success/ failure message
        switch (responseCode) {
            // Only 201 counts as success; 200, -1 and every other code give the generic message.
            case 201:
                showToast(R.string.reference_saved);
                break;
            case 401:
                showToast(R.string.error_not_logged_in);
                break;
            default:
                showToast(R.string.error_sharing_generic);
        }
    }
}
