/*
 * Drives the app's launch path under Robolectric. The splash screen hands off to the sign-in
 * screen after its timer. A submitted sign-in either shows a field or server error, or finishes
 * into the job list, and a stored sign-in skips the form entirely. Before each test the servers
 * are started and the dashboard statics are cleared, so prefs and static state from an earlier
 * test cannot leak in. signInScreen and submit are the shared steps the tests chain in order.
 */
package com.belnelor.irestore.qamanager.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.Main3Activity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The launcher's splash, then the sign-in, then the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // The sign-in and job list results depend on these servers, so they must be running before
        // any activity is built; stopServers in tearDown pairs with this call.
        AppTestSupport.startServers();
        // Runs before every test so that state an earlier test left in statics cannot change this
        // test's outcome.
        Dashboard.resetStatics();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServers();
    }

    /**
     * Reaches the sign-in screen the way a launch does. Idling 2900 ms and then 100 ms pins the
     * splash delay: nothing has started at 2.9 s, but by 3.0 s the splash is finishing and has
     * started the sign-in activity. That intent is reused to build the activity, so its extras
     * match.
     */
    private static Main3Activity signInScreen() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Main3Activity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Main3Activity.class, next).setup().get();
    }

    /**
     * Fills both fields and clicks the button. Any outcome that needs a server reply arrives
     * later, so callers poll with AppTestSupport.waitFor instead of asserting at once.
     */
    private static void submit(Main3Activity signIn, String email, String password) {
        ((EditText) signIn.findViewById(R.id.signInEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.signInPassword)).setText(password);
        signIn.findViewById(R.id.signInBtn).performClick();
    }

    @Test
    public void splashOpensSignInAndGoodCredentialsReachTheDashboard() {
        Main3Activity signIn = signInScreen();
        submit(signIn, AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        // The sign-in screen finishes only after the server has answered, so the test polls
        // isFinishing before it reads the next started activity.
        AppTestSupport.waitFor(signIn::isFinishing);

        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(JobListActivity.class.getName(), next.getComponent().getClassName());
        // A good sign-in stores the user id, the account key and the admin flag in the dashboard
        // prefs; the empty and false defaults make a missing key fail the comparison.
        assertEquals("101", Dashboard.prefs().getString("userID", ""));
        assertEquals("demo-utility", Dashboard.prefs().getString("accountKey", ""));
        assertTrue(Dashboard.prefs().getBoolean("isAdmin", false));

        // The intent the sign-in started is what builds the dashboard, so the job list sees the
        // same extras; this admin is expected to see 12 jobs.
        JobListActivity dashboard = Dashboard.start(next);
        assertEquals("Alice Admin", ((TextView) dashboard.findViewById(R.id.user_name)).getText().toString());
        assertEquals(12, Dashboard.list(dashboard).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsItsErrorAndStays() {
        Main3Activity signIn = signInScreen();
        EditText email = signIn.findViewById(R.id.signInEmail);
        EditText password = signIn.findViewById(R.id.signInPassword);
        TextView error = signIn.findViewById(R.id.signInError);

        // The email-required error is asserted straight after the click with no wait, so it must
        // be set synchronously on the field.
        submit(signIn, "", "");
        assertEquals(signIn.getString(R.string.sign_in_email_required), email.getError().toString());

        submit(signIn, AppTestSupport.ADMIN, "");
        assertEquals(signIn.getString(R.string.sign_in_password_required), password.getError().toString());

        // A wrong password needs the server's reply, so the test waits for the error view to
        // appear; afterwards the button is enabled again so the user can retry.
        submit(signIn, AppTestSupport.ADMIN, "wrong-password");
        AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Invalid email or password.", error.getText().toString());
        assertTrue(signIn.findViewById(R.id.signInBtn).isEnabled());

        // With the servers stopped, the same good credentials fail with the generic sign_in_failed
        // text instead of a server message. Hiding the error first makes the wait detect this new
        // display rather than the one already showing.
        AppTestSupport.stopServers();
        error.setVisibility(View.GONE);
        submit(signIn, AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        AppTestSupport.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(signIn.getString(R.string.sign_in_failed), error.getText().toString());

        // After all four attempts the screen is still open, has started nothing and has left no
        // auth token in the prefs.
        assertFalse(signIn.isFinishing());
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertEquals("", Dashboard.prefs().getString("authToken", ""));
    }

    @Test
    public void aStoredSignInGoesStraightToTheDashboard() {
        // Consuming the intent that this sign-in started keeps it from being mistaken for the one
        // checked below.
        shadowOf(AppTestSupport.signIn(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD)).getNextStartedActivity();
        // With a sign-in already stored, the sign-in screen finishes itself at once and forwards
        // to the job list.
        Main3Activity again = signInScreen();
        assertTrue(again.isFinishing());
        assertEquals(JobListActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
