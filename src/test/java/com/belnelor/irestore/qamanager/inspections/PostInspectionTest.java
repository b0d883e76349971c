/*
 * Drives the post-construction inspection screen under Robolectric and checks what reaches the
 * database and the upload store. The first test sets every rating, picks a restoration type,
 * enters footage, adds a comment and two photos, and submits. It then reads back the single stored
 * inspection, the job status and the uploaded files. The second test writes an inspection with two
 * photos and opens it from the list. It then adds a third photo under the same record and expects
 * the shared image list in Global to hold exactly three.
 */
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
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.PostInspectionActivity;
import com.belnelor.irestore.qamanager.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.Test;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PostInspectionTest extends ServersRunning {

    @Test
    public void fullyAnsweredInspectionCompletesTheJob() throws Exception {
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Main St gas main replacement");
        PostInspectionActivity screen = open(PostInspectionActivity.class, list.findViewById(R.id.postadd));

        // This job's post-construction form has three quality questions, and each is set to the
        // top rating before submit.
        List<View> questions = rows(screen.findViewById(R.id.quality_list_view));
        assertEquals(3, questions.size());
        for (View question : questions) {
            ((RatingBar) question.findViewById(R.id.rating_bar)).setRating(5);
        }
        // The photo taken on the third question must come back as that answer's image; the check
        // at the end matches it by file-name suffix.
        File questionPhoto = takePhoto(screen, questions.get(2).findViewById(R.id.camera_images), "sidewalk");
        // Returns to the form before any other field is touched.
        back(screen);
        ((Spinner) screen.findViewById(R.id.restorationTypeValue)).setSelection(2);
        // Tapping the footage value opens an entry prompt, and enter supplies 250, which is stored
        // as the string "250".
        screen.findViewById(R.id.totalFootageValue).performClick();
        enter("250");

        comment(screen, "Final walk done");
        assertEquals("Final walk done", text(screen.findViewById(R.id.commenttext)));

        File photo = takePhoto(screen, screen.findViewById(R.id.camera_images), "restored");
        back(screen);
        screen.findViewById(R.id.edit_text).performClick();
        // The confirmation text reports both the submit and the job's change to completed, and
        // idle then runs pending work so the reads below see the writes and uploads.
        assertEquals("Inspection Submitted Successfully.The job status is changed to completed", confirm());
        idle();

        Map<String, Object> stored = onlyInspection();
        assertEquals("postConstruction", stored.get("inspectionType"));
        assertEquals("Permanent Paving", stored.get("restorationType"));
        assertEquals("250", stored.get("totalASFootage"));
        assertEquals("Final walk done", stored.get("inspectionComment"));
        // Only non-emptiness is checked, because the completion date is set at submit time.
        assertFalse(((String) stored.get("dateCompleted")).isEmpty());
        // Ratings are stored as strings, so a 5 on the bar reads back as "5".
        assertEquals("5", answer(stored, "qualityQuestions", 0).get("response"));
        assertEquals("5", answer(stored, "qualityQuestions", 2).get("response"));
        assertTrue(((String) photo(answer(stored, "qualityQuestions", 2)).get("original")).endsWith(questionPhoto.getName()));
        // The submit also rewrites the job's own status node, not only the inspection record.
        assertEquals("Completed", read("jobs/JOB_1001/jobStatus"));
        assertTrue(uploaded(photo.getName()).exists());
        assertTrue(uploaded(questionPhoto.getName()).exists());
    }

    @Test
    public void photoAddedWhileAnInspectionIsOpenIsListedOnce() throws Exception {
        // The record is written straight to the database before the list opens, so the screen
        // treats it as an existing inspection.
        DatabaseReference stored = FirebaseDatabase.getInstance(ROOT).getReference("demo-utility/inspections/INS_6175550103_120000");
        String inspection = "{inspectionId:'INS_6175550103_120000',inspectionType:'postConstruction',jobId:'JOB_1001',schemaVersion:'1.0.0',"
                + "dateCreated:'2026-11-20T12:00:00.000Z',restorationType:'Permanent Paving',totalASFootage:'250',submittedBy:{email:'ian.inspect@example.com',name:'Ian Inspect'},"
                + "images:[{original:'https://qam-demo-images.s3.amazonaws.com/demo-utility/IMG_P1.png',comments:'North edge'},"
                + "{original:'https://qam-demo-images.s3.amazonaws.com/demo-utility/IMG_P2.png',comments:'South edge'}]}";
        // Gson parses the single-quoted JSON into a Map, and its images array becomes a list that
        // Firebase stores under keys 0 and 1.
        stored.setValue(new Gson().fromJson(inspection, Map.class));
        AllInspections list = openInspections("ian.inspect@example.com", "inspect123", "Main St gas main replacement");
        // The post-construction group must be expanded before its first row can be chosen.
        list.findViewById(R.id.post_inspect_layout).performClick();
        openAfter(PostInspectionActivity.class, () -> choose(list.findViewById(R.id.post_cons_list_inspect), 0));
        // The two stored photos fill the shared static image list when the screen opens.
        assertEquals(2, Global.showInspections_images_array.size());

        // Another device adds a third photo while the inspection is open.
        stored.child("images").child("2").setValue(new Gson().fromJson(
                "{original:'https://qam-demo-images.s3.amazonaws.com/demo-utility/IMG_P3.png',comments:'Curb'}", Map.class));
        // Writing key 2 extends the stored array, and after idle the open screen must add only the
        // new photo. The list then holds 3; re-adding the two earlier photos would give 5.
        idle();
        assertEquals(3, Global.showInspections_images_array.size());
    }
}
