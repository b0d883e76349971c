/*
 * Opens a job from the dashboard list and checks what reaches the job screen: the extras on the
 * intent that the row tap starts, and the text the detail screen then shows. The signed-in user's
 * role decides whether the detail screen offers Edit. Servers start before each test and stop
 * after it, and rows are tapped through DashboardSteps.
 */
package com.belnelor.irestore.qamanager.dashboard;

import static com.belnelor.irestore.qamanager.dashboard.DashboardSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.R;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenJobTest {

    @Before
    public void startServers() throws Exception {
        AppTestSupport.startServers();
    }

    @After
    public void stopServers() {
        AppTestSupport.stopServers();
    }

    @Test
    public void tappingARowOpensThatJobWithItsDetails() throws Exception {
        // Two image entries are written under the job in Firebase before the dashboard opens, so
        // they are in place by the time the row is tapped.
        FirebaseDatabase.getInstance("https://irestore-qa-manager-prod.firebaseio.com").getReference("demo-utility/jobs/JOB_1001/images")
                .setValue(new Gson().fromJson("[{original:'https://qam-demo-images.s3.amazonaws.com/demo-utility/J1.jpg'},"
                        + "{original:'https://qam-demo-images.s3.amazonaws.com/demo-utility/J2.jpg'}]", List.class));
        JobListActivity dashboard = openDashboard(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD).get();
        tapRow("Main St gas main replacement");
        // peek keeps the intent queued for the next call below, which builds the detail screen
        // from it.
        Intent intent = shadowOf(dashboard).peekNextStartedActivity();
        assertEquals("JOB_1001", intent.getStringExtra("ticket"));
        // The job id travels twice: as the ticket extra and inside the full job JSON.
        assertEquals("JOB_1001", new JSONObject(intent.getStringExtra("completeJSON")).getString("jobId"));
        assertEquals("Boston", intent.getStringExtra("address"));
        assertEquals("Sam Super", intent.getStringExtra("supervisor"));
        assertEquals("Connie Contractor", intent.getStringExtra("contractor"));
        // The contractor firm id is an int extra; the 0 default would show up as a mismatch if the
        // extra were absent.
        assertEquals(12, intent.getIntExtra("contractorFirmId", 0));
        assertEquals(42.3601, intent.getExtras().getDouble("latitude"), 1e-9);
        assertEquals(-71.0589, intent.getExtras().getDouble("longitude"), 1e-9);
        // imageOne and imageTwo take the first two image entries in their stored order.
        assertEquals("https://qam-demo-images.s3.amazonaws.com/demo-utility/J1.jpg", intent.getStringExtra("imageOne"));
        assertEquals("https://qam-demo-images.s3.amazonaws.com/demo-utility/J2.jpg", intent.getStringExtra("imageTwo"));

        DetailViewActivity detail = next(dashboard, DetailViewActivity.class);
        for (String shown : new String[]{"View Job", "Edit", "Main St gas main replacement", "09/02/2026", "WO-1001",
                "In Progress", "North", "Acme Paving", "Planned", "400", "Replace 400 ft of 6 in cast iron main."}) {
            // The message argument names the missing text when this assertion fails.
            assertTrue(shown, shows(detail, shown));
        }
    }

    @Test
    public void anInspectorSeesTheJobButCannotEditIt() {
        JobListActivity dashboard = openDashboard("ian.inspect@example.com", "inspect123").get();
        tapRow("Broadway leak repair");
        DetailViewActivity detail = next(dashboard, DetailViewActivity.class);
        assertTrue(shows(detail, "Broadway leak repair"));
        assertTrue(shows(detail, "Random"));
        // The inspector's role hides Edit, while the job's name and its Random type still show.
        assertFalse(shows(detail, "Edit"));
    }
}
