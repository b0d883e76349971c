/*
 * Walks one in-progress inspection from start to stored record, using the Flow helpers to open
 * each screen from the intent the step before it started. It answers the first compliance and
 * quality questions, picks a task and a firm from dialogs, and enters the crew leader. It fills in
 * footage with a length, two addresses and one in-pavement and one off-pavement patch, then takes
 * a photo and submits. It then checks the stored inspection, the job's new status and the uploaded
 * photo. addPatch and pickPlace cover the dialog and place-picker steps the footage screen needs.
 */
package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.inspections.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.FootageDetailActivity;
import com.belnelor.irestore.qamanager.InPavmentInfoActivity;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.OffPavementActivity;
import com.belnelor.irestore.qamanager.OffPavementInfoActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.google.android.libraries.places.widget.AutocompleteActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;
import java.util.Map;

public class InProgressInspectionTest extends ServersRunning {

    @Test
    public void inspectionWithTasksFirmCrewAndFootageIsStored() throws Exception {
        // This signs in, waits for the dashboard list, opens the job whose ticket text matches,
        // and then opens its inspections through the bottom bar.
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Highland Ave service tie-overs");
        InProgressActivity screen = open(InProgressActivity.class, list.findViewById(R.id.innadd));

        // rows() lays the list out 20000 pixels tall so that every row exists as a child. The
        // thumbs-up is stored as "true" and the rating of 4 as "4".
        rows(screen.findViewById(R.id.complain_list_view)).get(0).findViewById(R.id.up).performClick();
        ((RatingBar) rows(screen.findViewById(R.id.quality_list_view)).get(0).findViewById(R.id.rating_bar)).setRating(4);

        screen.findViewById(R.id.taskObserved_layout).performClick();
        // The latest dialog is the task chooser just opened. Choosing row 2 gives the label "
        // Paving ", spaces included, and the stored name is "Paving".
        Dialog tasks = ShadowDialog.getLatestDialog();
        ListView taskList = tasks.findViewById(R.id.problemtypeList);
        choose(taskList, 2);
        tasks.cancel();
        idle();
        assertEquals(" Paving ", text(screen.findViewById(R.id.taskObserved_name)));

        // The firm list loads into GlobalData in the background, and opening the dialog before it
        // arrives would show no firms.
        waitFor(() -> !GlobalData.mContractorFirmList.isEmpty());
        screen.findViewById(R.id.firm_Layout).performClick();
        Dialog firms = ShadowDialog.getLatestDialog();
        ListView firmList = firms.findViewById(R.id.problemtypeList);
        choose(firmList, 1);
        idle();
        assertEquals("Bay State Excavation", text(screen.findViewById(R.id.firm_name)));
        ((EditText) screen.findViewById(R.id.crewLeaderEdit)).setText("Carl Crew");

        FootageDetailActivity footage = open(FootageDetailActivity.class, screen.findViewById(R.id.footageDetails_layout));
        footage.findViewById(R.id.footageOfMainInstalledValue).performClick();
        // enter() types into the numeric dialog and commits with its resetBtn. "120.50" is stored
        // as the number 120.5.
        enter("120.50");
        pickPlace(footage, R.id.fromEditText, "12 Highland Ave, Somerville");
        pickPlace(footage, R.id.toEditText, "80 Highland Ave, Somerville");

        // openAfter is used because the patch screen starts from the type dialog's OK button, not
        // from a single view tap.
        InPavmentInfoActivity inPavement = openAfter(InPavmentInfoActivity.class, () -> addPatch(footage, R.id.inPavBtn));
        inPavement.findViewById(R.id.inPav_LengthLayout).performClick();
        enter("10");
        inPavement.findViewById(R.id.inPav_WidthLayout).performClick();
        enter("4");
        save(inPavement);
        // back() replays the footage screen's return through pause, stop, restart, start and
        // resume, so it reloads and shows the new patch.
        back(footage);

        Thread.sleep(1000); // a patch id carries the second it is made in, as a user's next patch does
        // The off-pavement screen leads on to an info screen for the lawn area. Saving that
        // returns here, and this screen is saved in turn.
        OffPavementActivity offPavement = openAfter(OffPavementActivity.class, () -> addPatch(footage, R.id.offPavBtn));
        OffPavementInfoActivity lawn = open(OffPavementInfoActivity.class, offPavement.findViewById(R.id.lawn_layout));
        lawn.findViewById(R.id.offPav_LengthLayout).performClick();
        enter("3");
        lawn.findViewById(R.id.offPav_WidthLayout).performClick();
        enter("2");
        save(lawn);
        back(offPavement);
        save(offPavement);
        back(footage);
        List<View> patches = rows(footage.findViewById(R.id.patch_list));
        // Patches are listed newest first, so the off-pavement patch comes before the in-pavement
        // one.
        assertEquals("Patch Type: Off Pavement", text(patches.get(0).findViewById(R.id.time_view)));
        assertEquals("Patch Type: In Pavement", text(patches.get(1).findViewById(R.id.time_view)));
        footage.onBackPressed();
        back(screen);

        // takePhoto stores a plain 40x30 bitmap with no location data, which is why the location
        // warning comes first on submit.
        File photo = takePhoto(screen, screen.findViewById(R.id.camera_images), "trench open");
        back(screen);
        screen.findViewById(R.id.edit_text).performClick();
        // The first confirm accepts the missing-location warning, and the second answers the
        // success message.
        assertEquals("Image does not contain location information. Do you still want to submit?", confirm());
        assertEquals("Inspection Submitted Successfully.", confirm());

        Map<String, Object> stored = onlyInspection();
        assertEquals("inProgress", stored.get("inspectionType"));
        assertEquals("main", stored.get("fieldType"));
        assertEquals("Carl Crew", ((Map<String, Object>) stored.get("crewLeader")).get("firstName"));
        assertEquals("Bay State Excavation", ((Map<String, Object>) stored.get("contractorFirm")).get("name"));
        assertEquals("Paving", ((List<Map<String, Object>>) stored.get("taskObserved")).get(0).get("name"));
        assertEquals("true", answer(stored, "complianceQuestions", 0).get("response"));
        assertEquals("4", answer(stored, "qualityQuestions", 0).get("response"));
        Map<String, Object> footageDetails = (Map<String, Object>) stored.get("footageDetails");
        assertEquals(120.5, ((Number) footageDetails.get("footageInstalledLength")).doubleValue(), 0);
        assertEquals("12 Highland Ave, Somerville", footageDetails.get("fromAddress"));
        // Two patches give two patchInfo entries, which is why the second patch needs its own id.
        assertEquals(2, ((Map<String, Object>) footageDetails.get("patchInfo")).size());
        assertEquals("In Progress", read("jobs/JOB_1008/jobStatus"));
        // The upload is looked up by the local photo's file name under the account's folder.
        assertTrue(uploaded(photo.getName()).exists());
    }


    /**
     * Only taps are made here, with no idle(). The caller's started() waits for the screen that OK
     * starts.
     */
    private static void addPatch(Activity footage, int typeButton) {
        footage.findViewById(R.id.addPatchBtn).performClick();
        Dialog type = ShadowDialog.getLatestDialog();
        ((RadioButton) type.findViewById(typeButton)).setChecked(true);
        type.findViewById(R.id.okBtn).performClick();
    }

    private static void pickPlace(Activity footage, int field, String place) {
        // The intent is captured so the picker's result can be handed back to the footage screen
        // by hand with receiveResult.
        Intent ask = started(AutocompleteActivity.class, footage.findViewById(field)::performClick);
        AutocompleteActivity picker = launch(AutocompleteActivity.class, ask);
        // The form is found by child position: child 0 is the text field and child 2 is the button
        // that finishes the picker with its result.
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(place);
        form.getChildAt(2).performClick();
        shadowOf(footage).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(place, text(footage.findViewById(field)));
    }
}
