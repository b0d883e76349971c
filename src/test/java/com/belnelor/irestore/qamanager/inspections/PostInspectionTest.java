package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.inspections.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.PostInspectionActivity;
import com.belnelor.irestore.qamanager.R;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PostInspectionTest extends ServersRunning {

    @Test
    public void fullyAnsweredInspectionCompletesTheJob() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Main St gas main replacement");
        PostInspectionActivity screen = open(PostInspectionActivity.class, list.findViewById(R.id.postadd));

        List<View> questions = rows(screen.findViewById(R.id.quality_list_view));
        assertEquals(3, questions.size());
        for (View question : questions) {
            ((RatingBar) question.findViewById(R.id.rating_bar)).setRating(5);
        }
        File questionPhoto = takePhoto(screen, questions.get(2).findViewById(R.id.camera_images), "sidewalk");
        back(screen);
        ((Spinner) screen.findViewById(R.id.restorationTypeValue)).setSelection(2);
        screen.findViewById(R.id.totalFootageValue).performClick();
        enter("250");

        comment(screen, "Final walk done");
        assertEquals("Final walk done", text(screen.findViewById(R.id.commenttext)));

        File photo = takePhoto(screen, screen.findViewById(R.id.camera_images), "restored");
        back(screen);
        screen.findViewById(R.id.edit_text).performClick();
        assertEquals("Inspection Submitted Successfully.The job status is changed to completed", confirm());
        idle();

        Map<String, Object> stored = onlyInspection();
        assertEquals("postConstruction", stored.get("inspectionType"));
        assertEquals("Permanent Paving", stored.get("restorationType"));
        assertEquals("250", stored.get("totalASFootage"));
        assertEquals("Final walk done", stored.get("inspectionComment"));
        assertFalse(((String) stored.get("dateCompleted")).isEmpty());
        assertEquals("5", answer(stored, "qualityQuestions", 0).get("response"));
        assertEquals("5", answer(stored, "qualityQuestions", 2).get("response"));
        assertTrue(((String) photo(answer(stored, "qualityQuestions", 2)).get("original")).endsWith(questionPhoto.getName()));
        assertEquals("Completed", read("jobs/JOB_1001/jobStatus"));
        assertTrue(uploaded(photo.getName()).exists());
        assertTrue(uploaded(questionPhoto.getName()).exists());
    }
}
