package com.belnelor.irestore.qamanager.oq;

import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.oq.ContractorCheckTest.scanCard;
import static com.belnelor.irestore.qamanager.oq.OqScreens.ACCOUNT;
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
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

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

    /** A check saved earlier by another device, in the shape ContractorCheckActivity writes. */
    private static void savedCheck(String id, String jobId, String name, String date, boolean sat, String url) {
        Map<String, Object> by = new HashMap<>();
        by.put("name", "Sam Super");
        Map<String, Object> check = new HashMap<>();
        check.put("contractorId", id);
        check.put("contractorName", name);
        check.put("companyName", "Acme Paving");
        check.put("dateCreated", date);
        check.put("displayTimestamp", date);
        check.put("isSAT", sat);
        check.put("jobId", jobId);
        check.put("url", url);
        check.put("submittedBy", by);
        FirebaseDatabase.getInstance(ACCOUNT).getReferenceFromUrl(ACCOUNT + "contractors/" + id).setValue(check);
    }

    @Test
    public void jobChecksListNewestFirstAndOneOpensItsTranscript() throws Exception {
        savedCheck("CONTRACTOR_6175550201_101500", "JOB_1001", "Mike Rivera", "2026-11-18T14:15:00.000Z", true,
                "https://training.example.com/transcripts/1001");
        savedCheck("CONTRACTOR_6175550201_111500", "JOB_1003", "Tom Walsh", "2026-11-19T14:15:00.000Z", true,
                "https://training.example.com/transcripts/1002");
        DetailViewActivity job = openJob("ian.inspect@example.com", "inspect123", "Main St gas main replacement");
        // The inspector's own check of the job: not satisfied, no deficiency.
        ContractorCheckActivity check = scanCard(job);
        withText(check.getWindow().getDecorView(), "Not Satisfied").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(check.isFinishing());

        Intent start = contractorSheet(job, R.id.view_contractor);
        ViewContractorCheckActivity view = Robolectric.buildActivity(ViewContractorCheckActivity.class, start).setup().get();
        assertEquals("Main St gas main replacement", ((TextView) view.findViewById(R.id.job_name)).getText().toString());
        RecyclerView list = view.findViewById(R.id.contractor_list_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View top = list.getChildAt(0).getTop() < list.getChildAt(1).getTop() ? list.getChildAt(0) : list.getChildAt(1);
        View older = top == list.getChildAt(0) ? list.getChildAt(1) : list.getChildAt(0);
        assertNotNull(withText(top, "OQ Check UNSAT"));
        assertNotNull(withText(top, "By:    Ian Inspect"));
        assertNotNull(withText(older, "Mike Rivera"));
        assertNotNull(withText(older, "Acme Paving"));
        assertNotNull(withText(older, "On:    11/18/2026"));
        assertNotNull(withText(older, "OQ Check SAT"));
        assertNull(withText(list, "Tom Walsh"));

        older.performClick();
        Intent one = shadowOf(view).getNextStartedActivity();
        ContractorCheckActivity detail = Robolectric.buildActivity(ContractorCheckActivity.class, one).setup().get();
        assertEquals("Contractor’s OQ detail", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertEquals("OQ Check SAT", ((TextView) detail.findViewById(R.id.sat_text_view)).getText().toString());
        assertEquals("https://training.example.com/transcripts/1001",
                shadowOf((WebView) detail.findViewById(R.id.webb_view)).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.selection_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.save).getVisibility());
    }
}
