/*
 * Lets the user choose notification rules (event types, divisions, departments, deficiency levels
 * and delivery media) and sends them to the server as one rule. In onCreate each category is first
 * rebuilt by a save method, which merges an option array from shared preferences with the stored
 * selection text into a Gson list, and then read back by a load method, which fills the matching
 * shared list in Global. Five list dialogs toggle entries in both lists. The Save button turns the
 * Global lists into a JSON body, using reverse maps the save methods filled. A successful reply
 * stores the returned selections and closes the screen.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.adapter.SelectedFilterValesAdapter;
import com.belnelor.irestore.qamanager.global.GlobalData;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is split between the per-category SelectFilterValues lists below, which drive the
 * dialog adapters, and the static selection lists in Global, which hold entry names and feed the
 * request body.
 */
public class ManageNotificationActivity extends Activity implements View.OnClickListener {

    /**
     * Option lists for the dialogs. The load methods assign them, and each dialog's adapter edits
     * the selected flags of these same objects.
     */
    ArrayList<SelectFilterValues> divisionValues, deficiencyValue;
    ArrayList<SelectFilterValues> notificationValues;
    ArrayList<SelectFilterValues> actionsValues;
    /**
     * Shared preferences hold the option arrays, the stored selection text and the Gson lists; one
     * editor is reused for every write in this screen.
     */
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    RelativeLayout yellowCardLayout, notificationLayout, deficiencyLayout, departmentLayout;
    RelativeLayout divisionLayout;
    ArrayList<SelectFilterValues> departmentValues;
    Button viewDeficiencyBtn, homeBtn, notificationsBtn, createJobBtn;
    TextView yellowCardAction, selectedYellowCardAction, conditionsText, divisionType, selectedDivisionType,
            departmentType, selectedDepartmentType, notificationTypeText, notificationType, selectedNotificationType, menuHeading, appVersion;
    static JSONObject createRulesObject;
    private TextView deficiencyType, selectedDeficiencyType;
    private TextView deficiencyTypeText;
    /**
     * Filled by the load methods with either the parsed Gson list or the raw option array.
     */
    JSONArray jsonArray = null, jsonArrayActions, divisionLayoutArrayList;
    JSONArray jsonArrayDepartment = null, actionsLayoutArrayList, departmentLayoutArrayList;
    JSONArray jsonArrayNotification = null, notificationLayoutArrayList;
    TextView notificationsHeading;
    JSONArray jsonArrayDeficiency, deficiencyLayoutArrayList;
    /**
     * The reverse maps turn a display name into the value the server expects, since the Global
     * lists hold display names only.
     */
    HashMap<String, String> departmentHash;
    /**
     * Event type display name to value, filled by saveCardActions and read by updateNotification
     * for the eventType array.
     */
    HashMap<String, String> evenTypeHasMapReverse;
    /**
     * Department display name to value, filled by saveCardDepartment and used for the
     * inspectionType array.
     */
    HashMap<String, String> departmentHashReverse;
    /**
     * Deficiency display name to integer value, filled by saveDeficiency, so deficiencyLevel is
     * sent as numbers rather than strings.
     */
    HashMap<String, Integer> deficiencyHashReverse;
    HashMap<String, String> deficiencyHash;
    Button showResultsBtn;
    Button settingsBtn;
    Switch cmSwitch, smsSwitch, emailSwitch, inAppSwitch, centralSwitch, northSwitch, southSwitch, keeneSwitch,
            corrosionSwitch, cmsSwitch, cardSubmittedSwitch, cardUpdatedSwitch;

