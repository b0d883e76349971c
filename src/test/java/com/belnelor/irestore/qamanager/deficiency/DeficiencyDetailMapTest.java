/*
 * Opens a read-only deficiency from the list and taps its overlay to reach the detail screen. It
 * then checks the fields and the map inside the "DEFICIENCY DETAIL" fragment. setUp signs in and
 * writes exactly one deficiency, so the list's first row is that record. The two tests differ only
 * in the location permission, and both expect a single pin.
 */
package com.belnelor.irestore.qamanager.deficiency;

import static com.belnelor.irestore.qamanager.AppTestSupport.*;
import static com.belnelor.irestore.qamanager.deficiency.Deficiencies.put;
import static com.belnelor.irestore.qamanager.deficiency.Deficiencies.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.belnelor.irestore.qamanager.DetailDeficiencyActivity;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeficiencyDetailMapTest {

    @Before
    public void setUp() throws Exception {
        startServers();
        signIn(ADMIN, ADMIN_PASSWORD);
        // Level 2 and a fixed description give each detail field an exact expected value.
        put("DEF_M", "JOB_1001", 2, "2026-12-01T09:00:00.000Z", "");
    }

    @After
    public void tearDown() {
        stopServers();
    }

    /** Taps the read-only deficiency (opened from the list) and shows what it opens. */
    private static View openDetailWithMap() {
        // Reuses the list flow from DetailDeficiencyTest; clicking the overlay on the opened
        // deficiency starts DetailViewActivity.
        DetailDeficiencyActivity deficiency = DetailDeficiencyTest.openFirstFromTheList().get();
        deficiency.findViewById(R.id.overlay).performClick();
        Intent opened = shadowOf(deficiency).getNextStartedActivity();
        assertEquals(DetailViewActivity.class.getName(), opened.getComponent().getClassName());
        DetailViewActivity screen = Robolectric.buildActivity(DetailViewActivity.class, opened).setup().get();
        // Idling after setup lets the fragment fill its view before the texts are read.
        idle();
        assertEquals("Deficiency Detail", text(screen.getWindow().getDecorView(), R.id.ticket_no));
        // The fragment is looked up by tag, so a different tag gives null and the test fails with
        // a NullPointerException.
        return screen.getSupportFragmentManager().findFragmentByTag("DEFICIENCY DETAIL").getView();
    }

    /**
     * Counts only the MapView's direct ImageView children as pins; other child views add nothing.
     */
    private static int markers(MapView map) {
        int pins = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            pins += map.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        return pins;
    }

    @Test
    public void readOnlyDeficiencyOpensItsDetailWithTheMapAtItsPlace() {
        // Fine location is granted here and denied in the other test, so together the two cover
        // both permission cases.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        View detail = openDetailWithMap();

        assertEquals("Boston", text(detail, R.id.address_view));
        // The stored timestamp is shown as MM/dd/yyyy, the crew leader's first name alone is
        // shown, and workStop true is shown as Yes.
        assertEquals("12/01/2026", text(detail, R.id.date_view));
        assertEquals("Carl", text(detail, R.id.crew_name_view));
        assertEquals("2", text(detail, R.id.deficiency_count_view));
        assertEquals("Material", text(detail, R.id.materail_type));
        assertEquals("Yes", text(detail, R.id.work_status));
        assertEquals("Leak at DEF_M", text(detail, R.id.description));
        MapView mapView = detail.findViewById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync delivers the map through a callback, so map[0] is set only after the idle
        // that follows.
        mapView.getMapAsync(m -> map[0] = m);
        idle();
        CameraPosition camera = map[0].getCameraPosition();
        // The camera centres on the stored point at zoom 12. The coordinates are stored longitude
        // first, so [-71.05, 42.36] gives latitude 42.36 and longitude -71.05.
        assertEquals(42.36, camera.target.latitude, 1e-9);
        assertEquals(-71.05, camera.target.longitude, 1e-9);
        assertEquals(12f, camera.zoom, 0f);
        assertEquals(1, markers(mapView));
    }

    @Test
    public void withoutALocationPermissionTheMapStillMarksTheDeficiency() {
        // Both location permissions are denied, yet the deficiency's own pin is still expected.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        View detail = openDetailWithMap();

        assertEquals("Leak at DEF_M", text(detail, R.id.description));
        assertEquals(1, markers((MapView) detail.findViewById(R.id.map)));
    }
}
