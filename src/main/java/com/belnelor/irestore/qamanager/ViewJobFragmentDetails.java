/*
 * Shows a paged list of jobs in a RecyclerView and keeps a list of map points in step with it.
 * When the device is online, loadFilteredServerData reads the saved filter choices from
 * preferences and builds a JSON body from them. It posts that body to the job listing endpoint for
 * 30 jobs per page and appends each job as a row in results and as a point in
 * GlobalData.mMapLatLong. A scroll listener asks for the next page when the last row comes into
 * view, but only while the loading flag is set. When the device is offline, or a request fails or
 * its reply cannot be parsed, the fragment shows a no-internet dialog and turns off the host
 * activity's map button. getDataSet then rebuilds the rows from the Firebase "jobs" node, keeping
 * only the ticket numbers stored in the local database. State is shared through the static fields
 * here, GlobalData and FilterScreen; onResume reloads page 1 after a filter change, after a
 * submission, or once any earlier reply has arrived.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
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
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belnelor.irestore.qamanager.Data.DashboardDataObject;
import com.belnelor.irestore.qamanager.Data.MapLatLongClass;
import com.belnelor.irestore.qamanager.Data.Tickets;
import com.belnelor.irestore.qamanager.adapter.ViewjobDetailAdapter;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment subclass that the host casts to JobListActivity whenever a fallback path runs, so it
 * must only be attached to that activity.
 */
public class ViewJobFragmentDetails extends Fragment {

    /**
     * Loaded from assets in onCreateView and used only by showDialog, so showDialog must not run
     * before onCreateView has loaded them.
     */
    Typeface typefaceBook, typefaceMedium;
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Static, so it holds the list view of whichever instance ran onCreateView most recently.
     */
    public static RecyclerView jobsListView;
    /**
     * Static and shared by all instances. onCreateView sets it to true and every server reply,
     * success or failure, sets it to false. While it is true, onResume does not reload, which
     * stops a second page-1 request while the first is still pending.
     */
    public static boolean launchFresh;

    public static int listViewCount;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     * newInstance passes its values through the arguments bundle for this reason.
     */
    public ViewJobFragmentDetails() {

    }

