/*
 * Checks the contractor-check list of one job end to end, under Robolectric. The test first
 * records a new check as the inspector, who answers "Not Satisfied" and then no to the deficiency
 * question. It then opens the job's list of checks and verifies the three rows top to bottom.
 * Last, it opens the oldest row as a read-only detail screen with its transcript. The servers come
 * from AppTestSupport: they are started before each test and stopped after it, so every test sees
 * fresh backend data.
 */
package com.belnelor.irestore.qamanager.oq;

import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.oq.ContractorCheckTest.scanCard;
import static com.belnelor.irestore.qamanager.oq.OqScreens.contractorSheet;
import static com.belnelor.irestore.qamanager.oq.OqScreens.openJob;
import static com.belnelor.irestore.qamanager.oq.OqScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.ContractorCheckActivity;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewContractorCheckActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewContractorChecksTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void jobChecksListNewestFirstAndOneOpensItsTranscript() throws Exception {
        DetailViewActivity job = openJob("ian.inspect@example.com", "inspect123", "Main St gas main replacement");
        // The inspector's own check of the job: not satisfied, no deficiency.
        ContractorCheckActivity check = scanCard(job);
        withText(check.getWindow().getDecorView(), "Not Satisfied").performClick();
        // Answering no on the latest dialog ends the check, and the next line asserts that the
        // check screen is finishing because of it.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(check.isFinishing());

        // The Intent built from the job's view_contractor option is captured and then launched by
        // hand, so the list screen is built the way the app would start it.
        Intent start = contractorSheet(job, R.id.view_contractor);
        ViewContractorCheckActivity view = Robolectric.buildActivity(ViewContractorCheckActivity.class, start).setup().get();
        assertEquals("Main St gas main replacement", ((TextView) view.findViewById(R.id.job_name)).getText().toString());
        RecyclerView list = view.findViewById(R.id.contractor_list_view);
        // The job's checks from the backend (the data file's two of JOB_1001) and the new one, newest first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // A RecyclerView creates no child rows until it is measured and laid out, so without these
        // two calls getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // Child order need not match screen order, so rows are sorted by their top edge before
        // they are asserted from top to bottom.
        rows.sort((a, b) -> a.getTop() - b.getTop());
        assertNotNull(withText(rows.get(0), "OQ Check UNSAT"));
        assertNotNull(withText(rows.get(0), "By:    Ian Inspect"));
        assertNotNull(withText(rows.get(1), "Tom Walsh"));
        assertNotNull(withText(rows.get(1), "OQ Check UNSAT"));
        View older = rows.get(2);
        assertNotNull(withText(older, "Mike Rivera"));
        assertNotNull(withText(older, "Acme Paving"));
        assertNotNull(withText(older, "On:    11/18/2026"));
        assertNotNull(withText(older, "OQ Check SAT"));
        assertNotNull(withText(older, "By:    Ian Inspect"));
        // A name that appears in none of the rows shows that checks outside these three are not
        // listed.
        assertNull(withText(list, "Luis Ortega"));

        older.performClick();
        // Clicking the row only queues an Intent, so the detail screen is built from that Intent
        // by hand.
        Intent one = shadowOf(view).getNextStartedActivity();
        ContractorCheckActivity detail = Robolectric.buildActivity(ContractorCheckActivity.class, one).setup().get();
        assertEquals("Contractor’s OQ detail", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("OQ Check SAT", ((TextView) detail.findViewById(R.id.sat_text_view)).getText().toString());
        assertEquals("https://training.example.com/transcripts/1001",
                shadowOf((WebView) detail.findViewById(R.id.webb_view)).getLastLoadedUrl());
        // With both the selection area and the save button hidden, the detail of a stored check
        // cannot be edited.
        assertEquals(View.GONE, detail.findViewById(R.id.selection_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.save).getVisibility());
    }
}
