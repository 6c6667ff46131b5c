/*
 * Sets up the app process. After the base class's start-up, it optionally turns on Crashlytics
 * crash reporting and configures the notification center with the two activities it opens. It then
 * makes sure a Firebase user exists, signing in anonymously when none is cached.
 */
package com.mimero.crypviser.app;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvuicommon.CVNotificationCenter;
import com.mimero.crypviser.ui.activity.ExternalCallActivity;
import com.mimero.crypviser.ui.activity.RootActivity;

import io.fabric.sdk.android.Fabric;

import timber.log.Timber;

public class CVApplication extends CVCoreCryptViserApp {

    @Override
    public void onCreate() {
        Timber.d("onCreate");
        // The base class's setup runs before any of the services below are started.
        super.onCreate();
        // This build flag comes from the core module's BuildConfig, not from this app's.
        if (BuildConfig.enableFabricCrash) {
            Fabric.with(this, new Crashlytics());
        }

        CVNotificationCenter.getInstance().init(getApplicationContext(), RootActivity.class, ExternalCallActivity.class);
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // signInAnonymously completes asynchronously, so onCreate returns before the listener logs
        // the outcome, and a failure is only logged.
        if (currentUser == null) {
            FirebaseAuth.getInstance().signInAnonymously()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            Timber.d("Sign signInAnonymously:success");
                        } else {
                            Timber.e(task.getException(), "Sign signInAnonymously:failure");
                        }
                    });
        } else {
            // An existing user is kept as is; its uid is only logged.
            Log.d("IAP_ user Id " + " signInAnonymously", currentUser.getUid() + "");
        }
    }
}
