/*
 * Runs the in-progress inspection form for one job. It either starts a blank, editable inspection
 * or loads an existing one from Firebase Realtime Database and shows it read-only until the edit
 * button is tapped. Data arrives from intent extras, from static fields of other screens and of
 * GlobalData and Global, and from Firebase listeners registered in onCreate that fill the shared
 * question lists, the image list and the form fields. Photos taken on other screens come back
 * through shared lists and are picked up in onResume. Submitting builds one JSON document, writes
 * it under inspections, may update the job's status, then queues S3 uploads, records each in the
 * local database and finishes.
 */
package com.belnelor.irestore.qamanager;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Editable;
import android.text.InputType;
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
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.Data.PreconstructionData;
import com.belnelor.irestore.qamanager.Data.ReadSubmitInspectCompainData;
import com.belnelor.irestore.qamanager.Data.ReadSubmitInspectQualityData;
import com.belnelor.irestore.qamanager.Data.SelectFilterValues;
import com.belnelor.irestore.qamanager.adapter.ComplaintQuestionAdapter;
import com.belnelor.irestore.qamanager.adapter.QualityQuestionAdapter;
import com.belnelor.irestore.qamanager.adapter.SelectedFilterValesAdapter;
import com.belnelor.irestore.qamanager.customui.NonScrollListView;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InProgressActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static URL parts held by this class. The image URLs written on submit are built from the
     * GlobalData fields of the same names instead, so changing these alone does not change what is
     * stored.
     */
    public static String AWS_URL = "https://irestore-qam-";
    public static String S3_URL = ".s3.amazonaws.com/";
    /**
     * Question lists shown when the screen opens without an inspection id; in that case they are
     * handed directly to the two adapters, so a caller starting a new inspection must fill them
     * first. For an existing inspection the adapters read GlobalData's submit lists instead.
     */
    public static ArrayList<PreconstructionData> preconstructionComplainDataArrayList;
    public static ArrayList<PreconstructionData> preconstructionQualityDataArrayList;
    TextView preConstructionTextView, targetedInspectTextView, postInspectTextView, inProgressTextView;
    ImageView images, camera_images, image1, image2, image3, image4, inspectionimage;
    /**
     * Key of the inspection being written: the intent's inspection id when editing, otherwise a
     * fresh INS_ id made in onCreate. It also prefixes every local database row created by the
     * upload methods, which ties those rows back to this inspection.
     */
    String ticketID = null;
    DatabaseHelper myDb;
    SharedPreferences sharedPref, sharedPreferencesTask;
    SharedPreferences.Editor editorTask;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    static boolean cameracliked = true;
    URL url, thumbnailUrl;
    Bitmap fulsizeImage;
    public Typeface typeFaceBook, typefaceMedium;
    AmazonS3 s3;
    TransferUtility transferUtility;
    /**
     * Rows of the task-observed dialog. They are rebuilt from the task preferences each time the
     * dialog opens or closes, and again during submit, which reads the selected flags from them.
     */
    ArrayList<SelectFilterValues> values;
    ArrayList<SelectFilterValues> contractorfirmname;
    String constructionType, time, address, name, save;
    ComplaintQuestionAdapter complaintQuestionAdapter;
    QualityQuestionAdapter qualityQuestionAdapter;
    String childworkorder;
    /**
     * True while the child work order checkbox is ticked. Submit writes prefix plus suffix only
     * when this is true, and N/A otherwise.
     */
    Boolean Childworkcheck = false;
    String crewLeaderString;
    /**
     * fieldType is either main or services and picks which task list the dialog and submit use;
     * contractorFirmSelected holds the firm name read from the stored inspection.
     */
    String contractorFirmSelected, fieldType = "main";
    public String contFirmSelected;
    /**
     * Free text typed for the Other task. It is static and reset to empty in onCreate, so it
     * outlives the dialog and is what submit sends as the Other task's comment.
     */
    static String textComments;
    /**
     * agencyId sent with the contractor firm on submit. It starts from the job's firm and is
     * replaced by a dialog pick or by the stored inspection's firm.
     */
    int selectedContractorFirmId;
    NonScrollListView complaintlistView;
    ListView qualitylistView;
    RelativeLayout taskObserved_layout;
    TextView editTitle, jobNumber;
    RelativeLayout contratorfirm_layout;
    TextView contractorFirmName, crewLeader;
    EditText crewLeaderEdit;
    RelativeLayout crewLeaderLayout;
    RelativeLayout workorderLayout, workorderLayoutFull;
    ProgressBar pBar;
    /**
     * Overlay shown over the form at start. It is hidden for a new inspection, for an existing one
     * by initialiseView, and again when edit mode starts.
     */
    FrameLayout mOverlay;
    String InspectionComment;
    private GoogleMap mGoogleMap;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    HorizontalScrollView horizontalScrollView;
    LinearLayout imageLayout;
    TextView mCommentText;
    TextView constructionTypeView;
    /**
     * Set once the quality adapter has been rebuilt over GlobalData's submit list after a photo
     * returns, so later photos only refresh it; createdOne plays the same part for the compliance
     * adapter.
     */
    boolean created;
    boolean createdOne = false;
    LinkedHashMap hashMap = new LinkedHashMap<>();
    /**
     * Null when the screen opens for a new inspection. Nearly every branch in onCreate, the
     * footage handler and submit splits on whether this is set.
     */
    private String inspectionId = null;
    /**
     * True once fields may be changed: from the start for a new inspection, or after the edit
     * button is tapped. The gallery and footage screens are opened in edit or view mode from this
     * flag.
     */
    boolean isEditable = false;
    /**
     * References and listeners are stored in pairs, so onDestroy, and the footage handler for its
     * own pair, can remove exactly what was added.
     */
    private DatabaseReference inspectionRef, imagesRef, taskObservedRef, complianceRef, qualityRef, footageRef;
    private ValueEventListener inspectionListener, imagesListener, taskObservedListener, footageListener, patchInfoListener;
    private ChildEventListener complianceListener, qualityListener;

    // Quality and compliance images to upload
    public List<File> quality_array = new ArrayList<File>();
    /**
     * Quality photos returned from the camera are appended in onResume, file and name at the same
     * index, and uploaded on submit; any completed quality transfer empties both lists.
     */
    public List<String> quality_array_names = new ArrayList<String>();
    /**
     * Compliance counterpart of the quality lists. The upload loop reads a file and its name by
     * the same index, so the two lists must stay the same length.
     */
    public List<File> compliance_array = new ArrayList<File>();
    public List<String> compliance_array_names = new ArrayList<String>();
    /**
     * Set to true once a submit has been assembled and reset to false on each open.
     */
    public static boolean fromInProSubmission;

    /**
     * Maps a question row position to the photo path or comment last returned for it, so a row
     * that gets a second photo keeps only the newest one.
     */
    LinkedHashMap<Integer, String> imageslist = new LinkedHashMap<>();
    LinkedHashMap<Integer, String> imagesCommentslist = new LinkedHashMap<>();
    LinkedHashMap<Integer, String> imageslistCompliance = new LinkedHashMap<>();
    LinkedHashMap<Integer, String> imagesCommentslistCompliance = new LinkedHashMap<>();

    TextView title, title_view, address_view, numberOfPhotos;
    ImageView notapplciable;
    /**
     * Email of the stored inspection's submitter; only that user can see the edit button.
     */
    String submitterEmail = "";
    /**
     * Empty for a new inspection. For an existing one it holds the stored creation time, so submit
     * keeps that instead of stamping a new one.
     */
    String dateCreated = "";
    /**
     * Row last picked in the contractor firm dialog, or -1 before any pick; that row is shown
     * ticked on the next opening.
     */
    int pos = -1;
    TextView childwork, mainwork, childworkNew;
    SegmentedGroup fieldTypeSegment;
    RadioButton mainBtn, servicesBtn;
    /**
     * Lets the firm matching contFirmSelected be ticked on the dialog's first opening only; after
     * that the tick follows pos.
     */
    boolean tickCheck = true;
    RelativeLayout footageDetails_layout;
    TextView taskObserved_name;
    ProgressBar footagePBar;
    ProgressBar progress1;
    /**
     * Only the first thumbnail that downloads is placed on the camera button; later downloads
     * leave the button image unchanged.
     */
    boolean firstImageDownloaded;

    /**
     * Sets up the screen in a fixed order. It clears shared state left by other screens, binds
     * views and handlers, reads the intent, then registers the Firebase listeners that fill the
     * form for an existing inspection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_progress);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        myDb = new DatabaseHelper(this);
        // These shared flags and lists are static, so they are reset here or the previous
        // inspection's values would carry into this one.
        Global.bitmapInspections = null;
        fromInProSubmission = false;
        GlobalData.qualityImagesEnabled = false;
        GlobalData.compliantImagesEnabled = false;
        GlobalData.fromTargated = false;

        //Clear the FootageDetailvalues

        FootageDetailActivity.resultsInPav.clear();
        FootageDetailActivity.comment = "";
        FootageDetailActivity.fromAddress = "";
        FootageDetailActivity.toAddress = "";
        FootageDetailActivity.footageInstalledLength = 0.00;
        FootageDetailActivity.offPavementLength = 0.00;
        FootageDetailActivity.offPavementWidth = 0.00;
        FootageDetailActivity.inPavementLength = 0.00;
        FootageDetailActivity.inPavementWidth = 0.00;
        FootageDetailActivity.existingPavingThickness = 0.00;
        FootageDetailActivity.contractorPavingThickness = 0.00;
        FootageDetailActivity.offPavementTrenchSquare = 0.00;
        FootageDetailActivity.inPavementTrenchSquare = 0.00;

        // A longitude of exactly 0.0 is taken as no job position. The call matters for its side
        // effect: calculateSquareRadius writes the box bounds for a distance of 55 into
        // JobListActivity's static fields.
        if (DetailViewActivity.jobLongitude != 0.0) {
            double distance_value = 55;
            double lat_jobDetail = DetailViewActivity.jobLatitude;
            double lon_jobDetail = DetailViewActivity.jobLongitude;

            double[] distance = calculateSquareRadius(lat_jobDetail, lon_jobDetail, distance_value);
        }

        typeFaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");

        // Account settings read all through the class: phone number, Firebase database name,
        // account key, bucket name, email, user id and names.
        sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        //for TaskObserved
        sharedPreferencesTask = this.getSharedPreferences(
                getString(R.string.preference_file_key_task), Context.MODE_PRIVATE);
        // Task selections are stored as booleans keyed taskObserved plus the task label. Clearing
        // them and the shared selection list on every open makes each inspection start with no
        // task picked; for an existing one the Firebase task listener refills them.
        editorTask = sharedPreferencesTask.edit();
        editorTask.clear().commit();
        FilterScreen.selectedTaskObserved.clear();
        textComments = "";

        // Must run before any Firebase listener fires, because the image and question handlers
        // call generatePresignedUrl on s3 and the upload methods use transferUtility.
        amazonS3Setup(this);
        if (Global.showInspections_images_array != null) {
            Global.showInspections_images_array.clear();
        }
        if (Global.showInspections_images_array_Gallery != null) {
            Global.showInspections_images_array_Gallery.clear();
        }

        isEditable = false;
        // Global.mInspectionCommentstatus decides whether onResume shows the shared comment text,
        // and it is switched on only in edit mode.
        Global.mInspectionCommentstatus = false;
        Global.mInspectionComment = "";
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fieldTypeSegment = findViewById(R.id.fieldTypeSegment);
        mainBtn = findViewById(R.id.type1);
        servicesBtn = findViewById(R.id.type2);

        editTitle = findViewById(R.id.edit_text);
        editTitle.setTypeface(typeFaceBook);

        numberOfPhotos = findViewById(R.id.textView2);
        numberOfPhotos.setTypeface(typeFaceBook);


        mOverlay = findViewById(R.id.frameoverlay);
        mOverlay.setVisibility(View.VISIBLE);

        images = findViewById(R.id.image);
        pBar = findViewById(R.id.progress);

        taskObserved_layout = findViewById(R.id.taskObserved_layout);

        footageDetails_layout = findViewById(R.id.footageDetails_layout);
        footageDetails_layout.setOnClickListener(this);
        footagePBar = findViewById(R.id.footagePBar);
        contratorfirm_layout = findViewById(R.id.firm_Layout);

        crewLeaderLayout = findViewById(R.id.crewleaderLayout);
        workorderLayout = findViewById(R.id.workorderLayout);
        workorderLayoutFull = findViewById(R.id.workOrderLayout);
        crewLeader = findViewById(R.id.crewLeader);
        crewLeaderEdit = findViewById(R.id.crewLeaderEdit);
        crewLeaderEdit.setTypeface(typeFaceBook);
        taskObserved_name = findViewById(R.id.taskObserved_name);
        mainwork = findViewById(R.id.mainwork);
        mainwork.setVisibility(View.GONE);
        childwork = findViewById(R.id.childwork);
        childworkNew = findViewById(R.id.childworknew);
        notapplciable = findViewById(R.id.naimage);
        progress1 = findViewById(R.id.progress1);
        contractorFirmName = findViewById(R.id.firm_name);
        // Tints the submit spinner's indeterminate drawable with this color by multiplying.
        int color = Color.parseColor("#26A69A");
        progress1.getIndeterminateDrawable()
                .setColorFilter(color, PorterDuff.Mode.MULTIPLY);


        // Random jobs have no work order section and other job types show it; with no job type the
        // layout keeps its XML visibility.
        if (GlobalData.jobType != null && !GlobalData.jobType.isEmpty()) {
            if (GlobalData.jobType.equalsIgnoreCase("Random")) {
                workorderLayoutFull.setVisibility(View.GONE);

            } else {
                workorderLayoutFull.setVisibility(RelativeLayout.VISIBLE);
            }
        }

        // Switching between main and services empties the task selection, the stored flags and the
        // label, because the two task lists differ: Tie-in LP, for example, exists only in the
        // main list.
        fieldTypeSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.type1:
                        fieldType = "main";

                        editorTask.clear().commit();
                        FilterScreen.selectedTaskObserved.clear();
                        taskObserved_name.setText("");
                        break;

                    case R.id.type2:

                        fieldType = "services";

                        editorTask.clear().commit();
                        FilterScreen.selectedTaskObserved.clear();
                        taskObserved_name.setText("");

                        break;

                }
            }
        });

        // The main work order line was hidden just above, so this text is set but not shown.
        mainwork.setText("Main Work Order :    " + GlobalData.workOrder);

        notapplciable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the child work order checkbox. Ticking shows the job number as prefix
                // and, when a stored order exists, the rest of it as suffix: job number 1234 with
                // stored order 123456 shows 1234 and 56. N/A, an empty order or an order equal to
                // the job number gives an empty suffix.
                if (Childworkcheck) {
                    notapplciable.setImageResource(R.drawable.chk_unselected);
                    childwork.setText("");
                    childworkNew.setText("");
                    Childworkcheck = false;
                } else {
                    notapplciable.setImageResource(R.drawable.chk_selected);
                    childwork.setText(DetailViewActivity.jobNum);

                    if (childworkorder != null) {

                        if (!childworkorder.equalsIgnoreCase("N/A") && !childworkorder.equalsIgnoreCase("")) {

                            if (!childworkorder.equalsIgnoreCase(DetailViewActivity.jobNum)) {

                                int length = DetailViewActivity.jobNum.length();

                                // The suffix starts right after the job number's length, so the
                                // stored order must begin with the job number and be at least as
                                // long as it.
                                childworkNew.setText(childworkorder.substring(length, childworkorder.length()));
                            } else {
                                childworkNew.setText("");
                            }

                        } else {

                            childworkNew.setText("");
                        }

                    } else {
                        childworkNew.setText("");
                    }

                    Childworkcheck = true;
                }
            }
        });

        // Relative Layout for showing Dialog
        workorderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suffix dialog opens only when the checkbox is ticked and the form is
                // editable. It receives the current prefix and suffix, so editing continues from
                // them.
                if (Childworkcheck && isEditable) {
                    ShowDialog("Child Work Order", "NUMERIC", childwork.getText().toString(), childworkNew.getText().toString());
                }
            }
        });

        // The firm starts as the job's firm from DetailViewActivity; for an existing inspection
        // the inspection listener replaces it with the stored one.
        contFirmSelected = DetailViewActivity.contFirm;
        selectedContractorFirmId = DetailViewActivity.contFirmId;
        contractorFirmName.setText(DetailViewActivity.contFirm);
        contratorfirm_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Full-screen dialog listing contractor firms. It reuses the task dialog layout
                // and only changes the title.
                final Dialog dialog = new Dialog(InProgressActivity.this, R.style.Theme_Dialog);

                LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater1.inflate(R.layout.taskobserved_dialog, null);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.setContentView(view);
                final ListView firmListView = dialog.findViewById(R.id.problemtypeList);
                final TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
                ProgressBar progressBar = dialog.findViewById(R.id.progress);

                // getContractors runs asynchronously and fills GlobalData.mContractorFirmList in
                // its callback. When the list is empty, this opening is built from the empty list
                // and the fetched firms appear on a later opening.
                if (GlobalData.mContractorFirmList.size() == 0) {
                    getContractors();
                }
                contractorfirmname = new ArrayList<SelectFilterValues>();
                ArrayList<ContractorFirmModelClass> List = GlobalData.mContractorFirmList;


                // Tick rule per row: the row at pos is ticked. Otherwise a row whose name equals
                // contFirmSelected, ignoring case, is ticked only while tickCheck is still true,
                // and the first such match turns tickCheck off for good.
                for (int i = 0; i < List.size(); i++) {
                    String names = List.get(i).firmName;
                    int id = List.get(i).firmId;

                    if (i == pos) {
                        contractorfirmname.add(new SelectFilterValues(names, id, true));

                    } else {

                        if (contFirmSelected != null && (contFirmSelected.equalsIgnoreCase(names))) {
                            if (tickCheck) {
                                contractorfirmname.add(new SelectFilterValues(names, id, true));
                                tickCheck = false;
                            } else {
                                contractorfirmname.add(new SelectFilterValues(names, id, false));
                            }


                        } else {
                            contractorFirmName.setHint("");
                            contractorfirmname.add(new SelectFilterValues(names, id, false));
                        }

                    }
                }

                SelectedFilterValesAdapter arrayAdapterOne = null;
                arrayAdapterOne = new SelectedFilterValesAdapter(contractorfirmname, InProgressActivity.this);
                firmListView.setAdapter(arrayAdapterOne);


                dialogTitle.setText("Contractor Firms");

                dialog.show();

                firmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // A pick closes the dialog and updates the label and the id sent on
                        // submit. pos remembers the row for the next opening, while
                        // contFirmSelected keeps its old value.
                        ArrayList<SelectFilterValues> selected = new ArrayList<>();
                        pos = position;
                        SelectFilterValues filterValues = (SelectFilterValues) firmListView.getItemAtPosition(position);
                        selected.add(filterValues);
                        dialog.cancel();

                        contractorFirmName.setText(selected.get(0).getName());
                        selectedContractorFirmId = selected.get(0).getId();

                    }
                });
            }
        });


        // Opens the task-observed dialog with the task list for the current field type. Each row
        // is ticked from the stored task flags, and a footer text box takes the Other task's
        // comment.
        taskObserved_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(InProgressActivity.this, R.style.Theme_Dialog);

                LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater1.inflate(R.layout.taskobserved_dialog, null);
                WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.setContentView(view);
                values = new ArrayList<>();

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View footer = inflater.inflate(R.layout.footer_layout, null, false);
                final ListView listView = dialog.findViewById(R.id.problemtypeList);
                final EditText otherText = footer.findViewById(R.id.comments);

                // If the comment box gains focus and has lost it 200 ms later, focus is requested
                // back once; a box that still has focus is left alone.
                otherText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(final View v, boolean hasFocus) {
                        if (hasFocus) {
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!v.hasFocus()) {
                                        v.requestFocus();
                                    }
                                }
                            }, 200);
                        }
                    }
                });

                values.clear();

                ArrayList<String> strList = new ArrayList<String>();

                // Other is the last label in both lists, and the row loop below depends on that
                // order.
                if (fieldType.equalsIgnoreCase("main")) {
                    strList.add("Corrosion jobs");
                    strList.add("Main install");
                    strList.add("Paving");
                    strList.add("Pigging");
                    strList.add("Purge in");
                    strList.add("Purge out");
                    strList.add("Tie-in LP");
                    strList.add("Tie-in HP");
                    strList.add("Other");
                } else {
                    strList.add("Corrosion jobs");
                    strList.add("Service install");
                    strList.add("Paving");
                    strList.add("Pigging");
                    strList.add("Purge in");
                    strList.add("Purge out");
                    strList.add("Other");
                }


                // Name and index are the same label, so stored keys and selections use the shown
                // text. A missing flag gives an unticked row with an empty comment. A ticked Other
                // gives a row carrying textComments and adds the footer. Any other stored flag
                // keeps its tick with a single-space comment. Earlier rows remove the footer and
                // only Other can add it, so Other, coming last, decides the footer.
                for (int i = 0; i < strList.size(); i++) {

                    String name = strList.get(i);
                    String index = strList.get(i);
                    Boolean isSelected = sharedPreferencesTask.getBoolean("taskObserved" + index, false);

                    if (sharedPreferencesTask.contains("taskObserved" + index)) {

                        if (index.equalsIgnoreCase("Other") && isSelected) {

                            listView.addFooterView(footer);
                            otherText.setText(textComments);

                            values.add(new SelectFilterValues(name, index, textComments, isSelected));


                        } else {
                            listView.removeFooterView(footer);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                            values.add(new SelectFilterValues(name, index, " ", isSelected));
                        }
                    } else {
                        listView.removeFooterView(footer);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                        values.add(new SelectFilterValues(name, index, "", false));
                    }

                }

                final SelectedFilterValesAdapter arrayAdapterOne = new SelectedFilterValesAdapter(values, InProgressActivity.this);

                // Copies the footer text into the static textComments on every change, so the
                // label, the Other entry on submit and the next dialog opening all see the latest
                // text.
                otherText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        textComments = otherText.getText().toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                listView.setAdapter(arrayAdapterOne);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // A tap flips the row, using the stored flag rather than the adapter's
                        // state to decide. Ticking stores true, adds the label to
                        // FilterScreen.selectedTaskObserved and, for Other, adds the footer box.
                        SelectFilterValues names = (SelectFilterValues) parent.getItemAtPosition(position);

                        ImageView chkbx = view.findViewById(R.id.chkMarkImage);

                        boolean sharedValues = sharedPreferencesTask.getBoolean("taskObserved" + names.getValue(), false);

                        if (!sharedValues) {

                            chkbx.setVisibility(View.VISIBLE);
                            arrayAdapterOne.getItem(position).setSelected(true);
                            arrayAdapterOne.notifyDataSetChanged();

                            editorTask.putBoolean("taskObserved" + names.getValue(), true);
                            editorTask.commit();

                            FilterScreen.selectedTaskObserved.add(names.getValue());


                            if (names.getName().equalsIgnoreCase("Other")) {
                                listView.addFooterView(footer);
                            }

                        } else {
                            // Unticking Other also hides the keyboard, removes the footer and
                            // empties textComments, so a later submit sends no comment for it.
                            if (names.getName().equalsIgnoreCase("Other")) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
                                listView.removeFooterView(footer);
                                textComments = "";

                            }

                            chkbx.setVisibility(View.GONE);
                            arrayAdapterOne.getItem(position).setSelected(false);
                            arrayAdapterOne.notifyDataSetChanged();

                            // Unticking removes the label from the shared selection list and
                            // stores false. The key stays present, so the row later takes the
                            // stored-flag branch with no tick.
                            FilterScreen.selectedTaskObserved.remove(names.getValue());


                            editorTask.putBoolean("taskObserved" + names.getValue(), false);
                            editorTask.apply();
                            editorTask.commit();
                        }

                    }
                });

                dialog.show();

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // Closing the dialog rebuilds the label from the shared list: the
                        // bracketed list text has [, ] and . turned into spaces, then Other is
                        // replaced by the typed comment when there is one. Selections Paving and
                        // Other with comment leak give " Paving, leak ", with a space at each end.
                        // An empty list leaves the label as it was.
                        if (FilterScreen.selectedTaskObserved != null && FilterScreen.selectedTaskObserved.size() != 0) {


                            if (!textComments.isEmpty()) {
                                taskObserved_name.setText(FilterScreen.selectedTaskObserved.toString().replaceAll("[\\[.\\]]", " ").replace("Other", textComments));
                            } else {
                                taskObserved_name.setText(FilterScreen.selectedTaskObserved.toString().replaceAll("[\\[.\\]]", " "));
                            }
                        }
                        // The rows are rebuilt by the same rules as on opening, so the footer and
                        // keyboard match the stored flags after the dialog closes.
                        values.clear();

                        ArrayList<String> strList1 = new ArrayList<String>();
                        if (fieldType.equalsIgnoreCase("main")) {
                            strList1.add("Corrosion jobs");
                            strList1.add("Main install");
                            strList1.add("Paving");
                            strList1.add("Pigging");
                            strList1.add("Purge in");
                            strList1.add("Purge out");
                            strList1.add("Tie-in LP");
                            strList1.add("Tie-in HP");
                            strList1.add("Other");
                        } else {
                            strList1.add("Corrosion jobs");
                            strList1.add("Service install");
                            strList1.add("Paving");
                            strList1.add("Pigging");
                            strList1.add("Purge in");
                            strList1.add("Purge out");
                            strList1.add("Other");
                        }

                        for (int i = 0; i < strList1.size(); i++) {

                            String index = strList1.get(i);
                            String name = strList1.get(i);
                            Boolean isSelected = sharedPreferencesTask.getBoolean("taskObserved" + index, false);

                            if (sharedPreferencesTask.contains("taskObserved" + index)) {

                                if (index.equalsIgnoreCase("Other") && isSelected) {

                                    listView.addFooterView(footer);
                                    otherText.setText(textComments);
                                    values.add(new SelectFilterValues(name, index, textComments, isSelected));


                                } else {
                                    listView.removeFooterView(footer);
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);

                                    values.add(new SelectFilterValues(name, index, " ", isSelected));
                                }
                            } else {
                                listView.removeFooterView(footer);
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);

                                values.add(new SelectFilterValues(name, index, "", false));
                            }

                        }

                    }
                });
            }
        });

        // Every input starts disabled. It is enabled further down for a new inspection, or by the
        // edit button for an existing one.
        crewLeaderEdit.setEnabled(false);
        notapplciable.setEnabled(false);
        taskObserved_layout.setEnabled(false);
        contratorfirm_layout.setEnabled(false);
        mainBtn.setEnabled(false);
        servicesBtn.setEnabled(false);
        // A true flag means no photo is waiting. onResume consumes a returned photo only when it
        // finds the flag false, and then sets it back to true.
        QualityQuestionAdapter.isAdapterPhotoClicked = true;
        ComplaintQuestionAdapter.isAdapterPhotoClickedCompliance = true;
        // These GlobalData values describe the question row a photo is taken for, with plain names
        // for quality and names ending in C for compliance; -1 and empty strings mean no row.
        GlobalData.displayName = "";
        GlobalData.name = "";
        GlobalData.displayOrder = -1;
        GlobalData.selectedPosition = -1;
        GlobalData.response = "";
        GlobalData.imagesComments = "";
        GlobalData.displayNameC = "";
        GlobalData.nameC = "";
        GlobalData.displayOrderC = -1;
        GlobalData.selectedPositionC = -1;
        GlobalData.responseC = "";
        GlobalData.imagesCommentsC = "";
        camera_images = findViewById(R.id.camera_images);
        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);

        //for comments in InprogressActivty
        imageLayout = findViewById(R.id.image_layout);
        mCommentText = findViewById(R.id.commenttext);

        // Comments are edited in CommentActivity and come back through Global.mInspectionComment,
        // which onResume puts into this text view in edit mode.
        mCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(InProgressActivity.this,
                        CommentActivity.class);

                startActivity(i);
            }
        });
        title_view = findViewById(R.id.pre_cons_textView1);
        address_view = findViewById(R.id.address_view1);
        jobNumber = findViewById(R.id.jobnumber);
        title_view.setText("In Progress Inspection");

        // A missing job number leaves just the label.
        if (DetailViewActivity.jobNum == null) {
            jobNumber.setText("Job Number:");
        } else {
            jobNumber.setText("Job Number: " + DetailViewActivity.jobNum);
        }

        address_view.setText("Job Name: " + GlobalData.jobName);
        inspectionimage = findViewById(R.id.inspectionimage);

        inspectionimage.setImageResource(R.drawable.ribbon_post);
        // The per-question photo and comment lists are emptied so onResume does not take a
        // leftover photo from another inspection for a new one.
        if (Global.images_array != null) {
            Global.images_array.clear();
        }
        if (Global.images_comment != null) {
            Global.images_comment.clear();
        }
        if (Global.images_comment_compliance != null) {
            Global.images_comment_compliance.clear();
        }
        if (Global.images_array_compliance != null) {
            Global.images_array_compliance.clear();
        }
        images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                images.setVisibility(View.GONE);
            }
        });
        // Tapping the camera button opens the image gallery when a bitmap or any listed image
        // exists, in edit mode when the form is editable and view mode otherwise. With no images
        // yet it opens the camera directly for inspection photos.
        camera_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Global.bitmapInspections != null) {

                    if (isEditable) {
                        Intent in = new Intent(InProgressActivity.this, ViewAllImagesActivity.class);
                        in.putExtra("isEditActive", true);
                        in.putExtra("quality", "");
                        Global.mImageInspections = true;
                        startActivity(in);
                    } else {
                        Intent in = new Intent(InProgressActivity.this, ViewImagesActivity.class);
                        in.putExtra("isEditActive", false);
                        in.putExtra("quality", "");
                        Global.mImageInspections = true;
                        startActivity(in);
                    }
                } else if (Global.showInspections_images_array.size() != 0) {
                    if (isEditable) {
                        Intent in = new Intent(InProgressActivity.this, ViewAllImagesActivity.class);
                        in.putExtra("isEditActive", true);
                        in.putExtra("quality", "");
                        Global.mImageInspections = true;
                        startActivity(in);
                    } else {
                        Intent in = new Intent(InProgressActivity.this, ViewImagesActivity.class);
                        in.putExtra("isEditActive", false);
                        in.putExtra("quality", "");
                        Global.mImageInspections = true;
                        startActivity(in);
                    }
                } else {
                    ReviewPhotosActivity.isNextClicked = true;
                    Intent myintent = new Intent(InProgressActivity.this,
                            AndroidCameraApi.class);
                    myintent.putExtra("quality", "");
                    myintent.putExtra("insPectionsImg", "insPectionsImg");
                    startActivity(myintent);
                }
            }
        });
        /*---------------------------------------------------------------------------------*/

        GlobalData.submitComplainDataArrayList = null;
        // Fresh lists for this screen: the Firebase question listeners append into them, the
        // adapters for an existing inspection read them, and submit serialises them.
        GlobalData.submitComplainDataArrayList = new ArrayList<ReadSubmitInspectCompainData>();
        GlobalData.submitQaulityDataArrayList = null;
        GlobalData.submitQaulityDataArrayList = new ArrayList<ReadSubmitInspectQualityData>();


        /*------------------------Get Data From detail activity----------------------------------------*/

        Bundle extras = getIntent().getExtras();
        // Without extras the screen keeps its read-only start. An absent inspectionID means a new
        // inspection, so everything is enabled and the button reads Submit. With an id, the two
        // image flags are set, which makes initialiseView hide the overlay.
        if (extras != null) {
            constructionType = extras.getString("ConstrustionType");
            address = extras.getString("adress");
            name = extras.getString("name");
            time = extras.getString("time");
            inspectionId = extras.getString("inspectionID");
            if (inspectionId == null) {
                mOverlay.setVisibility(View.GONE);
                childwork.setEnabled(false);
                crewLeaderEdit.setEnabled(true);
                taskObserved_layout.setEnabled(true);
                contratorfirm_layout.setEnabled(true);
                notapplciable.setEnabled(true);
                camera_images.setEnabled(true);
                mainBtn.setEnabled(true);
                servicesBtn.setEnabled(true);

                editTitle.setText("Submit");
                isEditable = true;

                Global.mInspectionCommentstatus = true;

            } else {
                GlobalData.qualityImagesEnabled = true;
                GlobalData.compliantImagesEnabled = true;
            }
        }

        // Must come after the overlay, the image flags and the view fields are set, and before the
        // question handling below, because it binds complaintlistView and qualitylistView, which
        // those handlers use.
        initialiseView();


        // A save extra relabels the button. Any label other than Submit makes the first tap switch
        // into edit mode instead of submitting.
        save = extras.getString("save");
        if (save != null) {
            editTitle.setText("Save");
        }
        // Current time
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        if (inspectionId == null) {
            // A new ticket id is "INS_" + stored phone number + the current date and time as
            // yyyyMMddHHmmss on a 24-hour clock. For example, a number 555 at 3:04:05 PM on
            // 2 Jan 2024 gives INS_555_20240102150405.
            ticketID = "INS_" + sharedPref.getString("phoneNumber", "") + "_" + sdf.format(new Date());
        } else {

            ticketID = inspectionId;
        }

        firebaseDatabase = FirebaseDatabase.getInstance();
        // Database root: the stored database name goes into the host and the account key becomes
        // the first path segment. Every read and write below is relative to this reference.
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));

        if (inspectionId != null && !inspectionId.isEmpty()) {

            // Compliance questions are read one child at a time. onChildAdded fires for each
            // question already stored and for any added later, and each call appends to
            // GlobalData.submitComplainDataArrayList.
            final DatabaseReference mquestionRefernece = databaseReference.child("inspections").child(inspectionId).child("complianceQuestions").child("questions");
            complaintQuestionAdapter = new ComplaintQuestionAdapter(this, R.layout.complaint_qes_item_view, null, GlobalData.submitComplainDataArrayList);
            complianceRef = mquestionRefernece;
            complianceListener = mquestionRefernece.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                    // Each child's fields are copied into an ordered map and turned into a
                    // JSONObject, so parseJason1 can read it with its usual key checks.
                    LinkedHashMap recordMap = new LinkedHashMap();
                    JSONArray jsonArray = new JSONArray();
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        String key = childSnapshot.getKey();

                        Object value = childSnapshot.getValue();

                        recordMap.put(key, value);
                    }

                    try {
                        JSONObject jsonobject = new JSONObject(recordMap);
                        ReadSubmitInspectCompainData model = new ReadSubmitInspectCompainData();
                        model = parseJason1(jsonobject);
                        GlobalData.submitComplainDataArrayList.add(model);
                        // The adapter was created over the same shared list and is set again for
                        // every added child, so the rows grow as questions arrive.
                        complaintlistView.setAdapter(complaintQuestionAdapter);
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
            // New inspection: the adapter shows the static preconstructionComplainDataArrayList.
            complaintQuestionAdapter = new ComplaintQuestionAdapter(this, R.layout.complaint_qes_item_view, preconstructionComplainDataArrayList, null);
            complaintlistView.setAdapter(complaintQuestionAdapter);
            complaintQuestionAdapter.notifyDataSetChanged();
        }

        if (inspectionId != null && !inspectionId.isEmpty()) {
            final DatabaseReference mquestionRefernece = databaseReference.child("inspections").child(inspectionId);
            inspectionRef = mquestionRefernece;
            // Runs on first attach and on every later change to the inspection, each time
            // refilling the firm, creation date, button visibility, crew leader, child work order,
            // field type and comment.
            inspectionListener = mquestionRefernece.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    submitterEmail = (String) dataSnapshot.child("submittedBy").child("email").getValue();
                    contractorFirmSelected = (String) dataSnapshot.child("contractorFirm").child("name").getValue();

                    if (contractorFirmSelected != null) {
                        contractorFirmName.setText(contractorFirmSelected);
                        contFirmSelected = contractorFirmSelected;
                        // agencyId is read through toString, so both numeric and text values
                        // parse; a stored firm name without an agencyId throws here.
                        selectedContractorFirmId = Integer.valueOf(dataSnapshot.child("contractorFirm").child("agencyId").getValue().toString());
                    } else {
                        contractorFirmName.setHint("");
                    }

                    dateCreated = (String) dataSnapshot.child("dateCreated").getValue();

                    // The button is hidden for completed jobs and from anyone but the submitter.
                    // For the submitter, days are compared in MM/dd/yyyy form: creation day plus
                    // three is checked against today. An inspection created on day 10 shows the
                    // button on days 10 to 13 and hides it from day 14.
                    if (GlobalData.jobStatus.equalsIgnoreCase("Completed")) {
                        editTitle.setVisibility(View.INVISIBLE);
                    } else {
                        if (!sharedPref.getString("emailAddress", "").equalsIgnoreCase(submitterEmail)) {
                            editTitle.setVisibility(View.INVISIBLE);
                        } else {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM/dd/yyyy");
                            Date date1 = null, date2 = null;

                            try {
                                String dateCreatedUTC = Global.convertDate(dateCreated);
                                date1 = simpleDateFormat.parse(dateCreatedUTC);
                                date2 = simpleDateFormat1.parse(simpleDateFormat1.format(new Date()));

                                Calendar c1 = Calendar.getInstance();
                                Calendar c2 = Calendar.getInstance();

                                c1.setTime(date1);
                                c1.add(Calendar.DAY_OF_MONTH, 3);
                                c2.setTime(date2);

                                // Compare Dates
                                if (c1.after(c2)) {
                                    editTitle.setVisibility(View.VISIBLE);
                                }

                                // Compare Dates
                                if (c1.before(c2)) {
                                    editTitle.setVisibility(View.INVISIBLE);
                                }

                                if (c1.equals(c2)) {
                                    editTitle.setVisibility(View.VISIBLE);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // A stored order other than N/A or empty ticks the checkbox and splits the
                    // order at the job number's length into prefix and suffix, as the checkbox
                    // handler does.
                    childworkorder = (String) dataSnapshot.child("childWorkOrder").getValue();
                    //for CrewLeader
                    crewLeaderString = (String) dataSnapshot.child("crewLeader").child("firstName").getValue();
                    fieldType = (String) dataSnapshot.child("fieldType").getValue();
                    if (crewLeaderString != null) {
                        crewLeaderEdit.setText(crewLeaderString);
                    }
                    if (childworkorder != null) {

                        if (childworkorder.equalsIgnoreCase("N/A") || childworkorder.equalsIgnoreCase("")) {

                            notapplciable.setImageResource(R.drawable.chk_unselected);
                            childwork.setText("");
                            Childworkcheck = false;
                        } else {
                            notapplciable.setImageResource(R.drawable.chk_selected);
                            childwork.setText(DetailViewActivity.jobNum);


                            if (DetailViewActivity.jobNum != null) {
                                int length = DetailViewActivity.jobNum.length();
                                childworkNew.setText(childworkorder.substring(length, childworkorder.length()));
                            }

                            Childworkcheck = true;
                        }
                    }

                    // Any stored value other than main, ignoring case, is treated as services, and
                    // a missing value means main. When this changes which button is checked, the
                    // segment listener above runs and clears the task flags, the selection list
                    // and the label.
                    if (fieldType != null) {
                        if (fieldType.equalsIgnoreCase("main")) {
                            mainBtn.setChecked(true);
                            fieldType = "main";
                            servicesBtn.setChecked(false);
                        } else {
                            mainBtn.setChecked(false);
                            fieldType = "services";
                            servicesBtn.setChecked(true);
                        }
                    } else {
                        mainBtn.setChecked(true);
                        fieldType = "main";
                        servicesBtn.setChecked(false);
                    }

                    //For InspectionComment
                    InspectionComment = (String) dataSnapshot.child("inspectionComment").getValue();

                    // Only a non-null stored comment replaces the shared comment. It is shown now,
                    // and by onResume again once edit mode is on.
                    if (InspectionComment != null) {
                        Global.mInspectionComment = InspectionComment;

                        mCommentText.setText(Global.mInspectionComment);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        if (inspectionId != null && !inspectionId.isEmpty()) {
            final DatabaseReference mquestionRefernece = databaseReference.child("inspections").child(inspectionId).child("images");
            imagesRef = mquestionRefernece;
            imagesListener = mquestionRefernece.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // This is a ValueEventListener, so every change to the images node runs the
                    // loop again; the "old" entries from the previous run are removed from
                    // showInspections_images_array first.
                    LinkedHashMap recordMap = new LinkedHashMap();
                    JSONArray jsonArray = new JSONArray();
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        String key = childSnapshot.getKey();


                        Object value = childSnapshot.getValue();

                        recordMap.put(key, value);
                    }
                    try {
                        for (Iterator<Images> it = Global.showInspections_images_array.iterator(); it.hasNext();) {
                            if ("old".equalsIgnoreCase(it.next().getType())) it.remove();
                        }
                        JSONObject jsonobject = new JSONObject(recordMap);


                        // Image entries are gathered in the order of their keys in the snapshot
                        // and then read by position.
                        Iterator<String> iter = jsonobject.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {

                                jsonArray.put(jsonobject.get(key));

                            } catch (JSONException e) {
                                // Something went wrong!
                            }
                        }

                        // The signed URLs made below expire 24 hours from this moment.
                        final Calendar c = Calendar.getInstance();
                        c.add(Calendar.HOUR, 24);
                        final Date timeRemaining = c.getTime();


                        // The count is the number of stored entries, not the number of thumbnails
                        // that download.
                        numberOfPhotos.setText(jsonArray.length() + " Photos");


                        for (int i = 0; i < jsonArray.length(); i++) {


                            // The S3 key is the last path segment of the stored original URL, so
                            // an original ending in inspections/IMG_7.png gives IMG_7.png.
                            String imgName = jsonArray.getJSONObject(i).getString("original").substring(jsonArray.getJSONObject(i).getString("original").lastIndexOf("/") + 1);


                            String date = "";
                            if (jsonArray.getJSONObject(i).has("dateUploaded"))
                                date = jsonArray.getJSONObject(i).getString("dateUploaded");


                            double lat = 0, lang = 0;
                            // Location is read only when it is a JSON object with a coordinates
                            // array. Coordinates are ordered longitude then latitude, so index 1
                            // is latitude and index 0 longitude. Missing parts leave both at 0,
                            // which submit's geo check treats as no location.
                            if (jsonArray.getJSONObject(i).has("location")) {


                                if (jsonArray.getJSONObject(i).get("location") instanceof JSONObject) {
                                    if (jsonArray.getJSONObject(i).has("location") && jsonArray.getJSONObject(i).getJSONObject("location").has("coordinates")) {
                                        if (jsonArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates") != null) {
                                            lat = jsonArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(1) != 0.0 ? jsonArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(1) : 0.0;
                                            lang = jsonArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(0) != 0.0 ? jsonArray.getJSONObject(i).getJSONObject("location").getJSONArray("coordinates").getDouble(0) : 0.0;
                                        }
                                    }
                                }

                            }

                            String nameKey = "", emailKey = "", phoneKey = "", positionKey = "", sourceKey = "";
                            int userKey = 0;

                            // Submitter details default to empty strings and userId 0; position
                            // falls back to role when position is absent.
                            if (jsonArray.getJSONObject(i).has("submittedBy")) {
                                nameKey = jsonArray.getJSONObject(i).getJSONObject("submittedBy").optString("name");
                                emailKey = jsonArray.getJSONObject(i).getJSONObject("submittedBy").optString("email");
                                phoneKey = jsonArray.getJSONObject(i).getJSONObject("submittedBy").optString("phone");
                                if (jsonArray.getJSONObject(i).getJSONObject("submittedBy").has("position")) {
                                    positionKey = jsonArray.getJSONObject(i).getJSONObject("submittedBy").getString("position");
                                } else if (jsonArray.getJSONObject(i).getJSONObject("submittedBy").has("role")) {
                                    positionKey = jsonArray.getJSONObject(i).getJSONObject("submittedBy").getString("role");
                                }
                                if (jsonArray.getJSONObject(i).getJSONObject("submittedBy").has("source")) {
                                    sourceKey = jsonArray.getJSONObject(i).getJSONObject("submittedBy").getString("source");
                                }
                                if (jsonArray.getJSONObject(i).getJSONObject("submittedBy").has("userId")) {
                                    userKey = jsonArray.getJSONObject(i).getJSONObject("submittedBy").getInt("userId");
                                }

                            }


                            // Path-style access puts the bucket in the path instead of the host.
                            // The full-size URL is signed against this account's folder in the
                            // bucket, and the thumbnail URL against the matching thumbnails
                            // bucket, both for the same key.
                            s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
                            url = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""), imgName, timeRemaining);

                            thumbnailUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "-thumbnails/" + sharedPref.getString("accountKey", ""), imgName, timeRemaining);
                            // Images loaded from Firebase are tagged "old", so setFileToUpload
                            // skips them and only "new" captures are uploaded again. A missing
                            // "comments" key gives "".
                            Global.showInspections_images_array.add(new Images(imgName, jsonArray.getJSONObject(i).getString("original"), thumbnailUrl.toString(), "old", false, jsonArray.getJSONObject(i).optString("comments").toString(), url.toString(), nameKey, emailKey, phoneKey, positionKey, sourceKey, userKey, date, lat, lang));

                            // Each stored image starts its own thumbnail download, and whichever
                            // download finishes first hides the spinner.
                            pBar.setVisibility(View.VISIBLE);
                            Global.mImageInspections = true;
                            DownloadImage task = new DownloadImage();
                            task.execute(thumbnailUrl.toString());

                        }

                    } catch (Exception e) {

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        // The same root reference is built again from the same preferences.
        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" + sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));

        if (inspectionId != null && !inspectionId.isEmpty()) {
            // The task hint is cleared for an existing inspection before its stored tasks are
            // read.
            taskObserved_name.setHint("");
            final DatabaseReference mquestionRefernece = databaseReference.child("inspections").child(inspectionId).child("taskObserved");
            taskObservedRef = mquestionRefernece;
            taskObservedListener = mquestionRefernece.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // The stored task list is turned into JSON with Gson and parsed as an array
                    // whose entries have displayName, name and comment. A node that does not
                    // convert to an array ends in the catch and sets nothing.
                    Gson gson = new Gson();
                    JSONArray jsonArray = new JSONArray();

                    if (dataSnapshot.getValue() != null) {
                        String json = gson.toJson(dataSnapshot.getValue());

                        Log.i("taskObserved", "onCreate: " + json);

                        try {
                            jsonArray = new JSONArray(json);

                            for (int i = 0; i < jsonArray.length(); i++) {


                                String names = jsonArray.getJSONObject(i).getString("displayName");

                                String index = jsonArray.getJSONObject(i).getString("name");

                                String comments = jsonArray.getJSONObject(i).getString("comment");

                                // Flags are stored under displayName, which is the key the task
                                // dialog and submit look up, so stored names must match the fixed
                                // labels exactly to show as ticked.
                                editorTask.putBoolean("taskObserved" + names, true);
                                editorTask.commit();

                                // Every entry overwrites textComments, so it ends with the last
                                // entry's comment: Paving followed by Other with comment leak
                                // leaves leak, but an entry after Other would replace it.
                                textComments = comments;

                                // Other is shown in the label by its comment text rather than by
                                // the word Other.
                                if (names.equalsIgnoreCase("Other")) {
                                    FilterScreen.selectedTaskObserved.add(textComments);
                                } else {
                                    FilterScreen.selectedTaskObserved.add(names);
                                }

                            }

                            if (FilterScreen.selectedTaskObserved != null) {
                                taskObserved_name.setText(FilterScreen.selectedTaskObserved.toString().replaceAll("[\\[.\\]]", " "));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        if (inspectionId != null && !inspectionId.isEmpty()) {
            // Quality questions follow the same per-child pattern as compliance, with the list
            // height recomputed after each row because the list is sized to its rows instead of
            // scrolling itself.
            qualityQuestionAdapter = new QualityQuestionAdapter(this, R.layout.quality_ques_item_view, null, GlobalData.submitQaulityDataArrayList);
            final DatabaseReference mquestionRefernece = databaseReference.child("inspections").child(inspectionId).child("qualityQuestions").child("questions");
            qualityRef = mquestionRefernece;
            qualityListener = mquestionRefernece.addChildEventListener(new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    LinkedHashMap recordMap = new LinkedHashMap();
                    JSONArray jsonArray = new JSONArray();
                    for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                        String key = childSnapshot.getKey();

                        Object value = childSnapshot.getValue();

                        recordMap.put(key, value);
                    }

                    try {
                        JSONObject jsonobject = new JSONObject(recordMap);

                        ReadSubmitInspectQualityData post = new ReadSubmitInspectQualityData();
                        post = parseJason(jsonobject);
                        GlobalData.submitQaulityDataArrayList.add(post);
                        qualitylistView.setAdapter(qualityQuestionAdapter);
                        qualityQuestionAdapter.notifyDataSetChanged();
                        justifyListViewHeightBasedOnChildren(qualitylistView);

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
            qualityQuestionAdapter = new QualityQuestionAdapter(this, R.layout.quality_ques_item_view, preconstructionQualityDataArrayList, null);
            qualitylistView.setAdapter(qualityQuestionAdapter);
            qualityQuestionAdapter.notifyDataSetChanged();
            justifyListViewHeightBasedOnChildren(qualitylistView);
        }
    }

    /**
     * Reads one quality question into a model. Only the first entry of images is used: its
     * original URL is kept, a thumbnail URL signed for 24 hours becomes url, and its comments are
     * read. A single space marks no image or missing text, which submit checks before writing an
     * images entry; displayOrder defaults to 0. A JSON error returns the model with whatever was
     * set before it.
     */
    private ReadSubmitInspectQualityData parseJason(JSONObject object) {
        ReadSubmitInspectQualityData data = new ReadSubmitInspectQualityData();
        try {
            String url = " ";
            String orginal_urlUrl = " ";
            String comments = " ";


            if (object.has("images") && object.getJSONArray("images") != null) {
                JSONObject obj = object.getJSONArray("images").getJSONObject(0);

                if (obj.has("original")) {
                    orginal_urlUrl = obj.getString("original");
                    String imgName = obj.getString("original").substring(obj.getString("original").lastIndexOf("/") + 1);


                    s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
                    final java.util.Calendar c = java.util.Calendar.getInstance();
                    c.add(Calendar.HOUR, 24);
                    final Date timeRemaining = c.getTime();
                    URL s3ImageUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "-thumbnails/" + sharedPref.getString("accountKey", ""), imgName, timeRemaining);
                    url = s3ImageUrl.toString();
                    comments = obj.optString("comments");

                }
            }
            data.setOrginal_urlUrl(orginal_urlUrl);
            data.setImageComments(comments);
            data.setUrl(url);


            data.setDisplayName(object.has("displayName") ? object.getString("displayName") : " ");
            data.setReponse(object.has("response") ? object.getString("response") : " ");
            data.setDisplayorder(object.has("displayOrder") ? object.getInt("displayOrder") : 0);
            data.setName(object.has("name") ? object.getString("name") : " ");
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Compliance counterpart of parseJason, with the same defaults and image handling; only the
     * model's setter names differ.
     */
    private ReadSubmitInspectCompainData parseJason1(JSONObject object) {
        ReadSubmitInspectCompainData data = new ReadSubmitInspectCompainData();
        try {
            String url = " ";
            String orginal_urlUrl = " ";
            String comments = " ";


            if (object.has("images") && object.getJSONArray("images") != null) {
                JSONObject obj = object.getJSONArray("images").getJSONObject(0);


                if (obj.has("original")) {
                    orginal_urlUrl = obj.getString("original");
                    String imgName = obj.getString("original").substring(obj.getString("original").lastIndexOf("/") + 1);


                    s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
                    final java.util.Calendar c = java.util.Calendar.getInstance();
                    c.add(Calendar.HOUR, 24);
                    final Date timeRemaining = c.getTime();
                    URL s3ImageUrl = s3.generatePresignedUrl(sharedPref.getString("s3Bucket", "") + "-thumbnails/" + sharedPref.getString("accountKey", ""), imgName, timeRemaining);
                    url = s3ImageUrl.toString();
                    comments = obj.optString("comments");

                }
            }
            data.setOrginal_url(orginal_urlUrl);
            data.setImageComments(comments);
            data.setUrl(url);


            data.setDisplayName(object.has("displayName") ? object.getString("displayName") : " ");
            data.setReponse(object.has("response") ? object.getString("response") : " ");
            data.setDisplayOrder(object.has("displayOrder") ? object.getInt("displayOrder") : 0);
            data.setName(object.has("name") ? object.getString("name") : " ");
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Sets a list's height to the sum of its measured rows, the dividers between them and one more
     * row. Three rows of 100 px with 2 px dividers give 300 + 2 × 2 + 100 = 404 px. Rows are
     * measured with no size limit.
     */
    public static void justifyListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        int lastItemHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
            lastItemHeight = view.getMeasuredHeight();
        }

        // One extra row height is added on top of all rows and dividers
        ViewGroup.LayoutParams param = listView.getLayoutParams();
        param.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1) + lastItemHeight);
        listView.setLayoutParams(param);
        listView.requestLayout();
    }

    /**
     * Binds the two question lists and the submit button. onCreate calls it before any adapter is
     * attached, so the height pass here finds no adapter and returns.
     */
    private void initialiseView() {
        if (GlobalData.qualityImagesEnabled || GlobalData.compliantImagesEnabled) {
            mOverlay.setVisibility(View.GONE);
        }
        title = findViewById(R.id.title);
        title.setTypeface(typeFaceBook);

        constructionTypeView = findViewById(R.id.cons_type);

        complaintlistView = (NonScrollListView) findViewById(R.id.complain_list_view);

        qualitylistView = findViewById(R.id.quality_list_view);
        qualitylistView.setVisibility(View.VISIBLE);

        qualitylistView.setScrollContainer(false);
        justifyListViewHeightBasedOnChildren(qualitylistView);


        if (save != null) {

            editTitle.setText("Save");


        }
        // When labelled Submit, the button submits. Otherwise it switches an existing inspection
        // into edit mode: it relabels itself Submit, enables the inputs, hides the overlay, turns
        // on comment display, sets both image flags false and refreshes both adapters.
        editTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editTitle.getText().toString().equalsIgnoreCase("Submit")) {
                    progress1.setVisibility(View.VISIBLE);
                    submitInProgressConstructionInspection();
                } else {
                    editTitle.setText("Submit");
                    childwork.setEnabled(false);
                    crewLeaderEdit.setEnabled(true);
                    notapplciable.setEnabled(true);
                    taskObserved_layout.setEnabled(true);
                    contratorfirm_layout.setEnabled(true);
                    mainBtn.setEnabled(true);
                    servicesBtn.setEnabled(true);
                    mOverlay.setVisibility(View.GONE);
                    camera_images.setEnabled(true);
                    isEditable = true;
                    GlobalData.qualityImagesEnabled = false;
                    GlobalData.compliantImagesEnabled = false;
                    Global.mInspectionCommentstatus = true;
                    qualityQuestionAdapter.notifyDataSetChanged();
                    complaintQuestionAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Runs on return from the camera, gallery, comment and footage screens and takes what they
     * left in the shared lists. The footage tap listener is restored here because a footage tap
     * removes it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        footagePBar.setVisibility(View.GONE);
        footageDetails_layout.setOnClickListener(this);

        //For InspectionsImages


        if (Global.mInspectionCommentstatus) {
            // The shared comment is shown only in edit mode.
            if (Global.mInspectionComment != null || !Global.mInspectionComment.trim().isEmpty()) {
                mCommentText.setText(Global.mInspectionComment);
            }
        }


        // The camera button shows the last image when it is a new capture whose file still exists,
        // and the photo count then covers stored and new images. An empty list resets the icon and
        // the count.
        if (Global.showInspections_images_array != null && Global.showInspections_images_array.size() > 0) {
            if (Global.showInspections_images_array.get(Global.showInspections_images_array.size() - 1).getType().equalsIgnoreCase("new")) {

                File myFile = new File(Global.showInspections_images_array.get(Global.showInspections_images_array.size() - 1).getImageUrl());
                if (myFile.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath());
                    camera_images.setImageBitmap(myBitmap);
                }

                numberOfPhotos.setText(Global.showInspections_images_array.size() + " Photos");
            }
        } else {
            camera_images.setImageResource(R.mipmap.camera);
            numberOfPhotos.setText("0 Photos");
        }

        //Quality Question Layout
        if (QualityQuestionAdapter.isAdapterPhotoClicked == false) {
            QualityQuestionAdapter.isAdapterPhotoClicked = true;
            int listSize = Global.images_array.size();
            try {

                imagesCommentslist.put(GlobalData.selectedPosition, Global.images_comment.get(listSize - 1).toString());
                imageslist.put(GlobalData.selectedPosition, Global.images_array.get(listSize - 1).toString());
                quality_array.add(Global.images_array.get(listSize - 1));
                quality_array_names.add(Global.images_array.get(listSize - 1).getName());

                final File file = new File(imageslist.get(GlobalData.selectedPosition).toString());

                GlobalData.submitQaulityDataArrayList.set(GlobalData.selectedPosition, new ReadSubmitInspectQualityData(GlobalData.displayName, GlobalData.name, GlobalData.response, file + "", file + "", GlobalData.displayOrder, imagesCommentslist.get(GlobalData.selectedPosition).toString()));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        qualityQuestionAdapter.clear();
                        // created makes the adapter replacement happen once, and later photos only
                        // refresh it.
                        synchronized (qualityQuestionAdapter) {
                            if (!created) {
                                qualityQuestionAdapter = new QualityQuestionAdapter(InProgressActivity.this, R.layout.quality_ques_item_view, null, GlobalData.submitQaulityDataArrayList);
                                qualitylistView.setAdapter(qualityQuestionAdapter);
                                created = true;
                            }
                            qualityQuestionAdapter.notifyDataSetChanged();
                        }
                    }
                });
                Global.images_array.remove(listSize - 1);
                Global.images_comment.remove(listSize - 1);
                GlobalData.mCamaeraImage = false;
            } catch (IndexOutOfBoundsException e) {
            }

        }
        //Complaince Question Layout
        if (ComplaintQuestionAdapter.isAdapterPhotoClickedCompliance == false) {
            // Same hand-off for compliance photos at selectedPositionC. Unlike quality, the row
            // keeps its existing response and name, and only the display name, order, photo and
            // comment are replaced.
            ComplaintQuestionAdapter.isAdapterPhotoClickedCompliance = true;
            int listSize = Global.images_array_compliance.size();

            try {

                if (Global.images_comment_compliance.get(listSize - 1) != null) {
                    imagesCommentslistCompliance.put(GlobalData.selectedPositionC, Global.images_comment_compliance.get(listSize - 1).toString());
                }
                imageslistCompliance.put(GlobalData.selectedPositionC, Global.images_array_compliance.get(listSize - 1).toString());
                compliance_array.add(Global.images_array_compliance.get(listSize - 1));
                compliance_array_names.add(Global.images_array_compliance.get(listSize - 1).getName());

                final File file = new File(imageslistCompliance.get(GlobalData.selectedPositionC).toString());


                GlobalData.submitComplainDataArrayList.set(GlobalData.selectedPositionC, new ReadSubmitInspectCompainData(GlobalData.displayNameC, GlobalData.submitComplainDataArrayList.get(GlobalData.selectedPositionC).getReponse(), GlobalData.submitComplainDataArrayList.get(GlobalData.selectedPositionC).getName(), GlobalData.displayOrderC, file + "", file + "", imagesCommentslistCompliance.get(GlobalData.selectedPositionC).toString()));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        complaintQuestionAdapter.clear();
                        synchronized (complaintQuestionAdapter) {
                            if (!createdOne) {
                                complaintQuestionAdapter = new ComplaintQuestionAdapter(InProgressActivity.this, R.layout.complaint_qes_item_view, null, GlobalData.submitComplainDataArrayList);
                                complaintlistView.setAdapter(complaintQuestionAdapter);
                                createdOne = true;
                            }

                            complaintQuestionAdapter.notifyDataSetChanged();
                        }
                    }
                });
                Global.images_comment_compliance.remove(listSize - 1);
                Global.images_array_compliance.remove(listSize - 1);
                GlobalData.mCamaeraImageCompliance = false;

            } catch (IndexOutOfBoundsException ex) {
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Removes every Firebase listener this screen added, so none keeps writing into views or
     * static fields after the screen is gone.
     */
    @Override
    public void onDestroy() {
        if (inspectionRef != null && inspectionListener != null) {
            inspectionRef.removeEventListener(inspectionListener);
        }
        if (imagesRef != null && imagesListener != null) {
            imagesRef.removeEventListener(imagesListener);
        }
        if (taskObservedRef != null && taskObservedListener != null) {
            taskObservedRef.removeEventListener(taskObservedListener);
        }
        if (complianceRef != null && complianceListener != null) {
            complianceRef.removeEventListener(complianceListener);
        }
        if (qualityRef != null && qualityListener != null) {
            qualityRef.removeEventListener(qualityListener);
        }
        if (footageRef != null && footageListener != null) {
            footageRef.removeEventListener(footageListener);
            footageRef.child("patchInfo").removeEventListener(patchInfoListener);
        }
        super.onDestroy();
    }

    /**
     * Builds the whole inspection as one JSONObject whose keys become the stored fields and
     * converts it to a map. Then, depending on whether any image has a location and on the job
     * type and status, it writes the map and shows the follow-up dialogs. Every path that writes
     * ends in the three upload methods and finish.
     */
    private void submitInProgressConstructionInspection() {
        JSONObject finalInspectionObject = new JSONObject();
        JSONObject qualityObject = null;
        JSONObject qualityQuestion = null;

        try {
            // Both address fields take the same stored address text, and the country short name is
            // a fixed value.
            JSONObject Address = new JSONObject();
            Address.put("userAddress", GlobalData.addressString);
            Address.put("resolvedAddress", GlobalData.addressString);
            Address.put("zipcode", GlobalData.zipCode);
            Address.put("subLocality", GlobalData.subLocality);
            Address.put("city", GlobalData.city);
            Address.put("state", GlobalData.state);
            Address.put("country", GlobalData.country);
            Address.put("countryShortName", "IN");
            finalInspectionObject.put("address", Address);

            JSONObject ComplianceQuestionsObject = new JSONObject();
            Log.d("inspectfire", "submitInProgressConstructionInspection: ");
            JSONObject qestionsObject = null;
            JSONArray questionsArray = new JSONArray();

            // For each compliance answer, an images entry is written only when url is neither null
            // nor the single-space marker. An original already containing the bucket name is kept.
            // Otherwise, as for a path set by a returned photo in onResume, only the file name is
            // kept, under the bucket and account folder built from GlobalData's URL parts,
            // matching the key setImageToUploadCompliance uploads under.
            for (int i = 0; i < GlobalData.submitComplainDataArrayList.size(); i++) {
                qestionsObject = new JSONObject();

                try {
                    qestionsObject.put("displayName", GlobalData.submitComplainDataArrayList.get(i).getDisplayName().toString());
                    qestionsObject.put("response", GlobalData.submitComplainDataArrayList.get(i).getResponse().toString());
                    qestionsObject.put("name", GlobalData.submitComplainDataArrayList.get(i).getName().toString());


                    if (GlobalData.submitComplainDataArrayList.get(i).getUrl() != null && !GlobalData.submitComplainDataArrayList.get(i).getUrl().equalsIgnoreCase(" ")) {
                        String orginal_urlUrl;
                        String ImageComments;
                        if (GlobalData.submitComplainDataArrayList.get(i).getOrginal_url().contains(sharedPref.getString("s3Bucket", ""))) {
                            orginal_urlUrl = GlobalData.submitComplainDataArrayList.get(i).getOrginal_url();
                            Log.d("checkuplaod", "submitInProgressConstructionInspection: " + orginal_urlUrl);
                            ImageComments = GlobalData.submitComplainDataArrayList.get(i).getImageComments();
                        } else {
                            orginal_urlUrl = GlobalData.submitComplainDataArrayList.get(i).getOrginal_url();
                            Log.d("checkuplaod", "submitInProgressConstructionInspection: " + orginal_urlUrl);
                            orginal_urlUrl = GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + GlobalData.S3_URL + sharedPref.getString("accountKey", "") + "/" + orginal_urlUrl.substring(orginal_urlUrl.lastIndexOf("/") + 1);
                            ImageComments = GlobalData.submitComplainDataArrayList.get(i).getImageComments();
                            Log.d("checkuplaod", "submitInProgressConstructionInspection: " + orginal_urlUrl);
                        }

                        JSONObject imageObject = new JSONObject();
                        imageObject.put("comments", ImageComments);
                        imageObject.put("original", orginal_urlUrl);
                        JSONArray imageArray = new JSONArray();
                        imageArray.put(0, imageObject);

                        qestionsObject.put("images", imageArray);
                    }
                    if (preconstructionComplainDataArrayList != null && preconstructionComplainDataArrayList.size() > 0) {
                        questionsArray.put(i, qestionsObject);
                    } else {
                        questionsArray.put(i, qestionsObject);
                    }


                } catch (Exception e) {
                }
            }
            ComplianceQuestionsObject.put("displayName", "Compliance Questions");
            ComplianceQuestionsObject.put("questions", questionsArray);
            finalInspectionObject.put("complianceQuestions", ComplianceQuestionsObject);
            // One timestamp serves as modified and display time, and as creation time for a new
            // inspection.
            String time2 = GlobalData.returnISO();
            Log.d("timezonecheck", "complianceQuestions: " + ComplianceQuestionsObject);


            if (dateCreated.isEmpty()) {
                finalInspectionObject.put("dateCreated", time2);
            } else {

                finalInspectionObject.put("dateCreated", dateCreated);
            }
            finalInspectionObject.put("dateModified", time2);
            finalInspectionObject.put("displayTimestamp", time2);


            // Only the crew leader's first name comes from the form; the other fields are fixed
            // empty values and userId 0.
            JSONObject crewLead = new JSONObject();
            crewLead.put("firstName", crewLeaderEdit.getText().toString());
            crewLead.put("email", "");
            crewLead.put("lastName", "");
            crewLead.put("phone", "");
            crewLead.put("userId", 0);

            finalInspectionObject.put("crewLeader", crewLead);

            JSONObject imagesobj = null;
            JSONObject locationobj = null;
            JSONArray imageCoordinatesArray = null;
            JSONObject submittedBysub = null;

            JSONArray images = new JSONArray();
            // Every listed image, stored or new, is written with its submitter, upload date,
            // comment and location, coordinates longitude first to match how the image listener
            // reads them. The original URL is always rebuilt from the file name, so a new image's
            // file name must equal the key setFileToUpload uploads it under.
            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {
                imagesobj = new JSONObject();

                locationobj = new JSONObject();
                locationobj.put("type", "Point");
                imageCoordinatesArray = new JSONArray();

                submittedBysub = new JSONObject();
                submittedBysub.put("email", Global.showInspections_images_array.get(i).getEmail());
                String emailId = sharedPref.getString("emailAddress", "");
                submittedBysub.put("name", Global.showInspections_images_array.get(i).getName());
                submittedBysub.put("phone", Global.showInspections_images_array.get(i).getPhone());
                submittedBysub.put("position", Global.showInspections_images_array.get(i).getPosition());
                submittedBysub.put("source", Global.showInspections_images_array.get(i).getSource());
                submittedBysub.put("userId", Global.showInspections_images_array.get(i).getUserId());

                String original_url = Global.showInspections_images_array.get(i).getImageUrl().toString();

                if (Global.showInspections_images_array.get(i).getComments() != null)
                    imagesobj.put("comments", Global.showInspections_images_array.get(i).getComments().toString());
                else
                    imagesobj.put("comments", "");

                imagesobj.put("dateUploaded", Global.showInspections_images_array.get(i).getDate().toString());
                imagesobj.put("submittedBy", submittedBysub);

                imageCoordinatesArray.put(0, Global.showInspections_images_array.get(i).getLongitude());
                imageCoordinatesArray.put(1, Global.showInspections_images_array.get(i).getLattitude());

                locationobj.put("coordinates", imageCoordinatesArray);
                imagesobj.put("location", locationobj);

                imagesobj.put("original", GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + GlobalData.S3_URL + sharedPref.getString("accountKey", "") + "/" + original_url.substring(original_url.lastIndexOf("/") + 1));

                images.put(i, imagesobj);
            }

            finalInspectionObject.put("images", images);

            // The stored child work order is prefix plus suffix when ticked and not empty, and N/A
            // otherwise; 1234 and 56 give 123456.
            if (Childworkcheck) {

                if (!(childwork.getText() + childworkNew.getText().toString()).isEmpty()) {
                    finalInspectionObject.put("childWorkOrder", childwork.getText() + childworkNew.getText().toString());

                } else {
                    finalInspectionObject.put("childWorkOrder", "N/A");
                }

            } else {
                finalInspectionObject.put("childWorkOrder", "N/A");
            }

            // The id written inside the document is the same ticketID used as the database key for
            // a new inspection.
            finalInspectionObject.put("inspectionId", ticketID);
            //For Inspections Comment
            finalInspectionObject.put("inspectionComment", Global.mInspectionComment);

            finalInspectionObject.put("inspectionType", "inProgress");
            finalInspectionObject.put("isActive", true);
            finalInspectionObject.put("jobId", GlobalData.jobID);

            finalInspectionObject.put("schemaVersion", "1.0.0");
            JSONObject Location = null;
            JSONArray locationArray = null;

            Location = new JSONObject();
            Location.put("type", "Point");
            locationArray = new JSONArray();

            // Without a current location the inspection's own point is [0, 0].
            if (Global.currentLocation != null) {
                locationArray.put(0, Global.currentLocation.getLongitude());
                locationArray.put(1, Global.currentLocation.getLatitude());
            } else {

                locationArray.put(0, 0);
                locationArray.put(1, 0);
            }
            Location.put("coordinates", locationArray);
            finalInspectionObject.put("loc", Location);

            qualityObject = new JSONObject();
            JSONObject questionsObject = null;
            JSONArray questionsArray1 = new JSONArray();

            // At most the first six quality answers are written, so a list of eight sends rows 0
            // to 5.
            int size = 0;
            if (GlobalData.submitQaulityDataArrayList.size() > 6) {
                size = 6;
            } else {
                size = GlobalData.submitQaulityDataArrayList.size();
            }

            for (int i = 0; i < size; i++) {
                questionsObject = new JSONObject();
                Boolean value = false;
                String Response = null;

                // A null or single-space response becomes the marker. A response containing a dot
                // is cut before the first dot, so 3.0 becomes 3 and 4.5 becomes 4.
                if (GlobalData.submitQaulityDataArrayList.get(i).getReponse() != null && !GlobalData.submitQaulityDataArrayList.get(i).getReponse().equalsIgnoreCase(" ")) {

                    Response = GlobalData.submitQaulityDataArrayList.get(i).getReponse();
                } else {
                    Response = " ";
                }

                questionsObject.put("comments", " ");

                if (GlobalData.submitQaulityDataArrayList.get(i).getDisplayName() != null) {
                    questionsObject.put("displayName", GlobalData.submitQaulityDataArrayList.get(i).getDisplayName().toString());
                } else {
                    questionsObject.put("displayName", " ");
                }
                // displayOrder is left out when it is 0, which is also parseJason's default.
                if (GlobalData.submitQaulityDataArrayList.get(i).getDisplayorder() != 0) {
                    questionsObject.put("displayOrder", GlobalData.submitQaulityDataArrayList.get(i).getDisplayorder());
                }


                // Quality images follow the same URL rule as compliance, matching the key
                // setImageToUpload uploads under.
                if (GlobalData.submitQaulityDataArrayList.get(i).getUrl() != null && !GlobalData.submitQaulityDataArrayList.get(i).getUrl().equalsIgnoreCase(" ")) {
                    String orginal_urlUrl;
                    String ImageComments;
                    if (GlobalData.submitQaulityDataArrayList.get(i).getOrginal_urltUrl().contains(sharedPref.getString("s3Bucket", ""))) {
                        orginal_urlUrl = GlobalData.submitQaulityDataArrayList.get(i).getOrginal_urltUrl();
                        ImageComments = GlobalData.submitQaulityDataArrayList.get(i).getImageComments();
                        Log.d("checkuplaod", "submitInProgressConstructionInspection: " + orginal_urlUrl);
                    } else {
                        orginal_urlUrl = GlobalData.submitQaulityDataArrayList.get(i).getOrginal_urltUrl();
                        orginal_urlUrl = GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + GlobalData.S3_URL + sharedPref.getString("accountKey", "") + "/" + orginal_urlUrl.substring(orginal_urlUrl.lastIndexOf("/") + 1);
                        ImageComments = GlobalData.submitQaulityDataArrayList.get(i).getImageComments();
                    }

                    JSONObject imageObject = new JSONObject();
                    imageObject.put("comments", ImageComments);
                    imageObject.put("original", orginal_urlUrl);
                    JSONArray imageArray = new JSONArray();
                    imageArray.put(0, imageObject);

                    questionsObject.put("images", imageArray);
                }

                // isApplicable is written as false for every quality question.
                questionsObject.put("isApplicable", value);
                if (Response != null) {
                    if (!Response.trim().isEmpty()) {
                        if (Response.toString().contains(".")) {

                            String res = Response.substring(0, Response.indexOf("."));

                            questionsObject.put("response", res);
                        } else {
                            questionsObject.put("response", Response);
                        }
                    } else {

                        questionsObject.put("response", Response);
                    }

                }
                if (GlobalData.submitQaulityDataArrayList.get(i).getName() != null) {
                    questionsObject.put("name", GlobalData.submitQaulityDataArrayList.get(i).getName().toString());
                } else {
                    questionsObject.put("name", " ");
                }

                questionsArray1.put(i, questionsObject);
            }
            qualityObject.put("displayName", "Quality Questions");
            qualityObject.put("questions", questionsArray1);

            finalInspectionObject.put("qualityQuestions", qualityObject);


            // The current user is written as both submitter and updater, and userId is parsed from
            // the stored text.
            JSONObject submittedBy = new JSONObject();
            submittedBy.put("email", sharedPref.getString("emailAddress", ""));
            submittedBy.put("image", "");
            String emailId = sharedPref.getString("emailAddress", "");
            Log.d("inspectfire", "submitInProgressConstructionInspection:email " + emailId);
            int index = emailId.indexOf("@");
            String name1 = index < 0 ? emailId : emailId.substring(0, index);
            submittedBy.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
            submittedBy.put("phone", sharedPref.getString("phoneNumber", ""));
            submittedBy.put("position", GlobalData.mRole);
            submittedBy.put("source", "ANDROID");
            submittedBy.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));
            finalInspectionObject.put("submittedBy", submittedBy);
            finalInspectionObject.put("updatedBy", submittedBy);

            finalInspectionObject.put("version", 1);

            JSONObject taskObserved;
            JSONArray taskObservedArray = new JSONArray();
            // The task list is rebuilt from the stored flags for the current field type, and only
            // ticked rows are written, with name and displayName both set to the label. A ticked
            // Other carries textComments, and other ticked rows a single space. With nothing
            // ticked, the taskObserved key is left out.
            if (FilterScreen.selectedTaskObserved != null) {


                values = new ArrayList<>();

                ArrayList<String> strList1 = new ArrayList<String>();
                if (fieldType.equalsIgnoreCase("main")) {
                    strList1.add("Corrosion jobs");
                    strList1.add("Main install");
                    strList1.add("Paving");
                    strList1.add("Pigging");
                    strList1.add("Purge in");
                    strList1.add("Purge out");
                    strList1.add("Tie-in LP");
                    strList1.add("Tie-in HP");
                    strList1.add("Other");
                } else {
                    strList1.add("Corrosion jobs");
                    strList1.add("Service install");
                    strList1.add("Paving");
                    strList1.add("Pigging");
                    strList1.add("Purge in");
                    strList1.add("Purge out");
                    strList1.add("Other");
                }
                for (int i = 0; i < strList1.size(); i++) {

                    String name2 = strList1.get(i);
                    String taskIndex = strList1.get(i);
                    Boolean isSelected = sharedPreferencesTask.getBoolean("taskObserved" + taskIndex, false);
                    boolean hasData = sharedPreferencesTask.contains("taskObserved" + taskIndex);
                    if (hasData) {
                        if (taskIndex.equalsIgnoreCase("Other") && isSelected) {

                            values.add(new SelectFilterValues(name2, taskIndex, textComments, isSelected));

                        } else {
                            values.add(new SelectFilterValues(name2, taskIndex, " ", isSelected));
                        }
                    } else {
                        values.add(new SelectFilterValues(name2, taskIndex, "", false));
                    }
                }

                for (int i = 0; i < values.size(); i++) {

                    if (values.get(i).getSelected()) {

                        taskObserved = new JSONObject();
                        taskObserved.put("name", values.get(i).getName());
                        taskObserved.put("comment", values.get(i).getComments());
                        taskObserved.put("displayName", values.get(i).getName());
                        taskObservedArray.put(taskObserved);
                    }
                }
            }


            finalInspectionObject.put("fieldType", fieldType);

            // The firm is written only when the label has text, with the id from the last pick or
            // the stored inspection.
            if (!contractorFirmName.getText().toString().isEmpty()) {
                JSONObject contractorFirm = new JSONObject();
                contractorFirm.put("name", contractorFirmName.getText().toString());
                contractorFirm.put("agencyId", selectedContractorFirmId);
                finalInspectionObject.put("contractorFirm", contractorFirm);

            }


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("triggerGCFEvents", true);
            finalInspectionObject.put("QAMMetadata", jsonObject);

            // footageDetails is whatever FootageDetailActivity left in its static field, and it is
            // added only when set.
            if (FootageDetailActivity.footageDetails != null) {
                finalInspectionObject.put("footageDetails", FootageDetailActivity.footageDetails);
            }


            if (taskObservedArray.length() != 0) {
                finalInspectionObject.put("taskObserved", taskObservedArray);
            }

        } catch (JSONException e) {
        }
        databaseReference.push();
        fromInProSubmission = true;

        // Gson turns the JSON text into nested maps and lists for setValue; with Gson's default
        // handling every number becomes a Double.
        final Map<String, Object> testMap = new Gson().fromJson(finalInspectionObject.toString(), new TypeToken<HashMap<String, Object>>() {
        }.getType());
        // The inspection counts as geo-tagged when any image has a non-zero latitude. With no
        // images at all, nothing is written and the user is asked to add one.
        Boolean isImageGeo = false;
        if (Global.showInspections_images_array.size() > 0) {
            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {
                if (!isImageGeo) {
                    if (Global.showInspections_images_array.get(i).getLattitude() != 0.0) {
                        isImageGeo = true;
                    }
                }

            }


            // Geo-tagged branch: planned jobs are written at once and then shown a success
            // message, while other job types are written at once and then asked whether the job is
            // completed. setValue replaces the whole inspection node, so stored keys missing from
            // the map are removed.
            if (isImageGeo) {
                if (GlobalData.jobType.equalsIgnoreCase("Planned")) {
                    if (inspectionId != null && !inspectionId.isEmpty()) {
                        databaseReference.child("inspections").child(inspectionId).setValue(testMap);
                    } else {
                        databaseReference.child("inspections").child(ticketID).setValue(testMap);
                    }


                    // A planned job still in Pre Construction is moved to In Progress when the
                    // success message is confirmed.
                    if (GlobalData.jobStatus.equalsIgnoreCase("Pre Construction")) {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(InProgressActivity.this, R.style.MyAlertDialogStyle);
                        builder.setMessage("Inspection Submitted Successfully.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                if (GlobalData.jobID != null && !GlobalData.jobID.isEmpty()) {

                                    try {
                                        // The job update sends only the status, modified time,
                                        // updater and metadata flag, and updateChildren changes
                                        // just those keys of the job. GlobalData.jobStatus is set
                                        // locally right after the call, without waiting for the
                                        // write.
                                        JSONObject jsonParam = new JSONObject();

                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("triggerGCFEvents", true);
                                        jsonParam.put("QAMMetadata", jsonObject);

                                        jsonParam.put("jobStatus", "In Progress");
                                        jsonParam.put("dateModified", GlobalData.returnISO());

                                        JSONObject updatedBy = new JSONObject();
                                        updatedBy.put("email", sharedPref.getString("emailAddress", ""));
                                        updatedBy.put("image", "");

                                        updatedBy.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
                                        updatedBy.put("phone", sharedPref.getString("phoneNumber", ""));
                                        updatedBy.put("position", GlobalData.mRole);
                                        updatedBy.put("source", "ANDROID");
                                        updatedBy.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));

                                        jsonParam.put("updatedBy", updatedBy);

                                        Map<String, Object> updateMap = new Gson().fromJson(jsonParam.toString(), new TypeToken<HashMap<String, Object>>() {
                                        }.getType());

                                        databaseReference.child("jobs").child(GlobalData.jobID).updateChildren(updateMap);


                                    } catch (Exception e) {
                                    }
                                    GlobalData.jobStatus = "In Progress";
                                }
                                // The uploads are started before finish, while the screen is still
                                // alive. The dialog cannot be cancelled, so OK is the only way
                                // out.
                                progress1.setVisibility(View.GONE);
                                setFileToUpload();
                                setImageToUpload();
                                setImageToUploadCompliance();
                                finish();
                            }
                        });
                        builder.setCancelable(false);

                        builder.show();

                    } else {
                        AlertDialog.Builder builder;
                        builder = new AlertDialog.Builder(InProgressActivity.this, R.style.MyAlertDialogStyle);
                        builder.setMessage("Inspection Submitted Successfully.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {


                                progress1.setVisibility(View.GONE);
                                setFileToUpload();
                                setImageToUpload();
                                setImageToUploadCompliance();
                                finish();
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                } else {
                    if (inspectionId != null && !inspectionId.isEmpty()) {
                        databaseReference.child("inspections").child(inspectionId).setValue(testMap);
                    } else {
                        databaseReference.child("inspections").child(ticketID).setValue(testMap);
                    }

                    // Non-planned jobs: Yes marks the job Completed and No leaves its status
                    // alone; both queue the uploads and close the screen.
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(InProgressActivity.this, R.style.MyAlertDialogStyle);
                    builder.setMessage("Is this job completed?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (GlobalData.jobID != null && !GlobalData.jobID.isEmpty()) {
                                try {
                                    JSONObject jsonParam = new JSONObject();

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("triggerGCFEvents", true);
                                    jsonParam.put("QAMMetadata", jsonObject);

                                    jsonParam.put("jobStatus", "Completed");

                                    jsonParam.put("dateModified", GlobalData.returnISO());

                                    JSONObject updatedBy = new JSONObject();
                                    updatedBy.put("email", sharedPref.getString("emailAddress", ""));
                                    updatedBy.put("image", "");

                                    updatedBy.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
                                    updatedBy.put("phone", sharedPref.getString("phoneNumber", ""));
                                    updatedBy.put("position", GlobalData.mRole);
                                    updatedBy.put("source", "ANDROID");
                                    updatedBy.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));

                                    jsonParam.put("updatedBy", updatedBy);

                                    Map<String, Object> updateMap = new Gson().fromJson(jsonParam.toString(), new TypeToken<HashMap<String, Object>>() {
                                    }.getType());

                                    databaseReference.child("jobs").child(GlobalData.jobID).updateChildren(updateMap);


                                } catch (Exception e) {
                                }
                                GlobalData.jobStatus = "Completed";
                            }
                            progress1.setVisibility(View.GONE);
                            setFileToUpload();
                            setImageToUpload();
                            setImageToUploadCompliance();

                            finish();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            progress1.setVisibility(View.GONE);
                            setFileToUpload();
                            setImageToUpload();
                            setImageToUploadCompliance();
                            finish();
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            } else {

                // No image has a location, so the user must confirm before anything is written. OK
                // then follows the same flow as the geo-tagged branch, and Cancel only hides the
                // spinner and leaves the form open.
                if (GlobalData.jobType.equalsIgnoreCase("Planned")) {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(InProgressActivity.this, R.style.MyAlertDialogStyle);
                    builder.setMessage("Image does not contain location information. Do you still want to submit?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (inspectionId != null && !inspectionId.isEmpty()) {
                                databaseReference.child("inspections").child(inspectionId).setValue(testMap);
                            } else {
                                databaseReference.child("inspections").child(ticketID).setValue(testMap);
                            }

                            if (GlobalData.jobStatus.equalsIgnoreCase("Pre Construction")) {
                                AlertDialog.Builder builder;
                                builder = new AlertDialog.Builder(InProgressActivity.this, R.style.MyAlertDialogStyle);
                                builder.setMessage("Inspection Submitted Successfully.");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (GlobalData.jobID != null && !GlobalData.jobID.isEmpty()) {
                                            try {
                                                JSONObject jsonParam = new JSONObject();

                                                JSONObject jsonObject = new JSONObject();
                                                jsonObject.put("triggerGCFEvents", true);
                                                jsonParam.put("QAMMetadata", jsonObject);

                                                jsonParam.put("jobStatus", "In Progress");

                                                jsonParam.put("dateModified", GlobalData.returnISO());

                                                JSONObject updatedBy = new JSONObject();
                                                updatedBy.put("email", sharedPref.getString("emailAddress", ""));
                                                updatedBy.put("image", "");

                                                updatedBy.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
                                                updatedBy.put("phone", sharedPref.getString("phoneNumber", ""));
                                                updatedBy.put("position", GlobalData.mRole);
                                                updatedBy.put("source", "ANDROID");
                                                updatedBy.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));

                                                jsonParam.put("updatedBy", updatedBy);


                                                Map<String, Object> updateMap = new Gson().fromJson(jsonParam.toString(), new TypeToken<HashMap<String, Object>>() {
                                                }.getType());

                                                databaseReference.child("jobs").child(GlobalData.jobID).updateChildren(updateMap);


                                            } catch (Exception e) {
                                            }
                                            GlobalData.jobStatus = "In Progress";
                                        }
                                        progress1.setVisibility(View.GONE);
                                        setFileToUpload();
                                        setImageToUpload();
                                        setImageToUploadCompliance();

                                        finish();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            } else {
                                AlertDialog.Builder builder;
                                builder = new AlertDialog.Builder(InProgressActivity.this, R.style.MyAlertDialogStyle);
                                builder.setMessage("Inspection Submitted Successfully.");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        progress1.setVisibility(View.GONE);
                                        setFileToUpload();
                                        setImageToUpload();
                                        setImageToUploadCompliance();
                                        finish();
                                    }
                                });
                                builder.setCancelable(false);
                                builder.show();
                            }

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progress1.setVisibility(View.GONE);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(InProgressActivity.this, R.style.MyAlertDialogStyle);
                    builder.setMessage("Image does not contain location information. Do you still want to submit?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (inspectionId != null && !inspectionId.isEmpty()) {
                                databaseReference.child("inspections").child(inspectionId).setValue(testMap);
                            } else {
                                databaseReference.child("inspections").child(ticketID).setValue(testMap);
                            }

                            AlertDialog.Builder builder;
                            builder = new AlertDialog.Builder(InProgressActivity.this, R.style.MyAlertDialogStyle);
                            builder.setMessage("Is this job completed?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    if (GlobalData.jobID != null && !GlobalData.jobID.isEmpty()) {
                                        try {
                                            JSONObject jsonParam = new JSONObject();

                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("triggerGCFEvents", true);
                                            jsonParam.put("QAMMetadata", jsonObject);

                                            jsonParam.put("jobStatus", "Completed");

                                            jsonParam.put("dateModified", GlobalData.returnISO());

                                            JSONObject updatedBy = new JSONObject();
                                            updatedBy.put("email", sharedPref.getString("emailAddress", ""));
                                            updatedBy.put("image", "");
                                            updatedBy.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
                                            updatedBy.put("phone", sharedPref.getString("phoneNumber", ""));
                                            updatedBy.put("position", GlobalData.mRole);
                                            updatedBy.put("source", "ANDROID");
                                            updatedBy.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));

                                            jsonParam.put("updatedBy", updatedBy);

                                            Map<String, Object> updateMap = new Gson().fromJson(jsonParam.toString(), new TypeToken<HashMap<String, Object>>() {
                                            }.getType());

                                            databaseReference.child("jobs").child(GlobalData.jobID).updateChildren(updateMap);


                                        } catch (Exception e) {
                                        }
                                        GlobalData.jobStatus = "Completed";
                                    }
                                    progress1.setVisibility(View.GONE);
                                    setFileToUpload();
                                    setImageToUpload();
                                    setImageToUploadCompliance();

                                    finish();
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    progress1.setVisibility(View.GONE);
                                    setFileToUpload();
                                    setImageToUpload();
                                    setImageToUploadCompliance();
                                    finish();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            progress1.setVisibility(View.GONE);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        } else {
            // No images at all: nothing is written, and confirming only hides the spinner.
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(InProgressActivity.this, R.style.MyAlertDialogStyle);
            builder.setMessage("Please add one Geo-tagged image");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    progress1.setVisibility(View.GONE);


                }
            });
            builder.setCancelable(false);
            builder.show();
        }
    }


    /**
     * Order matters: the S3 client must exist before TransferUtility is built on it.
     */
    public void amazonS3Setup(Context context) {

        credentialsProvider(context);
        setTransferUtility(context);

    }

    public void credentialsProvider(Context context) {

        // Credentials come from a Cognito identity pool set in Utils, and the client is then
        // pinned to the bucket region from Utils.
        CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider = new CognitoCachingCredentialsProvider(context, Utils.COGNITO_POOL_ID, Utils.COGNITO_REGION);

        setAmazonS3Client(cognitoCachingCredentialsProvider);

    }

    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {

        s3 = new AmazonS3Client(credentialsProvider);

        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Utils.BUCKET_REGION));

    }

    public void setTransferUtility(Context context) {

        transferUtility = new TransferUtility(s3, context);

    }

    /**
     * Uploads only images tagged new, each under its image name in this account's bucket folder,
     * and records a local row keyed by ticketID with flag NO. The row's name is replaced wholesale
     * by ticketID-i.png, where i counts all listed images including stored ones: ticket INS_x with
     * the new image third in the list gives INS_x-2.png.
     */
    public void setFileToUpload() {


        if(Global.showInspections_images_array!=null){
            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {
                if (Global.showInspections_images_array.get(i).getType().equalsIgnoreCase("new")) {

                    TransferObserver transferObserver = transferUtility.upload(sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""), Global.showInspections_images_array.get(i).getImageName(), new File(Global.showInspections_images_array.get(i).getImageUrl()));
                    String img_name = Global.showInspections_images_array.get(i).getImageName();
                    img_name = img_name.replace(Global.showInspections_images_array.get(i).getImageName(), ticketID + "-" + i + ".png");

                    myDb.insertData(ticketID, img_name, new File(Global.showInspections_images_array.get(i).getImageUrl()).toString(), "NO");

                    transferObserverListener(transferObserver);
                }
            }
        }

    }

    /**
     * Uploads every queued quality photo under its file name and records a row keyed by ticketID
     * plus _InProQualityImages.
     */
    public void setImageToUpload() {
        if (quality_array != null)
            for (int i = 0; i < quality_array.size(); i++) {

                TransferObserver transferObserver = transferUtility.upload(sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""), quality_array.get(i).getName(), quality_array.get(i));
                String img_name = quality_array.get(i).getName();
                myDb.insertData(ticketID + "_InProQualityImages", img_name, quality_array.get(i).toString(), "NO");
                transferObserverListenerforqulity(transferObserver);

            }
    }

    /**
     * When any one quality transfer completes, both quality lists are emptied.
     */
    public void transferObserverListenerforqulity(TransferObserver transferObserver) {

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
            public void onProgressChanged(int id, long current, long total) {
                // Progress as a whole percent: 512 of 2048 bytes gives 25.
                int percentage = (int) (current * 100 / total);
                Log.e("amazT_percent_pole_top", "" + percentage);
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");
            }
        });

    }

    /**
     * Compliance uploads take the key from compliance_array_names at the same index as the file,
     * and rows are keyed by ticketID plus _InProComplianceImages.
     */
    public void setImageToUploadCompliance() {
        if (compliance_array != null)
            for (int i = 0; i < compliance_array.size(); i++) {

                TransferObserver transferObserver = transferUtility.upload(sharedPref.getString("s3Bucket", "") + "/" + sharedPref.getString("accountKey", ""), compliance_array_names.get(i), compliance_array.get(i));
                String img_name = compliance_array_names.get(i);
                myDb.insertData(ticketID + "_InProComplianceImages", img_name, compliance_array.get(i).toString(), "NO");
                transferObserverListenerforCompliance(transferObserver);

            }
    }

    /**
     * Same clearing rule as for quality transfers, applied to the two compliance lists.
     */
    public void transferObserverListenerforCompliance(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {

                    if (compliance_array != null) {
                        compliance_array.clear();
                    }
                    if (compliance_array_names != null) {
                        compliance_array_names.clear();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                int percentage = (int) (current * 100 / total);
                Log.e("amazT_percent_pole_top", "" + percentage);
            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");
            }
        });

    }

    /**
     * Logs each state change with byte counts. When any inspection image transfer completes, the
     * shared image list and its gallery copy are emptied.
     */
    public void transferObserverListener(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {

                Log.e("state", state + "" + id);

                Log.i("amazT_QAManagerAndroid", "state==" + state);
                Log.i("amazT_QAManagerAndroid", "total==" + transferObserver.getBytesTotal());
                Log.i("amazT_QAManagerAndroid", "transfered==" + transferObserver.getBytesTransferred());


                if (state == TransferState.COMPLETED) {

                    if (Global.showInspections_images_array != null) {
                        Global.showInspections_images_array.clear();

                        if (Global.showInspections_images_array_Gallery != null) {
                            Global.showInspections_images_array_Gallery.clear();
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                int percentage = (int) (current * 100 / total);
                Log.e("amazT_percent_pole_top", "" + percentage);

            }

            @Override
            public void onError(int id, Exception ex) {
                Log.e("error", "error");

            }

        });

    }

    // Show dialog for entering the child work order
    private void ShowDialog(String string, String inputType, final String jobNumberValue, String inputvalue) {
        // Builds a full-screen dialog for the child work order suffix; the prefix is shown fixed
        // and only the suffix is typed.
        final DecimalFormat df = new DecimalFormat("0.00");

        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.childwork_dialog, null);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.setContentView(view);

        TextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Enter Value");
        dialogTitle.setTypeface(typeFaceBook);

        final EditText inputValues = dialog.findViewById(R.id.inputValues);

        final TextView jobNumberView = dialog.findViewById(R.id.jobNumberValue);

        final InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (mgr != null) {
            // Forces the keyboard open as the dialog appears.
            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        inputValues.requestFocus();
        if (!jobNumberValue.isEmpty())
            jobNumberView.setText(jobNumberValue);

        jobNumberView.setVisibility(View.VISIBLE);

        if (!inputvalue.isEmpty()) {
            inputValues.setText(inputvalue);
            inputValues.setSelection(inputValues.getText().toString().length());
        }

        final TextView label = dialog.findViewById(R.id.label);
        label.setText(string);
        label.setTypeface(typeFaceBook, Typeface.BOLD);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The key listener accepts only digits, so the decimal and sign flags of the input type
        // never let a dot or minus through.
        if (inputType.contains("NUMERIC")) {
            inputValues.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            inputValues.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
            inputValues.setSelection(inputValues.getText().toString().length());
        }


        TextView resetButton = dialog.findViewById(R.id.resetBtn);
        resetButton.setTypeface(typeFaceBook);

        //Handle Done key in Keyboard to apply the value and hide Keyboard
        inputValues.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter or Done writes the fixed prefix and the typed suffix back to the form and
                // closes the dialog; returning false lets the editor also run its default action.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {


                    childwork.setText(jobNumberValue);
                    childworkNew.setText(inputValues.getText().toString());

                    mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);
                    dialog.dismiss();
                }
                return false;
            }
        });


        // The reset button does the same as Done and keeps whatever was typed.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                childwork.setText(jobNumberValue);
                childworkNew.setText(inputValues.getText().toString());
                mgr.hideSoftInputFromWindow(inputValues.getWindowToken(), 0);
                dialog.dismiss();

            }
        });

        dialog.show();


    }

    /**
     * Handles taps on the footage row. The listener is removed on tap so repeated taps cannot
     * start the flow twice, and onResume puts it back.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.footageDetails_layout) {

            footagePBar.setVisibility(View.VISIBLE);
            footageDetails_layout.setOnClickListener(null);

            if (inspectionId != null && !inspectionId.isEmpty()) {

                // For an existing inspection in view mode, footage fields are read into
                // FootageDetailActivity's statics and patches into
                // InPavmentInfoActivity.patchArray. In edit mode those statics keep what onCreate
                // set.
                if (!isEditable) {
                    InPavmentInfoActivity.patchArray = new JSONArray();
                    // addValueEventListener stays registered until the next tap or until this
                    // activity is destroyed, so later changes to footageDetails keep rewriting
                    // FootageDetailActivity's static fields.
                    final DatabaseReference mquestionRefernece = databaseReference.child("inspections").child(inspectionId).child("footageDetails");
                    // The previous tap's pair is removed first, so only one footage listener and
                    // one patch listener exist at a time.
                    if (footageRef != null && footageListener != null) {
                        footageRef.removeEventListener(footageListener);
                        footageRef.child("patchInfo").removeEventListener(patchInfoListener);
                    }
                    footageRef = mquestionRefernece;
                    footageListener = mquestionRefernece.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.getValue() != null) {

                                if (dataSnapshot.hasChild("fromAddress")) {
                                    FootageDetailActivity.fromAddress = (String) dataSnapshot.child("fromAddress").getValue();
                                }
                                if (dataSnapshot.hasChild("toAddress")) {
                                    FootageDetailActivity.toAddress = (String) dataSnapshot.child("toAddress").getValue();
                                }
                                if (dataSnapshot.hasChild("footageInstalledLength")) {
                                    // footageInstalledLength is parsed from its text form, so a
                                    // stored 12 becomes 12.0.
                                    FootageDetailActivity.footageInstalledLength = Double.valueOf(dataSnapshot.child("footageInstalledLength").getValue().toString());
                                }
                                if (dataSnapshot.hasChild("footageComments")) {
                                    FootageDetailActivity.comment = (String) dataSnapshot.child("footageComments").getValue();
                                }

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // Each patch is one child. They are collected in stored order, then sorted and
                    // written back as a new array.
                    patchInfoListener = mquestionRefernece.child("patchInfo").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.getValue() != null) {
                                LinkedHashMap recordMap = new LinkedHashMap();


                                for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                                    String key = childSnapshot.getKey();

                                    Object value = childSnapshot.getValue();

                                    recordMap.put(key, value);
                                }

                                InPavmentInfoActivity.patchArray = new JSONArray();

                                try {

                                    JSONObject jsonobject = new JSONObject(recordMap);

                                    Iterator<String> iter = jsonobject.keys();


                                    while (iter.hasNext()) {
                                        String key1 = iter.next();

                                        try {
                                            InPavmentInfoActivity.patchArray.put(jsonobject.get(key1));
                                        } catch (Exception e) {
                                            // Something went wrong!
                                        }
                                    }

                                    JSONArray data = new JSONArray();


                                    List<JSONObject> list = new ArrayList<JSONObject>();
                                    for (int i = 0; i < InPavmentInfoActivity.patchArray.length(); i++) {
                                        list.add(InPavmentInfoActivity.patchArray.getJSONObject(i));
                                    }

                                    // Newest patch first
                                    Collections.sort(list, new Comparator<JSONObject>() {
                                        @Override
                                        public int compare(JSONObject a, JSONObject b) {
                                            // Newest dateCreated first: with a at 10:00 and b at
                                            // 11:00, bDate is 1 and aDate is -1, and 1 compared
                                            // with -1 is positive, so b goes first. Equal times
                                            // give 0, and a missing or unparsable date also gives
                                            // 0, leaving that pair to the sort.
                                            Integer aDate = 0, bDate = 0;

                                            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                                            try {

                                                String bString = b.getString("dateCreated");
                                                String aString = a.getString("dateCreated");

                                                Date date1 = formatter.parse(bString);
                                                Date date2 = formatter.parse(aString);

                                                bDate = Long.valueOf(date1.getTime()).compareTo(date2.getTime());
                                                aDate = Long.valueOf(date2.getTime()).compareTo(date1.getTime());

                                                return bDate.compareTo(aDate);

                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                return 0;
                                            }
                                        }
                                    });


                                    // The sorted list replaces patchArray; nothing is written back
                                    // to Firebase.
                                    for (int i = 0; i < InPavmentInfoActivity.patchArray.length(); i++) {

                                        data.put(list.get(i));
                                    }

                                    InPavmentInfoActivity.patchArray = data;


                                } catch (Exception e) {

                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                }

                // In view mode the footage screen opens 1500 ms after the tap, on a timer thread,
                // whether or not the listeners have delivered data by then. footagePBar stays
                // visible until onResume.
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {

                        Intent intent = new Intent(InProgressActivity.this, FootageDetailActivity.class);
                        intent.putExtra("isEditable", isEditable);
                        intent.putExtra("fieldType", fieldType);
                        startActivity(intent);

                    }
                }, 1500);


            } else {
                // A new inspection, or one without an id, opens the footage screen at once with
                // edit mode and field type.
                footagePBar.setVisibility(View.GONE);
                Intent intent = new Intent(InProgressActivity.this, FootageDetailActivity.class);
                intent.putExtra("isEditable", isEditable);
                intent.putExtra("fieldType", fieldType);
                startActivity(intent);
            }


        }

    }


    /**
     * Returns a latitude and longitude box of half-width dist around a point, treating dist as a
     * distance on a sphere of radius 6371, the mean earth radius in kilometres. With dist 55, the
     * latitude span is 55 / 6371 ≈ 0.00863 rad ≈ 0.495 degrees each way. Longitude spans widen by
     * 1 / cos(latitude), so at latitude 60 they are about 0.989 degrees.
     */
    public static double[] calculateSquareRadius(double Latitude, double Longitude, double dist) {

        double lat1 = Latitude; //Latitude of center
        double lon1 = Longitude; //Longitude of center
        double dlat1 = dist / 6371.0; // radian distance of latitude
        double dlon1 = dist / 6371.0; // radian distance of longitude
        double latmin1 = 0;
        double latmax1 = 0;

        //Latitude values
        latmin1 = lat1 - Math.toDegrees(dlat1);
        latmax1 = lat1 + Math.toDegrees(dlat1);

        //Longitude values
        double longmin1 = lon1 - Math.toDegrees(dlon1 / Math.cos(Math.toRadians(lat1)));
        double longmax1 = lon1 + Math.toDegrees(dlon1 / Math.cos(Math.toRadians(lat1)));

        // The bounds are also written into JobListActivity's static fields, which is the effect
        // the onCreate call relies on.
        JobListActivity.latMin = latmin1;
        JobListActivity.latMax = latmax1;
        JobListActivity.lngMin = longmin1;
        JobListActivity.lngMax = longmax1;


        return new double[]{latmin1, latmax1, longmin1, longmax1};
    }

    /**
     * Posts page 1 to the contractor firm endpoint with the account, token, application and user
     * headers, then replaces GlobalData's firm list and name list with the response. Nothing here
     * refreshes a firm dialog that is already open.
     */
    public void getContractors() {

        JSONObject jsonParam = new JSONObject();
        StringEntity entity = null;
        try {
            jsonParam.put("page", 1);
            entity = new StringEntity(jsonParam.toString());
        } catch (Exception e) {

        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        client.addHeader("x-access-token", sharedPref.getString("authToken", ""));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-application", "QAM");
        client.addHeader("x-user", sharedPref.getString("phoneNumber", ""));


        client.post(this, Global.getContractorFirm, entity, "application/json", new TextHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {

                try {

                    ArrayList<ContractorFirmModelClass> list = new ArrayList<>();
                    ArrayList<String> strList = new ArrayList<String>();

                    JSONObject obj = null;
                    JSONArray jsonArray = new JSONArray(responseString);

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        obj = jsonArray.getJSONObject(i);
                        // Each firm comes from agency_id, agency_name, agency_key and super_admin.
                        // A missing key throws, and since the lists are assigned only after the
                        // loop, the previous global lists stay.
                        list.add(new ContractorFirmModelClass(obj.getInt("agency_id"), obj.getString("agency_name"), obj.getString("agency_key"), obj.getString("super_admin")));
                        strList.add(obj.getString("agency_name"));

                    }

                    GlobalData.mContractorFirmList = list;
                    GlobalData.mContractorFirmname = strList;

                    Log.d("jsonobj===", jsonArray.toString());


                } catch (Exception e) {
                    e.printStackTrace();

                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
                // Any failed request shows this message, whatever the status code.
                Toast.makeText(InProgressActivity.this, "No Contractor Firms Found.", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Firm loader using a GET request and an object with an Agencies array instead of a bare
     * array; it fills the same global lists.
     */
    private class GetContractorFirmTask extends AsyncTask<String, Void, String> {
        @Override


        protected String doInBackground(String... params) {
            String result = null;
            String mUrl = params[0];
            try {
                URL url = new URL(mUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Reads and connection attempts each time out after 15 seconds. Any error returns
                // null, which fails parsing in onPostExecute and leaves the global lists
                // unchanged.
                conn.setReadTimeout(15000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestProperty("x-account-key", sharedPref.getString("accountKey", ""));
                conn.setRequestProperty("x-access-token", sharedPref.getString("token", ""));
                conn.setRequestProperty("x-application", "QAM");
                conn.setRequestProperty("x-user", sharedPref.getString("phoneNumber", ""));
                conn.connect();

                InputStreamReader in = new InputStreamReader(conn.getInputStream());

                BufferedReader streamReader = new BufferedReader(in);
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);

                streamReader.close();
                in.close();

                result = responseStrBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);

            ArrayList<ContractorFirmModelClass> list = new ArrayList<>();
            ArrayList<String> strList = new ArrayList<String>();

            JSONObject obj = null;
            JSONArray jsonArray = null;

            try {

                // Expects an object with an Agencies array whose entries have id, name, accountKey
                // and admin.
                JSONObject jsonObject = new JSONObject(data);

                jsonArray = jsonObject.getJSONArray("Agencies");

                for (int i = 0; i < jsonArray.length(); ++i) {
                    obj = jsonArray.getJSONObject(i);
                    list.add(new ContractorFirmModelClass(obj.getInt("id"), obj.getString("name"), obj.getString("accountKey"), obj.getString("admin")));
                    strList.add(obj.getString("name"));

                }

                GlobalData.mContractorFirmList = list;
                GlobalData.mContractorFirmname = strList;

                Log.d("jsonobj===", jsonArray.toString());


            } catch (Exception e) {

            }
        }

    }

    /**
     * Downloads one thumbnail off the UI thread and decodes it; a failed download or decode
     * returns null.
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
        protected void onPostExecute(Bitmap result) {

            Log.i("QAManagerAndroid", "result" + result);
            if (result != null) {
                // The first decoded thumbnail becomes the camera button image and enables the
                // button. The spinner is hidden on success or failure.
                if (!firstImageDownloaded)
                    camera_images.setImageBitmap(result);
                camera_images.setEnabled(true);
                firstImageDownloaded = true;
                pBar.setVisibility(View.GONE);
            } else {
                pBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Like DownloadImage, but every successful result replaces the button image and is also kept
     * in fulsizeImage.
     */
    private class DownloadImage4 extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String imageURL = params[0];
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
        protected void onPostExecute(Bitmap result) {

            Log.i("QAManagerAndroid", "result two" + result);
            if (result != null) {
                camera_images.setImageBitmap(result);
                fulsizeImage = result;
            }
        }
    }

}
