/*
 * Lets a user report a deficiency on a job. onCreate first resets the shared photo state in Global
 * and GlobalData, then reads job details from the launching intent and wires the level buttons,
 * type spinner, segmented groups and camera icon, which all write into the activity's fields.
 * Photos are taken and reviewed in other activities and come back through
 * Global.showDefeciency_images_array and Global.bitmapDeficiency, which onResume reads to show the
 * thumbnail and the photo count. The Submit button runs submitReport: it checks the form, builds
 * one JSON record from the fields, the location globals and the photo list, and writes it to
 * Firebase under deficiencies/<ticketID>. setFileToUpload then sends the photos marked "new" to S3
 * through the TransferUtility that amazonS3Setup builds at the start of onCreate.
 */
package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.adapter.MySpinnerAdapter;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields that onCreate and the listeners set and submitReport reads once.
 * Until the user changes them, the defaults are level 3, type Safety and work stop true.
 */
public class ReportDeficiencyActivity extends PermissionActivity {
    TextView Contractor_name, submit, cancel, jobNumber, jobTypeLabel;
    EditText editDescription;

    public static ArrayList<Object> selectedCrewLeader = new ArrayList<Object>();
    String selectedCrewLeaderName;
    /**
     * This object is reused across submit attempts; put overwrites the same five keys each time,
     * so repeated taps never add extra fields.
     */
    JSONObject crewLeaderObject = new JSONObject();
    String parentID;

    // Firebase Variables
    FirebaseDatabase database;
    /**
     * Rooted at the account key inside the database named by preferences; submitReport writes each
     * report as a child of it.
     */
    DatabaseReference firebaseUserDataReference;

    EditText crew_name_view;
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    /**
     * Only ever set to false in the shown code, so the camera icon always opens ViewImagesActivity
     * with isEditActive true, never ViewAllImagesActivity.
     */
    boolean isEditable = false;
    TransferUtility transferUtility;
    AmazonS3 s3;
    ImageView camera_icon, image1, image2, image3, image4, level1, level2, level3;

    String descriptionText, jobType;
    /**
     * Severity 1 to 3, set by the three level buttons; it stays 3 if none is tapped.
     */
    int deficiencyLevel = 3;
    /**
     * Both the spinner and the first segmented group write this value, so whichever changed last
     * decides the submitted type.
     */
    String deficiencyType = "Safety";
    /**
     * Read with Boolean.valueOf at submit, which ignores case: the default "True" and the group's
     * "true" both give true, and "false" gives false.
     */
    String workStatus = "True";
    TextView date_time, jobNumberView, jobTypeValue, address, numberOfPhotos, levelText1, levelText2, levelText3;
    /**
     * Job details come from the intent extras. ticketID is created fresh by submitReport and then
     * names the Firebase node, parentID and the local image rows.
     */
    String ticketID, existingJobID = null, existingjobName = null, existingjobType = null, existingContractorName = null, completeJSON = null, existingjobNumber = null;
    Spinner def_type_view;
    DatabaseHelper myDb;
    LinearLayout imageLayout;
    SegmentedGroup segmentedGroup;
    SegmentedGroup segmentedGroup1;
    /**
     * Spinner choices in display order; onCreate appends all five to this per-instance list, and
     * the adapter shows them.
     */
    public ArrayList<String> mDeficiencyTypes = new ArrayList<String>();

