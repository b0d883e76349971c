/*
 * Shows an existing deficiency report as a read-only form, loads its job's contractor name and its
 * photos from Firebase, and lets the user switch to edit mode and submit an updated record.
 * onCreate reads the intent extras, builds the S3 client, and attaches two value listeners: one
 * for the job node and one for the deficiency's images. The images listener fills the shared
 * Global.showDefeciency_images_array with presigned links and starts a DownloadImage task per
 * photo, whose first decoded thumbnail becomes the camera icon. The action-bar button first
 * unlocks the form and then calls submitReport. submitReport writes the record with updateChildren
 * and hands new photos to setFileToUpload for S3 upload and local bookkeeping. The static Global
 * image list and bitmap are shared with the camera and image-viewer screens, and onDestroy
 * detaches both listeners.
 */
package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import com.amazonaws.services.s3.S3ClientOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Deficiency;
import com.belnelor.irestore.qamanager.Data.DeficiencyData;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.adapter.MySpinnerAdapter;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one deficiency. Its fields come from intent extras and from live Firebase
 * listeners, and a transparent overlay blocks input until the Edit button removes it.
 */
public class DetailDeficiencyActivity extends PermissionActivity {

    /**
     * Intent extras of this launch. They are read in onCreate, and getDataSetDef reads them again.
     */
    Bundle bundle;
    /**
     * camera_icon shows either the camera drawable or the first downloaded thumbnail. Its click
     * opens the camera or an image viewer, depending on whether any photos exist.
     */
    ImageView camera_icon,  level1, level2, level3;
    TextView address,cancel,submit,date_time,levelText1,levelText2,levelText3,Contractor_name;
    TextView defStatusLabel,defStatusValue,defComments ;
    EditText editDescription,crew_name_view,defComments_text;
    TextView jobnumber,jobnumberview,jobTypeLabel,jobTypeValue;
    View divider4;
    LinearLayout imageLayout;
    public static ArrayList<Object> selectedCrewLeader = new ArrayList<Object>();
    String selectedCrewLeaderName;
    /**
     * Filled by submitReport before each submit. put overwrites the same five keys every time, so
     * repeated submits never accumulate stale fields.
     */
    JSONObject crewLeaderObject = new JSONObject();
    /**
     * False until the Edit button is tapped. The camera click reads it to choose between the
     * editable and the read-only image viewer.
     */
    boolean isEditable = false;
    /**
     * The five labels added in onCreate fix the spinner positions. setSelection looks up the
     * extra's type text among them.
     */
    public ArrayList<String> mDeficiencyTypes = new ArrayList<String>();
    Spinner def_type_view;
    String jobNumber,jobName,jobType;
    RadioButton R1,R2,R3,R4,R5,R6,R7;
    SegmentedGroup segmentedGroup,segmentedGroup1;
    private  ArrayList<Deficiency> deficiency;
    /**
     * Defaults to 3 but is replaced by the parsed defiDeficiencyLevel extra. Only 1, 2 and 3
     * highlight a button, and any other number leaves all three level images as the layout draws
     * them.
     */
    int deficiencyLevel = 3;
    /**
     * workStatus is later parsed with Boolean.valueOf, which ignores case. "True" and "true" both
     * submit workStop true, and any other text submits false.
     */
    String deficiencyType = "Safety",workStatus="True";
    FirebaseDatabase database;
    DatabaseReference firebaseUserDataReference;
    /**
     * The references and listeners are kept as fields so onDestroy can detach exactly the
     * listeners onCreate attached.
     */
    DatabaseReference jobRef, imagesRef;
    ValueEventListener jobListener, imagesListener;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    SharedPreferences sharedPref;
    TextView numberOfPhotos;
    /**
     * ticketID is built in submitReport from the phone number and the time. setFileToUpload uses
     * it as the local database key and file-name prefix, so it must be set before uploads start.
     */
    String ticketID,parentID;
    String descriptionText;
    /**
     * Child key of the deficiency in Firebase. The images listener attaches only when this value
     * is non-null and non-empty, and submitReport writes back under the same key.
     */
    String deficiencyId=" ";
    DatabaseHelper myDb;
    SharedPreferences.Editor editor;

    FrameLayout mOveraly;
    URL url;
    URL thumbnailUrl;
    /**
     * Stays false until one thumbnail decodes successfully. After that, later downloads no longer
     * replace the camera icon.
     */
    boolean firstImageDownloaded;
    /**
     * Values taken from the extras when present. existingJobID is the key of the job node the
     * contractor listener watches, and the job fields are copied into the submitted record.
     */
    String existingJobID     = null,
            existingjobName  = null,
            existingjobType      = null,
            existingContractorName = null,
            completeJSON       = null,
            existingjobNumber = null;
    /**
     * Raw report values from the extras. They set the initial state of the description, level,
     * type, work-stop and status views.
     */
    String     defiDate, defiDescription, defiCrewLeader, defiAddress, defiContrator, defiWorkStop, defCommentsValue;
    double     defiLat, defilong;
    int        defStatus;
    /**
     * Built by amazonS3Setup at the start of onCreate. The images listener presigns links with s3,
     * and setFileToUpload uploads through transferUtility, which wraps the same client.
     */
    AmazonS3 s3;
    TransferUtility transferUtility;
    ProgressBar progress;
    TextView home;

