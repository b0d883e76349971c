/*
 * Shows and edits the footage and patch details of one inspection: a start and end address picked
 * through Places autocomplete, a total installed length, free-text comments and a list of patches.
 * onCreate restores the entered values from static fields. onResume rebuilds the patch list from
 * InPavmentInfoActivity.patchArray each time the screen returns. Pressing Back writes the screen's
 * values back to those statics and publishes a JSON snapshot as footageDetails. Tapping or adding
 * a patch opens the in-pavement or off-pavement screen, handing data over through intent extras
 * and the static OffPavementInfoActivity.offPavObject. The isEditable intent extra, read once in
 * onCreate, decides whether anything can be changed.
 */
package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.belnelor.irestore.qamanager.Data.InspectionData;
import com.belnelor.irestore.qamanager.adapter.PatchAdapter;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public static fields outlive any single instance of this screen, so values typed here
 * survive finishing and reopening it, and other screens can read them. The instance fields hold
 * views and state for the current screen only.
 */
public class FootageDetailActivity extends Activity implements View.OnClickListener {

    private TextView addressRange;
    private TextView from;

    private TextView to;
    private Typeface typeface;
    private TextView footageOfMainInstalledValue;
    private TextView footageOfMainInstalledLabel;
    private TextView commentsValue;
    private TextView patchHeaderLabel;

    private TextView commentsLabel;
    LinearLayout commentsLayout;
    RelativeLayout patchInfo_layout;

    private TextView addRangeLabel;
    private TextView addPatchLabel;
    ImageButton addPatchBtn;
    AlertDialog alertDialog1;
    NonScrollListView addPatchNonScrollListView;


    /**
     * Patch id of the list row tapped last; it is overwritten on every row click before the detail
     * screen opens.
     */
    String patchID = "";

    public static String crewInsp = "";
    public static String jobNumber = "";

    /**
     * comment, fromAddress and toAddress hold the last saved text of the matching fields. onCreate
     * copies them into the views and onBackPressed copies the views back, so a new instance starts
     * from what the previous one held.
     */
    public static String comment = "";
    public static String fromAddress = "";
    public static String toAddress = "";


    /**
     * List of InspectionData rows built from patchArray. onResume clears and refills it, and
     * inspectionDataArrayList points at this same list rather than a copy.
     */
    public static ArrayList resultsInPav = new ArrayList();
    public static ArrayList resultsInPavOld = new ArrayList();

    /**
     * Snapshot published by onBackPressed with the keys footageInstalledLength, fromAddress,
     * footageComments, toAddress and patchInfo, the last one mapping each patchID to its full
     * patch object.
     */
    public static JSONObject footageDetails;

    ArrayList<InspectionData> inspectionDataArrayList;

    /**
     * Saved total installed length. Zero means nothing to show, so onCreate leaves the value view
     * empty in that case.
     */
    public static double footageInstalledLength = 0.00;
    public static double offPavementLength = 0.00;
    public static double offPavementWidth = 0.00;
    public static double inPavementLength = 0.00;
    public static double inPavementWidth = 0.00;
    public static double existingPavingThickness = 0.00;
    public static double contractorPavingThickness = 0.00;
    public static double offPavementTrenchSquare = 0.00;
    public static double inPavementTrenchSquare = 0.00;

    PatchAdapter patchInspectionAdapter;

    JSONObject placeJson;

    String fieldType;

    /**
     * Static mirror of canEdit so other screens can see whether patches may be edited; onCreate
     * sets it on every launch.
     */
    public static boolean patchEditable = false;
    /**
     * Set once from the isEditable extra. It gates the address pickers, the comments editor, the
     * length dialog and the add-patch button.
     */
    boolean canEdit = false;

    List<String> responseListFrom;
    List<String> responseListTo;
    TextView mFrom, mTo;

    CharSequence values[] = new CharSequence[]{" First Item ", " Second Item ", " Third Item "};
    /**
     * Tracks whether the patch list is expanded; each tap on the patch header flips it.
     */
    Boolean patchList = false;
    /**
     * JSON built in onResume from the current view contents and refreshed in onBackPressed before
     * it is published. onBackPressed needs onResume to have run first, which the activity
     * lifecycle ensures before the user can press Back.
     */
    JSONObject pa;