    Button viewCardBtn;
    Typeface typeFace, typeFaceM;
    Exception exception;

    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_notification_screen);
        // The screen is fixed to portrait whatever the device orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Both typefaces must exist before setActionBar runs, since it applies typeFace to the
        // title and Save button.
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        typeFaceM = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");

        // Must be set before setActionBar and the save and load methods, which all read or write
        // through it.
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // Assigned before setActionBar because the menu button and setupDrawer both use this
        // drawer.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        setActionBar();

        // The reverse maps must exist before the save methods run, since those methods put into
        // them.
        departmentHashReverse = new HashMap<>();
        evenTypeHasMapReverse = new HashMap<>();
        deficiencyHashReverse = new HashMap<>();

        notificationsHeading = findViewById(R.id.notificationsHeading);
        yellowCardAction = findViewById(R.id.yellowCardAction);
        selectedYellowCardAction = findViewById(R.id.selectedYellowCardAction);
        conditionsText = findViewById(R.id.conditionsText);
        divisionType = findViewById(R.id.divisionType);
        selectedDivisionType = findViewById(R.id.selectedDivisionType);
        departmentType = findViewById(R.id.departmentType);
        selectedDepartmentType = findViewById(R.id.selectedDepartmentType);
        notificationTypeText = findViewById(R.id.notificationTypeText);
        notificationType = findViewById(R.id.notificationType);
        selectedNotificationType = findViewById(R.id.selectedNotificationType);
        deficiencyType = findViewById(R.id.deficiencyLevelType);
        selectedDeficiencyType = findViewById(R.id.selecteddeficiencyLevelType);

        divisionLayout = findViewById(R.id.divisionLayout);
        deficiencyLayout = findViewById(R.id.deficiencyLayout);
        departmentLayout = findViewById(R.id.departmentLayout);
        notificationLayout = findViewById(R.id.notificationLayout);
        yellowCardLayout = findViewById(R.id.yellowCardLayout);
        menuHeading = findViewById(R.id.menuHeading);
        homeBtn = findViewById(R.id.homeBtn);
        notificationsBtn = findViewById(R.id.notificationsBtn);
        viewDeficiencyBtn = findViewById(R.id.viewDeficiencyBtn);
        createJobBtn = findViewById(R.id.createJobBtn);
        // This activity handles every click itself; onClick switches on the view id.
        createJobBtn.setOnClickListener(this);
        appVersion = findViewById(R.id.appVersion);

        // A failure looking up package info is swallowed, leaving the version text and its
        // typeface unset.
        try {

            // Outside builds whose Firebase URL contains "prod", the account key is added in
            // parentheses after the version name.
            if (!Global.FIREBASE_URL.contains("prod")) {
                appVersion.setText("Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName + "(" + sharedPref.getString("accountKey", "") + ")");

            } else {


                appVersion.setText("Version: " + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);

            }

            appVersion.setTypeface(typeFace);
        } catch (Exception e) {

        }

        notificationsHeading.setTypeface(typeFace);
        yellowCardAction.setTypeface(typeFace);
        selectedYellowCardAction.setTypeface(typeFace);
        conditionsText.setTypeface(typeFace);
        divisionType.setTypeface(typeFace);
        selectedDivisionType.setTypeface(typeFace);
        departmentType.setTypeface(typeFace);
        selectedDepartmentType.setTypeface(typeFace);
        notificationTypeText.setTypeface(typeFace);
        notificationType.setTypeface(typeFace);
        selectedNotificationType.setTypeface(typeFace);
        createJobBtn.setTypeface(typeFace);
        menuHeading.setTypeface(typeFace);
        homeBtn.setTypeface(typeFace);
        viewDeficiencyBtn.setTypeface(typeFace);
        notificationsBtn.setTypeface(typeFace);
        viewDeficiencyBtn.setOnClickListener(this);
        homeBtn.setOnClickListener(this);
        notificationsBtn.setOnClickListener(this);


        // Tapping one of these rows opens the matching multi-select dialog in onClick.
        notificationLayout.setOnClickListener(this);
        yellowCardLayout.setOnClickListener(this);
        divisionLayout.setOnClickListener(this);
        departmentLayout.setOnClickListener(this);
        deficiencyLayout.setOnClickListener(this);


        // Save methods must run before the load methods: they write the Gson lists the loads read,
        // and they are the only place the reverse maps are filled.
        saveCardActions();
        saveCardDivisions();
        saveCardDepartment();
        saveNotificationMedium();
        saveDeficiency();


        // Each load clears and refills one Global selection list and sets the matching summary
        // text.
        loadCardActions();
        loadDivision();
        loadDepartment();
        loadNotificationMedium();
        loadDeficiency();


        // The create-job button is hidden for the Contractor role, matched without regard to case.
        if (GlobalData.mRole.equalsIgnoreCase("Contractor")) {
            createJobBtn.setVisibility(View.GONE);
        } else {
            createJobBtn.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Builds the deficiency options from "deficiencyArray", marks each one selected when its value
     * appears in the stored selection text, and writes the list as JSON under
     * "deficiencytListJSON". On a missing or malformed array the exception is swallowed and an
     * empty list, "[]", is still written.
     */
    private void saveDeficiency() {

        ArrayList<SelectFilterValues> deficiencyValue = new ArrayList<>();

        try {

            // An absent key yields an empty string, which JSONArray rejects; the catch then skips
            // every entry.
            JSONArray jsonArray = new JSONArray(sharedPref.getString("deficiencyArray", ""));

            for (int i = 0; i < jsonArray.length(); i++) {

                String displayName = jsonArray.getJSONObject(i).getString("displayName");
                int id = jsonArray.getJSONObject(i).getInt("value");

                // The value is read as an int, so the map gives integers; an entry whose value is
                // not numeric throws and ends the loop early.
                deficiencyHashReverse.put(displayName, id);
                // Selection is a substring test against the stored selection text, which the save
                // writes as a List.toString value such as "[1, 3]". Id 3 is found in that text, so
                // its entry starts out selected.
                if (sharedPref.getString("selectedNotificationDeficiency", "").contains(String.valueOf(id))) {
                    deficiencyValue.add(new SelectFilterValues(displayName, String.valueOf(id), true));

                } else {

                    deficiencyValue.add(new SelectFilterValues(displayName, String.valueOf(id), false));

                }

            }

        } catch (Exception e) {

        }


        // Written even when parsing failed, so the key always exists after this call.
        Gson gson = new Gson();
        String json = gson.toJson(deficiencyValue);
        editor.putString("deficiencytListJSON", json);
        editor.commit();


    }

    /**
     * Builds the delivery medium options from "mediumTypeArray" and stores them under the key
     * "Actions", which loadNotificationMedium, the notification dialog and the success handler
     * also use.
     */
    private void saveNotificationMedium() {

        ArrayList<SelectFilterValues> notificationValues = new ArrayList<>();

        try {

            JSONArray jsonArray = new JSONArray(sharedPref.getString("mediumTypeArray", ""));

            for (int i = 0; i < jsonArray.length(); i++) {

                String displayName = jsonArray.getJSONObject(i).getString("displayName");
                String value = jsonArray.getJSONObject(i).getString("value");

                // Unlike the other categories, the medium is matched on its display name, because
                // the success handler stores names here. With "[Text, Email]" stored, the Text and
                // Email entries start selected and In-app does not.
                if (sharedPref.getString("selectedNotificationMedium", "").contains(displayName)) {
                    notificationValues.add(new SelectFilterValues(displayName, value, true));

                } else {

                    notificationValues.add(new SelectFilterValues(displayName, value, false));

                }

            }

        } catch (Exception e) {

        }


        Gson gson = new Gson();
        String json = gson.toJson(notificationValues);
        editor.putString("Actions", json);
        editor.commit();


    }

    /**
     * Builds the department options from "deptTypeArray", records each display name against its
     * value, and marks entries selected from "selectedNotificationDepartment".
     */
    private void saveCardDepartment() {

        ArrayList<SelectFilterValues> departmentValues = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(sharedPref.getString("deptTypeArray", ""));

            for (int i = 0; i < jsonArray.length(); i++) {
                String displayName = jsonArray.getJSONObject(i).getString("displayName");
                String value = jsonArray.getJSONObject(i).getString("value");

                // A repeated display name keeps the value of its last entry.
                departmentHashReverse.put(displayName, value);


                // Matched on value, since the server's inspectionType values are what gets stored.
                // Stored text containing "ALL" marks every department selected: with "[ALL]"
                // stored, each entry starts checked.
                if (sharedPref.getString("selectedNotificationDepartment", "").contains(value)) {
                    departmentValues.add(new SelectFilterValues(displayName, String.valueOf(value), true));
                } else if (sharedPref.getString("selectedNotificationDepartment", "").contains("ALL")) {
                    departmentValues.add(new SelectFilterValues(displayName, String.valueOf(value), true));
                } else {
                    departmentValues.add(new SelectFilterValues(displayName, String.valueOf(value), false));
                }
            }

        } catch (Exception e) {

        }
        // The key is prefixed with the department heading; a heading of "Inspection" gives
        // "InspectiondepartmentListJSON". The load method and the dialog build the same key.
        String mainHeading = sharedPref.getString("deptTypeHeading", "");
        String departmentListJSONKey = mainHeading + "departmentListJSON";
        Gson gson = new Gson();
        String json = gson.toJson(departmentValues);
        editor.putString(departmentListJSONKey, json);
        editor.commit();

    }

    /**
     * Builds the division options from "divisionsTypeArray", which holds plain strings, so each
     * entry's name is the string and its value is empty.
     */
    private void saveCardDivisions() {

        ArrayList<SelectFilterValues> divisionValues = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(sharedPref.getString("divisionsTypeArray", ""));

            for (int i = 0; i < jsonArray.length(); i++) {

                // Division names are sent and stored unchanged, so matching is on the name itself,
                // and any stored text containing "ALL" selects all of them.
                if (sharedPref.getString("selectedNotificationDivision", "").contains(jsonArray.getString(i))) {
                    divisionValues.add(new SelectFilterValues(jsonArray.getString(i), "", true));

                } else if (sharedPref.getString("selectedNotificationDivision", "").contains("ALL")) {

                    divisionValues.add(new SelectFilterValues(jsonArray.getString(i), "", true));
                } else {
                    divisionValues.add(new SelectFilterValues(jsonArray.getString(i), "", false));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Key prefixed with the division heading, built the same way in loadDivision, the division
        // dialog and the success handler.
        String mainHeading = sharedPref.getString("divisionsTypeHeading", "");
        String divisionStringJSONKey = mainHeading + "divisionListJSON";
        Gson gson = new Gson();
        String json = gson.toJson(divisionValues);
        editor.putString(divisionStringJSONKey, json);
        editor.commit();

    }


    /**
     * Builds the event type options from "eventsTypeArray", fills the event type reverse map and
     * writes the list under "actionsListJSON".
     */
    private void saveCardActions() {
        ArrayList<SelectFilterValues> actionsValues = new ArrayList<>();

        try {

            JSONArray jsonArrayActions = new JSONArray(sharedPref.getString("eventsTypeArray", ""));

            for (int i = 0; i < jsonArrayActions.length(); i++) {

                String displayName = jsonArrayActions.getJSONObject(i).getString("displayName");
                String value = jsonArrayActions.getJSONObject(i).getString("value");
                evenTypeHasMapReverse.put(displayName,value);

                // Matched on value, as the success handler stores the server's eventType values;
                // stored text containing "ALL" selects every event type.
                if (sharedPref.getString("selectedNotificationActions", "").contains(value)) {

                    actionsValues.add(new SelectFilterValues(displayName, value, true));
                } else if (sharedPref.getString("selectedNotificationActions", "").contains("ALL")) {

                    actionsValues.add(new SelectFilterValues(displayName, value, true));
                } else {
                    actionsValues.add(new SelectFilterValues(displayName, value, false));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Gson gson = new Gson();
        String json = gson.toJson(actionsValues);
        editor.putString("actionsListJSON", json);
        editor.commit();


    }


    /**
     * Reads the event type list written by saveCardActions, copies the names of selected entries
     * into Global and shows them in the summary text.
     */
    private void loadCardActions() {

        Gson gson = new Gson();
        String strJson = sharedPref.getString("actionsListJSON", "");
        Type type = new TypeToken<List<SelectFilterValues>>() {
        }.getType();

        // Gson returns null for an empty string, so a missing key takes the fallback branch below.
        ArrayList<SelectFilterValues> userModelList = gson.fromJson(strJson, type);

        if (userModelList != null) {

            // Cleared before refilling so names from an earlier pass are not carried over.
            Global.selectedNotificationActions.clear();

            actionsValues = userModelList;

            try {

                // Only the parse here can throw; if it fails, the loop is skipped and the Global
                // list stays empty with the summary unchanged.
                actionsLayoutArrayList = new JSONArray(sharedPref.getString("actionsListJSON", "").trim());

                for (int i = 0; i < actionsValues.size(); i++) {

                    if (actionsValues.get(i).getSelected()) {

                        Global.selectedNotificationActions.add(actionsValues.get(i).getName());
                    }

                }

                // The list's toString form loses its brackets: a list holding Created and Updated
                // shows as "Created, Updated".
                selectedYellowCardAction.setText(Global.selectedNotificationActions.toString().replace("[", "").replace("]", ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            // Fallback builds every event type from the raw array, all unselected; any failure
            // leaves the list empty.
            actionsValues = new ArrayList<>();

            try {

                jsonArrayActions = new JSONArray(sharedPref.getString("eventsTypeArray", ""));
                actionsLayoutArrayList = jsonArrayActions;
                actionsValues.clear();

                for (int i = 0; i < jsonArrayActions.length(); i++) {

                    String displayName = jsonArrayActions.getJSONObject(i).getString("displayName");
                    String value = jsonArrayActions.getJSONObject(i).getString("value");

                    actionsValues.add(new SelectFilterValues(displayName, value, false));
                }

            } catch (Exception e) {

            }


        }

    }

    /**
     * Reads the division list under the heading-prefixed key, refills
     * Global.selectedNotificationDivision from entries marked selected and shows them as text.
     */
    private void loadDivision() {


        Gson gson = new Gson();
        String mainHeading = sharedPref.getString("divisionsTypeHeading", "");
        // Uses the same heading and suffix as saveCardDivisions, so both must read the same
        // "divisionsTypeHeading".
        String strJson = sharedPref.getString(mainHeading + "divisionListJSON", "");
        Type type = new TypeToken<List<SelectFilterValues>>() {
        }.getType();
        ArrayList<SelectFilterValues> userModelList = gson.fromJson(strJson, type);

        if (userModelList != null) {


            Global.selectedNotificationDivision.clear();

            divisionValues = userModelList;
            try {
                divisionLayoutArrayList = new JSONArray(sharedPref.getString(mainHeading + "divisionListJSON", "").trim());

                for (int i = 0; i < divisionValues.size(); i++) {

                    if (divisionValues.get(i).getSelected()) {

                        Global.selectedNotificationDivision.add(divisionValues.get(i).getName());
                    }

                }

                selectedDivisionType.setText(Global.selectedNotificationDivision.toString().replace("[", "").replace("]", ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {


            // Fallback lists every division string as an unselected entry with an empty value.
            divisionValues = new ArrayList<>();

            try {
                jsonArray = new JSONArray(sharedPref.getString("divisionsTypeArray", ""));
                divisionLayoutArrayList = jsonArray;
                divisionValues.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    divisionValues.add(new SelectFilterValues(jsonArray.getString(i), "", false));
                }
            } catch (Exception e) {
            }


        }

    }

    /**
     * Reads the department list under the heading-prefixed key and refills
     * Global.selectedNotificationDepartment with display names, which updateNotification later
     * maps to values.
     */
    private void loadDepartment() {

        Gson gson = new Gson();
        String mainHeading = sharedPref.getString("deptTypeHeading", "");
        String strJson = sharedPref.getString(mainHeading + "departmentListJSON", "");
        Type type = new TypeToken<List<SelectFilterValues>>() {
        }.getType();

        ArrayList<SelectFilterValues> userModelList = gson.fromJson(strJson, type);

        if (userModelList != null) {

            Global.selectedNotificationDepartment.clear();

            departmentValues = userModelList;

            try {

                departmentLayoutArrayList = new JSONArray(sharedPref.getString(mainHeading + "departmentListJSON", "").trim());

                for (int i = 0; i < departmentValues.size(); i++) {

                    if (departmentValues.get(i).getSelected()) {

                        Global.selectedNotificationDepartment.add(departmentValues.get(i).getName());
                    }

                }
                selectedDepartmentType.setText(Global.selectedNotificationDepartment.toString()
                .replace("[", "").replace("]", ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {


            // Fallback rebuilds departments from "deptTypeArray" with nothing selected; errors
            // leave an empty list.
            departmentValues = new ArrayList<>();
            try {
                jsonArrayDepartment = new JSONArray(sharedPref.getString("deptTypeArray", ""));
                departmentLayoutArrayList = jsonArrayDepartment;
                departmentValues.clear();

                for (int i = 0; i < jsonArrayDepartment.length(); i++) {

                    String displayName = jsonArrayDepartment.getJSONObject(i).getString("displayName");
                    String value = jsonArrayDepartment.getJSONObject(i).getString("value");

                    departmentValues.add(new SelectFilterValues(displayName, String.valueOf(value), false));
                }

            } catch (Exception e) {


            }

        }


    }

    /**
     * Reads "deficiencytListJSON", refills Global.selectedNotificationDeficiency with the names of
     * selected entries and shows them.
     */
    private void loadDeficiency() {

        Gson gson = new Gson();
        String strJson = sharedPref.getString("deficiencytListJSON", "");
        Type type = new TypeToken<List<SelectFilterValues>>() {
        }.getType();

        ArrayList<SelectFilterValues> userModelList = gson.fromJson(strJson, type);

        if (userModelList != null) {

            Global.selectedNotificationDeficiency.clear();

            // The dialog adapter later edits this same list, so its flags are what the cancel
            // handler writes back.
            deficiencyValue = userModelList;

            try {

                deficiencyLayoutArrayList = new JSONArray(sharedPref.getString("deficiencytListJSON", "").trim());

                for (int i = 0; i < deficiencyValue.size(); i++) {

                    if (deficiencyValue.get(i).getSelected()) {

                        Global.selectedNotificationDeficiency.add(deficiencyValue.get(i).getName());
                    }

                }
                selectedDeficiencyType.setText(Global.selectedNotificationDeficiency.toString()
                        .replace("[", "").replace("]", ""));

            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {


            // Fallback reads "deficiencyArray" afresh and adds each entry unselected, taking the
            // number from its "id" field.
            deficiencyValue = new ArrayList<>();


            try {


                jsonArrayDeficiency = new JSONArray(sharedPref.getString("deficiencyArray", ""));
                deficiencyLayoutArrayList = jsonArrayDeficiency;
                departmentValues.clear();

                for (int i = 0; i < jsonArrayDeficiency.length(); i++) {

                    String displayName = jsonArrayDeficiency.getJSONObject(i).getString("displayName");
                    int id = jsonArrayDeficiency.getJSONObject(i).getInt("id");

                    deficiencyValue.add(new SelectFilterValues(displayName, String.valueOf(id), false));
                }

            } catch (Exception e) {


            }

        }

    }


    /**
     * Reads the medium list stored under "Actions" and refills Global.selectedNotificationMedium
     * with the names of selected entries.
     */
    private void loadNotificationMedium() {


        Gson gson = new Gson();
        String strJson = sharedPref.getString("Actions", "");
        Type type = new TypeToken<List<SelectFilterValues>>() {
        }.getType();


        ArrayList<SelectFilterValues> userModelList = gson.fromJson(strJson, type);


        if (userModelList != null) {


            Global.selectedNotificationMedium.clear();

            notificationValues = userModelList;

            try {


                notificationLayoutArrayList = new JSONArray(sharedPref.getString("Actions", "").trim());


                for (int i = 0; i < notificationValues.size(); i++) {

                    if (notificationValues.get(i).getSelected()) {

                        // These names are what updateNotification checks when setting each
                        // medium's flag to 1 or 0.
                        Global.selectedNotificationMedium.add(notificationValues.get(i).getName());
                    }

                }


                selectedNotificationType.setText(Global.selectedNotificationMedium.toString()
                        .replace("[", "").replace("]", ""));


            } catch (JSONException e) {
                e.printStackTrace();

            }


        } else {


            // Fallback lists every medium from "mediumTypeArray" unselected, so with no saved list
            // every flag is sent as 0.
            notificationValues = new ArrayList<>();


            try {


                jsonArrayNotification = new JSONArray(sharedPref.getString("mediumTypeArray", ""));
                notificationLayoutArrayList = jsonArrayNotification;
                notificationValues.clear();
                for (int i = 0; i < jsonArrayNotification.length(); i++) {

                    String displayName = jsonArrayNotification.getJSONObject(i).getString("displayName");
                    String value = jsonArrayNotification.getJSONObject(i).getString("value");

                    notificationValues.add(new SelectFilterValues(displayName, value, false));
                }


            } catch (Exception e) {


            }

        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the action bar with a custom view holding a title, a menu button that toggles the
     * left drawer, and a Save button that sends the rule.
     */
    public void setActionBar() {

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = mInflater.inflate(R.layout.custom_titlebarhome, null);
        ActionBar mActionBar = getActionBar();

        final TextView title = customView.findViewById(R.id.title);
        title.setText("Manage Notifications");
        title.setTextSize(16);
        title.setTypeface(typeFace);

        Button nextBtn = customView.findViewById(R.id.nextBtn);
        nextBtn.setText("Save");
        nextBtn.setTypeface(typeFace);

        ImageView menuBtn = customView.findViewById(R.id.menuBtn);
        menuBtn.setColorFilter(Color.parseColor("#FFFFFF"));

        nextBtn.setVisibility(View.VISIBLE);

        // Opens the left drawer when closed and closes it when open.
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT))
                {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else
                {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        // Save sends the current Global selections; the screen stays open unless the server
        // replies without an error.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateNotification();
            }
        });


        // The drawer toggle is set up here so it exists by the time the content view is shown.
        setupDrawer();


        // Home, icon and default title are turned off so only the custom view appears.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(customView);


    }

    /**
     * Builds one notification rule from the Global selection lists and sends it with PUT to
     * Global.createNotificationRules. A progress bar is started first and stopped in both
     * callbacks. Precondition: "userID" must hold an integer string; Integer.valueOf throws
     * NumberFormatException otherwise, and those calls sit outside any catch.
     */
    public void updateNotification() {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        Global.createAndStartProgressBar(ManageNotificationActivity.this);

        // The account key is sent both as account key and owner; missing preferences send empty
        // header values.
        asyncHttpClient.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        asyncHttpClient.addHeader("x-owner", sharedPref.getString("accountKey", ""));
        asyncHttpClient.addHeader("x-access-token", sharedPref.getString("authToken", ""));
        asyncHttpClient.addHeader("Content-Type", "application/json");
        asyncHttpClient.addHeader("x-application", "QAM");
        asyncHttpClient.addHeader("x-user", sharedPref.getString("phoneNumber", ""));

        RequestParams requestParams = new RequestParams();

        JSONArray ruleJsonObjects = new JSONArray();

        JSONArray divisionArray = new JSONArray();

        // Divisions go to the server by name, with no mapping.
        for (int i = 0; i < Global.selectedNotificationDivision.size(); i++) {

            divisionArray.put(Global.selectedNotificationDivision.get(i));

        }


        JSONArray inspectionType = new JSONArray();

        // Department names are mapped to server values; a name missing from the map gives null.
        for (int i = 0; i < Global.selectedNotificationDepartment.size(); i++) {

            inspectionType.put(departmentHashReverse.get(Global.selectedNotificationDepartment.get(i)));

        }


        JSONArray deficiencyLevel = new JSONArray();

        // Deficiency names become integers through the reverse map; if "Minor" maps to 2 and only
        // Minor is selected, deficiencyLevel is [2].
        for (int i = 0; i < Global.selectedNotificationDeficiency.size(); i++) {

            deficiencyLevel.put(deficiencyHashReverse.get(Global.selectedNotificationDeficiency.get(i)));
        }


        JSONArray eventTypeArray = new JSONArray();

        // Event type names are mapped to their values through the map filled by saveCardActions.
        for (int i = 0; i < Global.selectedNotificationActions.size(); i++) {

            eventTypeArray.put(evenTypeHasMapReverse.get(Global.selectedNotificationActions.get(i)));

        }


        JSONArray userIdArray = new JSONArray();
        // The current user is the single target of the rule.
        userIdArray.put(Integer.valueOf(sharedPref.getString("userID", "")));


        JSONObject mainObj = new JSONObject();
        JSONObject ruleObject = new JSONObject();
        JSONObject conditionObj = new JSONObject();
        JSONObject valuesObj = new JSONObject();
        JSONObject targetsObj = new JSONObject();
        JSONObject notificationPreferencesObj = new JSONObject();

        StringEntity stringEntity = null;

        // Body shape: userNotificationRules holds one rule with eventType, ruleId, creator and
        // user ids, conditions (operator AND over division, inspectionType and deficiencyLevel),
        // targets and notificationPreferences.
        try {
            ruleObject.put("eventType", eventTypeArray);
            ruleObject.put("ruleId", sharedPref.getString("ruleId", ""));
            ruleObject.put("createdFrom", "QAM");
            ruleObject.put("createdBy", Integer.valueOf(sharedPref.getString("userID", "")));
            ruleObject.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));


            // AND applies to the three value arrays together.
            conditionObj.put("operator", "AND");

            valuesObj.put("division", divisionArray);
            valuesObj.put("inspectionType", inspectionType);
            valuesObj.put("deficiencyLevel", deficiencyLevel);
            conditionObj.put("values", valuesObj);

            ruleObject.put("conditions", conditionObj);

            targetsObj.put("userIds", userIdArray);
            ruleObject.put("targets", targetsObj);


            notificationPreferencesObj.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));
            notificationPreferencesObj.put("application", "QAM");

            // One flag per medium, keyed by the entry's value: with entries Text/sms and
            // Email/email and only Email selected, this writes sms 0 and email 1.
            for (int i = 0; i < notificationValues.size(); i++) {

                if (Global.selectedNotificationMedium.contains(notificationValues.get(i).getName())) {

                    notificationPreferencesObj.put(notificationValues.get(i).getValue(), 1);
                } else {

                    notificationPreferencesObj.put(notificationValues.get(i).getValue(), 0);
                }

            }
            // ruleId and preferenceId come from preferences as strings, empty when absent.
            notificationPreferencesObj.put("preferenceId", sharedPref.getString("preferenceId", ""));

            ruleObject.put("notificationPreferences", notificationPreferencesObj);


            ruleJsonObjects.put(ruleObject);


            mainObj.put("userNotificationRules", ruleJsonObjects);
            Log.i("QAManagerAndroid", "mainObj==" + mainObj);

            // If building the JSON or the entity fails, the catch leaves stringEntity null and the
            // request below is still sent.
            stringEntity = new StringEntity(mainObj.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // The callbacks run after the request finishes. Each one stops the progress bar started
        // before it.
        asyncHttpClient.put(ManageNotificationActivity.this, Global.createNotificationRules, stringEntity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                Log.i("QAManagerAndroid", "statusCode fail==" + statusCode + " " + responseString);
                Global.stopProgressBar();


            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {


                Log.i("QAManagerAndroid", "getNotificationsRules update==" + statusCode + " " + responseString);

                try {

                    // The progress bar is stopped before parsing, so it is gone even when the
                    // reply fails to parse and the catch runs.
                    Global.stopProgressBar();
                    JSONObject jsonResponse = new JSONObject(responseString);


                    // A reply without an "error" field throws JSONException, and no toast is
                    // shown.
                    if (jsonResponse.getBoolean("error")) {


                        Toast.makeText(ManageNotificationActivity.this, jsonResponse.getString("message").toString(), Toast.LENGTH_LONG).show();


                    } else {


                        Toast.makeText(ManageNotificationActivity.this, jsonResponse.getString("message").toString(), Toast.LENGTH_LONG).show();

                        // These local lists stay empty; they are serialized below to reset the
                        // stored Gson lists.
                        ArrayList<SelectFilterValues> divisionValues = new ArrayList<>();
                        ArrayList<SelectFilterValues> notificationValues = new ArrayList<>();
                        ArrayList<SelectFilterValues> departmentValues = new ArrayList<>();
                        ArrayList<SelectFilterValues> actionsValues = new ArrayList<>();
                        ArrayList<SelectFilterValues> deficiencyValue = new ArrayList<>();

                        divisionValues.clear();
                        notificationValues.clear();
                        departmentValues.clear();
                        actionsValues.clear();
                        deficiencyValue.clear();

                        // Cleared before refilling from the reply so no earlier names remain.
                        Global.selectedNotificationDivision.clear();
                        Global.selectedNotificationMedium.clear();
                        Global.selectedNotificationDepartment.clear();
                        Global.selectedNotificationActions.clear();
                        Global.selectedNotificationDeficiency.clear();

                        // Only the first rule of the reply is read; the division array is
                        // required, and its absence ends the update through the catch.
                        JSONArray divisionsjsonArray = jsonResponse.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("conditions").getJSONObject("values").getJSONArray("division");
                        for (int i = 0; i < divisionsjsonArray.length(); i++) {

                            Global.selectedNotificationDivision.add(divisionsjsonArray.getString(i));

                        }

                        // Stored as List.toString text such as "[North, South]", which
                        // saveCardDivisions matches by substring on the next start.
                        editor.putString("selectedNotificationDivision", Global.selectedNotificationDivision.toString());
                        editor.commit();

                        // The three flags come back as strings and are parsed below; a value that
                        // is not an integer throws NumberFormatException, which the JSONException
                        // catch does not handle.
                        String sms = jsonResponse.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("notificationPreferences").getString("sms");
                        String email = jsonResponse.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("notificationPreferences").getString("email");
                        String pushNotifications = jsonResponse.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("notificationPreferences").getString("pushNotifications");


                        // Flags map to the display names saveNotificationMedium matches: sms to
                        // Text, email to Email, pushNotifications to In-app.
                        if (Integer.valueOf(sms) == 1) {
                            Global.selectedNotificationMedium.add("Text");
                        }

                        if (Integer.valueOf(email) == 1) {
                            Global.selectedNotificationMedium.add("Email");
                        }

                        if (Integer.valueOf(pushNotifications) == 1) {
                            Global.selectedNotificationMedium.add("In-app");
                        }

                        editor.putString("selectedNotificationMedium", Global.selectedNotificationMedium.toString());
                        editor.commit();

                        // inspectionType is optional in the reply; when it is absent, the stored
                        // department selection is left untouched.
                        if (jsonResponse.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("conditions").getJSONObject("values").has("inspectionType")) {

                            JSONArray departmentArray = jsonResponse.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("conditions").getJSONObject("values").getJSONArray("inspectionType");

                            for (int i = 0; i < departmentArray.length(); i++) {

                                Global.selectedNotificationDepartment.add(String.valueOf(departmentArray.getString(i)));

                            }

                            editor.putString("selectedNotificationDepartment", Global.selectedNotificationDepartment.toString());
                            editor.commit();
                        }

                        // Deficiency levels are stored as the returned values, which
                        // saveDeficiency then finds in the text by substring.
                        JSONArray deficiencyArray = jsonResponse.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("conditions").getJSONObject("values").getJSONArray("deficiencyLevel");

                        for (int i = 0; i < deficiencyArray.length(); i++) {

                            Global.selectedNotificationDeficiency.add(String.valueOf(deficiencyArray.getString(i)));

                        }

                        editor.putString("selectedNotificationDeficiency", Global.selectedNotificationDeficiency.toString());
                        editor.commit();

                        // Event types are stored as server values, matching saveCardActions's
                        // value check.
                        JSONArray getActionArray = jsonResponse.getJSONArray("userNotificationRules").getJSONObject(0).getJSONArray("eventType");

                        Log.i("testingggg", "eventType" + getActionArray.length());

                        for (int i = 0; i < getActionArray.length(); i++) {

                            Global.selectedNotificationActions.add(getActionArray.getString(i));

                        }
                        editor.putString("selectedNotificationActions", Global.selectedNotificationActions.toString());
                        editor.commit();


                        // Empty lists are written to every Gson key; the save methods in onCreate
                        // rebuild these from the option arrays and the selection text above before
                        // any load reads them.
                        String mainHeading = sharedPref.getString("divisionsTypeHeading", "");
                        String divisionStringJSONKey = mainHeading + "divisionListJSON";
                        Gson gson = new Gson();
                        String json = gson.toJson(divisionValues);
                        editor.putString(divisionStringJSONKey, json);

                        String notificationStringJSONKey = "Actions";
                        String json2 = gson.toJson(notificationValues);
                        editor.putString(notificationStringJSONKey, json2);

                        String departmentMainHeading = sharedPref.getString("deptTypeHeading", "");
                        String departmentListJSONKey = departmentMainHeading + "departmentListJSON";
                        String departmentJSONValues = gson.toJson(departmentValues);

                        // Same presence check as the selection update above, so the department
                        // list is only reset together with its selection.
                        if (jsonResponse.getJSONArray("userNotificationRules").getJSONObject(0).getJSONObject("conditions").getJSONObject("values").has("inspectionType")) {
                            editor.putString(departmentListJSONKey, departmentJSONValues);

                        }

                        String actionsListJSONKey = "actionsListJSON";
                        String json5 = gson.toJson(actionsValues);
                        editor.putString(actionsListJSONKey, json5);

                        String deficiencyJSONKey = "deficiencytListJSON";
                        String deficiencyListJSONValues = gson.toJson(deficiencyValue);
                        editor.putString(deficiencyJSONKey, deficiencyListJSONValues);

                        editor.commit();

                        // Closes the screen only after all preferences above are committed.
                        finish();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * The toggle's indicator is disabled, so the drawer is opened only through the custom menu
     * button; opening and closing set the action bar title and refresh the options menu.
     */
    private void setupDrawer()
    {
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name)
        {

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Set the title on the action when drawer open
                getActionBar().setTitle("Navigation!");
                invalidateOptionsMenu();
            }

            /**
             * Called when a drawer has settled in a completely closed state.
             */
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

        // With the indicator off, the toggle only listens to drawer events.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.deficiencyLayout:
                final Dialog deficiencyDialog = new Dialog(ManageNotificationActivity.this, R.style.Theme_Dialog);
                LayoutInflater deficiencyInflater = LayoutInflater.from(ManageNotificationActivity.this);
                View deficiencyView = deficiencyInflater.inflate(R.layout.filter_lsit_dialog1, null);
                WindowManager.LayoutParams deficiencyParams = deficiencyDialog.getWindow().getAttributes();
                // The dialog fills the screen in both directions.
                deficiencyParams.width = WindowManager.LayoutParams.FILL_PARENT;
                deficiencyParams.height = WindowManager.LayoutParams.FILL_PARENT;
                deficiencyDialog.setContentView(deficiencyView);

                TextView deficiencydialogTitle = deficiencyDialog.findViewById(R.id.dialogTitle);
                deficiencydialogTitle.setText(sharedPref.getString("divisionsTypeHeading", ""));
                deficiencydialogTitle.setTypeface(typeFace);
                TextView resetBtn = deficiencyDialog.findViewById(R.id.resetBtn);
                // The reset button is made invisible, so selections can only be changed one entry
                // at a time.
                resetBtn.setVisibility(View.INVISIBLE);

                final ListView problemTypeList = deficiencyDialog.findViewById(R.id.problemtypeList);
                problemTypeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                // Logs each deficiency option before the list is shown.
                for (int m = 0; m < deficiencyValue.size(); m++) {

                    Log.d("deficiencyValue,", "onClick: " + deficiencyValue.get(m).toString());

                }


                // The adapter wraps the deficiencyValue field itself, so flag changes here are the
                // ones written on cancel.
                final SelectedFilterValesAdapter deficiencyarrayAdapterOne = new SelectedFilterValesAdapter(deficiencyValue, ManageNotificationActivity.this);

                problemTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SelectFilterValues item = (SelectFilterValues) parent.getItemAtPosition(position);
                        ImageView imageView = view.findViewById(R.id.chkMarkImage);

                        // The adapter's flag decides the direction: unselected entries are added
                        // to the Global list, selected ones removed by name.
                        if (!deficiencyarrayAdapterOne.getItem(position).getSelected()) {

                            imageView.setVisibility(View.VISIBLE);
                            Global.selectedNotificationDeficiency.add(item.getName());
                            deficiencyarrayAdapterOne.getItem(position).setSelected(true);

                            deficiencyarrayAdapterOne.notifyDataSetChanged();

                        } else {

                            imageView.setVisibility(View.GONE);
                            deficiencyarrayAdapterOne.getItem(position).setSelected(false);
                            Global.selectedNotificationDeficiency.remove(item.getName());
                            deficiencyarrayAdapterOne.notifyDataSetChanged();

                        }


                    }
                });

                // The listener is set before the adapter; both must be in place before show.
                problemTypeList.setAdapter(deficiencyarrayAdapterOne);
                deficiencyarrayAdapterOne.notifyDataSetChanged();
                deficiencyDialog.show();
                // Cancel fires on back press or outside touch; this is the only path that persists
                // the deficiency flags.
                deficiencyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();

                        selectedDeficiencyType.setText(Global.selectedNotificationDeficiency.toString()
                                .replace("[", "").replace("]", ""));

                        Gson deficiencyGson = new Gson();
                        String deficiencyJSONKey = "deficiencytListJSON";
                        String deficiencyString = deficiencyGson.toJson(deficiencyValue);
                        editor.putString(deficiencyJSONKey, deficiencyString);
                        editor.commit();

                    }
                });


                break;

            case R.id.departmentLayout:


                // Department dialog, titled with the stored department heading and backed by
                // departmentValues.
                final Dialog dialog = new Dialog(ManageNotificationActivity.this, R.style.Theme_Dialog);
                LayoutInflater inflater = LayoutInflater.from(ManageNotificationActivity.this);
                View view = inflater.inflate(R.layout.filter_lsit_dialog1, null);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.FILL_PARENT;
                params.height = WindowManager.LayoutParams.FILL_PARENT;
                dialog.setContentView(view);

                TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                dialogTitle.setText(sharedPref.getString("deptTypeHeading", ""));
                dialogTitle.setTypeface(typeFace);

                TextView resetDepartmentBtn = dialog.findViewById(R.id.resetBtn);
                resetDepartmentBtn.setVisibility(View.INVISIBLE);

                final ListView problemTypeList22 = dialog.findViewById(R.id.problemtypeList);
                problemTypeList22.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                final SelectedFilterValesAdapter departmentAdapter = new SelectedFilterValesAdapter(departmentValues, ManageNotificationActivity.this);

                problemTypeList22.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SelectFilterValues item = (SelectFilterValues) parent.getItemAtPosition(position);
                        ImageView imageView = view.findViewById(R.id.chkMarkImage);


                        // Adds or removes the display name; updateNotification maps it to a value
                        // only when sending.
                        if (!departmentAdapter.getItem(position).getSelected()) {

                            imageView.setVisibility(View.VISIBLE);
                            Global.selectedNotificationDepartment.add(item.getName());
                            departmentAdapter.getItem(position).setSelected(true);
                            departmentAdapter.notifyDataSetChanged();

                        } else {

                            imageView.setVisibility(View.GONE);
                            departmentAdapter.getItem(position).setSelected(false);
                            Global.selectedNotificationDepartment.remove(item.getName());
                            departmentAdapter.notifyDataSetChanged();

                        }


                    }
                });

                problemTypeList22.setAdapter(departmentAdapter);
                departmentAdapter.notifyDataSetChanged();
                dialog.show();
                // On cancel the summary is refreshed and the flags written under the
                // heading-prefixed department key.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        dialog.dismiss();
                        String deptMainHeading = sharedPref.getString("deptTypeHeading", "");
                        String departmentListJSONKey = deptMainHeading + "departmentListJSON";
                        selectedDepartmentType.setText(Global.selectedNotificationDepartment.toString()
                        .replace("[", "").replace("]",""));
                        Gson gson = new Gson();
                        String json = gson.toJson(departmentValues);
                        editor.putString(departmentListJSONKey, json);
                        editor.commit();
                    }
                });

                break;


            case R.id.divisionLayout:
                // Division dialog, backed by divisionValues; names added here are sent unchanged.
                final Dialog divisionDialog = new Dialog(ManageNotificationActivity.this, R.style.Theme_Dialog);
                LayoutInflater divisionInflater = LayoutInflater.from(ManageNotificationActivity.this);
                View divisionView = divisionInflater.inflate(R.layout.filter_lsit_dialog1, null);
                WindowManager.LayoutParams divisionParams = divisionDialog.getWindow().getAttributes();
                divisionParams.width = WindowManager.LayoutParams.FILL_PARENT;
                divisionParams.height = WindowManager.LayoutParams.FILL_PARENT;
                divisionDialog.setContentView(divisionView);

                TextView divisionTitle = divisionDialog.findViewById(R.id.dialogTitle);
                divisionTitle.setText(sharedPref.getString("divisionsTypeHeading", ""));
                divisionTitle.setTypeface(typeFace);
                TextView resetDivisionBtn = divisionDialog.findViewById(R.id.resetBtn);
                resetDivisionBtn.setVisibility(View.INVISIBLE);

                final ListView problemTypeList3 = divisionDialog.findViewById(R.id.problemtypeList);
                problemTypeList3.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                final SelectedFilterValesAdapter arrayAdapterOne = new SelectedFilterValesAdapter(divisionValues, ManageNotificationActivity.this);

                problemTypeList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SelectFilterValues item = (SelectFilterValues) parent.getItemAtPosition(position);
                        ImageView imageView = view.findViewById(R.id.chkMarkImage);

                        if (!arrayAdapterOne.getItem(position).getSelected()) {

                            imageView.setVisibility(View.VISIBLE);

                            Global.selectedNotificationDivision.add(item.getName());
                            arrayAdapterOne.getItem(position).setSelected(true);

                            arrayAdapterOne.notifyDataSetChanged();

                        } else {

                            imageView.setVisibility(View.GONE);
                            arrayAdapterOne.getItem(position).setSelected(false);
                            Global.selectedNotificationDivision.remove(item.getName());
                            arrayAdapterOne.notifyDataSetChanged();

                        }


                    }
                });

                problemTypeList3.setAdapter(arrayAdapterOne);
                arrayAdapterOne.notifyDataSetChanged();
                divisionDialog.show();
                // Writes the division flags under the same heading-prefixed key that loadDivision
                // reads.
                divisionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        dialog.dismiss();
                        String divisionMainHeading = sharedPref.getString("divisionsTypeHeading", "");
                        String divisionStringJSONKey = divisionMainHeading + "divisionListJSON";

                        selectedDivisionType.setText(Global.selectedNotificationDivision.toString().replace("[","").replace("]",""));
                        Gson gson = new Gson();
                        String json = gson.toJson(divisionValues);
                        editor.putString(divisionStringJSONKey, json);
                        editor.commit();
                    }
                });


                break;



            case R.id.notificationLayout:

                // Delivery medium dialog with a fixed title, backed by notificationValues.
                final Dialog notificationDialog = new Dialog(ManageNotificationActivity.this, R.style.Theme_Dialog);
                LayoutInflater deviceInflater = LayoutInflater.from(ManageNotificationActivity.this);
                View notificationView = deviceInflater.inflate(R.layout.filter_lsit_dialog1, null);
                WindowManager.LayoutParams notificationParams = notificationDialog.getWindow().getAttributes();
                notificationParams.width = WindowManager.LayoutParams.FILL_PARENT;
                notificationParams.height = WindowManager.LayoutParams.FILL_PARENT;
                notificationDialog.setContentView(notificationView);


                TextView notificationdialogTitle = notificationDialog.findViewById(R.id.dialogTitle);
                notificationdialogTitle.setText("Notification type");
                notificationdialogTitle.setTypeface(typeFace);
                TextView resetNotificationBtn = notificationDialog.findViewById(R.id.resetBtn);
                resetNotificationBtn.setVisibility(View.INVISIBLE);


                final ListView problemTypeList7 = notificationDialog.findViewById(R.id.problemtypeList);
                problemTypeList7.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                final SelectedFilterValesAdapter arrayAdapterNotification = new SelectedFilterValesAdapter(notificationValues, ManageNotificationActivity.this);

                problemTypeList7.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SelectFilterValues item = (SelectFilterValues) parent.getItemAtPosition(position);
                        ImageView imageView = view.findViewById(R.id.chkMarkImage);

                        // Names toggled here decide which medium flags updateNotification sends as
                        // 1.
                        if (!arrayAdapterNotification.getItem(position).getSelected()) {

                            imageView.setVisibility(View.VISIBLE);


                            Global.selectedNotificationMedium.add(item.getName());
                            arrayAdapterNotification.getItem(position).setSelected(true);

                            arrayAdapterNotification.notifyDataSetChanged();

                        } else {

                            imageView.setVisibility(View.GONE);
                            arrayAdapterNotification.getItem(position).setSelected(false);
                            Global.selectedNotificationMedium.remove(item.getName());
                            arrayAdapterNotification.notifyDataSetChanged();

                        }


                    }
                });

                problemTypeList7.setAdapter(arrayAdapterNotification);
                arrayAdapterNotification.notifyDataSetChanged();
                notificationDialog.show();
                // Persists the medium flags under "Actions", the key shared with
                // saveNotificationMedium and loadNotificationMedium.
                notificationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        notificationDialog.dismiss();
                        selectedNotificationType.setText(Global.selectedNotificationMedium.toString()
                        .replace("[", "").replace("]", ""));

                        Gson gsonNotification = new Gson();
                        String stringKey = "Actions";
                        String notificationListJSONValues = gsonNotification.toJson(notificationValues);
                        editor.putString(stringKey, notificationListJSONValues);
                        editor.commit();

                    }
                });


                break;


            case R.id.homeBtn:
                // Returns to the job list: this screen finishes, JobListActivity starts, and
                // finishAffinity then closes the other activities of this task.
                finish();
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(ManageNotificationActivity.this, JobListActivity.class));
                // Static flag read by ViewJobFragmentDetails, set before the task is cleared.
                ViewJobFragmentDetails.launchFresh = true;
                finishAffinity();
                break;


            case R.id.notificationsBtn:
                // Already on the notifications screen, so only the drawer closes.
                mDrawerLayout.closeDrawer(Gravity.LEFT);
                break;

            case R.id.createJobBtn:
                // Opens job creation only when Global reports a network; otherwise shows a notice
                // the user must dismiss with OK.
                mDrawerLayout.closeDrawer(Gravity.LEFT);

                if (com.belnelor.irestore.qamanager.Application.Global.isNetworkAvailable(ManageNotificationActivity.this)) {
                    startActivity(new Intent(ManageNotificationActivity.this, CreateJob.class));
                } else {
                    final Dialog noInternetDialog = new Dialog(ManageNotificationActivity.this);
                    noInternetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    noInternetDialog.setContentView(R.layout.no_internet_dialog);
                    // Not cancelable, so back press and outside touches do not close it; only OK
                    // does.
                    noInternetDialog.setCancelable(false);

                    TextView title = noInternetDialog.findViewById(R.id.title);
                    TextView message = noInternetDialog.findViewById(R.id.message);
                    TextView message1 = noInternetDialog.findViewById(R.id.message1);
                    TextView message2 = noInternetDialog.findViewById(R.id.message2);
                    TextView message3 = noInternetDialog.findViewById(R.id.message3);
                    TextView message4 = noInternetDialog.findViewById(R.id.message4);
                    TextView message5 = noInternetDialog.findViewById(R.id.message5);
                    Button okBtn = noInternetDialog.findViewById(R.id.okBtn);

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
                        public void onClick(View v) {
                            noInternetDialog.dismiss();
                        }
                    });
                    noInternetDialog.show();
                }

                break;

            case R.id.yellowCardLayout:
                // Event type dialog, backed by actionsValues; names are mapped to values only when
                // the rule is sent.
                final Dialog yellowCardDialog = new Dialog(ManageNotificationActivity.this, R.style.Theme_Dialog);
                LayoutInflater deviceInflater1 = LayoutInflater.from(ManageNotificationActivity.this);
                View yellowCardView = deviceInflater1.inflate(R.layout.filter_lsit_dialog1, null);
                WindowManager.LayoutParams yellowCardParams = yellowCardDialog.getWindow().getAttributes();
                yellowCardParams.width = WindowManager.LayoutParams.FILL_PARENT;
                yellowCardParams.height = WindowManager.LayoutParams.FILL_PARENT;
                yellowCardDialog.setContentView(yellowCardView);

                TextView yellowCardTitle = yellowCardDialog.findViewById(R.id.dialogTitle);
                yellowCardTitle.setText("When QA Manger is");
                yellowCardTitle.setTypeface(typeFace);
                TextView resetYellowCardBtn = yellowCardDialog.findViewById(R.id.resetBtn);
                resetYellowCardBtn.setVisibility(View.INVISIBLE);

                final ListView problemTypeList5 = yellowCardDialog.findViewById(R.id.problemtypeList);
                problemTypeList5.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                final SelectedFilterValesAdapter arrayAdapterActions = new SelectedFilterValesAdapter(actionsValues, ManageNotificationActivity.this);

                problemTypeList5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        SelectFilterValues item = (SelectFilterValues) parent.getItemAtPosition(position);
                        ImageView imageView = view.findViewById(R.id.chkMarkImage);

                        // The adapter's flag, not the Global list, decides whether a tap adds or
                        // removes the name.
                        if (!arrayAdapterActions.getItem(position).getSelected()) {

                            imageView.setVisibility(View.VISIBLE);

                            Global.selectedNotificationActions.add(item.getName());
                            arrayAdapterActions.getItem(position).setSelected(true);

                            arrayAdapterActions.notifyDataSetChanged();

                        } else {

                            imageView.setVisibility(View.GONE);
                            Global.selectedNotificationActions.remove(item.getName());
                            arrayAdapterActions.getItem(position).setSelected(false);
                            arrayAdapterActions.notifyDataSetChanged();

                        }

                    }
                });


                problemTypeList5.setAdapter(arrayAdapterActions);
                arrayAdapterActions.notifyDataSetChanged();
                yellowCardDialog.show();
                // Refreshes the event type summary and stores the edited flags on cancel.
                yellowCardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        dialog.dismiss();

                        selectedYellowCardAction.setText(Global.selectedNotificationActions.toString().replace("[","").replace("]",""));

                        Gson gsonActions = new Gson();
                        // The key matches what loadCardActions reads.
                        String actionsListJSONKey = "actionsListJSON";
                        String json = gsonActions.toJson(actionsValues);
                        editor.putString(actionsListJSONKey, json);
                        editor.commit();

                    }
                });
                break;

            case R.id.viewDeficiencyBtn:
                // Opens the deficiency list with the "viewDefi" extra and closes this screen, so
                // unsent selections stay only in the Global lists.
                Intent i2 = new Intent(ManageNotificationActivity.this, ListOfDeficiencyActivity.class);
                i2.putExtra("viewDefi", "viewDeficiency");
                startActivity(i2);
                finish();

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
