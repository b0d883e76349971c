/*
 * Drives the job screen's bottom navigation through the deficiency and contractor sheets held by
 * the BottomSheetAction singleton. Each sheet option must close its dialog and start the matching
 * screen with the job's extras. The first test reaches the job by tapping it in the list; the
 * second starts the job screen directly with a notification extra. JobScreens.nextScreen hands
 * back started intents one at a time in order, so each click that starts a screen must be followed
 * by its own nextScreen call before the next click.
 */
package com.belnelor.irestore.qamanager.jobdetail;

import static com.belnelor.irestore.qamanager.AppTestSupport.ADMIN;
import static com.belnelor.irestore.qamanager.AppTestSupport.ADMIN_PASSWORD;
import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.signIn;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.belnelor.irestore.qamanager.ContractorCheckActivity;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.ListOfDeficiencyActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ReportDeficiencyActivity;
import com.belnelor.irestore.qamanager.ViewContractorCheckActivity;
import com.belnelor.irestore.qamanager.global.BottomSheetAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetActionTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void deficiencyAndContractorSheetsOpenTheirScreens() {
        DetailViewActivity detail = JobScreens.openJob(JobScreens.openList(ADMIN, ADMIN_PASSWORD), "Main St gas main replacement");
        // The singleton holds the dialogs and their option views, so the test reads and clicks
        // them directly after tapping the activity's menu items.
        BottomSheetAction sheets = BottomSheetAction.getInstance();

        // action_item3 opens the deficiency sheet; idle() lets the dialog show before isShowing is
        // checked.
        detail.findViewById(R.id.action_item3).performClick();
        idle();
        assertTrue(sheets.deficiencyDialog.isShowing());
        sheets.reportDeficiency.performClick();
        idle();
        assertFalse(sheets.deficiencyDialog.isShowing());
        // The report intent must carry the ticket, job and contractor details that the report
        // screen reads.
        Intent report = JobScreens.nextScreen();
        assertEquals("JOB_1001", report.getStringExtra("ticket"));
        assertEquals("Main St gas main replacement", report.getStringExtra("jobName"));
        assertEquals("Planned", report.getStringExtra("jobType"));
        assertEquals("Connie Contractor", report.getStringExtra("contractorName"));
        assertEquals("Acme Paving", report.getStringExtra("contractorFirmName"));
        // Starting the intent shows the extras are enough for the report screen to stay open
        // instead of finishing at once.
        assertFalse(JobScreens.start(report, ReportDeficiencyActivity.class).isFinishing());

        // The sheet is opened again because picking an option dismissed it, as the check above
        // shows.
        detail.findViewById(R.id.action_item3).performClick();
        idle();
        sheets.viewDeficiency.performClick();
        idle();
        Intent list = JobScreens.nextScreen();
        assertEquals("JOB_1001", list.getStringExtra("ticket"));
        assertFalse(JobScreens.start(list, ListOfDeficiencyActivity.class).isFinishing());

        detail.findViewById(R.id.action_item4).performClick();
        idle();
        assertTrue(sheets.contractorDialog.isShowing());
        sheets.contractorCheck.performClick();
        idle();
        // Consumes the contractor-check intent here; otherwise the next nextScreen call would
        // return it instead of the view-contractor intent.
        assertFalse(JobScreens.start(JobScreens.nextScreen(), ContractorCheckActivity.class).isFinishing());
        detail.findViewById(R.id.action_item4).performClick();
        idle();
        sheets.viewContractor.performClick();
        idle();
        assertFalse(sheets.contractorDialog.isShowing());
        assertFalse(JobScreens.start(JobScreens.nextScreen(), ViewContractorCheckActivity.class).isFinishing());

        detail.findViewById(R.id.action_item4).performClick();
        idle();
        // Cancel only dismisses the sheet; no screen is started.
        sheets.btn_cancel.performClick();
        assertFalse(sheets.contractorDialog.isShowing());
    }

    @Test
    public void reportFromAJobOpenedByAPushOpensTheReportScreen() {
        signIn(ADMIN, ADMIN_PASSWORD);
        // The "notification" extra carries the ticket id in place of a list tap.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DetailViewActivity.class).putExtra("notification", "JOB_1001");
        DetailViewActivity detail = JobScreens.start(push, DetailViewActivity.class);
        // On this path the screen fills its views after setup, so the test waits for the address
        // view before tapping the menu.
        waitFor(() -> detail.findViewById(R.id.address) != null);

        detail.findViewById(R.id.action_item3).performClick();
        idle();
        BottomSheetAction.getInstance().reportDeficiency.performClick();
        idle();
        Intent report = JobScreens.nextScreen();
        // nextScreen only checks that a component is set, so the target class is asserted here.
        assertEquals(ReportDeficiencyActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("JOB_1001", report.getStringExtra("ticket"));
    }
}
