/*
 * Submits a pre-construction inspection through its screen and checks the stored record, the
 * uploaded files and the job's new status. Yes/no answers are set with the up and down buttons.
 * One photo is tied to the second question and another to the whole inspection, and a comment is
 * entered before submit. After idle, the single stored inspection must hold the responses as
 * strings and photo addresses ending in the file names under the demo-utility folder. The job must
 * also have moved to In Progress.
 */
package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.inspections.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;


import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.PreconstructionActivity;
import com.belnelor.irestore.qamanager.R;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PreconstructionInspectionTest extends ServersRunning {

    @Test
    public void answeredInspectionIsStoredAndMovesTheJobInProgress() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Prospect St main abandonment");
        PreconstructionActivity screen = open(PreconstructionActivity.class, list.findViewById(R.id.preadd));

        // This job's form has exactly two compliance questions.
        List<View> questions = rows(screen.findViewById(R.id.list_view));
        assertEquals(2, questions.size());
        assertEquals("Dig Safe ticket posted on site?", text(questions.get(0).findViewById(R.id.question)));
        // up stores the response "true" and down stores "false", as the read-back further down
        // confirms.
        questions.get(0).findViewById(R.id.up).performClick();
        questions.get(1).findViewById(R.id.down).performClick();
        File questionPhoto = takePhoto(screen, questions.get(1).findViewById(R.id.camera_images), "no ticket at the curb");
        back(screen);

        comment(screen, "Ticket posted at the corner");
        // The comment shows as a shortened preview ending in "...", while the stored comment below
        // keeps the whole text.
        assertEquals("Comments: Ticket posted at t...", text(screen.findViewById(R.id.commenttext)));

        File photo = takePhoto(screen, screen.findViewById(R.id.camera_images), "site overview");
        back(screen);
        // Two photos were taken, but the counter shows 1 because it counts only the
        // inspection-level photo, not the one on a question.
        assertEquals("1 Photos", text(screen.findViewById(R.id.textView2)));

        screen.findViewById(R.id.edit_text).performClick();
        assertEquals("Pre-Construction inspection is submitted successfully. The job status will be changed to In-Progress.", confirm());
        idle();

        Map<String, Object> stored = onlyInspection();
        assertEquals("preConstruction", stored.get("inspectionType"));
        assertEquals("JOB_1012", stored.get("jobId"));
        assertEquals("Ticket posted at the corner", stored.get("inspectionComment"));
        assertEquals("true", answer(stored, "complianceQuestions", 0).get("response"));
        assertEquals("false", answer(stored, "complianceQuestions", 1).get("response"));
        // A question photo is stored as an address ending in the demo-utility folder and the local
        // file name.
        assertTrue(((String) photo(answer(stored, "complianceQuestions", 1)).get("original")).endsWith("/demo-utility/" + questionPhoto.getName()));
        assertEquals("site overview", photo(stored).get("comments"));
        assertTrue(((String) photo(stored).get("original")).endsWith("/demo-utility/" + photo.getName()));
        // The submit moves the job's status node to In Progress.
        assertEquals("In Progress", read("jobs/JOB_1012/jobStatus"));
        assertTrue(uploaded(photo.getName()).exists());
        assertTrue(uploaded(questionPhoto.getName()).exists());
    }
}
