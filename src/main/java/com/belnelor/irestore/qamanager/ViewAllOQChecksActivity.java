/*
 * Lists a contractor firm's OQ check records, fetched in pages of 30 from a JSON endpoint. The
 * firm is picked from a searchable dialog filled by a second endpoint. The chosen firm id and name
 * live in static fields, so they outlast this screen instance, and onCreate reloads page 1
 * whenever a non-zero id is still set. getOQChecksForSelectedContractor appends each page's rows
 * to one shared list behind the RecyclerView adapter, and the scroll listener asks for the next
 * page through the loading latch. Year and crew filters come from GlobalData and the filters
 * preferences, onResume refetches after the filter screen sets OQFiltersActivity.fromOQFilters,
 * and setActionBar is re-run after responses so the filter icon matches the current selection.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.Data.ViewContractDetails;
import com.belnelor.irestore.qamanager.adapter.SelectedValesAdapter_Firm;
import com.belnelor.irestore.qamanager.adapter.ViewContractorCheckAdapterAll;
import com.belnelor.irestore.qamanager.global.GlobalData;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves the drawer menu buttons through onClick, which switches on the clicked view's id.
 */
public class ViewAllOQChecksActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so the list view can be reached without an instance of this screen; each onCreate
     * replaces it with the current layout's view.
     */
    public static RecyclerView contractorListOQ;

    Button homeBtn, notificationsBtn, viewOQButton, viewDeficiencyBtn, createJobBtn;
    TextView contractorFirmLabel, appVersion, contractorFirmValues, menuHeading;

    RelativeLayout contractorFirmLayout;

    SharedPreferences sharedPref, sharedPrefFilters;
    SharedPreferences.Editor editor;

    /**
     * Zero means no firm is selected: the filter icon is hidden, and neither onCreate nor the firm
     * dialog's cancel listener requests checks. The Final copy is written alongside the id at
     * every change made in this class.
     */
    public static int selectedContFirmIdOQ, selectedContFirmIdOQFinal;
    /**
     * currentYearSelected holds the year recorded by getCurrentYear and is compared with
     * GlobalData.selectedYearOQ to tell whether the year filter differs from the default.
     */
    public static String selectedContFirmName, currentYearSelected;
    /**
     * Filled in the same loop as contractorFirmListJob from one firm response, so both hold the
     * same firms in the same order.
     */
    public static ArrayList<SelectFilterValues> contractorFirmListJobOQ;
    /**
     * Rebuilt on each firm response with one entry per firm, flagged true only for the firm whose
     * id matches the current selection; ids are stored as strings here.
     */
    ArrayList<SelectFilterValues> values;
    ProgressBar contractorPBar;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    public ArrayList<SelectFilterValues> contractorFirmListJob;
    ViewContractorCheckAdapterAll viewContractorCheckAdapter;
    /**
     * viewContractDetailsArrayList is the single list that every page is appended to and that
     * every adapter instance is given, so clearing it empties whatever is on screen.
     */
    ArrayList<ViewContractDetails> viewContractDetailsArrayListFinal, viewContractDetailsArrayList;

    LinearLayoutManager mLayoutManager;
    /**
     * Paging latch for the scroll listener. It is set false before a next-page request so that
     * repeated scroll events do not fire duplicate requests, and set back to true when a full page
     * of 30 arrives.
     */
    public boolean loading = true;
    Typeface typeFace, typeFaceM;

    Exception exception;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_oq_checks);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        typeFace = Typeface.createFromAsset(this.getAssets(), "AvenirLTStd-Book.otf");
        typeFaceM = Typeface.createFromAsset(this.getAssets(), "AvenirLTStd-Medium.otf");
        // Session values such as the account key, auth token and phone number come from the main
        // preferences file, while filter values such as the crew name come from a separate filters
        // file.
        sharedPref = this.getSharedPreferences(this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        sharedPrefFilters = this.getSharedPreferences(this.getString(R.string.preference_file_key_filters), Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        mDrawerLayout = findViewById(R.id.drawer_layout);

        // Sets currentYearSelected and GlobalData.selectedYearOQ to the same current year before
        // setActionBar compares them and before any request reads the year.
        getCurrentYear();
        setActionBar();

        // Clears the filter-return flag and the crew name so a fresh screen does not act as if it
        // came back from the filter screen; the request still re-reads the crew name from the
        // filters preferences.
        OQFiltersActivity.fromOQFilters = false;
        GlobalData.selectedCrewNameOQ = null;

        viewContractDetailsArrayList = new ArrayList<>();

        contractorListOQ = (RecyclerView) findViewById(R.id.contractor_list_view);
        contractorFirmLayout = (RelativeLayout) findViewById(R.id.contractorFirmLayout);
        contractorFirmLabel = (TextView) findViewById(R.id.contractorFirmLabel);
        contractorFirmValues = (TextView) findViewById(R.id.contractorFirmValues);
        contractorPBar = (ProgressBar) findViewById(R.id.contractorPBar);
        menuHeading = (TextView) findViewById(R.id.menuHeading);
        homeBtn = (Button) findViewById(R.id.homeBtn);
        notificationsBtn = (Button) findViewById(R.id.notificationsBtn);
        viewOQButton = (Button) findViewById(R.id.viewOQBtn);
        viewDeficiencyBtn = (Button) findViewById(R.id.viewDeficiencyBtn);
        createJobBtn = (Button) findViewById(R.id.createJobBtn);
        createJobBtn.setOnClickListener(this);
        contractorFirmLayout.setOnClickListener(this);
        appVersion = (TextView) findViewById(R.id.appVersion);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());

        // A firm chosen on an earlier visit is kept in the static fields, so its label is restored
        // and page 1 of its checks is requested.
        if (selectedContFirmName != null) {
            contractorFirmValues.setText(selectedContFirmName);
            if (selectedContFirmIdOQ != 0) {
                getOQChecksForSelectedContractor(1, selectedContFirmIdOQ);
            }
        }

        // This is the same mLayoutManager the scroll listener below queries for item counts and
        // positions.
        contractorListOQ.setLayoutManager(mLayoutManager);
        viewContractorCheckAdapter = new ViewContractorCheckAdapterAll(this, viewContractDetailsArrayList);

        try {
            // Builds whose Firebase URL lacks "prod" also show the account key in parentheses
            // after the version name. Any exception here, such as a failed package lookup, is
            // swallowed and leaves the version label unset.
            if (!Global.FIREBASE_URL.contains("prod")) {
                appVersion.setText("Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "(" + sharedPref.getString("accountKey", "") + ")");
            } else {
                appVersion.setText("Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
            }
            appVersion.setTypeface(typeFace);
        } catch (Exception e) {
        }
        createJobBtn.setTypeface(typeFace);
        menuHeading.setTypeface(typeFace);
        homeBtn.setTypeface(typeFace);
        viewDeficiencyBtn.setTypeface(typeFace);
        notificationsBtn.setTypeface(typeFace);
        viewOQButton.setTypeface(typeFace);
        viewDeficiencyBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        notificationsBtn.setOnClickListener(this);
        viewOQButton.setOnClickListener(this);

        // Users whose role is Contractor, compared case-insensitively, do not get the create-job
        // entry; GlobalData.mRole must be non-null here or the call throws.
        if (GlobalData.mRole.equalsIgnoreCase("Contractor")) {
            createJobBtn.setVisibility(View.GONE);
        } else {
            createJobBtn.setVisibility(View.VISIBLE);
        }

        // Loads the next page of 30 checks once the end of the list is reached
        contractorListOQ.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // visibleItemCount is the number of attached rows, and pastVisibleItem is the
                // position of the first visible row, or -1 when none is shown; their sum reaching
                // totalItemCount means the last row is on screen.
                int visibleItemCount = mLayoutManager.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItem = mLayoutManager.findFirstVisibleItemPosition();


                if (loading) {
                    if ((visibleItemCount + pastVisibleItem) >= totalItemCount) {
                        if (pastVisibleItem >= 0) {
                            if (totalItemCount >= viewContractDetailsArrayList.size()) {
                                // A list shorter than 30 rows means the first page was already
                                // short, so no further page is requested.
                                if (viewContractDetailsArrayList.size() >= 30) {
                                    loading = false;
                                    // The page number comes from the rows already held: 30 rows
                                    // gives page 2, and 60 rows gives page 3.
                                    int pageno = (totalItemCount / 30) + 1;
                                    getOQChecksForSelectedContractor(pageno, selectedContFirmIdOQ);


                                }

                            }
                        }

                    }
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Fetches page 1 of the contractor firms and, if any come back, shows them in a full-screen
     * searchable dialog. Picking a row only updates the static selection; the checks are requested
     * when the dialog is cancelled, through its cancel listener.
     */
    public void getContractors() {
        JSONObject params = new JSONObject();
        StringEntity se = null;
        try {
            params.put("page", 1);
            se = new StringEntity(params.toString());
        } catch (Exception e) {

        }


        // The check list is emptied and hidden before the firm request, so a reload after the
        // dialog starts from page 1 with no leftover rows. If the dialog is cancelled with id 0,
        // the list stays empty.
        viewContractDetailsArrayList.clear();
        contractorListOQ.setVisibility(View.GONE);
        viewContractorCheckAdapter.notifyDataSetChanged();
        contractorPBar.setVisibility(View.VISIBLE);


        AsyncHttpClient client = new AsyncHttpClient();
        // Every request carries the account key, auth token and phone number from the main
        // preferences, each defaulting to an empty string when missing.
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""
        ));
        client.addHeader("x-access-token", sharedPref.getString("authToken", ""
        ));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-application", "QAM");
        client.addHeader("x-user", sharedPref.getString("phoneNumber", ""));

        client.post(this, Global.getContractorFirm, se, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                try {
                    JSONArray jsonArray = new JSONArray(responseString);
                    if (jsonArray.length() != 0) {
                        Log.i("OQParamsID==", "dddddd" + jsonArray);
                        contractorFirmListJob = new ArrayList<>();
                        contractorFirmListJobOQ = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                String contractorFirmN = jsonArray.getJSONObject(i).getString("agency_name");
                                int contractLIDN = jsonArray.getJSONObject(i).getInt("agency_id");

                                // Both branches add the firm with its flag set to true, so this
                                // flag does not mark the selected firm; the selection is shown by
                                // the adapter index set further down.
                                if (selectedContFirmIdOQ == contractLIDN) {
                                    contractorFirmListJob.add(new SelectFilterValues(contractorFirmN, contractLIDN, true));
                                    contractorFirmListJobOQ.add(new SelectFilterValues(contractorFirmN, contractLIDN, true));

                                } else {
                                    contractorFirmListJob.add(new SelectFilterValues(contractorFirmN, contractLIDN, true));
                                    contractorFirmListJobOQ.add(new SelectFilterValues(contractorFirmN, contractLIDN, true));

                                }

                                // Runs once for each parsed firm; a JSON error on one entry skips
                                // only that firm.
                                contractorFirmLayout.setEnabled(true);
                                contractorPBar.setVisibility(View.INVISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        final Dialog dialogT = new Dialog(ViewAllOQChecksActivity.this, R.style.Theme_Dialog);
                        View dialogViewT = LayoutInflater.from(ViewAllOQChecksActivity.this).inflate(R.layout.filter_list_dialog_new, null);
                        android.view.WindowManager.LayoutParams lp = dialogT.getWindow().getAttributes();
                        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT;

                        dialogT.setContentView(dialogViewT);
                        TextView dialogTitle = (TextView) dialogT.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Contractor Firm");
                        dialogTitle.setTypeface(typeFace);

                        values = new ArrayList<>();

                        SearchView search = (SearchView) dialogT.findViewById(R.id.search);
                        search.setVisibility(View.VISIBLE);
                        values.clear();

                        try {
                            final ListView listViewT = (ListView) dialogT.findViewById(R.id.list);
                            final SelectedValesAdapter_Firm arrayAdapterOne = new SelectedValesAdapter_Firm(contractorFirmListJob, ViewAllOQChecksActivity.this);
                            // Marks the row whose id equals the current selection so the adapter
                            // highlights it when the dialog opens; with id 0, no row is marked
                            // unless some firm has id 0.
                            for (int i = 0; i < contractorFirmListJob.size(); i++) {
                                String contractorFirmName = contractorFirmListJob.get(i).getName();
                                int id = contractorFirmListJob.get(i).getId();
                                if (selectedContFirmIdOQ == id) {
                                    arrayAdapterOne.setSelectedIndex(i);
                                    values.add(new SelectFilterValues(contractorFirmName, String.valueOf(id), true));
                                } else {
                                    values.add(new SelectFilterValues(contractorFirmName, String.valueOf(id), false));
                                }
                            }
                            listViewT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    SelectFilterValues item = (SelectFilterValues) parent.getItemAtPosition(position);
                                    arrayAdapterOne.setSelectedIndex(position);
                                    // The selection takes effect in the static fields at once, but
                                    // nothing is fetched until the dialog is cancelled.
                                    selectedContFirmIdOQ = Integer.valueOf(item.getId());
                                    selectedContFirmIdOQFinal = selectedContFirmIdOQ;
                                    selectedContFirmName = item.getName();
                                    arrayAdapterOne.notifyDataSetChanged();

                                }
                            });
                            listViewT.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();

                            // Cancelling the dialog, for example with the back key, is the step
                            // that applies the choice: the label is updated and page 1 of the
                            // firm's checks is requested.
                            dialogT.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface arg0) {

                                    contractorFirmValues.setText(selectedContFirmName);
                                    if (selectedContFirmIdOQ != 0) {
                                        getOQChecksForSelectedContractor(1, selectedContFirmIdOQ);
                                    }

                                }
                            });
                            TextView resetBtnNow = (TextView) dialogT.findViewById(R.id.resetBtn);
                            resetBtnNow.setTypeface(typeFace);
                            resetBtnNow.setVisibility(View.GONE);
                            // Returns to the no-firm state. dismiss() does not call the cancel
                            // listener, so no checks are requested afterwards.
                            resetBtnNow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    contractorFirmValues.setText("");
                                    selectedContFirmName = null;
                                    selectedContFirmIdOQ = 0;
                                    selectedContFirmIdOQFinal = selectedContFirmIdOQ;
                                    dialogT.dismiss();
                                }
                            });


                            search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextChange(String query) {
                                    // Filtering is handed to the adapter on each text change;
                                    // submitting returns false so the SearchView handles the
                                    // submit itself.
                                    arrayAdapterOne.filter(query);
                                    return true;
                                }

                                @Override
                                public boolean onQueryTextSubmit(String query) {
                                    return false;
                                }
                            });


                        } catch (Exception e) {

                        }

                        dialogT.show();


                    } else {
                        contractorFirmLayout.setEnabled(true);
                        contractorPBar.setVisibility(View.INVISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                // Every HTTP failure, not only an empty result, is reported with this message.
                contractorPBar.setVisibility(View.INVISIBLE);
                Toast.makeText(ViewAllOQChecksActivity.this, "No Contractor Firms Found.", Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Requests one page of 30 OQ checks for a single firm id and appends the rows to the shared
     * list. A successful response never clears the list, so callers reloading page 1 clear it
     * first, as onResume and getContractors do. The global progress bar started here is stopped in
     * each response path below.
     */
    public void getOQChecksForSelectedContractor(int pageno, int contractorIds) {

        AsyncHttpClient client = new AsyncHttpClient();
        com.belnelor.irestore.qamanager.Application.Global.createAndStartProgressBar(ViewAllOQChecksActivity.this);

        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        client.addHeader("x-access-token", sharedPref.getString("authToken", ""));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-application", "QAM");
        client.addHeader("x-user", sharedPref.getString("phoneNumber", ""));
        JSONObject details = new JSONObject();
        JSONArray contractIdsArray = new JSONArray();
        try {
            // The firm id is sent as a one-element array.
            contractIdsArray.put(contractorIds);
            details.put("getCount", false);
            details.put("count", 30);
            details.put("page", pageno);
            details.put("contractorFirm", contractIdsArray);
            // The year string must parse as an integer; getCurrentYear sets it, and the filter
            // screen may change it.
            details.put("year", Integer.valueOf(GlobalData.selectedYearOQ));
            // Read from the filters preferences with an empty default, which leaves
            // GlobalData.selectedCrewNameOQ non-null; an empty name leaves the crewName key out of
            // the body.
            GlobalData.selectedCrewNameOQ = sharedPrefFilters.getString("selectedCrewNameOQ", "");
            if (GlobalData.selectedCrewNameOQ != null && !GlobalData.selectedCrewNameOQ.isEmpty()) {
                details.put("crewName", GlobalData.selectedCrewNameOQ);
            }
        } catch (JSONException e) {

        }

        StringEntity se = null;
        try {
            se = new StringEntity(details.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client.post(ViewAllOQChecksActivity.this, Global.contractorEmployeeOQ, se, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString, Throwable throwable) {
                // Reopening the latch lets a later scroll retry the page after a failure.
                loading = true;
                setActionBar();
                com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
            }

            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, String responseString) {
                try {
                    JSONObject result = new JSONObject(responseString);
                    if (result.has("result")) {
                        JSONArray contractorObject = result.getJSONArray("result");
                        // Only a full page of 30 reopens the latch; a shorter page leaves it
                        // closed, which ends paging for this list.
                        if (contractorObject.length() == 30) {
                            loading = true;
                        }
                        // Each row is read from nested objects: the firm name from
                        // qamJobs.contractorFirm.name, the job name and number from qamJobs, and
                        // the submitter from submittedBy.name. A missing key throws into the outer
                        // catch, leaving the rows parsed before it in the list.
                        for (int i = 0; i < contractorObject.length(); i++) {
                            contractorListOQ.setVisibility(View.VISIBLE);
                            ViewContractDetails contractDetails = new ViewContractDetails();
                            contractDetails.setContractorName(contractorObject.getJSONObject(i).getString("contractorName"));
                            contractDetails.setCompanyName(contractorObject.getJSONObject(i).getJSONObject("qamJobs").getJSONObject("contractorFirm").getString("name"));
                            contractDetails.setJobName(contractorObject.getJSONObject(i).getJSONObject("qamJobs").getString("jobName"));
                            contractDetails.setJobNumber(contractorObject.getJSONObject(i).getJSONObject("qamJobs").getString("jobNumber"));
                            contractDetails.setPerformedBy(contractorObject.getJSONObject(i).getJSONObject("submittedBy").getString("name"));
                            contractDetails.setDisplayTimestamp(contractorObject.getJSONObject(i).getString("dateCreated"));
                            contractDetails.setSAT(contractorObject.getJSONObject(i).getBoolean("isSAT"));
                            contractDetails.setUrl(contractorObject.getJSONObject(i).getString("url"));

                            // A new adapter over the same shared list is set for every row, so the
                            // view shows the whole list, including rows from earlier pages.
                            viewContractorCheckAdapter = new ViewContractorCheckAdapterAll(ViewAllOQChecksActivity.this, viewContractDetailsArrayList);
                            viewContractDetailsArrayList.add(contractDetails);
                            contractorListOQ.setAdapter(viewContractorCheckAdapter);
                            viewContractorCheckAdapter.notifyDataSetChanged();
                            setActionBar();
                            com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
                        }
                        // These calls run again after the loop, which covers an empty result array
                        // where the loop body never runs.
                        setActionBar();
                        com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
                    } else {
                        setActionBar();
                        // A response without results on page 1 clears the list. On later pages
                        // the rows already loaded stay.
                        if (pageno == 1) {
                            viewContractDetailsArrayList.clear();
                            contractorListOQ.setVisibility(View.GONE);
                            viewContractorCheckAdapter.notifyDataSetChanged();
                        }
                        com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
                        // The toast shows the first element of the response's "message" array; if
                        // that key is missing, the exception is caught below.
                        Toast.makeText(ViewAllOQChecksActivity.this, result.getJSONArray("message").get(0).toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Uses Joda-Time's LocalDate in the default time zone and writes the year into both
     * currentYearSelected and GlobalData.selectedYearOQ, so they match until the filter screen
     * changes the global one.
     */
    public static String getCurrentYear() {
        LocalDate localDate = LocalDate.now();
        int year = localDate.getYear();
        GlobalData.selectedYearOQ = currentYearSelected = String.valueOf(year);
        return String.valueOf(year);
    }

    /**
     * Inflates and installs a fresh custom title view on each call, so it can run after every
     * response to refresh the filter icon; each call also re-runs setupDrawer.
     */
    public void setActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.oq_titlebar, null);

        ActionBar actionBar = getActionBar();
        TextView titleTxtView = (TextView) v.findViewById(R.id.title);
        titleTxtView.setText("View Contractor's OQ");
        titleTxtView.setTextSize(16);
        titleTxtView.setTypeface(typeFace);

        ImageView filterBtn = (ImageView) v.findViewById(R.id.filterBtn);
        ImageView toggleBtn = (ImageView) v.findViewById(R.id.menuBtn);
        toggleBtn.setColorFilter(Color.parseColor("#FFFFFF"));

        // The filter icon shows only once a firm is chosen. It turns active only after returning
        // from the filter screen with a non-empty crew name or a year other than the one
        // getCurrentYear recorded; otherwise the plain icon is used.
        if (selectedContFirmIdOQ != 0) {
            filterBtn.setVisibility(View.VISIBLE);
            if (OQFiltersActivity.fromOQFilters) {
                if (GlobalData.selectedCrewNameOQ.isEmpty() && currentYearSelected.equals(GlobalData.selectedYearOQ)) {
                    filterBtn.setImageResource(R.drawable.filter);
                } else {
                    filterBtn.setImageResource(R.drawable.filter_active);
                }
            } else {
                filterBtn.setImageResource(R.drawable.filter);
            }
        } else {
            filterBtn.setVisibility(View.INVISIBLE);
        }

        // The menu image opens the left drawer when it is closed and closes it when it is open.
        toggleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent();
                it.setClass(ViewAllOQChecksActivity.this, OQFiltersActivity.class);
                startActivity(it);

            }
        });

        setupDrawer();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);

    }

    /**
     * Each call creates a new toggle and installs it as the drawer's listener, replacing the one
     * from the previous call. The toggle's own indicator is disabled, so the custom menu image in
     * the title view opens the drawer.
     */
    private void setupDrawer() {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActionBar().setTitle("Navigation!");
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActionBar().setTitle("Navigation");
                invalidateOptionsMenu();

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * The firm row opens the firm dialog through getContractors; the menu buttons either close the
     * drawer or move to another screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contractorFirmLayout:
                getContractors();
                break;

            case R.id.createJobBtn: {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                // Without a network connection a non-cancelable notice is shown instead, and only
                // its OK button closes it.
                if (com.belnelor.irestore.qamanager.Application.Global.isNetworkAvailable(this)) {
                    startActivity(new Intent(this, CreateJob.class));
                } else {
                    final Dialog dialogI = new Dialog(this);
                    dialogI.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogI.setContentView(R.layout.no_internet_dialog);
                    dialogI.setCancelable(false);
                    TextView title = (TextView) dialogI.findViewById(R.id.title);
                    TextView message = (TextView) dialogI.findViewById(R.id.message);
                    TextView message1 = (TextView) dialogI.findViewById(R.id.message1);
                    TextView message2 = (TextView) dialogI.findViewById(R.id.message2);
                    TextView message3 = (TextView) dialogI.findViewById(R.id.message3);
                    TextView message4 = (TextView) dialogI.findViewById(R.id.message4);
                    TextView message5 = (TextView) dialogI.findViewById(R.id.message5);
                    Button okBtn = (Button) dialogI.findViewById(R.id.okBtn);
                    okBtn.setTypeface(typeFace);
                    title.setTypeface(typeFaceM);
                    message.setTypeface(typeFace);
                    message1.setTypeface(typeFace);
                    message2.setTypeface(typeFace);
                    message3.setTypeface(typeFace);
                    message4.setTypeface(typeFace);
                    message5.setTypeface(typeFace);
                    okBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogI.dismiss();
                        }
                    });
                    dialogI.show();
                }

                break;
            }

            // The job list is started and launchFresh is set for it; finishAffinity then finishes
            // this activity and those below it in the task, so back does not return to them.
            case R.id.homeBtn:
                finish();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(ViewAllOQChecksActivity.this, JobListActivity.class));
                ViewJobFragmentDetails.launchFresh = true;
                finishAffinity();
                break;

            // This screen finishes after starting the next one, so back from there does not return
            // here.
            case R.id.notificationsBtn:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(ViewAllOQChecksActivity.this, ManageNotificationActivity.class));
                finish();
                break;

            case R.id.viewDeficiencyBtn: {
                Intent intent = new Intent(this, ListOfDeficiencyActivity.class);
                intent.putExtra("viewDefi", "viewDeficiency");
                startActivity(intent);
                finish();
                break;
            }

            // This is already the OQ screen, so the button only closes the drawer.
            case R.id.viewOQBtn:
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;
        }
    }

    /**
     * Returning from the filter screen with fromOQFilters set clears the list, restores the firm
     * label and refetches page 1 with the current year and crew filters. Unlike onCreate and the
     * cancel listener, this request is sent even when the firm id is 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (OQFiltersActivity.fromOQFilters) {
            viewContractDetailsArrayList.clear();
            contractorFirmValues.setText(selectedContFirmName);
            getOQChecksForSelectedContractor(1, selectedContFirmIdOQ);
            setActionBar();
        }
    }

}
