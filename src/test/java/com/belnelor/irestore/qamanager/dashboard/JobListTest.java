/*
 * Checks the dashboard's job list from end to end: rows built from the backend's job listing,
 * paging as the user scrolls, falling back to jobs stored in Firebase when the backend can't be
 * reached, and the app surviving an answer that arrives after the dashboard is gone. Each test
 * starts the servers and resets Dashboard's static state first, and stops the servers afterwards.
 * Some tests point the app at another backend through Global.setBackend, either one serving
 * generated data or an address with no server behind it. They reload the list by pausing and
 * resuming the activity controller, so the source the list reads from is picked at each reload.
 */
package com.belnelor.irestore.qamanager.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.Main3Activity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewJobFragmentDetails;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import backendstub.BackendServer;

/** The dashboard's job list, from jobListingApi, its paging, and its offline path. */
@RunWith(RobolectricTestRunner.class)
public class JobListTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServers();
        Dashboard.resetStatics();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServers();
    }

    @Test
    public void theListShowsTheBackendsJobsNewestModifiedFirst() {
        JobListActivity dashboard = Dashboard.open(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        RecyclerView list = Dashboard.list(dashboard);

        assertEquals(12, list.getAdapter().getItemCount());
        // A row reads as name, type, status, contractor, last-modified date and a footage
        // percentage; row 0 is the most recently modified job, and its footage shows 0%.
        assertEquals(Arrays.asList("Prospect St main abandonment", "Type: Planned", "Status: Pre Construction",
                "Contractor: Granite Utility Services", "Last Modified: 12/03/2026", "0%"), Dashboard.row(list, 0));
        // 210 of 500 estimated feet are in the footage records.
        assertEquals("42%", Dashboard.row(list, 1).get(5));
        // A Random job has no footage bar.
        assertEquals(Arrays.asList("Mass Ave valve replacement", "Type: Random", "Status: In Progress",
                "Contractor: Granite Utility Services", "Last Modified: 11/25/2026"), Dashboard.row(list, 2));
        // The listed jobs are also written to the local database and give one map point each,
        // twelve of both.
        assertEquals(12, new DatabaseHelper(dashboard).getAllJobs().size());
        assertEquals(12, GlobalData.mMapLatLong.size());
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextOneAndAShortPageEndsPaging() throws Exception {
        AppTestSupport.stopServers();
        // The default servers are replaced by a backend loaded with 35 jobs, and Global.setBackend
        // points the app at that server's address before the dashboard opens.
        AppTestSupport.backend = BackendServer.start(new ByteArrayInputStream(dataWithJobs(35)), 0);
        Global.setBackend(AppTestSupport.backend.baseUrl());
        JobListActivity dashboard = Dashboard.open(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        RecyclerView list = Dashboard.list(dashboard);
        // A page holds 30 jobs, so the list starts with 30 of the 35.
        assertEquals(30, list.getAdapter().getItemCount());

        // Scrolling far past the end reaches the last row, which asks for the next page.
        list.scrollBy(0, 100000);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 35);
        Dashboard.waitForLoad();
        // The second page fills positions 30 to 34 with extra jobs 31 to 35; job 35 was modified
        // earliest, so it sits last.
        assertEquals("Extra job 35", Dashboard.row(list, 34).get(0));

        list.scrollBy(0, 100000);
        // That page held only 5 jobs, fewer than 30, so paging has ended: scrolling to the end
        // again starts no load and shows no progress dialog.
        assertFalse(Global.progress.isShowing());
        assertEquals(35, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedReloadFallsBackToTheStoredJobsInFirebaseUntilTheServerAnswersAgain() {
        Main3Activity signIn = AppTestSupport.signIn(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        ActivityController<JobListActivity> controller = Dashboard.startController(shadowOf(signIn).getNextStartedActivity());
        JobListActivity dashboard = controller.get();
        RecyclerView list = Dashboard.list(dashboard);
        // A job added (in Firebase, mirrored to the backend) after this device listed the jobs.
        JsonObject added = AppTestSupport.backend.expandedJobs().get(0).getAsJsonObject();
        // Under a new id and name, the first job's fields make a thirteenth job instead of
        // changing an existing one.
        added.addProperty("jobId", "JOB_9999");
        added.addProperty("jobName", "Added later");
        FirebaseDatabase.getInstance("https://irestore-qa-manager-prod.firebaseio.com")
                .getReference("demo-utility/jobs/JOB_9999").setValue(new Gson().fromJson(added, Map.class));

        // An address with no server behind it makes the reload that the resume starts fail.
        Global.setBackend("http://localhost:1/");
        controller.pause().resume();
        Dashboard.waitForLoad();
        // The fallback lists 12 jobs, not 13: the added job is in Firebase but this device never
        // listed it.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Unlike a plain offline start, the failed reload's notice adds a second line about
        // switching modes.
        assertEquals("Poor or No internet connection!\nSwitching to offline mode.",
                ((TextView) notice.findViewById(R.id.title)).getText().toString());
        // While the list comes from Firebase, the map button is disabled.
        assertFalse(dashboard.mapViewBtn.isEnabled());
        // Only the jobs this device listed before, in Firebase's order: oldest created first.
        assertEquals("Tremont St emergency repair", Dashboard.row(list, 0).get(0));
        assertEquals("Prospect St main abandonment", Dashboard.row(list, 11).get(0));

        Global.setBackend(AppTestSupport.backend.baseUrl());
        controller.pause().resume();
        Dashboard.waitForLoad();
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 13);
        // With the backend reachable again, the reload returns all 13 jobs, newest modified first,
        // so the order flips back.
        assertEquals("Prospect St main abandonment", Dashboard.row(list, 0).get(0));
        // The map's points follow the reloaded rows, one a job.
        assertEquals(13, GlobalData.mMapLatLong.size());
    }

    @Test
    public void leavingTheDashboardBeforeItsJobsAnswerLeavesTheAppRunning() {
        Main3Activity signIn = AppTestSupport.signIn(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        Dashboard.filterPrefs().edit().putString("selectedjobNumber", "999").commit();
        // The backend answers (no job matches) only once the user has left: back while loading
        // cancels the progress dialog, which closes the dashboard.
        synchronized (AppTestSupport.backend) {
            // Everything in this block runs while the backend's lock is held: the dashboard is set
            // up, its progress dialog is cancelled, and the activity is driven through pause, stop
            // and destroy.
            ActivityController<JobListActivity> controller =
                    Robolectric.buildActivity(JobListActivity.class, shadowOf(signIn).getNextStartedActivity()).setup();
            Global.progress.cancel();
            controller.pause().stop().destroy();
        }
        // The test passes once ViewJobFragmentDetails.launchFresh reads false, after the lock is
        // released and the backend can answer the destroyed dashboard.
        AppTestSupport.waitFor(() -> !ViewJobFragmentDetails.launchFresh);
    }

    @Test
    public void offlineTheDashboardListsTheStoredJobsFromFirebaseNewestFirst() {
        // The online open stores the sign-in and lets this device list the jobs before the network
        // is cut.
        Dashboard.open(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // From here on, the connectivity check sees no active network.
        shadowOf(network).setActiveNetworkInfo(null);

        // The app's next start: the stored sign-in goes straight to the dashboard.
        Main3Activity start = Robolectric.buildActivity(Main3Activity.class).setup().get();
        JobListActivity dashboard = Dashboard.start(shadowOf(start).getNextStartedActivity());
        RecyclerView list = Dashboard.list(dashboard);
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 12);

        // The plain offline notice has no second line, unlike the notice for a failed reload.
        assertEquals("Poor or No internet connection!",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        assertFalse(dashboard.mapViewBtn.isEnabled());
        // Reverse layout draws adapter position 0 at the bottom, so Firebase's
        // oldest-created-first order reads newest first on screen; position 0 holds the oldest
        // job.
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).getReverseLayout());
        assertEquals("Tremont St emergency repair", Dashboard.row(list, 0).get(0));
    }

    /** The stand-in's data with extra jobs, modified before all others, up to count jobs. */
    private static byte[] dataWithJobs(int count) throws Exception {
        // Reads the default data file as UTF-8 JSON and appends deep copies of its first job.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(BackendServer.DEFAULT_DATA.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray jobs = data.getAsJsonArray("jobs");
        // n starts after the jobs already in the file, twelve in the default data, so a count of
        // 35 adds jobs 13 to 35; a count at or below the current size adds none.
        for (int n = jobs.size() + 1; n <= count; n++) {
            JsonObject job = jobs.get(0).getAsJsonObject().deepCopy();
            job.addProperty("jobId", "JOB_" + (2000 + n));
            job.addProperty("jobName", "Extra job " + n);
            // The seconds field is 60 - n: job 13 gets 47 and job 35 gets 25, so a higher number
            // is modified earlier and sorts later in a newest-modified-first list.
            job.addProperty("dateModified", String.format("2025-01-01T00:00:%02d.000Z", 60 - n));
            jobs.add(job);
        }
        // Serialised back to UTF-8 bytes for BackendServer.start to read.
        return data.toString().getBytes(StandardCharsets.UTF_8);
    }
}
