/*
 * Turns app events into Android notifications for chat messages, contact invites, key updates,
 * wallet balance, calls and missed calls, and handles the taps and buttons on those notifications.
 * A single instance must be set up with init, which stores the context and the two activity
 * classes, creates the shared channels and registers the instance on the default EventBus so the
 * @Subscribe handlers start receiving events. Chat-style notifications are keyed by a user-name
 * tag plus an id kept in a static map, so repeated events for the same user replace one
 * notification; missed calls keep a per-user counter in a second static map. Call notifications
 * share one reusable builder and one fixed id that is rewritten as call-state events arrive. Their
 * Accept, Decline and Hang up buttons, like the missed-call tap and dismiss, are broadcasts aimed
 * at CVNotificationBroadcastReceiver, and onReceive acts on intents carrying the actions this
 * class defines.
 */
package com.mimero.crypviser.cvuicommon;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.blockchain.BCEvents;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.cvcore.sip.LinphoneApiCaller;
import com.mimero.crypviser.cvcore.sip.LinphoneManager;
import com.mimero.crypviser.cvcore.sip.LinphoneUtils;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppFCMPushHandler;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.SipCall;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.database.wrapper.DBSipCallUtils;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.model.NotificationModel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.linphone.core.Call;

import timber.log.Timber;

/**
 * Process-wide singleton; every handler reads mContext, the activity classes and
 * mNotificationManager, so all of them assume init has already run.
 */
public class CVNotificationCenter {

    /**
     * Request code shared by all call-button PendingIntents; they still stay distinct because
     * their intents carry different actions, and PendingIntent matching compares actions.
     */
    private static final int NOTIFICATION_ACTION_DECLINE = 5001;

    /**
     * Extra key telling the accept branch of onReceive whether to answer with video; it defaults
     * to false when absent.
     */
    private static final String CALL_IS_VIDEO = "CALL_IS_VIDEO";

    /**
     * Created on the first call notification and reused for every later call state, so settings
     * made once persist; actions are cleared before each rebuild.
     */
    private NotificationCompat.Builder mCallNotificationBuilder;


    /**
     * Broadcast action for onReceive to cancel one chat notification; the intent must carry the
     * user name in the "contact" extra.
     */
    public static final String ACTION_CLEAR_NOTIFICATION = "com.mimero.crypviser.cvuicommon.CVNotificationCenter.clear_notification";
    /**
     * Sent when a missed-call notification is tapped; the "userName" extra names the remote user.
     */
    private static final String ACTION_MISSED_CALL = "com.mimero.crypviser.cvuicommon.CVNotificationCenter.call_missed";
    /**
     * Sent when a missed-call notification is dismissed, so the user's counter is dropped.
     */
    private static final String ACTION_CLEAR_MISSED_CALL = "com.mimero.crypviser.cvuicommon.CVNotificationCenter.clear_missed_call";

    /**
     * Ids of the fixed channels made in createNotificationChannels(); per-contact message channels
     * get ids built from the contact's name and ringtone name instead.
     */
    private static final String NOTIFICATION_CHANNEL_ADD_CONTACT = "NOTIFICATION_CHANNEL_ADD_CONTACT";
    private static final String NOTIFICATION_CHANNEL_SILENT_MESSAGE = "NOTIFICATION_CHANNEL_SILENT_MESSAGE";
    private static final String NOTIFICATION_CHANNEL_CALL = "NOTIFICATION_CHANNEL_CALL";
    private static final String NOTIFICATION_CHANNEL_WALLET_BALANCE = "NOTIFICATION_CHANNEL_WALLET_BALANCE";
    private static final String NOTIFICATION_CHANNEL_PUSH = "NOTIFICATION_CHANNEL_PUSH";

    /**
     * Fixed id under tag "CVT", so each new balance notification replaces the previous one.
     */
    private static final int NOTIFICATION_BALANCE_ID = 966;
    /**
     * One id shared by incoming, outgoing and ongoing call notifications, so each state change
     * replaces the current one and a single cancel removes it.
     */
    private static final int NOTIFICATION_CALL_ID = 1066;

    /**
     * Button actions of the call notification, matched in onReceive.
     */
    private static final String NOTIFICATION_ACTION_ACCEPT_CALL = "com.mimero.crypviser.cvuicommon.CVNotificationCenter.NOTIFICATION_ACTION_ACCEPT_CALL";
    private static final String NOTIFICATION_ACTION_DECLINE_CALL = "com.mimero.crypviser.cvuicommon.CVNotificationCenter.NOTIFICATION_ACTION_DECLINE_CALL";

    /**
     * Kept so vibrateStop can cancel the repeating pattern started by vibrateStart; null until a
     * call has vibrated.
     */
    private Vibrator vibrator;
    private static CVNotificationCenter mInstance;


    private Context mContext;
    private Class<?> mRootActivityClassID;
    private Class<?> mCallActivityClassID;

    /**
     * Messages from this correspondent raise no notification; null means nothing is blocked.
     */
    private Contact mBlockContactListen;

    /**
     * Maps a user name, used as notification tag, to the id given on its first notification.
     * Entries are never removed here, so later notifications for the same name reuse the id and
     * replace the one on screen.
     */
    private static LinkedHashMap<String, Integer> notificationList = new LinkedHashMap<>();
    /**
     * Per remote user: the missed-call notification id, the running count and the request codes of
     * its tap and delete intents. An entry is removed when that notification is tapped or
     * dismissed.
     */
    private static HashMap<String, NotificationModel> missedCallNotificationList = new HashMap<>();
    /**
     * Passed to getNotificationBuilder to choose which buttons addNotificationActions adds and
     * whether a chronometer runs.
     */
    private static final int CALL_TYPE_INCOMING = 1;
    private static final int CALL_TYPE_OUTGOING = 2;
    private static final int CALL_TYPE_ONGOING = 3;

