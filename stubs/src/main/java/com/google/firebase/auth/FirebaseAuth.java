// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), not served here.
// Anonymous sign-in only: the user is a local uid, made once and kept in the app's preferences,
// so it lasts as long as the install does. No server is contacted.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseAuth {
    private static final String PREFS = "com.google.firebase.auth";
    private static final String KEY_UID = "uid";
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null before the first signInAnonymously of this install. */
    public FirebaseUser getCurrentUser() {
        String uid = prefs().getString(KEY_UID, null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    /** Signs in with the install's uid, making it (28 characters, like Firebase uids) on first use. */
    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (this) {
            user = getCurrentUser();
            if (user == null) {
                SecureRandom random = new SecureRandom();
                StringBuilder uid = new StringBuilder();
                for (int i = 0; i < 28; i++) {
                    uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
                }
                prefs().edit().putString(KEY_UID, uid.toString()).commit();
                user = new FirebaseUser(uid.toString());
            }
        }
        final FirebaseUser signedIn = user;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return signedIn;
            }
        });
    }

    private static SharedPreferences prefs() {
        // Firebase finds the application itself (through its init provider); so does this.
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
