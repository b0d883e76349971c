/*
 * Opened from a notification tap, it waits two seconds, then looks up the deficiency or inspection
 * named in its extras. The lookup runs in the Realtime Database under the stored account key and
 * forwards to the matching detail screen. A deficienyId extra selects the deficiency path;
 * otherwise the inspectionId and message extras are used. Each path does a single read, packs the
 * node's children into a JSON object and saves it to Global.selectedJobJSON. It then pulls the
 * next screen's extras from that object.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belnelor.irestore.qamanager.Data.Deficiency;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends PermissionsActivity {
    /**
     * Delay in milliseconds before the lookup runs.
     */
    private static int TIME_OUT = 2000;
    ProgressBar notificationProgress;
    String defi;
    SharedPreferences sharedPref;
    private ArrayList<Deficiency> deficiency;
    FirebaseDatabase database;
    DatabaseReference firebaseUserDataReference;
    /**
     * Filled from extras only when no deficiency id was sent; the message extra holds the stage
     * word chosen in MyFirebaseMessagingService.
     */
    String inspection,inspectionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        notificationProgress = findViewById(R.id.notificationProgress);
        notificationProgress.setVisibility(View.INVISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        database = FirebaseDatabase.getInstance(Global.FIREBASE_URL);
        // The account key from preferences names the root node; both lookups read below it.
        firebaseUserDataReference = database.getReference(sharedPref.getString("accountKey", ""));
        Log.i("Notification Reading","000000000000");
        Bundle savedInstanceStateintten = getIntent().getExtras();
        if (savedInstanceStateintten != null) {
            Log.i("Notification Reading","11111111111"+defi);
            // The key spelling must match what MyFirebaseMessagingService writes. A non-null
            // deficiency id decides the branch here and again in the delayed task.
            if (savedInstanceStateintten.getString("deficienyId")!=null)
            defi = savedInstanceStateintten.getString("deficienyId");
            else {
                inspection = savedInstanceStateintten.getString("inspectionId");
                inspectionType = savedInstanceStateintten.getString("message");

            }

            Log.i("Notification inspection","22222222"+inspection);

        }

        // The delayed task runs on the main thread after TIME_OUT. It calls finish() right after
        // starting the lookup, so this screen does not stay in the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                notificationProgress.setVisibility(View.GONE);
                if (defi!=null) {
                    showPage(defi);
                }else {
                    showPageInspection(inspection,inspectionType);
                }
                finish();
            }
        }, TIME_OUT);

    }

    /**
     * Reads deficiencies/<id> once, converts its children to JSON and stores that globally. It
     * then starts DetailDeficiencyActivity with the record's fields as extras.
     */
    private void showPage(String deficiencyId) {
        deficiency = new ArrayList<>();
        new ArrayList<>();
        // orderByChild only orders the children; a single-value listener delivers the whole node
        // once and then detaches.
        firebaseUserDataReference.child("deficiencies").child(deficiencyId).orderByChild("displayTimestamp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                JSONArray comArray=new JSONArray();
                JSONArray defDataArray = new JSONArray();
                Log.d("from notification", "onDataChange: "+dataSnapshot.toString());
                // LinkedHashMap keeps child order. Nested nodes arrive as maps and lists, which
                // the JSONObject constructor wraps recursively so getJSONObject and getJSONArray
                // work on them below.
                LinkedHashMap<Object, Object> dataMap = new LinkedHashMap<Object, Object>();
                for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                    dataMap.put(singleSnapshot.getKey(), singleSnapshot.getValue());
                }
                try {
                    JSONObject deficiencyJSON = new JSONObject(dataMap);

                    // The full record is stored as a string in shared Global state before the next
                    // screen starts.
                    Global.selectedJobJSON = deficiencyJSON.toString();

                    Intent goToNextActivity = new Intent();
                    goToNextActivity.setClass(NotificationActivity.this, DetailDeficiencyActivity.class);
                    Bundle bundle = new Bundle();

                    // Optional fields fall back to an empty string when absent; for crewLeader
                    // only the nested firstName is passed.
                    if (deficiencyJSON.has("deficiencyId")) {
                        bundle.putString("deficiencyId", deficiencyJSON.getString("deficiencyId"));
                    } else {
                        bundle.putString("deficiencyId", "");
                    }
                    if (deficiencyJSON.has("crewLeader")) {
                        bundle.putString("defiCrewLeader", deficiencyJSON.getJSONObject("crewLeader").getString("firstName"));
                    } else {
                        bundle.putString("defiCrewLeader", "");
                    }

                    if (deficiencyJSON.has("jobId")) {
                        bundle.putString("jobId", deficiencyJSON.getString("jobId"));
                    } else {
                        bundle.putString("jobId", "");
                    }
                    if (deficiencyJSON.has("jobName")) {
                        bundle.putString("jobName", deficiencyJSON.getString("jobName"));
                    } else {
                        bundle.putString("jobName", "");
                    }
                    if (deficiencyJSON.has("contractor")) {
                        bundle.putString("contractorName", deficiencyJSON.getString("contractor"));
                    } else {
                        bundle.putString("contractorName", "");
                    }
                    // status defaults to 1 when missing or not numeric, and optString gives an
                    // empty string for a missing comment.
                    bundle.putInt("defStatus", deficiencyJSON.optInt("status", 1));
                    bundle.putString("defCommentsValue", deficiencyJSON.optString("comment"));
                    if (deficiencyJSON.has("deficiencyLevel")) {
                        bundle.putString("defiDeficiencyLevel", deficiencyJSON.getString("deficiencyLevel"));
                    } else {
                        bundle.putString("defiDeficiencyLevel", "");
                    }
                    if (deficiencyJSON.has("deficiencyType")) {
                        bundle.putString("defiDeficiencyType", deficiencyJSON.getString("deficiencyType"));
                    } else {
                        bundle.putString("defiDeficiencyType", "");
                    }
                    if (deficiencyJSON.has("description")) {
                        bundle.putString("defiDescription", deficiencyJSON.getString("description"));
                    } else {
                        bundle.putString("defiDescription", "");
                    }
                    // From here on the reads have no fallback. A missing workStop,
                    // address.userAddress, displayTimestamp or loc.coordinates throws
                    // JSONException, which lands in the catch below and no screen starts.
                    if (deficiencyJSON.getString("workStop")!=null&&deficiencyJSON.has("workStop")) {
                        bundle.putString("defiWorkStop", deficiencyJSON.getString("workStop"));
                    } else {
                        bundle.putString("defiWorkStop", deficiencyJSON.getString("workStop"));
                    }
                bundle.putString("defiAddress",deficiencyJSON.getJSONObject("address").getString("userAddress"));
                    bundle.putString("defiDate",deficiencyJSON.getString("displayTimestamp"));
                    // coordinates holds longitude first and latitude second: [-79.4, 43.7] gives
                    // defiLat 43.7 and defiLong -79.4.
                    bundle.putDouble("defiLat",deficiencyJSON.getJSONObject("loc").getJSONArray("coordinates").getDouble(1));
                    bundle.putDouble("defiLong",deficiencyJSON.getJSONObject("loc").getJSONArray("coordinates").getDouble(0));


                    goToNextActivity.putExtras(bundle);
                    startActivity(goToNextActivity);

                    finish();

                } catch (Exception e) {
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }

    /**
     * Same single read as showPage, but on inspections/<id>. The target screen comes from the
     * record's own inspectionType field, compared without regard to case.
     */
    private void showPageInspection (String inspectionId,final String type) {
        deficiency = new ArrayList<>();

        new ArrayList<>();
        firebaseUserDataReference.child("inspections").child(inspectionId).orderByChild("displayTimestamp").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                JSONArray comArray=new JSONArray();
                JSONArray inspDataArray = new JSONArray();
                Log.d("from inspectionId", "onDataChange: "+dataSnapshot.toString());
                LinkedHashMap<Object, Object> dataMap = new LinkedHashMap<Object, Object>();
                for (DataSnapshot singleSnapshot : dataSnapshot.getChildren()) {
                    dataMap.put(singleSnapshot.getKey(), singleSnapshot.getValue());
                }
                try {
                    JSONObject inspectionJSON = new JSONObject(dataMap);

                    Global.selectedJobJSON = inspectionJSON.toString();

                    Intent goToNextActivity = new Intent();

                    // Four inspectionType values are recognized: preConstruction, inProgress,
                    // postConstruction and targeted. A missing inspectionType throws and lands in
                    // the catch below.
                    if (inspectionJSON.getString("inspectionType").equalsIgnoreCase("preConstruction")){
                        goToNextActivity.setClass(NotificationActivity.this, PreconstructionActivity.class);
                    }else if (inspectionJSON.getString("inspectionType").equalsIgnoreCase("inProgress")){
                        goToNextActivity.setClass(NotificationActivity.this, InProgressActivity.class);
                    }else if (inspectionJSON.getString("inspectionType").equalsIgnoreCase("postConstruction")){
                        goToNextActivity.setClass(NotificationActivity.this, PostInspectionActivity.class);
                    }else if (inspectionJSON.getString("inspectionType").equalsIgnoreCase("targeted")){
                        goToNextActivity.setClass(NotificationActivity.this, TargatedInspectionActivity.class);
                    }

                    Bundle bundle = new Bundle();

                    // Only the inspection id goes into the extras; the rest of the record is in
                    // Global.selectedJobJSON.
                    if (inspectionJSON.has("inspectionId")) {
                        bundle.putString("inspectionID", inspectionJSON.getString("inspectionId"));
                    } else {
                        bundle.putString("inspectionId", "");
                    }


                    goToNextActivity.putExtras(bundle);
                    startActivity(goToNextActivity);

                    finish();

                } catch (Exception e) {
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

    }
}
