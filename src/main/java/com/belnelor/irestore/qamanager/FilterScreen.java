/*
 * Shows a screen of filter rows (job name, created and modified date ranges, job number, status,
 * job type, town, division, inspector, supervisor, contractor firm) and keeps the chosen filters
 * in a private preferences file. onCreate restores earlier choices from that file into GlobalData
 * strings and the public static selection lists, then fills each row's value label. Tapping a row
 * goes through onClick: fixed-choice and free-text rows open a dialog at once, while the five
 * server-backed rows first call getTownCodes, getDivisions, getInspectors, getSupervisors or
 * getContractors, which cache the reply in a static list and open the same kind of dialog when it
 * arrives. Dialogs change only in-memory state; Show Results writes everything back to
 * preferences, sets urlFilterApplied and fromFilter, and finishes the activity.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.adapter.SelectedValesAdapter;
import com.belnelor.irestore.qamanager.global.GlobalData;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity is the click listener for every row and for Show Results, so onClick dispatches on
 * the view id. Its state is split in two: instance fields for views, preferences and the shared
 * typeface, and public static lists that survive this instance. Because the selection lists are
 * static, any edit made in a dialog is visible to other code at once, while onCreate overwrites
 * those lists from preferences each time the screen opens.
 */
public class FilterScreen extends Activity implements View.OnClickListener {
    /**
     * Each row has a label TextView and a value TextView. The value views show the current choice
     * as plain text, for lists a comma-separated string built by stripping the brackets from the
     * list's toString.
     */
    TextView townLabel, supervisorLabel, jobTypeLabel, inspectorLabel, statusLabel, jobNumberLabel, dateCreatedLabel, dateModifiedLabel, jobNameLabel,
            supervisorValues, inspectorValues, selectedTownValues, jobNameLabelValues, selectedDateCreatedValues,
            dateModifiedValues, jobTypeValues, statusValues, jobNumberValues,
            contractorFirmLabel, contractorFirmValues, divisionLabel, divisionValues;
    // Relative Layouts
    RelativeLayout townLayout, supervisorLayout, inspectorLayout, statusLayout, jobNumberLayout, dateCreatedLayout, dateModifiedLayout, jobNameLayout,
    jobTypeLayout, contractorFirmLayout, divisionLayout;
    /**
     * The main Show Results button. Its branch in onClick is the only place that saves filters to
     * preferences; the date dialogs reach it by calling onClick with this view.
     */
    Button showResultsBtn;
    // Preferences
    SharedPreferences sharedPref, sharedPrefFilters;
    /**
     * prefEditorFilters is obtained once in onCreate and reused, so every putString made during
     * Show Results goes into the same pending edit that the final commit writes out.
     */
    SharedPreferences.Editor editor, prefEditorFilters;
    /**
     * Rebuilt with a fresh list each time a selection dialog is prepared; in the status and job
     * type dialogs it is the list the adapter shows.
     */
    ArrayList<SelectFilterValues> values;
    /**
     * Loaded from the assets folder in onCreate and applied to nearly every text view and button
     * here, including the action bar views and dialog titles.
     */
    private Typeface typeFace;

    /**
     * Choices fetched from the server, kept static so they outlive the activity. A null or empty
     * list makes the matching row fetch again; onCreate clears all five, so every opening of this
     * screen fetches each list on its first tap. Town and division entries use the name as both
     * label and value, while inspector, supervisor and contractor entries carry a numeric id.
     */
    public static ArrayList<SelectFilterValues> townCodeValues, divisionsList, contractorFirmList, inspectorList, supervisorList;
    /**
     * Shown while the matching fetch is running and hidden on failure or once entries are parsed.
     */
    ProgressBar townPBar, inspectorPBar, supervisorPBar, divisionPBar, contractorPBar;
    /**
     * Set to true just before finish() after Show Results; it is public and static, and this class
     * never sets it back to false.
     */
    public static boolean fromFilter = false;
    /**
     * Reassigned each time a date dialog is built. The Back-key listener of that dialog reads
     * these fields, so they always refer to the pickers of the most recently opened date dialog.
     */
    DatePicker fromDate, toDate;

    // Arrays
    public static ArrayList<Object> selectedFilterJobStatus = new ArrayList<>(),
            selectedFilterJobTypes = new ArrayList<>(),
            selectedTownNames = new ArrayList<>(),
            selectedInspectorNames = new ArrayList<>(),
            selectedInspectorNamesToShow = new ArrayList<>(),
            selectedSupervisorNames = new ArrayList<>(),
            selectedSupervisorNamesToShow = new ArrayList<>(),
            selectedContractorsNames = new ArrayList<>(),
            selectedContractorsNamesToShow = new ArrayList<>(),
            selectedDivisionNames = new ArrayList<>(),
            selectedTaskObserved = new ArrayList<>();

    /**
     * Restores the screen from the filters preferences file. Order matters: preferences and the
     * typeface are set up before setActionBar uses the typeface, the views are looked up before
     * any label is filled, and the static caches are emptied before anything can open a dialog.
     * The selection lists are then replaced with lists parsed from stored JSON, or emptied when a
     * key is absent, so edits made earlier in a screen that was left without Show Results are
     * discarded here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_modified_layout);
        // Initializations
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Two files are used: sharedPref supplies the account key, access token and phone number
        // sent as request headers, and sharedPrefFilters holds only the persisted filter choices
        // and the urlFilterApplied flag.
        sharedPrefFilters = getSharedPreferences(getString(R.string.preference_file_key_filters), Context.MODE_PRIVATE);
        // Must run before setActionBar below, which applies typeFace to the title and Reset
        // button; a later load would leave those views with a null typeface.
        typeFace = Typeface.createFromAsset(this.getAssets(), "AvenirLTStd-Book.otf");
        prefEditorFilters = sharedPrefFilters.edit();
        editor = sharedPref.edit();

        // Builds the custom title bar with its Reset button; see setActionBar.
        setActionBar();

        showResultsBtn = (Button) findViewById(R.id.showResultsBtn);

        jobNameLayout = (RelativeLayout) findViewById(R.id.jobNameLayout);
        dateCreatedLayout = (RelativeLayout) findViewById(R.id.dateCreatedLayout);
        dateModifiedLayout = (RelativeLayout) findViewById(R.id.dateModifiedLayout);
        inspectorLayout = (RelativeLayout) findViewById(R.id.inspectorLayout);
        jobNumberLayout = (RelativeLayout) findViewById(R.id.jobNumberLayout);
        townLayout = (RelativeLayout) findViewById(R.id.townLayout);
        supervisorLayout = (RelativeLayout) findViewById(R.id.supervisorLayout);
        statusLayout = (RelativeLayout) findViewById(R.id.statusLayout);
        jobTypeLayout = (RelativeLayout) findViewById(R.id.jobTypeLayout);
        divisionLayout = (RelativeLayout) findViewById(R.id.divisionLayout);
        contractorFirmLayout = (RelativeLayout) findViewById(R.id.contractorFirmLayout);


        jobNameLabel = (TextView) findViewById(R.id.jobNameLabel);
        jobNameLabelValues = (TextView) findViewById(R.id.jobNameLabelValues);
        dateCreatedLabel = (TextView) findViewById(R.id.dateCreatedLabel);
        selectedDateCreatedValues = (TextView) findViewById(R.id.selectedDateCreatedValues);
        dateModifiedLabel = (TextView) findViewById(R.id.dateModifiedLabel);
        dateModifiedValues = (TextView) findViewById(R.id.dateModifiedValues);
        jobNumberLabel = (TextView) findViewById(R.id.jobNumberLabel);
        jobNumberValues = (TextView) findViewById(R.id.jobNumberValues);
        statusLabel = (TextView) findViewById(R.id.statusLabel);
        statusValues = (TextView) findViewById(R.id.statusValues);
        inspectorValues = (TextView) findViewById(R.id.inspectorValues);
        inspectorLabel = (TextView) findViewById(R.id.inspectorLabel);
        selectedTownValues = (TextView) findViewById(R.id.selectedTownValues);
        supervisorLabel = (TextView) findViewById(R.id.supervisorLabel);
        supervisorValues = (TextView) findViewById(R.id.supervisorValues);
        jobTypeLabel = (TextView) findViewById(R.id.jobTypeLabel);
        jobTypeValues = (TextView) findViewById(R.id.jobTypeValues);
        supervisorPBar = (ProgressBar) findViewById(R.id.supervisorPBar);
        divisionLabel = (TextView) findViewById(R.id.divisionLabel);
        divisionValues = (TextView) findViewById(R.id.divisionValues);
        divisionPBar = (ProgressBar) findViewById(R.id.divisionPBar);
        contractorFirmLabel = (TextView) findViewById(R.id.contractorFirmLabel);
        contractorFirmValues = (TextView) findViewById(R.id.contractorFirmValues);
        contractorPBar = (ProgressBar) findViewById(R.id.contractorPBar);

        townLabel = (TextView) findViewById(R.id.townLabel);
        townPBar = (ProgressBar) findViewById(R.id.townPBar);
        inspectorPBar = (ProgressBar) findViewById(R.id.inspectorPBar);

        // Every row uses this activity as its listener, so adding a row means registering it here
        // and adding a case for its id in onClick.
        jobNameLayout.setOnClickListener(this);
        dateCreatedLayout.setOnClickListener(this);
        dateModifiedLayout.setOnClickListener(this);
        jobNumberLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        jobTypeLayout.setOnClickListener(this);
        inspectorLayout.setOnClickListener(this);
        townLayout.setOnClickListener(this);
        supervisorLayout.setOnClickListener(this);
        divisionLayout.setOnClickListener(this);
        contractorFirmLayout.setOnClickListener(this);
        // The Show Results branch of onClick saves and finishes; the date dialogs' own Show
        // Results buttons call onClick with this same view after validating their range.
        showResultsBtn.setOnClickListener(this);
        // Emptying rather than nulling keeps the same list objects, and the size check in onClick
        // then treats an empty list like a missing one, so the first tap on each of these rows
        // fetches fresh data from the server.
        if (townCodeValues != null) {
            townCodeValues.clear();
        }
        if (inspectorList != null) {
            inspectorList.clear();
        }
        if (supervisorList != null) {
            supervisorList.clear();
        }
        if (divisionsList != null) {
            divisionsList.clear();
        }
        if (contractorFirmList != null) {
            contractorFirmList.clear();
        }
        // Get the previously selected filter values and populate in the filter screen.
        GlobalData.selectedjobName = sharedPrefFilters.getString("selectedJobName", "");
        // An empty string is the default for a missing key and means no job-name filter, so the
        // label is only set when something was saved.
        if (GlobalData.selectedjobName != null && !GlobalData.selectedjobName.isEmpty()) {
            jobNameLabelValues.setText(GlobalData.selectedjobName);
        }
        // FromDate and ToDate hold the range in the year-month-day form written by the date
        // dialog's Back-key listener, while FromToDate is the display text. The label is chosen by
        // whether FromDate is non-empty, but shows FromToDate.
        GlobalData.assetCreatedFromDate = sharedPrefFilters.getString("assetCreatedFromDate", "");
        GlobalData.assetCreatedToDate = sharedPrefFilters.getString("assetCreatedToDate", "");
        GlobalData.assetCreatedFromToDate = sharedPrefFilters.getString("assetCreatedFromToDate", "");
        if (GlobalData.assetCreatedFromDate != null && !GlobalData.assetCreatedFromDate.isEmpty()) {
            selectedDateCreatedValues.setText(GlobalData.assetCreatedFromToDate);
        }
        // Same restore as the created range, using the modified-date keys and label.
        GlobalData.assetModifiedFromDate = sharedPrefFilters.getString("assetModifiedFromDate", "");
        GlobalData.assetModifiedToDate = sharedPrefFilters.getString("assetModifiedToDate", "");
        GlobalData.assetModifiedFromToDate = sharedPrefFilters.getString("assetModifiedFromToDate", "");
        if (GlobalData.assetModifiedFromDate != null && !GlobalData.assetModifiedFromDate.isEmpty()) {
            dateModifiedValues.setText(GlobalData.assetModifiedFromToDate);
        }
        // The job number is kept as text, exactly as typed in the numeric input dialog.
        GlobalData.selectedjobNumber = sharedPrefFilters.getString("selectedjobNumber", "");
        if (GlobalData.selectedjobNumber != null && !GlobalData.selectedjobNumber.isEmpty()) {
            jobNumberValues.setText(GlobalData.selectedjobNumber);
        }


        // One TypeToken serves every list key, because each list is saved by Gson as a JSON array
        // of strings. The fields are declared ArrayList<Object>, and the generic fromJson result
        // is inferred to fit that field type.
        Gson gson = new Gson();
        Type activitiesType = new TypeToken<ArrayList<String>>() {
        }.getType();

        // Get status
        String selectedFilterJobStatusStr = sharedPrefFilters.getString("selectedFilterJobStatus", null);
        // After a Show Results with nothing chosen, the stored value is "[]", which is non-null,
        // so this branch runs and parses to an empty list whose stripped text is an empty label.
        // Only a key that was never written takes the else branch.
        if (selectedFilterJobStatusStr != null) {
            selectedFilterJobStatus = gson.fromJson(selectedFilterJobStatusStr, activitiesType);
            // The regex removes every '[', ']' and '.' character. Example: ["Completed","In
            // Progress"] prints as "[Completed, In Progress]" and becomes "Completed, In
            // Progress"; a period inside a value is removed from the label as well.
            statusValues.setText(selectedFilterJobStatus.toString().replaceAll("[\\[.\\]]", ""));
        } else {
            statusValues.setText("");
            selectedFilterJobStatus.clear();
        }
        // Get job type
        String selectedFilterJobTypesStr = sharedPrefFilters.getString("selectedFilterJobTypes", null);
        // Same restore pattern as status, for the chosen job types.
        if (selectedFilterJobTypesStr != null) {
            selectedFilterJobTypes = gson.fromJson(selectedFilterJobTypesStr, activitiesType);
            jobTypeValues.setText(selectedFilterJobTypes.toString().replaceAll("[\\[.\\]]", ""));
        } else {
            jobTypeValues.setText("");
            selectedFilterJobTypes.clear();
        }
        // Get town
        String selectedTownNamesStr = sharedPrefFilters.getString("selectedTownNames", null);
        // Town selections are stored by name, and the same names are shown, so one list serves
        // both matching and display.
        if (selectedTownNamesStr != null) {
            selectedTownNames = gson.fromJson(selectedTownNamesStr, activitiesType);
            selectedTownValues.setText(selectedTownNames.toString().replaceAll("[\\[.\\]]", ""));
        } else {
            selectedTownValues.setText("");
            selectedTownNames.clear();
        }

        // Get inspector
        if (selectedInspectorNames != null) {
            // Emptied first so no inspector id from a previous visit remains when the key is
            // missing; when the key exists the field is replaced by a newly parsed list.
            selectedInspectorNames.clear();
        }
        String selectedInspectorNamesStr = sharedPrefFilters.getString("selectedInspectorNames", null);
        // Inspectors are kept in two parallel lists: selectedInspectorNames holds ids as strings
        // for matching and for the saved filter, while selectedInspectorNamesToShow holds the
        // display names used for the label.
        if (selectedInspectorNamesStr != null) {
            selectedInspectorNames = gson.fromJson(selectedInspectorNamesStr, activitiesType);
        } else {
            selectedInspectorNames.clear();
        }

        String selectedInspectorNamesToShowStr = sharedPrefFilters.getString("selectedInspectorNamesToShow", null);
        // The label comes from the names list, so if only one of the two keys were stored the
        // label and the ids could disagree; Show Results always writes both together.
        if (selectedInspectorNamesToShowStr != null) {
            selectedInspectorNamesToShow = gson.fromJson(selectedInspectorNamesToShowStr, activitiesType);
            inspectorValues.setText(selectedInspectorNamesToShow.toString().replaceAll("[\\[.\\]]", ""));
        } else {
            inspectorValues.setText("");
            selectedInspectorNamesToShow.clear();
        }

        // Get supervisor
        if (selectedSupervisorNames != null) {
            // Same two-list restore as inspectors: ids in selectedSupervisorNames, display names
            // in selectedSupervisorNamesToShow.
            selectedSupervisorNames.clear();
        }
        String selectedSupervisorNamesStr = sharedPrefFilters.getString("selectedSupervisorNames", null);
        if (selectedSupervisorNamesStr != null) {
            selectedSupervisorNames = gson.fromJson(selectedSupervisorNamesStr, activitiesType);
        } else {
            selectedSupervisorNames.clear();
        }

        String selectedSupervisorNamesToShowStr = sharedPrefFilters.getString("selectedSupervisorNamesToShow", null);
        // Only the display-name list feeds the supervisor label.
        if (selectedSupervisorNamesToShowStr != null) {
            selectedSupervisorNamesToShow = gson.fromJson(selectedSupervisorNamesToShowStr, activitiesType);
            supervisorValues.setText(selectedSupervisorNamesToShow.toString().replaceAll("[\\[.\\]]", ""));
        } else {
            supervisorValues.setText("");
            selectedSupervisorNamesToShow.clear();
        }

        // Get divisions
        String selectedDivisionNamesStr = sharedPrefFilters.getString("selectedDivisionNames", null);
        // Divisions, like towns, are stored by name, so the same list drives matching and the
        // label.
        if (selectedDivisionNamesStr != null) {
            selectedDivisionNames = gson.fromJson(selectedDivisionNamesStr, activitiesType);
            divisionValues.setText(selectedDivisionNames.toString().replaceAll("[\\[.\\]]", ""));
        } else {
            divisionValues.setText("");
            selectedDivisionNames.clear();
        }
        // Contractor firms follow the id and display-name pair used for inspectors and
        // supervisors, keyed by agency id.
        if (selectedContractorsNames != null) {
            selectedContractorsNames.clear();
        }
        // Get contractorFirm
        String selectedContractorsNamesStr = sharedPrefFilters.getString("selectedContractorsNames", null);
        if (selectedContractorsNamesStr != null) {
            selectedContractorsNames = gson.fromJson(selectedContractorsNamesStr, activitiesType);
        } else {
            selectedContractorsNames.clear();
        }
        String selectedContractorsNamesToShowStr = sharedPrefFilters.getString("selectedContractorsNamesToShow", null);
        // The label is built from the firm names, not from the stored ids.
        if (selectedContractorsNamesToShowStr != null) {
            selectedContractorsNamesToShow = gson.fromJson(selectedContractorsNamesToShowStr, activitiesType);
            contractorFirmValues.setText(selectedContractorsNamesToShow.toString().replaceAll("[\\[.\\]]", ""));
        } else {
            contractorFirmValues.setText("");
            selectedContractorsNamesToShow.clear();
        }
        // Runs last because it touches every label and value view found above.
        setTypeface();


    }

    /**
     * Applies the asset font loaded in onCreate to the button, row labels and value views; views
     * created later in dialogs set their own typeface where they are built.
     */
    private void setTypeface() {
        showResultsBtn.setTypeface(typeFace);
        jobNameLabel.setTypeface(typeFace);
        jobNameLabelValues.setTypeface(typeFace);
        dateCreatedLabel.setTypeface(typeFace);
        selectedDateCreatedValues.setTypeface(typeFace);
        jobNumberLabel.setTypeface(typeFace);
        jobNumberValues.setTypeface(typeFace);
        statusLabel.setTypeface(typeFace);
        statusValues.setTypeface(typeFace);
        inspectorLabel.setTypeface(typeFace);
        inspectorValues.setTypeface(typeFace);
        dateModifiedLabel.setTypeface(typeFace);
        dateModifiedValues.setTypeface(typeFace);
        townLabel.setTypeface(typeFace);
        selectedTownValues.setTypeface(typeFace);
        supervisorLabel.setTypeface(typeFace);
        supervisorValues.setTypeface(typeFace);
        divisionLabel.setTypeface(typeFace);
        divisionValues.setTypeface(typeFace);
        contractorFirmLabel.setTypeface(typeFace);
        contractorFirmValues.setTypeface(typeFace);
        jobTypeLabel.setTypeface(typeFace);
        jobTypeValues.setTypeface(typeFace);
    }

