/*
 * Covers two submission rules from the inspections list. An in-progress inspection is refused
 * without a photo, and once a photo is added it asks whether the job is completed, so answering
 * yes marks the job Completed. With no network, a template that was never cached is unavailable
 * and pre-construction opens with no questions. After the screen has been opened once while
 * online, the same screen opens offline with its two questions and can be submitted, and the job's
 * status stays as it was.
 */
package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.inspections.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.PreconstructionActivity;
import com.belnelor.irestore.qamanager.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class InspectionRulesTest extends ServersRunning {

    @Test
    public void inProgressInspectionNeedsAPhotoAndMayCompleteARandomJob() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Mass Ave valve replacement");
        InProgressActivity screen = open(InProgressActivity.class, list.findViewById(R.id.innadd));
        // The work-order section is hidden on this screen for this job.
        assertEquals(View.GONE, screen.findViewById(R.id.workOrderLayout).getVisibility());

        screen.findViewById(R.id.edit_text).performClick();
        // The first tap, with no photo yet, is refused before anything is written.
        assertEquals("Please add one Geo-tagged image", confirm());
        assertNull(read("inspections"));

        takePhoto(screen, screen.findViewById(R.id.camera_images), "");
        back(screen);
        screen.findViewById(R.id.edit_text).performClick();
        assertEquals("Image does not contain location information. Do you still want to submit?", confirm());
        // Confirming this dialog is what sets the job's status to Completed.
        assertEquals("Is this job completed?", confirm());
        assertEquals("Completed", read("jobs/JOB_1007/jobStatus"));
        assertEquals(1, ((java.util.Map<?, ?>) read("inspections")).size());
    }

    @Test
    public void offlineAnInspectionOpensWithTheQuestionsCachedOnline() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Main St gas main replacement");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the test can go back online later.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();

        // A null active network makes the app treat itself as offline.
        shadowOf(network).setActiveNetworkInfo(null);
        list.findViewById(R.id.targetadd).performClick();
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Templates not available", shadowOf(none).getMessage().toString());
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PreconstructionActivity empty = open(PreconstructionActivity.class, list.findViewById(R.id.preadd));
        assertEquals("Questions have not been saved locally also.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(empty.findViewById(R.id.list_view)).size());
        empty.finish();

        shadowOf(network).setActiveNetworkInfo(online);
        // Opening the screen once while online caches its questions, which the offline opening
        // below relies on.
        open(PreconstructionActivity.class, list.findViewById(R.id.preadd)).finish();

        shadowOf(network).setActiveNetworkInfo(null);
        PreconstructionActivity cached = open(PreconstructionActivity.class, list.findViewById(R.id.preadd));
        List<View> questions = rows(cached.findViewById(R.id.list_view));
        // Both cached questions come back offline, and each is answered with a thumbs-up before
        // submitting.
        assertEquals(2, questions.size());
        for (View question : questions) {
            question.findViewById(R.id.up).performClick();
        }
        cached.findViewById(R.id.edit_text).performClick();
        // The job is past pre-construction, so its status stays.
        assertEquals("Inspection Submitted Successfully.", confirm());
        idle();
        assertEquals("In Progress", read("jobs/JOB_1001/jobStatus"));
    }
}
