/*
 * Tests the deficiency list in its two modes. From the dashboard drawer it lists every deficiency
 * newest first with no job header. From a job's action sheet it lists only that job's deficiencies
 * under a header. setUp writes three deficiencies on different jobs with different timestamps, so
 * the expected order and counts follow from those records. The last test checks that a list closed
 * with no rows does not break when a deficiency is written later.
 */
package com.belnelor.irestore.qamanager.deficiency;

import static com.belnelor.irestore.qamanager.AppTestSupport.*;
import static com.belnelor.irestore.qamanager.deficiency.Deficiencies.put;
import static com.belnelor.irestore.qamanager.deficiency.Deficiencies.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.belnelor.irestore.qamanager.DetailDeficiencyActivity;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.ListOfDeficiencyActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewDeficiencyFragment;
import com.belnelor.irestore.qamanager.ViewJobFragmentDetails;
import com.belnelor.irestore.qamanager.global.BottomSheetAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListDeficienciesTest {

    @Before
    public void setUp() throws Exception {
        startServers();
        // DEF_B has the latest timestamp, then DEF_C, then DEF_A, so newest-first puts DEF_B at
        // row 0 and DEF_C at row 1.
        put("DEF_A", "JOB_1001", 2, "2026-12-01T09:00:00.000Z", "");
        put("DEF_B", "JOB_1002", 1, "2026-12-03T09:00:00.000Z", "");
        put("DEF_C", "JOB_1012", 3, "2026-12-02T09:00:00.000Z", "");
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /**
     * The job list intent is taken from the application's shadow, where the sign-in started it.
     */
    private JobListActivity dashboard() {
        signIn(ADMIN, ADMIN_PASSWORD);
        Intent toJobs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(JobListActivity.class, toJobs).setup().get();
    }

    private static View row(int i) {
        return ViewDeficiencyFragment.listOfDefeciency.getChildAt(i);
    }

    @Test
    public void drawerListsEveryDeficiencyNewestFirstAndATapOpensIt() {
        JobListActivity jobs = dashboard();
        jobs.findViewById(R.id.viewDeficiencyBtn).performClick();
        ListOfDeficiencyActivity list = Robolectric.buildActivity(ListOfDeficiencyActivity.class,
                shadowOf(jobs).getNextStartedActivity()).setup().get();
        // Waiting for more than one child makes sure row(1) exists before it is read.
        waitFor(() -> ViewDeficiencyFragment.listOfDefeciency.getChildCount() > 1);

        assertEquals(3, ViewDeficiencyFragment.listOfDefeciency.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewById(R.id.top_layout).getVisibility());
        // Row 0 is DEF_B: its level 1 fills the count text, workStop true reads Work Stopped, and
        // having no status member reads Unresolved.
        assertEquals("1", text(row(0), R.id.deficiency_count_text));
        assertEquals("Sam Super  Reported.", text(row(0), R.id.name_text_view));
        assertEquals("Job Number: WO-JOB_1002", text(row(0), R.id.job_number_text));
        assertEquals("Status: Unresolved", text(row(0), R.id.def_status));
        assertEquals("Work Stopped", text(row(0), R.id.work_stopped_text_view));
        assertEquals("Job Number: WO-JOB_1012", text(row(1), R.id.job_number_text));

        // Tapping row 1 (DEF_C) passes its id, its job id and its level as string extras to the
        // detail screen.
        row(1).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailDeficiencyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("DEF_C", opened.getStringExtra("deficiencyId"));
        assertEquals("JOB_1012", opened.getStringExtra("jobId"));
        assertEquals("3", opened.getStringExtra("defiDeficiencyLevel"));
    }

    @Test
    public void jobSheetListsOnlyThatJobsDeficienciesUnderItsHeader() {
        JobListActivity jobs = dashboard();
        // jobsListView is static and may still be null while the dashboard loads, so the wait
        // checks for null first.
        waitFor(() -> ViewJobFragmentDetails.jobsListView != null && ViewJobFragmentDetails.jobsListView.getChildCount() > 0);
        ViewJobFragmentDetails.jobsListView.getChildAt(0).performClick();
        idle();
        Intent toJob = shadowOf(jobs).getNextStartedActivity();
        // The first job row opens JOB_1012, which has only DEF_C among the three records, so the
        // filtered list should hold exactly one row.
        assertEquals("JOB_1012", toJob.getStringExtra("ticket"));
        DetailViewActivity job = Robolectric.buildActivity(DetailViewActivity.class, toJob).setup().get();
        // The bottom sheet's viewDeficiency item starts the list, and the test reads that intent
        // from the application's shadow.
        job.findViewById(R.id.action_item3).performClick();
        BottomSheetAction.getInstance().viewDeficiency.performClick();
        ListOfDeficiencyActivity list = Robolectric.buildActivity(ListOfDeficiencyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        waitFor(() -> ViewDeficiencyFragment.listOfDefeciency.getChildCount() > 0);

        assertEquals(1, ViewDeficiencyFragment.listOfDefeciency.getAdapter().getItemCount());
        assertEquals("Job Number: WO-JOB_1012", text(row(0), R.id.job_number_text));
        // In job mode the header is visible and carries the job's text and a user name.
        assertEquals(View.VISIBLE, list.findViewById(R.id.top_layout).getVisibility());
        assertEquals("Prospect St main abandonment", text(list.findViewById(R.id.top_layout), R.id.address_view));
        assertEquals("alice.admin", text(list.findViewById(R.id.top_layout), R.id.name_view));
    }

    @Test
    public void aClosedListOfAJobWithoutDeficienciesSurvivesALaterReport() {
        signIn(ADMIN, ADMIN_PASSWORD);
        // As the job's deficiency sheet starts it for a job that has none.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListOfDeficiencyActivity.class)
                .putExtra("ticket", "JOB_1005").putExtra("jobName", "Walnut St curb cuts").putExtra("contractorName", "Gina Granite");
        // JOB_1005 has none of the three deficiencies, so the list shows the empty-list toast and
        // no rows.
        ActivityController<ListOfDeficiencyActivity> list = Robolectric.buildActivity(ListOfDeficiencyActivity.class, intent).setup();
        idle();
        assertEquals("No deficiencies reported for this Job", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ViewDeficiencyFragment.listOfDefeciency.getAdapter().getItemCount());
        list.pause().stop().destroy();

        // The list's listener ends with its screen: a later change must not toast on a null activity.
        put("DEF_D", "JOB_1003", 1, "2026-12-04T09:00:00.000Z", "");
        // put idles the looper, so any listener still attached would run before this line; getting
        // here without an exception is the pass condition, and the read confirms the write landed.
        assertTrue(Deficiencies.read("deficiencies/DEF_D") != null);
    }
}
