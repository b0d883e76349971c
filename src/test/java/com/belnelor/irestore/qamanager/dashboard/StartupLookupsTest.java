/*
 * Checks what the dashboard's first open loads in the background. Inspection types, people and
 * firms go into GlobalData and prefs, filter and notification settings come from Firebase into
 * prefs, and a default notification rule is created and announced in an alert. Each test resets
 * the servers, the dashboard statics and the four GlobalData name lists, because the waits below
 * treat a non-empty list as loaded. waitForLookups is the barrier a full test passes before
 * asserting, and ruleAlert picks the rule alert out of every dialog shown.
 */
package com.belnelor.irestore.qamanager.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Main3Activity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The lookups and the default notification rule the dashboard's first open makes. */
@RunWith(RobolectricTestRunner.class)
public class StartupLookupsTest {

    private static final String RULE_ALERT = "Notifications have been set to be received when any job is updated, "
            + "inspection submitted, deficiency raised and deficiency updated. You can change these settings any "
            + "time from \u2018Manage Notifications\u2019 screen by tapping Home.";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServers();
        Dashboard.resetStatics();
        // Fresh empty lists are needed because waitForLookups treats a non-empty list as loaded; a
        // list left over from an earlier test would end the wait too early.
        GlobalData.mSupfirstname = new ArrayList<>();
        GlobalData.mContractorFirstname = new ArrayList<>();
        GlobalData.mCrewLeaderFirstname = new ArrayList<>();
        GlobalData.mContractorFirmname = new ArrayList<>();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServers();
    }

    /**
     * Polls until every lookup has landed: one inspection-type key, the four name lists, the OQ
     * filter array and a non-empty ruleId.
     */
    private static void waitForLookups() {
        SharedPreferences prefs = Dashboard.prefs();
        AppTestSupport.waitFor(() -> prefs.contains("Targeted Inspection") && !GlobalData.mSupfirstname.isEmpty()
                && !GlobalData.mContractorFirstname.isEmpty() && !GlobalData.mCrewLeaderFirstname.isEmpty()
                && !GlobalData.mContractorFirmname.isEmpty() && prefs.contains("OQfilterTypesArray")
                && !prefs.getString("ruleId", "").isEmpty());
    }

    /** The latest alert that tells of the rule (the list's progress dialog is an AlertDialog too). */
    private static AlertDialog ruleAlert() {
        // found is overwritten on every match, so the last matching dialog in the shown list is
        // returned; the result is null when nothing matches.
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a null message into "null", so a dialog without a message
            // simply fails to match instead of throwing.
            if (dialog instanceof AlertDialog && RULE_ALERT.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    @Test
    public void theDashboardFetchesThePeopleFirmsTypesAndSettings() throws Exception {
        Dashboard.open(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        waitForLookups();
        SharedPreferences prefs = Dashboard.prefs();
        // Id maps are kept in a separate filter prefs file as JSON objects keyed by display name;
        // for example, a supervisor's name maps to 201 and a firm's name maps to 14.
        SharedPreferences filters = Dashboard.filterPrefs();

        assertEquals("it-pre", prefs.getString("Pre-construction Inspection", ""));
        assertEquals("it-tgt", prefs.getString("Targeted Inspection", ""));
        // The name lists keep the order in which the lookups return them; the crew leader list
        // starts with the placeholder entry "Select Crew Leader".
        assertEquals(Arrays.asList("Alice Admin", "Sam Super", "Sara Stone"), GlobalData.mSupfirstname);
        assertEquals(201, new JSONObject(filters.getString("mSupervisorNameIdMap", "")).getInt("Sam Super"));
        assertEquals(Arrays.asList("Connie Contractor", "Cody Builder", "Gina Granite"), GlobalData.mContractorFirstname);
        assertEquals(Arrays.asList("Select Crew Leader", "Carl Crew", "Cora Lead"), GlobalData.mCrewLeaderFirstname);
        assertEquals(Arrays.asList("Acme Paving", "Bay State Excavation", "Granite Utility Services"),
                GlobalData.mContractorFirmname);
        // Logos are stored as a JSON object from firm name to a URL made from the backend base URL
        // plus a relative path.
        assertEquals(AppTestSupport.backend.baseUrl() + "logos/12.png",
                new JSONObject(prefs.getString("contFirmLogo", "")).getString("Acme Paving"));
        assertEquals(14, new JSONObject(filters.getString("mContFirmNameIdMap", "")).getInt("Bay State Excavation"));

        // From Firebase: notification options, divisions, and the job and OQ filters in display order.
        assertEquals("Gas", Global.departmentHashMap.get("G"));
        // The department map goes from code to name, while the reverse deficiency map goes from
        // label back to its level id.
        assertEquals("1", Global.deficiencyHashMapReverse.get("Level 1"));
        assertEquals(3, new JSONArray(prefs.getString("mediumTypeArray", "")).length());
        assertEquals("Division", prefs.getString("divisionsTypeHeading", ""));
        // Arrays are stored as JSON array strings, so the exact text, order included, is compared.
        assertEquals("[\"North\",\"South\",\"Central\"]", prefs.getString("divisionsTypeArray", ""));
        assertEquals("Job Status", prefs.getString("filterHeading", ""));
        JSONArray jobFilters = new JSONArray(prefs.getString("filterTypesArray", ""));
        // Checking both the first entry and the fourth pins the order in which the job filters
        // were stored.
        assertEquals("Planned", jobFilters.getJSONObject(0).getString("displayName"));
        assertEquals("Completed", jobFilters.getJSONObject(3).getString("displayName"));
        assertEquals("Contractor Firm", new JSONArray(prefs.getString("OQfilterTypesArray", "")).getJSONObject(2).getString("displayName"));
    }

    @Test
    public void anAccountWithoutDivisionOrOqFilterHeadingsStillOpensTheDashboard() {
        // Removing both displayName nodes before the open takes away the headings. The wait below
        // then checks ruleId and filterTypesArray instead of calling waitForLookups, which would
        // also require OQfilterTypesArray.
        FirebaseDatabase account = FirebaseDatabase.getInstance("https://" + AppTestSupport.FIREBASE_DB + ".firebaseio.com");
        account.getReference("demo-utility/divisions/displayName").setValue(null);
        account.getReference("demo-utility/oqFilters/displayName").setValue(null);

        Dashboard.open(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        SharedPreferences prefs = Dashboard.prefs();
        AppTestSupport.waitFor(() -> !prefs.getString("ruleId", "").isEmpty() && prefs.contains("filterTypesArray"));

        // The job filter heading is still stored, so missing division and OQ headings do not stop
        // the other lookups.
        assertEquals("Job Status", prefs.getString("filterHeading", ""));
    }

    @Test
    public void theFirstOpenMakesTheDefaultRuleAndTellsTheUser() {
        Dashboard.open(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        waitForLookups();
        SharedPreferences prefs = Dashboard.prefs();

        // The default rule has id 1 and covers all divisions, departments and actions, deficiency
        // level 1 only and the in-app medium, with an empty action list.
        assertEquals("1", prefs.getString("ruleId", ""));
        assertEquals("1", prefs.getString("preferenceId", ""));
        assertEquals("[ALL]", prefs.getString("selectedNotificationDivision", ""));
        assertEquals("[ALL]", prefs.getString("selectedNotificationDepartment", ""));
        assertEquals("[1]", prefs.getString("selectedNotificationDeficiency", ""));
        assertEquals("[In-app]", prefs.getString("selectedNotificationMedium", ""));
        assertEquals("[ALL]", prefs.getString("selectedNotificationActions", ""));
        assertEquals("[]", prefs.getString("actionsListJSON", ""));

        AlertDialog alert = ruleAlert();
        assertTrue(alert.isShowing());
        // counter reads 1 while the alert is showing and drops to 0 once its positive button is
        // clicked.
        assertEquals(1, prefs.getInt("counter", 0));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's handlers run before the prefs are read again.
        AppTestSupport.idle();
        assertEquals(0, prefs.getInt("counter", 0));
    }

    @Test
    public void anAlertLeftOpenShowsAgainOnTheNextOpenWhichMakesNoNewRule() {
        Dashboard.open(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        waitForLookups();
        AlertDialog first = ruleAlert();
        SharedPreferences prefs = Dashboard.prefs();
        // After the first open the alert is left unanswered, with counter still 1.
        assertEquals(1, prefs.getInt("counter", 0));

        // The app's next start: the stored sign-in goes straight to the dashboard.
        GlobalData.mSupfirstname = new ArrayList<>();
        // Building the sign-in screen with no intent acts as a fresh launch; the stored sign-in
        // makes it start the job list, whose intent opens the dashboard again.
        Main3Activity start = Robolectric.buildActivity(Main3Activity.class).setup().get();
        Dashboard.start(shadowOf(start).getNextStartedActivity());
        waitForLookups();

        AlertDialog again = ruleAlert();
        // The alert is a new dialog object, counter now reads 0 and ruleId is still 1, so the
        // second open shows the message again without making another rule.
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        assertEquals(0, prefs.getInt("counter", 0));
        assertEquals("1", prefs.getString("ruleId", ""));
    }
}
