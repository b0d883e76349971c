package com.belnelor.irestore.qamanager;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.belnelor.irestore.qamanager.global.GPSTracker;

import java.util.ArrayList;

/**
 * Base of the job and deficiency screens. They take photos with the app's camera, read picked
 * images and put the job and the photos on a map, so on creation this asks for whichever of the
 * camera, location and storage permissions is not granted yet. The screen goes on meanwhile; once
 * a location permission is granted the location lookup starts, and the camera and gallery work on
 * their next use. A FragmentActivity, not an AppCompatActivity: the screens use the framework
 * action bar (getActionBar) as well as the support fragment manager.
 */
public class PermissionActivity extends FragmentActivity {
    /**
     * Results under any other request code are ignored by this class.
     */
    public static final int REQUEST_PERMISSIONS = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestMissingPermissions();
    }

    /**
     * Asks only for what is not yet granted, so nothing is shown once all are granted.
     */
    protected void requestMissingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        ArrayList<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.CAMERA);
        wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        // From Android 13 reading other apps' images needs READ_MEDIA_IMAGES instead; the app's own
        // pictures folder needs no permission at all.
        if (Build.VERSION.SDK_INT < 33) {
            wanted.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        for (String permission : wanted) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // Bounded by both arrays: a cancelled request can deliver them empty.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED
                    && (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])
                    || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i]))) {
                // Keeps Global.currentLocation up to date for the map and the photos' positions.
                new GPSTracker(this);
                // Stops at the first granted location permission, so fine and coarse together
                // start only one tracker.
                return;
            }
        }
    }
}
