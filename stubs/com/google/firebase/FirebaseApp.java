/* Stand-in for FirebaseApp (not served here): holds the application context the other Firebase
   stand-ins read their settings and stored ids from. The real SDK starts itself from a content
   provider before Application.onCreate; this one takes the running Application from
   ActivityThread (set before onCreate, also under Robolectric), or the context given to
   initializeApp. */
package com.google.firebase;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different context replaces the default app here; Firebase keeps the first one.
        if (defaultApp == null || defaultApp.context != app) defaultApp = new FirebaseApp(app);
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        Application current = ActivityThread.currentApplication();
        if (current != null) return initializeApp(current);
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
