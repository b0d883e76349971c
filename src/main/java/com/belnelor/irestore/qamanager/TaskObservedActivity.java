/*
 * Shows the task-observed screen in portrait and replaces the platform action bar's content with
 * the custom_titlebar_contractor view. That view is titled "Task Observed" in white with the
 * Avenir book font, and its nextBtn is hidden.
 */
package com.belnelor.irestore.qamanager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

public class TaskObservedActivity extends Activity {
    ListView taskObservedList;
    Typeface typeFaceBook;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_observed);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Must be loaded before setActionBar runs, because the title uses it.
        typeFaceBook= Typeface.createFromAsset(getAssets(),"AvenirLTStd-Book.otf");
        setActionBar();
    }



    public void setActionBar(){

        //********************  Action bar ****************************//

        LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mCustomView = mInflater.inflate(R.layout.custom_titlebar_contractor, null);
        // The framework action bar is null when the activity's theme has none, and the calls below
        // would then throw.
        ActionBar mActionBar = getActionBar();
        TextView mTitleTextView = (TextView)mCustomView .findViewById(R.id.title);
        mTitleTextView.setText("Task Observed");
        mTitleTextView.setTextColor(Color.WHITE);
        mTitleTextView.setTypeface(typeFaceBook);
        Button mExitBtn = (Button) mCustomView.findViewById(R.id.nextBtn);

        // INVISIBLE keeps the button's space in the layout, so the title does not shift.
        mExitBtn.setVisibility(View.INVISIBLE);
        mExitBtn.setVisibility(View.INVISIBLE);

        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        // Custom display must be on and the default title off, or the stock title would show
        // beside the custom view.
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView);

        //*****************************************************************//

    }
}
