package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.inspections.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.TargatedInspectionActivity;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TargetedInspectionTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void templateInspectionWithQuestionCommentAndPhotoIsStoredAndCounted() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Commonwealth Ave main extension");
        Intent opened = pickTemplate(list, "Valve Box Audit");
        assertEquals("3", opened.getStringExtra("InspectionCount"));
        TargatedInspectionActivity screen = launch(TargatedInspectionActivity.class, opened);
        assertEquals("Targated Inspection - \nValve Box Audit", ((TextView) screen.findViewById(R.id.pre_cons_textView1)).getText().toString());

        List<View> compliance = rows((NonScrollListView) screen.findViewById(R.id.complain_list_view));
        assertEquals(2, compliance.size());
        compliance.get(0).findViewById(R.id.up).performClick();
        compliance.get(0).findViewById(R.id.comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        File photo = takePhoto(screen, sheet.findViewById(R.id.camera), "box lid cracked");
        back(screen);
        rows((NonScrollListView) screen.findViewById(R.id.complain_list_view));
        ((EditText) sheet.findViewById(R.id.comment_text)).setText("Lid sits 1 in low");
        sheet.findViewById(R.id.nextButton_inDialog).performClick();
        ((RatingBar) rows((NonScrollListView) screen.findViewById(R.id.quality_list_view)).get(0).findViewById(R.id.rating_bar)).setRating(3);

        screen.findViewById(R.id.edit_text).performClick();
        assertEquals("Inspection Submitted Successfully.", confirm());
        idle();

        Map<String, Object> stored = (Map<String, Object>) ((Map<String, Object>) read("inspections")).values().iterator().next();
        assertEquals("targeted", stored.get("inspectionType"));
        assertEquals("Valve Box Audit", stored.get("templateName"));
        assertEquals("MIT-001", stored.get("MIT_Id"));
        Map<String, Object> answer = ((List<Map<String, Object>>) ((Map<String, Object>) stored.get("complianceQuestions")).get("questions")).get(0);
        assertEquals("true", answer.get("response"));
        assertEquals("Lid sits 1 in low", answer.get("questionComment"));
        Map<String, Object> answerPhoto = ((List<Map<String, Object>>) answer.get("images")).get(0);
        assertEquals("box lid cracked", answerPhoto.get("comments"));
        assertTrue(((String) answerPhoto.get("original")).endsWith("/demo-utility/" + photo.getName()));
        assertEquals("3", ((List<Map<String, Object>>) ((Map<String, Object>) stored.get("qualityQuestions")).get("questions")).get(0).get("response"));
        assertTrue(uploaded(photo.getName()).exists());

        // The next inspection on this template starts from the count the submit raised.
        waitFor(() -> "4".equals(pickTemplate(list, "Valve Box Audit").getStringExtra("InspectionCount")));
    }

    /** Taps the targeted add button and picks the template from the "Select Template" dialog. */
    static Intent pickTemplate(AllInspections list, String name) {
        Dialog before = ShadowDialog.getLatestDialog();
        Dialog[] picker = new Dialog[1];
        list.findViewById(R.id.targetadd).performClick();
        waitFor(() -> (picker[0] = ShadowDialog.getLatestDialog()) != before && picker[0].isShowing());
        ListView templates = picker[0].findViewById(R.id.list);
        List<View> rows = rows(templates);
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(((TextView) rows.get(i).findViewById(R.id.filterType)).getText().toString())) {
                int position = i;
                return started(TargatedInspectionActivity.class, () -> templates.performItemClick(rows.get(position), position, position));
            }
        }
        throw new AssertionError("no template " + name);
    }
}
