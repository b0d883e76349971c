/*
 * Holds app-wide state as public static fields that any class reads and writes directly: job and
 * address details, user profile, filter selections and their option lists, lookup maps, and
 * inspection data lists. getInstance returns a lazily created object, but every field is static,
 * so the instance and the class name reach the same values. Static helpers format the current
 * time, convert UTC timestamps to local MM/dd/yyyy text, and produce a UTC timestamp string for
 * the current moment.
 */
package com.belnelor.irestore.qamanager.global;

import android.location.Location;

import com.belnelor.irestore.qamanager.CityModelClass;
import com.belnelor.irestore.qamanager.ContractorFilterModelClass;
import com.belnelor.irestore.qamanager.ContractorFirmModelClass;
import com.belnelor.irestore.qamanager.CrewLeaderModelClass;
import com.belnelor.irestore.qamanager.Data.DashboardDataObject;
import com.belnelor.irestore.qamanager.Data.MapLatLongClass;
import com.belnelor.irestore.qamanager.Data.ReadSubmitInspectCompainData;
import com.belnelor.irestore.qamanager.Data.ReadSubmitInspectQualityData;
import com.belnelor.irestore.qamanager.Data.TargetdComplaincequestionData;
import com.belnelor.irestore.qamanager.Data.commentImages;
import com.belnelor.irestore.qamanager.Data.targetdeQualityquestiondata;
import com.belnelor.irestore.qamanager.DivisionModelClass;
import com.belnelor.irestore.qamanager.InspectorFilterModelClass;
import com.belnelor.irestore.qamanager.SupervisorFilterModelClass;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.Instant;

public class GlobalData {


    /**
     * Synchronized lazy creation; the returned object holds no state of its own, because all the
     * fields are static.
     */
    public static synchronized GlobalData getInstance(){
        if(globalData == null){
            globalData = new GlobalData();

        }
        return globalData;

    }
    public static GlobalData globalData;
    public static String totalFootage = "";
    /**
     * -1 marks that nothing has been chosen yet; displayOrderC, selectedPosition,
     * selectedPositionC and estimatedFootageEdited use the same marker.
     */
    public static int displayOrder = -1;
    public static int displayOrderC = -1;
    public static String imagesComments = "";
    public static String imagesCommentsC = "";
    public static String workOrder = "";
    public static String name = "";
    public static String nameC = "";
    public static String jobID = "";
    public static String street = "";
    public static String city = "";
    public static String state = "";
    public static String zipCode = "";
    public static String country = "";
    public static String contractorName = "";
    public static String jobType = "";
    public static String estimatedFootage= "";
    public static String response = "";
    public static String jobName = "";
    public static String responseC = "";
    public static String subLocality = "";
    public static Location currentLocation;
    public static String displayName = "";
    public static String displayNameC = "";
    public static String countryShortname;
    public static String addressString = "";
    public static String jobStatus = "";
    /**
     * Fields with no initializer start as 0, false or null by Java default, while most String
     * fields start empty, so callers must handle null or empty depending on the field.
     */
    public static int userID;
    public static int selectedjobStatus;
    public static int selectedContractorIndex;
    public static String jobStatus1 = "";
    public static String selectedjobNumber;
    public static String selectedjobName;
    public static boolean threeDotsEnabled;
    public static boolean showAllImagesInspections;
    public static boolean showAllImagesDefeciency;
    public static boolean mCamaeraImage,mCamaeraImageCompliance;
    public static boolean fromTargated;
    public static String selectedFirmOQ;
    public static String selectedYearOQ;
    public static String selectedCrewNameOQ;
    public static int selectedPosition = -1;
    public static int selectedPositionC = -1;
    public static String selectedCrewNameOQFinal;
    public static String assetModifiedFromDateFinal;
    public static String assetModifiedToDateFinal;
    public static String assetCreatedFromDateFinal;
    public static String assetCreatedToDateFinal;
    public static String assetModifiedFromDate;
    public static String assetModifiedToDate;
    public static String assetCreatedFromDate;
    public static String assetCreatedToDate;
    public static String assetModifiedFromToDate;
    public static String assetCreatedFromToDate;
    public static int estimatedFootageEdited = -1;
    public static boolean qualityImagesEnabled;
    public static boolean compliantImagesEnabled;

    /**
     * These start as a single space rather than empty, so isEmpty on them returns false until they
     * are reassigned.
     */
    public static String mSelectedsup = " ";
    public static String mSelectedins = " ";
    public static String mSelectedcont = " ";
    public static String firstName = "";
    public static String lastName = "";
    public static String emailID = "";
    public static String phoneNumber = "";
    public static String mRole = "";
    public static String mDescription = "";
    public static final String mVersion = "1.0.0";
    public static final String mSchemaVersion = "1.0.0";
    public static final String mDevstring = "iRestore Development";
    public static final String mLibertystring = "Acme Power";
    public static final String mDemostring = "iRestore Demo";
    public static String S3_URL = ".s3.amazonaws.com/";
    public static String AWS_URL = "https://";

