package com.belnelor.irestore.qamanager.inspections;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;
import static com.belnelor.irestore.qamanager.AppTestSupport.signIn;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belnelor.irestore.qamanager.AllInspections;
import com.belnelor.irestore.qamanager.CommentActivity;
import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewJobFragmentDetails;
import com.belnelor.irestore.qamanager.cutomCamera.AndroidCameraApi;
import com.belnelor.irestore.qamanager.cutomCamera.FingerPaint;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Steps a user takes on the way to and through the inspection screens. */
public final class Flow {

    /**
     * The database instance every read goes to; read() puts its paths under "demo-utility/".
     */
    static final String ROOT = "https://irestore-qa-manager-prod.firebaseio.com";

    private Flow() {
    }

    /** Signs in and opens the job from the dashboard's list. */
    static DetailViewActivity openJob(String email, String password, String jobName) {
        return openJob(started(JobListActivity.class, () -> signIn(email, password)), jobName);
    }

    /** Opens the dashboard the intent starts and the job from its list. */
    public static DetailViewActivity openJob(Intent dashboard, String jobName) {
        JobListActivity list = launch(JobListActivity.class, dashboard);
        // The dashboard must have stored its "In-progress Inspection" entry before a job is
        // opened; the empty default means it has not yet.
        waitFor(() -> !list.getSharedPreferences(list.getString(R.string.preference_file_key), 0)
                .getString("In-progress Inspection", "").isEmpty());
        waitFor(() -> ViewJobFragmentDetails.jobsListView != null && ViewJobFragmentDetails.jobsListView.getChildCount() > 0);
        View row = null;
        // The last row whose ticket matches wins; with no match, row stays null and the click
        // below throws.
        for (View each : rows(ViewJobFragmentDetails.jobsListView)) {
            if (jobName.equals(text(each.findViewById(R.id.ticket)))) {
                row = each;
            }
        }
        // Opens the job screen from whichever row matched above, using the intent its tap starts.
        return launch(DetailViewActivity.class, started(DetailViewActivity.class, row::performClick));
    }

    /** The job's inspection list, from the detail screen's bottom bar. */
    public static AllInspections openInspections(DetailViewActivity detail) {
        BottomNavigationView nav = detail.findViewById(R.id.bottom_navigation);
        return launch(AllInspections.class, started(AllInspections.class, () -> nav.setSelectedItemId(R.id.action_item2)));
    }

    static AllInspections openInspections(String email, String password, String jobName) {
        return openInspections(openJob(email, password, jobName));
    }

