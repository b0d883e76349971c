/*
 * Shows one job's details screen: a map marker at the job's coordinates, editable job fields, an
 * activity log list, a footage summary link and a photo thumbnail with a combined photo count. Job
 * data arrives through fragment arguments and the static fields of GlobalData and Global. onCreate
 * copies that data into static fields, builds the S3 client and starts the activity log listener,
 * and onCreateView needs that client to make presigned URLs. onCreateView turns the job's own
 * images, then inspection and deficiency images from two Firebase listeners, into entries of the
 * shared Global image arrays, tagging each one in all_images_array as green, blue or red. Missing
 * images are downloaded by two AsyncTask classes and cached as files under appDirectory, and all
 * three listeners are removed in onDestroyView or onDestroy.
 */
package com.belnelor.irestore.qamanager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.ActivityLogData;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.adapter.ActivityLogAdapter;
import com.belnelor.irestore.qamanager.adapter.SelectedValesAdapterJobType;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;
import com.belnelor.irestore.qamanager.dev.FootageSummaryActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ViewJobDetailFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ViewJobDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ViewJobDetailFragment extends Fragment implements OnMapReadyCallback{
    /**
     * Bundle keys under which newInstance stores its two strings; onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Thumbnail of the first available job photo. It stays disabled until a bitmap is shown, and
     * its click handler opens an image gallery or the camera depending on how many images the
     * three source arrays hold.
     */
    ImageView camera_images;
    ImageView image1, image2, image3, image4;
    /**
     * Static, so each onCreateView call overwrites them with the views of the most recently
     * inflated layout; code holding them refers to that layout only.
     */
    public static EditText jobNumberView, divisionTectView, workOrderView, descriptionView, dateView;
    /**
     * Overwritten for every image in the presigning loops below; each value is read right after it
     * is generated, before the next image replaces it.
     */
    URL url, thumbnailUrl;
    AmazonS3 s3;
    /**
     * Static job fields shared by every instance. jobName follows divisionTectView through its
     * TextWatcher and onResume. selectedjobTypeEdit starts as "" and later holds the job type
     * picked in the dialog.
     */
    public static String jobName, division, workOrder, inspector, contractorFirm, contractor, description, jobStatus, selectedjobTypeEdit = "", superior;
    private String mParam1;
    private String mParam2;
    public RelativeLayout statusLayout;
    public RelativeLayout  supervisorLayout, inspectorLayout,contractorLayout;
    /**
     * Host activity cast in onAttach and cleared in onDetach; onButtonPressed forwards to it only
     * while it is non-null.
     */
    private OnFragmentInteractionListener mListener;
    ArrayList<SelectFilterValues> values;
    Typeface typefaceBook, typefaceMedium, typefaceHeavy;
    public TextView titleAddress, dateCreateView,descriptionTitle,divisionName,workNameView,jobStatusNameView,jobStatusView,contractorTitle,superiorTitle,inspectorTitle,numberOfPhotos, jobNumber;
    public static boolean isJobView = true;
    public TextView   infoText,activityText,jobTypeValue,jobTypeLabel,estimatedFootageLabel,estimatedFootageUnit,estimatedFootageValue;
    public static RecyclerView mRecyclerView;
    RelativeLayout mJobLayout;
    ProgressBar pBar;
    SharedPreferences sharedPref;
    /**
     * Replaced by a new list from ActivityLogData.fromJson on every activity log update, so a
     * reference held elsewhere goes stale after the next update.
     */
    ArrayList<ActivityLogData> mActivityLogData;
    ActivityLogAdapter mActivityLogAdapter;
    LinearLayout estimatedFootageLayout;
    /**
     * Backing list of the job type dialog's adapter, rebuilt by addjobTypes from jobTypeString
     * each time onCreateView runs.
     */
    public static ArrayList<SelectFilterValues> jobTypeListEdit;
    private String dateString;
    private String jobNameString;
    private String jobstatusString;
    private String workorderString;
    private String addressString;
    private String completeJson;
    private GoogleMap mGoogleMap;
    /**
     * Fixed list of the two job types offered by the dialog; addjobTypes reads only each entry's
     * "name", so the shared id of 0 has no effect here.
     */
    String jobTypeString="{\n" +
            "  \"JobTypes\": [\n" +
            "    {\n" +
            "      \"id\": 0,\n" +
            "      \"name\": \"Random\"\n" +
            "    },\n" +
            "    {\n" +
            "      \"id\": 0,\n" +
            "      \"name\": \"Planned\"\n" +
            "    }\n" +
            "  ]\n" +
            "}";
    TextView jobTypeListArrow;
    /**
     * databaseReference is the account root in Firebase, and mChild is this job's node under
     * "activityLogs".
     */
    DatabaseReference databaseReference, mChild;
    Query inspectionsQuery, deficienciesQuery, activityLogQuery;
    /**
     * Queries and their listeners are kept as fields so the lifecycle methods can remove exactly
     * the listeners that were registered.
     */
    ValueEventListener inspectionsListener, deficienciesListener, activityLogListener;
    FirebaseDatabase firebaseDatabase;
    /**
     * Footage totals, recomputed from scratch on every inspections update: the plain names sum
     * records whose fieldType is "main", and the Services names sum records whose fieldType is
     * "services".
     */
    public static Double tolalIpLength,tolalIpLengthServices,totalOfLength,totalOfLengthServices, totaloffPavementTrenchSquare, totalinPavementTrenchSquare,totaloffPavementTrenchSquareServices, totalinPavementTrenchSquareServices;
    ProgressBar fDetailsBar;
    public static EditText opInstalledLengthView, opInstalledWidthView, ipInstalledLengthView, ipInstalledWidthView;
    public TextView opInstalledLength, opInstalledWidth, ipInstalledLength, ipInstalledWidth;
    RelativeLayout footageLayout,jobTypeLayout;
    /**
     * Set to false when the arguments carry a non-empty "editMode". With false, onCreateView calls
     * setClickAction and the job type dialog can be offered; with true, setClickActionDisabled
     * turns the controls off.
     */
    boolean isEditable = true;
    /**
     * Maps inspection type labels to camel-case keys; onCreate fills it with four pairs.
     */
    HashMap<String, String> insType = new HashMap<>();
    /**
     * Becomes 1 once any inspections snapshot for this job has children, and nothing in this class
     * resets it to 0, so the job type picker stays locked for this instance after that.
     */
    int inspectionSubmittedPresent = 0;
    /**
     * Cache folder for downloaded images, each stored under its image name; set in onCreate only
     * when arguments are present.
     */
    File appDirectory;
    /**
     * Set to true by DownloadImage after its first successful download. After that, later
     * downloads and onResume no longer replace the bitmap shown in camera_images.
     */
    boolean firstImageDownloaded;
    MapView mapView;

    public ViewJobDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Image counts per source: the job itself, inspections and deficiencies. The download
     * callbacks add them up for the photo label.
     */
    public static int imageCountJobs, imageCountIns, imageCountDef;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ViewJobDetailFragment.
     */
    public static ViewJobDetailFragment newInstance(String param1, String param2) {
        // Callers pass both strings through the arguments Bundle, so the values survive the
        // fragment being recreated by the system.
        ViewJobDetailFragment fragment = new ViewJobDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets all shared image state left from a previously viewed job before this job's data is
     * loaded.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This preferences file supplies s3Bucket, accountKey, firebaseDb, token and phoneNumber,
        // all of which later steps use to build URLs, paths and request headers.
        sharedPref = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The S3 client has to exist before onCreateView, because onCreateView generates presigned
        // URLs from it while it builds the image lists.
        amazonS3Setup(getActivity());

        // The camera click handler and onResume treat a non-null Global.bitmapOne as an already
        // loaded thumbnail, so clearing it stops a previous job's bitmap from being shown for this
        // job.
        Global.bitmapOne=null;
        Global.bitmapInspections=null;
        Global.bitmapDeficiency=null;

        // onResume sets both of these flags back to true.
        GlobalData.showAllImagesInspections=false;
        GlobalData.showAllImagesDefeciency=false;
        // Counters restart at zero because the download callbacks use their sum as the photo
        // count.
        imageCountJobs=0;imageCountDef=0;imageCountIns=0;
        // The arrays are cleared, not replaced, so other classes holding references to them see
        // the emptied lists; the null checks skip arrays that were never created.
        if (Global.inspections_images_array != null) {
            Global.inspections_images_array.clear();
        }
        if (Global.defeciency_images_array != null) {
            Global.defeciency_images_array.clear();
        }
        if(Global.update_images_array != null) {
            Global.update_images_array.clear();
        }
        if(Global.all_images_array != null) {
            Global.all_images_array.clear();
        }


        // Label-to-key pairs for the four inspection types.
        insType.put("In Progress","inProgress");
        insType.put("Post Construction","postConstruction");
        insType.put("Pre Construction","preConstruction");
        insType.put("Targeted","targeted");
        // Without arguments, databaseReference, mChild, appDirectory and the activity log listener
        // are all left unset.
        if (getArguments() != null) {
            // Any non-empty "editMode" string turns editing on, since isEditable false leads to
            // setClickAction.
            if(getArguments().getString("editMode")!=null  && !getArguments().getString("editMode").isEmpty()) {
                isEditable=false;
            }else{
                isEditable=true;
            }
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            addressString = getArguments().getString("address");
            dateString = getArguments().getString("date");

            description = getArguments().getString("description");
            jobNameString = getArguments().getString("jobName");
            division = getArguments().getString("division");
            superior = getArguments().getString("supervisor");
            inspector = getArguments().getString("inspector");
            contractor = getArguments().getString("contractor");
            contractorFirm = getArguments().getString("contractorFirm");
            // Bundle.getDouble returns 0.0 for a missing key, so after this step the coordinates
            // read by onMapReady are never null, and a job without coordinates is centred on 0,0.
            GlobalData.longitude = getArguments().getDouble("longitude");
            GlobalData.lattitude = getArguments().getDouble("lattitude");
            firebaseDatabase = FirebaseDatabase.getInstance();
            // The database URL takes its host name from the "firebaseDb" preference and its path
            // from "accountKey"; the inspections, deficiencies and activityLogs nodes used below
            // are all children of this reference.
            databaseReference = firebaseDatabase.getReferenceFromUrl("https://"+sharedPref.getString(
                    "firebaseDb","")+".firebaseio.com//"+sharedPref.getString("accountKey",""));

            // GlobalData.jobID must already be set by the caller, because this node path and both
            // queries in onCreateView are built from it.
            mChild = databaseReference.child("activityLogs").child(GlobalData.jobID);
            // App-specific external pictures folder with a "QAManager" subfolder, used as a file
            // cache keyed by image name.
            appDirectory = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "QAManager");
            // The activity log listener is registered here, not in onCreateView, so it lives until
            // onDestroy rather than until the view is torn down.
            getDataSet();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.details_screen, container, false);

        if (Build.VERSION.SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // MapView needs every lifecycle call forwarded to it: onCreate here, then onResume,
        // onPause, onSaveInstanceState, onLowMemory and onDestroy in the overrides below.
        // getMapAsync later calls onMapReady on this fragment.
        mapView = (MapView) view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);


        typefaceBook = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd-Medium.otf");
        typefaceHeavy = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd Heavy.otf");

        camera_images = (ImageView) view.findViewById(R.id.camera_images);
        numberOfPhotos = (TextView) view.findViewById(R.id.numberOfPhotos);

        titleAddress = (TextView) view.findViewById(R.id.address);
        titleAddress.setTypeface(typefaceBook);
        numberOfPhotos.setTypeface(typefaceBook);
        // This is a first value only; it is replaced by jobNameString further down when the
        // arguments supplied one.
        titleAddress.setText(GlobalData.jobName);
        // This runs before selectedjobTypeEdit is set from GlobalData.jobType further down, so the
        // selected flags reflect whatever value the static field already held, "" on the very
        // first screen.
        addjobTypes();
        pBar = (ProgressBar) view.findViewById(R.id.progress);

        // Enabled again only once a cached or downloaded bitmap is shown, or by setClickAction in
        // edit mode.
        camera_images.setEnabled(false);


        try {
            // The job's own images come from the JSON of the selected job, and each one is added
            // to update_images_array and as a "green" entry of all_images_array.
            if (Global.selectedJobJSON != null) {
                JSONObject selectedJob = new JSONObject(Global.selectedJobJSON);
                if (selectedJob.has("images")) {
                    // Presigned URLs expire 24 hours from now
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.HOUR, 24);
                    Date myDate = calendar.getTime();
                    JSONArray imagesJson = selectedJob.getJSONArray("images");
                    for (int i = 0; i < imagesJson.length(); i++) {

                        // The image name is the text after the last slash of "original"; for
                        // example "jobs/12/a.jpg" gives "a.jpg". With no slash, lastIndexOf
                        // returns -1 and the whole string is kept. The name serves as both the S3
                        // object key and the cache file name.
                        String imageName = imagesJson.getJSONObject(i).getString("original").substring(imagesJson.getJSONObject(i).getString("original").lastIndexOf("/") + 1);
                        String dateT=""; if(imagesJson.getJSONObject(i).has("dateUploaded")) { dateT = imagesJson.getJSONObject(i).getString("dateUploaded"); }
                        String submittedBy=""; String submittedByEmail=""; String submittedByPhone=""; String submittedByRole=""; String submittedBySource="";
                        int submittedByID=0;
                        if(imagesJson.getJSONObject(i).has("submittedBy")) {
                            // When submittedBy is present, a missing name, email or phone is read
                            // as "".
                            submittedBy = imagesJson.getJSONObject(i).getJSONObject("submittedBy").optString("name");
                            submittedByEmail = imagesJson.getJSONObject(i).getJSONObject("submittedBy").optString("email");
                            submittedByPhone = imagesJson.getJSONObject(i).getJSONObject("submittedBy").optString("phone");
                            // A "position" value takes precedence over "role"; with neither
                            // present the role stays "".
                            if(imagesJson.getJSONObject(i).getJSONObject("submittedBy").has("position")) {
                                submittedByRole = imagesJson.getJSONObject(i).getJSONObject("submittedBy").getString("position");
                            }else if(imagesJson.getJSONObject(i).getJSONObject("submittedBy").has("role")) {
                                submittedByRole = imagesJson.getJSONObject(i).getJSONObject("submittedBy").getString("role");
                            }
                            if(imagesJson.getJSONObject(i).getJSONObject("submittedBy").has("source")) {
                                submittedBySource = imagesJson.getJSONObject(i).getJSONObject("submittedBy").getString("source");
                            }
                            if(imagesJson.getJSONObject(i).getJSONObject("submittedBy").has("userId")) {
                                submittedByID = imagesJson.getJSONObject(i).getJSONObject("submittedBy").getInt("userId");
                            }
                        }
                        double latitude=0.0; double longtitude=0.0;
                        // Location coordinates are read in longitude, latitude order: for [-79.4,
                        // 43.7], latitude becomes 43.7 and longitude -79.4. Without a usable
                        // location object both stay 0.0.
                        if(imagesJson.getJSONObject(i).has("location") && imagesJson.getJSONObject(i).get("location") instanceof JSONObject && imagesJson.getJSONObject(i).has("location") && imagesJson.getJSONObject(i).getJSONObject("location").has("coordinates") && imagesJson.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates") != null) {
                            latitude = imagesJson.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(1) !=0 ? imagesJson.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(1) : 0.0;
                            longtitude = imagesJson.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(0) !=0 ? imagesJson.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(0) : 0.0;
                        }
                        // Path-style access is set before each presign call, so the generated URLs
                        // carry the bucket name in the path.
                        s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
                        // Offline, entries are stored with null thumbnail and presigned URLs and
                        // no download is started; only the original path and the metadata are
                        // kept.
                        if(!Global.isNetworkAvailable(getActivity())) {
                            Global.update_images_array.add(new Images(imageName, imagesJson.getJSONObject(i).getString("original"), null, "old", false, imagesJson.getJSONObject(i).optString("comments").toString(), null,submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateT,latitude,longtitude));
                            Global.all_images_array.add(new Images(imageName, imagesJson.getJSONObject(i).getString("original"), null, "old", false, imagesJson.getJSONObject(i).optString("comments").toString(), null,submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateT,latitude,longtitude,"green"));
                            imageCountJobs=Global.update_images_array.size();
                        }
                        else {
                            try {
                                // Originals are signed in "<s3Bucket>/<accountKey>" and thumbnails
                                // in "<s3Bucket>-thumbnails/<accountKey>", both with the image
                                // name as key and both expiring at myDate.
                                url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","") + "/" + sharedPref.getString("accountKey",""), imageName, myDate);
                                thumbnailUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","") + "-thumbnails/" + sharedPref.getString("accountKey",""), imageName, myDate);
                            } catch (Exception ec) {
                                ec.printStackTrace();
                                continue;
                            }
                            // If URL generation threw above, this image was skipped.
                            Global.update_images_array.add(new Images(imageName, imagesJson.getJSONObject(i).getString("original"), thumbnailUrl.toString(), "old", false, imagesJson.getJSONObject(i).optString("comments").toString(), url.toString(),submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateT,latitude,longtitude));
                            Global.all_images_array.add(new Images(imageName, imagesJson.getJSONObject(i).getString("original"), thumbnailUrl.toString(), "old", false, imagesJson.getJSONObject(i).optString("comments").toString(), url.toString(),submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateT,latitude,longtitude,"green"));

                            // Kept equal to the list size after each add, so it counts only the
                            // images whose URLs were generated.
                            imageCountJobs=Global.update_images_array.size();
                            // Every pass checks the cache file of the first job image; when that
                            // file exists, its decoded bitmap becomes the thumbnail and the camera
                            // button is enabled.
                            File file = new File(appDirectory,Global.update_images_array.get(0).getImageName().toString());
                            if (file.exists()) {
                                try {
                                    FileInputStream stream = new FileInputStream(file);
                                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                                    camera_images.setImageBitmap(bitmap);
                                    camera_images.setEnabled(true);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }

                            }
                            else{
                                pBar.setVisibility(View.VISIBLE);
                                // Downloads the thumbnail of this image, not image 0, while the
                                // cache check above tests image 0. The result is cached under
                                // imageName.
                                new DownloadImage(imageName,pBar).execute(thumbnailUrl.toString());
                            }

                        }
                    }
                }

                // Matches every inspection whose jobId equals this job. The listener runs once
                // with the current data and again after every change, until onDestroyView removes
                // it.
                inspectionsQuery = databaseReference.child("inspections").orderByChild("jobId").equalTo(GlobalData.jobID);
                inspectionsListener = inspectionsQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Any inspection for the job locks the job type picker for the rest of
                        // this instance's life.
                        if(dataSnapshot.getChildrenCount() != 0){
                            inspectionSubmittedPresent=1;
                        }
                        // The job type picker is offered only when the role is "Supervisor",
                        // isEditable is false and no inspection exists; in every other case the
                        // arrow is hidden and the row's click is removed. These views are assigned
                        // further down in onCreateView, and Firebase delivers this callback later
                        // on the main thread.
                        if (GlobalData.mRole.equalsIgnoreCase("Supervisor")) {
                            if (!isEditable) {
                                if (inspectionSubmittedPresent == 0) {
                                    jobTypeListArrow.setVisibility(View.VISIBLE);
                                    jobTypeLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Builds a full-screen dialog that lists the job
                                            // types, with the current type preselected.
                                            final Dialog materialDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
                                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                                            View layout = inflater.inflate(R.layout.filter_list_dialog_new, null);
                                            WindowManager.LayoutParams params = materialDialog.getWindow().getAttributes();
                                            params.width = WindowManager.LayoutParams.MATCH_PARENT;
                                            params.height = WindowManager.LayoutParams.MATCH_PARENT;
                                            materialDialog.setContentView(layout);
                                            TextView pageTitle = (TextView) materialDialog.findViewById(R.id.dialogTitle);
                                            pageTitle.setText("Job Type");
                                            pageTitle.setTypeface(typefaceBook);

                                            // values mirrors jobTypeListEdit with the current
                                            // selection marked, while the adapter itself is built
                                            // on jobTypeListEdit.
                                            values = new ArrayList<SelectFilterValues>();
                                            SearchView searchView = (SearchView) materialDialog.findViewById(R.id.search);
                                            searchView.setVisibility(View.GONE);
                                            values.clear();
                                            try {
                                                ListView listView = (ListView) materialDialog.findViewById(R.id.list);
                                                final SelectedValesAdapterJobType arrayAdapterOne = new SelectedValesAdapterJobType(jobTypeListEdit, getActivity());
                                                for(int i=0;i<jobTypeListEdit.size();i++){
                                                    String jobTypeName=jobTypeListEdit.get(i).getName();
                                                    // The match ignores case, so a stored "planned"
                                                    // still preselects the "Planned" row.
                                                    if(selectedjobTypeEdit.equalsIgnoreCase(jobTypeName)){
                                                        arrayAdapterOne.setSelectedIndex(i);
                                                        values.add(new SelectFilterValues(jobTypeName, true));
                                                    }else {
                                                        values.add(new SelectFilterValues(jobTypeName, false));
                                                    }
                                                }
                                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                                        // A tap only moves the selection and updates
                                                        // selectedjobTypeEdit; the choice is applied to the
                                                        // screen when the dialog is cancelled.
                                                        SelectFilterValues selectedValues = (SelectFilterValues) parent.getItemAtPosition(position);
                                                        arrayAdapterOne.setSelectedIndex(position);
                                                        selectedjobTypeEdit=selectedValues.getName();
                                                        arrayAdapterOne.notifyDataSetChanged();
                                                    }
                                                });
                                                listView.setAdapter(arrayAdapterOne);
                                                arrayAdapterOne.notifyDataSetChanged();
                                                // Cancelling applies the choice. "Random" sets the
                                                // status to "In Progress" and hides estimated
                                                // footage; any other type is treated as "Planned",
                                                // sets "Pre Construction" and shows the footage row.
                                                // The resulting status is copied into
                                                // GlobalData.jobStatus.
                                                materialDialog.setOnCancelListener(new Dialog.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {
                                                        jobTypeValue.setText(selectedjobTypeEdit);
                                                        if (jobTypeValue.getText().toString().equalsIgnoreCase("Random")) {
                                                            jobStatusView.setText("In Progress");

                                                            estimatedFootageLayout.setVisibility(View.GONE);
                                                            GlobalData.jobType = "Random";
                                                        } else {
                                                            GlobalData.jobType = "Planned";
                                                            jobStatusView.setText("Pre Construction");
                                                            estimatedFootageLayout.setVisibility(View.VISIBLE);
                                                        }
                                                        GlobalData.jobStatus = jobStatusView.getText().toString();
                                                    }
                                                });
                                                // The reset button is hidden in this dialog, and the
                                                // search box above is hidden too, so the filter
                                                // wired below is not reachable from the screen.
                                                TextView resetBtn = (TextView) materialDialog.findViewById(R.id.resetBtn);
                                                resetBtn.setTypeface(typefaceBook);
                                                resetBtn.setVisibility(View.INVISIBLE);

                                                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                                    @Override
                                                    public boolean onQueryTextSubmit(String query) {
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onQueryTextChange(String newText) {
                                                        arrayAdapterOne.filter(newText);
                                                        return true;
                                                    }
                                                });
                                            } catch (Exception e) {

                                            }
                                            materialDialog.show();
                                        }
                                    });
                                } else {
                                    jobTypeLayout.setOnClickListener(null);
                                    jobTypeListArrow.setVisibility(View.GONE);
                                }

                            } else {
                                jobTypeLayout.setOnClickListener(null);
                                jobTypeListArrow.setVisibility(View.GONE);
                            }
                        } else {
                            jobTypeLayout.setOnClickListener(null);
                            jobTypeListArrow.setVisibility(View.GONE);
                        }
                        // Each refresh rebuilds the inspection images, in their list and as the
                        // "blue" entries of all_images_array.
                        Global.inspections_images_array.clear();
                        for (Iterator<Images> it = Global.all_images_array.iterator(); it.hasNext();) {
                            if ("blue".equals(it.next().getColor())) it.remove();
                        }
                        // The totals are zeroed before summing, so each update recomputes them
                        // from the full snapshot instead of adding to the previous values. For
                        // example, two "main" records with inPavementLength 10 and 5.5 give
                        // tolalIpLength 15.5.
                        tolalIpLength = 0.0;
                        totalOfLength = 0.0;
                        tolalIpLengthServices = 0.0;
                        totalOfLengthServices = 0.0;
                        totaloffPavementTrenchSquare = 0.0;
                        totalinPavementTrenchSquare = 0.0;
                        totaloffPavementTrenchSquareServices = 0.0;
                        totalinPavementTrenchSquareServices = 0.0;

                        // Each child's value arrives as plain Maps and Lists. Wrapping them in a
                        // JSONObject converts the nested data, so the loop below can navigate each
                        // record with JSON getters.
                        LinkedHashMap<String, Object> imagesHashMap = new LinkedHashMap<>();
                        JSONArray jsonArray = new JSONArray();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            imagesHashMap.put(snapshot.getKey(), snapshot.getValue());
                        }
                        try {
                            JSONObject FootageDetailsJson = new JSONObject(imagesHashMap);
                            Iterator<String> iterator = FootageDetailsJson.keys();
                            while(iterator.hasNext()) {
                                String key = iterator.next();
                                jsonArray.put(FootageDetailsJson.get(key));
                            }

                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.HOUR, 24);
                            Date myDate = calendar.getTime();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Only records with footageDetails feed the totals, sorted by
                                // fieldType "main" or "services" without regard to case. A record
                                // with footageDetails but no fieldType throws, and the outer catch
                                // then ends processing of the remaining records.
                                if(jsonArray.getJSONObject(i).has("footageDetails")){
                                    if(jsonArray.getJSONObject(i).getString("fieldType").equalsIgnoreCase("main")) {
                                        if (jsonArray.getJSONObject(i).getJSONObject("footageDetails").has("inPavementLength")) {
                                            tolalIpLength = tolalIpLength + (jsonArray.getJSONObject(i).getJSONObject("footageDetails").getDouble("inPavementLength"));
                                        }
                                        if (jsonArray.getJSONObject(i).getJSONObject("footageDetails").has("offPavementLength")) {
                                            totalOfLength = totalOfLength + (jsonArray.getJSONObject(i).getJSONObject("footageDetails").getDouble("offPavementLength"));
                                        }
                                        if (jsonArray.getJSONObject(i).getJSONObject("footageDetails").has("offPavementTrenchSquare")) {
                                            totaloffPavementTrenchSquare = totaloffPavementTrenchSquare + jsonArray.getJSONObject(i).getJSONObject("footageDetails").getDouble("offPavementTrenchSquare");
                                        }
                                        if (jsonArray.getJSONObject(i).getJSONObject("footageDetails").has("inPavementTrenchSquare")) {
                                            totalinPavementTrenchSquare = totalinPavementTrenchSquare + jsonArray.getJSONObject(i).getJSONObject("footageDetails").getDouble("inPavementTrenchSquare");
                                        }
                                        DecimalFormat decfor = new DecimalFormat("#.00");
                                    }
                                    if(jsonArray.getJSONObject(i).getString("fieldType").equalsIgnoreCase("services")) {
                                        if (jsonArray.getJSONObject(i).getJSONObject("footageDetails").has("inPavementLength")) {
                                            tolalIpLengthServices = tolalIpLengthServices + (jsonArray.getJSONObject(i).getJSONObject("footageDetails").getDouble("inPavementLength"));
                                        }
                                        if (jsonArray.getJSONObject(i).getJSONObject("footageDetails").has("offPavementLength")) {
                                            totalOfLengthServices = totalOfLengthServices + (jsonArray.getJSONObject(i).getJSONObject("footageDetails").getDouble("offPavementLength"));
                                        }
                                        if (jsonArray.getJSONObject(i).getJSONObject("footageDetails").has("offPavementTrenchSquare")) {
                                            totaloffPavementTrenchSquareServices = totaloffPavementTrenchSquareServices + jsonArray.getJSONObject(i).getJSONObject("footageDetails").getDouble("offPavementTrenchSquare");
                                        }
                                        if (jsonArray.getJSONObject(i).getJSONObject("footageDetails").has("inPavementTrenchSquare")) {
                                            totalinPavementTrenchSquareServices = totalinPavementTrenchSquareServices + jsonArray.getJSONObject(i).getJSONObject("footageDetails").getDouble("inPavementTrenchSquare");
                                        }
                                    }
                                }

                                // Images are taken only from records that carry both schemaVersion
                                // and images, whether or not they also had footageDetails.
                                if (jsonArray.getJSONObject(i).has("schemaVersion") && jsonArray.getJSONObject(i).has("images")) {

                                    for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("images").length(); j++) {
                                        // The same last-slash rule as for job images gives the key
                                        // and the cache name.
                                        String imageName = jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original").substring(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original").lastIndexOf("/") + 1);
                                        String dateCreae="";
                                        if(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).has("dateUploaded")) {  dateCreae=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("dateUploaded");        }
                                        String submittedBy=""; String submittedByEmail=""; String submittedByPhone=""; String submittedByRole=""; String submittedBySource=""; int submittedByID=0;
                                        if(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).has("submittedBy")) {
                                            submittedBy=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").optString("name");
                                            submittedByEmail=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").optString("email");
                                            submittedByPhone=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").optString("phone");
                                            if(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").has("position")) {
                                                submittedByRole=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").getString("position");
                                            }else if(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").has("role")) {
                                                submittedByRole=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").getString("role");
                                            }
                                            // A missing "source" is read as "".
                                            submittedBySource=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").optString("source");
                                            if (jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").has("userId")) {
                                                submittedByID=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").getInt("userId");
                                            }
                                        }
                                        double latitude=0.0; double longtitude=0.0;
                                        // Coordinates follow the same longitude, latitude order as
                                        // the job images; without a location both values stay 0.0.
                                        if(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).has("location") && jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("location").has("coordinates")) {
                                            latitude=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("location").getJSONArray("coordinates").getDouble(1);
                                            longtitude=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("location").getJSONArray("coordinates").getDouble(0);
                                        }
                                        s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
                                        // Offline entries keep no URLs, and the label and the
                                        // show-all flag are still updated for each image.
                                        if(!Global.isNetworkAvailable(getActivity())) {
                                            Global.inspections_images_array.add(new Images(imageName, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original"), null, "old", false, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).optString("comments").toString(), null,submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateCreae,latitude,longtitude));
                                            Global.all_images_array.add(new Images(imageName, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original"), null, "old", false, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).optString("comments").toString(), null,submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateCreae,latitude,longtitude,"blue"));
                                            imageCountIns=Global.inspections_images_array.size();
                                            // The label counts the three source arrays, not
                                            // all_images_array.
                                            numberOfPhotos.setText((Global.update_images_array.size() + Global.inspections_images_array.size() + Global.defeciency_images_array.size()) + " Photos");
                                            GlobalData.showAllImagesInspections = true;

                                        }
                                        else {
                                            try {
                                                // Same bucket layout and 24-hour expiry as for the
                                                // job images; a failing image is skipped by continue
                                                // and does not enter either list.
                                                url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","") + "/" + sharedPref.getString("accountKey",""), imageName, myDate);
                                                thumbnailUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","") + "-thumbnails/" + sharedPref.getString("accountKey",""), imageName, myDate);
                                            } catch (Exception exc) {
                                                exc.printStackTrace();
                                                continue;
                                            }

                                            Global.inspections_images_array.add(new Images(imageName, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original"), thumbnailUrl.toString(), "old", false, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).optString("comments").toString(), url.toString(),submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateCreae,latitude,longtitude));
                                            Global.all_images_array.add(new Images(imageName, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original"), thumbnailUrl.toString(), "old", false, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).optString("comments").toString(), url.toString(),submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateCreae,latitude,longtitude,"blue"));
                                            imageCountIns=Global.inspections_images_array.size();
                                            numberOfPhotos.setText((Global.update_images_array.size() + Global.inspections_images_array.size() + Global.defeciency_images_array.size()) + " Photos");
                                            GlobalData.showAllImagesInspections = true;
                                            // An inspection image supplies the thumbnail only when
                                            // the job has no images of its own. The cache check
                                            // uses the first entry of all_images_array, which
                                            // after the removal above is the first remaining
                                            // entry, not necessarily this image.
                                            if (Global.update_images_array.size() == 0) {
                                                File file = new File(appDirectory,Global.all_images_array.get(0).getImageName().toString());
                                                if (file.exists()) {
                                                    try {
                                                        FileInputStream stream = new FileInputStream(file);
                                                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                                                        camera_images.setImageBitmap(bitmap);
                                                        camera_images.setEnabled(true);
                                                    } catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    pBar.setVisibility(View.VISIBLE);
                                                    // Downloads the thumbnail of this image, cached
                                                    // under imageName.
                                                    new DownloadImage(imageName, pBar).execute(thumbnailUrl.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                            }


                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Deficiencies for the same job are loaded like inspections but tagged "red"; this
                // listener adds no footage totals and never starts a thumbnail download.
                deficienciesQuery = databaseReference.child("deficiencies").orderByChild("jobId").equalTo(GlobalData.jobID);
                deficienciesListener = deficienciesQuery.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Clearing the list and removing the "red" entries first keeps repeated
                        // updates from duplicating deficiency images.
                        Global.defeciency_images_array.clear();
                        for (Iterator<Images> it = Global.all_images_array.iterator(); it.hasNext();) {
                            if ("red".equals(it.next().getColor())) it.remove();
                        }
                        LinkedHashMap<String, Object> imagesHashMap = new LinkedHashMap<>();
                        JSONArray jsonArray = new JSONArray();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            imagesHashMap.put(snapshot.getKey(), snapshot.getValue());
                        }

                        try {
                            JSONObject FootageDetailsJson = new JSONObject(imagesHashMap);
                            Iterator<String> iterator = FootageDetailsJson.keys();
                            while(iterator.hasNext()) {
                                String key = iterator.next();
                                jsonArray.put(FootageDetailsJson.get(key));
                            }
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.HOUR, 24);
                            Date myDate = calendar.getTime();

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Only records holding both schemaVersion and images contribute
                                // deficiency images.
                                if (jsonArray.getJSONObject(i).has("schemaVersion") && jsonArray.getJSONObject(i).has("images")) {
                                    Log.i("hasimages ", "" + dataSnapshot.getChildrenCount());
                                    for (int j = 0; j < jsonArray.getJSONObject(i).getJSONArray("images").length(); j++) {
                                        String imageName = jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original").substring(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original").lastIndexOf("/") + 1);
                                        String dateCreae="";
                                        if(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).has("dateUploaded")) {  dateCreae=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("dateUploaded");        }
                                        String submittedBy=""; String submittedByEmail=""; String submittedByPhone=""; String submittedByRole=""; String submittedBySource=""; int submittedByID=0;
                                        if(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).has("submittedBy")) {
                                            submittedBy=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").optString("name");
                                            submittedByEmail=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").optString("email");
                                            submittedByPhone=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").optString("phone");
                                            if(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").has("position")) {
                                                submittedByRole=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").getString("position");
                                            }else if(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").has("role")) {
                                                submittedByRole=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("submittedBy").getString("role");
                                            }
                                            if (jsonArray.getJSONObject(i).getJSONObject("submittedBy").has("source")) {
                                                submittedBySource=jsonArray.getJSONObject(i).getJSONObject("submittedBy").getString("source");
                                            }
                                            if (jsonArray.getJSONObject(i).getJSONObject("submittedBy").has("userId")) {
                                                submittedByID=jsonArray.getJSONObject(i).getJSONObject("submittedBy").getInt("userId");
                                            }
                                        }
                                        double latitude=0.0; double longtitude=0.0;
                                        if(jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).has("location") && jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("location").has("coordinates")) {
                                            latitude=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("location").getJSONArray("coordinates").getDouble(1);
                                            longtitude=jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getJSONObject("location").getJSONArray("coordinates").getDouble(0);
                                        }
                                        s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
                                        // Offline deficiency entries keep only the original path
                                        // and metadata, like the inspection ones.
                                        if(!Global.isNetworkAvailable(getActivity())) {
                                            Global.defeciency_images_array.add(new Images(imageName, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original"), null, "old", false, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).optString("comments").toString(), null,submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateCreae,latitude,longtitude));
                                            Global.all_images_array.add(new Images(imageName, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original"), null, "old", false, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).optString("comments").toString(), null,submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateCreae,latitude,longtitude,"red"));
                                            imageCountDef=Global.defeciency_images_array.size();
                                            numberOfPhotos.setText((Global.update_images_array.size() + Global.inspections_images_array.size() + Global.defeciency_images_array.size()) + " Photos");
                                            GlobalData.showAllImagesDefeciency = true;

                                        }
                                        else {
                                            try {
                                                // A failed URL generation skips just this image
                                                // through continue.
                                                url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","") + "/" + sharedPref.getString("accountKey",""), imageName, myDate);
                                                thumbnailUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket","") + "-thumbnails/" + sharedPref.getString("accountKey",""), imageName, myDate); }
                                            catch (Exception e) { e.printStackTrace(); continue; }

                                            Global.defeciency_images_array.add(new Images(imageName, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original"), thumbnailUrl.toString(), "old", false, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).optString("comments").toString(), url.toString(),submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateCreae,latitude,longtitude));
                                            Global.all_images_array.add(new Images(imageName, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).getString("original"), thumbnailUrl.toString(), "old", false, jsonArray.getJSONObject(i).getJSONArray("images").getJSONObject(j).optString("comments").toString(), url.toString(),submittedBy,submittedByEmail,submittedByPhone,submittedByRole,submittedBySource,submittedByID,dateCreae,latitude,longtitude,"red"));
                                            imageCountDef=Global.defeciency_images_array.size();
                                            numberOfPhotos.setText((Global.update_images_array.size() + Global.inspections_images_array.size() + Global.defeciency_images_array.size()) + " Photos");
                                            GlobalData.showAllImagesDefeciency = true; }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Container of the info tab; it is swapped with the activity log RecyclerView by the two
        // tab handlers below.
        mJobLayout = (RelativeLayout) view.findViewById(R.id.activityloglayout);

        dateCreateView = (TextView)view.findViewById(R.id.date_created);
        dateCreateView.setTypeface(typefaceBook);
        dateView = (EditText)view.findViewById(R.id.date);
        dateView.setTypeface(typefaceBook);
        // A date that does not match the parse pattern gives null from formatedDate, and the field
        // is then left without text.
        if(dateString!=null){
            String formatedDate = formatedDate(dateString);
            dateView.setText(formatedDate);
        }else{
            String formatedDate =  " ";
            dateView.setText(formatedDate);
        }
        divisionName = (TextView)view.findViewById(R.id.division);
        divisionName.setTypeface(typefaceBook);
        divisionTectView = (EditText)view.findViewById(R.id.division_type);
        divisionTectView.setTypeface(typefaceBook);
        // A job name from the arguments replaces the title set earlier and is also written to
        // GlobalData.jobName.
        if(jobNameString!=null){
            titleAddress.setText(jobNameString.toString());
            divisionTectView.setText(jobNameString.toString());

            GlobalData.jobName = jobNameString.toString();
        }
        jobStatusNameView = (TextView)view.findViewById(R.id.status_text);
        jobStatusNameView.setTypeface(typefaceBook);
        jobStatusView = (TextView)view.findViewById(R.id.job_status_result);
        jobStatusView.setTypeface(typefaceBook);
        if(GlobalData.jobStatus != null) {
            jobStatusView.setText(GlobalData.jobStatus);
        }

        descriptionTitle = (TextView) view.findViewById(R.id.descrip_title);
        descriptionTitle.setTypeface(typefaceHeavy);

        descriptionView = (EditText) view.findViewById(R.id.description);

        // Restricts whitespace typed into the description
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // At dend 0 the first inserted character alone decides the result: a space
                // character is dropped by returning "", and anything else is returned as that
                // single character. Past the start, a space is refused when the whole existing
                // text already ends with a space, so "ab " plus " " is refused. Returning null
                // keeps the input as typed.
                for (int i = start; i < end; i++) {
                    if(dend==0){
                        if (Character.isSpaceChar(source.charAt(i))) {
                            return "";
                        }else{
                            return String.valueOf(source.charAt(i));
                        }
                    }else{
                        if (Character.isSpaceChar(source.charAt(i))) {
                            if(String.valueOf(dest).endsWith(" ")){
                                return "";
                            }
                        }
                    }

                }
                return null;
            }
        };
        descriptionView.setTypeface(typefaceBook);
        if(description != null) {
            descriptionView.setText(description);
        }
        // setFilters replaces any filters set earlier, so the whitespace filter and the
        // 500-character limit are the only two in place.
        descriptionView.setFilters(new InputFilter[] { filter,new InputFilter.LengthFilter(500) } );

        statusLayout = (RelativeLayout) view.findViewById(R.id.status_layout);
        supervisorLayout = (RelativeLayout) view.findViewById(R.id.supervisor_layout);
        inspectorLayout = (RelativeLayout) view.findViewById(R.id.inspector_layout);
        // The inspector row never handles clicks itself; only its enabled state is toggled by the
        // click-action methods.
        inspectorLayout.setClickable(false);
        footageLayout = (RelativeLayout) view.findViewById(R.id.footageLayout);
        jobTypeLayout = (RelativeLayout) view.findViewById(R.id.jobTypeLayout);
        jobTypeListArrow=(TextView) view.findViewById(R.id.jobTypeListArrow);
        fDetailsBar=(ProgressBar) view.findViewById(R.id.fDetailsBar);


        // The footage summary request is sent only when a network is available; otherwise a toast
        // shows the internet error string.
        footageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(Global.isNetworkAvailable(getActivity())) {
                getFootageDetails();
            }else{ Toast.makeText(getActivity(), getResources().getString(R.string.internet_error),Toast.LENGTH_SHORT).show();}
            }
        });

        // Keeps the static jobName equal to the field's text after every edit.
        divisionTectView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                jobName=divisionTectView.getText().toString();
            }
        });
        superiorTitle = (TextView) view.findViewById(R.id.supervisor_name);
        inspectorTitle = (TextView) view.findViewById(R.id.inspector_name);

        jobNumber = (TextView)view.findViewById(R.id.jobNumber);
        jobNumberView = (EditText)view.findViewById(R.id.jobNumberEdit);

        jobNumberView.setTypeface(typefaceBook);
        jobNumber.setTypeface(typefaceBook);
        jobTypeLabel=(TextView)view.findViewById(R.id.jobTypeLabel);
        jobTypeValue=(TextView) view.findViewById(R.id.jobTypeValue);
        jobTypeValue.setTypeface(typefaceBook);
        jobTypeLabel.setTypeface(typefaceBook);
        estimatedFootageLayout=(LinearLayout) view.findViewById(R.id.estimatedFootageLayout);
        estimatedFootageLabel=(TextView)view.findViewById(R.id.estimatedFootageLabel);
        estimatedFootageUnit=(TextView) view.findViewById(R.id.estimatedFootageUnit);
        estimatedFootageValue=(TextView)view.findViewById(R.id.estimatedFootageValue);
        estimatedFootageUnit.setTypeface(typefaceBook);
        estimatedFootageLabel.setTypeface(typefaceBook);
        estimatedFootageValue.setTypeface(typefaceBook);


        // With reverseLayout, adapter position 0 is drawn at the bottom, so the last entry in the
        // list appears at the top.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        // The initial adapter wraps the list that getDataSet created; every activity log update
        // then installs a new adapter.
        mActivityLogAdapter = new ActivityLogAdapter(getActivity(), mActivityLogData);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mActivityLogAdapter);
        mActivityLogAdapter.notifyDataSetChanged();
        activityText = (TextView) view.findViewById(R.id.log_text);
        infoText = (TextView) view.findViewById(R.id.info_text);

        // The two tabs are mutually exclusive: each handler shows its own panel, hides the other
        // one and swaps the two colour schemes.
        activityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJobLayout.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                activityText.setBackgroundColor(Color.parseColor("#26A69A"));
                activityText.setTextColor(Color.parseColor("#ffffff"));
                infoText.setTextColor(Color.parseColor("#000000"));
                infoText.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });

        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mJobLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                infoText.setBackgroundColor(Color.parseColor("#26A69A"));
                infoText.setTextColor(Color.parseColor("#ffffff"));
                activityText.setTextColor(Color.parseColor("#000000"));
                activityText.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        });

        // The inspector row shows contractorFirm and the supervisor row shows division, both taken
        // from the arguments.
        inspectorTitle.setText(contractorFirm);

        superiorTitle.setText(division);

        jobStatusView.setText(GlobalData.jobStatus);
        // The job number comes from a static field of DetailViewActivity, so that field must be
        // set before this view is created.
        jobNumberView.setText(DetailViewActivity.jobNum);
        jobTypeValue.setText(GlobalData.jobType);

        // Seeding the selection from GlobalData.jobType makes the job type dialog preselect the
        // job's current type.
        selectedjobTypeEdit=GlobalData.jobType;
        // For "Planned", GlobalData.estimatedFootage must hold an integer string, for example
        // "120" gives 120. Any other type clears the field and stores -1, which marks that no
        // estimate is set.
        if (jobTypeValue.getText().toString().equalsIgnoreCase("Planned")) {
            estimatedFootageLayout.setVisibility(View.VISIBLE);
            estimatedFootageValue.setText(GlobalData.estimatedFootage);
            GlobalData.estimatedFootageEdited=Integer.valueOf(GlobalData.estimatedFootage);
        } else {
            estimatedFootageLayout.setVisibility(View.GONE);
            estimatedFootageValue.setText("");
            GlobalData.estimatedFootageEdited=-1;
        }

        // isEditable false enables the controls; true disables them.
        if(!isEditable){
            setClickAction();
        }else {            setClickActionDisabled();        }

        // Opens the numeric entry dialog prefilled with the current estimate; the field's enabled
        // state, set by the click-action methods, decides whether taps reach this handler.
        estimatedFootageValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowDialog("Estimated Footage","NUMERIC",estimatedFootageValue.getText().toString().trim(),"ft");
            }
        });
        // With a thumbnail loaded, or any image in the three source arrays, the click opens a
        // gallery: ViewAllImagesActivity with isEditActive false when isEditable is true,
        // otherwise ViewImagesActivity with isEditActive true. With no images at all it opens the
        // camera screen with an empty "targeted" extra after setting
        // ReviewPhotosActivity.isNextClicked.
        camera_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Global.bitmapOne != null) {
                    if(isEditable) {
                        Intent intent = new Intent(getActivity(), ViewAllImagesActivity.class);
                        intent.putExtra("isEditActive", false);
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(getActivity(), ViewImagesActivity.class);
                        intent.putExtra("isEditActive", true);
                        startActivity(intent);
                    }

                } else {
                    if (Global.update_images_array.size() + Global.inspections_images_array.size() + Global.defeciency_images_array.size() != 0) {

                        if(isEditable) {
                            Intent intent = new Intent(getActivity(), ViewAllImagesActivity.class);
                            intent.putExtra("isEditActive", false);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getActivity(), ViewImagesActivity.class);
                            intent.putExtra("isEditActive", true);
                            startActivity(intent);
                        }

                    } else {
                        ReviewPhotosActivity.isNextClicked = true;
                        Intent intent = new Intent(getActivity(), AndroidCameraApi.class);
                        intent.putExtra("targeted", "");
                        startActivity(intent);
                    }
                }
            }
        });

        return view;
    }


    /**
     * Builds a full-screen single-value dialog. Done, Enter or the reset button each write the
     * typed text to estimatedFootageValue and to GlobalData.estimatedFootageEdited, then hide the
     * keyboard and dismiss.
     */
    private void ShowDialog(String hint, String inputType, String value, final String unit) {
        DecimalFormat format = new DecimalFormat("0.00");
        final Dialog materialDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.values_dialog, null);
        WindowManager.LayoutParams params = materialDialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        materialDialog.setContentView(layout);

        TextView title = (TextView) materialDialog.findViewById(R.id.dialogTitle);
        title.setText("Enter Value");
        title.setTypeface(typefaceBook);
        final EditText inputValues = (EditText) materialDialog.findViewById(R.id.inputValues);

        final TextView unitFT = (TextView) materialDialog.findViewById(R.id.unitValue);
        inputValues.setEnabled(true);
        // The soft keyboard is forced open as the dialog appears, and the same manager hides it
        // again when the value is applied.
        final InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (mgr != null) {
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
        inputValues.requestFocus();

        // A non-empty current value is prefilled with the cursor at its end, so typing continues
        // after it.
        if(!value.isEmpty()){
            inputValues.setText(value);inputValues.setSelection(inputValues.getText().toString().length());
        }
        inputValues.setVisibility(View.VISIBLE);
        TextView label = (TextView) materialDialog.findViewById(R.id.label);
        label.setText(hint);
        label.setTypeface(typefaceBook, Typeface.BOLD);
        materialDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The input type allows decimal and signed numbers, but the DigitsKeyListener set next
        // accepts only the keys 0 to 9, so the stored text can hold digits only.
        if (inputType.contains("NUMERIC")) {
            inputValues.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            inputValues.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            inputValues.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9, 2)});
            inputValues.setSelection(inputValues.getText().toString().length());
        }

        TextView resetBtn = (TextView) materialDialog.findViewById(R.id.resetBtn);
        resetBtn.setVisibility(View.VISIBLE);
        resetBtn.setTypeface(typefaceBook);
        inputValues.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either a hardware Enter key event or the IME Done action applies the value.
                // Returning false leaves the event to the default handling as well.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    estimatedFootageValue.setText(inputValues.getText().toString());
                    if (!inputValues.getText().toString().isEmpty()) {
                        // A non-empty value is parsed as an integer, for example "250" gives 250;
                        // an empty field stores -1, meaning no estimate.
                        GlobalData.estimatedFootageEdited=Integer.valueOf(inputValues.getText().toString());
                    } else{
                        GlobalData.estimatedFootageEdited=-1;
                    }
                    mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);
                    materialDialog.dismiss();
                }
                return false;
            }
        });

        // The reset button applies the typed value exactly as Done does.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                estimatedFootageValue.setText(inputValues.getText().toString());
                if (!inputValues.getText().toString().isEmpty()) {
                    GlobalData.estimatedFootageEdited=Integer.valueOf(inputValues.getText().toString());
                } else{
                    GlobalData.estimatedFootageEdited=-1;
                }
                mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);
                materialDialog.dismiss();
            }
        });
        materialDialog.show();

    }


    /**
     * Parses jobTypeString into jobTypeListEdit, marking the entry whose name matches
     * selectedjobTypeEdit without regard to case. Each call replaces the list, and a parse error
     * leaves it partly filled or unchanged.
     */
    private void addjobTypes(){

        try {
            JSONObject job = new JSONObject(jobTypeString);
            if (job.has("JobTypes")) {

                JSONArray jobtypes = job.getJSONArray("JobTypes");
                jobTypeListEdit = new ArrayList<SelectFilterValues>();
                for (int i = 0; i < jobtypes.length(); i++) {
                    String name = jobtypes.getJSONObject(i).getString("name");
                    if(selectedjobTypeEdit.equalsIgnoreCase(name)) {
                        jobTypeListEdit.add(new SelectFilterValues(name,true));
                    }else {
                        jobTypeListEdit.add(new SelectFilterValues(name, false));
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes the bitmap as PNG into appDirectory under imgName, replacing any earlier file of that
     * name; PNG is lossless, so the quality value 90 has no effect. Write errors are only printed.
     */
    private void SaveImage(Bitmap finalBitmap,String imgName) {
        Log.i("alex","iiiiiiiiiimmmm"+imgName);

        File myFile = new File(appDirectory,imgName);
        Log.i("alex","iiiiiiiiiimmmm==="+myFile);

        try {
            FileOutputStream out = new FileOutputStream(myFile);
            finalBitmap.compress(Bitmap.CompressFormat.PNG,90, out);


            out.flush();
            out.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();


        }

    }

    /**
     * Builds the S3 client from a Cognito caching credentials provider, using the pool ID and
     * region in Utils, and then sets the bucket region; onCreate calls it before any presigned URL
     * is generated.
     */
    public void amazonS3Setup(Context context) {
        credentialsProvider(context);
    }

    public void credentialsProvider(Context context)
    {
        CognitoCachingCredentialsProvider credentials = new CognitoCachingCredentialsProvider(
                context,
                Utils.COGNITO_POOL_ID,
                Utils.COGNITO_REGION
        );
        setAmazonS3Client(credentials);
    }

    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider)
    {
        s3 = new AmazonS3Client(credentialsProvider);
        s3.setRegion(Region.getRegion(Utils.BUCKET_REGION));
    }

    /**
     * Disables every edit control for the read-only mode; the photo thumbnail is disabled here as
     * well.
     */
    private void setClickActionDisabled() {

        camera_images.setEnabled(false);
        estimatedFootageValue.setEnabled(false);
        statusLayout.setEnabled(false);
        supervisorLayout.setEnabled(false);
        inspectorLayout.setEnabled(false);
        jobTypeLayout.setEnabled(false);
        divisionTectView.setEnabled(false);

        descriptionView.setEnabled(false);
    }

    /**
     * Runs on each return to the screen. It clears the selection arrays of the inspection,
     * deficiency and create-job screens, resets their flags, and then restores the thumbnail and
     * photo count from the shared arrays.
     */
    @Override
    public void onResume() {
        super.onResume();

        GlobalData.showAllImagesDefeciency=true;
        GlobalData.showAllImagesInspections=true;
        Global.mImageDeficiency=false;
        Global.mImageInspections=false;
        Global.mImageCeateNewJob=false;
        if(Global.showDefeciency_images_array !=null) {
            Global.showDefeciency_images_array.clear();
        }
        if(Global.showDefeciency_images_array_Gallery !=null) {
            Global.showDefeciency_images_array_Gallery.clear();
        }
        if(Global.showInspections_images_array !=null) {
            Global.showInspections_images_array.clear();
        }
        if(Global.showInspections_images_array_Gallery !=null) {
            Global.showInspections_images_array_Gallery.clear();
        }
        if(Global.create_job_images_array!=null) {
            Global.create_job_images_array.clear();
        }
        if(Global.create_job_images_array_Gallery!=null) {
            Global.create_job_images_array_Gallery.clear();
        }




        // A loaded thumbnail is reused as it stands. The firstImageDownloaded check keeps the
        // bitmap of the first completed download in place rather than the latest Global.bitmapOne.
        if (Global.bitmapOne != null){
            pBar.setVisibility(View.GONE);
            if (!firstImageDownloaded) {
                camera_images.setImageBitmap(Global.bitmapOne);
            }
            camera_images.setEnabled(true);
            numberOfPhotos.setText((Global.update_images_array.size() + Global.inspections_images_array.size() + Global.defeciency_images_array.size()) + " Photos");
        } else {
            // When the job has no images of its own but inspections or deficiencies do, the first
            // entry of all_images_array supplies the thumbnail: from its cache file if present,
            // otherwise downloaded from its presigned URL by DownloadImage1.
            if(Global.update_images_array.size()==0 && Global.all_images_array.size() != 0){
                File file = new File(appDirectory, Global.all_images_array.get(0).getImageName().toString());
                if (file.exists()) {
                    try {
                        FileInputStream stream = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        if (!firstImageDownloaded) {
                            camera_images.setImageBitmap(bitmap);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }else{
                    pBar.setVisibility(View.VISIBLE);
                    new DownloadImage1(Global.all_images_array.get(0).getImageName().toString(),pBar).execute(Global.all_images_array.get(0).getImagePresignedUrl());
                }
            }
            numberOfPhotos.setText((Global.update_images_array.size() + Global.inspections_images_array.size() + Global.defeciency_images_array.size()) + " Photos");
        }
        // Forwards the resume to the MapView, as its lifecycle contract requires.
        mapView.onResume();

        // Copies the selected contractor into GlobalData when the arguments supplied one.
        if( contractor != null){
        GlobalData.mSelectedcont=contractor;

    }


        // Restores the inspector row text and stores the selected inspector in GlobalData when the
        // arguments supplied an inspector.
        if(inspector!=null){
            inspectorTitle.setText(contractorFirm);

            GlobalData.mSelectedins=inspector;

        }

        if(superior!= null){
        superiorTitle.setText(division);

    }


        // The status can change while the screen is away, for example through the job type dialog,
        // so it is shown again from GlobalData.
        if(GlobalData.jobStatus!= null){
            jobStatusView.setText(GlobalData.jobStatus);

        }

   // Refreshes the static jobName from the field in case it was edited before the screen was left.
   jobName=divisionTectView.getText().toString();

    }

    /**
     * Forwards a Uri to the host activity while this fragment is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteractionView(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener interface; attaching to any other context fails at
        // once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteractionView(Uri uri);
    }


    /**
     * Downloads a bitmap in the background and, on success, shows a rounded copy as
     * Global.bitmapOne and always caches the unrounded bitmap under imgName. Unlike DownloadImage,
     * it ignores and never sets firstImageDownloaded, and it leaves the progress bar to its
     * caller.
     */
    private class DownloadImage1 extends AsyncTask<String, Void, Bitmap> {
        String imgName;
        ProgressBar pBar;

        public DownloadImage1(String name, ProgressBar pBar) {
            this.imgName = name;
            this.pBar = pBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Any exception while opening or decoding the stream results in null, which
            // onPostExecute handles by hiding the progress bar.
            String stringUrl = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(stringUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if(bitmap != null){
                // The label here uses the three static counters rather than the array sizes.
                numberOfPhotos.setText(imageCountJobs+imageCountIns+imageCountDef+" Photos");
                ImageConverter ic = new ImageConverter();
                Global.bitmapOne = ic.getRoundedCornerBitmap(bitmap,50);
                camera_images.setImageBitmap(Global.bitmapOne);
                pBar.setVisibility(View.GONE);
                camera_images.setEnabled(true);
                SaveImage(bitmap, imgName);

            }else {
                pBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Thumbnail download task started from the image loops in onCreateView. When several are
     * started, for example three job images with no cache file, the first to finish sets the
     * thumbnail and firstImageDownloaded; the later ones only replace Global.bitmapOne.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
        String imgName;
        ProgressBar pBar;

        public DownloadImage(String name, ProgressBar pBar) {
            this.imgName = name;
            this.pBar = pBar;
        }

        @Override
        protected void onPreExecute() {
            // The progress bar is shown before the request starts, so it stays visible until
            // onPostExecute hides it on success or failure.
            pBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            // Any exception in the download or decode yields null instead of a bitmap.
            String stringUrl = strings[0];
            Bitmap bitmap = null;
            try {
                InputStream inputStream = new URL(stringUrl).openStream();   // Download Image from URL
                bitmap = BitmapFactory.decodeStream(inputStream);       // Decode Bitmap
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if(bitmap != null){
                // The label sums the three static counters as they stand when the download
                // finishes.
                numberOfPhotos.setText(imageCountJobs+imageCountIns+imageCountDef+" Photos");
                ImageConverter ic = new ImageConverter();
                Global.bitmapOne = ic.getRoundedCornerBitmap(bitmap,50);
                if(!firstImageDownloaded) {
                    camera_images.setImageBitmap(Global.bitmapOne);
                }
                pBar.setVisibility(View.GONE);
                camera_images.setEnabled(true);


                File dest = new File(appDirectory,imgName);
                if(dest.exists()) {
                    SaveImage(bitmap, imgName);
                }
                // From here on, later downloads and onResume leave the displayed bitmap alone.
                firstImageDownloaded=true;
            }else {
                pBar.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Enables the edit controls. GlobalData.jobStatus must be non-null here, and estimated footage
     * stays editable unless the status is "Completed", compared without regard to case.
     */
    public void setClickAction() {
        camera_images.setEnabled(true);
        statusLayout.setEnabled(true);
        supervisorLayout.setEnabled(true);
        inspectorLayout.setEnabled(true);
        jobTypeLayout.setEnabled(true);
        if(!GlobalData.jobStatus.equalsIgnoreCase("Completed")) {
            estimatedFootageValue.setEnabled(true);
        }else{
            estimatedFootageValue.setEnabled(false);
        }
        divisionTectView.setEnabled(true);
        descriptionView.setEnabled(true);
    }

    /**
     * Forwards pause to the MapView.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Lets the MapView store its own state in the same Bundle that onCreateView later passes back
     * to mapView.onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Forwards low-memory notices to the MapView.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * The inspections and deficiencies listeners were registered in onCreateView and write to this
     * view's widgets, so they are removed together with the view.
     */
    @Override
    public void onDestroyView() {
        if (inspectionsListener != null) {
            inspectionsQuery.removeEventListener(inspectionsListener);
        }
        if (deficienciesListener != null) {
            deficienciesQuery.removeEventListener(deficienciesListener);
        }
        super.onDestroyView();
    }

    /**
     * The activity log listener was registered in onCreate, so it is removed here, after the
     * MapView is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (activityLogListener != null) {
            activityLogQuery.removeEventListener(activityLogListener);
        }
    }

    /**
     * Posts {"jobId": <job>, "status": "inProgress"} to Global.footageDetailsApi with account,
     * application, user and token headers, then opens FootageSummaryActivity. The activity gets
     * the main and service field type JSON when present, plus the current job type text.
     */
    public void getFootageDetails() {

        AsyncHttpClient client = new AsyncHttpClient();
        sharedPref = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        fDetailsBar.setVisibility(View.VISIBLE);
        // Requests give up after 5000 ms; a timeout, like any failure, only hides the progress
        // bar, with no message.
        client.setTimeout(5000);
        // add headerss
        client.addHeader("x-account-key", sharedPref.getString("accountKey",""));
        client.addHeader("x-application", "QAM");
        client.addHeader("x-user",sharedPref.getString("phoneNumber",""));
        client.addHeader("x-access-token",sharedPref.getString("token",""));
        JSONObject obj = new JSONObject();
        try {
            obj.put("jobId",GlobalData.jobID);
            obj.put("status","inProgress");
        }catch (Exception e) {

        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(obj.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client.post(getActivity(), Global.footageDetailsApi,entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                fDetailsBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                fDetailsBar.setVisibility(View.GONE);
                try {
                    JSONObject main = new JSONObject(responseString);
                    Intent intent = new Intent(getActivity(), FootageSummaryActivity.class);
                    // Missing keys are left out of the intent rather than sent as empty values.
                    if(main.has("mainFieldTypes")) {
                        intent.putExtra("mainFieldTypes",main.getJSONObject("mainFieldTypes").toString());
                    }
                    if(main.has("serviceFieldTypes")) {
                        intent.putExtra("serviceFieldTypes", main.getJSONObject("serviceFieldTypes").toString());
                    }

                    intent.putExtra("jobTypeValue",jobTypeValue.getText().toString());

                    startActivity(intent);

                } catch (Exception e) {
                    fDetailsBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Registers the activity log listener on this job's node, ordered by dateCreated. Each update
     * converts the children to a JSONArray, parses them with ActivityLogData.fromJson and installs
     * a fresh adapter on the RecyclerView.
     */
    private void getDataSet() {
        mActivityLogData = new ArrayList<>();
        final ArrayList<ActivityLogData> results=new ArrayList<>();
        activityLogQuery = mChild.orderByChild("dateCreated");
        activityLogListener = activityLogQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        JSONArray jsonArray = new JSONArray();
                        LinkedHashMap<String, Object> imagesHashMap = new LinkedHashMap<>();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            imagesHashMap.put(snapshot.getKey(), snapshot.getValue());
                        }
                        try {
                            JSONObject FootageDetailsJson = new JSONObject(imagesHashMap);
                            Iterator<String> iterator = FootageDetailsJson.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                jsonArray.put(FootageDetailsJson.get(key));
                            }
                            mActivityLogData = ActivityLogData.fromJson(jsonArray);
                            results.clear();
                            for (int i = 0; i < mActivityLogData.size(); i++) {
                                mActivityLogAdapter.notifyDataSetChanged();
                            }
                            // A new adapter is created on every update, so the one built in
                            // onCreateView is replaced after the first callback.
                            mActivityLogAdapter = new ActivityLogAdapter(getActivity(), mActivityLogData);
                            mRecyclerView.setAdapter(mActivityLogAdapter);
                            mActivityLogAdapter.notifyDataSetChanged();
                        } catch (Exception exc) {
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }

                });



    }


    /**
     * Parses an ISO-like timestamp and returns the same instant as MM/dd/yyyy in the default time
     * zone, for example "2020-03-05T14:07:09.123" gives "03/05/2020". parse reads from the start
     * and ignores trailing text such as a zone suffix, and a non-matching string returns null.
     */
    private String formatedDate(String isoDate){
        final String OLD_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
        final String NEW_FORMAT = "MM/dd/yyyy";
        String newDateString;

        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        Date d = null;
        try {
            d = sdf.parse(isoDate);
            sdf.applyPattern(NEW_FORMAT);
            newDateString = sdf.format(d);
            return  newDateString;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the map and, when coordinates are set, centres the camera on the job at zoom level 12
     * and drops a single marker there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Without either location permission the my-location layer is left untouched.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(false);
        }

        // For dropping a marker at a point on the Map
        if(GlobalData.lattitude !=null && GlobalData.longitude!=null) {
            LatLng jobPosition = new LatLng(GlobalData.lattitude, GlobalData.longitude);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(jobPosition, 12));

            mGoogleMap.addMarker(new MarkerOptions().position(jobPosition));
        }
    }



}
