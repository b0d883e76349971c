package com.belnelor.irestore.qamanager;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.belnelor.irestore.qamanager.global.GPSTracker;
import com.belnelor.irestore.qamanager.global.Utils;

/**
 * Base of the dashboard. The dashboard asks for the location permission on its first start but
 * starts the location lookup only when the permission was already held; this finishes that job
 * once the user grants it, so the current location and its address are known without a restart.
 */
public class SyncActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Same steps the dashboard runs when the permission is already held at start.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])
                && Utils.isNetworkAvailable(this)) {
            new GPSTracker(this);
            try {
                Utils.fetchAddress(this);
            } catch (Exception e) {
                // No location fix yet: the address stays unknown.
            }
        }
    }
}
