/*
 * Shows one deficiency record as text (address, date, contractor, crew leader, level, type,
 * work-stop flag, description) and as a map marker at its coordinates. onCreate copies the values
 * out of the argument bundle and turns the crew-leader JSON into a display name. onCreateView
 * inflates the layout, applies three asset fonts, fills the text views and asks the MapView for
 * its map. The map arrives in onMapReady, which centres it on the stored point. The host must
 * implement OnFragmentInteractionListener or attaching fails, and the MapView receives the
 * fragment's lifecycle calls once onCreateView has set it.
 */
package com.belnelor.irestore.qamanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belnelor.irestore.qamanager.Application.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link DeficiencyDetailFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link DeficiencyDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DeficiencyDetailFragment extends Fragment implements OnMapReadyCallback {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Display values copied from the arguments in onCreate; a missing key leaves the field null,
     * because Bundle.getString returns null for an absent key.
     */
    private String defiAddress,defiCrewLeader,defiContractor,defiDate,defiDeficiencyType,defiDeficiencyLevel,defiWorkstop,defiDescription;
    private Double defiLat, defiLong;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so the fragment keeps no reference
     * to it after detaching.
     */
    private OnFragmentInteractionListener mListener;
    private MapView mapView;
    /**
     * Per-instance coordinates read from the arguments, shown by onMapReady. A missing "defiLat"
     * or "defiLong" key reads as 0.0.
     */
    double lattitude = 0;
    double longitude = 0;
    GoogleMap mGoogleMap;
    Typeface typefaceBook, typefaceMedium, typefaceHeavy;
    TextView description, work, work_status, deficiency_type, materail_type, deficiency_level, deficiency_count, descript_deficiency, crew_leader_view, crew_name_view, contractor_view, contractor_name_view, name_view, date_view, address_view;


    public DeficiencyDetailFragment() {
        // Required empty public constructor
    }



    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DeficiencyDetailFragment.
     */
    public static DeficiencyDetailFragment newInstance(String param1, String param2) {
        DeficiencyDetailFragment fragment = new DeficiencyDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Values travel in the argument bundle because the bundle is restored when the system
        // re-creates the fragment through its empty constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("QAM_MANAGER", "deficiency Details frag");
        // Without arguments every display field stays null and both coordinates stay 0.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            defiAddress = getArguments().getString("defiAddress");
            defiDate = getArguments().getString("defiDate");
            defiContractor = getArguments().getString("defiContractor");
            defiCrewLeader = getArguments().getString("defiCrewLeader");
            defiDeficiencyLevel = getArguments().getString("defiDeficiencyLevel");
            defiDeficiencyType = getArguments().getString("defiDeficiencyType");
            defiWorkstop = getArguments().getString("defiWorkStop");
            defiDescription = getArguments().getString("defiDescription");
            lattitude=  getArguments().getDouble("defiLat");
            longitude = getArguments().getDouble("defiLong");
            try {
                // The crew-leader argument is a JSON object string; e.g.
                // {"firstName":"A","lastName":"B"} becomes "A B", while an empty or absent
                // firstName gives "".
                JSONObject jsonObject1 = new JSONObject(defiCrewLeader);
                if (jsonObject1.has("firstName")) {
                    if (!jsonObject1.get("firstName").toString().isEmpty()) {
                        // lastName is read with get, so a record that has firstName but no
                        // lastName throws here, and the catch then leaves the raw JSON string in
                        // defiCrewLeader.
                        defiCrewLeader = jsonObject1.get("firstName").toString() + " " + jsonObject1.get("lastName").toString();
                    } else {
                        defiCrewLeader = "";

                    }
                } else {
                    defiCrewLeader = "";
                }

                Log.i("crewLeaderrrr", "" + jsonObject1.get("first_name"));
            } catch (JSONException e) {
                // Any JSONException is printed and swallowed; defiCrewLeader keeps whatever value
                // it had when the exception was thrown.
                e.printStackTrace();
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_deficiency_detail, container, false);

        // Fonts are loaded from the app assets each time the view is created;
        // Typeface.createFromAsset throws if a named file is absent.
        typefaceBook = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd-Medium.otf");
        typefaceHeavy = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd Heavy.otf");

        description = (TextView) view.findViewById(R.id.description);
        descript_deficiency = (TextView) view.findViewById(R.id.descript_deficiency);
        descript_deficiency.setTypeface(typefaceHeavy);
        description.setTypeface(typefaceBook);

        work = (TextView) view.findViewById(R.id.work);
        work_status = (TextView) view.findViewById(R.id.work_status);
        deficiency_type = (TextView) view.findViewById(R.id.deficiency_type);
        materail_type = (TextView) view.findViewById(R.id.materail_type);
        deficiency_level = (TextView) view.findViewById(R.id.deficiency_level);
        deficiency_count = (TextView) view.findViewById(R.id.deficiency_count_view);

        work.setTypeface(typefaceMedium);
        work_status.setTypeface(typefaceMedium);
        deficiency_type.setTypeface(typefaceMedium);
        materail_type.setTypeface(typefaceMedium);
        deficiency_level.setTypeface(typefaceMedium);
        deficiency_count.setTypeface(typefaceHeavy);


        crew_leader_view = (TextView) view.findViewById(R.id.crew_leader_view);
        crew_name_view = (TextView) view.findViewById(R.id.crew_name_view);
        contractor_view = (TextView) view.findViewById(R.id.contractor_view);
        contractor_name_view = (TextView) view.findViewById(R.id.contractor_name_view);
        name_view = (TextView) view.findViewById(R.id.name_view);
        date_view = (TextView) view.findViewById(R.id.date_view);

        mapView = (MapView) view.findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before getMapAsync. The map is
        // delivered later to onMapReady on this fragment, so the coordinates must already be set,
        // as onCreate does.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);


        crew_leader_view.setTypeface(typefaceBook);
        crew_name_view.setTypeface(typefaceBook);
        contractor_view.setTypeface(typefaceBook);
        contractor_name_view.setTypeface(typefaceBook);
        name_view.setTypeface(typefaceBook);
        date_view.setTypeface(typefaceBook);


        address_view = (TextView) view.findViewById(R.id.address_view);
        address_view.setTypeface(typefaceBook);
        date_view.setText(Global.convertDate(defiDate));
        contractor_name_view.setText(defiContractor);
        address_view.setText(defiAddress);
        crew_name_view.setText(defiCrewLeader);
        deficiency_count.setText(defiDeficiencyLevel);
        materail_type.setText(defiDeficiencyType);
        // Boolean.valueOf is true only for "true" in any letter case, so a null, missing or other
        // string shows "No".
        work_status.setText(Boolean.valueOf(defiWorkstop) ? "Yes" : "No");
        description.setText(defiDescription);

        return view;


    }

    /**
     * Forwards a Uri to the host; after onDetach the call does nothing, because mListener is then
     * null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteractionDeficiencyDetail(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the interface cannot host this fragment; it fails
        // here rather than at a later call.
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

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;

        // Without any location permission the my-location layer is left untouched
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The Maps SDK throws a SecurityException if this is called without a location
            // permission, which is why the call is guarded; when reached, it turns the my-location
            // layer off.
            mGoogleMap.setMyLocationEnabled(false);
        }

        // Centres at zoom level 12 on the stored point. The camera and the marker use the same
        // coordinates, so a deficiency without coordinates shows its marker at 0,0.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(lattitude), Double.valueOf(longitude)), 12.0f));

        mGoogleMap.addMarker(new MarkerOptions().position(new LatLng(Double.valueOf(lattitude), Double.valueOf(longitude))));
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteractionDeficiencyDetail(Uri uri);
    }

    /**
     * A MapView needs its host's lifecycle events forwarded to it. These overrides use the mapView
     * set in onCreateView, so they assume the view has been created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