    /**
     * Order matters here. The S3 client is created before the images listener can fire, the status
     * views are bound before setActionBar reads them, and the listeners are attached before the
     * remaining views are bound, which is safe because their callbacks arrive after onCreate
     * returns.
     */
    @
            Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_deficiency);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must run before the images listener is attached, because that listener calls
        // s3.generatePresignedUrl for every photo.
        amazonS3Setup(DetailDeficiencyActivity.this);
        // Drops a thumbnail left over from an earlier screen. Otherwise onResume and the camera
        // click would act as if this report already had a downloaded photo.
        Global.bitmapDeficiency   = null;
        sharedPref   = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        myDb         = new DatabaseHelper(DetailDeficiencyActivity.this);
        editor       = sharedPref.edit();
        database     = FirebaseDatabase.getInstance();
        numberOfPhotos  = (TextView) findViewById(R.id.textView2);
        progress     = (ProgressBar) findViewById(R.id.progress);
        // Root reference for the account. It is built from the firebaseDb name and the accountKey
        // stored in preferences, and both the jobs and deficiencies children are read beneath it.
        firebaseUserDataReference =
                database.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio" + "" +
                        ".com//" + sharedPref.getString("accountKey", ""));
        // Empties both shared image lists, so the images listener starts from an empty list. The
        // second clear sits outside the if and runs on every call.
        if (Global.showDefeciency_images_array != null) Global.showDefeciency_images_array.clear(); Global.defeciency_images_array.clear();
        // Resets the image-mode flags that the image viewers read, so they treat the following
        // photos as belonging to this deficiency.
        GlobalData.showAllImagesDefeciency=false; GlobalData.showAllImagesInspections=false; Global.mImageInspections=false;
        isEditable = false;

        // Order here is the spinner order, so position 0 is Safety and position 4 is Other.
        mDeficiencyTypes.add("Safety");
        mDeficiencyTypes.add("Material");
        mDeficiencyTypes.add("Housekeeping");
        mDeficiencyTypes.add("Procedure");
        mDeficiencyTypes.add("Other");
        defStatusLabel   = (TextView)findViewById(R.id.defStatusLabel);
        defStatusValue   = (TextView)findViewById(R.id.defStatusValue);
        defComments_text = (EditText)findViewById(R.id.defComments_text);
        defComments      = (TextView)findViewById(R.id.defComments);
        divider4         = findViewById(R.id.divider4);

        // Every value that describes the report comes from these extras. The overlay and the
        // disabled camera make the form read-only until Edit is tapped.
        bundle = getIntent().getExtras();
        if(bundle!=null){
            levelText1 = (TextView) findViewById(R.id.text_level_1);
            levelText2 = (TextView) findViewById(R.id.text_level_2);
            levelText3 = (TextView) findViewById(R.id.text_level_3);

            camera_icon = (ImageView) findViewById(R.id.camera_icon);
            // Photos cannot be opened or taken until Edit enables the icon or a thumbnail download
            // does.
            camera_icon.setEnabled(false);
            camera_icon.setClickable(false);
            mOveraly = (FrameLayout) findViewById(R.id.overlay);
            // The overlay sits on top of the form and consumes taps, so the fields underneath
            // cannot be changed while it is visible.
            mOveraly.setVisibility(View.VISIBLE);
            mOveraly.setEnabled(true);
            mOveraly.setClickable(true);
            // A tap on the read-only form opens the deficiency's detail with its map: the
            // "defiDetail" screen of DetailViewActivity, which reads the same defi* extras.
            mOveraly.setOnClickListener(v -> startActivity(new Intent(getIntent())
                    .setClass(this, DetailViewActivity.class).putExtra("defiDetail", "deficiencyDetail")));
            editDescription = (EditText) findViewById(R.id.description_text);

            jobName                 = bundle.getString("jobName");
            jobType                 = bundle.getString("jobType");
            jobNumber               = bundle.getString("jobNumber");
            deficiencyId            = bundle.getString("deficiencyId");
            defiAddress             = bundle.getString("defiAddress");
            defiDate                = bundle.getString("defiDate");
            defiContrator           = bundle.getString("defiContractor");
            defiCrewLeader          = bundle.getString("defiCrewLeader");
            // The level arrives as text. For example, "2" parses to 2, which selects the yellow
            // middle button further down.
            deficiencyLevel         = Integer.parseInt(bundle.getString("defiDeficiencyLevel"));
            deficiencyType          = bundle.getString("defiDeficiencyType");
            defiWorkStop            = bundle.getString("defiWorkStop");
            defiDescription         = bundle.getString("defiDescription");
            // Bundle.getDouble and getInt return 0 for a missing key. A missing defStatus
            // therefore reads as 0, which setActionBar shows as Resolved.
            defiLat                 = bundle.getDouble("defiLat");
            defilong                = bundle.getDouble("defiLong");
            defStatus               = bundle.getInt("defStatus");
            defCommentsValue        = bundle.getString("defCommentsValue");
            // Builds the custom bar now, because it reads defStatus and the status views bound
            // just above.
            setActionBar();
        }
        Log.i("QAM_MANAGER", "deficiency Details defStatus" + defStatus);

        if (Global.images_array !=null){
            Global.images_array.clear();
        }

        // R4 and R5 are the work-stop yes and no buttons; their ids match the cases in
        // segmentedGroup1's listener.
        R4 = (RadioButton) findViewById(R.id.priority21);
        R5 = (RadioButton) findViewById(R.id.priority22);
        if (defiDescription !=null)
            editDescription.setText(defiDescription);

        imageLayout=(LinearLayout)findViewById(R.id.image_layout) ;

        if(Global.images_array !=null && Global.images_array.size()>0){
            imageLayout.setVisibility(View.VISIBLE);
        }




        // Reads the extras again into a local bundle. Each existing field is overwritten only when
        // its extra is non-null, so a missing key leaves the field null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.getString("jobId")!=null){
                existingJobID = bundle.getString("jobId");
            }
            if(bundle.getString("jobName")!=null){
                existingjobName = bundle.getString("jobName");
            }
            if(bundle.getString("jobType")!=null){
                existingjobType =bundle.getString("jobType");
            }
            if(bundle.getString("jobNumber")!=null) {
                existingjobNumber = bundle.getString("jobNumber");
            }
            if(bundle.getString("contractorName")!=null){
                existingContractorName = bundle.getString("contractorName");
            }
            if(bundle.getString("completeJSON")!=null){
                completeJSON = bundle.getString("completeJSON");
            }
        }


        (jobRef = firebaseUserDataReference.child("jobs").child(existingJobID)).addValueEventListener(jobListener = new
                                                                                                   ValueEventListener() {
                                                                                                       // Runs on every change to the job node. It replaces
                                                                                                       // the contractor name with contractorFirm/name when
                                                                                                       // both children exist, otherwise keeps the value
                                                                                                       // from the extras, and then refreshes the label.
                                                                                                       @Override
                                                                                                       public void onDataChange
                                                                                                               (DataSnapshot dataSnapshot) {

                                                                                                           if (dataSnapshot.hasChild("contractorFirm")) {
                                                                                                               if (dataSnapshot.child
                                                                                                                       ("contractorFirm").hasChild("name")) {
                                                                                                                   existingContractorName = dataSnapshot
                                                                                                                           .child
                                                                                                                                   ("contractorFirm")
                                                                                                                           .child
                                                                                                                                   ("name").getValue().toString();
                                                                                                               }
                                                                                                           }
                                                                                                           Log.i
                                                                                                                   ("ddssssssssss", "" + existingContractorName);
                                                                                                           // Contractor_name is bound later in onCreate. This
                                                                                                           // is reached only after onCreate has returned, when
                                                                                                           // the view already exists.
                                                                                                           Contractor_name.setText(existingContractorName);
                                                                                                                 }


                                                                                                       // A cancelled read leaves the contractor label
                                                                                                       // showing the extras' value.
                                                                                                       @Override
                                                                                                       public void onCancelled(DatabaseError databaseError) {

                                                                                                       }
                                                                                                   });


        // The images node is read only for a real deficiency key. An empty key would address the
        // deficiencies node itself.
        if (deficiencyId != null && !deficiencyId.isEmpty()) {
            // object hierarchy in Firebase: deficiencies/[DEFICIENCY ID]/images
            (imagesRef = firebaseUserDataReference.child("deficiencies").child(deficiencyId).child("images")).addValueEventListener(imagesListener = new
                                                                                                                              ValueEventListener() {

                                                                                                                          // Runs on attach and on every change. It rebuilds
                                                                                                                          // the list of server photos with fresh presigned
                                                                                                                          // links, updates the count, and starts one thumbnail
                                                                                                                          // download per photo.
                                                                                                                          @Override
                                                                                                                          public void onDataChange(DataSnapshot snapshotImages) {

                                                                                                                              // LinkedHashMap keeps the children in the order the
                                                                                                                              // snapshot yields them. That order carries into the
                                                                                                                              // JSON array and the photo list.
                                                                                                                              Map<String, Object>
                                                                                                                                      map = new LinkedHashMap<String,
                                                                                                                                      Object>();
                                                                                                                              for (DataSnapshot postSnapshot : snapshotImages.getChildren()) {
                                                                                                                                  map.put(postSnapshot.getKey(), postSnapshot.getValue());

                                                                                                                              }
                                                                                                                              JSONObject jsonResponse;
                                                                                                                              JSONArray images    = new JSONArray();
                                                                                                                              try {
                                                                                                                                  // The listener runs again on every change, so the
                                                                                                                                  // "old" entries of the previous run are removed first.
                                                                                                                                  for (Iterator<Images> it = Global.showDefeciency_images_array.iterator(); it.hasNext();) {
                                                                                                                                      if ("old".equalsIgnoreCase(it.next().getType())) it.remove();
                                                                                                                                  }
                                                                                                                                  // Android's JSONObject wraps nested maps as JSON
                                                                                                                                  // objects, so each image entry can be read with
                                                                                                                                  // getJSONObject. The keys are dropped, and only the
                                                                                                                                  // values go into the array.
                                                                                                                                  jsonResponse     = new JSONObject(map);
                                                                                                                                  Iterator<String>
                                                                                                                                          iterator    =
                                                                                                                                          jsonResponse.keys();
                                                                                                                                  while (iterator.hasNext()) {
                                                                                                                                      String currentKey = iterator.next();
                                                                                                                                      images.put(jsonResponse.get(currentKey));
                                                                                                                                  }
                                                                                                                                  // Presigned links expire 24 hours after this
                                                                                                                                  // listener run. A later change to the node produces
                                                                                                                                  // new links.
                                                                                                                                  Calendar calendar = Calendar.getInstance();
                                                                                                                                  calendar.add(Calendar.HOUR, 24);
                                                                                                                                  Date expiration   =
                                                                                                                                          calendar.getTime();
                                                                                                                                  // The count shown is the number of server images,
                                                                                                                                  // before any new photos are added.
                                                                                                                                  numberOfPhotos.setText(images.length() + " Photos");

                                                                                                                                  for (int i = 0; i < images.length(); i++) {
                                                                                                                                      // Keeps the text after the last slash of "original".
                                                                                                                                      // For example, "a/b/img1.png" gives "img1.png", and
                                                                                                                                      // a value with no slash is kept whole because
                                                                                                                                      // lastIndexOf returns -1.
                                                                                                                                      String orignalImgFileName = images.getJSONObject(i).getString("original").substring(images.getJSONObject(i).getString("original").lastIndexOf("/") + 1);

                                                                                                                                      // Defaults used when the image record lacks
                                                                                                                                      // dateUploaded, location or submittedBy.
                                                                                                                                      String dateStr      = "";
                                                                                                                                      String name         = "";
                                                                                                                                      String email        = "";
                                                                                                                                      String phone        = "";
                                                                                                                                      String position     = "";
                                                                                                                                      String source       = "";
                                                                                                                                      int    userId       = 0;
                                                                                                                                      double location_lat = 0.0;
                                                                                                                                      double location_lng = 0.0;
                                                                                                                                      if (images.getJSONObject(i).has("dateUploaded")) {
                                                                                                                                          dateStr = images.getJSONObject(i).getString("dateUploaded");
                                                                                                                                      }
                                                                                                                                      // The location must be a JSON object whose
                                                                                                                                      // coordinates array holds longitude at index 0 and
                                                                                                                                      // latitude at index 1. A zero in either slot stays
                                                                                                                                      // 0.
                                                                                                                                      if ((images.getJSONObject(i).has("location")) && (images.getJSONObject(i).get("location") instanceof JSONObject)) {
                                                                                                                                          if ((images.getJSONObject(i).has("location")) && (images.getJSONObject(i).getJSONObject("location").has("coordinates")) && (images.getJSONObject(i)
                                                                                                                                              .getJSONObject("location").getJSONArray("coordinates") != null)) {
                                                                                                                                              if ((images.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(1)) != 0) {
                                                                                                                                                  location_lat =
                                                                                                                                                          images.getJSONObject(i).getJSONObject("location").getJSONArray
                                                                                                                                                                  ("coordinates").getDouble(1);
                                                                                                                                              } else {
                                                                                                                                                  location_lat = 0;
                                                                                                                                              }
                                                                                                                                              if ((images.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(0)) != 0) {
                                                                                                                                                  location_lng =
                                                                                                                                                          images.getJSONObject(i).getJSONObject("location").getJSONArray
                                                                                                                                                                  ("coordinates").getDouble(0);
                                                                                                                                              } else {
                                                                                                                                                  location_lng = 0;
                                                                                                                                              }
                                                                                                                                          }
                                                                                                                                      }
                                                                                                                                      // name, email and phone default to "" when missing.
                                                                                                                                      // position falls back to "role", and source and
                                                                                                                                      // userId keep their defaults.
                                                                                                                                      if (images.getJSONObject(i).has("submittedBy")) {
                                                                                                                                          name = images.getJSONObject(i).getJSONObject("submittedBy").optString("name");
                                                                                                                                          email = images.getJSONObject(i).getJSONObject("submittedBy").optString("email");
                                                                                                                                          phone = images.getJSONObject(i).getJSONObject("submittedBy").optString("phone");
                                                                                                                                          if (images.getJSONObject(i).getJSONObject("submittedBy").has("position")) {
                                                                                                                                              position = images.getJSONObject(i).getJSONObject("submittedBy").getString("position");
                                                                                                                                          } else if (images.getJSONObject(i).getJSONObject("submittedBy").has("role")) {
                                                                                                                                              position = images.getJSONObject(i).getJSONObject("submittedBy").getString("role");
                                                                                                                                          }
                                                                                                                                          if (images.getJSONObject(i).getJSONObject("submittedBy").has("source")) {
                                                                                                                                              source = images.getJSONObject(i).getJSONObject("submittedBy").getString("source");
                                                                                                                                          }
                                                                                                                                          if (images.getJSONObject(i).getJSONObject("submittedBy").has("userId")) {
                                                                                                                                              userId = images.getJSONObject(i).getJSONObject("submittedBy").getInt("userId");
                                                                                                                                          }
                                                                                                                                      }
                                                                                                                                      // Path-style access puts the bucket in the request
                                                                                                                                      // path. That lets the bucket argument carry the
                                                                                                                                      // account key as a trailing path part.
                                                                                                                                      s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
                                                                                                                                      // Both links use the same file name. The full-size
                                                                                                                                      // link comes from "<s3Bucket>/<accountKey>" and the
                                                                                                                                      // thumbnail from
                                                                                                                                      // "<s3Bucket>-thumbnails/<accountKey>"; for example,
                                                                                                                                      // bucket b and key k read x.png from b/k and
                                                                                                                                      // b-thumbnails/k.
                                                                                                                                      url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") +"/"+sharedPref.getString("accountKey", ""), orignalImgFileName, expiration);
                                                                                                                                      thumbnailUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") +"-thumbnails/"+sharedPref.getString("accountKey", ""), orignalImgFileName, expiration);
                                                                                                                                      // Entries are tagged "old". The next listener run
                                                                                                                                      // removes them before re-adding, and setFileToUpload
                                                                                                                                      // skips them because it uploads only "new" entries.
                                                                                                                                      Global.showDefeciency_images_array.add(new Images(orignalImgFileName, images.getJSONObject(i).getString("original"), thumbnailUrl.toString(), "old", false, images.getJSONObject(i)
                                                                                                                                              .optString("comments").toString(), url.toString(),name,email,phone,position,source,userId,dateStr,location_lat,location_lng));
                                                                                                                                      // The spinner is shown for every photo, and each
                                                                                                                                      // finished download hides it again.
                                                                                                                                      progress.setVisibility(View.VISIBLE);
                                                                                                                                      Global.mImageDeficiency   = true;
                                                                                                                                      // A new task per photo is needed because an
                                                                                                                                      // AsyncTask instance can be executed only once.
                                                                                                                                      DownloadImage downloadImage = new DownloadImage();
                                                                                                                                      downloadImage.execute
                                                                                                                                              (thumbnailUrl.toString());
                                                                                                                                  }
                                                                                                                              } catch (
                                                                                                                                      Exception e) {
                                                                                                                              }
                                                                                                                          }

                                                                                                                          // A cancelled read leaves the image list and photo
                                                                                                                          // count unchanged.
                                                                                                                          @Override
                                                                                                                          public void
                                                                                                                          onCancelled(DatabaseError
                                                                                                                                              databaseError) {

                                                                                                                          }
                                                                                                                      });
        }

        // segmentedGroup sets the deficiency type, and segmentedGroup1 sets work stop.
        segmentedGroup = (SegmentedGroup)findViewById(R.id.prioritySegment);
        segmentedGroup1 = (SegmentedGroup)findViewById(R.id.prioritySegment2);
        address = (TextView)findViewById(R.id.jobNameEdit);
        crew_name_view = (EditText)findViewById(R.id.crew_name_view);
        def_type_view = (Spinner)findViewById(R.id.def_type_view);
        crew_name_view.setEnabled(false);
        date_time = (TextView)findViewById(R.id.date_time);
        Contractor_name   =   (TextView)findViewById(R.id.Contractor_name);
        jobnumber = (TextView)findViewById(R.id.jobnumber);
        jobnumberview = (TextView)findViewById(R.id.jobNumberEdit);
        jobTypeLabel = (TextView)findViewById(R.id.jobType);
        jobTypeValue = (TextView)findViewById(R.id.jobTypeEdit);
        // INVISIBLE hides a missing job number or type but keeps its space, so the layout does not
        // shift.
        if (jobNumber !=null)
            jobnumberview.setText(jobNumber);
        else
            jobnumberview.setVisibility(View.INVISIBLE);

        if(jobType !=null)
            jobTypeValue.setText(jobType);
        else
            jobTypeValue.setVisibility(View.INVISIBLE);

        level1 = (ImageView) findViewById(R.id.level_1);
        level2 = (ImageView) findViewById(R.id.level_2);
        level3 = (ImageView) findViewById(R.id.level_3);
        // Exactly one of these three blocks runs for levels 1 to 3. It highlights that level's
        // image and text and greys the other two, the same way the click listeners below do.
        if (deficiencyLevel == 1) {
            level1.setImageResource(R.drawable.deficiency_button_red);
            level2.setImageResource(R.drawable.report_button_deactive);
            level3.setImageResource(R.drawable.report_button_deactive);

            levelText1.setTextColor(getResources().getColor(R.color.white));
            levelText2.setTextColor(getResources().getColor(R.color.lightGrey));
            levelText3.setTextColor(getResources().getColor(R.color.lightGrey));
            deficiencyLevel = 1;

        }

        if (deficiencyLevel == 2) {
            level1.setImageResource(R.drawable.report_button_deactive);
            level3.setImageResource(R.drawable.report_button_deactive);
            level2.setImageResource(R.drawable.deficiency_button_yellow);

            levelText2.setTextColor(getResources().getColor(R.color.white));
            levelText1.setTextColor(getResources().getColor(R.color.lightGrey));
            levelText3.setTextColor(getResources().getColor(R.color.lightGrey));
            deficiencyLevel = 2;
        }

        if (deficiencyLevel == 3) {
            level1.setImageResource(R.drawable.report_button_deactive);
            level2.setImageResource(R.drawable.report_button_deactive);
            level3.setImageResource(R.drawable.deficiency_button_blue);

            levelText3.setTextColor(getResources().getColor(R.color.white));
            levelText1.setTextColor(getResources().getColor(R.color.lightGrey));
            levelText2.setTextColor(getResources().getColor(R.color.lightGrey));
            deficiencyLevel = 3;
        }



        // The comparisons ignore case. Neither matches a value other than true or false, which
        // leaves both buttons as the layout sets them and workStatus at "True". The group listener
        // is registered later, so these setChecked calls do not trigger it.
        if(defiWorkStop.equalsIgnoreCase("True")){
            R4.setChecked(true);
            workStatus = "True";
            R5.setChecked(false);
        }

        if(defiWorkStop.equalsIgnoreCase("False")) {
            R5.setChecked(true);
            workStatus = "False";
            R4.setChecked(false);
        }
        // The address row shows the job name, not a street address.
        address.setText(jobName);
        Contractor_name.setText(existingContractorName);
        // A single space counts as no date, as does null. GlobalData.formatedDate turns the stored
        // text into the shown form.
        if (defiDate !=null && !defiDate.equalsIgnoreCase(" ")) {
            String formatedDate = GlobalData.formatedDate(defiDate);
            date_time.setText(formatedDate);
        }
        MySpinnerAdapter adapter_deficiency = new MySpinnerAdapter(DetailDeficiencyActivity.this,
                android.R.layout.simple_spinner_item,mDeficiencyTypes);
        adapter_deficiency.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        def_type_view.setAdapter(adapter_deficiency);
        // Selects the spinner item whose label equals the stored type. The item listener is
        // attached afterwards, and it only copies the selected label back into deficiencyType.
        if (deficiencyType != null)
            def_type_view.setSelection(adapter_deficiency.getPosition(deficiencyType));

        // The spinner and the type segment group both write deficiencyType, so the last one
        // changed decides the submitted type.
        def_type_view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                deficiencyType = def_type_view.getSelectedItem().toString();


            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        MySpinnerAdapter adapter = new MySpinnerAdapter(DetailDeficiencyActivity.this,
                android.R.layout.simple_spinner_item,GlobalData.mCrewLeaderFirstname);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The crew leader is shown as free text. submitReport reads this field back as the crew
        // leader's first name.
        if (defiCrewLeader != null)
            crew_name_view.setText(defiCrewLeader);

        // The three level listeners mirror the initial highlighting: each lights its own button,
        // greys the other two, and records the level that submitReport sends.
        level1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
            public void onClick(View arg0) {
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
            public void onClick(View arg0) {
                level1.setImageResource(R.drawable.report_button_deactive);
                level2.setImageResource(R.drawable.report_button_deactive);
                level3.setImageResource(R.drawable.deficiency_button_blue);

                levelText3.setTextColor(getResources().getColor(R.color.white));
                levelText1.setTextColor(getResources().getColor(R.color.lightGrey));
                levelText2.setTextColor(getResources().getColor(R.color.lightGrey));
                deficiencyLevel = 3;
            }
        });


        // Maps each type button id to its label. Ids not listed leave deficiencyType unchanged.
        segmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

