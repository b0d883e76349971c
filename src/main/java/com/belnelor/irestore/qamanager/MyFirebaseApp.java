/*
 * Runs once per process before any activity or service. It sets up the Realtime Database offline
 * cache, initializes Joda-Time and saves the messaging token to the shared preference file used
 * across the app. It also holds a MainAct string that other code can set and read through the
 * Application object.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;

import net.danlew.android.joda.JodaTimeAndroid;

public class MyFirebaseApp extends Application {
/**
 * Plain holder with no logic; it lives as long as the process, like the Application object.
 */
public String MainAct;
    FirebaseDatabase database;
    DatabaseReference firebaseUserDataReference;

    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();

        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        /* Enable disk persistence  */

        if (!sharedPref.getString("firebaseDb","").isEmpty()){
            FirebaseDatabase.getInstance("https://"+sharedPref.getString("firebaseDb","")+".firebaseio.com/").setPersistenceEnabled(true);
            FirebaseDatabase.getInstance().getReference(sharedPref.getString("firebaseDb","")).keepSynced(true);
        }
        else{
            // Used when no database name has been saved under firebaseDb.
            FirebaseDatabase.getInstance(Global.FIREBASE_URL).setPersistenceEnabled(true);
            FirebaseDatabase.getInstance().getReference("irestore-qa-manager-prod").keepSynced(true);
        }

        JodaTimeAndroid.init(this);
        // The token arrives asynchronously. On failure nothing is stored; on success it goes under
        // pushNotificationToken via commit(), which blocks until the file is written.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.i("jdoe","FCM token received");
                        sharedPref = getSharedPreferences(
                                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                        editor = sharedPref.edit();
                        editor.putString("pushNotificationToken", token);
                        editor.commit();

                    }
                });

    }

    public String getMainAct(){
        return MainAct;
    }

    public void setMainAct(String main_act){
        this.MainAct= main_act;
    }



}
