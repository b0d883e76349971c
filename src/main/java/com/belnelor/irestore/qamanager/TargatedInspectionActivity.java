/*
 * Displays one targeted inspection from a Firebase realtime database, lets the user answer its
 * questions and add photos and a comment, and writes it back with its photos queued for Amazon S3.
 * A new inspection starts editable from question data the caller left in static fields. A stored
 * one is read through listeners under inspections/<id> and becomes editable when the action button
 * is pressed. State is shared through static fields of GlobalData and Global, which this screen
 * resets, fills and reads. Submission builds one JSON tree, replaces the database node, sends the
 * raised inspection count by HTTP PUT, and starts uploads once the dialog is confirmed.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.Data.PreconstructionData;
import com.belnelor.irestore.qamanager.Data.ReadSubmitInspectCompainData;
import com.belnelor.irestore.qamanager.Data.ReadSubmitInspectQualityData;
import com.belnelor.irestore.qamanager.Data.TargetdComplaincequestionData;
import com.belnelor.irestore.qamanager.Data.targetdeQualityquestiondata;
import com.belnelor.irestore.qamanager.adapter.ComplaintQuestionAdapter;
import com.belnelor.irestore.qamanager.adapter.QualityQuestionAdapter;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate picks one of two modes from the "inspectionID" extra. Without it, the screen builds a
 * new inspection from the static question arrays of AllInspections. With it, the screen mirrors
 * the stored inspection. Both modes use the same view fields, adapters and parse helpers. Every
 * method that presigns or uploads shares the S3 client built in amazonS3Setup.
 */
public class TargatedInspectionActivity extends AppCompatActivity {
    TextView constructionTypeView;
    NonScrollListView complaintlistView;
    NonScrollListView qualitylistView;
    String name;
    String time;
    /**
     * Three values from the launching intent. MIT_ID is appended to the inspection-count endpoint
     * on submit. mit_id is written as both templateId and MIT_Id. MIT_name is shown in the title
     * and stored as templateName.
     */
    String MIT_ID, mit_id, MIT_name;

    /**
     * Database key and local-record prefix for this inspection. onCreate sets it to the existing
     * inspectionId or generates a fresh one. Every upload helper names its local database rows
     * from it, so it must be set before submission runs.
     */
    String ticketID = null;
    LinkedHashMap hashMap = new LinkedHashMap<>();
    TextView inProgressTextView;
    TextView postInspectTextView;
    TextView preConstructionTextView;
    TextView targetedInspectTextView;
    ImageView image1, image2, image3, image4,inspectionimage,camera_images;
    TextView mCommentText;

    LinearLayout imageLayout;
    private String inspectionId = null;
    TextView title;

    DatabaseHelper myDb;
    TextView title_view,complain_tittle,quality_tittle;

    ComplaintQuestionAdapter complaintQuestionAdapter;
    QualityQuestionAdapter qualityQuestionAdapter;

    /**
     * Question lists for a new inspection, assigned by the caller before this screen starts. In
     * the new-inspection branch onCreate calls isEmpty on both and hands them to the adapters, so
     * they must be non-null then. For stored inspections they are not read here.
     */
    public static ArrayList<PreconstructionData> preconstructionComplainDataArrayList;
    public static ArrayList<PreconstructionData> preconstructionQualityDataArrayList;

    String constructionType;
    String address;
    TextView address_view;
    TextView jobNumber;

    /**
     * Built from s3 in setTransferUtility. Every upload helper goes through it, and each one
     * attaches its own TransferListener to the returned observer.
     */
    TransferUtility transferUtility;
    DatabaseReference databaseReference;
    String save;
    /**
     * Amazon S3 client created in setAmazonS3Client. Path-style access is set on it again before
     * each presigning call, and transferUtility wraps it for uploads. It must therefore exist
     * before any listener or parse helper runs.
     */
    AmazonS3 s3;
    /**
     * url and thumbnailUrl are overwritten for each image the images listener handles. Only their
     * string forms are kept, inside the Images entries.
     */
    URL url;
    URL thumbnailUrl;
    TextView numberOfPhotos;

    HorizontalScrollView horizontalScrollView;

    TextView editTitle;

    String httpPostData;
    /**
     * Count of inspections already conducted, passed as a string extra. Submission parses it with
     * Integer.valueOf and sends one more, so it must hold a decimal integer. For example, "4" is
     * sent as 5.
     */
    String inspectionCount;
    public static String AWS_URL = "https://irestore-qam-";
    public static String S3_URL = ".s3.amazonaws.com/";
    /**
     * isEditable chooses the edit-capable image viewer when the camera preview is tapped. It turns
     * true for a new inspection or when the action button enters edit mode. firstImageDownloaded
     * starts false and becomes true after the first thumbnail decodes, so later downloads leave
     * the preview alone.
     */
    boolean isEditable = false,firstImageDownloaded;
    String InspectionComment;
    FirebaseDatabase firebaseDatabase;
    public Typeface typeFaceBook,typefaceMedium;
    ProgressBar progress,progress1;
    /**
     * Holds the signed-in user's settings. Keys read here include phoneNumber, firebaseDb,
     * accountKey, s3Bucket, emailAddress, authToken, token, firstName and lastName. Every read
     * supplies "" as the default, so a missing key yields empty path or header parts rather than
     * null.
     */
    SharedPreferences sharedPref;

    /**
     * Parallel lists read by setImageToUpload: the file at index i is uploaded under the name at
     * index i. quality_array_names must therefore hold at least as many entries as quality_array.
     */
    public List<File> quality_array = new ArrayList<>();
    public List<String> quality_array_names = new ArrayList<>();

    private static final int CONNECTION_TIMEOUT = 3000;
    /**
     * Separators for createQueryStringForParameters: '&' goes between pairs and '=' between a name
     * and its encoded value.
     */
    private final static char PARAMETER_DELIMITER = '&';
    private final static char PARAMETER_EQUALS_CHAR = '=';
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    FrameLayout mOverlay;
    /**
     * Filled from the stored inspection by the inspection listener. Both start as "", so for a new
     * inspection submission sees an empty dateCreated and stamps the current time instead.
     */
    String submitterEmail="",dateCreated="";
    LinkedHashMap<Integer, String> imageslist = new LinkedHashMap<>();
    /**
     * Each reference is kept next to its listener so onDestroy can detach the listener from the
     * node it was added to. All of them stay null for a new inspection, where no listener is
     * registered.
     */
    DatabaseReference imagesRef, complianceRef, qualityRef, inspectionRef;
    ValueEventListener imagesListener, inspectionListener;
    ChildEventListener complianceListener, qualityListener;



