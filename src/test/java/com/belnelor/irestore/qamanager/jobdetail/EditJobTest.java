/*
 * Tests a supervisor editing a job. The first click on Edit turns it into Submit and adds an
 * editable fragment over the read-only screen. Field changes are made in that fragment, and Submit
 * writes the job to the database, finishes the screen and restarts the job list. The first test
 * checks the stored fields, the restarted list, the reopened job and its activity log. The second
 * checks that a photo queued in Global.update_images_array survives a submit refused for empty
 * footage and is saved by the next submit.
 */
package com.belnelor.irestore.qamanager.jobdetail;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditJobTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void supervisorEditsAJobAndTheListShowsTheChange() {
        DetailViewActivity detail = JobScreens.openJob(JobScreens.openList("sam.super@example.com", "super123"), "Elm St service renewals");
        TextView submit = detail.findViewById(R.id.submit);
        // One button serves both modes: the first click switches to editing, the next one submits.
        assertEquals("Edit", submit.getText().toString());

        submit.performClick();
        idle();
        assertEquals("Submit", submit.getText().toString());
        View edit = editView(detail);
        EditText name = edit.findViewById(R.id.division_type);
        assertTrue(name.isEnabled());
        name.setText("Elm St service renewals phase 2");
        ((EditText) edit.findViewById(R.id.description)).getText().append(" Adds 4 more.");
        // Footage is not typed into the field: the click opens a dialog, and its resetBtn writes
        // the typed value back, as the next assertion checks.
        edit.findViewById(R.id.estimatedFootageValue).performClick();
        Dialog footage = ShadowDialog.getLatestDialog();
        ((EditText) footage.findViewById(R.id.inputValues)).setText("300");
        footage.findViewById(R.id.resetBtn).performClick();
        assertEquals("300", ((TextView) edit.findViewById(R.id.estimatedFootageValue)).getText().toString());

        submit.performClick();
        idle();

        assertEquals("Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        // The stored job is read from the database, so the write itself is checked and not only
        // what the screen shows.
        Map<?, ?> job = (Map<?, ?>) JobScreens.read("jobs/JOB_1002");
        assertEquals("Elm St service renewals phase 2", job.get("jobName"));
        // The appended text follows the original "Renew 12 services." to give the combined
        // description.
        assertEquals("Renew 12 services. Adds 4 more.", job.get("description"));
        // Firebase returns whole numbers as Long, hence 300L.
        assertEquals(300L, job.get("estimatedFootage"));
        assertEquals("Pre Construction", job.get("jobStatus"));
        // updatedBy names the signed-in user, while supervisor and contractorPersonnel still hold
        // the job's existing values after the edit.
        assertEquals("Sam Super", ((Map<?, ?>) job.get("updatedBy")).get("name"));
        assertEquals("Sara", ((Map<?, ?>) job.get("supervisor")).get("firstName"));
        assertEquals(502L, ((Map<?, ?>) job.get("contractorPersonnel")).get("userId"));

        Intent back = JobScreens.nextScreen();
        // The list is restarted as a new task that clears the old one, so the edited job screen
        // does not stay on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
        // listFrom starts the list from this intent instead of signing in again.
        DetailViewActivity again = JobScreens.openJob(JobScreens.listFrom(back), "Elm St service renewals phase 2");
        assertEquals("Elm St service renewals phase 2", ViewJobTest.text(again, R.id.division_type));
        assertEquals("Renew 12 services. Adds 4 more.", ViewJobTest.text(again, R.id.description));
        assertEquals("300", ViewJobTest.text(again, R.id.estimatedFootageValue));

        // The backend's event function logs the edit in the job's Activity Log tab.
        again.findViewById(R.id.log_text).performClick();
        RecyclerView log = again.findViewById(R.id.recycle_view);
        assertEquals(View.GONE, again.findViewById(R.id.activityloglayout).getVisibility());
        // Under Robolectric the RecyclerView is not laid out on its own, so layOut measures it
        // before its rows are counted.
        JobScreens.layOut(log);
        // Exactly one entry, the one written for this edit.
        assertEquals(1, log.getChildCount());
        assertEquals("A job has been updated by Sam Super", ((TextView) log.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aPhotoAddedBeforeARefusedSubmitIsSavedByTheNextSubmit() throws Exception {
        DetailViewActivity detail = JobScreens.openJob(JobScreens.openList("sam.super@example.com", "super123"), "Elm St service renewals");
        TextView submit = detail.findViewById(R.id.submit);
        submit.performClick();
        idle();
        // A photo taken on the job screen, not yet uploaded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trench.jpg");
        // A few bytes are enough here, because only the file's name and path are checked later.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // Photos waiting for upload live in the static Global.update_images_array; the test adds
        // one directly after entering edit mode.
        Global.update_images_array.add(new Images(photo.getName(), photo.getPath(), photo.getPath(), "new", false, "Trench", photo.getPath(),
                "Sam Super", "sam.super@example.com", "", "Supervisor", "ANDROID", 0, "2026-12-01T09:00:00.000Z", 42.37, -71.11));
        View edit = editView(detail);

        // The footage is cleared, so the submit is refused.
        edit.findViewById(R.id.estimatedFootageValue).performClick();
        Dialog footage = ShadowDialog.getLatestDialog();
        ((EditText) footage.findViewById(R.id.inputValues)).setText("");
        footage.findViewById(R.id.resetBtn).performClick();
        submit.performClick();
        idle();
        // The refused submit leaves the screen open and the queued photo in the list.
        assertEquals("Please Enter Estimated Footage", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.estimatedFootageValue).performClick();
        footage = ShadowDialog.getLatestDialog();
        ((EditText) footage.findViewById(R.id.inputValues)).setText("300");
        footage.findViewById(R.id.resetBtn).performClick();
        submit.performClick();
        idle();

        // images is null when no photo was written, hence the message on assertNotNull.
        List<?> images = (List<?>) ((Map<?, ?>) JobScreens.read("jobs/JOB_1002")).get("images");
        assertNotNull("the photo was not saved", images);
        assertEquals(1, images.size());
        // The stored original path keeps the local file's name.
        assertTrue(((Map<?, ?>) images.get(0)).get("original").toString().endsWith("/trench.jpg"));
    }

    /** The editable copy of the job screen, added over the read-only one. */
    static View editView(DetailViewActivity detail) {
        // The fragment added last is taken to be the editable copy laid over the read-only one.
        List<androidx.fragment.app.Fragment> fragments = detail.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }
}
