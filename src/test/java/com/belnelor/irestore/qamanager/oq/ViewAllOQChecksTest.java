/*
 * Tests the admin's list of one contractor firm's OQ checks, opened from the dashboard drawer. The
 * stub backend's data file can be rewritten so its check dates follow the device's current year
 * and then served from a new BackendServer whose address is given to Global. Helpers pick a firm
 * in the firm dialog, find showing dialogs by title, and wait for an exact row count before laying
 * out the list so its child views exist. The tests cover the rows and their filtering by crew name
 * and year, a check saved from a job appearing in its firm's list, and page loading while
 * scrolling.
 */
package com.belnelor.irestore.qamanager.oq;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.oq.OqScreens.dashboard;
import static com.belnelor.irestore.qamanager.oq.OqScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.ContractorCheckActivity;
import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.OQFiltersActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewAllOQChecksActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import backendstub.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ViewAllOQChecksTest {

    /** The list opens on the device's current year; the backend's checks are moved to match it. */
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() throws Exception {
        startServers();
        // The chosen firm is kept in statics for the next visit; each test starts as a fresh install.
        ViewAllOQChecksActivity.selectedContFirmIdOQ = 0;
        ViewAllOQChecksActivity.selectedContFirmName = null;
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /** The backend's data with every OQ check moved by whole years, its 2026 checks to this year. */
    private static JsonObject dataOfThisYear() throws IOException {
        // Reads the default data file as UTF-8 and parses it into a JSON object, so records can be
        // edited before it is served.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(BackendServer.DEFAULT_DATA.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement check : data.getAsJsonArray("oqRecords")) {
            String date = check.getAsJsonObject().get("dateCreated").getAsString();
            // The first four characters are taken as the year and shifted by year − 2026 +
            // THIS_YEAR. The rest of the string is kept, so a check dated one year before 2026
            // lands one year before THIS_YEAR with the same month, day and time.
            check.getAsJsonObject().addProperty("dateCreated", (Integer.parseInt(date.substring(0, 4)) - 2026 + THIS_YEAR) + date.substring(4));
        }
        return data;
    }

    private static void serve(JsonObject data) throws IOException {
        // The running server is stopped before it is replaced. Port 0 lets the new one take any
        // free port, and its base URL is handed to the app, so this must run before sign-in.
        AppTestSupport.backend.stop();
        AppTestSupport.backend = BackendServer.start(new ByteArrayInputStream(data.toString().getBytes(StandardCharsets.UTF_8)), 0);
        Global.setBackend(AppTestSupport.backend.baseUrl());
    }

    /** The dashboard drawer's "View Contractor's OQ" screen, with its firm picked from the firm dialog. */
    private static ActivityController<ViewAllOQChecksActivity> firmChecks(String firm) {
        return firmChecks(dashboard("alice.admin@example.com", "admin123"), firm);
    }

    private static ActivityController<ViewAllOQChecksActivity> firmChecks(JobListActivity home, String firm) {
        home.findViewById(R.id.viewOQBtn).performClick();
        ActivityController<ViewAllOQChecksActivity> screen =
                Robolectric.buildActivity(ViewAllOQChecksActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.contractorFirmLayout).performClick();
        // The firm dialog appears only after the firm list loads, so the test polls for it by
        // title before using it.
        waitFor(() -> shownDialog("Contractor Firm") != null);
        Dialog dialog = shownDialog("Contractor Firm");
        ListView firms = dialog.findViewById(R.id.list);
        for (int i = 0; i < firms.getAdapter().getCount(); i++) {
            if (((SelectFilterValues) firms.getAdapter().getItem(i)).getName().equals(firm)) {
                firms.performItemClick(firms.getAdapter().getView(i, null, firms), i, i);
            }
        }
        dialog.cancel();
        idle();
        return screen;
    }

    /** The dialog on screen with this title. */
    static Dialog shownDialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs that are no longer showing are skipped, because the shown-dialog list can
            // still hold dismissed ones, such as an earlier dialog with the same title.
            TextView t = d.isShowing() ? d.findViewById(R.id.dialogTitle) : null;
            if (t != null && title.contentEquals(t.getText())) return d;
        }
        return null;
    }

    private static RecyclerView rows(ViewAllOQChecksActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.contractor_list_view);
        // The exact count is awaited because pages arrive asynchronously. Checking earlier could
        // see a previous page's size.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measuring and laying out at 1080 × 1920 makes the RecyclerView bind child views. Without
        // this, getChildAt has nothing to return.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View titleBar(android.app.Activity screen, int id) {
        return screen.getActionBar().getCustomView().findViewById(id);
    }

    @Test
    public void firmChecksOfThisYearShowAndFilterByCrewAndYear() throws Exception {
        serve(dataOfThisYear());
        ActivityController<ViewAllOQChecksActivity> controller = firmChecks("Acme Paving");
        ViewAllOQChecksActivity screen = controller.get();
        assertEquals("Acme Paving", ((TextView) screen.findViewById(R.id.contractorFirmValues)).getText().toString());
        // Acme Paving has three checks in the shifted year, and row 0 is expected to be the newest
        // of them.
        RecyclerView list = rows(screen, 3);
        View newest = list.getChildAt(0);
        assertNotNull(withText(newest, "Tom Walsh"));
        assertNotNull(withText(newest, "Acme Paving"));
        assertNotNull(withText(newest, "Job Name: Main St gas main replacement"));
        assertNotNull(withText(newest, "Job Number: WO-1001"));
        assertNotNull(withText(newest, "On: 11/18/" + THIS_YEAR));
        assertNotNull(withText(newest, "By: Ian Inspect"));
        assertNotNull(withText(newest, "OQ Check UNSAT"));
        assertNotNull(withText(list.getChildAt(2), "Job Name: Dorchester Ave main relay"));
        newest.performClick();
        assertEquals("https://training.example.com/transcripts/1002",
                shadowOf(screen).getNextStartedActivity().getStringExtra("url"));

        // Filters: crew "tom", last year.
        ImageView filter = (ImageView) titleBar(screen, R.id.filterBtn);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        // Pausing the list as a real launch would means the resume below runs the screen's reload
        // with the new filters.
        controller.pause();
        OQFiltersActivity filters = Robolectric.buildActivity(OQFiltersActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView choices = filters.findViewById(R.id.filter_list);
        // Position 0 is the Name filter, which opens a text dialog, and position 1 is Year, which
        // opens a list. performItemClick accepts a null view here.
        choices.performItemClick(null, 0, 0);
        Dialog name = shownDialog("Name");
        ((EditText) name.findViewById(R.id.inputValues)).setText("tom");
        // The typed text is applied when the dialog is dismissed, so dismiss must follow setText.
        name.dismiss();
        choices.performItemClick(null, 1, 1);
        ListView years = shownDialog("Year").findViewById(R.id.list);
        assertEquals(String.valueOf(THIS_YEAR), ((SelectFilterValues) years.getAdapter().getItem(0)).getName());
        // The year list starts at the current year, so index 1 picks the previous year.
        years.performItemClick(null, 1, 1);
        idle();
        View nameRow = choices.getAdapter().getView(0, null, choices);
        assertNotNull(withText(nameRow, "tom"));
        assertNotNull(withText(choices.getAdapter().getView(1, null, choices), String.valueOf(THIS_YEAR - 1)));
        titleBar(filters, R.id.nextBtn).performClick();
        assertTrue(filters.isFinishing());

        // After resuming with crew "tom" and the previous year applied, only the Tremont St check
        // remains.
        controller.resume();
        list = rows(screen, 1);
        assertNotNull(withText(list.getChildAt(0), "Job Name: Tremont St emergency repair"));
        assertNotNull(withText(list.getChildAt(0), "On: 12/19/" + (THIS_YEAR - 1)));
        ImageView activeFilter = (ImageView) titleBar(screen, R.id.filterBtn);
        // The filter icon swaps to the filter_active drawable while any filter is set.
        assertEquals(R.drawable.filter_active, shadowOf(activeFilter.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void checkSavedOnAJobShowsInItsFirmsChecks() throws Exception {
        JobListActivity home = dashboard("alice.admin@example.com", "admin123");
        // The check is saved in the same admin session whose dashboard then opens the firm list.
        ContractorCheckActivity check = ContractorCheckTest.scanCard(OqScreens.openJob(home, "Main St gas main replacement"));
        withText(check.getWindow().getDecorView(), "Satisfied").performClick();

        ViewAllOQChecksActivity screen = firmChecks(home, "Acme Paving").get();
        RecyclerView list = screen.findViewById(R.id.contractor_list_view);
        // The total isn't fixed in this test, so it waits for any rows and then lays out exactly
        // that many.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        rows(screen, list.getAdapter().getItemCount());
        View newest = list.getChildAt(0);
        assertNotNull(withText(newest, "Job Name: Main St gas main replacement"));
        assertNotNull(withText(newest, "OQ Check SAT"));
        newest.performClick();
        assertEquals(ContractorCheckTest.CARD, shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextPage() throws Exception {
        JsonObject data = dataOfThisYear();
        // 62 more July to September checks on an Acme Paving job: the firm's 65 checks of this year fill pages 1 and 2.
        for (int i = 0; i < 62; i++) {
            JsonObject record = new JsonObject();
            // Adding 10000 + i gives each added record a distinct five-digit tail.
            record.addProperty("_id", "CONTRACTOR_6175550301_0" + (10000 + i));
            record.addProperty("contractorName", "Crew member " + i);
            record.addProperty("jobId", "JOB_1003");
            record.addProperty("submittedById", 301);
            // The month is 7 + i / 28 and the day is i % 28 + 1. For example, i = 0 gives July 1,
            // i = 28 gives August 1 and i = 61 gives September 6, all in THIS_YEAR.
            record.addProperty("dateCreated", String.format("%d-%02d-%02dT12:00:00.000Z", THIS_YEAR, 7 + i / 28, i % 28 + 1));
            record.addProperty("isSAT", true);
            record.addProperty("url", "https://training.example.com/transcripts/3" + i);
            data.getAsJsonArray("oqRecords").add(record);
        }
        serve(data);

        ViewAllOQChecksActivity screen = firmChecks("Acme Paving").get();
        // Pages hold 30 rows, so 65 checks arrive as 30, then 60, then 65. Each scroll to the end
        // of a full page asks for the next one.
        RecyclerView list = rows(screen, 30);
        list.scrollBy(0, 100000);
        rows(screen, 60).scrollBy(0, 100000);
        // Scrolling to the last position, 64, lays out the rows of the final page so the search
        // below can find them.
        rows(screen, 65).scrollToPosition(64);
        // Page 3 holds the oldest five: July's first four and April's.
        list = rows(screen, 65);
        // "Crew member 0", dated July 1, is the oldest added record, so it sits on page 3 with the
        // older Dorchester Ave check.
        assertNotNull(withText(list, "Crew member 0"));
        assertNotNull(withText(list, "Job Name: Dorchester Ave main relay"));
    }
}
