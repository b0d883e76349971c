/*
 * Shows jobs as pins on a Google map and opens a job's detail screen when a pin's info window is
 * tapped. onResume usually calls loadFilteredServerData, which turns saved filter preferences into
 * a JSON body and posts it to the job listing endpoint. On success it fills GlobalData.mMapLatLong
 * with coordinates and GlobalData.mViewjobsData with job records at matching indices, then asks
 * the MapView for the map again. onMapReady clears the map and redraws a red pin for each Planned
 * job and a green pin for each Random job. mHashMap links each marker to its index so the
 * info-window handler can find the job record.
 */
package com.belnelor.irestore.qamanager;

import com.belnelor.irestore.qamanager.Application.Global;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.belnelor.irestore.qamanager.Data.DashboardDataObject;
import com.belnelor.irestore.qamanager.Data.MapLatLongClass;
import com.belnelor.irestore.qamanager.Data.Tickets;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewJobFragmentMap extends Fragment implements OnMapReadyCallback {

    /**
     * Rebuilt from the "jobs" array on each successful response; its entries are copied into
     * DashboardDataObject records and coordinate objects before the map is redrawn.
     */
    ArrayList<Tickets> tickets;
    /**
     * Local database helper created in onCreateView; each ticket number from a successful response
     * is passed to insertJob.
     */
    DatabaseHelper db;
    ArrayList<String> arrPackage;
    SharedPreferences sharedPref;
    private GoogleMap mGoogleMap;
    MapView mapView;
    /**
     * Maps each marker drawn by onMapReady to its loop index i, which is also the index into
     * GlobalData.mViewjobsData, so a tapped info window can be traced back to its job record.
     */
    HashMap<Marker, Integer> mHashMap;
    /**
     * Coordinates read by onMapReady. onCreateView points this at the same list object as
     * GlobalData.mMapLatLong, so when the response handler clears and refills that list, this
     * field sees the change; the empty list set by the constructor only serves until then.
     */
    ArrayList<MapLatLongClass> mLatLong;


    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ViewJobFragmentMap() {
        mLatLong = new ArrayList<>();
        mHashMap = new HashMap<Marker, Integer>();
    }

    /**
     * Puts both strings into the arguments Bundle rather than fields, because arguments survive
     * the fragment being re-created; onCreate copies them into mParam1 and mParam2.
     */
    public static ViewJobFragmentMap newInstance(String param1, String param2) {
        ViewJobFragmentMap fragment = new ViewJobFragmentMap();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_view_job_fragment_map, container, false);


        // Two preference files are used: sharedPref holds session values sent as request headers
        // plus the user id, and sharedPrefFilters holds the filter choices that
        // loadFilteredServerData turns into the request body.
        sharedPref = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        sharedPrefFilters = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key_filters), Context.MODE_PRIVATE);
        arrPackage = new ArrayList<>();
        db = new DatabaseHelper(getActivity());
        // results must exist before onResume runs, since every reloading branch there calls
        // results.clear() before loading.
        results = new ArrayList<>();
        prefEditor = sharedPrefFilters.edit();
        // This shares the list rather than copying it: markers are drawn from whatever the global
        // list holds when the map becomes ready, including coordinates loaded by an earlier
        // screen.
        mLatLong = GlobalData.mMapLatLong;

        mapView = (MapView) view.findViewById(R.id.map);
        // MapView needs its own onCreate with the saved state before getMapAsync; onMapReady is
        // then called back once the map is ready, and again after each later getMapAsync call.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);


        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        // Clearing removes every marker from a previous pass, so each call redraws the full set
        // from the current lists instead of adding to what is already shown.
        mGoogleMap=googleMap;
        mGoogleMap.clear();

        // Both pin bitmaps are decoded from resources with a requested size of 20 by 20 and reused
        // for every marker of that colour.
        Bitmap mIconRed = Global.decodeSampledBitmapFromResource(getResources(), R.mipmap.pin_red, 20, 20);
        Bitmap mIconGreen = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_green_random, 20, 20);
        // Without a location permission the my-location layer is left untouched
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // When a permission is granted, the layer is switched off explicitly here, so the
            // device's own position is not drawn by this code.
            mGoogleMap.setMyLocationEnabled(false);
        }
        // Everything below sits in one catch-all block. With no coordinates, mLatLong.get(0)
        // throws IndexOutOfBoundsException before any marker is added, leaving the map cleared and
        // empty; an exception partway through the loop keeps the markers drawn so far and silently
        // stops.
        try {
            // The camera centres on the first job's coordinates at zoom level 8; jobs far from the
            // first one may lie off screen until the user pans.
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLatLong.get(0).getLatitude(),mLatLong.get(0).getLongitude()),8.0f));
            for (int i=0;i<mLatLong.size();i++){
                LatLng jobPosition = new LatLng(mLatLong.get(i).getLatitude(), mLatLong.get(i).getLongitude());
                // Position and job record are looked up by the same index, so mLatLong and
                // GlobalData.mViewjobsData must stay parallel, entry i of each describing the same
                // job. The response handler keeps this by appending to both in one iteration; a
                // records list shorter than the coordinates list throws into the catch.
                DashboardDataObject dashboardDataObject=GlobalData.mViewjobsData.get(i);
                // A missing name or date falls back to a single space; the date text is passed
                // through Global.convertDate for the snippet.
                String name=" ";
                String date=" ";
                if (dashboardDataObject.getJobName()!=null){
                    name=dashboardDataObject.getJobName();
                }
                if (dashboardDataObject.getDate()!=null){
                    date=dashboardDataObject.getDate();
                }
                // Only Planned (red pin) and Random (green pin) are drawn, compared
                // case-insensitively; a job of any other type, or with no type, gets no marker and
                // no mHashMap entry but still keeps its index in both lists.
                if ("Planned".equalsIgnoreCase(dashboardDataObject.getJobType())) {

                    Marker mMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(jobPosition).title(name).snippet("At: "+Global.convertDate(date))
                            .icon(BitmapDescriptorFactory.fromBitmap(mIconRed)));
                    // The loop index is stored, not a count of markers drawn, so skipped jobs do
                    // not shift the lookups of later markers.
                    mHashMap.put(mMarker,i);
                }
                else if ("Random".equalsIgnoreCase(dashboardDataObject.getJobType()))
                {
                    Marker mMarker = mGoogleMap.addMarker(new MarkerOptions()
                            .position(jobPosition).title(name).snippet("At: "+Global.convertDate(date))
                            .icon(BitmapDescriptorFactory.fromBitmap(mIconGreen)));
                    mHashMap.put(mMarker,i);
                }


                // Returning false keeps the map's default marker handling, which opens the title
                // and snippet info window that leads to the detail screen. Both listeners are set
                // again on every loop iteration; each setting replaces the previous one with an
                // identical handler.
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker arg0) {
                        return false;
                    }

                });
                mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick(Marker marker) {

                        // The index recorded for this marker when it was drawn selects the job
                        // record in GlobalData.mViewjobsData, the list its position was built
                        // alongside.
                        int index=mHashMap.get(marker);
                        DashboardDataObject dashboardDataObject;
                        Intent intent = new Intent();
                        dashboardDataObject=GlobalData.mViewjobsData.get(index);
                        intent.setClass(getActivity(), DetailViewActivity.class);
                        // Each field is added as an extra only when present, so the detail screen
                        // must cope with missing keys. Several fields are also written to
                        // GlobalData statics that hold the last selected job; a field that is null
                        // here leaves the previously selected job's value in that static.
                        if (dashboardDataObject.getTicketNumber() != null) {
                            // The full job JSON is passed twice, as Global.selectedJobJSON and as
                            // the completeJSON extra, and only when the record has a ticket
                            // number.
                            com.belnelor.irestore.qamanager.Application.Global.selectedJobJSON = dashboardDataObject.getCompleteJSON().toString();
                            intent.putExtra("completeJSON", dashboardDataObject.getCompleteJSON().toString());
                            intent.putExtra("ticket", dashboardDataObject.getTicketNumber());
                            GlobalData.jobID = dashboardDataObject.getTicketNumber();
                        }
                        if (dashboardDataObject.getDivision() != null) {
                            intent.putExtra("division", dashboardDataObject.getDivision());
                        }
                        if (dashboardDataObject.getStreetName() != null) {
                            intent.putExtra("address", dashboardDataObject.getStreetName());
                        }
                        if (dashboardDataObject.getDateCreatd() != null) {
                            intent.putExtra("datecreated", dashboardDataObject.getDateCreatd());
                        }
                        if (dashboardDataObject.getDate() != null) {
                            intent.putExtra("date", dashboardDataObject.getDate());
                        }
                        if (dashboardDataObject.getTicketStatus() != null) {
                            intent.putExtra("jobstatus", dashboardDataObject.getTicketStatus());
                            GlobalData.jobStatus = dashboardDataObject.getTicketStatus();
                        }
                        if (dashboardDataObject.getWorkOrder() != null) {
                            intent.putExtra("workorder", dashboardDataObject.getWorkOrder());
                            GlobalData.workOrder = dashboardDataObject.getWorkOrder();
                        }
                        if (dashboardDataObject.getdescription() != null) {
                            intent.putExtra("description", dashboardDataObject.getdescription());
                            GlobalData.mDescription = dashboardDataObject.getdescription();
                        }
                        if (dashboardDataObject.getJobName() != null) {
                            intent.putExtra("jobName", dashboardDataObject.getJobName());
                            GlobalData.jobName = dashboardDataObject.getJobName();
                        }
                        if (dashboardDataObject.getJobType() != null) {
                            intent.putExtra("jobType", dashboardDataObject.getJobType());
                            GlobalData.jobType = dashboardDataObject.getJobType();
                        }
                        if (dashboardDataObject.getEstimatedFootage() != null) {
                            intent.putExtra("estimatedFootage", dashboardDataObject.getEstimatedFootage());
                            GlobalData.estimatedFootage = dashboardDataObject.getEstimatedFootage();
                        }
                        if (dashboardDataObject.getTotalFootage() != null) {
                            intent.putExtra("totalFootage", dashboardDataObject.getTotalFootage());
                            GlobalData.totalFootage = dashboardDataObject.getTotalFootage();
                        }
                        if (dashboardDataObject.getJobNumber() != null) {
                            intent.putExtra("jobNumber", dashboardDataObject.getJobNumber());
                        }
                        if (dashboardDataObject.getSupervisor() != null) {
                            intent.putExtra("supervisor", dashboardDataObject.getSupervisor());
                        }
                        if (dashboardDataObject.getInspector() != null) {
                            intent.putExtra("inspector", dashboardDataObject.getInspector());
                        }
                        if (dashboardDataObject.getContractor() != null) {
                            intent.putExtra("contractor", dashboardDataObject.getContractor());
                            GlobalData.contractorName = dashboardDataObject.getContractor();
                        }
                        if (dashboardDataObject.getContOrganization() != null) {
                            intent.putExtra("contractorFirm", dashboardDataObject.getContOrganization());
                        }
                        // The organisation id is a primitive, so zero stands for absent and no
                        // extra is added for it.
                        if (dashboardDataObject.getContOrganizationId() != 0) {
                            intent.putExtra("contractorFirmId", dashboardDataObject.getContOrganizationId());
                        }
                        if (dashboardDataObject.getLattude() != null) {
                            intent.putExtra("latitude", dashboardDataObject.getLattude());
                            GlobalData.lattitude = dashboardDataObject.getLattude();
                        }
                        if (dashboardDataObject.getLongitude() != null) {
                            intent.putExtra("longitude", dashboardDataObject.getLongitude());
                            GlobalData.longitude = dashboardDataObject.getLongitude();
                        }
                        if (dashboardDataObject.getImageOne() != null) {
                            intent.putExtra("imageOne", dashboardDataObject.getImageOne());
                        }
                        if (dashboardDataObject.getImageTwo() != null) {
                            intent.putExtra("imageTwo", dashboardDataObject.getImageTwo());
                        }
                        if (dashboardDataObject.getImageThree() != null) {
                            intent.putExtra("imageThree", dashboardDataObject.getImageThree());
                        }
                        if (dashboardDataObject.getImageFour() != null) {
                            intent.putExtra("imageFour", dashboardDataObject.getImageFour());
                        }
                        // The intent targets DetailViewActivity through setClass with the hosting
                        // activity as context, so it needs the fragment to be attached.
                        startActivity(intent);
                    }
                });
            }
        }
        catch (Exception e){

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        // Reload rules, checked in order: a return from the filter screen reloads page 1 (its flag
        // is not reset here); a return from an in-progress submission reloads and clears its flag;
        // with launchFresh set and neither flag set, the list and map stay as they are; otherwise
        // page 1 is reloaded. Each reload clears results first because the response handler
        // appends to it.
        super.onResume();
        // MapView must receive onResume to draw; the overrides below forward onPause,
        // onSaveInstanceState, onLowMemory and onDestroy for the same reason.
        mapView.onResume();
        if (FilterScreen.fromFilter) {
            results.clear();
            loadFilteredServerData(1);

        } else if (InProgressActivity.fromInProSubmission) {
            results.clear();
            loadFilteredServerData(1);
            InProgressActivity.fromInProSubmission = false;
        }
        else if (ViewJobFragmentDetails.launchFresh){
            // Keep the data already shown on the map
        }
        else {
            results.clear();
            loadFilteredServerData(1);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the map's own state into the bundle that a later onCreateView passes back to
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Filter preferences read by loadFilteredServerData; prefEditor is opened on this file in
     * onCreateView.
     */
    SharedPreferences sharedPrefFilters;
    SharedPreferences.Editor editor, prefEditor;
    /**
     * Raw list of DashboardDataObject records appended by the response handler and published as
     * GlobalData.mViewjobsData, so after a load both names refer to the same list.
     */
    ArrayList results;

    /**
     * Posts one page of the job listing query with a page size of 30 and, on success, rebuilds the
     * map's lists from the returned jobs. The request is asynchronous: this method returns at
     * once, and the progress bar it starts is stopped in the response callbacks.
     */
    public void loadFilteredServerData(final int page) {
        AsyncHttpClient client = new AsyncHttpClient();
        com.belnelor.irestore.qamanager.Application.Global.createAndStartProgressBar(getActivity());
        // Header values come from sharedPref; a missing value is sent as an empty header value.
        client.addHeader("x-account-key", sharedPref.getString("accountKey", ""));
        client.addHeader("x-access-token", sharedPref.getString("authToken", ""));
        client.addHeader("Content-Type", "application/json");
        client.addHeader("x-application", "QAM");
        client.addHeader("x-user", sharedPref.getString("phoneNumber", ""));
        JSONObject jsonParams = new JSONObject();
        StringEntity entity = null;
        try {
            // Text filters are added to the body only when non-empty, while the raw preference
            // value is copied into GlobalData either way.
            String filterJobName = sharedPrefFilters.getString("selectedJobName", "");
            GlobalData.selectedjobName = filterJobName;
            if (filterJobName != null && !filterJobName.isEmpty()) {
                jsonParams.put("jobName", filterJobName);
            }
            String filterJobNumber = sharedPrefFilters.getString("selectedjobNumber", "");
            GlobalData.selectedjobNumber = filterJobNumber;
            if (filterJobNumber != null && !filterJobNumber.isEmpty()) {
                jsonParams.put("jobNumber", filterJobNumber);
            }

            // Each date preference is normalised into GlobalData: null or blank becomes an empty
            // string, otherwise the untrimmed value is kept. The blocks after this read those
            // GlobalData copies and trim them.
            String assetCreatedFromDate = sharedPrefFilters.getString("assetCreatedFromDate", null);
            if (assetCreatedFromDate != null) {
                if (!assetCreatedFromDate.trim().isEmpty()) {
                    GlobalData.assetCreatedFromDate = assetCreatedFromDate;
                } else {
                    GlobalData.assetCreatedFromDate = "";
                }
            } else {
                GlobalData.assetCreatedFromDate = "";
            }
            String assetCreatedToDate = sharedPrefFilters.getString("assetCreatedToDate", null);
            if (assetCreatedToDate != null) {
                if (!assetCreatedToDate.trim().isEmpty()) {
                    GlobalData.assetCreatedToDate = assetCreatedToDate;
                } else {
                    GlobalData.assetCreatedToDate = "";
                }
            } else {
                GlobalData.assetCreatedToDate = "";
            }
            if (GlobalData.assetCreatedFromDate != null) {
                if (!GlobalData.assetCreatedFromDate.trim().isEmpty()) {
                    try {
                        // The from-date, expected as yyyy-MM-dd, is widened to the start of that
                        // day, parsed in the device's default time zone, then written in UTC
                        // ISO-8601 with milliseconds. On a device at UTC+2, local 00:00:00 becomes
                        // 22:00:00.000Z of the previous day. A parse failure is swallowed and
                        // dateCreated is left out.
                        String fromDate = GlobalData.assetCreatedFromDate.trim() + " 00:00:00";
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(fromDate);
                        TimeZone tz = TimeZone.getTimeZone("UTC");
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(tz);
                        String test = df.format(date);
                        jsonParams.put("dateCreated", test);
                    } catch (Exception ee) {

                    }
                } else {
                    // jsonParams is created empty in this method, so these has/remove pairs only
                    // make sure the key is absent from the body.
                    if (jsonParams.has("dateCreated"))
                        jsonParams.remove("dateCreated");
                }
            } else {
                if (jsonParams.has("dateCreated"))
                    jsonParams.remove("dateCreated");
            }
            if (GlobalData.assetCreatedToDate != null) {
                if (!GlobalData.assetCreatedToDate.trim().isEmpty()) {
                    try {
                        // The to-date uses the last whole second of the day, 23:59:59, so a range
                        // whose from and to are the same day covers that full local day;
                        // milliseconds are always .000.
                        String toDate = GlobalData.assetCreatedToDate.trim() + " 23:59:59";
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(toDate);
                        TimeZone tz = TimeZone.getTimeZone("UTC");
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(tz);
                        String test = df.format(date);
                        jsonParams.put("dateCreatedTo", test);
                    } catch (Exception ee) {

                    }
                } else {
                    if (jsonParams.has("dateCreatedTo"))
                        jsonParams.remove("dateCreatedTo");
                }
            } else {
                if (jsonParams.has("dateCreatedTo"))
                    jsonParams.remove("dateCreatedTo");
            }

            String assetModifiedFromDate = sharedPrefFilters.getString("assetModifiedFromDate", null);
            if (assetModifiedFromDate != null) {
                if (!assetModifiedFromDate.trim().isEmpty()) {
                    GlobalData.assetModifiedFromDate = assetModifiedFromDate;
                } else {
                    GlobalData.assetModifiedFromDate = "";
                }
            } else {
                GlobalData.assetModifiedFromDate = "";
            }
            String assetModifiedToDate = sharedPrefFilters.getString("assetModifiedToDate", null);
            if (assetModifiedToDate != null) {
                if (!assetModifiedToDate.trim().isEmpty()) {
                    GlobalData.assetModifiedToDate = assetModifiedToDate;
                } else {
                    GlobalData.assetModifiedToDate = "";
                }
            } else {
                GlobalData.assetModifiedToDate = "";
            }
            if (GlobalData.assetModifiedFromDate != null) {
                if (!GlobalData.assetModifiedFromDate.trim().isEmpty()) {
                    try {
                        // Same conversion as for dateCreated, applied to the modification range
                        // and sent as lastUpdated and lastUpdatedTo.
                        String modifiedfromDate = GlobalData.assetModifiedFromDate.trim() + " 00:00:00";
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(modifiedfromDate);
                        TimeZone tz = TimeZone.getTimeZone("UTC");
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(tz);
                        String test = df.format(date);
                        jsonParams.put("lastUpdated", test);
                    } catch (Exception ee) {

                    }
                } else {
                    if (jsonParams.has("lastUpdated"))
                        jsonParams.remove("lastUpdated");
                }
            } else {
                if (jsonParams.has("lastUpdated"))
                    jsonParams.remove("lastUpdated");
            }
            if (GlobalData.assetModifiedToDate != null) {
                if (!GlobalData.assetModifiedToDate.trim().isEmpty()) {
                    try {
                        String modifiedtoDate = GlobalData.assetModifiedToDate.trim() + " 23:59:59";
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(modifiedtoDate);
                        TimeZone tz = TimeZone.getTimeZone("UTC");
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        df.setTimeZone(tz);
                        String test = df.format(date);
                        jsonParams.put("lastUpdatedTo", test);
                    } catch (Exception ee) {

                    }
                } else {
                    if (jsonParams.has("lastUpdatedTo"))
                        jsonParams.remove("lastUpdatedTo");
                }
            } else {
                if (jsonParams.has("lastUpdatedTo"))
                    jsonParams.remove("lastUpdatedTo");
            }

            // List filters are stored as Gson JSON of ArrayList<String>. A stored value replaces
            // the matching static list on FilterScreen; with no stored value the static keeps
            // whatever it held, and only a non-null, non-empty list adds a key to the body.
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            String jobStatusJson = sharedPrefFilters.getString("selectedFilterJobStatus", null);
            if (jobStatusJson != null) {
                FilterScreen.selectedFilterJobStatus = gson.fromJson(jobStatusJson, type);
            }
            if (FilterScreen.selectedFilterJobStatus != null && FilterScreen.selectedFilterJobStatus.size() != 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < FilterScreen.selectedFilterJobStatus.size(); i++) {
                    array.put(FilterScreen.selectedFilterJobStatus.get(i).toString());
                }
                jsonParams.put("status", array);
            }

            String jobTypeJson = sharedPrefFilters.getString("selectedFilterJobTypes", null);

            if (jobTypeJson != null) {
                FilterScreen.selectedFilterJobTypes = gson.fromJson(jobTypeJson, type);
            }
            if (FilterScreen.selectedFilterJobTypes != null && FilterScreen.selectedFilterJobTypes.size() != 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < FilterScreen.selectedFilterJobTypes.size(); i++) {
                    array.put(FilterScreen.selectedFilterJobTypes.get(i).toString());
                }
                jsonParams.put("jobType", array);
            }

            String townNamesJson = sharedPrefFilters.getString("selectedTownNames", null);
            if (townNamesJson != null) {
                FilterScreen.selectedTownNames = gson.fromJson(townNamesJson, type);
            }
            if (FilterScreen.selectedTownNames != null && FilterScreen.selectedTownNames.size() != 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < FilterScreen.selectedTownNames.size(); i++) {
                    array.put(FilterScreen.selectedTownNames.get(i).toString());
                }
                jsonParams.put("city", array);
            }

            String inspectorNamesJson = sharedPrefFilters.getString("selectedInspectorNames", null);
            if (inspectorNamesJson != null) {
                FilterScreen.selectedInspectorNames = gson.fromJson(inspectorNamesJson, type);
            }
            if (FilterScreen.selectedInspectorNames != null && FilterScreen.selectedInspectorNames.size() != 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < FilterScreen.selectedInspectorNames.size(); i++) {
                    // Inspector entries are sent as numbers, so each must parse as a decimal int;
                    // Integer.parseInt throws NumberFormatException otherwise, which the
                    // JSONException handler below does not catch.
                    array.put(Integer.parseInt(FilterScreen.selectedInspectorNames.get(i).toString()));
                }
                jsonParams.put("inspector", array);
            }

            String supervisorNamesJson = sharedPrefFilters.getString("selectedSupervisorNames", null);
            if (supervisorNamesJson != null) {
                FilterScreen.selectedSupervisorNames = gson.fromJson(supervisorNamesJson, type);
            }
            if (FilterScreen.selectedSupervisorNames != null && FilterScreen.selectedSupervisorNames.size() != 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < FilterScreen.selectedSupervisorNames.size(); i++) {
                    // Supervisor entries, like inspector entries, must be decimal int strings.
                    array.put(Integer.parseInt(FilterScreen.selectedSupervisorNames.get(i).toString()));
                }
                jsonParams.put("supervisor", array);
            }

            String divisionNamesJson = sharedPrefFilters.getString("selectedDivisionNames", null);
            if (divisionNamesJson != null) {
                FilterScreen.selectedDivisionNames = gson.fromJson(divisionNamesJson, type);
            }
            if (FilterScreen.selectedDivisionNames != null && FilterScreen.selectedDivisionNames.size() != 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < FilterScreen.selectedDivisionNames.size(); i++) {
                    array.put(FilterScreen.selectedDivisionNames.get(i).toString());
                }
                jsonParams.put("division", array);
            }

            String contractorNamesJson = sharedPrefFilters.getString("selectedContractorsNames", null);
            if (contractorNamesJson != null) {
                FilterScreen.selectedContractorsNames = gson.fromJson(contractorNamesJson, type);
            }
            if (FilterScreen.selectedContractorsNames != null && FilterScreen.selectedContractorsNames.size() != 0) {
                JSONArray array = new JSONArray();
                for (int i = 0; i < FilterScreen.selectedContractorsNames.size(); i++) {
                    // Contractor entries are also sent as numbers and must be decimal int strings.
                    array.put(Integer.parseInt(FilterScreen.selectedContractorsNames.get(i).toString()));
                }
                jsonParams.put("contractor", array);
            }

            // userID must be a decimal int string as well; the empty default fails
            // Integer.parseInt. count fixes the page size at 30 and page picks which block of
            // results is returned.
            jsonParams.put("userId", Integer.parseInt(sharedPref.getString("userID", "")));
            jsonParams.put("count", 30);
            jsonParams.put("page", page);
        } catch (JSONException e1) {
        }
        try {
            // If a JSONException ended filter building early, the keys added before it are still
            // sent; if the encoding is unsupported, entity stays null.
            entity = new StringEntity(jsonParams.toString());
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Posts to Global.jobListingApi with an explicit application/json content type; the
        // callbacks below run after this method has returned.
        client.post(getActivity(), Global.jobListingApi, entity, "application/json", new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {

                // On HTTP failure only the progress bar is stopped; the lists and markers from the
                // previous load stay as they were.
                com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {

                tickets = new ArrayList<>();
                boolean isError = false;
                JSONObject jsonObject11 = null;
                try {
                    if (res != null) {
                        // The body is parsed here only to read the optional Error flag, and a
                        // missing flag counts as success. A null body shows the generic error
                        // toast; unparsable JSON stops the bar and returns with no message.
                        jsonObject11 = new JSONObject(res);
                        if (jsonObject11.has("Error"))
                            isError = jsonObject11.getBoolean("Error");
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                        com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
                        return;
                    }
                } catch (Exception e) {
                    com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
                    e.printStackTrace();
                    return;
                }
                try {
                    if (!isError) {
                        JSONObject jsonObject = new JSONObject(res);
                        // Clearing the global coordinate list also empties mLatLong, which refers
                        // to the same list; results is not cleared here because onResume clears it
                        // before each load.
                        GlobalData.mMapLatLong.clear();
                        if (jsonObject.has("jobs")) {
                            if (jsonObject.getJSONArray("jobs").length() != 0) {
                                JSONArray array = jsonObject.getJSONArray("jobs");
                                if (tickets != null)
                                    tickets.clear();
                                tickets = Tickets.fromJson(array);
                                if (tickets.size() != 0) {

                                    for (int i = 0; i < tickets.size(); i++) {
                                        // Each ticket number is recorded in the local database
                                        // before its record is built.
                                        db.insertJob(tickets.get(i).ticketNumber);
                                        // Submitter name and position are joined as "name,
                                        // position"; a null part appears as the text null because
                                        // of string concatenation.
                                        DashboardDataObject dashboardDataObject = new DashboardDataObject(tickets.get(i).completeJSON, tickets.get(i).ticketNumber, tickets.get(i).city, tickets.get(i).status,
                                                tickets.get(i).submitterName + ", " + tickets.get(i).submitterPosition, tickets.get(i).dateModified,
                                                tickets.get(i).dateCreated, tickets.get(i).description, tickets.get(i).workOrder, tickets.get(i).latitude,
                                                tickets.get(i).longitude, tickets.get(i).jobName, tickets.get(i).supervisor, tickets.get(i).inspector,
                                                tickets.get(i).contractor, tickets.get(i).contOrganization, tickets.get(i).imageOne,
                                                tickets.get(i).imageTwo, tickets.get(i).imageThree, tickets.get(i).imageFour, tickets.get(i).division, tickets.get(i).contOrganizationId, tickets.get(i).jobNumber,
                                                tickets.get(i).contractorLName, tickets.get(i).contractorEmail, tickets.get(i).contractorPhone, tickets.get(i).jobType, tickets.get(i).estimatedFootage, tickets.get(i).totalFootage);

                                    MapLatLongClass mMapLatLongClass=new MapLatLongClass(tickets.get(i).latitude,tickets.get(i).longitude);
                                        // Appending the record and its coordinates in one
                                        // iteration keeps index i of results and
                                        // GlobalData.mMapLatLong on the same job, which onMapReady
                                        // and the info-window handler rely on.
                                        results.add(dashboardDataObject);
                                        GlobalData.mMapLatLong.add(mMapLatLongClass);
                                        mLatLong=GlobalData.mMapLatLong;
                                        // The map is requested again inside the loop, once per
                                        // ticket, so 30 tickets request 30 onMapReady passes; each
                                        // pass clears and redraws from the lists as they stand
                                        // when it runs, and the bar is stopped on every iteration.
                                        mapView.onResume();
                                        mapView.getMapAsync(ViewJobFragmentMap.this);
                                        GlobalData.mViewjobsData = results;
                                        com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
                                    }
                                } else {
                                    // The coordinate list was just cleared, so this redraw clears
                                    // the map and onMapReady's get(0) throws into its catch,
                                    // leaving no markers before the toast explains why.
                                    mapView.onResume();
                                    mapView.getMapAsync(ViewJobFragmentMap.this);
                                    com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
                                    Toast.makeText(getActivity(), "No Jobs Found for the applied filter. Please change your filter settings.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // An empty "jobs" array takes the same path as an empty parsed
                                // ticket list: a cleared map and the same toast.
                                mapView.onResume();
                                mapView.getMapAsync(ViewJobFragmentMap.this);
                                com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
                                Toast.makeText(getActivity(), "No Jobs Found for the applied filter. Please change your filter settings.", Toast.LENGTH_LONG).show();
                            }
                        }

                    } else {
                        // A server-reported error shows its Message text in a dialog that can only
                        // be closed with OK; the lists and map keep their previous contents.
                        com.belnelor.irestore.qamanager.Application.Global.stopProgressBar();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Alert");
                        builder.setMessage(jsonObject11.getString("Message"));
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }

                } catch (Exception e) {
                }
            }
        });
    }
}
