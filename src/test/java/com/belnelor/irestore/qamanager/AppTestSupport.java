package com.belnelor.irestore.qamanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.belnelor.irestore.qamanager.Application.Global;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backendstub.BackendServer;
import backendstub.FirebaseSync;

/**
 * Runs the app's servers for a test: the backend stand-in on its data file and a fresh Firebase
 * stand-in seeded from its data file, with the cloud-function stand-in (FirebaseSync) running on it.
 */
public final class AppTestSupport {

    public static final String ADMIN = "alice.admin@example.com";
    public static final String ADMIN_PASSWORD = "admin123";
    public static final String FIREBASE_DB = "irestore-qa-manager-prod";
    public static final String ACCOUNT_KEY = "demo-utility";

    public static BackendServer backend;

    private AppTestSupport() {
    }

    public static BackendServer startServers() throws IOException {
        // Clears Firebase state an earlier test left, so each test starts from the seed.
        FirebaseDatabase.clearAllForTests();
        // Port 0 takes a free port; the app is pointed at whatever baseUrl reports.
        backend = BackendServer.start(BackendServer.DEFAULT_DATA, 0);
        // Must come before any screen makes a call.
        Global.setBackend(backend.baseUrl());
        // Seeded before the sync is started on it.
        FirebaseSync.seed(FirebaseSync.DEFAULT_DATA);
        FirebaseSync.start(backend, FIREBASE_DB, ACCOUNT_KEY);
        // Runs work posted during startup before the test goes on.
        idle();
        return backend;
    }

    public static void stopServers() {
        if (backend != null) {
            backend.stop();
            // Cleared so a second stop does nothing.
            backend = null;
        }
    }

    /** Signs in on the sign-in screen as a user does, and returns that screen once it has moved on. */
    public static Main3Activity signIn(String email, String password) {
        Main3Activity signIn = Robolectric.buildActivity(Main3Activity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.signInEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.signInPassword)).setText(password);
        signIn.findViewById(R.id.signInBtn).performClick();
        // The screen finishes once it moves on, which covers the network round trip.
        waitFor(signIn::isFinishing);
        return signIn;
    }

    /** Runs the main looper until the condition holds, letting network answers arrive meanwhile. */
    public static void waitFor(BooleanSupplier condition) {
        // A 15-second ceiling turns a condition that never holds into a failure rather than a
        // hang.
        long end = System.currentTimeMillis() + 15000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // The real sleep lets server threads answer; idle then runs the callbacks they
                // posted to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
