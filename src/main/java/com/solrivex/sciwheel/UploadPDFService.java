/*
 * Uploads one shared PDF per intent as a background IntentService and reports each stage in a
 * single notification. onHandleIntent reads the API root, token, project id, stream URI and title
 * from the extras. It opens the stream and passes it to APIService.uploadPDF together with a
 * progress Listener and an OkHttp Callback. Each of these paths updates the same notification
 * through one Upload object, which holds the notification id and builder. That notification moves
 * from a progress bar to processing, then to success or error.
 */
package com.solrivex.sciwheel;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.solrivex.sciwheel.util.Listener;
import com.solrivex.sciwheel.util.Sequence;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;

public class UploadPDFService extends IntentService {

    /**
     * Obtained in onCreate, which runs before any intent is handled, so every callback can post
     * through it.
     */
    private NotificationManager mNotifyManager;

    public UploadPDFService() {
        super("UploadPDFService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        String apiRoot = extras.getString(APIService.API_ROOT);
        String token = extras.getString(APIService.TOKEN);
        String projectId = extras.getString(SharingActivity.SELECTED_PROJECT_ID);

        // The content URI comes from the share intent's EXTRA_STREAM, which the activity
        // forwarded.
        Uri uri = (Uri) extras.get(Intent.EXTRA_STREAM);
        String title = extras.getString(Intent.EXTRA_TITLE);
        if (title == null) title = extras.getString(Intent.EXTRA_SUBJECT);

        // Final so that the listener and callback can reach it; reusing one id and builder makes
        // each notify replace the earlier notification.
        final Upload upload = new Upload();

        try {
            // Throws FileNotFoundException when the URI cannot be opened, which jumps to the error
            // notification below.
            InputStream in =getContentResolver().openInputStream(uri);
            NotificationCompat.Builder builder = upload.getNotificationBuilder();
            builder.setContentTitle(title)
                    .setContentText(getString(R.string.pdf_upload_progress))
                   .setSmallIcon(R.drawable.ic_stat_file_upload);

            APIService apiService = new APIService(apiRoot, token);
            Listener listener = new Listener() {
                public void onProgress(int progress) {
                    NotificationCompat.Builder builder = upload.getNotificationBuilder();
                    // Example: 40 draws a bar at 40 of 100; 99 or 100 means every byte is sent, so
                    // the notification switches to processing.
                    if (progress < 99) {
                        builder.setProgress(100, progress, false);
                    } else {
                        builder.setContentText(getString(R.string.pdf_processing));
                        // A zero max with indeterminate true shows a spinning bar while the server
                        // works on the file.
                        builder.setProgress(0, 0, true);
                    }
                    mNotifyManager.notify(upload.getId(), builder.build());
                }
            };

            apiService.uploadPDF(title, in, projectId, listener, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();

                    NotificationCompat.Builder builder = upload.getNotificationBuilder();
                    builder.setContentText(getString(R.string.pdf_upload_error))
                            .setSmallIcon(R.drawable.ic_stat_error_outline)
                            .setProgress(0,0,false);
                    mNotifyManager.notify(upload.getId(), builder.build());
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        int code = response.code();
                        NotificationCompat.Builder builder = upload.getNotificationBuilder();
                        // Only 200 and 201 count as success; any other status, such as 500, posts
                        // the error notification.
                        if (code != 200 && code != 201) {
                          builder.setContentText(getString(R.string.pdf_upload_error))
                                  .setSmallIcon(R.drawable.ic_stat_error_outline)
                                  .setProgress(0,0,false);
                          mNotifyManager.notify(upload.getId(), builder.build());
                        } else {
                            // Tapping the success notification opens MainActivity.
                            Intent notificationIntent = new Intent(UploadPDFService.this, MainActivity.class);
                            PendingIntent pendingIntent = PendingIntent.getActivity(UploadPDFService.this, 0,
                                notificationIntent, Intent.FLAG_ACTIVITY_NEW_TASK);
                            builder.setContentText(getString(R.string.pdf_upload_success))
                                    .setSmallIcon(R.drawable.ic_stat_picture_as_pdf)
                                   .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                            R.drawable.ic_check_circle))
                                    .setProgress(0,0,false)
                                    .setContentIntent(pendingIntent);
                          mNotifyManager.notify(upload.getId(), builder.build());
                        }
                    } finally {
                        // Runs in finally so that the response is released even if building or
                        // posting the notification throws.
                        response.close();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            // An unreadable URI ends here before any upload starts, so only the error notification
            // is posted.
            e.printStackTrace();

            NotificationCompat.Builder builder = upload.getNotificationBuilder();
            builder.setContentText(getString(R.string.pdf_upload_error))
                    .setSmallIcon(R.drawable.ic_stat_error_outline)
                    .setProgress(0,0,false);
            mNotifyManager.notify(upload.getId(), builder.build());

        } catch (JSONException e) {
            // Only the stack trace is printed here; no error notification is posted for this case.
            e.printStackTrace();
        }

    }

    /**
     * Inner class, so it can call getApplicationContext() on the service to create its builder.
     */
    private class Upload {

        /**
         * The id is fixed per upload, so separate uploads use separate notifications.
         */
        private final int mId = Sequence.nextValue();
        private NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext());

        public int getId() {
            return mId;
        }
        public NotificationCompat.Builder getNotificationBuilder() {
            return mBuilder;
        }

    }

}
