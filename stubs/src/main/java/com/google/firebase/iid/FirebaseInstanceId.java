// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid), not served here.
// The instance id and its token are made on first use and kept in the app's preferences, so
// they stay the same for as long as the install lasts. No server is contacted.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid";
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String id;
        final String token;
        synchronized (this) {
            SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (!prefs.contains("id")) {
                // Ids are 11 url-safe base64 characters; tokens are the id, a colon and a random part.
                String newId = random(8).substring(0, 11);
                prefs.edit().putString("id", newId).putString("token", newId + ":" + random(105)).commit();
            }
            id = prefs.getString("id", null);
            token = prefs.getString("token", null);
        }
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
