/*
 * Shows one pre-construction inspection: a new one when no "inspectionID" extra arrives, or an
 * existing one read from Firebase under inspections/<id>. For an existing inspection, separate
 * listeners fill the shared photo list in Global, the compliance-question list in GlobalData, the
 * comment preview, the edit control's visibility and an optional PDF report; onDestroy detaches
 * them again. Submitting turns the photos, questions, address and user details into one JSON
 * record, converts it with Gson into a Map and writes it with setValue. The dialog's OK button
 * then starts Amazon S3 uploads through TransferUtility, records each file in the local
 * DatabaseHelper and closes the screen. Much of the state lives in static fields of Global,
 * GlobalData, DetailViewActivity and the adapter, shared with the camera, comment and image-viewer
 * screens, so onCreate resets them first. amazonS3Setup must run before any listener fires,
 * because every presigned URL and upload uses the s3 client it creates.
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
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.Data.PreconstructionData;
import com.belnelor.irestore.qamanager.Data.ReadSubmitInspectCompainData;
import com.belnelor.irestore.qamanager.adapter.ComplaintQuestionAdapter;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;

import java.io.File;
import java.net.URL;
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
 * Holds the view references, the Firebase and S3 handles and the per-screen state. The two static
 * fields, preconstructionDataArrayList and allAnswered, can be read and set from outside this
 * instance.
 */
public class PreconstructionActivity extends AppCompatActivity {
    Toolbar toolbar;
    AmazonS3 s3;
    ProgressBar progress,progress1;
    TransferUtility transferUtility;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    ComplaintQuestionAdapter complaintQuestionAdapter;
    TextView title,preConstructionTextView,editTitle,postInspectTextView,title_view,mCommentText;
    TextView inProgressTextView, targetedInspectTextView,numberOfPhotos;
    NonScrollListView listView;
    URL url,thumbnailUrl;
    /**
     * A null value means a new inspection. Nearly every branch in onCreate tests it to choose
     * between the create and the view/edit paths.
     */
    private String inspectionId=null;
    /**
     * Supplies the question rows for a new inspection in place of Firebase data. onDestroy clears
     * it and sets it to null, so it has to be filled again before the next new inspection opens
     * this screen.
     */
    public static ArrayList<PreconstructionData> preconstructionDataArrayList;
    LinkedHashMap hashMap=new LinkedHashMap();
    ImageView inspectionimage,camera_images,image1,image2,image3,image4,images,pdfview;
    public Typeface typeFaceBook,typefaceMedium;
    /**
     * Chooses which viewer the camera thumbnail opens: ViewAllImagesActivity with isEditActive
     * true, or the read-only ViewImagesActivity.
     */
    boolean isEditable=false;
    /**
     * Set by the first successful thumbnail download, so later downloads still enable the
     * thumbnail but do not replace its bitmap.
     */
    boolean firstImageDownloaded;
    LinearLayout imageLayout;
    LinearLayout pdflayout;
    RelativeLayout middlelayout;
    String time;
    String address;
    String name;
    /**
     * The id that submitPreConstructionInspection writes under. The upload methods also use it to
     * name local records, so they read whatever value the last submit left here.
     */
    String inspectID=null;
    String constructionType;
    /**
     * Maintained by parseJason1 as questions arrive. The submission listener reads it to hide the
     * edit control once every loaded question has a response.
     */
    public static boolean allAnswered;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * Holds a non-blank pdfLink from the inspection, or null. When it is set, submit copies it
     * into the record and builds no complianceQuestions block.
     */
    String pdflink=null;
    WebView pdfweb=null;

    private GoogleMap mGoogleMap;
    MapView mapView;

    /**
     * The email stored under the inspection's submittedBy. It is compared case-insensitively with
     * the signed-in user's "emailAddress" preference to decide who may edit.
     */
    String InspectionComment,submitterEmail="";
    FrameLayout mOverlay;
    /**
     * Filled during submit with each question's response text. An entry equal to " "
     * (parseJason1's default for a missing response) selects the partial-submission dialog.
     */
    ArrayList<String> responses;
    Bitmap fulsizeImage;

    /**
     * Together with the bucket name these form an S3 host address. Submission, however, builds its
     * object URLs from GlobalData.AWS_URL and GlobalData.S3_URL.
     */
    public static String AWS_URL = "https://irestore-qam-";
    public static String S3_URL = ".s3.amazonaws.com/";

    //save img
    public List<String> compliance_array_names = new ArrayList<>();
    /**
     * Files photographed for compliance questions, index-aligned with compliance_array_names.
     * setImageToUploadCompliance uploads each pair, and the first completed upload clears both
     * lists.
     */
    public List<File> compliance_array = new ArrayList<>();
    /**
     * Maps a question's list position to the path of its latest photo. A second photo for the same
     * question replaces the map entry, while compliance_array keeps both files.
     */
    LinkedHashMap<Integer, String> imageslistCompliance = new LinkedHashMap<>();
    LinkedHashMap<Integer, String> imagesCommentslistCompliance = new LinkedHashMap<>();
    SharedPreferences sharedPref;
    DatabaseHelper myDb;
    /**
     * Kept as fields so onDestroy can detach each listener from the same reference it was attached
     * to.
     */
    DatabaseReference cameraImages, enableSubmission, complianceDeatils, getInspectionComments;
    ValueEventListener cameraImagesListener, enableSubmissionListener, commentsListener;
    ChildEventListener complianceListener;

