/*
 * Holds process-wide state and helpers that the app's screens share: REST endpoint strings built
 * from one base address, mutable static collections and flags for images, notification choices and
 * selections, one shared progress dialog and one shared S3 client. It also has small date, bitmap
 * and connectivity utilities. The static initializer calls setBackend, so every endpoint field is
 * filled before any other member is read, and a later setBackend call rebuilds them all. The
 * progress helpers and the S3 helpers each work on a single static field, so
 * createAndStartProgressBar must run before startProgressBar or stopProgressBar, and
 * credentialsProvider or setAmazonS3Client must run before s3 is used. timeElapsed relies on
 * convertDate to reduce both dates to whole days.
 */
package com.belnelor.irestore.qamanager.Application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Global {
    /**
     * The backend's REST addresses, all built from one base address: the system property
     * "qamanager.backend" (default http://localhost:8089/, where the stand-in
     * stubs/backendstub/BackendServer listens), or setBackend(base). Members ending in "/" or "="
     * are prefixes that the callers complete with an id or a role.
     */
    public static String BASE_URL, login, jobListingApi, getCity, getDivision, getInspector, getSupervisor,
            getContractor, getContractorFirm, getCrewLeader, getInspectionTypesId, createNotificationRules,
            getInspectionConducted, contractorEmployeeOQ, footageDetailsApi, getQuestionsTypes,
            getQuestionsBasedOnRole, getTargatedQuestions, getTargatedTempletes;
    /** Firebase node (in the FIREBASE_URL database) holding the shared "filters" and "notificationRules". */
    public static String BASE_URL2 = "https://irestore-qa-manager-prod.firebaseio.com/settings";

    static {
        // Runs at class load, before any caller can read an endpoint; the system property picks
        // the base address without a code change, and the fallback applies when the property is
        // unset.
        setBackend(System.getProperty("qamanager.backend", "http://localhost:8089/"));
    }

    public static void setBackend(String base) {
        // Adds a trailing slash only when it is missing, so a base of "x" and a base of "x/" both
        // give "x/", and every suffix below joins without a doubled or missing slash. A null base
        // throws NullPointerException here, before any field is changed.
        BASE_URL = base.endsWith("/") ? base : base + "/";
        // Each endpoint is a plain concatenation, so a string that a caller copied before a later
        // setBackend call keeps the old base.
        login = BASE_URL + "users/login";
        jobListingApi = BASE_URL + "jobs/list";
        footageDetailsApi = BASE_URL + "jobs/footageDetails";
        getCity = BASE_URL + "locations/cities";
        getDivision = BASE_URL + "locations/divisions";
        getInspector = BASE_URL + "users/inspectors";
        getSupervisor = BASE_URL + "users/supervisors";
        getContractor = BASE_URL + "users/contractors";
        getCrewLeader = BASE_URL + "users/crewLeaders";
        getContractorFirm = BASE_URL + "agencies";
        getInspectionTypesId = BASE_URL + "inspectionTypes";
        getQuestionsTypes = BASE_URL + "questionTypes/";
        getQuestionsBasedOnRole = BASE_URL + "questions?role=";
        getTargatedTempletes = BASE_URL + "targetedInspections";
        getTargatedQuestions = BASE_URL + "targetedInspections/questions/";
        getInspectionConducted = BASE_URL + "targetedInspections/inspectionConducted/";
        createNotificationRules = BASE_URL + "notificationRules";
        contractorEmployeeOQ = BASE_URL + "oq/contractorEmployees";
    }

    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
    /**
     * The maps and lists below are plain static collections, not synchronized, shared by every
     * class that uses them; nothing in this class clears them, so their contents last for the
     * process unless a caller clears or replaces them.
     */
    public static HashMap<String, String> departmentHashMap = new HashMap<>();
    public static HashMap<String, String> problemTypeHashMap = new HashMap<>();
    public static HashMap<String, String> priorityHashmap = new HashMap<>();
    public static HashMap<String, String> statusHashmap = new HashMap<>();
    public static HashMap<String, String> deficiencyHashMap = new HashMap<>();
    public static HashMap<String, String> deficiencyHashMapReverse = new HashMap<>();
    public static HashMap<String, String> departmentHashMapReverse = new HashMap<>();
    public static String city;
    public static String state;
    public static String country;
    public static String zipCode;
    public static String countryAbbr;
    public static String stateAbbr;
    public static String street;
    public static String streetNumber;
    public static String addressString;
    public static ArrayList<Integer> mSelectedInspector = new ArrayList<>();
    public static String problemTypeEdit;
    public static String selectedJobJSON;
    /**
     * A single shared dialog that each createAndStartProgressBar call replaces; it is null until
     * the first call, so startProgressBar and stopProgressBar throw NullPointerException before
     * then.
     */
    public static ProgressDialog progress;
    public static String COGNITO_POOL_ID = "YOUR_COGNITO_IDENTITY_POOL_ID";
    public static Regions COGNITO_REGION = Regions.US_EAST_1;
    public static Regions BUCKET_REGION = Regions.US_EAST_1;
    public static String AWS_URL = "https://";
    public static String S3_URL = ".s3.amazonaws.com/";
    /** The app's Firebase database; the signed-in account's "firebaseDb" names the same one. */
    public static String FIREBASE_URL = "https://irestore-qa-manager-prod.firebaseio.com/";
    /**
     * Null until credentialsProvider or setAmazonS3Client runs; each of those calls replaces it
     * with a new client.
     */
    public static AmazonS3 s3;
    public static boolean mImageCheck = false;
    public static boolean mImageCheckCompliance = false;
    public static boolean mImageChecktargeted = false;
    public static boolean mImageDeficiency = false;
    public static boolean mImageInspections = false;
    public static boolean mImageCeateNewJob = false;
    public static List<File> images_array = new ArrayList<>();
    public static List<Images> images_array_q = new ArrayList<>();
    public static List<File> images_array_compliance = new ArrayList<>();
    public static List<File> images_array_compliance_Gallery = new ArrayList<>();
    public static List<File> comment_images_array = new ArrayList<>();
    public static List<String> images_comment = new ArrayList<>();
    public static List<String> images_comment_compliance = new ArrayList<>();
    public static List<String> images_comment_targated = new ArrayList<>();
    public static List<String> images_comment_targated_compliance = new ArrayList<>();
    public static List<Images> all_images_array = new ArrayList<>();
    public static List<Images> update_images_array = new ArrayList<>();
    public static List<Images> update_images_array_Gallery = new ArrayList<>();
    public static List<Images> showInspections_images_array = new ArrayList<>();
    public static List<Images> showInspections_images_array_Gallery = new ArrayList<>();
    public static List<Images> showDefeciency_images_array = new ArrayList<>();
    public static List<Images> showDefeciency_images_array_Gallery = new ArrayList<>();
    public static List<Images> create_job_images_array = new ArrayList<>();
    public static List<Images> create_job_images_array_Gallery = new ArrayList<>();
    public static List<Images> defeciency_images_array = new ArrayList<>();
    public static List<Images> inspections_images_array = new ArrayList<>();
    public static List<String> selectedNotificationMedium = new ArrayList<>();
    public static List<String> selectedNotificationDivision = new ArrayList<>();
    public static List<String> selectedNotificationDepartment = new ArrayList<>();
    public static List<String> selectedNotificationDeficiency = new ArrayList<>();
    public static List<String> selectedNotificationActions = new ArrayList<>();
    /**
     * The inspection comment being drafted, shared with CommentActivity, which may edit it only
     * while mInspectionCommentstatus is true.
     */
    public static String mInspectionComment = "";
    public static boolean mInspectionCommentstatus = false;
    public static int mSelectedProblem=20;
    public static int mSelectedDepartment=20;
    public static int mSelectedPriority=20;
    public static int mSelectedSorting=20;
    public static int mSelectedAssignTo=20;
    public static Location currentLocation;
    public static Location currentLocationNew;
    public static Bitmap bitmapOne;
    public static Bitmap bitmapQualityMainImage;
    public static Bitmap bitmapTargatedMainImage;
    public static Bitmap bitmapComplianceMainImage;
    public static Bitmap bitmapDeficiency;
    public static Bitmap bitmapInspections;
    public static Bitmap bitmapCreateJobs;


    public static void createAndStartProgressBar(Context context){
        // Builds a fresh dialog on every call and drops the reference to any earlier one; this
        // method does not dismiss an earlier dialog that is still showing.
        progress = new ProgressDialog(context, R.style.ProgressDialogTheme);
        progress.setCancelable(true);
        // Back can cancel the dialog but a touch outside it cannot, so the only way to cancel is
        // the listener below, which closes the screen.
        progress.setCanceledOnTouchOutside(false);
        progress.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        // Cancelling finishes the host screen, so context must be an Activity; any other Context
        // makes the cast throw ClassCastException when the user cancels, not when this method
        // runs.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ((Activity)context ).finish();
            }
        });
        startProgressBar();
    }

    public static void startProgressBar(){
        // The guard makes repeated calls harmless, because show runs only while the dialog is
        // hidden.
        if (!progress.isShowing()){
            progress.show();
        }
    }

    public static void stopProgressBar(){
        // Dismisses only a dialog that is showing, so calling stop twice, or before start, does
        // nothing once the dialog exists.
        if (progress.isShowing()){
            progress.dismiss();
        }
    }

    /**
     * Builds a caching Cognito credentials provider from COGNITO_POOL_ID and COGNITO_REGION and
     * hands it to setAmazonS3Client, which replaces the shared s3 client; the client's region
     * comes from BUCKET_REGION instead.
     */
    public static void credentialsProvider(Context context){
        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                context,
                COGNITO_POOL_ID, // Identity Pool ID
                COGNITO_REGION // Region
        );
        setAmazonS3Client(credentialsProvider);
    }

    public static void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        ClientConfiguration clientConfiguration = new ClientConfiguration();
        // Both timeouts are in milliseconds, so a connection, and each socket read, may wait up to
        // 50 seconds before the client gives up.
        clientConfiguration.setConnectionTimeout(50000);
        clientConfiguration.setSocketTimeout(50000);
        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider,clientConfiguration);
        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(BUCKET_REGION));
    }


    /**
     * Decodes a drawable resource scaled down by a power of two so that it is still at least
     * reqWidth x reqHeight, then scales it to exactly that size (map pins).
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the resource's width and height into options and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int inSampleSize = 1;
        // Doubles the factor while one more halving still meets both required sizes. For bounds of
        // 400x300 and a required 100x100, a factor of 2 passes (200x150) but 4 fails (75 < 100),
        // so inSampleSize is 2.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight && options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        // The second pass must clear inJustDecodeBounds, or decodeResource returns null instead of
        // a bitmap.
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
        // Forces exactly reqWidth x reqHeight and does not keep the aspect ratio, so the 400x300
        // example ends as 100x100; false turns off filtering.
        return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
    }

    /**
     * True once the edit period (one day, as for targeted inspections) after dateCompleted is
     * over. Both dates are ISO strings such as GlobalData.returnISO() gives; an empty or
     * unparseable dateCompleted means the inspection is not completed, so false.
     */
    public static boolean timeElapsed(String now, String dateCompleted) {
        // Both dates pass through convertDate to MM/dd/yyyy, which drops the time of day, so the
        // comparison is by calendar day.
        SimpleDateFormat dfDate = new SimpleDateFormat("MM/dd/yyyy");
        try {
            Date completed = dfDate.parse(convertDate(dateCompleted));
            Date today = dfDate.parse(convertDate(now));
            Calendar c1 = Calendar.getInstance();
            c1.setTime(completed);
            // Adds one day to the completion day, and the result must be strictly before today: a
            // job completed on day D gives false on D+1 and true from D+2 on.
            c1.add(Calendar.DATE, 1);
            return c1.getTime().before(today);
        } catch (Exception e) {
            // Also catches a null from convertDate, because parse(null) throws, so an unparseable
            // now gives false as well.
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and the first check turns
        // that into false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static String convertDate(String old_date){
        // Stays null unless parsing succeeds, and that null is what callers such as timeElapsed
        // receive for bad input.
        String finalDate = null;
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");

        try {
            Date date;
            String formattedDate;
            // Turns the ISO T separator into a space so one pattern reads both forms; this
            // replaces every T in the string. parse accepts a matching prefix, so text after the
            // seconds, such as fractions or a zone suffix, is ignored rather than rejected. A null
            // old_date throws here and is caught below.
            if (old_date.contains("T")){
                old_date = old_date.replace("T"," ");
                date = parseFormat.parse(old_date);
                formattedDate = targetFormat.format(date);
                finalDate = formattedDate;
            }else {
                date = parseFormat.parse(old_date);
                formattedDate = targetFormat.format(date);
                finalDate = formattedDate;
            }
        }catch (Exception e){
            // Unparseable or missing date: fall through and return null
        }
        return finalDate;
    }
}
