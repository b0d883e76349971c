/*
 * Drives the notification rule screen against stub servers that are started and stopped around
 * each test. Signing in as a supervisor opens the dashboard. The test waits there until the
 * dashboard has stored the user's rule id and the division choices in shared preferences, because
 * the rule screen opened next reads them. Helpers read the five summary labels, tick entries in
 * each choice dialog, and save through the action bar's next button. One test saves a changed rule
 * and sees it reloaded. The other points the stored rule id at one the backend lacks and checks
 * that the refusal leaves the screen and the stored choice as they were.
 */
package com.belnelor.irestore.qamanager.notifications;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.signIn;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.ManageNotificationActivity;
import com.belnelor.irestore.qamanager.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManageNotificationRulesTest {
    /**
     * Summary label ids in the order shown() returns them, so index 0 is the yellow card actions
     * and index 4 is the deficiency level that the assertions index into.
     */
    private static final int[] ROWS = {R.id.selectedYellowCardAction, R.id.selectedDivisionType,
            R.id.selectedDepartmentType, R.id.selectedNotificationType, R.id.selecteddeficiencyLevelType};

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /** The dashboard drawer's "Manage Notifications" screen. */
    private static ManageNotificationActivity openRules(JobListActivity home) {
        home.findViewById(R.id.notificationsBtn).performClick();
        // The click only records the intent, so the helper builds the activity from it and runs
        // setup, which takes it through create, start and resume.
        return Robolectric.buildActivity(ManageNotificationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String[] shown(ManageNotificationActivity screen) {
        String[] labels = new String[ROWS.length];
        // Each entry is the row's displayed text, for example the selected names joined with ", ".
        for (int i = 0; i < ROWS.length; i++) labels[i] = ((TextView) screen.findViewById(ROWS[i])).getText().toString();
        return labels;
    }

    /** Opens a choice's dialog, taps the named entries (each tap ticks or unticks one) and leaves with Back. */
    private static void toggle(ManageNotificationActivity screen, int row, String... names) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.problemtypeList);
        for (String name : names) {
            // Every entry whose name matches is clicked, so a name listed twice in the adapter
            // would be toggled twice.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((SelectFilterValues) list.getAdapter().getItem(i)).getName().equals(name)) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        // Cancelling stands in for Back. idle() then runs the posted work so the summary label is
        // updated before shown() reads it.
        dialog.cancel();
        idle();
    }

    /** Signs in and waits on the dashboard until it has made the user's first rule and read the rule choices. */
    private static JobListActivity dashboard() {
        JobListActivity home = Robolectric.buildActivity(JobListActivity.class,
                shadowOf(signIn("sam.super@example.com", "super123")).getNextStartedActivity()).setup().get();
        SharedPreferences prefs = prefs(home);
        // Both keys are empty until the dashboard's requests finish, so waitFor polls until each
        // one has a value.
        waitFor(() -> !prefs.getString("ruleId", "").isEmpty() && !prefs.getString("divisionsTypeArray", "").isEmpty());
        return home;
    }

    private static SharedPreferences prefs(Context context) {
        // Opens the same preferences file the app uses, named by the preference_file_key string.
        return context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    @Test
    public void storedRuleLoadsAndTheChosenRuleIsSavedAndKept() {
        JobListActivity home = dashboard();

        // The rule the dashboard made for the new user: everything, level 1, in-app only.
        ManageNotificationActivity screen = openRules(home);
        assertEquals("Deficiency Reported, Deficiency Updated, Inspection Submitted", shown(screen)[0]);
        assertEquals("North, South, Central", shown(screen)[1]);
        assertEquals("Gas, Electric, Water", shown(screen)[2]);
        assertEquals("In-app", shown(screen)[3]);
        assertEquals("Level 1", shown(screen)[4]);

        // Each toggle flips ticks. Yellow card loses "Inspection Submitted", leaving two actions.
        // Division keeps only North, and department keeps only Gas. In-app off and Email on leaves
        // "Email". Adding Level 3 to Level 1 gives "Level 1, Level 3".
        toggle(screen, R.id.yellowCardLayout, "Inspection Submitted");
        toggle(screen, R.id.divisionLayout, "South", "Central");
        toggle(screen, R.id.departmentLayout, "Electric", "Water");
        toggle(screen, R.id.notificationLayout, "In-app", "Email");
        toggle(screen, R.id.deficiencyLayout, "Level 3");
        String[] chosen = {"Deficiency Reported, Deficiency Updated", "North", "Gas", "Email", "Level 1, Level 3"};
        assertEquals(String.join("|", chosen), String.join("|", shown(screen)));

        screen.getActionBar().getCustomView().findViewById(R.id.nextBtn).performClick();
        // The screen finishes only after the save request answers, so the test polls instead of
        // checking at once.
        waitFor(screen::isFinishing);
        assertEquals("Notification settings saved", ShadowToast.getTextOfLatestToast());

        // Back on the screen, the rule the backend kept and sent back is the one shown.
        assertEquals(String.join("|", chosen), String.join("|", shown(openRules(home))));
    }

    @Test
    public void aRuleTheBackendDoesNotKnowIsRefusedAndTheScreenStays() {
        JobListActivity home = dashboard();
        // commit() writes synchronously, so the screen opened next already reads rule id 99.
        prefs(home).edit().putString("ruleId", "99").commit();
        ManageNotificationActivity screen = openRules(home);
        toggle(screen, R.id.deficiencyLayout, "Level 2");

        screen.getActionBar().getCustomView().findViewById(R.id.nextBtn).performClick();
        // The refusal toast appears only after the request fails asynchronously, so the test waits
        // for any toast before comparing its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Notification rule 99 not found", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("Level 1, Level 2", shown(screen)[4]);
        // The label shows the new Level 2, but the stored selection still holds its earlier value
        // "[1]".
        assertEquals("[1]", prefs(home).getString("selectedNotificationDeficiency", ""));
    }
}
