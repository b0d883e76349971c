/*
 * Static helpers shared across screens: one process-wide ProgressDialog that is created, shown and
 * dismissed through the progress field, a connectivity check, overlay tinting for a ViewGroup, and
 * a reverse-geocode lookup that writes the current location's address into Global's static fields.
 * Region and pool settings for the AWS SDK are also kept here.
 */
package com.belnelor.irestore.qamanager.global;

import com.belnelor.irestore.qamanager.Application.Global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.amazonaws.regions.Regions;
import com.belnelor.irestore.qamanager.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Utils {
    /**
     * Shared by all callers; createAndStartProgressBar must run before startProgressBar or
     * stopProgressBar, which otherwise read a null field. Each create call replaces the previous
     * dialog.
     */
    public static ProgressDialog progress;

    //Cognito setup
    public static String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";


    //Cognito setup
    public static Regions COGNITO_REGION = Regions.US_EAST_1;


    //S3 Bucket
    public static Regions BUCKET_REGION = Regions.US_EAST_1;


    /**
     * The context must be an Activity, because cancelling casts it and finishes that activity.
     * Outside touches are ignored, but the back key still cancels, so backing out of the spinner
     * closes the screen.
     */
    public static void createAndStartProgressBar(final Context context) {

        // prepare the progress dialog
        progress = new ProgressDialog(context, R.style.ProgressDialogTheme);
        progress.setCancelable(true);
        progress.setCanceledOnTouchOutside(false); // disable outside touches
        progress.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((Activity) context).finish();

            }
        });
        startProgressBar();
    }

    public static void startProgressBar() {
        // show the progress dialog
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    public static void stopProgressBar() {
        progress.dismiss();
    }

    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as unavailable.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Adds a light grey drawable to the parent's overlay; a dimAmount from 0 to 1 maps to an alpha
     * from 0 to 255, so 0.5 gives (int) 127.5 = 127. The bounds come from the parent's size at the
     * time of the call, so a parent not yet laid out (width 0) shows nothing, and a later resize
     * is not followed.
     */
    public static void applyDim(@NonNull ViewGroup parent, float dimAmount) {


        Drawable dim = new ColorDrawable(Color.parseColor("#F5F5F5"));
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (255 * dimAmount));

        ViewGroupOverlay overlay = parent.getOverlay();
        overlay.add(dim);
    }

    public static void clearDim(@NonNull ViewGroup parent) {
        ViewGroupOverlay overlay = parent.getOverlay();
        // Removes every drawable from the parent's overlay, not only the one applyDim added.
        overlay.clear();
    }



    /**
     * Global.currentLocation must be set, because its coordinates are read directly. If the GPS
     * check throws, gps_enabled stays false and the user only sees the toast.
     */
    @SuppressLint("MissingPermission")
    public static void fetchAddress(Context context) {

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled) {
            Toast.makeText(context, "Please enable the GPS", Toast.LENGTH_LONG).show();
        } else {
            Log.i("iRestore", "inside fetch address");


            List<Address> addresses = null;
            Geocoder gCoder = new Geocoder(context, Locale.getDefault());
            Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.getDefault());
            try {
                // Asks for at most one result; an IOException leaves addresses null, and no Global
                // field changes.
                addresses = geocoder.getFromLocation(Global.currentLocation.getLatitude(), Global.currentLocation.getLongitude(), 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                StringBuilder sb = new StringBuilder();

                // Any of these getters may return null, which is stored as it is.
                try {
                    Global.state = addresses.get(0).getAdminArea();
                    Global.zipCode = addresses.get(0).getPostalCode();
                    Global.city = addresses.get(0).getLocality();
                    Global.street = addresses.get(0).getFeatureName();
                } catch (Exception ex) {
                }

                for (int i = 0; i < address.getMaxAddressLineIndex(); i++) {

                    sb.append(address.getAddressLine(i));

                }
                // addressString takes the first address line and does not depend on the loop
                // above.
                Global.addressString = address.getAddressLine(0);
                System.out.println(sb.toString());
                ComponentName cn = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity;
            }

        }


    }



}
