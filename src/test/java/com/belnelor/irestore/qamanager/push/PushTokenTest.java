/*
 * Robolectric tests that the app keeps its current FCM token under "pushNotificationToken" in its
 * preference file. The first test checks the store made at start, and again after a second
 * onCreate once "firebaseDb" is set. The second test clears Firebase's instance-id preferences so
 * getToken gives a new token. It checks that this starts MyFirebaseInstanceIDService, runs that
 * service, and expects the new token to be stored. Both tests first idle so the application's
 * start-up work has finished.
 */
package com.belnelor.irestore.qamanager.push;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belnelor.irestore.qamanager.MyFirebaseApp;
import com.belnelor.irestore.qamanager.MyFirebaseInstanceIDService;
import com.belnelor.irestore.qamanager.R;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    @Test
    public void appStoresItsTokenAtEachStart() {
        idle();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs().getString("pushNotificationToken", null));

        // A later start, signed in (the account's database is known): the token is stored again.
        prefs().edit().putString("firebaseDb", "irestore-qa-manager-prod").remove("pushNotificationToken").commit();
        ((MyFirebaseApp) app).onCreate();
        idle();
        assertEquals(token, prefs().getString("pushNotificationToken", null));
    }

    @Test
    public void refreshedTokenReplacesTheStoredOne() {
        idle();
        prefs().edit().remove("pushNotificationToken").commit();
        // Drains the services recorded so far, so the next getNextStartedService returns only the
        // one started by the refresh.
        while (shadowOf(app).getNextStartedService() != null) {
        }

        // FCM drops the old registration: the refresh event goes to the app's instance-id service.
        app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE).edit().clear().commit();
        String fresh = FirebaseInstanceId.getInstance().getToken();
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals(MyFirebaseInstanceIDService.class.getName(),
                app.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        // Robolectric records started services but does not run them, so the service is created
        // and its start command is run here.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);

        assertEquals(fresh, prefs().getString("pushNotificationToken", null));
    }
}
