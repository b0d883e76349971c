/*
 * Shows a footage summary screen. onCreate reads the job type from the launching intent and values
 * in GlobalData to draw a completion gauge for planned jobs, then fills the main and service
 * footage and patch-area text views from two JSON strings passed as intent extras. The Avenir
 * typeface is loaded once in onCreate and kept in a field that setTypeface and setActionBar both
 * reuse, so neither should run before it is set. setActionBar replaces the action bar with a
 * custom title view whose Back button finishes the activity.
 */
package com.belnelor.irestore.qamanager.dev;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.global.GlobalData;

import org.json.JSONObject;

public class FootageSummaryActivity extends Activity  {

    /**
     * Font loaded from the app assets in onCreate; it is null until then, and every styled view in
     * this class shares this one instance.
     */
    private Typeface typeface;
    RelativeLayout graphLayout;
    /**
     * pBar_Big shows progress up to 100 percent; pBar_Small is shown only when progress passes 100
     * and holds the excess, so 120% puts 20 on it.
     */
    ProgressBar pBar_Big,pBar_Small;
    TextView percentageValue,totalEstimatedLabel,totalEstimatedValue,footageDetailsLabel,patchDetailsLabel;
    TextView percentageCompleteLable,totalMainLabel,totalMainValue,mainPerDayLabel,mainPerDayValue,totalServiceLabel,totalServiceValue;
    TextView inPavTitle,inPavMainArea,inPavServiceArea,concreteServiceArea,concreteMainArea,concreteLabel,lawnLabel,lawnMainArea,lawnServiceArea;
    TextView rsLabel,rsMainArea,rsServiceArea,gravelLabel,gravelMainArea,gravelServiceArea,brickLabel,brickMainArea,brickServiceArea;
    TextView otherLabel,otherMainArea,otherServiceArea;
    /**
     * Raw JSON strings from the mainFieldTypes and serviceFieldTypes extras; each must parse as an
     * object holding the footage and area keys read in onCreate.
     */
    String mainData,serviceData;
    LinearLayout totalEstimatedLayout;
    /**
     * questionLayout and percentageLayout take turns: the percentage is shown when a gauge value
     * can be drawn, the question layout when the estimate is zero on a job that is not completed.
     */
    FrameLayout questionLayout,percentageLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.footagesummary);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // On API levels above 9 the thread policy is replaced with one that permits everything, so
        // disk or network work on the main thread raises no StrictMode penalty.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        typeface=Typeface.createFromAsset(this.getAssets(),
                "AvenirLTStd-Medium.otf");

        totalEstimatedLayout = (LinearLayout)findViewById(R.id.totalEstimatedLayout);
        pBar_Big  = (ProgressBar)findViewById(R.id.pbar_big);
        pBar_Small  = (ProgressBar)findViewById(R.id.pbar_small);
        graphLayout = (RelativeLayout)findViewById(R.id.graphLayout);
        percentageValue = (TextView)findViewById(R.id.percentageValue);
        questionLayout = (FrameLayout)findViewById(R.id.questionLayout);
        percentageLayout = (FrameLayout)findViewById(R.id.percentageLayout);


        totalEstimatedLabel = (TextView)findViewById(R.id.totalEstimatedLabel);
        percentageCompleteLable = (TextView)findViewById(R.id.percentageCompleteLable);

        totalEstimatedValue = (TextView)findViewById(R.id.totalEstimatedValue);
        footageDetailsLabel = (TextView)findViewById(R.id.footageDetailsLabel);
        totalMainLabel = (TextView)findViewById(R.id.totalMainLabel);
        totalMainValue = (TextView)findViewById(R.id.totalMainValue);
        mainPerDayLabel = (TextView)findViewById(R.id.mainPerDayLabel);
        mainPerDayValue = (TextView)findViewById(R.id.mainPerDayValue);
        totalServiceLabel = (TextView)findViewById(R.id.totalServiceLabel);
        totalServiceValue = (TextView)findViewById(R.id.totalServiceValue);
        patchDetailsLabel = (TextView)findViewById(R.id.patchDetailsLabel);

        inPavTitle = (TextView)findViewById(R.id.inPavTitle);
        inPavMainArea = (TextView)findViewById(R.id.inPavMainArea);
        inPavServiceArea = (TextView)findViewById(R.id.inPavServiceArea);
        concreteServiceArea = (TextView)findViewById(R.id.concreteServiceArea);
        concreteMainArea = (TextView)findViewById(R.id.concreteMainArea);
        concreteLabel = (TextView)findViewById(R.id.concreteLabel);
        lawnLabel = (TextView)findViewById(R.id.lawnLabel);
        lawnMainArea = (TextView)findViewById(R.id.lawnMainArea);
        lawnServiceArea = (TextView)findViewById(R.id.lawnServiceArea);
        rsLabel = (TextView)findViewById(R.id.rsLabel);
        rsMainArea = (TextView)findViewById(R.id.rsMainArea);
        rsServiceArea = (TextView)findViewById(R.id.rsServiceArea);
        gravelLabel = (TextView)findViewById(R.id.gravelLabel);
        gravelMainArea = (TextView)findViewById(R.id.gravelMainArea);
        gravelServiceArea = (TextView)findViewById(R.id.gravelServiceArea);
        brickLabel = (TextView)findViewById(R.id.brickLabel);
        brickMainArea = (TextView)findViewById(R.id.brickMainArea);
        brickServiceArea = (TextView)findViewById(R.id.brickServiceArea);
        otherLabel = (TextView)findViewById(R.id.otherLabel);
        otherMainArea = (TextView)findViewById(R.id.otherMainArea);
        otherServiceArea = (TextView)findViewById(R.id.otherServiceArea);

        // Only this label gets the font here; the other labels and values are styled in
        // setTypeface.
        percentageCompleteLable.setTypeface(typeface);


        // The gauge is built only when the jobTypeValue extra equals "Planned", compared without
        // regard to case; any other type hides the estimate and the graph.
        if(getIntent().getStringExtra("jobTypeValue") != null){
            if(getIntent().getStringExtra("jobTypeValue").equalsIgnoreCase("Planned")){
                totalEstimatedValue.setText(GlobalData.estimatedFootage+" ft");


                totalEstimatedLayout.setVisibility(View.VISIBLE);
                graphLayout.setVisibility(View.VISIBLE);

                percentageLayout.setVisibility(View.VISIBLE);
                questionLayout.setVisibility(View.GONE);

                // With a null or blank estimate no gauge value is set, so the bars and percentage
                // text keep what the layout defines.
                if(GlobalData.estimatedFootage!=null && !GlobalData.estimatedFootage.trim().isEmpty()){

                    // An estimate that is not a number counts as zero.
                    double estimatedValue = 0;
                    try {
                        estimatedValue = Double.valueOf(GlobalData.estimatedFootage);
                    } catch (NumberFormatException e) {
                    }
                    // A zero estimate can't serve as a divisor, so progress is shown as 100% only
                    // when the job status is "Completed"; otherwise the question layout takes the
                    // place of the percentage.
                    if(estimatedValue == 0){
                        // The literal is the receiver, so a null jobStatus simply counts as not
                        // completed.
                        if("Completed".equalsIgnoreCase(GlobalData.jobStatus)){
                            percentageLayout.setVisibility(View.VISIBLE);
                            questionLayout.setVisibility(View.GONE);
                            pBar_Small.setVisibility(View.GONE);
                            // A finished job with no estimate fills the big bar, and the overflow
                            // bar stays hidden.
                            pBar_Big.setProgress(100);
                            percentageValue.setText("100%");
                            percentageValue.setTypeface(typeface,Typeface.BOLD);
                        }else{
                            questionLayout.setVisibility(View.VISIBLE);
                            percentageLayout.setVisibility(View.GONE);
                        }

                    }else{
                        percentageLayout.setVisibility(View.VISIBLE);
                        questionLayout.setVisibility(View.GONE);
                        //Get estimated value from global

                        double estimatedFootage = 0.0;
                        double totalFoot = 0.0;

                        // The estimate already parsed once above to a non-zero value, so parsing
                        // it again here gives the same number.
                        if(GlobalData.estimatedFootage!=null && !GlobalData.estimatedFootage.trim().isEmpty()){
                            estimatedFootage = Double.valueOf(GlobalData.estimatedFootage);
                        }

                        // A null or blank total footage stays 0, which leaves percent at 0 and
                        // shows 0%.
                        if(GlobalData.totalFootage!=null && !GlobalData.totalFootage.trim().isEmpty()){
                            totalFoot = Double.valueOf(GlobalData.totalFootage);
                        }

                        double percent = 0.0;


                        //Logic - 1000 * 100/5000 = 20%;

                        if(totalFoot != 0 && estimatedFootage != 0 ){

                            percent = totalFoot * 100;
                            percent = percent/estimatedFootage;
                        }
                        // The cast truncates toward zero, so 99.9 shows as 99%.
                        int progress = (int) percent;
                        // Past 100 the small bar carries the overflow: for 120 it gets 20, while
                        // the big bar receives 120 and the text reads 120%.
                        if(progress > 100){
                            pBar_Small.setVisibility(View.VISIBLE);
                            pBar_Small.setProgress(progress - 100);

                        }else{
                            pBar_Small.setVisibility(View.GONE);
                        }
                        pBar_Big.setProgress(progress);
                        percentageValue.setText(progress + "%");
                        percentageValue.setTypeface(typeface,Typeface.BOLD);
                    }
                }


            }else{
                // Non-planned jobs show no estimate text, and the estimate row and gauge are
                // removed from the layout with GONE.
                totalEstimatedValue.setText("");
                totalEstimatedLayout.setVisibility(View.GONE);
                graphLayout.setVisibility(View.GONE);
            }

        }else{
            // Without a job type the two gauge layouts are made INVISIBLE rather than GONE, so
            // they still take up their space.
            totalEstimatedLayout.setVisibility(View.GONE);
            graphLayout.setVisibility(View.GONE);
            percentageLayout.setVisibility(View.INVISIBLE);
            questionLayout.setVisibility(View.INVISIBLE);
        }

        mainData=getIntent().getStringExtra("mainFieldTypes");
        serviceData=getIntent().getStringExtra("serviceFieldTypes");



        // Both objects are parsed before any text is set, so if either string fails to parse
        // nothing below is filled in; the exception is swallowed and the views keep their layout
        // defaults.
        try{
            JSONObject mainAppTypes = new JSONObject(mainData);
            JSONObject serviceAppTypes = new JSONObject(serviceData);
            // Main data
            if(mainAppTypes.getString("totalFootageInstalledLength")!=null)
            {
                totalMainValue.setText(mainAppTypes.getString("totalFootageInstalledLength")+" ft");
            }

            // get returns JSONObject.NULL for a JSON null, and NULL.equals(null) is true, so a
            // null average shows as "0 ft" rather than the text "null".
            if(!mainAppTypes.get("totalAvgFootageInstalledLength").equals(null))
            {
                mainPerDayValue.setText(mainAppTypes.getString("totalAvgFootageInstalledLength")+" ft");
            }
            else
            {
                mainPerDayValue.setText("0 ft");
            }

            // Area values are shown exactly as stored, with no unit appended, unlike the footage
            // lengths that get " ft".
            if(mainAppTypes.getString("totalInPavementTrenchSquare")!=null)
            {
                inPavMainArea.setText(mainAppTypes.getString("totalInPavementTrenchSquare"));
            }

            if(mainAppTypes.getString("totalConcreteArea")!=null)
            {
                concreteMainArea.setText(mainAppTypes.getString("totalConcreteArea"));
            }

            if(mainAppTypes.getString("totalLawnArea")!=null)
            {
                lawnMainArea.setText(mainAppTypes.getString("totalLawnArea"));
            }

            if(mainAppTypes.getString("totalRoadShoulderArea")!=null)
            {
                rsMainArea.setText(mainAppTypes.getString("totalRoadShoulderArea"));
            }

            if(mainAppTypes.getString("totalGravelArea")!=null)
            {
                gravelMainArea.setText(mainAppTypes.getString("totalGravelArea"));
            }

            if(mainAppTypes.getString("totalBrickArea")!=null)
            {
                brickMainArea.setText(mainAppTypes.getString("totalBrickArea"));
            }

            if(mainAppTypes.getString("totalOtherArea")!=null)
            {
                otherMainArea.setText(mainAppTypes.getString("totalOtherArea"));
            }

            // Service data
            if(serviceAppTypes.getString("totalFootageInstalledLength")!=null)
            {
                totalServiceValue.setText(serviceAppTypes.getString("totalFootageInstalledLength")+" ft");
            }

            if(serviceAppTypes.getString("totalInPavementTrenchSquare")!=null)
            {
                inPavServiceArea.setText(serviceAppTypes.getString("totalInPavementTrenchSquare"));
            }

            if(serviceAppTypes.getString("totalConcreteArea")!=null)
            {
                concreteServiceArea.setText(serviceAppTypes.getString("totalConcreteArea"));
            }

            if(serviceAppTypes.getString("totalLawnArea")!=null)
            {
                lawnServiceArea.setText(serviceAppTypes.getString("totalLawnArea"));
            }

            if(serviceAppTypes.getString("totalRoadShoulderArea")!=null)
            {
                rsServiceArea.setText(serviceAppTypes.getString("totalRoadShoulderArea"));
            }

            if(serviceAppTypes.getString("totalGravelArea")!=null)
            {
                gravelServiceArea.setText(serviceAppTypes.getString("totalGravelArea"));
            }

            if(serviceAppTypes.getString("totalBrickArea")!=null)
            {
                brickServiceArea.setText(serviceAppTypes.getString("totalBrickArea"));
            }

            if(serviceAppTypes.getString("totalOtherArea")!=null)
            {
                otherServiceArea.setText(serviceAppTypes.getString("totalOtherArea"));
            }

        }catch(Exception ex){}
        // Runs after the try block, so the custom title bar is installed even when the JSON fields
        // could not be read.
        setActionBar();
    }


    /**
     * Applies the shared typeface to the footage and patch labels and values. It needs onCreate to
     * have loaded the typeface and looked up every view first, since each call goes through those
     * fields.
     */
    public void setTypeface()
    {

        footageDetailsLabel.setTypeface(typeface);
        totalEstimatedLabel.setTypeface(typeface);
        totalEstimatedValue.setTypeface(typeface);
        totalMainLabel.setTypeface(typeface);
        totalMainValue.setTypeface(typeface);
        mainPerDayLabel.setTypeface(typeface);
        mainPerDayValue.setTypeface(typeface);
        totalServiceLabel.setTypeface(typeface);
        totalServiceValue.setTypeface(typeface);
        patchDetailsLabel.setTypeface(typeface);
        inPavServiceArea.setTypeface(typeface);
        inPavMainArea.setTypeface(typeface);
        inPavTitle.setTypeface(typeface);
        concreteServiceArea.setTypeface(typeface);
        concreteMainArea.setTypeface(typeface);
        concreteLabel.setTypeface(typeface);
        lawnLabel.setTypeface(typeface);
        lawnMainArea.setTypeface(typeface);
        lawnServiceArea.setTypeface(typeface);
        rsMainArea.setTypeface(typeface);
        rsServiceArea.setTypeface(typeface);
        rsLabel.setTypeface(typeface);
        gravelServiceArea.setTypeface(typeface);
        gravelMainArea.setTypeface(typeface);
        gravelLabel.setTypeface(typeface);
        brickServiceArea.setTypeface(typeface);
        brickMainArea.setTypeface(typeface);
        brickLabel.setTypeface(typeface);
        otherServiceArea.setTypeface(typeface);
        otherMainArea.setTypeface(typeface);
        otherLabel.setTypeface(typeface);
    }

    /**
     * Inflates custom_titlebarnew and sets it as the action bar's custom view, turning off the
     * home icon and default title so only this view shows, with the heading "Footage Details".
     */
    public void setActionBar()
    {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_titlebarnew, null);
        final ActionBar actionBar = getActionBar();

        TextView title = (TextView)v.findViewById(R.id.title);
        title.setTypeface(typeface);
        title.setText("Footage Details");
        title.setVisibility(View.VISIBLE);
        Button nextBtn = (Button)v.findViewById(R.id.nextBtn);
        nextBtn.setTypeface(typeface);
        // Both buttons are INVISIBLE, so they keep their place in the title bar but can't be seen
        // or tapped; the Back listener takes effect only if cancel is made visible.
        nextBtn.setVisibility(View.INVISIBLE);
        Button cancel = (Button)v.findViewById(R.id.cancelBtn);
        cancel.setText("Back");
        cancel.setTypeface(typeface);
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns to the screen that launched it.
                finish();
            }
        });
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
    }
}
