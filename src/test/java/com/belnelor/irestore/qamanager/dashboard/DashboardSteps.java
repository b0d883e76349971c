package com.belnelor.irestore.qamanager.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.FilterScreen;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewJobFragmentDetails;
import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.global.GlobalData;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Steps the dashboard tests share: signing in to the dashboard, reading its rows, using list dialogs. */
final class DashboardSteps {

    private DashboardSteps() {
    }

    /** Signs in on the sign-in screen and starts the dashboard it opens; waits for the first page. */
    static ActivityController<JobListActivity> openDashboard(String email, String password) {
        // Runs before sign-in, so neither the sign-in nor the dashboard sees filters or look-ups
        // left by an earlier test.
        freshProcess();
        Intent dashboard = shadowOf(AppTestSupport.signIn(email, password)).getNextStartedActivity();
        ActivityController<JobListActivity> controller = launch(JobListActivity.class, dashboard);
        waitForList();
        // The location permission request it started is not one of the screens the tests follow.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            continue;
        }
        return controller;
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next, where a device starts a new
     * process: the filters and look-ups held in memory are emptied as a new process has them.
     */
    static void freshProcess() {
        FilterScreen.selectedFilterJobStatus = new ArrayList<>();
        FilterScreen.selectedFilterJobTypes = new ArrayList<>();
        FilterScreen.selectedTownNames = new ArrayList<>();
        FilterScreen.selectedDivisionNames = new ArrayList<>();
        FilterScreen.selectedInspectorNames = new ArrayList<>();
        FilterScreen.selectedInspectorNamesToShow = new ArrayList<>();
        FilterScreen.selectedSupervisorNames = new ArrayList<>();
        FilterScreen.selectedSupervisorNamesToShow = new ArrayList<>();
        FilterScreen.selectedContractorsNames = new ArrayList<>();
        FilterScreen.selectedContractorsNamesToShow = new ArrayList<>();
        GlobalData.mSupervisorList = new ArrayList<>();
        GlobalData.mContractorList = new ArrayList<>();
        GlobalData.mContractorFirstname = new ArrayList<>();
        GlobalData.mContractorFirmList = new ArrayList<>();
    }

    /** Starts the screen this intent names, as the system does for startActivity. */
    static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        // An intent that is null or names another screen fails here, naming both. A tap that
        // started nothing is reported instead of failing later inside Robolectric.
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Lets work the screen posted while starting run before the caller looks at it.
        AppTestSupport.idle();
        return controller;
    }

    /** The screen this activity started last, started. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return launch(type, shadowOf(from).getNextStartedActivity()).get();
    }

    /** Waits until the list's progress dialog is gone, i.e. the server's answer is shown. */
    static void waitForList() {
        // Requires the dialog to have existed. Before the first request it is null and this keeps
        // waiting, so a list still loading is never read as empty.
        AppTestSupport.waitFor(() -> com.belnelor.irestore.qamanager.Application.Global.progress != null
                && !com.belnelor.irestore.qamanager.Application.Global.progress.isShowing());
    }

    /** The job names of the rows the list shows, top first. */
    static List<String> rows() {
        RecyclerView list = ViewJobFragmentDetails.jobsListView;
        // A RecyclerView only has children for rows that fit the laid-out height. 40000 pixels
        // tall lets every row of a page become a child; rows past that height would be left out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must hold a TextView with id ticket, or this throws.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.ticket)).getText().toString());
        }
        return names;
    }

    /** Taps the row of the job with this name. */
    static void tapRow(String jobName) {
        // Valid as a child index because rows() lays the list out and reads its children in the
        // same order. With duplicate names the first row is tapped.
        int position = rows().indexOf(jobName);
        if (position < 0) {
            throw new AssertionError(jobName + " not listed");
        }
        ViewJobFragmentDetails.jobsListView.getChildAt(position).performClick();
        AppTestSupport.idle();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the rows of the latest list dialog with these names. */
    static Dialog tick(String... names) {
        Dialog dialog = latestDialog();
        ListView list = dialog.findViewById(R.id.list);
        for (String name : names) {
            int position = -1;
            // No break, so with duplicate names the last matching position is clicked.
            for (int i = 0; i < list.getCount(); i++) {
                if (((SelectFilterValues) list.getItemAtPosition(i)).getName().equals(name)) {
                    position = i;
                }
            }
            if (position < 0) {
                throw new AssertionError(name + " not offered in " + ((TextView) dialog.findViewById(R.id.dialogTitle)).getText());
            }
            // Names are clicked in the order given, one click each; a name given twice is clicked
            // twice.
            list.performItemClick(null, position, position);
        }
        return dialog;
    }

    /** The Back key on a dialog (its key listener sees it first; otherwise it cancels the dialog). */
    static void back(Dialog dialog) {
        // A Dialog starts tracking Back on key down and acts on key up, so both events are needed
        // for the listener or the cancel to run.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
    }

    /** Taps a row of the filter screen and waits for the dialog it opens (after a fetch, if any). */
    static Dialog openRow(Activity screen, int rowId) {
        // Taken before the tap so the wait needs a new dialog object. An earlier dialog still
        // showing does not end it.
        Dialog before = latestDialog();
        screen.findViewById(rowId).performClick();
        AppTestSupport.waitFor(() -> latestDialog() != before && latestDialog().isShowing());
        return latestDialog();
    }

    /** Whether the screen (its views and action bar) shows this text. */
    static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Hidden subtrees are not searched, so text on a closed drawer or a gone view is not
        // found.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Whole-text, exact match; a text that only contains the string does not count.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
