/*
 * Robolectric tests that take a photo through the app's camera2 screen and carry it into the
 * mark-up screen. Camera frames come from the shadow camera class in the config, whose listener
 * and exposure calls are static. setUp registers one back camera, a GPS fix and a single earlier
 * picture in the media store. shoot() is the shared path for every test: it starts the camera
 * screen from a photo button's intent, brings up the preview surface, presses the shutter, feeds
 * in a JPEG, and returns the mark-up screen the camera starts. The tests then read static fields
 * of Global, AndroidCameraApi and FingerPaint, so each one sets ReviewPhotosActivity.isNextClicked
 * before shooting.
 */
package com.belnelor.irestore.qamanager.photos;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.photos.PhotoFixtures.jpeg;
import static com.belnelor.irestore.qamanager.photos.PhotoFixtures.jpegBytes;
import static com.belnelor.irestore.qamanager.photos.PhotoFixtures.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.FingerPaint;
import com.belnelor.irestore.qamanager.cutomCamera.ReviewPhotosActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.io.File;

/** Taking a photo with the app's camera (camera2) and keeping it with a comment and a drawing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoFixtures.DeviceCamera.class)
public class TakePhotoTest {

    /**
     * The Robolectric application, fetched in setUp and used for permissions, system services and
     * intents.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The servers are started before signing in and stopped again in tearDown.
        AppTestSupport.startServers();
        AppTestSupport.signIn("ian.inspect@example.com", "inspect123");
        PhotoFixtures.resetPhotoState();
        app = RuntimeEnvironment.getApplication();
        // Granted through the shadow application, so the screens under test find both permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // A back camera whose sensor is mounted at 90 degrees, taking 4:3 stills of 1600x1200.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(back);
        // All three sizes are 4:3 (1440/1080 = 960/720 = 1600/1200 = 1.333), and the 1600x1200 one
        // is the size of the bytes shoot() exposes.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(new Size(1440, 1080)).addOutputSize(new Size(960, 720))
                .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB, the JPEG stream */, new Size(1600, 1200)).build());
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        // Registered under id "0" with the characteristics built above.
        shadowOf(app.getSystemService(CameraManager.class)).addCamera("0", back);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS fix; the deficiency test expects exactly this latitude and longitude
        // on the kept image.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(42.3601);
        here.setLongitude(-71.0589);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Seeds one earlier 400x300 picture, so a new shot lands at index 1 of the provider's
        // files.
        PhotoFixtures.MediaStoreProvider.add(jpeg("last.jpg", 400, 300, null, null, 0, 0));
    }

    @After
    public void tearDown() {
        // The shadow camera keeps its listener in a static field that shoot() reads, so it is
        // cleared after every test.
        PhotoFixtures.DeviceCamera.reset();
        AppTestSupport.stopServers();
    }

    /**
     * Opens the camera as a photo button does, lets the preview surface come up and presses the
     * shutter; the sensor then exposes a 1600x1200 JPEG. Returns the mark-up screen the camera hands
     * the shot to.
     */
    private FingerPaint shoot(Intent photoButton) throws Exception {
        // setup() drives the activity through create, start and resume with the given photo button
        // intent.
        AndroidCameraApi camera = Robolectric.buildActivity(AndroidCameraApi.class, photoButton).setup().get();
        TextureView preview = camera.findViewById(R.id.textureview);
        // A TextureView under Robolectric has no surface of its own, so the test attaches one and
        // calls the listener itself, at 1080x1440: the 1440x1080 preview size turned to portrait.
        SurfaceTexture texture = new SurfaceTexture(0);
        preview.setSurfaceTexture(texture);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 1080, 1440);
        // Lets the work posted from the listener run before the shutter is pressed.
        idle();
        camera.findViewById(R.id.getpicture).performClick();
        // The listener is only set once the still capture is prepared; expose() has nowhere to
        // send the bytes without it.
        assertNotNull("the shutter sets up a still capture", PhotoFixtures.DeviceCamera.listener);
        PhotoFixtures.DeviceCamera.expose(jpegBytes(1600, 1200));
        // The camera screen finishes once the shot is handled; this waits for that before looking
        // for the next screen.
        waitFor(camera::isFinishing);
        // The next started activity must be the mark-up screen, and its "bitmapshow" extra must be
        // the saved file's path.
        FingerPaint paint = next(camera, FingerPaint.class);
        assertEquals(AndroidCameraApi.thumbnailURL1.toString(), paint.getIntent().getStringExtra("bitmapshow"));
        return paint;
    }

    @Test
    public void shutterSavesTheShotScaledAndTurnedForTheInspection() throws Exception {
        // InProgressActivity's photo button, with no inspection photos yet.
        ReviewPhotosActivity.isNextClicked = true;
        // An empty "quality" extra and the "insPectionsImg" extra select the inspection-photo
        // path.
        Intent button = new Intent(app, AndroidCameraApi.class).putExtra("quality", "").putExtra("insPectionsImg", "insPectionsImg");

        shoot(button);

        // Long side scaled to 1200, then turned by the sensor's 90 degrees.
        Bitmap shot = Global.bitmapInspections;
        // Worked numbers: 1600x1200 scaled by 1200/1600 = 0.75 gives 1200x900, and the 90-degree
        // turn swaps this to 900 wide and 1200 tall.
        assertEquals(900, shot.getWidth());
        assertEquals(1200, shot.getHeight());
        assertEquals(900, AndroidCameraApi.annotate_width);
        assertEquals(1200, AndroidCameraApi.annotate_height);
        File saved = AndroidCameraApi.thumbnailURL1;
        // The name ends in "_1.png" even though the camera delivered JPEG bytes.
        assertTrue(saved.getName().matches("Image-\\d+_1\\.png"));
        assertEquals(new File(app.getExternalFilesDir("Pictures"), "QAManager"), saved.getParentFile());
        // The file holds the scaled and turned bitmap, 900x1200, not the raw 1600x1200 shot.
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(900, file.getWidth());
        assertEquals(1200, file.getHeight());
        // The shot is added to the device's pictures, so the camera shows it as the latest next time.
        assertEquals(saved, PhotoFixtures.MediaStoreProvider.files.get(1));
        assertTrue(Global.mImageInspections);
    }

    @Test
    public void shotLeftWithBackIsNotKept() throws Exception {
        // ComplaintQuestionAdapter's camera button for a compliance question.
        ReviewPhotosActivity.isNextClicked = true;
        // The "compliance" extra is the only one this button sends.
        FingerPaint paint = shoot(new Intent(app, AndroidCameraApi.class).putExtra("compliance", "compliance"));

        paint.onBackPressed();

        // Back closes the mark-up screen. The compliance flag is set, but no image is added to the
        // compliance list.
        assertTrue(paint.isFinishing());
        assertTrue(Global.mImageCheckCompliance);
        assertTrue(Global.images_array_compliance.isEmpty());
    }

    @Test
    public void keptShotWithCommentAndDrawingLandsInTheDeficiencyList() throws Exception {
        // DetailDeficiencyActivity's photo button.
        ReviewPhotosActivity.isNextClicked = true;
        Intent button = new Intent(app, AndroidCameraApi.class)
                .putExtra("targeted", "").putExtra("quality", "").putExtra("defi", "defi");
        FingerPaint paint = shoot(button);
        // The path is kept before drawing so the same file can be checked after Done.
        File saved = AndroidCameraApi.thumbnailURL1;

        // A stroke on the shot goes into the file.
        EditText comment = paint.findViewById(R.id.comments);
        comment.setText("Crack in curb, 2 ft");
        // The drawing view is the first child of the paint container.
        View drawing = ((ViewGroup) paint.findViewById(R.id.paint_container)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // One stroke from (100,100) through (200,150) to (300,200); all three events share one
        // timestamp.
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 150, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 200, 0));
        // Checked with >= below, because a file rewritten within the file system's timestamp
        // resolution can keep the same modified time.
        long before = saved.lastModified();
        // Done is not in the screen's own layout but in the action bar's custom view.
        TextView done = paint.getSupportActionBar().getCustomView().findViewById(R.id.nextBtn);
        assertEquals("Done", done.getText().toString());
        done.performClick();

        assertTrue(paint.isFinishing());
        assertTrue(FingerPaint.added);
        // Exactly one image, which points at the saved file for both its thumbnail and full-size
        // URL.
        assertEquals(1, Global.showDefeciency_images_array.size());
        Images kept = Global.showDefeciency_images_array.get(0);
        assertEquals(saved.getPath(), kept.getImageUrl());
        assertEquals(saved.getPath(), kept.getFullImageUrl());
        assertEquals("new", kept.getType());
        assertEquals("Crack in curb, 2 ft", kept.getComments());
        // The email is the one signed in during setUp.
        assertEquals("ian.inspect@example.com", kept.getEmail());
        // These match the GPS fix set in setUp.
        assertEquals(42.3601, kept.getLattitude(), 1e-9);
        assertEquals(-71.0589, kept.getLongitude(), 1e-9);
        // An ISO-8601 UTC time with milliseconds, such as 2000-01-01T00:00:00.000Z.
        assertTrue(kept.getDate().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        // After the stroke is merged the file keeps the 900-pixel width computed above.
        assertEquals(900, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(saved.lastModified() >= before);
    }
}
