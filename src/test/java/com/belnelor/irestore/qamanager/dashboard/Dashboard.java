package com.belnelor.irestore.qamanager.dashboard;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.FilterScreen;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.Main3Activity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.global.GlobalData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Reaching the dashboard as a user does (sign-in, then the screen it opens) and reading its job list. */
final class Dashboard {

    private Dashboard() {
    }

    /** The app's statics outlive a test; these are the ones the dashboard's start reads. */
    static void resetStatics() {
        // Only the statics the dashboard reads on start; filter selections are reset by
        // DashboardSteps.freshProcess.
        Global.currentLocation = null;
        GlobalData.mMapLatLong.clear();
        FilterScreen.fromFilter = false;
        InProgressActivity.fromInProSubmission = false;
    }

    /** Signs in on the sign-in screen and opens the dashboard it starts, once its first page is shown. */
    static JobListActivity open(String email, String password) {
        Main3Activity signIn = AppTestSupport.signIn(email, password);
        // getNextStartedActivity removes the intent it returns, so a second read after sign-in
        // gets null.
        return start(shadowOf(signIn).getNextStartedActivity());
    }

    static JobListActivity start(Intent intent) {
        return startController(intent).get();
    }

    static ActivityController<JobListActivity> startController(Intent intent) {
        // setup() takes the screen through create, start and resume before the load is awaited.
        ActivityController<JobListActivity> dashboard = Robolectric.buildActivity(JobListActivity.class, intent).setup();
        waitForLoad();
        return dashboard;
    }

    /** Until the job list's (or map's) request has been answered and its progress dialog closed. */
    static void waitForLoad() {
        // A null dialog counts as loaded, so this returns at once when no request has opened one
        // yet. waitForList in DashboardSteps instead waits for the dialog to exist first.
        AppTestSupport.waitFor(() -> Global.progress == null || !Global.progress.isShowing());
    }

    static RecyclerView list(JobListActivity dashboard) {
        return dashboard.findViewById(R.id.recycle_view);
    }

    /** The texts of the list's row at position, bound as the list binds it when scrolled to. */
    static List<String> row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Builds a holder of its own rather than reading the list's children, so the row is read
        // without any layout. The view type is asked per position, because rows may differ.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return texts(holder.itemView);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // INVISIBLE and GONE views both count as not shown, and their children are not searched.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped, so a blank field adds no "" entry and positions shift
        // accordingly.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    static SharedPreferences filterPrefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getString(R.string.preference_file_key_filters), Context.MODE_PRIVATE);
    }
}
