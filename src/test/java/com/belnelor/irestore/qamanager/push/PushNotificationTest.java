/*
 * Robolectric tests of how a data push becomes a notification, and of which screen tapping it
 * opens. setUp signs in as an admin and keeps a Database reference under the account key, where
 * tests write the deficiency or inspection a push refers to. receive() passes the message straight
 * to MyFirebaseMessagingService and returns the one notification it posts. openNotification()
 * starts NotificationActivity from the notification's saved intent, lets it run and finish, and
 * returns the activity it started, or null if it started none. open() checks that activity's class
 * and builds it. Job pushes skip NotificationActivity and open DetailViewActivity directly.
 */
package com.belnelor.irestore.qamanager.push;

import static com.belnelor.irestore.qamanager.AppTestSupport.ACCOUNT_KEY;
import static com.belnelor.irestore.qamanager.AppTestSupport.ADMIN;
import static com.belnelor.irestore.qamanager.AppTestSupport.ADMIN_PASSWORD;
import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.signIn;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.DetailDeficiencyActivity;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.MyFirebaseMessagingService;
import com.belnelor.irestore.qamanager.NotificationActivity;
import com.belnelor.irestore.qamanager.PreconstructionActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.inspections.Flow;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /**
     * Used as the database key of the written record and as the push's "id", so the two must
     * match.
     */
    private static final String DEF_ID = "DEF_6175550101_101500";
    private static final String INS_ID = "INS_6175550103_090000";

    private Application app;
    /**
     * Records written under this reference are what the opened screens read back.
     */
    private DatabaseReference account;

    @Before
    public void setUp() throws Exception {
        startServers();
        app = RuntimeEnvironment.getApplication();
        account = FirebaseDatabase.getInstance("https://irestore-qa-manager-prod.firebaseio.com").getReference(ACCOUNT_KEY);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        signIn(ADMIN, ADMIN_PASSWORD);
        // Drops activities started during sign-in, so later getNextStartedActivity calls see only
        // what the test triggers; the assertNull checks rely on this.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /** A deficiency as ReportDeficiencyActivity writes it, with the back end's resolution status. */
    private static Map<String, Object> deficiency(int status) {
        Map<String, Object> d = new HashMap<>();
        d.put("deficiencyId", DEF_ID);
        d.put("jobId", "JOB_1001");
        d.put("jobName", "Main St gas main replacement");
        d.put("jobNumber", "WO-1001");
        d.put("jobType", "Planned");
        d.put("deficiencyLevel", 2);
        d.put("deficiencyType", "Material");
        d.put("description", "Backfill not compacted");
        d.put("workStop", false);
        d.put("status", status);
        d.put("isActive", true);
        d.put("version", 1);
        d.put("dateCreated", "2026-11-20T15:15:00.000Z");
        d.put("dateModified", "2026-11-20T15:15:00.000Z");
        d.put("displayTimestamp", "2026-11-20T15:15:00.000Z");
        // Only the first name is set; the detail screen's crew field shows just that.
        d.put("crewLeader", map("firstName", "Carl", "lastName", "", "email", "", "phone", "", "userId", 0));
        d.put("address", map("city", "Boston", "state", "MA", "userAddress", "12 Main St, Boston, MA",
                "resolvedAddress", "12 Main St, Boston, MA"));
        // GeoJSON order: longitude first, then latitude.
        d.put("loc", map("type", "Point", "coordinates", Arrays.asList(-71.0589, 42.3601)));
        return d;
    }

    /**
     * Reads the arguments as key, value pairs; a later duplicate key overwrites an earlier one. An
     * odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
     * ClassCastException.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Hands the message to the app's messaging service and returns the notification it posts. */
    private Notification receive(String... data) {
        // Built by hand, so no message goes through FCM.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("qam@fcm.googleapis.com");
        // Data pairs are read two at a time as in map(); an odd count throws.
        for (int i = 0; i < data.length; i += 2) builder.addData(data[i], data[i + 1]);
        // setupService creates the service, so onMessageReceived runs on a service that has gone
        // through onCreate.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(builder.build());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Exactly one notification must be posted; a second one, or none, fails here.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    private static Intent tapIntent(Notification n) {
        // The shadow PendingIntent keeps the intent it would launch, which lets tests open its
        // target without a real tap.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    /** Opens the notification's screen and returns the screen it forwards to. */
    private Intent openNotification(Notification n) {
        Activity trampoline = Robolectric.buildActivity(NotificationActivity.class, tapIntent(n)).setup().get();
        // Advances main-looper time by 2000 ms, so work the trampoline posts with a delay up to
        // that long has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        waitFor(trampoline::isFinishing);
        idle();
        // Null when the trampoline finished without starting anything.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void deficiencyPushOpensThatDeficiency() {
        // Status 1, an unresolved deficiency.
        account.child("deficiencies").child(DEF_ID).setValue(deficiency(1));
        Notification n = receive("type", "DEFICIENCY", "id", DEF_ID, "jobId", "JOB_1001",
                "message", "Level 2 deficiency reported on Main St gas main replacement");
        assertEquals("Level 2 deficiency reported on Main St gas main replacement",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("CHANNEL_ID", n.getChannelId());
        // Android 12 and later refuse a PendingIntent with no mutability flag (targetSdk 34).
        assertTrue(shadowOf(n.contentIntent).isImmutable());

        DetailDeficiencyActivity detail = open(openNotification(n), DetailDeficiencyActivity.class);
        TextView contractor = detail.findViewById(R.id.Contractor_name);
        // The contractor name is not in the deficiency written above, so it arrives later; this
        // polls until the field has text.
        waitFor(() -> contractor.getText().length() > 0);
        assertEquals("Acme Paving", contractor.getText().toString());
        assertEquals("Main St gas main replacement", ((TextView) detail.findViewById(R.id.jobNameEdit)).getText().toString());
        assertEquals("Backfill not compacted", ((EditText) detail.findViewById(R.id.description_text)).getText().toString());
        assertEquals("Carl", ((EditText) detail.findViewById(R.id.crew_name_view)).getText().toString());
        assertEquals("Unresolved", ((TextView) detail.findViewById(R.id.defStatusValue)).getText().toString());
    }

    @Test
    public void resolvedDeficiencyOpensOnceAsResolved() {
        // Status 0 with a comment, which the detail screen shows as resolved.
        Map<String, Object> resolved = deficiency(0);
        resolved.put("comment", "Re-compacted and patched");
        account.child("deficiencies").child(DEF_ID).setValue(resolved);
        Notification n = receive("type", "DEFICIENCY", "id", DEF_ID, "jobId", "JOB_1001", "message", "Deficiency resolved");
        DetailDeficiencyActivity detail = open(openNotification(n), DetailDeficiencyActivity.class);
        assertEquals("Resolved", ((TextView) detail.findViewById(R.id.defStatusValue)).getText().toString());
        assertEquals("Re-compacted and patched", ((EditText) detail.findViewById(R.id.defComments_text)).getText().toString());

        // A later change to the deficiency (an edit of its description) does not open the screen again.
        account.child("deficiencies").child(DEF_ID).updateChildren(map("description", "Compacted and re-paved"));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void inspectionPushOpensThatInspection() {
        // The single compliance question the screen must list.
        Map<String, Object> question = map("displayName", "Permit posted on site", "name", "permitPosted", "response", "true");
        account.child("inspections").child(INS_ID).setValue(map("inspectionId", INS_ID, "inspectionType", "preConstruction",
                "jobId", "JOB_1001", "jobName", "Main St gas main replacement", "schemaVersion", "1.0.0",
                "dateCreated", "2026-11-20T14:00:00.000Z", "displayTimestamp", "2026-11-20T14:00:00.000Z",
                "submittedBy", map("email", "ian.inspect@example.com", "name", "Ian Inspect"),
                "complianceQuestions", map("displayName", "Compliance Questions", "questions", Arrays.asList(question))));
        Notification n = receive("type", "INSPECTION", "id", INS_ID, "jobId", "JOB_1001",
                "message", "Pre-construction inspection submitted for Main St gas main replacement");
        // The tap intent's "message" extra is "Pre" for a preConstruction inspection, not the
        // push's own text.
        assertEquals("Pre", tapIntent(n).getStringExtra("message"));

        PreconstructionActivity screen = open(openNotification(n), PreconstructionActivity.class);
        ListView questions = screen.findViewById(R.id.list_view);
        // The list is filled asynchronously; this waits for the one question row.
        waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 1);
        assertEquals("Pre-construction Inspection", ((TextView) screen.findViewById(R.id.pre_cons_textView)).getText().toString());
        TextView row = questions.getAdapter().getView(0, null, questions).findViewById(R.id.question);
        assertEquals("Permit posted on site", row.getText().toString());
        // Opened from a push, the button must not read "Submit".
        assertNotEquals("Submit", ((TextView) screen.findViewById(R.id.edit_text)).getText().toString());
        // Clears the screen just opened, so the assertNull below only sees activities started by
        // the comment change.
        shadowOf(app).clearNextStartedActivities();
        account.child("inspections").child(INS_ID).child("inspectionComment").setValue("Permit photographed");
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreadableTargetOpensNothing() {
        // Nothing is written under DEF_ID in this test, so the trampoline has no record to open
        // and finishes without starting a screen.
        Notification gone = receive("type", "DEFICIENCY", "id", DEF_ID, "jobId", "JOB_1001", "message", "Deficiency deleted");
        assertNull(openNotification(gone));
    }

    @Test
    public void jobPushOpensTheJob() {
        // The user had opened another job (Random, WO-1003) before the push came.
        Flow.openJob(new Intent(app, JobListActivity.class), "Broadway leak repair");
        Notification n = receive("type", "JOB", "id", "JOB_1001", "message", "You were assigned to Main St gas main replacement");
        Intent tap = tapIntent(n);
        // The tap intent targets the job screen directly, carrying the job id in the
        // "notification" extra.
        assertEquals(DetailViewActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("JOB_1001", tap.getStringExtra("notification"));
        DetailViewActivity job = Robolectric.buildActivity(DetailViewActivity.class, tap).setup().get();
        // Waits until the job screen has built its address view, which the following reads need.
        waitFor(() -> job.findViewById(R.id.address) != null);
        assertEquals("Main St gas main replacement", ((TextView) job.findViewById(R.id.address)).getText().toString());
        assertEquals("WO-1001", ((TextView) job.findViewById(R.id.jobNumberEdit)).getText().toString());
        assertEquals("Planned", ((TextView) job.findViewById(R.id.jobTypeValue)).getText().toString());
    }

    /**
     * Fails if the started activity is of another class, and throws NullPointerException if
     * nothing was started.
     */
    private <T extends Activity> T open(Intent next, Class<T> screen) {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
