/*
 * Drives the Create Job form from the dashboard as a user does, through its choice dialogs, the
 * supervisor and contractor screens it opens and its Next button, then checks the job the app
 * wrote to Firebase and that it heads the rebuilt job list. Servers restart for each test, so each
 * test starts from the seeded data and the row counts hold. The job id is not known beforehand:
 * the test finds it in the backend by job name, where FirebaseSync copied it, and reads the stored
 * job back from Firebase by that id.
 */
package com.belnelor.irestore.qamanager.dashboard;

import static com.belnelor.irestore.qamanager.dashboard.DashboardSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.AddContractor;
import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.ContractorActivity;
import com.belnelor.irestore.qamanager.CreateJob;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.SuperiorListActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CreateJobTest {

    @Before
    public void startServers() throws Exception {
        AppTestSupport.startServers();
    }

    @After
    public void stopServers() {
        AppTestSupport.stopServers();
    }

    /** The dashboard's drawer, "Create Job", once the dashboard's look-ups (supervisors, contractors, firms) are in. */
    private static ActivityController<CreateJob> openForm(JobListActivity dashboard) {
        // The form's choices come from static GlobalData lists the dashboard fills from the
        // network, so the drawer button is pressed only once all three are non-empty.
        AppTestSupport.waitFor(() -> !GlobalData.mSupervisorList.isEmpty() && !GlobalData.mContractorFirstname.isEmpty()
                && !GlobalData.mContractorFirmList.isEmpty());
        dashboard.findViewById(R.id.createJobBtn).performClick();
        return launch(CreateJob.class, shadowOf(dashboard).getNextStartedActivity());
    }

    private static void type(CreateJob form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    private static String shown(CreateJob form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static void submit(CreateJob form) {
        // The Next button lives in the action bar's custom view, not in the form's layout; idling
        // lets posted work such as toasts land.
        form.getActionBar().getCustomView().findViewById(R.id.nextBtn).performClick();
        AppTestSupport.idle();
    }

    /** The job as the app wrote it to Firebase (the account's jobs node). */
    private static Map<String, Object> storedJob(String jobId) {
        // A one-slot array lets the anonymous listener hand the value out, and waitFor then polls
        // for it, failing after its timeout if the job never arrives.
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance("https://" + AppTestSupport.FIREBASE_DB + ".firebaseio.com")
                .getReference(AppTestSupport.ACCOUNT_KEY + "/jobs/" + jobId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        AppTestSupport.waitFor(() -> value[0] != null);
        // Firebase gives an object node as a Map, so the cast holds for a job stored as an object.
        return (Map<String, Object>) value[0];
    }

    /** The id of the job of this name in the backend, where the cloud function stored it from Firebase. */
    private static String jobIdOf(String jobName) {
        for (JsonElement job : AppTestSupport.backend.expandedJobs()) {
            // The first job with this exact name wins.
            if (job.getAsJsonObject().get("jobName").getAsString().equals(jobName)) {
                return job.getAsJsonObject().get("jobId").getAsString();
            }
        }
        throw new AssertionError(jobName + " not in the backend");
    }

    @Test
    public void newJobIsStoredAndHeadsTheList() {
        JobListActivity dashboard = openDashboard(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD).get();
        ActivityController<CreateJob> controller = openForm(dashboard);
        CreateJob form = controller.get();
        type(form, R.id.jobName, "Cedar St main extension");
        type(form, R.id.jobNumber, "WO-2001");
        type(form, R.id.description, "Extend the main 250 ft.");

        form.findViewById(R.id.jobTypeLayout).performClick();
        tick("Planned");
        AppTestSupport.idle();
        assertEquals("Planned", shown(form, R.id.jobTypeValue));
        type(form, R.id.estimatedFootage, "250");
        form.findViewById(R.id.divisionLayout).performClick();
        // Item 1 is the second division, which the form then shows as South.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("South", shown(form, R.id.divisionValue));
        form.findViewById(R.id.contractorFirmLayout).performClick();
        tick("Bay State Excavation");
        AppTestSupport.idle();
        assertEquals("Bay State Excavation", shown(form, R.id.contractorFirmValue));

        // Supervisor: the list answers by bringing the form back with the name.
        form.findViewById(R.id.supervisorLayout).performClick();
        // The form is paused and stopped by hand, as the system would do when another screen
        // covers it, so the later restart and resume follow a valid lifecycle order.
        controller.pause().stop();
        SuperiorListActivity supervisors = next(form, SuperiorListActivity.class);
        ListView names = supervisors.findViewById(R.id.superior_list);
        // Position 2, the third supervisor in the list, is Sara.
        names.performItemClick(null, 2, 2);
        Intent back = shadowOf(supervisors).getNextStartedActivity();
        assertEquals("Sara", back.getStringExtra("SUPERIOR NAME"));
        // CLEAR_TOP returns to the existing form, so the answer is delivered to the same
        // controller through newIntent instead of to a new form.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        controller.newIntent(back).restart().start().resume();
        assertEquals("Sara", shown(form, R.id.supervisorValue));

        // Contractor: not listed, so added by hand.
        form.findViewById(R.id.contractorLayout).performClick();
        controller.pause().stop();
        ContractorActivity contractors = next(form, ContractorActivity.class);
        // Next on the contractor list finishes it and opens AddContractor for a name not in the
        // list.
        contractors.getActionBar().getCustomView().findViewById(R.id.nextBtn).performClick();
        assertTrue(contractors.isFinishing());
        AddContractor add = next(contractors, AddContractor.class);
        ((EditText) add.findViewById(R.id.firstName)).setText("Dana");
        ((EditText) add.findViewById(R.id.lastName)).setText("Diggs");
        ((EditText) add.findViewById(R.id.registeredEmail)).setText("dana@example.com");
        ((EditText) add.findViewById(R.id.registeredNumber)).setText("6175550999");
        add.getActionBar().getCustomView().findViewById(R.id.nextBtn).performClick();
        assertTrue(add.isFinishing());
        // Only a restart with no intent follows, yet the form shows the added name, so the
        // contractor reaches the form without an intent extra.
        controller.restart().start().resume();
        assertEquals("Dana Diggs", shown(form, R.id.contractorValue));

        submit(form);
        assertEquals("Job Created Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        Intent list = shadowOf(form).getNextStartedActivity();
        Map<String, Object> stored = storedJob(jobIdOf("Cedar St main extension"));
        assertEquals("Planned", stored.get("jobType"));
        // A Planned job is stored as Pre Construction, while the Random job in the other test
        // starts In Progress.
        assertEquals("Pre Construction", stored.get("jobStatus"));
        assertEquals("South", ((Map<?, ?>) stored.get("address")).get("division"));
        assertEquals("Bay State Excavation", ((Map<?, ?>) stored.get("contractorFirm")).get("name"));
        assertEquals("Sara", ((Map<?, ?>) stored.get("supervisor")).get("firstName"));
        assertEquals("dana@example.com", ((Map<?, ?>) stored.get("contractorPersonnel")).get("email"));

        JobListActivity again = launch(JobListActivity.class, list).get();
        waitForList();
        // The count includes the new job alongside the seeded ones, and the new job is the first
        // row.
        assertEquals(13, rows().size());
        assertEquals("Cedar St main extension", rows().get(0));
        // Opened again from the server's list, the job keeps the contractor added by hand.
        tapRow("Cedar St main extension");
        // The row's open intent carries the contractor name under the contractor extra.
        assertEquals("Dana Diggs", shadowOf(again).getNextStartedActivity().getStringExtra("contractor"));
    }

    @Test
    public void formAsksForWhatIsMissingAndARandomJobStartsInProgress() {
        // Signed in as a different seeded user from the first test.
        JobListActivity dashboard = openDashboard("sam.super@example.com", "super123").get();
        ActivityController<CreateJob> controller = openForm(dashboard);
        CreateJob form = controller.get();
        // Each submit stops at the first missing field, in this order: name, type, footage, then
        // footage above zero, each with its own toast.
        submit(form);
        assertEquals("Please Enter Job Name", ShadowToast.getTextOfLatestToast());
        type(form, R.id.jobName, "Pine St leak repair");
        submit(form);
        assertEquals("Please Select Job Type", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.jobTypeLayout).performClick();
        tick("Planned");
        AppTestSupport.idle();
        submit(form);
        assertEquals("Please Enter Estimated Footage", ShadowToast.getTextOfLatestToast());
        type(form, R.id.estimatedFootage, "0");
        submit(form);
        // 0 fails the greater-than-zero check, so a footage that is present but zero is still
        // refused.
        assertEquals("Estimated Footage should be greater then zero", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.jobTypeLayout).performClick();
        tick("Random");
        AppTestSupport.idle();
        // Switching to Random hides the footage field, and the later submit passes with the 0
        // still typed in it, so the footage checks apply only while the field is shown.
        assertEquals(android.view.View.GONE, form.findViewById(R.id.estimatedFootageLayout).getVisibility());
        form.findViewById(R.id.contractorFirmLayout).performClick();
        ((SearchView) latestDialog().findViewById(R.id.search)).setQuery("gran", false);
        assertEquals(1, ((ListView) latestDialog().findViewById(R.id.list)).getCount());
        tick("Granite Utility Services");
        AppTestSupport.idle();

        form.findViewById(R.id.contractorLayout).performClick();
        controller.pause().stop();
        ContractorActivity contractors = next(form, ContractorActivity.class);
        ListView names = contractors.findViewById(R.id.contractor_list);
        // The position is taken from the global contractor list, as the list screen shows names in
        // that order.
        int cody = GlobalData.mContractorFirstname.indexOf("Cody Builder");
        names.performItemClick(null, cody, cody);
        // Picking a listed contractor finishes the list directly, so the form is simply restarted.
        assertTrue(contractors.isFinishing());
        controller.restart().start().resume();
        assertEquals("Cody Builder", shown(form, R.id.contractorValue));

        submit(form);
        assertTrue(form.isFinishing());
        String jobId = jobIdOf("Pine St leak repair");
        // The id itself is the failure message, showing which id lacked the expected prefix.
        assertTrue(jobId, jobId.startsWith("JOB_6175550201_"));
        Map<String, Object> stored = storedJob(jobId);
        assertEquals("In Progress", stored.get("jobStatus"));
        assertEquals("cody.builder@example.com", ((Map<?, ?>) stored.get("contractorPersonnel")).get("email"));
        assertEquals("Granite Utility Services", ((Map<?, ?>) stored.get("contractorFirm")).get("name"));
        // The intent the form started on submit rebuilds the list, where the new job is first.
        launch(JobListActivity.class, shadowOf(form).getNextStartedActivity());
        waitForList();
        assertEquals("Pine St leak repair", rows().get(0));
    }
}
