package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.inspections.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.CommentActivity;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.FootageDetailActivity;
import com.belnelor.irestore.qamanager.InPavmentInfoActivity;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.PreconstructionActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.TargatedInspectionActivity;
import com.belnelor.irestore.qamanager.ViewJobDetailFragment;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReopenInspectionTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void submittedInspectionOpensFromTheListWithItsAnswers() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Elm St service renewals");
        PreconstructionActivity form = launch(PreconstructionActivity.class, started(PreconstructionActivity.class, list.findViewById(R.id.preadd)::performClick));
        List<View> questions = rows((NonScrollListView) form.findViewById(R.id.list_view));
        questions.get(0).findViewById(R.id.down).performClick();
        CommentActivity comment = launch(CommentActivity.class, started(CommentActivity.class, form.findViewById(R.id.commenttext)::performClick));
        ((EditText) comment.findViewById(R.id.comment_text)).setText("Ticket missing");
        titleBar(comment).findViewById(R.id.nextBtn).performClick();
        back(form);
        form.findViewById(R.id.edit_text).performClick();
        assertEquals("Pre-Construction inspection is submitted partially.", confirm());
        back(list);

        list.findViewById(R.id.pre_construction_layout).performClick();
        NonScrollListView preList = list.findViewById(R.id.pre_cons_list_inspect);
        List<View> submitted = rows(preList);
        assertEquals(1, submitted.size());
        Intent reopen = started(PreconstructionActivity.class, () -> preList.performItemClick(submitted.get(0), 0, 0));
        PreconstructionActivity shown = launch(PreconstructionActivity.class, reopen);
        idle();
        questions = rows((NonScrollListView) shown.findViewById(R.id.list_view));
        assertEquals(2, questions.size());
        assertEquals("Dig Safe ticket posted on site?", ((TextView) questions.get(0).findViewById(R.id.question)).getText().toString());
        assertEquals(R.drawable.bad_active, shadowOf(((ImageView) questions.get(0).findViewById(R.id.down)).getDrawable()).getCreatedFromResId());
        assertEquals("Comments: Ticket missing...", ((TextView) shown.findViewById(R.id.commenttext)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.edit_text).getVisibility());
    }

    @Test
    public void submittedInspectionOpensFromTheActivityLogWithItsAnswers() throws Exception {
        DetailViewActivity job = openJob("ian.inspect@example.com", "inspect123", "Commonwealth Ave main extension");
        AllInspections list = openInspections(job);
        TargatedInspectionActivity form = launch(TargatedInspectionActivity.class, TargetedInspectionTest.pickTemplate(list, "Curb Cut Review"));
        rows((NonScrollListView) form.findViewById(R.id.complain_list_view)).get(0).findViewById(R.id.comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.comment_text)).setText("Cut 2 in wide");
        sheet.findViewById(R.id.nextButton_inDialog).performClick();
        rows((NonScrollListView) form.findViewById(R.id.complain_list_view)).get(0).findViewById(R.id.down).performClick();
        form.findViewById(R.id.edit_text).performClick();
        assertEquals("Inspection Submitted Successfully.", confirm());
        String id = ((Map<String, Object>) read("inspections")).keySet().iterator().next();

        // The backend's event function logs the submission under the job.
        String event = "{\"dateCreated\":\"2026-12-05T10:00:00.000Z\",\"dateModified\":\"2026-12-05T10:00:00.000Z\",\"jobId\":\"JOB_1010\","
                + "\"eventType\":\"CREATE_INSPECTION_TARGETED\",\"submittedBy\":{\"name\":\"Ian Inspect\",\"userId\":301},"
                + "\"updatedBy\":{\"name\":\"Ian Inspect\",\"email\":\"ian.inspect@example.com\",\"userId\":301,\"role\":\"INSPECTOR\"},"
                + "\"eventData\":{\"inspectionId\":\"" + id + "\",\"inspectionType\":\"targeted\"}}";
        FirebaseDatabase.getInstance(ROOT).getReference("demo-utility/activityLogs/JOB_1010/log1").setValue(new Gson().fromJson(event, Map.class));
        back(job);
        job.findViewById(R.id.log_text).performClick();
        waitFor(() -> ViewJobDetailFragment.mRecyclerView.getAdapter().getItemCount() == 1);
        List<View> log = rows(ViewJobDetailFragment.mRecyclerView);
        assertEquals("Targeted Inspection has been performed by Ian Inspect", ((TextView) log.get(0).findViewById(R.id.user_name)).getText().toString());
        TargatedInspectionActivity shown = launch(TargatedInspectionActivity.class, started(TargatedInspectionActivity.class, log.get(0)::performClick));
        idle();
        assertEquals("Targated Inspection - \nCurb Cut Review", ((TextView) shown.findViewById(R.id.pre_cons_textView1)).getText().toString());
        View answer = rows((NonScrollListView) shown.findViewById(R.id.complain_list_view)).get(0);
        assertEquals("Curb cut to spec?", ((TextView) answer.findViewById(R.id.question)).getText().toString());
        assertEquals(R.drawable.bad_active, shadowOf(((ImageView) answer.findViewById(R.id.down)).getDrawable()).getCreatedFromResId());
        answer.findViewById(R.id.comment).performClick();
        assertEquals("Cut 2 in wide", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.comment_text)).getText().toString());
    }

    @Test
    public void submittedInProgressInspectionOpensWithItsDetailsAndFootage() throws Exception {
        // As the in-progress screen writes it (InProgressInspectionTest), dated today.
        String now = com.belnelor.irestore.qamanager.global.GlobalData.returnISO();
        String inspection = "{\"inspectionId\":\"INS_6175550301_101010\",\"inspectionType\":\"inProgress\",\"jobId\":\"JOB_1008\",\"schemaVersion\":\"1.0.0\","
                + "\"isActive\":true,\"dateCreated\":\"" + now + "\",\"dateModified\":\"" + now + "\",\"displayTimestamp\":\"" + now + "\",\"fieldType\":\"services\","
                + "\"childWorkOrder\":\"N/A\",\"inspectionComment\":\"Crew on break\",\"contractorFirm\":{\"agencyId\":14,\"name\":\"Bay State Excavation\"},"
                + "\"crewLeader\":{\"email\":\"\",\"firstName\":\"Carl Crew\",\"lastName\":\"\",\"phone\":\"\",\"userId\":0},"
                + "\"submittedBy\":{\"email\":\"ian.inspect@example.com\",\"name\":\"Ian Inspect\",\"phone\":\"6175550301\",\"position\":\"Inspector\",\"source\":\"ANDROID\",\"userId\":301},"
                + "\"taskObserved\":[{\"comment\":\" \",\"displayName\":\"Paving\",\"name\":\"Paving\"}],"
                + "\"complianceQuestions\":{\"displayName\":\"Compliance Questions\",\"questions\":[{\"displayName\":\"Trench shoring in place?\",\"name\":\"Trench shoring in place?0\",\"response\":\"true\"}]},"
                + "\"qualityQuestions\":{\"displayName\":\"Quality Questions\",\"questions\":[{\"comments\":\" \",\"displayName\":\"Backfill compaction\",\"isApplicable\":false,\"name\":\"Backfill compaction0\",\"response\":\"4\"}]},"
                + "\"footageDetails\":{\"footageComments\":\"\",\"footageInstalledLength\":120.5,\"fromAddress\":\"12 Highland Ave\",\"toAddress\":\"80 Highland Ave\",\"patchInfo\":{\"PATCH_6175550301_101000\":"
                + "{\"comments\":\"\",\"dateCreated\":\"" + now + "\",\"dateModified\":\"" + now + "\",\"inPavementArea\":40,\"inPavementContractorThickness\":0,\"inPavementDepth\":0,"
                + "\"inPavementLength\":10,\"inPavementThickness\":0,\"inPavementVolume\":0,\"inPavementWidth\":4,\"patchID\":\"PATCH_6175550301_101000\",\"patchType\":\"In Pavement\"}}},"
                + "\"images\":[],\"version\":1}";
        FirebaseDatabase.getInstance(ROOT).getReference("demo-utility/inspections/INS_6175550301_101010").setValue(new Gson().fromJson(inspection, Map.class));
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Highland Ave service tie-overs");
        list.findViewById(R.id.in_progress_layout).performClick();
        NonScrollListView inList = list.findViewById(R.id.in_progress_list_inspect);
        View row = rows(inList).get(0);
        InProgressActivity shown = launch(InProgressActivity.class, started(InProgressActivity.class, () -> inList.performItemClick(row, 0, 0)));
        idle();
        assertEquals("Carl Crew", ((TextView) shown.findViewById(R.id.crewLeaderEdit)).getText().toString());
        assertEquals("Bay State Excavation", ((TextView) shown.findViewById(R.id.firm_name)).getText().toString());
        assertEquals(" Paving ", ((TextView) shown.findViewById(R.id.taskObserved_name)).getText().toString());
        assertEquals("Crew on break", ((TextView) shown.findViewById(R.id.commenttext)).getText().toString());
        assertTrue(((android.widget.RadioButton) shown.findViewById(R.id.type2)).isChecked());
        View answer = rows((NonScrollListView) shown.findViewById(R.id.complain_list_view)).get(0);
        assertEquals(R.drawable.good_active, shadowOf(((ImageView) answer.findViewById(R.id.up)).getDrawable()).getCreatedFromResId());
        android.widget.ListView quality = shown.findViewById(R.id.quality_list_view);
        View rating = rows(quality).get(0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(4f, ((android.widget.RatingBar) rating.findViewById(R.id.rating_bar)).getRating(), 0);

        FootageDetailActivity footage = launch(FootageDetailActivity.class, started(FootageDetailActivity.class, shown.findViewById(R.id.footageDetails_layout)::performClick));
        assertEquals("120.5", ((TextView) footage.findViewById(R.id.footageOfMainInstalledValue)).getText().toString());
        assertEquals("12 Highland Ave", ((TextView) footage.findViewById(R.id.fromEditText)).getText().toString());
        NonScrollListView patches = footage.findViewById(R.id.patch_list);
        View patch = rows(patches).get(0);
        InPavmentInfoActivity inPavement = launch(InPavmentInfoActivity.class, started(InPavmentInfoActivity.class, () -> patches.performItemClick(patch, 0, 0)));
        assertEquals("10", ((TextView) inPavement.findViewById(R.id.inPav_LengthValue)).getText().toString());
        assertEquals(View.INVISIBLE, titleBar(inPavement).findViewById(R.id.nextBtn).getVisibility());
    }
}
