/*
 * Shows one job's inspections in four collapsible sections: pre-construction, in-progress,
 * post-construction and targeted. onCreateView binds the views, builds the Firebase root from
 * stored preferences and registers one live listener per section through getDataSet. Each listener
 * callback filters every inspection by the current GlobalData job ID and by its section's type,
 * then installs a fresh adapter in that section's list. Tapping an entry stores its inspection ID
 * and launches the matching activity, while any onClick first clears that ID so the add buttons
 * start new inspections. Targeted templates are read once per add tap, filtered by their date
 * window and offered in a picker dialog; onDestroyView detaches the live listeners.
 */
package com.belnelor.irestore.qamanager;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belnelor.irestore.qamanager.Data.Inspection;
import com.belnelor.irestore.qamanager.Data.InspectionData;
import com.belnelor.irestore.qamanager.adapter.InspectionAdapter;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link InspectFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link InspectFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class InspectFragment extends Fragment implements View.OnClickListener {

    /**
     * Expanded state of each section's list. onClick flips a flag together with its list's
     * visibility, and all four start false to match the lists being hidden in onCreateView.
     */
    Boolean prelist = false;
    Boolean inlist = false;
    Boolean postlist = false;
    Boolean targetlist = false;
    TextView address, contract, contractName, preConstruction, preContract, inProgress, postInspect, targetInspect;
    TextView preConstructionTime, preConstructionName, inProgressTime, inProgressName, postInspectTime, postInspectName, targetInspectTime, targetInspectName;
    Typeface typeFaceBook, typefaceMedium;
    NonScrollListView preConNonScrollListView, inProgConNonScrollListView, postInsNonScrollListView, targetInsNonScrollListView;
    InspectionAdapter presConInspectionAdapter, inProgInspectionAdapter, postConInspectionAdapter, targetConInspectionAdapter;
    FrameLayout progresscontainer;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference, mChild, mChild1;
    DatabaseReference targatedIns;
    ImageButton preadd, innadd, postadd, targetadd;
    SharedPreferences sharedPref;
    ArrayList<Inspection> inspect;
    ArrayList<InspectionData> inspectionDataArrayList1, inspectionDataArrayList2, inspectionDataArrayList3, inspectionDataArrayList4;
    /**
     * Becomes 1 once the post-construction callback sees at least one post inspection for the job;
     * while it is nonzero, the post add button shows a toast instead of opening a new inspection.
     * Being static, it is shared by all instances, and onCreateView sets it back to 0.
     */
    private static int mPostCheck = 0;
    RelativeLayout preConstructionLayout, inProgressInspectionLayout, postInspectionLayout, targetInspectionLayout;
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * ID of an existing inspection to reopen. When empty, the launch methods add no "inspectionID"
     * extra. List item taps set it; every onClick and every onCreateView reset it to empty.
     */
    String inspectionID = "";
    /**
     * Active targeted templates filled by ShowAlertDialogWithListview and shown through
     * arrayAdapter in the picker dialog.
     */
    ArrayList<TargatedTemplete> targatedTempletes;
    TargatedInspectionAdapter arrayAdapter;
    /**
     * Template picked in the dialog; targetInspection sends both values as extras, and they keep
     * the last pick until another is made.
     */
    String MIT_ID = "", MIT_name = "";
    /**
     * Each launch method replaces this with a new Intent before filling it.
     */
    Intent intent = new Intent();
    /**
     * Parallel lists where index i of dataSetListeners is attached to index i of dataSetQueries,
     * so onDestroyView can detach each pair.
     */
    private final ArrayList<Query> dataSetQueries = new ArrayList<>();
    private final ArrayList<ValueEventListener> dataSetListeners = new ArrayList<>();

    public InspectFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment InspectFragment.
     */
    public static InspectFragment newInstance(String param1, String param2) {
        // The values go into the arguments bundle, which onCreate reads back, so they survive the
        // fragment being re-created by the system.
        InspectFragment fragment = new InspectFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so a getDataSet callback whose JSON parsing fails still loops over an empty
        // list instead of a null one.
        inspect = new ArrayList<>();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Fonts are loaded from the activity's assets once per fragment creation and applied to
        // the header labels in onCreateView.
        typeFaceBook = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd-Medium.otf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset for each new view so the post-construction callback recomputes it for the job now
        // shown.
        mPostCheck=0;
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_inspect, container, false);
        // This preference file also supplies the database name, the account key and the user's
        // first and last name used below.
        sharedPref = getActivity().getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        address = (TextView) v.findViewById(R.id.address);
        contract = (TextView) v.findViewById(R.id.contractor);
        contractName = (TextView) v.findViewById(R.id.contractor_name);
        preConstruction = (TextView) v.findViewById(R.id.pre_cons_textView);
        preConstructionTime = (TextView) v.findViewById(R.id.pre_cons_time);
        preConstructionName = (TextView) v.findViewById(R.id.pre_cons_name);
        preadd = (ImageButton) v.findViewById(R.id.preadd);
        postadd = (ImageButton) v.findViewById(R.id.postadd);
        innadd = (ImageButton) v.findViewById(R.id.innadd);
        targetadd = (ImageButton) v.findViewById(R.id.targetadd);
        address.setText(GlobalData.jobName);
        inProgress = (TextView) v.findViewById(R.id.in_progress_textView);
        inProgressTime = (TextView) v.findViewById(R.id.in_progress_time);
        // Only preConstructionTime stays visible. The hidden time labels still have their text
        // sent as the "time" extra when an activity is launched.
        inProgressTime.setVisibility(View.INVISIBLE);
        inProgressName = (TextView) v.findViewById(R.id.in_progress_name);
        postInspect = (TextView) v.findViewById(R.id.post_inspect_textView);
        postInspectTime = (TextView) v.findViewById(R.id.post_inspect_time);
        postInspectTime.setVisibility(View.INVISIBLE);
        postInspectName = (TextView) v.findViewById(R.id.post_inspect_name);
        targetInspect = (TextView) v.findViewById(R.id.targeted_inspect_textView);
        targetInspectTime = (TextView) v.findViewById(R.id.targeted_inspect_time);
        targetInspectTime.setVisibility(View.INVISIBLE);
        targetInspectName = (TextView) v.findViewById(R.id.targeted_inspect_name);

        // Any exception from starting the progress bar is ignored, so view setup carries on.
        try {
            Utils.startProgressBar();
        } catch (Exception e) {

        }

        firebaseDatabase = FirebaseDatabase.getInstance();
        // The host comes from the "firebaseDb" preference and the path from "accountKey"; both
        // default to empty. Every other reference in this class is a child of this root.
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));
        // getDataSet queries mChild1; both fields point at the same "inspections" node.
        mChild1 = databaseReference.child("inspections");
        mChild=databaseReference.child("inspections");
        // Targeted inspection templates are read from questions/targeted under the account root.
        targatedIns = databaseReference.child("questions").child("targeted");
        preConNonScrollListView = (NonScrollListView) v.findViewById(R.id.pre_cons_list_inspect);
        inProgConNonScrollListView = (NonScrollListView) v.findViewById(R.id.in_progress_list_inspect);
        targetInsNonScrollListView = (NonScrollListView) v.findViewById(R.id.target_list_inspect);
        postInsNonScrollListView = (NonScrollListView) v.findViewById(R.id.post_cons_list_inspect);
        // All lists start collapsed, matching the false toggle flags.
        preConNonScrollListView.setVisibility(View.GONE);
        inProgConNonScrollListView.setVisibility(View.GONE);
        postInsNonScrollListView.setVisibility(View.GONE);
        targetInsNonScrollListView.setVisibility(View.GONE);
        inspectionID="";
        // Each call registers its own live listener on the whole inspections node. Firebase
        // delivers data later, so the lists returned here are still empty; the callbacks fill
        // these same list objects and set the section adapters.
        getDataSet("preConstruction");
        getDataSet("inProgress");
        inspectionDataArrayList3 = getDataSet("postConstruction");
        inspectionDataArrayList4 = getDataSet("targeted");


        // The pre-construction add button works for every role. The other three add buttons and
        // headers get listeners only when the role is not "Contractor" (case-insensitive), so for
        // contractors those taps do nothing and those lists stay collapsed.
        preadd.setOnClickListener(this);
        if (GlobalData.mRole.equalsIgnoreCase("Contractor")) {
            Log.d("timecheckdemo", "onCreateView: " + GlobalData.mRole);
        } else {
            innadd.setOnClickListener(this);
            postadd.setOnClickListener(this);
            targetadd.setOnClickListener(this);
        }
        // The pre-construction header is clickable for every role, matching its add button.
        preConstructionLayout = (RelativeLayout) v.findViewById(R.id.pre_construction_layout);
        preConstructionLayout.setOnClickListener(this);
        inProgressInspectionLayout = (RelativeLayout) v.findViewById(R.id.in_progress_layout);
        postInspectionLayout = (RelativeLayout) v.findViewById(R.id.post_inspect_layout);
        targetInspectionLayout = (RelativeLayout) v.findViewById(R.id.targeted_inspect_layout);
        if (GlobalData.mRole.equalsIgnoreCase("Contractor")) {
            Log.d("timecheckdemo", "onCreateView: " + GlobalData.mRole);
        } else {
            targetInspectionLayout.setOnClickListener(this);
            inProgressInspectionLayout.setOnClickListener(this);
            postInspectionLayout.setOnClickListener(this);

            targetInspectionLayout.setEnabled(true);
        }
        // If the stored name parts are missing, each defaults to empty, so the label shows a
        // single space.
        contract.setText(GlobalData.mRole);
        contractName.setText(sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
        address.setTypeface(typeFaceBook);
        contract.setTypeface(typeFaceBook);
        contractName.setTypeface(typeFaceBook);
        preConstructionTime.setTypeface(typeFaceBook);
        preConstructionName.setTypeface(typefaceMedium);
        inProgressTime.setTypeface(typeFaceBook);
        inProgressName.setTypeface(typefaceMedium);
        postInspectTime.setTypeface(typeFaceBook);
        postInspectName.setTypeface(typefaceMedium);
        targetInspectTime.setTypeface(typeFaceBook);
        targetInspectName.setTypeface(typefaceMedium);

        // The adapter starts over an empty list. ShowAlertDialogWithListview later refills this
        // same list and notifies it, so an open dialog updates in place.
        targatedTempletes = new ArrayList<>();
        arrayAdapter = new TargatedInspectionAdapter(targatedTempletes, getActivity());
        return v;
    }

    /**
     * Forwards to the host activity; after onDetach clears mListener, this does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteractionInspect(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws, so the fragment cannot
        // run without a listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed does not call into an activity the fragment has left.
        mListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches every listener that getDataSet registered; otherwise each new view would add
        // another four live listeners, and the old ones would keep updating the previous layout.
        // Clearing both lists keeps the indexes paired for the next onCreateView.
        for (int i = 0; i < dataSetListeners.size(); i++) {
            dataSetQueries.get(i).removeEventListener(dataSetListeners.get(i));
        }
        dataSetQueries.clear();
        dataSetListeners.clear();
    }

    @Override
    public void onClick(View v) {
        // Clearing first makes every add button start a new inspection. List item taps go through
        // their own item listeners, not through onClick, so their IDs are not lost here.
        inspectionID = "";
        switch (v.getId()) {
            // Each header tap shows or hides its section list and flips the matching flag.
            case R.id.post_inspect_layout:
                if (postlist == false) {
                    postInsNonScrollListView.setVisibility(View.VISIBLE);
                    postlist = true;
                } else {
                    postInsNonScrollListView.setVisibility(View.GONE);
                    postlist = false;
                }
                break;
            case R.id.targeted_inspect_layout:
                if (targetlist == false) {
                    targetInsNonScrollListView.setVisibility(View.VISIBLE);
                    targetlist = true;
                } else {
                    targetInsNonScrollListView.setVisibility(View.GONE);
                    targetlist = false;
                }

                break;
            case R.id.in_progress_layout:
                if (inlist == false) {
                    inProgConNonScrollListView.setVisibility(View.VISIBLE);
                    inlist = true;
                } else {
                    inProgConNonScrollListView.setVisibility(View.GONE);
                    inlist = false;
                }
                break;
            case R.id.pre_construction_layout:
                if (prelist == false) {
                    preConNonScrollListView.setVisibility(View.VISIBLE);
                    prelist = true;
                } else {
                    preConNonScrollListView.setVisibility(View.GONE);
                    prelist = false;
                }
                break;
            // New in-progress and pre-construction inspections are blocked with a toast when
            // GlobalData.jobStatus equals "Completed", ignoring case.
            case R.id.innadd:
                if (GlobalData.jobStatus.equalsIgnoreCase("Completed"))
                    Toast.makeText(getActivity(), "JobStatus Completed", Toast.LENGTH_SHORT).show();
                else
                    inProgressActivity();
                break;
            // Starts a fresh template query and opens the dialog at once. The dialog first shows
            // what arrayAdapter already holds, then refreshes when the query result arrives and
            // notifies the adapter.
            case R.id.targetadd:
                ShowAlertDialogWithListview();
                showDialog();
                break;
            case R.id.preadd:
                if (GlobalData.jobStatus.equalsIgnoreCase("Completed"))
                    Toast.makeText(getActivity(), "JobStatus Completed", Toast.LENGTH_SHORT).show();
                else
                    preConstructionActivity();
                break;
            // Allowed only while no post-construction inspection has been seen for this job since
            // the view was created. Job status is not checked for this button.
            case R.id.postadd:
                if (mPostCheck == 0)
                    postConstructionActivity();
                else
                    Toast.makeText(getActivity(), "Post Construction Inspection already done for this job", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

    /**
     * Reads the templates once. Each child's value is put into a map under its key, and the map is
     * wrapped in a JSONObject so each template can be read with JSONObject getters as one element
     * of jsonArray.
     */
    public void ShowAlertDialogWithListview() {
        targatedIns.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                JSONArray jsonArray = new JSONArray();
                Map<String, Object> templateMap = new LinkedHashMap<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    templateMap.put(ds.getKey(), ds.getValue());
                }
                try {
                    JSONObject templateJSONObject = new JSONObject(templateMap);
                    Iterator<String> iterator = templateJSONObject.keys();
                    while (iterator.hasNext()) {
                        jsonArray.put(templateJSONObject.get(iterator.next()));
                    }

                    // Cleared before refilling so repeated add taps do not duplicate templates.
                    targatedTempletes.clear();
                        for (int j = 0; j < jsonArray.length(); j++) {
                            // Only templates that have MIT_Id and an isActive of true are
                            // considered. A missing or mistyped required field throws, which ends
                            // the loop in the catch block below and keeps the templates added so
                            // far.
                            if (jsonArray.getJSONObject(j).has("MIT_Id") && Boolean.valueOf(jsonArray.getJSONObject(j).getBoolean("isActive"))) {
                                String title = jsonArray.getJSONObject(j).getString("questionName");
                                String templeteId = jsonArray.getJSONObject(j).getString("MIT_Id");
                                Integer totalCount = jsonArray.getJSONObject(j).getInt("inspectionConducted");
                                String Comquestion = jsonArray.getJSONObject(j).getJSONObject("complianceQuestions").toString();
                                String Quequestion = jsonArray.getJSONObject(j).getJSONObject("qualityQuestions").toString();
                                String MIT_name = jsonArray.getJSONObject(j).getString("questionName");
                                String toDate = jsonArray.getJSONObject(j).getString("toDate");
                                String fromDate = jsonArray.getJSONObject(j).getString("fromDate");
                                String formattedToDate = null;
                                String formattedFromDate = null;
                                // Dates stored with a 'T' between date and time have it replaced
                                // by a space to fit the "yyyy-MM-dd HH:mm:ss" pattern used by
                                // compareDates and isExpire. A date with no 'T' leaves its
                                // formatted value null, so that template is skipped.
                                if(toDate.contains("T")){
                                    formattedToDate = toDate.replace("T", " ");
                                }
                                if(fromDate.contains("T")){
                                    formattedFromDate = fromDate.replace("T", " ");
                                }
                                // A template is kept when its window has started and from is not
                                // after to (compareDates), and when now is still strictly before
                                // to (isExpire). The unformatted toDate is what gets stored in the
                                // template.
                                if(formattedFromDate != null && formattedToDate != null && compareDates(formattedFromDate, formattedToDate) && !isExpire(formattedToDate)) {
                                    targatedTempletes.add(new TargatedTemplete(templeteId, title, templeteId, totalCount, Comquestion, Quequestion, toDate,MIT_name));
                                }
                            }
                        }
                        arrayAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Returns false for a blank string. The current time is formatted to whole seconds and parsed
     * back, so milliseconds drop out. Example: with to at 10:00:00 and now at 10:00:00.700, both
     * parse to 10:00:00, so the result is true (expired).
     */
    private boolean isExpire(String formatedToDate) {
        if ((formatedToDate.isEmpty() || formatedToDate.trim().equals("")) ) {
            return false;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String currentDate= getToday("yyyy-MM-dd HH:mm:ss");

        try {

            Date date0 = simpleDateFormat.parse(formatedToDate);
            Date date1= simpleDateFormat.parse(currentDate);

            // compareTo returns 0 only for identical times, so the equal branch returns true, and
            // the fall-through below also returns true when now is after to.
            if(date1.compareTo(date0)<0){
                return false;
            }
            else if(date0.compareTo(date1)==0){
                if(date0.getTime()<date1.getTime()){
                    return false;
                }else if(date0.getTime()>date1.getTime()){
                    return true;
                }else{
                    return true;
                }
            }

        } catch (ParseException e1) {

            // An unparseable date counts as not expired.
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns false for blank input, for a start still in the future, for an end before the start,
     * or for a parse failure; otherwise true, including when start equals end. Both strings are
     * parsed in the device's default time zone.
     */
    private boolean compareDates(String startDate, String endDate) {
        if ((startDate.isEmpty() || startDate.trim().equals("")) || (endDate.isEmpty() || endDate.trim().equals(""))) {
            return false;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {

            Date date0 = simpleDateFormat.parse(startDate);
            Date date1= simpleDateFormat.parse(endDate);

            // Unlike isExpire, now keeps its milliseconds here. Example: with the start at
            // 09:00:00 and now at 08:59:59.900, c.before(date0) is true, so the template is not
            // yet valid.
            Date c = Calendar.getInstance().getTime();

            if((c.before(date0))) {
                return false;
            }

            if(date1.compareTo(date0)<0){
                return false;
            }
            else if(date0.compareTo(date1)==0){
                if(date0.getTime()<date1.getTime()){
                    return false;
                }else if(date0.getTime()>date1.getTime()){
                    return true;
                }else{
                    return true;
                }
            }

        } catch (ParseException e1) {

            e1.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Formats the current moment with the given pattern in the default locale and time zone.
     */
    public static String getToday(String format) {
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(now);
    }

    /**
     * A plain Dialog holds a ListView bound to the shared arrayAdapter. Picking a row records the
     * template, launches the targeted activity and closes the dialog.
     */
    private void showDialog() {
        final Dialog m = new Dialog(getActivity());

        LayoutInflater inflater = getLayoutInflater();
        final View dialoglayout = inflater.inflate(R.layout.dialog, null);
        ListView list = (ListView) dialoglayout.findViewById(R.id.list);
        TextView dialogTitle = (TextView) dialoglayout.findViewById(R.id.dialogTitle);
        dialogTitle.setTextColor(Color.WHITE);
        dialogTitle.setText("Select Template");
        Log.i("QAManagerAndroid", "arrayAdapterwwwwwwwwwwwwwww" + arrayAdapter.getCount());
        list.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TargatedTemplete data = (TargatedTemplete) parent.getItemAtPosition(position);
                // onClick cleared inspectionID before this dialog opened, so a template picked
                // here starts a new targeted inspection.
                MIT_ID = data.getMIT_id().toString();
                MIT_name = data.getMIT_name().toString();
                targetInspection();
                m.dismiss();

            }

        });

        m.setContentView(dialoglayout);
        m.show();
    }

    /**
     * Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK. The extra
     * keys, including "ConstrustionType" and "adress" as spelled, must match what the receiving
     * activity reads. The four launch methods share these keys and differ in target class, type
     * label and the name and time labels they send.
     */
    private void targetInspection() {
        this.intent = new Intent(getActivity().getApplicationContext(), TargatedInspectionActivity.class);
        this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra is left out for new inspections, so the receiver can tell a reopen from a
        // fresh start by its presence.
        if (!inspectionID.isEmpty())
            this.intent.putExtra("inspectionID", inspectionID);
        this.intent.putExtra("ConstrustionType", "Targeted inspection");
        this.intent.putExtra("adress", address.getText().toString());
        this.intent.putExtra("name", this.targetInspectName.getText().toString());
        this.intent.putExtra("time", this.targetInspectTime.getText().toString());
        // When launched from a list tap rather than the dialog, these hold the last template
        // picked, or empty if none was picked.
        this.intent.putExtra("MIT_ID",MIT_ID);
        this.intent.putExtra("MIT_name",MIT_name);
        getActivity().getApplicationContext().startActivity(this.intent);
    }

    private void postConstructionActivity() {
        this.intent = new Intent(getActivity().getApplicationContext(), PostInspectionActivity.class);
        this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!inspectionID.isEmpty())
            this.intent.putExtra("inspectionID", inspectionID);
        // This method is reached only from the post add button while mPostCheck is 0, or from a
        // tap on an existing post inspection.
        this.intent.putExtra("ConstrustionType", "Post inspection");
        this.intent.putExtra("adress", address.getText().toString());
        this.intent.putExtra("name", this.postInspectName.getText().toString());
        this.intent.putExtra("time", this.postInspectTime.getText().toString());
        getActivity().getApplicationContext().startActivity(this.intent);
    }

    private void inProgressActivity() {
        this.intent = new Intent(getActivity().getApplicationContext(), InProgressActivity.class);
        this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!inspectionID.isEmpty())
            this.intent.putExtra("inspectionID", inspectionID);
        // Reached from the in-progress add button, which the Completed job status blocks, or from
        // a tap on an existing in-progress entry.
        this.intent.putExtra("ConstrustionType", "In-Progress inspection");
        this.intent.putExtra("adress", address.getText().toString());
        this.intent.putExtra("name", this.inProgressName.getText().toString());
        this.intent.putExtra("time", this.inProgressTime.getText().toString());
        getActivity().getApplicationContext().startActivity(this.intent);
    }

    private void preConstructionActivity() {
        this.intent = new Intent(getActivity().getApplicationContext(), PreconstructionActivity.class);
        this.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!inspectionID.isEmpty())
            this.intent.putExtra("inspectionID", inspectionID);
        // Reached from the pre-construction add button, which the Completed job status blocks, or
        // from a tap on an existing pre-construction entry.
        this.intent.putExtra("ConstrustionType", "Pre-construction");
        this.intent.putExtra("adress", address.getText().toString());
        this.intent.putExtra("name", this.preConstructionName.getText().toString());
        this.intent.putExtra("time", this.preConstructionTime.getText().toString());
        getActivity().getApplicationContext().startActivity(this.intent);
    }

    /**
     * <p>
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed while the fragment is attached to its host.
         */
        void onFragmentInteractionInspect(Uri uri);
    }

    /**
     * Registers a live listener for one inspection type and returns the list that its callbacks
     * refill. The same list object becomes the section's data field and adapter source, so the
     * caller, the adapter and the item taps all share it.
     */
    private ArrayList<InspectionData> getDataSet(final String str) {
        final ArrayList results = new ArrayList<InspectionData>();
        // All four sections query the whole inspections node ordered by dateModified and filter on
        // the client.
        final Query dataSetQuery = mChild1.orderByChild("dateModified");
        dataSetQueries.add(dataSetQuery);
        // addValueEventListener returns the listener passed in; storing it next to its query keeps
        // the pair for onDestroyView.
        dataSetListeners.add(dataSetQuery.addValueEventListener(new ValueEventListener() {

            // Runs on first load and again on every change under inspections, rebuilding this
            // section from scratch each time.
            public void onDataChange(DataSnapshot dataSnapshot) {
                JSONArray jsonArray = new JSONArray();
                JSONArray jsonArray1 = new JSONArray();
                // Emptied before refilling so changes do not add duplicates.
                if (results != null)
                    results.clear();
                // Snapshot children are put into a map and then JSON so Inspection.fromJson can
                // parse an array of inspection objects. If any step throws, inspect keeps its
                // previous contents.
                Map<String, Object> templateMap = new LinkedHashMap<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    templateMap.put(ds.getKey(), ds.getValue());
                }
                try {
                    JSONObject templateJSONObject = new JSONObject(templateMap);

                    Iterator<String> iterator = templateJSONObject.keys();
                    while (iterator.hasNext()) {
                        jsonArray.put(templateJSONObject.get(iterator.next()));
                    }

                    // inspect is the fragment field shared by all four listeners, so each callback
                    // replaces what the others left.
                    inspect = Inspection.fromJson(jsonArray);

                } catch (Exception e) {
                    e.getMessage();
                }

                results.clear();
                // i counts matches, meaning entries whose jobId equals GlobalData.jobID and whose
                // type equals str, both ignoring case. Each match goes to results[i] and is copied
                // to inspect[i]. Since i never exceeds key, only entries already visited are
                // overwritten. Example: matches at keys 1 and 3 give results of size 2, with
                // inspect[0] set to old 1 and inspect[1] set to old 3.
                int i = 0;
                for (int key = 0; key < inspect.size(); key++) {
                    if (inspect.get(key).jobId.equalsIgnoreCase(GlobalData.jobID)) {
                        if (inspect.get(key).inspectionType.equalsIgnoreCase(str)) {

                            results.add(i, new InspectionData(inspect.get(key).jobId, inspect.get(key).submitterName, inspect.get(key).displayTimestamp, inspect.get(key).inspectionId, inspect.get(key).latitude, inspect.get(key).longitude, inspect.get(key).inspectionType, inspect.get(key).totalAFS));
                            inspect.set(i, inspect.get(key));
                            i++;
                        }
                    }
                }
                // Each section takes results only while the fragment is attached, since
                // getActivity is null after detach. A new adapter is built on every update, and
                // item taps read the tapped inspection by position from this list.
                if (str.equalsIgnoreCase("preConstruction")) {
                    if (getActivity() != null) {
                        inspectionDataArrayList1 = results;
                        presConInspectionAdapter = new InspectionAdapter(getActivity(), R.layout.inspetion_item_view, inspectionDataArrayList1);
                        preConNonScrollListView.setAdapter(presConInspectionAdapter);
                        presConInspectionAdapter.notifyDataSetChanged();
                        preConNonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Remembers the tapped inspection so the activity opens it rather
                                // than a new one; the value is cleared when an add button is
                                // pressed.
                                inspectionID = inspectionDataArrayList1.get(position).getInspectionId();
                                preConstructionActivity();
                            }
                        });
                    }
                }
                if (str.equalsIgnoreCase("postConstruction")) {
                    if (getActivity() != null) {
                        // Because the list is shared, later updates change it in place as well as
                        // through the new adapter.
                        inspectionDataArrayList3 = results;
                        if(inspectionDataArrayList3.size()>0)
                        {
                            // Set once any post inspection exists for the job; this callback never
                            // sets it back to 0, so the post add button stays blocked until
                            // onCreateView runs again.
                            mPostCheck=1;
                        }
                        postConInspectionAdapter = new InspectionAdapter(getActivity(), R.layout.inspetion_item_view, inspectionDataArrayList3);
                        postInsNonScrollListView.setAdapter(postConInspectionAdapter);
                        postConInspectionAdapter.notifyDataSetChanged();
                        postInsNonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Reopens the tapped post inspection instead of starting a new
                                // one.
                                inspectionID = inspectionDataArrayList3.get(position).getInspectionId();
                                postConstructionActivity();
                            }
                        });
                    }
                }
                if (str.equalsIgnoreCase("inProgress")) {
                    if (getActivity() != null) {
                        inspectionDataArrayList2 = results;
                        inProgInspectionAdapter = new InspectionAdapter(getActivity(), R.layout.inspetion_item_view, inspectionDataArrayList2);
                        inProgConNonScrollListView.setAdapter(inProgInspectionAdapter);
                        inProgInspectionAdapter.notifyDataSetChanged();
                        inProgConNonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Reopens the tapped in-progress inspection by its ID.
                                inspectionID = inspectionDataArrayList2.get(position).getInspectionId();
                                inProgressActivity();
                            }
                        });

                    }
                }
                if (str.equalsIgnoreCase("targeted")) {
                    if (getActivity() != null) {
                        inspectionDataArrayList4 = results;
                        targetConInspectionAdapter = new InspectionAdapter(getActivity(), R.layout.inspetion_item_view, inspectionDataArrayList4);
                        targetInsNonScrollListView.setAdapter(targetConInspectionAdapter);
                        targetConInspectionAdapter.notifyDataSetChanged();
                        targetInsNonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // A reopened targeted inspection also carries whatever MIT_ID and
                                // MIT_name were last picked in the dialog.
                                inspectionID = inspectionDataArrayList4.get(position).getInspectionId();
                                targetInspection();
                            }
                        });

                    }
                }
            }

            // A cancelled listener leaves each list with its last contents, and nothing is shown
            // to the user.
            @Override
            public void onCancelled(DatabaseError firebaseError) {

            }
        }));
        // Returned before any callback runs; it fills in later, once Firebase delivers the
        // inspections.
        return results;
    }
}
