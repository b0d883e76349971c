/*
 * Displays the information screen of a job: it inflates fragment_view_job_information, applies
 * four Avenir fonts to the labels and value fields, and forwards interactions to the host
 * activity. The host must implement OnFragmentInteractionListener. onAttach stores the host and
 * onDetach clears it, so onButtonPressed reaches the host only between those two calls. The two
 * string arguments arrive through newInstance and are read back in onCreate.
 */
package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ViewJobInformationFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; writing and reading must use the same
     * constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    //TextView for View Job information
    TextView statusTextView;
    TextView addressTextView;
    TextView dateCreatedTextView;
    TextView dateTextView;
    TextView workOrderTextView;
    TextView orderTextView;
    TextView supervisorTextView;
    TextView supervisorNameTextView;
    TextView inspectorTextView;
    TextView inspectorNameTextView;
    TextView contractorTextView;
    TextView contractorNameTextView;
    TextView descriptionTextView;
    TextView descriptiontContTextView;

    //Type Face
    Typeface typefaceBook;
    Typeface typefaceMedium;
    Typeface typefaceLight;
    Typeface typefaceHeavy;

    /**
     * Filled from the arguments in onCreate; they stay null when the fragment was built without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why values
     * travel in the arguments bundle rather than as constructor parameters.
     */
    public ViewJobInformationFragment() {
        // Required empty public constructor
    }

    public static ViewJobInformationFragment newInstance(String param1, String param2) {
        ViewJobInformationFragment fragment = new ViewJobInformationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The fragment manager keeps the arguments and restores them on recreation, so onCreate
        // sees the same values again.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Instances built with the plain constructor have no arguments, and this guard skips them.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_view_job_information, container, false);

        // Loads the fonts from the app's assets each time the view is created. The file names,
        // spaces included, must match the asset files exactly, because createFromAsset throws when
        // a file is missing. getActivity() is not null here because onCreateView runs while the
        // fragment is attached.
        typefaceBook = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd-Book.otf");
        typefaceMedium = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd-Medium.otf");
        typefaceLight = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd Light.otf");
        typefaceHeavy = Typeface.createFromAsset(getActivity().getAssets(), "AvenirLTStd Heavy.otf");

        statusTextView = (TextView) view.findViewById(R.id.status_text);
        addressTextView = (TextView) view.findViewById(R.id.address);
        dateCreatedTextView = (TextView) view.findViewById(R.id.date_created);
        dateTextView = (TextView) view.findViewById(R.id.date);
        workOrderTextView =  (TextView) view.findViewById(R.id.work_order);
        orderTextView = (TextView) view.findViewById(R.id.oder);
        supervisorTextView = (TextView) view.findViewById(R.id.supervisor);
        supervisorNameTextView =  (TextView) view.findViewById(R.id.supervisor_name);
        inspectorTextView = (TextView) view.findViewById(R.id.inspector);
        inspectorNameTextView = (TextView) view.findViewById(R.id.inspector_name);
        contractorTextView = (TextView) view.findViewById(R.id.contractor);
        contractorNameTextView = (TextView) view.findViewById(R.id.contractor_name);
        descriptionTextView = (TextView) view.findViewById(R.id.descrip_title);
        descriptiontContTextView = (TextView) view.findViewById(R.id.description);

        // Only typefaces are applied; no text is set here, so each field shows whatever text the
        // layout gives it.
        statusTextView.setTypeface(typefaceMedium);
        addressTextView.setTypeface(typefaceBook);
        dateCreatedTextView.setTypeface(typefaceBook);
        dateTextView.setTypeface(typefaceBook);
        workOrderTextView.setTypeface(typefaceBook);
        orderTextView.setTypeface(typefaceBook);
        supervisorTextView.setTypeface(typefaceBook);
        supervisorNameTextView.setTypeface(typefaceLight);
        inspectorTextView.setTypeface(typefaceBook);
        inspectorNameTextView.setTypeface(typefaceLight);
        contractorTextView.setTypeface(typefaceBook);
        contractorNameTextView.setTypeface(typefaceLight);
        descriptionTextView.setTypeface(typefaceHeavy);
        descriptiontContTextView.setTypeface(typefaceBook);
        return view;
    }


    public void onButtonPressed(Uri uri) {
        // The listener is null outside the attach and detach window, so a press during that time
        // is dropped without notice.
        if (mListener != null) {
            mListener.onFragmentInteractionViewJobInfo(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails when the fragment is attached, not on first use, if the host does not implement
        // the listener.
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
        // Drops the reference to the activity so that a detached fragment does not keep it alive.
        mListener = null;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called only from onButtonPressed, which passes its uri on unchanged.
         */
        void onFragmentInteractionViewJobInfo(Uri uri);
    }
}
