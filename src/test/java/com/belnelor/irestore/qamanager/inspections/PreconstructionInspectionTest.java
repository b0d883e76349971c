package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.inspections.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.CommentActivity;
import com.belnelor.irestore.qamanager.PreconstructionActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreconstructionInspectionTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void answeredInspectionIsStoredAndMovesTheJobInProgress() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Prospect St main abandonment");
        PreconstructionActivity screen = launch(PreconstructionActivity.class, started(PreconstructionActivity.class, list.findViewById(R.id.preadd)::performClick));

        List<View> questions = rows((NonScrollListView) screen.findViewById(R.id.list_view));
        assertEquals(2, questions.size());
        assertEquals("Dig Safe ticket posted on site?", ((TextView) questions.get(0).findViewById(R.id.question)).getText().toString());
        questions.get(0).findViewById(R.id.up).performClick();
        questions.get(1).findViewById(R.id.down).performClick();
        File questionPhoto = takePhoto(screen, questions.get(1).findViewById(R.id.camera_images), "no photos taken");
        back(screen);

        CommentActivity comment = launch(CommentActivity.class, started(CommentActivity.class, screen.findViewById(R.id.commenttext)::performClick));
        ((EditText) comment.findViewById(R.id.comment_text)).setText("Ticket posted at the corner");
        ((AppCompatActivity) comment).getSupportActionBar().getCustomView().findViewById(R.id.nextBtn).performClick();
        back(screen);
        assertEquals("Comments: Ticket posted at t...", ((TextView) screen.findViewById(R.id.commenttext)).getText().toString());

        File photo = takePhoto(screen, screen.findViewById(R.id.camera_images), "site overview");
        back(screen);
        assertEquals("1 Photos", ((TextView) screen.findViewById(R.id.textView2)).getText().toString());

        screen.findViewById(R.id.edit_text).performClick();
        assertEquals("Pre-Construction inspection is submitted successfully. The job status will be changed to In-Progress.", confirm());
        idle();

        Map<String, Object> inspections = (Map<String, Object>) read("inspections");
        assertEquals(1, inspections.size());
        Map<String, Object> stored = (Map<String, Object>) inspections.values().iterator().next();
        assertEquals("preConstruction", stored.get("inspectionType"));
        assertEquals("JOB_1012", stored.get("jobId"));
        assertEquals("Ticket posted at the corner", stored.get("inspectionComment"));
        List<Map<String, Object>> answers = (List<Map<String, Object>>) ((Map<String, Object>) stored.get("complianceQuestions")).get("questions");
        assertEquals("true", answers.get(0).get("response"));
        assertEquals("false", answers.get(1).get("response"));
        Map<String, Object> answerPhoto = ((List<Map<String, Object>>) answers.get(1).get("images")).get(0);
        assertTrue(((String) answerPhoto.get("original")).endsWith("/demo-utility/" + questionPhoto.getName()));
        Map<String, Object> image = ((List<Map<String, Object>>) stored.get("images")).get(0);
        assertEquals("site overview", image.get("comments"));
        assertTrue(((String) image.get("original")).endsWith("/demo-utility/" + photo.getName()));
        assertEquals("In Progress", read("jobs/JOB_1012/jobStatus"));
        assertTrue(uploaded(photo.getName()).exists());
        assertTrue(uploaded(questionPhoto.getName()).exists());
    }
}
