// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging),
// not served here. A plain android.app.Service: a started intent with action
// com.google.firebase.MESSAGING_EVENT (its extras being the message, as FCM delivers them) goes to
// onMessageReceived, and one with com.google.firebase.messaging.NEW_TOKEN (extra "token") to
// onNewToken, on a worker thread as in FCM; the service then stops itself for that start.
// Nothing here receives pushes from a server.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String action = intent == null ? null : intent.getAction();
                    if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
                        onNewToken(intent.getStringExtra("token"));
                    } else if ("com.google.firebase.MESSAGING_EVENT".equals(action) && intent.getExtras() != null) {
                        onMessageReceived(new RemoteMessage(intent.getExtras()));
                    }
                } finally {
                    stopSelfResult(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