    /**
     * Runs the whole setup in order: global resets, the Firebase root and S3 client, then views
     * and click handlers, initialiseView, and for an existing inspection the four Firebase
     * listeners. Data from those listeners arrives later through callbacks, not during this
     * method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Clears flags that other inspection screens may have set, so this screen starts from its
        // own defaults.
        GlobalData.fromTargated=false;
        GlobalData.qualityImagesEnabled=false;
        GlobalData.compliantImagesEnabled=false;

         myDb = new DatabaseHelper(this);
        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        typeFaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");

        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://"+ sharedPref.getString("firebaseDb","")+".firebaseio.com//"+sharedPref.getString("accountKey","") );


        // The key spellings "ConstrustionType" and "adress" must match the sender exactly; any
        // missing key leaves its field null.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            constructionType = extras.getString("ConstrustionType");
            address = extras.getString("adress");
            name = extras.getString("name");
            time = extras.getString("time");
            inspectionId = extras.getString("inspectionID");
        }

        //set up the S3 client and transfer utility
        amazonS3Setup(this);

        //clear old data
        if (Global.showInspections_images_array!=null){
            // Empties the shared photo list so photos from a previously opened inspection do not
            // appear or get resubmitted here.
            Global.showInspections_images_array.clear();
        }

        isEditable=false;

        Global.mInspectionCommentstatus = false;
        Global.mInspectionComment ="";

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        title_view = (TextView) findViewById(R.id.pre_cons_textView);
        progress = (ProgressBar) findViewById(R.id.progress);
        title_view.setText("Pre-construction Inspection");

        inspectionimage = (ImageView)findViewById(R.id.inspectionimage);
        inspectionimage.setImageResource(R.drawable.ribbon_pre_contruction);
        images = (ImageView)findViewById(R.id.image);
        numberOfPhotos = (TextView)findViewById(R.id.textView2);
        numberOfPhotos.setTypeface(typeFaceBook);
        pdflayout = (LinearLayout)findViewById(R.id.pdflayout);
        pdfweb = (WebView)findViewById(R.id.pdfweb);
        middlelayout = (RelativeLayout)findViewById(R.id.midle_layout);
        pdfview = (ImageView)findViewById(R.id.pdfimage);
        progress1 = (ProgressBar) findViewById(R.id.progress1);
        int color1 = Color.parseColor("#26A69A");
        progress1.getIndeterminateDrawable().setColorFilter(color1, PorterDuff.Mode.MULTIPLY);

        mCommentText = (TextView)findViewById(R.id.commenttext);

        mCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PreconstructionActivity.this, CommentActivity.class);
                startActivity(intent);
            }
        });


        images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images.setVisibility(View.GONE);
            }
        });

        editTitle = (TextView) findViewById(R.id.edit_text);
        editTitle.setTypeface(typeFaceBook);


        mOverlay = (FrameLayout) findViewById(R.id.frameoverlay);
        mOverlay.setVisibility(View.VISIBLE);

        camera_images = (ImageView)findViewById(R.id.camera_images);
        camera_images.setEnabled(false);

        // For a new inspection the screen opens in edit mode. The overlay is hidden, the camera is
        // enabled, and the edit control already reads "Submit", so its first tap submits.
        if(inspectionId==null) {

            mOverlay.setVisibility(View.GONE);
            camera_images.setEnabled(true);
            editTitle.setText("Submit");
            isEditable=true;
            Global.mInspectionCommentstatus = true;

        }

        else {

            // For an existing inspection, setting compliantImagesEnabled makes initialiseView hide
            // the overlay as well. isEditable stays false, so photos open read-only until the edit
            // control is tapped.
            GlobalData.compliantImagesEnabled = true;
            GlobalData.threeDotsEnabled=true;
        }
        // A fresh list object is created, so the question adapters built below all read this one
        // list. A selectedPositionC of -1 means no question has been picked for a photo yet.
        GlobalData.submitComplainDataArrayList = null;
        GlobalData.submitComplainDataArrayList = new ArrayList<ReadSubmitInspectCompainData>();

        GlobalData.displayNameC ="";
        GlobalData.nameC = "";
        GlobalData.displayOrderC = -1;
        GlobalData.selectedPositionC = -1;
        GlobalData.responseC =  "";


        GlobalData.imagesCommentsC = "";
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);

        imageLayout = (LinearLayout) findViewById(R.id.image_layout);

        // Emptying the shared compliance photo and comment lists stops onResume from attaching a
        // photo left over from another inspection.
        if (com.belnelor.irestore.qamanager.Application.Global.images_array!=null) {
            com.belnelor.irestore.qamanager.Application.Global.images_array.clear();
        }

        if (com.belnelor.irestore.qamanager.Application.Global.images_array_compliance!=null){
            com.belnelor.irestore.qamanager.Application.Global.images_array_compliance.clear();
        }

        if (com.belnelor.irestore.qamanager.Application.Global.images_comment_compliance!=null){
            com.belnelor.irestore.qamanager.Application.Global.images_comment_compliance.clear();
        }


        // Three cases: if a bitmap is held in Global.bitmapInspections, or the shared photo list
        // has entries, the matching viewer opens (editable or not). Otherwise the camera opens
        // directly with the "insPectionsImg" extra.
        camera_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (com.belnelor.irestore.qamanager.Application.Global.bitmapInspections!=null){
                    if(isEditable){
                        Intent albumsIntent = new Intent(PreconstructionActivity.this, ViewAllImagesActivity.class);
                        albumsIntent.putExtra("isEditActive", true);
                        com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;
                        startActivity(albumsIntent);
                    }else {
                        Intent albumsIntent = new Intent(PreconstructionActivity.this, ViewImagesActivity.class);
                        albumsIntent.putExtra("isEditActive", false);
                        com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;
                        startActivity(albumsIntent);
                    }
                }else {
                    Log.i("QAManagerAndroid", "thumbnailURL59999999999 "+ Global.showInspections_images_array.size());

                    if (Global.showInspections_images_array.size() != 0) {
                        if (isEditable) {
                            Intent albumsIntent = new Intent(PreconstructionActivity.this, ViewAllImagesActivity.class);
                            albumsIntent.putExtra("isEditActive", true);
                            com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;
                            startActivity(albumsIntent);
                        } else {
                            Intent albumsIntent = new Intent(PreconstructionActivity.this, ViewImagesActivity.class);
                            albumsIntent.putExtra("isEditActive", false);
                            com.belnelor.irestore.qamanager.Application.Global.mImageInspections = true;
                            startActivity(albumsIntent);
                        }
                    } else {
                        // The flag is raised before the camera starts so the review screen sees it
                        // on its first check.
                        ReviewPhotosActivity.isNextClicked = true;
                        Intent albumsIntent = new Intent(PreconstructionActivity.this, AndroidCameraApi.class);
                        albumsIntent.putExtra("insPectionsImg", "insPectionsImg");
                        startActivity(albumsIntent);
                    }
                }
            }
        });
        // initialiseView assigns listView, so it has to run before Utils.applyDim and before any
        // adapter is set.
        initialiseView();

        // Dims the question list to half strength.
        Utils.applyDim(listView, (float) 0.5);

        if(inspectionId!=null && !inspectionId.isEmpty()) {

            // get images from fire base
            cameraImages = databaseReference.child("inspections").child(inspectionId).child("images");
            // The callback runs once with the current images and again on each later change.
            cameraImagesListener = cameraImages.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // The listener fires again on every change under images, so the "old" entries
                    // from the previous snapshot are removed before the images are added again.
                    LinkedHashMap map = new LinkedHashMap();
                    // Copying into a LinkedHashMap keeps the children in snapshot order; the
                    // JSONArray built from it is then indexed 0..n-1 in that same order.
                    JSONArray jsonArray = new JSONArray();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        map.put(snapshot.getKey(), snapshot.getValue());
                    }
                    try {
                        for (Iterator<Images> it = Global.showInspections_images_array.iterator(); it.hasNext();) {
                            if ("old".equalsIgnoreCase(it.next().getType())) it.remove();
                        }
                        JSONObject ob = new JSONObject(map);
                        Iterator<?> keys = ob.keys();
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            jsonArray.put(ob.get(key));

                        }
                        //presigned URLs expire in 24 hours
                        Calendar c = Calendar.getInstance();
                        c.add(Calendar.HOUR, 24);
                        // All URLs made in one callback share this single expiry instant.
                        Date date = c.getTime();

                        // The count covers every child under images, including any that fail to
                        // parse further down.
                        numberOfPhotos.setText(jsonArray.length()+" Photos");

                        for (int i = 0; i < jsonArray.length(); i++) {

                            // The S3 key is the text after the last "/" of "original". For
                            // example, ".../acct/IMG_1.png" gives "IMG_1.png", and a value with no
                            // "/" is used whole because lastIndexOf returns -1.
                            String imageName = jsonArray.getJSONObject(i).getString("original").substring(jsonArray.getJSONObject(i).getString("original").lastIndexOf("/") + 1);
                            String date_submitted = "";
                            if (jsonArray.getJSONObject(i).has("dateUploaded")) {
                                date_submitted = jsonArray.getJSONObject(i).getString("dateUploaded");
                            }

                            double lattitude = 0, longitude = 0;

                            // Coordinates are read as [longitude, latitude]: index 1 is latitude
                            // and index 0 is longitude. A location that is not a JSON object
                            // leaves both at 0.
                            if (jsonArray.getJSONObject(i).has("location")) {
                                if(jsonArray.getJSONObject(i).get("location")instanceof JSONObject) {
                                    if (jsonArray.getJSONObject(i).has("location") && jsonArray.getJSONObject(i).getJSONObject("location").has("coordinates") && jsonArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates") != null) {
                                        lattitude = (jsonArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(1) != 0) ? jsonArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(1) : 0;
                                        longitude = (jsonArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(0) != 0) ? jsonArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(0) : 0;
                                    }

                                }
                            }

                                String name="",email="",position="",phone = "",source = "";
                                int userId = 0;
                            // When "submittedBy" exists, a missing name, email, phone or source is
                            // read as "" and a missing userId as 0. Position falls back to "role"
                            // and then to an empty string.
                            if(jsonArray.getJSONObject(i).has("submittedBy") ){

                                name = jsonArray.getJSONObject(i).getJSONObject("submittedBy").optString("name");
                                 email = jsonArray.getJSONObject(i).getJSONObject("submittedBy").optString("email");
                                 phone = jsonArray.getJSONObject(i).getJSONObject("submittedBy").optString("phone");
                                 position = "";

                                if(jsonArray.getJSONObject(i).getJSONObject("submittedBy").has("position")) {
                                    position = jsonArray.getJSONObject(i).getJSONObject("submittedBy").getString("position");
                                }else if(jsonArray.getJSONObject(i).getJSONObject("submittedBy").has("role")){
                                    position = jsonArray.getJSONObject(i).getJSONObject("submittedBy").getString("role");
                                }

                                source = jsonArray.getJSONObject(i).getJSONObject("submittedBy").optString("source");
                                userId = jsonArray.getJSONObject(i).getJSONObject("submittedBy").optInt("userId");
                            }

                            // Path-style access puts the bucket in the URL path rather than the
                            // host name.
                            s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));

                            // The account key travels inside the bucket argument, so the object
                            // path becomes bucket/account/file. With s3Bucket "b", accountKey "k"
                            // and image "p.png", the full image is at b/k/p.png and its thumbnail
                            // at b-thumbnails/k/p.png.
                            url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "/" +
                                    sharedPref.getString("accountKey", ""), imageName, date);

                            thumbnailUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "-thumbnails/" +
                                    sharedPref.getString("accountKey", ""), imageName, date);

                            int imagePosition = i;
                            // These entries are tagged "old", so setFileToUpload skips them and
                            // only images tagged "new" are sent to S3. A missing "comments" is
                            // read as ""; a missing "original" throws here and ends the loop for
                            // this and all later images.
                            Global.showInspections_images_array.add(new Images(imageName, jsonArray.getJSONObject(imagePosition).getString("original"), thumbnailUrl.toString(), "old", false, jsonArray.getJSONObject(imagePosition).optString("comments").toString(), url.toString(),name,email,phone,position,source,userId,date_submitted,lattitude,longitude));

                            // Each image starts its own thumbnail download. The spinner is hidden
                            // by whichever download finishes, and only the first successful bitmap
                            // becomes the preview.
                            progress.setVisibility(View.VISIBLE);
                            com.belnelor.irestore.qamanager.Application.Global.mImageInspections =true;
                            DownloadImage downloadImg = new DownloadImage();
                            downloadImg.execute(thumbnailUrl.toString());
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        if(inspectionId!=null && !inspectionId.isEmpty()) {

             //get isEdit
            enableSubmission = databaseReference.child("inspections").child(inspectionId);
            // Fires with the whole inspection node. It runs again on any change under it, which
            // re-evaluates edit rights and the PDF link each time.
            enableSubmissionListener = enableSubmission.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                     // If the inspection has no submittedBy.email, submitterEmail is null and the
                     // edit control stays hidden.
                     submitterEmail = (String) dataSnapshot.child("submittedBy").child("email").getValue();
                    // The edit control is hidden for a Completed job, for anyone other than the
                    // original submitter, and once allAnswered is true. It is visible only to the
                    // submitter of an unfinished inspection with an open question, using
                    // allAnswered as parsing has left it when this callback runs.
                    if(GlobalData.jobStatus.equalsIgnoreCase("Completed")){
                        editTitle.setVisibility(View.INVISIBLE);
                    }else {
                        if (sharedPref.getString("emailAddress", "").equalsIgnoreCase(submitterEmail)) {

                            if (allAnswered) {
                                editTitle.setVisibility(View.INVISIBLE);
                            } else {
                                editTitle.setVisibility(View.VISIBLE);
                            }
                        }else {
                            editTitle.setVisibility(View.INVISIBLE);
                        }
                    }

                    //pdflink logic
                    pdflink = (String) dataSnapshot.child("pdfLink").getValue();
                    // A blank link is reset to null, so submit treats it the same as no link.
                    if (pdflink != null) {

                        if (!pdflink.trim().isEmpty()) {
                            // With a report present, the PDF row replaces the middle section that
                            // holds the question list.
                            middlelayout.setVisibility(View.GONE);
                            pdflayout.setVisibility(View.VISIBLE);

                            mOverlay.setVisibility(View.GONE);
                            pdfview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //presigned URL expires in 24 hours
                                    Calendar c = Calendar.getInstance();
                                    c.add(Calendar.HOUR, 24);
                                    Date date = c.getTime();

                                    // The report name is the text after the last "/" of the link.
                                    // It is presigned under
                                    // "<s3Bucket>/<accountKey>/QAManagerReports" with a 24-hour
                                    // expiry, computed at each tap.
                                    String pdfName = pdflink.substring(pdflink.lastIndexOf("/") + 1);

                                    s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
                                    Log.d("bucketpdf", "onClick: " + sharedPref.getString("s3Bucket", ""));

                                    URL pdfURL = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", "") + "/QAManagerReports", pdfName, date);

                                    String url = "http://docs.google.com/gview?embedded=true&url=" + pdfURL.toString();
                                    Log.i("pdfcheck", "Opening PDF:*** " + url);
                                    // The viewer intent receives the presigned S3 address itself;
                                    // the docs.google.com string is written only to the log.
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pdfURL.toString()));
                                    startActivity(i);
                                }
                            });
                        } else {
                            pdflink = null;
                        }
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        if(pdflink==null) {
            if (inspectionId != null && !inspectionId.isEmpty()) {

                //get compliance questions
                complianceDeatils = databaseReference.child("inspections").child(inspectionId).child("complianceQuestions").child("questions");
                 // The adapter is given the shared GlobalData list rather than a copy, so adding
                 // to that list and calling notifyDataSetChanged shows the new row.
                 complaintQuestionAdapter = new ComplaintQuestionAdapter(this, R.layout.complaint_qes_item_view, null, GlobalData.submitComplainDataArrayList);
                complianceListener = complianceDeatils.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                        // Each child's fields are moved into a JSONObject so parseJason1 can read
                        // them with the org.json API.
                        LinkedHashMap map = new LinkedHashMap();
                        JSONArray jsonArray = new JSONArray();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            map.put(snapshot.getKey(), snapshot.getValue());
                        }
                        try {
                            JSONObject ob = new JSONObject(map);
                            ReadSubmitInspectCompainData readSubmitInspectCompainData = new ReadSubmitInspectCompainData();
                            readSubmitInspectCompainData = parseJason1(ob);

                            // Rows are appended in arrival order, so a row's list index is the
                            // position onResume later uses as GlobalData.selectedPositionC.
                            GlobalData.submitComplainDataArrayList.add(readSubmitInspectCompainData);
                            listView.setAdapter(complaintQuestionAdapter);
                            complaintQuestionAdapter.notifyDataSetChanged();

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


            } else {
                // A new inspection shows the questions from the static
                // preconstructionDataArrayList instead of Firebase data.
                complaintQuestionAdapter = new ComplaintQuestionAdapter(this, R.layout.complaint_qes_item_view, preconstructionDataArrayList, null);
                listView.setAdapter(complaintQuestionAdapter);
                complaintQuestionAdapter.notifyDataSetChanged();
            }
        }

        if (inspectionId != null && !inspectionId.isEmpty()) {
            //fetch comment based on inspection id
            getInspectionComments = databaseReference.child("inspections").child(inspectionId);
            // Keeps Global.mInspectionComment in step with the stored comment, so a later submit
            // writes it back unchanged unless the comment screen alters it.
            commentsListener = getInspectionComments.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    InspectionComment = (String) dataSnapshot.child("inspectionComment").getValue();

                    if (InspectionComment != null) {

                        Global.mInspectionComment =InspectionComment;
                        // The preview is at most 18 characters and always ends with "...". "Crack
                        // found in north wall" shows as "Comments: Crack found in nor...", and
                        // "OK" shows as "Comments: OK...".
                        String mCommentShort = InspectionComment.substring(0, Math.min(InspectionComment.length(), 18));
                        mCommentText.setText("Comments: " + mCommentShort + "...");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        Bundle conData = new Bundle();
        conData.putString("address",address);
        conData.putString("name",name);
        conData.putString("time",time);
        if(constructionType!=null && !constructionType.isEmpty() && constructionType.equalsIgnoreCase("Pre-construction")){

        }

        else if(constructionType!=null && !constructionType.isEmpty() && constructionType.equalsIgnoreCase("In-Progress inspection")){
        }
        else if (constructionType!=null && !constructionType.isEmpty() && constructionType.equalsIgnoreCase("Post inspection")){
        }
        else if(constructionType!=null && !constructionType.isEmpty() && constructionType.equalsIgnoreCase("Targeted inspection")){
        }
    }


    /**
     * Binds the header and list views, fills in job number, job name, date and author, and sets up
     * the edit control. That control either submits or switches the screen into edit mode,
     * depending on its current label.
     */
    private void initialiseView() {

        if (GlobalData.compliantImagesEnabled){
            mOverlay.setVisibility(View.GONE);
        }
        title = (TextView) findViewById(R.id.title);
        title.setTypeface(typeFaceBook);

        preConstructionTextView = (TextView)findViewById(R.id.pre_cons_textView);

        listView = (NonScrollListView) findViewById(R.id.list_view);
        TextView addressView = (TextView) findViewById(R.id.address_view);

        TextView jobNumView = (TextView) findViewById(R.id.jobNumber);
        jobNumView.setTypeface(typeFaceBook);

        // With no job number stored in DetailViewActivity.jobNum, only the label is shown.
        if (DetailViewActivity.jobNum == null){
            jobNumView.setText("Job Number:");
        } else {
            jobNumView.setText("Job Number: " + DetailViewActivity.jobNum);
        }

        addressView.setText("Job Name: " + GlobalData.jobName);
        addressView.setTypeface(typeFaceBook);


        TextView dateView = (TextView) findViewById(R.id.date_view);
        dateView.setTypeface(typeFaceBook);
        dateView.setText(time);
        TextView nameView = (TextView) findViewById(R.id.name_view);
        nameView.setText("By "+name);
        nameView.setTypeface(typeFaceBook);

        // Disabling the list stops taps on the list itself; any interaction comes from the rows
        // the adapter builds.
        listView.setEnabled(false);
        editTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as the mode. "Submit" sends the inspection; any other label
                // turns on edit mode, which enables the camera and comment editing, sets
                // isEditable, hides the overlay and refreshes the rows after
                // compliantImagesEnabled is turned off.
                if (editTitle.getText().toString().equalsIgnoreCase("Submit")) {

                    // The submit spinner stays visible until the result dialog's OK button hides
                    // it.
                    progress1.setVisibility(View.VISIBLE);

                    submitPreConstructionInspection();
                } else {
                    editTitle.setText("Submit");
                    camera_images.setEnabled(true);
                    Global.mInspectionCommentstatus =true;
                    isEditable=true;

                    mOverlay.setVisibility(View.GONE);
                    GlobalData.compliantImagesEnabled = false;
                    complaintQuestionAdapter.notifyDataSetChanged();
                }
            }
        });
    }



    /**
     * Runs again each time the user returns from the camera, viewer or comment screens, and picks
     * up what those screens left in the shared globals.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(Global.showInspections_images_array!= null && Global.showInspections_images_array.size()>0) {
            // Only when the last photo is a "new" local file is it decoded straight from disk as
            // the preview. If the last entry is "old", the preview is left to the thumbnail
            // download; an empty list shows the camera icon and "0 Photos".
            if (Global.showInspections_images_array.get(Global.showInspections_images_array.size() - 1).getType().equalsIgnoreCase("new")) {

                String imagePath = Global.showInspections_images_array.get(Global.showInspections_images_array.size() - 1).getImageUrl();
                File imgFile = new File(imagePath);

                if (imgFile.exists()) {

                    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                    camera_images.setImageBitmap(myBitmap);
                }
                numberOfPhotos.setText(Global.showInspections_images_array.size() + " Photos");
            }

        }else {
            camera_images.setImageResource(R.mipmap.camera);
            numberOfPhotos.setText("0 Photos");
        }

        // The preview is refreshed from the global only while comment editing is on, which is for
        // a new inspection or after the edit control is tapped.
        if (Global.mInspectionCommentstatus) {
            if (Global.mInspectionComment != null && !Global.mInspectionComment.trim().isEmpty()) {
                String mCommentShort = Global.mInspectionComment.substring(0, Math.min(Global.mInspectionComment.length(), 18));
                mCommentText.setText("Comments: " + mCommentShort + "...");
            }
        }
        //display photo for compliance
        if (!ComplaintQuestionAdapter.isAdapterPhotoClickedCompliance) {
            ComplaintQuestionAdapter.isAdapterPhotoClickedCompliance = true;
            //add the image just taken for the selected question
            int size = com.belnelor.irestore.qamanager.Application.Global.images_array_compliance.size();

            // Takes the newest entry from the shared compliance photo and comment lists. Index
            // errors are caught and skip the rest of the update, leaving the row as it was.
            try {

                // Both maps are keyed by question position, so a newer photo for the same question
                // replaces the older one here. compliance_array and compliance_array_names,
                // however, gain one entry per photo.
                imagesCommentslistCompliance.put(GlobalData.selectedPositionC, com.belnelor.irestore.qamanager.Application.Global.images_comment_compliance.get(size - 1).toString());
                imageslistCompliance.put(GlobalData.selectedPositionC, com.belnelor.irestore.qamanager.Application.Global.images_array_compliance.get(size - 1).toString());

                compliance_array.add(com.belnelor.irestore.qamanager.Application.Global.images_array_compliance.get(size - 1));
                String name = com.belnelor.irestore.qamanager.Application.Global.images_array_compliance.get(size - 1).getName();
                compliance_array_names.add(name);

                File imgFile = new File(imageslistCompliance.get(GlobalData.selectedPositionC).toString());
                // The row is rebuilt with its response and name kept and with the display name and
                // order that the adapter stored in GlobalData. The local file path goes in as both
                // url and original url; because that path does not contain the bucket name, submit
                // later rewrites it into an S3 address.
                GlobalData.submitComplainDataArrayList.set(GlobalData.selectedPositionC, new ReadSubmitInspectCompainData(GlobalData.displayNameC, GlobalData.submitComplainDataArrayList.get(GlobalData.selectedPositionC).getReponse(),
                        GlobalData.submitComplainDataArrayList.get(GlobalData.selectedPositionC).getName(), GlobalData.displayOrderC, imgFile + "", imgFile + "", imagesCommentslistCompliance.get(GlobalData.selectedPositionC).toString()));

                // A fresh adapter is bound over the same shared list, so the list shows the
                // replaced row.
                runOnUiThread(new Runnable() {
                    @SuppressWarnings("unchecked")
                    public void run() {
                        complaintQuestionAdapter.clear();
                        synchronized (complaintQuestionAdapter) {
                            complaintQuestionAdapter = new ComplaintQuestionAdapter(PreconstructionActivity.this, R.layout.complaint_qes_item_view, null, GlobalData.submitComplainDataArrayList);
                            listView.setAdapter(complaintQuestionAdapter);
                            complaintQuestionAdapter.notifyDataSetChanged();
                        }
                    }
                });


                // Removing the consumed entries keeps the same photo from being attached again on
                // the next resume.
                com.belnelor.irestore.qamanager.Application.Global.images_comment_compliance.remove(size - 1);
                com.belnelor.irestore.qamanager.Application.Global.images_array_compliance.remove(size - 1);
                GlobalData.mCamaeraImageCompliance = false;

            } catch (IndexOutOfBoundsException E) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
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

    /**
     * Each listener reference is non-null only when an existing inspection attached it, so a new
     * inspection skips every removal here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraImagesListener != null) cameraImages.removeEventListener(cameraImagesListener);
        if (enableSubmissionListener != null) enableSubmission.removeEventListener(enableSubmissionListener);
        if (complianceListener != null) complianceDeatils.removeEventListener(complianceListener);
        if (commentsListener != null) getInspectionComments.removeEventListener(commentsListener);
        // Emptying and dropping the static question list keeps its rows from leaking into the next
        // new inspection.
        if(preconstructionDataArrayList!=null){
            preconstructionDataArrayList.clear();
            preconstructionDataArrayList=null;
        }
    }

    /**
     * Builds the full inspection record, writes it to inspections/<id>, then shows one of three
     * dialogs. Each dialog's OK button starts the photo uploads and closes the screen.
     */
    private void submitPreConstructionInspection() {

        JSONObject mInspection = new JSONObject();
        JSONObject images = null;
        JSONObject contractor = null;
        JSONObject jsonObject = null;
        JSONObject submittedBy = null;

        JSONObject mQuestion = null;
        JSONArray questionsarray = null;
        JSONObject submitCompViewImages = null;
        JSONObject QAMMetadataInspection = null;

        try {

            String inspectID1 = null;

            // The address is taken entirely from GlobalData, with resolvedAddress repeating the
            // user-entered text.
            JSONObject mAddress = new JSONObject();
            mAddress.put("userAddress", GlobalData.addressString);
            mAddress.put("resolvedAddress", GlobalData.addressString);
            mAddress.put("zipcode",GlobalData.zipCode);
            mAddress.put("subLocality",GlobalData.subLocality);
            mAddress.put("city", GlobalData.city);
            mAddress.put("state", GlobalData.state);
            mAddress.put("country", GlobalData.country);
            mAddress.put("countryShortName", "IN");
            mInspection.put("address", mAddress);

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");

            if (inspectionId == null) {

                // New IDs are "INS_<phone>_<yyyyMMddHHmmss>", for example
                // "INS_5551234_20240307093015": the date and the 24-hour time.
                inspectID1 = "INS_" + sharedPref.getString("phoneNumber", "") + "_" + sdf1.format(new Date());
            } else {
                // An existing inspection keeps its id, so the setValue below replaces that same
                // node.
                inspectID1 = inspectionId;
            }

            inspectID = inspectID1;
            mInspection.put("inspectionId", inspectID1);
            mInspection.put("inspectionComment", Global.mInspectionComment);

            // With a report link there are no questions to send. The later lookup of
            // complianceQuestions then throws, the catch ends the block with responses still
            // empty, and that empty list counts as fully answered in the dialog choice.
            if (pdflink != null) {
                mInspection.put("pdfLink", pdflink);
            }


            if (pdflink == null) {

                mQuestion = new JSONObject();
                submitCompViewImages = new JSONObject();
                questionsarray = new JSONArray();
                // Each row becomes {displayName, response, name} plus an optional images array. A
                // row that throws JSONException is skipped and leaves a gap at its index in
                // questionsarray.
                for (int i = 0; i < GlobalData.submitComplainDataArrayList.size(); i++) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("displayName", GlobalData.submitComplainDataArrayList.get(i).getDisplayName().toString());
                        jsonObject.put("response", GlobalData.submitComplainDataArrayList.get(i).getResponse().toString());
                        jsonObject.put("name", GlobalData.submitComplainDataArrayList.get(i).getName().toString());

                        // " " is parseJason1's default when a stored question had no image, so
                        // such rows get no images entry.
                        if (!(GlobalData.submitComplainDataArrayList.get(i).getUrl() == null) && !(GlobalData.submitComplainDataArrayList.get(i).getUrl().equalsIgnoreCase(" "))) {
                            String orginal_url = null, comments = null;
                            // A URL that already contains the bucket name is treated as an
                            // uploaded S3 object and kept. Any other value is a local path and
                            // keeps only its file name, becoming GlobalData.AWS_URL + s3Bucket +
                            // GlobalData.S3_URL + accountKey + "/" + file; "/storage/x/Q1.png"
                            // with account "k" ends in "k/Q1.png".
                            if (GlobalData.submitComplainDataArrayList.get(i).getOrginal_url().contains(sharedPref.getString("s3Bucket", ""))) {
                                orginal_url = GlobalData.submitComplainDataArrayList.get(i).getOrginal_url();
                                comments = GlobalData.submitComplainDataArrayList.get(i).getImageComments();
                                Log.d("checkuplaod", "submitInProgressConstructionInspection: " + orginal_url);
                            } else {

                                orginal_url = GlobalData.submitComplainDataArrayList.get(i).getOrginal_url();
                                Log.d("checkuplaod", "submitInProgressConstructionInspection: " + orginal_url);

                                orginal_url = GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + GlobalData.S3_URL + sharedPref.getString("accountKey", "") + "/" + orginal_url.substring(orginal_url.lastIndexOf("/") + 1);
                                comments = GlobalData.submitComplainDataArrayList.get(i).getImageComments();

                                Log.d("checkuplaod", "submitInProgressConstructionInspection: " + orginal_url);
                            }
                            JSONObject questionImage = new JSONObject();
                            questionImage.put("comments", comments);
                            questionImage.put("original", orginal_url);

                            JSONArray questionImages = new JSONArray();
                            // Only one image per question is stored, at index 0.
                            questionImages.put(0, questionImage);

                            jsonObject.put("images", questionImages);
                        }
                        if ((preconstructionDataArrayList!=null && preconstructionDataArrayList.size()>0)) {
                            questionsarray.put(i, jsonObject);
                        }else {
                            questionsarray.put(i, jsonObject);
                        }
                    } catch (JSONException e) {
                        // a question that fails to serialise is left out
                    }
                }
                mQuestion.put("displayName", "Compliance Questions");
                mQuestion.put("questions", questionsarray);
                mInspection.put("complianceQuestions", mQuestion);
            }
            String currentdate = GlobalData.returnISO();

            // One timestamp fills all three fields, so resubmitting an existing inspection also
            // rewrites dateCreated.
            mInspection.put("dateCreated", currentdate);
            mInspection.put("dateModified", currentdate);
            mInspection.put("displayTimestamp", currentdate);

            contractor = new JSONObject();
            // The contractor firm comes from static fields set on DetailViewActivity.
            contractor.put("name", DetailViewActivity.contFirm);
            contractor.put("agencyId", DetailViewActivity.contFirmId);
            mInspection.put("contractorFirm", contractor);
            JSONArray image = new JSONArray();

            // Every photo in the shared list is written, old and new alike. Each photo's submitter
            // comes from its own entry, not from the current user.
            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {

                images = new JSONObject();
                JSONObject location = new JSONObject();
                location.put("type", "Point");
                JSONArray coordinates = new JSONArray();

                submittedBy = new JSONObject();
                submittedBy.put("email", Global.showInspections_images_array.get(i).getEmail());
                String uid = sharedPref.getString("emailAddress", "");
                submittedBy.put("name", Global.showInspections_images_array.get(i).getName());
                submittedBy.put("phone", Global.showInspections_images_array.get(i).getPhone());
                submittedBy.put("position", Global.showInspections_images_array.get(i).getPosition());
                submittedBy.put("source", Global.showInspections_images_array.get(i).getSource());
                submittedBy.put("userId", Global.showInspections_images_array.get(i).getUserId());


                String orginal_url = null;
                    orginal_url = Global.showInspections_images_array.get(i).getImageUrl().toString();
                    if (Global.showInspections_images_array.get(i).getComments() != null) {
                        images.put("comments", Global.showInspections_images_array.get(i).getComments().toString());
                    } else {
                        images.put("comments", "");
                    }
                    images.put("dateUploaded", Global.showInspections_images_array.get(i).getDate().toString());
                    images.put("submittedBy", submittedBy);

                    // Written as [longitude, latitude], the same order the images listener reads
                    // back.
                    coordinates.put(0, Global.showInspections_images_array.get(i).getLongitude());
                    coordinates.put(1, Global.showInspections_images_array.get(i).getLattitude());
                    location.put("coordinates", coordinates);

                    images.put("location", location);

                // Only the file name of the stored URL or local path survives, placed under the
                // account folder in the bucket. A photo at "/sdcard/DCIM/p7.png" with account "k"
                // becomes an address ending in "/k/p7.png".
                orginal_url = GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + GlobalData.S3_URL + sharedPref.getString("accountKey", "") + "/" + orginal_url.substring(orginal_url.lastIndexOf("/") + 1);

                images.put("original", orginal_url);

                image.put(i, images);
            }

            mInspection.put("images", image);
            mInspection.put("inspectionType", "preConstruction");
            mInspection.put("isActive", true);
            mInspection.put("jobId", GlobalData.jobID);
            mInspection.put("jobName", GlobalData.jobName);
            mInspection.put("schemaVersion", "1.0.0");
            JSONObject jloc = new JSONObject();
            jloc.put("type", "Point");
            JSONArray coordinates = new JSONArray();
            // The inspection's own point is the device's last known location, or [0, 0] when none
            // is stored.
            if (com.belnelor.irestore.qamanager.Application.Global.currentLocation != null) {
                coordinates.put(0,com.belnelor.irestore.qamanager.Application.Global.currentLocation.getLongitude());
                coordinates.put(1, com.belnelor.irestore.qamanager.Application.Global.currentLocation.getLatitude());
            } else {
                coordinates.put(0,0);
                coordinates.put(1,0);
            }

            jloc.put("coordinates", coordinates);
            mInspection.put("loc", jloc);

            // The current user's profile from preferences is written as both submittedBy and
            // updatedBy, which share the same JSONObject.
            submittedBy = new JSONObject();
            submittedBy.put("email", sharedPref.getString("emailAddress", ""));
            submittedBy.put("image", "");
            String uid = sharedPref.getString("emailAddress", "");
            // The result of this substring is never used; a stored email without "@" is kept whole.
            int at = uid.indexOf("@");
            uid = at < 0 ? uid : uid.substring(0, at);
            submittedBy.put("name", sharedPref.getString("firstName", "")+" "+sharedPref.getString("lastName", ""));
            submittedBy.put("phone",sharedPref.getString("phoneNumber", ""));
            submittedBy.put("position", GlobalData.mRole);
            submittedBy.put("source", "ANDROID");
            mInspection.put("submittedBy", submittedBy);

            mInspection.put("updatedBy", submittedBy);

            QAMMetadataInspection = new JSONObject();
            mInspection.put("version", 1);
            QAMMetadataInspection.put("triggerGCFEvents", true);
            mInspection.put("QAMMetadata", QAMMetadataInspection);

            responses = new ArrayList<>();
            // Collects each question's response so the dialog choice below can look for an
            // unanswered " ".
            JSONArray array = mInspection.getJSONObject("complianceQuestions").getJSONArray("questions");

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                responses.add(object.get("response").toString());
            }

        } catch (JSONException e) {
        }

        String key = databaseReference.push().getKey();
        // Going through Gson gives Firebase plain maps, lists and values instead of org.json
        // objects. Gson reads JSON numbers in an Object map as doubles, so values such as version
        // and userId are written as doubles.
        Gson g = new Gson();
        Map<String, Object> mPost = g.fromJson(mInspection.toString(), new TypeToken<HashMap<String, Object>>() {
        }.getType());

        // setValue replaces the whole node, so fields not built above are removed from an existing
        // inspection.
        if (inspectionId != null && !inspectionId.isEmpty()) {
            databaseReference.child("inspections").child(inspectionId).setValue(mPost);
        } else {
            databaseReference.child("inspections").child(inspectID).setValue(mPost);
        }

      // Three outcomes. Any job status other than "Pre Construction" gives a plain success
      // message. In "Pre Construction" with no " " response, the job moves to In Progress.
      // Otherwise the inspection is reported as partially submitted.
      if(!(GlobalData.jobStatus.equalsIgnoreCase("Pre Construction"))){
          AlertDialog.Builder builder = new AlertDialog.Builder(PreconstructionActivity.this,R.style.MyAlertDialogStyle);
          builder.setMessage("Inspection Submitted Successfully.");
          builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  progress1.setVisibility(View.GONE);
                  setFileToUpload();
                  setImageToUploadCompliance();
                  finish();
              }
          });
          builder.setCancelable(false);
          AlertDialog dialog = builder.show();

      }else if (!responses.contains(" ")) {

          AlertDialog.Builder builder = new AlertDialog.Builder(PreconstructionActivity.this,R.style.MyAlertDialogStyle);
          builder.setMessage("Pre-Construction inspection is submitted successfully. The job status will be changed to In-Progress.");
          builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {

                  // updateChildren changes only jobStatus, dateModified, updatedBy and QAMMetadata
                  // on jobs/<jobID>. If building the update throws, for example when the stored
                  // userID is not a number, no job write happens, yet GlobalData.jobStatus is
                  // still set below.
                  if(GlobalData.jobID!=null && !GlobalData.jobID.isEmpty()) {

                      try {

                          JSONObject mJob = new JSONObject();
                          JSONObject jsonQam = new JSONObject();
                          jsonQam.put("triggerGCFEvents", true);
                          mJob.put("QAMMetadata", jsonQam);
                          String inProgressStatus = "In Progress";
                          mJob.put("jobStatus", inProgressStatus);
                          String currentdate = GlobalData.returnISO();
                          mJob.put("dateModified", currentdate);

                          JSONObject jsonuser = new JSONObject();
                          jsonuser.put("email", sharedPref.getString("emailAddress", ""));
                          jsonuser.put("image", "");
                          jsonuser.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
                          jsonuser.put("phone", sharedPref.getString("phoneNumber", ""));
                          jsonuser.put("position", GlobalData.mRole);
                          jsonuser.put("source", "ANDROID");
                          jsonuser.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));
                          mJob.put("updatedBy", jsonuser);

                          // update to firebase
                          Gson g = new Gson();
                          Map<String, Object> jobPost = g.fromJson(mJob.toString(), new TypeToken<HashMap<String, Object>>() {
                          }.getType());
                          databaseReference.child("jobs").child(GlobalData.jobID).updateChildren(jobPost);
                      }catch (Exception e){}
                      GlobalData.jobStatus = "In Progress";
                  }
                  // Uploads start only after OK is pressed, once the record has been handed to
                  // Firebase. The screen then closes without waiting for them.
                  progress1.setVisibility(View.GONE);
                  setFileToUpload();
                  setImageToUploadCompliance();
                  finish();
              }
          });
          builder.setCancelable(false);
          AlertDialog dialog = builder.show();

      }else {

          AlertDialog.Builder builder = new AlertDialog.Builder(PreconstructionActivity.this,R.style.MyAlertDialogStyle);
          builder.setMessage("Pre-Construction inspection is submitted partially.");
          builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  progress1.setVisibility(View.GONE);
                  setFileToUpload();
                  setImageToUploadCompliance();
                  finish();
              }
          });
          builder.setCancelable(false);
          AlertDialog dialog = builder.show();

      }



    }

    /**
     * The client has to exist before TransferUtility is built around it, which is why credentials
     * come first.
     */
    public void amazonS3Setup(Context context){
        this.credentialsProvider(context);
        this.setTransferUtility(context);
    }

    /**
     * The Cognito provider caches the identity it obtains and signs every S3 request and presigned
     * URL made through s3.
     */
    public void credentialsProvider(Context context){
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                Utils.COGNITO_POOL_ID,
                Utils.COGNITO_REGION
        );
        this.setAmazonS3Client(credentialsProvider);
    }

    /**
     * The client's region comes from Utils.BUCKET_REGION, which must match the buckets named in
     * preferences for signing to succeed.
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider){
        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);
        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Utils.BUCKET_REGION));
    }

    /**
     * Every upload in this class goes through this one TransferUtility over s3.
     */
    public void setTransferUtility(Context context){
        transferUtility = new TransferUtility(s3, context);
    }

    /**
     * Uploads only entries tagged "new", each to bucket "<s3Bucket>/<accountKey>" under its image
     * name, and records each in the local database with status "NO". The record name is
     * "<inspectID>-<i>.png", with i counted over the whole list: photo index 2 of inspection
     * "INS_5551234_20240307093015" is recorded as "INS_5551234_20240307093015-2.png".
     */
    public void setFileToUpload(){

        if (Global.showInspections_images_array!=null) {
            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {

                if(Global.showInspections_images_array.get(i).getType().equalsIgnoreCase("new")) {
                    TransferObserver observer = transferUtility.upload(
                            sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""),
                            Global.showInspections_images_array.get(i).getImageName(),
                            new File(Global.showInspections_images_array.get(i).getImageUrl())
                    );
                    String imageName = Global.showInspections_images_array.get(i).getImageName();
                      imageName = Global.showInspections_images_array.get(i).getImageName().replace(Global.showInspections_images_array.get(i).getImageName(), inspectID+"-"+i+".png");

                    myDb.insertData(inspectID, imageName ,new File(Global.showInspections_images_array.get(i).getImageUrl()).toString(),"NO");

                    transferObserverListener(observer);
                }
            }
        }
    }

    /**
     * Logs each transfer's progress. Any single upload reaching COMPLETED clears the entire shared
     * photo list, including entries for other transfers.
     */
    public void transferObserverListener(final TransferObserver transferObserver){
        transferObserver.setTransferListener(new TransferListener(){

            @Override
            public void onStateChanged(int id, TransferState state) {

                Log.e("state", "" + state+id);

                Log.i("amazT_QAManagerAndroid", "state=="+state);
                Log.i("amazT_QAManagerAndroid", "total=="+transferObserver.getBytesTotal());
                Log.i("amazT_QAManagerAndroid", "transfered=="+transferObserver.getBytesTransferred());

                if (state == TransferState.COMPLETED) {
                    if (Global.showInspections_images_array!=null) {
                        Global.showInspections_images_array.clear();
                    }
                }
            }
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                // Integer percentage using long arithmetic; 512 of 2048 bytes gives 51200 / 2048 =
                // 25.
                int percentage = (int) (bytesCurrent * 100 / bytesTotal);

                Log.e("amazT_percent_pole_top", percentage +"");
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("error","error");
            }

        });
    }

    /**
     * Uploads every compliance photo gathered in onResume under its file name, in the same folder
     * as the inspection photos. Each is recorded locally under the id "<inspectID>_PreCompImages"
     * with status "NO".
     */
    public void setImageToUploadCompliance(){

        if (compliance_array!=null) {
            for (int i = 0; i < compliance_array.size(); i++) {


                TransferObserver observer = transferUtility.upload(
                        sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""),
                        compliance_array_names.get(i),
                        compliance_array.get(i)
                );

                String imageName = compliance_array_names.get(i);

                myDb.insertData(inspectID+"_PreCompImages", imageName ,compliance_array.get(i).toString(),"NO");

                transferObserverListenerforCompliance(observer);
            }
        }

    }

    /**
     * Like the inspection-photo listener, except that a COMPLETED upload empties both compliance
     * lists.
     */
    public void transferObserverListenerforCompliance(final TransferObserver transferObserver){
        transferObserver.setTransferListener(new TransferListener(){

            @Override
            public void onStateChanged(int id, TransferState state) {

                Log.e("state", "" + state+id);

                Log.i("amazT_QAManagerAndroid", "state=="+state);
                Log.i("amazT_QAManagerAndroid", "total=="+transferObserver.getBytesTotal());
                Log.i("amazT_QAManagerAndroid", "transfered=="+transferObserver.getBytesTransferred());

                if (state == TransferState.COMPLETED) {
                    if (compliance_array!=null) {
                        compliance_array.clear();
                    }
                    if (compliance_array_names!=null) {
                        compliance_array_names.clear();
                    }
                }
            }
            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

                int percentage = (int) (bytesCurrent * 100 / bytesTotal);

                Log.e("amazT_percent_pole_top", percentage +"");
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("error","error");
            }

        });
    }

    /**
     * Parses one compliance question. Missing fields default to " " (order 0), and a thumbnail URL
     * is presigned for the first image only. allAnswered is then updated so it stays false once
     * any question loaded so far is unanswered.
     */
    private ReadSubmitInspectCompainData parseJason1(JSONObject conFormData) {

        String jSon = " ";
        JSONObject mFeaturesUrlArray;
        JSONObject mFeaturesUrl = null;
        String original = " ", comments = " ", url = " ";
        ReadSubmitInspectCompainData mJasondata = null;
        mJasondata = new ReadSubmitInspectCompainData();
        try {
            // Only the first image of a question is read; further images are not shown.
            if (conFormData.has("images") && conFormData.getJSONArray("images") != null) {

                mFeaturesUrl = conFormData.getJSONArray("images").getJSONObject(0);
                if (mFeaturesUrl.has("original")) {
                    original = mFeaturesUrl.getString("original");

                    String imageName = mFeaturesUrl.getString("original").substring(mFeaturesUrl.getString("original").lastIndexOf("/") + 1);
                    s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
                    //presigned URL expires in 24 hours
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.HOUR, 24);
                    Date date = c.getTime();

                    // The row's display url is the thumbnail, presigned in
                    // "<s3Bucket>-thumbnails/<accountKey>". original keeps the stored full URL,
                    // which submit writes back unchanged because it contains the bucket name.
                    url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "-thumbnails/" + sharedPref.getString("accountKey", ""), imageName, date).toString();

                    // A stored image without "comments" gets "".
                    comments = mFeaturesUrl.optString("comments");
                }
            }
            mJasondata.setOrginal_url(original);
            mJasondata.setImageComments(comments);
            mJasondata.setUrl(url);
            mJasondata.setDisplayName((conFormData.has("displayName")) ? (conFormData.getString("displayName")) : " ");
            jSon = (conFormData.has("response")) ? (conFormData.getString("response")) : " ";
            mJasondata.setReponse(jSon);
            mJasondata.setDisplayOrder((conFormData.has("displayOrder")) ? (conFormData.getInt("displayOrder")) : 0);
            mJasondata.setName((conFormData.has("name")) ? (conFormData.getString("name")) : " ");
        } catch (Exception e) {

        }
        // The question is added to the list only after this returns, so the first one sees an
        // empty list. Responses "Yes", " ", "No" arriving in that order give true, false, false.
        if(jSon.trim().isEmpty()){
            allAnswered = false;
        }else{
            allAnswered = GlobalData.submitComplainDataArrayList.isEmpty() || allAnswered;
        }
        return mJasondata;
    }

    //Download Images
    private class DownloadImage extends AsyncTask<String,Void,Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread, reads the image straight from the presigned URL and returns null
         * on any failure.
         */
        @Override
        protected Bitmap doInBackground(String... params) {

            String imageURL = params[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(new URL(imageURL).openStream());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread. Only the first success sets the preview, rounded with radius
            // 30; every success enables the thumbnail, and the spinner is hidden either way.
            if(result!=null) {
                if (!firstImageDownloaded) {
                    Bitmap Roundbitmapimage = ImageConverter.getRoundedCornerBitmap(result, 30);
                    camera_images.setImageBitmap(Roundbitmapimage);
                }
                camera_images.setEnabled(true);
                firstImageDownloaded = true;
                progress.setVisibility(View.GONE);
            }else {
                progress.setVisibility(View.GONE);
            }
        }
    }

    //Download Images
    private class DownloadImage4 extends AsyncTask<String,Void,Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            String imageURL = params[0];
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream(new URL(imageURL).openStream());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }



        /**
         * Unlike DownloadImage, every success replaces the preview and is also kept in
         * fulsizeImage; a null result changes nothing.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            if(result!=null) {

                Bitmap Roundbitmapimage =ImageConverter.getRoundedCornerBitmap(result, 30);

                camera_images.setImageBitmap(Roundbitmapimage);
                fulsizeImage = Roundbitmapimage;
                camera_images.setEnabled(true);

            }
        }
    }

}
