// Stand-in for Firebase Realtime Database's Query (com.google.firebase:firebase-database).
// Reads the in-memory tree of FirebaseDatabase; results are delivered on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final boolean filtered;
    private final Object equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, boolean filtered, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String path) {
        if (path == null) {
            throw new NullPointerException("Key can't be null");
        }
        // Calling orderByChild twice just replaces the child here; the real client throws.
        return new Query(database, this.path, path, false, null);
    }

    /** Keeps only the children whose orderByChild value is this string (a null value: those without one). */
    public Query equalTo(String value) {
        return new Query(database, path, orderByChild, true, value);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }

    private DataSnapshot snapshot() {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object value = database.get(path);
        // equalTo with no orderByChild filters nothing here, whereas the real client then filters
        // by priority.
        if (filtered && orderByChild != null) {
            Map<String, Object> matches = new TreeMap<>();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    Object field = FirebaseDatabase.walk(e.getValue(), FirebaseDatabase.split(orderByChild));
                    if (Objects.equals(field, equalTo)) {
                        matches.put((String) e.getKey(), e.getValue());
                    }
                }
            }
            value = matches.isEmpty() ? null : matches;
        }
        return new DataSnapshot(key, value);
    }
}
