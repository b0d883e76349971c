/* Stand-in for Firebase Instance ID's FirebaseInstanceId (not served here; there is no FCM server
   to register with): the instance id and the push token are made locally from random bytes on
   first use and kept in the app's private preferences, so they last as long as the install. When
   the token is first made, the app's FirebaseInstanceIdService is started, as the real SDK does. */
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    static final String TOKEN_REFRESH_ACTION = "com.google.firebase.INSTANCE_ID_EVENT";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final SharedPreferences prefs;

    private FirebaseInstanceId(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    /**
     * This stub makes a new object on each call, while Firebase keeps one instance per app.
     */
    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public synchronized String getId() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = random(16);
            prefs.edit().putString("id", id).commit();
        }
        return id;
    }

    public synchronized String getToken() {
        String token = prefs.getString("token", null);
        if (token == null) {
            token = getId() + ":APA91b" + random(105);
            prefs.edit().putString("token", token).commit();
            try {
                context.startService(new Intent(TOKEN_REFRESH_ACTION).setPackage(context.getPackageName()));
            } catch (IllegalStateException | SecurityException e) {
                // Not allowed to start a service now (app in background): the token stays stored.
            }
        }
        return token;
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
