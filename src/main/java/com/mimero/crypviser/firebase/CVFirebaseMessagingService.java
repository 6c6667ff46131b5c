/*
 * Handles incoming push messages and token refreshes, using each message to wake up chat and
 * calling. For every message it binds to XmppService and shows a "checking messages" notification.
 * If the payload carries the crypviser_source key, it turns the screen on through
 * NotificationActivity. It then takes one of two paths. The SIP path runs for an empty payload or
 * a SIP source and calls sipAuth. The XMPP path reads aps.alert, and a non-empty alert forces an
 * XMPP reconnect. The checking notification is cancelled again for SIP messages and for messages
 * without the source key. Binding state lives in isBound and bindRequested, and onDestroy reads
 * them.
 */
package com.mimero.crypviser.firebase;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.servises.XmppService;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.cvuicommon.CVNotificationCenter;
import com.mimero.crypviser.ui.activity.NotificationActivity;
import com.mimero.crypviser.Utils.CVConstants;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import timber.log.Timber;

public class CVFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Null until the asynchronous bind delivers the binder in onServiceConnected.
     */
    XmppService xmppService;
    boolean isBound = false;
    private boolean bindRequested = false;
    /**
     * isBound turns true only once the bind completes. onDestroy relies on bindRequested, set when
     * bindService succeeds, so it never unbinds a connection that was never made.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        // Called by the system after bindService succeeds; the cast relies on XmppService
        // returning an XmppBinder from onBind.
        public void onServiceConnected(ComponentName className, IBinder service) {
            XmppService.XmppBinder binder = (XmppService.XmppBinder) service;
            xmppService = binder.getService();
            isBound = true;
            Timber.d("onServiceConnected");
        }

        // Android calls this only when the bound service's process is lost, not on unbindService.
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
            Timber.d("onServiceDisconnected");
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // unbindService throws IllegalArgumentException for a connection that was never bound, so
        // it runs only when some bindService call returned true.
        if (true == bindRequested){
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }

    @Override
    public void onNewToken(String s) {
        Timber.d("onNewToken received");
        // The fresh token is cached in the app singleton and also sent to the server, so both hold
        // the same value.
        CVCoreCryptViserApp.getInstance().setFCMToken(s);
        XMPPChatManager.getInstance().sendTokenToServer(s);
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Timber.d("onMessageReceived ++");

        if (remoteMessage.getNotification() != null) {
            Timber.d("onMessageReceived, remoteMessage: " + remoteMessage.getNotification().getTitle());
            Timber.d("onMessageReceived, remoteMessage: " + remoteMessage.getNotification().getBody());
        }

        Timber.d("priority = " + remoteMessage.getPriority());
        // Each message issues another bindService with the same connection object, so the service
        // is being created while the payload is parsed.
        startXMPPService();

        Map<String, String> data = remoteMessage.getData();

        String cvSource = null;

        if (data != null){
            Timber.d("onMessageReceived, data: " + data);
        }

        cvSource = data.get("crypviser_source");

        boolean initXMPP = false;
        boolean bContainsKey = data.containsKey("crypviser_source");
        Timber.d("bContainsKey = " + bContainsKey);

        // Shown for every message; clearNotification below removes it only in some cases.
        CVNotificationCenter.getInstance().showCheckingMessagesNotification();

        if (true == bContainsKey){
            screenOn();
        }

        int nSource = -1;

        // Example: an empty map makes isOldBackend true, so the SIP path runs;
        // {crypviser_source=SIP} also takes it; {crypviser_source=XMPP, aps=...} goes to the else
        // branch.
        if (true == isOldBackend(data) || (cvSource != null && cvSource.equals("SIP"))){
            nSource = 1;
            Timber.v("FCM from SIP source = " + cvSource);
            XMPPChatManager.getInstance().sipAuth();
        }else{
            nSource = 0;
            Timber.v("FCM from XMPP data = " + data);
            try {
                // aps must hold a JSON string with an alert field; a missing key or bad JSON
                // throws, is logged below and leaves initXMPP false. Example: aps = {"alert":"Hi"}
                // sets initXMPP true.
                JSONObject jsonObject = new JSONObject(data);
                String aps = jsonObject.getString("aps");
                Timber.i("aps = " + aps);
                JSONObject jsonAps = new JSONObject(aps);
                String alert = jsonAps.getString("alert");
                if (alert != null && !alert.isEmpty()){
                    initXMPP = true;
                }
                Timber.i("alert = " + alert);
            }catch (Exception ex){
                Timber.e(ex);
            }
        }

        if (true == initXMPP){
            Timber.i("initXMPP = " + initXMPP);
            // The forced-disconnect flag is cleared before reconnect(true) is called.
            XmppConnectionManager.getInstance().setForcedDisconnect(false);
            XmppConnectionManager.getInstance().reconnect(true);
            EventBus.getDefault().post(new Events.XmppAvailable(true));
        }else{
            Timber.i("initXMPP = " + initXMPP);
        }

        // Example: a SIP message gets cleared, as does an XMPP message without the source key,
        // while an XMPP message with the key keeps the notification.
        if (1 == nSource || (false == bContainsKey)){
            clearNotification();
        }

        Timber.d("onMessageReceived --");
    }

    private void startXMPPService(){
        Timber.d("startXMPPService ++");
        Timber.d("startXMPPService isBound = " + isBound);
        Intent intent = new Intent(getApplicationContext(), XmppService.class);
        // bindService returns false when the service cannot be bound; bindRequested then keeps its
        // earlier value.
        if (bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)){
            bindRequested = true;
        }

        Timber.d("startXMPPService --");
    }

    private void screenOn() {
        Timber.d("screenOn ++");
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // isInteractive exists from API 20; older devices fall back to isScreenOn.
        if (Build.VERSION.SDK_INT >= 20 ? !powerManager.isInteractive() : !powerManager.isScreenOn()) {
            Intent intent = new Intent(this, NotificationActivity.class);
            // NEW_TASK is required because the activity is started from a service context rather
            // than an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        Timber.d("screenOn --");
    }

    // remove my notification.
    private void clearNotification(){
        Timber.d("clearNotification ++");
        CVFirebaseMessagingService cvFirebaseMessagingService = this;
        // The cancel runs on a separate thread after about one second, so the checking
        // notification stays visible at least that long; an interrupt just ends the wait early.
        new Thread(() -> {

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {

            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(cvFirebaseMessagingService);
            notificationManager.cancel(CVConstants.NOTIFICATION_CHECK_MESSAGES_ID);
            Timber.d("clearNotification done");
        }).start();

        Timber.d("clearNotification ++");

    }

    /**
     * Only a null or empty payload counts as old backend; any non-empty map returns false.
     */
    private boolean isOldBackend(Map<String, String>  data){
        Timber.d("isOldBackend ++");
        boolean isOldBackend = false;

        if (data == null || true == data.isEmpty()){
            isOldBackend = true;
        }

        Timber.d("isOldBackend -- isOldBackend = " + isOldBackend);
        return isOldBackend;
    }

}
