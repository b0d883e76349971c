/*
 * Stand-in for the backend's cloud functions that keep its database and Firebase in step (not to be had
 * here). seed() loads the Firebase data file (stubs/backendstub/firebase-data.json: settings, divisions,
 * OQ filters) into the Firebase stand-in; mirrorJobs() writes the backend's jobs under the account's
 * "jobs" node and stores every job the app writes or changes there back into the backend, so the job list
 * (jobListingApi) shows it.
 */
package backendstub;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public final class FirebaseSync {

    public static final File DEFAULT_DATA = new File("stubs/backendstub/firebase-data.json");

    private static final Gson GSON = new Gson();

    private FirebaseSync() {
    }

    /** Writes each top-level entry of the file (a database URL) into that database. */
    public static void seed(File dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            Map<String, Object> databases = GSON.fromJson(in, new TypeToken<Map<String, Object>>() { }.getType());
            for (Map.Entry<String, Object> database : databases.entrySet()) {
                DatabaseReference root = FirebaseDatabase.getInstance(database.getKey()).getReference();
                for (Map.Entry<String, Object> node : ((Map<String, Object>) database.getValue()).entrySet()) {
                    root.child(node.getKey()).setValue(node.getValue());
                }
            }
        }
    }

    /** Mirrors the backend's jobs into https://<firebaseDb>.firebaseio.com/<accountKey>/jobs, both ways. */
    public static void mirrorJobs(final BackendServer backend, String firebaseDb, String accountKey) {
        DatabaseReference jobs = FirebaseDatabase.getInstance("https://" + firebaseDb + ".firebaseio.com")
                .getReference(accountKey).child("jobs");
        for (JsonElement job : backend.expandedJobs()) {
            String jobId = job.getAsJsonObject().get("jobId").getAsString();
            jobs.child(jobId).setValue(GSON.fromJson(job, Map.class));
        }
        jobs.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
                store(snapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
                store(snapshot);
            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }

            private void store(DataSnapshot snapshot) {
                backend.storeJob(GSON.toJsonTree(snapshot.getValue()).getAsJsonObject());
            }
        });
    }
}
