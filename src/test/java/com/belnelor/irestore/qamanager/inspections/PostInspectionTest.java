package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.inspections.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.CommentActivity;
import com.belnelor.irestore.qamanager.PostInspectionActivity;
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
public class PostInspectionTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void fullyAnsweredInspectionCompletesTheJob() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Main St gas main replacement");
        PostInspectionActivity screen = launch(PostInspectionActivity.class, started(PostInspectionActivity.class, list.findViewById(R.id.postadd)::performClick));

        List<View> questions = rows((NonScrollListView) screen.findViewById(R.id.quality_list_view));
        assertEquals(3, questions.size());
        for (View question : questions) {
            ((RatingBar) question.findViewById(R.id.rating_bar)).setRating(5);
        }
        File questionPhoto = takePhoto(screen, questions.get(2).findViewById(R.id.camera_images), "sidewalk");
        back(screen);
        ((Spinner) screen.findViewById(R.id.restorationTypeValue)).setSelection(2);
        screen.findViewById(R.id.totalFootageValue).performClick();
        enter("250");

        CommentActivity comment = launch(CommentActivity.class, started(CommentActivity.class, screen.findViewById(R.id.commenttext)::performClick));
        ((EditText) comment.findViewById(R.id.comment_text)).setText("Final walk done");
        titleBar(comment).findViewById(R.id.nextBtn).performClick();
        back(screen);
        assertEquals("Final walk done", ((TextView) screen.findViewById(R.id.commenttext)).getText().toString());

        File photo = takePhoto(screen, screen.findViewById(R.id.camera_images), "restored");
        back(screen);
        screen.findViewById(R.id.edit_text).performClick();
        assertEquals("Inspection Submitted Successfully.The job status is changed to completed", confirm());
        idle();

        Map<String, Object> stored = (Map<String, Object>) ((Map<String, Object>) read("inspections")).values().iterator().next();
        assertEquals("postConstruction", stored.get("inspectionType"));
        assertEquals("Permanent Paving", stored.get("restorationType"));
        assertEquals("250", stored.get("totalASFootage"));
        assertEquals("Final walk done", stored.get("inspectionComment"));
        assertFalse(((String) stored.get("dateCompleted")).isEmpty());
        List<Map<String, Object>> answers = (List<Map<String, Object>>) ((Map<String, Object>) stored.get("qualityQuestions")).get("questions");
        assertEquals("5", answers.get(0).get("response"));
        assertEquals("5", answers.get(2).get("response"));
        assertTrue(((String) ((List<Map<String, Object>>) answers.get(2).get("images")).get(0).get("original")).endsWith(questionPhoto.getName()));
        assertEquals("Completed", read("jobs/JOB_1001/jobStatus"));
        assertTrue(uploaded(photo.getName()).exists());
        assertTrue(uploaded(questionPhoto.getName()).exists());
    }
}
