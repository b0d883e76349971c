package com.belnelor.irestore.qamanager;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The deficiency list on a screen of its own, newest first. Opened from the drawers with
 * "viewDefi" it lists every deficiency of the account; opened from a job's deficiency sheet with
 * "ticket" it lists that job's only, with the job header (address, contractor) shown. The list
 * itself is ViewDeficiencyFragment, given the same arguments DetailViewActivity gives it.
 */
public class ListOfDeficiencyActivity extends AppCompatActivity {
    Typeface typeFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_of_deficiency);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Loaded from assets on every create; a missing font file throws here.
        typeFace = Typeface.createFromAsset(getAssets(), "AvenirLTStd-Book.otf");
        setActionBar();

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            // Copying all extras passes any other keys, such as viewDefi, to the fragment
            // unchanged.
            Bundle arguments = extras != null ? new Bundle(extras) : new Bundle();
            // An empty job id lists every deficiency; a null contractor hides the job header.
            arguments.putString("jobId", extras != null ? extras.getString("ticket", "") : "");
            // The default address is a single space, not an empty string.
            arguments.putString("address", extras != null ? extras.getString("address", " ") : " ");
            arguments.putString("contractor", extras != null ? extras.getString("contractorName") : null);
            ViewDeficiencyFragment fragment = new ViewDeficiencyFragment();
            fragment.setArguments(arguments);
            // The tag lets this fragment be found again after recreation.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.deficiency_container, fragment, "VIEW DEFICIENCY")
                    .commit();
        }
    }

    public void setActionBar() {
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_titlebar, null);
        ActionBar mActionBar = getSupportActionBar();
        TextView mTitleTextView = (TextView) v.findViewById(R.id.title);
        mTitleTextView.setText("View Deficiency List");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typeFace);
        Button nextButton = (Button) v.findViewById(R.id.nextBtn);
        // INVISIBLE, not GONE, keeps the button's space in the title bar layout.
        nextButton.setVisibility(View.INVISIBLE);
        // There is no up button; the screen is left with system back.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(v);
    }
}
