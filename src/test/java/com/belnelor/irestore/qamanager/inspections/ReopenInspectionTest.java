/*
 * Checks that inspections already in the database reopen with their saved answers, whether reached
 * from the inspections list or from the job's activity log. The first two tests submit through a
 * form, then reopen the record and compare the question, the answer icon and the comment. The
 * third writes an in-progress record and uploads its question photo directly. It then walks from
 * the list into the crew details, the rating, the full-screen photo, and the footage and patch
 * screens. ServersRunning resets the backend, so a job's log holds only the submission made in the
 * test.
 */
package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.inspections.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.FootageDetailActivity;
import com.belnelor.irestore.qamanager.InPavmentInfoActivity;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.PinchZoomActivity_Quality;
import com.belnelor.irestore.qamanager.PreconstructionActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.TargatedInspectionActivity;
import com.belnelor.irestore.qamanager.ViewJobDetailFragment;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ReopenInspectionTest extends ServersRunning {

    @Test
    public void submittedInspectionOpensFromTheListWithItsAnswers() throws Exception {
        // The job detail screen is kept so the test can return to it later for the activity log.
        DetailViewActivity job = openJob("ian.inspect@example.com", "inspect123", "Elm St service renewals");
        AllInspections list = openInspections(job);
        PreconstructionActivity form = open(PreconstructionActivity.class, list.findViewById(R.id.preadd));
        List<View> questions = rows(form.findViewById(R.id.list_view));
        // Only the first question is answered, with down, so the second stays unanswered.
        questions.get(0).findViewById(R.id.down).performClick();
        comment(form, "Ticket missing");
        form.findViewById(R.id.edit_text).performClick();
        // With a question left unanswered, the confirmation says the submit is partial.
        assertEquals("Pre-Construction inspection is submitted partially.", confirm());
        back(list);

        // Expanding the pre-construction group must list exactly the one record just submitted.
        list.findViewById(R.id.pre_construction_layout).performClick();
        NonScrollListView preList = list.findViewById(R.id.pre_cons_list_inspect);
        assertEquals(1, rows(preList).size());
        PreconstructionActivity shown = openAfter(PreconstructionActivity.class, () -> choose(preList, 0));
        questions = rows(shown.findViewById(R.id.list_view));
        assertEquals(2, questions.size());
        assertEquals("Dig Safe ticket posted on site?", text(questions.get(0).findViewById(R.id.question)));
        // The down button shows its active drawable, which proves the saved "false" answer was
        // reloaded.
        assertEquals(R.drawable.bad_active, image(questions.get(0).findViewById(R.id.down)));
        assertEquals("Comments: Ticket missing...", text(shown.findViewById(R.id.commenttext)));
        // The submit button stays visible on a reopened record.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.edit_text).getVisibility());

        // The job's activity log has the submission, and opens it with who submitted it.
        back(job);
        job.findViewById(R.id.log_text).performClick();
        // The log loads asynchronously, so waitFor polls the fragment's static recycler view until
        // exactly one entry is present.
        waitFor(() -> ViewJobDetailFragment.mRecyclerView.getAdapter().getItemCount() == 1);
        View logged = rows(ViewJobDetailFragment.mRecyclerView).get(0);
        assertEquals("Pre Construction Inspection has been performed by Ian Inspect", text(logged.findViewById(R.id.user_name)));
        PreconstructionActivity fromLog = open(PreconstructionActivity.class, logged);
        // trim drops the padding around the submitter line before comparing.
        assertEquals("By Ian Inspect", text(fromLog.findViewById(R.id.name_view)).trim());
    }

    @Test
    public void submittedInspectionOpensFromTheActivityLogWithItsAnswers() throws Exception {
        DetailViewActivity job = openJob("ian.inspect@example.com", "inspect123", "Commonwealth Ave main extension");
        AllInspections list = openInspections(job);
        // pickTemplate returns the intent for the chosen template, and launch starts the form with
        // it.
        TargatedInspectionActivity form = launch(TargatedInspectionActivity.class, TargetedInspectionTest.pickTemplate(list, "Curb Cut Review"));
        // The first question's comment sheet is filled in and closed with its next button before
        // the question is answered.
        rows(form.findViewById(R.id.complain_list_view)).get(0).findViewById(R.id.comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.comment_text)).setText("Cut 2 in wide");
        sheet.findViewById(R.id.nextButton_inDialog).performClick();
        // The rows are read again after the sheet closes rather than reusing the earlier views.
        rows(form.findViewById(R.id.complain_list_view)).get(0).findViewById(R.id.down).performClick();
        form.findViewById(R.id.edit_text).performClick();
        assertEquals("Inspection Submitted Successfully.", confirm());
        // The record's key is read from the inspections node, whose only child is this submission
        // because the backend started empty.
        String id = ((Map<String, Object>) read("inspections")).keySet().iterator().next();

        back(job);
        job.findViewById(R.id.log_text).performClick();
        waitFor(() -> ViewJobDetailFragment.mRecyclerView.getAdapter().getItemCount() == 1);
        List<View> log = rows(ViewJobDetailFragment.mRecyclerView);
        assertEquals("Targeted Inspection has been performed by Ian Inspect", text(log.get(0).findViewById(R.id.user_name)));
        TargatedInspectionActivity shown = open(TargatedInspectionActivity.class, log.get(0));
        // The title keeps the screen's own spelling and a line break before the template name.
        assertEquals("Targated Inspection - \nCurb Cut Review", text(shown.findViewById(R.id.pre_cons_textView1)));
        View answer = rows(shown.findViewById(R.id.complain_list_view)).get(0);
        assertEquals("Curb cut to spec?", text(answer.findViewById(R.id.question)));
        assertEquals(R.drawable.bad_active, image(answer.findViewById(R.id.down)));
        answer.findViewById(R.id.comment).performClick();
        // Reopening the comment sheet on the reopened record shows the saved question comment.
        assertEquals("Cut 2 in wide", text(ShadowDialog.getLatestDialog().findViewById(R.id.comment_text)));
        // The reopened record is submitted again with two taps before the confirmation is read.
        shown.findViewById(R.id.edit_text).performClick();
        shown.findViewById(R.id.edit_text).performClick();
        assertEquals("Inspection Submitted Successfully.", confirm());
    }

    @Test
    public void submittedInProgressInspectionOpensWithItsDetailsAndFootage() throws Exception {
        // Stored as the in-progress screen writes it (see InProgressInspectionTest), dated today.
        String now = GlobalData.returnISO();
        String inspection = ("{inspectionId:'INS_6175550301_101010',inspectionType:'inProgress',jobId:'JOB_1008',schemaVersion:'1.0.0',"
                + "dateCreated:'NOW',fieldType:'services',inspectionComment:'Crew on break',contractorFirm:{agencyId:14,name:'Bay State Excavation'},"
                + "crewLeader:{firstName:'Carl Crew'},submittedBy:{email:'ian.inspect@example.com',name:'Ian Inspect'},"
                + "taskObserved:[{comment:' ',displayName:'Paving',name:'Paving'}],"
                + "complianceQuestions:{questions:[{displayName:'Trench shoring in place?',name:'Trench shoring in place?0',response:'true'}]},"
                + "qualityQuestions:{questions:[{displayName:'Backfill compaction',name:'Backfill compaction0',response:'4',"
                + "images:[{original:'https://qam-demo-images.s3.amazonaws.com/demo-utility/IMG_Q1.png',comments:'Edge ravelled'}]}]},"
                + "footageDetails:{footageInstalledLength:120.5,fromAddress:'12 Highland Ave',toAddress:'80 Highland Ave',patchInfo:{P1:{patchID:'P1',"
                + "patchType:'In Pavement',dateCreated:'NOW',inPavementLength:10,inPavementWidth:4,inPavementArea:40}}}}").replace("NOW", now);
        // The record goes straight into the database under its own id, the way the list will look
        // it up.
        FirebaseDatabase.getInstance(ROOT).getReference("demo-utility/inspections/INS_6175550301_101010").setValue(new Gson().fromJson(inspection, Map.class));
        // Its question photo, uploaded on submit as the screen uploads it.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "IMG_Q1.png");
        // A 40 by 30 PNG is written to the app's files directory, and its width of 40 is what the
        // full-screen view must later show.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file is uploaded under the same folder and name as the image address stored on the
        // quality question, so the screen can fetch it.
        new TransferUtility(null, RuntimeEnvironment.getApplication()).upload("qam-demo-images/demo-utility", picture.getName(), picture);
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Highland Ave service tie-overs");
        list.findViewById(R.id.in_progress_layout).performClick();
        InProgressActivity shown = openAfter(InProgressActivity.class, () -> choose(list.findViewById(R.id.in_progress_list_inspect), 0));
        assertEquals("Carl Crew", text(shown.findViewById(R.id.crewLeaderEdit)));
        assertEquals("Bay State Excavation", text(shown.findViewById(R.id.firm_name)));
        // The task name is shown padded with a space on each side.
        assertEquals(" Paving ", text(shown.findViewById(R.id.taskObserved_name)));
        assertEquals("Crew on break", text(shown.findViewById(R.id.commenttext)));
        // fieldType "services" is reflected by the type2 radio button being checked.
        assertTrue(((RadioButton) shown.findViewById(R.id.type2)).isChecked());
        View answer = rows(shown.findViewById(R.id.complain_list_view)).get(0);
        // The stored response "true" shows as the active up icon.
        assertEquals(R.drawable.good_active, image(answer.findViewById(R.id.up)));
        View rating = rows(shown.findViewById(R.id.quality_list_view)).get(0);
        // The main looper is advanced one second before the rating is read, so the stored 4 has
        // been applied to the bar.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(4f, ((RatingBar) rating.findViewById(R.id.rating_bar)).getRating(), 0);
        // The stored question photo loads from storage (Picasso hands it over after a short delay, so the
        // clock moves on), and a tap opens it full screen.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            // The row's progress view turning GONE means the photo has arrived.
            return rating.findViewById(R.id.progress).getVisibility() == View.GONE;
        });
        PinchZoomActivity_Quality photo = open(PinchZoomActivity_Quality.class, rating.findViewById(R.id.camera_images));
        waitFor(() -> photo.findViewById(R.id.progressBar_cyclic).getVisibility() == View.GONE);
        // A width of 40 matches the bitmap written above, which shows the full-screen image is the
        // stored photo.
        assertEquals(40, ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());
        assertEquals("Comments : Edge ravelled", text(photo.findViewById(R.id.imageComments)));

        FootageDetailActivity footage = open(FootageDetailActivity.class, shown.findViewById(R.id.footageDetails_layout));
        // The installed length is shown as stored, 120.5, without rounding.
        assertEquals("120.5", text(footage.findViewById(R.id.footageOfMainInstalledValue)));
        assertEquals("12 Highland Ave", text(footage.findViewById(R.id.fromEditText)));
        // The first patch row opens the in-pavement detail for patch P1 with its length of 10.
        InPavmentInfoActivity inPavement = openAfter(InPavmentInfoActivity.class, () -> choose(footage.findViewById(R.id.patch_list), 0));
        assertEquals("10", text(inPavement.findViewById(R.id.inPav_LengthValue)));
        // The next button is INVISIBLE rather than GONE, so it still takes up its space in the
        // title bar.
        assertEquals(View.INVISIBLE, titleBar(inPavement).findViewById(R.id.nextBtn).getVisibility());
    }
}
