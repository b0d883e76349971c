/*
 * Shows the pipe and trench footage totals that ViewJobDetailFragment holds in static fields, on a
 * screen fixed to portrait. Each total is formatted with two decimals, and a value of exactly zero
 * is shown as "0.0". The main and services totals are the in-pavement plus off-pavement sums.
 * Everything is read once in onCreate, so it shows the static values as they were at that moment.
 * A custom action bar titles the screen.
 */
package com.belnelor.irestore.qamanager;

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
import android.widget.TextView;

import java.text.DecimalFormat;

public class ViewFootageDetails extends Activity {
    /**
     * The first four views show pipe lengths, the next four show trench values, and the last four
     * show the sums of the in-pavement and off-pavement figures.
     */
    TextView mainFootageinPav, serviceFootageinPav, mainFootageoffPav,servicesFootageoffPav, trenchInPavMain,trenchInPavServices, trenchOffPavMain, trenchOffPavServices,
            totalFootageMain, totalFootageServices,totalTrenchFootageMain, totalTrenchFootageServices;
    private Typeface typeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_footage_details);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Replaces the thread policy with one built by permitAll on every API level above 9.
        if (android.os.Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // The typeface must be set before setActionBar, which styles the title and buttons with
        // it.
        typeface = Typeface.createFromAsset(this.getAssets(), "AvenirLTStd-Book.otf");
        setActionBar();

        mainFootageinPav = (TextView) findViewById(R.id.mainFootageinPav);
        serviceFootageinPav = (TextView) findViewById(R.id.serviceFootageinPav);
        mainFootageoffPav = (TextView) findViewById(R.id.mainFootageoffPav);
        servicesFootageoffPav = (TextView) findViewById(R.id.servicesFootageoffPav);

        trenchInPavMain = (TextView) findViewById(R.id.trenchInPavMain);
        trenchInPavServices = (TextView) findViewById(R.id.trenchInPavServices);
        trenchOffPavMain = (TextView) findViewById(R.id.trenchOffPavMain);
        trenchOffPavServices = (TextView) findViewById(R.id.trenchOffPavServices);

        totalFootageMain = (TextView) findViewById(R.id.totalFootageMain);
        totalFootageServices = (TextView) findViewById(R.id.totalFootageServices);
        totalTrenchFootageMain = (TextView) findViewById(R.id.totalTrenchFootageMain);
        totalTrenchFootageServices = (TextView) findViewById(R.id.totalTrenchFootageServices);

        // "#.00" gives no leading zero and always two decimals: 12.5 becomes "12.50", 0.75 becomes
        // ".75", and 0.001 becomes ".00".
        DecimalFormat formatter = new DecimalFormat("#.00");
        // The exact check against 0.0 catches only true zeros; any other value, however small,
        // goes through the formatter.
        if(ViewJobDetailFragment.tolalIpLength == 0.0){
            mainFootageinPav.setText("0.0");
        }else {
            mainFootageinPav.setText(formatter.format(ViewJobDetailFragment.tolalIpLength));
        }
        if(ViewJobDetailFragment.tolalIpLengthServices == 0.0){
            serviceFootageinPav.setText("0.0");
        }else {
            serviceFootageinPav.setText(formatter.format(ViewJobDetailFragment.tolalIpLengthServices));
        }
        if(ViewJobDetailFragment.totalOfLength == 0.0){
            mainFootageoffPav.setText("0.0");

        }else {
            mainFootageoffPav.setText(formatter.format(ViewJobDetailFragment.totalOfLength));
        }
        if(ViewJobDetailFragment.totalOfLengthServices == 0.0){
            servicesFootageoffPav.setText("0.0");
        }else {
            servicesFootageoffPav.setText(formatter.format(ViewJobDetailFragment.totalOfLengthServices));
        }
        if(ViewJobDetailFragment.totalinPavementTrenchSquare == 0.0){
            trenchInPavMain.setText("0.0");
        }else {
            trenchInPavMain.setText(formatter.format(ViewJobDetailFragment.totalinPavementTrenchSquare));
        }
        if(ViewJobDetailFragment.totalinPavementTrenchSquareServices == 0.0){
            trenchInPavServices.setText("0.0");
        }else {
            trenchInPavServices.setText(formatter.format(ViewJobDetailFragment.totalinPavementTrenchSquareServices));
        }
        if(ViewJobDetailFragment.totaloffPavementTrenchSquare == 0.0){
            trenchOffPavMain.setText("0.0");
        }else {
            trenchOffPavMain.setText(formatter.format(ViewJobDetailFragment.totaloffPavementTrenchSquare));
        }
        if(ViewJobDetailFragment.totaloffPavementTrenchSquareServices == 0.0){
            trenchOffPavServices.setText("0.0");
        }else {
            trenchOffPavServices.setText(formatter.format(ViewJobDetailFragment.totaloffPavementTrenchSquareServices));
        }
        // The total main footage is the sum of the in-pavement and off-pavement lengths; for
        // example, 10.0 plus 2.5 shows "12.50".
        if(ViewJobDetailFragment.tolalIpLength + ViewJobDetailFragment.totalOfLength==0.0){
            totalFootageMain.setText("0.0");
        }else {
            totalFootageMain.setText(formatter.format(ViewJobDetailFragment.tolalIpLength + ViewJobDetailFragment.totalOfLength));
        }
        // The same sum for services, using the services length fields.
        if(ViewJobDetailFragment.tolalIpLengthServices + ViewJobDetailFragment.totalOfLengthServices==0.0){
            totalFootageServices.setText("0.0");
        }else {
            totalFootageServices.setText(formatter.format(ViewJobDetailFragment.tolalIpLengthServices + ViewJobDetailFragment.totalOfLengthServices));
        }
        // The total main trench value is the sum of the in-pavement and off-pavement trench
        // values.
        if(ViewJobDetailFragment.totalinPavementTrenchSquare +ViewJobDetailFragment.totaloffPavementTrenchSquare==0.0){
            totalTrenchFootageMain.setText("0.0");
        }else {
            totalTrenchFootageMain.setText(formatter.format(ViewJobDetailFragment.totalinPavementTrenchSquare +ViewJobDetailFragment.totaloffPavementTrenchSquare));
        }
        // The same sum for the services trench fields.
        if(ViewJobDetailFragment.totalinPavementTrenchSquareServices +ViewJobDetailFragment.totaloffPavementTrenchSquareServices==0.0){
            totalTrenchFootageServices.setText("0.0");
        }else {
            totalTrenchFootageServices.setText(formatter.format(ViewJobDetailFragment.totalinPavementTrenchSquareServices +ViewJobDetailFragment.totaloffPavementTrenchSquareServices));
        }
        setTypeface();
    }

    /**
     * Applies the loaded typeface to the footage views. It runs after all the findViewById
     * lookups, since it uses those fields.
     */
    private void setTypeface(){
        mainFootageinPav.setTypeface(typeface);
        serviceFootageinPav.setTypeface(typeface);
        mainFootageoffPav.setTypeface(typeface);

        trenchInPavMain.setTypeface(typeface);
        trenchInPavServices.setTypeface(typeface);
        trenchOffPavMain.setTypeface(typeface);
        trenchOffPavServices.setTypeface(typeface);

        totalFootageMain.setTypeface(typeface);
        totalFootageServices.setTypeface(typeface);
        totalTrenchFootageMain.setTypeface(typeface);
        totalTrenchFootageServices.setTypeface(typeface);
    }

    /**
     * Replaces the default title with the custom_titlebarnew layout. The title reads "Footage
     * Details" and the next button is hidden.
     */
    public void setActionBar(){
        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.custom_titlebarnew, null);
        ActionBar actionBar = this.getActionBar();
        TextView title = (TextView) v.findViewById(R.id.title);
        title.setTypeface(typeface);
        title.setText("Footage Details");
        title.setVisibility(View.VISIBLE);
        Button nextButton = (Button) v.findViewById(R.id.nextBtn);
        nextButton.setTypeface(typeface);
        // The next button is styled but hidden, and it gets no click handler.
        nextButton.setVisibility(View.INVISIBLE);
        Button cancel=(Button) v.findViewById(R.id.cancelBtn);
        cancel.setText("Back");
        cancel.setTypeface(typeface);
        // The back button is made invisible; its listener below would close the activity when
        // clicked.
        cancel.setVisibility(View.INVISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hides the home icon and default title so that only the custom view shows.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(v);
    }
}
