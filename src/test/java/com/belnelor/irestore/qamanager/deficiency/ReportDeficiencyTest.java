/*
 * Drives the deficiency report screen under Robolectric, with servers started before each test and
 * stopped after it. The first test reaches the screen as a user does: sign in, open the first job
 * from the list, then the report entry on the job's action sheet. It fills in the form, submits
 * it, and checks the stored record, the uploaded photo and the local image row. The second test
 * starts the screen straight from an intent and checks that the missing-field messages come one at
 * a time, in a fixed order, with nothing stored or uploaded. Each screen is built from the intent
 * the step before it started, so the steps must run in order.
 */
package com.belnelor.irestore.qamanager.deficiency;

import static com.belnelor.irestore.qamanager.AppTestSupport.*;
import static com.belnelor.irestore.qamanager.deficiency.Deficiencies.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ReportDeficiencyActivity;
import com.belnelor.irestore.qamanager.ViewJobFragmentDetails;
import com.belnelor.irestore.qamanager.global.BottomSheetAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportDeficiencyTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /**
     * The submit button sits in the action bar's custom view, not in the content layout, so it is
     * looked up there. idle() follows the click so its results are in place before the caller
     * reads toasts or stored data.
     */
    private static void submit(ReportDeficiencyActivity report) {
        report.getActionBar().getCustomView().findViewById(R.id.nextBtn).performClick();
        idle();
    }

    @Test
    public void reportFromTheJobSheetIsStoredUploadedAndRecorded() throws Exception {
        signIn(ADMIN, ADMIN_PASSWORD);
        // Signing in starts the dashboard, and getNextStartedActivity hands over that intent.
        // setup() takes the list screen through create, start and resume.
        JobListActivity jobs = Robolectric.buildActivity(JobListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The job list fills in later, so the first row can only be clicked once the shared list
        // view has at least one child.
        waitFor(() -> ViewJobFragmentDetails.jobsListView != null && ViewJobFragmentDetails.jobsListView.getChildCount() > 0);
        ViewJobFragmentDetails.jobsListView.getChildAt(0).performClick();
        idle();
        DetailViewActivity job = Robolectric.buildActivity(DetailViewActivity.class, shadowOf(jobs).getNextStartedActivity()).setup().get();
        // This opens the bottom sheet, reached through its getInstance singleton, and its report
        // entry starts the report screen.
        job.findViewById(R.id.action_item3).performClick();
        BottomSheetAction.getInstance().reportDeficiency.performClick();
        // The controller is kept, not just the activity, so the test can pause and resume the
        // screen later.
        ActivityController<ReportDeficiencyActivity> screen = Robolectric.buildActivity(ReportDeficiencyActivity.class,
                shadowOf(job).getNextStartedActivity()).setup();
        ReportDeficiencyActivity report = screen.get();
        // The screen starts with the chosen job's name and contractor firm already filled in.
        assertEquals("Prospect St main abandonment", text(report.getWindow().getDecorView(), R.id.jobNameEdit));
        assertEquals("Granite Utility Services", text(report.getWindow().getDecorView(), R.id.Contractor_name));

        File photo = takePhoto(report, "IMG_20261210_1.png");
        // Pausing and resuming plays the return from the camera, and the photo count label is read
        // only after that.
        screen.pause().resume();
        assertEquals("1 Photos", text(report.getWindow().getDecorView(), R.id.textView2));
        report.findViewById(R.id.level_1).performClick();
        ((Spinner) report.findViewById(R.id.def_type_view)).setSelection(2);
        idle();
        report.findViewById(R.id.priority22).performClick();
        ((EditText) report.findViewById(R.id.crew_name_view)).setText("Carl Crew");
        ((EditText) report.findViewById(R.id.description_text)).setText("Trench left open");
        submit(report);

        assertTrue(report.isFinishing());
        assertEquals("Deficiency Report submitted", ShadowToast.getTextOfLatestToast());
        Map<String, Map<String, Object>> stored = (Map<String, Map<String, Object>>) read("deficiencies");
        assertEquals(1, stored.size());
        String id = stored.keySet().iterator().next();
        // Passing the id as the message shows it on failure. The pattern needs the DEF_ prefix,
        // the fixed digit group, an underscore and exactly 14 digits.
        assertTrue(id, id.matches("DEF_6175550101_\\d{14}"));
        Map<String, Object> deficiency = stored.get(id);
        assertEquals(id, deficiency.get("deficiencyId"));
        assertEquals("JOB_1012", deficiency.get("jobId"));
        assertEquals("WO-1012", deficiency.get("jobNumber"));
        // The value is read through Number, so the check holds whatever numeric type the database
        // returns.
        assertEquals(1L, ((Number) deficiency.get("deficiencyLevel")).longValue());
        assertEquals("Housekeeping", deficiency.get("deficiencyType"));
        assertEquals(false, deficiency.get("workStop"));
        assertEquals("Trench left open", deficiency.get("description"));
        assertEquals("Carl Crew", ((Map) deficiency.get("crewLeader")).get("firstName"));
        assertEquals("Granite Utility Services", ((Map) deficiency.get("contractorFirm")).get("name"));
        assertEquals("Alice Admin", ((Map) deficiency.get("submittedBy")).get("name"));
        Map image = (Map) ((List) deficiency.get("images")).get(0);
        // The image URL is the bucket host, the account folder and the photo's file name.
        assertEquals("https://qam-demo-images.s3.amazonaws.com/demo-utility/IMG_20261210_1.png", image.get("original"));
        assertEquals("gouge", image.get("comments"));

        assertTrue(uploaded(report, "IMG_20261210_1.png").isFile());
        // Exactly one image row must exist, with four fields: the id, the id with "-0.png", the
        // local photo path and "NO".
        assertEquals(List.of(id + " | " + id + "-0.png | " + photo + " | NO"), imageRows(report));
    }

    @Test
    public void missingPhotoCrewLeaderOrDescriptionIsRefusedInThatOrder() throws Exception {
        signIn(ADMIN, ADMIN_PASSWORD);
        // As ContractorCheckActivity's "not satisfied, report it" starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportDeficiencyActivity.class)
                .putExtra("jobName", "Main St gas main replacement").putExtra("contractorFirmName", "Acme Paving");
        ReportDeficiencyActivity report = Robolectric.buildActivity(ReportDeficiencyActivity.class, intent).setup().get();
        ((EditText) report.findViewById(R.id.description_text)).setText("Cone missing");

        // At this point only the description is filled in, so this shows that the photo check runs
        // before the crew leader check.
        submit(report);
        assertEquals("Please add at least one image ", ShadowToast.getTextOfLatestToast());
        takePhoto(report, "IMG_2.png");
        submit(report);
        assertEquals("Please enter Crew Leader", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.crew_name_view)).setText("Carl");
        ((EditText) report.findViewById(R.id.description_text)).setText("");
        submit(report);
        assertEquals("Please enter description", ShadowToast.getTextOfLatestToast());

        // After three refusals the screen is still open, and no record or uploaded file exists.
        assertFalse(report.isFinishing());
        assertNull(read("deficiencies"));
        assertFalse(uploaded(report, "IMG_2.png").exists());
    }
}