    /**
     * Reads the launch extras, binds views, wires the address pickers, restores saved values and
     * applies the font. The fieldType extra must be present, because it is lower-cased for the
     * label and a missing extra would throw NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_footage_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // StrictMode is relaxed for the UI thread on every API level above 9.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // The font must be loaded before setActionBar runs, since the title bar applies it
        // immediately.
        typeface = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");

        canEdit = getIntent().getBooleanExtra("isEditable", false);
        fieldType = getIntent().getStringExtra("fieldType");
        setActionBar();

        addPatchNonScrollListView = findViewById(R.id.patch_list);


        patchInfo_layout = findViewById(R.id.patchInfo_layout);
        commentsLayout = findViewById(R.id.commentsLayout);
        commentsValue = findViewById(R.id.commentsValue);
        commentsLabel = findViewById(R.id.commentsLabel);
        addPatchBtn = findViewById(R.id.addPatchBtn);
        addPatchLabel = findViewById(R.id.addPatchLabel);
        addRangeLabel = findViewById(R.id.addRangeLabel);
        patchHeaderLabel = findViewById(R.id.patchHeaderLabel);

        responseListFrom = new ArrayList<>();
        responseListTo = new ArrayList<>();

        addressRange = findViewById(R.id.addressRange_footageDetails);
        from = findViewById(R.id.fromtext);

        to = findViewById(R.id.totext);
        footageOfMainInstalledLabel = findViewById(R.id.footageOfMainInstalledLabel);
        // With fieldType "Main", for example, the label reads "Total Installed main".
        footageOfMainInstalledLabel.setText("Total Installed " + fieldType.toLowerCase());
        footageOfMainInstalledValue = findViewById(R.id.footageOfMainInstalledValue);
        footageOfMainInstalledValue.setOnClickListener(this);

        mFrom = findViewById(R.id.fromEditText);
        mTo = findViewById(R.id.toEditText);

        // The add-patch button is enabled or disabled here once; canEdit does not change later in
        // this screen.
        if (canEdit) {
            patchEditable = true;
            addPatchBtn.setEnabled(true);
        } else {
            patchEditable = false;
            addPatchBtn.setEnabled(false);
        }

        // Tapping the start address opens the full-screen Places autocomplete when editing is
        // allowed, asking only for coordinates and address. Request code 45 tells onActivityResult
        // to write the chosen address into mFrom.
        mFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canEdit) {

                    Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
                    Places.createClient(FootageDetailActivity.this);
                    // Set the fields to specify which types of place data to
                    // return after the user has made a selection.
                    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG,Place.Field.ADDRESS);
                    // A value of 0.0 in JobListActivity.latMin means no bounds are known, so the
                    // search runs without a location restriction. Otherwise latMin/lngMin give one
                    // corner and latMax/lngMax the opposite corner of the box.
                    if (JobListActivity.latMin!= 0.0){
                        RectangularBounds bounds = RectangularBounds.newInstance(
                                new LatLng(JobListActivity.latMin, JobListActivity.lngMin),
                                new LatLng(JobListActivity.latMax, JobListActivity.lngMax));
                        Intent intent = new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.FULLSCREEN, fields).setLocationRestriction(bounds)
                                .build(FootageDetailActivity.this);
                        startActivityForResult(intent, 45);
                    }
                    else {
                        // Start the autocomplete intent.
                        Intent intent = new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.FULLSCREEN, fields).build(FootageDetailActivity.this);
                        startActivityForResult(intent, 45);
                    }

                }
            }
        });

        // Same flow as the start address with the same bounds rule, but request code 46 routes the
        // result into mTo.
        mTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canEdit) {
                    Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY_2");
                    Places.createClient(FootageDetailActivity.this);
                    // Set the fields to specify which types of place data to
                    // return after the user has made a selection.
                    List<Place.Field> fields = Arrays.asList(Place.Field.LAT_LNG,Place.Field.ADDRESS);
                    if (JobListActivity.latMin!= 0.0){
                        RectangularBounds bounds = RectangularBounds.newInstance(
                                new LatLng(JobListActivity.latMin, JobListActivity.lngMin),
                                new LatLng(JobListActivity.latMax, JobListActivity.lngMax));
                        Intent intent = new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.FULLSCREEN, fields).setLocationRestriction(bounds)
                                .build(FootageDetailActivity.this);
                        startActivityForResult(intent, 46);
                    }
                    else {
                        // Start the autocomplete intent.
                        Intent intent = new Autocomplete.IntentBuilder(
                                AutocompleteActivityMode.FULLSCREEN, fields).build(FootageDetailActivity.this);
                        startActivityForResult(intent, 46);
                    }
                }
            }
        });


        // Saved values are copied in only when non-empty, so the layout's own text stays for
        // fields never filled. A comment made only of spaces counts as empty.
        if (!fromAddress.isEmpty()) {
            mFrom.setText(fromAddress);
        }
        if (!comment.trim().isEmpty()) {
            commentsValue.setText(comment);
        }
        if (!toAddress.isEmpty()) {
            mTo.setText(toAddress);
        }

        // The saved length is shown through BigDecimal without trailing zeros; for example 100.0
        // gives the text "100.0", which becomes 1E+2 after stripping and is shown as "100". A
        // value of 12.5 stays "12.5".
        if (footageInstalledLength != 0.0) {
            if ((String.valueOf(footageInstalledLength).equalsIgnoreCase("0.0")) || (String.valueOf(footageInstalledLength).equalsIgnoreCase("0.00"))) {
                footageOfMainInstalledValue.setText("0");
            } else {
                footageOfMainInstalledValue.setText(new BigDecimal(String.valueOf(footageInstalledLength)).stripTrailingZeros().toPlainString());
            }
        }

        // The activity itself handles these three clicks and the length value; see onClick.
        addPatchBtn.setOnClickListener(this);
        patchInfo_layout.setOnClickListener(this);
        commentsLayout.setOnClickListener(this);

        setCustomTypeFace();


    }

    /**
     * Runs on first display and each time a patch screen returns. It rebuilds the patch rows and a
     * patchID-to-patch map from the shared patchArray, so patches added or edited elsewhere appear
     * here. It also resets the list to the collapsed state flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        patchList = false;
        // Clearing first keeps the rows from being duplicated across repeated resumes.
        resultsInPav.clear();


        JSONObject patch = new JSONObject();

        for (int i = 0; i < InPavmentInfoActivity.patchArray.length(); i++) {
            try {
                // Each entry needs patchID, patchType and dateCreated. If any of these is missing,
                // getString throws JSONException before the add, so that entry is left out of the
                // rows and the map while the others are still processed.
                InspectionData data = new InspectionData(InPavmentInfoActivity.patchArray.getJSONObject(i).getString("patchID").toString()
                        , InPavmentInfoActivity.patchArray.getJSONObject(i).getString("patchType").toString(),
                        InPavmentInfoActivity.patchArray.getJSONObject(i).getString("dateCreated").toString());
                resultsInPav.add(data);
                inspectionDataArrayList = resultsInPav;
                // Keyed by patchID, so two entries with the same id leave only the later one in
                // the map, though both still get a row.
                patch.put(InPavmentInfoActivity.patchArray.getJSONObject(i).getString("patchID"), InPavmentInfoActivity.patchArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Builds a fresh snapshot from what the views show now. The length text is parsed with
        // Double.valueOf, which works because the value view is only ever set to "0", an empty
        // string or BigDecimal plain text.
        pa = new JSONObject();


        try {
            if (!footageOfMainInstalledValue.getText().toString().trim().isEmpty()) {
                pa.put("footageInstalledLength", Double.valueOf(footageOfMainInstalledValue.getText().toString()));
            } else {
                pa.put("footageInstalledLength", 0);
            }
            pa.put("fromAddress", mFrom.getText().toString());

            pa.put("footageComments", commentsValue.getText().toString());
            pa.put("toAddress", mTo.getText().toString());
            pa.put("patchInfo", patch);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stays null when patchArray has never had a valid entry, in which case no adapter is set
        // and the list stays empty.
        if (inspectionDataArrayList != null) {
            patchInspectionAdapter = new PatchAdapter(this, R.layout.inspetion_item_view, inspectionDataArrayList);
            addPatchNonScrollListView.setAdapter(patchInspectionAdapter);
            patchInspectionAdapter.notifyDataSetChanged();
        }

        // The listener captures the map built in this onResume call, so a row click reads the
        // patch data as of the last resume.
        addPatchNonScrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                patchID = inspectionDataArrayList.get(i).getJobId();

                // Rows of type "In Pavement", matched without regard to case, open the in-pavement
                // screen. Every other type opens the off-pavement screen.
                if (inspectionDataArrayList.get(i).getPatchType().equalsIgnoreCase("In Pavement")) {
                    Intent intent = new Intent(FootageDetailActivity.this, InPavmentInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // An empty patchID skips the extras, so the target screen opens with no patch
                    // selected.
                    if (!patchID.isEmpty()) {
                        intent.putExtra("patchID", patchID);
                        intent.putExtra("patchPosition", i);
                        intent.putExtra("patchType", inspectionDataArrayList.get(i).getPatchType());
                    }
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(FootageDetailActivity.this, OffPavementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (!patchID.isEmpty()) {
                        // The off-pavement screen reads its values from this static object, so it
                        // is replaced with a fresh one and filled from the tapped patch before the
                        // screen starts.
                        OffPavementInfoActivity.offPavObject = new JSONObject();
                        intent.putExtra("patchID", patchID);
                        intent.putExtra("patchPosition", i);
                        intent.putExtra("patchType", inspectionDataArrayList.get(i).getPatchType());
                        try {
                            // Copies up to thirty keys, Length, Width, Depth, Area and Volume for
                            // each of concrete, gravel, lawn, brick, other and road shoulder,
                            // parsing each stored string as a double. Keys the patch lacks are
                            // skipped. The first value that fails to parse ends the copy for every
                            // key after it, because the single catch below swallows the exception.
                            if (patch.getJSONObject(patchID).has("concreteLength"))
                                OffPavementInfoActivity.offPavObject.put("concreteLength", Double.valueOf(patch.getJSONObject(patchID).getString("concreteLength")));
                            if (patch.getJSONObject(patchID).has("concreteWidth"))
                                OffPavementInfoActivity.offPavObject.put("concreteWidth", Double.valueOf(patch.getJSONObject(patchID).getString("concreteWidth")));
                            if (patch.getJSONObject(patchID).has("concreteDepth"))
                                OffPavementInfoActivity.offPavObject.put("concreteDepth", Double.valueOf(patch.getJSONObject(patchID).getString("concreteDepth")));
                            if (patch.getJSONObject(patchID).has("concreteArea"))
                                OffPavementInfoActivity.offPavObject.put("concreteArea", Double.valueOf(patch.getJSONObject(patchID).getString("concreteArea")));
                            if (patch.getJSONObject(patchID).has("concreteVolume"))
                                OffPavementInfoActivity.offPavObject.put("concreteVolume", Double.valueOf(patch.getJSONObject(patchID).getString("concreteVolume")));
                            if (patch.getJSONObject(patchID).has("gravelLength"))
                                OffPavementInfoActivity.offPavObject.put("gravelLength", Double.valueOf(patch.getJSONObject(patchID).getString("gravelLength")));
                            if (patch.getJSONObject(patchID).has("gravelWidth"))
                                OffPavementInfoActivity.offPavObject.put("gravelWidth", Double.valueOf(patch.getJSONObject(patchID).getString("gravelWidth")));
                            if (patch.getJSONObject(patchID).has("gravelDepth"))
                                OffPavementInfoActivity.offPavObject.put("gravelDepth", Double.valueOf(patch.getJSONObject(patchID).getString("gravelDepth")));
                            if (patch.getJSONObject(patchID).has("gravelArea"))
                                OffPavementInfoActivity.offPavObject.put("gravelArea", Double.valueOf(patch.getJSONObject(patchID).getString("gravelArea")));
                            if (patch.getJSONObject(patchID).has("gravelVolume"))
                                OffPavementInfoActivity.offPavObject.put("gravelVolume", Double.valueOf(patch.getJSONObject(patchID).getString("gravelVolume")));
                            if (patch.getJSONObject(patchID).has("lawnLength"))
                                OffPavementInfoActivity.offPavObject.put("lawnLength", Double.valueOf(patch.getJSONObject(patchID).getString("lawnLength")));
                            if (patch.getJSONObject(patchID).has("lawnWidth"))
                                OffPavementInfoActivity.offPavObject.put("lawnWidth", Double.valueOf(patch.getJSONObject(patchID).getString("lawnWidth")));
                            if (patch.getJSONObject(patchID).has("lawnDepth"))
                                OffPavementInfoActivity.offPavObject.put("lawnDepth", Double.valueOf(patch.getJSONObject(patchID).getString("lawnDepth")));
                            if (patch.getJSONObject(patchID).has("lawnArea"))
                                OffPavementInfoActivity.offPavObject.put("lawnArea", Double.valueOf(patch.getJSONObject(patchID).getString("lawnArea")));
                            if (patch.getJSONObject(patchID).has("lawnVolume"))
                                OffPavementInfoActivity.offPavObject.put("lawnVolume", Double.valueOf(patch.getJSONObject(patchID).getString("lawnVolume")));
                            if (patch.getJSONObject(patchID).has("brickLength"))
                                OffPavementInfoActivity.offPavObject.put("brickLength", Double.valueOf(patch.getJSONObject(patchID).getString("brickLength")));
                            if (patch.getJSONObject(patchID).has("brickWidth"))
                                OffPavementInfoActivity.offPavObject.put("brickWidth", Double.valueOf(patch.getJSONObject(patchID).getString("brickWidth")));
                            if (patch.getJSONObject(patchID).has("brickDepth"))
                                OffPavementInfoActivity.offPavObject.put("brickDepth", Double.valueOf(patch.getJSONObject(patchID).getString("brickDepth")));
                            if (patch.getJSONObject(patchID).has("brickArea"))
                                OffPavementInfoActivity.offPavObject.put("brickArea", Double.valueOf(patch.getJSONObject(patchID).getString("brickArea")));
                            if (patch.getJSONObject(patchID).has("brickVolume"))
                                OffPavementInfoActivity.offPavObject.put("brickVolume", Double.valueOf(patch.getJSONObject(patchID).getString("brickVolume")));
                            if (patch.getJSONObject(patchID).has("otherLength"))
                                OffPavementInfoActivity.offPavObject.put("otherLength", Double.valueOf(patch.getJSONObject(patchID).getString("otherLength")));
                            if (patch.getJSONObject(patchID).has("otherWidth"))
                                OffPavementInfoActivity.offPavObject.put("otherWidth", Double.valueOf(patch.getJSONObject(patchID).getString("otherWidth")));
                            if (patch.getJSONObject(patchID).has("otherDepth"))
                                OffPavementInfoActivity.offPavObject.put("otherDepth", Double.valueOf(patch.getJSONObject(patchID).getString("otherDepth")));
                            if (patch.getJSONObject(patchID).has("otherArea"))
                                OffPavementInfoActivity.offPavObject.put("otherArea", Double.valueOf(patch.getJSONObject(patchID).getString("otherArea")));
                            if (patch.getJSONObject(patchID).has("otherVolume"))
                                OffPavementInfoActivity.offPavObject.put("otherVolume", Double.valueOf(patch.getJSONObject(patchID).getString("otherVolume")));
                            if (patch.getJSONObject(patchID).has("roadShoulderLength"))
                                OffPavementInfoActivity.offPavObject.put("roadShoulderLength", Double.valueOf(patch.getJSONObject(patchID).getString("roadShoulderLength")));
                            if (patch.getJSONObject(patchID).has("roadShoulderWidth"))
                                OffPavementInfoActivity.offPavObject.put("roadShoulderWidth", Double.valueOf(patch.getJSONObject(patchID).getString("roadShoulderWidth")));
                            if (patch.getJSONObject(patchID).has("roadShoulderDepth"))
                                OffPavementInfoActivity.offPavObject.put("roadShoulderDepth", Double.valueOf(patch.getJSONObject(patchID).getString("roadShoulderDepth")));
                            if (patch.getJSONObject(patchID).has("roadShoulderArea"))
                                OffPavementInfoActivity.offPavObject.put("roadShoulderArea", Double.valueOf(patch.getJSONObject(patchID).getString("roadShoulderArea")));
                            if (patch.getJSONObject(patchID).has("roadShoulderVolume"))
                                OffPavementInfoActivity.offPavObject.put("roadShoulderVolume", Double.valueOf(patch.getJSONObject(patchID).getString("roadShoulderVolume")));
                        } catch (Exception e) {

                        }
                    }
                    // The screen opens even when the copy stopped early, with whatever keys were
                    // copied so far.
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * Applies the Avenir font loaded in onCreate to every label and value view; it must run after
     * all these views are bound.
     */
    public void setCustomTypeFace() {
        commentsValue.setTypeface(typeface);
        commentsLabel.setTypeface(typeface);

        addRangeLabel.setTypeface(typeface);

        patchHeaderLabel.setTypeface(typeface);

        addressRange.setTypeface(typeface);
        from.setTypeface(typeface);

        to.setTypeface(typeface);


        mFrom.setTypeface(typeface);
        mTo.setTypeface(typeface);


        footageOfMainInstalledValue.setTypeface(typeface);
        footageOfMainInstalledLabel.setTypeface(typeface);

        addPatchLabel.setTypeface(typeface);
    }