    /**
     * The order of steps matters: the S3 client is built and the shared photo lists are cleared
     * before any view work, so a new report never starts with another report's photos and the
     * uploader exists before Submit can be pressed.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_deficiency);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        amazonS3Setup(this);
        Global.bitmapDeficiency = null;
        myDb = new DatabaseHelper(this);
        Global.mImageInspections = false;
        if (Global.showDefeciency_images_array != null)
            Global.showDefeciency_images_array.clear();
        // Together with the null bitmap above, clearing both shared lists makes onResume show "0
        // Photos" until the camera flow adds some.
        Global.defeciency_images_array.clear();
        GlobalData.showAllImagesDefeciency = false;
        GlobalData.showAllImagesInspections = false;
        isEditable = false;
        mDeficiencyTypes.add("Safety");
        mDeficiencyTypes.add("Material");
        mDeficiencyTypes.add("Housekeeping");
        mDeficiencyTypes.add("Procedure");
        mDeficiencyTypes.add("Other");
        numberOfPhotos = (TextView) findViewById(R.id.textView2);

        // Extras are optional and each key is copied only when present, so a missing key leaves
        // its field null. A null job type later hides its view.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The job ID comes from the "ticket" extra, else from GlobalData.jobID. The check
            // after this block covers launches with no extras at all. submitReport itself writes
            // GlobalData.jobID as jobId.
            if (extras.getString("ticket") != null) {
                existingJobID = extras.getString("ticket");
            } else if (GlobalData.jobID != null) {
                existingJobID = GlobalData.jobID;
            }
            Log.d("deftickietid", "onCreate: "+existingJobID);
            if (extras.getString("jobName") != null) {
                existingjobName = extras.getString("jobName");
            }
            if (extras.getString("jobNumber") != null) {
                existingjobNumber = extras.getString("jobNumber");
            }
            if (extras.getString("jobType") != null) {
                existingjobType = extras.getString("jobType");
            }
            if (extras.getString("contractorFirmName") != null) {
                existingContractorName = extras.getString("contractorFirmName");
            }
            if (extras.getString("completeJSON") != null) {
                completeJSON = extras.getString("completeJSON");
            }
        }
        if (existingJobID == null && GlobalData.jobID != null) {
            existingJobID = GlobalData.jobID;
        }
        // These preferences supply the database name, account key, bucket, and the user's phone,
        // ID, email and name used in the submitted record.
        String preferencesName = getString(R.string.preference_file_key);
        sharedPref = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        setActionBar();
        Log.i("currentLocation==", "" + Global.currentLocation);
        if (Global.images_array != null)
            Global.images_array.clear();
        camera_icon = (ImageView) findViewById(R.id.camera_icon);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);


        if (Global.images_array != null && Global.images_array.size() > 0) {
            imageLayout.setVisibility(View.VISIBLE);
        }
        database = FirebaseDatabase.getInstance();
        firebaseUserDataReference = database.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));

        segmentedGroup = (SegmentedGroup) findViewById(R.id.prioritySegment);
        segmentedGroup1 = (SegmentedGroup) findViewById(R.id.prioritySegment2);
        jobTypeLabel = (TextView) findViewById(R.id.jobType);
        jobTypeValue = (TextView) findViewById(R.id.jobTypeEdit);
        address = (TextView) findViewById(R.id.jobNameEdit);

        jobNumber = (TextView) findViewById(R.id.jobnumber);
        jobNumberView = (TextView) findViewById(R.id.jobNumberEdit);
        crew_name_view = (EditText) findViewById(R.id.crew_name_view);
        // The job number from the extras is replaced by DetailViewActivity.jobNum. When that is
        // null, the view is hidden and submitReport passes null, which leaves jobNumber out of the
        // record.
        existingjobNumber = DetailViewActivity.jobNum;
        if(DetailViewActivity.jobNum!=null){
            jobNumberView.setText(DetailViewActivity.jobNum);
        }else {
            jobNumberView.setVisibility(View.INVISIBLE);
        }
        def_type_view = (Spinner) findViewById(R.id.def_type_view);
        date_time = (TextView) findViewById(R.id.date_time);
        Contractor_name = (TextView) findViewById(R.id.Contractor_name);
        level1 = (ImageView) findViewById(R.id.level_1);
        level2 = (ImageView) findViewById(R.id.level_2);
        level3 = (ImageView) findViewById(R.id.level_3);
        address.setText(existingjobName);
        if(existingjobType!=null){
            jobTypeValue.setText(existingjobType);
        }else {
            jobTypeValue.setVisibility(View.INVISIBLE);
        }
        Contractor_name.setText(existingContractorName);

        // The displayed time is the moment the screen opened, formatted with a zone offset and
        // passed through Global.convertDate. The record itself uses UTC timestamps taken at
        // submit.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
        Date date = new Date();
        date_time.setText(Global.convertDate(sdf2.format(date)));
        levelText1 = (TextView) findViewById(R.id.text_level_1);
        levelText2 = (TextView) findViewById(R.id.text_level_2);
        levelText3 = (TextView) findViewById(R.id.text_level_3);
        MySpinnerAdapter adapter = new MySpinnerAdapter(this, android.R.layout.simple_spinner_item, mDeficiencyTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        def_type_view.setAdapter(adapter);

        // Android fires onItemSelected for a spinner's initial selection once it is laid out, so
        // deficiencyType becomes the first item, Safety, even without a tap.
        def_type_view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                deficiencyType = def_type_view.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Each level button highlights itself, greys the other two images and their labels, and
        // sets deficiencyLevel. Level 1 shows red and stores 1, level 2 shows yellow and stores 2,
        // and level 3 shows blue and stores 3.
        level1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                level1.setImageResource(R.drawable.deficiency_button_red);
                level2.setImageResource(R.drawable.report_button_deactive);
                level3.setImageResource(R.drawable.report_button_deactive);
                levelText1.setTextColor(getResources().getColor(R.color.white));
                levelText2.setTextColor(getResources().getColor(R.color.lightGrey));
                levelText3.setTextColor(getResources().getColor(R.color.lightGrey));
                deficiencyLevel = 1;
            }
        });

        level2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                level1.setImageResource(R.drawable.report_button_deactive);
                level3.setImageResource(R.drawable.report_button_deactive);
                level2.setImageResource(R.drawable.deficiency_button_yellow);
                levelText2.setTextColor(getResources().getColor(R.color.white));
                levelText1.setTextColor(getResources().getColor(R.color.lightGrey));
                levelText3.setTextColor(getResources().getColor(R.color.lightGrey));
                deficiencyLevel = 2;
            }
        });
        level3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                level1.setImageResource(R.drawable.report_button_deactive);
                level2.setImageResource(R.drawable.report_button_deactive);
                level3.setImageResource(R.drawable.deficiency_button_blue);
                levelText3.setTextColor(getResources().getColor(R.color.white));
                levelText1.setTextColor(getResources().getColor(R.color.lightGrey));
                levelText2.setTextColor(getResources().getColor(R.color.lightGrey));
                deficiencyLevel = 3;
            }
        });

        editDescription = (EditText) findViewById(R.id.description_text);
        // Maps the five radio IDs to the same names the spinner offers; any other ID leaves
        // deficiencyType unchanged.
        segmentedGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.priority1:
                                deficiencyType = "Safety";
                                break;
                            case R.id.priority2:
                                deficiencyType = "Material";
                                break;
                            case R.id.priority3:
                                deficiencyType = "Housekeeping";
                                break;
                            case R.id.priority4:
                                deficiencyType = "Procedure";
                                break;
                            case R.id.priority5:
                                deficiencyType = "Other";
                                break;
                            default:
                                break;

                        }
                    }
                });
        // Stores the work-stop answer as text for submitReport to parse; any other ID leaves it
        // unchanged.
        segmentedGroup1.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.priority21:
                                workStatus = "true";
                                break;
                            case R.id.priority22:
                                workStatus = "false";
                                break;
                            default:
                                break;

                        }
                    }
                });

        // If there is a thumbnail bitmap, or the photo list is not empty, the icon opens a viewer;
        // otherwise it opens the camera.
        camera_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global.bitmapDeficiency != null) {
                    if (isEditable) {
                        Intent intent = new Intent(ReportDeficiencyActivity.this, ViewAllImagesActivity.class);
                        intent.putExtra("isEditActive", false);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ReportDeficiencyActivity.this, ViewImagesActivity.class);
                        intent.putExtra("isEditActive", true);
                        startActivity(intent);
                    }
                } else {
                    Log.i("QAManagerAndroid", "thumbnailURL59999999999 " + Global.showDefeciency_images_array.size());
                    // With no photos yet, this sets ReviewPhotosActivity.isNextClicked and opens
                    // AndroidCameraApi with the "defi" extra and empty targeted and quality
                    // extras.
                    if (Global.showDefeciency_images_array.size() == 0) {
                        ReviewPhotosActivity.isNextClicked = true;
                        Intent intent = new Intent(ReportDeficiencyActivity.this, AndroidCameraApi.class);
                        intent.putExtra("targeted", "");
                        intent.putExtra("quality", "");
                        intent.putExtra("defi", "defi");
                        startActivity(intent);
                    } else {
                        if (isEditable) {
                            Intent intent = new Intent(ReportDeficiencyActivity.this, ViewAllImagesActivity.class);
                            intent.putExtra("isEditActive", false);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ReportDeficiencyActivity.this, ViewImagesActivity.class);
                            intent.putExtra("isEditActive", true);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the default action bar title with custom_titlebarnew. Its next button is relabelled
     * Submit and runs submitReport; its cancel button closes the screen without saving anything.
     */
    public void setActionBar() {
        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.custom_titlebarnew, null);
        ActionBar mActionBar = getActionBar();
        final TextView titleTextview = (TextView) mCustomView.findViewById(R.id.title);
        titleTextview.setText("Report Deficiency");
        Button nextButton = (Button) mCustomView.findViewById(R.id.nextBtn);
        nextButton.setText("Submit");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();

            }
        });
        Button cancelButton = (Button) mCustomView.findViewById(R.id.cancelBtn);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView);
    }


    /**
     * Runs on each return from the camera or viewer screens, so the icon and count reflect what
     * those screens left in the shared globals.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Global.bitmapDeficiency != null) {
            // Rounds the shared bitmap with corner radius 50 and stores the result back in Global,
            // so other screens see the rounded version.
            Global.bitmapDeficiency = ImageConverter.getRoundedCornerBitmap(Global.bitmapDeficiency, 50);
            camera_icon.setImageBitmap(Global.bitmapDeficiency);
            // The count is the size of the shared list, so three photos show "3 Photos". With no
            // bitmap, the text is "0 Photos" whatever the list holds.
            numberOfPhotos.setText(Global.showDefeciency_images_array.size() + " Photos");
        } else {
            camera_icon.setImageResource(R.mipmap.camera);
            numberOfPhotos.setText("0 Photos");
        }

    }

    /**
     * The checks run in a fixed order: photos, then crew leader, then description. Each failure
     * shows its own toast and saves nothing. On success the record is built, converted to a map,
     * written to Firebase, and the new photos are uploaded. A JSONException while building shows
     * an error toast and returns before any write.
     */
    private void submitReport() {
        selectedCrewLeaderName = crew_name_view.getText().toString();
        if (Global.showDefeciency_images_array.size() != 0) {
            if (!selectedCrewLeaderName.isEmpty()) {
                if (!editDescription.getText().toString().isEmpty()) {

                    try {

                        // The crew leader is sent as the typed text in firstName, with blank
                        // email, last name and phone, and userId 0.
                        crewLeaderObject.put("firstName", selectedCrewLeaderName);
                        crewLeaderObject.put("email", "");
                        crewLeaderObject.put("lastName", "");
                        crewLeaderObject.put("phone", "");
                        crewLeaderObject.put("userId", 0);
                    } catch (Exception e) {

                    }
                    // Deficiency data creation
                    JSONObject deficiencyData = new JSONObject();
                    // completeJSON is the job record passed in the extras; if its text does not
                    // parse, control ends in the catch below.
                    try {
                        JSONObject jsonObject = null;
                        if (completeJSON != null) {
                            jsonObject = new JSONObject(completeJSON);
                        }

                        // Each address field comes from the location globals, with "" for any that
                        // is null, so every key is always present.
                        JSONObject address = new JSONObject();
                        if (Global.city != null) {
                            address.put("city", Global.city);
                        } else {
                            address.put("city", "");
                        }
                        if (Global.country != null) {
                            address.put("country", Global.country);
                        } else {
                            address.put("country", "");
                        }
                        if (Global.countryAbbr != null) {
                            address.put("countryShortName", Global.countryAbbr);
                        } else {
                            address.put("countryShortName", "");
                        }
                        if (Global.street != null) {
                            // county and subLocality both take Global.street.
                            address.put("county", Global.street);
                        } else {
                            address.put("county", "");
                        }
                        if (Global.addressString != null) {
                            address.put("resolvedAddress", Global.addressString);
                        } else {
                            address.put("resolvedAddress", "");
                        }
                        // resolvedAddress and userAddress both take Global.addressString.
                        if (Global.addressString != null) {
                            address.put("userAddress", Global.addressString);
                        } else {
                            address.put("userAddress", "");
                        }
                        if (Global.zipCode != null) {
                            address.put("zipcode", Global.zipCode);
                        } else {
                            address.put("zipcode", "");
                        }
                        if (Global.street != null) {
                            address.put("subLocality", Global.street);
                        } else {
                            address.put("subLocality", "");
                        }
                        if (Global.state != null) {
                            address.put("state", Global.state);
                        } else {
                            address.put("state", "");
                        }
                        deficiencyData.put("address", address);


                        // There are three cases. Job JSON with contractorPersonnel copies it as it
                        // is. Job JSON without it leaves the key out. No job JSON sends a
                        // placeholder with blank strings and userId 0.
                        if (jsonObject != null) {
                            if (jsonObject.has("contractorPersonnel")) {
                                deficiencyData.put("contractorPersonnel", jsonObject.getJSONObject("contractorPersonnel"));
                            }
                        } else {
                            JSONObject contractorPersonnelObject = new JSONObject();
                            contractorPersonnelObject.put("email", "");
                            contractorPersonnelObject.put("firstName", "");
                            contractorPersonnelObject.put("isSAT", "");
                            contractorPersonnelObject.put("lastName", "");
                            contractorPersonnelObject.put("oqUrl", "");
                            contractorPersonnelObject.put("organization", "");
                            contractorPersonnelObject.put("phone", "");
                            contractorPersonnelObject.put("userId", 0);
                            deficiencyData.put("contractorPersonnel", contractorPersonnelObject);
                        }

                        // Only name and agencyId are copied. If either is missing, getString or
                        // getInt throws JSONException and the report is abandoned with the error
                        // toast.
                        if (jsonObject != null && jsonObject.has("contractorFirm")) {
                            JSONObject contractorFirm = new JSONObject();
                            contractorFirm.put("name", jsonObject.getJSONObject("contractorFirm").getString("name"));
                            contractorFirm.put("agencyId", jsonObject.getJSONObject("contractorFirm").getInt("agencyId"));
                            deficiencyData.put("contractorFirm", contractorFirm);
                        }

                        deficiencyData.put("crewLeader", crewLeaderObject);

                        SimpleDateFormat sdfOne = new SimpleDateFormat("yyyyMMddHHmmss");
                        Date date = new Date();
                        // The ID is "DEF_" + phone number + "_" + the date and 24-hour time
                        // "yyyyMMddHHmmss". For example, 3:04:05 PM on 2 Jan 2020 with phone
                        // 5551234 gives DEF_5551234_20200102150405.
                        ticketID = "DEF_" + sharedPref.getString("phoneNumber", "") + "_" + sdfOne.format(date);
                        Log.d("deftickietid", "submitReport: "+ticketID);
                        deficiencyData.put("dateCreated", DateTime.now(DateTimeZone.UTC).toString());
                        deficiencyData.put("dateModified", DateTime.now(DateTimeZone.UTC).toString());
                        deficiencyData.put("deficiencyId", ticketID);
                        deficiencyData.put("deficiencyLevel", deficiencyLevel);
                        // An empty type is sent as "" rather than left out.
                        if (deficiencyType != null && !deficiencyType.isEmpty()) {
                            deficiencyData.put("deficiencyType", deficiencyType);
                        } else {
                            deficiencyData.put("deficiencyType", "");
                        }
                        deficiencyData.put("displayTimestamp", DateTime.now(DateTimeZone.UTC).toString());
                        descriptionText = editDescription.getText().toString();
                        // This is always true after the validation above, so the description is
                        // always included.
                        if (descriptionText != null && !descriptionText.isEmpty()) {
                            deficiencyData.put("description", descriptionText);
                        }
                        deficiencyData.put("isActive", true);

                        // org.json's put removes the key when the value is null, so a missing job
                        // ID, name, number or type leaves that key out of the record.
                        deficiencyData.put("jobId", GlobalData.jobID);
                        deficiencyData.put("jobName", existingjobName);
                        deficiencyData.put("jobNumber", existingjobNumber);
                        deficiencyData.put("jobType", existingjobType);

                        // loc is a GeoJSON Point with longitude first, for example [-122.4, 37.8].
                        // Without a current location it falls back to [0, 0].
                        JSONObject lp = new JSONObject();
                        lp.put("type", "Point");
                        JSONArray l2 = new JSONArray();
                        if (Global.currentLocation != null) {
                            l2.put(0, Global.currentLocation.getLongitude());
                            l2.put(1, Global.currentLocation.getLatitude());

                        } else {
                            l2.put(0, 0);
                            l2.put(1, 0);
                        }
                        lp.put("coordinates", l2);

                        deficiencyData.put("loc", lp);

                        deficiencyData.put("schemaVersion", "1.0.0");


                        // The submitter block is filled from the stored preferences, with the
                        // userID preference parsed to an int and the name made from first and last
                        // name joined by a space.
                        JSONObject submittedBy = new JSONObject();
                        submittedBy.put("source", "ANDROID");
                        submittedBy.put("phone", sharedPref.getString("phoneNumber", ""));
                        submittedBy.put("userId", Integer.parseInt(sharedPref.getString("userID", "")));
                        submittedBy.put("email", sharedPref.getString("emailAddress", ""));
                        submittedBy.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
                        submittedBy.put("position", "Supervisor");
                        deficiencyData.put("submittedBy", submittedBy);
                        deficiencyData.put("version", 1);

                        // There is one entry per shared photo, in list order, so images[i] and
                        // setFileToUpload's index i refer to the same photo.
                        JSONArray imagesArray = new JSONArray();
                        for (int i = 0; i < Global.showDefeciency_images_array.size(); i++) {
                            JSONObject images = new JSONObject();
                            JSONObject locationObject = new JSONObject();
                            locationObject.put("type", "Point");
                            JSONArray imagesLocationArray = new JSONArray();
                            JSONObject submittedByInside = new JSONObject();
                            submittedByInside.put("email", Global.showDefeciency_images_array.get(i).getEmail());
                            submittedByInside.put("name", Global.showDefeciency_images_array.get(i).getName());
                            submittedByInside.put("phone", Global.showDefeciency_images_array.get(i).getPhone());
                            submittedByInside.put("position", Global.showDefeciency_images_array.get(i).getPosition());
                            submittedByInside.put("source", Global.showDefeciency_images_array.get(i).getSource());
                            submittedByInside.put("userId", Global.showDefeciency_images_array.get(i).getUserId());
                            String originalURL = Global.showDefeciency_images_array.get(i).getImageUrl().toString();
                            if (Global.showDefeciency_images_array.get(i).getComments() != null) {
                                images.put("comments", Global.showDefeciency_images_array.get(i).getComments().toString());
                            } else {
                                images.put("comments", "");
                            }
                            images.put("dateUploaded", Global.showDefeciency_images_array.get(i).getDate().toString());
                            images.put("submittedBy", submittedByInside);
                            // Each photo's own coordinates, longitude first as in loc.
                            imagesLocationArray.put(0, Global.showDefeciency_images_array.get(i).getLongitude());
                            imagesLocationArray.put(1, Global.showDefeciency_images_array.get(i).getLattitude());
                            locationObject.put("coordinates", imagesLocationArray);
                            images.put("location", locationObject);
                            // The public URL joins GlobalData.AWS_URL, the bucket,
                            // GlobalData.S3_URL, the account key and the file name after the last
                            // slash. For example, a local path ending in /photos/abc.png
                            // contributes abc.png.
                            images.put("original", GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + GlobalData.S3_URL + sharedPref.getString("accountKey", "") + "/" + originalURL.substring(originalURL.lastIndexOf("/") + 1));
                            imagesArray.put(i, images);
                        }
                        deficiencyData.put("images", imagesArray);


                        // Boolean.valueOf gives true only for "true" in any case, so any other
                        // non-empty text sends false.
                        if (workStatus != null && !workStatus.isEmpty()) {
                            deficiencyData.put("workStop", Boolean.valueOf(workStatus));
                        } else {
                            deficiencyData.put("workStop", false);
                        }
                        JSONObject QAMMetadata = new JSONObject();
                        QAMMetadata.put("triggerGCFEvents", true);
                        deficiencyData.put("QAMMetadata", QAMMetadata);


                    } catch (JSONException e) {
                        Log.e("ReportDeficiency", "submitReport: " + e.getMessage());
                        Toast.makeText(ReportDeficiencyActivity.this, "Could not create deficiency report", Toast.LENGTH_LONG).show();
                        return;
                    }


                    parentID = ticketID;

                    firebaseUserDataReference.push().getKey();
                    Gson gson = new Gson();
                    // Gson turns the JSON text into a HashMap for setValue. With Object as the
                    // value type, nested objects become maps, arrays become lists and numbers
                    // become Double.
                    Map<String, Object> postValues = gson.fromJson(deficiencyData.toString(), new TypeToken<HashMap<String, Object>>() {
                    }.getType());
                    // setValue replaces whatever is already stored under deficiencies/<ticketID>
                    // with this map.
                    firebaseUserDataReference.child("deficiencies").child(ticketID).setValue(postValues);
                    // finish only asks the system to close the activity, so the upload, the bitmap
                    // reset and the toast below still run in this call.
                    finish();
                    // Uses the ticketID generated above to name the local image rows, so it must
                    // run after the record is built.
                    setFileToUpload();
                    Global.bitmapDeficiency = null;

                    Toast.makeText(ReportDeficiencyActivity.this, "Deficiency Report submitted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ReportDeficiencyActivity.this, "Please enter description", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ReportDeficiencyActivity.this, "Please enter Crew Leader", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(ReportDeficiencyActivity.this, "Please add at least one image ", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the S3 client before the transfer utility, which needs that client. onCreate calls
     * this first so uploads are possible by the time Submit is pressed.
     */
    public void amazonS3Setup(Context context) {
        credentialsProvider(context);
        setTransferUtility(context);
    }

    /**
     * The Cognito identity pool and region come from Utils; the caching provider supplies the
     * credentials the S3 client signs with.
     */
    public void credentialsProvider(Context context) {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context, Utils.COGNITO_POOL_ID, Utils.COGNITO_REGION);
        setAmazonS3Client(credentialsProvider);
    }

    /**
     * The client's region comes from Utils.BUCKET_REGION.
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Utils.BUCKET_REGION));
    }

    public void setTransferUtility(Context context) {
        transferUtility = new TransferUtility(s3, context);
    }

    /**
     * Only photos whose type is "new", in any case, are uploaded. The loop index still counts
     * every photo in the list, so the names stay aligned with the images array.
     */
    public void setFileToUpload() {

        if (Global.showDefeciency_images_array != null) {
            for (int i = 0; i < Global.showDefeciency_images_array.size(); i++) {
                if (Global.showDefeciency_images_array.get(i).getType().equalsIgnoreCase("new")) {
                    // Uploads the photo's local file into the folder s3Bucket/accountKey, under
                    // the photo's image name. The returned observer tracks this one transfer.
                    TransferObserver transferObserver = transferUtility.upload(sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""), Global.showDefeciency_images_array.get(i).getImageName(), new File(Global.showDefeciency_images_array.get(i).getImageUrl()));
                    // Replacing the whole name with the new text yields ticketID-i.png. For
                    // example, the first photo of DEF_5551234_20200102150405 gets
                    // DEF_5551234_20200102150405-0.png.
                    String imageName = Global.showDefeciency_images_array.get(i).getImageName().replace(Global.showDefeciency_images_array.get(i).getImageName(), ticketID + "-" + i + ".png");
                    // Records the ticket ID, that name, the local file path and the flag "NO" in
                    // the local database for each upload started.
                    myDb.insertData(ticketID, imageName, new File(Global.showDefeciency_images_array.get(i).getImageUrl()).toString(), "NO");
                    transferObserverListener(transferObserver);
                }
            }
        }


    }

    /**
     * Attaches a listener that logs state and progress for one transfer. On COMPLETED it clears
     * the whole shared photo list, not just the photo that finished.
     */
    public void transferObserverListener(final TransferObserver transferObserver) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("state", state + "" + id);
                Log.i("amazT_QAManagerAndroid", "state==" + state);
                Log.i("amazT_QAManagerAndroid", "total==" + transferObserver.getBytesTotal());
                Log.i("amazT_QAManagerAndroid", "transfered==" + transferObserver.getBytesTransferred());
                if (state == TransferState.COMPLETED) {
                    if (Global.showDefeciency_images_array != null) {
                        Global.showDefeciency_images_array.clear();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Integer percent of bytes sent: 512 of 2048 gives 512*100/2048 = 25. Multiplying
                // before dividing keeps the result from rounding to 0, and a total of 0 gives 0
                // instead of dividing by zero.
                int percentage = bytesTotal > 0 ? (int) (bytesCurrent * 100 / bytesTotal) : 0;
                Log.e("amazT_percent_pole_top", percentage + "");
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");
            }

        });
    }

}
