/*
 * Walks the launch path end to end and prints each screen's visible text rather than asserting on
 * it, so the printed output is the check. Each screen is built from the intent the previous one
 * started, and the main looper is idled or advanced between steps so posted work, delayed work and
 * network answers land before the texts are read.
 */
package com.belnelor.irestore.qamanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.Application.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user does: the backend stand-in on stubs/backendstub/backend-data.json and the
 * Firebase stand-in seeded, then the launcher's SplashScreen, the sign-in it opens (as
 * alice.admin@example.com) and the dashboard with its job list. Prints what each screen shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Before
    public void start() throws Exception {
        AppTestSupport.startServers();
    }

    @After
    public void stop() {
        AppTestSupport.stopServers();
    }

    @Test
    public void run() {
        System.out.println("Backend stand-in: " + AppTestSupport.backend.baseUrl() + " on stubs/backendstub/backend-data.json");
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        print("SplashScreen", splash);
        // The looper's clock is advanced three seconds so work the splash screen scheduled within
        // that time runs, and only then is the activity it started taken from its shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(splash).getNextStartedActivity();

        // Building the sign-in from that intent keeps whatever extras the splash screen put on it.
        Main3Activity signIn = Robolectric.buildActivity(Main3Activity.class, next).setup().get();
        print("Sign-in (" + next.getComponent().getShortClassName() + ")", signIn);
        ((EditText) signIn.findViewById(R.id.signInEmail)).setText(AppTestSupport.ADMIN);
        ((EditText) signIn.findViewById(R.id.signInPassword)).setText(AppTestSupport.ADMIN_PASSWORD);
        System.out.println("  signs in as " + AppTestSupport.ADMIN);
        signIn.findViewById(R.id.signInBtn).performClick();
        // Sign-in waits on a network answer, so the test polls until the screen finishes and then
        // takes the intent it started.
        AppTestSupport.waitFor(signIn::isFinishing);
        next = shadowOf(signIn).getNextStartedActivity();

        JobListActivity dashboard = Robolectric.buildActivity(JobListActivity.class, next).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.recycle_view);
        // Rows are read only once the adapter has items and the progress dialog is gone; the half
        // second after that lets layout settle.
        AppTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 0 && !Global.progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        print("Dashboard (" + next.getComponent().getShortClassName() + ", List View)", dashboard);
        System.out.println("  the whole job list (" + list.getAdapter().getItemCount() + " jobs, as it shows them when scrolled):");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView lays out only the rows that fit on screen, so each position is bound to
            // a fresh holder by hand to print the whole list; view type 0 is passed for every row.
            RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(row, i);
            System.out.println("    " + (i + 1) + ". " + String.join(" | ", texts(row.itemView)));
        }
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // Opened without animation, so a short idle is enough for the panel to show.
        drawer.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("  drawer (swiped open):");
        // DrawerLayout keeps the main content as its first child and the drawer after it, so child
        // 1 is the panel.
        for (String text : texts(drawer.getChildAt(1))) {
            System.out.println("    " + text);
        }
    }

    private static void print(String screen, Activity activity) {
        // Drained first so text set by posted work is on screen before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + screen);
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        // Only the latest dialog is printed, and only while it shows; the toast is the latest of
        // the whole run, so it may come from an earlier screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                System.out.println("    " + text);
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The texts of the visible views under view, in layout order; an empty field shows its hint. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so nothing below it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String text = t.getText().toString().trim();
            if (text.isEmpty() && t instanceof EditText && t.getHint() != null) {
                text = "[" + t.getHint() + "]";
            }
            if (!text.isEmpty()) {
                // Newlines become spaces so each text prints on one line.
                out.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                out.add("row on screen " + (i + 1) + ": " + String.join(" | ", texts(list.getChildAt(i))));
            }
            // Returning here keeps the rows from being listed again by the ViewGroup branch below,
            // since a RecyclerView is also a ViewGroup.
            return out;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
