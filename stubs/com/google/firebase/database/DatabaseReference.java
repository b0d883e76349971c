/* Stand-in for Firebase Realtime Database's DatabaseReference (not served here): a path in one
   database's in-memory JSON tree. setValue replaces the node (null removes it), updateChildren
   writes several paths below it at once, push makes a child with a new key (milliseconds, then a
   count within the millisecond, so keys are unique in the process and sort in creation order). */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static long lastPushTime;
    private static int pushCount;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(FirebaseDatabase.parsePath(pathString));
        return new DatabaseReference(database, p);
    }

    public DatabaseReference push() {
        return child(nextPushId());
    }

    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> change = new LinkedHashMap<>();
        change.put(path, Mapper.toTree(value));
        return database.write(change);
    }

    /** Each key is a path below this one ("a/b" allowed); a null value removes that path. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        // Entries are applied in map order, so a later path under an earlier one wins; Firebase
        // rejects an update whose paths overlap.
        for (Map.Entry<String, Object> e : update.entrySet()) {
            changes.put(child(e.getKey()).path, Mapper.toTree(e.getValue()));
        }
        return database.write(changes);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    /** The whole tree is held in memory, so every location is always synced; nothing to do. */
    public void keepSynced(boolean keepSynced) {
    }

    @Override
    public String toString() {
        return "https://" + database.host + "/" + String.join("/", path);
    }

    private static synchronized String nextPushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushCount = now == lastPushTime ? pushCount + 1 : 0;
        lastPushTime = now;
        return String.format("%013d-%04d", now, pushCount);
    }
}
