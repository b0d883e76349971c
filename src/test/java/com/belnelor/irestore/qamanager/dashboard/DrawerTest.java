/*
 * Drives the signed-in dashboard's side drawer under Robolectric, against the servers that
 * AppTestSupport starts before each test and stops after it. Each test signs in through
 * openDrawer, which wipes the stored preferences, opens the dashboard through DashboardSteps and
 * slides the drawer out from the start edge. The tests then read the header labels, or tap drawer
 * buttons and check which screen each tap starts. They cover the header's name and role label for
 * each user, contractors having no Create Job button, and the no-network notice that shows instead
 * of the job form.
 */
package com.belnelor.irestore.qamanager.dashboard;

import static com.belnelor.irestore.qamanager.dashboard.DashboardSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.CreateJob;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.ListOfDeficiencyActivity;
import com.belnelor.irestore.qamanager.ManageNotificationActivity;
import com.belnelor.irestore.qamanager.MyProfile;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewAllOQChecksActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void startServers() throws Exception {
        AppTestSupport.startServers();
    }

    @After
    public void stopServers() {
        AppTestSupport.stopServers();
    }

    private static JobListActivity openDrawer(String email, String password) {
        // Each sign-in as on a fresh install: no profile stored yet.
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the cleared file is in place before the sign-in below
        // reads it; apply would write in the background.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().clear().commit();
        JobListActivity dashboard = openDashboard(email, password).get();
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // Runs the queued main-looper work, including the drawer's open, before the caller reads
        // views from it.
        AppTestSupport.idle();
        return dashboard;
    }

    private static String text(JobListActivity dashboard, int id) {
        // Reads a label's current text as a String; it throws ClassCastException if the id names a
        // view that is not a TextView.
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerShowsTheUserAndOpensEachScreen() {
        JobListActivity dashboard = openDrawer(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        // The header shows the signed-in user's name and, below it, the role label taken from that
        // user's stored flags.
        assertEquals("Alice Admin", text(dashboard, R.id.user_name));
        assertEquals("Supervisor", text(dashboard, R.id.role));

        dashboard.findViewById(R.id.notificationsBtn).performClick();
        assertTrue(shows(next(dashboard, ManageNotificationActivity.class), "Manage Notifications"));
        dashboard.findViewById(R.id.viewDeficiencyBtn).performClick();
        // peek leaves the intent queued, so the next call below can still take it and build the
        // deficiency screen from it.
        assertEquals("viewDeficiency", shadowOf(dashboard).peekNextStartedActivity().getStringExtra("viewDefi"));
        assertTrue(shows(next(dashboard, ListOfDeficiencyActivity.class), "View Deficiency List"));
        dashboard.findViewById(R.id.viewOQBtn).performClick();
        ViewAllOQChecksActivity oqChecks = next(dashboard, ViewAllOQChecksActivity.class);
        assertTrue(shows(oqChecks, "View Contractor's OQ"));
        oqChecks.findViewById(R.id.createJobBtn).performClick();
        // The OQ screen has its own Create Job button; getNextStartedActivity removes the intent
        // that button queued, so the form is only checked by class name and never built.
        assertEquals(CreateJob.class.getName(), shadowOf(oqChecks).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.createJobBtn).performClick();
        assertTrue(shows(next(dashboard, CreateJob.class), "Create Job"));
        dashboard.findViewById(R.id.update_profile).performClick();
        MyProfile profile = next(dashboard, MyProfile.class);
        assertTrue(shows(profile, "Alice Admin") && shows(profile, "alice.admin@example.com"));

        // Home finishes the current dashboard and starts a new one, which loads the list again
        // with the same twelve rows and the same header user.
        dashboard.findViewById(R.id.homeBtn).performClick();
        assertTrue(dashboard.isFinishing());
        JobListActivity home = next(dashboard, JobListActivity.class);
        waitForList();
        assertEquals(12, rows().size());
        assertEquals("Alice Admin", text(home, R.id.user_name));
    }

    @Test
    public void roleLabelFollowsTheStoredFlagsAndContractorsCannotCreateJobs() {
        JobListActivity inspector = openDrawer("ian.inspect@example.com", "inspect123");
        assertEquals("Ian Inspect", text(inspector, R.id.user_name));
        assertEquals("Inspector", text(inspector, R.id.role));
        assertEquals(View.VISIBLE, inspector.findViewById(R.id.createJobBtn).getVisibility());
        // A crew member's stored flags give the same Inspector label as the inspector's; each
        // openDrawer call clears the earlier sign-in first, so every label comes only from the
        // user just signed in.
        assertEquals("Inspector", text(openDrawer("carl.crew@example.com", "crew123"), R.id.role));
        assertEquals("Supervisor", text(openDrawer("sam.super@example.com", "super123"), R.id.role));

        JobListActivity contractor = openDrawer("connie.contractor@example.com", "contract123");
        assertEquals("Contractor", text(contractor, R.id.role));
        // For contractors the Create Job button is removed from the layout (GONE), not just made
        // invisible.
        assertEquals(View.GONE, contractor.findViewById(R.id.createJobBtn).getVisibility());
    }

    @Test
    public void createJobOfflineExplainsInsteadOfOpeningTheForm() {
        JobListActivity dashboard = openDrawer(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        ConnectivityManager connectivity = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dashboard.findViewById(R.id.createJobBtn).performClick();
        // No intent was queued, so the form never started.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        Dialog notice = latestDialog();
        assertTrue(notice.isShowing());
        assertEquals("Poor or No internet connection!", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        // OK dismisses the notice.
        notice.findViewById(R.id.okBtn).performClick();
        assertTrue(!notice.isShowing());
    }
}
