/*
 * Shows geotagged images as pins on a map and lets a tap gather the pins near it. onCreateView
 * inflates a layout holding a MapView and asks for the map asynchronously. onMapReady then draws
 * one pin per image from a single global image list, chosen by static mode flags, and records each
 * pin's index in that list. Tapping a pin draws an invisible, clickable circle whose radius
 * follows the zoom, collects the pins inside it, and sets either that pin's local time or "Tap to
 * see more" as the snippet. Tapping the info window then opens PinchZoomActivity with one image's
 * details or MarkerListviewActivity, depending on what the last tap found.
 */
package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.global.GlobalData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class MapViewFragment extends Fragment implements OnMapReadyCallback,View.OnClickListener
{
    /**
     * Created only in onCreateView. The resume, pause, destroy, save-state and low-memory
     * callbacks below call it without a null check, so they rely on onCreateView having run first.
     */
    MapView mMapView;
    private GoogleMap mGoogleMap;
    /**
     * Static, so the inflated layout outlives this fragment instance. onCreateView detaches it
     * from its old parent before handing it out again.
     */
    private static View view;

    ArrayList results;
    Exception exception;

    TextView noCardsAvailable;
    static boolean myCardsClicked;
    Button myCardsBtn, filterBtn;
    FirebaseDatabase database;
    DatabaseReference firebaseUserDataReference;
    Typeface typeFace;
    /**
     * Refilled on every pin tap with the pins inside the current circle. It is left filled when
     * the list activity is opened, and that activity is started without extras.
     */
    public static ArrayList<Marker> mMarkerInRange = new ArrayList<>();
    /**
     * Every pin added by onMapReady, in the order mListAll, myMarkers, mList. The tap handler
     * searches only these pins for ones in range.
     */
    ArrayList<Marker> mTotalMarkers = new ArrayList<>();
    Circle currentCircle;
    /**
     * A single options object reused for every circle. drawCircle overwrites each of its fields
     * before each addCircle call.
     */
    CircleOptions circleOptions = new CircleOptions();
    /**
     * check becomes true once a circle has been drawn, so that the next tap removes the old circle
     * first. isOne records whether the last tap found fewer than two pins, and that decides which
     * activity an info-window tap opens.
     */
    boolean check = false,isOne=true;
    /**
     * Circle radius in meters for the next tap. It starts at 21 and is recomputed on each camera
     * change.
     */
    double rad = 21.0;

    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;
    /**
     * Maps each pin to its index in the image list it was built from. The listeners later use that
     * index to read the same list again, so their flag checks must end up on the list that
     * onMapReady chose.
     */
    static HashMap<Marker, Integer> mHashMap = new HashMap<Marker, Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        sharedPref = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sharedPref.edit();

        // A new view can't be added under a new container while it still has a parent, so the
        // reused static view is detached from its old parent first.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        try
        {

            // A fresh fragment instance has a null mMapView and inflates again. An instance that
            // already has one returns the existing static view. If inflation throws
            // InflateException, whatever view already holds is returned.
            if (mMapView == null)
            {
                view = inflater.inflate(R.layout.activity_view_card_maps, container, false);

                mMapView = (MapView) view.findViewById(R.id.map);
                mMapView.onCreate(savedInstanceState);

                // Map setup waits for onMapReady. Nothing in this method touches mGoogleMap.
                mMapView.getMapAsync(this);

            }
        }
        catch (InflateException e)
        {
        }

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }


    @SuppressWarnings("ResourceType")
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mGoogleMap = googleMap;

        // Holds the position of the last pin drawn. After the loops the camera moves there at zoom
        // 10, which replaces the zoom-12 move to the first pin. With three pins, for example, the
        // camera ends on the third.
        LatLng placeLocation = null;

        // The three lists only decide the order in which pins are merged into mTotalMarkers.
        // Update pins go to mList, and the other modes use mListAll or myMarkers.
        List<Marker> mList = new ArrayList<>();
        List<Marker> mListAll= new ArrayList<>();
        List<Marker> myMarkers= new ArrayList<>();

        // Removes the earlier pins and circles from the map. Entries already in mHashMap and
        // mTotalMarkers stay.
        mGoogleMap.clear();
        // Without either location permission the my-location layer is left untouched; the
        // markers and listeners below are set either way.
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mGoogleMap.setMyLocationEnabled(false);
        }

        // The show-all flags are tested first. Then come deficiency, inspections, new job, and
        // finally the update list as the default.
        if (GlobalData.showAllImagesDefeciency || GlobalData.showAllImagesInspections) {

            // Declared outside the loop, so an image whose color is none of blue, red or green
            // reuses the previous pin's bitmap. It is still null if that happens on the first
            // image.
            Bitmap smallMarker=null;
            Marker marker =null;

            // get(0) needs a non-empty list.
            if (Global.all_images_array.size() != 0)
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(Global.all_images_array.get(0).getLattitude()), Double.valueOf(Global.all_images_array.get(0).getLongitude())), 12.0f));

            for (int i = 0; i < Global.all_images_array.size(); i++) {

                if(Global.all_images_array.get(i).getColor().equalsIgnoreCase("blue"))
                 smallMarker = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_blue,20,20);
                if(Global.all_images_array.get(i).getColor().equalsIgnoreCase("red"))
                    smallMarker = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_red,20,20);
                if(Global.all_images_array.get(i).getColor().equalsIgnoreCase("green"))
                    smallMarker = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_green,20,20);

                placeLocation = new LatLng(Global.all_images_array.get(i).getLattitude(), Global.all_images_array.get(i).getLongitude());

                marker = mGoogleMap.addMarker(new MarkerOptions().position(placeLocation).title("By: " + Global.all_images_array.get(i).getSubmittedBy())
                        .snippet("At: " + convertToCurrentTimeZone(Global.all_images_array.get(i).getDate()))
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

                // In show-all mode, pins go to myMarkers when the deficiency flag is set and to
                // mListAll otherwise.
                if(GlobalData.showAllImagesDefeciency)
                    myMarkers.add(marker);
                else
                    mListAll.add(marker);

                mHashMap.put(marker, i);

                // The map keeps only one marker-click listener, so each pass replaces the one
                // before. All of them are replaced by the listener set after the loops.
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        return false;
                    }
                });

            }
        }
        else if (Global.mImageDeficiency) {

            Marker marker = null;
            Bitmap smallMarker = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_red, 20, 20);
            if (Global.showDefeciency_images_array.size() != 0)
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(Global.showDefeciency_images_array.get(0).getLattitude()), Double.valueOf(Global.showDefeciency_images_array.get(0).getLongitude())), 12.0f));

            for (int i = 0; i < Global.showDefeciency_images_array.size(); i++) {

                placeLocation = new LatLng(Global.showDefeciency_images_array.get(i).getLattitude(), Global.showDefeciency_images_array.get(i).getLongitude());
                marker = mGoogleMap.addMarker(new MarkerOptions().position(placeLocation).title("By: " + Global.showDefeciency_images_array.get(i).getSubmittedBy())
                        .snippet("At: " + convertToCurrentTimeZone(Global.showDefeciency_images_array.get(i).getDate()))
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

                myMarkers.add(marker);

                mHashMap.put(marker, i);
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        return false;
                    }
                });
            }
        } else if (Global.mImageInspections) {

            Marker marker = null;
            Bitmap smallMarker = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_blue, 20, 20);
            if (Global.showInspections_images_array.size() != 0)
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(Global.showInspections_images_array.get(0).getLattitude()), Double.valueOf(Global.showInspections_images_array.get(0).getLongitude())), 12.0f));

            for (int i = 0; i < Global.showInspections_images_array.size(); i++) {

                placeLocation = new LatLng(Global.showInspections_images_array.get(i).getLattitude(), Global.showInspections_images_array.get(i).getLongitude());
                marker = mGoogleMap.addMarker(new MarkerOptions().position(placeLocation).title("By: " + Global.showInspections_images_array.get(i).getSubmittedBy())
                        .snippet("At: " + convertToCurrentTimeZone(Global.showInspections_images_array.get(i).getDate()))
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

                mListAll.add(marker);
                mHashMap.put(marker, i);
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        return false;
                    }
                });
            }
        } else if (Global.mImageCeateNewJob) {

            Marker marker = null;
            Bitmap smallMarker = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_red, 20, 20);

            // Unlike the other modes, the loop itself sits inside the size check. An empty list
            // therefore adds no pins and leaves placeLocation null.
            if(Global.create_job_images_array.size() != 0)
            {
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(Global.create_job_images_array.get(0).getLattitude()), Double.valueOf(Global.create_job_images_array.get(0).getLongitude())), 12.0f));

                for (int i = 0; i < Global.create_job_images_array.size(); i++) {

                    placeLocation = new LatLng(Global.create_job_images_array.get(i).getLattitude(), Global.create_job_images_array.get(i).getLongitude());
                    marker = mGoogleMap.addMarker(new MarkerOptions().position(placeLocation).title("By: " + Global.create_job_images_array.get(i).getSubmittedBy())
                            .snippet("At: " + convertToCurrentTimeZone(Global.create_job_images_array.get(i).getDate()))
                            .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

                    mListAll.add(marker);
                    mHashMap.put(marker, i);
                    mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {

                            return false;
                        }
                    });
                }
            }
        } else {

        // Update images are the default when no mode flag is set. They get green pins, and the
        // markers go to mList.
        if(Global.update_images_array.size() != 0) {
            Marker marker = null;
            Bitmap smallMarker = Global.decodeSampledBitmapFromResource(getResources(), R.drawable.pin_green, 20, 20);

            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(Global.update_images_array.get(0).getLattitude()), Double.valueOf(Global.update_images_array.get(0).getLongitude())), 12.0f));

            for (int i = 0; i < Global.update_images_array.size(); i++) {


                placeLocation = new LatLng(Global.update_images_array.get(i).getLattitude(), Global.update_images_array.get(i).getLongitude());
                marker = mGoogleMap.addMarker(new MarkerOptions().position(placeLocation).title("By: " + Global.update_images_array.get(i).getSubmittedBy())
                        .snippet("At: " + convertToCurrentTimeZone(Global.update_images_array.get(i).getDate()))
                        .icon(BitmapDescriptorFactory.fromBitmap(smallMarker)));

                mList.add(marker);
                mHashMap.put(marker, i);
                mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {

                        return false;
                    }
                });

            }
        }
    }
        // Stays null when the chosen list is empty, and then the camera is not moved.
        if (placeLocation != null)
        {
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(placeLocation, 10.0f));
        }

        mTotalMarkers.addAll(mListAll);
        mTotalMarkers.addAll(myMarkers);
        mTotalMarkers.addAll(mList);
        // Setting a click event handler for the markers

        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                // Keeps at most one tap circle on the map by removing the one from the previous
                // tap.
                if(check)
                    currentCircle.remove();

                // Uses rad as last set by the camera listener. drawCircle sets currentCircle,
                // which the range test below reads.
                drawCircle(marker.getPosition(), mGoogleMap, rad);
                mMarkerInRange.clear();

                for (int i = 0; i < mTotalMarkers.size(); i++) {
                    // The circle is centred on the tapped pin, and that pin's own distance is 0.
                    // So when it is in mTotalMarkers, it always counts as in range.
                    if (isInRangeMeters(mTotalMarkers.get(i).getPosition(), currentCircle.getCenter(), currentCircle.getRadius())) {

                        mMarkerInRange.add(mTotalMarkers.get(i));
                    }
                }

                // Fewer than two means only the tapped pin was found. Example: with rad 21 and
                // another pin 15 m away, both are in range and the else branch labels both.
                if(mMarkerInRange.size() < 2) {

                    isOne = true;
                    // The index belongs to whichever list onMapReady drew this pin from. The
                    // branches below pick the list by the mode flags, testing the new-job flag
                    // first.
                    int position = mHashMap.get(mMarkerInRange.get(0));

                    if (Global.mImageCeateNewJob)
                        mMarkerInRange.get(0).setSnippet("At: " + (convertToCurrentTimeZone(Global.create_job_images_array.get(position).getDate())));
                    else if(Global.mImageDeficiency)
                        mMarkerInRange.get(0).setSnippet("At: " + (convertToCurrentTimeZone(Global.showDefeciency_images_array.get(position).getDate())));
                    else if(Global.mImageInspections)
                        mMarkerInRange.get(0).setSnippet("At: " + (convertToCurrentTimeZone(Global.showInspections_images_array.get(position).getDate())));
                    else if (GlobalData.showAllImagesDefeciency || GlobalData.showAllImagesInspections)
                        mMarkerInRange.get(0).setSnippet("At: " + (convertToCurrentTimeZone(Global.all_images_array.get(position).getDate())));
                    else
                        mMarkerInRange.get(0).setSnippet("At: " + (convertToCurrentTimeZone(Global.update_images_array.get(position).getDate())));
                }
                else {
                    // With two or more pins in range, the info-window tap will open the list
                    // activity instead of a single image.
                    for (int i = 0; i < mMarkerInRange.size(); i++)
                        mMarkerInRange.get(i).setSnippet("Tap to see more");
                    isOne = false;
                }
                // Returning false keeps the map's default handling, which centres the camera and
                // opens the info window with the snippet set above. The camera move triggers the
                // camera listener, which updates rad.
                return false;
            }
        });

        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {


                // isOne comes from the last pin tap. When it is true, the tapped pin's index
                // selects the image whose details are passed on.
                if(isOne) {
                    int position = mHashMap.get(marker);
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PinchZoomActivity.class);

                    if (Global.mImageDeficiency) {
                        intent.putExtra("pinColor", "red");
                        intent.putExtra("imageComments", Global.showDefeciency_images_array.get(position).getComments());
                        intent.putExtra("url", Global.showDefeciency_images_array.get(position).getFullImageUrl());
                        intent.putExtra("latitude", Global.showDefeciency_images_array.get(position).getLattitude());
                        intent.putExtra("longitude", Global.showDefeciency_images_array.get(position).getLongitude());
                        intent.putExtra("displayTimestamp", Global.showDefeciency_images_array.get(position).getDate());
                    } else if (Global.mImageInspections) {
                        intent.putExtra("pinColor", "blue");
                        intent.putExtra("imageComments", Global.showInspections_images_array.get(position).getComments());
                        intent.putExtra("url", Global.showInspections_images_array.get(position).getFullImageUrl());
                        intent.putExtra("latitude", Global.showInspections_images_array.get(position).getLattitude());
                        intent.putExtra("longitude", Global.showInspections_images_array.get(position).getLongitude());
                        intent.putExtra("displayTimestamp", Global.showInspections_images_array.get(position).getDate());
                    } else if (Global.mImageCeateNewJob) {
                        intent.putExtra("pinColor", "blue");
                        intent.putExtra("imageComments", Global.create_job_images_array.get(position).getComments());
                        intent.putExtra("url", Global.create_job_images_array.get(position).getFullImageUrl());
                        intent.putExtra("latitude", Global.create_job_images_array.get(position).getLattitude());
                        intent.putExtra("longitude", Global.create_job_images_array.get(position).getLongitude());
                        intent.putExtra("displayTimestamp", Global.create_job_images_array.get(position).getDate());
                    } else if (GlobalData.showAllImagesDefeciency || GlobalData.showAllImagesInspections) {
                        intent.putExtra("pinColor", "green");
                        intent.putExtra("imageComments", Global.all_images_array.get(position).getComments());
                        intent.putExtra("url", Global.all_images_array.get(position).getFullImageUrl());
                        intent.putExtra("latitude", Global.all_images_array.get(position).getLattitude());
                        intent.putExtra("longitude", Global.all_images_array.get(position).getLongitude());
                        intent.putExtra("displayTimestamp", Global.all_images_array.get(position).getDate());
                    } else {
                        intent.putExtra("pinColor", "green");
                        intent.putExtra("imageComments", Global.update_images_array.get(position).getComments());
                        intent.putExtra("url", Global.update_images_array.get(position).getFullImageUrl());
                        intent.putExtra("latitude", Global.update_images_array.get(position).getLattitude());
                        intent.putExtra("longitude", Global.update_images_array.get(position).getLongitude());
                        intent.putExtra("displayTimestamp", Global.update_images_array.get(position).getDate());
                    }
                    startActivity(intent);
                }
                else {
                    // The in-range pins are left in mMarkerInRange, and no extras are added.
                    Intent intent = new Intent(getActivity(), MarkerListviewActivity.class);
                    startActivity(intent);
                }
            }
        });

        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                // The radius shrinks as zoom grows. For example, zoom 7 gives 63000/7 = 9000 m,
                // zoom 12 gives 630/12 = 52.5 m, zoom 15 gives 63/15 = 4.2 m, and zoom 20 gives
                // 6.3/20 = 0.315 m. A zoom above 8 and up to 9 matches no branch, so rad keeps its
                // previous value.
                if(position.zoom <= 8){
                    rad = 63000.0/position.zoom;
                }
                else if(position.zoom > 9  && position.zoom <= 13){
                    rad = 630.0/position.zoom;
                }
                else if(position.zoom > 13 && position.zoom <= 18){
                    rad = 63.0/position.zoom;
                }
                else if(position.zoom > 18){
                    rad = 6.3/position.zoom;
                }

                Log.d("Zoom=", "Zoom Level="+position.zoom+"\t"+rad);
            }
        });

        mGoogleMap.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
            @Override
            public void onCircleClick(Circle circle) {
                // Removes only the circle from the map. check stays true and currentCircle still
                // refers to it.
                circle.remove();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView needs the host's lifecycle calls forwarded. The other overrides below do the
        // same for destroy, save-state and low memory.
        mMapView.onPause();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
    /**
     * Turns a UTC timestamp into a 24-hour "MM/dd/yyyy HH:mm" string in the device zone. It
     * returns "" if parsing fails or date is null, because the outer catch swallows the error.
     */
    public String convertToCurrentTimeZone(String date) {
        String currentTime = "";
        try {
            // Two input forms are accepted: "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" when the text has a T,
            // and "yyyy-MM-dd HH:mm:ss" otherwise. Both are read as UTC.
            if (date.contains("T")) {
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateNew = utcFormat.parse(date);

                SimpleDateFormat currentTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                currentTimeFormat.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));
                currentTime = currentTimeFormat.format(dateNew);


            // Parses the 12-hour text again and rewrites it as 24-hour. Example: 15:30 UTC in a
            // zone two hours ahead becomes "05:30 PM", then "17:30". If that reparse fails, the
            // 12-hour text is kept.
            DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                DateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                try
                {
                    currentTime  = outputFormat.format(inputFormat.parse(currentTime));
                    System.out.println(currentTime);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            } else {
                SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date dateNew = utcFormat.parse(date);

                SimpleDateFormat currentTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                currentTimeFormat.setTimeZone(TimeZone.getTimeZone(getCurrentTimeZone()));

                DateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aa");
                DateFormat outputFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
                // Same two-step formatting as the T branch. It formats in the device zone first
                // and then switches to 24-hour.
                currentTime = currentTimeFormat.format(dateNew);
                try
                {
                    currentTime  = outputFormat.format(inputFormat.parse(currentTime));
                    System.out.println(currentTime);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentTime;
    }
    /**
     * Reads the default zone through a Calendar and returns its ID. The caller passes the ID back
     * to TimeZone.getTimeZone.
     */
    public String getCurrentTimeZone()
    {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        System.out.println( tz.getDisplayName() );
        return tz.getID();
    }
    private void drawCircle(LatLng location, GoogleMap googleMap, double rad) {
        // Reuses the shared options object. Stroke width 0 and a fill with a zero alpha byte make
        // the circle invisible, yet it can still be tapped, and a tap removes it.
        circleOptions.center(location);
        circleOptions.radius(rad);
        circleOptions.strokeColor(Color.BLACK);
        circleOptions.fillColor(0x000000FF);
        circleOptions.strokeWidth(0);
        currentCircle = googleMap.addCircle(circleOptions);
        currentCircle.setClickable(true);

        // Tells the next pin tap that currentCircle exists and should be removed.
        check = true;
    }

    public boolean isInRangeMeters(LatLng pointA, LatLng pointB, double targetRange) {

        boolean isInRrange = false;

        try {
            // The bound is inclusive, so a pin exactly on the radius counts. If the distance
            // calculation throws, the result is false.
            if (getDistanceMeters(pointA, pointB) <= targetRange) {
                isInRrange = true;
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }

        return isInRrange;
    }

    public double getDistanceMeters(LatLng pointA, LatLng pointB) {

        double distance = 0;
        try {
            // Uses the spherical law of cosines: the cosine of the central angle comes from both
            // latitudes and the longitude difference theta.
            double theta = pointA.longitude - pointB.longitude;
            distance = Math.sin(Math.toRadians(pointA.latitude)) * Math.sin(Math.toRadians(pointB.latitude))
                    + Math.cos(Math.toRadians(pointA.latitude)) * Math.cos(Math.toRadians(pointB.latitude)) * Math.cos(Math.toRadians(theta));
            // Rounding can push the cosine slightly above 1 for points that are the same or very
            // close; it is held at 1 so that acos gives 0 there instead of NaN.
            distance = Math.acos(Math.min(1.0, distance));
            distance = Math.toDegrees(distance);
            // The angle in degrees times 60 gives minutes of arc, and each minute is multiplied by
            // 1853.1596. Example: two points 0.001° of latitude apart give 0.06 minutes, or about
            // 111.19 m.
            distance = distance * 60;

            // returns in meters
            distance = distance * 1853.1596;
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage());
        }
        return distance;
    }

}
