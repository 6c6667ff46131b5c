// Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase:firebase-database).
// Writes go straight into the in-memory tree of FirebaseDatabase; the returned tasks are complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, null);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(database, childPath);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the node with value (String, Boolean, a number, Map, List); null removes it. */
    public Task<Void> setValue(Object value) {
        database.set(path, FirebaseDatabase.normalize(value));
        return Tasks.forResult(null);
    }

    /** Sets each relative path in update to its value, all together. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (database) {
            for (Map.Entry<String, Object> e : update.entrySet()) {
                List<String> childPath = new ArrayList<>(path);
                childPath.addAll(FirebaseDatabase.split(e.getKey()));
                database.set(childPath, FirebaseDatabase.normalize(e.getValue()));
            }
        }
        return Tasks.forResult(null);
    }
}
