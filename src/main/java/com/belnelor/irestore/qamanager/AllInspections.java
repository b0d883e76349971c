/*
 * Lists one job's inspections in four collapsible groups (pre-construction, in-progress,
 * post-construction, targeted) and opens the screen for a new or existing inspection. onCreate
 * calls getDataSet once per group, which attaches a realtime-database listener that filters the
 * job's inspections by type, orders them newest first and binds them to that group's list. The add
 * buttons start a chain of AsyncTasks that fetch question types, then questions or targeted
 * templates, cache them in DatabaseHelper and copy them into static lists on the next activity
 * before starting it. Without network, or when a request yields nothing, those lists are filled
 * from the local cache instead.
 */
package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Inspection;
import com.belnelor.irestore.qamanager.Data.InspectionData;
import com.belnelor.irestore.qamanager.Data.PreconstructionData;
import com.belnelor.irestore.qamanager.Data.UserModel;
import com.belnelor.irestore.qamanager.adapter.InspectionAdapter;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every header row and add button that onCreate registers is
 * handled by the single onClick switch, which tells them apart by view id.
 */
public class AllInspections extends Activity implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView address;
    TextView contract,inProgressName;
    TextView contractName;
    TextView preConstruction;
    TextView preConstructionTime;
    TextView preConstructionName;
    TextView preContract;
    RelativeLayout preConstructionLayout;
    InspectionAdapter inProgInspectionAdapter;
    InspectionAdapter presConInspectionAdapter;
    InspectionAdapter postConInspectionAdapter;
    InspectionAdapter targetConInspectionAdapter;
    NonScrollListView preConNonScrollListView;
    NonScrollListView postInsNonScrollListView;
    ImageButton preadd,postadd,targetadd,innadd;
    ProgressBar pBarPreCon, pBarInPro, pBarPost, pBarTargated;

    TextView inProgress;
    TextView inProgressTime;
    RelativeLayout inProgressInspectionLayout;
    /**
     * Expansion flags for the in-progress, pre-construction and post-construction groups. They
     * start false to match the lists being set to GONE in onCreate, and onClick flips each one on
     * every tap of its header.
     */
    Boolean inlist = false;
    Boolean prelist = false;
    Boolean postlist = false;

    Typeface typeFaceBook, typefaceMedium, typeFace;
    TextView postInspect;
    TextView postInspectTime;
    TextView postInspectName;
    RelativeLayout postInspectionLayout;
    /**
     * Each launcher method replaces this with a fresh Intent, so extras from one launch never
     * carry over to the next.
     */
    Intent intent = new Intent();
    /**
     * Empty means "start a new inspection". The launchers add the inspectionID extra only when it
     * is non-empty. Every add-button path clears it, and each group's list item click sets it to
     * the tapped inspection's id.
     */
    String inspectionID = "";
    DatabaseReference mChild, mChild1;

    DatabaseReference databaseReference;
    /**
     * Expansion flag for the targeted group, toggled the same way as the other three.
     */
    Boolean targetlist = false;
    FirebaseDatabase firebaseDatabase;
    SharedPreferences sharedPref;
    ValueEventListener listener;
    /**
     * Holds every ValueEventListener that getDataSet registers (one per group, four in all), so
     * onDestroy can detach each of them.
     */
    ArrayList<ValueEventListener> listeners = new ArrayList<>();
    Query inspectionsQuery;
    /**
     * Last list parsed from a snapshot. It is shared by all four group listeners; if parsing
     * throws, it keeps whatever an earlier callback stored.
     */
    ArrayList<Inspection> inspect;
    SharedPreferences.Editor editor;
    /**
     * Fields of the template picked in the targeted dialog. targetInspection sends them as extras,
     * with inspectionCount held as a String.
     */
    String MIT_ID = "", MIT_name = "",inspectionCount="0",mit_id="";
    private DatabaseHelper databaseHelper;
    private ArrayList<UserModel> userModelArrayList;
    /**
     * After the first callback runs, each of these points at the results list of one group's
     * getDataSet: 1 is pre-construction, 2 is in-progress, 3 is post-construction and 4 is
     * targeted.
     */
    ArrayList<InspectionData> inspectionDataArrayList1;
    ArrayList<InspectionData> inspectionDataArrayList2;
    ArrayList<InspectionData> inspectionDataArrayList3;
    ArrayList<InspectionData> inspectionDataArrayList4;
    /**
     * Static gate for the post add button. onClick starts a new post inspection only while it is
     * 0. The post listener sets it to 1 when at least one post inspection exists and the job is
     * not Completed, and to 0 when the job is Completed.
     */
    public static int mPostCheck;
    /**
     * Static flag for other screens. It is true for a new post inspection on a job that is not
     * Completed, and true when the tapped post list item sits at position size-2; otherwise it is
     * false.
     */
    public static boolean postInsCount;

    private InspectFragment.OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;

    /**
     * Backing list of arrayAdapter. Each template-loading path clears it and adds only active,
     * current templates before the adapter is notified.
     */
    ArrayList<TargatedTemplete> targatedTempletes;
    TargatedInspectionAdapter arrayAdapter;
    NonScrollListView inProgConNonScrollListView;
    NonScrollListView targetInsNonScrollListView;
    /**
     * Public static so they outlive this activity. The targeted paths assign them from the
     * compliance and quality question arrays.
     */
    public static JSONArray targatedComplianceQuestionsArray;
    public static JSONArray targatedQualityQuestionsArray;
    FrameLayout progresscontainer;
    TextView targetInspect;
    TextView targetInspectTime;
    TextView targetInspectName;
    RelativeLayout targetInspectionLayout;
    TransferUtility transferUtility;
    /**
     * Static flag that the post listener and onResume consult when deciding whether postadd is
     * shown.
     */
    public static boolean isPostSubmitted;
    /**
     * True only after an existing in-progress inspection is opened from its list; onResume resets
     * it to false.
     */
    public static boolean insSubmitted;


    public AllInspections() { }

    /**
     * Builds the screen, starts the four live inspection queries, and sets which add buttons and
     * group headers are visible and clickable based on GlobalData role, job type and job status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_inspect);
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // Reset so that a fresh screen allows a new post inspection until the post listener
        // reports otherwise.
        mPostCheck = 0;

        // The fonts must be created before setActionBar, because the title view uses typeFaceBook.
        // Moving them later would pass null to setTypeface.
        typeFaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
        setActionBar();
        databaseHelper = new DatabaseHelper(this);



        // Clears image-selection state shared through Global and GlobalData. The array clears are
        // null-guarded here.
        GlobalData.showAllImagesDefeciency = false;
        GlobalData.showAllImagesInspections = false;
        Global.mImageDeficiency = false;
        if(Global.showInspections_images_array!=null){
            Global.showInspections_images_array.clear();
        }
        if(Global.showInspections_images_array_Gallery!=null){
            Global.showInspections_images_array_Gallery.clear();
        }
        address = (TextView) findViewById(R.id.address);
        contract = (TextView) findViewById(R.id.contractor);
        contractName = (TextView) findViewById(R.id.contractor_name);
        preConstruction = (TextView) findViewById(R.id.pre_cons_textView);
        preConstructionTime = (TextView) findViewById(R.id.pre_cons_time);
        preConstructionName = (TextView) findViewById(R.id.pre_cons_name);
        preadd = (ImageButton) findViewById(R.id.preadd);
        postadd = (ImageButton)findViewById(R.id.postadd);
        innadd = (ImageButton)findViewById(R.id.innadd);
        targetadd = (ImageButton)findViewById(R.id.targetadd);
        address.setText(GlobalData.jobName);

        pBarPreCon = (ProgressBar)findViewById(R.id.pBarPreCon);
        pBarInPro = (ProgressBar)findViewById(R.id.pBarInPro);
        pBarPost = (ProgressBar)findViewById(R.id.pBarPost);
        pBarTargated = (ProgressBar)findViewById(R.id.pBarTargated);
        inProgress = (TextView) findViewById(R.id.in_progress_textView);
        inProgressTime = (TextView) findViewById(R.id.in_progress_time);
        inProgressTime.setVisibility(View.INVISIBLE);
        inProgressName = (TextView) findViewById(R.id.in_progress_name);
        postInspect = (TextView) findViewById(R.id.post_inspect_textView);
        postInspectTime = (TextView) findViewById(R.id.post_inspect_time);
        postInspectTime.setVisibility(View.INVISIBLE);
        postInspectName = (TextView) findViewById(R.id.post_inspect_name);
        targetInspect = (TextView)findViewById(R.id.targeted_inspect_textView);
        targetInspectTime = (TextView)findViewById(R.id.targeted_inspect_time);
        targetInspectTime.setVisibility(View.INVISIBLE);
        targetInspectName = (TextView)findViewById(R.id.targeted_inspect_name);

        firebaseDatabase = FirebaseDatabase.getInstance();
        // The database root is built from the firebaseDb and accountKey preferences, so both must
        // already be saved before this screen opens.
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));

        // The inspections node that getDataSet filters by jobId.
        mChild1 = databaseReference.child("inspections");
        targatedIns = databaseReference.child("questions").child("targeted");


        preConNonScrollListView = (NonScrollListView) findViewById(R.id.pre_cons_list_inspect);
        inProgConNonScrollListView = (NonScrollListView) findViewById(R.id.in_progress_list_inspect);
        targetInsNonScrollListView = (NonScrollListView)findViewById(R.id.target_list_inspect);
        postInsNonScrollListView = (NonScrollListView)findViewById(R.id.post_cons_list_inspect);
        // All four lists start collapsed, matching the false expansion flags.
        preConNonScrollListView.setVisibility(View.GONE);
        inProgConNonScrollListView.setVisibility(View.GONE);
        postInsNonScrollListView.setVisibility(View.GONE);
        targetInsNonScrollListView.setVisibility(View.GONE);
        inspectionID = "";
        // getDataSet returns an empty list at once and fills it later inside the listener. The
        // values kept for post and targeted are the same objects the callbacks later assign to
        // these fields.
        getDataSet("preConstruction");
        getDataSet("inProgress");
        inspectionDataArrayList3 = getDataSet("postConstruction");
        inspectionDataArrayList4 = getDataSet("targeted");

        // Both the pre-construction add button and its header respond to taps only for Planned
        // jobs.
        if(GlobalData.jobType.equalsIgnoreCase("Planned"))
        {
            preadd.setOnClickListener(this);
        }
        else
        {
            preadd.setOnClickListener(null);
        }

        // Contractors lose the in-progress, post and targeted add buttons. For other roles, the
        // pre, post and targeted buttons show only on Planned jobs. A Completed job then hides
        // pre, in-progress and targeted, while postadd is left to the post listener and onResume.
        if (GlobalData.mRole.equalsIgnoreCase("Contractor")) {
            innadd.setVisibility(View.INVISIBLE);
            postadd.setVisibility(View.INVISIBLE);
            targetadd.setVisibility(View.INVISIBLE);
        } else {
            if(GlobalData.jobType.equalsIgnoreCase("Planned"))
            {
                preadd.setVisibility(View.VISIBLE);
                postadd.setVisibility(View.VISIBLE);
                targetadd.setVisibility(View.VISIBLE);
            }
            else
            {
                preadd.setVisibility(View.INVISIBLE);
                postadd.setVisibility(View.INVISIBLE);
                targetadd.setVisibility(View.INVISIBLE);
            }
            if(GlobalData.jobStatus.equalsIgnoreCase("Completed")){
                preadd.setVisibility(View.INVISIBLE);
                innadd.setVisibility(View.INVISIBLE);
                targetadd.setVisibility(View.INVISIBLE);
            }
            // These click listeners are attached for every non-contractor, even when the button
            // was just hidden, so visibility alone decides whether a tap is possible.
            innadd.setOnClickListener(this);
            postadd.setOnClickListener(this);
            targetadd.setOnClickListener(this);
        }
        preConstructionLayout = (RelativeLayout) findViewById(R.id.pre_construction_layout);
        if(GlobalData.jobType.equalsIgnoreCase("Planned"))
        {
            preConstructionLayout.setOnClickListener(this);
        }
        else
        {
            preConstructionLayout.setOnClickListener(null);
        }
        inProgressInspectionLayout = (RelativeLayout) findViewById(R.id.in_progress_layout);
        postInspectionLayout = (RelativeLayout) findViewById(R.id.post_inspect_layout);
        targetInspectionLayout = (RelativeLayout) findViewById(R.id.targeted_inspect_layout);

        // Contractors get no header listeners for in-progress, post or targeted, so those groups
        // cannot be expanded; the pre-construction header is still wired above for Planned jobs.
        if (GlobalData.mRole.equalsIgnoreCase("Contractor")) {
            Log.d("timecheckdemo", "onCreateView: " + GlobalData.mRole);

        } else {
            // On a non-Planned job only the in-progress header stays expandable, and the targeted
            // header is also disabled.
            if(GlobalData.jobType.equalsIgnoreCase("Planned"))
            {
                targetInspectionLayout.setOnClickListener(this);
                inProgressInspectionLayout.setOnClickListener(this);
                postInspectionLayout.setOnClickListener(this);
                targetInspectionLayout.setEnabled(true);
            }
            else
            {
                targetInspectionLayout.setOnClickListener(null);
                inProgressInspectionLayout.setOnClickListener(this);
                postInspectionLayout.setOnClickListener(null);
                targetInspectionLayout.setEnabled(false);
            }
        }

        // The role doubles as the label text, and the user's name is read from the firstName and
        // lastName preferences.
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

        // The adapter is created last. Every template-loading path calls notifyDataSetChanged on
        // it, so it must exist before any targeted flow can run.
        targatedTempletes = new ArrayList<>();
        arrayAdapter = new TargatedInspectionAdapter(targatedTempletes, this);
    }

    /**
     * Header taps toggle their list between VISIBLE and GONE. Add-button taps either start the
     * network chain (hiding the button and showing a spinner) or, when offline, fill the next
     * activity's static question lists from the local cache and launch it straight away.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Toggle pattern: a false flag shows the list and sets the flag; a true flag hides it
            // and clears the flag. The other three headers work the same way.
            case R.id.in_progress_layout:
                if (!inlist) {
                    inProgConNonScrollListView.setVisibility(View.VISIBLE);
                    inlist = true;
                } else {
                    inProgConNonScrollListView.setVisibility(View.GONE);
                    inlist = false;
                }
                break;
            case R.id.pre_construction_layout:
                if (!prelist) {
                    preConNonScrollListView.setVisibility(View.VISIBLE);
                    prelist = true;
                } else {
                    preConNonScrollListView.setVisibility(View.GONE);
                    prelist = false;
                }
                break;
            case R.id.post_inspect_layout:
                if (!postlist) {
                    postInsNonScrollListView.setVisibility(View.VISIBLE);
                    postlist = true;
                } else {
                    postInsNonScrollListView.setVisibility(View.GONE);
                    postlist = false;
                }
                break;
            case R.id.targeted_inspect_layout:
                if (!targetlist) {
                    targetInsNonScrollListView.setVisibility(View.VISIBLE);
                    targetlist = true;
                } else {
                    targetInsNonScrollListView.setVisibility(View.GONE);
                    targetlist = false;
                }
                break;
            case R.id.innadd:
                if(GlobalData.jobStatus.equalsIgnoreCase("Completed")){
                    Toast.makeText(AllInspections.this, "JobStatus Completed", Toast.LENGTH_SHORT).show();
                }else {
                    inspectionID = "";
                    // The patch array on the in-progress screen is replaced before a new
                    // inspection starts, so no earlier patch data leaks into it.
                    InPavmentInfoActivity.patchArray = new JSONArray();
                    if (Global.isNetworkAvailable(AllInspections.this)) {
                        innadd.setVisibility(View.INVISIBLE);
                        pBarInPro.setVisibility(View.VISIBLE);
                        // The request URL is the question-types endpoint plus the id saved under
                        // "In-progress Inspection". The button stays hidden until GetQuestions or
                        // the fallback in GetQuestionTypes restores it.
                        new STAsyncHttpConnectionGetQuestionTypes("InPro").execute(Global.getQuestionsTypes + sharedPref.getString("In-progress Inspection", ""));
                    }else {
                        // Offline path: row 0 of the cache for this inspection type supplies the
                        // compliance and quality arrays. Each question's name is its text plus its
                        // index, so "Depth" at index 2 becomes "Depth2" and repeated texts stay
                        // distinct.
                        InProgressActivity.preconstructionComplainDataArrayList = new ArrayList<>();
                        InProgressActivity.preconstructionQualityDataArrayList = new ArrayList<>();
                        try {
                            if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).size() != 0) {
                                JSONArray jsonArray = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).get(0).getComp_questions());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    PreconstructionData preconstructionData = new PreconstructionData();
                                    preconstructionData.setDisplayName(jsonArray.getJSONObject(i).getString("questionText"));
                                    preconstructionData.setApplicable(false);
                                    preconstructionData.setName(jsonArray.getJSONObject(i).getString("questionText") + "" + i);
                                    preconstructionData.setType(jsonArray.getJSONObject(i).getString("responseControl"));
                                    InProgressActivity.preconstructionComplainDataArrayList.add(preconstructionData);
                                }

                                JSONArray jsonArray1 = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).get(0).getQua_questions());
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    PreconstructionData preconstructionData = new PreconstructionData();
                                    preconstructionData.setDisplayName(jsonArray1.getJSONObject(i).getString("questionText"));
                                    preconstructionData.setApplicable(false);
                                    preconstructionData.setName(jsonArray1.getJSONObject(i).getString("questionText") + "" + i);
                                    preconstructionData.setType(jsonArray1.getJSONObject(i).getString("responseControl"));
                                    InProgressActivity.preconstructionQualityDataArrayList.add(preconstructionData);
                                }
                            }else {
                                Toast.makeText(AllInspections.this,"Questions have not been saved locally also.",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) { }

                        inProgressActivity();
                    }
                }
                break;
            case R.id.preadd:
                if(GlobalData.jobStatus.equalsIgnoreCase("Completed")){
                    Toast.makeText(AllInspections.this, "JobStatus Completed", Toast.LENGTH_SHORT).show();
                }else {
                    inspectionID = "";
                    // Pre-construction uses only the compliance array of the cached row; no
                    // quality list is built for it.
                    if (Global.isNetworkAvailable(AllInspections.this)) {
                        preadd.setVisibility(View.INVISIBLE);
                        pBarPreCon.setVisibility(View.VISIBLE);
                        new STAsyncHttpConnectionGetQuestionTypes("PreCon").execute(Global.getQuestionsTypes + sharedPref.getString("Pre-construction Inspection", ""));
                    } else {
                        PreconstructionActivity.preconstructionDataArrayList = new ArrayList<>();
                        try {
                            if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Pre-construction Inspection", "")).size() != 0) {
                                JSONArray jsonArray = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Pre-construction Inspection", "")).get(0).getComp_questions());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    PreconstructionData preconstructionData = new PreconstructionData();
                                    preconstructionData.setDisplayName(jsonArray.getJSONObject(i).getString("questionText"));
                                    preconstructionData.setApplicable(false);
                                    preconstructionData.setName(jsonArray.getJSONObject(i).getString("questionText") + "" + i);
                                    preconstructionData.setType(jsonArray.getJSONObject(i).getString("responseControl"));
                                    PreconstructionActivity.preconstructionDataArrayList.add(preconstructionData);
                                }
                            }else {
                                Toast.makeText(AllInspections.this,"Questions have not been saved locally also.",Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException o){}
                        preConstructionActivity();
                    }
                }
                break;
            case R.id.postadd:
                // New post inspections are allowed only while mPostCheck is 0. postInsCount
                // records whether the job was still open when the add began.
                if(mPostCheck==0){
                    inspectionID = "";
                    if (!GlobalData.jobStatus.equalsIgnoreCase("Completed")) {
                        postInsCount = true;
                    }else{
                        postInsCount = false;
                    }
                    if (Global.isNetworkAvailable(AllInspections.this)) {
                        postadd.setVisibility(View.INVISIBLE);
                        pBarPost.setVisibility(View.VISIBLE);
                        new STAsyncHttpConnectionGetQuestionTypes("Post").execute(Global.getQuestionsTypes + sharedPref.getString("Post-construction Inspection", ""));
                    }  else {
                        // Post-construction uses only the quality array of the cached row.
                        PostInspectionActivity.preconstructionQualityDataArrayList = new ArrayList<>();
                        try {
                            if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Post-construction Inspection", "")).size() != 0) {
                                JSONArray jsonArray1 = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Post-construction Inspection", "")).get(0).getQua_questions());
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    PreconstructionData preconstructionData = new PreconstructionData();
                                    preconstructionData.setDisplayName(jsonArray1.getJSONObject(i).getString("questionText"));
                                    preconstructionData.setApplicable(false);
                                    preconstructionData.setName(jsonArray1.getJSONObject(i).getString("questionText") + "" + i);
                                    preconstructionData.setType(jsonArray1.getJSONObject(i).getString("responseControl"));
                                    PostInspectionActivity.preconstructionQualityDataArrayList.add(preconstructionData);
                                }
                            }else {
                                Toast.makeText(AllInspections.this,"Questions have not been saved locally.",Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException o){}

                        postConstructionActivity();
                    }
                }else{
                    postInsCount = false;
                    if(!GlobalData.jobStatus.equalsIgnoreCase("Completed")){
                        postadd.setVisibility(View.GONE);
                    }else{
                        if(GlobalData.jobType.equalsIgnoreCase("Planned"))
                        {
                            postadd.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            postadd.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case R.id.targetadd:
                inspectionID = "";
                // Online, the tap first fetches question types with the "Targated" tag; that task
                // then fetches the templates, which lead to the picker dialog.
                if (Global.isNetworkAvailable(AllInspections.this)) {
                    targetadd.setVisibility(View.INVISIBLE);
                    pBarTargated.setVisibility(View.VISIBLE);
                    if (Global.isNetworkAvailable(AllInspections.this)) {
                        new STAsyncHttpConnectionGetQuestionTypes("Targated").execute(Global.getQuestionsTypes + sharedPref.getString("Targeted Inspection", ""));
                    }
                }else{
                    try {
                        // get(0) throws when no templates are cached. The catch below then leaves
                        // the list empty, and the user sees the "Templates not available" alert.
                        JSONArray jsonArray = new JSONArray(databaseHelper.getAllTempletes(sharedPref.getString("Targeted Inspection","")).get(0).getTtar_array());
                        targatedTempletes.clear();
                        if(jsonArray.length()!=0){
                            for (int i = 0; i < jsonArray.length(); i++){
                                // A template is kept only if it has an _id, isActive is true, both
                                // dates contain "T", compareDates accepts the pair and isExpire is
                                // false. A date without "T" leaves its variable null, which makes
                                // compareDates reject it.
                                if(jsonArray.getJSONObject(i).has("_id")){
                                    boolean isActive = jsonArray.getJSONObject(i).getBoolean("isActive");
                                    if(Boolean.valueOf(isActive)){
                                        String MIT_name = jsonArray.getJSONObject(i).getString("name");
                                        String MIT_id = jsonArray.getJSONObject(i).getString("_id");
                                        String mit_id = jsonArray.getJSONObject(i).getString("MIT_Id");
                                        Integer inspectionCount = jsonArray.getJSONObject(i).getInt("inspectionConducted");
                                        String mName = jsonArray.getJSONObject(i).getString("name");
                                        String endDateTime = jsonArray.getJSONObject(i).getString("endDate");
                                        String startDateTime = jsonArray.getJSONObject(i).getString("startDate");
                                        String endDate = null, startDate = null;
                                        if(endDateTime.contains("T")){
                                            endDate = endDateTime.replace("T"," ");
                                        }
                                        if(startDateTime.contains("T")){
                                            startDate = startDateTime.replace("T"," ");
                                        }
                                        if(compareDates(startDate,endDate)){
                                            if(!isExpire(endDate)){
                                                TargatedTemplete templete = new TargatedTemplete(mit_id,MIT_name,MIT_id,inspectionCount,"","",endDateTime,mName);
                                                targatedTempletes.add(templete);
                                            }
                                        }
                                    }
                                }
                            }
                        }else {
                            Toast.makeText(AllInspections.this,"Questions have not been saved locally also.",Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){}
                    // Any non-empty result opens the picker dialog; an empty one shows a
                    // non-cancellable alert with an OK button that only dismisses it.
                    arrayAdapter.notifyDataSetChanged();
                    if(arrayAdapter.getCount()!=0){
                        showDialog();
                    }else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AllInspections.this,R.style.MyAlertDialogStyle);
                        builder.setMessage("Templates not available");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                }
                break;
        }
    }

    /**
     * Compares only the day. The "yyyy-MM-dd" pattern parses the leading date and ignores the time
     * after it. It returns true only when today is strictly after the end day: an end of today
     * gives compareTo 0, so false, and an end of yesterday gives a positive result, so true. A
     * parse failure counts as not expired.
     */
    private boolean isExpire(String endDate) {
        if(endDate.isEmpty() || endDate.trim().equals("")){
            return false;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currDate = getToday("yyyy-MM-dd");
        boolean isGreateOfEndDate = false;
        try
        {
            Date dateObjEvent = simpleDateFormat.parse(endDate);

            Date dateObjCurr = simpleDateFormat.parse(currDate);

            if((dateObjCurr.compareTo(dateObjEvent)) < 0){
                isGreateOfEndDate = false;
            }else
                isGreateOfEndDate = (dateObjCurr.compareTo(dateObjEvent)) != 0;

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return isGreateOfEndDate;
    }

    /**
     * Accepts a template window only when both strings are present, the start is not in the future
     * and the end is not before the start. It returns false on a parse failure. Trailing text
     * after the seconds field is ignored by parse.
     */
    private boolean compareDates(String startTime, String endTime) {
        if(startTime==null || startTime.isEmpty() || startTime.trim().equals("") || endTime==null || endTime.isEmpty() || endTime.trim().equals("")){
            return false;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try
        {
            Date dateObj1 = sdf.parse(startTime);

            Date dateObj2 = sdf.parse(endTime);

            Date currDate = new Date();
            // A start an hour from now makes the window not yet open, so the template is rejected
            // even though its end may lie ahead.
            if(currDate.before(dateObj1)){
                return false;
            }

            // An end earlier than the start rejects the pair. An end before now is not rejected
            // here, because expiry is left to isExpire.
            if((dateObj2.compareTo(dateObj1)) < 0){
                return false;
            }

            // When start and end are the same instant, the nested comparisons change nothing and
            // the method falls through to true.
            if((dateObj1.compareTo(dateObj2)) == 0){
                if(dateObj1.getTime() < dateObj2.getTime()){
                    return false;
                }
                else if(dateObj1.getTime() > dateObj2.getTime()){

                }
                else if(dateObj1.getTime() == dateObj2.getTime()){

                }
            }

        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Formats the current moment with the given pattern in the device's default time zone and
     * locale. isExpire relies on this to get today's day string.
     */
    public static String getToday(String formatString){
        Date date = new Date();
        return new SimpleDateFormat(formatString).format(date);
    }

    /**
     * Shows the template picker over arrayAdapter. Tapping an item copies its ids, name and count
     * into the fields, loads that template's questions (from the network or the cache) and
     * dismisses the dialog.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(AllInspections.this);
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.dialog, null);
        final ListView list = (ListView) convertView.findViewById(R.id.list);
        TextView dTitle = (TextView) convertView.findViewById(R.id.dialogTitle);
        dTitle.setTextColor(Color.WHITE);
        dTitle.setText("Select Template");
        list.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
        if (list.getVisibility() == View.VISIBLE) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    TargatedTemplete templete = (TargatedTemplete) parent.getItemAtPosition(position);
                    MIT_ID = templete.getMIT_id();
                    mit_id = templete.getMit_id();
                    MIT_name = templete.getMIT_name();
                    inspectionCount = String.valueOf(templete.getInspectionConducted());
                    // Online, the questions are requested by the picked template's _id. The rest
                    // of the flow, including the launch, continues in GetQuestions.
                    if(Global.isNetworkAvailable(AllInspections.this)){
                        new STAsyncHttpConnectionGetQuestions("Targated").execute(Global.getTargatedQuestions+MIT_ID);
                    }else {
                        // Offline, the cache is looked up by MIT_ID. Each question also keeps its
                        // questionTypeId, which the targeted screen receives as the question id.
                        TargatedInspectionActivity.preconstructionQualityDataArrayList = new ArrayList<>();
                        TargatedInspectionActivity.preconstructionComplainDataArrayList = new ArrayList<>();
                        try {
                            if(databaseHelper.getAllInProInsQuestions1(MIT_ID).size() != 0) {
                                JSONArray jsonArray1 = new JSONArray(databaseHelper.getAllInProInsQuestions1(MIT_ID).get(0).getQua_questions());
                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    PreconstructionData preconstructionData = new PreconstructionData();
                                    preconstructionData.setDisplayName(jsonArray1.getJSONObject(i).getString("questionText"));
                                    preconstructionData.setApplicable(false);
                                    preconstructionData.setName(jsonArray1.getJSONObject(i).getString("questionText") + "" + i);
                                    preconstructionData.setType(jsonArray1.getJSONObject(i).getString("responseControl"));
                                    preconstructionData.setQuestionId(jsonArray1.getJSONObject(i).getString("questionTypeId"));
                                    TargatedInspectionActivity.preconstructionQualityDataArrayList.add(preconstructionData);
                                }
                                JSONArray jsonArray2 = new JSONArray(databaseHelper.getAllInProInsQuestions1(MIT_ID).get(0).getComp_questions());
                                for (int i = 0; i < jsonArray2.length(); i++) {
                                    PreconstructionData preconstructionData = new PreconstructionData();
                                    preconstructionData.setDisplayName(jsonArray2.getJSONObject(i).getString("questionText"));
                                    preconstructionData.setApplicable(false);
                                    preconstructionData.setName(jsonArray2.getJSONObject(i).getString("questionText") + "" + i);
                                    preconstructionData.setType(jsonArray2.getJSONObject(i).getString("responseControl"));
                                    preconstructionData.setQuestionId(jsonArray2.getJSONObject(i).getString("questionTypeId"));
                                    TargatedInspectionActivity.preconstructionComplainDataArrayList.add(preconstructionData);
                                }
                                // The static arrays change only when a cached row exists.
                                // Otherwise they keep their previous values and the activity still
                                // starts.
                                targatedComplianceQuestionsArray = jsonArray2;
                                targatedQualityQuestionsArray = jsonArray1;
                            }
                        }catch (JSONException e){}
                        targetInspection();
                    }
                    dialog.dismiss();
                }
            });
        }
        // requestWindowFeature has to come before setContentView, or Android throws when the
        // feature is requested after content was added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(convertView);
        dialog.show();
    }


    /**
     * Starts the targeted screen with the picked template's fields. FLAG_ACTIVITY_NEW_TASK is
     * required because the start goes through the application context rather than this activity.
     * The screen reads the question lists from the static fields filled just before.
     */
    private void targetInspection() {
        intent = new Intent(getApplicationContext(), TargatedInspectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(!inspectionID.isEmpty()) {
            intent.putExtra("inspectionID", inspectionID);
        }
        // The "ConstrustionType" and "adress" keys must match exactly what the receiving
        // activities read; the same keys are used by all four launchers.
        intent.putExtra("ConstrustionType", "Targeted inspection");
        intent.putExtra("adress", address.getText().toString());
        intent.putExtra("name", targetInspectName.getText().toString());
        intent.putExtra("time", targetInspectTime.getText().toString());
        intent.putExtra("MIT_ID",MIT_ID);
        intent.putExtra("mit_id",mit_id);
        intent.putExtra("MIT_name",MIT_name);
        intent.putExtra("InspectionCount",inspectionCount);
        getApplicationContext().startActivity(intent);

    }

    /**
     * Starts the post-construction screen. The name and time extras come from the post group
     * header's text views.
     */
    private void postConstructionActivity() {
        intent = new Intent(getApplicationContext(), PostInspectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(!inspectionID.isEmpty()) {
            intent.putExtra("inspectionID", inspectionID);
        }
        intent.putExtra("ConstrustionType", "Post inspection");
        intent.putExtra("adress", address.getText().toString());
        intent.putExtra("name", postInspectName.getText().toString());
        intent.putExtra("time", postInspectTime.getText().toString());
        getApplicationContext().startActivity(intent);
    }

    /**
     * Starts the in-progress screen, which reads its compliance and quality lists from its own
     * static fields; these must be filled before this call.
     */
    private void inProgressActivity() {
        intent = new Intent(getApplicationContext(), InProgressActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(!inspectionID.isEmpty()) {
            intent.putExtra("inspectionID", inspectionID);
        }
        intent.putExtra("ConstrustionType", "In-Progress inspection");
        intent.putExtra("adress", address.getText().toString());
        intent.putExtra("name", inProgressName.getText().toString());
        intent.putExtra("time", inProgressTime.getText().toString());
        getApplicationContext().startActivity(intent);
    }

    /**
     * Starts the pre-construction screen with the header texts and, when set, the inspection id.
     */
    private void preConstructionActivity() {
        intent = new Intent(getApplicationContext(), PreconstructionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(!inspectionID.isEmpty()) {
            intent.putExtra("inspectionID", inspectionID);
        }
        intent.putExtra("ConstrustionType", "Pre-construction");
        intent.putExtra("adress", address.getText().toString());
        intent.putExtra("name", preConstructionName.getText().toString());
        intent.putExtra("time", preConstructionTime.getText().toString());
        getApplicationContext().startActivity(intent);
    }

    DatabaseReference targatedIns;
    /**
     * Attaches a live listener for this job's inspections and returns the list it will fill. The
     * list is empty on return and is cleared and refilled on every data change. Each callback then
     * rebinds the list view for consType and toggles postadd or mPostCheck for the post group.
     */
    private ArrayList<InspectionData> getDataSet(final String consType) {
        final  ArrayList<InspectionData> results = new ArrayList<>();

        inspectionsQuery = mChild1.orderByChild("jobId").equalTo(GlobalData.jobID);
        // The listener fires once with the current data and again on every change under the query,
        // on the main thread, which is why it can update views directly.
        listener = inspectionsQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                JSONArray array = new JSONArray();
                JSONArray arrayfinalSorted = new JSONArray();
                try {

                    if (results != null)
                        results.clear();

                    // Children are flattened into a JSONArray of their values; the Firebase keys
                    // are dropped, and Inspection.fromJson parses the values.
                    LinkedHashMap<String, Object> jsonData = new LinkedHashMap<>();
                    for (DataSnapshot a : dataSnapshot.getChildren()) {
                        jsonData.put(a.getKey(),  a.getValue());
                    }

                    JSONObject jObj = new JSONObject(jsonData);
                    Iterator<?> we =  jObj.keys();
                    while ( we.hasNext() ) {
                        Object key = we.next();
                        Object val = jObj.get ((String) key);
                        array.put(val);
                    }

                    inspect = Inspection.fromJson(array);

                } catch (Exception e) {
                }
                // Stops before touching any view when nothing has been parsed yet, so the group
                // keeps showing its previous adapter.
                if (inspect == null)
                    return;
                int i = 0;
                results.clear();
                for (int ii = 0; ii < inspect.size(); ii++) {
                    // Only inspections of this group's type and schemaVersion "1.0.0" are kept.
                    // Other schema versions never appear in any list.
                    if (inspect.get(ii).inspectionType.equalsIgnoreCase(consType) && inspect.get(ii).schemaVersion.equalsIgnoreCase("1.0.0")){
                        InspectionData item = new InspectionData(inspect.get(ii).jobId, inspect.get(ii).submitterName, inspect.get(ii).dateCreated, inspect.get(ii).inspectionId, inspect.get(ii).latitude, inspect.get(ii).longitude, inspect.get(ii).inspectionType,inspect.get(ii).totalAFS);
                        results.add(i, item);
                        i++;
                    }
                }
                // Sorts ascending by getDisplayTimestamp, and each group branch below reverses the
                // list. For example, A, B, C becomes C, B, A, so the greatest timestamp comes
                // first.
                Collections.sort(results, new Comparator<InspectionData>() {
                    @Override
                    public int compare(InspectionData lhs, InspectionData rhs) {
                        return lhs.getDisplayTimestamp().compareTo(rhs.getDisplayTimestamp());
                    }
                });

                // Post add button: with at least one post inspection on a Completed job, it shows
                // for Planned non-contractors, is hidden for contractors, and is GONE for
                // non-Planned jobs. With one on an open job and isPostSubmitted false, it is
                // hidden. Otherwise the same role and type rule applies.
                if (consType.equalsIgnoreCase("postConstruction")) {
                    if(results.size()>=1 && GlobalData.jobStatus.equalsIgnoreCase("Completed"))
                    {
                        if(GlobalData.jobType.equalsIgnoreCase("Planned"))
                        {
                            if (GlobalData.mRole.equalsIgnoreCase("Contractor")) {
                                postadd.setVisibility(View.INVISIBLE);
                            } else {
                                postadd.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            postadd.setVisibility(View.GONE);
                        }
                    } else if(results.size()>=1 && !isPostSubmitted && !GlobalData.jobStatus.equalsIgnoreCase("Completed")){
                        postadd.setVisibility(View.INVISIBLE);
                    }else {
                        if(GlobalData.jobType.equalsIgnoreCase("Planned"))
                        {
                            if (GlobalData.mRole.equalsIgnoreCase("Contractor")) {
                                postadd.setVisibility(View.INVISIBLE);
                            } else {
                                postadd.setVisibility(View.VISIBLE);
                            }
                        }
                        else
                        {
                            postadd.setVisibility(View.GONE);
                        }
                    }

                }

                if (consType.equalsIgnoreCase("preConstruction")) {

                    // The field and results are the same object, so reversing in place also
                    // reorders the list that the next callback clears.
                    inspectionDataArrayList1 = results;
                    Collections.reverse(inspectionDataArrayList1);
                    presConInspectionAdapter = new InspectionAdapter(AllInspections.this, R.layout.inspetion_item_view, inspectionDataArrayList1);
                    preConNonScrollListView.setAdapter(presConInspectionAdapter);
                    presConInspectionAdapter.notifyDataSetChanged();
                    preConNonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            inspectionID = inspectionDataArrayList1.get(position).getInspectionId();
                            preConstructionActivity();
                        }
                    });
                }
                if (consType.equalsIgnoreCase("postConstruction")) {


                    inspectionDataArrayList3 = results;
                    Collections.reverse(inspectionDataArrayList3);

                    // An empty post list leaves mPostCheck as it was. A non-empty one sets 0 on
                    // Completed jobs and 1 otherwise, which blocks adding another post inspection
                    // while the job is open.
                    if(inspectionDataArrayList3.size()>0){
                        if(GlobalData.jobStatus.equalsIgnoreCase("Completed")){
                            mPostCheck = 0;
                        }else {
                            mPostCheck = 1;
                        }
                    }
                    postConInspectionAdapter = new InspectionAdapter(AllInspections.this, R.layout.inspetion_item_view, inspectionDataArrayList3);
                    postInsNonScrollListView.setAdapter(postConInspectionAdapter);
                    postConInspectionAdapter.notifyDataSetChanged();
                    postInsNonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The flag compares the tapped position with size minus 2. With three
                            // items (positions 0 to 2), tapping position 1 sets it true and the
                            // others set it false.
                            if((inspectionDataArrayList3.size()-2)== position){
                                postInsCount = true;
                            }else{
                                postInsCount = false;
                            }
                            inspectionID = inspectionDataArrayList3.get(position).getInspectionId();
                            postConstructionActivity();
                        }
                    });
                }
                if (consType.equalsIgnoreCase("inProgress")) {

                    inspectionDataArrayList2 = results;
                    Collections.reverse(inspectionDataArrayList2);
                    inProgInspectionAdapter = new InspectionAdapter(AllInspections.this, R.layout.inspetion_item_view, inspectionDataArrayList2);
                    inProgConNonScrollListView.setAdapter(inProgInspectionAdapter);
                    inProgInspectionAdapter.notifyDataSetChanged();
                    inProgConNonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            inspectionID = inspectionDataArrayList2.get(position).getInspectionId();
                            // Marks that an existing in-progress inspection is being opened rather
                            // than a new one.
                            insSubmitted = true;
                            inProgressActivity();
                        }
                    });
                }
                if (consType.equalsIgnoreCase("targeted")) {
                    inspectionDataArrayList4 = results;
                    Collections.reverse(inspectionDataArrayList4);
                    targetConInspectionAdapter = new InspectionAdapter(AllInspections.this, R.layout.inspetion_item_view, inspectionDataArrayList4);
                    targetInsNonScrollListView.setAdapter(targetConInspectionAdapter);
                    targetConInspectionAdapter.notifyDataSetChanged();
                    targetInsNonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            inspectionID = inspectionDataArrayList4.get(position).getInspectionId();
                            targetInspection();
                        }
                    });
                }

                // progresscontainer is not assigned in onCreate, so the null check keeps this step
                // from throwing.
                if(progresscontainer !=null)
                    progresscontainer.setVisibility(View.GONE);

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The listener field is overwritten on each call and ends up holding the targeted group's
        // listener, while the list keeps all four.
        listeners.add(listener);
        return results;
    }

    /**
     * Passes only the listener held in the listener field to removeEventListener on the root
     * reference; onDestroy handles the full set.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (databaseReference != null && listener != null)
            databaseReference.removeEventListener(listener);

    }

    /**
     * Detaches every stored listener from inspectionsQuery. All four queries were built from the
     * same path and job id, then the list is emptied.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (inspectionsQuery != null) {
            for (ValueEventListener l : listeners) {
                inspectionsQuery.removeEventListener(l);
            }
        }
        listeners.clear();
    }

    /**
     * First step of the add flow. It fetches the question types for one inspection type and stores
     * each type's _id in preferences under insType plus the type name, then starts the next
     * request. insType ("PreCon", "InPro", "Post" or "Targated") selects the branch and is also
     * the key prefix.
     */
    public class STAsyncHttpConnectionGetQuestionTypes extends AsyncTask<String,Void,String> {

        String insType = "";
        public STAsyncHttpConnectionGetQuestionTypes(String insType) {
            this.insType = insType;
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Plain GET with the account key, token, application and user headers, and 15000 ms (15 s)
         * connect and read timeouts. Any IOException, including an error status raised by
         * getInputStream, returns null. Lines are joined without separators, which JSON parsing
         * tolerates.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                String link = params[0];
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("x-account-key",sharedPref.getString("accountKey",""));
                conn.setRequestProperty("x-access-token",sharedPref.getString("token",""));
                conn.setRequestProperty("x-application","QAM");
                conn.setRequestProperty("x-user", sharedPref.getString("phoneNumber",""));
                conn.connect();

                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = reader.readLine()) != null)
                    stringBuilder.append(inputStr);
                reader.close();
                streamReader.close();
                response = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * On a parsed response, the type ids are saved and the next task starts, and return skips
         * the fallback. A null response or any exception drops to the cache path below, which
         * restores the add button and launches from local data.
         */
        @Override
        protected void onPostExecute(String response) {

            Exception error = null;
            if(response != null) {
                try {
                    JSONObject prj = new JSONObject(response.toString());
                    // For example, a type named "qualityQuestions" is stored under
                    // "PreConqualityQuestions". GetQuestions later reads exactly that key to sort
                    // questions.
                    if (insType.equalsIgnoreCase("PreCon")){
                        for (int i = 0; i < prj.getJSONArray("questionTypes").length(); i++) {
                            Log.i("qam_debug","sssaaaaaaaaaaaaa"+prj.getJSONArray("questionTypes").getJSONObject(i).getString("name"));
                            editor.putString("PreCon"+prj.getJSONArray("questionTypes").getJSONObject(i).getString("name"), prj.getJSONArray("questionTypes").getJSONObject(i).getString("_id"));
                        }
                        // commit writes synchronously, so the ids are saved before GetQuestions
                        // reads them from the same preferences.
                        editor.commit();
                        new STAsyncHttpConnectionGetQuestions("PreCon").execute(Global.getQuestionsBasedOnRole+GlobalData.mRole.toUpperCase()+"&inspectionType="+sharedPref.getString("Pre-construction Inspection", ""));
                    }
                    if(insType.equalsIgnoreCase("InPro")){
                        for (int i = 0; i < prj.getJSONArray("questionTypes").length(); i++) {
                            Log.i("qam_debug","sssaaaaaaaaaaaaa=="+prj.getJSONArray("questionTypes").getJSONObject(i).getString("name"));
                            editor.putString("InPro"+prj.getJSONArray("questionTypes").getJSONObject(i).getString("name"), prj.getJSONArray("questionTypes").getJSONObject(i).getString("_id"));
                        }
                        editor.commit();
                        new STAsyncHttpConnectionGetQuestions("InPro").execute(Global.getQuestionsBasedOnRole+GlobalData.mRole.toUpperCase()+"&inspectionType="+sharedPref.getString("In-progress Inspection", ""));

                    }
                    if(insType.equalsIgnoreCase("Post")){
                        for (int i = 0; i < prj.getJSONArray("questionTypes").length(); i++) {
                            editor.putString("Post"+prj.getJSONArray("questionTypes").getJSONObject(i).getString("name"), prj.getJSONArray("questionTypes").getJSONObject(i).getString("_id"));
                        }
                        editor.commit();
                        new STAsyncHttpConnectionGetQuestions("Post").execute(Global.getQuestionsBasedOnRole+GlobalData.mRole.toUpperCase()+"&inspectionType="+sharedPref.getString("Post-construction Inspection", ""));
                    }
                    // The targeted branch does not fetch questions yet; it loads templates first,
                    // and only if the network is still available.
                    if(insType.equalsIgnoreCase("Targated")){
                        for (int i = 0; i < prj.getJSONArray("questionTypes").length(); i++) {
                            editor.putString("Targated"+prj.getJSONArray("questionTypes").getJSONObject(i).getString("name"), prj.getJSONArray("questionTypes").getJSONObject(i).getString("_id"));
                        }
                        editor.commit();
                        if (Global.isNetworkAvailable(AllInspections.this)) {
                            new STAsyncHttpConnectionGetTargatedTempletes().execute(Global.getTargatedTempletes);
                        }
                    }
                    return;

                } catch (Exception e) {
                    error = e;
                }
            }

            // No response, or it could not be handled: use the locally saved questions
            if(insType.equalsIgnoreCase("PreCon")){
                // Fallback for pre-construction: restores the add button, hides the spinner and
                // fills the compliance list from the cache before launching.
                inspectionID = "";
                preadd.setVisibility(View.VISIBLE);
                pBarPreCon.setVisibility(View.INVISIBLE);
                PreconstructionActivity.preconstructionDataArrayList = new ArrayList<>();
                try {
                    if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Pre-construction Inspection", "")).size() != 0) {
                        JSONArray jsonArray = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Pre-construction Inspection", "")).get(0).getComp_questions());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PreconstructionData preconstructionData = new PreconstructionData();
                            preconstructionData.setDisplayName(jsonArray.getJSONObject(i).getString("questionText"));
                            preconstructionData.setApplicable(false);
                            preconstructionData.setName(jsonArray.getJSONObject(i).getString("questionText") + "" + i);
                            preconstructionData.setType(jsonArray.getJSONObject(i).getString("responseControl"));
                            PreconstructionActivity.preconstructionDataArrayList.add(preconstructionData);
                        }
                    }else {
                        Toast.makeText(AllInspections.this,"Questions have not been saved locally also.",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) { }
                preConstructionActivity();
            }

            // Fallback for in-progress fills both the compliance and quality lists from the cached
            // row.
            if(insType.equalsIgnoreCase("InPro")){
                inspectionID = "";
                innadd.setVisibility(View.VISIBLE);
                pBarInPro.setVisibility(View.INVISIBLE);
                InProgressActivity.preconstructionComplainDataArrayList = new ArrayList<>();
                InProgressActivity.preconstructionQualityDataArrayList = new ArrayList<>();
                try {
                    if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).size() != 0) {
                        JSONArray jsonArray = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).get(0).getComp_questions());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            PreconstructionData preconstructionData = new PreconstructionData();
                            preconstructionData.setDisplayName(jsonArray.getJSONObject(i).getString("questionText"));
                            preconstructionData.setApplicable(false);
                            preconstructionData.setName(jsonArray.getJSONObject(i).getString("questionText") + "" + i);
                            preconstructionData.setType(jsonArray.getJSONObject(i).getString("responseControl"));
                            InProgressActivity.preconstructionComplainDataArrayList.add(preconstructionData);
                        }

                        JSONArray jsonArray1 = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).get(0).getQua_questions());
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            PreconstructionData preconstructionData = new PreconstructionData();
                            preconstructionData.setDisplayName(jsonArray1.getJSONObject(i).getString("questionText"));
                            preconstructionData.setApplicable(false);
                            preconstructionData.setName(jsonArray1.getJSONObject(i).getString("questionText") + "" + i);
                            preconstructionData.setType(jsonArray1.getJSONObject(i).getString("responseControl"));
                            InProgressActivity.preconstructionQualityDataArrayList.add(preconstructionData);
                        }
                    }else {
                        Toast.makeText(AllInspections.this,"Questions have not been saved locally also.",Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){}
                inProgressActivity();
            }

            // Fallback for post-construction fills only the quality list.
            if(insType.equalsIgnoreCase("Post")){
                inspectionID = "";
                postadd.setVisibility(View.VISIBLE);
                pBarPost.setVisibility(View.INVISIBLE);
                PostInspectionActivity.preconstructionQualityDataArrayList = new ArrayList<>();
                try {
                    if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Post-construction Inspection", "")).size() !=  0) {
                        JSONArray jsonArray1 = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Post-construction Inspection", "")).get(0).getQua_questions());
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            PreconstructionData preconstructionData = new PreconstructionData();
                            preconstructionData.setDisplayName(jsonArray1.getJSONObject(i).getString("questionText"));
                            preconstructionData.setApplicable(false);
                            preconstructionData.setName(jsonArray1.getJSONObject(i).getString("questionText") + "" + i);
                            preconstructionData.setType(jsonArray1.getJSONObject(i).getString("responseControl"));
                            PostInspectionActivity.preconstructionQualityDataArrayList.add(preconstructionData);
                        }
                    }else {
                        Toast.makeText(AllInspections.this,"Questions have not been saved locally.",Toast.LENGTH_SHORT).show();
                    }
                }catch (JSONException e){}
                postConstructionActivity();
            }

            // Fallback for targeted rebuilds the template list from the cached array with the same
            // filters as the online path, then shows the picker or the alert.
            if(insType.equalsIgnoreCase("Targated")){
                targetadd.setVisibility(View.VISIBLE);
                pBarTargated.setVisibility(View.INVISIBLE);
                try {
                    JSONArray jsonArray = new JSONArray(databaseHelper.getAllTempletes(sharedPref.getString("Targeted Inspection","")).get(0).getTtar_array());
                    targatedTempletes.clear();
                    if(jsonArray.length()!=0){
                        for (int i = 0; i < jsonArray.length(); i++){
                            if(jsonArray.getJSONObject(i).has("_id")) {
                                boolean isActive = jsonArray.getJSONObject(i).getBoolean("isActive");
                                if (Boolean.valueOf(isActive)) {
                                    String MIT_name = jsonArray.getJSONObject(i).getString("name");
                                    String MIT_id = jsonArray.getJSONObject(i).getString("_id");
                                    String mit_id = jsonArray.getJSONObject(i).getString("MIT_Id");
                                    Integer inspectionCount = jsonArray.getJSONObject(i).getInt("inspectionConducted");
                                    String mName = jsonArray.getJSONObject(i).getString("name");
                                    String endDateTime = jsonArray.getJSONObject(i).getString("endDate");
                                    String startDateTime = jsonArray.getJSONObject(i).getString("startDate");
                                    String endDate = null, startDate = null;
                                    if (endDateTime.contains("T")) {
                                        endDate = endDateTime.replace("T", " ");
                                    }
                                    if (startDateTime.contains("T")) {
                                        startDate = startDateTime.replace("T", " ");
                                    }
                                    if (compareDates(startDate, endDate)) {
                                        if (!isExpire(endDate)) {
                                            TargatedTemplete templete = new TargatedTemplete(mit_id, MIT_name, MIT_id, inspectionCount, "", "", endDateTime, mName);
                                            targatedTempletes.add(templete);
                                        }
                                    }
                                }
                            }
                        }
                    }else {
                        Toast.makeText(AllInspections.this,"Questions have not been saved locally also.",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){ }
                arrayAdapter.notifyDataSetChanged();
                if(arrayAdapter.getCount()!=0){
                    showDialog();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AllInspections.this,R.style.MyAlertDialogStyle);
                    builder.setMessage("Templates not available");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }

            // An exception from the success path is only printed after the fallback has run.
            if (error != null) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Second step of the add flow. It fetches the questions, splits them by questionTypeId into
     * compliance and quality arrays using the ids saved by GetQuestionTypes, caches them in
     * DatabaseHelper, fills the target screen's static lists from the cache and launches that
     * screen.
     */
    public class STAsyncHttpConnectionGetQuestions extends AsyncTask<String,Void,String> {

        String insType = "";
        public STAsyncHttpConnectionGetQuestions(String insType) {
            this.insType = insType;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                String link = params[0];
                URL url = new URL(link);
                // Logs the request URL before connecting; otherwise the request is built exactly
                // as in GetQuestionTypes.
                Log.i("qam_debug","fffffffffffffffff"+url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("x-account-key",sharedPref.getString("accountKey",""));
                conn.setRequestProperty("x-access-token",sharedPref.getString("token",""));
                conn.setRequestProperty("x-application","QAM");
                conn.setRequestProperty("x-user", sharedPref.getString("phoneNumber",""));
                conn.connect();

                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = reader.readLine()) != null)
                    stringBuilder.append(inputStr);
                reader.close();
                streamReader.close();
                response = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * The whole handler is wrapped in one try, so a parse or database error is printed and no
         * activity is started for that tap.
         */
        @Override
        protected void onPostExecute(String response) {

            try{
                Log.i("qam_debug","resssssssssss=="+response);
                if(response != null) {

                        // Pre-construction: the add button comes back, the questions are split,
                        // the cache is replaced and only the compliance array is read back into
                        // the static list.
                        if(insType.equalsIgnoreCase("PreCon")){
                            preadd.setVisibility(View.VISIBLE);
                            pBarPreCon.setVisibility(View.INVISIBLE);
                            PreconstructionActivity.preconstructionDataArrayList = new ArrayList<>();
                            JSONObject prj = new JSONObject(response.toString());
                            JSONArray jsonArray = prj.getJSONArray("questionsByFilter");
                            JSONArray jsonArray1 = new JSONArray();
                            JSONArray jsonArray2 = new JSONArray();
                            // Each question is compared against both saved ids. One matching
                            // neither is dropped; if both ids were equal, the question would land
                            // in both arrays.
                            for ( int i =0; i <jsonArray.length(); i++)
                            {
                                if(jsonArray.getJSONObject(i).getString("questionTypeId").equalsIgnoreCase(sharedPref.getString("PreConcomplianceQuestions",""))){
                                    jsonArray1.put(jsonArray.getJSONObject(i));
                                }
                                if(jsonArray.getJSONObject(i).getString("questionTypeId").equalsIgnoreCase(sharedPref.getString("PreConqualityQuestions",""))){
                                    jsonArray2.put(jsonArray.getJSONObject(i));
                                }

                            }
                            // Rows already cached for this inspection type are deleted before the
                            // new split is written.
                            if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Pre-construction Inspection", "")).size() != 0) {
                                for (int i = 0; i < databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Pre-construction Inspection", "")).size(); i++) {
                                    databaseHelper.deleteInspections(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Pre-construction Inspection", "")).get(i));
                                }
                            }
                            // Arguments are the inspection type id, the compliance and quality
                            // type ids, the two arrays as JSON text and the upper-cased role.
                            databaseHelper.addQuestions(sharedPref.getString("Pre-construction Inspection", ""), sharedPref.getString("PreConcomplianceQuestions", ""), sharedPref.getString("PreConqualityQuestions", ""), jsonArray1.toString(), jsonArray2.toString(), GlobalData.mRole.toUpperCase());
                            JSONArray jsonArray3 = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Pre-construction Inspection", "")).get(0).getComp_questions());
                            for (int i = 0; i < jsonArray3.length(); i++) {
                                PreconstructionData preconstructionData = new PreconstructionData();
                                preconstructionData.setDisplayName(jsonArray3.getJSONObject(i).getString("questionText"));
                                preconstructionData.setApplicable(false);
                                preconstructionData.setName(jsonArray3.getJSONObject(i).getString("questionText") + "" + i);
                                preconstructionData.setType(jsonArray3.getJSONObject(i).getString("responseControl"));
                                PreconstructionActivity.preconstructionDataArrayList.add(preconstructionData);
                            }
                            preConstructionActivity();
                        }

                        // In-progress: the same split and cache steps, then both the compliance
                        // and quality arrays are read back into the in-progress screen's static
                        // lists.
                        if(insType.equalsIgnoreCase("InPro")){
                            innadd.setVisibility(View.VISIBLE);
                            pBarInPro.setVisibility(View.INVISIBLE);
                            InProgressActivity.preconstructionComplainDataArrayList = new ArrayList<>();
                            InProgressActivity.preconstructionQualityDataArrayList = new ArrayList<>();
                            JSONObject prj = new JSONObject(response.toString());
                            JSONArray jsonArray = prj.getJSONArray("questionsByFilter");
                            JSONArray jsonArray1 = new JSONArray();
                            JSONArray jsonArray2 = new JSONArray();
                            for ( int i =0; i <jsonArray.length(); i++){
                                if(jsonArray.getJSONObject(i).getString("questionTypeId").equalsIgnoreCase(sharedPref.getString("InProcomplianceQuestions",""))){
                                    jsonArray1.put(jsonArray.getJSONObject(i));
                                }
                                if(jsonArray.getJSONObject(i).getString("questionTypeId").equalsIgnoreCase(sharedPref.getString("InProqualityQuestions",""))){
                                    jsonArray2.put(jsonArray.getJSONObject(i));
                                }
                            }

                            if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).size() != 0) {
                                for (int i = 0; i < databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).size(); i++) {
                                    databaseHelper.deleteInspections(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).get(i));
                                }
                            }

                            databaseHelper.addQuestions(sharedPref.getString("In-progress Inspection", ""), sharedPref.getString("InProcomplianceQuestions", ""), sharedPref.getString("InProqualityQuestions", ""), jsonArray1.toString(), jsonArray2.toString(),GlobalData.mRole.toUpperCase());
                            JSONArray jsonArray3 = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).get(0).getComp_questions());
                            for (int i = 0; i < jsonArray3.length(); i++) {
                                PreconstructionData preconstructionData = new PreconstructionData();
                                preconstructionData.setDisplayName(jsonArray3.getJSONObject(i).getString("questionText"));
                                preconstructionData.setApplicable(false);
                                preconstructionData.setName(jsonArray3.getJSONObject(i).getString("questionText") + "" + i);
                                preconstructionData.setType(jsonArray3.getJSONObject(i).getString("responseControl"));
                                InProgressActivity.preconstructionComplainDataArrayList.add(preconstructionData);
                            }

                            JSONArray jsonArray4 = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).get(0).getQua_questions());
                            for (int i = 0; i < jsonArray4.length(); i++) {
                                PreconstructionData preconstructionData = new PreconstructionData();
                                preconstructionData.setDisplayName(jsonArray4.getJSONObject(i).getString("questionText"));
                                preconstructionData.setApplicable(false);
                                preconstructionData.setName(jsonArray4.getJSONObject(i).getString("questionText") + "" + i);
                                preconstructionData.setType(jsonArray4.getJSONObject(i).getString("responseControl"));
                                InProgressActivity.preconstructionQualityDataArrayList.add(preconstructionData);
                            }
                            inProgressActivity();

                        }

                        // Post-construction: only the quality array is read back into the static
                        // list.
                        if(insType.equalsIgnoreCase("Post")){
                            postadd.setVisibility(View.VISIBLE);
                            pBarPost.setVisibility(View.INVISIBLE);
                            PostInspectionActivity.preconstructionQualityDataArrayList = new ArrayList<>();
                            JSONObject prj = new JSONObject(response.toString());
                            JSONArray jsonArray = prj.getJSONArray("questionsByFilter");
                            JSONArray jsonArray1 = new JSONArray();
                            JSONArray jsonArray2 = new JSONArray();
                            for ( int i =0; i <jsonArray.length(); i++){
                                if(jsonArray.getJSONObject(i).getString("questionTypeId").equalsIgnoreCase(sharedPref.getString("PostcomplianceQuestions",""))){
                                    jsonArray1.put(jsonArray.getJSONObject(i));
                                }
                                if(jsonArray.getJSONObject(i).getString("questionTypeId").equalsIgnoreCase(sharedPref.getString("PostqualityQuestions",""))){
                                    jsonArray2.put(jsonArray.getJSONObject(i));
                                }
                            }

                            if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Post-construction Inspection", "")).size() != 0) {
                                for (int i = 0; i < databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Post-construction Inspection", "")).size(); i++) {
                                    databaseHelper.deleteInspections(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Post-construction Inspection", "")).get(i));
                                }
                            }

                            databaseHelper.addQuestions(sharedPref.getString("Post-construction Inspection", ""), sharedPref.getString("PostcomplianceQuestions", ""), sharedPref.getString("PostqualityQuestions", ""), jsonArray1.toString(), jsonArray2.toString(), GlobalData.mRole.toUpperCase());
                            JSONArray jsonArray3 = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Post-construction Inspection", "")).get(0).getQua_questions());
                            for (int i = 0; i < jsonArray3.length(); i++) {
                                PreconstructionData preconstructionData = new PreconstructionData();
                                preconstructionData.setDisplayName(jsonArray3.getJSONObject(i).getString("questionText"));
                                preconstructionData.setApplicable(false);
                                preconstructionData.setName(jsonArray3.getJSONObject(i).getString("questionText") + "" + i);
                                preconstructionData.setType(jsonArray3.getJSONObject(i).getString("responseControl"));
                                PostInspectionActivity.preconstructionQualityDataArrayList.add(preconstructionData);
                            }
                            postConstructionActivity();
                        }

                        // Targeted: the response holds a "questions" array and an "_id", not
                        // "questionsByFilter", and questions are split by the Targated-prefixed
                        // type ids.
                        if(insType.equalsIgnoreCase("Targated")){
                            TargatedInspectionActivity.preconstructionQualityDataArrayList = new ArrayList<>();
                            TargatedInspectionActivity.preconstructionComplainDataArrayList = new ArrayList<>();
                            JSONObject prj = new JSONObject(response);
                            JSONArray jsonArray = new JSONArray();
                            JSONArray jsonArray1 = new JSONArray();
                            JSONArray jsonArray2 = new JSONArray();
                            JSONArray jsonArray3 = prj.getJSONArray("questions");
                            // The response's _id becomes the cache key for this template's
                            // questions.
                            String inspectionId = prj.getString("_id");
                            for ( int i =0; i <jsonArray3.length(); i++){
                                if(jsonArray3.getJSONObject(i).getString("questionTypeId").equalsIgnoreCase(sharedPref.getString("TargatedcomplianceQuestions",""))){
                                    jsonArray1.put(jsonArray3.getJSONObject(i));
                                    // The static arrays are assigned inside the loop, so they
                                    // change only when at least one question matches that type.
                                    targatedComplianceQuestionsArray = jsonArray1;
                                }
                                if(jsonArray3.getJSONObject(i).getString("questionTypeId").equalsIgnoreCase(sharedPref.getString("TargatedqualityQuestions",""))){
                                    jsonArray2.put(jsonArray3.getJSONObject(i));
                                    targatedQualityQuestionsArray = jsonArray2;
                                }
                            }

                            if(databaseHelper.getAllInProInsQuestions1(inspectionId).size() != 0) {
                                for (int i = 0; i < databaseHelper.getAllInProInsQuestions1(inspectionId).size(); i++) {
                                    databaseHelper.deleteInspections(databaseHelper.getAllInProInsQuestions1(inspectionId).get(i));
                                }
                            }

                            databaseHelper.addQuestions(inspectionId, sharedPref.getString("PostcomplianceQuestions", ""), sharedPref.getString("PostqualityQuestions", ""), jsonArray1.toString(), jsonArray2.toString(), GlobalData.mRole.toUpperCase());
                            JSONArray jsonArray4 = new JSONArray(databaseHelper.getAllInProInsQuestions1(inspectionId).get(0).getQua_questions());
                            for (int i = 0; i < jsonArray4.length(); i++) {
                                PreconstructionData preconstructionData = new PreconstructionData();
                                preconstructionData.setDisplayName(jsonArray4.getJSONObject(i).getString("questionText"));
                                preconstructionData.setApplicable(false);
                                preconstructionData.setName(jsonArray4.getJSONObject(i).getString("questionText") + "" + i);
                                preconstructionData.setType(jsonArray4.getJSONObject(i).getString("responseControl"));
                                // Targeted questions also carry their questionTypeId as the
                                // question id.
                                preconstructionData.setQuestionId(jsonArray4.getJSONObject(i).getString("questionTypeId"));
                                TargatedInspectionActivity.preconstructionQualityDataArrayList.add(preconstructionData);
                            }
                            JSONArray jsonArray5 = new JSONArray(databaseHelper.getAllInProInsQuestions1(inspectionId).get(0).getComp_questions());
                            for (int i = 0; i < jsonArray5.length(); i++) {
                                PreconstructionData preconstructionData = new PreconstructionData();
                                preconstructionData.setDisplayName(jsonArray5.getJSONObject(i).getString("questionText"));
                                preconstructionData.setApplicable(false);
                                preconstructionData.setName(jsonArray5.getJSONObject(i).getString("questionText") + "" + i);
                                preconstructionData.setType(jsonArray5.getJSONObject(i).getString("responseControl"));
                                preconstructionData.setQuestionId(jsonArray5.getJSONObject(i).getString("questionTypeId"));
                                TargatedInspectionActivity.preconstructionComplainDataArrayList.add(preconstructionData);
                            }
                            targetInspection();
                        }
                    }
                else {
                        // Null response: each branch fills its static lists from the cache, if
                        // any, and launches anyway.
                        if(insType.equalsIgnoreCase("PreCon")){
                            PreconstructionActivity.preconstructionDataArrayList = new ArrayList<>();
                            try {
                                if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Pre-construction Inspection", "")).size() != 0) {
                                    JSONArray jsonArray = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Pre-construction Inspection", "")).get(0).getComp_questions());
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        PreconstructionData preconstructionData = new PreconstructionData();
                                        preconstructionData.setDisplayName(jsonArray.getJSONObject(i).getString("questionText"));
                                        preconstructionData.setApplicable(false);
                                        preconstructionData.setName(jsonArray.getJSONObject(i).getString("questionText") + "" + i);
                                        preconstructionData.setType(jsonArray.getJSONObject(i).getString("responseControl"));
                                        PreconstructionActivity.preconstructionDataArrayList.add(preconstructionData);
                                    }
                                }else {
                                    Toast.makeText(AllInspections.this,"Questions have not been saved locally also.",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {}
                            preConstructionActivity();
                        }

                        if(insType.equalsIgnoreCase("InPro")){
                            InProgressActivity.preconstructionComplainDataArrayList = new ArrayList<>();
                            InProgressActivity.preconstructionQualityDataArrayList = new ArrayList<>();
                            try {
                                if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).size() != 0) {
                                    JSONArray jsonArray = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).get(0).getComp_questions());
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        PreconstructionData preconstructionData = new PreconstructionData();
                                        preconstructionData.setDisplayName(jsonArray.getJSONObject(i).getString("questionText"));
                                        preconstructionData.setApplicable(false);
                                        preconstructionData.setName(jsonArray.getJSONObject(i).getString("questionText") + "" + i);
                                        preconstructionData.setType(jsonArray.getJSONObject(i).getString("responseControl"));
                                        InProgressActivity.preconstructionComplainDataArrayList.add(preconstructionData);
                                    }

                                    JSONArray jsonArray1 = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("In-progress Inspection", "")).get(0).getQua_questions());
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        PreconstructionData preconstructionData = new PreconstructionData();
                                        preconstructionData.setDisplayName(jsonArray1.getJSONObject(i).getString("questionText"));
                                        preconstructionData.setApplicable(false);
                                        preconstructionData.setName(jsonArray1.getJSONObject(i).getString("questionText") + "" + i);
                                        preconstructionData.setType(jsonArray1.getJSONObject(i).getString("responseControl"));
                                        InProgressActivity.preconstructionQualityDataArrayList.add(preconstructionData);
                                    }
                                }
                            }catch (JSONException e){}
                            inProgressActivity();
                        }

                        if(insType.equalsIgnoreCase("Post")){
                            PostInspectionActivity.preconstructionQualityDataArrayList = new ArrayList<>();
                            try {
                                if(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Post-construction Inspection", "")).size() !=  0) {
                                    JSONArray jsonArray1 = new JSONArray(databaseHelper.getAllInProInsQuestions1(sharedPref.getString("Post-construction Inspection", "")).get(0).getQua_questions());
                                    for (int i = 0; i < jsonArray1.length(); i++) {
                                        PreconstructionData preconstructionData = new PreconstructionData();
                                        preconstructionData.setDisplayName(jsonArray1.getJSONObject(i).getString("questionText"));
                                        preconstructionData.setApplicable(false);
                                        preconstructionData.setName(jsonArray1.getJSONObject(i).getString("questionText") + "" + i);
                                        preconstructionData.setType(jsonArray1.getJSONObject(i).getString("responseControl"));
                                        PostInspectionActivity.preconstructionQualityDataArrayList.add(preconstructionData);
                                    }
                                }
                            }catch (JSONException e){}
                            postConstructionActivity();
                        }

                        // A null targeted response rebuilds the picker from cached templates,
                        // mirroring the offline path in onClick.
                        if(insType.equalsIgnoreCase("Targated")){
                            try {
                                JSONArray jsonArray = new JSONArray(databaseHelper.getAllTempletes(sharedPref.getString("Targeted Inspection","")).get(0).getTtar_array());
                                targatedTempletes.clear();
                                for (int i = 0; i < jsonArray.length(); i++){
                                    if(jsonArray.getJSONObject(i).has("_id")) {
                                        boolean isActive = jsonArray.getJSONObject(i).getBoolean("isActive");
                                        if (Boolean.valueOf(isActive)) {
                                            String MIT_name = jsonArray.getJSONObject(i).getString("name");
                                            String MIT_id = jsonArray.getJSONObject(i).getString("_id");
                                            String mit_id = jsonArray.getJSONObject(i).getString("MIT_Id");
                                            Integer inspectionCount = jsonArray.getJSONObject(i).getInt("inspectionConducted");
                                            String mName = jsonArray.getJSONObject(i).getString("name");
                                            String endDateTime = jsonArray.getJSONObject(i).getString("endDate");
                                            String startDateTime = jsonArray.getJSONObject(i).getString("startDate");
                                            String endDate = null, startDate = null;
                                            if (endDateTime.contains("T")) {
                                                endDate = endDateTime.replace("T", " ");
                                            }
                                            if (startDateTime.contains("T")) {
                                                startDate = startDateTime.replace("T", " ");
                                            }
                                            if (compareDates(startDate, endDate)) {
                                                if (!isExpire(endDate)) {
                                                    TargatedTemplete templete = new TargatedTemplete(mit_id, MIT_name, MIT_id, inspectionCount, "", "", endDateTime, mName);
                                                    targatedTempletes.add(templete);
                                                }
                                            }
                                        }
                                    }
                                }
                            }catch (Exception e){}
                            arrayAdapter.notifyDataSetChanged();
                            if(arrayAdapter.getCount()!=0){
                                showDialog();
                            }else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(AllInspections.this,R.style.MyAlertDialogStyle);
                                builder.setMessage("Templates not available");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            }
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Final network step of the targeted flow. It downloads the template list, keeps the active
     * ones within their date window, stores the downloaded array in the local template cache and
     * shows the picker.
     */
    public class STAsyncHttpConnectionGetTargatedTempletes extends AsyncTask<String,Void,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                String link = params[0];
                URL url = new URL(link);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestProperty("x-account-key",sharedPref.getString("accountKey",""));
                conn.setRequestProperty("x-access-token",sharedPref.getString("token",""));
                conn.setRequestProperty("x-application","QAM");
                conn.setRequestProperty("x-user", sharedPref.getString("phoneNumber",""));
                conn.connect();

                InputStreamReader streamReader = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String inputStr;
                while ((inputStr = reader.readLine()) != null)
                    stringBuilder.append(inputStr);
                reader.close();
                streamReader.close();
                response = stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return response;
        }

        /**
         * With a response, the button and spinner are reset before parsing. A null response also
         * resets them, but only shows a "Templates not available" toast.
         */
        @Override
        protected void onPostExecute(String response) {

            try{
                if(response != null) {
                    try {
                        targetadd.setVisibility(View.VISIBLE);
                        pBarTargated.setVisibility(View.INVISIBLE);
                        JSONObject response1 = new JSONObject(response);
                        // Entries need an _id and isActive true, both dates need a "T", and
                        // compareDates must accept them while isExpire rejects nothing, exactly as
                        // in the cached paths.
                        JSONArray jsonArray = response1.getJSONArray("targetedInspections");
                        targatedTempletes.clear();
                            for (int i = 0; i < jsonArray.length(); i++){
                                if(jsonArray.getJSONObject(i).has("_id")) {
                                    boolean isActive = jsonArray.getJSONObject(i).getBoolean("isActive");
                                    if (Boolean.valueOf(isActive)) {
                                        String MIT_name = jsonArray.getJSONObject(i).getString("name");
                                        String MIT_id = jsonArray.getJSONObject(i).getString("_id");
                                        String mit_id = jsonArray.getJSONObject(i).getString("MIT_Id");
                                        Integer inspectionCount = jsonArray.getJSONObject(i).getInt("inspectionConducted");
                                        String mName = jsonArray.getJSONObject(i).getString("name");
                                        String endDateTime = jsonArray.getJSONObject(i).getString("endDate");
                                        String startDateTime = jsonArray.getJSONObject(i).getString("startDate");
                                        String endDate = null, startDate = null;
                                        if (endDateTime.contains("T")) {
                                            endDate = endDateTime.replace("T", " ");
                                        }
                                        if (startDateTime.contains("T")) {
                                            startDate = startDateTime.replace("T", " ");
                                        }
                                        if (compareDates(startDate, endDate)) {
                                            if (!isExpire(endDate)) {
                                                TargatedTemplete templete = new TargatedTemplete(mit_id, MIT_name, MIT_id, inspectionCount, "", "", endDateTime, mName);
                                                targatedTempletes.add(templete);
                                            }
                                        }

                                        // Replace the locally saved templates with the downloaded list
                                        if(databaseHelper.getAllTempletes(sharedPref.getString("Targeted Inspection","")).size() != 0) {
                                            for (int j = 0; j < databaseHelper.getAllTempletes(sharedPref.getString("Targeted Inspection","")).size(); j++) {
                                                databaseHelper.deleteTempletes(databaseHelper.getAllTempletes(sharedPref.getString("Targeted Inspection","")).get(j));
                                            }
                                        }

                                        // This runs inside the loop for each active entry, so the
                                        // full downloaded array is written once per active
                                        // template. With no active entries, the cache is left as
                                        // it was.
                                        databaseHelper.addTempletesNew(sharedPref.getString("Targeted Inspection",""),jsonArray.toString());
                                    }
                                }
                            }
                        // An empty filtered list produces the non-cancellable alert instead of the
                        // picker.
                        arrayAdapter.notifyDataSetChanged();
                        if(arrayAdapter.getCount()!=0){
                            showDialog();
                        }else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(AllInspections.this,R.style.MyAlertDialogStyle);
                            builder.setMessage("Templates not available");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    targetadd.setVisibility(View.VISIBLE);
                    pBarTargated.setVisibility(View.INVISIBLE);
                    Toast.makeText(AllInspections.this,"Templates not available",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the action bar with a custom view titled "View Inspections", hides both of its
     * buttons and turns off the home and default title displays. typeFaceBook must already be set
     * when this runs.
     */
    public void setActionBar() {

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mCustomView = mInflater.inflate(R.layout.custom_titlebarnew, null);

        ActionBar mActionBar = getActionBar();

        TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.title);
        mTitleTextView.setText("View Inspections");

        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typeFaceBook);

        Button cancelBtnTxt = (Button) mCustomView.findViewById(R.id.nextBtn);
        cancelBtnTxt.setVisibility(View.INVISIBLE);

        Button cancelBtn = (Button)mCustomView.findViewById(R.id.cancelBtn);
        cancelBtn.setVisibility(View.INVISIBLE);

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);

        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);

        mActionBar.setCustomView(mCustomView);
    }

    /**
     * Clears the shared image and bitmap state each time the screen returns, and resets
     * insSubmitted. On a Completed job it hides the pre, in-progress and targeted add buttons and
     * recomputes postadd.
     */
    @Override
    protected void onResume() {
        super.onResume();
        insSubmitted = false;
        Global.showInspections_images_array.clear();
        Global.showInspections_images_array_Gallery.clear();
        Global.bitmapInspections = null;
        GlobalData.showAllImagesDefeciency = false;
        GlobalData.showAllImagesInspections = false;
        Global.images_array.clear();
        Global.images_array.clear();
        Global.bitmapTargatedMainImage = null;
        Global.bitmapQualityMainImage = null;
        Global.bitmapComplianceMainImage = null;
        Global.mImageCheck = false;
        Global.mImageCheckCompliance = false;
        Global.bitmapComplianceMainImage = null;
        Global.mImageChecktargeted = false;
        GlobalData.threeDotsEnabled = false;

        if(GlobalData.jobStatus.equalsIgnoreCase("Completed")){
            preadd.setVisibility(View.INVISIBLE);
            innadd.setVisibility(View.INVISIBLE);
            // postadd is recomputed when mPostCheck is 0 and isPostSubmitted is true, or when
            // isPostSubmitted is false: it is GONE for contractors and non-Planned jobs and
            // VISIBLE otherwise. With mPostCheck 1 and isPostSubmitted true, it stays as it was.
            if(mPostCheck==0 && isPostSubmitted){
                if (GlobalData.mRole.equalsIgnoreCase("Contractor")) {
                    postadd.setVisibility(View.GONE);
                } else {
                    if(GlobalData.jobType.equalsIgnoreCase("Planned"))
                    {
                        postadd.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        postadd.setVisibility(View.GONE);
                    }
                }
            }else if(!isPostSubmitted){
                if (GlobalData.mRole.equalsIgnoreCase("Contractor")) {
                    postadd.setVisibility(View.GONE);
                } else {
                    if(GlobalData.jobType.equalsIgnoreCase("Planned"))
                    {
                        postadd.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        postadd.setVisibility(View.GONE);
                    }
                }
            }
            targetadd.setVisibility(View.INVISIBLE);
        }
    }
}