// checkedId is the RadioButton selected

                switch(checkedId) {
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
                }

            }

        });

        // Stores lowercase text. Boolean.valueOf in submitReport ignores case, so "true" and
        // "True" submit the same value.
        segmentedGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

// checkedId is the RadioButton selected

                switch(checkedId) {
                    case R.id.priority21:
                        workStatus = "true";
                        break;
                    case R.id.priority22:
                        workStatus = "false";
                        break;

                }

            }
        });
        // Tapping opens the image viewer when a thumbnail was downloaded or any photo is listed.
        // In edit mode that is ViewAllImagesActivity with isEditActive true, otherwise
        // ViewImagesActivity. With no photos at all, it opens the camera with the "defi" extra.
        camera_icon.setOnClickListener(new View.OnClickListener()
          {
            @
                    Override
            public void onClick(View arg0) {
                      if (Global.bitmapDeficiency != null){
                          if (isEditable == true){
                              Intent intent = new Intent(DetailDeficiencyActivity.this, ViewAllImagesActivity.class);
                              intent.putExtra("isEditActive", true);
                              startActivity(intent);
                          } else {
                              Intent intent = new Intent(DetailDeficiencyActivity.this, ViewImagesActivity.class);
                              intent.putExtra("isEditActive", false);
                              startActivity(intent);
                          }
                      } else {
                          if (Global.showDefeciency_images_array.size() != 0) {
                              if (isEditable == true){
                                  Intent intent = new Intent(DetailDeficiencyActivity.this, ViewAllImagesActivity.class);
                                  intent.putExtra("isEditActive", true);
                                  startActivity(intent);
                              } else {
                                  Intent intent = new Intent(DetailDeficiencyActivity.this, ViewImagesActivity.class);
                                  intent.putExtra("isEditActive", false);
                                  startActivity(intent);
                              }
                          } else {
                              // Set before the camera opens so that the review screen sees the
                              // flag already raised.
                              ReviewPhotosActivity.isNextClicked = true;
                              Intent cameraIntent = new Intent(DetailDeficiencyActivity.this, AndroidCameraApi.class);
                              cameraIntent.putExtra("targeted", "");
                              cameraIntent.putExtra("quality", "");
                              cameraIntent.putExtra("defi", "defi");
                              startActivity(cameraIntent);
                          }
                      }

            }
        });
    }

    /**
     * Builds the custom title bar. Its button works as a two-step switch driven by its own label:
     * "Edit" unlocks the form, and "Submit" sends the report.
     */
    public void setActionBar(){
        LayoutInflater customMenuInflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customNavigationBar = customMenuInflater.inflate(R.layout.custom_titlebarnew, null);

        final ActionBar bar = getActionBar();
        TextView txtView = (TextView) customNavigationBar.findViewById(R.id.title);
        txtView.setText("Report Deficiency");

        final Button nextBtn = (Button)customNavigationBar.findViewById(R.id.nextBtn);
        nextBtn.setText("Edit");

        // A defStatus of 0 means the report is resolved. Resolved reports show their comments and
        // hide the button, so they cannot be edited; any other value shows Unresolved and offers
        // Edit.
        if (defStatus==0) {
            defStatusLabel.setVisibility(View.VISIBLE);
            defStatusValue.setVisibility(View.VISIBLE);
            defStatusValue.setText("Resolved");
            defComments_text.setVisibility(View.VISIBLE);
            defComments.setVisibility(View.VISIBLE);
            defComments_text.setText(defCommentsValue);
            divider4.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.INVISIBLE);
        } else {
            defStatusLabel.setVisibility(View.VISIBLE);
            defStatusValue.setVisibility(View.VISIBLE);
            defStatusValue.setText("Unresolved");
            defComments_text.setVisibility(View.GONE);
            defComments.setVisibility(View.GONE);
            divider4.setVisibility(View.GONE);
            nextBtn.setVisibility(View.VISIBLE);
        }

        // The button's text is the only state kept. After the first tap it reads "Submit", so
        // every later tap tries to submit until validation passes and the activity finishes.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((nextBtn.getText().toString()).equalsIgnoreCase("Edit")) {
                    isEditable = true;
                    nextBtn.setText("Submit");
                    crew_name_view.setEnabled(true);
                    // Removing the overlay lets taps reach the fields. Enabling the icon allows
                    // adding or reviewing photos.
                    mOveraly.setVisibility(View.GONE);
                    camera_icon.setClickable(true);
                    camera_icon.setEnabled(true);
                } else {
                    // Hides the status rows before validation runs, so they stay hidden even when
                    // submitReport only shows a toast.
                    defStatusLabel.setVisibility(View.GONE);
                    defStatusValue.setVisibility(View.GONE);
                    defComments_text.setVisibility(View.GONE);
                    defComments.setVisibility(View.GONE);
                    divider4.setVisibility(View.GONE);
                    // Cleared before submitting, so no thumbnail survives into the next report
                    // screen.
                    Global.bitmapDeficiency = null;
                    submitReport();
                }
            }
        });

        Button cancelButton = (Button) customNavigationBar.findViewById(R.id.cancelBtn);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener()
          {
            @
                    Override
            public void onClick(View v) {
                // Closes the screen without submitting. Attached listeners are detached in
                // onDestroy.
                finish();
            }
        });

        // Turns off the home icon and title so that only the custom view fills the bar.
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setCustomView(customNavigationBar);
    }

    /**
     * Runs again after returning from the camera or an image viewer. It restores the downloaded or
     * captured thumbnail from the shared bitmap and updates the photo count from the shared list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("defece","bitmap=="+Global.bitmapDeficiency);
        if(Global.bitmapDeficiency!=null){
            camera_icon.setImageBitmap(Global.bitmapDeficiency);
        }
        // Both branches show the list size. With no photos the icon also falls back to the camera
        // image, for example after every photo was deleted in the viewer.
        if ((Global.showDefeciency_images_array != null) &&(Global.showDefeciency_images_array.size()>0)){
            numberOfPhotos.setText(Global.showDefeciency_images_array.size()+" Photos");
        } else{
            numberOfPhotos.setText(Global.showDefeciency_images_array.size()+" Photos");
            camera_icon.setImageResource(R.mipmap.camera);
        }

    }



    /**
     * Validates in a fixed order: at least one photo, then a crew leader name, then a description,
     * and each failure shows its own toast. Only when all three pass does it build the full
     * record, merge it into Firebase, close the screen and start the uploads.
     */
    private void submitReport(){

       // The crew leader is whatever text the field holds. An empty field fails validation below.
       selectedCrewLeaderName = crew_name_view.getText().toString();

    // Fill the crewLeader JSONObject
        try {
            // Both branches write the same five keys. Only firstName differs: the typed name, or
            // "" when empty.
            if (!selectedCrewLeaderName.isEmpty()) {
                crewLeaderObject.put("firstName", selectedCrewLeaderName);
                crewLeaderObject.put("email", "");
                crewLeaderObject.put("lastName", "");
                crewLeaderObject.put("phone", "");
                crewLeaderObject.put("userId", 0);
            } else {
                crewLeaderObject.put("firstName", "");
                crewLeaderObject.put("email", "");
                crewLeaderObject.put("lastName", "");
                crewLeaderObject.put("phone", "");
                crewLeaderObject.put("userId", 0);
            }
        } catch (Exception e) {
        }


        // The shared list holds both server photos ("old") and newly taken ones, so a report with
        // only its old photos passes this check.
        boolean isAllValuesOk;
        if (Global.showDefeciency_images_array.size() != 0){
            isAllValuesOk = true;
        } else {
            isAllValuesOk = false;
        }
        if(isAllValuesOk){
            // Make sure user completed required fields
            if(!selectedCrewLeaderName.isEmpty()) {
                if(!editDescription.getText().toString().isEmpty()) {
                    JSONObject deficiency = new JSONObject();
                    JSONObject stateChange = new JSONObject();

                    try {
                        // The address is built from location fields held in Global, with "" for
                        // any that are null. county and subLocality both take Global.street, and
                        // resolvedAddress and userAddress both take Global.addressString.
                        JSONObject address    = new JSONObject();
                        if(Global.city!=null) {
                            address.put("city", Global.city);
                        }else {
                            address.put("city", "");
                        }
                        if(Global.country!=null){
                            address.put("country",Global.country);
                        }else{
                            address.put("country", "");
                        }
                        if(Global.countryAbbr!=null){
                            address.put("countryShortName", Global.countryAbbr);
                        }else{
                            address.put("countryShortName", "");
                        }
                        if(Global.street!=null) {
                            address.put("county", Global.street);
                        }else{
                            address.put("county","");
                        }
                        if(Global.addressString!=null){
                            address.put("resolvedAddress",Global.addressString);
                        }else{
                            address.put("resolvedAddress","");
                        }
                        if(Global.addressString!=null) {
                            address.put("userAddress", Global.addressString);
                        }else{
                            address.put("userAddress","");
                        }
                        if(Global.zipCode!=null) {
                            address.put("zipcode", Global.zipCode);
                        }else{
                            address.put("zipcode", "");
                        }
                        if(Global.street!=null) {
                            address.put("subLocality", Global.street);
                        }else{
                            address.put("subLocality","");
                        }
                        if(Global.state!=null) {
                            address.put("state", Global.state);
                        }else{
                            address.put("state","");
                        }
                        deficiency.put("address", address);

                        // The contractor personnel object is sent with empty strings and userId 0
                        // in every field.
                        JSONObject contractorObjectInspector = new JSONObject();
                        contractorObjectInspector.put("email", "");
                        contractorObjectInspector.put("firstName", "");
                        contractorObjectInspector.put("isSAT", "");
                        contractorObjectInspector.put("lastName", "");
                        contractorObjectInspector.put("oqUrl", "");
                        contractorObjectInspector.put("organization", "");
                        contractorObjectInspector.put("phone", "");
                        contractorObjectInspector.put("userId", 0);

                        deficiency.put("contractorPersonnel", contractorObjectInspector);

                        deficiency.put("crewLeader", crewLeaderObject);



                        // Ticket ID format: PHONE_NUMBER_hhmmss
                        SimpleDateFormat df = new SimpleDateFormat("hhmmss");
                        // hh is the 12-hour clock. For example, phone number P at 14:05:09 gives
                        // "P_020509", the same ID as at 02:05:09.
                        ticketID = sharedPref.getString("phoneNumber", "") + "_" + df.format(new Date());
                        Date c = Calendar.getInstance().getTime();
                        SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String formattedDate = df2.format(c);
                        // Joda's DateTime.toString gives ISO-8601 text in UTC. dateCreated and
                        // dateModified are both set to the moment of this submit.
                        deficiency.put("dateCreated", DateTime.now(DateTimeZone.UTC).toString());
                        deficiency.put("dateModified", DateTime.now(DateTimeZone.UTC).toString());



                        // Reusing the existing deficiency key makes the write below update this
                        // report instead of creating a new one.
                        deficiency.put("deficiencyId", deficiencyId);
                        deficiency.put("deficiencyLevel", deficiencyLevel);
                        if (deficiencyType !=null && !deficiencyType.isEmpty()) {
                            deficiency.put("deficiencyType", deficiencyType);
                        } else {
                            deficiency.put("deficiencyType", "");
                        }
                        deficiency.put("displayTimestamp", DateTime.now(DateTimeZone.UTC).toString());
                        descriptionText = editDescription.getText().toString();
                        // The validation above already requires a description, so this key is
                        // present whenever this code runs.
                        if(descriptionText !=null && !descriptionText.isEmpty()){
                            deficiency.put("description", descriptionText);
                        }
                        deficiency.put("isActive", true);
                        // The job fields come from the extras. Android's JSONObject.put with a
                        // null value removes the key, so missing extras are left out of the
                        // record.
                        deficiency.put("jobId",existingJobID);
                        deficiency.put("jobName",existingjobName);
                        deficiency.put("jobType",existingjobType);
                        deficiency.put("jobNumber",existingjobNumber);


                        JSONObject latLong = new JSONObject();
                        latLong.put("type","Point");
                        JSONArray coordinates = new JSONArray();

                        // Coordinates are stored longitude first and latitude second, the same
                        // order the images listener reads. Without a current location, the record
                        // points at 0, 0.
                        if(Global.currentLocation !=null){
                            coordinates.put(0, Global.currentLocation.getLongitude());
                            coordinates.put(1, Global.currentLocation.getLatitude());
                        }else{
                            coordinates.put(0, 0);
                            coordinates.put(1, 0);
                        }
                        latLong.put("coordinates", coordinates);
                        deficiency.put("loc", latLong);
                        deficiency.put("schemaVersion", "1.0.0");

                        JSONObject submittedBy = new JSONObject();
                        submittedBy.put("source","ANDROID");
                        submittedBy.put("phone",sharedPref.getString("phoneNumber", ""));
                        // userID must be stored as integer text. Integer.parseInt throws
                        // NumberFormatException otherwise, which the JSONException catch below
                        // does not handle.
                        submittedBy.put("userId",Integer.parseInt(sharedPref.getString("userID", "")));
                        submittedBy.put("email",sharedPref.getString("emailAddress", ""));
                        submittedBy.put("name",sharedPref.getString("firstName", "")+" "+sharedPref.getString("lastName", ""));
                        submittedBy.put("position","Supervisor");
                        deficiency.put("submittedBy", submittedBy);
                        // The same submitter object fills both submittedBy and updatedBy.
                        deficiency.put("updatedBy", submittedBy);
                        deficiency.put("version", 1);


                        // Each photo's record is rebuilt from the shared list, with coordinates
                        // longitude first. Its original path is AWS_URL, the bucket, S3_URL, the
                        // account key and the last path segment of the image URL joined together.
                        JSONArray imagesArray = new JSONArray();
                        for(int i=0;i<Global.showDefeciency_images_array.size();i++){
                            JSONObject imageObject = new JSONObject();
                            JSONObject latlong = new JSONObject();
                            latlong.put("type","Point");

                            JSONArray coordinatess = new JSONArray();
                            JSONObject submittedBys = new JSONObject();
                            submittedBys.put("email",Global.showDefeciency_images_array.get(i).getEmail());
                            sharedPref.getString("emailAddress","");
                            submittedBys.put("name",Global.showDefeciency_images_array.get(i).getName());
                            submittedBys.put("phone",Global.showDefeciency_images_array.get(i).getPhone());
                            submittedBys.put("position",Global.showDefeciency_images_array.get(i).getPosition());
                            submittedBys.put("source",Global.showDefeciency_images_array.get(i).getSource());
                            submittedBys.put("userId",Global.showDefeciency_images_array.get(i).getUserId());
                            String imgUrl = Global.showDefeciency_images_array.get(i).getImageUrl().toString();
                            imageObject.put("comments", Global.showDefeciency_images_array.get(i).getComments().toString());
                            imageObject.put("dateUploaded", Global.showDefeciency_images_array.get(i).getDate().toString());
                            imageObject.put("submittedBy",submittedBys);
                            coordinatess.put(0,Global.showDefeciency_images_array.get(i).getLongitude());
                            coordinatess.put(1,Global.showDefeciency_images_array.get(i).getLattitude());
                            latlong.put("coordinates",coordinatess);
                            imageObject.put("location",latlong);
                            imageObject.put("original", GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + GlobalData.S3_URL + sharedPref.getString("accountKey", "") + "/" + (imgUrl.substring(imgUrl.lastIndexOf("/") + 1)));
                            imagesArray.put(i,imageObject);

                        }
                        deficiency.put("images",imagesArray);

                        // Boolean.valueOf returns true only for "true" in any case. For example,
                        // "True" gives true and "no" gives false.
                        if (workStatus !=null && !workStatus.isEmpty()) {
                            deficiency.put("workStop", Boolean.valueOf(workStatus));
                        } else {
                            deficiency.put("workStop", false);
                        }

                        // Adds a QAMMetadata object with triggerGCFEvents set to true to the
                        // record.
                        JSONObject queryObject = new JSONObject();
                        queryObject.put("triggerGCFEvents",true);

                        deficiency.put("QAMMetadata", queryObject);


                    } catch (JSONException e) {
                    }

                    // The parent ID takes the ticket ID generated above.
                    this.parentID = this.ticketID;

                    // Save deficiency to Firebase
                    database = FirebaseDatabase.getInstance();
                    firebaseUserDataReference =
                            database.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));
                    String key = firebaseUserDataReference.push().getKey();
                    Gson gson = new Gson();
                    // Gson turns the JSON text into a map, with every number as a Double; for
                    // example, level 2 becomes 2.0, which Firebase stores as a number.
                    // updateChildren then replaces only the top-level keys in the map and keeps
                    // the other children of the deficiency node.
                    Map<String, Object> deficiencyMap = gson.fromJson(deficiency.toString(),
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType());

                    // Post Deficiency Data at  \deficiencies\${deficiencyId}: deficiencyObject
                    firebaseUserDataReference.child("deficiencies").child(deficiencyId).updateChildren(deficiencyMap);

                    key = firebaseUserDataReference.push().getKey();
                    Map<String, Object> stateObject = gson.fromJson(stateChange.toString(),
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType());

                    // Cleared again so that the next report screen starts without a thumbnail.
                    Global.bitmapDeficiency = null;
                    // finish only schedules the close. The upload and the toast below still run in
                    // this call.
                    finish();

                    // Must run after ticketID is assigned above, because every new photo's local
                    // database row and file name are built from it.
                    setFileToUpload();
                    Toast.makeText(DetailDeficiencyActivity.this, "Deficiency Report submitted", Toast.LENGTH_SHORT).show();

                } else {
                    // The toasts follow the validation order: photo, then crew leader, then
                    // description.
                    Toast.makeText(DetailDeficiencyActivity.this, "Please enter description", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(DetailDeficiencyActivity.this, "Please enter Crew Leader", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(DetailDeficiencyActivity.this, "Please add at least one image ",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The guards matter because imagesListener is set only when a deficiency key existed.
     * Detaching stops Firebase callbacks from touching views of a finished activity.
     */
    @Override
    protected void onDestroy() {
        if (jobListener != null) jobRef.removeEventListener(jobListener);
        if (imagesListener != null) imagesRef.removeEventListener(imagesListener);
        super.onDestroy();
    }

    /**
     * Clears the shared thumbnail when the user backs out, so the next report screen does not show
     * it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Global.bitmapDeficiency = null;
    }

    /**
     * Order matters: the credentials provider creates s3, and TransferUtility needs that client to
     * already exist.
     */
    public void amazonS3Setup(Context view){
        credentialsProvider(view);
        setTransferUtility(view);
    }

    /**
     * The Cognito identity pool and region come from Utils. The caching provider is passed
     * straight to the S3 client.
     */
    public void credentialsProvider(Context view){
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                view,
                com.belnelor.irestore.qamanager.global.Utils.COGNITO_POOL_ID, // Identity Pool ID
                com.belnelor.irestore.qamanager.global.Utils.COGNITO_REGION // Region
        );
        setAmazonS3Client(credentialsProvider);
    }

    /**
     * Create a AmazonS3Client constructor and pass the credentialsProvider.
     * @param credentialsProvider
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider){
        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);
        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(com.belnelor.irestore.qamanager.global.Utils.BUCKET_REGION));
    }

    /**
     * Wraps the current s3 client. If s3 were rebuilt later, this utility would keep using the old
     * client.
     */
    public void setTransferUtility(Context view){
        transferUtility = new TransferUtility(s3, view);
    }

    /**
     * Uploads only photos tagged "new". Each goes to bucket "<s3Bucket>/<accountKey>" under its
     * image name, from the file path in getImageUrl, and gets a local row with the upload flag
     * "NO". For example, ticket "P_020509" and index 2 give the row name "P_020509-2.png".
     */
    public void setFileToUpload(){
        if (Global.showDefeciency_images_array != null) {
            for(int i=0;i<Global.showDefeciency_images_array.size();i++) {
                if (Global.showDefeciency_images_array.get(i).getType().equalsIgnoreCase("new")) {
                    TransferObserver transferObserver = transferUtility.upload(
                            sharedPref.getString("s3Bucket", "") +"/"+ sharedPref.getString("accountKey", ""),     /* The bucket to upload to */
                            Global.showDefeciency_images_array.get(i).getImageName(),    /* The key for the uploaded object */
                            new File(Global.showDefeciency_images_array.get(i).getImageUrl()));        /* The file where the data to upload exists */
                    String fileName = Global.showDefeciency_images_array.get(i).getImageName();
                    // Replacing the whole image name with the new text gives ticketID-index.png.
                    // The index counts all list entries, old ones included.
                    fileName = fileName.replace(Global.showDefeciency_images_array.get(i).getImageName(), ticketID+"-"+i+".png");
                    myDb.insertData(ticketID, fileName, new File(Global.showDefeciency_images_array.get(i).getImageUrl()).toString(), "NO");
                    transferObserverListener(transferObserver);
                }
            }
        }
    }
    /**
     * Each upload reports through its own listener. When any transfer completes, the whole shared
     * list is cleared, including entries for uploads still running.
     */
    public void transferObserverListener(TransferObserver transferObserver){

        transferObserver.setTransferListener(new TransferListener(){

            @Override
            public void onStateChanged(int id, TransferState state) {
                Log.e("state",""+state +id);
                Log.i("amazT_QAManagerAndroid", "state==" + state);
                Log.i("amazT_QAManagerAndroid", "total==" + transferObserver.getBytesTotal());
                Log.i("amazT_QAManagerAndroid", "transfered==" + transferObserver.getBytesTransferred());
                if (state == TransferState.COMPLETED) {
                    if (Global.showDefeciency_images_array!= null)
                        Global.showDefeciency_images_array.clear();

                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                // Guards against a total of 0 before dividing. For example, 512 of 2048 bytes
                // gives 25.
                int percentage = bytesTotal > 0 ? (int) (bytesCurrent * 100 / bytesTotal) : 0;
                Log.e("amazT_percent_pole_top", percentage +"");
            }

            @Override
            public void onError(int id, Exception ex) {
                // Upload errors are only logged. The local database row keeps its "NO" flag.
                Log.e("error","error");
            }
        });
    }

    /**
     * Attaches a listener to the deficiency named by the "deficienyId" extra and returns the empty
     * list at once. When data arrives, the listener stores the record's JSON in
     * Global.selectedJobJSON and builds an Intent for this activity whose extras use the keys
     * onCreate reads.
     */
    private ArrayList<DeficiencyData> getDataSetDef() {
        this.deficiency = new ArrayList<Deficiency>();
        ArrayList<DeficiencyData> data = new ArrayList<DeficiencyData>();

            // Children are ordered by displayTimestamp. Each one becomes a map entry, and the map
            // becomes one JSON object.
            firebaseUserDataReference.child("deficiencies").child(bundle.getString("deficienyId")).orderByChild("displayTimestamp").addValueEventListener(new
                                                                                                                                            ValueEventListener() {
                                                                                                                                                @Override
                                                                                                                                                public void
                                                                                                                                                onDataChange(DataSnapshot snapshot) {
                                                                                                                                                    JSONArray ticketsJSONArray = new JSONArray();
                                                                                                                                                    JSONArray completedTicketsJSONArray = new JSONArray();


                                                                                                                                                    Map<String,
                                                                                                                                                            Object>
                                                                                                                                                            map = new LinkedHashMap<String,
                                                                                                                                                            Object>();
                                                                                                                                                    for (
                                                                                                                                                            DataSnapshot
                                                                                                                                                            postSnapshot
                                                                                                                                                            :
                                                                                                                                                            snapshot
                                                                                                                                                                    .getChildren()) {

                                                                                                                                                        map.put(postSnapshot.getKey(), postSnapshot.getValue());


                                                                                                                                                    }
                                                                                                                                                    JSONObject
                                                                                                                                                            json;
                                                                                                                                                    try {
                                                                                                                                                        json = new JSONObject(map);
                                                                                                                                                        Global.selectedJobJSON = json.toString();

                                                                                                                                                        Intent intent = new Intent(DetailDeficiencyActivity.this, DetailDeficiencyActivity.class);
                                                                                                                                                        if (json.has
                                                                                                                                                                ("deficiencyId")) {
                                                                                                                                                            intent.putExtra("deficiencyId", json.getString("deficiencyId"));
                                                                                                                                                        } else {
                                                                                                                                                            intent.putExtra
                                                                                                                                                                    ("deficiencyId", "");
                                                                                                                                                        }
                                                                                                                                                        if (json.has
                                                                                                                                                                ("crewLeader")) {
                                                                                                                                                            intent.putExtra
                                                                                                                                                                    ("defiCrewLeader", json.getString("firstName") + " " + json.getString("lastName"));
                                                                                                                                                        } else {
                                                                                                                                                            intent.putExtra
                                                                                                                                                                    ("defiCrewLeader", "");
                                                                                                                                                        }
                                                                                                                                                        if (json.has
                                                                                                                                                                ("jobId")) {
                                                                                                                                                            intent.putExtra("ticket", json.getString("jobId"));
                                                                                                                                                        } else {
                                                                                                                                                            intent.putExtra("ticket", "");
                                                                                                                                                        }
                                                                                                                                                        if (json.has
                                                                                                                                                                ("jobName")) {
                                                                                                                                                            intent.putExtra("jobName", json.getString("jobName"));
                                                                                                                                                        } else {
                                                                                                                                                            intent.putExtra("jobName", "");
                                                                                                                                                        }
                                                                                                                                                        if (json.has
                                                                                                                                                                ("jobType")) {
                                                                                                                                                            intent.putExtra("jobType", json.getString("jobType"));
                                                                                                                                                        } else {
                                                                                                                                                            intent.putExtra("jobType", "");
                                                                                                                                                        }
                                                                                                                                                        if (json.has
                                                                                                                                                                ("contractor")) {
                                                                                                                                                            intent.putExtra("contractorName", json.getString("contractor"));
                                                                                                                                                        } else {
                                                                                                                                                            intent.putExtra("contractorName", "");
                                                                                                                                                        }
                                                                                                                                                        intent.putExtra("completeJSON", json.toString());
                                                                                                                                                        if (json.has
                                                                                                                                                                ("deficiencyLevel")) {
                                                                                                                                                            intent.putExtra("defiDeficiencyLevel", json.getInt("deficiencyLevel"));
                                                                                                                                                        } else {
                                                                                                                                                            intent.putExtra("defiDeficiencyLevel", "0");
                                                                                                                                                        }
                                                                                                                                                        if (json.has
                                                                                                                                                                ("deficiencyType")) {
                                                                                                                                                            intent.putExtra("defiDeficiencyType", json.getString("deficiencyType"));
                                                                                                                                                        } else {
                                                                                                                                                            intent.putExtra("defiDeficiencyType", "");
                                                                                                                                                        }
                                                                                                                                                        if (json.has
                                                                                                                                                                ("description")) {
                                                                                                                                                            intent.putExtra("defiDescription", json.getString("description"));
                                                                                                                                                        } else {
                                                                                                                                                            intent.putExtra("defiDescription", "");
                                                                                                                                                        }
                                                                                                                                                        // getString throws when workStop is missing. The
                                                                                                                                                        // catch then ends the extras at this point, so the
                                                                                                                                                        // address, date and coordinate extras are not added.
                                                                                                                                                        if ((json.getString("workStop") != null) && (json.has("workStop"))) {
                                                                                                                                                            intent.putExtra("defiWorkStop", json.getString("workStop"));
                                                                                                                                                        } else {
                                                                                                                                                            intent.putExtra("defiWorkStop", json.getString("workStop"));
                                                                                                                                                        }
                                                                                                                                                        intent.putExtra("defiAddress", " t");
                                                                                                                                                        intent.putExtra("defiDate", "");
                                                                                                                                                        // Reads the record's loc coordinates as latitude
                                                                                                                                                        // from index 1 and longitude from index 0, matching
                                                                                                                                                        // the order the record is written in.
                                                                                                                                                        intent.putExtra("defiLat", json.getJSONObject("loc").getJSONArray("coordinates").getDouble(1));
                                                                                                                                                        intent.putExtra("defiLong", json.getJSONObject("loc").getJSONArray("coordinates").getDouble(0));
                                                                                                                                                    } catch (Exception e) {
                                                                                                                                                    }

                                                                                                                                                }

                                                                                                                                                @Override
                                                                                                                                                public void onCancelled(DatabaseError databaseError) {

                                                                                                                                                }
                                                                                                                                            });


        // The listener fills nothing into data, so the caller always receives an empty list.
        return data;
    }


    /**
     * Returns the first position whose text contains val. For example, "Safe" matches "Safety" at
     * 0. When nothing matches it also returns 0, which cannot be told apart from a match at the
     * first position.
     */
    private int getIndex(Spinner type, String val){
        for (int i=0;i<type.getCount();i++){
            if (type.getItemAtPosition(i).toString().contains(val)){
                return i;
            }
        }
        return 0;
    }



    /**
     * Downloads one thumbnail off the main thread, then updates the camera icon and spinner on the
     * main thread. Each instance runs once per image.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {

            // Only the first URL passed to execute is used.
            String imageURL = URL[0];

            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new java.net.URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns null when opening the stream or decoding fails, which onPostExecute treats
            // as a failed download.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Set the bitmap into ImageView
            if(result!=null) {
                // Only the first successful thumbnail is rounded, with radius 50, and stored in
                // Global.bitmapDeficiency. That lets onResume restore it and makes the camera
                // click open the image viewer.
                if (firstImageDownloaded == false){
                    Bitmap roundedBitmap = ImageConverter.getRoundedCornerBitmap(result, 50);
                    Global.bitmapDeficiency = roundedBitmap;
                    camera_icon.setImageBitmap(roundedBitmap);
                }
                // Every successful download hides the spinner and enables the icon, even if Edit
                // has not been tapped.
                progress.setVisibility(View.GONE);
                camera_icon.setEnabled(true);
                firstImageDownloaded = true;
            }else{
                // A failed download hides the spinner too, but leaves the icon's enabled state
                // unchanged.
                progress.setVisibility(View.GONE);
            }
        }
    }

}
