/*
 * Tests the footage row of the job screen. A tap shows a progress bar, asks the backend for the
 * job's footage figures and opens FootageSummaryActivity once it answers. After the first summary,
 * one in-progress inspection adds 75 ft, and the new total is checked. The same job screen is then
 * used to show that a refused token hides the bar without opening a screen, and that when offline
 * a toast is shown instead. The steps share that one screen and its stored token, so their order
 * matters.
 */
package com.belnelor.irestore.qamanager.jobdetail;

import static com.belnelor.irestore.qamanager.AppTestSupport.ADMIN;
import static com.belnelor.irestore.qamanager.AppTestSupport.ADMIN_PASSWORD;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.FootageDetailActivity;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.dev.FootageSummaryActivity;
import com.belnelor.irestore.qamanager.inspections.Flow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FootageSummaryTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void footageRowOpensTheJobsFootageSummaryFromTheBackendOnlyWhenItAnswers() throws Exception {
        DetailViewActivity detail = JobScreens.openJob(JobScreens.openList(ADMIN, ADMIN_PASSWORD), "Main St gas main replacement");

        detail.findViewById(R.id.footageLayout).performClick();
        // The bar shows as soon as the row is tapped; by the time nextScreen returns the started
        // intent, it has been hidden again.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.fDetailsBar).getVisibility());
        Intent started = JobScreens.nextScreen();
        assertEquals(View.GONE, detail.findViewById(R.id.fDetailsBar).getVisibility());
        // The job type travels to the summary as an extra.
        assertEquals("Planned", started.getStringExtra("jobTypeValue"));

        FootageSummaryActivity summary = JobScreens.start(started, FootageSummaryActivity.class);
        // 215.5 ft of main installed over two days against the 400 ft estimate.
        assertEquals("400 ft", ViewJobTest.text(summary, R.id.totalEstimatedValue));
        // 215.5 / 400 = 53.875%, shown as 53%, so the fraction is dropped rather than rounded up
        // to 54.
        assertEquals("53%", ViewJobTest.text(summary, R.id.percentageValue));
        assertEquals("215.5 ft", ViewJobTest.text(summary, R.id.totalMainValue));
        // 215.5 ft over two days gives 107.75 ft a day.
        assertEquals("107.75 ft", ViewJobTest.text(summary, R.id.mainPerDayValue));
        assertEquals("64.5", ViewJobTest.text(summary, R.id.inPavMainArea));
        assertEquals("8", ViewJobTest.text(summary, R.id.concreteMainArea));
        assertEquals("14", ViewJobTest.text(summary, R.id.lawnMainArea));
        assertEquals("42 ft", ViewJobTest.text(summary, R.id.totalServiceValue));
        assertEquals("3.5", ViewJobTest.text(summary, R.id.brickServiceArea));
        assertEquals("6", ViewJobTest.text(summary, R.id.rsServiceArea));

        // An in-progress inspection installs 75 ft more main: the backend's footage records count it.
        InProgressActivity inspection = Flow.open(InProgressActivity.class, Flow.openInspections(detail).findViewById(R.id.innadd));
        FootageDetailActivity footage = Flow.open(FootageDetailActivity.class, inspection.findViewById(R.id.footageDetails_layout));
        footage.findViewById(R.id.footageOfMainInstalledValue).performClick();
        // Flow.enter fills in the value dialog opened by the click above.
        Flow.enter("75");
        footage.onBackPressed();
        Flow.back(inspection);
        Flow.takePhoto(inspection, inspection.findViewById(R.id.camera_images), "trench");
        Flow.back(inspection);
        inspection.findViewById(R.id.edit_text).performClick();
        // The first confirm answers the missing-location prompt; the second returns the success
        // message.
        Flow.confirm();  // the photo has no location: submit anyway
        assertEquals("Inspection Submitted Successfully.", Flow.confirm());
        detail.findViewById(R.id.footageLayout).performClick();
        summary = JobScreens.start(JobScreens.nextScreen(), FootageSummaryActivity.class);
        // 215.5 + 75 = 290.5 ft, so the new inspection is counted.
        assertEquals("290.5 ft", ViewJobTest.text(summary, R.id.totalMainValue));

        // A refused sign-in token: the spinner goes and nothing opens.
        detail.getSharedPreferences(detail.getString(R.string.preference_file_key), 0).edit().putString("token", "expired").commit();
        // With the stored token replaced by one the backend refuses, the request fails.
        detail.findViewById(R.id.footageLayout).performClick();
        waitFor(() -> detail.findViewById(R.id.fDetailsBar).getVisibility() == View.GONE);
        // Drains every remaining started intent; each must lack a component, so no screen was
        // opened.
        for (Intent left; (left = shadowOf(detail).getNextStartedActivity()) != null; ) {
            assertNull(left.getComponent());  // the job screen's permission request only
        }

        // Offline, the user is told so.
        ConnectivityManager connectivity = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the row's click report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        detail.findViewById(R.id.footageLayout).performClick();
        assertEquals(detail.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        // The bar is GONE at once, without waiting, so the offline check happens before it is
        // shown.
        assertEquals(View.GONE, detail.findViewById(R.id.fDetailsBar).getVisibility());
    }
}
