/*
 * Shows one post-construction inspection, lets the user edit it, and submits it to a Firebase
 * database, with its photos going to S3. With an inspectionID extra, onCreate attaches listeners
 * to that inspection's node and fills the screen from them: image entries with presigned S3
 * thumbnail URLs and a background thumbnail download, the restoration type, the footage, the
 * quality questions and the submitter details. Without one, the screen opens in edit mode with a
 * Submit button. Static fields in Global, GlobalData and this class carry the image list, the
 * question answers and the comment to and from the camera, image and comment screens, and onResume
 * merges what they return. Submit builds a JSON document, converts it to a map with Gson and
 * writes it to inspections/<id>, may mark the job Completed, and after the user taps OK queues S3
 * uploads and local records for new photos.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.app.Dialog;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.Data.PreconstructionData;
import com.belnelor.irestore.qamanager.Data.ReadSubmitInspectQualityData;
import com.belnelor.irestore.qamanager.adapter.ComplaintQuestionAdapter;
import com.belnelor.irestore.qamanager.adapter.MySpinnerAdapter;
import com.belnelor.irestore.qamanager.adapter.QualityQuestionAdapter;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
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
 * Registers itself as the click listener only for the footage value view, so its onClick handles
 * just that id.
 */
@SuppressWarnings("ALL")
public class PostInspectionActivity extends AppCompatActivity implements View.OnClickListener {

    DatabaseReference databaseReference;
    LinkedHashMap hashMap = new LinkedHashMap();
    /**
     * Presigned URLs for the image being processed in the images listener, overwritten on each
     * loop pass, so only the last image's pair stays here.
     */
    URL url, thumbnailUrl;
    TextView title_view;
    TextView jobNumber;
    TextView address_view;
    QualityQuestionAdapter qualityQuestionAdapter;
    /**
     * Question list shown for a new inspection, that is when no inspection id arrives; existing
     * inspections use GlobalData.submitQaulityDataArrayList instead.
     */
    public static ArrayList<PreconstructionData> preconstructionQualityDataArrayList;
    public static ArrayList<PreconstructionData> preconstructionComplainDataArrayList = new ArrayList<>();
    ComplaintQuestionAdapter complaintQuestionAdapter;
    ImageView image1, image2, image3, image4, inspectionimage, camera_images;
    String constructionType;
    TextView constructionTypeView, numberOfPhotos;
    TextView title;
    TextView complainTitle;
    TextView questionTitle;
    NonScrollListView complaintlistView;
    NonScrollListView qualitylistView;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    Bitmap fulsizeImage;
    boolean firstImageDownloaded;
    TextView preConstructionTextView, postInspectTextView, targetedInspectTextView, inProgressTextView;
    HorizontalScrollView horizontalScrollView;
    LinearLayout imageLayout;
    private GoogleMap mGoogleMap;
    public Typeface typeFaceBook, typefaceMedium;
    TextView editTitle;
    ImageView images;
    LinearLayout totalFootage;
    TextView totalASFootage, totalASFootageValue, mCommentText;
    ProgressBar progress, progress1;
    SharedPreferences sharedPref;
    AmazonS3 s3;
    TransferUtility transferUtility;
    public static String AWS_URL = "https://irestore-qam-";//bucketname---
    public static String S3_URL = ".s3.amazonaws.com/";
    DatabaseHelper myDb;
    String address, name, time;
    String InspectionComment;
    /**
     * The three dates are filled by the details listener for an existing inspection and stay empty
     * for a new one; submit uses the empty string to tell whether to stamp the current time.
     * ticketID is assigned only in submit and names both the database node and the local upload
     * records.
     */
    String ticketID = null,dateCreated="", dateModified="", dateCompleted=""; //Key id
    /**
     * Static spinner entries; the restoration listener selects by position, so index 0 must be the
     * placeholder, 1 temp paving and 2 permanent paving.
     */
    public static ArrayList<String> mRestorationType = new ArrayList<>();
    RelativeLayout restorationTypeLayout;
    FrameLayout mOverlay;
    TextView restorationType;
    Spinner restorationTypeValue;
    String selectedRestorationType;
    View divider;
    /**
     * Static flag recomputed by parseJason as questions load, and read by the details listener to
     * decide whether the submitter may still edit.
     */
    public static boolean allAnsweredPostCon = false;
    /**
     * Null marks a new inspection; every Firebase listener and the choice of node key in submit
     * branch on it.
     */
    private String inspectionId = null;
    /**
     * Gates the footage dialog and picks the editable or read-only image screen; it turns true
     * only when the screen enters edit mode.
     */
    boolean isEditable = false;
    FirebaseDatabase firebaseDatabase;
    boolean firstTimeLoading = false;
    /**
     * Parallel lists: the file at index i is uploaded under the name at index i, so they must grow
     * and shrink together.
     */
    public List<File> quality_array = new ArrayList<>();
    public List<String> quality_array_names = new ArrayList<>();
    /**
     * Kept so onDestroy can detach each listener from the same path it was attached to.
     */
    com.google.firebase.database.ValueEventListener imagesListener, restorationListener, footageListener, detailsListener;
    com.google.firebase.database.ChildEventListener questionsListener;

