/*
 * Covers targeted inspections, which start from a template chosen in a dialog on the inspections
 * list. The first test answers a compliance question with a comment and photo and a quality
 * question with a rating and photo, then submits. It checks the stored record and the uploads,
 * then waits for the template's inspection count to go from 3 to 4. The second test submits once,
 * reopens the record from the list and submits again, then checks that the quality photo's stored
 * address is unchanged. pickTemplate is also used by ReopenInspectionTest.
 */
package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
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

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.TargatedInspectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

public class TargetedInspectionTest extends ServersRunning {

    @Test
    public void templateInspectionWithQuestionCommentAndPhotoIsStoredAndCounted() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Commonwealth Ave main extension");
        Intent opened = pickTemplate(list, "Valve Box Audit");
        // Before any submit in this test, the template's count arrives as the string "3".
        assertEquals("3", opened.getStringExtra("InspectionCount"));
        TargatedInspectionActivity screen = launch(TargatedInspectionActivity.class, opened);
        assertEquals("Targated Inspection - \nValve Box Audit", text(screen.findViewById(R.id.pre_cons_textView1)));

        List<View> compliance = rows(screen.findViewById(R.id.complain_list_view));
        assertEquals(2, compliance.size());
        compliance.get(0).findViewById(R.id.up).performClick();
        compliance.get(0).findViewById(R.id.comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The photo is taken from the sheet's own camera button, so it is attached to that
        // question rather than to the inspection.
        File photo = takePhoto(screen, sheet.findViewById(R.id.camera), "box lid cracked");
        back(screen);
        rows(screen.findViewById(R.id.complain_list_view));
        ((EditText) sheet.findViewById(R.id.comment_text)).setText("Lid sits 1 in low");
        // The next button closes the sheet and keeps its comment on the question.
        sheet.findViewById(R.id.nextButton_inDialog).performClick();
        View quality = rows(screen.findViewById(R.id.quality_list_view)).get(0);
        ((RatingBar) quality.findViewById(R.id.rating_bar)).setRating(3);
        quality.findViewById(R.id.commentquality).performClick();
        Dialog qualitySheet = ShadowDialog.getLatestDialog();
        File qualityPhoto = takePhoto(screen, qualitySheet.findViewById(R.id.camera), "edge ravelled");
        back(screen);
        rows(screen.findViewById(R.id.quality_list_view));
        // The quality sheet is closed without a comment, so only its photo and the rating are
        // stored.
        qualitySheet.findViewById(R.id.nextButton_inDialog).performClick();

        comment(screen, "Both valve boxes checked");
        // The preview is cut short: the stored comment is 24 characters and the preview shows the
        // first 18.
        assertEquals("Both valve boxes c", text(screen.findViewById(R.id.commenttext)));

        screen.findViewById(R.id.edit_text).performClick();
        assertEquals("Inspection Submitted Successfully.", confirm());
        idle();

        Map<String, Object> stored = onlyInspection();
        assertEquals("targeted", stored.get("inspectionType"));
        assertEquals("Valve Box Audit", stored.get("templateName"));
        // The template's MIT number, MIT-001, is copied onto the stored inspection.
        assertEquals("MIT-001", stored.get("MIT_Id"));
        assertEquals("Both valve boxes checked", stored.get("inspectionComment"));
        Map<String, Object> checked = answer(stored, "complianceQuestions", 0);
        assertEquals("true", checked.get("response"));
        // The sheet's comment is stored on the answer as questionComment.
        assertEquals("Lid sits 1 in low", checked.get("questionComment"));
        assertEquals("box lid cracked", photo(checked).get("comments"));
        assertTrue(((String) photo(checked).get("original")).endsWith("/demo-utility/" + photo.getName()));
        Map<String, Object> rated = answer(stored, "qualityQuestions", 0);
        assertEquals("3", rated.get("response"));
        assertEquals("edge ravelled", photo(rated).get("comments"));
        assertTrue(uploaded(photo.getName()).exists());
        assertTrue(uploaded(qualityPhoto.getName()).exists());

        // The next inspection on this template starts from the count the submit raised.
        waitFor(() -> "4".equals(pickTemplate(list, "Valve Box Audit").getStringExtra("InspectionCount")));
    }

    @Test
    public void resubmittedInspectionKeepsTheStoredAddressOfItsQuestionPhoto() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Commonwealth Ave main extension");
        TargatedInspectionActivity screen = launch(TargatedInspectionActivity.class, pickTemplate(list, "Valve Box Audit"));
        View quality = rows(screen.findViewById(R.id.quality_list_view)).get(0);
        ((RatingBar) quality.findViewById(R.id.rating_bar)).setRating(3);
        quality.findViewById(R.id.commentquality).performClick();
        Dialog qualitySheet = ShadowDialog.getLatestDialog();
        takePhoto(screen, qualitySheet.findViewById(R.id.camera), "edge ravelled");
        back(screen);
        rows(screen.findViewById(R.id.quality_list_view));
        qualitySheet.findViewById(R.id.nextButton_inDialog).performClick();
        screen.findViewById(R.id.edit_text).performClick();
        assertEquals("Inspection Submitted Successfully.", confirm());
        // The address saved by the first submit is kept so the resubmit can be compared with it.
        Object original = photo(answer(onlyInspection(), "qualityQuestions", 0)).get("original");

        back(list);
        list.findViewById(R.id.targeted_inspect_layout).performClick();
        // Reopening goes through the targeted group of the list, which must be expanded first.
        TargatedInspectionActivity shown = openAfter(TargatedInspectionActivity.class, () -> choose(list.findViewById(R.id.target_list_inspect), 0));
        shown.findViewById(R.id.edit_text).performClick();
        shown.findViewById(R.id.edit_text).performClick();
        assertEquals("Inspection Submitted Successfully.", confirm());

        // The resubmit must leave the stored photo address exactly as the first submit wrote it.
        assertEquals(original, photo(answer(onlyInspection(), "qualityQuestions", 0)).get("original"));
    }

    /** Taps the targeted add button and picks the template from the "Select Template" dialog. */
    static Intent pickTemplate(AllInspections list, String name) {
        // The dialog showing before the tap is remembered, so the wait below only ends on a new
        // one.
        Dialog before = ShadowDialog.getLatestDialog();
        // A one-element array lets the lambda store the dialog it finds, since a lambda can only
        // read effectively final locals.
        Dialog[] picker = new Dialog[1];
        list.findViewById(R.id.targetadd).performClick();
        waitFor(() -> (picker[0] = ShadowDialog.getLatestDialog()) != before && picker[0].isShowing());
        ListView templates = picker[0].findViewById(R.id.list);
        List<View> rows = rows(templates);
        // Every call requires exactly two usable templates, so all tests that pick a template
        // depend on the same seeded set.
        assertEquals("inactive or ended templates are not offered", 2, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            if (name.equals(text(rows.get(i).findViewById(R.id.filterType)))) {
                // The loop index is copied into an effectively final local so the lambda can use
                // it.
                int position = i;
                // The row view is passed with its position used as both position and id, and
                // started hands back the intent for the targeted screen.
                return started(TargatedInspectionActivity.class, () -> templates.performItemClick(rows.get(position), position, position));
            }
        }
        // A name not found among the rows fails the test.
        throw new AssertionError("no template " + name);
    }
}
