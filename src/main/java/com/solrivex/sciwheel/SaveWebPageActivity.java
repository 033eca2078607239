/*
 * Handles a shared web page. It pulls a URL, an optional title and an optional screenshot from the
 * share intent, then shows the title (or the URL when there is none) and the screenshot. The user
 * can then save the URL to the current project. The token and selected project come from
 * SharingActivity.onCreate, which runs first and may already have finished the activity. The
 * projects button starts ProjectsListActivity with request code 1, whose result updates the
 * selection through SharingActivity.onActivityResult. The save button posts through APIService and
 * reports the HTTP status with a toast.
 */
package com.solrivex.sciwheel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SaveWebPageActivity extends SharingActivity {
    /**
     * Signals that no usable URL was found in the share extras; onCreate then finishes with an
     * error toast.
     */
    private class NoUrlException extends Exception {

    }

    /**
     * Holds what extractDataFromIntent found: url is set whenever that method returns normally,
     * while title and screenshot may stay null.
     */
    private class WebPageData {
        public String title;
        public String url;
        public Bitmap screenshot;

        public WebPageData() {
        }

        /**
         * Throws NoUrlException when neither text nor subject is a URL and text contains none,
         * including when both are empty.
         */
        public void extractDataFromIntent(Intent intent) throws NoUrlException {
            // Get resource path from intent callee
            Bundle bundle = intent.getExtras();

            // Screenshot
            try {
                // A Bitmap extra wins over a stream URI when both keys are present. If the URI
                // cannot be read, the IOException is logged and no screenshot is shown.
                if (bundle.containsKey("share_screenshot")) {
                    this.screenshot = (Bitmap) bundle.get("share_screenshot");
                } else if (bundle.containsKey("share_screenshot_as_stream")) {
                    Uri imageUri = (Uri) bundle.get("share_screenshot_as_stream");
                    this.screenshot = MediaStore.Images.Media
                            .getBitmap(getContentResolver(), imageUri);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Extras may hold any CharSequence, such as styled text, so they are read as plain
            // text.
            String text = Objects.toString(bundle.getCharSequence(Intent.EXTRA_TEXT), null);
            String subject = Objects.toString(bundle.getCharSequence(Intent.EXTRA_SUBJECT), null);

            // Order matters: a text that is wholly a URL wins, then a subject that is wholly a
            // URL, and only then is the text searched. For example, text "Read this: " followed by
            // a URL, with subject "Paper", fails both whole-string checks. The first URL found
            // inside the text then becomes url, and "Paper" becomes the title.
            if (isUrl(text)) {
                this.title = subject;
                this.url = text;
            } else if (isUrl(subject)) {
                this.title = text;
                this.url = subject;
            } else if (!TextUtils.isEmpty(text)) {
                String[] urls = extractUrls(text);
                if (urls.length > 0) {
                    // Only the first URL is used; later matches in the text are dropped.
                    this.url = urls[0];
                    if (!TextUtils.isEmpty(subject)) {
                        this.title = subject;
                    }
                } else {
                    throw new NoUrlException();
                }
            } else {
                throw new NoUrlException();
            }
        }
    }

    /**
     * matches() requires the entire string to be a URL, so a URL with surrounding words fails here
     * even though extractUrls would find it.
     */
    private static boolean isUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Collects every non-overlapping WEB_URL match in order of appearance; an input with none
     * returns an empty array.
     */
    private static String[] extractUrls(String input) {
        List<String> result = new ArrayList<String>();
        Matcher matcher = Patterns.WEB_URL.matcher(input);
        while (matcher.find()) {
            result.add(matcher.group());
        }
        return result.toArray(new String[result.size()]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SharingActivity.onCreate has already called finish() when no token is stored, and this
        // stops the rest of setup for that closing activity.
        if (isFinishing()) {
            return;
        }

        final String apiRoot = getString(R.string.api_root);
        final APIService service = new APIService(apiRoot, getToken());

        // Process data
        final WebPageData webPageData = new WebPageData();
        try {
            webPageData.extractDataFromIntent(getIntent());
        } catch (NoUrlException e) {
            // finish() comes before the toast, and the toast still appears because showToast uses
            // the application context.
            finish();
            showToast(R.string.error_no_url);
            return;
        }

        TextView title = findViewById(R.id.title);
        // Falls back to the URL when the share carried no title.
        title.setText(TextUtils.isEmpty(webPageData.title) ? webPageData.url : webPageData.title);
        if (webPageData.screenshot != null) {
            ((ImageView) findViewById(R.id.screenshot)).setImageBitmap(webPageData.screenshot);
        }

        // onClick listener for the save button
        Button saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                try {
                    // Uses the project selected at the moment of the tap, which the projects list
                    // may have changed since onCreate.
                    service.saveRef(webPageData.url, getProjectId(), new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            e.printStackTrace();
                            finish();
                            showToast(R.string.error_sharing_generic);
                        }

                        @Override
                        public void onResponse(final Call call, final Response response)
                                throws IOException {
                            try {
                                // Runs for every HTTP status, not only 201, storing the current
                                // project before the status toast is chosen.
                                saveSelectedProject();
                                finish();
                                handleResponseCode(response.code());
                            } finally {
                                // Prevent leak
                                response.close();
                            }
                        }
                    });
                } catch (Exception e) {
                    // A JSONException from building the request body is logged here, and nothing
                    // is sent.
                    e.printStackTrace();
                }
            }

        });

        // onClick listener for the open project list button
        LinearLayout projectsBtn = findViewById(R.id.projects_btn);
        projectsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SaveWebPageActivity.this, ProjectsListActivity.class);
                intent.putExtra(APIService.API_ROOT, apiRoot);
                intent.putExtra(SharingActivity.SELECTED_PROJECT_ID, getProjectId());
                intent.putExtra(APIService.TOKEN, getToken());
                // Request code 1 is the value SharingActivity.onActivityResult checks for.
                startActivityForResult(intent, 1); // 1 = request code
            }
        });

        Button cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

}
