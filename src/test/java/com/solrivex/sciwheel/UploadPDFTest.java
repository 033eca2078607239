/*
 * Covers the PDF share path in two halves. UploadPDFActivity's Save button starts UploadPDFService
 * with the share extras. The service, started directly through Robolectric's service controller,
 * streams the file to /work/references/pdf and reports its progress in notifications. Content
 * streams are registered on the content resolver's shadow, so the service reads test bytes, and
 * one stream holds back its second half so the test can catch the progress notification
 * mid-upload. The last test calls APIService.uploadPDF directly to check how the parts are named.
 */
package com.solrivex.sciwheel;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadPDFTest extends ServerTestBase {

    /**
     * The stream URI is never opened by these tests; only the activity's hand-off is checked.
     */
    private UploadPDFActivity shareScreen() {
        return open(UploadPDFActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://files/paper"))
                .putExtra(Intent.EXTRA_SUBJECT, "Paper"));
    }

    /** Starts the service as UploadPDFActivity's save button does, for the PDF at uri. */
    private void upload(Uri uri, String projectId) {
        Intent intent = new Intent(app, UploadPDFService.class)
                .putExtra(Intent.EXTRA_STREAM, uri).putExtra(Intent.EXTRA_TITLE, "Paper")
                .putExtra("apiRoot", app.getString(R.string.api_root))
                .putExtra("token", "secret").putExtra("selectedProjectId", projectId);
        // create then startCommand, with flags 0 and start id 1, runs onCreate and onStartCommand
        // as the system would for a single start.
        Robolectric.buildService(UploadPDFService.class, intent).create().startCommand(0, 1);
    }

    private Uri pdfFile(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes only need a recognisable PDF header that can be found again in the request
            // body.
            out.write("%PDF-1.4 paper".getBytes());
        }
        return Uri.fromFile(file);
    }

    private List<Notification> notifications() {
        // Android replaces a notification posted again under the same id, so the count here grows
        // by one per upload, not per update.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into "null" instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private void awaitNotificationText(int count, int resId) throws Exception {
        // Waits until exactly count notifications exist and the one at index count - 1 shows the
        // expected text.
        await(() -> notifications().size() == count
                && text(notifications().get(count - 1)).equals(app.getString(resId)));
    }

    @Test
    public void saveStartsUploadServiceWithShareExtras() {
        UploadPDFActivity activity = shareScreen();
        assertEquals("Paper", text(activity, R.id.title));

        activity.findViewById(R.id.save_btn).performClick();

        // The service is only recorded, not run, so its extras can be read here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UploadPDFService.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse("content://files/paper"),
                started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(app.getString(R.string.api_root), started.getStringExtra("apiRoot"));
        assertEquals("secret", started.getStringExtra("token"));
        // Unsorted by default, again sent as the string "null".
        assertEquals("null", started.getStringExtra("selectedProjectId"));
        assertEquals(app.getString(R.string.pdf_upload_start), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Save also stores the project it used, for the next share screen.
        assertEquals("null", prefs().getString("selectedProjectId", ""));
    }

    @Test
    public void nextShareScreenStartsOnProjectSavedLast() {
        UploadPDFActivity first = shareScreen();
        first.findViewById(R.id.projects_btn).performClick();
        // Delivers a picker result by hand, as if the user had picked Biology with id 42.
        shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent()
                        .putExtra(ProjectsListActivity.PROJECT_ID, "42")
                        .putExtra(ProjectsListActivity.PROJECT_NAME, "Biology"));
        // Saving stores that choice, and the next screen reads it back.
        first.findViewById(R.id.save_btn).performClick();

        UploadPDFActivity next = shareScreen();

        assertEquals("Biology", text(next, R.id.projects_btn_text));
        assertEquals("42", next.getProjectId());
    }

    @Test
    public void serviceUploadsPdfToProjectAndNotifiesSuccess() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201));

        upload(pdfFile("paper.pdf"), "42");

        RecordedRequest request = server.takeRequest(5, SECONDS);
        assertEquals("/work/references/pdf", request.getPath());
        assertEquals("Bearer secret", request.getHeader("Authorization"));
        String body = request.getBody().readUtf8();
        // The title "Paper" gets a .pdf suffix and becomes the file name of the resourceFiles
        // part.
        assertTrue(body.contains("name=\"resourceFiles\"; filename=\"Paper.pdf\""));
        assertTrue(body.contains("%PDF-1.4 paper"));
        // The projectId part carries a Content-Length of 2 for "42", and its value follows the
        // blank line after the headers.
        assertTrue(body.contains("name=\"projectId\"\r\nContent-Length: 2\r\n\r\n42"));
        awaitNotificationText(1, R.string.pdf_upload_success);
        Notification done = notifications().get(0);
        assertNotNull(done.getLargeIcon());
        // Tapping the finished notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent()
                .getComponent().getClassName());

        server.enqueue(new MockResponse().setResponseCode(201));
        // A content provider's stream may report nothing as available.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://files/pipe"),
                new ByteArrayInputStream("%PDF-1.4 piped".getBytes()) {
                    @Override
                    public synchronized int available() {
                        return 0;
                    }
                });
        // The body must still contain the whole piped file, whatever available() reports.
        upload(Uri.parse("content://files/pipe"), "42");
        assertTrue(server.takeRequest(5, SECONDS).getBody().readUtf8().contains("%PDF-1.4 piped"));
        // A second notification, because each upload posts under its own id.
        awaitNotificationText(2, R.string.pdf_upload_success);
    }

    @Test
    public void progressBarThenProcessingFrom99Percent() throws Exception {
        // NO_RESPONSE: the server reads the request but never answers, so the notification stays
        // at processing instead of moving on to success or error.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        CountDownLatch rest = new CountDownLatch(1);
        // Two 8 KiB segments: the upload waits after the first until the test lets it go on.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse("content://files/big"),
                new ByteArrayInputStream(new byte[16384]) {
                    @Override
                    public synchronized int read(byte[] b, int off, int len) {
                        // pos is ByteArrayInputStream's read position; at 8192 the first half has
                        // been handed out.
                        if (pos == 8192) {
                            try {
                                rest.await();
                            } catch (InterruptedException e) {
                                // Restores the interrupt flag so the reading thread can still see
                                // it.
                                Thread.currentThread().interrupt();
                            }
                        }
                        // Capping each read at 8192 makes the pause fall exactly at the halfway
                        // point.
                        return super.read(b, off, Math.min(len, 8192));
                    }
                });

        upload(Uri.parse("content://files/big"), "42");

        awaitNotificationText(1, R.string.pdf_upload_progress);
        Notification half = notifications().get(0);
        // 8192 of 16384 bytes sent gives 50 percent, shown on a bar of known length.
        assertEquals(50, half.extras.getInt(Notification.EXTRA_PROGRESS));
        assertFalse(half.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
        rest.countDown();
        // Once the rest is sent, the same notification switches to the processing text with an
        // indeterminate bar, so the count stays at 1.
        awaitNotificationText(1, R.string.pdf_processing);
        assertTrue(notifications().get(0).extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));
    }

    @Test
    public void errorNotificationOnBadStatusAndUnopenableFileEachUploadItsOwn() throws Exception {
        // A 500 gives the error text.
        server.enqueue(new MockResponse().setResponseCode(500));
        upload(pdfFile("paper.pdf"), "42");
        awaitNotificationText(1, R.string.pdf_upload_error);

        // The file is never created, so opening it fails; this upload still posts its own error
        // notification.
        upload(Uri.fromFile(new File(app.getCacheDir(), "missing.pdf")), "42");

        awaitNotificationText(2, R.string.pdf_upload_error);
        // The failed upload's notification uses the error small icon.
        assertEquals(R.drawable.ic_stat_error_outline, notifications().get(1).getSmallIcon().getResId());
    }

    @Test
    public void uploadNamesPartWithPdfSuffixAndLeavesUnsortedOut() throws Exception {
        // Called directly with the api root and token, without going through the service.
        APIService api = new APIService(app.getString(R.string.api_root), "secret");
        // Responses are only closed; the assertions read the recorded requests instead.
        Callback ignore = new Callback() {
            public void onFailure(Call call, IOException e) {
            }

            public void onResponse(Call call, Response response) {
                response.close();
            }
        };
        // Pairs of given title and expected file name: a lowercase .pdf is kept, and anything
        // else, including .PDF, gets .pdf appended.
        String[][] names = {{"a.pdf", "a.pdf"}, {"a.PDF", "a.PDF.pdf"}, {"Paper", "Paper.pdf"}};
        for (String[] name : names) {
            server.enqueue(new MockResponse().setResponseCode(201));
            // The project id "null" means Unsorted; the progress listener does nothing.
            api.uploadPDF(name[0], new ByteArrayInputStream(new byte[1]), "null", progress -> { },
                    ignore);
            String body = server.takeRequest(5, SECONDS).getBody().readUtf8();
            assertTrue(body.contains("filename=\"" + name[1] + "\""));
            // For Unsorted no projectId part is sent at all, while the web-page save sends the
            // string "null".
            assertFalse(body.contains("name=\"projectId\""));
        }
    }
}
