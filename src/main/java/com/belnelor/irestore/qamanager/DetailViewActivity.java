/*
 * Shows one job in a single portrait activity, which swaps fragments into one container according
 * to the intent extras that started it: the job view, inspections, job information, the deficiency
 * list or a single deficiency. Job fields come either from intent extras or, when a notification
 * extra carries the job id, from a live Firebase listener on jobs/<id> that parses each snapshot
 * and then adds the job fragment. Many values live in public static fields and in the GlobalData
 * and Global holders, so other screens read and write them between calls. Pressing Submit after
 * Edit starts S3 uploads of new images, builds a JSON job record from those shared values, merges
 * it into the job node with updateChildren, and restarts the job list.
 */
package com.belnelor.irestore.qamanager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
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
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Deficiency;
import com.belnelor.irestore.qamanager.global.BottomSheetAction;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.global.Utils;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the job fragments and receives their interaction callbacks and the map-ready callback. The
 * four fragment callbacks at the end of the class have empty bodies.
 */
public class DetailViewActivity extends PermissionActivity implements OnMapReadyCallback,
        ViewJobDetailFragment.OnFragmentInteractionListener,
        InspectFragment.OnFragmentInteractionListener,
        ViewJobInformationFragment.OnFragmentInteractionListener,
        DeficiencyDetailFragment.OnFragmentInteractionListener {

    FirebaseDatabase firebaseDatabase;
    /**
     * Set at the second getReferenceFromUrl call in onCreate to the account root. submitReport
     * writes jobs/<ticketNo> through this reference, not through databaseReference.
     */
    DatabaseReference firebaseUserDataReference;

    /**
     * Looked up after the fragment is chosen. Item 4 is then shown or removed according to the
     * role flags in preferences.
     */
    public BottomNavigationView bottomNavigationItemView = null;

    /**
     * Instance copies of job fields, filled either from intent extras or by getDataSet.
     * viewJobFragment copies them into the fragment bundle. Note that datereated, the creation
     * date, goes under the "date" key, while dat is only stored here.
     */
    String fragmentType = null, jobId = null, dat = null, datereated = null, work = null, des = null, jobStat = null, jobName = null, jobType = null;
    String supName = null, inspName = null;
    /**
     * Static, so the value outlives this activity and is visible to other classes. onDestroy
     * resets adres, contName and ticketNo to null so the next instance does not inherit them.
     */
    public static String adres;
    public static String contName;
    public static String ticketNo = null;
    /**
     * Reset to 0.0 at the start of onCreate because static values survive from an earlier
     * instance. Only the ticket-extras path overwrites them.
     */
    public static Double jobLatitude = 0.0, jobLongitude = 0.0;
    /**
     * Boxed Doubles. viewJobFragment unboxes them with putDouble inside its try block, so each
     * path sets them before that call: the ticket path from extras, which default to 0.0, and the
     * notification path in getDataSet.
     */
    Double lattitude = null, longitude = null;
    public static String jobNum = null;
    URL url, thumbnailUrl;
    public static String division;
    /**
     * Created by amazonS3Setup in onCreate. The S3 client must exist before setTransferUtility
     * builds the TransferUtility around it.
     */
    AmazonS3 s3;
    TransferUtility transferUtility;
    ProgressBar pBar;
    Context context;
    Bundle bundle;
    ImageView camera_images, shareImage;
    /**
     * Supplies the Firebase database name, the account key, the S3 bucket, the signed-in user's
     * identity fields and the role flags read throughout this activity.
     */
    SharedPreferences sharedPref;

    FirebaseDatabase database;
    /**
     * Used only in the notification path, where its jobs/<id> child becomes mChild for the live
     * listener.
     */
    DatabaseReference databaseReference;
    /**
     * Either the "completeJSON" extra or, in the notification path, the JSON text of the latest
     * snapshot. It is handed to the deficiency bottom sheet.
     */
    String completeJson;
    String ticketID,mDescriptionText;
    /**
     * mChild is set only in the notification path. jobListener is the registration returned by
     * addValueEventListener, which onDestroy uses to detach it.
     */
    DatabaseReference mChild;
    ValueEventListener jobListener;
    TextView title, home, submit;
    Typeface typefaceMedium, typeFaceBook;
    private GoogleMap mGoogleMap;
    MapView mapView;
    public static String contFirm;
    public static int contFirmId;
    private ArrayList<Deficiency> deficiency;

    /**
     * Both are reassigned on every fragment swap, so they only ever refer to the most recent
     * transaction.
     */
    FragmentManager fragmentManager;

    FragmentTransaction fragmentTransaction;
    /**
     * Reset at each Submit press. Each flag becomes true only when the chosen first name is found
     * in its name list, and the matching index then selects the entry from the parallel person
     * list. Example: mSupfirstname [A, B] with mSelectedsup "B" gives supindex 1 and uses
     * mSupervisorList.get(1).
     */
    Boolean selSup=false,selins=false,selcont=false;
    int supindex,inspectorindex,contractindex;
    public static HashMap<String, String> hm = new HashMap<String, String>();

    // deficiency detail values
    String defiAddress;
    /**
     * Read from extras only when the defiDetail key selected the fragment type, then copied into a
     * fresh Bundle for DeficiencyDetailFragment.
     */
    String defiDate ;
    String defiContrator;
    String defiCrewLeader;
    String deficiencyLevel; String defiWorkStop;
    String deficiencyType; String defiDescription;
    Double defiLat; Double defilong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs first so that the S3 client and transferUtility already exist when Submit later
        // calls setFileToUpload.
        amazonS3Setup(DetailViewActivity.this);

        jobLatitude = 0.0;
        jobLongitude = 0.0;

        // Clears an image left in the shared Global holder by an earlier screen.
        Global.bitmapOne = null;
        // Replaces this thread's StrictMode policy with one that permits all operations, so the
        // policy raises no penalties for disk or network work done on the UI thread.
        if (Build.VERSION.SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        context = DetailViewActivity.this;

        // Both faces are loaded from app assets. The book face is applied to the home and title
        // views.
        typeFaceBook = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Medium.otf");

        sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        shareImage = (ImageView) findViewById(R.id.share);
        title = (TextView) findViewById(R.id.ticket_no);
        home = (TextView) findViewById(R.id.home_view);
        submit = (TextView) findViewById(R.id.submit);
        home.setTypeface(typeFaceBook);
        // Both sheets are built here, before the navigation listener is installed, so
        // contractorDialog already exists when item 4 is tapped.
        BottomSheetAction.getInstance().initViewBottomsheet(DetailViewActivity.this);
        BottomSheetAction.getInstance().initContractorBottomsheet(DetailViewActivity.this);

        firebaseDatabase = FirebaseDatabase.getInstance();
        // Points at the account root: the stored database name builds the host and the stored
        // account key is the path. Jobs live under its "jobs" child.
        databaseReference = firebaseDatabase.getReferenceFromUrl("https://" +
                sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));

        // Three entry modes are read from the extras: a notification job id, a ticket with its job
        // fields, and an optional fragment selector.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // A notification carries only the job id. The id is stored in ticketNo and
            // GlobalData.jobID, and the listener is attached; the job fragment is added later,
            // when data arrives in getDataSet.
            if (bundle.getString("notification") != null) {
                jobId = bundle.getString("notification");
                ticketNo = jobId;
                GlobalData.jobID = ticketNo;
                mChild = databaseReference.child("jobs").child(ticketNo);
                getDataSet();
            } else {
                // Each field is copied only when its extra is present. A missing extra leaves an
                // instance field null and a static field such as adres or division at its previous
                // value.
                if (bundle.getString("ticket") != null) {
                    if (bundle.getString("completeJSON") != null) {
                        completeJson = bundle.getString("completeJSON");
                    }
                    ticketNo = bundle.getString("ticket").toString();
                    if (ticketNo.contains("#") || ticketNo.length() <= 7) {
                        title.setText("View Job");
                    } else {
                        title.setText("View Job");
                    }

                    if (bundle.getString("address") != null) {
                        adres = bundle.getString("address");
                    }
                    if (bundle.getString("division") != null) {
                        division = bundle.getString("division");
                    }
                    if (bundle.getString("date") != null)
                        dat = bundle.getString("date");
                    if (bundle.getString("datecreated") != null)
                        datereated = bundle.getString("datecreated");
                    if (bundle.getString("workorder") != null)
                        work = bundle.getString("workorder");
                    if (bundle.getString("description") != null)
                        des = bundle.getString("description");
                    if (bundle.getString("jobName") != null)
                        jobName = bundle.getString("jobName");
                    if (bundle.getString("supervisor") != null)
                        supName = bundle.getString("supervisor");
                    if (bundle.getString("inspector") != null)
                        inspName = bundle.getString("inspector");
                    if (bundle.getString("jobNumber") != null) {
                        jobNum = bundle.getString("jobNumber");
                    }
                    if (bundle.getString("jobType") != null)
                        jobType = bundle.getString("jobType");
                    if (bundle.getString("contractorFirm") != null)
                        contFirm = bundle.getString("contractorFirm");
                    // getInt returns 0 for a missing key, so 0 doubles as "absent" and leaves
                    // contFirmId unchanged.
                    if (bundle.getInt("contractorFirmId") != 0)
                        contFirmId = bundle.getInt("contractorFirmId");
                    if (bundle.getString("contractor") != null)
                        contName = bundle.getString("contractor");

                    // getDouble returns 0.0 for a missing key, so an absent location becomes 0.0
                    // rather than null.
                    lattitude = bundle.getDouble("latitude");
                    longitude = bundle.getDouble("longitude");
                    jobLatitude = lattitude;
                    jobLongitude = longitude;

                }
                // The first key found wins, and its value, not its key name, is compared below.
                // Example: the extra viewDefi="viewDeficiency" selects ViewDeficiencyFragment,
                // while any unrecognised value shows no fragment at all.
                if (bundle.getString("inspectionFrag") != null) {
                    fragmentType = bundle.get("inspectionFrag").toString();
                } else if (bundle.getString("viewJobInfo") != null) {
                    fragmentType = bundle.get("viewJobInfo").toString();
                } else if (bundle.getString("viewDefi") != null) {
                    fragmentType = bundle.get("viewDefi").toString();
                } else if (bundle.getString("defiDetail") != null) {
                    fragmentType = bundle.get("defiDetail").toString();

                    defiAddress = bundle.getString("defiAddress");
                    defiDate = bundle.getString("defiDate");
                    defiContrator = bundle.getString("defiContractor");
                    defiCrewLeader = bundle.getString("defiCrewLeader");
                    deficiencyLevel = bundle.getString("defiDeficiencyLevel");
                    deficiencyType = bundle.getString("defiDeficiencyType");
                    defiWorkStop = bundle.getString("defiWorkStop");
                    defiDescription = bundle.getString("defiDescription");
                    // Like the other getDouble calls, an absent value reads as 0.0.
                    defiLat = bundle.getDouble("defiLat");
                    defilong = bundle.getDouble("defiLong");
                }
            }
        }

        // A single-space ticket is treated like none, and the sheet is then built with blank
        // strings. In the notification path this runs before the listener has delivered data, so
        // completeJson is still null here.
        if (ticketNo != null && !ticketNo.equals(" ")) {
            BottomSheetAction.getInstance().initDeficiencyBottomsheet(this, completeJson, ticketNo, jobName, contName, adres, GlobalData.jobType);

        } else {
            BottomSheetAction.getInstance().initDeficiencyBottomsheet(DetailViewActivity.this, "", "", "", "", "", "");
        }

        // With no selector, the notification path adds nothing yet, because getDataSet adds the
        // fragment once data arrives. Otherwise the read-only job fragment is added straight away.
        if (fragmentType == null) {
            if (bundle.getString("notification") != null) {

            } else {
                // An empty mode string means editMode is not put into the bundle.
                viewJobFragment(bundle, "");

                // only supervisors and admins may edit the job
                if (GlobalData.mRole.equalsIgnoreCase("Supervisor") || GlobalData.mRole.equalsIgnoreCase("Admin")) {
                    submit.setText("Edit");
                } else {
                    submit.setVisibility(View.INVISIBLE);
                }

            }
        } else if (fragmentType.equalsIgnoreCase("inspectionFragment")) {
            // Inspections have no edit action, so the button is removed from the layout rather
            // than only hidden.
            submit.setVisibility(View.GONE);
            inspectionFragment();
        } else if (fragmentType.equalsIgnoreCase("viewJobInformation")) {
            if (title != null) {
                title.setText("View Job Information");
            }
            if (canEditJob()) {
                submit.setText("Edit");
            } else {
                submit.setVisibility(View.INVISIBLE);
            }
            // Added with add rather than replace and given no arguments bundle.
            ViewJobInformationFragment viewInfoFragment;
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            viewInfoFragment = new ViewJobInformationFragment();
            fragmentTransaction.add(R.id.frament_container, viewInfoFragment, "VIEW JOB INFO");
            fragmentTransaction.commit();
        } else if (fragmentType.equalsIgnoreCase("viewDeficiency")) {
            if (title != null) {
                title.setText("View Deficiency List");
            }
            ViewDeficiencyFragment viewInfoFragment;
            // The intent extras bundle itself is reused as the fragment's arguments, so the
            // fragment sees every original extra plus the jobId, address and contractor put below.
            // The transaction is on the back stack, so Back first pops it.
            shareImage.setVisibility(View.VISIBLE);
            submit.setVisibility(View.GONE);
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            viewInfoFragment = new ViewDeficiencyFragment();
            fragmentTransaction.replace(R.id.frament_container, viewInfoFragment, "VIEW DEFICIENCY");
            fragmentTransaction.addToBackStack(null);
            bundle.putString("jobId", ticketNo);
            bundle.putString("address", adres);
            bundle.putString("contractor", contName);
            viewInfoFragment.setArguments(bundle);
            fragmentTransaction.commit();
        } else if (fragmentType.equalsIgnoreCase("deficiencyDetail")) {
            if (title != null)
                title.setText("Deficiency Detail");
            // A fresh Bundle carries only the deficiency fields. putDouble unboxes defiLat and
            // defilong, which were read in the same defiDetail branch above.
            DeficiencyDetailFragment viewInfoFragment;
            shareImage.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            fragmentManager = getSupportFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            viewInfoFragment = new DeficiencyDetailFragment();
            fragmentTransaction.replace(R.id.frament_container, viewInfoFragment, "DEFICIENCY DETAIL");
            Bundle b = new Bundle();
            b.putString("defiAddress", defiAddress);
            b.putString("defiDate", defiDate);
            b.putString("defiContractor", defiContrator);
            b.putString("defiCrewLeader", defiCrewLeader);
            b.putString("defiDeficiencyLevel", deficiencyLevel);
            b.putString("defiDeficiencyType", deficiencyType);
            b.putString("defiWorkStop", defiWorkStop);
            b.putString("defiDescription", defiDescription);
            b.putDouble("defiLat", defiLat);
            b.putDouble("defiLong", defilong);
            viewInfoFragment.setArguments(b);
            fragmentTransaction.commit();
        }
        // Applied after every branch has set its text.
        title.setTypeface(typeFaceBook);

        bottomNavigationItemView = findViewById(R.id.bottom_navigation);

        // the contractor action is only offered to these roles
        if (sharedPref.getBoolean("isAdmin", false) ||
                sharedPref.getBoolean("isSupervisor", false) ||
                sharedPref.getBoolean("isInspector", false) ||
                sharedPref.getBoolean("isCrewLeader", false)) {
            bottomNavigationItemView.findViewById(R.id.action_item4).setVisibility(View.VISIBLE);
        } else {
            // Removing the item from the menu, rather than hiding it, means the action_item4 case
            // below can never be chosen by these users.
            bottomNavigationItemView.getMenu().removeItem(R.id.action_item4);
        }

        database = FirebaseDatabase.getInstance();
        // Same URL as databaseReference, built again. submitReport writes through this second
        // reference.
        firebaseUserDataReference = database.getReferenceFromUrl("https://" +
                sharedPref.getString("firebaseDb", "") + ".firebaseio.com//" + sharedPref.getString("accountKey", ""));

        // The button is a two-state toggle keyed by its label. "Edit" re-adds the job fragment in
        // editable mode and relabels the button "Submit"; any other label collects the selections,
        // starts uploads and submits.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submit.getText().toString().equalsIgnoreCase("Edit")) {
                    viewJobFragment(bundle, "editable");
                    submit.setText("Submit");
                } else {
                    // Cleared so that a selection found on an earlier press cannot leak into this
                    // report.
                    selSup=false;
                    selcont=false;
                    selins=false;
                    // A single-space supervisor selection means none was chosen, and it is only
                    // logged. The inspector and contractor selections have no such check; the
                    // contains lookup alone decides them.
                    if (GlobalData.mSelectedsup.equalsIgnoreCase(" ")){
                        Log.d("editjobcheck", "onClick: " + supName);}
                    else{if (GlobalData.mSupfirstname.contains(GlobalData.mSelectedsup)){
                        supindex = GlobalData.mSupfirstname.indexOf(GlobalData.mSelectedsup);
                        selSup=true;}
                }
                    if (GlobalData.mInspectorFirstname.contains(GlobalData.mSelectedins)){
                        inspectorindex = GlobalData.mInspectorFirstname.indexOf(GlobalData.mSelectedins);
                        selins=true;
                    }
                    if (GlobalData.mContractorFirstname.contains(GlobalData.mSelectedcont)){
                        contractindex = GlobalData.mContractorFirstname.indexOf(GlobalData.mSelectedcont);
                        selcont=true;
                    }
                    // Image uploads are started before the report is written. They continue in
                    // TransferUtility after submitReport finishes this activity. They are not
                    // started when submitReport will refuse a Planned job without footage.
                    if (!("Planned".equalsIgnoreCase(GlobalData.jobType)
                            && (GlobalData.estimatedFootageEdited == -1 || GlobalData.estimatedFootageEdited == 0))) {
                        setFileToUpload();
                    }
                    // The description is read from the fragment's static view. When that view is
                    // null, mDescriptionText keeps its earlier value, which starts as null, and a
                    // null put later leaves "description" out of the record.
                    if(ViewJobDetailFragment.descriptionView!=null){
                        mDescriptionText=ViewJobDetailFragment.descriptionView.getText().toString();
                    }
                    // Builds and writes the record, then finishes this activity, unless a Planned
                    // job fails the footage checks.
                    submitReport();
                }
            }
        });

        // Returning true at the end marks the tapped item as selected in every case.
        bottomNavigationItemView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_item1:
                        shareImage.setVisibility(View.GONE);
                        ViewJobDetailFragment viewJobDetailFragment;
                        viewJobDetailFragment = (ViewJobDetailFragment) getSupportFragmentManager().findFragmentByTag("VIEW");
                        // Avoids stacking a duplicate when the job view is already showing.
                        if (viewJobDetailFragment != null && viewJobDetailFragment.isVisible()) {
                            Log.i("QAManagerAndroid", "already thr");
                        } else {
                            submit.setVisibility(canEditJob() ? View.VISIBLE : View.INVISIBLE);
                            submit.setEnabled(true);
                            if (ticketNo != null && !ticketNo.contains("#") && ticketNo.length() > 7) {
                                title.setText("View Job");
                            } else {
                                title.setText("View Job");
                            }
                            fragmentManager = getSupportFragmentManager();
                            fragmentTransaction = fragmentManager.beginTransaction();
                            viewJobDetailFragment = new ViewJobDetailFragment();
                            // Replaces whatever is showing with a new ViewJobDetailFragment that
                            // has no arguments bundle, unlike the one built by viewJobFragment.
                            fragmentTransaction.replace(R.id.frament_container, viewJobDetailFragment, "VIEW");
                            fragmentTransaction.commit();
                        }
                        break;
                    case R.id.action_item2:
                        // Opens the inspections list without passing any job extras.
                        Intent i = new Intent(DetailViewActivity.this, com.belnelor.irestore.qamanager.AllInspections.class);
                        startActivity(i);
                        break;
                    case R.id.action_item3:
                        // context is this activity. While it is not finishing, the sheet is
                        // rebuilt with the current GlobalData job id, name and type before showing
                        // it; otherwise the existing dialog is shown as is. When no dialog exists
                        // yet, a blank one is built.
                        if (BottomSheetAction.getInstance().deficiencyDialog != null) {
                            if (((Activity) context).isFinishing()) {
                                Log.i("bundle", "bundle44444" + bundle);
                                BottomSheetAction.getInstance().deficiencyDialog.show();
                            } else {
                                Log.i("bundle", "bundle33333" + bundle.getString("completeJSON"));
                                BottomSheetAction.getInstance().initDeficiencyBottomsheet(DetailViewActivity.this, bundle.getString("completeJSON"), GlobalData.jobID, GlobalData.jobName, contName, "", GlobalData.jobType);
                                BottomSheetAction.getInstance().deficiencyDialog.show();

                            }
                        } else {
                            Log.i("bundle", "bundle1111" + bundle);
                            BottomSheetAction.getInstance().initDeficiencyBottomsheet(DetailViewActivity.this, "", "", "", "", "", "");
                            BottomSheetAction.getInstance().deficiencyDialog.show();
                        }
                        break;
                    case R.id.action_item4:
                        // contractorDialog was created in onCreate. This case is reachable only
                        // when item 4 was kept for the user's role.
                        BottomSheetAction.getInstance().contractorDialog.show();

                        break;

                }
                return true;
            }
        });

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen, returning to whatever activity lies below it in the
                // task.
                finish();
            }
        });
    }


    /**
     * Adds, rather than replaces, a ViewJobDetailFragment tagged "VIEW" and passes the caller's
     * bundle as its arguments after writing the current job fields into it. The bundle is the
     * intent extras object and is changed in place, so an editMode set by an earlier call stays
     * for later calls that pass "". Visibility of the button follows canEditJob.
     */
    private void viewJobFragment(Bundle bundle, String inspect) {
        submit.setVisibility(canEditJob() ? View.VISIBLE : View.INVISIBLE);
        ViewJobDetailFragment viewJobDetailFragment;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        viewJobDetailFragment = new ViewJobDetailFragment();

        fragmentTransaction.add(R.id.frament_container, viewJobDetailFragment, "VIEW");
        // Any exception while filling the bundle is swallowed. setArguments is then skipped, but
        // the fragment is still committed, without arguments.
        try {
            if(!inspect.equalsIgnoreCase("")){
                bundle.putString("editMode", inspect);
            }
            bundle.putString("address", adres);
            bundle.putString("date", datereated);
            bundle.putString("workorder", work);
            bundle.putString("description", des);
            bundle.putString("jobstatus", GlobalData.jobStatus);
            bundle.putString("jobName", jobName);
            bundle.putString("supervisor", supName);
            bundle.putString("inspector", inspName);
            bundle.putString("contractor", contName);
            bundle.putString("division", division);
            bundle.putString("contractorFirm", contFirm);
            bundle.putInt("contractorFirmId", contFirmId);
            // Unboxes the boxed Doubles. A null value throws here and lands in the catch below.
            bundle.putDouble("lattitude", lattitude);
            bundle.putDouble("longitude", longitude);
            viewJobDetailFragment.setArguments(bundle);
        } catch (Exception e) {

        }
        fragmentTransaction.commit();
    }

    // only supervisors and admins may edit the job
    private boolean canEditJob() {
        // The literal is the receiver, so a null role simply yields false. Comparison ignores
        // case.
        return "Supervisor".equalsIgnoreCase(GlobalData.mRole) || "Admin".equalsIgnoreCase(GlobalData.mRole);
    }

    /**
     * Clears every shared image list, bitmap and image-check flag in Global, so that the
     * inspection screen starts without images from an earlier job, then replaces the container
     * contents with InspectFragment.
     */
    public void inspectionFragment() {
        Global.update_images_array.clear();
        Global.bitmapOne = null;
        Global.images_array.clear();
        Global.bitmapTargatedMainImage = null;
        Global.bitmapQualityMainImage = null;
        Global.bitmapComplianceMainImage = null;
        Global.mImageCheck = false;
        Global.mImageCheckCompliance = false;
        Global.mImageChecktargeted = false;

        if (shareImage != null)
            shareImage.setVisibility(View.VISIBLE);
        if (title != null)
            title.setText("View Inspections");
        InspectFragment inspectFragment;
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        inspectFragment = new InspectFragment();
        fragmentTransaction.replace(R.id.frament_container, inspectFragment, "INSPECT");
        fragmentTransaction.commit();
    }

    /**
     * The order matters: credentialsProvider creates the S3 client, and setTransferUtility then
     * wraps that client.
     */
    public void amazonS3Setup(Context context) {
        credentialsProvider(context);
        setTransferUtility(context);
    }

    /* credentialsProvider(Context context)-- (cognitoCachingCredentialsProvider(),
       setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider)) -- are 2 imp methods of
       s3 fileuploading from sdcard to cloud
     */

    public void credentialsProvider(Context context) {
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider cognitoCachingCredentialsProvider;
        // Credentials come from the identity pool ID and region constants in Utils. The provider
        // caches them for later requests.
        cognitoCachingCredentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                Utils.COGNITO_POOL_ID, // Identity Pool ID
                Utils.COGNITO_REGION // Region
        );
        // Hands the provider to the S3 client so that uploads run with these credentials.
        setAmazonS3Client(cognitoCachingCredentialsProvider);
    }

    /**
     * Create a AmazonS3Client constructor and pass the credentialsProvider.
     *
     * @param credentialsProvider
     */
    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);
        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Utils.BUCKET_REGION));
    }

    public void setTransferUtility(Context context) {
        // Uses the s3 field, so it must run after setAmazonS3Client.
        transferUtility = new TransferUtility(s3, context);
    }

    /**
     * Uploads only entries whose type is "new", ignoring case. The target bucket string is the
     * stored s3Bucket plus "/" plus the account key, and the object key is the image name.
     * Example: bucket "b", account key "k" and image "x.jpg" give bucket "b/k" and key "x.jpg".
     * Each upload gets its own listener.
     */
    public void setFileToUpload() {
        if (Global.update_images_array != null) {
            for (int i = 0; i < Global.update_images_array.size(); i++) {
                if (Global.update_images_array.get(i).getType().equalsIgnoreCase("new")) {
                    TransferObserver observer = transferUtility.upload(sharedPref.getString("s3Bucket", "")
                            + "/" + sharedPref.getString("accountKey", ""),
                            Global.update_images_array.get(i).getImageName(),
                            new File(Global.update_images_array.get(i).getImageUrl())
                    );
                    transferObserverListener(observer);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any single upload that reaches COMPLETED clears the whole Global.update_images_array. With
     * two uploads, the first to finish empties the list for both.
     */
    public void transferObserverListener(TransferObserver transferObserver) {
        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    // Handle a completed upload.
                    if (Global.update_images_array != null) {
                        Global.update_images_array.clear();
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long current, long total) {
                long progress = current / total;
            }

            @Override
            public void onError(int id, Exception ex) {
                // Handle errors
                Log.e("error", "error");
            }
        });
    }

    /**
     * Builds the job record from the activity's fields, the GlobalData and AddContractor statics,
     * the fragment's static views and preferences, and merges it into jobs/<ticketNo>. The Planned
     * and non-Planned branches put the same fields; only Planned jobs are refused when
     * estimatedFootageEdited is -1 (not entered) or 0. A refusal shows a toast and returns before
     * anything is written or the activity finishes.
     */
    private void submitReport() {
        JSONObject jsonBody = new JSONObject();
        try {
            if (GlobalData.jobType.equalsIgnoreCase("Planned")) {
                if (GlobalData.estimatedFootageEdited == -1) {
                    Toast.makeText(DetailViewActivity.this, "Please Enter Estimated Footage", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (GlobalData.estimatedFootageEdited == 0) {
                    Toast.makeText(DetailViewActivity.this, "Estimated Footage should be greater then zero", Toast.LENGTH_SHORT).show();
                    return;

                }

                JSONObject jsonObjectAddress = new JSONObject();
                jsonObjectAddress.put("userAddress", GlobalData.addressString);
                jsonObjectAddress.put("resolvedAddress",GlobalData.addressString);
                jsonObjectAddress.put("zipcode",GlobalData.zipCode);
                jsonObjectAddress.put("subLocality",GlobalData.subLocality);
                jsonObjectAddress.put("city",GlobalData.city);
                jsonObjectAddress.put("state",GlobalData.state);
                jsonObjectAddress.put("country",GlobalData.country);
                jsonObjectAddress.put("countryShortName","IN");

                // Supervisor, inspector and contractor objects are added only when their flags are
                // set. Phone is always 0, and userId is read from the supervisorId field of each
                // list entry, whatever the role.
                if (selSup) {
                    JSONObject jsonSup = new JSONObject();
                    jsonSup.put("email", GlobalData.mSupervisorList.get(supindex).email);
                    jsonSup.put("firstName", GlobalData.mSupervisorList.get(supindex).first_name);
                    jsonSup.put("lastName", GlobalData.mSupervisorList.get(supindex).last_name);
                    jsonSup.put("phone", 0);
                    jsonSup.put("userId", GlobalData.mSupervisorList.get(supindex).supervisorId);
                    jsonBody.put("supervisor", jsonSup);
                }

                if (selins) {
                    JSONObject jsonSup = new JSONObject();
                    Log.d("checkeditjob", "submitReport: "+GlobalData.mContractorFirmList+inspectorindex);
                    jsonSup.put("email", GlobalData.mInspectorList.get(inspectorindex).email);
                    jsonSup.put("firstName", GlobalData.mInspectorList.get(inspectorindex).first_name);
                    jsonSup.put("lastName", GlobalData.mInspectorList.get(inspectorindex).last_name);
                    jsonSup.put("phone", 0);
                    jsonSup.put("userId", GlobalData.mInspectorList.get(inspectorindex).supervisorId);
                    jsonBody.put("inspector", jsonSup);
                }
                // Contractor precedence: a name matched on Submit wins. Otherwise, if the
                // contractor list is non-empty, a selection from ContractorActivity uses the newly
                // added contractor (userId 0) when AddContractor.newContractorAdded is set, or
                // else the entry at selectedContractorIndex. With no selection the AddContractor
                // values are sent. An empty list adds no contractorPersonnel key.
                if (selcont) {
                    JSONObject jsonCon = new JSONObject();
                    jsonCon.put("email", GlobalData.mContractorList.get(contractindex).email);
                    jsonCon.put("firstName", GlobalData.mContractorList.get(contractindex).first_name);
                    jsonCon.put("lastName", GlobalData.mContractorList.get(contractindex).last_name);
                    jsonCon.put("phone", 0);
                    jsonCon.put("userId", GlobalData.mContractorList.get(contractindex).supervisorId);
                    jsonCon.put("organization", " ");
                    jsonCon.put("oqUrl", " ");
                    jsonCon.put("isSAT", " ");
                    jsonBody.put("contractorPersonnel", jsonCon);
                } else if (GlobalData.mContractorList.size() != 0) {
                    if (ContractorActivity.contractorSelected) {
                        if (AddContractor.newContractorAdded) {

                            JSONObject jsonCon = new JSONObject();
                            jsonCon.put("email", AddContractor.newContractorEmail);
                            jsonCon.put("firstName", AddContractor.newContractorFName);
                            jsonCon.put("lastName", AddContractor.newContractorLName);
                            jsonCon.put("phone", AddContractor.newContractorPhone);
                            jsonCon.put("userId", 0);
                            jsonCon.put("organization", " ");
                            jsonCon.put("oqUrl", " ");
                            jsonCon.put("isSAT", " ");
                            jsonBody.put("contractorPersonnel", jsonCon);
                        } else {

                            JSONObject jsonCon = new JSONObject();
                            jsonCon.put("email", GlobalData.mContractorList.get(GlobalData.selectedContractorIndex).email);
                            jsonCon.put("firstName", GlobalData.mContractorList.get(GlobalData.selectedContractorIndex).first_name);
                            jsonCon.put("lastName", GlobalData.mContractorList.get(GlobalData.selectedContractorIndex).last_name);
                            jsonCon.put("phone", 0);
                            jsonCon.put("userId", GlobalData.mContractorList.get(GlobalData.selectedContractorIndex).supervisorId);
                            jsonCon.put("organization", " ");
                            jsonCon.put("oqUrl", " ");
                            jsonCon.put("isSAT", " ");
                            jsonBody.put("contractorPersonnel", jsonCon);
                        }
                    } else {
                        JSONObject jsonCon = new JSONObject();
                        jsonCon.put("email", AddContractor.newContractorEmail);
                        jsonCon.put("firstName", AddContractor.newContractorFName);
                        jsonCon.put("lastName", AddContractor.newContractorLName);
                        jsonCon.put("phone", AddContractor.newContractorPhone);
                        jsonCon.put("userId", 0);
                        jsonCon.put("organization", " ");
                        jsonCon.put("oqUrl", " ");
                        jsonCon.put("isSAT", " ");
                        jsonBody.put("contractorPersonnel", jsonCon);
                    }
                }
                // The later put of "version" replaces this string with the integer 1, because
                // JSONObject keeps one value per key.
                jsonBody.put("schemaVersion", "1.0.0");
                jsonBody.put("version", "1.0.0");
                ticketID = ticketNo;
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The same ISO timestamp is used for both dateModified and displayTimestamp.
                String formattedDate = GlobalData.returnISO();
                // A null value removes the key in Android's JSONObject.put, so a missing creation
                // date simply leaves dateCreated out of the record.
                jsonBody.put("dateCreated", datereated);
                jsonBody.put("dateModified", formattedDate);
                jsonBody.put("description", mDescriptionText);
                jsonBody.put("deviceTicketId", ticketID);
                jsonBody.put("displayTimestamp", formattedDate);
                JSONArray imagesArray = new JSONArray();

                // Every image in the list is described, not only the "new" ones that
                // setFileToUpload sent. Coordinates follow GeoJSON order, longitude first and then
                // latitude. A missing comment becomes a single space.
                for (int i = 0; i < Global.update_images_array.size(); i++) {
                    JSONObject imageObj = new JSONObject();
                    JSONObject geopoint = new JSONObject();
                    geopoint.put("type", "Point");
                    JSONArray coordinatesarray = new JSONArray();

                    JSONObject submittedByarraay = new JSONObject();
                    submittedByarraay.put("email", Global.update_images_array.get(i).getEmail());
                    String useriemail = sharedPref.getString("emailAddress", "");
                    submittedByarraay.put("name", Global.update_images_array.get(i).getName());
                    submittedByarraay.put("phone", Global.update_images_array.get(i).getPhone());
                    submittedByarraay.put("position", Global.update_images_array.get(i).getPosition());
                    submittedByarraay.put("source", Global.update_images_array.get(i).getSource());
                    submittedByarraay.put("userId", Global.update_images_array.get(i).getUserId());
                    String url = Global.update_images_array.get(i).getImageUrl().toString();
                    if (Global.update_images_array.get(i).getComments() != null)
                        imageObj.put("comments", Global.update_images_array.get(i).getComments().toString());
                    else
                        imageObj.put("comments", " ");
                    imageObj.put("dateUploaded", Global.update_images_array.get(i).getDate().toString());
                    imageObj.put("submittedBy", submittedByarraay);
                    coordinatesarray.put(0, Global.update_images_array.get(i).getLongitude());
                    coordinatesarray.put(1, Global.update_images_array.get(i).getLattitude());
                    geopoint.put("coordinates", coordinatesarray);
                    imageObj.put("location", geopoint);
                    // The stored URL takes the local file name after the last slash. Example:
                    // "/p/q/img1.jpg" gives "img1.jpg". A path with no slash gives lastIndexOf -1,
                    // so the whole string is used.
                    imageObj.put("original", GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + GlobalData.S3_URL + sharedPref.getString("accountKey", "") + "/" +
                            url.substring(url.lastIndexOf("/") + 1));

                    imagesArray.put(i, imageObj);
                }
                jsonBody.put("images", imagesArray);

                jsonBody.put("isActive", true);
                jsonBody.put("jobId", ticketID);
                jsonBody.put("jobName", ViewJobDetailFragment.jobName);
                jsonBody.put("jobStatus", GlobalData.jobStatus);
                jsonBody.put("jobType", GlobalData.jobType);
                // Written as a Double, for example 150 becomes 150.0. In this Planned branch, 0
                // and -1 were already refused above.
                if (GlobalData.estimatedFootageEdited != 0) {
                    jsonBody.put("estimatedFootage", Double.valueOf(GlobalData.estimatedFootageEdited));
                } else {
                    jsonBody.put("estimatedFootage", 0);
                }
                JSONObject updatedByObject = new JSONObject();
                updatedByObject.put("email", sharedPref.getString("emailAddress", ""));
                updatedByObject.put("image", "");
                updatedByObject.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
                updatedByObject.put("phone", sharedPref.getString("phoneNumber", ""));
                updatedByObject.put("position", GlobalData.mRole);
                updatedByObject.put("source", "ANDROID");
                // Integer.valueOf throws NumberFormatException for a non-numeric stored id. That
                // exception is not a JSONException, so it leaves submitReport before anything is
                // written.
                updatedByObject.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));
                jsonBody.put("updatedBy", updatedByObject);
                jsonBody.put("version", 1);
                // The work order comes from the fragment's static view, or is empty when that view
                // does not exist.
                if (ViewJobDetailFragment.workOrderView != null) {
                    jsonBody.put("workOrder", ViewJobDetailFragment.workOrderView.getText().toString());
                } else {
                    jsonBody.put("workOrder", "");
                }
                JSONObject qamMetadataObject = new JSONObject();
                qamMetadataObject.put("triggerGCFEvents", true);
                jsonBody.put("QAMMetadata", qamMetadataObject);
            } else {
                JSONObject jsonObjectAddress = new JSONObject();
                jsonObjectAddress.put("userAddress", GlobalData.addressString);
                jsonObjectAddress.put("resolvedAddress",GlobalData.addressString);
                jsonObjectAddress.put("zipcode",GlobalData.zipCode);
                jsonObjectAddress.put("subLocality",GlobalData.subLocality);
                jsonObjectAddress.put("city",GlobalData.city);
                jsonObjectAddress.put("state",GlobalData.state);
                jsonObjectAddress.put("country",GlobalData.country);
                jsonObjectAddress.put("countryShortName","IN");

                if (selSup) {
                    JSONObject jsonSup = new JSONObject();
                    jsonSup.put("email", GlobalData.mSupervisorList.get(supindex).email);
                    jsonSup.put("firstName", GlobalData.mSupervisorList.get(supindex).first_name);
                    jsonSup.put("lastName", GlobalData.mSupervisorList.get(supindex).last_name);
                    jsonSup.put("phone", 0);
                    jsonSup.put("userId", GlobalData.mSupervisorList.get(supindex).supervisorId);
                    jsonBody.put("supervisor", jsonSup);
                }

                if (selins) {
                    JSONObject jsonSup = new JSONObject();
                    jsonSup.put("email", GlobalData.mInspectorList.get(inspectorindex).email);
                    jsonSup.put("firstName", GlobalData.mInspectorList.get(inspectorindex).first_name);
                    jsonSup.put("lastName", GlobalData.mInspectorList.get(inspectorindex).last_name);
                    jsonSup.put("phone", 0);
                    jsonSup.put("userId", GlobalData.mInspectorList.get(inspectorindex).supervisorId);
                    jsonBody.put("inspector", jsonSup);
                }
                if (selcont) {
                    JSONObject jsonCon = new JSONObject();
                    jsonCon.put("email", GlobalData.mContractorList.get(contractindex).email);
                    jsonCon.put("firstName", GlobalData.mContractorList.get(contractindex).first_name);
                    jsonCon.put("lastName", GlobalData.mContractorList.get(contractindex).last_name);
                    jsonCon.put("phone", 0);
                    jsonCon.put("userId", GlobalData.mContractorList.get(contractindex).supervisorId);
                    jsonCon.put("organization", " ");
                    jsonCon.put("oqUrl", " ");
                    jsonCon.put("isSAT", " ");
                    jsonBody.put("contractorPersonnel", jsonCon);
                } else if (GlobalData.mContractorList.size() != 0) {
                    if (ContractorActivity.contractorSelected) {
                        if (AddContractor.newContractorAdded) {

                            JSONObject jsonCon = new JSONObject();
                            jsonCon.put("email", AddContractor.newContractorEmail);
                            jsonCon.put("firstName", AddContractor.newContractorFName);
                            jsonCon.put("lastName", AddContractor.newContractorLName);
                            jsonCon.put("phone", AddContractor.newContractorPhone);
                            jsonCon.put("userId", 0);
                            jsonCon.put("organization", " ");
                            jsonCon.put("oqUrl", " ");
                            jsonCon.put("isSAT", " ");
                            jsonBody.put("contractorPersonnel", jsonCon);
                        } else {

                            JSONObject jsonCon = new JSONObject();
                            jsonCon.put("email", GlobalData.mContractorList.get(GlobalData.selectedContractorIndex).email);
                            jsonCon.put("firstName", GlobalData.mContractorList.get(GlobalData.selectedContractorIndex).first_name);
                            jsonCon.put("lastName", GlobalData.mContractorList.get(GlobalData.selectedContractorIndex).last_name);
                            jsonCon.put("phone", 0);
                            jsonCon.put("userId", GlobalData.mContractorList.get(GlobalData.selectedContractorIndex).supervisorId);
                            jsonCon.put("organization", " ");
                            jsonCon.put("oqUrl", " ");
                            jsonCon.put("isSAT", " ");
                            jsonBody.put("contractorPersonnel", jsonCon);
                        }
                    } else {
                        JSONObject jsonCon = new JSONObject();
                        jsonCon.put("email", AddContractor.newContractorEmail);
                        jsonCon.put("firstName", AddContractor.newContractorFName);
                        jsonCon.put("lastName", AddContractor.newContractorLName);
                        jsonCon.put("phone", AddContractor.newContractorPhone);
                        jsonCon.put("userId", 0);
                        jsonCon.put("organization", " ");
                        jsonCon.put("oqUrl", " ");
                        jsonCon.put("isSAT", " ");
                        jsonBody.put("contractorPersonnel", jsonCon);
                    }
                }
                jsonBody.put("schemaVersion", "1.0.0");
                jsonBody.put("version", "1.0.0");
                ticketID = ticketNo;
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDate = GlobalData.returnISO();
                jsonBody.put("dateCreated", datereated);
                jsonBody.put("dateModified", formattedDate);
                jsonBody.put("description", mDescriptionText);
                jsonBody.put("deviceTicketId", ticketID);
                jsonBody.put("displayTimestamp", formattedDate);
                JSONArray imagesArray = new JSONArray();

                for (int i = 0; i < Global.update_images_array.size(); i++) {
                    JSONObject imageObj = new JSONObject();
                    JSONObject geopoint = new JSONObject();
                    geopoint.put("type", "Point");
                    JSONArray coordinatesarray = new JSONArray();

                    JSONObject submittedByarraay = new JSONObject();
                    submittedByarraay.put("email", Global.update_images_array.get(i).getEmail());
                    String useriemail = sharedPref.getString("emailAddress", "");
                    submittedByarraay.put("name", Global.update_images_array.get(i).getName());
                    submittedByarraay.put("phone", Global.update_images_array.get(i).getPhone());
                    submittedByarraay.put("position", Global.update_images_array.get(i).getPosition());
                    submittedByarraay.put("source", Global.update_images_array.get(i).getSource());
                    submittedByarraay.put("userId", Global.update_images_array.get(i).getUserId());
                    String url = Global.update_images_array.get(i).getImageUrl().toString();

                    if (Global.update_images_array.get(i).getComments() != null)
                        imageObj.put("comments", Global.update_images_array.get(i).getComments().toString());
                    else
                        imageObj.put("comments", " ");
                    imageObj.put("dateUploaded", Global.update_images_array.get(i).getDate().toString());
                    imageObj.put("submittedBy", submittedByarraay);
                    coordinatesarray.put(0, Global.update_images_array.get(i).getLongitude());
                    coordinatesarray.put(1, Global.update_images_array.get(i).getLattitude());
                    geopoint.put("coordinates", coordinatesarray);
                    imageObj.put("location", geopoint);
                    imageObj.put("original", GlobalData.AWS_URL + sharedPref.getString("s3Bucket", "") + GlobalData.S3_URL + sharedPref.getString("accountKey", "") + "/" +
                            url.substring(url.lastIndexOf("/") + 1));

                    imagesArray.put(i, imageObj);
                }
                jsonBody.put("images", imagesArray);

                jsonBody.put("isActive", true);
                jsonBody.put("jobId", ticketID);
                jsonBody.put("jobName", ViewJobDetailFragment.jobName);
                jsonBody.put("jobStatus", GlobalData.jobStatus);
                jsonBody.put("jobType", GlobalData.jobType);
                if (GlobalData.estimatedFootageEdited != 0) {
                    jsonBody.put("estimatedFootage", Double.valueOf(GlobalData.estimatedFootageEdited));
                } else {
                    jsonBody.put("estimatedFootage", 0);
                }
                JSONObject updatedByObject = new JSONObject();
                updatedByObject.put("email", sharedPref.getString("emailAddress", ""));
                updatedByObject.put("image", "");
                updatedByObject.put("name", sharedPref.getString("firstName", "") + " " + sharedPref.getString("lastName", ""));
                updatedByObject.put("phone", sharedPref.getString("phoneNumber", ""));
                updatedByObject.put("position", GlobalData.mRole);
                updatedByObject.put("source", "ANDROID");
                updatedByObject.put("userId", Integer.valueOf(sharedPref.getString("userID", "")));
                jsonBody.put("updatedBy", updatedByObject);
                jsonBody.put("version", 1);
                if (ViewJobDetailFragment.workOrderView != null) {
                    jsonBody.put("workOrder", ViewJobDetailFragment.workOrderView.getText().toString());
                } else {
                    jsonBody.put("workOrder", "");
                }
                JSONObject qamMetadataObject = new JSONObject();
                qamMetadataObject.put("triggerGCFEvents", true);
                jsonBody.put("QAMMetadata", qamMetadataObject);
            }
        } catch (JSONException e) {
        }
        String key = firebaseUserDataReference.push().getKey();
        // Gson maps the JSON into plain maps and lists. Its default number handling turns every
        // number into a Double, so version 1 is stored as 1.0.
        Gson gson = new Gson();
        Map<String, Object> map = gson.fromJson(jsonBody.toString(), new TypeToken<HashMap<String, Object>>() {
        }.getType());
        // updateChildren replaces only the top-level keys present in the map; other stored
        // children of the job keep their values. Each listed key replaces its whole subtree, so
        // images is overwritten as one array. The write is not awaited before the toast and
        // navigation.
        firebaseUserDataReference.child("jobs").child(ticketNo).updateChildren(map);

        Toast.makeText(DetailViewActivity.this, "Updated Successfully", Toast.LENGTH_SHORT).show();
        // Finishes this screen, then starts the job list with NEW_TASK and CLEAR_TASK, which
        // clears the rest of the task's back stack.
        finish();
        Intent intent = new Intent(DetailViewActivity.this, JobListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // jobListener is only set in the notification path, where mChild was assigned first, so
        // the null check also covers mChild.
        if (jobListener != null) mChild.removeEventListener(jobListener);
        ticketNo = null;
        contName = null;
        adres = null;
    }

    /**
     * Registers a persistent listener on jobs/<id>. It fires once with the current data and again
     * on every later change. Each firing refills the fields and calls viewJobFragment, which adds
     * another job fragment and relabels the button "Edit".
     */
    private void getDataSet() {
        jobListener = mChild.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Cleared on each snapshot before the job fields are read.
                GlobalData.mMapLatLong.clear();
                // A LinkedHashMap keeps the snapshot's child order. Android's JSONObject(Map)
                // wraps the nested maps and lists, so getJSONObject and getJSONArray work on them
                // below.
                LinkedHashMap<String, Object> data = new LinkedHashMap<>();
                for (DataSnapshot keyNode : dataSnapshot.getChildren()) {
                    data.put(keyNode.getKey(), keyNode.getValue());
                }
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    completeJson = jsonObj.toString();
                    Global.selectedJobJSON = completeJson.toString();
                    if (jsonObj.has("jobName")) {
                        if (jsonObj.getString("jobName") != null) {
                            jobName = jsonObj.getString("jobName");

                        } else {
                            jobName = " ";
                        }
                    } else {
                        jobName = " ";
                    }
                   // The contractor name is the first name plus a space plus
                   // optString("lastName"), which gives an empty string when the last name is
                   // absent.
                   if (jsonObj.has("contractorPersonnel")){
                    if (jsonObj.getJSONObject("contractorPersonnel").getString("firstName") != null) {
                        contName = jsonObj.getJSONObject("contractorPersonnel").getString("firstName") + " " + jsonObj.getJSONObject("contractorPersonnel").optString("lastName");
                    } else {
                        contName = " ";
                    }}
                    else contName = " ";

                    if (jsonObj.has("dateCreated")) {
                        if (jsonObj.getString("dateCreated") != null) {
                            datereated = jsonObj.getString("dateCreated");

                        } else {
                            datereated = " ";
                        }
                    } else {
                        datereated = " ";
                    }

                    if (jsonObj.has("dateModified")) {
                        if (jsonObj.getString("dateModified") != null) {
                            dat = jsonObj.getString("dateModified");
                        } else {
                            dat = " ";
                        }
                    } else {
                        dat = " ";
                    }

                    // getString throws when the supervisor has no firstName or lastName. That
                    // exception reaches the outer catch, and the remaining fields and the fragment
                    // are then skipped for this snapshot.
                    if (jsonObj.has("supervisor")) {
                        supName = jsonObj.getJSONObject("supervisor").getString("firstName") + " " + jsonObj.getJSONObject("supervisor").getString("lastName");
                    } else {
                        supName = " ";
                    }
                    // Parsed in its own try, so a malformed inspector entry does not stop the
                    // fields below.
                    try {
                        if (jsonObj.has("inspector")) {
                            inspName = jsonObj.getJSONObject("inspector").getString("firstName") + " " + jsonObj.getJSONObject("inspector").getString("lastName");
                        } else {
                            inspName = " ";
                        }
                    } catch (JSONException e) {

                    }
                    try {
                        if (jsonObj.has("contractorFirm")) {
                            inspName = jsonObj.getJSONObject("contractorFirm").getString("name");

                        } else {
                            inspName = " ";
                        }
                    } catch (JSONException e) {

                    }
                    // Coordinates are stored longitude first, so index 1 is the latitude. Values
                    // are also copied to GlobalData for onMapReady. When loc is absent, only the
                    // instance fields are reset and GlobalData keeps its earlier values.
                    if (jsonObj.has("loc") && jsonObj.getJSONObject("loc").has("coordinates")){
                    if (jsonObj.getJSONObject("loc").getJSONArray("coordinates") != null) {
                        if (jsonObj.getJSONObject("loc").getJSONArray("coordinates").getDouble(1) != 0) {
                            lattitude = jsonObj.getJSONObject("loc").getJSONArray("coordinates").getDouble(1);
                            GlobalData.lattitude = lattitude;
                        } else {
                            lattitude = 0.0;
                            GlobalData.lattitude = lattitude;
                        }
                        if (jsonObj.getJSONObject("loc").getJSONArray("coordinates").getDouble(0) != 0) {
                            longitude = jsonObj.getJSONObject("loc").getJSONArray("coordinates").getDouble(0);
                            GlobalData.longitude = longitude;
                        } else {
                            longitude = 0.0;
                            GlobalData.longitude = longitude;
                        }
                    }}
                    else{
                        lattitude = 0.0;
                        longitude = 0.0;
                        }
                    // getString throws when workOrder is missing. The inner catch then leaves work
                    // at its previous value.
                    try {
                        if (jsonObj.getString("workOrder") != null) {
                            if (jsonObj.has("workOrder")) {
                                work = jsonObj.getString("workOrder");
                            }
                        }
                    } catch (JSONException e) {

                    }
                    try {
                        if (jsonObj.getString("description") != null) {
                            des = jsonObj.getString("description");
                        }
                    } catch (JSONException e) {

                    }
                    // getJSONObject throws when the job has no address object, and the outer catch
                    // then skips the rest, including the fragment.
                    if (jsonObj.getJSONObject("address").has("userAddress")) {
                        if (jsonObj.getJSONObject("address").getString("userAddress") != null) {
                            adres = jsonObj.getJSONObject("address").getString("userAddress");
                        }
                        if (jsonObj.getJSONObject("address").has("division")) {
                            division = jsonObj.getJSONObject("address").getString("division");
                        }
                    }
                    if (jsonObj.has("contractorFirm")) {
                        if (jsonObj.getJSONObject("contractorFirm").has("name")) {
                            contFirm = jsonObj.getJSONObject("contractorFirm").getString("name");
                        }
                        if (jsonObj.getJSONObject("contractorFirm").has("agencyId")) {
                            contFirmId = jsonObj.getJSONObject("contractorFirm").getInt("agencyId");
                        }
                    }

                    if (jsonObj.has("jobName")) {
                        jobName = jsonObj.getString("jobName");
                    }
                    if (jsonObj.has("jobNumber")) {
                        jobNum = jsonObj.getString("jobNumber");
                    }
                    // Also written to GlobalData.jobType, which decides the Planned footage checks
                    // on Submit.
                    if (jsonObj.has("jobType")) {
                        jobType = jsonObj.getString("jobType");
                        GlobalData.jobType = jobType;
                    }
                    if (jsonObj.has("estimatedFootage")) {
                        // Stored as text in GlobalData.estimatedFootage, which is separate from
                        // the estimatedFootageEdited value checked by submitReport.
                        GlobalData.estimatedFootage = jsonObj.getString("estimatedFootage");
                    }

                    viewJobFragment(bundle, "");
                    // viewJobFragment has already hidden the button for non-editors, so only its
                    // label changes for them.
                    submit.setText("Edit");
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mGoogleMap.setMyLocationEnabled(false);
        if (GlobalData.lattitude != null && GlobalData.longitude != null) {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(GlobalData.lattitude, GlobalData.longitude), 12));
        }
        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(GlobalData.lattitude, GlobalData.longitude)));
    }


    /**
     * These callbacks are required by the fragment listener interfaces; none of them acts in this
     * activity.
     */
    @Override
    public void onFragmentInteractionView(Uri uri) {

    }

    @Override
    public void onFragmentInteractionInspect(Uri uri) {

    }

    @Override
    public void onFragmentInteractionViewJobInfo(Uri uri) {

    }

    @Override
    public void onFragmentInteractionDeficiencyDetail(Uri uri) {

    }
}
