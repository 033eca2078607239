/*
 * Drives the project picker end to end. A share screen's project button starts
 * ProjectsListActivity for a result, and the picker fetches the projects from the mock server.
 * Robolectric only records the start and never returns the result, so the test hands the picker's
 * result back to the share screen itself. openPicker must run first in every test, because it
 * fills shareScreen and pickerIntent, and returnToShareScreen needs both.
 */
package com.solrivex.sciwheel;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProjectsListTest extends ServerTestBase {

    /**
     * Cells, Biology's child, appears only as a sub-row inside Biology's row, so the list has
     * three adapter rows: Unsorted, Biology and Lab.
     */
    private static final String PROJECTS = "{\"results\":["
            + "{\"id\":\"1\",\"name\":\"Biology\",\"type\":\"Private\",\"parentId\":null,"
            + "\"children\":[{\"id\":\"2\",\"name\":\"Cells\",\"type\":\"Private\",\"parentId\":\"1\"}]},"
            + "{\"id\":\"3\",\"name\":\"Lab\",\"type\":\"Shared\",\"parentId\":null}]}";

    /**
     * Set by openPicker; this share screen receives the picker's result.
     */
    private SaveWebPageActivity shareScreen;
    /**
     * The intent the share screen started for a result; receiveResult needs this same intent to
     * route the result back.
     */
    private Intent pickerIntent;

    /** Opens the picker from a share screen's project button, as a user does. */
    private ProjectsListActivity openPicker(MockResponse answer) {
        // Queued before the picker opens, since the picker requests the project list as soon as it
        // is created.
        server.enqueue(answer);
        shareScreen = open(SaveWebPageActivity.class, new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, "https://example.org/a"));
        // Under Robolectric the click starts nothing; it only records the intent, which the next
        // line takes.
        shareScreen.findViewById(R.id.projects_btn).performClick();
        pickerIntent = shadowOf(shareScreen).getNextStartedActivityForResult().intent;
        return open(ProjectsListActivity.class, pickerIntent);
    }

    private static ListView awaitList(ProjectsListActivity picker) throws Exception {
        ListView list = picker.findViewById(R.id.projects_list);
        // The adapter appears only after the server has answered, so the main looper is idled
        // until it is set.
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view with no old view to recycle, so nothing from an earlier row
        // carries over.
        return list.getAdapter().getView(position, null, list);
    }

    private static boolean ticked(View row) {
        // A row counts as selected when its tick image is visible.
        return row.findViewById(R.id.ItemList_tick).getVisibility() == View.VISIBLE;
    }

    private void returnToShareScreen(ProjectsListActivity picker) {
        ShadowActivity result = shadowOf(picker);
        // Hands the picker's result code and intent to the share screen's onActivityResult, as the
        // framework would when the picker closes.
        shadowOf(shareScreen).receiveResult(pickerIntent, result.getResultCode(),
                result.getResultIntent());
    }

    @Test
    public void pickedProjectIsShownOnShareScreen() throws Exception {
        ProjectsListActivity picker = openPicker(new MockResponse().setBody(PROJECTS));
        ListView list = awaitList(picker);
        RecordedRequest request = server.takeRequest(5, SECONDS);
        // The picker asks with size=0 and sends the stored token as a bearer header.
        assertEquals("/work/projects?size=0", request.getPath());
        assertEquals("Bearer secret", request.getHeader("Authorization"));

        // Position 2 is Lab, after Unsorted at 0 and Biology at 1.
        list.performItemClick(row(list, 2), 2, 2);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        returnToShareScreen(picker);
        assertEquals("Lab", text(shareScreen, R.id.projects_btn_text));
        ImageView icon = shareScreen.findViewById(R.id.projects_btn_icon);
        // Lab's type Shared selects the shared-folder icon.
        assertEquals(R.drawable.ic_file_folder_shared,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("3", shareScreen.getProjectId());
    }

    @Test
    public void listHasUnsortedFirstSubRowsAndTickAndBackCancels() throws Exception {
        // Stored as the last chosen project, so Cells should open ticked.
        prefs().edit().putString("selectedProjectId", "2").commit();
        ProjectsListActivity picker = openPicker(new MockResponse().setBody(PROJECTS));
        ListView list = awaitList(picker);
        assertEquals(3, list.getAdapter().getCount());
        View unsorted = row(list, 0);
        assertEquals("Unsorted", ((TextView) unsorted.findViewById(R.id.ItemList_text)).getText());
        assertFalse(ticked(unsorted));
        // Biology's children are laid out inside its own row, not as adapter positions.
        ViewGroup subRows = row(list, 1).findViewById(R.id.subProjects_list);
        assertEquals(1, subRows.getChildCount());
        assertTrue(ticked(subRows.getChildAt(0)));

        // Clicking a sub-row picks the child directly, with no item click on the list.
        subRows.getChildAt(0).performClick();

        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("2", picked.getStringExtra(ProjectsListActivity.PROJECT_ID));
        assertEquals("Cells", picked.getStringExtra(ProjectsListActivity.PROJECT_NAME));
        // The default is true, so a missing extra would fail; Cells is Private, so false is
        // expected.
        assertFalse(picked.getBooleanExtra(ProjectsListActivity.IS_SHARED_PROJECT, true));
        list.performItemClick(unsorted, 0, 0);
        // Unsorted comes back as the four-letter string "null", not as a missing extra.
        assertEquals("null", shadowOf(picker).getResultIntent()
                .getStringExtra(ProjectsListActivity.PROJECT_ID));

        // A second picker, through a new share screen, checks the back button.
        ProjectsListActivity cancelled = openPicker(new MockResponse().setBody(PROJECTS));
        cancelled.findViewById(R.id.back_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void failedFetchReturnsCodeOneAndShareScreenCloses() throws Exception {
        ProjectsListActivity refused = openPicker(new MockResponse().setResponseCode(401));
        await(refused::isFinishing);
        // Result code 1, the value of Activity.RESULT_FIRST_USER, marks a failed fetch.
        assertEquals(1, shadowOf(refused).getResultCode());
        // The HTTP status travels with it as RESPONSE_CODE.
        assertEquals(401, shadowOf(refused).getResultIntent()
                .getIntExtra(ProjectsListActivity.RESPONSE_CODE, 0));
        returnToShareScreen(refused);
        // On a 401 the share screen closes and shows the not-logged-in text.
        assertTrue(shareScreen.isFinishing());
        assertEquals(app.getString(R.string.error_not_logged_in), ShadowToast.getTextOfLatestToast());
        // With the server down, the next fetch fails without any HTTP status.
        server.shutdown();

        ProjectsListActivity noAnswer = openPicker(new MockResponse());

        await(noAnswer::isFinishing);
        assertEquals(1, shadowOf(noAnswer).getResultCode());
        // With no status there is no result intent, and the share screen falls back to the generic
        // error.
        assertNull(shadowOf(noAnswer).getResultIntent());
        returnToShareScreen(noAnswer);
        assertTrue(shareScreen.isFinishing());
        assertEquals(app.getString(R.string.error_sharing_generic),
                ShadowToast.getTextOfLatestToast());
    }
}
