/* Stand-in for Firebase Realtime Database's Query (not served here): a location of one database's
   in-memory tree, optionally ordered by a child's value (orderByChild) and filtered to the children
   whose ordering value equals one value (equalTo). Listeners added here are called on the main
   thread, at once with the current value and again whenever a write changes what the query sees. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final List<String> orderBy;
    private final boolean filtered;
    private final Object equalValue;

    Query(FirebaseDatabase database, List<String> path, List<String> orderBy, boolean filtered, Object equalValue) {
        this.database = database;
        this.path = Collections.unmodifiableList(path);
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalValue = equalValue;
    }

    /**
     * Calling this again replaces the ordering in this stub, while Firebase throws
     * IllegalArgumentException on a second orderBy call.
     */
    public Query orderByChild(String childPath) {
        return new Query(database, path, FirebaseDatabase.parsePath(childPath), filtered, equalValue);
    }

    /**
     * A second equalTo replaces the filter here, while Firebase throws IllegalArgumentException.
     */
    public Query equalTo(String value) {
        return new Query(database, path, orderBy, true, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, null, listener, false);
        return listener;
    }

    /** Removes the listener from this location: from every query on it when called on a plain reference. */
    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(this, listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(database, path);
    }

    boolean isPlain() {
        return orderBy == null && !filtered;
    }

    boolean sameSpec(Query other) {
        return path.equals(other.path) && Objects.equals(orderBy, other.orderBy)
                && filtered == other.filtered && Objects.equals(equalValue, other.equalValue);
    }

    /** What this query sees of a tree: the node at its path, or its filtered children in query order. */
    @SuppressWarnings("unchecked")
    Object view(Object root) {
        Object node = FirebaseDatabase.nodeAt(root, path);
        if (isPlain() || !(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (filtered) {
            List<Map.Entry<String, Object>> kept = new ArrayList<>();
            for (Map.Entry<String, Object> e : children) {
                Object v = orderBy == null ? e.getKey() : FirebaseDatabase.nodeAt(e.getValue(), orderBy);
                if (Objects.equals(v, equalValue)) kept.add(e);
            }
            children = kept;
        }
        if (orderBy != null) {
            Collections.sort(children, (a, b) -> {
                int c = Mapper.compareValues(FirebaseDatabase.nodeAt(a.getValue(), orderBy),
                        FirebaseDatabase.nodeAt(b.getValue(), orderBy));
                return c != 0 ? c : Mapper.KEY_ORDER.compare(a.getKey(), b.getKey());
            });
        }
        if (children.isEmpty()) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) out.put(e.getKey(), e.getValue());
        return out;
    }
}
