/*
 * Turns each incoming push message into a system notification whose tap opens the screen for the
 * message's record. The payload's type field picks the target. JOB opens DetailViewActivity with
 * the id. DEFICIENCY opens NotificationActivity with jobId and deficienyId. Any other type opens
 * NotificationActivity with jobId, inspectionId and a stage word taken from the message text.
 * NotificationActivity reads these extras keys back, so the names must stay in step.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belnelor.irestore.qamanager.Data.Deficiency;

import java.util.ArrayList;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFMService";
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    Intent notificationIntent;
    private ArrayList<Deficiency> deficiency;
    FirebaseDatabase database;
    DatabaseReference firebaseUserDataReference;
    Bundle bundle;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("firemesge",  "onMessageReceived: ");
        // A random id per message keeps notifications from replacing each other. It also serves as
        // the PendingIntent request code, so FLAG_UPDATE_CURRENT below does not rewrite the extras
        // of another notification's intent.
        int notificationId = new Random().nextInt();
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        database = FirebaseDatabase.getInstance(Global.FIREBASE_URL);
        firebaseUserDataReference = database.getReference(sharedPref.getString("accountKey",""));


        Log.d(TAG, "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d(TAG, "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d(TAG, "FCM Data Message: " + remoteMessage.getData());
        Log.d("firemsg",  "onMessageReceived: "+remoteMessage.getData().toString());

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Notification channels are required from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Must match the channel id given to NotificationCompat.Builder below, or nothing is
            // shown on Android O and later. Creating an existing channel again is allowed.
            String channelId = "CHANNEL_ID";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Hello",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);

        }

        bundle = new Bundle();

        // The data payload must carry type and id, plus jobId for the two non-JOB branches.
        if (remoteMessage.getData().get("type").toString().equals("JOB")){
            notificationIntent = new Intent(this, DetailViewActivity.class);
            bundle.putString("notification",remoteMessage.getData().get("id").toString());
        }else if (remoteMessage.getData().get("type").toString().equals("DEFICIENCY")){
            notificationIntent = new Intent(this, NotificationActivity.class);
            bundle.putString("jobId",remoteMessage.getData().get("jobId").toString());
            bundle.putString("deficienyId",remoteMessage.getData().get("id").toString());
        }else{
            notificationIntent = new Intent(this, NotificationActivity.class);
            bundle.putString("jobId",remoteMessage.getData().get("jobId").toString());
            bundle.putString("inspectionId",remoteMessage.getData().get("id").toString());
            // These checks run in sequence and each match overwrites the previous value, so the
            // last matching word wins. A message containing both Pre and Post yields Post; one
            // containing none leaves message unset.
            if (remoteMessage.getData().get("message").toString().contains("Pre")){
                bundle.putString("message","Pre");
            }
            if(remoteMessage.getData().get("message").toString().contains("In")){
                bundle.putString("message","In");

            }
            if(remoteMessage.getData().get("message").toString().contains("Post")){
                bundle.putString("message","Post");

            }
            if (remoteMessage.getData().get("message").toString().contains("Tar")){
                bundle.putString("message","Tar");
            }
        }



        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target screen, closing any
        // screens above it, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        notificationIntent.putExtras(bundle);

        PendingIntent pendingIntent = null;
            // Android 12 and later require a mutability flag; FLAG_IMMUTABLE keeps the extras
            // fixed once the notification is posted.
            pendingIntent = PendingIntent.getActivity(this,
                    notificationId,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);




        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification_layout);
        remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_stat_not);
        remoteViews.setTextViewText(R.id.text, remoteMessage.getData().get("message"));

        // Uses the channel created above; autoCancel removes the notification once it is tapped.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "CHANNEL_ID")
                .setSmallIcon(R.mipmap.ic_stat_not)
                .setContentText(remoteMessage.getData().get("message")).
                        setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        mBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, mBuilder.build());

    }
}
