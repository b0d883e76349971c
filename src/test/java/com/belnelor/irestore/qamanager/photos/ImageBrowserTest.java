/*
 * Exercises the photo grid screens and the full-screen viewers they open. The photos come from
 * three sources: Global's static lists, images listed on a job or inspection in Firebase with
 * their files uploaded through TransferUtility, and an address that can't be reached. setUp fills
 * Global.showInspections_images_array with two generated JPEGs, one with a comment and a place and
 * one with neither, and fixes the default time zone to New York so the viewer's time is
 * predictable; tearDown puts the zone back. Tests move between screens with PhotoFixtures.next,
 * and use the two helpers at the end to count map pins and read the map camera.
 */
package com.belnelor.irestore.qamanager.photos;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.photos.PhotoFixtures.jpeg;
import static com.belnelor.irestore.qamanager.photos.PhotoFixtures.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.PinchZoomActivity;
import com.belnelor.irestore.qamanager.PinchZoomActivity_Quality;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewAllImagesActivity;
import com.belnelor.irestore.qamanager.ViewImagesActivity;
import com.belnelor.irestore.qamanager.ViewJobDetailFragment;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.FingerPaint;
import com.belnelor.irestore.qamanager.global.GlobalData;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Browsing a screen's photos in the grid and opening one full screen. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowserTest {

    /**
     * Robolectric's application, used to build intents and to grant permissions.
     */
    private Application app;
    /**
     * The default time zone from before the test, restored in tearDown so later tests see it
     * unchanged.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServers();
        // Runs before the two photos below are added; the grid tests expect exactly those two.
        PhotoFixtures.resetPhotoState();
        app = RuntimeEnvironment.getApplication();
        // Location and camera permissions are granted before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        zone = TimeZone.getDefault();
        // With this zone, a 07:08 UTC timestamp shows as 03:08, since New York runs four hours
        // behind UTC under daylight saving time.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // Cleared so that no job name set earlier reaches the grid's title, which the first test
        // expects to read Images.
        ViewJobDetailFragment.jobName = null;
        // Two inspection photos kept earlier in this inspection, as the camera and gallery store them.
        Global.showInspections_images_array.add(photo("a.jpg", "Trench north side", "2024-05-06T07:08:09.000Z", 40.7139, -74.006));
        // An empty comment and 0, 0 coordinates: the viewer test on this photo expects no comment,
        // date or map.
        Global.showInspections_images_array.add(photo("b.jpg", "", "2024-05-07T16:30:00.000Z", 0, 0));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        AppTestSupport.stopServers();
    }

    static Images photo(String name, String comment, String date, double lat, double lng) throws Exception {
        // Each photo is a generated 1200 by 900 JPEG, and its path fills every image-address
        // argument, so whichever one a screen loads decodes the same file.
        String path = jpeg(name, 1200, 900, null, null, 0, 0).getPath();
        return new Images(name, path, path, "new", false, comment, path, "Ian Inspect",
                "ian.inspect@example.com", "6175550301", "INSPECTOR", "ANDROID", 301, date, lat, lng);
    }

    /** InProgressActivity's photo button once the inspection has photos. */
    private Intent inspectionPhotos(Class<?> screen, boolean edit) {
        // The static flag puts the grid in inspection-photo mode, which the first test confirms by
        // reading Inspections as the type title.
        Global.mImageInspections = true;
        // isEditActive sets edit mode, and quality is sent empty.
        return new Intent(app, screen).putExtra("isEditActive", edit).putExtra("quality", "");
    }

    @Test
    public void gridOpensAPhotoFullScreenWithCommentDateAndPin() {
        ViewAllImagesActivity browser = Robolectric.buildActivity(ViewAllImagesActivity.class,
                inspectionPhotos(ViewAllImagesActivity.class, true)).setup().get();
        assertEquals("Images", ((TextView) browser.findViewById(R.id.job_name)).getText().toString());
        assertEquals("Inspections", ((TextView) browser.findViewById(R.id.typeTitle)).getText().toString());
        GridView grid = browser.findViewById(R.id.grid);
        // One cell for each photo added in setUp.
        assertEquals(2, grid.getAdapter().getCount());

        // Position 0 is the first photo, the one with a comment and a place.
        grid.performItemClick(null, 0, 0);
        PinchZoomActivity viewer = next(browser, PinchZoomActivity.class);
        // Runs the viewer's queued work so the picture, labels and map are filled in.
        idle();

        BitmapDrawable shown = (BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable();
        // The picture is shown at its full 1200-pixel width, not scaled down.
        assertEquals(1200, shown.getBitmap().getWidth());
        assertEquals("Comments : Trench north side", ((TextView) viewer.findViewById(R.id.imageComments)).getText().toString());
        assertEquals("05/06/2024", ((TextView) viewer.findViewById(R.id.date)).getText().toString());
        // The date and time come from the photo's timestamp, read in the New York zone set in
        // setUp.
        assertEquals("03:08", ((TextView) viewer.findViewById(R.id.time)).getText().toString());
        MapView map = viewer.findViewById(R.id.map);
        assertEquals(View.VISIBLE, map.getVisibility());
        // One pin for the photo's place, and the camera centres on its latitude at zoom 10.
        assertEquals(1, markers(map));
        assertEquals(40.7139, camera(map).getCameraPosition().target.latitude, 1e-9);
        assertEquals(10f, camera(map).getCameraPosition().zoom, 0);
    }

    @Test
    public void photoWithoutPlaceOrCommentShowsOnlyThePicture() {
        Intent intent = new Intent(app, PinchZoomActivity.class).putExtra("pinColor", "blue")
                .putExtra("url", Global.showInspections_images_array.get(1).getFullImageUrl())
                .putExtra("imageComments", "").putExtra("latitude", 0.0).putExtra("longitude", 0.0)
                .putExtra("displayTimestamp", "2024-05-07T16:30:00.000Z");
        PinchZoomActivity viewer = Robolectric.buildActivity(PinchZoomActivity.class, intent).setup().get();
        idle();

        // The picture still loads from the file path.
        assertTrue(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);
        // An empty comment and 0, 0 coordinates hide the comment, the date and the map, even
        // though a timestamp is passed.
        assertEquals(View.GONE, viewer.findViewById(R.id.imageComments).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.date).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.map).getVisibility());
    }

    @Test
    public void storedJobPhotoOpensFullScreenWithItsPicture() throws Exception {
        // A photo kept on the job earlier: uploaded as the job screen uploads it, and listed on the job.
        File picture = jpeg("IMG_J1.jpg", 1200, 900, null, null, 0, 0);
        new TransferUtility(null, app).upload("qam-demo-images/demo-utility", picture.getName(), picture);
        // The job's Firebase image entry points at the uploaded file's address and carries a
        // comment and an upload time.
        FirebaseDatabase.getInstance("https://irestore-qa-manager-prod.firebaseio.com").getReference("demo-utility/jobs/JOB_1002/images")
                .setValue(new Gson().fromJson("[{original:'https://qam-demo-images.s3.amazonaws.com/demo-utility/IMG_J1.jpg',"
                        + "comments:'Curb line',dateUploaded:'2024-05-06T07:08:09.000Z'}]", List.class));
        AppTestSupport.signIn("sam.super@example.com", "super123");
        // The notification extra makes the job screen load JOB_1002 by its id.
        DetailViewActivity job = Robolectric.buildActivity(DetailViewActivity.class,
                new Intent(app, DetailViewActivity.class).putExtra("notification", "JOB_1002")).setup().get();
        // Global.bitmapOne is set once the job's first photo has loaded, which marks the screen as
        // ready.
        waitFor(() -> Global.bitmapOne != null);

        job.findViewById(R.id.camera_images).performClick();
        ViewAllImagesActivity browser = next(job, ViewAllImagesActivity.class);
        ((GridView) browser.findViewById(R.id.grid)).performItemClick(null, 0, 0);
        PinchZoomActivity viewer = next(browser, PinchZoomActivity.class);
        // The viewer downloads the picture, and the spinner going GONE marks the end of that load.
        waitFor(() -> viewer.findViewById(R.id.progressBar_cyclic).getVisibility() == View.GONE);

        // The downloaded picture keeps its full 1200-pixel width, and the comment comes from the
        // Firebase entry.
        assertEquals(1200, ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth());
        assertEquals("Comments : Curb line", ((TextView) viewer.findViewById(R.id.imageComments)).getText().toString());
    }

    @Test
    public void jobPhotoMapPinsAnInspectionPhotoOnceAfterTheInspectionChanges() throws Exception {
        File picture = jpeg("IMG_I1.jpg", 1200, 900, null, null, 0, 0);
        new TransferUtility(null, app).upload("qam-demo-images/demo-utility", picture.getName(), picture);
        DatabaseReference inspection = FirebaseDatabase.getInstance("https://irestore-qa-manager-prod.firebaseio.com")
                .getReference("demo-utility/inspections/INS_6175550301_20240506070809");
        // The coordinates list longitude first, as in GeoJSON.
        inspection.setValue(new Gson().fromJson("{jobId:'JOB_1002',inspectionType:'preConstruction',schemaVersion:2,"
                + "images:[{original:'https://qam-demo-images.s3.amazonaws.com/demo-utility/IMG_I1.jpg',"
                + "dateUploaded:'2024-05-06T07:08:09.000Z',location:{coordinates:[-71.0589,42.3601]}}]}", Map.class));
        AppTestSupport.signIn("sam.super@example.com", "super123");
        DetailViewActivity job = Robolectric.buildActivity(DetailViewActivity.class,
                new Intent(app, DetailViewActivity.class).putExtra("notification", "JOB_1002")).setup().get();
        waitFor(() -> Global.bitmapOne != null);
        // Changing a field on the inspection after the job screen has loaded fires Firebase's
        // change events again.
        inspection.child("inspectionComment").setValue("Rechecked");
        idle();

        job.findViewById(R.id.camera_images).performClick();
        ViewAllImagesActivity browser = next(job, ViewAllImagesActivity.class);
        browser.findViewById(R.id.mapViewBtn).performClick();
        idle();
        // Exactly one pin after that change: the inspection's photo is not pinned a second time.
        assertEquals(1, markers(browser.findViewById(R.id.map)));
    }

    @Test
    public void editGridRemovesOnLongPressAddsThroughTheCameraAndShowsWhatWasAdded() throws Exception {
        ActivityController<ViewAllImagesActivity> screen = Robolectric.buildActivity(ViewAllImagesActivity.class,
                inspectionPhotos(ViewAllImagesActivity.class, true)).setup();
        ViewAllImagesActivity browser = screen.get();
        GridView grid = browser.findViewById(R.id.grid);

        // A long press on position 1 removes the photo without a comment, from the adapter and
        // from Global's list alike.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, Global.showInspections_images_array.size());
        assertEquals("Trench north side", Global.showInspections_images_array.get(0).getComments());

        browser.findViewById(R.id.add).performClick();
        Intent camera = shadowOf(browser).getNextStartedActivity();
        assertEquals(AndroidCameraApi.class.getName(), camera.getComponent().getClassName());
        // The camera intent carries this mode tag as both the key and the value.
        assertEquals("insPectionsImg", camera.getStringExtra("insPectionsImg"));

        // Back from the camera with one more photo kept: the grid shows it.
        Global.showInspections_images_array.add(photo("c.jpg", "Backfill", "2024-05-08T10:00:00.000Z", 40.7, -74.0));
        FingerPaint.added = true;
        // With FingerPaint.added set, resuming makes the grid show Global's list again, so the
        // count goes back to 2.
        screen.pause().resume();
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void jobViewerShowsTheJobsPhotosAndItsInspectionsReadOnly() throws Exception {
        // ViewJobDetailFragment's photo button on a job whose inspections have photos: no mode flag.
        Images inspection = Global.showInspections_images_array.remove(0);
        Global.inspections_images_array.add(inspection);
        // After the first remove, the former second photo sits at index 0, so each list gets one
        // photo: the commented one becomes an inspection photo and the other a job photo.
        Global.update_images_array.add(Global.showInspections_images_array.remove(0));
        // Both show-all flags are on, but only inspections have photos, so only the inspections
        // title shows.
        GlobalData.showAllImagesInspections = GlobalData.showAllImagesDefeciency = true;
        ViewImagesActivity viewer = Robolectric.buildActivity(ViewImagesActivity.class,
                new Intent(app, ViewImagesActivity.class).putExtra("isEditActive", false)).setup().get();

        assertEquals("View Images", ((TextView) viewer.findViewById(R.id.job_name)).getText().toString());
        assertEquals("Jobs", ((TextView) viewer.findViewById(R.id.typeTitle)).getText().toString());
        assertEquals(View.GONE, viewer.findViewById(R.id.add).getVisibility());
        // Read-only: no add button and no long-press listener, so nothing can be removed.
        assertNull(((GridView) viewer.findViewById(R.id.grid)).getOnItemLongClickListener());
        // The main grid shows the job photos, one here.
        assertEquals(1, ((GridView) viewer.findViewById(R.id.grid)).getAdapter().getCount());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.inspectionsTitle).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.defeciencyTitle).getVisibility());
        GridView inspections = viewer.findViewById(R.id.grid1);
        assertEquals(1, inspections.getAdapter().getCount());

        inspections.performItemClick(null, 0, 0);
        Intent open = shadowOf(viewer).getNextStartedActivity();
        // Inspection photos open with a blue pin and the photo's full image address.
        assertEquals("blue", open.getStringExtra("pinColor"));
        assertEquals(inspection.getFullImageUrl(), open.getStringExtra("url"));
    }

    @Test
    public void questionPhotoFromUnreachableStorageLeavesAnEmptyViewer() {
        // QualityQuestionAdapter opens a question's photo at its S3 address, which can't be reached here.
        Intent intent = new Intent(app, PinchZoomActivity_Quality.class)
                .putExtra("url", "https://s3.amazonaws.com/qa-photos/demo-utility/question-7.png")
                .putExtra("imageComments", "Valve box cover").putExtra("displayTimestamp", "");
        PinchZoomActivity_Quality viewer = Robolectric.buildActivity(PinchZoomActivity_Quality.class, intent).setup().get();
        View spinner = viewer.findViewById(R.id.progressBar_cyclic);
        // The spinner going GONE marks the end of the failed load.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        // No picture is set, and the map stays hidden.
        assertNull(((ImageView) viewer.findViewById(R.id.imageView)).getDrawable());
        assertEquals(View.GONE, viewer.findViewById(R.id.map).getVisibility());
    }

    /**
     * Counts the MapView's direct ImageView children as pins; views nested deeper are not counted.
     */
    static int markers(MapView map) {
        int count = 0;
        for (int i = 0; i < map.getChildCount(); i++) {
            count += map.getChildAt(i) instanceof ImageView ? 1 : 0;
        }
        return count;
    }

    static GoogleMap camera(MapView map) {
        // A one-element array, because the lambda can only write through an effectively final
        // local.
        GoogleMap[] found = new GoogleMap[1];
        map.getMapAsync(m -> found[0] = m);
        // Runs the posted callback so found[0] is filled; if the callback never runs, null is
        // returned.
        idle();
        return found[0];
    }
}
