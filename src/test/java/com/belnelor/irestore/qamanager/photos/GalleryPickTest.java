/*
 * Drives the camera screen's gallery picker against a fake device picture store and checks where
 * the picked photos end up. Before each test, setUp starts the servers, signs in a supervisor, and
 * resets the app's static photo lists. It then seeds the store with two JPEGs that carry EXIF GPS
 * dates and positions. The helper pick opens the picker dialog, taps grid cells and presses
 * "Done". The helper load then follows the chain of screens the app starts: camera, then
 * LoadingActivity, then FingerPaint. The tests assert on the Global photo lists, which the app
 * shares across its screens.
 */
package com.belnelor.irestore.qamanager.photos;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static com.belnelor.irestore.qamanager.photos.PhotoFixtures.jpeg;
import static com.belnelor.irestore.qamanager.photos.PhotoFixtures.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belnelor.irestore.qamanager.AppTestSupport;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.LoadingActivity;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** Picking photos from the device's gallery on the camera screen, and marking them up. */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServers();
        AppTestSupport.signIn("sam.super@example.com", "super123");
        PhotoFixtures.resetPhotoState();
        app = RuntimeEnvironment.getApplication();
        // Files are added in order, so curb.jpg is the newest (id 2) and fills grid cell 0, while
        // trench.jpg fills cell 1.
        PhotoFixtures.MediaStoreProvider.add(jpeg("trench.jpg", 2000, 1500, "2024:05:06", "07:08:09", 40.7139, -74.006));
        PhotoFixtures.MediaStoreProvider.add(jpeg("curb.jpg", 800, 600, "2024:05:07", "16:30:00", 42.3601, -71.0589));
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServers();
    }

    /** Opens the picker from the camera screen, taps the given grid cells (newest first) and "Done". */
    private AndroidCameraApi pick(Intent photoButton, int... cells) {
        // The static flag is set before the camera screen is built, so the value is already in
        // place while the screen sets itself up.
        ReviewPhotosActivity.isNextClicked = true;
        AndroidCameraApi camera = Robolectric.buildActivity(AndroidCameraApi.class, photoButton).setup().get();
        camera.findViewById(R.id.getFromGallary).performClick();
        // Idling runs queued main-looper work, so the picker fragment has been added before it is
        // looked up by its "picker" tag.
        idle();
        DialogFragment picker = (DialogFragment) camera.getSupportFragmentManager().findFragmentByTag("picker");
        View sheet = picker.getDialog().getWindow().getDecorView();
        GridView grid = find(sheet, GridView.class, null);
        for (int cell : cells) {
            // Cells are tapped in the given order, with the cell index passed as both the position
            // and the id.
            grid.performItemClick(null, cell, cell);
        }
        find(sheet, TextView.class, "Done").performClick();
        idle();
        return camera;
    }

    /**
     * Searches depth first and returns the first view of the given type whose text matches, or
     * null if there is none. A null text matches any view of that type. When a text is given, the
     * type must be a TextView or a subclass, because of the cast.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static FingerPaint load(AndroidCameraApi camera) {
        // The camera screen must already be finishing. Its queued LoadingActivity is built and
        // awaited until it finishes, and then the FingerPaint screen it started is built.
        assertTrue(camera.isFinishing());
        LoadingActivity loading = next(camera, LoadingActivity.class);
        waitFor(loading::isFinishing);
        return next(loading, FingerPaint.class);
    }

    @Test
    public void pickedPhotosAreCopiedWithTheirExifDateAndPlaceIntoTheJobsList() {
        // The job's photo button (ViewJobDetailFragment), on a job with no photos yet.
        ActivityController<DetailViewActivity> jobScreen = Robolectric.buildActivity(DetailViewActivity.class,
                new Intent(app, DetailViewActivity.class).putExtra("notification", "JOB_1002")).setup();
        DetailViewActivity job = jobScreen.get();
        waitFor(() -> job.findViewById(R.id.camera_images) != null);
        job.findViewById(R.id.camera_images).performClick();
        // Cells 1 then 0 pick trench.jpg first and curb.jpg second, which is the order the
        // assertions below expect in update_images_array.
        AndroidCameraApi camera = pick(shadowOf(job).getNextStartedActivity(), 1, 0);
        // The gallery button shows the newest picture of the device.
        assertEquals(800, ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.getFromGallary)).getDrawable()).getBitmap().getWidth());

        FingerPaint paint = load(camera);

        assertEquals(2, Global.update_images_array.size());
        Images trench = Global.update_images_array.get(0);
        assertEquals("new", trench.getType());
        // The EXIF GPS date "2024:05:06" and time "07:08:09" come back as the ISO string
        // "2024-05-06T07:08:09.000Z".
        assertEquals("2024-05-06T07:08:09.000Z", trench.getDate());
        assertEquals(40.7139, trench.getLattitude(), 1e-4);
        assertEquals(-74.006, trench.getLongitude(), 1e-4);
        assertEquals("sam.super@example.com", trench.getEmail());
        File copy = new File(trench.getImageUrl());
        assertEquals(new File(app.getExternalFilesDir("Pictures"), "QAManager"), copy.getParentFile());
        // The 2000-pixel-wide original is stored as a 1000-pixel-wide copy in the app's QAManager
        // picture folder.
        assertEquals(1000, BitmapFactory.decodeFile(copy.getPath()).getWidth());
        assertEquals("2024-05-07T16:30:00.000Z", Global.update_images_array.get(1).getDate());
        assertEquals(42.3601, Global.update_images_array.get(1).getLattitude(), 1e-4);

        // Each picked photo is shown in turn for its comment.
        TextView count = paint.findViewById(R.id.photo_count);
        TextView next = paint.getSupportActionBar().getCustomView().findViewById(R.id.nextBtn);
        assertEquals("1 of 2", count.getText().toString());
        ((EditText) paint.findViewById(R.id.comments)).setText("Trench north side");
        next.performClick();
        assertEquals("2 of 2", count.getText().toString());
        assertEquals("Done", next.getText().toString());
        next.performClick();

        assertTrue(paint.isFinishing());
        assertEquals("Trench north side", Global.update_images_array.get(0).getComments());
        // The second photo got no typed comment, so it keeps an empty string rather than null.
        assertEquals("", Global.update_images_array.get(1).getComments());
        assertTrue(FingerPaint.added);
        // Back on the job, its photo count includes them.
        jobScreen.pause().resume();
        assertEquals("2 Photos", ((TextView) job.findViewById(R.id.numberOfPhotos)).getText().toString());
    }

    @Test
    public void aPhotoThatCannotBeWrittenClosesTheLoadingScreen() throws Exception {
        // The app's picture folder can't be made, so the copy can't be written.
        assertTrue(new File(app.getExternalFilesDir("Pictures"), "QAManager").createNewFile());
        AndroidCameraApi camera = pick(new Intent(app, AndroidCameraApi.class), 0);

        LoadingActivity loading = next(camera, LoadingActivity.class);
        // The test only requires the loading screen to finish after the failed write; it must not
        // stay open.
        waitFor(loading::isFinishing);
    }

    @Test
    public void aQuestionTakesOnePickedPhotoWithAnEmptyComment() {
        // QualityQuestionAdapter's camera button for one question.
        AndroidCameraApi camera = pick(new Intent(app, AndroidCameraApi.class).putExtra("quality", "quality"), 0, 1);

        load(camera);

        assertEquals(1, Global.images_array.size());
        assertEquals(1, Global.images_comment.size());
        assertEquals("", Global.images_comment.get(0));
        // In question mode the job's update list stays untouched, because photos go to
        // images_array with a comment beside each.
        assertTrue(Global.update_images_array.isEmpty());
    }
}
