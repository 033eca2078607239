/*
 * Shows a confirmation screen for a shared PDF and, when Save is pressed, hands the upload to
 * UploadPDFService before closing. The title field is prefilled from the share intent, using
 * EXTRA_TITLE or else EXTRA_SUBJECT. The projects button opens ProjectsListActivity with the same
 * API root, token and current project id.
 */
package com.solrivex.sciwheel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class UploadPDFActivity extends SharingActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The base class setup may already have finished the activity; returning here leaves the views
    // unwired.
    if (isFinishing()) return;

    TextView title = findViewById(R.id.title);
    // The launching intent is expected to carry extras, since getString is called on them
    // directly.
    Bundle extras = getIntent().getExtras();
    String defaultTitle = extras.getString(Intent.EXTRA_TITLE);
    if (defaultTitle == null) defaultTitle = extras.getString(Intent.EXTRA_SUBJECT);
    title.setText(defaultTitle);

    Button saveBtn = findViewById(R.id.save_btn);
    saveBtn.setOnClickListener(new View.OnClickListener() {

      public void onClick(View v) {
        // Start the PDF upload
        Intent intent = new Intent(UploadPDFActivity.this, UploadPDFService.class);
        // Every extra of the share intent is copied, so the service receives the EXTRA_STREAM URI
        // and the title extras it reads.
        intent.putExtras(getIntent());
        // The API root, token and project id are attached by the activity because the service has
        // no other way to get them.
        intent.putExtra(APIService.API_ROOT, getString(R.string.api_root));
        intent.putExtra(APIService.TOKEN, getToken());
        intent.putExtra(SharingActivity.SELECTED_PROJECT_ID, getProjectId());
        startService(intent);

        showToast(R.string.pdf_upload_start);

        // The selection is saved only on this path, after the service has started; Cancel finishes
        // without saving.
        saveSelectedProject();
        finish();
      }
    });

    LinearLayout projectsBtn = findViewById(R.id.projects_btn);
    projectsBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(UploadPDFActivity.this, ProjectsListActivity.class);
        intent.putExtra(APIService.API_ROOT, getString(R.string.api_root));
        intent.putExtra(SharingActivity.SELECTED_PROJECT_ID, getProjectId());
        intent.putExtra(APIService.TOKEN, getToken());
        // Request code 1 identifies this launch when the project list returns.
        startActivityForResult(intent, 1);
      }
    });

    Button cancelBtn = findViewById(R.id.cancel_btn);
    cancelBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

  }

}
