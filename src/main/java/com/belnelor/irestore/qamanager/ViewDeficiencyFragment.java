/*
 * Shows the deficiencies stored under "deficiencies" in the user's Firebase Realtime Database in a
 * RecyclerView. It can be limited to one job and shows a header with the job name, the user's name
 * and their role. onCreate reads the job id, address and contractor from the arguments.
 * onViewCreated fills the header, builds the database reference and attaches an adapter to the
 * list that getDataSet returns. getDataSet's listener fills and refreshes that same list each time
 * the data changes, and onDestroyView detaches the listener. A progress bar starts before loading
 * and every callback outcome stops it.
 */
package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.belnelor.irestore.qamanager.Data.Deficiency;
import com.belnelor.irestore.qamanager.Data.DeficiencyData;
import com.belnelor.irestore.qamanager.adapter.DefeciencyAdapter;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDeficiencyFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    DefeciencyAdapter defeciencyAdapter;
    private FirebaseDatabase firebaseDatabase;
    private DatabaseReference databaseReference;
    private DatabaseReference mChild;
    private ValueEventListener listener;
    /**
     * Static, so every instance shares it and it holds the RecyclerView of the most recently
     * created view.
     */
    public static RecyclerView listOfDefeciency;
    /**
     * Parsed entries from the latest snapshot. After each change its first entries are the ones
     * that were kept, in query order.
     */
    private ArrayList<Deficiency> deficiency;
    /**
     * Stays "" when no arguments are given, which lists every deficiency. It becomes null if the
     * arguments lack "jobId", and that also lists every deficiency.
     */
    private String jobID = "";
    private String address = " ";
    private String contractor = "";

    public TextView addressTextView;
    public TextView nameTextView;
    public TextView contractorTextView;
    RelativeLayout toplayout;
    Typeface typefaceBook;

    private String mParam1;
    private String mParam2;

    public ViewDeficiencyFragment() {
        // Required empty public constructor
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ViewDeficiencyFragment.
     */
    public static ViewDeficiencyFragment newInstance(String param1, String param2) {
        ViewDeficiencyFragment fragment = new ViewDeficiencyFragment();
        // Only param1 and param2 go into the Bundle, so the "jobId", "address" and "contractor"
        // values that onCreate reads come only from a Bundle the caller builds.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // getString gives null for an absent key, so a present Bundle without these keys sets
            // them to null rather than keeping the field defaults.
            jobID = getArguments().getString("jobId");
            address = getArguments().getString("address");
            contractor = getArguments().getString("contractor");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_view_deficiency, container, false);
        // The font is loaded before the three header views are styled below.
        typefaceBook = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd-Book.otf");
        listOfDefeciency = (RecyclerView) view.findViewById(R.id.recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        listOfDefeciency.setLayoutManager(linearLayoutManager);
        toplayout = view.findViewById(R.id.top_layout);
        addressTextView = (TextView) view.findViewById(R.id.address_view);
        nameTextView = (TextView) view.findViewById(R.id.name_view);
        contractorTextView =  (TextView) view.findViewById(R.id.contractor_view);
        addressTextView.setTypeface(typefaceBook);
        nameTextView.setTypeface(typefaceBook);
        contractorTextView.setTypeface(typefaceBook);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The address line shows the shared GlobalData.jobName, not the address argument.
        addressTextView.setText(GlobalData.jobName);
        SharedPreferences appSettings = getContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        String currentUserEmailWithRole = appSettings.getString("emailAddress", "");
        // The name shown is the part of the stored e-mail before "@"; a value with no "@" is
        // shown whole.
        int atIndex = currentUserEmailWithRole.indexOf("@");
        String userName = atIndex < 0 ? currentUserEmailWithRole : currentUserEmailWithRole.substring(0, atIndex);
        nameTextView.setText(userName);
        contractorTextView.setText(GlobalData.mRole);
        // Resets the shared image-display flags each time this view is created.
        GlobalData.showAllImagesDefeciency = false;
        GlobalData.showAllImagesInspections = false;
        Utils.createAndStartProgressBar(getActivity());
        // A null contractor hides the header and a non-empty one shows it. An empty string matches
        // neither branch, so the header keeps its layout visibility.
        if(contractor == null){
            toplayout.setVisibility(View.GONE);
        } else if (contractor != null && !contractor.isEmpty()) {
            toplayout.setVisibility(View.VISIBLE);
        }
        firebaseDatabase = FirebaseDatabase.getInstance();
        // The database URL and the account path under it come from the stored firebaseDb and
        // accountKey preferences; if either is missing, an empty string is used.
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://"+appSettings.getString("firebaseDb", "")+".firebaseio.com"+"//"+appSettings.getString("accountKey", ""));
        mChild = databaseReference.child("deficiencies");
        // getDataSet returns an empty list at once and the listener fills it later. The adapter
        // has to hold that same list object so the later notifyDataSetChanged calls show the
        // loaded rows.
        defeciencyAdapter = new DefeciencyAdapter(getActivity(), getDataSet());
        listOfDefeciency.setAdapter(defeciencyAdapter);
        defeciencyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener registered in getDataSet. This relies on onViewCreated having set
        // mChild and listener.
        mChild.orderByChild("displayTimestamp").removeEventListener(listener);
    }

    /**
     * Registers a listener on deficiencies ordered by displayTimestamp. It returns the result
     * list, which the listener rewrites on each change.
     */
    private ArrayList<DeficiencyData> getDataSet() {
        deficiency = new ArrayList<Deficiency>();
        final ArrayList result = new ArrayList<DeficiencyData>();
        // The listener stays registered until the view is destroyed, so every remote change reruns
        // onDataChange and rebuilds the same list the adapter holds.
        listener = mChild.orderByChild("displayTimestamp").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                JSONArray jsonArray = new JSONArray();
                // Keeps the children in the order the query delivers them, which is ascending
                // displayTimestamp.
                LinkedHashMap values = new LinkedHashMap<>();
                for (com.google.firebase.database.DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    String key = snapshot.getKey();
                    values.put(key, snapshot.getValue());
                }
                try {
                    // Wraps the map in a JSONObject, and its key iteration fills jsonArray with
                    // one value per child for Deficiency.fromJson.
                    JSONObject deficiencyData = new JSONObject(values);
                    Iterator iter = deficiencyData.keys();
                    while (iter.hasNext()) {
                        String key = (String) iter.next();
                        jsonArray.put(deficiencyData.get(key));
                    }

                    deficiency = Deficiency.fromJson(jsonArray);
                    // Clears the rows from the previous snapshot so a change replaces the list
                    // instead of appending to it.
                    result.clear();
                    // Counts the entries kept so far. It is the next free index in both deficiency
                    // and result.
                    int temp = 0;
                    for (int i = 0; i < deficiency.size(); i++) {

                        // With jobID non-empty, only entries whose ticketNumber matches it are
                        // kept, ignoring case and after trimming jobID; otherwise every entry is
                        // kept. For example, "J1 " matches a ticket "j1".
                        if (jobID != null && !jobID.isEmpty()) {
                            // Only entries of the requested job are listed
                            if ((deficiency.get(i).ticketNumber == null) || !(deficiency.get(i).ticketNumber.equalsIgnoreCase(jobID.trim()))) {
                                continue;
                            }
                            // The submitter field joins name and position as name + " ," +
                            // position; for example, N and P give "N ,P".
                            DeficiencyData deficiencyData1 = new DeficiencyData(deficiency.get(i).submitterImageURL, deficiency.get(i).ticketNumber,
                                    deficiency.get(i).city, deficiency.get(i).status, deficiency.get(i).submitterName + " ," + deficiency.get(i).submitterPosition,
                                    deficiency.get(i).displayTimestamp, deficiency.get(i).description, deficiency.get(i).latitude, deficiency.get(i).longitude,deficiency.get(i).jobName,deficiency.get(i).crewLeader,deficiency.get(i).contractor,deficiency.get(i).deficiencyLevel,deficiency.get(i).deficiencyType,deficiency.get(i).workStop,deficiency.get(i).deficiencyId,deficiency.get(i).jobNumber, deficiency.get(i).def_status, deficiency.get(i).defComments, deficiency.get(i).jobType);
                            // Moves the kept entry down to index temp. For [A(X), B(Y), C(X)] with
                            // jobID X, the list becomes [A, C, C], so its first two entries are
                            // the kept ones.
                            deficiency.set(temp, deficiency.get(i));
                            // Because result was cleared, its size equals temp here, so this add
                            // appends.
                            result.add(temp, deficiencyData1);
                            defeciencyAdapter.notifyDataSetChanged();
                        } else {
                            DeficiencyData deficiencyData1 = new DeficiencyData(deficiency.get(i).submitterImageURL, deficiency.get(i).ticketNumber, deficiency.get(i).city, deficiency.get(i).status, deficiency.get(i).submitterName + " ," + deficiency.get(i).submitterPosition, deficiency.get(i).displayTimestamp, deficiency.get(i).description, deficiency.get(i).latitude, deficiency.get(i).longitude,deficiency.get(i).jobName,deficiency.get(i).crewLeader,deficiency.get(i).contractor,deficiency.get(i).deficiencyLevel,deficiency.get(i).deficiencyType,deficiency.get(i).workStop,deficiency.get(i).deficiencyId,deficiency.get(i).jobNumber, deficiency.get(i).def_status, deficiency.get(i).defComments, deficiency.get(i).jobType);
                            deficiency.set(temp, deficiency.get(i));
                            result.add(temp, deficiencyData1);
                            defeciencyAdapter.notifyDataSetChanged();
                        }
                        temp++;
                    }
                    // Reverses the list built in query order, so that later displayTimestamp
                    // values come first.
                    Collections.reverse(result);
                    defeciencyAdapter.notifyDataSetChanged();
                    // An empty result, whether no rows exist or none match the job, stops the
                    // progress bar and shows a toast.
                    if (defeciencyAdapter.getItemCount() < 1) {
                        Utils.stopProgressBar();
                        Toast.makeText(getActivity(), "No deficiencies reported for this Job", Toast.LENGTH_SHORT).show();
                    }

                    if (defeciencyAdapter.getItemCount() > 0) {
                        Utils.stopProgressBar();
                    }
                } catch (Exception e) {
                    // Any parse or build failure stops the progress bar and leaves result as the
                    // loop left it.
                    Utils.stopProgressBar();
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled or denied read gets the same handling as a parse failure.
                Utils.stopProgressBar();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // Returns before any data has arrived, because the listener runs asynchronously.
        return result;
    }
}
