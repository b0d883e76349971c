package com.belnelor.irestore.qamanager.oq;

import static com.belnelor.irestore.qamanager.AppTestSupport.signIn;
import static com.belnelor.irestore.qamanager.AppTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnelor.irestore.qamanager.DetailViewActivity;
import com.belnelor.irestore.qamanager.JobListActivity;
import com.belnelor.irestore.qamanager.R;
import com.belnelor.irestore.qamanager.ViewJobFragmentDetails;
import com.belnelor.irestore.qamanager.global.BottomSheetAction;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

/** The screens on the way to the OQ checks, entered as a user does, and the data the tests look at. */
final class OqScreens {
    /**
     * Both the database instance and every path read by stored are built from this root, so it
     * keeps its trailing slash and paths are given without a leading one.
     */
    static final String ACCOUNT = "https://irestore-qa-manager-prod.firebaseio.com/demo-utility/";

    private OqScreens() {
    }

    /** Signs in and opens the dashboard the sign-in screen starts. */
    static JobListActivity dashboard(String email, String password) {
        // The sign-in screen's next started activity is the dashboard; it is built from that
        // intent so it sees the same extras.
        Intent next = shadowOf(signIn(email, password)).getNextStartedActivity();
        return Robolectric.buildActivity(JobListActivity.class, next).setup().get();
    }

    /** Taps the job's row on the dashboard list and opens the job screen that row starts. */
    static DetailViewActivity openJob(String email, String password, String jobName) {
        return openJob(dashboard(email, password), jobName);
    }

    static DetailViewActivity openJob(JobListActivity dashboard, String jobName) {
        AtomicReference<View> row = new AtomicReference<>();
        // The job list is a static on the fragment and stays null until the dashboard has made it,
        // so it is polled rather than read once.
        waitFor(() -> {
            RecyclerView list = ViewJobFragmentDetails.jobsListView;
            if (list == null || list.getAdapter() == null) return false;
            // Off screen nothing is laid out; the 6000 px tall layout binds enough rows that the
            // job's row becomes a child, and a row below that height is never found.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 6000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Every row is checked, so with two rows of the same name the lower one is
                // clicked.
                if (withText(list.getChildAt(i), jobName) != null) row.set(list.getChildAt(i));
            }
            return row.get() != null;
        });
        row.get().performClick();
        return Robolectric.buildActivity(DetailViewActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
    }

    /** Opens the job screen's contractor sheet, taps one of its buttons and returns what it starts. */
    static Intent contractorSheet(DetailViewActivity job, int buttonId) {
        ((BottomNavigationView) job.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_item4);
        // The sheet's dialog is reached through the BottomSheetAction singleton, so the click only
        // works after the nav selection above has shown it.
        BottomSheetAction.getInstance().contractorDialog.findViewById(buttonId).performClick();
        return shadowOf(job).getNextStartedActivity();
    }

    /** The first view under root showing exactly this text. */
    static View withText(View root, String text) {
        // This must be an exact whole-text match, not a substring; contentEquals also matches
        // styled text. Search is depth-first, so the first match in child order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A PNG of a QR code holding text, drawn from zxing's matrix, with a white margin. */
    static Uri qrImage(Context context, String name, String text) throws Exception {
        // The matrix is at least 400 by 400; zxing adds the quiet zone that becomes the white
        // margin.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The file is named after name in the cache dir, so reusing a name overwrites the earlier
        // image.
        File file = new File(context.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument, so the modules survive exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The value stored at path (Maps, Lists, Strings, Longs, Booleans), null when there is none. */
    static Object stored(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        // A separate flag marks completion, because a missing path leaves value null and null
        // can't tell "done" from "not yet".
        AtomicReference<Boolean> read = new AtomicReference<>(false);
        FirebaseDatabase.getInstance(ACCOUNT).getReferenceFromUrl(ACCOUNT + path)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        value.set(snapshot.getValue());
                        read.set(true);
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // A cancelled read also ends the wait, with value left null, so it looks
                        // the same as an empty path.
                        read.set(true);
                    }
                });
        waitFor(read::get);
        return value.get();
    }
}