    /**
     * Replaces the action bar content with an inflated custom view holding a title and a button
     * relabelled Reset. The flags at the end hide the default home and title so only the custom
     * view is shown.
     */
    public void setActionBar() {
        LayoutInflater mInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the action bar, not a parent view, supplies the layout
        // params through setCustomView.
        final View mCustomView = mInflater.inflate(R.layout.custom_titlebar_filter, null);
        ActionBar mActionBar = getActionBar();
        TextView title = (TextView) mCustomView.findViewById(R.id.title);
        title.setText("Filter");
        title.setTypeface(typeFace);
        // Reset button
        Button nextBtn = (Button) mCustomView.findViewById(R.id.nextBtn);
        // The layout's button is reused as the Reset button here; its text is set in code rather
        // than taken from the layout.
        nextBtn.setTypeface(typeFace);
        nextBtn.setText("Reset");
        nextBtn.setTypeface(typeFace);
        // Reset clears every in-memory filter: GlobalData strings, including the Final date
        // copies, all selection lists and every value label. It writes nothing to preferences, so
        // the reset only persists if Show Results is pressed afterwards; leaving by Back lets
        // onCreate reload the previous saved filters next time.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear all the filter values
                GlobalData.selectedjobNumber = "";
                GlobalData.selectedjobName = "";
                GlobalData.assetCreatedFromDate = "";
                GlobalData.assetCreatedFromDateFinal = "";
                GlobalData.assetCreatedToDate = "";
                GlobalData.assetCreatedToDateFinal = "";
                GlobalData.assetCreatedFromToDate = "";
                GlobalData.assetModifiedFromDate = "";
                GlobalData.assetModifiedFromDateFinal = "";
                GlobalData.assetModifiedToDate = "";
                GlobalData.assetModifiedToDateFinal = "";
                GlobalData.assetModifiedFromToDate = "";


                // clear() empties the same static list objects the dialog listeners add to, so
                // dialogs opened after a reset start from empty selections.
                selectedFilterJobStatus.clear();
                selectedFilterJobTypes.clear();
                selectedTownNames.clear();
                selectedDivisionNames.clear();
                selectedInspectorNames.clear();
                selectedInspectorNamesToShow.clear();
                selectedSupervisorNames.clear();
                selectedSupervisorNamesToShow.clear();
                selectedContractorsNames.clear();
                selectedContractorsNamesToShow.clear();
                jobNameLabelValues.setText("");
                // Clear the displayed values on the filter screen
                jobNumberValues.setText("");
                divisionValues.setText("");
                inspectorValues.setText("");
                supervisorValues.setText("");
                selectedDateCreatedValues.setText("");
                statusValues.setText("");
                selectedTownValues.setText("");
                dateModifiedValues.setText("");
                contractorFirmValues.setText("");
                jobTypeValues.setText("");
            }
        });
        // Hides the home icon and default title and enables the custom view set on the next line.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView);
    }


    /**
     * Routes every tap on a filter row. The five server-backed rows fetch their choices when the
     * cached list is null or empty and otherwise build a multi-select dialog over the cached list;
     * status and job type use fixed choices, job name and job number take typed text, and the two
     * date rows open a pair of pickers. Only the showResultsBtn case persists anything.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // On a first tap the fetch method builds and shows the dialog itself when the reply
            // arrives, so there is a network delay before anything appears.
            case R.id.townLayout:
                if (townCodeValues == null) {
                    getTownCodes();
                } else {
                    if (townCodeValues.size() == 0) {
                        getTownCodes();
                    } else {
                        // Every dialog here uses the same recipe: custom dialog theme, window
                        // layout params set to fill the screen, then the inflated content view.
                        final Dialog dialog = new Dialog(FilterScreen.this, R.style.Theme_Dialog);
                        //inflate the layout to dialog
                        final View view = LayoutInflater.from(this).inflate(R.layout.filter_list_dialog_new, null);
                        // The params object is the window's own attributes, changed in place
                        // before setContentView; FILL_PARENT is the older name for MATCH_PARENT.
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActionBar.LayoutParams.FILL_PARENT;
                        params.height = ActionBar.LayoutParams.FILL_PARENT;
                        dialog.setContentView(view);
                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Town");
                        dialogTitle.setTypeface(typeFace);
                        // values is filled here but never given to the adapter. The adapter works
                        // on townCodeValues, whose selected flags are refreshed below from
                        // selectedTownNames.
                        values = new ArrayList<SelectFilterValues>();
                        // The town dialog is the only list dialog that keeps its search view
                        // visible; the others hide it with GONE.
                        final SearchView searchView = (SearchView) dialog.findViewById(R.id.search);
                        values.clear();
                        try {
                            final ListView listViewItems = (ListView) dialog.findViewById(R.id.list);
                            // The adapter is built over the static townCodeValues itself, so
                            // selected flags toggled by clicks stay on those entries for later
                            // openings within this instance.
                            final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(townCodeValues, this);
                            // Pre populate the values
                            for (int i = 0; i < townCodeValues.size(); i++) {
                                String name = townCodeValues.get(i).getName();
                                townCodeValues.get(i).setSelected(selectedTownNames.contains(name));
                                if (selectedTownNames.contains(name)) {
                                    values.add(new SelectFilterValues(name, name, true));
                                } else {
                                    values.add(new SelectFilterValues(name, name, false));
                                }
                            }

                            // A tap toggles the entry's selected flag and adds or removes its
                            // value in selectedTownNames. Example: tapping an unselected town with
                            // value V sets the flag and appends V; tapping it again clears the
                            // flag and removes V. The label is not updated here but when the
                            // dialog is cancelled.
                            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // getItemAtPosition and the adapter's getItem read the same
                                    // position, so itemPos and the flagged entry are the same
                                    // town.
                                    final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                                    if (!arrayAdapterOne.getItem(position).getSelected()) {
                                        arrayAdapterOne.getItem(position).setSelected(true);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // No duplicate check is made; a value is added only when
                                        // its flag was false, so the flag and the list must agree
                                        // for the list to stay free of repeats.
                                        selectedTownNames.add(itemPos.getValue());
                                    } else {
                                        arrayAdapterOne.getItem(position).setSelected(false);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // remove(Object) drops the first entry equal to the name
                                        // and leaves the list unchanged when it is not present.
                                        selectedTownNames.remove(itemPos.getValue());
                                    }
                                    arrayAdapterOne.notifyDataSetChanged();
                                }
                            });

                            // The adapter is set after the click listener so both are in place
                            // before the dialog is shown.
                            listViewItems.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();
                            // Only a cancel, such as Back, copies the current selection into the
                            // row label; Reset closes with dismiss, which does not fire this
                            // listener, so it clears the label itself.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    selectedTownValues.setText(selectedTownNames.toString().replaceAll("[\\[.\\]]", ""));
                                }
                            });

                            // Reset empties every town selection and the label, then closes the
                            // dialog.
                            TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
                            resetBtn.setTypeface(typeFace);
                            resetBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedTownNames.clear();
                                    selectedTownValues.setText("");
                                    dialog.dismiss();
                                }
                            });


                            // Every change to the search text goes to the adapter's filter;
                            // returning false on submit leaves the search view's default submit
                            // handling in place.
                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    arrayAdapterOne.filter(s);
                                    return true;
                                }
                            });
                        } catch (Exception e) {

                        }
                        dialog.show();
                    }
                }
                break;

            // This is used to search for contractor's firm
            case R.id.contractorFirmLayout:
                // A missing or empty contractor cache triggers getContractors, which shows the
                // dialog itself once the firms arrive.
                if (contractorFirmList == null) {
                    getContractors();
                } else {
                    if (contractorFirmList.size() == 0) {
                        getContractors();
                    } else {
                        final Dialog dialog = new Dialog(FilterScreen.this, R.style.Theme_Dialog);
                        //inflate the layout to dialog
                        final View view = LayoutInflater.from(this).inflate(R.layout.filter_list_dialog_new, null);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActionBar.LayoutParams.FILL_PARENT;
                        params.height = ActionBar.LayoutParams.FILL_PARENT;
                        dialog.setContentView(view);
                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Contractor Firm");
                        // set the typeface
                        dialogTitle.setTypeface(typeFace);
                        values = new ArrayList<SelectFilterValues>();
                        final SearchView searchView = (SearchView) dialog.findViewById(R.id.search);
                        // The search box is hidden, so the query listener attached further down
                        // has no visible field to receive text.
                        searchView.setVisibility(View.GONE);
                        values.clear();

                        try {
                            final ListView listViewItems = (ListView) dialog.findViewById(R.id.list);
                            // The adapter shows contractorFirmList directly; its selected flags
                            // were set from selectedContractorsNames in getContractors and have
                            // been toggled by clicks since.
                            final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(contractorFirmList, this);

                            // Pre populate the values
                            for (int i = 0; i < contractorFirmList.size(); i++) {
                                String name = contractorFirmList.get(i).getName();
                                // Ids are ints here but are stored in the selection list as
                                // strings, so each test converts with String.valueOf before
                                // contains.
                                int id = contractorFirmList.get(i).getId();
                                if (selectedContractorsNames.contains(String.valueOf(id))) {
                                    values.add(new SelectFilterValues(name, id, true));
                                } else {
                                    values.add(new SelectFilterValues(name, id, false));
                                }
                            }

                            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                                    if (!arrayAdapterOne.getItem(position).getSelected()) {
                                        arrayAdapterOne.getItem(position).setSelected(true);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // The id goes into the id list and the firm name into the
                                        // display list, keeping the two parallel lists in step.
                                        selectedContractorsNames.add(String.valueOf(itemPos.getId()));
                                        selectedContractorsNamesToShow.add(itemPos.getName());
                                    } else {
                                        arrayAdapterOne.getItem(position).setSelected(false);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // The id is turned into a String, so this is
                                        // ArrayList.remove(Object), removing the matching id, not
                                        // remove(int index).
                                        selectedContractorsNames.remove(String.valueOf(itemPos.getId()));
                                        // Names are removed by value, so if two selected firms
                                        // shared a name the first matching name would be removed.
                                        selectedContractorsNamesToShow.remove(itemPos.getName());
                                    }
                                    arrayAdapterOne.notifyDataSetChanged();
                                }
                            });

                            listViewItems.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();
                            // The contractor label is built from the display-name list, never from
                            // the ids.
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    contractorFirmValues.setText(selectedContractorsNamesToShow.toString().replaceAll("[\\[.\\]]", ""));
                                }
                            });

                            TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
                            resetBtn.setTypeface(typeFace);
                            // Reset empties both parallel lists together so ids and names stay
                            // matched.
                            resetBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedContractorsNames.clear();
                                    selectedContractorsNamesToShow.clear();
                                    contractorFirmValues.setText("");
                                    dialog.dismiss();
                                }
                            });

                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    arrayAdapterOne.filter(s);
                                    return true;
                                }
                            });
                        } catch (Exception e) {

                        }
                        dialog.show();

                    }
                }
                break;
            case R.id.divisionLayout:
                // A missing or empty division cache triggers getDivisions, which opens this same
                // dialog when its reply arrives.
                if (divisionsList == null) {
                    getDivisions();
                } else {
                    if (divisionsList.size() == 0) {
                        getDivisions();
                    } else {
                        final Dialog dialog = new Dialog(FilterScreen.this, R.style.Theme_Dialog);
                        //inflate the layout to dialog
                        final View view = LayoutInflater.from(this).inflate(R.layout.filter_list_dialog_new, null);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActionBar.LayoutParams.FILL_PARENT;
                        params.height = ActionBar.LayoutParams.FILL_PARENT;
                        dialog.setContentView(view);
                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Division");
                        dialogTitle.setTypeface(typeFace);
                        values = new ArrayList<SelectFilterValues>();
                        final SearchView searchView = (SearchView) dialog.findViewById(R.id.search);
                        searchView.setVisibility(View.GONE);
                        values.clear();
                        try {
                            final ListView listViewItems = (ListView) dialog.findViewById(R.id.list);
                            // Divisions use the name as both label and value, so
                            // selectedDivisionNames holds plain names.
                            final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(divisionsList, this);
                            // Pre populate the values
                            for (int i = 0; i < divisionsList.size(); i++) {
                                String name = divisionsList.get(i).getName();
                                // Unlike the town branch, the adapter's entries keep the flags set
                                // when the list was fetched and toggled since; they are not
                                // recomputed from selectedDivisionNames here.
                                if (selectedDivisionNames.contains(name)) {
                                    values.add(new SelectFilterValues(name, name, true));
                                } else {
                                    values.add(new SelectFilterValues(name, name, false));
                                }
                            }

                            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                                    if (!arrayAdapterOne.getItem(position).getSelected()) {
                                        arrayAdapterOne.getItem(position).setSelected(true);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // The division name from getValue is added or removed in
                                        // step with the entry's flag.
                                        selectedDivisionNames.add(itemPos.getValue());
                                    } else {
                                        arrayAdapterOne.getItem(position).setSelected(false);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        selectedDivisionNames.remove(itemPos.getValue());
                                    }
                                    arrayAdapterOne.notifyDataSetChanged();
                                }
                            });

                            listViewItems.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    // The division label is refreshed only on cancel, from the
                                    // current list.
                                    divisionValues.setText(selectedDivisionNames.toString().replaceAll("[\\[.\\]]", ""));
                                }
                            });

                            TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
                            resetBtn.setTypeface(typeFace);
                            resetBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears every division selection and its label, then closes
                                    // the dialog.
                                    selectedDivisionNames.clear();
                                    divisionValues.setText("");
                                    dialog.dismiss();
                                }
                            });


                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    arrayAdapterOne.filter(s);
                                    return true;
                                }
                            });
                        } catch (Exception e) {

                        }
                        dialog.show();
                    }
                }
                break;
            case R.id.inspectorLayout:
                // A missing or empty inspector cache triggers getInspectors, which opens the
                // dialog on success.
                if (inspectorList == null) {
                    getInspectors();
                } else {
                    if (inspectorList.size() == 0) {
                        getInspectors();
                    } else {
                        final Dialog dialog = new Dialog(FilterScreen.this, R.style.Theme_Dialog);
                        //inflate the layout to dialog
                        final View view = LayoutInflater.from(this).inflate(R.layout.filter_list_dialog_new, null);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActionBar.LayoutParams.FILL_PARENT;
                        params.height = ActionBar.LayoutParams.FILL_PARENT;
                        dialog.setContentView(view);
                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Inspector");
                        dialogTitle.setTypeface(typeFace);
                        values = new ArrayList<SelectFilterValues>();
                        final SearchView searchView = (SearchView) dialog.findViewById(R.id.search);
                        searchView.setVisibility(View.GONE);
                        values.clear();
                        try {
                            final ListView listViewItems = (ListView) dialog.findViewById(R.id.list);
                            // Inspector entries carry an int id and the full name built in
                            // getInspectors.
                            final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(inspectorList, this);
                            // Pre populate the values
                            for (int i = 0; i < inspectorList.size(); i++) {
                                String name = inspectorList.get(i).getName();
                                int id = inspectorList.get(i).getId();
                                // Matching uses the id as a string, since selectedInspectorNames
                                // holds String.valueOf(id) values.
                                if (selectedInspectorNames.contains(String.valueOf(id))) {
                                    values.add(new SelectFilterValues(name, id, true));
                                } else {
                                    values.add(new SelectFilterValues(name, id, false));
                                }
                            }

                            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                                    if (!arrayAdapterOne.getItem(position).getSelected()) {
                                        arrayAdapterOne.getItem(position).setSelected(true);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // Example: tapping an unselected inspector with id 42 and
                                        // name "A B" appends "42" to the id list and "A B" to the
                                        // display list.
                                        selectedInspectorNames.add(String.valueOf(itemPos.getId()));
                                        selectedInspectorNamesToShow.add(itemPos.getName());
                                    } else {
                                        arrayAdapterOne.getItem(position).setSelected(false);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // The String key makes this remove(Object); removing "42"
                                        // takes out the id, not the element at index 42.
                                        selectedInspectorNames.remove(String.valueOf(itemPos.getId()));
                                        selectedInspectorNamesToShow.remove(itemPos.getName());
                                    }
                                    arrayAdapterOne.notifyDataSetChanged();
                                }
                            });

                            listViewItems.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();

                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    // The inspector label reads the display names, so it shows
                                    // names even though the saved filter holds ids.
                                    inspectorValues.setText(selectedInspectorNamesToShow.toString().replaceAll("[\\[.\\]]", ""));
                                }
                            });

                            TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
                            resetBtn.setTypeface(typeFace);
                            resetBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears both inspector lists and the label, then closes the
                                    // dialog.
                                    selectedInspectorNames.clear();
                                    selectedInspectorNamesToShow.clear();
                                    inspectorValues.setText("");
                                    dialog.dismiss();
                                }
                            });


                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    arrayAdapterOne.filter(s);
                                    return true;
                                }
                            });
                        } catch (Exception e) {

                        }
                        dialog.show();
                    }
                }
                break;
            // Free-text filter: opens the input dialog pre-filled with the current job name and
            // stores what is typed when the dialog is cancelled.
            case R.id.jobNameLayout:
                // open the dialog and enter the text
                final Dialog dialogA = new Dialog(this, R.style.Theme_Dialog);
                // The filter_dialog layout holds both a list and a text input; here the list is
                // hidden and the input shown.
                View viewA = LayoutInflater.from(this).inflate(R.layout.filter_dialog, null);
                WindowManager.LayoutParams paramsA = dialogA.getWindow().getAttributes();
                paramsA.width = ActionBar.LayoutParams.FILL_PARENT;
                paramsA.height = ActionBar.LayoutParams.FILL_PARENT;
                dialogA.setContentView(viewA);
                TextView dialogJobName = (TextView) dialogA.findViewById(R.id.dialogTitle);
                dialogJobName.setText("Job Name");
                dialogJobName.setTypeface(typeFace);
                ListView lv = (ListView) dialogA.findViewById(R.id.list);
                lv.setVisibility(View.GONE);
                final EditText inputValues = (EditText) dialogA.findViewById(R.id.inputValues);
                inputValues.setVisibility(View.VISIBLE);
                inputValues.setTypeface(typeFace);
                // Pre-fills from GlobalData so reopening shows the text committed last time.
                if (GlobalData.selectedjobName != null) {
                    inputValues.setText(GlobalData.selectedjobName);
                }
                TextView resetBtnA = (TextView) dialogA.findViewById(R.id.resetBtn);
                resetBtnA.setTypeface(typeFace);
                // Reset closes with dismiss, which skips the cancel listener, so it clears the
                // input, GlobalData and the label itself.
                resetBtnA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputValues.setText("");
                        GlobalData.selectedjobName = "";
                        jobNameLabelValues.setText("");
                        dialogA.dismiss();
                    }
                });
                // The cancel listener is attached after show(); it is still in place for any
                // cancel, which can only come from later user input.
                dialogA.show();
                // Cancelling copies the typed text into GlobalData and the label; an empty field
                // becomes an empty string, meaning no job-name filter.
                dialogA.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        GlobalData.selectedjobName = inputValues.getText().toString();
                        jobNameLabelValues.setText(GlobalData.selectedjobName);
                    }
                });
                break;
            // Opens a from/to date picker pair. Empty ranges are seeded with today, Back validates
            // and commits the range, Reset clears it, and the dialog's Show Results commits and
            // then saves like the main button.
            case R.id.dateCreatedLayout:
                final Dialog dialogDC = new Dialog(this, R.style.Theme_Dialog);
                View viewDC = LayoutInflater.from(this).inflate(R.layout.fromto_datepicker_layout, null);
                WindowManager.LayoutParams paramsDC = dialogDC.getWindow().getAttributes();
                paramsDC.width = ActionBar.LayoutParams.FILL_PARENT;
                paramsDC.height = ActionBar.LayoutParams.FILL_PARENT;
                dialogDC.setContentView(viewDC);
                // These assignments replace the activity fields, so the key listener below always
                // reads the pickers of this dialog.
                fromDate = (DatePicker) viewDC.findViewById(R.id.datePicker1);
                toDate = (DatePicker) viewDC.findViewById(R.id.datePicker2);
                final TextView fromDateValue = (TextView) dialogDC.findViewById(R.id.fromDate);
                final TextView toDateValue = (TextView) dialogDC.findViewById(R.id.toDate);
                fromDateValue.setTypeface(typeFace);
                toDateValue.setTypeface(typeFace);
                TextView dialogDateCreated = (TextView) dialogDC.findViewById(R.id.dialogTitle);
                dialogDateCreated.setText("Date Created");
                dialogDateCreated.setTypeface(typeFace);
                TextView resetBtnDC = (TextView) dialogDC.findViewById(R.id.resetBtn);
                resetBtnDC.setTypeface(typeFace);
                Button showResultsBtnDC = (Button) dialogDC.findViewById(R.id.showResultsBtn);
                showResultsBtnDC.setTypeface(typeFace);
                // Show Results inside the dialog runs the Back checks below to commit the range,
                // then saves the filters like the main Show Results button.
                showResultsBtnDC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A true result, which the key listener returns when it rejects the range
                        // after showing a toast, keeps the dialog open; otherwise the range has
                        // been committed and the dialog closes before the save.
                        if (!dialogDC.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
                            dialogDC.dismiss();
                            // Calls the activity's own onClick with the main button, running the
                            // same save-and-finish branch.
                            FilterScreen.this.onClick(showResultsBtn);
                        }
                    }
                });
                // Opening seeds an empty from-date with today in yyyy-MM-dd form; the seeded value
                // stays in GlobalData even if the dialog is later closed without committing.
                if (GlobalData.assetCreatedFromDate == null || GlobalData.assetCreatedFromDate.trim().length() == 0) {
                    GlobalData.assetCreatedFromDate = GlobalData.getCurrentDate("yyyy-MM-dd");

                }
                if (GlobalData.assetCreatedToDate == null || GlobalData.assetCreatedToDate.trim().length() == 0) {
                    GlobalData.assetCreatedToDate = GlobalData.getCurrentDate("yyyy-MM-dd");
                }
                // Both the seeded yyyy-MM-dd form and the unpadded form written on commit split
                // into three numeric parts. Example: "YYYY-4-7" gives year, "4" and "7".
                String dateStopped[] = GlobalData.assetCreatedFromDate.split("-");
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, so the parsed one-based month goes in less one
                // and comes back as the zero-based value the picker expects.
                calendar.set(Integer.parseInt(dateStopped[0]), Integer.parseInt(dateStopped[1]) - 1, Integer.parseInt(dateStopped[2]));
                // Reading the fields back gives the zero-based month the picker expects; for
                // "YYYY-4-7" fromM is 3 and fromD is 7.
                int fromD = calendar.get(Calendar.DAY_OF_MONTH);
                int fromM = calendar.get(Calendar.MONTH);
                int fromY = calendar.get(Calendar.YEAR);
                String dateStopped2[] = GlobalData.assetCreatedToDate.split("-");
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(Integer.parseInt(dateStopped2[0]), Integer.parseInt(dateStopped2[1]) - 1, Integer.parseInt(dateStopped2[2]));
                // Here fromMTo receives the day of month and fromDTo the zero-based month, and
                // they are passed to toDate.init in year, month, day order.
                int fromMTo = calendar2.get(Calendar.DAY_OF_MONTH);
                int fromDTo = calendar2.get(Calendar.MONTH);
                int fromYTo = calendar2.get(Calendar.YEAR);
                // The header text adds one to the zero-based month, so month 3 shows as 4.
                fromDateValue.setText("From Date: " + fromY + "-" + (fromM + 1) + "-" + fromD);
                toDateValue.setText("To Date: " + fromYTo + "-" + (fromDTo + 1) + "-" + fromMTo);
                // Each picker's change listener only rewrites its header text; GlobalData is
                // untouched until the Back key is handled.
                fromDate.init(fromY, fromM, fromD, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        fromDateValue.setText("From Date: " + year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth));
                    }
                });
                // The to-picker starts at the stored to-date, or today if none was saved.
                toDate.init(fromYTo, fromDTo, fromMTo, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        toDateValue.setText("To Date: " + year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth));
                    }
                });
                LinearLayout _startdate = (LinearLayout) fromDate.getChildAt(0);
                LinearLayout _firstChildOfstartDate = (LinearLayout) _startdate.getChildAt(0);
                // Reset dismisses first, which does not run the key listener, then clears every
                // created-date string, the Final copies and the row label.
                resetBtnDC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDC.dismiss();
                        toDateValue.setText("");
                        fromDateValue.setText("");
                        GlobalData.assetCreatedFromDate = "";
                        GlobalData.assetCreatedToDate = "";
                        GlobalData.assetCreatedFromDateFinal = "";
                        GlobalData.assetCreatedToDateFinal = "";
                        GlobalData.assetCreatedFromToDate = "";
                        selectedDateCreatedValues.setText("");
                    }
                });
                dialogDC.show();
                // The listener does not check the event's action, so a hardware Back runs this
                // block on both the press and the release. Returning true consumes the key and
                // keeps the dialog open; returning false lets Back reach the dialog's own
                // handling.
                dialogDC.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            // fromDateMonth is the picker's month plus one and fromMonth is the
                            // picker's year; the to-side variables follow the same pattern.
                            Integer fromDateMonth = fromDate.getMonth() + 1;
                            Integer fromMonth = fromDate.getYear();
                            Integer toDateMonth = toDate.getMonth() + 1;
                            Integer toMonth = toDate.getYear();

                            // Three checks run in order, each in M/d/yyyy form through CheckDates:
                            // from must not be after to, and neither may be after today. Example:
                            // from 4/9 and to 4/7 of one year fails the first check, shows its
                            // toast and keeps the dialog open. Equal dates pass.
                            if (!CheckDates(fromDateMonth + "/" + fromDate.getDayOfMonth() + "/" + fromMonth, toDateMonth + "/" + toDate.getDayOfMonth() + "/" + toMonth)) {
                                Toast.makeText(FilterScreen.this, "To date should be greater than From date.", Toast.LENGTH_SHORT).show();
                                return true;
                            } else if (!CheckDates(fromDateMonth + "/" + fromDate.getDayOfMonth() + "/" + fromMonth, GlobalData.getCurrentDate("MM/dd/yyyy"))) {
                                Toast.makeText(FilterScreen.this, "From date cannot be greater than today's date.", Toast.LENGTH_SHORT).show();
                                return true;
                            } else if (!CheckDates(toDateMonth + "/" + toDate.getDayOfMonth() + "/" + toMonth, GlobalData.getCurrentDate("MM/dd/yyyy"))) {
                                Toast.makeText(FilterScreen.this, "To date cannot be greater than today's date.", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            // Before the new range is written, the Final fields take the previous
                            // from and to strings, whether committed earlier or seeded on opening.
                            if (GlobalData.assetCreatedToDate != null) {
                                GlobalData.assetCreatedToDateFinal = GlobalData.assetCreatedToDate;
                            } else {
                                GlobalData.assetCreatedToDateFinal = "";
                            }
                            if (GlobalData.assetCreatedFromDate != null) {
                                GlobalData.assetCreatedFromDateFinal = GlobalData.assetCreatedFromDate;
                            } else {
                                GlobalData.assetCreatedFromDateFinal = "";
                            }
                            // The committed values drop zero padding. Example: month 4 and day 7
                            // become "YYYY-4-7", which the split on reopening reads back.
                            GlobalData.assetCreatedFromDate = fromMonth + "-" + fromDateMonth + "-" + fromDate.getDayOfMonth();
                            GlobalData.assetCreatedToDate = toMonth + "-" + toDateMonth + "-" + toDate.getDayOfMonth();
                            // The display text is M/d/yyyy to M/d/yyyy; onCreate shows this stored
                            // string again on the next opening.
                            GlobalData.assetCreatedFromToDate = fromDateMonth + "/" + fromDate.getDayOfMonth() + "/" + fromMonth + " to " + toDateMonth + "/" + toDate.getDayOfMonth() + "/" + toMonth;
                            selectedDateCreatedValues.setText(fromDateMonth + "/" + fromDate.getDayOfMonth() + "/" + fromMonth + " to " + toDateMonth + "/" + toDate.getDayOfMonth() + "/" + toMonth);
                        }
                        // Any key other than Back, and a Back that passed validation, go on to the
                        // dialog's default handling.
                        return false;
                    }
                });
                break;
            // Identical flow to the created-date dialog, but reading and writing the assetModified
            // fields and the dateModifiedValues label.
            case R.id.dateModifiedLayout:
                final Dialog dialogDM = new Dialog(this, R.style.Theme_Dialog);
                View viewDM = LayoutInflater.from(this).inflate(R.layout.fromto_datepicker_layout, null);
                WindowManager.LayoutParams paramsDM = dialogDM.getWindow().getAttributes();
                paramsDM.width = ActionBar.LayoutParams.FILL_PARENT;
                paramsDM.height = ActionBar.LayoutParams.FILL_PARENT;
                dialogDM.setContentView(viewDM);
                fromDate = (DatePicker) viewDM.findViewById(R.id.datePicker1);
                toDate = (DatePicker) viewDM.findViewById(R.id.datePicker2);
                final TextView fromDateValueDM = (TextView) dialogDM.findViewById(R.id.fromDate);
                final TextView toDateValueDM = (TextView) dialogDM.findViewById(R.id.toDate);
                fromDateValueDM.setTypeface(typeFace);
                toDateValueDM.setTypeface(typeFace);
                TextView dialogDateCreatedDM = (TextView) dialogDM.findViewById(R.id.dialogTitle);
                dialogDateCreatedDM.setText("Last Modified");
                dialogDateCreatedDM.setTypeface(typeFace);
                TextView resetBtnDM = (TextView) dialogDM.findViewById(R.id.resetBtn);
                resetBtnDM.setTypeface(typeFace);
                Button showResultsBtnDM = (Button) dialogDM.findViewById(R.id.showResultsBtn);
                showResultsBtnDM.setTypeface(typeFace);
                showResultsBtnDM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // As with the created range, only a false result from the key dispatch
                        // leads to dismiss and the save-and-finish branch.
                        if (!dialogDM.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))) {
                            dialogDM.dismiss();
                            FilterScreen.this.onClick(showResultsBtn);
                        }
                    }
                });
                // Empty modified dates are seeded with today in yyyy-MM-dd form, and that seed
                // stays in GlobalData even if nothing is committed.
                if (GlobalData.assetModifiedFromDate == null || GlobalData.assetModifiedFromDate.trim().length() == 0) {
                    GlobalData.assetModifiedFromDate = GlobalData.getCurrentDate("yyyy-MM-dd");

                }
                if (GlobalData.assetModifiedToDate == null || GlobalData.assetModifiedToDate.trim().length() == 0) {
                    GlobalData.assetModifiedToDate = GlobalData.getCurrentDate("yyyy-MM-dd");
                }
                String dateStoppedFrom[] = GlobalData.assetModifiedFromDate.split("-");
                Calendar calendarFrom = Calendar.getInstance();
                // The month part is reduced by one for Calendar; reading MONTH back gives the
                // zero-based value the picker wants.
                calendarFrom.set(Integer.parseInt(dateStoppedFrom[0]), Integer.parseInt(dateStoppedFrom[1]) - 1, Integer.parseInt(dateStoppedFrom[2]));
                int fromDModified = calendarFrom.get(Calendar.DAY_OF_MONTH);
                int fromMModified = calendarFrom.get(Calendar.MONTH);
                int fromYModified = calendarFrom.get(Calendar.YEAR);
                String dateStopped2Modified[] = GlobalData.assetModifiedToDate.split("-");
                Calendar calendar2Modified = Calendar.getInstance();
                calendar2Modified.set(Integer.parseInt(dateStopped2Modified[0]), Integer.parseInt(dateStopped2Modified[1]) - 1, Integer.parseInt(dateStopped2Modified[2]));
                // fromMToModified holds the day of month and fromDToModified the zero-based month,
                // passed to init in year, month, day order.
                int fromMToModified = calendar2Modified.get(Calendar.DAY_OF_MONTH);
                int fromDToModified = calendar2Modified.get(Calendar.MONTH);
                int fromYToModified = calendar2Modified.get(Calendar.YEAR);
                fromDateValueDM.setText("From Date: " + fromYModified + "-" + (fromMModified + 1) + "-" + fromDModified);
                toDateValueDM.setText("To Date: " + fromYToModified + "-" + (fromDToModified + 1) + "-" + fromMToModified);
                // Headers track the pickers as they change; only the Back handler writes the
                // modified range.
                fromDate.init(fromYModified, fromMModified, fromDModified, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        fromDateValueDM.setText("From Date: " + year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth));
                    }
                });
                toDate.init(fromYToModified, fromDToModified, fromMToModified, new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        toDateValueDM.setText("To Date: " + year + "-" + (monthOfYear + 1) + "-" + (dayOfMonth));
                    }
                });
                LinearLayout _startDateModified = (LinearLayout) fromDate.getChildAt(0);
                LinearLayout _firstChildOfstartDateModified = (LinearLayout) _startDateModified.getChildAt(0);
                // Reset clears the modified-range strings, their Final copies and the row label
                // after dismissing.
                resetBtnDM.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDM.dismiss();
                        toDateValueDM.setText("");
                        fromDateValueDM.setText("");
                        GlobalData.assetModifiedFromDate = "";
                        GlobalData.assetModifiedToDate = "";
                        GlobalData.assetModifiedFromDateFinal = "";
                        GlobalData.assetModifiedToDateFinal = "";
                        GlobalData.assetModifiedFromToDate = "";
                        dateModifiedValues.setText("");
                    }
                });
                dialogDM.show();
                // Runs on every key event; only Back triggers validation and commit, on both press
                // and release since the action is not checked.
                dialogDM.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {

                            Integer fromDateMonthI = fromDate.getMonth() + 1;
                            Integer fromMonthI = fromDate.getYear();
                            Integer toDateMonthI = toDate.getMonth() + 1;
                            Integer toMonthI = toDate.getYear();

                            // Same three checks as the created range: from not after to, and
                            // neither after today, each failure consuming Back with a toast.
                            if (!CheckDates(fromDateMonthI + "/" + fromDate.getDayOfMonth() + "/" + fromMonthI, toDateMonthI + "/" + toDate.getDayOfMonth() + "/" + toMonthI)) {
                                Toast.makeText(FilterScreen.this, "To date should be greater than From date.", Toast.LENGTH_SHORT).show();
                                return true;
                            } else if (!CheckDates(fromDateMonthI + "/" + fromDate.getDayOfMonth() + "/" + fromMonthI, GlobalData.getCurrentDate("MM/dd/yyyy"))) {
                                Toast.makeText(FilterScreen.this, "From date cannot be greater than today's date.", Toast.LENGTH_SHORT).show();
                                return true;
                            } else if (!CheckDates(toDateMonthI + "/" + toDate.getDayOfMonth() + "/" + toMonthI, GlobalData.getCurrentDate("MM/dd/yyyy"))) {
                                Toast.makeText(FilterScreen.this, "To date cannot be greater than today's date.", Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            // Keeps the previous from and to strings in the Final fields before
                            // overwriting them below.
                            if (GlobalData.assetModifiedToDate != null) {
                                GlobalData.assetModifiedToDateFinal = GlobalData.assetModifiedToDate;
                            } else {
                                GlobalData.assetModifiedToDateFinal = "";
                            }
                            if (GlobalData.assetModifiedFromDate != null) {
                                GlobalData.assetModifiedFromDateFinal = GlobalData.assetModifiedFromDate;
                            } else {
                                GlobalData.assetModifiedFromDateFinal = "";
                            }
                            // Stores the new range in unpadded year-month-day form and its
                            // M/d/yyyy display text, and updates the row label.
                            GlobalData.assetModifiedFromDate = fromMonthI + "-" + fromDateMonthI + "-" + fromDate.getDayOfMonth();
                            GlobalData.assetModifiedToDate = toMonthI + "-" + toDateMonthI + "-" + toDate.getDayOfMonth();
                            GlobalData.assetModifiedFromToDate = fromDateMonthI + "/" + fromDate.getDayOfMonth() + "/" + fromMonthI + " to " + toDateMonthI + "/" + toDate.getDayOfMonth() + "/" + toMonthI;
                            dateModifiedValues.setText(fromDateMonthI + "/" + fromDate.getDayOfMonth() + "/" + fromMonthI + " to " + toDateMonthI + "/" + toDate.getDayOfMonth() + "/" + toMonthI);
                        }
                        return false;
                    }
                });
                break;
            // Numeric free-text filter, handled like job name but with a number-only keyboard.
            case R.id.jobNumberLayout:
                // open the dialog and enter the text
                final Dialog dialogJobNumber = new Dialog(this, R.style.Theme_Dialog);
                View viewJobNumber = LayoutInflater.from(this).inflate(R.layout.filter_dialog, null);
                WindowManager.LayoutParams paramsJobNumber = dialogJobNumber.getWindow().getAttributes();
                paramsJobNumber.width = ActionBar.LayoutParams.FILL_PARENT;
                paramsJobNumber.height = ActionBar.LayoutParams.FILL_PARENT;
                dialogJobNumber.setContentView(viewJobNumber);
                TextView dialogTitleJobNumber = (TextView) dialogJobNumber.findViewById(R.id.dialogTitle);
                dialogTitleJobNumber.setText("Job Number");
                dialogTitleJobNumber.setTypeface(typeFace);
                ListView lvJobNumber = (ListView) dialogJobNumber.findViewById(R.id.list);
                lvJobNumber.setVisibility(View.GONE);
                final EditText inputValuesJobNumber = (EditText) dialogJobNumber.findViewById(R.id.inputValues);
                inputValuesJobNumber.setVisibility(View.VISIBLE);
                // Restricts the soft keyboard to digits; the value is still stored as a string.
                inputValuesJobNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputValuesJobNumber.setTypeface(typeFace);
                if (GlobalData.selectedjobNumber != null) {
                    inputValuesJobNumber.setText(GlobalData.selectedjobNumber);
                }
                TextView resetBtnJobNumber = (TextView) dialogJobNumber.findViewById(R.id.resetBtn);
                resetBtnJobNumber.setTypeface(typeFace);
                resetBtnJobNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        inputValuesJobNumber.setText("");
                        GlobalData.selectedjobNumber = "";
                        jobNumberValues.setText("");
                        dialogJobNumber.dismiss();
                    }
                });
                dialogJobNumber.show();
                dialogJobNumber.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling stores the typed digits, or an empty string meaning no
                        // job-number filter.
                        GlobalData.selectedjobNumber = inputValuesJobNumber.getText().toString();
                        jobNumberValues.setText(GlobalData.selectedjobNumber);
                    }
                });
                break;
            // Status has three fixed choices, so no fetch is needed; selections are stored by name
            // in selectedFilterJobStatus.
            case R.id.statusLayout:
                Dialog dialogI = new Dialog(this, R.style.Theme_Dialog);
                //inflate the layout to dialog
                View viewI = LayoutInflater.from(this).inflate(R.layout.filter_dialog, null);
                WindowManager.LayoutParams paramsI = dialogI.getWindow().getAttributes();
                paramsI.width = ActionBar.LayoutParams.FILL_PARENT;
                paramsI.height = ActionBar.LayoutParams.FILL_PARENT;
                dialogI.setContentView(viewI);
                ListView listViewItemsI = (ListView) dialogI.findViewById(R.id.list);
                TextView dialogTitleI = (TextView) dialogI.findViewById(R.id.dialogTitle);
                dialogTitleI.setText("Status");
                dialogTitleI.setTypeface(typeFace);
                values = new ArrayList<SelectFilterValues>();
                try {
                    values.clear();
                    // A JSONArray is used as a simple list of names; getString declares
                    // JSONException, which the surrounding catch absorbs.
                    JSONArray array = new JSONArray();
                    array.put("Pre Construction");
                    array.put("In Progress");
                    array.put("Completed");
                    final ListView listViewItemsJ = (ListView) dialogI.findViewById(R.id.list);
                    // Here the adapter shows values itself; the list is filled after the adapter
                    // is built, and the adapter is set on the list and notified further down.
                    final SelectedValesAdapter arrayAdapterOneJ = new SelectedValesAdapter(values, this);
                    // Pre populate the values
                    for (int i = 0; i < array.length(); i++) {
                        String name = array.getString(i);
                        // Each fixed choice starts selected when its name is already in the saved
                        // status list.
                        if (selectedFilterJobStatus.contains(name)) {
                            values.add(new SelectFilterValues(name ,name, true));
                        } else {
                            values.add(new SelectFilterValues(name,name, false));
                        }
                    }

                    listViewItemsJ.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                            if (!arrayAdapterOneJ.getItem(position).getSelected()) {
                                arrayAdapterOneJ.getItem(position).setSelected(true);
                                arrayAdapterOneJ.notifyDataSetChanged();
                                // Adds or removes the status name in step with the entry's flag,
                                // so toggling twice leaves the list as it was.
                                selectedFilterJobStatus.add(itemPos.getValue());
                            } else {
                                arrayAdapterOneJ.getItem(position).setSelected(false);
                                arrayAdapterOneJ.notifyDataSetChanged();
                                selectedFilterJobStatus.remove(itemPos.getValue());
                            }
                            arrayAdapterOneJ.notifyDataSetChanged();
                        }
                    });

                    listViewItemsJ.setAdapter(arrayAdapterOneJ);
                    arrayAdapterOneJ.notifyDataSetChanged();

                    // Like the list dialogs, only a cancel copies the selection into the row
                    // label.
                    dialogI.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            statusValues.setText(selectedFilterJobStatus.toString().replaceAll("[\\[.\\]]", ""));
                        }
                    });

                    TextView resetBtnE = (TextView) dialogI.findViewById(R.id.resetBtn);
                    resetBtnE.setTypeface(typeFace);
                    resetBtnE.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reset empties the status list and label, then closes the dialog.
                            selectedFilterJobStatus.clear();
                            statusValues.setText("");
                            dialogI.dismiss();
                        }
                    });

                } catch (Exception e) {

                }
                dialogI.show();
                break;
            // Job type offers two fixed choices handled exactly like status, stored by name in
            // selectedFilterJobTypes.
            case R.id.jobTypeLayout:

                Dialog dialogJ = new Dialog(this, R.style.Theme_Dialog);
                //inflate the layout to dialog
                View viewJ = LayoutInflater.from(this).inflate(R.layout.filter_dialog, null);
                WindowManager.LayoutParams paramsJ = dialogJ.getWindow().getAttributes();
                paramsJ.width = ActionBar.LayoutParams.FILL_PARENT;
                paramsJ.height = ActionBar.LayoutParams.FILL_PARENT;
                dialogJ.setContentView(viewJ);
                ListView listViewItemsJt = (ListView) dialogJ.findViewById(R.id.list);
                TextView dialogTitleJ = (TextView) dialogJ.findViewById(R.id.dialogTitle);
                dialogTitleJ.setText("Job Type");
                dialogTitleJ.setTypeface(typeFace);
                values = new ArrayList<SelectFilterValues>();
                try {
                    values.clear();
                    JSONArray array = new JSONArray();
                    array.put("Random");
                    array.put("Planned");
                    final ListView listViewItems = (ListView) dialogJ.findViewById(R.id.list);
                    final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(values, this);
                    // Pre populate the values
                    for (int i = 0; i < array.length(); i++) {
                        String name = array.getString(i);
                        // A previously saved job type starts selected.
                        if (selectedFilterJobTypes.contains(name)) {
                            values.add(new SelectFilterValues(name , name,  true));
                        } else {
                            values.add(new SelectFilterValues(name, name,  false));
                        }
                    }

                    listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                            if (!arrayAdapterOne.getItem(position).getSelected()) {
                                arrayAdapterOne.getItem(position).setSelected(true);
                                arrayAdapterOne.notifyDataSetChanged();
                                // Adds or removes the job type name in step with the entry's flag.
                                selectedFilterJobTypes.add(itemPos.getValue());
                            } else {
                                arrayAdapterOne.getItem(position).setSelected(false);
                                arrayAdapterOne.notifyDataSetChanged();
                                selectedFilterJobTypes.remove(itemPos.getValue());
                            }
                            arrayAdapterOne.notifyDataSetChanged();
                        }
                    });

                    listViewItems.setAdapter(arrayAdapterOne);
                    arrayAdapterOne.notifyDataSetChanged();

                    dialogJ.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // The label is rebuilt from the list on cancel, with brackets
                            // stripped.
                            jobTypeValues.setText(selectedFilterJobTypes.toString().replaceAll("[\\[.\\]]", ""));
                        }
                    });

                    TextView resetBtnE = (TextView) dialogJ.findViewById(R.id.resetBtn);
                    resetBtnE.setTypeface(typeFace);
                    resetBtnE.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectedFilterJobTypes.clear();
                            jobTypeValues.setText("");
                            dialogJ.dismiss();
                        }
                    });
                } catch (Exception e) {

                }
                dialogJ.show();
                break;
            case R.id.supervisorLayout:
                // A missing or empty supervisor cache triggers getSupervisors, which shows the
                // dialog once users arrive.
                if (supervisorList == null) {
                    getSupervisors();
                } else {
                    if (supervisorList.size() == 0) {
                        getSupervisors();
                    } else {
                        final Dialog dialog = new Dialog(FilterScreen.this, R.style.Theme_Dialog);
                        //inflate the layout to dialog
                        final View view = LayoutInflater.from(this).inflate(R.layout.filter_list_dialog_new, null);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActionBar.LayoutParams.FILL_PARENT;
                        params.height = ActionBar.LayoutParams.FILL_PARENT;
                        dialog.setContentView(view);
                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Supervisor");
                        dialogTitle.setTypeface(typeFace);
                        values = new ArrayList<SelectFilterValues>();
                        final SearchView searchView = (SearchView) dialog.findViewById(R.id.search);
                        searchView.setVisibility(View.GONE);
                        values.clear();
                        try {
                            final ListView listViewItems = (ListView) dialog.findViewById(R.id.list);
                            // The adapter shows supervisorList, whose flags were set from
                            // selectedSupervisorNames at fetch time.
                            final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(supervisorList, this);

                            // Pre populate the values
                            for (int i = 0; i < supervisorList.size(); i++) {
                                String name = supervisorList.get(i).getName();
                                int id = supervisorList.get(i).getId();
                                // Supervisor ids are matched as strings against
                                // selectedSupervisorNames.
                                if (selectedSupervisorNames.contains(String.valueOf(id))) {
                                    values.add(new SelectFilterValues(name, id, true));
                                } else {
                                    values.add(new SelectFilterValues(name, id, false));
                                }
                            }

                            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                                    if (!arrayAdapterOne.getItem(position).getSelected()) {
                                        arrayAdapterOne.getItem(position).setSelected(true);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // Id and display name are added together so the two
                                        // supervisor lists stay parallel.
                                        selectedSupervisorNames.add(String.valueOf(itemPos.getId()));
                                        selectedSupervisorNamesToShow.add(itemPos.getName());
                                    } else {
                                        arrayAdapterOne.getItem(position).setSelected(false);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // String.valueOf makes this remove(Object), taking out the
                                        // id rather than an element by index.
                                        selectedSupervisorNames.remove(String.valueOf(itemPos.getId()));
                                        selectedSupervisorNamesToShow.remove(itemPos.getName());
                                    }
                                    arrayAdapterOne.notifyDataSetChanged();
                                }
                            });

                            listViewItems.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    // The supervisor label shows display names, not ids.
                                    supervisorValues.setText(selectedSupervisorNamesToShow.toString().replaceAll("[\\[.\\]]", ""));
                                }
                            });

                            TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
                            resetBtn.setTypeface(typeFace);
                            resetBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears both supervisor lists and the label, then closes the
                                    // dialog.
                                    selectedSupervisorNames.clear();
                                    selectedSupervisorNamesToShow.clear();
                                    supervisorValues.setText("");
                                    dialog.dismiss();
                                }
                            });

                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    arrayAdapterOne.filter(s);
                                    return true;
                                }
                            });
                        } catch (Exception e) {

                        }
                        dialog.show();

                    }
                }

                break;
            // Save the selected filters and return to the results
            case R.id.showResultsBtn:
                // Saves the text filters as they stand in GlobalData, including any date seeded
                // when a date dialog was opened.
                prefEditorFilters.putString("selectedJobName", GlobalData.selectedjobName);
                prefEditorFilters.putString("assetCreatedFromDate", GlobalData.assetCreatedFromDate);
                prefEditorFilters.putString("assetCreatedToDate", GlobalData.assetCreatedToDate);
                prefEditorFilters.putString("assetCreatedFromToDate", GlobalData.assetCreatedFromToDate);
                prefEditorFilters.putString("assetModifiedFromDate", GlobalData.assetModifiedFromDate);
                prefEditorFilters.putString("assetModifiedToDate", GlobalData.assetModifiedToDate);
                prefEditorFilters.putString("assetModifiedFromToDate", GlobalData.assetModifiedFromToDate);
                prefEditorFilters.putString("selectedjobNumber", GlobalData.selectedjobNumber);

                // Every list is written as a JSON array under its key in all three branches, so an
                // empty list saves "[]" and onCreate restores it as empty. The non-empty branches
                // also call apply, which writes what has been put so far; the commit at the end
                // writes all keys in any case. A null list would be saved as the text "null".
                Gson gson = new Gson();
                if (selectedFilterJobStatus != null) {
                    if (selectedFilterJobStatus.size() != 0) {
                        String selectedFilterJobStatusStr = gson.toJson(selectedFilterJobStatus);
                        prefEditorFilters.putString("selectedFilterJobStatus", selectedFilterJobStatusStr);
                        prefEditorFilters.apply();
                    } else {
                        String selectedFilterJobStatusStr = gson.toJson(selectedFilterJobStatus);
                        prefEditorFilters.putString("selectedFilterJobStatus", selectedFilterJobStatusStr);
                    }
                } else {
                    String selectedFilterJobStatusStr = gson.toJson(selectedFilterJobStatus);
                    prefEditorFilters.putString("selectedFilterJobStatus", selectedFilterJobStatusStr);
                }
                if (selectedFilterJobTypes != null) {
                    if (selectedFilterJobTypes.size() != 0) {
                        String selectedFilterJobTypesStr = gson.toJson(selectedFilterJobTypes);
                        prefEditorFilters.putString("selectedFilterJobTypes", selectedFilterJobTypesStr);
                        prefEditorFilters.apply();
                    } else {
                        String selectedFilterJobTypesStr = gson.toJson(selectedFilterJobTypes);
                        prefEditorFilters.putString("selectedFilterJobTypes", selectedFilterJobTypesStr);
                    }
                } else {
                    String selectedFilterJobTypesStr = gson.toJson(selectedFilterJobTypes);
                    prefEditorFilters.putString("selectedFilterJobTypes", selectedFilterJobTypesStr);
                }

                if (selectedTownNames != null) {
                    if (selectedTownNames.size() != 0) {
                        String selectedTownNamesStr = gson.toJson(selectedTownNames);
                        prefEditorFilters.putString("selectedTownNames", selectedTownNamesStr);
                        prefEditorFilters.apply();
                    } else {
                        String selectedTownNamesStr = gson.toJson(selectedTownNames);
                        prefEditorFilters.putString("selectedTownNames", selectedTownNamesStr);
                    }
                } else {
                    String selectedTownNamesStr = gson.toJson(selectedTownNames);
                    prefEditorFilters.putString("selectedTownNames", selectedTownNamesStr);
                }

                if (selectedDivisionNames != null) {
                    if (selectedDivisionNames.size() != 0) {
                        String selectedDivisionNamesStr = gson.toJson(selectedDivisionNames);
                        prefEditorFilters.putString("selectedDivisionNames", selectedDivisionNamesStr);
                        prefEditorFilters.apply();
                    } else {
                        String selectedDivisionNamesStr = gson.toJson(selectedDivisionNames);
                        prefEditorFilters.putString("selectedDivisionNames", selectedDivisionNamesStr);
                    }
                } else {
                    String selectedDivisionNamesStr = gson.toJson(selectedDivisionNames);
                    prefEditorFilters.putString("selectedDivisionNames", selectedDivisionNamesStr);
                }


                // Inspector ids and display names are always saved together so onCreate restores a
                // matched pair.
                if (selectedInspectorNames != null) {
                    if (selectedInspectorNames.size() != 0) {
                        String selectedInspectorNamesStr = gson.toJson(selectedInspectorNames);
                        prefEditorFilters.putString("selectedInspectorNames", selectedInspectorNamesStr);

                        String selectedInspectorNamesToShowStr = gson.toJson(selectedInspectorNamesToShow);
                        prefEditorFilters.putString("selectedInspectorNamesToShow", selectedInspectorNamesToShowStr);
                        prefEditorFilters.apply();
                    } else {
                        String selectedInspectorNamesStr = gson.toJson(selectedInspectorNames);
                        prefEditorFilters.putString("selectedInspectorNames", selectedInspectorNamesStr);

                        String selectedInspectorNamesToShowStr = gson.toJson(selectedInspectorNamesToShow);
                        prefEditorFilters.putString("selectedInspectorNamesToShow", selectedInspectorNamesToShowStr);
                    }
                } else {
                    String selectedInspectorNamesStr = gson.toJson(selectedInspectorNames);
                    prefEditorFilters.putString("selectedInspectorNames", selectedInspectorNamesStr);

                    String selectedInspectorNamesToShowStr = gson.toJson(selectedInspectorNamesToShow);
                    prefEditorFilters.putString("selectedInspectorNamesToShow", selectedInspectorNamesToShowStr);
                }

                // Put the selected contractors also into their cache
                if (selectedContractorsNames != null) {
                    if (selectedContractorsNames.size() != 0) {
                        String selectedContractorsNamesStr = gson.toJson(selectedContractorsNames);
                        prefEditorFilters.putString("selectedContractorsNames", selectedContractorsNamesStr);

                        String selectedContractorsNamesToShowStr = gson.toJson(selectedContractorsNamesToShow);
                        prefEditorFilters.putString("selectedContractorsNamesToShow", selectedContractorsNamesToShowStr);
                        prefEditorFilters.apply();
                    } else {
                        String selectedContractorsNamesStr = gson.toJson(selectedContractorsNames);
                        prefEditorFilters.putString("selectedContractorsNames", selectedContractorsNamesStr);

                        String selectedContractorsNamesToShowStr = gson.toJson(selectedContractorsNamesToShow);
                        prefEditorFilters.putString("selectedContractorsNamesToShow", selectedContractorsNamesToShowStr);
                    }
                } else {
                    String selectedContractorsNamesStr = gson.toJson(selectedContractorsNames);
                    prefEditorFilters.putString("selectedContractorsNames", selectedContractorsNamesStr);

                    String selectedContractorsNamesToShowStr = gson.toJson(selectedContractorsNamesToShow);
                    prefEditorFilters.putString("selectedContractorsNamesToShow", selectedContractorsNamesToShowStr);
                }


                // Supervisor ids and names are saved as a pair as well.
                if (selectedSupervisorNames != null) {
                    if (selectedSupervisorNames.size() != 0) {
                        String selectedSupervisorNamesStr = gson.toJson(selectedSupervisorNames);
                        prefEditorFilters.putString("selectedSupervisorNames", selectedSupervisorNamesStr);

                        String selectedSupervisorNamesToShowStr = gson.toJson(selectedSupervisorNamesToShow);
                        prefEditorFilters.putString("selectedSupervisorNamesToShow", selectedSupervisorNamesToShowStr);
                        prefEditorFilters.apply();
                    } else {
                        String selectedSupervisorNamesStr = gson.toJson(selectedSupervisorNames);
                        prefEditorFilters.putString("selectedSupervisorNames", selectedSupervisorNamesStr);

                        String selectedSupervisorNamesToShowStr = gson.toJson(selectedSupervisorNamesToShow);
                        prefEditorFilters.putString("selectedSupervisorNamesToShow", selectedSupervisorNamesToShowStr);
                    }
                } else {
                    String selectedSupervisorNamesStr = gson.toJson(selectedSupervisorNames);
                    prefEditorFilters.putString("selectedSupervisorNames", selectedSupervisorNamesStr);

                    String selectedSupervisorNamesToShowStr = gson.toJson(selectedSupervisorNamesToShow);
                    prefEditorFilters.putString("selectedSupervisorNamesToShow", selectedSupervisorNamesToShowStr);
                }
                // urlFilterApplied
                if (GlobalData.selectedjobName.isEmpty() && GlobalData.assetCreatedFromToDate.isEmpty() &&
                        GlobalData.assetModifiedFromToDate.isEmpty() && GlobalData.selectedjobNumber.isEmpty() &&
                        selectedSupervisorNames.size() == 0 && selectedContractorsNames.size() == 0 && selectedInspectorNames.size() == 0 && selectedTownNames.size() == 0 && selectedFilterJobStatus.size() == 0 && selectedDivisionNames.size() == 0 && selectedFilterJobTypes.size() == 0) {
                    // Reached only when every text filter is empty and every selection list has no
                    // entries; any single filter sets the flag true.
                    prefEditorFilters.putBoolean("urlFilterApplied", false);
                } else {
                    prefEditorFilters.putBoolean("urlFilterApplied", true);
                }
                // commit writes synchronously, so the saved filters and urlFilterApplied are on
                // disk before the activity finishes.
                prefEditorFilters.commit();
                // Raised before finishing so code reading this static flag after the screen closes
                // can see that filters were just saved.
                fromFilter = true;
                finish();
                break;
        }
    }

    /**
     * Returns true when d1 is on or before d2, both given as M/d/yyyy. Example: "4/7/YYYY" against
     * "4/9/YYYY" gives true, reversed gives false, and equal dates give true. Text that cannot be
     * parsed makes it return false.
     */
    public static boolean CheckDates(String d1, String d2) {
        // Patterns parse leniently by default and accept unpadded fields, so "4/7/YYYY" and
        // "04/07/YYYY" read the same date.
        SimpleDateFormat dfDate = new SimpleDateFormat("MM/dd/yyyy");
        boolean b = false;
        try {
            // Both strings are parsed twice, once for before and once for equals; the result is
            // the same either way, and equal instants count as in order.
            if (dfDate.parse(d1).before(dfDate.parse(d2))
                    || dfDate.parse(d1).equals(dfDate.parse(d2))) {
                b = true;//If start date is before end date or equals to each other
            } else {
                b = false;// If start date is after the end date
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Only defers to the default behaviour: the activity closes without saving, and the next
     * onCreate reloads the saved filters over any in-memory edits.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fetches the town list, caches it in townCodeValues with flags preset from selectedTownNames,
     * and opens the town dialog from the success callback. onClick calls it when the cache is null
     * or empty.
     */
    public void getTownCodes() {
        townPBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        // Headers come from the main preferences; any missing value is sent as an empty string.
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        client.addHeader("x-access-token", sharedPref.getString("authToken", ""));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-application", "QAM");
        client.addHeader("x-user", sharedPref.getString("phoneNumber", ""));
        // The library delivers these callbacks through the looper of the thread that made the
        // request, here the main thread, which is why they touch views directly.
        client.get(Global.getCity, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                townPBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // Expects an object with a Locations array whose entries carry state and
                    // municipality. Both are read, so an entry missing either throws and is
                    // skipped, but only the municipality is kept.
                    JSONObject politicalJson = new JSONObject(responseString);
                    if (politicalJson.has("Locations")) {
                        JSONArray politicalArray = politicalJson.getJSONArray("Locations");
                        // A new list replaces the static reference, so the onClick branch works on
                        // this list on later taps.
                        townCodeValues = new ArrayList<>();
                        for (int i = 0; i < politicalArray.length(); i++) {
                            try {
                                String state = politicalArray.getJSONObject(i).getString("state");
                                String municipality = politicalArray.getJSONObject(i).getString("municipality");
                                // Towns already chosen start flagged, so the dialog shows the
                                // saved choices.
                                if (selectedTownNames.contains(municipality)) {
                                    townCodeValues.add(new SelectFilterValues(municipality, municipality ,true));
                                } else {
                                    townCodeValues.add(new SelectFilterValues(municipality, municipality, false));
                                }
                                // Runs for each parsed entry; with zero entries the bar stays
                                // visible while the dialog still opens.
                                townLayout.setEnabled(true);
                                townPBar.setVisibility(View.INVISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The reply can arrive after the user has left; showing a dialog on a
                        // finishing activity is skipped.
                        if (FilterScreen.this.isFinishing()) {
                            return;
                        }
                        final Dialog dialog = new Dialog(FilterScreen.this, R.style.Theme_Dialog);
                        //inflate the layout to dialog
                        final View view = LayoutInflater.from(FilterScreen.this).inflate(R.layout.filter_list_dialog_new, null);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActionBar.LayoutParams.FILL_PARENT;
                        params.height = ActionBar.LayoutParams.FILL_PARENT;
                        dialog.setContentView(view);
                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Town");
                        dialogTitle.setTypeface(typeFace);
                        values = new ArrayList<SelectFilterValues>();
                        final SearchView searchView = (SearchView) dialog.findViewById(R.id.search);
                        values.clear();
                        try {
                            final ListView listViewItems = (ListView) dialog.findViewById(R.id.list);
                            // Same dialog as the town branch of onClick, built over the freshly
                            // fetched list.
                            final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(townCodeValues, FilterScreen.this);
                            // Pre populate the values
                            for (int i = 0; i < townCodeValues.size(); i++) {
                                String name = townCodeValues.get(i).getName();
                                if (selectedTownNames.contains(name)) {
                                    values.add(new SelectFilterValues(name , name,  true));
                                } else {
                                    values.add(new SelectFilterValues(name , name, false));
                                }
                            }

                            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                                    if (!arrayAdapterOne.getItem(position).getSelected()) {
                                        arrayAdapterOne.getItem(position).setSelected(true);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // Adds the town name in step with the entry's flag, as in
                                        // onClick.
                                        selectedTownNames.add(itemPos.getValue());
                                    } else {
                                        arrayAdapterOne.getItem(position).setSelected(false);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        selectedTownNames.remove(itemPos.getValue());
                                    }
                                    arrayAdapterOne.notifyDataSetChanged();
                                }
                            });

                            listViewItems.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    selectedTownValues.setText(selectedTownNames.toString().replaceAll("[\\[.\\]]", ""));
                                }
                            });

                            TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
                            resetBtn.setTypeface(typeFace);
                            resetBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedTownNames.clear();
                                    selectedTownValues.setText("");
                                    dialog.dismiss();
                                }
                            });


                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    arrayAdapterOne.filter(s);
                                    return true;
                                }
                            });
                        } catch (Exception e) {

                        }
                        dialog.show();
                    } else {
                        townLayout.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches divisions from the Locations array of the reply, reading each entry's division
     * field, caches them in divisionsList and opens the division dialog.
     */
    public void getDivisions() {
        divisionPBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        client.addHeader("x-access-token", sharedPref.getString("authToken", ""));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-application", "QAM");
        client.addHeader("x-user", sharedPref.getString("phoneNumber", ""));
        client.get(Global.getDivision, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                divisionPBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject politicalJson = new JSONObject(responseString);
                    if (politicalJson.has("Locations")) {
                        JSONArray politicalArray = politicalJson.getJSONArray("Locations");
                        divisionsList = new ArrayList<>();
                        for (int i = 0; i < politicalArray.length(); i++) {
                            try {
                                // The local name is reused from the town method; it holds the
                                // division text, used as both label and value.
                                String municipality = politicalArray.getJSONObject(i).getString("division");
                                if (selectedDivisionNames.contains(municipality)) {
                                    divisionsList.add(new SelectFilterValues(municipality, municipality, true));
                                } else {
                                    divisionsList.add(new SelectFilterValues(municipality, municipality, false));
                                }
                                divisionLayout.setEnabled(true);
                                divisionPBar.setVisibility(View.INVISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (FilterScreen.this.isFinishing()) {
                            return;
                        }
                        final Dialog dialog = new Dialog(FilterScreen.this, R.style.Theme_Dialog);
                        //inflate the layout to dialog
                        final View view = LayoutInflater.from(FilterScreen.this).inflate(R.layout.filter_list_dialog_new, null);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActionBar.LayoutParams.FILL_PARENT;
                        params.height = ActionBar.LayoutParams.FILL_PARENT;
                        dialog.setContentView(view);
                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Division");
                        dialogTitle.setTypeface(typeFace);
                        values = new ArrayList<SelectFilterValues>();
                        final SearchView searchView = (SearchView) dialog.findViewById(R.id.search);
                        searchView.setVisibility(View.GONE);
                        values.clear();
                        try {
                            final ListView listViewItems = (ListView) dialog.findViewById(R.id.list);
                            // The dialog shows divisionsList directly, with flags from
                            // selectedDivisionNames.
                            final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(divisionsList, FilterScreen.this);
                            // Pre populate the values
                            for (int i = 0; i < divisionsList.size(); i++) {
                                String name = divisionsList.get(i).getName();
                                if (selectedDivisionNames.contains(name)) {
                                    values.add(new SelectFilterValues(name, name, true));
                                } else {
                                    values.add(new SelectFilterValues(name, name , false));
                                }
                            }

                            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                                    if (!arrayAdapterOne.getItem(position).getSelected()) {
                                        arrayAdapterOne.getItem(position).setSelected(true);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // Adds or removes the division name in step with the
                                        // entry's flag.
                                        selectedDivisionNames.add(itemPos.getValue());
                                    } else {
                                        arrayAdapterOne.getItem(position).setSelected(false);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        selectedDivisionNames.remove(itemPos.getValue());
                                    }
                                    arrayAdapterOne.notifyDataSetChanged();
                                }
                            });

                            listViewItems.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    divisionValues.setText(selectedDivisionNames.toString().replaceAll("[\\[.\\]]", ""));
                                }
                            });

                            TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
                            resetBtn.setTypeface(typeFace);
                            resetBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedDivisionNames.clear();
                                    divisionValues.setText("");
                                    dialog.dismiss();
                                }
                            });


                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    arrayAdapterOne.filter(s);
                                    return true;
                                }
                            });
                        } catch (Exception e) {

                        }
                        dialog.show();
                    } else {
                        // With no Locations key the row is re-enabled and the progress bar hidden,
                        // and no dialog appears.
                        divisionLayout.setEnabled(true);
                        divisionPBar.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches users from the Users array of the reply, caches them in inspectorList with numeric
     * ids, and opens the inspector dialog.
     */
    public void getInspectors() {
        inspectorPBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        client.addHeader("x-access-token", sharedPref.getString("authToken", ""));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-application", "QAM");
        client.addHeader("x-user", sharedPref.getString("phoneNumber", ""));
        client.get(Global.getInspector, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                inspectorPBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject politicalJson = new JSONObject(responseString);
                    if (politicalJson.has("Users")) {
                        JSONArray politicalArray = politicalJson.getJSONArray("Users");
                        inspectorList = new ArrayList<>();
                        for (int i = 0; i < politicalArray.length(); i++) {
                            try {
                                // The display name joins first and last name with one space;
                                // first_name A and last_name B give "A B". A missing field throws
                                // and skips the entry.
                                String name = politicalArray.getJSONObject(i).getString("first_name") + " " + politicalArray.getJSONObject(i).getString("last_name");
                                int id = politicalArray.getJSONObject(i).getInt("id");
                                // Flags are preset by comparing the id as a string with
                                // selectedInspectorNames.
                                if (selectedInspectorNames.contains(String.valueOf(id))) {
                                    inspectorList.add(new SelectFilterValues(name, id,  true));
                                } else {
                                    inspectorList.add(new SelectFilterValues(name, id, false));
                                }
                                inspectorLayout.setEnabled(true);
                                inspectorPBar.setVisibility(View.INVISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (FilterScreen.this.isFinishing()) {
                            return;
                        }
                        final Dialog dialog = new Dialog(FilterScreen.this, R.style.Theme_Dialog);
                        //inflate the layout to dialog
                        final View view = LayoutInflater.from(FilterScreen.this).inflate(R.layout.filter_list_dialog_new, null);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActionBar.LayoutParams.FILL_PARENT;
                        params.height = ActionBar.LayoutParams.FILL_PARENT;
                        dialog.setContentView(view);
                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Inspector");
                        dialogTitle.setTypeface(typeFace);
                        values = new ArrayList<SelectFilterValues>();
                        final SearchView searchView = (SearchView) dialog.findViewById(R.id.search);
                        searchView.setVisibility(View.GONE);
                        values.clear();
                        try {
                            final ListView listViewItems = (ListView) dialog.findViewById(R.id.list);
                            // Dialog over the freshly fetched inspectorList, same wiring as the
                            // onClick branch.
                            final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(inspectorList, FilterScreen.this);
                            // Pre populate the values
                            for (int i = 0; i < inspectorList.size(); i++) {
                                String name = inspectorList.get(i).getName();
                                int id = inspectorList.get(i).getId();
                                if (selectedInspectorNames.contains(String.valueOf(id))) {
                                    values.add(new SelectFilterValues(name, id ,true));
                                } else {
                                    values.add(new SelectFilterValues(name, id, false));
                                }
                            }

                            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                                    if (!arrayAdapterOne.getItem(position).getSelected()) {
                                        arrayAdapterOne.getItem(position).setSelected(true);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // Id string and display name are added together, keeping
                                        // the inspector lists parallel.
                                        selectedInspectorNames.add(String.valueOf(itemPos.getId()));
                                        selectedInspectorNamesToShow.add(itemPos.getName());
                                    } else {
                                        arrayAdapterOne.getItem(position).setSelected(false);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        selectedInspectorNames.remove(String.valueOf(itemPos.getId()));
                                        selectedInspectorNamesToShow.remove(itemPos.getName());
                                    }
                                    arrayAdapterOne.notifyDataSetChanged();
                                }
                            });

                            listViewItems.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    inspectorValues.setText(selectedInspectorNamesToShow.toString().replaceAll("[\\[.\\]]", ""));
                                }
                            });

                            TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
                            resetBtn.setTypeface(typeFace);
                            resetBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedInspectorNames.clear();
                                    selectedInspectorNamesToShow.clear();
                                    inspectorValues.setText("");
                                    dialog.dismiss();
                                }
                            });

                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    arrayAdapterOne.filter(s);
                                    return true;
                                }
                            });
                        } catch (Exception e) {

                        }
                        dialog.show();
                    } else {
                        // Without a Users key nothing is cached, the row is re-enabled and no
                        // dialog opens.
                        inspectorLayout.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same flow as getInspectors but against the supervisor endpoint, filling supervisorList and
     * selectedSupervisorNames matching by id.
     */
    public void getSupervisors() {
        supervisorPBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        client.addHeader("x-access-token", sharedPref.getString("authToken", ""));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-application", "QAM");
        client.addHeader("x-user", sharedPref.getString("phoneNumber", ""));
        client.get(Global.getSupervisor, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                supervisorPBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject politicalJson = new JSONObject(responseString);
                    if (politicalJson.has("Users")) {
                        JSONArray politicalArray = politicalJson.getJSONArray("Users");
                        supervisorList = new ArrayList<>();
                        for (int i = 0; i < politicalArray.length(); i++) {
                            try {
                                // Name built from first and last name with a space, as for
                                // inspectors.
                                String name = politicalArray.getJSONObject(i).getString("first_name") + " " + politicalArray.getJSONObject(i).getString("last_name");
                                int id = politicalArray.getJSONObject(i).getInt("id");
                                if (selectedSupervisorNames.contains(String.valueOf(id))) {
                                    supervisorList.add(new SelectFilterValues(name, id,  true));
                                } else {
                                    supervisorList.add(new SelectFilterValues(name, id, false));
                                }
                                supervisorLayout.setEnabled(true);
                                supervisorPBar.setVisibility(View.INVISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (FilterScreen.this.isFinishing()) {
                            return;
                        }
                        final Dialog dialog = new Dialog(FilterScreen.this, R.style.Theme_Dialog);
                        //inflate the layout to dialog
                        final View view = LayoutInflater.from(FilterScreen.this).inflate(R.layout.filter_list_dialog_new, null);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActionBar.LayoutParams.FILL_PARENT;
                        params.height = ActionBar.LayoutParams.FILL_PARENT;
                        dialog.setContentView(view);
                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Supervisor");
                        dialogTitle.setTypeface(typeFace);
                        values = new ArrayList<SelectFilterValues>();
                        final SearchView searchView = (SearchView) dialog.findViewById(R.id.search);
                        searchView.setVisibility(View.GONE);
                        values.clear();
                        try {
                            final ListView listViewItems = (ListView) dialog.findViewById(R.id.list);
                            // Dialog over the freshly fetched supervisorList.
                            final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(supervisorList, FilterScreen.this);
                            // Pre populate the values
                            for (int i = 0; i < supervisorList.size(); i++) {
                                String name = supervisorList.get(i).getName();
                                int id = supervisorList.get(i).getId();
                                if (selectedSupervisorNames.contains(String.valueOf(id))) {
                                    values.add(new SelectFilterValues(name, id ,true));
                                } else {
                                    values.add(new SelectFilterValues(name, id, false));
                                }
                            }

                            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                                    if (!arrayAdapterOne.getItem(position).getSelected()) {
                                        arrayAdapterOne.getItem(position).setSelected(true);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // Adds the supervisor's id string and name together so
                                        // both lists stay in step.
                                        selectedSupervisorNames.add(String.valueOf(itemPos.getId()));
                                        selectedSupervisorNamesToShow.add(itemPos.getName());
                                    } else {
                                        arrayAdapterOne.getItem(position).setSelected(false);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        selectedSupervisorNames.remove(String.valueOf(itemPos.getId()));
                                        selectedSupervisorNamesToShow.remove(itemPos.getName());
                                    }
                                    arrayAdapterOne.notifyDataSetChanged();
                                }
                            });

                            listViewItems.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    supervisorValues.setText(selectedSupervisorNamesToShow.toString().replaceAll("[\\[.\\]]", ""));
                                }
                            });

                            TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
                            resetBtn.setTypeface(typeFace);
                            resetBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedSupervisorNames.clear();
                                    selectedSupervisorNamesToShow.clear();
                                    supervisorValues.setText("");
                                    dialog.dismiss();
                                }
                            });


                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    arrayAdapterOne.filter(s);
                                    return true;
                                }
                            });
                        } catch (Exception e) {

                        }
                        dialog.show();
                    } else {
                        // Without a Users key the row is re-enabled and no dialog opens.
                        supervisorLayout.setEnabled(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a JSON body asking for page 1 of the contractor firms, caches the firms with their
     * agency ids in contractorFirmList, and opens the contractor dialog. Only the first page is
     * requested.
     */
    public void getContractors() {
        JSONObject jsonBody = null;
        StringEntity entity = null;
        try {
            jsonBody = new JSONObject();
            // Any failure building the body is swallowed, leaving entity null for the post below.
            jsonBody.put("page", 1);
            entity = new StringEntity(jsonBody.toString());
        } catch (Exception e) {

        }
        contractorPBar.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        client.addHeader("x-access-token", sharedPref.getString("authToken", ""));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-application", "QAM");
        client.addHeader("x-user", sharedPref.getString("phoneNumber", ""));
        // Unlike the other fetches this is a POST with an explicit JSON content type and this
        // activity as the request context.
        client.post(this, Global.getContractorFirm, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                contractorPBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    // The reply is a top-level JSON array, not an object; an empty array takes the
                    // else branch below.
                    JSONArray contractorArray = new JSONArray(responseString);
                    if (contractorArray.length() != 0) {
                        contractorFirmList = new ArrayList<>();
                        for (int i = 0; i < contractorArray.length(); i++) {
                            try {
                                String name = contractorArray.getJSONObject(i).getString("agency_name");//firm
                                // agency_id becomes the entry id, matched as a string against
                                // selectedContractorsNames.
                                int id = contractorArray.getJSONObject(i).getInt("agency_id");
                                if (selectedContractorsNames.contains(String.valueOf(id))) {
                                    contractorFirmList.add(new SelectFilterValues(name, id,  true));
                                } else {
                                    contractorFirmList.add(new SelectFilterValues(name, id, false));
                                }
                                contractorFirmLayout.setEnabled(true);
                                contractorPBar.setVisibility(View.INVISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (FilterScreen.this.isFinishing()) {
                            return;
                        }
                        final Dialog dialog = new Dialog(FilterScreen.this, R.style.Theme_Dialog);
                        //inflate the layout to dialog
                        final View view = LayoutInflater.from(FilterScreen.this).inflate(R.layout.filter_list_dialog_new, null);
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        params.width = ActionBar.LayoutParams.FILL_PARENT;
                        params.height = ActionBar.LayoutParams.FILL_PARENT;
                        dialog.setContentView(view);
                        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
                        dialogTitle.setText("Contractor Firm");
                        dialogTitle.setTypeface(typeFace);
                        values = new ArrayList<SelectFilterValues>();
                        final SearchView searchView = (SearchView) dialog.findViewById(R.id.search);
                        searchView.setVisibility(View.GONE);
                        values.clear();
                        try {
                            final ListView listViewItems = (ListView) dialog.findViewById(R.id.list);
                            // Dialog over the freshly fetched contractorFirmList, same wiring as
                            // the onClick branch.
                            final SelectedValesAdapter arrayAdapterOne = new SelectedValesAdapter(contractorFirmList, FilterScreen.this);
                            // Pre populate the values
                            for (int i = 0; i < contractorFirmList.size(); i++) {
                                String name = contractorFirmList.get(i).getName();
                                int id = contractorFirmList.get(i).getId();
                                if (selectedContractorsNames.contains(String.valueOf(id))) {
                                    values.add(new SelectFilterValues(name, id, true));
                                } else {
                                    values.add(new SelectFilterValues(name, id, false));
                                }

                            }

                            listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    final SelectFilterValues itemPos = (SelectFilterValues) parent.getItemAtPosition(position);
                                    if (!arrayAdapterOne.getItem(position).getSelected()) {
                                        arrayAdapterOne.getItem(position).setSelected(true);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        // Adds the firm's id string and name together, keeping the
                                        // contractor lists parallel.
                                        selectedContractorsNames.add(String.valueOf(itemPos.getId()));
                                        selectedContractorsNamesToShow.add(itemPos.getName());
                                    } else {
                                        arrayAdapterOne.getItem(position).setSelected(false);
                                        arrayAdapterOne.notifyDataSetChanged();
                                        selectedContractorsNames.remove(String.valueOf(itemPos.getId()));
                                        selectedContractorsNamesToShow.remove(itemPos.getName());
                                    }
                                    arrayAdapterOne.notifyDataSetChanged();
                                }
                            });

                            listViewItems.setAdapter(arrayAdapterOne);
                            arrayAdapterOne.notifyDataSetChanged();
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    contractorFirmValues.setText(selectedContractorsNamesToShow.toString().replaceAll("[\\[.\\]]", ""));
                                }
                            });

                            TextView resetBtn = (TextView) dialog.findViewById(R.id.resetBtn);
                            resetBtn.setTypeface(typeFace);
                            resetBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectedContractorsNames.clear();
                                    selectedContractorsNamesToShow.clear();
                                    contractorFirmValues.setText("");
                                    dialog.dismiss();
                                }
                            });


                            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                @Override
                                public boolean onQueryTextSubmit(String s) {
                                    return false;
                                }

                                @Override
                                public boolean onQueryTextChange(String s) {
                                    arrayAdapterOne.filter(s);
                                    return true;
                                }
                            });
                        } catch (Exception e) {

                        }
                        dialog.show();
                    } else {
                        // An empty reply re-enables the row and hides the progress bar without
                        // opening a dialog, so the next tap fetches again.
                        contractorFirmLayout.setEnabled(true);
                        contractorPBar.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
