/*
 * Checks GPSTracker against Robolectric's location manager, with GPS enabled and the shared
 * Global.currentLocation cleared before each test. One test shows that a fix arriving after
 * construction reaches both the tracker and Global. The other shows that without location
 * permission the tracker reports no location, even when a last-known fix exists.
 */
package com.belnelor.irestore.qamanager.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belnelor.irestore.qamanager.Application.Global;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

    private Application app;
    private ShadowLocationManager shadowLocationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowLocationManager = shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE));
        shadowLocationManager.setLocationEnabled(true);
        shadowLocationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The field is static, so it is reset here to keep a fix from an earlier test from making
        // these checks pass.
        Global.currentLocation = null;
    }

    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }

    @Test
    public void aLaterFixReachesGlobal() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GPSTracker gps = new GPSTracker(app);
        assertNull(Global.currentLocation);

        // The fix is delivered through the main looper, so the looper must idle before Global or
        // getLocation can show it.
        shadowLocationManager.simulateLocation(fix(40.71, -74.0, 2000));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(40.71, Global.currentLocation.getLatitude(), 1e-9);
        assertEquals(-74.0, gps.getLocation().getLongitude(), 1e-9);
    }

    @Test
    public void withoutPermissionNothingIsAskedOrHandedOn() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A last-known fix is set so that a tracker reading it despite the denied permission would
        // fail the null checks below.
        shadowLocationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(1, 2, 1000));

        GPSTracker gps = new GPSTracker(app);

        assertFalse(gps.canGetLocation());
        assertNull(gps.getLocation());
        assertNull(Global.currentLocation);
    }
}
