package com.belnelor.irestore.qamanager.jobdetail;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.signIn;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.ViewJobFragmentDetails;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The way a user reaches a job: sign in, the job list, a tap on the job's row. */
final class JobScreens {

    /**
     * Static helpers only; never instantiated.
     */
    private JobScreens() {
    }

    /** Signs in and opens the job list the sign-in screen starts, once its rows are in. */
    static JobListActivity openList(String email, String password) {
        signIn(email, password);
        return listFrom(nextScreen());
    }

    /**
     * Returns only once the static jobsListView has an adapter with at least one row. A user with
     * no jobs never satisfies the wait.
     */
    static JobListActivity listFrom(Intent intent) {
        JobListActivity list = start(intent, JobListActivity.class);
        waitFor(() -> ViewJobFragmentDetails.jobsListView != null
                && ViewJobFragmentDetails.jobsListView.getAdapter() != null
                && ViewJobFragmentDetails.jobsListView.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Taps the list row showing the job's name and opens the screen the row starts. */
    static DetailViewActivity openJob(JobListActivity list, String jobName) {
        // The user granted location when the list asked for it; the job's map needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        RecyclerView rows = ViewJobFragmentDetails.jobsListView;
        // A RecyclerView makes row views only when laid out. Only rows that fit in the laid-out
        // height (at most 6000 px) can be found.
        layOut(rows);
        View row = null;
        // Stops at the first row that has a view showing the job's name.
        for (int i = 0; i < rows.getChildCount() && row == null; i++) {
            if (hasText(rows.getChildAt(i), jobName)) {
                row = rows.getChildAt(i);
            }
        }
        assertNotNull("no row for " + jobName, row);
        row.performClick();
        idle();
        DetailViewActivity detail = start(nextScreen(), DetailViewActivity.class);
        idle();
        return detail;
    }

    /** The next screen the app starts, once it has; permission requests are passed over. */
    static Intent nextScreen() {
        // One-element array so the lambda can hand the intent out.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes each intent it returns. Intents with no component, such
        // as permission requests, are consumed and skipped here.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        return started[0];
    }

    static <T extends Activity> T start(Intent intent, Class<T> type) {
        assertNotNull("nothing was started", intent);
        // Fails naming the class that was actually started, instead of building the wrong screen.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void layOut(View view) {
        // A fixed 1080 px width and up to 6000 px of height, whatever the device configuration is.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    static boolean hasText(View view, String text) {
        // contentEquals compares the text of any CharSequence, styled or not; the match is exact
        // and case-sensitive.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Writes JSON at a path of the account's Firebase database, as the app's other screens or the server do. */
    @SuppressWarnings("unchecked")
    static void put(String path, String json) {
        // Gson parses leniently, so tests may write single-quoted or unquoted JSON. Every path
        // sits under demo-utility/.
        FirebaseDatabase.getInstance("https://irestore-qa-manager-prod.firebaseio.com").getReference("demo-utility/" + path)
                .setValue(new Gson().fromJson(json, Map.class));
        idle();
    }

    /**
     * idle() lets the single-value callback run first. The result is null for a missing path, and
     * also when the read is cancelled, because onCancelled sets nothing.
     */
    static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance("https://irestore-qa-manager-prod.firebaseio.com").getReference("demo-utility/" + path)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        idle();
        return value[0];
    }
}
