/*
 * Covers the editable and the resolved views of a deficiency opened from the drawer's list.
 * openFirstFromTheList, which the map test also uses, builds the list, waits for a row, taps it
 * and builds the detail from the intent that click started. The edit test switches to edit mode,
 * adds a photo with Deficiencies.takePhoto and resumes so the screen picks it up. It then changes
 * the level and description, submits, and checks the Firebase record, the uploaded file and the
 * local image row.
 */
package com.belnelor.irestore.qamanager.deficiency;

import static com.belnelor.irestore.qamanager.AppTestSupport.*;
import static com.belnelor.irestore.qamanager.deficiency.Deficiencies.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.DetailDeficiencyActivity;
import com.belnelor.irestore.qamanager.ListOfDeficiencyActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewDeficiencyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DetailDeficiencyTest {

    @Before
    public void setUp() throws Exception {
        startServers();
        signIn(ADMIN, ADMIN_PASSWORD);
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /** Opens the drawer's deficiency list and taps its first row, as the user does. */
    static ActivityController<DetailDeficiencyActivity> openFirstFromTheList() {
        // The list fills asynchronously, so the first row is clicked only after waitFor sees at
        // least one child.
        Intent drawer = new Intent(RuntimeEnvironment.getApplication(), ListOfDeficiencyActivity.class).putExtra("viewDefi", "viewDeficiency");
        ListOfDeficiencyActivity list = Robolectric.buildActivity(ListOfDeficiencyActivity.class, drawer).setup().get();
        waitFor(() -> ViewDeficiencyFragment.listOfDefeciency.getChildCount() > 0);
        // listOfDefeciency is static, so here it is the view of the list just built; the detail is
        // then built from the intent this click starts.
        ViewDeficiencyFragment.listOfDefeciency.getChildAt(0).performClick();
        ActivityController<DetailDeficiencyActivity> detail = Robolectric.buildActivity(DetailDeficiencyActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        // Idling lets the detail screen finish loading before callers read its fields.
        idle();
        return detail;
    }

    private static Button actionButton(DetailDeficiencyActivity detail) {
        // The button lives in the action bar's custom view, not in the content view.
        return detail.getActionBar().getCustomView().findViewById(R.id.nextBtn);
    }

    @Test
    public void openedFromTheListItShowsAndAnEditIsWrittenWithItsNewPhotoUploaded() throws Exception {
        put("DEF_A", "JOB_1001", 2, "2026-12-01T09:00:00.000Z", "");
        ActivityController<DetailDeficiencyActivity> screen = openFirstFromTheList();
        DetailDeficiencyActivity detail = screen.get();
        View form = detail.getWindow().getDecorView();
        // A stored deficiency opens as Unresolved, with the contractor, crew and description
        // filled in.
        assertEquals("Unresolved", text(form, R.id.defStatusValue));
        assertEquals("Acme Paving", text(form, R.id.Contractor_name));
        assertEquals("Carl", text(form, R.id.crew_name_view));
        assertEquals("Leak at DEF_A", text(form, R.id.description_text));
        assertEquals("Material", ((Spinner) detail.findViewById(R.id.def_type_view)).getSelectedItem());
        // Level 2 checks the second priority radio and one stored image reads as "1 Photos"; the
        // overlay is visible while the form is read-only.
        assertTrue(((RadioButton) detail.findViewById(R.id.priority21)).isChecked());
        assertEquals("1 Photos", text(form, R.id.textView2));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.overlay).getVisibility());

        // The first click switches to edit mode: the button becomes Submit and the overlay goes
        // away.
        actionButton(detail).performClick();
        assertEquals("Submit", actionButton(detail).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.overlay).getVisibility());
        File photo = takePhoto(detail, "IMG_20261210_9.png");
        // Pausing and resuming makes the screen re-read the global image list, so the count
        // becomes 2.
        screen.pause().resume();
        assertEquals("2 Photos", text(form, R.id.textView2));
        // Choosing level_3 is why the stored level becomes 3.
        detail.findViewById(R.id.level_3).performClick();
        ((EditText) detail.findViewById(R.id.description_text)).setText("Leak patched, needs paving");
        // The second click submits; idling lets the write and the upload complete before the
        // checks.
        actionButton(detail).performClick();
        idle();

        assertTrue(detail.isFinishing());
        assertEquals("Deficiency Report submitted", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = (Map<String, Object>) read("deficiencies/DEF_A");
        assertEquals("Leak patched, needs paving", stored.get("description"));
        // The value is read through Number because the stored numeric type may differ.
        assertEquals(3L, ((Number) stored.get("deficiencyLevel")).longValue());
        assertEquals("JOB_1001", stored.get("jobId"));
        assertEquals("Alice Admin", ((Map) stored.get("updatedBy")).get("name"));
        List<Map> images = (List<Map>) stored.get("images");
        assertEquals(2, images.size());
        // The old image keeps its URL, and the new one is appended with a URL built from its file
        // name.
        assertEquals("https://qam-demo-images.s3.amazonaws.com/demo-utility/DEF_A.png", images.get(0).get("original"));
        assertEquals("https://qam-demo-images.s3.amazonaws.com/demo-utility/IMG_20261210_9.png", images.get(1).get("original"));
        assertTrue(uploaded(detail, "IMG_20261210_9.png").isFile());
        List<String> rows = imageRows(detail);
        // Only the new photo gets a local row. Its group and name both begin with the phone number
        // given in takePhoto's entry plus six digits, the name ends in -1.png, the path is the
        // photo file and the status is NO.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("6175550101_\\d{6} \\| 6175550101_\\d{6}-1\\.png \\| " + photo + " \\| NO"));
    }

    @Test
    public void aResolvedDeficiencyShowsItsCommentAndOffersNoEdit() {
        // The extra members set status 0 and a comment, which the screen shows as Resolved.
        put("DEF_R", "JOB_1002", 1, "2026-12-02T09:00:00.000Z", ",status:0,comment:'Paved over'");
        DetailDeficiencyActivity detail = openFirstFromTheList().get();

        assertEquals("Resolved", text(detail.getWindow().getDecorView(), R.id.defStatusValue));
        assertEquals("Paved over", text(detail.getWindow().getDecorView(), R.id.defComments_text));
        // A resolved deficiency hides the action button as INVISIBLE, and its image list holds
        // only the one stored photo.
        assertEquals(View.INVISIBLE, actionButton(detail).getVisibility());
        assertEquals(1, Global.showDefeciency_images_array.size());
    }
}
