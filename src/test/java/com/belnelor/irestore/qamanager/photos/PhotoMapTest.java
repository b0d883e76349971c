/*
 * Tests the map tab of the photo viewer for a deficiency's photos. setUp seeds
 * showDefeciency_images_array with two photos a few metres apart and one across town, sets the
 * deficiency flag, opens the viewer and switches it to the map. tapPin and infoWindow find pins
 * and the info window among the map's child views. The tests then follow the screens these start.
 * The default time zone is pinned to New York and restored afterwards, so local times formatted
 * from UTC dates are fixed.
 */
package com.belnelor.irestore.qamanager.photos;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.photos.ImageBrowserTest.markers;
import static com.belnelor.irestore.qamanager.photos.ImageBrowserTest.photo;
import static com.belnelor.irestore.qamanager.photos.PhotoFixtures.jpeg;
import static com.belnelor.irestore.qamanager.photos.PhotoFixtures.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.MarkerListviewActivity;
import com.belnelor.irestore.qamanager.PinchZoomActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewImagesActivity;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The map of a deficiency's photos: a pin per photo, a tapped cluster lists its photos. */
@RunWith(RobolectricTestRunner.class)
public class PhotoMapTest {

    /**
     * The default time zone is saved here and restored in tearDown, because it is JVM-wide state.
     */
    private TimeZone zone;
    private ViewImagesActivity screen;
    private MapView map;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServers();
        PhotoFixtures.resetPhotoState();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        zone = TimeZone.getDefault();
        // May falls in daylight time, UTC-4, so 07:10Z shows as 03:10 and 16:30Z shows as 12:30.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Two photos a few metres apart at the deficiency, one across town.
        Global.showDefeciency_images_array.add(stored("near1.jpg", "Cracked slab", "2024-05-06T07:08:09.000Z", 42.3601, -71.0589));
        Global.showDefeciency_images_array.add(stored("near2.jpg", "Slab edge", "2024-05-06T07:10:00.000Z", 42.36015, -71.05895));
        Global.showDefeciency_images_array.add(photo("far.jpg", "Patch", "2024-05-07T16:30:00.000Z", 40.7139, -74.006));
        // DetailDeficiencyActivity's photo button, viewing: the map tab of the viewer.
        Global.mImageDeficiency = true;
        screen = Robolectric.buildActivity(ViewImagesActivity.class,
                new Intent().putExtra("isEditActive", false)).setup().get();
        // Idling after the tab switch lets the map set up and add its pins before the tests look
        // for them.
        screen.findViewById(R.id.mapViewBtn).performClick();
        idle();
        map = screen.findViewById(R.id.map);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        AppTestSupport.stopServers();
    }

    /** A photo stored with the deficiency earlier, listed as DetailDeficiencyActivity lists it: by its presigned URLs. */
    private static Images stored(String name, String comment, String date, double lat, double lng) throws Exception {
        // No EXIF is written, since the photo's time and place come from the Images fields
        // instead.
        File picture = jpeg(name, 1200, 900, null, null, 0, 0);
        // The file is uploaded under its name, so the presigned thumbnail and full-image URLs
        // built below refer to stored content.
        new TransferUtility(null, RuntimeEnvironment.getApplication()).upload("qam-demo-images/demo-utility", name, picture);
        AmazonS3Client s3 = new AmazonS3Client(null);
        return new Images(name, "https://qam-demo-images.s3.amazonaws.com/demo-utility/" + name,
                s3.generatePresignedUrl("qam-demo-images-thumbnails/demo-utility", name, null).toString(), "old", false, comment,
                s3.generatePresignedUrl("qam-demo-images/demo-utility", name, null).toString(), "Ian Inspect",
                "ian.inspect@example.com", "6175550301", "INSPECTOR", "ANDROID", 301, date, lat, lng);
    }

    /**
     * Only ImageView children count as pins; they are numbered from 0 in child order, and the
     * photo-th one is clicked.
     */
    private void tapPin(int photo) {
        int seen = -1;
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView && ++seen == photo) {
                map.getChildAt(i).performClick();
            }
        }
        idle();
    }

    /**
     * Returns the first TextView child as the open info window, and fails if none is shown.
     */
    private TextView infoWindow() {
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof TextView) {
                return (TextView) map.getChildAt(i);
            }
        }
        throw new AssertionError("no info window");
    }

    @Test
    public void tappedClusterListsItsPhotosAndOpensTheChosenOne() {
        // Three markers, one per photo, are expected even though two of them cluster when tapped.
        assertEquals(3, markers(map));

        // Pin 0 belongs to the near cluster, so its window offers a list instead of a time.
        tapPin(0);
        assertEquals("By: Ian Inspect\nTap to see more", infoWindow().getText().toString());
        infoWindow().performClick();
        MarkerListviewActivity list = next(screen, MarkerListviewActivity.class);

        ListView rows = list.findViewById(R.id.marker_list);
        // The list holds only the cluster's two photos, not the far one.
        assertEquals(2, rows.getAdapter().getCount());
        // Each row shows its photo, loaded from storage (Picasso hands it over after a short delay).
        waitFor(() -> {
            // Advancing the main looper by 200 ms on each poll lets Picasso's delayed delivery
            // run, so the progress bars can reach GONE.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return rows.getChildCount() == 2 && rows.getChildAt(0).findViewById(R.id.marker_list_progressbar).getVisibility() == View.GONE
                    && rows.getChildAt(1).findViewById(R.id.marker_list_progressbar).getVisibility() == View.GONE;
        });
        assertNotNull(((ImageView) rows.getChildAt(1).findViewById(R.id.marker_images)).getDrawable());
        // A fresh row is built for position 1 so that its date can be read directly.
        View row = rows.getAdapter().getView(1, null, rows);
        // 07:10:00Z becomes 03:10 in New York, as set in setUp.
        assertEquals("05/06/2024 03:10", ((TextView) row.findViewById(R.id.marker_date)).getText().toString());
        rows.performItemClick(row, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(PinchZoomActivity.class.getName(), open.getComponent().getClassName());
        // The viewer gets the full-image URL of the tapped photo, at index 1.
        assertEquals(Global.showDefeciency_images_array.get(1).getFullImageUrl(), open.getStringExtra("url"));
        assertEquals("Slab edge", open.getStringExtra("imageComments"));
    }

    @Test
    public void jobWithNoStoredPhotosOpensItsMap() throws Exception {
        // ViewJobDetailFragment's photo button on a job whose only photo was just taken.
        PhotoFixtures.resetPhotoState();
        Global.update_images_array.add(photo("new.jpg", "Curb", "2024-05-07T16:30:00.000Z", 40.7139, -74.006));
        GlobalData.showAllImagesDefeciency = GlobalData.showAllImagesInspections = true;
        ViewImagesActivity job = Robolectric.buildActivity(ViewImagesActivity.class,
                new Intent().putExtra("isEditActive", false)).setup().get();
        job.findViewById(R.id.mapViewBtn).performClick();
        idle();

        assertEquals(View.VISIBLE, job.findViewById(R.id.map).getVisibility());
    }

    @Test
    public void lonePinShowsItsTimeAndOpensItsPhoto() {
        // Pin 2 is the far photo, which stands alone, so its window shows the time: 16:30Z is
        // 12:30 local.
        tapPin(2);
        assertEquals("By: Ian Inspect\nAt: 05/07/2024 12:30", infoWindow().getText().toString());
        infoWindow().performClick();

        PinchZoomActivity viewer = next(screen, PinchZoomActivity.class);
        assertEquals("Comments : Patch", ((TextView) viewer.findViewById(R.id.imageComments)).getText().toString());
        // The viewer's own map shows the single marker of the opened photo.
        assertEquals(1, markers(viewer.findViewById(R.id.map)));
    }
}
