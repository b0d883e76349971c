/* Stand-in for Firebase Realtime Database's FirebaseDatabase (not served here; the app's database
   is its server, so here it lives in memory): one JSON tree per database host, the host part of the
   URL. getInstance() is the host of the app's string resource firebase_database_url, where the
   google-services plugin puts the real one. Paths drop empty segments ("host//key" is "host/key").
   Each write makes a new tree (nodes are never changed), then every listener whose view changed is
   told on the main looper. clearAllForTests forgets every tree and listener. */
package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    final String host;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(String host) {
        this.host = host;
    }

    public static FirebaseDatabase getInstance() {
        Context context = FirebaseApp.getInstance().getApplicationContext();
        int id = context.getResources().getIdentifier("firebase_database_url", "string", context.getPackageName());
        if (id == 0) {
            throw new DatabaseException("Failed to get FirebaseDatabase instance: Specify DatabaseURL within FirebaseApp or from your getInstance() call.");
        }
        return getInstance(context.getString(id));
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        String host = afterScheme(url).split("[/?]", 2)[0].toLowerCase(Locale.US);
        FirebaseDatabase db = instances.get(host);
        if (db == null) {
            db = new FirebaseDatabase(host);
            instances.put(host, db);
        }
        return db;
    }

    /** Forgets every database and stops every listener (Robolectric keeps statics between tests). */
    public static synchronized void clearAllForTests() {
        for (FirebaseDatabase db : instances.values()) {
            synchronized (db) {
                for (Registration r : db.registrations) r.live = false;
                db.registrations.clear();
            }
        }
        instances.clear();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, parsePath(path));
    }

    /** A reference in the tree of the URL's host, at the URL's path. */
    public DatabaseReference getReferenceFromUrl(String url) {
        String rest = afterScheme(url).split("\\?", 2)[0];
        int slash = rest.indexOf('/');
        // This gives a reference in the URL's own tree whichever database it is called on;
        // Firebase throws when the URL's host is not this database's.
        return getInstance(url).getReference(slash < 0 ? "" : rest.substring(slash + 1));
    }

    /** Nothing to do: the tree is kept in memory for the life of the process either way. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    private static String afterScheme(String url) {
        int scheme = url.indexOf("://");
        return scheme < 0 ? url : url.substring(scheme + 3);
    }

    static List<String> parsePath(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (s.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + path + ". Paths must not contain '.', '#', '$', '[', or ']'");
            }
            segments.add(s);
        }
        return segments;
    }

    static Object nodeAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = new TreeMap<>(Mapper.KEY_ORDER);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = setAt(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    /** Applies the changes (absolute path to tree value, null removes) as one write. */
    synchronized Task<Void> write(Map<List<String>, Object> changes) {
        for (Map.Entry<List<String>, Object> e : changes.entrySet()) root = setAt(root, e.getKey(), 0, e.getValue());
        for (Registration r : registrations) deliver(r);
        // The task is already complete here; Firebase completes it only when the server
        // acknowledges the write.
        return Tasks.forResult(null);
    }

    synchronized void listen(Query query, ValueEventListener value, ChildEventListener child, boolean once) {
        Registration r = new Registration(query, value, child);
        deliver(r);
        if (!once) registrations.add(r);
    }

    synchronized void unlisten(Query query, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if ((r.value == listener || r.child == listener)
                    && (query.isPlain() ? r.query.path.equals(query.path) : r.query.sameSpec(query))) {
                r.live = false;
                registrations.remove(i);
            }
        }
    }

    /** Tells the listener what changed in its view since it was last told (everything, the first time). */
    @SuppressWarnings("unchecked")
    private void deliver(final Registration r) {
        Object view = r.query.view(root);
        boolean first = !r.told;
        r.told = true;
        if (r.value != null) {
            if (!first && (view == null ? r.last == null : view.equals(r.last))) return;
            r.last = view;
            final DataSnapshot snapshot = new DataSnapshot(r.query.ref(), view);
            post(r, () -> r.value.onDataChange(snapshot));
            return;
        }
        Map<String, Object> before = r.last instanceof Map ? (Map<String, Object>) r.last : Collections.<String, Object>emptyMap();
        Map<String, Object> after = view instanceof Map ? (Map<String, Object>) view : Collections.<String, Object>emptyMap();
        r.last = view;
        DatabaseReference ref = r.query.ref();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) {
                final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                post(r, () -> r.child.onChildRemoved(s));
            }
        }
        String previous = null;
        // onChildMoved is never called here; Firebase calls it when a child's place in the query's
        // order changes.
        for (Map.Entry<String, Object> e : after.entrySet()) {
            final DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            final String p = previous;
            Object old = before.get(e.getKey());
            if (old == null) post(r, () -> r.child.onChildAdded(s, p));
            else if (!old.equals(e.getValue())) post(r, () -> r.child.onChildChanged(s, p));
            previous = e.getKey();
        }
    }

    private static void post(final Registration r, final Runnable event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (r.live) event.run();
        });
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        volatile boolean live = true;
        boolean told;
        Object last;

        Registration(Query query, ValueEventListener value, ChildEventListener child) {
            this.query = query;
            this.value = value;
            this.child = child;
        }
    }
}
