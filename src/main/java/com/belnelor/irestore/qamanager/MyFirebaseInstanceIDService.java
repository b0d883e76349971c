/*
 * Stores a refreshed messaging token under pushNotificationToken in the shared preference file.
 * MyFirebaseApp writes the same key, so whichever write runs last wins.
 */
package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    @Override
    public void onTokenRefresh() {
        // Called when the token is created or changes; commit() writes synchronously before the
        // final log line.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        Log.d(TAG, "Refreshed token: " + FirebaseInstanceId.getInstance().getId());

        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        editor.putString("pushNotificationToken", refreshedToken);
        editor.commit();
        Log.i("QAManagerAndroid","token stored");
    }


    private void sendRegistrationToServer(String token) {
    }
}
