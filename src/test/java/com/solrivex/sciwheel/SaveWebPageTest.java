/*
 * Checks the web-page share screen against the mock server. It covers which URL the screen takes
 * from the shared text or subject, the JSON it posts to /work/references, the toast shown for each
 * outcome, and the project it remembers for next time. Each test shares an ACTION_SEND intent
 * through share; save then clicks Save, takes the recorded request and returns its body as JSON.
 */
package com.solrivex.sciwheel;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.SpannableString;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveWebPageTest extends ServerTestBase {

    /**
     * Both extras go in as CharSequence, so a SpannableString keeps its type and a null subject
     * arrives as null.
     */
    private static SaveWebPageActivity share(CharSequence text, CharSequence subject) {
        return open(SaveWebPageActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_SUBJECT, subject));
    }

    private JSONObject save(SaveWebPageActivity activity, int status) throws Exception {
        // Queued before the click, because the request goes out as soon as Save is pressed.
        server.enqueue(new MockResponse().setResponseCode(status));
        activity.findViewById(R.id.save_btn).performClick();
        // takeRequest gives null after five seconds with no request, and the next line then fails.
        RecordedRequest request = server.takeRequest(5, SECONDS);
        assertEquals("POST /work/references HTTP/1.1", request.getRequestLine());
        assertEquals("Bearer secret", request.getHeader("Authorization"));
        return new JSONObject(request.getBody().readUtf8());
    }

    private void awaitToast(int resId) throws Exception {
        // The toast comes only after the response, so the main looper is idled until a toast with
        // that text has been shown.
        await(() -> ShadowToast.showedToast(app.getString(resId)));
    }

    @Test
    public void savesSharedPageUnsortedAndRemembersProject() throws Exception {
        SaveWebPageActivity activity = share("https://example.org/a", "Example page");
        assertEquals("Example page", text(activity, R.id.title));

        JSONObject body = save(activity, 201);

        assertEquals("https://example.org/a", body.getString("url"));
        // Unsorted goes out as the string "null".
        assertEquals("null", body.getString("projectId"));
        awaitToast(R.string.reference_saved);
        assertTrue(activity.isFinishing());
        // A successful save stores the project it used, Unsorted by default, for the next share
        // screen.
        assertEquals("null", prefs().getString("selectedProjectId", ""));
        assertEquals("Unsorted", prefs().getString("selectedProjectName", ""));
    }

    @Test
    public void shareWithoutTokenClosesAsNotLoggedIn() {
        // With no token, the screen closes as soon as it opens.
        prefs().edit().remove("token").commit();

        SaveWebPageActivity activity = share("https://example.org/a", null);

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.error_not_logged_in), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlComesFromTextSubjectOrInsideTextElseNoUrl() throws Exception {
        assertEquals("https://a.example/x", save(share("https://a.example/x", "A"), 201).get("url"));
        // When the text is not a URL, the subject is taken as the URL and the text becomes the
        // title.
        SaveWebPageActivity bySubject = share("Title B", "https://b.example/y");
        assertEquals("Title B", text(bySubject, R.id.title));
        assertEquals("https://b.example/y", save(bySubject, 201).get("url"));
        // Neither value is a whole URL, so the URL is found inside the text.
        SaveWebPageActivity inside = share("Read https://c.example/z today", null);
        // With no title the URL is shown.
        assertEquals("https://c.example/z", text(inside, R.id.title));
        assertEquals("https://c.example/z", save(inside, 201).get("url"));
        // Styled text arrives as a CharSequence that is not a String.
        assertEquals("https://d.example/w",
                save(share(new SpannableString("https://d.example/w"), null), 201).get("url"));

        // There is no URL anywhere, so the screen closes with the no-URL toast.
        SaveWebPageActivity none = share("nothing to see", "Subject");

        assertTrue(none.isFinishing());
        awaitToast(R.string.error_no_url);
    }

    @Test
    public void toastFollowsStatusAndNoAnswerIsGenericError() throws Exception {
        // A 401 gives the not-logged-in toast.
        save(share("https://example.org/a", null), 401);
        awaitToast(R.string.error_not_logged_in);
        ShadowToast.reset();
        // Any other error status, here 500, gives the generic text.
        save(share("https://example.org/a", null), 500);
        awaitToast(R.string.error_sharing_generic);
        // Without this reset, the toast from the 500 would already satisfy the wait below.
        ShadowToast.reset();
        // With the server down, the request fails with no answer at all.
        server.shutdown();

        SaveWebPageActivity noAnswer = share("https://example.org/a", null);
        noAnswer.findViewById(R.id.save_btn).performClick();

        awaitToast(R.string.error_sharing_generic);
        assertTrue(noAnswer.isFinishing());
    }

    @Test
    public void cancelClosesShareScreens() {
        SaveWebPageActivity page = share("https://example.org/a", null);
        page.findViewById(R.id.cancel_btn).performClick();
        assertTrue(page.isFinishing());
        UploadPDFActivity pdf = open(UploadPDFActivity.class,
                new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TITLE, "Paper"));
        pdf.findViewById(R.id.cancel_btn).performClick();
        assertTrue(pdf.isFinishing());
    }
}
