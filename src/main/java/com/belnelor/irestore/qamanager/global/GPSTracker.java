package com.belnelor.irestore.qamanager.global;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.belnelor.irestore.qamanager.Application.Global;

/**
 * Finds the device location for the screens. Building one reads the newest last known fix of the
 * enabled GPS and network providers and asks each of them for one new fix; every fix it gets is
 * kept here and handed to Global.currentLocation, which the dashboard, the address lookup and the
 * inspection and deficiency submits read. Without a location permission it does nothing.
 */
public class GPSTracker implements LocationListener {

    private static final String TAG = "GPSTracker";
    /**
     * Both are asked in this order; as keep takes the newer fix, order only matters when times
     * tie, and then network wins.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context mContext;
    private final LocationManager locationManager;
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // So a new tracker already holds the newest last known fix and has requested fresh ones.
        getLocation();
    }

    /**
     * The newest fix known so far, or null while there is none. Each call also asks the enabled
     * providers for one new fix, which arrives later on the main thread.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        canGetLocation = false;
        if (locationManager == null || !hasPermission()) {
            // Without a permission no provider is asked; the fix kept earlier is returned, null on
            // a new tracker.
            return location;
        }
        for (String provider : PROVIDERS) {
            try {
                if (!locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                canGetLocation = true;
                keep(locationManager.getLastKnownLocation(provider));
                // The reply comes later on the main looper, to onLocationChanged; the value
                // returned below does not include it yet.
                locationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            } catch (RuntimeException e) {
                // A provider the device lacks, or a permission taken back meanwhile.
                Log.w(TAG, provider + ": " + e);
            }
        }
        return location;
    }

    /**
     * True when a location permission is granted and GPS or network location is switched on.
     */
    public boolean canGetLocation() {
        return canGetLocation;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        keep(newLocation);
    }

    /**
     * Provider changes need no handling: each getLocation checks isProviderEnabled again.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** Keeps the fix unless the one already kept is newer, and hands it to Global. */
    private void keep(Location fix) {
        // Null fixes are skipped; a fix with the same time as the kept one replaces it.
        if (fix == null || (location != null && location.getTime() > fix.getTime())) {
            return;
        }
        location = fix;
        // Only kept fixes reach Global, so this tracker never moves it back to an older fix.
        Global.currentLocation = fix;
    }

    private boolean hasPermission() {
        // Either fine or coarse permission is enough.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
