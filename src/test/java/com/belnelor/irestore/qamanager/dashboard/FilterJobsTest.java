/*
 * Drives the dashboard's filter screen end to end against the test servers. Each test signs in,
 * opens the filters from the dashboard, picks values in the row dialogs, applies them, and then
 * checks two things: the rows the dashboard lists afterwards and the body of the last jobs/list
 * request that the backend log recorded. Leaving the dashboard and coming back is played out on
 * its controller. The dashboard is stopped while the filter screen is open and restarted after
 * Show Results, as a device would do when the filter screen covers it and then closes.
 */
package com.belnelor.irestore.qamanager.dashboard;

import static com.belnelor.irestore.qamanager.dashboard.DashboardSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.FilterScreen;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FilterJobsTest {

    /**
     * Set up anew in each test from the servers just started; last(path) is read as the JSON body
     * of the latest request sent to that path.
     */
    private BackendLog log;

    @Before
    public void startServers() throws Exception {
        log = BackendLog.install(AppTestSupport.startServers());
    }

    @After
    public void stopServers() {
        log.stop();
        AppTestSupport.stopServers();
    }

    /**
     * Taps the filter button, then pauses and stops the dashboard as the system does when a new
     * screen covers it. It then starts the filter screen from the intent the tap produced; next
     * fails if the tap started any other screen.
     */
    private static FilterScreen openFilters(ActivityController<JobListActivity> dashboard) {
        dashboard.get().findViewById(R.id.filterButton).performClick();
        dashboard.pause().stop();
        return next(dashboard.get(), FilterScreen.class);
    }

    /** Show Results: the filter screen closes and the dashboard comes back with the new list. */
    private static void showResults(FilterScreen filters, ActivityController<JobListActivity> dashboard) {
        filters.findViewById(R.id.showResultsBtn).performClick();
        // The filter screen finishes itself, so the test brings the stopped dashboard back to the
        // front and then waits until the progress dialog of the load that follows has closed.
        dashboard.restart().start().resume();
        waitForList();
    }

    @Test
    public void pickedFiltersNarrowTheListToTheServersAnswer() throws Exception {
        ActivityController<JobListActivity> dashboard = openDashboard(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        // Unfiltered, the list shows twelve jobs; each later count narrows from this one.
        assertEquals(12, rows().size());
        FilterScreen filters = openFilters(dashboard);

        // Each row opens a list dialog. tick taps the named entries, and Back closes the dialog
        // while keeping the picks on the filter screen.
        openRow(filters, R.id.statusLayout);
        back(tick("Completed"));
        openRow(filters, R.id.jobTypeLayout);
        back(tick("Random"));
        openRow(filters, R.id.townLayout);
        back(tick("Boston", "Somerville"));
        openRow(filters, R.id.divisionLayout);
        back(tick("North"));
        openRow(filters, R.id.inspectorLayout);
        back(tick("Ian Inspect"));
        openRow(filters, R.id.supervisorLayout);
        back(tick("Sam Super"));
        openRow(filters, R.id.contractorFirmLayout);
        back(tick("Acme Paving", "Granite Utility Services"));
        // Several picks show as one summary, joined with a comma and a space.
        assertEquals("Boston, Somerville", ((TextView) filters.findViewById(R.id.selectedTownValues)).getText().toString());
        assertEquals("Acme Paving, Granite Utility Services", ((TextView) filters.findViewById(R.id.contractorFirmValues)).getText().toString());

        showResults(filters, dashboard);
        assertTrue(filters.isFinishing());
        assertEquals(Arrays.asList("Broadway leak repair", "Tremont St emergency repair"), rows());
        // Picked names go out in the request as ids for inspector, supervisor and contractor firm;
        // for example, Acme Paving and Granite Utility Services become 12 and 15. Status, job
        // type, town and division go out as text, and the first page of 30 is asked for.
        assertEquals(new JSONObject("{status:['Completed'],jobType:['Random'],city:['Boston','Somerville'],inspector:[301],"
                + "supervisor:[201],division:['North'],contractor:[12,15],userId:101,count:30,page:1}").toString(),
                log.last("jobs/list").toString());
    }

    @Test
    public void nameAndCreatedRangeAreSentWithTheLocalDaysBoundsInUtc() throws Exception {
        // The default zone is switched to New York for this test and restored in finally, so the
        // UTC bounds below are fixed and other tests keep their own zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            ActivityController<JobListActivity> dashboard = openDashboard(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
            FilterScreen filters = openFilters(dashboard);
            Dialog name = openRow(filters, R.id.jobNameLayout);
            ((EditText) name.findViewById(R.id.inputValues)).setText("repair");
            back(name);
            Dialog dates = openRow(filters, R.id.dateCreatedLayout);
            Calendar today = Calendar.getInstance();
            // The dialog opens on today's date, with the month counted from 1 and neither month
            // nor day padded with a zero.
            assertEquals("From Date: " + today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH),
                    ((TextView) dates.findViewById(R.id.fromDate)).getText().toString());
            ((DatePicker) dates.findViewById(R.id.datePicker1)).updateDate(2025, 11, 1);
            ((DatePicker) dates.findViewById(R.id.datePicker2)).updateDate(2026, 3, 30);
            // DatePicker months count from 0, so the picks above are 1 Dec 2025 and 30 Apr 2026;
            // the summary shows them as 12/1/2025 to 4/30/2026.
            back(dates);
            assertFalse(dates.isShowing());
            assertEquals("12/1/2025 to 4/30/2026", ((TextView) filters.findViewById(R.id.selectedDateCreatedValues)).getText().toString());

            showResults(filters, dashboard);
            assertEquals(Arrays.asList("Tremont St emergency repair"), rows());
            JSONObject sent = log.last("jobs/list");
            assertEquals("repair", sent.getString("jobName"));
            // From is the start of 1 Dec in New York, which is on EST (UTC-5) then, so local
            // midnight is 05:00Z.
            assertEquals("2025-12-01T05:00:00.000Z", sent.getString("dateCreated"));
            // To is the end of 30 Apr, when New York is on EDT (UTC-4). Adding four hours to
            // 23:59:59 local rolls over to 03:59:59Z on 1 May.
            assertEquals("2026-05-01T03:59:59.000Z", sent.getString("dateCreatedTo"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void showResultsInsideTheDateDialogAppliesThePickedRange() {
        ActivityController<JobListActivity> dashboard = openDashboard(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        FilterScreen filters = openFilters(dashboard);
        Dialog dates = openRow(filters, R.id.dateCreatedLayout);
        ((DatePicker) dates.findViewById(R.id.datePicker1)).updateDate(2025, 11, 1);
        ((DatePicker) dates.findViewById(R.id.datePicker2)).updateDate(2026, 3, 30);
        // The date dialog's own Show Results applies the range without Back: one tap closes the
        // dialog and finishes the filter screen, and the test then brings the dashboard back
        // itself.
        dates.findViewById(R.id.showResultsBtn).performClick();
        assertFalse(dates.isShowing());
        assertTrue(filters.isFinishing());
        dashboard.restart().start().resume();
        waitForList();
        // Only the created range is set here, so three jobs match, where the added name filter in
        // the test above left one.
        assertEquals(Arrays.asList("Dorchester Ave main relay", "Quincy Shore Dr regulator pit", "Tremont St emergency repair"), rows());
    }

    /**
     * Months are passed counting from 1 and shifted down by one for DatePicker. Back then asks the
     * dialog to close, and it stays open while the range is invalid.
     */
    private static void pickDates(Dialog dates, int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) {
        ((DatePicker) dates.findViewById(R.id.datePicker1)).updateDate(fromYear, fromMonth - 1, fromDay);
        ((DatePicker) dates.findViewById(R.id.datePicker2)).updateDate(toYear, toMonth - 1, toDay);
        back(dates);
    }

    @Test
    public void modifiedRangeMustRunForwardAndEndByTodayOnEveryVisit() {
        ActivityController<JobListActivity> dashboard = openDashboard(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        FilterScreen filters = openFilters(dashboard);
        Dialog dates = openRow(filters, R.id.dateModifiedLayout);
        // From 10 Jun is after to 1 Jun, so the dialog stays open and a toast explains why.
        pickDates(dates, 2026, 6, 10, 2026, 6, 1);
        assertTrue(dates.isShowing());
        assertEquals("To date should be greater than From date.", ShadowToast.getTextOfLatestToast());
        pickDates(dates, 2026, 6, 10, 2026, 8, 31);
        assertFalse(dates.isShowing());
        showResults(filters, dashboard);
        assertEquals(Arrays.asList("Broadway leak repair"), rows());

        // Next visit: the saved range can still be moved on, up to today but not past it.
        filters = openFilters(dashboard);
        // Reopened, the screen still shows the range applied on the first visit, and the dialog
        // opens on that range's end date rather than today.
        assertEquals("6/10/2026 to 8/31/2026", ((TextView) filters.findViewById(R.id.dateModifiedValues)).getText().toString());
        dates = openRow(filters, R.id.dateModifiedLayout);
        assertEquals("To Date: 2026-8-31", ((TextView) dates.findViewById(R.id.toDate)).getText().toString());
        // Calendar.add carries over into the next month or year at their ends, so this is always
        // the day after today.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickDates(dates, 2026, 6, 10, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals("To date cannot be greater than today's date.", ShadowToast.getTextOfLatestToast());
        // Moving the end later, but not past today, is accepted and widens the match from one job
        // to two.
        pickDates(dates, 2026, 6, 10, 2026, 10, 31);
        assertFalse(dates.isShowing());
        showResults(filters, dashboard);
        assertEquals(Arrays.asList("Elm St service renewals", "Broadway leak repair"), rows());
    }

    @Test
    public void filterMatchingNothingSaysSoAndResetBringsBackEveryJob() {
        ActivityController<JobListActivity> dashboard = openDashboard(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        FilterScreen filters = openFilters(dashboard);
        // A job number that no job has.
        Dialog number = openRow(filters, R.id.jobNumberLayout);
        ((EditText) number.findViewById(R.id.inputValues)).setText("999");
        back(number);
        showResults(filters, dashboard);
        assertEquals(0, rows().size());
        // An empty answer still completes the load: the list is empty, a toast asks the user to
        // change the filter, and the filter button shows its active icon because a filter is set.
        assertEquals("No Jobs Found for the applied filter. Please change your filter settings.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.filter_active, filterIcon(dashboard));

        filters = openFilters(dashboard);
        assertEquals("999", ((TextView) filters.findViewById(R.id.jobNumberValues)).getText().toString());
        // The action bar's nextBtn clears the filters. Show Results then loads all twelve rows
        // again, and the icon goes back to the plain one.
        filters.getActionBar().getCustomView().findViewById(R.id.nextBtn).performClick();
        showResults(filters, dashboard);
        assertEquals(12, rows().size());
        assertEquals(R.drawable.filter, filterIcon(dashboard));
    }

    private static int filterIcon(ActivityController<JobListActivity> dashboard) {
        // Robolectric's shadow records which drawable resource the image was made from, so the
        // icon is compared by its resource id.
        return shadowOf(((ImageButton) dashboard.get().findViewById(R.id.filterButton)).getDrawable()).getCreatedFromResId();
    }
}