    /** Runs the action and returns the intent it (or the answers it waits for) starts for the class. */
    static Intent started(Class<?> screen, Runnable action) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Drains intents left by earlier steps so a stale one for the same class is never
        // returned.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what earlier steps started
        }
        action.run();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Every intent started is consumed, and only the last one for the wanted class is
            // kept; intents for other screens are dropped.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Keyed by activity instance; back() only works on screens opened through launch().
     */
    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.HashMap<>();

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle();
        return controller.get();
    }

    /** Runs the action and opens the screen it starts. */
    static <T extends Activity> T openAfter(Class<T> screen, Runnable action) {
        return launch(screen, started(screen, action));
    }

    /** Taps the view and opens the screen the tap starts. */
    public static <T extends Activity> T open(Class<T> screen, View tapped) {
        return openAfter(screen, tapped::performClick);
    }

    /** Writes the inspection's comment on the comment screen the screen's comment line opens. */
    static void comment(Activity screen, String text) {
        CommentActivity comment = open(CommentActivity.class, screen.findViewById(R.id.commenttext));
        ((TextView) comment.findViewById(R.id.comment_text)).setText(text);
        save(comment);
        back(screen);
    }

    /** The user comes back to the screen from one it started. */
    public static void back(Activity screen) {
        // Stop, then restart, models returning from a screen this one started, so the screen's
        // reload on restart and resume is run.
        CONTROLLERS.get(screen).pause().stop().restart().start().resume();
        idle();
    }

    /** The list's rows, laid out on a screen tall enough for all of them. */
    static List<View> rows(ViewGroup list) {
        // A height of 20000 at most lets every row be created and laid out; a list view only
        // creates children for rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * A count kept across the whole run, so every photo file gets its own name.
     */
    private static int shots;

    /**
     * Takes a photo: the camera button opens the camera; the shutter (a device part) is played as
     * AndroidCameraApi.getPicture leaves a shot (the flag-selected Global bitmap, a PNG under
     * Pictures/QAManager, FingerPaint started); FingerPaint's Done keeps it with the comment.
     */
    public static File takePhoto(Activity screen, View cameraButton, String comment) throws IOException {
        Intent cameraIntent = started(AndroidCameraApi.class, cameraButton::performClick);
        AndroidCameraApi camera = Robolectric.buildActivity(AndroidCameraApi.class, cameraIntent).create().get();
        File dir = new File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "QAManager");
        dir.mkdirs();
        // The first call writes Image-1_1.png, the second Image-2_1.png.
        File file = new File(dir, "Image-" + ++shots + "_1.png");
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff336699);
        // Only the first set flag receives the bitmap, checked in this order; with no flag set, no
        // Global bitmap is assigned.
        if (Global.mImageChecktargeted) {
            Global.bitmapTargatedMainImage = shot;
        } else if (Global.mImageCheck) {
            Global.bitmapQualityMainImage = shot;
        } else if (Global.mImageCheckCompliance) {
            Global.bitmapComplianceMainImage = shot;
        } else if (Global.mImageInspections) {
            Global.bitmapInspections = shot;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the file.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent paint = new Intent(camera, FingerPaint.class).putExtra("bitmapshow", file.toString());
        // The camera is finished before FingerPaint opens, so the user returns past it.
        camera.finish();
        FingerPaint fingerPaint = launch(FingerPaint.class, paint);
        ((TextView) fingerPaint.findViewById(R.id.comments)).setText(comment);
        save(fingerPaint);
        return file;
    }

    /** Answers the dialog on screen with its positive button and returns its message. */
    public static String confirm() {
        // Takes the most recent dialog; with none shown, the shadow call throws.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** Types the value into the numeric dialog on screen and commits it with its button. */
    public static void enter(String value) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.inputValues)).setText(value);
        // The button named resetBtn is the one that commits the typed value.
        dialog.findViewById(R.id.resetBtn).performClick();
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The drawable resource the image view shows. */
    static int image(View view) {
        return shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Taps the Save/Done button of the screen's title bar. */
    static void save(Activity screen) {
        titleBar(screen).findViewById(R.id.nextBtn).performClick();
        idle();
    }

    /** Taps the list's row at the position as a user does. */
    static void choose(android.widget.AdapterView<?> list, int position) {
        // Passes the position as the row id too, so the adapter's own ids are not used.
        list.performItemClick(rows(list).get(position), position, position);
        idle();
    }

    /** The account's only stored inspection. */
    static Map<String, Object> onlyInspection() {
        Map<String, Object> all = (Map<String, Object>) read("inspections");
        // Fails unless exactly one inspection is stored under the account.
        assertEquals(1, all.size());
        return (Map<String, Object>) all.values().iterator().next();
    }

    /** The stored answer to the group's question ("complianceQuestions" or "qualityQuestions"). */
    static Map<String, Object> answer(Map<String, Object> inspection, String group, int question) {
        return ((List<Map<String, Object>>) ((Map<String, Object>) inspection.get(group)).get("questions")).get(question);
    }

    /** The first photo stored with an inspection or an answer. */
    static Map<String, Object> photo(Map<String, Object> withImages) {
        return ((List<Map<String, Object>>) withImages.get("images")).get(0);
    }

    /** The framework action bar's custom view of a screen (the Save button lives there). */
    static View titleBar(Activity screen) {
        // AppCompat screens keep their custom view in the support action bar; other screens use
        // the framework one.
        return screen instanceof AppCompatActivity
                ? ((AppCompatActivity) screen).getSupportActionBar().getCustomView()
                : screen.getActionBar().getCustomView();
    }

    /** The stored value at a path under the account, as the app's database holds it. */
    static Object read(String path) {
        // The path string itself marks "no answer yet". The check below compares identity, so a
        // null or any stored value ends the wait, while a cancelled read keeps waiting.
        Object[] value = {path};
        FirebaseDatabase.getInstance(ROOT).getReference("demo-utility/" + path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> value[0] != path);
        return value[0];
    }

    /** The file an upload to "<bucket>/<accountKey>" stored in the S3 stand-in. */
    static File uploaded(String name) {
        // Uploads land under the files directory as s3-store/<bucket>/<accountKey>/<name>.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "s3-store/qam-demo-images/demo-utility/" + name);
    }
}
