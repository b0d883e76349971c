/*
 * Stand-in for the backend's cloud functions that keep its database and Firebase in step (not to be had
 * here). seed() loads the Firebase data file (stubs/backendstub/firebase-data.json: settings, divisions,
 * OQ filters) into the Firebase stand-in. start() writes the backend's jobs and OQ records under the
 * account's "jobs" and "contractors" nodes and stores every job and OQ check the app writes or changes
 * there back into the backend, so the job list (jobListingApi) and the firm's OQ checks show them; an
 * in-progress inspection's installed footage becomes a footage record of the job; and each job,
 * inspection and deficiency the app writes with QAMMetadata.triggerGCFEvents gets an entry in the job's
 * activity log (activityLogs/<jobId>).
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
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class FirebaseSync {

    public static final File DEFAULT_DATA = new File("stubs/backendstub/firebase-data.json");

    private static final Gson GSON = new Gson();
    private static final Map<String, String> INSPECTION_EVENTS = Map.of("preConstruction", "PRECON",
            "inProgress", "PROGRESS", "postConstruction", "POSTCON", "targeted", "TARGETED");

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

    /** Runs the functions on https://<firebaseDb>.firebaseio.com/<accountKey>. */
    public static void start(final BackendServer backend, String firebaseDb, String accountKey) {
        final DatabaseReference account = FirebaseDatabase.getInstance("https://" + firebaseDb + ".firebaseio.com")
                .getReference(accountKey);
        for (JsonElement job : backend.expandedJobs()) {
            account.child("jobs").child(job.getAsJsonObject().get("jobId").getAsString()).setValue(GSON.fromJson(job, Map.class));
        }
        for (JsonElement check : backend.oqChecks()) {
            account.child("contractors").child(check.getAsJsonObject().get("contractorId").getAsString()).setValue(GSON.fromJson(check, Map.class));
        }
        account.child("jobs").addChildEventListener(new Function(account, "JOB") {
            @Override
            void written(JsonObject record) {
                backend.storeJob(record);
            }
        });
        account.child("inspections").addChildEventListener(new Function(account, "INSPECTION") {
            @Override
            void written(JsonObject record) {
                if ("inProgress".equals(string(record, "inspectionType")) && record.has("footageDetails")) {
                    backend.storeFootage(record);
                }
            }
        });
        account.child("deficiencies").addChildEventListener(new Function(account, "DEFICIENCY"));
        account.child("contractors").addChildEventListener(new Function(account, null) {
            @Override
            void written(JsonObject record) {
                backend.storeOqCheck(record);
            }
        });
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    /** One node's function: hands each written record on, and logs it when the app asked for events. */
    private static class Function implements ChildEventListener {
        private final DatabaseReference account;
        private final String kind;
        private final Map<String, Map<String, Object>> seen = new HashMap<>();

        Function(DatabaseReference account, String kind) {
            this.account = account;
            this.kind = kind;
        }

        void written(JsonObject record) {
        }

        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            changed(snapshot, "CREATE_");
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            changed(snapshot, "UPDATE_");
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            seen.remove(snapshot.getKey());
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }

        private void changed(DataSnapshot snapshot, String action) {
            Map<String, Object> record = (Map<String, Object>) snapshot.getValue();
            Map<String, Object> before = seen.put(snapshot.getKey(), record);
            JsonObject json = GSON.toJsonTree(record).getAsJsonObject();
            written(json);
            JsonElement metadata = json.get("QAMMetadata");
            if (kind == null || metadata == null || !metadata.isJsonObject()
                    || !"true".equals(string(metadata.getAsJsonObject(), "triggerGCFEvents"))) {
                return;
            }
            String event = kind;
            Map<String, Object> eventData = new LinkedHashMap<>();
            if (kind.equals("INSPECTION")) {
                event += "_" + INSPECTION_EVENTS.get(string(json, "inspectionType"));
                eventData.put("inspectionId", record.containsKey("inspectionId") ? record.get("inspectionId") : snapshot.getKey());
                eventData.put("inspectionType", record.get("inspectionType"));
            }
            Map<String, Object> after = new LinkedHashMap<>(record);
            if (before != null) {
                Map<String, Object> updated = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : record.entrySet()) {
                    if (!Objects.equals(e.getValue(), before.get(e.getKey()))) updated.put(e.getKey(), e.getValue());
                }
                after.put("updated", updated);
            }
            eventData.put("after", after);
            String jobId = kind.equals("JOB") && !record.containsKey("jobId") ? snapshot.getKey() : string(json, "jobId");
            String now = ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("dateCreated", now);
            entry.put("dateModified", now);
            entry.put("jobId", jobId);
            entry.put("eventType", action + event);
            entry.put("submittedBy", record.get("submittedBy"));
            entry.put("updatedBy", record.get("updatedBy"));
            entry.put("eventData", eventData);
            if (jobId != null && !event.endsWith("_null")) {
                account.child("activityLogs").child(jobId).push().setValue(entry);
            }
        }
    }
}