    /**
     * Setup runs in a fixed order. Shared globals are reset, intent extras are read,
     * initialiseView binds the views, ticketID is chosen, and then Firebase listeners or the
     * static question arrays fill the lists. initialiseView must come before the question setup
     * for two reasons: the new-inspection path sets adapters on the list views synchronously, and
     * the listener callbacks write to views that it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_targeted);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        typeFaceBook = Typeface.createFromAsset(this.getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(this.getAssets(), "AvenirLTStd-Medium.otf");

        myDb = new DatabaseHelper(this);
        // Builds the S3 client and the transfer utility before anything else touches them. The
        // images listener and all three parse helpers presign URLs through s3.
        amazonS3Setup(this);
        // The statements from here down to the list replacements clear static state left by an
        // earlier inspection screen, so photos, comments and answers from it do not show here.
        // fromTargated starts false and is switched on only for a new inspection.
        GlobalData.fromTargated = false;
        if(Global.showInspections_images_array!=null){
            Global.showInspections_images_array.clear();
        }
        if(com.belnelor.irestore.qamanager.Application.Global.images_comment_targated!=null){
            com.belnelor.irestore.qamanager.Application.Global.images_comment_targated.clear();
        }
        isEditable = false;
        Global.mInspectionComment = "";
        Global.mInspectionCommentstatus =false;
        Log.i("QAManagerAndroid","tarlogs"+isEditable);
        if(GlobalData.submitQaulityDataArrayList!=null) {
            GlobalData.submitQaulityDataArrayList.clear();
        }



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        editTitle = (TextView) findViewById(R.id.edit_text);

        editTitle.setTypeface(typeFaceBook);

        progress = (ProgressBar) findViewById(R.id.progress);

        quality_tittle = (TextView) findViewById(R.id.quality_tittle);
        complain_tittle = (TextView) findViewById(R.id.complain_tittle);

        complain_tittle.setVisibility(View.GONE);
        quality_tittle.setVisibility(View.GONE);

        mOverlay = (FrameLayout) findViewById(R.id.frameoverlay);
        // The overlay covers the form. It is removed for a new inspection, by initialiseView when
        // threeDotsEnabled is set, and when the action button enters edit mode.
        mOverlay.setVisibility(View.VISIBLE);


        progress1 = (ProgressBar) findViewById(R.id.progress1);

        int color = Color.parseColor("#26A69A");
        progress1.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        QualityQuestionAdapter.isAdapterPhotoClicked = true;

        // Resets the shared selection fields. -1 is the value written here for no display order
        // and no selected position.
        GlobalData.displayName = "";
        GlobalData.name = "";
        GlobalData.displayOrder = -1;
        GlobalData.selectedPosition = -1;
        GlobalData.response = "";

        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        numberOfPhotos = (TextView) findViewById(R.id.textView2);
        numberOfPhotos.setTypeface(typeFaceBook);


        camera_images = (ImageView) findViewById(R.id.camera_images);
        // The preview stays disabled until a thumbnail finishes downloading or the form becomes
        // editable. Until then, tapping it cannot open a viewer while a stored inspection is still
        // loading.
        camera_images.setEnabled(false);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);

        if(com.belnelor.irestore.qamanager.Application.Global.images_array!=null){
            com.belnelor.irestore.qamanager.Application.Global.images_array.clear();
        }



        // Three outcomes. If a cached bitmap exists or the shared image list is non-empty, a
        // viewer opens: ViewAllImagesActivity with isEditActive true in edit mode, and
        // ViewImagesActivity with false otherwise. If there is no bitmap and the list is empty,
        // the camera opens for the first photo. For example, a stored inspection with two photos,
        // not yet in edit mode, opens ViewImagesActivity.
        camera_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (com.belnelor.irestore.qamanager.Application.Global.bitmapInspections != null) {
                    if(isEditable){
                        Intent intent = new Intent(TargatedInspectionActivity.this, ViewAllImagesActivity.class);
                        intent.putExtra("isEditActive", true);
                        com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(TargatedInspectionActivity.this, ViewImagesActivity.class);
                        intent.putExtra("isEditActive", false);
                        com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;
                        startActivity(intent);
                    }
                } else {

                    Log.i("QAManagerAndroid", "thumbnailURL59999999999 " + Global.showInspections_images_array.size());

                    if (Global.showInspections_images_array.size() != 0) {
                        if(isEditable){
                            Intent intent = new Intent(TargatedInspectionActivity.this, ViewAllImagesActivity.class);
                            intent.putExtra("isEditActive", true);
                            com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(TargatedInspectionActivity.this, ViewImagesActivity.class);
                            intent.putExtra("isEditActive", false);
                            com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;
                            startActivity(intent);
                        }

                    } else {
                        ReviewPhotosActivity.isNextClicked = true;
                        Intent intent = new Intent(TargatedInspectionActivity.this, AndroidCameraApi.class);
                        intent.putExtra("targeted", "");
                        intent.putExtra("insPectionsImg", "insPectionsImg");
                        startActivity(intent);
                    }
                }

            }
        });


        // Each question list is replaced with a fresh instance rather than cleared, so any object
        // still holding a previous list keeps its contents. This screen fills only the new
        // instances.
        GlobalData.submitComplainDataArrayList = null;
        GlobalData.submitComplainDataArrayList = new ArrayList<>();
        GlobalData.targetedComplainceList = null;
        GlobalData.targetedComplainceList = new ArrayList<>();

        GlobalData.targetedqualityList = null;
        GlobalData.targetedqualityList = new ArrayList<>();

        GlobalData.submitQaulityDataArrayList = null;
        GlobalData.submitQaulityDataArrayList = new ArrayList<>();


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            constructionType = bundle.getString("ConstrustionType");
            address = bundle.getString("adress");
            name = bundle.getString("name");
            time = bundle.getString("time");
            MIT_ID = bundle.getString("MIT_ID");
            mit_id = bundle.getString("mit_id");
            MIT_name = bundle.getString("MIT_name");
            inspectionId = bundle.getString("inspectionID");
            inspectionCount = bundle.getString("InspectionCount");
            Log.i("inspectionId===", "inspectionId==" + inspectionId);
            // A missing inspectionID means a new inspection. Section titles appear only for
            // non-empty question lists, the overlay is removed, photos can be taken at once, and
            // the label reads Submit, so the first tap submits.
            if (inspectionId == null) {

                Log.d("inspectionCount", "onCreatetargatedQualityQuestionsArray: "+preconstructionComplainDataArrayList);
                Log.d("inspectionCount", "onCreatetargatedQualityQuestionsArray: "+preconstructionQualityDataArrayList);
                if (preconstructionQualityDataArrayList.isEmpty()){
                    quality_tittle.setVisibility(View.GONE);
                }else {
                    quality_tittle.setVisibility(View.VISIBLE);
                }

                if (preconstructionComplainDataArrayList.isEmpty()){
                    complain_tittle.setVisibility(View.GONE);
                }else {
                    complain_tittle.setVisibility(View.VISIBLE);
                }

                mOverlay.setVisibility(View.GONE);
                camera_images.setEnabled(true);
                editTitle.setText("Submit");
                isEditable = true;
                GlobalData.fromTargated = true;
                Global.mInspectionCommentstatus = true;
            } else {
                GlobalData.fromTargated = false;
                GlobalData.threeDotsEnabled = true;
            }
        }
        initialiseView();
        // A "save" extra changes the label to Save. The click handler submits only when the label
        // is Submit, so pressing Save first switches to edit mode and relabels the button Submit,
        // and a second press submits.
        Bundle bundle1 = getIntent().getExtras();
        if (bundle1.getString("save") != null) {
            save = bundle1.getString("save");
        }
        if (save != null) {
            editTitle.setText("Save");
        }

        // The date and the 24-hour clock. On 2024-03-07 at 14:05:09 this gives "20240307140509",
        // so the new ticket looks like "INS_<phone>_20240307140509".
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
        // For a stored inspection ticketID equals inspectionId, so submission rewrites the same
        // database node and the local upload rows carry the same key.
        if (inspectionId == null) {
            ticketID = "INS_" + sharedPref.getString("phoneNumber","") + "_" + ft.format(new Date());
        } else
            ticketID = inspectionId;
        // FirebaseApp is initialised before getInstance is called. The root reference is the node
        // named by the accountKey preference, in the database named by the firebaseDb preference.
        // Every path read or written below hangs under it.
        FirebaseApp.initializeApp(this);
        firebaseDatabase = FirebaseDatabase.getInstance();

        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb","") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));


        // Only stored inspections get live listeners, since a new inspection has nothing to read
        // yet.
        if (inspectionId != null && !inspectionId.isEmpty()) {
            final DatabaseReference reference = databaseReference.child("inspections");
            imagesRef = reference.child(inspectionId).child("images");
            // A value listener fires once with the current images and again on every later change
            // under "images". Each run replaces the "old" entries in the shared image list and
            // starts one thumbnail download per image.
            imagesListener = imagesRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each image's fields are copied into a LinkedHashMap in snapshot order and
                    // wrapped in a JSONObject. Its values are then collected into a JSONArray so
                    // the loop below can read each image by index.
                    LinkedHashMap map = new LinkedHashMap();
                    JSONObject obj = null;
                    JSONArray jsonArray = new JSONArray();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        map.put(postSnapshot.getKey(), postSnapshot.getValue());
                    }
                    // Stored ("old") entries are removed before the list is rebuilt, so each fire
                    // of this listener replaces them instead of appending duplicates. Photos
                    // captured on this device ("new") stay in the list.
                    try {
                        for (Iterator<Images> it = Global.showInspections_images_array.iterator(); it.hasNext();) {
                            if ("old".equalsIgnoreCase(it.next().getType())) it.remove();
                        }
                        obj = new JSONObject(map);
                        Iterator<String> itr = obj.keys();
                        while (itr.hasNext()) {
                            String key = itr.next();
                            jsonArray.put(obj.get(key));
                        }

                        // Presigned links expire 24 hours after this callback runs.
                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.HOUR, 24);
                        Date expiration = cal.getTime();

                        // This count covers stored images only. onResume later shows the full list
                        // size when the last entry is a new photo.
                        numberOfPhotos.setText(jsonArray.length() + " Photos");

                        for (int j = 0; j < jsonArray.length(); j++) {

                            // The S3 key is the text after the last slash of the stored original
                            // address. For example, "photos/acct/abc-0.png" gives "abc-0.png". The
                            // same key is then presigned against both the main bucket and the
                            // thumbnail bucket.
                            String fileName = jsonArray.getJSONObject(j).getString("original").substring(jsonArray.getJSONObject(j).getString("original").lastIndexOf("/") + 1);

                            String submitterName = "", submitterEmail = "", submitterPhone = "", submitterPosition = "", submitterSource = "";
                            int submitterUserId = 0;
                            String imageCapturedTime = jsonArray.getJSONObject(j).has("dateUploaded") ? jsonArray.getJSONObject(j).getString("dateUploaded") : "";

                            // Coordinates are in [longitude, latitude] order: index 1 becomes
                            // latitude and index 0 longitude, the same order submission writes
                            // back. An image without a location object keeps 0.0 for both.
                            double lattitude = 00.00;
                            double longitude = 00.00;



                            if (jsonArray.getJSONObject(j).has("location") && (jsonArray.getJSONObject(j).get("location") instanceof JSONObject)) {
                                if (jsonArray.getJSONObject(j).has("location") && jsonArray.getJSONObject(j).getJSONObject("location")
                                        .has("coordinates") && jsonArray.getJSONObject(j).getJSONObject("location").getJSONArray("coordinates") != null) {
                                    JSONArray coordinates = jsonArray.getJSONObject(j).getJSONObject("location").getJSONArray("coordinates");
                                    lattitude = (coordinates.getDouble(1) != 0.00) ? coordinates.getDouble(1) : 0.00;
                                    longitude = (coordinates.getDouble(0) != 0.00) ? coordinates.getDouble(0) : 0.00;
                                }

                            }
                            // Name, email and phone default to "" when missing. Position falls
                            // back to "role" and then to "". A missing userId becomes 0.
                            if (jsonArray.getJSONObject(j).has("submittedBy")) {
                                submitterName = jsonArray.getJSONObject(j).getJSONObject("submittedBy").optString("name");
                                submitterEmail = jsonArray.getJSONObject(j).getJSONObject("submittedBy").optString("email");
                                submitterPhone = jsonArray.getJSONObject(j).getJSONObject("submittedBy").optString("phone");
                                submitterPosition = jsonArray.getJSONObject(j).getJSONObject("submittedBy").has("position") ? jsonArray.getJSONObject(j).getJSONObject("submittedBy").getString("position") : jsonArray.getJSONObject(j).getJSONObject("submittedBy").has("role") ? jsonArray.getJSONObject(j).getJSONObject("submittedBy").getString("role") : "";
                                submitterSource = jsonArray.getJSONObject(j).getJSONObject("submittedBy").has("source") ? jsonArray.getJSONObject(j).getJSONObject("submittedBy").getString("source") : "";
                                submitterUserId = jsonArray.getJSONObject(j).getJSONObject("submittedBy").has("userId") ? jsonArray.getJSONObject(j).getJSONObject("submittedBy").getInt("userId") : 0;
                            }
                            // Path-style access is set on the shared client before every presign.
                            // The bucket argument below is the bucket name, a slash and the
                            // account key, with "-thumbnails" added to the bucket name for the
                            // small copy.
                            s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));

                            url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","")+ "/" + sharedPref.getString("accountKey",""), fileName, expiration);
                            thumbnailUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","") + "-thumbnails" + "/" + sharedPref.getString("accountKey",""), fileName, expiration);
                            // Each stored image becomes an Images entry of type "old" holding its
                            // comment, both presigned links, submitter details, upload time and
                            // coordinates. Submission later serialises these same fields back.
                            Global.showInspections_images_array.add(new Images(fileName, jsonArray.getJSONObject(j).getString("original"), thumbnailUrl.toString(), "old", false, jsonArray.getJSONObject(j).optString("comments").toString(), url.toString(), submitterName, submitterEmail, submitterPhone, submitterPosition, submitterSource, submitterUserId, imageCapturedTime,lattitude,longitude));

                            // One download starts per image, so several can run at once.
                            // DownloadImage hides the spinner and enables the preview when any of
                            // them ends, and only the first successful one sets the preview
                            // bitmap.
                            progress.setVisibility(View.VISIBLE);
                            com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;
                            new DownloadImage().execute(thumbnailUrl.toString());
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }






        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb","") + ".firebaseio.com//" + sharedPref.getString("accountKey",""));
        if (inspectionId != null && !inspectionId.isEmpty()) {
            // Compliance questions are read one child at a time from complianceQuestions/questions
            // of this inspection.
            complianceRef = databaseReference.child("inspections").child(inspectionId).child("complianceQuestions").child("questions");
            // Stored inspections give the adapter the list this listener fills and null for the
            // template list. New inspections do the opposite.
            complaintQuestionAdapter = new ComplaintQuestionAdapter(TargatedInspectionActivity.this, R.layout.complaint_qes_item_view, null, GlobalData.submitComplainDataArrayList);
            // onChildAdded runs once for each question already stored and again for each one added
            // later. Each run appends one entry to submitComplainDataArrayList and one to
            // targetedComplainceList. parsecomplainJason catches its own errors, so once the first
            // append happens the second follows. The two lists therefore stay index-aligned, which
            // submission relies on.
            complianceListener = complianceRef.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    LinkedHashMap map = new LinkedHashMap();
                    JSONObject obj = null;
                    JSONArray jsonArray = new JSONArray();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        map.put(postSnapshot.getKey(), postSnapshot.getValue());
                    }
                    try {
                        obj = new JSONObject(map);

                        Log.d("inspectfire", "onChildAdded: "+ dataSnapshot.getValue());

                        ReadSubmitInspectCompainData nReadSubmitInspectCompainData = new ReadSubmitInspectCompainData();
                        // Firebase maps the child's fields onto ReadSubmitInspectCompainData. If
                        // the mapping throws, the catch skips this question in both lists before
                        // anything is appended.
                        nReadSubmitInspectCompainData = dataSnapshot.getValue(ReadSubmitInspectCompainData.class);
                        GlobalData.submitComplainDataArrayList.add(nReadSubmitInspectCompainData);

                        TargetdComplaincequestionData targetdComplaincequestionData = parsecomplainJason(obj);
                        GlobalData.targetedComplainceList.add(targetdComplaincequestionData);
                        // The adapter is set again for each child and then notified. The section
                        // title becomes visible once at least one question has arrived.
                        complaintlistView.setAdapter(complaintQuestionAdapter);
                        complaintQuestionAdapter.notifyDataSetChanged();
                        complain_tittle.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }

                }

                // Changes, removals and moves on the server are ignored, so the list keeps the
                // questions as first received.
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

                }
            });
        } else {
            // New inspection: each entry of the compliance JSON array in AllInspections is parsed
            // into targetedComplainceList, in order. An entry that is not an object is skipped,
            // and a null array leaves the list empty.
            complaintQuestionAdapter = new ComplaintQuestionAdapter(TargatedInspectionActivity.this, R.layout.complaint_qes_item_view, preconstructionComplainDataArrayList, null);
            if(AllInspections.targatedComplianceQuestionsArray!=null) {
                for (int i = 0; i < AllInspections.targatedComplianceQuestionsArray.length(); i++) {
                    try {
                        TargetdComplaincequestionData targetdComplaincequestionData = null;
                        targetdComplaincequestionData = parsecomplainJason(AllInspections.targatedComplianceQuestionsArray.getJSONObject(i));
                        GlobalData.targetedComplainceList.add(targetdComplaincequestionData);
                    } catch (Exception e) {

                    }
                }
            }
            complaintlistView.setAdapter(complaintQuestionAdapter);
            complaintQuestionAdapter.notifyDataSetChanged();
        }
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb","") + ".firebaseio.com//" + sharedPref.getString("accountKey",""));
        if (inspectionId != null && !inspectionId.isEmpty()) {
            // Quality questions go through two parsers on the same JSON. parseJason gives the
            // answer data sent on submission, and parsequalityJason gives the comment, photo and
            // image fields. Each child appends one entry to each list, so their indices match.
            qualityQuestionAdapter = new QualityQuestionAdapter(TargatedInspectionActivity.this, R.layout.quality_ques_item_view, null, GlobalData.submitQaulityDataArrayList);
            qualityRef = databaseReference.child("inspections").child(inspectionId).child("qualityQuestions").child("questions");
            qualityListener = qualityRef.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    LinkedHashMap map = new LinkedHashMap();
                    JSONObject obj = null;
                    JSONArray jsonArray = new JSONArray();
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        map.put(postSnapshot.getKey(), postSnapshot.getValue());
                    }
                    try {
                        obj = new JSONObject(map);

                        ReadSubmitInspectQualityData readSubmitInspectQualityData = new ReadSubmitInspectQualityData();
                        readSubmitInspectQualityData = parseJason(obj);
                        GlobalData.submitQaulityDataArrayList.add(readSubmitInspectQualityData);
                        targetdeQualityquestiondata qualityquestiondata;
                        qualityquestiondata = parsequalityJason(obj);
                        GlobalData.targetedqualityList.add(qualityquestiondata);
                        qualitylistView.setAdapter(qualityQuestionAdapter);
                        qualityQuestionAdapter.notifyDataSetChanged();
                        quality_tittle.setVisibility(View.VISIBLE);
                    } catch (Exception e) {

                    }
                }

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

                }
            });

        } else{
            // Same handling as for compliance, using the quality array from AllInspections and
            // passing the static quality list to the adapter.
            qualityQuestionAdapter = new QualityQuestionAdapter(TargatedInspectionActivity.this, R.layout.quality_ques_item_view, preconstructionQualityDataArrayList, null);
            if(AllInspections.targatedQualityQuestionsArray!=null) {
                for (int i = 0; i < AllInspections.targatedQualityQuestionsArray.length(); i++) {
                    try {
                        targetdeQualityquestiondata qualityquestiondata = null;
                        qualityquestiondata = parsequalityJason(AllInspections.targatedQualityQuestionsArray.getJSONObject(i));
                        GlobalData.targetedqualityList.add(qualityquestiondata);
                    } catch (Exception e) {

                    }
                }
            }
            qualitylistView.setAdapter(qualityQuestionAdapter);
            qualityQuestionAdapter.notifyDataSetChanged();
        }

        if (inspectionId != null && !inspectionId.isEmpty()) {
            inspectionRef = databaseReference.child("inspections").child(inspectionId);
            // Listens to the whole inspection node. It fires on load and again on any change
            // beneath it, including the images and questions watched by the other listeners.
            inspectionListener = inspectionRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // The comparison below uses the submitter's email, despite the field's name.
                    // Without a stored submitter email it is null and the Edit button stays
                    // hidden.
                    submitterEmail = (String) dataSnapshot.child("submittedBy").child("email").getValue();

                    if ((String) dataSnapshot.child("templateName").getValue() != null) {
                        title_view.setText("Targated Inspection - " + "\n" + (String) dataSnapshot.child("templateName").getValue());
                    }

                    dateCreated = (String) dataSnapshot.child("dateCreated").getValue();

                    // The Edit button is hidden when the job is Completed, or when the signed-in
                    // email differs from the submitter's (the comparison ignores case). Otherwise
                    // the creation date below decides. GlobalData.jobStatus must be non-null here.
                    if (GlobalData.jobStatus.equalsIgnoreCase("Completed")){
                        editTitle.setVisibility(View.INVISIBLE);
                    }else if (!sharedPref.getString("emailAddress","").equalsIgnoreCase(submitterEmail))
                    {
                        editTitle.setVisibility(View.INVISIBLE);
                    }

                    else {
                        // editing stays possible until one day after creation
                        SimpleDateFormat dfDate  = new SimpleDateFormat("MM/dd/yyyy");
                        SimpleDateFormat sdformat = new SimpleDateFormat("MM/dd/yyyy");
                        try {

                            Date d1=dfDate.parse(Global.convertDate(dateCreated));
                            Date d2=sdformat.parse(sdformat.format(new Date()));

                            Calendar c1 = Calendar.getInstance();
                            Calendar c2 = Calendar.getInstance();

                            c1.setTime(d1);
                            c1.add(Calendar.DATE, 1);
                            c2.setTime(d2);

                            if (c1.after(c2))
                            {
                                editTitle.setVisibility(View.VISIBLE);
                            }

                            if(c1.before(c2)) {

                                editTitle.setVisibility(View.INVISIBLE);
                            }
                            if(c1.equals(c2)) {
                                editTitle.setVisibility(View.VISIBLE);

                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                            }
                        }

                    // A stored comment is shown and also copied into Global.mInspectionComment,
                    // which submission sends and onResume displays. A missing comment leaves both
                    // unchanged.
                    InspectionComment = (String) dataSnapshot.child("inspectionComment").getValue();
                    if(InspectionComment!=null){
                        Global.mInspectionComment = InspectionComment;
                        mCommentText.setText(InspectionComment);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

    }

    /**
     * Looks up the views and wires the comment and action-button clicks. It reads MIT_name and
     * threeDotsEnabled, so onCreate must read the extras before calling it.
     */
    private void initialiseView() {

        if (GlobalData.threeDotsEnabled) {

            mOverlay.setVisibility(View.GONE);
        }

        title = (TextView) findViewById(R.id.title);
        title.setTypeface(typeFaceBook);
        constructionTypeView = (TextView) findViewById(R.id.cons_type);
        complaintlistView = (NonScrollListView) findViewById(R.id.complain_list_view);
        qualitylistView = (NonScrollListView) findViewById(R.id.quality_list_view);
        qualitylistView.setVisibility(View.VISIBLE);
        mCommentText = (TextView) findViewById(R.id.commenttext);

        // Comment editing happens on a separate screen. When this screen resumes, onResume shows
        // Global.mInspectionComment, provided mInspectionCommentstatus is true.
        mCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(TargatedInspectionActivity.this, CommentActivity.class);
                startActivity(intent);

            }
        });

        title_view = (TextView)findViewById(R.id.pre_cons_textView1);
        address_view = (TextView)findViewById(R.id.address_view1);
        jobNumber = (TextView)findViewById(R.id.jobnumber);

        // jobNum is a static field of DetailViewActivity. When it is null, the label shows without
        // a number.
        if(DetailViewActivity.jobNum == null){
            jobNumber.setText("Job Number: ");
        }
        else{
            jobNumber.setText("Job Number: " + DetailViewActivity.jobNum);
        }

        title_view.setText("Targated Inspection - " + "\n" + MIT_name);
        address_view.setText("Job Name: " + GlobalData.jobName);

        inspectionimage = (ImageView)findViewById(R.id.inspectionimage);
        inspectionimage.setImageResource(R.drawable.ribbon_targeted);

        if (save != null)
        {
            editTitle.setText("Save");
        }

        // The label decides the action. Submit shows the spinner and submits. Any other label
        // removes the overlay, enables the preview, relabels the button Submit, turns edit mode on
        // for this screen and the comment, and redraws both lists.
        editTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTitle.getText().toString().equalsIgnoreCase("Submit")) {
                    progress1.setVisibility(View.VISIBLE);

                    submitInProgressConstructionInspection();

                }else{
                    mOverlay.setVisibility(View.GONE);
                    camera_images.setEnabled(true);
                    editTitle.setText("Submit");
                    isEditable = true;
                    GlobalData.threeDotsEnabled = false;
                    Global.mInspectionCommentstatus = true;
                    qualityQuestionAdapter.notifyDataSetChanged();
                    complaintQuestionAdapter.notifyDataSetChanged();
                }


            }
        });


    }





    /**
     * Refreshes the preview when returning from another screen. If the last image is a new local
     * photo, its file becomes the preview and the count shows every entry. If the list is empty,
     * the camera icon and "0 Photos" show. If the last entry is stored, the preview and count stay
     * as the listener set them.
     */
    @Override
    protected void onResume() {
        if (Global.showInspections_images_array != null && Global.showInspections_images_array.size() > 0) {
            if (Global.showInspections_images_array.get(Global.showInspections_images_array.size() - 1).getType().equalsIgnoreCase("new")) {
                File file = new File(Global.showInspections_images_array.get(Global.showInspections_images_array.size() - 1).getImageUrl());
                if (file.exists()) {
                    Bitmap b1 = BitmapFactory.decodeFile(file.getAbsolutePath());
                    camera_images.setImageBitmap(b1);
                }
                numberOfPhotos.setText(Global.showInspections_images_array.size() + " Photos");
            }
        } else
        {
            camera_images.setImageResource(R.mipmap.camera);
            numberOfPhotos.setText("0 Photos");
        }


        super.onResume();
        if (Global.mInspectionCommentstatus && (Global.mInspectionComment!=null || !Global.mInspectionComment.trim().isEmpty())) {
            // At most 18 characters are shown: a 30-character comment shows its first 18, and a
            // 10-character one shows in full.
            String comments  = Global.mInspectionComment.substring(0,Math.min(Global.mInspectionComment.length(),18));
            mCommentText.setText(comments);
        }
        // Both lists are redrawn so answers changed on other screens appear. onCreate creates both
        // adapters in either branch, and it always runs before onResume.
        complaintQuestionAdapter.notifyDataSetChanged();
        qualityQuestionAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each listener is detached from the reference it was added to. A reference is non-null
        // whenever its listener is, since the two are assigned together for a stored inspection.
        if (imagesListener != null) imagesRef.removeEventListener(imagesListener);
        if (complianceListener != null) complianceRef.removeEventListener(complianceListener);
        if (qualityListener != null) qualityRef.removeEventListener(qualityListener);
        if (inspectionListener != null) inspectionRef.removeEventListener(inspectionListener);
    }


    /**
     * Joins the map into name=value pairs separated by '&', URL-encoding each value as UTF-8 but
     * leaving names as they are. For example, {"q": "a b"} gives "q=a+b". Pair order follows the
     * HashMap's iteration order, and a null map gives an empty string.
     */
    public static String createQueryStringForParameters(HashMap<String, String> parameters) {
        StringBuilder parametersAsQueryString = new StringBuilder();
        if (parameters != null) {
            boolean firstParameter = true;

            for (String parameterName : parameters.keySet()) {
                if (!firstParameter) {
                    parametersAsQueryString.append(PARAMETER_DELIMITER);
                }

                parametersAsQueryString.append(parameterName)
                        .append(PARAMETER_EQUALS_CHAR);

                try {
                    parametersAsQueryString.append(URLEncoder.encode(parameters.get(parameterName), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                firstParameter = false;
            }
        }
        return parametersAsQueryString.toString();
    }

    /**
     * Order matters: the credentials step creates s3, and setTransferUtility wraps that s3, so the
     * two calls cannot be swapped.
     */
    public void amazonS3Setup(Context context) {
        credentialsProvider(context);
        setTransferUtility(context);
    }

    /**
     * Credentials come from an Amazon Cognito identity pool whose id and region are held in Utils.
     * The caching provider stores them on the device between uses.
     */
    public void credentialsProvider(Context context) {
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(context,
                Utils.COGNITO_POOL_ID,
                Utils.COGNITO_REGION);
        setAmazonS3Client(credentialsProvider);
    }


    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Utils.BUCKET_REGION));
    }

    public void setTransferUtility(Context context) {
        transferUtility = new TransferUtility(s3, context);
    }

    /**
     * Builds the answer record for one quality question. A missing displayName, response or name
     * becomes a single space, and a missing displayOrder becomes 0. If the first image has an
     * original address, url becomes a 24-hour presigned link to its thumbnail; otherwise url stays
     * a single space. Submission treats a single-space response as blank.
     */
    private ReadSubmitInspectQualityData parseJason(JSONObject jsonObject) {

        ReadSubmitInspectQualityData readSubmitInspectQualityData = new ReadSubmitInspectQualityData();
        try {
            String baseUrl = "", imageName= " ";
            String displayName, response;
            String url=" ";
            int displayOrder = 0 ;
            String name=" ";

            // Only the first image is used. If "images" is not an array or is empty, the exception
            // is caught here and the record comes back with none of the fields below set.
            if (jsonObject.has("images") && jsonObject.getJSONArray("images")!=null) {
                JSONObject orignalImagesurl = jsonObject.getJSONArray("images").getJSONObject(0);

                if (orignalImagesurl.has("original")) {
                    baseUrl = orignalImagesurl.getString("original");
                    imageName = baseUrl.substring(baseUrl.lastIndexOf("/") + 1);
                    s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));

                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.HOUR, 24);
                    Date expiration = cal.getTime();

                    url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","")+ "-thumbnails" + "/" + sharedPref.getString("accountKey",""), imageName, expiration).toString();
                }
            }
            readSubmitInspectQualityData.setUrl(url);

            displayName = (jsonObject.has("displayName")? jsonObject.getString("displayName") : " ");
            response = (jsonObject.has("response")? jsonObject.getString("response") : " ");

            displayOrder = (jsonObject.has("displayOrder")? jsonObject.getInt("displayOrder") : displayOrder);

            name = (jsonObject.has("name")? jsonObject.getString("name") : name);

            readSubmitInspectQualityData.setDisplayName(displayName);
            readSubmitInspectQualityData.setReponse(response);
            readSubmitInspectQualityData.setDisplayorder(displayOrder);

            readSubmitInspectQualityData.setName(name);

        } catch (Exception e) {

        }
        return readSubmitInspectQualityData;
    }

    /**
     * Builds the template record for one compliance question. Question text, response and name
     * default to "". The comment and photo flags become the strings "true", "false", or "" when
     * neither key is present. thumburl keeps the raw original address and imageUrl a 24-hour
     * presigned thumbnail link, and submission chooses between them.
     */
    private TargetdComplaincequestionData parsecomplainJason(JSONObject jsonObject) {
        String displayName;
        String response;
        String name;
        String thumbUrl = "";
        String Url = "";
        String imageComments="";
        TargetdComplaincequestionData readSubmitInspectCompainquestionData = new TargetdComplaincequestionData();
        try {
            if (jsonObject.has("images") && jsonObject.getJSONArray("images") != null) {
                JSONObject orignalImagesurl = jsonObject.getJSONArray("images").getJSONObject(0);
                // This read happens before the has("original") check; an image without
                // "original" leaves thumbUrl as "".
                thumbUrl = orignalImagesurl.optString("original");
                if (orignalImagesurl.has("original")) {
                    String baseUrl = orignalImagesurl.getString("original");
                    String imageName = baseUrl.substring(baseUrl.lastIndexOf("/") + 1);
                    s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));

                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.HOUR, 24);
                    Date expiration = cal.getTime();

                    // An image key with a query after ".png" is cut at the "?" before presigning.
                    // For example, "abc.png?x=1" is signed as "abc.png".
                    if (imageName.contains(".png?")) {

                        Log.i("maaaa", "qqqqqqqqq");
                        String j = imageName.substring(0, imageName.indexOf("?"));
                        Log.i("maaaa", "qqqqqqqqq" + j);
                        Url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","") + "-thumbnails" + "/" + sharedPref.getString("accountKey",""), imageName.substring(0, imageName.indexOf("?")), expiration).toString();

                    } else {
                        Log.i("maaaa", "qqqqqqqqq");
                        Url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","") + "-thumbnails" + "/" + sharedPref.getString("accountKey",""), imageName, expiration).toString();
                    }
                    // A stored image without "comments" gets "".
                    imageComments = orignalImagesurl.optString("comments");
                }

            }

            readSubmitInspectCompainquestionData.setImageComments(imageComments);
            readSubmitInspectCompainquestionData.setImageUrl(Url);
            readSubmitInspectCompainquestionData.setThumburl(thumbUrl);


            displayName = (jsonObject.has("questionText") ? jsonObject.getString("questionText") : "");
            response = (jsonObject.has("response") ? jsonObject.getString("response") : "");

            name = (jsonObject.has("name") ? jsonObject.getString("name") : "");

            readSubmitInspectCompainquestionData.setDispalyName(displayName);
            readSubmitInspectCompainquestionData.setResponse(""+response);
            readSubmitInspectCompainquestionData.setName("" + name);

            // The isCommentable key takes precedence over the comment key. {"isCommentable":
            // false} gives "false", {"comment": true} gives "true", and an object with neither
            // gives "". A non-boolean value throws, and the catch then leaves this flag and the
            // fields after it unset.
            String commentBol = "";
            if (jsonObject.has("isCommentable")) {
                if (!jsonObject.getBoolean("isCommentable")){
                    commentBol = "false";
                }else {
                    commentBol = "true";
                }
            }else if (!jsonObject.has("comment")){
                commentBol = "";
            }else if (jsonObject.getBoolean("comment")){
                commentBol = "true";
            }else {
                commentBol = "false";
            }

            readSubmitInspectCompainquestionData.setCommentActive(commentBol);

            // Photos follow the same precedence: isPhotoAttachable first, then photo, otherwise
            // "".
            String photoBol = "";
            if (jsonObject.has("isPhotoAttachable")) {
                if (!jsonObject.getBoolean("isPhotoAttachable")){
                    photoBol = "false";
                }else {
                    photoBol = "true";
                }
            }else if (!jsonObject.has("photo")) {
                photoBol = "";
            }else if (jsonObject.getBoolean("photo")){
                photoBol = "true";
            }else {
                photoBol = "false";
            }

            readSubmitInspectCompainquestionData.setPhotoActive(photoBol);

            String comment = jsonObject.has("questionComment")? jsonObject.getString("questionComment") : "";
            readSubmitInspectCompainquestionData.setQuestionComment(comment);

        } catch (Exception e) {
            Log.d("checkcomment", "parsecomplainJason: "+e.toString());
        }
        return readSubmitInspectCompainquestionData;
    }

    /**
     * Quality counterpart of parsecomplainJason, with three differences. thumburl and imageUrl
     * both get the presigned thumbnail link. A missing response becomes a single space. The image
     * key is presigned as it is, with no cut at "?".
     */
    private targetdeQualityquestiondata parsequalityJason(JSONObject jsonObject) {
        String displayName;
        String response;
        String name;
        String Url = "";
        String imageComments="";
        targetdeQualityquestiondata readSubmitInspectCompainquestionData = new targetdeQualityquestiondata();
        try {
            if (jsonObject.has("images") && jsonObject.getJSONArray("images") != null) {
                JSONObject orignalImagesurl = jsonObject.getJSONArray("images").getJSONObject(0);
                if (orignalImagesurl.has("original")) {
                    String baseUrl = orignalImagesurl.getString("original");
                    String imageName = baseUrl.substring(baseUrl.lastIndexOf("/") + 1);
                    s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));

                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.HOUR, 24);
                    Date expiration = cal.getTime();

                    Url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","") + "-thumbnails" + "/" + sharedPref.getString("accountKey",""), imageName, expiration).toString();
                    imageComments = orignalImagesurl.optString("comments");
                }

            }

            readSubmitInspectCompainquestionData.setImageComments(imageComments);
            readSubmitInspectCompainquestionData.setImageUrl(Url);
            readSubmitInspectCompainquestionData.setThumburl(Url);


            displayName = (jsonObject.has("questionText") ? jsonObject.getString("questionText") : "");
            response = (jsonObject.has("response") ? jsonObject.getString("response") : " ");

            name = (jsonObject.has("name") ? jsonObject.getString("name") : "");

            readSubmitInspectCompainquestionData.setDispalyName(displayName);
            readSubmitInspectCompainquestionData.setResponse("" + response);
            readSubmitInspectCompainquestionData.setName("" + name);

            String commentBol = "";
            if (jsonObject.has("isCommentable")) {
                if (!jsonObject.getBoolean("isCommentable")){
                    commentBol = "false";
                }else {
                    commentBol = "true";
                }
            }else if (!jsonObject.has("comment")){
                commentBol = "";
            }else if (jsonObject.getBoolean("comment")){
                commentBol = "true";
            }else {
                commentBol = "false";
            }

            readSubmitInspectCompainquestionData.setCommentActive(commentBol);

            String photoBol = "";
            if (jsonObject.has("isPhotoAttachable")) {
                if (!jsonObject.getBoolean("isPhotoAttachable")){
                    photoBol = "false";
                }else {
                    photoBol = "true";
                }
            }else if (!jsonObject.has("photo")) {
                photoBol = "";
            }else if (jsonObject.getBoolean("photo")){
                photoBol = "true";
            }else {
                photoBol = "false";
            }

            readSubmitInspectCompainquestionData.setPhotoActive(photoBol);

            String comment = jsonObject.has("questionComment")? jsonObject.getString("questionComment") : "";
            readSubmitInspectCompainquestionData.setQuestionComment(comment);

        } catch (Exception e) {

        }
        return readSubmitInspectCompainquestionData;
    }

    /**
     * Uploads every photo taken on this device, skipping stored ones, to the main bucket under the
     * account-key path, keyed by the photo's own name. Each one also gets a local row: ticketID, a
     * dash, the photo's position in the whole list and ".png", followed by the file path and "NO".
     * For example, ticketID "INS_1_2" with one stored photo followed by one new photo records
     * "INS_1_2-1.png".
     */
    public void setFileToUpload() {

        if (Global.showInspections_images_array != null) {

            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {
                if (Global.showInspections_images_array.get(i).getType().equalsIgnoreCase("new")) {
                    TransferObserver observer = transferUtility.upload(sharedPref.getString("s3Bucket","") + "/" + sharedPref.getString("accountKey",""), Global.showInspections_images_array.get(i).getImageName(), new File(Global.showInspections_images_array.get(i).getImageUrl()));
                    String imageName = Global.showInspections_images_array.get(i).getImageName();
                    String newImageName =imageName.replace(Global.showInspections_images_array.get(i).getImageName(), ticketID + "-" + i + ".png");
                    myDb.insertData( ticketID, newImageName, new File(Global.showInspections_images_array.get(i).getImageUrl()).toString(), "NO");
                    transferObserverListener(observer);
                }
            }
        }
    }

    /**
     * Attaches a status listener to one upload. When that upload completes, the whole shared image
     * list is cleared. Progress and errors are only logged.
     */
    public void transferObserverListener(final TransferObserver transferObserver) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                if (state == TransferState.COMPLETED)
                {
                    if (Global.showInspections_images_array != null)
                    {
                        Global.showInspections_images_array.clear();
                    }


                }
            }


            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                int percentage = (int) (bytesCurrent / bytesTotal * 100);
                Log.e("amazT_percent_pole_top", percentage + "");


            }




            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");

            }

        });
    }


    /**
     * Builds the complete inspection as one JSON object, replaces the inspection node with it,
     * sends the updated inspection count, and shows a dialog whose OK button starts the uploads
     * and closes the screen. It reads the four question lists, the shared image list, the
     * GlobalData address and job fields, and the user's preferences.
     */
    private void submitInProgressConstructionInspection() {

        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb","") + ".firebaseio.com//" + sharedPref.getString("accountKey",""));
        JSONObject finalJson = new JSONObject();
        JSONObject addressJson = new JSONObject();
        try {
            // userAddress and resolvedAddress get the same string, and countryShortName is always
            // "IN".
            addressJson.put("userAddress", GlobalData.addressString);
            addressJson.put("resolvedAddress", GlobalData.addressString);
            addressJson.put("zipcode", GlobalData.zipCode);
            addressJson.put("subLocality", GlobalData.subLocality);
            addressJson.put("city", GlobalData.city);
            addressJson.put("state", GlobalData.state);
            addressJson.put("country", GlobalData.country);
            addressJson.put("countryShortName", "IN");
            finalJson.put("address", addressJson);

            JSONObject complianceObj = new JSONObject();
            JSONArray complianceJsonArray = new JSONArray();

            // Iterates over the answer list and reads the template list at the same index, so
            // targetedComplainceList must be at least as long as submitComplainDataArrayList.
            for (int i = 0; i < GlobalData.submitComplainDataArrayList.size(); i++) {
                JSONObject questionObj = new JSONObject();

                // Flags are written as booleans. Only the string "true", in any case, becomes
                // true; "" and "false" both become false.
                if (GlobalData.targetedComplainceList.get(i).getCommentActive().equalsIgnoreCase("true")){
                    questionObj.put("comment",true);
                }else {
                    questionObj.put("comment",false);
                }
                if (GlobalData.targetedComplainceList.get(i).getPhotoActive().equalsIgnoreCase("true")){
                    questionObj.put("photo",true);
                }else {
                    questionObj.put("photo",false);
                }

                questionObj.put("questionComment", GlobalData.targetedComplainceList.get(i).getQuestionComment());
                questionObj.put("displayName", GlobalData.submitComplainDataArrayList.get(i).getDisplayName().toString());
                questionObj.put("response", GlobalData.submitComplainDataArrayList.get(i).getResponse().toString());
                questionObj.put("name", GlobalData.submitComplainDataArrayList.get(i).getQuestionId());


                String imageurl, imageComment;
                // A single space means no image. If the address contains the bucket name, it is a
                // presigned link to a stored image, and the raw original kept in thumburl is sent
                // unchanged. Otherwise it is a local file path, rewritten to the canonical S3
                // address: the GlobalData prefix, the bucket, the suffix, the account key and the
                // file name. An empty path sends no image.
                if (GlobalData.targetedComplainceList.get(i).getImageUrl() != null && !GlobalData.targetedComplainceList.get(i).getImageUrl().equalsIgnoreCase(" ")) {

                    if (GlobalData.targetedComplainceList.get(i).getImageUrl().contains(sharedPref.getString("s3Bucket",""))) {
                        imageurl = GlobalData.targetedComplainceList.get(i).getThumburl();
                        imageComment = GlobalData.targetedComplainceList.get(i).getImageComments();
                    } else {
                        imageurl = GlobalData.targetedComplainceList.get(i).getImageUrl();
                        imageComment = GlobalData.targetedComplainceList.get(i).getImageComments();
                        if (!imageurl.isEmpty()) {
                            imageurl = GlobalData.AWS_URL + sharedPref.getString("s3Bucket","") + GlobalData.S3_URL + sharedPref.getString("accountKey","") + "/" + imageurl.substring(imageurl.lastIndexOf("/") + 1);
                        } else
                            imageurl = null;

                    }
                    JSONObject imgObj = new JSONObject();
                    if (imageurl != null) {

                        imgObj.put("comments", imageComment);
                        imgObj.put("original", imageurl);
                        JSONArray imgAray = new JSONArray();
                        imgAray.put(0,imgObj);
                        questionObj.put("images", imgAray);
                    }
                }

                if(PreconstructionActivity.preconstructionDataArrayList!= null && PreconstructionActivity.preconstructionDataArrayList.size() > 0)
                {
                    complianceJsonArray.put(i,questionObj);
                }
                else{
                    complianceJsonArray.put(i, questionObj);
                }
            }
            complianceObj.put("displayName", "Compliance Questions");
            complianceObj.put("questions", complianceJsonArray);

            // The compliance section is left out entirely when there are no questions, and the
            // quality section below is handled the same way.
            if (complianceJsonArray.length() > 0) {
                finalJson.put("complianceQuestions", complianceObj);
            }

            // A stored inspection keeps its creation time. dateModified and displayTimestamp
            // always take the current time from GlobalData.returnISO.
            String dateFormatCreated = GlobalData.returnISO();

            if (dateCreated.isEmpty()) {
                finalJson.put("dateCreated",dateFormatCreated);
            } else {
                finalJson.put("dateCreated",dateCreated);

            }
            finalJson.put("dateModified", dateFormatCreated);
            finalJson.put("displayTimestamp", dateFormatCreated);


            JSONObject contractorFirmObj = new JSONObject();
            contractorFirmObj.put("name", DetailViewActivity.contFirm);
            contractorFirmObj.put("agencyId", DetailViewActivity.contFirmId);
            finalJson.put("contractorFirm", contractorFirmObj);


            JSONArray imgArray = new JSONArray();
            JSONObject imageObj = new JSONObject();

            // Every entry of the shared image list is written, stored and new alike. Each carries
            // its comment ("" when null), upload time, submitter details and a Point location
            // whose coordinates are [longitude, latitude], the order the images listener reads.
            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {
                imageObj = new JSONObject();
                JSONObject submitedByObj = new JSONObject();
                JSONObject locObj = new JSONObject();
                locObj.put("type", "Point");
                JSONArray coordinatesArray = new JSONArray();
                String email = Global.showInspections_images_array.get(i).getEmail();
                String name = Global.showInspections_images_array.get(i).getName();
                String phone = Global.showInspections_images_array.get(i).getPhone();
                String role = Global.showInspections_images_array.get(i).getPosition();
                String source = Global.showInspections_images_array.get(i).getSource();
                int userId = Global.showInspections_images_array.get(i).getUserId();
                String imageUrl = Global.showInspections_images_array.get(i).getImageUrl().toString();

                if (Global.showInspections_images_array.get(i).getComments() != null) {
                    imageObj.put("comments", Global.showInspections_images_array.get(i).getComments().toString());
                } else {
                    imageObj.put("comments", "");
                }


                imageObj.put("dateUploaded", Global.showInspections_images_array.get(i).getDate().toString());

                submitedByObj.put("email", email);
                submitedByObj.put("name", name);
                submitedByObj.put("phone", phone);
                submitedByObj.put("position", role);
                submitedByObj.put("source", source);
                submitedByObj.put("userId", userId);

                imageObj.put("submittedBy", submitedByObj);

                coordinatesArray.put(0, Global.showInspections_images_array.get(i).getLongitude());
                coordinatesArray.put(1, Global.showInspections_images_array.get(i).getLattitude());
                locObj.put("coordinates", coordinatesArray);

                imageObj.put("location", locObj);

                // The original address is rebuilt from the canonical prefix, the bucket, the
                // suffix, the account key and the text after the last slash of getImageUrl. This
                // is the same for stored and new entries.
                imageObj.put("original", GlobalData.AWS_URL + sharedPref.getString("s3Bucket","") + GlobalData.S3_URL + sharedPref.getString("accountKey","") + "/" + imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
                imgArray.put(i, imageObj);
            }

            finalJson.put("images", imgArray);


            finalJson.put("inspectionId", ticketID);
            finalJson.put("inspectionComment", Global.mInspectionComment);

            finalJson.put("inspectionType", "targeted");
            finalJson.put("isActive", true);
            finalJson.put("jobId", GlobalData.jobID);
            finalJson.put("templateId", mit_id);
            finalJson.put("MIT_Id", mit_id);
            finalJson.put("templateName", MIT_name);
            finalJson.put("schemaVersion", "1.0.0");

            JSONObject locObj = new JSONObject();
            locObj.put("type", "Point");
            JSONArray coordinatesArray = new JSONArray();
            // The inspection's own location is Global.currentLocation when it is set, and [0, 0]
            // otherwise.
            if (com.belnelor.irestore.qamanager.Application.Global.currentLocation != null) {

                coordinatesArray.put(0, com.belnelor.irestore.qamanager.Application.Global.currentLocation.getLongitude());
                coordinatesArray.put(1, com.belnelor.irestore.qamanager.Application.Global.currentLocation.getLatitude());
                locObj.put("coordinates", coordinatesArray);
            } else {
                coordinatesArray.put(0, 0);
                coordinatesArray.put(1, 0);
                locObj.put("coordinates", coordinatesArray);
            }


            finalJson.put("loc", locObj);

            JSONObject qualityObj = new JSONObject();
            JSONArray questionArray = new JSONArray();
            // Uses the same index pairing as compliance: answers come from
            // submitQaulityDataArrayList, and flags and images from targetedqualityList at the
            // same position. A null or single-space response is first normalised to a single
            // space.
            for (int i = 0; i < GlobalData.submitQaulityDataArrayList.size(); i++) {
                JSONObject questionObj = new JSONObject();
                String reponse;
                reponse = (GlobalData.submitQaulityDataArrayList.get(i).getReponse() == null || GlobalData.submitQaulityDataArrayList.get(i).getReponse().equalsIgnoreCase(" ")) ? " " : GlobalData.submitQaulityDataArrayList.get(i).getReponse();

                if (GlobalData.targetedqualityList.get(i).getCommentActive().equalsIgnoreCase("true")){
                    questionObj.put("comment",true);
                }else {
                    questionObj.put("comment",false);
                }
                if (GlobalData.targetedqualityList.get(i).getPhotoActive().equalsIgnoreCase("true")){
                    questionObj.put("photo",true);
                }else {
                    questionObj.put("photo",false);
                }

                questionObj.put("questionComment", GlobalData.targetedqualityList.get(i).getQuestionComment());

                questionObj.put("displayName", (GlobalData.submitQaulityDataArrayList.get(i).getDisplayName() != null ? GlobalData.submitQaulityDataArrayList.get(i).getDisplayName().toString() : " "));
                String imgurl, comments;
                if (GlobalData.targetedqualityList.get(i).getImageUrl() != null && !GlobalData.targetedqualityList.get(i).getImageUrl().equalsIgnoreCase(" ")) {

                    // For quality questions, a stored image is written with the canonical S3
                    // address rebuilt from the file name in its presigned link. A local path is
                    // rewritten to the canonical S3 address, as for compliance questions.
                    if (GlobalData.targetedqualityList.get(i).getImageUrl().contains(sharedPref.getString("s3Bucket",""))) {
                        imgurl = GlobalData.AWS_URL + sharedPref.getString("s3Bucket","") + GlobalData.S3_URL + sharedPref.getString("accountKey","") + "/" + Uri.parse(GlobalData.targetedqualityList.get(i).getImageUrl()).getLastPathSegment();
                        comments = GlobalData.targetedqualityList.get(i).getImageComments();

                    } else {
                        imgurl = GlobalData.targetedqualityList.get(i).getImageUrl();
                        comments = GlobalData.targetedqualityList.get(i).getImageComments();
                        if (!imgurl.isEmpty()) {
                            imgurl = GlobalData.AWS_URL + sharedPref.getString("s3Bucket","") + GlobalData.S3_URL + sharedPref.getString("accountKey","") + "/" + imgurl.substring(imgurl.lastIndexOf("/") + 1);
                        } else
                            imgurl = null;

                    }
                    JSONObject imgObj = new JSONObject();
                    if (imgurl != null) {

                        imgObj.put("comments", comments);
                        imgObj.put("original", imgurl);
                        JSONArray imgAray = new JSONArray();
                        imgAray.put(0,imgObj);
                        questionObj.put("images", imgAray);
                    }
                }
                // For example, "12.0" is sent as "12" and "3.75" as "3". Any response containing a
                // dot is cut at its first dot, and a blank response is sent unchanged.
                if (reponse != null) {
                    // numeric responses are sent without their decimal part
                    if (!reponse.trim().isEmpty())
                        if (reponse.toString().contains(".")) {
                            reponse = reponse.substring(0, reponse.indexOf("."));
                            questionObj.put("response", reponse);
                        } else {
                            questionObj.put("response", reponse);
                        }
                    else {
                        questionObj.put("response", reponse);
                    }
                }


                questionObj.put("name", (GlobalData.submitQaulityDataArrayList.get(i).getName() != null ? GlobalData.submitQaulityDataArrayList.get(i).getName().toString() : " "));

                questionArray.put(i, questionObj);
                Log.d("inspectqualityCheck", "submitInProgressConstructionInspection: "+questionObj);

            }


            qualityObj.put("displayName", "Quality Questions");
            qualityObj.put("questions", questionArray);



            if (questionArray.length() > 0) {
                finalJson.put("qualityQuestions", qualityObj);
            }

            // The same user object fills submittedBy and updatedBy, so saving an edit records the
            // current user as submitter as well as updater. The name is first and last name joined
            // by a space, and source is always ANDROID.
            JSONObject updatedObj = new JSONObject();
            updatedObj.put("email", sharedPref.getString("emailAddress",""));
            updatedObj.put("image", "");
            updatedObj.put("name", sharedPref.getString("firstName","") + " " + sharedPref.getString("lastName",""));
            updatedObj.put("phone", sharedPref.getString("phoneNumber",""));
            updatedObj.put("position", GlobalData.mRole);
            updatedObj.put("source", "ANDROID");


            finalJson.put("submittedBy", updatedObj);
            finalJson.put("updatedBy", updatedObj);
            finalJson.put("version", 1);

            JSONObject metaDataObj = new JSONObject();
            metaDataObj.put("triggerGCFEvents", true);
            finalJson.put("QAMMetadata", metaDataObj);


        } catch (JSONException e) {
            e.printStackTrace();
        }


        databaseReference.push().getKey();
        // setValue takes plain Java maps and lists, so Gson converts the JSON text into a HashMap
        // of nested maps and lists before writing.
        Map<String, Object> map = new Gson().fromJson(finalJson.toString(), new TypeToken<HashMap<String, Object>>() {
        }.getType());

        // setValue replaces the whole node, so stored fields that are not rebuilt above are
        // dropped. The PUT then sends inspectionConducted as inspectionCount plus one to
        // Global.getInspectionConducted followed by MIT_ID, with the account, token, application
        // and user headers.
        if (inspectionId != null && !inspectionId.isEmpty()) {
            databaseReference.child("inspections").child(inspectionId).setValue(map);
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("x-account-key", sharedPref.getString("accountKey",""));
            client.addHeader("x-access-token", sharedPref.getString("authToken",""));
            client.addHeader("Content-Type", "application/json");
            client.addHeader("x-application", "QAM");
            client.addHeader("x-user", sharedPref.getString("phoneNumber",""));
            JSONObject obj = new JSONObject();
            try {
                int num = Integer.valueOf(inspectionCount);
                obj.put("inspectionConducted", num + 1);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            StringEntity se = null;
            try {
                se = new StringEntity(obj.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The reply is only logged. The success dialog below appears without waiting for it
            // and whatever the outcome.
            client.put(TargatedInspectionActivity.this, Global.getInspectionConducted+MIT_ID, se, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                    Log.i("test", "fail" + response + statusCode);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.i("test", "pass");
                }
            });
        } else {
            // A new inspection is written under its generated ticketID. The count update is the
            // same as for a stored one.
            databaseReference.child("inspections").child(ticketID).setValue(map);
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("x-account-key", sharedPref.getString("accountKey",""));
            client.addHeader("x-access-token", sharedPref.getString("authToken",""));
            client.addHeader("Content-Type", "application/json");
            client.addHeader("x-application", "QAM");
            client.addHeader("x-user", sharedPref.getString("phoneNumber",""));
            JSONObject obj = new JSONObject();

            try {

                int num = Integer.valueOf(inspectionCount);
                obj.put("inspectionConducted", num + 1);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringEntity se = null;
            try {
                se = new StringEntity(obj.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            client.put(TargatedInspectionActivity.this, Global.getInspectionConducted+MIT_ID, se, "application/json", new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                    Log.i("test", "fail" + response + statusCode);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String response) {
                    Log.i("test", "pass");
                }
            });
        }


        // Photo uploads and their local records are queued only when OK is pressed, after the
        // database write has been issued, and the dialog cannot be dismissed any other way. The
        // shared answer lists are cleared after finish is requested, because finish does not stop
        // the rest of the handler.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialog.setMessage("Inspection Submitted Successfully.");
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progress1.setVisibility(View.GONE);
                        setFileToUpload();
                        setImageToUpload();
                        qualitycommentiagesuplaod();
                        complaincecommentimagesuplaod();

                        finish();
                        GlobalData.submitQaulityDataArrayList.clear();
                        GlobalData.submitComplainDataArrayList.clear();
                    }
                });

        alertDialog.setCancelable(false);
        alertDialog.show();

    }


    /**
     * Downloads one thumbnail on a background thread and decodes it. Any failure gives a null
     * bitmap, which only hides the spinner on the UI thread.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            String imageURL = strings[0];
            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new java.net.URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(final Bitmap result) {
            // Set the bitmap into ImageView
            Log.i("QAManagerAndroid", "result" + result);

            if (result != null) {

                if(!firstImageDownloaded){

                    camera_images.setImageBitmap(result);
                }

                progress.setVisibility(View.GONE);
                camera_images.setEnabled(true);
                firstImageDownloaded = true;
            } else {
                progress.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Sends a PUT with the account, token, application and user headers and no body to the given
     * address, reads the reply as text on a background thread, and logs it. An I/O error gives
     * null. The token comes from the "token" preference, while the client used in submission reads
     * "authToken".
     */
    public class STAsyncHttpConnectionCount extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            URL url = null;
            String response = null;
            try {
                url = new URL(strings[0]);

                Log.i("urllllllll==", "" + strings[0]);

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("PUT");
                urlConnection.setReadTimeout(15000 /*milliseconds*/);
                urlConnection.setConnectTimeout(15000 /* milliseconds */);
                urlConnection.setRequestProperty("x-account-key", sharedPref.getString("accountKey",""));
                urlConnection.setRequestProperty("x-access-token", sharedPref.getString("token",""));
                urlConnection.setRequestProperty("x-application", "QAM");
                urlConnection.setRequestProperty("x-user", sharedPref.getString("phoneNumber",""));

                urlConnection.setRequestProperty("Content-Type", "application/json");

                urlConnection.connect();


                InputStreamReader streamReader = new InputStreamReader(urlConnection.getInputStream());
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


        @Override
        protected void onPostExecute(String jsonPayload) {
            try {
                if (jsonPayload != null) {

                    Log.i("result", "vidisssssss" + jsonPayload);

                } else {

                    Log.i("result", "nullllllllllllllllllllll");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


    }


    /**
     * Uploads each file in quality_array under the name at the same index. Each also gets a local
     * row named ticketID followed by "_TargatedQualityImages", with the file path and "NO".
     */
    public void setImageToUpload() {
        if (quality_array != null) {

            for (int i = 0; i < quality_array.size(); i++) {
                TransferObserver observer = transferUtility.upload(sharedPref.getString("s3Bucket","") + "/" + sharedPref.getString("accountKey",""), quality_array_names.get(i), quality_array.get(i));

                String imageName = quality_array_names.get(i);

                myDb.insertData(ticketID + "_TargatedQualityImages", imageName, quality_array.get(i).toString(), "NO");

                transferObserverListenerforqulity(observer);
            }
        }
    }

    /**
     * Uploads each quality comment photo in GlobalData.targetedqualityimage, keyed by its file
     * name. Each is recorded locally under ticketID plus "_targetedqualityimage", with its path
     * and "NO".
     */
    public void qualitycommentiagesuplaod() {

        if (GlobalData.targetedqualityimage != null) {

            for (int i = 0; i < GlobalData.targetedqualityimage.size(); i++) {
                TransferObserver observer = transferUtility.upload(sharedPref.getString("s3Bucket","") + "/" + sharedPref.getString("accountKey",""), GlobalData.targetedqualityimage.get(i).getImage().getName(), GlobalData.targetedqualityimage.get(i).getImage());

                String imageName = GlobalData.targetedqualityimage.get(i).getImage().getName();
                myDb.insertData(ticketID + "_targetedqualityimage", imageName, GlobalData.targetedqualityimage.get(i).getImage().toString(), "NO");

                transferObserverListenerforqulityimages(observer);
            }
        }

    }

    /**
     * Uploads each compliance comment photo in GlobalData.targetedcomplaintimage, keyed by its
     * file name. Each is recorded locally under ticketID plus "_targetedcomplaintimage", with its
     * path and "NO".
     */
    public void complaincecommentimagesuplaod() {

        if (GlobalData.targetedcomplaintimage != null) {

            for (int i = 0; i < GlobalData.targetedcomplaintimage.size(); i++) {
                TransferObserver observer = transferUtility.upload(sharedPref.getString("s3Bucket","") + "/" + sharedPref.getString("accountKey",""), GlobalData.targetedcomplaintimage.get(i).getImage().getName(), GlobalData.targetedcomplaintimage.get(i).getImage());

                String imageName = GlobalData.targetedcomplaintimage.get(i).getImage().getName();
                myDb.insertData(ticketID + "_targetedcomplaintimage", imageName, GlobalData.targetedcomplaintimage.get(i).getImage().toString(), "NO");

                transferObserverListenerforqcompimages(observer);
            }
        }

    }

    /**
     * When any one of these uploads completes, both quality lists are cleared. Errors are only
     * logged.
     */
    public void transferObserverListenerforqulity(final TransferObserver transferObserver) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                if (state == TransferState.COMPLETED) {


                    if (quality_array != null) {
                        quality_array.clear();
                    }
                    if (quality_array_names != null) {
                        quality_array_names.clear();
                    }
                }
            }


            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                long percentage = bytesCurrent / bytesTotal;

            }


            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");

            }

        });
    }

    /**
     * When any one quality comment photo finishes uploading, the whole
     * GlobalData.targetedqualityimage list is cleared.
     */
    public void transferObserverListenerforqulityimages(final TransferObserver transferObserver) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                if (state == TransferState.COMPLETED) {


                    if (GlobalData.targetedqualityimage != null) {
                        GlobalData.targetedqualityimage.clear();
                    }


                }
            }


            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                int percentage = (int) (bytesCurrent / bytesTotal * 100);
                Log.e("amazT_percent_pole_top", percentage + "");


            }


            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");

            }

        });
    }

    /**
     * When any one compliance comment photo finishes uploading, the whole
     * GlobalData.targetedcomplaintimage list is cleared.
     */
    public void transferObserverListenerforqcompimages(final TransferObserver transferObserver) {
        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                if (state == TransferState.COMPLETED) {


                    if (GlobalData.targetedcomplaintimage != null) {
                        GlobalData.targetedcomplaintimage.clear();
                    }


                }
            }


            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                long percentage = bytesCurrent / bytesTotal;

            }


            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");

            }

        });
    }


}