    /**
     * Replaces the action bar with a custom title layout that shows only the title text. The save
     * and back buttons are inflated and styled but hidden, so a visible button would have to be
     * turned on here.
     */
    public void setActionBar() {
        LayoutInflater mInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View titleBarView = mInflater.inflate(R.layout.custom_titlebarnew, null);
        ActionBar mActionBar = getActionBar();
        TextView title = (TextView) titleBarView.findViewById(R.id.title);
        title.setTypeface(typeface);
        title.setText("Footage and Patch Details");
        title.setVisibility(View.VISIBLE);

        Button save = (Button) titleBarView.findViewById(R.id.nextBtn);
        save.setTypeface(typeface);
        save.setVisibility(View.INVISIBLE);

        Button back = (Button) titleBarView.findViewById(R.id.cancelBtn);
        back.setText("Back");
        back.setTypeface(typeface);
        back.setVisibility(View.INVISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(titleBarView);
    }

    /**
     * Saves the view contents into the static fields, rebuilds the patch map and publishes the
     * refreshed pa as footageDetails before the activity closes. The next onCreate restores these
     * values.
     */
    @Override
    public void onBackPressed() {

        fromAddress = mFrom.getText().toString();
        toAddress = mTo.getText().toString();
        comment = commentsValue.getText().toString();
        // An empty length view leaves the previous static value in place instead of resetting it
        // to zero.
        if (!footageOfMainInstalledValue.getText().toString().isEmpty())
            footageInstalledLength = Double.valueOf(footageOfMainInstalledValue.getText().toString());

        JSONObject patch = new JSONObject();
        // Rows are appended to resultsInPav without clearing it first. The map is rebuilt from
        // scratch, so patchInfo only reflects the current patchArray.
        for (int i = 0; i < InPavmentInfoActivity.patchArray.length(); i++) {
            try {
                InspectionData data = new InspectionData(InPavmentInfoActivity.patchArray.getJSONObject(i).getString("patchID").toString()
                        , InPavmentInfoActivity.patchArray.getJSONObject(i).getString("patchType").toString(),
                        InPavmentInfoActivity.patchArray.getJSONObject(i).getString("dateCreated").toString());
                resultsInPav.add(data);
                inspectionDataArrayList = resultsInPav;
                patch.put(InPavmentInfoActivity.patchArray.getJSONObject(i).getString("patchID"), InPavmentInfoActivity.patchArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        // Refreshes the same pa object made in onResume, overwriting its five keys with the
        // current values.
        try {
            if (!footageOfMainInstalledValue.getText().toString().trim().isEmpty()) {
                pa.put("footageInstalledLength", Double.valueOf(footageOfMainInstalledValue.getText().toString()));
            } else {
                pa.put("footageInstalledLength", 0);
            }
            pa.put("fromAddress", mFrom.getText().toString());

            pa.put("footageComments", commentsValue.getText().toString());
            pa.put("toAddress", mTo.getText().toString());
            pa.put("patchInfo", patch);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // footageDetails refers to pa itself, not a copy.
        footageDetails = pa;
        super.onBackPressed();
    }

    /**
     * Dispatches clicks by view id: the add-patch button, the comments row, the installed-length
     * value and the patch header.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addPatchBtn:
                CreateAlertDialogWithRadioButtonGroup();
                break;
            // Opens a bottom-anchored note dialog seeded with the saved comment. The text box is
            // disabled when editing is not allowed, but Done still writes its contents back.
            case R.id.commentsLayout:

                final Dialog dialog1 = new Dialog(this, R.style.Theme_Dialog);
                LayoutInflater inflater3 = LayoutInflater.from(this);
                View view2 = inflater3.inflate(R.layout.add_note_popup, null);

                TextView heading = (TextView) view2.findViewById(R.id.heading);
                heading.setText("Comments");
                heading.setTypeface(typeface);

                Button done = (Button) view2.findViewById(R.id.closeBtn);
                done.setTypeface(typeface);

                final EditText noteText = (EditText) view2.findViewById(R.id.noteText);
                if (canEdit) {
                    noteText.setEnabled(true);
                } else {
                    noteText.setEnabled(false);
                }
                noteText.setHint("Add Comments");
                noteText.setTypeface(typeface);
                noteText.setHorizontallyScrolling(false);
                noteText.setMaxLines(Integer.MAX_VALUE);
                if (!comment.isEmpty()) {
                    noteText.setText(comment);
                }
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The trimmed text goes to both the view and the static comment, so the
                        // dialog and the next onCreate see the same value.
                        commentsValue.setText(noteText.getText().toString().trim());
                        comment = noteText.getText().toString().trim();
                        dialog1.cancel();
                    }
                });

                WindowManager.LayoutParams layoutParams = dialog1.getWindow().getAttributes();
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog1.setContentView(view2);
                dialog1.getWindow().setGravity(Gravity.BOTTOM);
                dialog1.show();


                break;

            // The length dialog opens only in edit mode; the current text is passed in to pre-fill
            // it.
            case R.id.footageOfMainInstalledValue:
                if (canEdit) {
                    ShowDialog("Total Installed " + fieldType.toLowerCase(), "NUMERIC", footageOfMainInstalledValue.getText().toString().trim(), "ft");
                }
                break;


            // Shows or hides the patch list on each tap, keeping patchList in step with the
            // visibility.
            case R.id.patchInfo_layout:
                if (patchList == false) {
                    addPatchNonScrollListView.setVisibility(View.VISIBLE);
                    patchList = true;
                } else {
                    addPatchNonScrollListView.setVisibility(View.GONE);
                    patchList = false;
                }

                break;
        }
    }

    /**
     * Shows a modal, non-cancelable patch-type chooser. OK opens the screen for a new patch
     * without a patchID extra; only Cancel or OK closes it.
     */
    public void CreateAlertDialogWithRadioButtonGroup() {

        final Dialog dialogT = new Dialog(this, R.style.MyAlertDialogStyle);
        LayoutInflater inflater3 = LayoutInflater.from(this);
        View view2 = inflater3.inflate(R.layout.select_patch_type, null);
        TextView title = (TextView) view2.findViewById(R.id.title);
        title.setTypeface(typeface);
        Button cancel = (Button) view2.findViewById(R.id.cancleBtn);
        cancel.setTypeface(typeface);
        Button ok = (Button) view2.findViewById(R.id.okBtn);
        ok.setTypeface(typeface);

        final RadioButton inPav = (RadioButton) view2.findViewById(R.id.inPavBtn);
        inPav.setTypeface(typeface);
        final RadioButton offPav = (RadioButton) view2.findViewById(R.id.offPavBtn);
        offPav.setTypeface(typeface);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any state other than in-pavement being checked, including no selection, takes
                // the off-pavement branch.
                if (inPav.isChecked()) {
                    Intent intent = new Intent(FootageDetailActivity.this, InPavmentInfoActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialogT.dismiss();
                } else {
                    Intent intent = new Intent(FootageDetailActivity.this, OffPavementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The off-pavement screen starts from an empty shared object, so no values
                    // from a patch viewed earlier carry over into the new one.
                    OffPavementInfoActivity.offPavObject = null;
                    OffPavementInfoActivity.offPavObject = new JSONObject();
                    startActivity(intent);
                    dialogT.dismiss();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogT.dismiss();
            }
        });


        dialogT.setContentView(view2);
        dialogT.getWindow().setGravity(Gravity.CENTER);
        dialogT.setCancelable(false);
        dialogT.show();
    }

    /**
     * Shows a full-screen dialog for entering the total installed length. Pressing Done or Enter
     * on the keyboard, or tapping OK, writes the normalised value into
     * footageOfMainInstalledValue. Only title, type and value affect what is shown here.
     */
    private void ShowDialog(String title, String type, String value, String units) {

        final DecimalFormat dformat = new DecimalFormat("0.00");

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        LayoutInflater inflater3 = LayoutInflater.from(this);
        View view2 = inflater3.inflate(R.layout.values_dialog, null);
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(view2);

        TextView heading = (TextView) dialog.findViewById(R.id.dialogTitle);
        heading.setText("Enter Value");

        heading.setTypeface(typeface);
        final EditText inputValues = (EditText) dialog.findViewById(R.id.inputValues);
        final TextView unitValue = (TextView) dialog.findViewById(R.id.unitValue);
        if (canEdit) {
            inputValues.setEnabled(true);
        } else {
            inputValues.setEnabled(false);
        }

        final InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // In edit mode the soft keyboard is forced open and the input takes focus, so typing can
        // start at once.
        if (canEdit) {
            if (mgr != null)
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            inputValues.requestFocus();
        }


        // The cursor is placed after the pre-filled text so the user can append or delete from the
        // end.
        if (!value.isEmpty()) {
            inputValues.setText(value);
            inputValues.setSelection(inputValues.getText().toString().length());
        }
        inputValues.setVisibility(View.VISIBLE);

        TextView label = (TextView) dialog.findViewById(R.id.label);
        label.setText(title);
        label.setTypeface(typeface, Typeface.BOLD);
        if (canEdit) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // Numeric mode accepts only digits and a point. A DecimalDigitsInputFilter with the
        // arguments 9 and 2 also limits what can be typed. The cursor is moved to the end again
        // after the new input rules are set.
        if (type.contains("NUMERIC")) {
            inputValues.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            inputValues.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            inputValues.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9, 2)});
            inputValues.setSelection(inputValues.getText().toString().length());
        }

        final TextView ok = (TextView) dialog.findViewById(R.id.resetBtn);

        // The OK control is hidden in read-only mode, leaving only the disabled field on view.
        if (canEdit) {
            ok.setVisibility(View.VISIBLE);
        } else {
            ok.setVisibility(View.INVISIBLE);

        }

        ok.setTypeface(typeface);
        // Lets the keyboard's Done action or an Enter key event commit the value, just as the OK
        // control does.
        inputValues.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    // Literal zero strings show as "0". Other input goes through BigDecimal
                    // without trailing zeros, e.g. "5.50" becomes "5.5". Empty text or a lone "."
                    // clears the value.
                    if ((inputValues.getText().toString().equalsIgnoreCase("0.0")) || (inputValues.getText().toString().equalsIgnoreCase("0.00")) ) {
                        footageOfMainInstalledValue.setText("0");

                    } else {
                        try {
                            footageOfMainInstalledValue.setText(new BigDecimal(inputValues.getText().toString()).stripTrailingZeros().toPlainString());
                        } catch (NumberFormatException e) {
                            footageOfMainInstalledValue.setText("");
                        }
                    }

                    // The keyboard is hidden before the dialog closes, since it was forced open in
                    // edit mode.
                    mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);

                    dialog.dismiss();


                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs after the value is saved.
                return false;
            }
        });


        // Same conversion as the keyboard path: "0.0" or "0.00" shows "0", "7.250" shows "7.25",
        // and empty or unparsable text such as "." clears the value.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ((inputValues.getText().toString().equalsIgnoreCase("0.0")) || (inputValues.getText().toString().equalsIgnoreCase("0.00"))) {
                    footageOfMainInstalledValue.setText("0");

                } else {
                    try {
                        footageOfMainInstalledValue.setText(new BigDecimal(inputValues.getText().toString()).stripTrailingZeros().toPlainString());
                    } catch (NumberFormatException e) {
                        footageOfMainInstalledValue.setText("");
                    }
                }

                mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);
                dialog.dismiss();


            }

        });
        dialog.show();
    }

    /**
     * Routes Places autocomplete results by request code: 45 fills the start address and 46 the
     * end address. A cancelled or failed pick leaves the field's text as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 45) {
            if (resultCode == RESULT_OK) {
                // Only LAT_LNG and ADDRESS were requested, and the address alone is shown; the
                // coordinates are not kept.
                Place place = Autocomplete.getPlaceFromIntent(data);
                mFrom.setText(place.getAddress());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
            }
        }
        if (requestCode == 46) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                mTo.setText(place.getAddress());

            }
            else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
            }

        }
    }
}
