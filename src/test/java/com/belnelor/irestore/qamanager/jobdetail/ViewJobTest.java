/*
 * Opens a job from the admin's list and checks what the read-only job screen shows: its fields,
 * the photo count, a disabled name field, and a map centred on the job with one pin. Before the
 * job is opened, one inspection with a single photo is written for it, and the photo count
 * reflects that. text() reads a TextView's text by id and is also used by the other job-detail
 * tests.
 */
package com.belnelor.irestore.qamanager.jobdetail;

import static com.belnelor.irestore.qamanager.AppTestSupport.ADMIN;
import static com.belnelor.irestore.qamanager.AppTestSupport.ADMIN_PASSWORD;
import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.startServers;
import static com.belnelor.irestore.qamanager.AppTestSupport.stopServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewJobTest {

    @Before
    public void setUp() throws Exception {
        startServers();
    }

    @After
    public void tearDown() {
        stopServers();
    }

    @Test
    public void jobOpenedFromTheListShowsItsDetailsMapAndPhotos() {
        // What an inspector submitted on the job.
        JobScreens.put("inspections/INS_6175550301_101500", "{inspectionId:'INS_6175550301_101500',jobId:'JOB_1001',inspectionType:'inProgress',"
                + "schemaVersion:'1.0.0',fieldType:'main',dateCreated:'2026-11-18T15:00:00.000Z',submittedBy:{name:'Ian Inspect'},"
                + "images:[{original:'https://qam-demo-images.s3.amazonaws.com/demo-utility/IMG_1.png',comments:'trench',dateUploaded:'2026-11-18T15:00:00.000Z',"
                + "submittedBy:{name:'Ian Inspect',email:'ian.inspect@example.com',phone:'6175550301',position:'INSPECTOR',source:'ANDROID',userId:301},"
                + "location:{type:'Point',coordinates:[-71.0589,42.3601]}}]}");

        // The job is opened after the write so the screen picks up the inspection's photo.
        DetailViewActivity detail = JobScreens.openJob(JobScreens.openList(ADMIN, ADMIN_PASSWORD), "Main St gas main replacement");

        assertEquals("View Job", text(detail, R.id.ticket_no));
        assertEquals("Edit", text(detail, R.id.submit));
        assertEquals("Main St gas main replacement", text(detail, R.id.address));
        assertEquals("Main St gas main replacement", text(detail, R.id.division_type));
        assertEquals("WO-1001", text(detail, R.id.jobNumberEdit));
        assertEquals("09/02/2026", text(detail, R.id.date));
        assertEquals("In Progress", text(detail, R.id.job_status_result));
        assertEquals("Planned", text(detail, R.id.jobTypeValue));
        assertEquals("400", text(detail, R.id.estimatedFootageValue));
        assertEquals("Replace 400 ft of 6 in cast iron main.", text(detail, R.id.description));
        assertEquals("North", text(detail, R.id.supervisor_name));
        assertEquals("Acme Paving", text(detail, R.id.inspector_name));
        // The single photo of the inspection written above.
        assertEquals("1 Photos", text(detail, R.id.numberOfPhotos));
        assertFalse(detail.findViewById(R.id.division_type).isEnabled());

        // The map is centred on the job, with one pin.
        MapView mapView = detail.findViewById(R.id.map);
        // A one-slot array lets the callback hand the map out; idle() runs that callback.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        idle();
        // These are the photo's Point coordinates above, stored longitude first.
        assertEquals(42.3601, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(-71.0589, map[0].getCameraPosition().target.longitude, 1e-9);
        int pins = 0;
        // Pins are counted as ImageView children of the MapView.
        for (int i = 0; i < mapView.getChildCount(); i++) {
            pins += mapView.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        assertEquals(1, pins);
    }

    static String text(android.app.Activity activity, int id) {
        // Throws if the id is missing from the layout or its view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