    /**
     * Stores both strings in the arguments bundle so that they survive re-creation, when onCreate
     * reads them back.
     */
    public static ViewJobFragmentDetails newInstance(String param1, String param2) {
        ViewJobFragmentDetails fragment = new ViewJobFragmentDetails();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built through the plain constructor and not
        // through newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * sharedPref holds account and session values: accountKey, authToken, phoneNumber, userID and
     * firebaseDb. sharedPrefFilters holds the filter selections that loadFilteredServerData turns
     * into request keys.
     */
    SharedPreferences sharedPref,sharedPrefFilters;
    SharedPreferences.Editor prefEditor;

    ProgressBar progressBar_cyclic;
    /**
     * The local store of job ids. Each ticket number from a successful server page is inserted
     * here, and getDataSet later keeps only the Firebase jobs whose ticket numbers appear in it.
     */
    DatabaseHelper db;
    FirebaseDatabase firebaseDatabase;
    /**
     * databaseReference points at the account's node and mChild at its "jobs" child, which
     * getDataSet reads. The second pair is built from a Global constant and a "filters" child.
     */
    DatabaseReference databaseReference, mChild,databaseReference2,mChild2;
    public LinearLayoutManager mLayoutManager;
    /**
     * Reassigned on each reply or Firebase read to that response's parsed tickets.
     */
    ArrayList<Tickets> tickets;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor ed;
    /**
     * Ticket ids gathered from the local database by getDataSet. The list is appended to and never
     * cleared, so repeated calls add the same ids again; the contains() test gives the same answer
     * either way.
     */
    ArrayList<String> arrPackage;
    public ViewjobDetailAdapter viewJobsAdapter;
    /**
     * The one list the adapter shows, also published as GlobalData.mViewjobsData. Server pages
     * append to it, and callers clear it before asking for page 1.
     */
    ArrayList results;

    Button filterButton;
    String filterUrl;
    /**
     * Builds the view and binds the adapter to results. It then loads data once: page 1 from the
     * server when online, or the local set from Firebase when offline. Finally it attaches the
     * paging scroll listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View mRootView = inflater.inflate(R.layout.fragment_view_job_fragment_details, container, false);
        // A missing preference file key value here would make every later header and filter read
        // return its default.
        sharedPref = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        sharedPrefFilters = getActivity().getSharedPreferences(getString(R.string.preference_file_key_filters), Context.MODE_PRIVATE);

        jobsListView = (RecyclerView) mRootView.findViewById(R.id.recycle_view);

        progressBar_cyclic = (ProgressBar) mRootView.findViewById(R.id.progressBar_cyclic);

        int initColor = Color.parseColor("#95989A");


        firebaseDatabase = FirebaseDatabase.getInstance();

        // Marks a fresh launch, so the first onResume after creation does not request page 1 a
        // second time while this request is pending.
        launchFresh = true;

        // The database URL is assembled from two saved preferences, the database name and the
        // account key as the path. A missing value becomes an empty string inside the URL.
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio.com" + "//" + sharedPref.getString("accountKey", ""));

        databaseReference2 = firebaseDatabase.getReferenceFromUrl(Global.BASE_URL2);

        mChild = databaseReference.child("jobs");

        mChild2 = databaseReference2.child("filters");

        arrPackage = new ArrayList<>();

        db = new DatabaseHelper(getActivity());

        mLayoutManager = new LinearLayoutManager(getActivity());

        results = new ArrayList<>();

        // Offline, the layout is reversed and stacked from the end, so results index 0 is drawn at
        // the bottom of the list and the newest rows sit on top.
        if (!com.belnelor.irestore.qamanager.Application.Global.isNetworkAvailable(getActivity())) {

            mLayoutManager.setReverseLayout(true);

            mLayoutManager.setStackFromEnd(true);


        }

        jobsListView.setLayoutManager(mLayoutManager);

        // The adapter receives the results list itself, so later additions only need a
        // notifyDataSetChanged call to show up.
        viewJobsAdapter = new ViewjobDetailAdapter(getActivity(), results);

        jobsListView.setAdapter(viewJobsAdapter);


        prefEditor = sharedPrefFilters.edit();

        typefaceBook = Typeface.createFromAsset(getActivity().getAssets(),"AvenirLTStd-Book.otf" );

        typefaceMedium= Typeface.createFromAsset(getActivity().getAssets(),"AvenirLTStd-Medium.otf" );

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //showing the No data message

        if(Global.isNetworkAvailable(getActivity())){
            // launchFresh was set to true above, so when the device is online page 1 is always
            // requested here.
            if (launchFresh){
                loadFilteredServerData(1);}

        } else {

            // Offline with stored job ids, the rows come from Firebase. Offline with none, only a
            // toast is shown and the list stays empty.
            if (db.getAllJobs().size() > 0) {

                getDataSet();

            }else{

                Toast.makeText(getActivity(), "No Jobs Found.", Toast.LENGTH_LONG).show();

            }


        }


        //loading the next set of jobs as user scrolls
        jobsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                // Child count and first visible position are read fresh on each scroll event.
                // Their sum reaching the item count means the last row is on screen.
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                if (loading) {
                    // Requests the next page only when the last row is visible, the adapter holds
                    // every row in results, and at least one full page of 30 rows exists. A first
                    // page shorter than 30 rows never triggers paging.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0 && totalItemCount >= results.size() && results.size() >= 30 ) {
                        // Cleared before the request so that further scroll events do not send the
                        // same page again. onSuccess sets it back only when a full page arrives.
                        loading =false;
                        // Page numbers are 1-based and derived from the row count. With 30 rows,
                        // 30/30+1 gives page 2; with 60 rows, it gives page 3.
                        int i = totalItemCount/30 + 1;
                        loadFilteredServerData(i);
                    }
                }

            }
        });

        return mRootView;
    }

    /**
     * Reloads from page 1 in three cases: on return from the filter screen, after an in-progress
     * submission, or on any resume after a reply has already arrived. results is cleared first in
     * each case because replies append rows rather than replace them.
     */
    @Override
    public void onResume() {
        super.onResume();
        // FilterScreen.fromFilter is not reset here, so it is checked before the other two flags
        // on every resume.
        if(FilterScreen.fromFilter){
            results.clear();
            loadFilteredServerData(1);
        }else if (InProgressActivity.fromInProSubmission){

            results.clear();

            loadFilteredServerData(1);

            // Reset after use, so only the first resume after a submission takes this branch.
            InProgressActivity.fromInProSubmission=false;

        }else if(!launchFresh){
            results.clear();

            loadFilteredServerData(1);
        }

    }

    /**
     * The paging gate read by the scroll listener. It starts true, becomes false when a page is
     * requested, and becomes true again only when a reply holds exactly 30 tickets. After a short
     * page or a failed one it stays false, so scrolling asks for nothing more.
     */
    public boolean loading =true;

    /**
     * Builds the offline notice as a dialog with no title that cannot be cancelled, so only the OK
     * button closes it. The title text is set here; the message views keep their layout text and
     * only get a font.
     */
    private void showDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_internet_dialog);
        dialog.setCancelable(false);
        TextView Title = (TextView) dialog.findViewById(R.id.title);
        Title.setText("Poor or No internet connection!" + "\nSwitching to offline mode.");
        TextView message1 = (TextView) dialog.findViewById(R.id.message);
        TextView message2 = (TextView) dialog.findViewById(R.id.message1);
        TextView message3 = (TextView) dialog.findViewById(R.id.message2);
        TextView message4 = (TextView) dialog.findViewById(R.id.message3);
        TextView message5 = (TextView) dialog.findViewById(R.id.message4);
        TextView message6 = (TextView) dialog.findViewById(R.id.message5);
        Button buttonOk = (Button) dialog.findViewById(R.id.okBtn);