    private MediaPlayer ringtone;
    private NotificationManagerCompat mNotificationManager;
    /**
     * Android vibration pattern in off/on pairs: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate
     * 300 ms, played once.
     */
    private long[] vibrate = new long[]{0, 100, 200, 300};
    /**
     * Set through setCallsFragmentVisible; while true, on(MissedCallEvent) shows no notification.
     */
    private boolean isCallsFragmentVisible;

    private CVNotificationCenter() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first callers get the same instance.
     */
    public static synchronized CVNotificationCenter getInstance() {

        if (mInstance == null) {
            mInstance = new CVNotificationCenter();
        }
        return mInstance;
    }

    /**
     * Must run once before events arrive, because every handler depends on the context and the
     * manager stored here.
     */
    public void init(Context context, Class<?> rootActivityClassID, Class<?> callActivityClassID) {
        mContext = context;
        mRootActivityClassID = rootActivityClassID;
        mCallActivityClassID = callActivityClassID;
        createNotificationChannels();
        EventBus.getDefault().register(this);

        mNotificationManager = NotificationManagerCompat.from(mContext);
    }

    /**
     * Stores the contact whose chat should not raise message notifications; passing null lifts the
     * block.
     */
    public void blockNotification(Contact aContact) {
        mBlockContactListen = aContact;
    }

    public void setCallsFragmentVisible(boolean isVisible) {
        isCallsFragmentVisible = isVisible;
    }