    String submitterEmail = "";
    /**
     * Both maps are keyed by the quality question's list position; onResume writes the latest
     * photo path and comment for the selected position.
     */
    LinkedHashMap<Integer, String> imageslist = new LinkedHashMap<>();
    LinkedHashMap<Integer, String> imagesCommentslist = new LinkedHashMap<>();
    /**
     * Responses of the built question objects, filled in submit and read again after the write to
     * choose the dialog; a single space marks an unanswered question.
     */
    ArrayList<String> responses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_inspection);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        typeFaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");
        myDb = new DatabaseHelper(PostInspectionActivity.this);
        // These static flags outlive the activity, so they are reset here to stop state from an
        // earlier inspection leaking in; the new-inspection branch below sets some of them again.
        isEditable = false;
        GlobalData.fromTargated = false;
        allAnsweredPostCon = false;
        Global.mInspectionCommentstatus = false;
        Global.mInspectionComment = "";
        GlobalData.qualityImagesEnabled = false;
        //cognito setup
        amazonS3Setup(PostInspectionActivity.this);
        // Clears images left in the shared list by a previous screen so they are neither shown nor
        // resubmitted for this inspection.
        if (Global.showInspections_images_array != null) {
            Global.showInspections_images_array.clear();
        }
        isEditable = false;
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        mOverlay = (FrameLayout) findViewById(R.id.frameoverlay);
        camera_images = (ImageView) findViewById(R.id.camera_images);
        // The form starts read-only: the camera button is disabled and the overlay covers the form
        // until edit mode or a downloaded thumbnail enables it.
        camera_images.setEnabled(false);
        mOverlay.setVisibility(View.VISIBLE);
        editTitle = (TextView) findViewById(R.id.edit_text);
        editTitle.setTypeface(typeFaceBook);

        restorationTypeLayout = (RelativeLayout) findViewById(R.id.restorationTypeLayout);
        restorationTypeLayout.setVisibility(View.VISIBLE);
        totalFootage = findViewById(R.id.totalFootage);
        totalFootage.setVisibility(View.VISIBLE);
        restorationType = (TextView) findViewById(R.id.restorationType);
        restorationType.setTypeface(typeFaceBook);
        restorationTypeValue = (Spinner) findViewById(R.id.restorationTypeValue);
        divider = findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);

        totalASFootage = (TextView) findViewById(R.id.totalFootageLabel);
        totalASFootageValue = (TextView) findViewById(R.id.totalFootageValue);
        totalASFootageValue.setTypeface(typeFaceBook);
        totalASFootageValue.setOnClickListener(this);
        totalASFootage.setTypeface(typeFaceBook);

        // The footage row appears only when AllInspections.postInsCount is set; otherwise it is
        // removed from the layout even though it was made visible above.
        if (AllInspections.postInsCount) {
            totalFootage.setVisibility(View.VISIBLE);
        } else {
            totalFootage.setVisibility(View.GONE);
        }

        progress = (ProgressBar) findViewById(R.id.progress);
        progress1 = (ProgressBar) findViewById(R.id.progress1);
        // Tints the indeterminate spinner that shows while a submit is in progress.
        int color = Color.parseColor("#26A69A");
        progress1.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // The preferences supply the database name, account key, bucket, email, phone and name
        // used to build paths, URLs and the submittedBy block.
        sharedPref = getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        numberOfPhotos = findViewById(R.id.textView2);
        numberOfPhotos.setTypeface(typeFaceBook);

        mCommentText = (TextView) findViewById(R.id.commenttext);
        restorationTypeValue.setEnabled(false);

        // Opens the comment editor; the edited text comes back through Global.mInspectionComment
        // and is shown in onResume.
        mCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                android.content.Intent intent = new Intent(PostInspectionActivity.this, com.belnelor.irestore.qamanager.CommentActivity.class);
                startActivity(intent);
            }
        });

        title_view = (TextView) findViewById(R.id.pre_cons_textView1);
        jobNumber = (TextView) findViewById(R.id.jobnumber);
        address_view = (TextView) findViewById(R.id.address_view1);
        title_view.setText("Post Construction Inspection");
        address_view.setText("Job Name: " + com.belnelor.irestore.qamanager.global.GlobalData.jobName);
        // The job number comes from a static field of the job detail screen; with none, the label
        // is left without a value.
        if (DetailViewActivity.jobNum==null){
            jobNumber.setText("Job Number:");
        } else
        jobNumber.setText("Job Number: "+DetailViewActivity.jobNum);

        inspectionimage = (ImageView) findViewById(R.id.inspectionimage);
        inspectionimage.setImageResource(R.drawable.ribbon_in_progress);
        // Cleared before the three entries are added below, so relaunching the screen does not
        // append duplicates to the static list.
        mRestorationType.clear();
        Bundle extras = getIntent().getExtras();
        // A new inspection arrives without an inspectionID and is editable at once; an existing
        // one stays read-only until the user taps Edit.
        if (extras != null) {
            constructionType = extras.getString("ConstrustionType");
            address = extras.getString("adress");
            name = extras.getString("name");
            time = extras.getString("time");
            inspectionId = extras.getString("inspectionID");
            if (inspectionId == null) {
                mOverlay.setVisibility(View.GONE);
                camera_images.setEnabled(true);
                editTitle.setText("Submit");
                isEditable = true;
                restorationTypeValue.setEnabled(true);
                Global.mInspectionCommentstatus = true;

            } else {
                // initialiseView reads this flag and hides the overlay, so an existing
                // inspection's rows can be opened without entering edit mode.
                GlobalData.qualityImagesEnabled = true;
            }
        }

        // Must come after the flags above, which it reads, and before any adapter is set, because
        // it binds qualitylistView.
        initialiseView();
        // onResume merges a question photo only after this flag has been set to false, so starting
        // true means nothing is merged on the first resume.
        QualityQuestionAdapter.isAdapterPhotoClicked = true;
        // Starts an empty answer list that the questions listener appends to and submit
        // serializes.
        GlobalData.submitQaulityDataArrayList = null;
        GlobalData.submitQaulityDataArrayList = new ArrayList<ReadSubmitInspectQualityData>();

        mRestorationType.add("Please Select");
        mRestorationType.add("Temp Paving");
        mRestorationType.add("Permanent Paving");

        MySpinnerAdapter spinnerAdapter = new MySpinnerAdapter(PostInspectionActivity.this,
                android.R.layout.simple_spinner_item, mRestorationType);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        restorationTypeValue.setAdapter(spinnerAdapter);
        restorationTypeValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The placeholder is stored as an empty string, so an untouched spinner submits an
                // empty restorationType.
                selectedRestorationType = restorationTypeValue.getSelectedItem().toString();

                if (selectedRestorationType.equalsIgnoreCase("Please Select")) {
                    selectedRestorationType = "";
                } else {
                    selectedRestorationType = restorationTypeValue.getSelectedItem().toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        //Firebase Integration
        firebaseDatabase = FirebaseDatabase.getInstance();
        // Every path below is relative to this node, built from the stored database name and
        // account key, so inspections and jobs resolve to <accountKey>/inspections and
        // <accountKey>/jobs.
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));
        if (inspectionId != null && !inspectionId.isEmpty()) {
            // Fires once with the current images and again on every change, each time refreshing
            // the photo count and the server-side entries in the shared list.
            imagesListener = databaseReference.child("inspections").child(inspectionId).child("images").addValueEventListener(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    org.json.JSONArray resultArray;
                    LinkedHashMap hashMap = new LinkedHashMap();
                    resultArray = new org.json.JSONArray();

                    // Child snapshots are copied into a map and then a JSON array, giving one JSON
                    // object per stored image.
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        hashMap.put(dataSnapshot1.getKey(), dataSnapshot1.getValue());
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(hashMap);
                        Iterator iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            resultArray.put(jsonObject.get(((String) iterator.next())));
                        }
                        // Presigned links expire 24 hours after this event is handled.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.HOUR, 24);
                        Date expiration = calendar.getTime();


                        numberOfPhotos.setText("" + resultArray.length() + " " + "Photos");

                        // Drops only entries typed old before re-adding them, so repeated events
                        // do not duplicate server images while locally taken new photos are kept.
                        Iterator oldImages = Global.showInspections_images_array.iterator();
                        while (oldImages.hasNext()) {
                            if ("old".equalsIgnoreCase(((Images) oldImages.next()).getType())) {
                                oldImages.remove();
                            }
                        }
                        for (int i = 0; i < resultArray.length(); i++) {
                           String date = "";
                            // The S3 key is the text after the last slash of the stored URL, for
                            // example ".../acct/abc.png" gives "abc.png".
                            String imageName = resultArray.getJSONObject(i).getString("original").substring(resultArray.getJSONObject(i).getString("original").lastIndexOf("/") + 1);
                            if(resultArray.getJSONObject(i).has("dateUploaded")){
                                date = resultArray.getJSONObject(i).getString("dateUploaded");
                            }
                            double lattitude = 0.0, longitude = 0.0;
                            // Coordinates are stored longitude first, so index 1 is latitude and
                            // index 0 longitude, the same order submit writes back; without a
                            // location both stay 0.0.
                            if (resultArray.getJSONObject(i).has("location") && resultArray.getJSONObject(i).get("location") instanceof JSONObject && resultArray.getJSONObject(i).has("location")
                                    && resultArray.getJSONObject(i).getJSONObject("location").has("coordinates") && resultArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates") != null) {
                                lattitude = resultArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(1) != 0.0 ? resultArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(1) : 0.0;
                                longitude = resultArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(0) != 0.0 ? resultArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(0) : 0.0;
                            }

                            String name="";
                            String email="",phone="",position="",source="";
                            int userId=0;

                            if(resultArray.getJSONObject(i).has("submittedBy")){
                                name = resultArray.getJSONObject(i).getJSONObject("submittedBy").optString("name");
                                email = resultArray.getJSONObject(i).getJSONObject("submittedBy").optString("email");
                                phone = resultArray.getJSONObject(i).getJSONObject("submittedBy").optString("phone");

                                // Position falls back to the role field when no position is
                                // stored, and stays empty when neither exists.
                                if(resultArray.getJSONObject(i).getJSONObject("submittedBy").has("position")){
                                    position = resultArray.getJSONObject(i).getJSONObject("submittedBy").getString("position");
                                }else{
                                    if(resultArray.getJSONObject(i).getJSONObject("submittedBy").has("role")){
                                        position = resultArray.getJSONObject(i).getJSONObject("submittedBy").getString("role");
                                    }
                                }

                                if(resultArray.getJSONObject(i).getJSONObject("submittedBy").has("source")){
                                    source = resultArray.getJSONObject(i).getJSONObject("submittedBy").getString("source");
                                }

                                if(resultArray.getJSONObject(i).getJSONObject("submittedBy").has("userId")){
                                    userId = resultArray.getJSONObject(i).getJSONObject("submittedBy").getInt("userId");
                                }
                            }

                            // Path-style access puts the bucket in the URL path, so the bucket
                            // argument "<s3Bucket>/<accountKey>" makes the object path
                            // <s3Bucket>/<accountKey>/<imageName>.
                            com.amazonaws.services.s3.S3ClientOptions s3ClientOptions = new com.amazonaws.services.s3.S3ClientOptions();
                            s3ClientOptions = s3ClientOptions.withPathStyleAccess(true);
                            s3.setS3ClientOptions(s3ClientOptions);

                            url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""), imageName, expiration);
                            // Thumbnails are presigned from a sibling bucket named with the
                            // "-thumbnails" suffix, under the same account folder and key.
                            thumbnailUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "-thumbnails/" + sharedPref.getString("accountKey", ""), imageName, expiration);
                            // Every change to the images node rebuilds the loaded entries in the
                            // shared list that the image screens and submit read.
                            Global.showInspections_images_array.add(new Images(imageName, resultArray.getJSONObject(i).getString("original"), thumbnailUrl.toString(), "old", false,
                                    resultArray.getJSONObject(i).optString("comments").toString(), url.toString(), name, email, phone, position, source, userId, date, java.lang.Double.valueOf(lattitude), java.lang.Double.valueOf(longitude)));
                            // The spinner stays until a DownloadImage task posts a result.
                            progress.setVisibility(View.VISIBLE);
                            com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;
                            // One download starts per image, and only the first successful bitmap
                            // becomes the preview.
                            new DownloadImage().execute(thumbnailUrl.toString());
                        }
                    } catch (Exception e) {
                        Log.d("ExceptionImage", "onDataChange: " + e);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
        if (inspectionId != null && !inspectionId.isEmpty()) {
            // Maps the stored restorationType to a spinner position, matching case-insensitively;
            // any other value selects the placeholder at position 0.
            restorationListener = databaseReference.child("inspections").child(inspectionId).addValueEventListener(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String restorationTypeVal = dataSnapshot.child("restorationType").getValue().toString();
                    if (restorationTypeVal.equalsIgnoreCase("Temp Paving")) {
                        restorationTypeValue.setSelection(1);
                    } else {
                        if (restorationTypeVal.equalsIgnoreCase("permanent paving")) {
                            restorationTypeValue.setSelection(2);
                        } else {
                            restorationTypeValue.setSelection(0);
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        if (inspectionId != null && !inspectionId.isEmpty()) {
            // Writes the footage text only when the node holds a value, so a missing value leaves
            // the field as it was.
            footageListener = databaseReference.child("inspections").child(inspectionId).addValueEventListener(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.child("totalASFootage").exists() && dataSnapshot.child("totalASFootage").getValue() != null) {
                        totalASFootageValue.setText(dataSnapshot.child("totalASFootage").getValue().toString());
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        if (inspectionId != null && !inspectionId.isEmpty()) {
            // For an existing inspection the adapter wraps the shared answer list in its fourth
            // argument; the new-inspection branch passes the static pre-construction list in its
            // third.
            qualityQuestionAdapter = new QualityQuestionAdapter(PostInspectionActivity.this, R.layout.quality_ques_item_view, null, GlobalData.submitQaulityDataArrayList);
            // onChildAdded fires once for each question already stored and again for each one
            // added later, so the answer list grows in arrival order and a row's list position is
            // the index onResume later replaces.
            questionsListener = databaseReference.child("inspections").child(inspectionId).child("qualityQuestions").child("questions").addChildEventListener(new com.google.firebase.database.ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    LinkedHashMap hashMap = new LinkedHashMap();
                    org.json.JSONArray resultArray = new org.json.JSONArray();

                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        hashMap.put(dataSnapshot1.getKey(), dataSnapshot1.getValue());
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(hashMap);
                        ReadSubmitInspectQualityData readSubmitInspectQualityData = new ReadSubmitInspectQualityData();
                        // parseJason runs before the add because it checks whether the answer list
                        // is still empty to seed allAnsweredPostCon from the first question.
                        readSubmitInspectQualityData = parseJason(jsonObject);

                        GlobalData.submitQaulityDataArrayList.add(readSubmitInspectQualityData);
                        // The adapter is set again after each question arrives so the
                        // non-scrolling list grows with the data.
                        qualitylistView.setAdapter(qualityQuestionAdapter);
                        qualityQuestionAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                    }
                }

                // Changed, removed or moved questions are not reflected; only additions reach the
                // list.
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
            // A new inspection shows the static question list passed in by the adapter's third
            // argument.
            qualityQuestionAdapter = new QualityQuestionAdapter(PostInspectionActivity.this,
                    R.layout.quality_ques_item_view, preconstructionQualityDataArrayList, null);

            qualitylistView.setAdapter(qualityQuestionAdapter);
            qualityQuestionAdapter.notifyDataSetChanged();
        }

        if (inspectionId != null && !inspectionId.isEmpty()) {
            // Reads the submitter, the dates and the comment, and decides whether the Edit/Submit
            // button is visible.
            detailsListener = databaseReference.child("inspections").child(inspectionId).addValueEventListener(new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    submitterEmail = (String) dataSnapshot.child("submittedBy").child("email").getValue();
                    dateCreated = (String) dataSnapshot.child("dateCreated").getValue();
                    dateModified = (String) dataSnapshot.child("dateModified").getValue();
                    if(dataSnapshot.hasChild("dateCompleted")){
                        dateCompleted = (String) dataSnapshot.child("dateCompleted").getValue();
                    }else{
                        dateCompleted = "";
                    }

                    // Only the user whose stored email matches the submitter, ignoring case, can
                    // see the button.
                    if (!sharedPref.getString("emailAddress", "").equalsIgnoreCase(submitterEmail)) {
                        editTitle.setVisibility(View.INVISIBLE);
                    } else {
                        // For the submitter, the button is hidden when Global.timeElapsed returns
                        // true for the current ISO time against dateCompleted, checked under
                        // postInsCount, or otherwise only when allAnsweredPostCon is also true; in
                        // every other case it is shown.
                        if(AllInspections.postInsCount && Global.timeElapsed(GlobalData.returnISO(), dateCompleted)) {
                            editTitle.setVisibility(View.INVISIBLE);
                        } else if (AllInspections.postInsCount){
                            editTitle.setVisibility(View.VISIBLE);
                        }else{
                            if(allAnsweredPostCon && Global.timeElapsed(GlobalData.returnISO(),dateCompleted)){
                                editTitle.setVisibility(View.INVISIBLE);
                            }else{
                                editTitle.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // The comment is copied into the shared field so onResume, the comment screen
                    // and submit all see the stored text.
                    InspectionComment = (String) dataSnapshot.child("inspectionComment").getValue();
                    if (InspectionComment != null) {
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
     * Binds the question views, clears leftover question photos in the shared lists, and wires the
     * camera and Edit/Submit buttons.
     */
    private void initialiseView() {
        if (GlobalData.qualityImagesEnabled) {
            mOverlay.setVisibility(View.GONE);
        }
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(typeFaceBook);
        constructionTypeView = (TextView) findViewById(R.id.cons_type);
        complaintlistView = (NonScrollListView) findViewById(R.id.complain_list_view);
        qualitylistView = (NonScrollListView) findViewById(R.id.quality_list_view);
        complainTitle = (TextView) findViewById(R.id.complain_tittle);
        questionTitle = (TextView) findViewById(R.id.quality_tittle);
        complainTitle.setVisibility(View.GONE);
        questionTitle.setText("Work Area Restored Properly");

        // Clears any question photo left from an earlier screen, since onResume would otherwise
        // merge the last entry into a question.
        if (com.belnelor.irestore.qamanager.Application.Global.images_array != null) {
            com.belnelor.irestore.qamanager.Application.Global.images_array.clear();
        }
        if (com.belnelor.irestore.qamanager.Application.Global.images_comment != null) {
            com.belnelor.irestore.qamanager.Application.Global.images_comment.clear();
        }

        // Opens the image viewer when a preview bitmap exists or the shared list has images,
        // choosing the editable viewer in edit mode; with no images it goes straight to the
        // camera.
        camera_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (com.belnelor.irestore.qamanager.Application.Global.bitmapInspections != null) {
                    if (isEditable) {
                        android.content.Intent intent = new android.content.Intent(PostInspectionActivity.this, ViewAllImagesActivity.class);
                        intent.putExtra("isEditActive", true);
                        com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;

                        startActivity(intent);
                    } else {
                        android.content.Intent intent = new android.content.Intent(PostInspectionActivity.this, ViewImagesActivity.class);
                        intent.putExtra("isEditActive", false);
                        com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;

                        startActivity(intent);
                    }

                } else if (Global.showInspections_images_array.size() != 0) {
                    if (isEditable) {
                        android.content.Intent intent = new android.content.Intent(PostInspectionActivity.this, ViewAllImagesActivity.class);
                        intent.putExtra("isEditActive", true);
                        com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;

                        startActivity(intent);
                    } else {
                        android.content.Intent intent = new android.content.Intent(PostInspectionActivity.this, ViewImagesActivity.class);
                        intent.putExtra("isEditActive", false);
                        com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;

                        startActivity(intent);
                    }
                } else {
                    // With no images yet, the camera opens directly, with the static flag and the
                    // extra set before launch.
                    ReviewPhotosActivity.isNextClicked = true;
                    android.content.Intent intent2 = new android.content.Intent(PostInspectionActivity.this, AndroidCameraApi.class);
                    intent2.putExtra("insPectionsImg", "insPectionsImg");
                    startActivity(intent2);
                }
            }
        });

        // The button's label carries the state: "Submit" sends the inspection, any other label
        // switches the screen into edit mode.
        editTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editTitle.getText().toString().equalsIgnoreCase("Submit")) {
                    // The spinner is hidden again in each dialog's OK handler after the write.
                    progress1.setVisibility(View.VISIBLE);
                    submitPostConstructionInspection();
                } else {
                    mOverlay.setVisibility(View.GONE);
                    camera_images.setEnabled(true);
                    editTitle.setText("Submit");
                    isEditable = true;
                    // Clears the flag and redraws the question rows now that the screen is
                    // editable.
                    GlobalData.qualityImagesEnabled = false;
                    qualityQuestionAdapter.notifyDataSetChanged();
                    Global.mInspectionCommentstatus = true;
                    restorationTypeValue.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Shows the shared preview bitmap, when set, before the list checks below may replace it.
        if (com.belnelor.irestore.qamanager.Application.Global.bitmapInspections != null) {
            camera_images.setImageBitmap(com.belnelor.irestore.qamanager.Application.Global.bitmapInspections);
        }
        super.onResume();

        // Shows the comment returned from the comment screen whenever the comment state flag is
        // set.
        if (Global.mInspectionCommentstatus && (Global.mInspectionComment != null || !Global.mInspectionComment.trim().isEmpty())) {
            mCommentText.setText(Global.mInspectionComment);
        }

        // When the newest shared entry is a local photo typed new, its file becomes the preview
        // and the count covers every entry; with an empty list the camera icon and zero are shown.
        if (Global.showInspections_images_array != null && Global.showInspections_images_array.size() > 0) {
            if (Global.showInspections_images_array.get(Global.showInspections_images_array.size() - 1).getType().equalsIgnoreCase("new")) {
                File imgFile = new File(Global.showInspections_images_array.get(Global.showInspections_images_array.size() - 1).getImageUrl());
                if (imgFile.exists()) {

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                    camera_images.setImageBitmap(myBitmap);

                }
                numberOfPhotos.setText(Global.showInspections_images_array.size() + " Photos");
            }
        } else {
            camera_images.setImageResource(R.mipmap.camera);
            numberOfPhotos.setText("" + 0 + " " + "Photos");
        }
        // A question photo was taken when the adapter cleared this flag; the flag is set again
        // first so each return merges only once.
        if (!QualityQuestionAdapter.isAdapterPhotoClicked) {
            QualityQuestionAdapter.isAdapterPhotoClicked = true;
            // The photo to merge is the last entry of the shared lists; with size 3, index 2 is
            // read and then removed. An empty list makes get(-1) throw, and the catch below skips
            // the merge.
            int size = com.belnelor.irestore.qamanager.Application.Global.images_array.size();
            try {
                imagesCommentslist.put(GlobalData.selectedPosition, com.belnelor.irestore.qamanager.Application.Global.images_comment.get(size - 1).toString());
                imageslist.put(GlobalData.selectedPosition, com.belnelor.irestore.qamanager.Application.Global.images_array.get(size - 1).toString());

                // Queues the file and its name at the same index for setImageToUpload after
                // submit.
                quality_array.add(com.belnelor.irestore.qamanager.Application.Global.images_array.get(size - 1));
                String image_name = com.belnelor.irestore.qamanager.Application.Global.images_array.get(size - 1).getName();
                quality_array_names.add(image_name);

                File file = new File("" + imageslist.get(GlobalData.selectedPosition).toString());
                // Replaces the question at the selected position with one that uses the local path
                // as both image URLs; submit later turns that path into an S3 URL from its file
                // name.
                GlobalData.submitQaulityDataArrayList.set(GlobalData.selectedPosition, new ReadSubmitInspectQualityData(GlobalData.displayName, GlobalData.name, GlobalData.response, "" + file, "" + file, GlobalData.displayOrder, imagesCommentslist.get(GlobalData.selectedPosition).toString()));
                // onResume already runs on the main thread, so this runnable runs at once, before
                // the entries are removed below.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qualityQuestionAdapter.clear();
                        // A new adapter over the shared list replaces the old one each time a
                        // photo is merged.
                        synchronized(qualityQuestionAdapter){
                            qualityQuestionAdapter = new QualityQuestionAdapter(PostInspectionActivity.this,
                                    R.layout.quality_ques_item_view, null, GlobalData.submitQaulityDataArrayList);
                        qualitylistView.setAdapter(qualityQuestionAdapter);
                        qualityQuestionAdapter.notifyDataSetChanged();}
                    }
                });

                // Removes the entries just merged so the next returned photo is again the last
                // one.
                com.belnelor.irestore.qamanager.Application.Global.images_array.remove(size - 1);
                com.belnelor.irestore.qamanager.Application.Global.images_comment.remove(size - 1);
                GlobalData.mCamaeraImage = false;

            } catch (IndexOutOfBoundsException e) {
            }
        }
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
    public void onDestroy(){
        // Each listener is removed from the same path it was added to; without this, callbacks
        // would keep updating views of a finished screen.
        if (databaseReference != null && inspectionId != null && !inspectionId.isEmpty()) {
            DatabaseReference inspectionRef = databaseReference.child("inspections").child(inspectionId);
            if (imagesListener != null) {
                inspectionRef.child("images").removeEventListener(imagesListener);
            }
            if (restorationListener != null) {
                inspectionRef.removeEventListener(restorationListener);
            }
            if (footageListener != null) {
                inspectionRef.removeEventListener(footageListener);
            }
            if (detailsListener != null) {
                inspectionRef.removeEventListener(detailsListener);
            }
            if (questionsListener != null) {
                inspectionRef.child("qualityQuestions").child("questions").removeEventListener(questionsListener);
            }
        }
        super.onDestroy();
    }


    /**
     * Builds the full inspection document from the screen and shared state, writes it, then shows
     * a dialog whose OK starts the uploads and closes the screen.
     */
    private void submitPostConstructionInspection() {
        JSONObject postInspectionObject = new JSONObject();
        try {
            JSONObject QAMMetadataObj = new JSONObject();
            // QAMMetadata.triggerGCFEvents is set true on every inspection write, as the job
            // update below also does.
            QAMMetadataObj.put("triggerGCFEvents", true);
            postInspectionObject.put("QAMMetadata", QAMMetadataObj);

            JSONObject address = new JSONObject();


            // Address fields come from the shared job data, with the resolved address equal to the
            // user address and the country short name fixed to "IN".
            address.put("userAddress", GlobalData.addressString);
            address.put("resolvedAddress", GlobalData.addressString);
            address.put("zipcode", GlobalData.zipCode);
            address.put("subLocality", GlobalData.subLocality);
            address.put("city", GlobalData.city);
            address.put("state", GlobalData.state);
            address.put("country", GlobalData.country);
            address.put("countryShortName", "IN");

            postInspectionObject.put("address", address);

            DateFormat dateFormat;
            Date date;
            // The ticket id for a new inspection is "INS_" + stored phone number + "_" + the date
            // and time as yyyyMMddHHmmss on a 24-hour clock. For example, phone "123" on
            // 2024-03-07 at 14:05:09 gives "INS_123_20240307140509". An existing inspection keeps
            // its id, so a resubmit overwrites the same node.
            dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            date = new Date();
            if (inspectionId == null) {
                ticketID = "INS_" + sharedPref.getString("phoneNumber", "") + "_" + dateFormat.format(date).toString();
            } else {
                ticketID = inspectionId;
            }

            JSONObject qualityQuestionObject = new JSONObject();
            JSONArray questionsArray = new JSONArray();
            // One JSON object per answer, in the list's order, so question i of the array matches
            // answer i of the list.
            for (int i = 0; i < GlobalData.submitQaulityDataArrayList.size(); i++) {
                String reponse = " ";
                JSONObject questionsObject = new JSONObject();
                boolean isApplicable = false;
                // A null or single-space answer becomes a single space, which later marks the
                // question unanswered.
                if (GlobalData.submitQaulityDataArrayList.get(i).getReponse() != null && !GlobalData.submitQaulityDataArrayList.get(i).getReponse().equalsIgnoreCase(" ")) {
                    reponse = GlobalData.submitQaulityDataArrayList.get(i).getReponse();
                } else {
                    reponse = " ";
                }
                questionsObject.put("comments", " ");
                if (GlobalData.submitQaulityDataArrayList.get(i).getDisplayName() != null) {
                    questionsObject.put("displayName", GlobalData.submitQaulityDataArrayList.get(i).getDisplayName().toString());
                } else {
                    questionsObject.put("displayName", " ");
                }
                // A displayOrder of 0 is left out of the object.
                if (GlobalData.submitQaulityDataArrayList.get(i).getDisplayorder() != 0) {
                    questionsObject.put("displayOrder", GlobalData.submitQaulityDataArrayList.get(i).getDisplayorder());
                }
                if (GlobalData.submitQaulityDataArrayList.get(i).getUrl() != null && !GlobalData.submitQaulityDataArrayList.get(i).getUrl().equalsIgnoreCase(" ")) {
                    String urlImages = "";
                    String imageComments = "";
                    if (GlobalData.submitQaulityDataArrayList.get(i).getOrginal_urltUrl().contains(sharedPref.getString("s3Bucket", ""))) {
                        urlImages = GlobalData.submitQaulityDataArrayList.get(i).getOrginal_urltUrl();
                        imageComments = GlobalData.submitQaulityDataArrayList.get(i).getImageComments();
                    } else {
                        String strPath = GlobalData.submitQaulityDataArrayList.get(i).getOrginal_urltUrl();
                        urlImages = com.belnelor.irestore.qamanager.global.GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + com.belnelor.irestore.qamanager.global.GlobalData.S3_URL
                                + sharedPref.getString("accountKey", "") + "/" + strPath.substring(strPath.lastIndexOf("/") + 1);
                        imageComments = GlobalData.submitQaulityDataArrayList.get(i).getImageComments();
                    }
                    JSONObject issueslistObj = new JSONObject();
                    issueslistObj.put("comments", imageComments);
                    issueslistObj.put("original", urlImages);

                    JSONArray imagesArray = new JSONArray();
                    // Each question holds at most one image, at index 0.
                    imagesArray.put(0, issueslistObj);
                    questionsObject.put("images", imagesArray);
                }
                // isApplicable is written as false for every question.
                questionsObject.put("isApplicable", isApplicable);
                if (reponse != null) {
                    if (!reponse.trim().isEmpty()) {
                        // Answers are cut at the first dot, so "3.0" is sent as "3" and "2.5" as
                        // "2"; a blank answer is sent unchanged.
                        if (reponse.toString().contains(".")) {
                            questionsObject.put("response", reponse.substring(0, reponse.indexOf(".")));
                        } else {
                            questionsObject.put("response", reponse);

                        }

                    } else {
                        questionsObject.put("response", reponse);
                    }
                }
                if (GlobalData.submitQaulityDataArrayList.get(i).getName() != null) {
                    questionsObject.put("name", GlobalData.submitQaulityDataArrayList.get(i).getName().toString());
                } else {
                    questionsObject.put("name", " ");
                }
                questionsArray.put(i, questionsObject);

            }
            qualityQuestionObject.put("displayName", "Quality Questions");
            qualityQuestionObject.put("questions", questionsArray);
            postInspectionObject.put("qualityQuestions", qualityQuestionObject);
            // This local shadows the field; the field keeps the loaded creation date, and it is
            // empty for a new inspection, which then gets the current time.
            String dateCreated = GlobalData.returnISO();
            if(this.dateCreated.isEmpty()) {
                postInspectionObject.put("dateCreated", dateCreated);
            } else {
                postInspectionObject.put("dateCreated", this.dateCreated);
            }
            postInspectionObject.put("dateModified", dateCreated);
            postInspectionObject.put("displayTimestamp", dateCreated);

            // Contractor name and id come from static fields of the job detail screen.
            JSONObject contractorFirmObj = new JSONObject();
            contractorFirmObj.put("name", DetailViewActivity.contFirm);
            contractorFirmObj.put("agencyId", DetailViewActivity.contFirmId);
            postInspectionObject.put("contractorFirm", contractorFirmObj);

            JSONArray imgArray = new JSONArray();
            // Every image in the shared list, server-side and new, is written with its own
            // submitter and location, so the stored image list is replaced by the screen's list.
            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {

                JSONObject imgObject = new JSONObject();

                JSONObject loactionObject = new JSONObject();
                loactionObject.put("type", "Point");

                JSONArray coordinates = new JSONArray();

                JSONObject submitByObject = new JSONObject();

                submitByObject.put("email", Global.showInspections_images_array.get(i).getEmail());
                sharedPref.getString("emailAddress", "");
                submitByObject.put("name", Global.showInspections_images_array.get(i).getName());
                submitByObject.put("phone", Global.showInspections_images_array.get(i).getPhone());
                submitByObject.put("position", Global.showInspections_images_array.get(i).getPosition());
                submitByObject.put("source", Global.showInspections_images_array.get(i).getSource());
                submitByObject.put("userId", Global.showInspections_images_array.get(i).getUserId());

                String strPath = Global.showInspections_images_array.get(i).getImageUrl().toString();

                if (Global.showInspections_images_array.get(i).getComments() != null) {
                    imgObject.put("comments", Global.showInspections_images_array.get(i).getComments().toString());
                } else {
                    imgObject.put("comments", "");
                }
                // An image loaded without dateUploaded carries an empty string here.
                imgObject.put("dateUploaded", Global.showInspections_images_array.get(i).getDate().toString());

                imgObject.put("submittedBy", submitByObject);

                // Longitude goes first and latitude second, matching how the images listener reads
                // them back.
                coordinates.put(0, Global.showInspections_images_array.get(i).getLongitude());
                coordinates.put(1, Global.showInspections_images_array.get(i).getLattitude());
                loactionObject.put("coordinates", coordinates);

                imgObject.put("location", loactionObject);
                // The URL is rebuilt from the file name under the account folder, the same key
                // setFileToUpload uses for new photos; for a loaded image the file name is the one
                // parsed from its stored URL.
                imgObject.put("original", com.belnelor.irestore.qamanager.global.GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + com.belnelor.irestore.qamanager.global.GlobalData.S3_URL
                        + sharedPref.getString("accountKey", "") + "/" + strPath.substring(strPath.lastIndexOf("/") + 1));
                imgArray.put(i, imgObject);
            }
            postInspectionObject.put("images", imgArray);
            postInspectionObject.put("inspectionId", ticketID);
            postInspectionObject.put("inspectionComment", Global.mInspectionComment);
            postInspectionObject.put("inspectionType", "postConstruction");
            postInspectionObject.put("isActive", true);
            postInspectionObject.put("jobId", GlobalData.jobID);
            postInspectionObject.put("schemaVersion", "1.0.0");
            postInspectionObject.put("jobName", GlobalData.jobName);

            JSONObject locObj = new JSONObject();
            locObj.put("type", "Point");

            JSONArray coordinatesLoc = new JSONArray();
            // Without a current location the inspection point is written as [0, 0].
            if (com.belnelor.irestore.qamanager.Application.Global.currentLocation != null) {
                coordinatesLoc.put(0, com.belnelor.irestore.qamanager.Application.Global.currentLocation.getLongitude());
                coordinatesLoc.put(1, com.belnelor.irestore.qamanager.Application.Global.currentLocation.getLatitude());
            } else {
                coordinatesLoc.put(0, 0);
                coordinatesLoc.put(1, 0);
            }

            locObj.put("coordinates", coordinatesLoc);
            postInspectionObject.put("loc", locObj);

            JSONObject submittedByObj = new JSONObject();
            submittedByObj.put("email", sharedPref.getString("emailAddress", ""));

            String userMamber = sharedPref.getString("emailAddress", "");
            // The part before '@'; a stored email without '@' is kept whole.
            int atIndex = userMamber.indexOf("@");
            userMamber = atIndex < 0 ? userMamber : userMamber.substring(0, atIndex);

            submittedByObj.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
            submittedByObj.put("phone", sharedPref.getString("phoneNumber", ""));
            // userId is sent as the stored string here, while the job update below parses it to an
            // int.
            submittedByObj.put("userId", sharedPref.getString("userID", ""));
            submittedByObj.put("position", GlobalData.mRole);
            submittedByObj.put("source", "ANDROID");


            postInspectionObject.put("submittedBy", submittedByObj);
            postInspectionObject.put("updatedBy", submittedByObj);
            // version is written as 1 on every submit.
            postInspectionObject.put("version", 1);

            postInspectionObject.put("restorationType", selectedRestorationType);
            postInspectionObject.put("totalASFootage", totalASFootageValue.getText().toString());
            // Reads each response back from the built array; a single space in this list means at
            // least one question is unanswered.
            responses = new ArrayList<>();
            JSONArray questionsArrayList;
            questionsArrayList = postInspectionObject.getJSONObject("qualityQuestions").getJSONArray("questions");
            for(int i = 0; i < questionsArrayList.length() ; i++){
                responses.add(questionsArrayList.getJSONObject(i).get("response").toString());
            }

            // When all are answered, an existing completion date is kept, otherwise the current
            // time is used; with an unanswered question the existing date is still kept, and an
            // inspection never completed gets "".
            if(!responses.contains(" ")){
                if(dateCompleted.equalsIgnoreCase("")) {
                    postInspectionObject.put("dateCompleted", GlobalData.returnISO());
                }else{
                    postInspectionObject.put("dateCompleted", dateCompleted);
                }
            }else{
                if(!dateCompleted.equalsIgnoreCase("")) {
                    postInspectionObject.put("dateCompleted", dateCompleted);
                }else{
                    postInspectionObject.put("dateCompleted","");
                }
            }
        } catch (JSONException e) {
        }
        String key = databaseReference.push().getKey();

        // Gson turns the JSON text into nested maps for Firebase; numbers become Double, so a
        // displayOrder of 3 reaches setValue as 3.0.
        Gson gson = new Gson();
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        Map<String, Object> map = gson.fromJson(postInspectionObject.toString(), type);

        // setValue replaces the whole inspection node, so any stored field not rebuilt above is
        // dropped on each submit.
        if (inspectionId != null && !inspectionId.isEmpty()) {
            databaseReference.child("inspections").child(inspectionId).setValue(map);
        } else {
            databaseReference.child("inspections").child(ticketID).setValue(map);
        }
        // Only for a job in progress or pre-construction can a fully answered inspection move the
        // job to Completed; other statuses just confirm the submit.
        if (GlobalData.jobStatus.equalsIgnoreCase("In Progress") || GlobalData.jobStatus.equalsIgnoreCase("Pre Construction")) {
            if (responses.contains(" ")) {
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                alertDialogBuilder.setMessage("Inspection Submitted Successfully.");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        progress1.setVisibility(View.GONE);
                        AllInspections.isPostSubmitted = false;
                        // Uploads are queued only after the user taps OK, and they use the
                        // ticketID set above for their local records.
                        setFileToUpload();
                        setImageToUpload();
                        finish();
                    }
                });

                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            } else {
                android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                alertDialogBuilder.setMessage("Inspection Submitted Successfully.The job status is changed to completed");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // With no job id the job node is left alone and the local status is
                        // unchanged.
                        if (GlobalData.jobID != null && !GlobalData.jobID.isEmpty()) {
                            String isoDate = GlobalData.returnISO();
                            try {
                                JSONObject updatedjobObject = new JSONObject();
                                JSONObject QAMMetadataObj = new JSONObject();
                                QAMMetadataObj.put("triggerGCFEvents", true);
                                updatedjobObject.put("QAMMetadata", QAMMetadataObj);
                                updatedjobObject.put("jobStatus", "Completed");
                                updatedjobObject.put("dateModified", isoDate);

                                JSONObject submittedByJobObj = new JSONObject();
                                submittedByJobObj.put("email", sharedPref.getString("emailAddress", ""));
                                submittedByJobObj.put("image", "");
                                submittedByJobObj.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
                                submittedByJobObj.put("phone", sharedPref.getString("phoneNumber", ""));
                                submittedByJobObj.put("position", GlobalData.mRole);
                                submittedByJobObj.put("source", "ANDROID");
                                // An empty or non-numeric stored userID throws here, and the catch
                                // skips the job update while the local status below is still set.
                                submittedByJobObj.put("userId", Integer.valueOf(sharedPref.getString("userID", "")).intValue());
                                updatedjobObject.put("updatedBy", submittedByJobObj);

                                Gson gson = new Gson();
                                Type type = new TypeToken<HashMap<String, Object>>() {
                                }.getType();
                                Map<String, Object> map = gson.fromJson(updatedjobObject.toString(), type);

                                // updateChildren merges these fields into the job node instead of
                                // replacing it.
                                databaseReference.child("jobs").child(GlobalData.jobID).updateChildren(map);
                            } catch (Exception e) {
                            }

                            // Updated locally whether or not the job write above was reached.
                            GlobalData.jobStatus = "Completed";
                            AllInspections.mPostCheck = 0;
                            AllInspections.isPostSubmitted = true;
                        }
                        progress1.setVisibility(View.GONE);
                        setFileToUpload();
                        setImageToUpload();
                        finish();

                    }
                });

                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            }
        } else {
            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            alertDialogBuilder.setMessage("Inspection Submitted Successfully.");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    progress1.setVisibility(View.GONE);
                    setFileToUpload();
                    setImageToUpload();
                    AllInspections.isPostSubmitted = false;
                    finish();
                }
            });

            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }
    }

    /**
     * Fetches one presigned thumbnail off the main thread and returns null on any failure.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String imageURL = params[0];
            Bitmap bitmap = null;
            InputStream in = null;
            try {
                in = new java.net.URL(imageURL).openStream();
                // A response that is not an image decodes to null and is handled like a failed
                // download.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            Log.i("QAManagerAndroid", "result" + result);

            // The first successful bitmap becomes the preview and enables the camera button; later
            // ones only hide the spinner, which the first result of any kind already hides.
            if (result != null) {
                if (firstImageDownloaded != true) {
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
     * The S3 client must exist before the transfer utility, which is built from it.
     */
    public void amazonS3Setup(Context context) {
        credentialsProvider(context);
        setTransferUtility(context);
    }

    /**
     * Create a AmazonS3Client constructor and pass the credentialsProvider.
     *
     * @param context  Context object
     */
    public void credentialsProvider(Context context) {
        // Credentials come from the Cognito identity pool and region in Utils and back the S3
        // client built next.
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                Utils.COGNITO_POOL_ID, // Identity Pool ID
                Utils.COGNITO_REGION // Region
        );

        setAmazonS3Client(credentialsProvider);
    }

    /**
     * Create a AmazonS3Client constructor and pass the credentialsProvider.
     *
     * @param credentialsProvider CognitoCachingCredentialsProvider instance returned from Cognito
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);
        // The bucket region also comes from Utils, separate from the Cognito region.
        Region region = Region.getRegion(Utils.BUCKET_REGION);

        // Set the region of your S3 bucket
        s3.setRegion(region);
    }

    public void setTransferUtility(Context context) {
        transferUtility = new TransferUtility(s3, context);
    }

    /**
     * Uploads each local photo typed new to "<s3Bucket>/<accountKey>" under its image name, and
     * records the ticket, a derived name and the local path with the flag "NO" in the local
     * database.
     */
    public void setFileToUpload() {

        if (Global.showInspections_images_array != null) {
            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {
                if (Global.showInspections_images_array.get(i).getType().equalsIgnoreCase("new")) {
                    TransferObserver observer = transferUtility.upload(
                            sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""),     /* 		 The bucket to upload to */
                            Global.showInspections_images_array.get(i).getImageName(),     /* 		 The key for the uploaded object */
                            new File(Global.showInspections_images_array.get(i).getImageUrl())        /*		 The file where the data to upload exists */
                    );
                    String imageName = Global.showInspections_images_array.get(i).getImageName();
                    // Because the whole original name is replaced, the local record is named
                    // ticketID-index.png, for example "INS_123_20240307140509-2.png". The S3 key stays the
                    // original image name.
                    imageName = imageName.replace(Global.showInspections_images_array.get(i).getImageName(), ticketID + "-" + i + ".png");
                    myDb.insertData(ticketID, imageName,
                            new File(Global.showInspections_images_array.get(i).getImageUrl()).toString(), "NO");

                    // Each upload gets its own listener, so the first one to complete triggers the
                    // clear below.
                    transferObserverListener(observer);
                }
            }
        }
    }

    public void transferObserverListener(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("state", "" + state + id);
                Log.i("amazT_QAManagerAndroid", "state==" + state);
                Log.i("amazT_QAManagerAndroid", "total==" + transferObserver.getBytesTotal());
                Log.i("amazT_QAManagerAndroid", "transfered==" + transferObserver.getBytesTransferred());

                // The first upload to reach COMPLETED clears the whole shared image list,
                // including entries for uploads still running.
                if (state == TransferState.COMPLETED) {
                    if (Global.showInspections_images_array != null) {
                        Global.showInspections_images_array.clear();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // For example, 512 of 2048 bytes logs 25; with a total of 0, 0/0 gives NaN, which
                // casts to 0.
                float percentage = (float) bytesCurrent / bytesTotal * 100;
                int per = (int) percentage;
                Log.e("amazT_percent_pole_top", "" + per);
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");
            }
        });
    }

    /**
     * Turns one stored question into an answer object, using a single space for any missing text
     * and presigning only the first image's thumbnail.
     */
    private ReadSubmitInspectQualityData parseJason(JSONObject jsonObject) {
        ReadSubmitInspectQualityData followupQuestionDataObject = new ReadSubmitInspectQualityData();
        try {
            String imageUrl = " ";
            String imageComments = " ";
            String thumbnailImageUrl = " ";
            if (jsonObject.has("images")) {
                if (jsonObject.getJSONArray("images") != null) {
                    // An empty images array makes getJSONObject(0) throw; the catch then returns
                    // the object with only the setters reached before the throw.
                    if (jsonObject.getJSONArray("images").getJSONObject(0).has("original")) {
                        imageUrl = jsonObject.getJSONArray("images").getJSONObject(0).getString("original");
                        String imageName = jsonObject.getJSONArray("images").getJSONObject(0).getString("original").substring(jsonObject.getJSONArray("images").getJSONObject(0).getString("original").lastIndexOf("/") + 1);
                        com.amazonaws.services.s3.S3ClientOptions s3ClientOptions = new com.amazonaws.services.s3.S3ClientOptions();
                        s3ClientOptions = s3ClientOptions.withPathStyleAccess(true);
                        s3.setS3ClientOptions(s3ClientOptions);
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.HOUR, 24);
                        Date expiration = calendar.getTime();
                        // The original URL is kept for submit, and the presigned thumbnail becomes
                        // the row's display URL.
                        thumbnailImageUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "-thumbnails/" + sharedPref.getString("accountKey", ""), imageName, expiration).toString();
                        if (jsonObject.getJSONArray("images").getJSONObject(0).has("comments")) {
                            imageComments = jsonObject.getJSONArray("images").getJSONObject(0).getString("comments");
                        }
                    }
                }
            }
            followupQuestionDataObject.setOrginal_urlUrl(imageUrl);
            followupQuestionDataObject.setImageComments(imageComments);
            followupQuestionDataObject.setUrl(thumbnailImageUrl);
            String displayName = " ";
            String response = " ";
            if (jsonObject.has("displayName")) {
                displayName = jsonObject.getString("displayName");
            }
            if (jsonObject.has("response")) {
                response = jsonObject.getString("response");
            }
            followupQuestionDataObject.setDisplayName(displayName);
            followupQuestionDataObject.setReponse(response);
            int displayOrder = 0;
            if (jsonObject.has("displayOrder")) {
                // displayOrder defaults to 0, which submit leaves out of the question object.
                displayOrder = jsonObject.getInt("displayOrder");
            }

            followupQuestionDataObject.setDisplayorder(displayOrder);
            String name = " ";
            if (jsonObject.has("name")) {
                name = jsonObject.getString("name");
            }
            followupQuestionDataObject.setName(name);

            // This flag stays false once any question loaded so far is unanswered. A blank
            // response is the single space " ".
            if (!response.trim().isEmpty()) {
                // For responses "3", " ", "2" the flag goes true (list still empty), then false,
                // then stays false, because the list is no longer empty and the flag is already
                // false.
                allAnsweredPostCon = GlobalData.submitQaulityDataArrayList.isEmpty() || allAnsweredPostCon;
            } else {
                allAnsweredPostCon = false;
            }
        } catch (Exception e) {
        }
        return followupQuestionDataObject;
    }

    @Override
    public void onClick(View view) {
        // The footage dialog opens only in edit mode, prefilled with the trimmed current value.
        if (view.getId() == R.id.totalFootageValue) {
            if (isEditable) {
                ShowDialog("Total Asphalt Square Footage", "NUMERIC", totalASFootageValue.getText().toString().trim());
            }
        }
    }

    /**
     * Shows a full-screen input dialog whose text is copied into the footage field as typed, with
     * no parsing, when the user presses Enter or Done or taps the reset button.
     */
    private void ShowDialog(String title, String content, String asSqFootValue) {
        DecimalFormat format = new DecimalFormat("0.00");

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        View addLayout = (LayoutInflater.from(this)).inflate(R.layout.values_dialog, null);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.setContentView(addLayout);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Enter Value");
        dialogTitle.setTypeface(typeFaceBook);

        final EditText
                inputValues = (EditText) dialog.findViewById(R.id.inputValues);

        TextView
                resetButton = (TextView) dialog.findViewById(R.id.resetBtn);

        TextView
                unitValue = (TextView) dialog.findViewById(R.id.unitValue);
        unitValue.setVisibility(View.GONE);

        final InputMethodManager mgr = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);


        if (mgr != null) {
            // Forces the keyboard open so the user can type at once.
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
        inputValues.requestFocus();
        // An existing value is prefilled with the cursor at its end; an empty one leaves the field
        // blank.
        if (!asSqFootValue.isEmpty()) {
            inputValues.setText(asSqFootValue);
            inputValues.setSelection(inputValues.getText().toString().length());
        }
        inputValues.setVisibility(View.VISIBLE);
        TextView label = (TextView) dialog.findViewById(R.id.label);
        label.setText(title);
        label.setTypeface(typeFaceBook, Typeface.BOLD);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        if (content.contains("NUMERIC")) {

            inputValues.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL |
                    InputType.TYPE_NUMBER_FLAG_SIGNED |
                    InputType.TYPE_CLASS_NUMBER);
            // The key listener lets only digits and '.' through, so a minus sign cannot be typed
            // even though the input type allows signed numbers.
            inputValues.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
            inputValues.setSelection(inputValues.getText().toString().length());
        }
        resetButton.setTypeface(typeFaceBook);
        inputValues.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Enter or the IME Done action applies the value; returning false lets the default
                // editor handling run as well.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {

                    totalASFootageValue.setText(inputValues.getText().toString());
                    mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);

                    dialog.dismiss();

                }
                return false;
            }
        });
        // Despite its id, the reset button also applies the typed text and closes the dialog.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                totalASFootageValue.setText(inputValues.getText().toString());
                mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * This method is used to upload the file to S3 bucket
     *
     */
    public void setImageToUpload() {
        // Uploads each queued question photo under its paired name and records it against
        // "<ticketID>_PostQualityImages" with the flag "NO".
        if (quality_array != null) {
            for (int i = 0; i < quality_array.size(); i++) {
                TransferObserver observer = transferUtility.upload(
                        sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""),     /* 		 The bucket to upload to */
                        quality_array_names.get(i),    /* 		 The key for the uploaded object */
                        quality_array.get(i)        /*		 The file where the data to upload exists */
                );

                String imageName = quality_array_names.get(i);
                myDb.insertData(ticketID + "_PostQualityImages", imageName, quality_array.get(i).toString(), "NO");

                transferObserverListenerforqulity(observer);
            }
        }
    }

    public void transferObserverListenerforqulity(TransferObserver transferObserver) {
        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("state", "" + state + id);


                Log.i("amazT_QAManagerAndroid", "state==" + state);
                Log.i("amazT_QAManagerAndroid", "total==" + transferObserver.getBytesTotal());
                Log.i("amazT_QAManagerAndroid", "transfered==" + transferObserver.getBytesTransferred());

                // The first question upload to complete clears both parallel lists, including
                // files whose uploads are still running.
                if (state == TransferState.COMPLETED) {
                    // Handle a completed upload.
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
                // Same percentage as the image listener: bytes done over total times 100,
                // truncated to an int.
                float percentage = (float) bytesCurrent / bytesTotal * 100;
                int per = (int) percentage;
                Log.e("amazT_percent_pole_top", "" + per);
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");
            }
        });
    }
}
