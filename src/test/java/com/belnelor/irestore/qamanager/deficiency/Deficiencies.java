/*
 * Static helpers shared by the deficiency tests for setting up and checking data. put writes a
 * deficiency record under the account node in Firebase, and read fetches a stored value back.
 * takePhoto writes a real PNG and adds it to the app's global deficiency image list. uploaded and
 * imageRows locate what the app sent to the image store and what it recorded in its local
 * database. put and read both idle the main looper before returning, so callers can assert right
 * away.
 */
package com.belnelor.irestore.qamanager.deficiency;

import static com.belnelor.irestore.qamanager.AppTestSupport.idle;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.belnelor.irestore.qamanager.Application.Global;
import com.belnelor.irestore.qamanager.Data.Images;
import com.belnelor.irestore.qamanager.localDB.DatabaseHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Deficiency data in the Firebase stand-in, photos as the camera leaves them, and what got stored. */
final class Deficiencies {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Deficiencies() {
    }

    /**
     * Every path the helpers read or write sits under the demo-utility node of this database
     * instance.
     */
    static DatabaseReference account() {
        return FirebaseDatabase.getInstance("https://irestore-qa-manager-prod.firebaseio.com").getReference("demo-utility");
    }

    /** A deficiency as ReportDeficiencyActivity writes it, plus the given extra JSON members (e.g. status). */
    static void put(String id, String jobId, int level, String stamp, String extra) {
        // The JSON has unquoted keys and single-quoted strings, which Gson's lenient parsing
        // accepts. extra is appended after the images array, so it must begin with a comma, as in
        // ",status:0,comment:'...'", or be empty.
        String json = "{deficiencyId:'" + id + "',jobId:'" + jobId + "',jobName:'Name " + jobId + "',jobNumber:'WO-" + jobId
                + "',jobType:'Planned',crewLeader:{firstName:'Carl',lastName:'',email:'',phone:'',userId:0},dateCreated:'" + stamp
                + "',dateModified:'" + stamp + "',displayTimestamp:'" + stamp + "',isActive:true,deficiencyLevel:" + level
                + ",deficiencyType:'Material',workStop:true,version:1,description:'Leak at " + id + "',"
                + "submittedBy:{email:'sam.super@example.com',name:'Sam Super',phone:'6175550201',position:'Supervisor',source:'ANDROID',userId:201},"
                + "address:{city:'Boston',state:'MA',county:'Suffolk',userAddress:'12 Main St, Boston',resolvedAddress:'12 Main St, Boston'},"
                + "loc:{type:'Point',coordinates:[-71.05,42.36]},images:[{comments:'crack',dateUploaded:'" + stamp + "',"
                + "original:'https://qam-demo-images.s3.amazonaws.com/demo-utility/" + id + ".png',location:{type:'Point',coordinates:[-71.05,42.36]},"
                + "submittedBy:{email:'sam.super@example.com',name:'Sam Super',phone:'6175550201',position:'Supervisor',source:'ANDROID',userId:201}}]"
                + extra + "}";
        // Parsing into a Map makes Firebase store nested children instead of one string; idling
        // lets the write complete before the caller goes on.
        account().child("deficiencies").child(id).setValue(new Gson().fromJson(json, Map.class));
        idle();
    }

    /** The stored value at a path under the account root. */
    static Object read(String path) {
        // The one-element array lets the anonymous listener hand its value back; it stays null if
        // the callback is not delivered during idle or the read is cancelled.
        final Object[] value = new Object[1];
        account().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** A real picture file put into the deficiency photo list, as the camera and FingerPaint leave it. */
    static File takePhoto(Context context, String name) throws IOException {
        // An 8 by 8 PNG in the app's files directory is enough to be a readable image file.
        File file = new File(context.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // These two globals are what the deficiency screen reads. The entry's status is "new" and
        // its paths point at the written file, which is how the screen shows one more photo on its
        // next resume.
        Global.bitmapDeficiency = bitmap;
        Global.showDefeciency_images_array.add(new Images(file.getName(), file.toString(), file.toString(), "new", false, "gouge",
                file.toString(), "Alice Admin", "alice.admin@example.com", "6175550101", "Admin", "ANDROID", 101,
                "2026-12-10T10:00:00.000Z", 42.36, -71.05));
        return file;
    }

    /**
     * The file the image store keeps for an upload of name, under the app's files directory.
     */
    static File uploaded(Context context, String name) {
        return new File(context.getFilesDir(), "s3-store/qam-demo-images/demo-utility/" + name);
    }

    /** The rows DatabaseHelper.insertData stored: group | name | path | status. */
    static List<String> imageRows(Context context) {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes both the cursor and the helper. Each row's four columns are
        // joined with " | " so a test can match the whole row with one regex.
        try (DatabaseHelper db = new DatabaseHelper(context); Cursor c = db.getReadableDatabase().rawQuery(
                "SELECT image_group, image_name, image_path, status FROM images", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " | " + c.getString(1) + " | " + c.getString(2) + " | " + c.getString(3));
            }
        }
        return rows;
    }

    /**
     * findViewById returning null ends in a NullPointerException, and a view that is not a
     * TextView fails the cast.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