    /**
     * Dispatches broadcasts from notification taps and buttons. An action rejected by
     * Utils.isString is logged and dropped, and an action matching no case does nothing.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!Utils.isString(action)) {
            Timber.e("Invalid action...");
            return;
        }

        switch (action) {
            case ACTION_CLEAR_NOTIFICATION:
                clearNotification(intent);
                break;
            case ACTION_MISSED_CALL: {
                callLogsFragment(intent);
            }
            break;
            case ACTION_CLEAR_MISSED_CALL: {
                // Clear Missed call notification from memory
                String userName = intent.getStringExtra("userName");
                // Removing the entry resets this user's count, so the next missed call gets a new
                // id and starts again at 1.
                missedCallNotificationList.remove(userName);
            }
            break;
            case NOTIFICATION_ACTION_ACCEPT_CALL: {

                // The bandwidth and video flags decide how Linphone answers the call.
                boolean bIsLowBandwidth = !LinphoneUtils
                        .isHighBandwidthConnection(mContext.getApplicationContext());

                boolean bIsVideoCall = intent.getBooleanExtra(CALL_IS_VIDEO, false);

                Contact contact = (Contact) intent
                        .getSerializableExtra(ContactHelper.INTENT_CONTACT_OBJECT);
                // Answering is asynchronous: on success the call screen opens, on failure every
                // call is terminated and the call notification and vibration are cleared.
                LinphoneManager.getInstance(context).acceptCall(new LinphoneApiCaller.ILinphoneApiCallback() {
                    @Override
                    public void onResult(boolean isSuccess, Object data) {
                        if (isSuccess) {
                            // Posting to the main looper keeps the activity start on the UI
                            // thread, whichever thread delivers the callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent i = new Intent(context, mCallActivityClassID);
                                    i.putExtra("state", "audio");
                                    i.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
                                    // addNextIntentWithParentStack puts the call activity's
                                    // declared parents beneath it, so back navigation from the
                                    // call screen stays inside the app.
                                    TaskStackBuilder.create(mContext)
                                            .addNextIntentWithParentStack(i)
                                            .startActivities();
                                }
                            });
                        } else {
                            XMPPChatManager.getInstance().getLinPhoneManager().terminateAllCalls();
                            cleanupOnCallEnd();
                        }
                    }

                }, bIsLowBandwidth, bIsVideoCall);
            }
            break;
            // Decline and Hang up both end all calls, not only the ringing one, then clear the
            // call notification and stop vibration.
            case NOTIFICATION_ACTION_DECLINE_CALL:
                XMPPChatManager.getInstance().getLinPhoneManager().terminateAllCalls();
                cleanupOnCallEnd();
                break;
        }
    }

    private void clearMissedCallNotifications() {
        if (missedCallNotificationList != null) {
            for (Map.Entry<String, NotificationModel> entry : missedCallNotificationList.entrySet()) {
                String id = entry.getKey();
                NotificationModel notificationModel = missedCallNotificationList.get(id);
                CVNotificationCenter.this.mNotificationManager.cancel(notificationModel.getNotificationId());
                Timber.v("Clearing notification id " + notificationModel.getNotificationId());
            }
            missedCallNotificationList.clear();
        }
    }

    @Subscribe
    public void on(DBMessageUtils.MessageInsertEvent event) {
        Timber.d("MessageInsertEvent");
        Contact contact = DBContactUtils.getContactById(event.message.getCorespondentId());
        if (event.message.isMine()) {
            return; // Do not show notification for message which user is sending
        }
        if (event.message.getMediaType().equals(structMessageProto.typeMessage.CALL.toInt())) {
            return; // Do not show notification for call
        }
        if (mBlockContactListen != null) {
            if (event.message.getCorespondentId().equals(mBlockContactListen.getId())) {
                // Do not show notification while the chat with this contact is open
                Timber.d("MessageInsertEvent notification blocked");
                return;
            }
        }
        DBContactUtils.increaseUnreadCount(event.message.getCorespondentId());

        String title = mContext.getResources().getString(com.mimero.crypviser.cvcore.R.string.message);
        String by = mContext.getResources().getString(com.mimero.crypviser.cvcore.R.string.by);

        // intent_type 1 with the contact id and object asks the root activity to open that chat;
        // CLEAR_TOP drops activities above an existing root instance.
        Intent intent1 = new Intent(mContext, mRootActivityClassID);
        intent1.putExtra(ContactHelper.INTENT_CONTACT, event.message.getCorespondentId());
        intent1.putExtra("intent_type", 1);
        intent1.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder builder;
        // A request code from the low 32 bits of the clock makes each message's PendingIntent
        // distinct, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier message's
        // intent.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        MessageWrapper messageWrapper = new MessageWrapper(event.message);
        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_layout);
        // Expects the correspondent address to contain '@'; the shown name is the text before the
        // first one, e.g. "user1@host" gives "user1".
        int firstIndexOfUser = event.message.getCorespondentCrypviserUser().indexOf("@");
        String userNameFromId = event.message.getCorespondentCrypviserUser().substring(0, firstIndexOfUser);

        contentView.setTextViewText(R.id.mTvName, title + " " + by + " " + userNameFromId);
        setRemoveViews(messageWrapper, contentView);

        // Silent contacts use the shared soundless channel; others get a channel of their own that
        // carries their ringtone.
        if (contact.isSilent()) {
            builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_SILENT_MESSAGE)
                    .setTicker(title + " " + by + " " + userNameFromId)
                    .setContentTitle(title + " " + by + " " + userNameFromId)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pIntent)
                    .setCustomContentView(contentView);
        } else {
            // A contact with no ringtone name gets the default from Utils.defaultRingtone, whose
            // element 0 is used as the sound URI and element 1 as the name that goes into the
            // channel id below.
            if (contact.getMessageRingtoneName() == null) {
                String[] ringtone = Utils.defaultRingtone(mContext, contact.getId());
                contact.setMessageRingtone(ringtone[0]);
                contact.setMessageRingtoneName(ringtone[1]);
            }
            // On Android O and later the channel must exist before a notification names it; this
            // id matches the one built in createNotificationChannels(Contact).
            createNotificationChannels(contact);
            // setSound and setVibrate only take effect below Android O; from O on, the channel's
            // sound and vibration apply.
            builder = new NotificationCompat.Builder(mContext, contact.getCryptViserFullName() + "/" + contact.getMessageRingtoneName())
                    .setTicker(title + " " + by + " " + userNameFromId)
                    .setContentTitle(title + " " + by + " " + userNameFromId)
                    .setWhen(System.currentTimeMillis())
                    .setVibrate(vibrate)
                    .setSound(Uri.parse(contact.getMessageRingtone()))
                    .setAutoCancel(true)
                    .setCustomContentView(contentView)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pIntent);
        }

        // Tag is the contact's user name and the id is reused per name, so a new message replaces
        // that contact's previous notification instead of stacking.
        insertNotificationInList(contact.getCryptViserUserName());
        mNotificationManager.notify(contact.getCryptViserUserName(), notificationList.get(contact.getCryptViserUserName()), builder.build());

        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            Timber.v("showMessagePopupIfRequired isInteractive : " + pm.isInteractive());
            // isInteractive is false when the device is not ready for user interaction, as with
            // the screen off.
            if (!pm.isInteractive()) {
                // Start a timer to disconnect the XMPP connection
                XmppFCMPushHandler.getInstance().startTimerXmppDisconnect();
            }
        }
    }

    @Subscribe
    public void on(Events.XMPPChatInviteReceived event) {
        Intent intent1 = new Intent(mContext, mRootActivityClassID);
        intent1.putExtra("intent_type", 2);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        String title = mContext.getResources().getString(com.mimero.crypviser.cvcore.R.string.invite_to_chat);
        String text = mContext.getResources().getString(com.mimero.crypviser.cvcore.R.string.invite_to_chat_context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ADD_CONTACT)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(event.contactLogin + " " + text)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent)
                .setVibrate(vibrate)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);
        insertNotificationInList(event.contactLogin);
        mNotificationManager.notify(event.contactLogin, notificationList.get(event.contactLogin), builder.build());
    }

    @Subscribe
    public void on(Events.XMPPChatInviteAdded event) {
        Intent intent1 = new Intent(mContext, mRootActivityClassID);
        intent1.putExtra(ContactHelper.INTENT_CONTACT, event.contactId);
        intent1.putExtra("intent_type", 1);
        Contact contact = DBContactUtils.getContactById(event.contactId);
        intent1.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        String title = mContext.getResources().getString(R.string.abc_added_new_contact);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ADD_CONTACT)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(event.contactLogin)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent)
                .setVibrate(vibrate)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);
        insertNotificationInList(contact.getCryptViserUserName());
        mNotificationManager.notify(contact.getCryptViserUserName(), notificationList.get(contact.getCryptViserUserName()), builder.build());
    }

    @Subscribe
    public void on(Events.XMPPChatKeyUpdated event) {
        Intent intent1 = new Intent(mContext, mRootActivityClassID);
        intent1.putExtra(ContactHelper.INTENT_CONTACT, event.contactId);
        intent1.putExtra("intent_type", 1);
        Contact contact = DBContactUtils.getContactById(event.contactId);
        intent1.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        String title = mContext.getResources().getString(R.string.abc_key_updated);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ADD_CONTACT)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(event.contactLogin)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent)
                .setVibrate(vibrate)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);
        insertNotificationInList(contact.getCryptViserUserName());
        mNotificationManager.notify(contact.getCryptViserUserName(), notificationList.get(contact.getCryptViserUserName()), builder.build());
    }

    @Subscribe
    public void on(Events.XMPPChatInviteAccepted event) {
        String title = mContext.getResources().getString(R.string.invite_to_chat_approved);
        String userLogin = ABCProtocol.getUser(event.contactLogin);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ADD_CONTACT)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(userLogin)
                .setWhen(System.currentTimeMillis())
                .setVibrate(vibrate)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);
        insertNotificationInList(userLogin);
        mNotificationManager.notify(userLogin, notificationList.get(userLogin), builder.build());
    }

    @Subscribe
    public void on(Events.XMPPChatInviteDeclined event) {
        String title = mContext.getResources().getString(R.string.invite_to_chat_declined);
        String userLogin = ABCProtocol.getUser(event.contactLogin);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_ADD_CONTACT)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(userLogin)
                .setWhen(System.currentTimeMillis())
                .setVibrate(vibrate)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);
        insertNotificationInList(userLogin);
        mNotificationManager.notify(userLogin, notificationList.get(userLogin), builder.build());
    }

    @Subscribe
    public void on(BCEvents.BalanceReceivedEvent event) {
        Intent intent1 = new Intent(mContext, mRootActivityClassID);
        intent1.putExtra("intent_type", 3);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);

        String title = mContext.getResources().getString(R.string.balance_received);
        String text = mContext.getResources().getString(R.string.balance_received_message);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_WALLET_BALANCE)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent)
                .setVibrate(vibrate)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher);
        mNotificationManager.notify("CVT", NOTIFICATION_BALANCE_ID, builder.build());
    }

    @Subscribe
    public void on(Events.MissedCallEvent missedCallEvent) {
        DBSipCallUtils.getAllUnreadMissedCallsCount();
        if (!isCallsFragmentVisible) {
            showMissedCallNotification(missedCallEvent.sipCall);
        }
    }

    @Subscribe
    public void on(Events.ClearChatNotificationEvent event) {
        clearNotification(event.crypviserUserName);
    }

    @Subscribe
    public void on(Events.IncomingCallEvent event) {
        Timber.v("Caught event IncomingCallEvent...");
        if (mContext != null) {
            Intent intent = new Intent(mContext, mCallActivityClassID);
            intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, event.contact);
            intent.putExtra("state", "incoming");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } else {
            Timber.e("No context set...it is null");
        }
    }

    @Subscribe
    public void on(Events.CallStateEvent callStateEvent) {
        Call.State aState = callStateEvent.callState;
        if (Call.State.IncomingReceived == aState) {
            vibrateStart();
            showIncomingCallNotification(callStateEvent.contact,
                    callStateEvent.remoteUserName, callStateEvent.bIsVideoCall);

        } else if (Call.State.OutgoingInit == aState) {
            showOutgoingCallNotification(callStateEvent.contact,
                    callStateEvent.remoteUserName, callStateEvent.bIsVideoCall);

        } else if (Call.State.StreamsRunning == aState) {
            vibrateStop();
            showOnGoingCallNotification(callStateEvent.contact,
                    callStateEvent.remoteUserName, callStateEvent.bIsVideoCall);
        } else if (Call.State.Released == aState) {
            vibrateStop();
            clearNotification(NOTIFICATION_CALL_ID);

            // Un initialize linphone manager here
            XMPPChatManager.getInstance().uninitializeLinPhoneManager();
        }
    }

    /**
     * Same clean-up as the Released branch but without uninitializing Linphone; used after a
     * failed accept and on decline.
     */
    public void cleanupOnCallEnd() {
        vibrateStop();
        clearNotification(NOTIFICATION_CALL_ID);
    }

