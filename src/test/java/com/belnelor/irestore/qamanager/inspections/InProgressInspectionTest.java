package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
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
import android.widget.TextView;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.FootageDetailActivity;
import com.belnelor.irestore.qamanager.InPavmentInfoActivity;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.OffPavementActivity;
import com.belnelor.irestore.qamanager.OffPavementInfoActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.google.android.libraries.places.widget.AutocompleteActivity;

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
public class InProgressInspectionTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void inspectionWithTasksFirmCrewAndFootageIsStored() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Highland Ave service tie-overs");
        InProgressActivity screen = launch(InProgressActivity.class, started(InProgressActivity.class, list.findViewById(R.id.innadd)::performClick));

        rows((NonScrollListView) screen.findViewById(R.id.complain_list_view)).get(0).findViewById(R.id.up).performClick();
        ((RatingBar) rows((ListView) screen.findViewById(R.id.quality_list_view)).get(0).findViewById(R.id.rating_bar)).setRating(4);

        screen.findViewById(R.id.taskObserved_layout).performClick();
        Dialog tasks = ShadowDialog.getLatestDialog();
        ListView taskList = tasks.findViewById(R.id.problemtypeList);
        taskList.performItemClick(rows(taskList).get(2), 2, 2);
        tasks.cancel();
        idle();
        assertEquals(" Paving ", ((TextView) screen.findViewById(R.id.taskObserved_name)).getText().toString());

        waitFor(() -> !GlobalData.mContractorFirmList.isEmpty());
        screen.findViewById(R.id.firm_Layout).performClick();
        Dialog firms = ShadowDialog.getLatestDialog();
        ListView firmList = firms.findViewById(R.id.problemtypeList);
        firmList.performItemClick(rows(firmList).get(1), 1, 1);
        idle();
        assertEquals("Bay State Excavation", ((TextView) screen.findViewById(R.id.firm_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.crewLeaderEdit)).setText("Carl Crew");

        FootageDetailActivity footage = launch(FootageDetailActivity.class, started(FootageDetailActivity.class, screen.findViewById(R.id.footageDetails_layout)::performClick));
        footage.findViewById(R.id.footageOfMainInstalledValue).performClick();
        enter("120.50");
        pickPlace(footage, R.id.fromEditText, "12 Highland Ave, Somerville");
        pickPlace(footage, R.id.toEditText, "80 Highland Ave, Somerville");

        InPavmentInfoActivity inPavement = launch(InPavmentInfoActivity.class, started(InPavmentInfoActivity.class, () -> addPatch(footage, R.id.inPavBtn)));
        inPavement.findViewById(R.id.inPav_LengthLayout).performClick();
        enter("10");
        inPavement.findViewById(R.id.inPav_WidthLayout).performClick();
        enter("4");
        titleBar(inPavement).findViewById(R.id.nextBtn).performClick();
        back(footage);

        OffPavementActivity offPavement = launch(OffPavementActivity.class, started(OffPavementActivity.class, () -> addPatch(footage, R.id.offPavBtn)));
        OffPavementInfoActivity lawn = launch(OffPavementInfoActivity.class, started(OffPavementInfoActivity.class, offPavement.findViewById(R.id.lawn_layout)::performClick));
        lawn.findViewById(R.id.offPav_LengthLayout).performClick();
        enter("3");
        lawn.findViewById(R.id.offPav_WidthLayout).performClick();
        enter("2");
        titleBar(lawn).findViewById(R.id.nextBtn).performClick();
        back(offPavement);
        titleBar(offPavement).findViewById(R.id.nextBtn).performClick();
        back(footage);
        List<View> patches = rows((NonScrollListView) footage.findViewById(R.id.patch_list));
        assertEquals("Patch Type: Off Pavement", ((TextView) patches.get(0).findViewById(R.id.time_view)).getText().toString());
        assertEquals("Patch Type: In Pavement", ((TextView) patches.get(1).findViewById(R.id.time_view)).getText().toString());
        footage.onBackPressed();
        back(screen);

        File photo = takePhoto(screen, screen.findViewById(R.id.camera_images), "trench open");
        back(screen);
        screen.findViewById(R.id.edit_text).performClick();
        assertEquals("Image does not contain location information. Do you still want to submit?", confirm());
        assertEquals("Inspection Submitted Successfully.", confirm());

        Map<String, Object> stored = (Map<String, Object>) ((Map<String, Object>) read("inspections")).values().iterator().next();
        assertEquals("inProgress", stored.get("inspectionType"));
        assertEquals("main", stored.get("fieldType"));
        assertEquals("Carl Crew", ((Map<String, Object>) stored.get("crewLeader")).get("firstName"));
        assertEquals("Bay State Excavation", ((Map<String, Object>) stored.get("contractorFirm")).get("name"));
        assertEquals("Paving", ((List<Map<String, Object>>) stored.get("taskObserved")).get(0).get("name"));
        assertEquals("true", first(stored, "complianceQuestions").get("response"));
        assertEquals("4", first(stored, "qualityQuestions").get("response"));
        Map<String, Object> footageDetails = (Map<String, Object>) stored.get("footageDetails");
        assertEquals(120.5, ((Number) footageDetails.get("footageInstalledLength")).doubleValue(), 0);
        assertEquals("12 Highland Ave, Somerville", footageDetails.get("fromAddress"));
        assertEquals(2, ((Map<String, Object>) footageDetails.get("patchInfo")).size());
        assertEquals("In Progress", read("jobs/JOB_1008/jobStatus"));
        assertTrue(uploaded(photo.getName()).exists());
    }

    private static Map<String, Object> first(Map<String, Object> inspection, String group) {
        return ((List<Map<String, Object>>) ((Map<String, Object>) inspection.get(group)).get("questions")).get(0);
    }

    private static void addPatch(Activity footage, int typeButton) {
        footage.findViewById(R.id.addPatchBtn).performClick();
        Dialog type = ShadowDialog.getLatestDialog();
        ((RadioButton) type.findViewById(typeButton)).setChecked(true);
        type.findViewById(R.id.okBtn).performClick();
    }

    private static void pickPlace(Activity footage, int field, String place) {
        Intent ask = started(AutocompleteActivity.class, footage.findViewById(field)::performClick);
        AutocompleteActivity picker = launch(AutocompleteActivity.class, ask);
        ViewGroup form = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(place);
        form.getChildAt(2).performClick();
        shadowOf(footage).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(place, ((TextView) footage.findViewById(field)).getText().toString());
    }
}
