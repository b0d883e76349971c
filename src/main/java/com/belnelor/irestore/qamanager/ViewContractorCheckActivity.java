/*
 * Lists the contractor records that belong to the current job, read live from a Firebase Realtime
 * Database path chosen by saved preferences. onCreate fills the header from preferences and
 * GlobalData, sets up the list, starts a progress indicator and attaches a child listener to the
 * contractors node, ordered by dateCreated. Each child that arrives is filtered by the current job
 * id and appended to the list backing the adapter. Only additions are handled. onDestroy detaches
 * the listener so that no further callbacks reach this activity.
 */
package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.belnelor.irestore.qamanager.Data.ViewContractDetails;
import com.belnelor.irestore.qamanager.adapter.ViewContractorCheckAdapter;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;

import java.util.ArrayList;

public class ViewContractorCheckActivity extends AppCompatActivity {
    TextView name_view, jobNameView, contractor_name_view,user_Companyname;
    public static RecyclerView contractorList;
    ViewContractorCheckAdapter viewContractorCheckAdapter;
    ArrayList<ViewContractDetails> viewContractDetailsArrayList;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    Query contractorQuery;
    ChildEventListener contractorListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_contractor_check);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The same preference file supplies the user's first name and the two values that build
        // the database path below.
        sharedPref = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        jobNameView = (TextView) findViewById(R.id.job_name);

        contractor_name_view = (TextView) findViewById(R.id.contractor_name_view);
        String uName = sharedPref.getString("firstName", "");
        contractor_name_view.setText(uName);

        name_view = (TextView) findViewById(R.id.name_view);
        // Role and job name come from GlobalData, so these must be set before this activity
        // starts.
        String name = GlobalData.mRole;
        name_view.setText(name);

        setSupportActionBar(toolbar);

        jobNameView.setText(GlobalData.jobName);
        viewContractDetailsArrayList = new ArrayList<>();
        contractorList = (RecyclerView) findViewById(R.id.contractor_list_view);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        // With reverse layout and stack-from-end, item 0 sits at the bottom. Since children arrive
        // in ascending dateCreated order, the record with the highest dateCreated appears at the
        // top.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        contractorList.setLayoutManager(llm);

        // The progress indicator starts before the listener is attached and is stopped only from
        // the listener callbacks.
        Utils.createAndStartProgressBar(ViewContractorCheckActivity.this);
        viewContractorCheckAdapter = new ViewContractorCheckAdapter(ViewContractorCheckActivity.this, viewContractDetailsArrayList);

        /**
         * Initializing firebaseDatabase
         */
        firebaseDatabase = FirebaseDatabase.getInstance();
        // The host name comes from the "firebaseDb" preference, and the path below it from
        // "accountKey". Contractors are therefore read under that account's node.
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));
        /**
         * Getting the Contractor Details from the firebase
         */
        contractorQuery = databaseReference.child("contractors").orderByChild("dateCreated");
        // The returned listener is kept in a field so that onDestroy can remove exactly this
        // registration.
        contractorListener = contractorQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                ViewContractDetails viewContractDetails = new ViewContractDetails();
                viewContractDetails = dataSnapshot.getValue(ViewContractDetails.class);
                // Children whose jobId is null are skipped entirely, including the progress call.
                // Otherwise a record is kept only when its jobId contains GlobalData.jobID; a
                // record for another job just stops the progress indicator.
                if (viewContractDetails.getJobId() != null) {
                    if (viewContractDetails.getJobId().contains(GlobalData.jobID)) {
                        viewContractDetailsArrayList.add(viewContractDetails);
                        // The adapter is set again on each match, so the list is bound as soon as
                        // the first matching record arrives.
                        contractorList.setAdapter(viewContractorCheckAdapter);
                        viewContractorCheckAdapter.notifyDataSetChanged();
                        // After an add the count is at least one, so the indicator stops on the
                        // first match. Together with the else branch, it stops after the first
                        // child that has a jobId, whichever way the test goes.
                        if (viewContractorCheckAdapter.getItemCount() > 0) {
                            Utils.stopProgressBar();
                        }
                    }else {
                        Utils.stopProgressBar();
                    }
                }
            }
            // Changes, removals and moves are ignored, so an edited or deleted contractor stays on
            // screen until the activity is recreated.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a cancelled or denied read, the indicator is stopped and a generic message is
                // shown; the list stays as it was.
                Utils.stopProgressBar();
                Toast.makeText(ViewContractorCheckActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, the listener stays registered and keeps adding to a list whose
        // activity is gone.
        if (contractorQuery != null && contractorListener != null) {
            contractorQuery.removeEventListener(contractorListener);
        }
    }
}