    /**
     * Vibrates only when the ringer is in normal or vibrate mode, so silent mode stays still;
     * without an audio manager it returns before touching the vibrator.
     */
    private void vibrateStart() {
        AudioManager audioManager = XMPPChatManager.getInstance().getLinPhoneManager().getAudioManager();
        if (audioManager == null) {
            Timber.e("audioManager == null");
            return;
        }
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        try {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || audioManager
                    .getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                if (vibrator != null) {
                    // Pattern {0, 1000, 1000} with repeat index 1: start at once, then loop from
                    // index 1, giving 1 s on and 1 s off until vibrateStop cancels it.
                    vibrator.vibrate(new long[]{0, 1000, 1000}, 1);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    private void vibrateStop() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Each of the three show methods posts untagged under the shared call id, replacing whatever
     * call state was on screen.
     */
    private void showOutgoingCallNotification(Contact contact, String userName, boolean bIsVideoCall) {

        NotificationCompat.Builder builder = getNotificationBuilder(contact, userName,
                bIsVideoCall, R.string.outgoing, CALL_TYPE_OUTGOING);

        NotificationManagerCompat.from(mContext).notify(NOTIFICATION_CALL_ID, builder.build());
    }

    private void showIncomingCallNotification(Contact contact, String userName, boolean bIsVideoCall) {

        NotificationCompat.Builder builder = getNotificationBuilder(contact, userName,
                bIsVideoCall, R.string.incoming, CALL_TYPE_INCOMING);

        NotificationManagerCompat.from(mContext).notify(NOTIFICATION_CALL_ID, builder.build());
    }

    private void showOnGoingCallNotification(Contact contact, String userName, boolean bIsVideoCall) {

        NotificationCompat.Builder builder = getNotificationBuilder(contact, userName,
                bIsVideoCall, R.string.ongoing, CALL_TYPE_ONGOING);

        NotificationManagerCompat.from(mContext).notify(NOTIFICATION_CALL_ID, builder.build());
    }

    /**
     * Updates and returns the shared builder rather than a new one, so callers must build right
     * away, because the next state change rewrites it.
     */
    private NotificationCompat.Builder getNotificationBuilder(Contact contact, String userName,
                                                              boolean bIsVideoCall, int callStateTextRes,
                                                              int callType) {

        if (mCallNotificationBuilder == null) {

            mCallNotificationBuilder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_CALL);

            // Ongoing keeps the notification from being swiped away; OnlyAlertOnce stops later
            // updates under the same id from alerting again.
            mCallNotificationBuilder
                    .setSmallIcon(R.drawable.call_white)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOnlyAlertOnce(true)
                    .setOngoing(true);
        }

        // The tap intent opens the call activity with state "incoming" for every call type.
        Intent intent = new Intent(mContext, mCallActivityClassID);
        intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
        intent.putExtra("state", "incoming");
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Intent settingsIntent = new Intent(mContext, mRootActivityClassID);
        settingsIntent.setAction(Intent.ACTION_MAIN);
        settingsIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The root activity sits under the call activity in the synthetic back stack, so leaving
        // the call screen returns to the app's launcher activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);

        stackBuilder.addNextIntent(settingsIntent);
        stackBuilder.addNextIntent(intent);

        // A fixed request code with UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // contact extra on each state.
        PendingIntent pendingIntentForAnswering = stackBuilder.getPendingIntent(NOTIFICATION_CALL_ID,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Set Notification Content Text
        String callStateString = mContext.getString(callStateTextRes);
        // E.g. an outgoing video call gives the outgoing string and the video-call string joined
        // by a space.
        String contentText = (bIsVideoCall) ? mContext.getString(R.string.video_call)
                : mContext.getString(R.string.voice_call);

        String contentBody = callStateString + " " + contentText;

        addNotificationActions(callType, contact, bIsVideoCall);

        // Only the ongoing state resets the time to now and shows a chronometer counting from it;
        // the other states turn the chronometer off.
        if (CALL_TYPE_ONGOING == callType) {
            mCallNotificationBuilder
                    .setWhen(System.currentTimeMillis())
                    .setUsesChronometer(true);
        } else {
            mCallNotificationBuilder
                    .setUsesChronometer(false);
        }

        mCallNotificationBuilder
                .setContentTitle(userName)
                .setContentText(contentBody)
                .setContentIntent(pendingIntentForAnswering);

        return mCallNotificationBuilder;
    }

    /**
     * mActions is the builder's public action list; clearing it stops buttons from an earlier
     * state piling up on the reused builder.
     */
    private void addNotificationActions(int callType, Contact contact, boolean bIsVideoCall) {
        // Reset Actions first
        mCallNotificationBuilder.mActions.clear();

        if (CALL_TYPE_INCOMING == callType) {
            Intent acceptCallIntent = new Intent(mContext, CVNotificationBroadcastReceiver.class);
            acceptCallIntent.setAction(NOTIFICATION_ACTION_ACCEPT_CALL);

            Intent declineCallIntent = new Intent(mContext, CVNotificationBroadcastReceiver.class);
            declineCallIntent.setAction(NOTIFICATION_ACTION_DECLINE_CALL);

            // Only the accept intent carries the contact and video flag; decline and hang up need
            // no extras since they end all calls.
            acceptCallIntent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
            acceptCallIntent.putExtra(CALL_IS_VIDEO, bIsVideoCall);

            PendingIntent acceptCallPendingIntent = PendingIntent.getBroadcast(mContext,
                    NOTIFICATION_ACTION_DECLINE, acceptCallIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            PendingIntent declineCallPendingIntent = PendingIntent.getBroadcast(mContext,
                    NOTIFICATION_ACTION_DECLINE, declineCallIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mCallNotificationBuilder
                    // Accept Call
                    .addAction(R.drawable.call, "Accept", acceptCallPendingIntent)
                    // Decline Call
                    .addAction(R.drawable.call, "Decline", declineCallPendingIntent);
        } else if (CALL_TYPE_OUTGOING == callType) {
            // Outgoing and ongoing calls both show a single Hang up button that sends the decline
            // action.
            Intent hangUpCallIntent = new Intent(mContext, CVNotificationBroadcastReceiver.class);
            hangUpCallIntent.setAction(NOTIFICATION_ACTION_DECLINE_CALL);

            PendingIntent hangUpCallPendingIntent = PendingIntent.getBroadcast(mContext,
                    NOTIFICATION_ACTION_DECLINE, hangUpCallIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mCallNotificationBuilder
                    // End Call
                    .addAction(R.drawable.call, "Hang up", hangUpCallPendingIntent);
        } else if (CALL_TYPE_ONGOING == callType) {
            Intent hangUpCallIntent = new Intent(mContext, CVNotificationBroadcastReceiver.class);
            hangUpCallIntent.setAction(NOTIFICATION_ACTION_DECLINE_CALL);

            PendingIntent hangUpCallPendingIntent = PendingIntent.getBroadcast(mContext,
                    NOTIFICATION_ACTION_DECLINE, hangUpCallIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mCallNotificationBuilder
                    // End Call
                    .addAction(R.drawable.call, "Hang up", hangUpCallPendingIntent);
        }
    }

    /**
     * Cancels an untagged notification, which is how call notifications are posted.
     */
    private void clearNotification(int notificationId) {
        NotificationManagerCompat.from(mContext).cancel(notificationId);
    }

    /**
     * Channels exist only on Android O and later; earlier versions skip this and use each
     * notification's own sound and vibration. Creating a channel that already exists does not
     * change its sound, so the sound settings here apply only at first creation.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);

            NotificationChannel messageChannel;

            messageChannel = new NotificationChannel(NOTIFICATION_CHANNEL_SILENT_MESSAGE, "MessageWrapper", NotificationManager.IMPORTANCE_DEFAULT);
            messageChannel.setDescription("Chat silent messages sent to me");
            // setSound(null, null) makes these channels soundless.
            messageChannel.setSound(null, null);

            NotificationChannel callChannel;

            callChannel = new NotificationChannel(NOTIFICATION_CHANNEL_CALL, "Calls", NotificationManager.IMPORTANCE_DEFAULT);
            callChannel.setDescription("Calls made to me");
            callChannel.setSound(null, null);

            NotificationChannel addContactChannel;

            addContactChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ADD_CONTACT, "AddContact", NotificationManager.IMPORTANCE_DEFAULT);
            addContactChannel.setDescription("Add contact");
            addContactChannel.enableVibration(true);
            // Importance is raised to high before the channel is registered, so the channel is
            // created as high.
            addContactChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);

            NotificationChannel walletBalanceChannel;

            walletBalanceChannel = new NotificationChannel(NOTIFICATION_CHANNEL_WALLET_BALANCE, "Balance", NotificationManager.IMPORTANCE_DEFAULT);
            walletBalanceChannel.setDescription("Balance received");
            walletBalanceChannel.enableVibration(true);
            walletBalanceChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);

            NotificationChannel checkMessagesChannel;

            checkMessagesChannel = new NotificationChannel(NOTIFICATION_CHANNEL_PUSH, "Check Messages", NotificationManager.IMPORTANCE_DEFAULT);
            checkMessagesChannel.setDescription("Checking for new messages");
            checkMessagesChannel.enableVibration(false);
            checkMessagesChannel.setSound(null, null);
            // Low importance: the checking-messages notification appears without sound.
            checkMessagesChannel.setImportance(NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(messageChannel);
            notificationManager.createNotificationChannel(callChannel);
            notificationManager.createNotificationChannel(addContactChannel);
            notificationManager.createNotificationChannel(walletBalanceChannel);
            notificationManager.createNotificationChannel(checkMessagesChannel);
        }
    }


    /**
     * Registers a high-importance channel whose sound is the contact's ringtone. The id joins full
     * name and ringtone name, e.g. "Name/Chime", so choosing another ringtone yields a new id and
     * therefore a new channel, since the app cannot change an existing channel's sound.
     */
    private void createNotificationChannels(Contact contact) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);

            NotificationChannel messageChannel;

            String channelId = contact.getCryptViserFullName() + "/" + contact.getMessageRingtoneName();
            String channelName = contact.getCryptViserFullName();
            int firstnotification_channelText = 0;
            List<NotificationChannel> channelList = notificationManager.getNotificationChannels();
            // Walks all registered channels: on the second one named "MessageWrapper" it deletes
            // the channel at that index, and it stops at the first channel named after this
            // contact whose id differs from the current one.
            if ((channelList.size() != 0)) {
                for (int i = 0; i < channelList.size(); i++) {
                    if (channelList.get(i).getName().toString().equals("MessageWrapper")) {
                        firstnotification_channelText++;
                        if (firstnotification_channelText == 2) {
                            notificationManager.deleteNotificationChannel(notificationManager.getNotificationChannels().get(i).getId());
                        }
                    }

                    // Drop this contact's old channel when its ringtone changed
                    if (channelList.get(i).getName().toString().equals(channelName)
                            && !channelId.equals(notificationManager.getNotificationChannels().get(i).getId())) {
                        notificationManager.deleteNotificationChannel(notificationManager.getNotificationChannels().get(i).getId());
                        break;
                    }
                }
            }

            // If a channel with this id already exists, the call leaves its sound as it is.
            messageChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            messageChannel.setDescription("Message Received Ringtone");
            messageChannel.enableVibration(true);
            messageChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            messageChannel.setSound(Uri.parse(contact.getMessageRingtone()), null);
            notificationManager.createNotificationChannel(messageChannel);
        }
    }

    /**
     * Fills time, text and icon of the custom layout. A locked chat shows only a lock text, hiding
     * the content; otherwise media types get a label and icon, and any other type shows the
     * message text with the icon hidden. Lock takes priority over type.
     */
    private void setRemoveViews(MessageWrapper messageWrapper, RemoteViews contentView) {
        contentView.setTextViewText(R.id.mTvTime, Utils.getCurrentTime());
        contentView.setViewVisibility(R.id.mIvIcon, View.VISIBLE);
        Timber.e("messageType: " + messageWrapper.getMessageType());

        boolean isLocked = false;

        Contact oContact = messageWrapper.getContact();
        if (oContact != null) {
            isLocked = oContact.isLockingChat();
        }

        if (isLocked) {
            contentView.setTextViewText(R.id.mTvTextDetail, getText(R.string.noty_locked_msg));
            contentView.setImageViewResource(R.id.mIvIcon, R.drawable.tiny_lock);

        } else if (messageWrapper.getMessageType() == structMessageProto.typeMessage.IMAGE.toInt()) {
            contentView.setTextViewText(R.id.mTvTextDetail, getText(R.string.image));
            contentView.setImageViewResource(R.id.mIvIcon, R.drawable.tiny_img);
        } else if (messageWrapper.getMessageType() == structMessageProto.typeMessage.VIDEO.toInt()) {
            contentView.setTextViewText(R.id.mTvTextDetail, getText(R.string.video));
            contentView.setImageViewResource(R.id.mIvIcon, R.drawable.tiny_video);
        } else if (messageWrapper.getMessageType() == structMessageProto.typeMessage.AUDIO.toInt()) {
            contentView.setTextViewText(R.id.mTvTextDetail, getText(R.string.voice));
            contentView.setImageViewResource(R.id.mIvIcon, R.drawable.tiny_voice);
        } else if (messageWrapper.getMessageType() == structMessageProto.typeMessage.LOCATION.toInt()) {
            contentView.setTextViewText(R.id.mTvTextDetail, getText(R.string.location));
            contentView.setImageViewResource(R.id.mIvIcon, R.drawable.tiny_geo);
        } else if (messageWrapper.getMessageType() == structMessageProto.typeMessage.DATAFILE.toInt()) {
            contentView.setTextViewText(R.id.mTvTextDetail, getText(R.string.file));
            contentView.setImageViewResource(R.id.mIvIcon, R.drawable.data_m);
        } else if (messageWrapper.getMessageType() == structMessageProto.typeMessage.IMAGEGIF.toInt()) {
            contentView.setTextViewText(R.id.mTvTextDetail, getText(R.string.gif));
            contentView.setImageViewResource(R.id.mIvIcon, R.drawable.tiny_img);
        } else {
            contentView.setViewVisibility(R.id.mIvIcon, View.GONE);
            contentView.setTextViewText(R.id.mTvTextDetail, messageWrapper.getText());
        }
    }

    /**
     * Assigns an id only on a name's first use and leaves it afterwards, so notify with the stored
     * id replaces the earlier notification. Ids come from truncated clock millis; two names first
     * seen in the same millisecond share an id but still differ by tag.
     */
    private void insertNotificationInList(String id) {
        if (notificationList == null) {
            notificationList = new LinkedHashMap<>();
        }
        if (!notificationList.containsKey(id)) {
            int notificationId = (int) System.currentTimeMillis();
            notificationList.put(id, notificationId);
        }
    }

    /**
     * Reads the user name from the "contact" extra and cancels its tagged notification; names
     * never notified are ignored. The map entry stays, so a later notification reuses the same id.
     */
    private void clearNotification(Intent intent) {
        if (intent != null && intent.hasExtra("contact")) {

            String contactCryptViserUserName = intent.getStringExtra("contact");
            if (notificationList.containsKey(contactCryptViserUserName)) {
                int notificationId = notificationList.get(contactCryptViserUserName);
                mNotificationManager.cancel(contactCryptViserUserName, notificationId);
            }
        }
    }

    /**
     * Event-driven variant of the intent-based clear, taking the user name directly.
     */
    private void clearNotification(String contactCryptViserUserName) {
        if (notificationList.containsKey(contactCryptViserUserName)) {
            int notificationId = notificationList.get(contactCryptViserUserName);
            mNotificationManager.cancel(contactCryptViserUserName, notificationId);
        }
    }

    /**
     * Runs on the single-thread executor so the database lookup stays off the caller's thread.
     * When the user name maps to a stored contact it drops that user's missed-call entry,
     * resetting the count, and opens the root activity with intent_type 5; NEW_TASK is needed as
     * mContext may not be an Activity.
     */
    private void callLogsFragment(Intent intent) {
        if (intent != null && intent.hasExtra("userName")) {

            SingleThreadExecutor.getInstance().submit(new Runnable() {
                @Override
                public void run() {
                    String userName = intent.getStringExtra("userName");
                    Contact contact = DBContactUtils.getContactByAccountName(userName);
                    if (contact != null) {
                        missedCallNotificationList.remove(userName);
                        Intent intent1 = new Intent(mContext, mRootActivityClassID);
                        intent1.putExtra("intent_type", 5);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent1);
                    }
                }
            });
        }
    }

    /**
     * Shows one notification per remote user and counts repeats: each missed call from the same
     * user raises the count and reposts under tag "as" with the same id, e.g. a third call reads
     * "<missed call> (3)".
     */
    private void showMissedCallNotification(SipCall sipCall) {

        long[] vibrate = new long[]{0, 100, 200, 300};
        String title = mContext.getResources().getString(R.string.missedUn);
        String text = mContext.getResources().getString(R.string.missed_call);
        String by = mContext.getResources().getString(com.mimero.crypviser.cvcore.R.string.by);

        String remoteUserName;
        String phoneNumber;
        // For outgoing calls the other party is the callee, otherwise the caller; the number plus
        // the XMPP domain forms the map key, e.g. "1234" gives "1234@" followed by the domain.
        if (sipCall.getCallType() == CVConstants.SipCallType.CallTypeOutgoing.getValue()) {
            remoteUserName = sipCall.getCallTo() + "@" + BuildConfig.XMPP_Domain;
            phoneNumber = sipCall.getCallTo();
        } else {
            remoteUserName = sipCall.getCallFrom() + "@" + BuildConfig.XMPP_Domain;
            phoneNumber = sipCall.getCallFrom();
        }

        RemoteViews contentView = new RemoteViews(mContext.getPackageName(), R.layout.notification_layout);

        Intent intent1 = new Intent(mContext, CVNotificationBroadcastReceiver.class);
        intent1.setAction(ACTION_MISSED_CALL);
        intent1.putExtra("userName", remoteUserName);
        // For a known user the stored request codes are reused so FLAG_UPDATE_CURRENT refreshes
        // the same PendingIntents; a new user gets clock-based codes. Tap and delete intents
        // differ by action, so equal codes still yield separate PendingIntents.
        int callBackIntentID = getCallBackIntentID(remoteUserName);
        PendingIntent pIntent = PendingIntent.getBroadcast(mContext, callBackIntentID, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent2 = new Intent(mContext, CVNotificationBroadcastReceiver.class);
        intent2.setAction(ACTION_CLEAR_MISSED_CALL);
        intent2.putExtra("userName", remoteUserName);
        int callClearIntentID = getCallClearIntentID(remoteUserName);
        PendingIntent pIntent2 = PendingIntent.getBroadcast(mContext, callClearIntentID, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        // Must run before the count is read below: it creates the entry with count 1 or increments
        // an existing one, so the lookups after it find an entry.
        insertMissedCallNotificationInList(remoteUserName, callBackIntentID, callClearIntentID);

        text = text + " (" + missedCallNotificationList.get(remoteUserName).getNotificationCount() + ")";

        contentView.setTextViewText(R.id.mTvName, phoneNumber);
        setRemoveViews(text, contentView);
        // The delete intent fires when the user dismisses the notification and removes the entry,
        // so the next missed call starts again at 1.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_CALL)
                .setTicker(title + " " + by + " " + ABCProtocol.getUser(remoteUserName))
                .setContentTitle(title + " " + by + " " + ABCProtocol.getUser(remoteUserName))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pIntent)
                .setVibrate(vibrate)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setDeleteIntent(pIntent2)
                .setCustomContentView(contentView)
                .setSmallIcon(R.drawable.ic_launcher);
        NotificationManagerCompat.from(mContext).notify("as", missedCallNotificationList.get(remoteUserName).getNotificationId(), builder.build());
    }

    /**
     * Missed-call variant: fixed missed-call icon, the given text and the current time.
     */
    private void setRemoveViews(String string, RemoteViews contentView) {
        contentView.setTextViewText(R.id.mTvTime, Utils.getCurrentTime());
        contentView.setTextViewText(R.id.mTvTextDetail, string);
        contentView.setImageViewResource(R.id.mIvIcon, R.drawable.call_missed_list);
    }

    /**
     * Returns the stored request code for a known user or a fresh clock-based one; called before
     * insertMissedCallNotificationInList, so a new entry stores the code just used.
     */
    private int getCallBackIntentID(String id) {
        NotificationModel notificationModel = missedCallNotificationList.get(id);
        if (notificationModel != null) {
            return notificationModel.getCallBackIntentID();
        } else {
            return (int) System.currentTimeMillis();
        }
    }

    private int getCallClearIntentID(String id) {
        NotificationModel notificationModel = missedCallNotificationList.get(id);
        if (notificationModel != null) {
            return notificationModel.getCallClearIntentID();
        } else {
            return (int) System.currentTimeMillis();
        }
    }

    /**
     * New users start at count 1 with a clock-based notification id; existing users keep their ids
     * and only the count grows.
     */
    private void insertMissedCallNotificationInList(String id, int callBackIntentId, int callClearIntentID) {
        if (missedCallNotificationList == null) {
            missedCallNotificationList = new HashMap<>();
        }
        if (!missedCallNotificationList.containsKey(id)) {
            int notificationId = (int) System.currentTimeMillis();
            NotificationModel notificationModel = new NotificationModel();
            notificationModel.setNotificationCount(1);
            notificationModel.setNotificationId(notificationId);
            notificationModel.setCallBackIntentID(callBackIntentId);
            notificationModel.setCallClearIntentID(callClearIntentID);
            missedCallNotificationList.put(id, notificationModel);
        } else {
            NotificationModel notificationModel = missedCallNotificationList.get(id);
            int notificationCount = notificationModel.getNotificationCount() + 1;
            notificationModel.setNotificationCount(notificationCount);
            missedCallNotificationList.get(id).setNotificationCount(notificationCount);
        }
    }

    private String getText(int id) {
        return mContext.getResources().getString(id);
    }

    /**
     * Posted on the low-importance push channel under a fixed id from CVConstants, so repeated
     * calls replace it; FLAG_ONE_SHOT lets the tap intent fire only once. Title and text come from
     * the same string.
     */
    public void showCheckingMessagesNotification() {
        Intent intent1 = new Intent(mContext, mRootActivityClassID);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.putExtra("intent_type", 6);

        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent1, PendingIntent.FLAG_ONE_SHOT);
        String title = getText(R.string.checking_new_messages);
        String text = getText(R.string.checking_new_messages);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_PUSH)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pIntent);
        mNotificationManager.notify(CVConstants.NOTIFICATION_CHECK_MESSAGES_ID, builder.build());
    }

    /**
     * The title is expiryString and the expanded body is diffDay through BigTextStyle; no
     * collapsed content text is set. A fixed id replaces any earlier one, and a tap opens the root
     * with intent_type 7.
     */
    public void showExpiredAccountNotification(String diffDay, String expiryString) {
        Intent intent1 = new Intent(mContext, mRootActivityClassID);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.putExtra("intent_type", 7);

        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent1, PendingIntent.FLAG_CANCEL_CURRENT);
        String title = expiryString;
        String text = diffDay;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NOTIFICATION_CHANNEL_PUSH)
                .setTicker(title)
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text));
        mNotificationManager.notify(CVConstants.NOTIFICATION_EXPIRED_ACCOUNT_MESSAGES_ID, builder.build());
    }

}
