/*
 * Checks the dashboard's map against the test servers. After sign-in, a job is opened from the
 * list and the user comes back by the Home button. The map is then opened and its pins read, one
 * pin's info window is tapped, and the job details and an inspection started from them are
 * checked. Each setUp grants fine location and gives GPS a last known fix, so the dashboard has a
 * location to ask for.
 */
package com.belnelor.irestore.qamanager.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.InProgressActivity;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.inspections.Flow;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** The dashboard's jobs on the map, one pin each, and a pin's info window opening its job. */
@RunWith(RobolectricTestRunner.class)
public class JobMapTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServers();
        // Statics survive from earlier tests in the same process; clearing them lets the dashboard
        // start as on a fresh launch.
        Dashboard.resetStatics();
        Application app = RuntimeEnvironment.getApplication();
        // Permission granted, location and the GPS provider on, and a fix at 42.36, -71.06 stamped
        // with the current time, so a request for the last known location has an answer.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.36);
        here.setLongitude(-71.06);
        here.setTime(System.currentTimeMillis());
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServers();
    }

    /**
     * Under test, pins are the map's ImageView children, and each pin carries its title in its
     * content description.
     */
    private static List<ImageView> pins(MapView map) {
        List<ImageView> pins = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView) {
                pins.add((ImageView) map.getChildAt(i));
            }
        }
        return pins;
    }

    @Test
    public void eachJobHasAPinAndItsInfoWindowOpensTheJob() {
        JobListActivity first = Dashboard.open(AppTestSupport.ADMIN, AppTestSupport.ADMIN_PASSWORD);
        // Another job is opened from the list first; the user comes back and goes on with the map.
        DashboardSteps.tapRow("Elm St service renewals");
        // Only the started intent is checked and the details screen is not built. Reading the
        // intent consumes it, so the next read finds the intent that Home starts.
        assertEquals(DetailViewActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The location is asked for after the Map button is set up, so it is enabled from the next start (Home).
        assertFalse(first.mapViewBtn.isEnabled());
        first.findViewById(R.id.homeBtn).performClick();
        // Home starts a new dashboard rather than reusing the first one; Dashboard.start builds it
        // from that intent and waits for its load.
        JobListActivity dashboard = Dashboard.start(shadowOf(first).getNextStartedActivity());
        assertTrue(dashboard.mapViewBtn.isEnabled());

        dashboard.mapViewBtn.performClick();
        AppTestSupport.idle();
        Dashboard.waitForLoad();
        MapView map = dashboard.findViewById(R.id.map);
        // Pins appear after the map's request is answered, so the test waits until all twelve are
        // there.
        AppTestSupport.waitFor(() -> pins(map).size() == 12);

        Set<String> titles = new TreeSet<>();
        ImageView mainSt = null;
        for (ImageView pin : pins(map)) {
            titles.add(pin.getContentDescription().toString());
            if ("Main St gas main replacement".contentEquals(pin.getContentDescription())) {
                mainSt = pin;
            }
        }
        // A TreeSet drops repeated titles, so twelve entries mean twelve different jobs rather
        // than one job pinned twice.
        assertEquals(12, titles.size());
        mainSt.performClick();
        AppTestSupport.idle();
        // Clicking a pin shows its info window as a visible TextView among the map's children; the
        // loop keeps the last such child.
        TextView infoWindow = null;
        for (int i = 0; i < map.getChildCount(); i++) {
            View child = map.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                infoWindow = (TextView) child;
            }
        }
        // The window shows the job's title, a line break, then the date as month/day/year after
        // "At: ".
        assertEquals("Main St gas main replacement\nAt: 11/20/2026", infoWindow.getText().toString());

        infoWindow.performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DetailViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("JOB_1001", open.getStringExtra("ticket"));
        assertEquals("Main St gas main replacement", open.getStringExtra("jobName"));
        assertEquals("In Progress", open.getStringExtra("jobstatus"));
        // Latitude travels as a serializable Double and is compared within 1e-9.
        assertEquals(42.3601, (Double) open.getSerializableExtra("latitude"), 1e-9);
        // The info window's intent alone is enough to build the details screen. Its visible texts
        // are then checked for the job's fields, in any order.
        DetailViewActivity details = Robolectric.buildActivity(DetailViewActivity.class, open).setup().get();
        AppTestSupport.idle();
        List<String> shown = Dashboard.texts(details.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("Main St gas main replacement", "09/02/2026", "In Progress")));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("WO-1001", "Planned", "400", "North", "Acme Paving")));
        // An in-progress inspection started from the pin's job names its work order.
        InProgressActivity inspection = Flow.open(InProgressActivity.class, Flow.openInspections(details).findViewById(R.id.innadd));
        assertEquals("Main Work Order :    WO-1001", ((TextView) inspection.findViewById(R.id.mainwork)).getText().toString());
    }
}
