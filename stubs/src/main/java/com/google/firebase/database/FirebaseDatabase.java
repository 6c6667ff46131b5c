// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), not served here.
// The database is a tree kept in memory for the life of the process: branches are maps ordered
// by key, leaves are String, Long, Double or Boolean. Nothing is synced to a server.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private Object root;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** Writes value (already normalized) at path; null removes the node and any branch it empties. */
    synchronized void set(List<String> path, Object value) {
        root = put(root, path, 0, value);
    }

    /** A deep copy of the node at path, or null when there is none. */
    synchronized Object get(List<String> path) {
        return copy(walk(root, path));
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> branch = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(branch.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            branch.remove(path.get(i));
        } else {
            branch.put(path.get(i), child);
        }
        return branch.isEmpty() ? null : branch;
    }

    static Object walk(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    /** Turns a value given to setValue into the stored form, as Firebase does (ints become Long, lists become index-keyed branches). */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        Map<String, Object> branch = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    branch.put(String.valueOf(e.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) {
                    branch.put(String.valueOf(i), child);
                }
            }
        } else {
            throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
        }
        return branch.isEmpty() ? null : branch;
    }

    /** Splits a "a/b/c" path into its segments, dropping empty ones. */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }
}
