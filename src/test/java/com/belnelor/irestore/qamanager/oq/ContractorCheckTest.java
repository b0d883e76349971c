/*
 * Exercises the contractor check screen against per-test stub servers. A worker's QR card is read
 * either through the scanner screen's gallery pick or through the image cropper, and the decoded
 * address loads in a web view. Choosing Satisfied or Not Satisfied saves a record under
 * "contractors" in Firebase. Each move between screens takes the intent recorded by the
 * Robolectric shadow, builds that activity, and hands its result back with receiveResult, as the
 * system would. scanCard, savedCheck and CARD are also used by the firm checks list test.
 */
package com.belnelor.irestore.qamanager.oq;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.oq.OqScreens.contractorSheet;
import static com.belnelor.irestore.qamanager.oq.OqScreens.openJob;
import static com.belnelor.irestore.qamanager.oq.OqScreens.qrImage;
import static com.belnelor.irestore.qamanager.oq.OqScreens.stored;
import static com.belnelor.irestore.qamanager.oq.OqScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.BarcodeCaptureActivity;
import com.belnelor.irestore.qamanager.ContractorCheckActivity;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ReportDeficiencyActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContractorCheckTest {
    /** What a worker's OQ card code holds: the address of his training transcript. */
    static final String CARD = "https://training.example.com/transcripts/2001";

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /** From the job's contractor sheet, scans the card with the scanner screen and returns the check screen. */
    static ContractorCheckActivity scanCard(DetailViewActivity job) throws Exception {
        // contractorSheet opens the job's contractor bottom sheet, taps this button and returns
        // the intent that the tap started.
        Intent start = contractorSheet(job, R.id.check_contractor);
        ContractorCheckActivity check = Robolectric.buildActivity(ContractorCheckActivity.class, start).setup().get();
        withText(check.getWindow().getDecorView(), "Scan QR Code").performClick();
        // The scan button starts the scanner for a result. The same intent is needed later to
        // route the scanner's answer back.
        Intent scan = shadowOf(check).getNextStartedActivityForResult().intent;
        BarcodeCaptureActivity scanner = Robolectric.buildActivity(BarcodeCaptureActivity.class, scan).setup().get();
        // The scanner's gallery route is used. Its content pick is answered with a generated PNG
        // of the card code, and the scanner must finish after reading it.
        scanner.findViewById(R.id.chooseImageBtn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // qrImage writes the PNG into the scanner's cache directory and returns a file Uri, which
        // is set as the pick result's data.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(qrImage(scanner, "card", CARD)));
        assertTrue(scanner.isFinishing());
        // Gives the check screen the scanner's own result code and data under the original request
        // intent.
        shadowOf(check).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        idle();
        return check;
    }

    @Test
    public void scannedCardIsSavedAsSatisfiedForTheJob() throws Exception {
        ContractorCheckActivity check = scanCard(openJob("ian.inspect@example.com", "inspect123", "Main St gas main replacement"));

        // The card's transcript page opens with the two results to choose. The training-records
        // hosts can't be reached here, so the lookup fails quietly: no worker name or company.
        WebView page = check.findViewById(R.id.webb_view);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The page loaded is the decoded card text itself.
        assertEquals(CARD, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.VISIBLE, check.findViewById(R.id.inner_sat_layout).getVisibility());
        // Once a card is read, the Satisfied and Not Satisfied choices show in inner_sat_layout
        // and selection_layout is hidden.
        assertEquals(View.GONE, check.findViewById(R.id.selection_layout).getVisibility());

        withText(check.getWindow().getDecorView(), "Satisfied").performClick();
        assertTrue(check.isFinishing());

        Map<?, ?> saved = savedCheck();
        // Only the prefix of the id is fixed, so only the prefix is checked.
        assertTrue(((String) saved.get("contractorId")).startsWith("CONTRACTOR_6175550301_"));
        assertEquals(true, saved.get("isSAT"));
        assertEquals("JOB_1001", saved.get("jobId"));
        assertEquals(CARD, saved.get("url"));
        assertEquals("", saved.get("contractorName"));
        Map<?, ?> by = (Map<?, ?>) saved.get("submittedBy");
        assertEquals("Ian Inspect", by.get("name"));
        assertEquals("Inspector", by.get("position"));
        // Firebase returns whole numbers as Long, so the expected value must be 301L; an int 301
        // would not be equal to it.
        assertEquals(301L, by.get("userId"));
    }

    @Test
    public void croppedCardNotSatisfiedGoesOnToReportADeficiency() throws Exception {
        Intent start = contractorSheet(openJob("sam.super@example.com", "super123", "Main St gas main replacement"), R.id.check_contractor);
        ContractorCheckActivity check = Robolectric.buildActivity(ContractorCheckActivity.class, start).setup().get();
        Uri card = qrImage(check, "photo", CARD);

        // A crop of the card's blank margin holds no code; a crop of the whole card does.
        cropFromGallery(check, card, new Rect(0, 0, 40, 40));
        TextView result = check.findViewById(R.id.scan_result);
        assertEquals("Scan Failed: Found nothing to scan", result.getText().toString());
        assertEquals(View.GONE, check.findViewById(R.id.inner_sat_layout).getVisibility());
        // With a null rect the cropper keeps its default crop of the whole image. The decoded text
        // is then shown with a trailing newline.
        cropFromGallery(check, card, null);
        assertEquals(CARD + "\n", result.getText().toString());
        assertEquals(CARD, shadowOf((WebView) check.findViewById(R.id.webb_view)).getLastLoadedUrl());

        withText(check.getWindow().getDecorView(), "Not Satisfied").performClick();
        // Not Satisfied first asks for confirmation, and only the dialog's yes button saves and
        // closes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(check.isFinishing());
        Map<?, ?> saved = savedCheck();
        assertEquals(false, saved.get("isSAT"));
        assertEquals("Supervisor", ((Map<?, ?>) saved.get("submittedBy")).get("position"));

        // After saving, the screen starts the deficiency report. The built form shows the job name
        // and the contractor firm passed to it.
        Intent report = shadowOf(check).getNextStartedActivity();
        assertEquals(ReportDeficiencyActivity.class.getName(), report.getComponent().getClassName());
        ReportDeficiencyActivity form = Robolectric.buildActivity(ReportDeficiencyActivity.class, report).setup().get();
        assertEquals("Main St gas main replacement", ((TextView) form.findViewById(R.id.jobNameEdit)).getText().toString());
        assertEquals("Acme Paving", ((TextView) form.findViewById(R.id.Contractor_name)).getText().toString());
    }

    /** The check of the card, among the job checks kept in Firebase. */
    static Map<?, ?> savedCheck() {
        Map<?, ?> found = null;
        // Reads every child of "contractors" once through OqScreens.stored and matches on the card
        // url.
        for (Object check : ((Map<?, ?>) stored("contractors")).values()) {
            if (CARD.equals(((Map<?, ?>) check).get("url"))) {
                // This fails if a second record holds the card url, so a match is always unique.
                // Without any match the method returns null.
                assertEquals(null, found);
                found = (Map<?, ?>) check;
            }
        }
        return found;
    }

    /** "From Gallery": the cropper stand-in gets the picked image, crops it (all of it when rect is null) and answers. */
    private static void cropFromGallery(ContractorCheckActivity check, Uri image, Rect rect) {
        withText(check.getWindow().getDecorView(), "From Gallery").performClick();
        Intent crop = shadowOf(check).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper first asks for an image. Answering with the given Uri loads it for cropping.
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // The rect is set only after the image is loaded, because the crop area applies to that
        // image.
        if (rect != null) cropper.setCropRect(rect);
        withText(cropper.getWindow().getDecorView(), "Crop").performClick();
        // The cropper's result code and data go back to the check screen under the crop request
        // intent. idle() then lets the screen decode the cropped image.
        shadowOf(check).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }
}
