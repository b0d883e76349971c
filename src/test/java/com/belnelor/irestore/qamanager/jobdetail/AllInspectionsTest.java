/*
 * Checks one job's inspections list as seen by an inspector, and where its add buttons lead. The
 * class starts and stops the servers in its own setUp and tearDown instead of extending
 * ServersRunning. Four inspections are written for the job. The test opens the in-progress group
 * and starts pre-construction and targeted inspections with questions from the backend. It then
 * turns the network off and repeats both steps to show that the questions and templates come from
 * the local database. The helpers names and column turn question lists and list rows into strings
 * for comparison.
 */
package com.belnelor.irestore.qamanager.jobdetail;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.Data.PreconstructionData;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.PreconstructionActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.TargatedInspectionActivity;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllInspectionsTest {

    /**
     * The application context, used later to reach the connectivity service.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        startServers();
        app = RuntimeEnvironment.getApplication();
        // INS_OLD has the latest date but schema 0.9, so the in-progress group shows only the two
        // 1.0.0 records. The first of those is 093000, created a day after 101500.
        inspection("INS_6175550301_101500", "inProgress", "1.0.0", "2026-11-18T15:00:00.000Z");
        inspection("INS_6175550301_093000", "inProgress", "1.0.0", "2026-11-19T14:30:00.000Z");
        inspection("INS_OLD", "inProgress", "0.9", "2026-11-20T14:30:00.000Z");
        inspection("INS_6175550301_081500", "preConstruction", "1.0.0", "2026-09-05T12:15:00.000Z");
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void inspectorListsTheJobsInspectionsAndStartsNewOnesWithQuestionsFromTheBackend() {
        DetailViewActivity detail = JobScreens.openJob(JobScreens.openList("ian.inspect@example.com", "inspect123"), "Main St gas main replacement");
        // The detail screen's action_item2 leads to the AllInspections screen.
        detail.findViewById(R.id.action_item2).performClick();
        AllInspections screen = JobScreens.start(JobScreens.nextScreen(), AllInspections.class);

        assertEquals("View Inspections", ((TextView) screen.getActionBar().getCustomView().findViewById(R.id.title)).getText().toString());
        assertEquals("Main St gas main replacement", ViewJobTest.text(screen, R.id.address));
        assertEquals("Inspector", ViewJobTest.text(screen, R.id.contractor));
        assertEquals("Ian Inspect", ViewJobTest.text(screen, R.id.contractor_name));

        // The in-progress group opens to the job's current-schema inspections, newest first.
        ListView inProgress = screen.findViewById(R.id.in_progress_list_inspect);
        // The group stays collapsed until its header is tapped.
        assertEquals(View.GONE, inProgress.getVisibility());
        screen.findViewById(R.id.in_progress_layout).performClick();
        assertEquals(View.VISIBLE, inProgress.getVisibility());
        assertEquals(List.of("By Ian Inspect", "By Ian Inspect"), column(inProgress, R.id.inspectorName));
        // Row 0 must open 093000, the newer of the two listed records, which confirms the
        // newest-first order.
        inProgress.performItemClick(null, 0, 0);
        Intent open = JobScreens.nextScreen();
        assertEquals(InProgressActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("INS_6175550301_093000", open.getStringExtra("inspectionID"));

        // A new pre-construction inspection gets the inspector's questions, also kept for offline use.
        screen.findViewById(R.id.preadd).performClick();
        Intent pre = JobScreens.nextScreen();
        assertEquals(PreconstructionActivity.class.getName(), pre.getComponent().getClassName());
        // A new inspection is started without an inspectionID extra.
        assertEquals(null, pre.getStringExtra("inspectionID"));
        assertEquals(List.of("Dig Safe ticket posted on site?", "Existing pavement photographed?"),
                names(PreconstructionActivity.preconstructionDataArrayList));
        // The questions are also saved locally under the key it-pre for offline use.
        assertTrue(new DatabaseHelper(screen).getAllInProInsQuestions1("it-pre").get(0).getComp_questions().contains("Dig Safe"));

        // A targeted inspection starts from a template that can be used today.
        screen.findViewById(R.id.targetadd).performClick();
        // The template dialog fills after a request, so the test polls until the latest dialog has
        // a list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        Dialog templates = ShadowDialog.getLatestDialog();
        assertEquals("Select Template", ((TextView) templates.findViewById(R.id.dialogTitle)).getText().toString());
        ListView rows = templates.findViewById(R.id.list);
        assertEquals(List.of("Valve Box Audit", "Curb Cut Review"), column(rows, R.id.filterType));
        // The expiry label is joined to the template's end date with no space after the colon.
        assertEquals("Expires On :12/31/2099", column(rows, R.id.selectedFilterValues).get(0));
        rows.performItemClick(null, 0, 0);
        Intent targeted = JobScreens.nextScreen();
        assertEquals(TargatedInspectionActivity.class.getName(), targeted.getComponent().getClassName());
        // Two extras whose names differ only in case carry different values: MIT_ID holds the
        // template key and mit_id holds its MIT number.
        assertEquals("tmpl-valve", targeted.getStringExtra("MIT_ID"));
        assertEquals("MIT-001", targeted.getStringExtra("mit_id"));
        assertEquals("Valve Box Audit", targeted.getStringExtra("MIT_name"));
        assertEquals("3", targeted.getStringExtra("InspectionCount"));
        assertEquals(List.of("Valve box at grade?", "Valve box cover marked GAS?"), names(TargatedInspectionActivity.preconstructionComplainDataArrayList));
        assertEquals(List.of("Surrounding patch quality"), names(TargatedInspectionActivity.preconstructionQualityDataArrayList));

        // Offline, the same questions and templates come from the local copy.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The static list is cleared, so the assertion below can only pass if the offline path
        // loads the questions again.
        PreconstructionActivity.preconstructionDataArrayList = null;
        screen.findViewById(R.id.preadd).performClick();
        assertEquals(PreconstructionActivity.class.getName(), JobScreens.nextScreen().getComponent().getClassName());
        assertEquals(List.of("Dig Safe ticket posted on site?", "Existing pavement photographed?"),
                names(PreconstructionActivity.preconstructionDataArrayList));
        screen.findViewById(R.id.targetadd).performClick();
        // The same two templates are offered offline, read from the local copy.
        assertEquals(List.of("Valve Box Audit", "Curb Cut Review"), column(ShadowDialog.getLatestDialog().findViewById(R.id.list), R.id.filterType));
    }

    /**
     * Builds each record by string concatenation for JOB_1001, using the one date for the created,
     * modified and display fields.
     */
    private static void inspection(String id, String type, String schema, String date) {
        JobScreens.put("inspections/" + id, "{inspectionId:'" + id + "',jobId:'JOB_1001',inspectionType:'" + type + "',schemaVersion:'" + schema
                + "',dateCreated:'" + date + "',dateModified:'" + date + "',displayTimestamp:'" + date + "',isActive:true,"
                + "submittedBy:{name:'Ian Inspect',email:'ian.inspect@example.com'},loc:{type:'Point',coordinates:[-71.0589,42.3601]}}");
    }

    /**
     * Reduces questions to their display names so whole lists can be compared with List.of.
     */
    private static List<String> names(List<PreconstructionData> questions) {
        List<String> names = new ArrayList<>();
        for (PreconstructionData q : questions) {
            names.add(q.getDisplayName());
        }
        return names;
    }

    private static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        // Each row is built through the adapter's getView with no recycled view, so every row is
        // read, including any not on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