    /**
     * These start empty and last for the whole process; entries stay until a caller clears them.
     */
    public static ArrayList<SupervisorFilterModelClass> mSupervisorList = new ArrayList<>();
    public static ArrayList<String> mSupfirstname = new ArrayList<>();
    public static ArrayList<InspectorFilterModelClass> mInspectorList = new ArrayList<>();

    public static ArrayList<CrewLeaderModelClass> mCrewLeaderList = new ArrayList<>();
    public static ArrayList<String> mCrewLeaderFirstname = new ArrayList<>();

    public static ArrayList<String> mInspectorFirstname = new ArrayList<>();
    public static ArrayList<String> mContractorFirstname = new ArrayList<>();
    public static ArrayList<String> mContractorFirmname = new ArrayList<>();
    public static ArrayList<ContractorFilterModelClass> mContractorList = new ArrayList<>();
    public static ArrayList<ContractorFilterModelClass> mtaskObservedList = new ArrayList<>();
    public static ArrayList<ContractorFirmModelClass> mContractorFirmList = new ArrayList<>();
    public static ArrayList<CityModelClass> mCityList = new ArrayList<>();
    public static ArrayList<DivisionModelClass> mDivisionList = new ArrayList<>();
    public static HashMap<String,String>mContFrimLogoMap = new HashMap<>();
    public static HashMap<String,Integer>mContFirmNameIdMap = new HashMap<>();
    public static HashMap<String,Integer>mInspectorNameIdMap = new HashMap<>();
    public static HashMap<String,Integer>mSupervisorNameIdMap = new HashMap<>();
    /**
     * Null until set, so unboxing either of them into a double before assignment throws
     * NullPointerException.
     */
    public static Double lattitude = null;
    public static Double longitude = null;
    public static ArrayList<MapLatLongClass> mMapLatLong = new ArrayList<>();
    public static ArrayList<DashboardDataObject> mViewjobsData = new ArrayList<>();


    /**
     * These lists start null rather than empty, so readers must check for null before iterating.
     */
    public static ArrayList<ReadSubmitInspectCompainData> submitComplainDataArrayList = null;
    public static ArrayList<ReadSubmitInspectQualityData> submitQaulityDataArrayList = null;
    public static ArrayList<TargetdComplaincequestionData> targetedComplainceList = null;
    public static ArrayList<targetdeQualityquestiondata> targetedqualityList = null;
    public static ArrayList<commentImages> targetedqualityimage = null;
    public static ArrayList<commentImages> targetedcomplaintimage = null;
    /**
     * Formats the current moment with the given SimpleDateFormat pattern in the device's default
     * time zone; an invalid pattern throws IllegalArgumentException.
     */
    public static String getCurrentDate(String format) {

        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());

    }


    /**
     * Converts a UTC timestamp with milliseconds and a literal Z into local MM/dd/yyyy. Joda's
     * Instant.parse runs first and throws IllegalArgumentException, which is not caught, for text
     * it cannot read. The DateTime it produces is not stored, so the result comes from uTCToLocal
     * alone.
     */
    public static String formatedDate(String dateTime) {

        String myString = dateTime;

        Instant mInstant = Instant.parse(dateTime);

        mInstant.toDateTime(DateTimeZone.getDefault());


        String formattedDate = "MM/dd/yyyy";
        // Example: a value at 02:30 UTC on a device at UTC-5 becomes the previous day's date,
        // because the local time is 21:30.
        String mDateTime = uTCToLocal("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", formattedDate, myString);



        return mDateTime;

    }

    /**
     * Parses with the input pattern in UTC and formats with the output pattern in the default
     * zone. On ParseException the input text is returned unchanged, so the result alone does not
     * show whether conversion happened.
     */
    public static String uTCToLocal(String dateFormatInPut, String dateFormatOutPut, String dateInPutToConvert) {
        String dateToReturn = dateInPutToConvert;

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatInPut);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat outputFmt = new SimpleDateFormat(dateFormatOutPut);
        outputFmt.setTimeZone(TimeZone.getDefault());
        Date date = null;

        try {
            date = sdf.parse(dateInPutToConvert);
            dateToReturn = outputFmt.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateToReturn;
    }
    /**
     * Gives the current moment as UTC text with milliseconds, in the same pattern that uTCToLocal
     * is given by formatedDate, so this output converts back through formatedDate.
     */
    public static String returnISO(){
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // Quoted "Z" to indicate UTC, no timezone offset
        df.setTimeZone(tz);

        String nowAsISO = df.format(new Date());
        return nowAsISO;
    }
    /**
     * Reformats a timestamp as MM/dd/yyyy, reading it as local time with no zone shift, unlike
     * formatedDate. Parsing stops after the milliseconds, so a trailing Z is ignored. Null input
     * gives a single space; unparseable input gives null.
     */
    public static String formateDate(String jobDate) {
        String mDateString = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        SimpleDateFormat mSimpleDate = new SimpleDateFormat("MM/dd/yyyy");
        Date date = null;

        try {

            if (jobDate != null) {
                date = sdf.parse(jobDate);
                mDateString = mSimpleDate.format(date);
                System.out.println(mDateString);
            } else {
                mDateString = " ";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDateString;
    }
}