        buttonOk.setTypeface(typefaceBook);
        Title.setTypeface(typefaceMedium);
        message1.setTypeface(typefaceBook);
        message2.setTypeface(typefaceBook);
        message3.setTypeface(typefaceBook);
        message4.setTypeface(typefaceBook);
        message5.setTypeface(typefaceBook);
        message6.setTypeface(typefaceBook);


        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });


        dialog.show();

    }

    /**
     * Sends one page request. loadCount is the 1-based page number and goes into the body as
     * "page", with a fixed "count" of 30. Filter keys go in only when their saved values are
     * non-empty. The reply is handled asynchronously: rows are appended on success, and the local
     * Firebase set replaces the list when the request fails or its reply cannot be parsed.
     */
    public void loadFilteredServerData(int loadCount) {

        // Page 1 starts the map points afresh, as the rows start afresh.
        if (loadCount == 1) {
            GlobalData.mMapLatLong.clear();
        }

        // A new client is made for each call, so the headers below apply only to this request.
        AsyncHttpClient client = new AsyncHttpClient();

        // Shows the shared progress indicator. The reply handlers below call stopProgressBar on
        // their usual paths.
        com.belnelor.irestore.qamanager.Application.Global.createAndStartProgressBar(getActivity());

        // Session headers come from sharedPref. A missing key sends an empty header value and does
        // not skip the header.
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));

        client.addHeader("x-access-token", sharedPref.getString("authToken", ""));

        client.addHeader("Content-Type", "application/json");

        client.addHeader("x-application", "QAM");

        client.addHeader("x-user", sharedPref.getString("phoneNumber", ""));

        JSONObject jsonParams = new JSONObject();

        StringEntity entity = null;

        try {

            // The job name filter is copied into GlobalData before it is checked, so other screens
            // see the same value that was sent.
            GlobalData.selectedjobName = sharedPrefFilters.getString("selectedJobName", "");

            if (GlobalData.selectedjobName!=null && !GlobalData.selectedjobName.isEmpty()){
                jsonParams.put("jobName", GlobalData.selectedjobName);

            }
            GlobalData.selectedjobNumber = sharedPrefFilters.getString("selectedjobNumber", "");

            if (GlobalData.selectedjobNumber!=null && !GlobalData.selectedjobNumber.isEmpty()){
                jsonParams.put("jobNumber", GlobalData.selectedjobNumber);

            }

            // Turns a missing or blank saved date into an empty string, so GlobalData always holds
            // either a date text or "".
            String assetCreatedFrom = sharedPrefFilters.getString("assetCreatedFromDate", null);

            if (assetCreatedFrom != null) {

                if (!assetCreatedFrom.trim().isEmpty()) {

                    GlobalData.assetCreatedFromDate = assetCreatedFrom;

                } else {
                    GlobalData.assetCreatedFromDate = "";
                }

            } else {
                GlobalData.assetCreatedFromDate = "";
            }

            String assetCreatedTo = sharedPrefFilters.getString("assetCreatedToDate", null);

            if (assetCreatedTo != null) {

                if (!assetCreatedTo.trim().isEmpty()) {

                    GlobalData.assetCreatedToDate = assetCreatedTo;

                } else {
                    GlobalData.assetCreatedToDate = "";
                }

            } else {
                GlobalData.assetCreatedToDate = "";
            }



            // A non-empty from-date gets midnight appended and is parsed in the device's default
            // time zone, then formatted as UTC ISO text. For example, a device five hours behind
            // UTC sends 05:00:00.000Z of the same day.
            if(GlobalData.assetCreatedFromDate!=null) {
                if (!GlobalData.assetCreatedFromDate.trim().isEmpty()) {

                    try {
                        String selectedDate = GlobalData.assetCreatedFromDate.trim() + " 00:00:00";

                        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date dateObj = curFormater.parse(selectedDate);

                        TimeZone tz = TimeZone.getTimeZone("UTC");

                        SimpleDateFormat df;

                        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                        df.setTimeZone(tz);

                        String startFomdate = df.format(dateObj);

                        jsonParams.put("dateCreated", startFomdate);

                    }catch (Exception e){

                    }

                }else{

                    // jsonParams is built fresh on each call, so this key can only be present if
                    // an earlier step in this call added it.
                    if(jsonParams.has("dateCreated")) {

                        jsonParams.remove("dateCreated");

                    }

                }

            }else{

                if(jsonParams.has("dateCreated")) {

                    jsonParams.remove("dateCreated");

                }
            }

            // The to-date is widened to 23:59:59 local time before the UTC conversion, so the
            // chosen day counts in full.
            if(GlobalData.assetCreatedToDate!=null) {

                if (!GlobalData.assetCreatedToDate.trim().isEmpty()) {

                    try {
                        String selectedDate = GlobalData.assetCreatedToDate.trim() + " 23:59:59";

                        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date dateObj = curFormater.parse(selectedDate);

                        TimeZone tz = TimeZone.getTimeZone("UTC");

                        SimpleDateFormat df;

                        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                        df.setTimeZone(tz);

                        String startFomdate = df.format(dateObj);

                        jsonParams.put("dateCreatedTo", startFomdate);

                    }catch (Exception e){

                    }

                }else{

                    if(jsonParams.has("dateCreatedTo")) {

                        jsonParams.remove("dateCreatedTo");

                    }
                }
            }else {

                if(jsonParams.has("dateCreatedTo")) {

                    jsonParams.remove("dateCreatedTo");

                }
            }



            // The modified-date range goes through the same normalise, parse and UTC steps as the
            // created range and is sent as "lastUpdated" and "lastUpdatedTo".
            String assetModifiedFrom = sharedPrefFilters.getString("assetModifiedFromDate", null);

            if (assetModifiedFrom != null) {

                if (!assetModifiedFrom.trim().isEmpty()) {

                    GlobalData.assetModifiedFromDate = assetModifiedFrom;

                } else {
                    GlobalData.assetModifiedFromDate = "";
                }

            } else {
                GlobalData.assetModifiedFromDate = "";
            }

            String assetModifiedTo = sharedPrefFilters.getString("assetModifiedToDate", null);

            if (assetModifiedTo != null) {

                if (!assetModifiedTo.trim().isEmpty()) {

                    GlobalData.assetModifiedToDate = assetModifiedTo;

                } else {
                    GlobalData.assetModifiedToDate = "";
                }

            } else {
                GlobalData.assetModifiedToDate = "";
            }



            if(GlobalData.assetModifiedFromDate!=null) {
                if (!GlobalData.assetModifiedFromDate.trim().isEmpty()) {
                    try {

                        // Start of day in local time, converted the same way as the created
                        // from-date.
                        String selectedDate = GlobalData.assetModifiedFromDate.trim() + " 00:00:00";

                        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date dateObj = curFormater.parse(selectedDate);

                        TimeZone tz = TimeZone.getTimeZone("UTC");

                        SimpleDateFormat df;

                        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                        df.setTimeZone(tz);

                        String startFomdate = df.format(dateObj);

                        jsonParams.put("lastUpdated", startFomdate);

                    }catch (Exception e){

                    }
                }else{

                    if(jsonParams.has("lastUpdated")) {

                        jsonParams.remove("lastUpdated");

                    }
                }

            }else{

                if(jsonParams.has("lastUpdated")) {

                    jsonParams.remove("lastUpdated");

                }
            }


            if(GlobalData.assetModifiedToDate!=null) {
                if (!GlobalData.assetModifiedToDate.trim().isEmpty()) {
                    try {

                        // End of day in local time. A parse failure leaves "lastUpdatedTo" out
                        // without any error.
                        String selectedDate = GlobalData.assetModifiedToDate.trim() + " 23:59:59";

                        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        Date dateObj = curFormater.parse(selectedDate);

                        TimeZone tz = TimeZone.getTimeZone("UTC");

                        SimpleDateFormat df;

                        df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                        df.setTimeZone(tz);

                        String endFomdate = df.format(dateObj);

                        jsonParams.put("lastUpdatedTo", endFomdate);
                    }catch (Exception e){

                    }
                }else{

                    if(jsonParams.has("lastUpdatedTo")) {

                        jsonParams.remove("lastUpdatedTo");

                    }
                }

            }else{

                if(jsonParams.has("lastUpdatedTo")) {

                    jsonParams.remove("lastUpdatedTo");

                }
            }


            // restoring the saved filter lists from shared preferences
            Gson gson = new Gson();
            // One ArrayList<String> token is reused to decode every saved filter list, since each
            // list is stored as a JSON array of strings.
            Type type = null;

            String jsonSelectedFilterJobStatus = sharedPrefFilters.getString("selectedFilterJobStatus", null);
            type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // When the preference is missing, FilterScreen's static list keeps its current value,
            // and that value is still sent if it is non-empty.
            if (jsonSelectedFilterJobStatus!=null){
                FilterScreen.selectedFilterJobStatus = gson.fromJson(jsonSelectedFilterJobStatus, type);
            }
            if (FilterScreen.selectedFilterJobStatus!=null && FilterScreen.selectedFilterJobStatus.size()!=0) {

                JSONArray array = new JSONArray();

                for (int r = 0; r < FilterScreen.selectedFilterJobStatus.size(); r++) {

                    array.put(FilterScreen.selectedFilterJobStatus.get(r).toString());
                }
                // Status values are sent as strings; an empty selection leaves the key out
                // altogether.
                jsonParams.put("status",array);
            }


            String selectedFilterJobTypes = sharedPrefFilters.getString("selectedFilterJobTypes", null);

            if (selectedFilterJobTypes!=null){
                FilterScreen.selectedFilterJobTypes = gson.fromJson(selectedFilterJobTypes, type);
            }
            if (FilterScreen.selectedFilterJobTypes!=null && FilterScreen.selectedFilterJobTypes.size()!=0) {

                JSONArray array = new JSONArray();

                for (int r = 0; r < FilterScreen.selectedFilterJobTypes.size(); r++) {

                    array.put(FilterScreen.selectedFilterJobTypes.get(r).toString());

                }

                // Job types are sent as strings and town names below as "city".
                jsonParams.put("jobType", array);

            }


            String selectedTownNames = sharedPrefFilters.getString("selectedTownNames", null);
            if (selectedTownNames!=null){
                FilterScreen.selectedTownNames = gson.fromJson(selectedTownNames, type);
            }
            if (FilterScreen.selectedTownNames!=null && FilterScreen.selectedTownNames.size()!=0) {
                JSONArray array = new JSONArray();
                for (int r = 0; r < FilterScreen.selectedTownNames.size(); r++) {

                    array.put(FilterScreen.selectedTownNames.get(r).toString());
                }
                jsonParams.put("city",array);
            }


            String selectedInspectorNames = sharedPrefFilters.getString("selectedInspectorNames", null);
            if (selectedInspectorNames!=null){
                FilterScreen.selectedInspectorNames = gson.fromJson(selectedInspectorNames, type);
            }
            if (FilterScreen.selectedInspectorNames!=null && FilterScreen.selectedInspectorNames.size()!=0) {
                JSONArray array = new JSONArray();
                for (int r = 0; r < FilterScreen.selectedInspectorNames.size(); r++) {

                    // Inspector entries are held as strings but sent as integers, so each entry
                    // must be a numeric id.
                    array.put(Integer.valueOf(FilterScreen.selectedInspectorNames.get(r).toString()));

                }
                jsonParams.put("inspector",array);
            }


            String selectedSupervisorNames = sharedPrefFilters.getString("selectedSupervisorNames", null);
            if (selectedSupervisorNames!=null){
                FilterScreen.selectedSupervisorNames = gson.fromJson(selectedSupervisorNames, type);
            }
            if (FilterScreen.selectedSupervisorNames!=null && FilterScreen.selectedSupervisorNames.size()!=0) {
                JSONArray array = new JSONArray();
                for (int r = 0; r < FilterScreen.selectedSupervisorNames.size(); r++) {

                    // Supervisor ids are converted to integers in the same way as the inspector
                    // ids.
                    array.put(Integer.valueOf(FilterScreen.selectedSupervisorNames.get(r).toString()));

                }
                jsonParams.put("supervisor",array);
            }

            String selectedDivisionNames = sharedPrefFilters.getString("selectedDivisionNames", null);
            if (selectedDivisionNames!=null){
                FilterScreen.selectedDivisionNames = gson.fromJson(selectedDivisionNames, type);
            }
            if (FilterScreen.selectedDivisionNames!=null && FilterScreen.selectedDivisionNames.size()!=0) {
                JSONArray array = new JSONArray();
                for (int r = 0; r < FilterScreen.selectedDivisionNames.size(); r++) {

                    array.put(FilterScreen.selectedDivisionNames.get(r).toString());

                }
                // Division values are sent as plain strings, not converted.
                jsonParams.put("division",array);
            }

            String selectedContractorsNames = sharedPrefFilters.getString("selectedContractorsNames", null);
            if (selectedContractorsNames!=null){
                FilterScreen.selectedContractorsNames = gson.fromJson(selectedContractorsNames, type);
            }
            if (FilterScreen.selectedContractorsNames!=null && FilterScreen.selectedContractorsNames.size()!=0) {
                JSONArray array = new JSONArray();
                for (int r = 0; r < FilterScreen.selectedContractorsNames.size(); r++) {

                    // Contractor ids are sent as integers, like the inspector and supervisor ids.
                    array.put(Integer.valueOf(FilterScreen.selectedContractorsNames.get(r).toString()));

                }
                jsonParams.put("contractor",array);
            }



            // The saved user id must be a numeric string, because it is sent as an integer.
            jsonParams.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));

            // 30 is the page size that the scroll listener and onSuccess also rely on when they
            // decide whether more pages exist.
            jsonParams.put("count", 30);

            jsonParams.put("page", loadCount);

        } catch (JSONException e) {
        }

        try {
            // If encoding fails, entity stays null and the post is still made.
            entity = new StringEntity(jsonParams.toString());

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The body goes out as JSON. Both handlers below run after this method has returned.
        client.post(getActivity(), Global.jobListingApi, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String error, Throwable throwable) {
                // Cleared before the activity check, so a later onResume still reloads even if
                // this reply arrived while the screen was gone.
                launchFresh = false;
                // The screen may have been left while the request was pending.
                if (getActivity() == null) {
                    return;
                }

                // Failure fallback: show the offline notice and turn off the map button. The list
                // is then rebuilt from local data, or a toast is shown if there is none.
                showDialog();

                ((JobListActivity) getActivity()).mapViewBtn.setEnabled(false);

                ((JobListActivity) getActivity()).mapViewBtn.setOnClickListener(null);

                // getDataSet clears results itself, so any rows from earlier pages are replaced by
                // the local set.
                if (db.getAllJobs().size() > 0) {

                    getDataSet();

                } else {

                    Toast.makeText(getActivity(), "No Jobs Found.", Toast.LENGTH_LONG).show();

                }

                com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();


            }


            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                launchFresh = false;
                if (getActivity() == null) {
                    return;
                }

                // A fresh list for this reply, so that an earlier page's tickets are never mixed
                // in.
                tickets = new ArrayList<>();

                if (res != null) {


                    boolean error;

                    try {

                        JSONObject responseJSON = new JSONObject(res);

                        // The "Error" flag is optional; when it is absent, the reply is treated as
                        // a success.
                        if (responseJSON.has("Error")) {

                            error = responseJSON.getBoolean("Error");

                        } else {

                            error = false;

                        }

                        try {

                            if (!error) {

                                JSONObject mJsonResponse = new JSONObject(res);

                                // A success reply without a "jobs" array returns right away and
                                // leaves the list as it was.
                                if (!mJsonResponse.has("jobs")) {

                                    return;
                                }

                                if (mJsonResponse.getJSONArray("jobs").length() != 0) {

                                    JSONArray mJsonArray = mJsonResponse.getJSONArray("jobs");

                                    if (tickets != null) {
                                        tickets.clear();
                                    }

                                    tickets = Tickets.fromJson(mJsonArray);

                                    // Only a full page of exactly 30 tickets re-opens paging. A
                                    // shorter page is taken as the last one.
                                    if (tickets.size() == 30) {
                                        loading = true;
                                    }

                                    if (tickets.size() != 0) {

                                        for (int b = 0; b < tickets.size(); b++) {


                                            // Each ticket number is stored locally, so getDataSet
                                            // can show this job later when the device is offline.
                                            db.insertJob(tickets.get(b).ticketNumber);

                                            JSONObject json1 = tickets.get(b).completeJSON;

                                            String ticketNumber = tickets.get(b).ticketNumber;

                                            String city = tickets.get(b).city;

                                            String status = tickets.get(b).status;

                                            // Joins name and position with a comma; a missing part
                                            // shows up as "null" in the text.
                                            String submitterNameAndPos = tickets.get(b).submitterName + ", " + tickets.get(b).submitterPosition;

                                            String dateModified = tickets.get(b).dateModified;

                                            String dateCreated = tickets.get(b).dateCreated;


                                            String description = tickets.get(b).description;

                                            String workOrder = tickets.get(b).workOrder;

                                            double latitude = tickets.get(b).latitude;

                                            Double longitude = tickets.get(b).longitude;

                                            String jobName = tickets.get(b).jobName;

                                            String supervisor = tickets.get(b).supervisor;

                                            String inspector = tickets.get(b).inspector;

                                            String contractor = tickets.get(b).contractor;

                                            String contOrganization = tickets.get(b).contOrganization;

                                            String imageOne = tickets.get(b).imageOne;

                                            String imageTwo = tickets.get(b).imageTwo;

                                            String imageThree = tickets.get(b).imageThree;

                                            String imageFour = tickets.get(b).imageFour;

                                            String division = tickets.get(b).division;

                                            int contOrganizationId = tickets.get(b).contOrganizationId;

                                            String jobNumber = tickets.get(b).jobNumber;

                                            String contractorLName = tickets.get(b).contractorLName;

                                            String contractorEmail = tickets.get(b).contractorEmail;

                                            String contractorPhone = tickets.get(b).contractorPhone;

                                            String jobType = tickets.get(b).jobType;

                                            String estimatedFootage = tickets.get(b).estimatedFootage;

                                            String totalFootage = tickets.get(b).totalFootage;

                                            // The argument order must match the
                                            // DashboardDataObject constructor exactly, because
                                            // most of the parameters are Strings and a swap would
                                            // not be caught when compiling.
                                            DashboardDataObject obj = new DashboardDataObject(json1, ticketNumber, city, status, submitterNameAndPos, dateModified, dateCreated, description, workOrder, latitude, longitude, jobName, supervisor, inspector, contractor, contOrganization, imageOne, imageTwo, imageThree, imageFour, division, contOrganizationId, jobNumber, contractorLName, contractorEmail, contractorPhone, jobType, estimatedFootage, totalFootage);

                                            double latitude1 = tickets.get(b).latitude;

                                            double longitude1 = tickets.get(b).longitude;

                                            // The map point is added in the same step as its row.
                                            // When both lists start empty, the n-th point belongs
                                            // to the n-th row.
                                            MapLatLongClass latLongObj = new MapLatLongClass(latitude1, longitude1);


                                            results.add(obj);

                                            // The adapter is notified once per row, so rows appear
                                            // as they are appended.
                                            viewJobsAdapter.notifyDataSetChanged();

                                            // Map points accumulate across pages here and are
                                            // cleared when page 1 is requested.
                                            GlobalData.mMapLatLong.add(latLongObj);

                                            // Publishes the same list object, not a copy, so
                                            // GlobalData sees later appends and clears.
                                            GlobalData.mViewjobsData = results;


                                            // Called once per row; stopping an indicator that has
                                            // already stopped is repeated here on every pass.
                                            com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();


                                        }

                                    } else {

                                        // The jobs array was not empty, but Tickets.fromJson
                                        // produced no tickets from it.
                                        com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();

                                        Toast.makeText(getActivity(), "No Jobs Found for the applied filter.Please change your filter settings.", Toast.LENGTH_LONG).show();

                                    }


                                } else {

                                    // An empty page keeps the rows already on screen. On page 1
                                    // they were cleared by the caller, so the list stays empty.
                                    viewJobsAdapter.notifyDataSetChanged();

                                    com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();

                                    Toast.makeText(getActivity(), "No Jobs Found for the applied filter. Please change your filter settings.", Toast.LENGTH_LONG).show();


                                }

                            } else {

                                com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();

                                // A reply that flags an error shows the server's "Message" in a
                                // blocking alert. If "Message" is missing, getString throws and
                                // the inner catch falls back to local data.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                                alertDialog.setTitle("Alert");

                                alertDialog.setMessage(responseJSON.getString("Message"));
                                alertDialog.setCancelable(false);

                                alertDialog.setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();

                                            }
                                        });

                                alertDialog.show();

                            }

                        } catch (Exception e) {

                            // falling back to the locally stored jobs; failures here reach the outer handler
                            showDialog();

                            ((JobListActivity) getActivity()).mapViewBtn.setEnabled(false);

                            ((JobListActivity) getActivity()).mapViewBtn.setOnClickListener(null);

                            if (db.getAllJobs().size() > 0) {

                                getDataSet();

                            } else {

                                Toast.makeText(getActivity(), "No Jobs Found.", Toast.LENGTH_LONG).show();

                            }

                            com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();

                        }

                    } catch (Exception e) {

                        showDialog();

                        ((JobListActivity) getActivity()).mapViewBtn.setEnabled(false);

                        ((JobListActivity) getActivity()).mapViewBtn.setOnClickListener(null);

                        if (db.getAllJobs().size() > 0) {

                            getDataSet();

                        } else {

                            Toast.makeText(getActivity(), "No Jobs Found.", Toast.LENGTH_LONG).show();

                        }

                        com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();

                        e.printStackTrace();


                    }



                    } else {

                        try {

                        showDialog();

                        ((JobListActivity) getActivity()).mapViewBtn.setEnabled(false);

                        ((JobListActivity) getActivity()).mapViewBtn.setOnClickListener(null);



                        if (db.getAllJobs().size() > 0) {

                            getDataSet();

                        } else {

                            Toast.makeText(getActivity(), "No Jobs Found.", Toast.LENGTH_LONG).show();

                        }

                        com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();


                    } catch (Exception e) {

                        showDialog();

                        ((JobListActivity) getActivity()).mapViewBtn.setEnabled(false);

                        ((JobListActivity) getActivity()).mapViewBtn.setOnClickListener(null);

                        if (db.getAllJobs().size() > 0) {

                            getDataSet();

                        } else {

                            Toast.makeText(getActivity(), "No Jobs Found.", Toast.LENGTH_LONG).show();

                        }

                        com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();

                        e.printStackTrace();



                    }
                }



            }

        });

    }

    /**
     * Reads every job under the Firebase "jobs" node, ordered by dateCreated, and keeps only the
     * tickets whose numbers are stored in the local database. They are put in the fragment's own
     * results list, the one later server pages fill, when the data arrives.
     */
    private ArrayList<DashboardDataObject> getDataSet() {

        // getAllJobs is called on every pass of this loop and once more for each get, so the local
        // store is read n+1 times for n ids.
        for (int c = 0; c < db.getAllJobs().size(); c++) {

            arrPackage.add(db.getAllJobs().get(c).getJobId());
        }

        tickets = new ArrayList<>();

        // A single-value listener fires once, with the whole "jobs" node sorted by dateCreated,
        // and then detaches.
        mChild.orderByChild("dateCreated").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnap) {


                // The rows and map points are rebuilt from scratch for the local set.
                GlobalData.mMapLatLong.clear();
                // Cleared inside the callback, so rows from server pages stay visible until the
                // Firebase data has arrived.
                results.clear();

                JSONArray mJsonResponse = new JSONArray();


                LinkedHashMap<String, Object> mapAllInProgress = new LinkedHashMap<>();

                for (DataSnapshot snapshot : dataSnap.getChildren()) {

                    // LinkedHashMap keeps children in the order the sorted snapshot gives them.
                    mapAllInProgress.put(snapshot.getKey(), snapshot.getValue());

                }

                // converting the hashMap entries to JSON keys for parsing

                JSONObject mFirebaseJSON = null;

                try {

                    mFirebaseJSON = new JSONObject(mapAllInProgress);

                    Iterator<String> iterator = mFirebaseJSON.keys();

                    while (iterator.hasNext()) {

                        // Only the child values are kept; the Firebase keys are dropped, so each
                        // ticket's number must come from its own fields.
                        mJsonResponse.put(mFirebaseJSON.get(iterator.next()));

                    }

                    if (tickets != null) {

                        tickets.clear();
                    }

                    tickets = Tickets.fromJson(mJsonResponse);


                    for (int b = 0; b < tickets.size(); b++) {

                        // Keeps only the jobs whose ticket number is among the locally stored ids.
                        // A job stored locally but missing from Firebase simply does not appear.
                        if (arrPackage.contains(tickets.get(b).ticketNumber)) {

                            // Data to be passed to the constructor for populating the job details

                            JSONObject json1 = tickets.get(b).completeJSON;

                            String ticketNumber = tickets.get(b).ticketNumber;

                            String city = tickets.get(b).city;

                            String status = tickets.get(b).status;

                            String submitterNameAndPos = tickets.get(b).submitterName + ", " + tickets.get(b).submitterPosition;

                            String dateModified = tickets.get(b).dateModified;

                            String dateCreated = tickets.get(b).dateCreated;


                            String description = tickets.get(b).description;

                            String workOrder = tickets.get(b).workOrder;

                            double latitude = tickets.get(b).latitude;

                            Double longitude = tickets.get(b).longitude;

                            String jobName = tickets.get(b).jobName;

                            String supervisor = tickets.get(b).supervisor;

                            String inspector = tickets.get(b).inspector;

                            String contractor = tickets.get(b).contractor;

                            String contOrganization = tickets.get(b).contOrganization;

                            String imageOne = tickets.get(b).imageOne;

                            String imageTwo = tickets.get(b).imageTwo;

                            String imageThree = tickets.get(b).imageThree;

                            String imageFour = tickets.get(b).imageFour;

                            String division = tickets.get(b).division;

                            int contOrganizationId = tickets.get(b).contOrganizationId;

                            String jobNumber = tickets.get(b).jobNumber;

                            String contractorLName = tickets.get(b).contractorLName;

                            String contractorEmail = tickets.get(b).contractorEmail;

                            String contractorPhone = tickets.get(b).contractorPhone;

                            String jobType = tickets.get(b).jobType;

                            String estimatedFootage = tickets.get(b).estimatedFootage;

                            String totalFootage = tickets.get(b).totalFootage;

                            // This row and its map point come from the same ticket and are added
                            // together, in the same way as on the server path.
                            DashboardDataObject obj = new DashboardDataObject(json1, ticketNumber, city, status, submitterNameAndPos, dateModified, dateCreated, description, workOrder, latitude, longitude, jobName, supervisor, inspector, contractor, contOrganization, imageOne, imageTwo, imageThree, imageFour, division, contOrganizationId, jobNumber, contractorLName, contractorEmail, contractorPhone, jobType, estimatedFootage, totalFootage);

                            double latitude1 = tickets.get(b).latitude;

                            double longitude1 = tickets.get(b).longitude;

                            MapLatLongClass latLongObj = new MapLatLongClass(latitude1, longitude1);


                            results.add(obj);

                            GlobalData.mMapLatLong.add(latLongObj);

                            GlobalData.mViewjobsData = results;

                        }

                    }

                    // A new adapter replaces the one from onCreateView. It is bound to the same
                    // results list, so a later server page still appends to what is shown.
                    viewJobsAdapter = new ViewjobDetailAdapter(getActivity(), results);

                    jobsListView.setAdapter(viewJobsAdapter);

                    viewJobsAdapter.notifyDataSetChanged();

                } catch (Exception e) {

                }
            }



            @Override
            public void onCancelled(DatabaseError databaseError) {


            }
        });


        return results;
    }

    /**
     * Only calls the superclass; no listener is taken from the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Only calls the superclass; static fields such as jobsListView keep their references after
     * detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();

    }
}
