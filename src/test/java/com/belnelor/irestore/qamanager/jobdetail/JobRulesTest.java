/*
 * Checks two role rules on the job screen. A supervisor turning a Random job into a Planned one
 * gets the estimated footage field and must enter a value above zero; the database keeps the old
 * type until a valid submit. A contractor on a completed Random job gets no Edit button, no
 * contractor menu item and no way to add inspections. enterFootage sets a value through the
 * footage dialog the way a user would.
 */
package com.belnelor.irestore.qamanager.jobdetail;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JobRulesTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void supervisorTurningARandomJobPlannedMustGiveAFootageAboveZero() {
        DetailViewActivity detail = JobScreens.openJob(JobScreens.openList("sam.super@example.com", "super123"), "Walnut St curb cuts");
        TextView submit = detail.findViewById(R.id.submit);
        submit.performClick();
        idle();
        View edit = EditJobTest.editView(detail);
        // Random jobs hide the estimated footage field.
        assertEquals(View.GONE, edit.findViewById(R.id.estimatedFootageLayout).getVisibility());
        // No inspection yet, so the supervisor may change the job type.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.jobTypeListArrow).getVisibility());
        edit.findViewById(R.id.jobTypeLayout).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = types.findViewById(R.id.list);
        // Position 1 of the type list is Planned, as the assertion below confirms.
        list.performItemClick(null, 1, 1);
        // The pick is applied by the item click; cancel only closes the picker.
        types.cancel();
        idle();
        assertEquals("Planned", ((TextView) edit.findViewById(R.id.jobTypeValue)).getText().toString());
        // Switching the job to Planned also sets the status to Pre Construction and shows the
        // footage field.
        assertEquals("Pre Construction", ((TextView) edit.findViewById(R.id.job_status_result)).getText().toString());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.estimatedFootageLayout).getVisibility());

        // An empty footage is refused first, then 0 with its own message; neither submit closes
        // the screen.
        submit.performClick();
        assertEquals("Please Enter Estimated Footage", ShadowToast.getTextOfLatestToast());
        enterFootage(edit, "0");
        submit.performClick();
        assertEquals("Estimated Footage should be greater then zero", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
        // The database still holds Random, so the refused submits wrote nothing.
        assertEquals("Random", ((Map<?, ?>) JobScreens.read("jobs/JOB_1005")).get("jobType"));

        enterFootage(edit, "120");
        submit.performClick();
        idle();
        Map<?, ?> job = (Map<?, ?>) JobScreens.read("jobs/JOB_1005");
        assertEquals("Planned", job.get("jobType"));
        assertEquals("Pre Construction", job.get("jobStatus"));
        // The valid submit stores type, status and footage together.
        assertEquals(120L, job.get("estimatedFootage"));
    }

    @Test
    public void contractorOnACompletedRandomJobCanNeitherEditNorAddInspections() {
        DetailViewActivity detail = JobScreens.openJob(JobScreens.openList("connie.contractor@example.com", "contract123"), "Broadway leak repair");
        // INVISIBLE, not GONE: the button keeps its space but cannot be seen or tapped.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.submit).getVisibility());
        assertEquals("Random", ViewJobTest.text(detail, R.id.jobTypeValue));
        assertEquals(View.GONE, detail.findViewById(R.id.estimatedFootageLayout).getVisibility());
        BottomNavigationView nav = detail.findViewById(R.id.bottom_navigation);
        // The contractor item is missing from the menu entirely, not just hidden.
        assertNull(nav.getMenu().findItem(R.id.action_item4));

        detail.findViewById(R.id.action_item2).performClick();
        AllInspections screen = JobScreens.start(JobScreens.nextScreen(), AllInspections.class);
        assertEquals("Contractor", ViewJobTest.text(screen, R.id.contractor));
        // preadd, innadd and targetadd are INVISIBLE while postadd is GONE; none can be used to
        // add an inspection.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.preadd).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.innadd).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.targetadd).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.postadd).getVisibility());
        // The in-progress row has no click listener for this user.
        assertFalse(screen.findViewById(R.id.in_progress_layout).hasOnClickListeners());
    }

    /**
     * Clicking the value opens the footage dialog, and resetBtn copies the typed text back into
     * the field.
     */
    private static void enterFootage(View edit, String feet) {
        edit.findViewById(R.id.estimatedFootageValue).performClick();
        Dialog footage = ShadowDialog.getLatestDialog();
        ((EditText) footage.findViewById(R.id.inputValues)).setText(feet);
        footage.findViewById(R.id.resetBtn).performClick();
    }
}
