/*
 * Runs the local database helper under Robolectric against the application context, with a new
 * helper made before each test and whichever helper the test last held closed afterwards. One test
 * stores job ids with a repeat and reads them back through a second helper. The other removes one
 * question key's rows the way the inspections screen does before storing a fresh set, then checks
 * that rows under another key are untouched.
 */
package com.belnelor.irestore.qamanager.localDB;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private Context context;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(context);
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void storedJobIdsAreKeptOnceInOrderAndOutliveTheHelper() {
        // The job list stores every id on every load; the offline list reads them back later.
        db.insertJob("T-1");
        db.insertJob("T-2");
        db.insertJob("T-1");
        db.close();

        // Reopening on the same context reads the same database, so these assertions see rows
        // written through the closed helper. tearDown closes this second instance.
        db = new DatabaseHelper(context);
        List<Job> jobs = db.getAllJobs();
        assertEquals(2, jobs.size());
        assertEquals("T-1", jobs.get(0).getJobId());
        assertEquals("T-2", jobs.get(1).getJobId());
    }

    @Test
    public void deletingWhileWalkingTheListClearsTheKeyOnly() {
        db.addQuestions("pre", "c", "q", "[1]", "[]", "INSPECTOR");
        db.addQuestions("pre", "c", "q", "[2]", "[]", "INSPECTOR");
        db.addQuestions("post", "c", "q", "[3]", "[]", "INSPECTOR");

        // The loop AllInspections runs before storing a fresh set.
        for (int i = 0; i < db.getAllInProInsQuestions1("pre").size(); i++) {
            // The size is read again on every pass. If this delete clears every "pre" row, the
            // size drops to 0 and the loop stops after one pass. The single row asserted below
            // depends on that: a delete of one row at a time would stop at i = 1 with one old row
            // still stored.
            db.deleteInspections(db.getAllInProInsQuestions1("pre").get(i));
        }
        db.addQuestions("pre", "c", "q", "[4]", "[]", "INSPECTOR");

        assertEquals(1, db.getAllInProInsQuestions1("pre").size());
        assertEquals("[4]", db.getAllInProInsQuestions1("pre").get(0).getComp_questions());
        // The "post" row written before the loop keeps its "[3]", so the delete is limited to the
        // key it was given.
        assertEquals("[3]", db.getAllInProInsQuestions1("post").get(0).getComp_questions());
    }
}
