/*
 * Runs the chat side of an XMPP messaging client. It builds and sends protobuf control messages,
 * decodes incoming message bodies and dispatches them, and records contact requests and delivery
 * states in the local database. Outgoing control requests are wrapped in a GenericMessage, encoded
 * with protobuf and then Base64 into the message body, and sent by sendSystemMessage. When the
 * device has no network they are stored as failed messages, and resendFailedMessages sends them
 * later. Incoming stanzas enter through processIncomingMessage, which decodes the body and routes
 * each populated field to the key-exchange steps, to incomingCsmpMsgConnection, or to a background
 * task for encrypted content; deliveryReport handles receipt extensions separately. One shared
 * instance holds the Context passed to initialize, which has to be called before any method that
 * uses that context.
 */
package com.mimero.crypviser.cvcore.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.mimero.crypviser.Utils.SelfDistructionController;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.XmppUtils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.abc.ABCCountMessage;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.abc.ABCProtocolPreference;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.delivery.DeliveryOnServer;
import com.mimero.crypviser.cvcore.delivery.DeliveryRead;
import com.mimero.crypviser.cvcore.delivery.DeliveryState;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.protobuf.csmpMsgConnectionProto;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.cvcore.receivers.ABCWakefulReceiver;
import com.mimero.crypviser.cvcore.sip.LinphoneManager;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.cvcore.xmpp.bot.PayBotProtocol;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.IncomingContact;
import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.database.model.RequestHistoryContact;
import com.mimero.crypviser.database.model.SendingFailMessage;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBIncomingUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.database.wrapper.DBOutgoingUtils;
import com.mimero.crypviser.database.wrapper.DBRequestHistoryContactUtils;
import com.mimero.crypviser.database.wrapper.DBSendingFailMessageUtils;
import com.mimero.crypviser.logger.DeployGateLogger;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.Utils.CVConstants;

import java.io.IOException;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.EntityBareJid;

import timber.log.Timber;

public class XMPPChatManager {


    /**
     * Set only by initialize and null until then. Toasts, notifications, preferences, broadcasts
     * and ringtone lookups all dereference it.
     */
    private Context context = null;
    /**
     * The lazily created shared instance. Code in this class calls getInstance() again instead of
     * using this directly, and both reach the same object.
     */
    private static XMPPChatManager mInstance = null;

    /**
     * Created by initializeLinPhoneManager and nulled by uninitializeLinPhoneManager.
     * getLinPhoneManager builds it again on demand whenever it is null.
     */
    private LinphoneManager linManager = null;

    /**
     * Built on first use in clearCheckingMessagesNotification and reused after that, so the lookup
     * happens once per instance.
     */
    private NotificationManagerCompat mNotificationManager = null;

    /**
     * Synchronized so two threads calling at the same moment cannot each build an instance. The
     * constructor sets nothing, so initialize must still be called separately before
     * context-dependent methods run.
     */
    public static synchronized XMPPChatManager getInstance() {
        if (mInstance == null) {
            mInstance = new XMPPChatManager();
        }
        return mInstance;
    }

    /**
     * Later calls replace the stored context; methods that already started keep reading the field,
     * so they may see the new value.
     */
    public void initialize(Context context){
        this.context = context;
    }

    public void initializeLinPhoneManager()
    {
        // Fetches the SIP manager for the stored context, then connects it only while the XMPP
        // session is authenticated. Otherwise the manager exists but stays unconnected until
        // something calls connect.
        linManager = LinphoneManager.getInstance(context);
        if (XmppConnectionManager.getInstance().getmXmppConnection().isAuthenticated())
        {
            linManager.connect();
        }
    }

    public void uninitializeLinPhoneManager()
    {
        // The null check lets repeated calls do nothing extra. Clearing the field after destroy
        // makes getLinPhoneManager build a fresh manager next time instead of returning the
        // destroyed one.
        if (linManager != null)
        {
            linManager.destroy();
            linManager = null;
        }
    }

    /**
     * Only adds logging around initializeLinPhoneManager. getLinPhoneManager calls this whenever
     * no manager exists yet.
     */
    public void sipAuth()
    {
        Timber.i("sipAuth ++");
        initializeLinPhoneManager();
        Timber.i("sipAuth --");
    }

    public void sipInfoCommand() {
        // Does nothing unless the stored key expiration is a non-empty string and Utils reports
        // the public key as registered. Only then does it wait and ask the bot for a public key,
        // passing a random long and null.
        if (!Utils.isString(Reg.keyExpiration)) return;
        if (Utils.isPublicKeyNotRegistered(Reg.keyExpiration)) return;
        try {
            // The 6000 ms sleep blocks whichever thread calls this, so it should not run on the UI
            // thread. An interrupt or any error from the request lands in the catch and is only
            // logged.
            Thread.sleep(6000);
            ABCProtocol.abcRequestPk_bot(new Random().nextLong(), null);
        }
        catch(Exception e) {
            Timber.e(e);
        }
    }

    public void sipStaticPath(Context context) {
        // Loads the saved SIP address into Reg.sipIPPort. When it is missing or empty, a fixed
        // default host and port is written both to Reg and back to the preference, so later calls
        // read the saved value instead of falling back again.
        Reg.sipIPPort = cryptoPreference.getInstance(context).getStringPref("sip_ip_port", null);
        if (!Utils.isString(Reg.sipIPPort)) {
            Reg.sipIPPort = "sip1.example:444";
            cryptoPreference.getInstance(context).setStringPref("sip_ip_port", Reg.sipIPPort);
        }
    }

    /**
     * Turns an accepted request into a stored, subscribed contact. It looks up the contact by full
     * JID and creates one with default permission flags only when none exists. Both cases then
     * refresh presence, subscription, last use and ringtone, save the contact, sync the avatar,
     * flush any pending delivery count, post events, broadcast the restart-finish action, and
     * record Accepted in the request history.
     */
    private Contact addContactApproved(String presenceFrom) {
        Timber.i(" addContactApproved +++");

        boolean createNew = false;

        String smallLogin = ABCProtocol.getUser(presenceFrom);
        // Whatever domain presenceFrom carried, the stored account always ends with "@" plus
        // BuildConfig.XMPP_Domain, so every lookup in this class uses the same form of key.
        String fullJid = smallLogin + "@" + BuildConfig.XMPP_Domain;

        Contact contact = DBContactUtils.getContactByAccountName(fullJid);

        // createNew records which branch ran. At the end it selects the invite-added event for new
        // contacts and the key-updated event for existing ones.
        if (contact == null) {
            createNew = true;
            contact = new Contact();
            contact.setId(UUID.randomUUID().toString());
            contact.setAccount(fullJid);
            contact.setCryptViserUserName(smallLogin);
            contact.setCryptViserFirstName(smallLogin);
            contact.setCryptViserFullName(smallLogin);
            contact.setAddedNewContact(true);
            contact.setEnableTyping(true);
            contact.setEnableReadReceipts(true);

            // Each permission is set twice, once through a setEnable... setter and once through
            // the matching setEnableMy... setter. A new contact starts with forward, forward name,
            // copy, screenshot and online status enabled, and screenshot blocking disabled.
            contact.setEnableForward(csmpMsgConnectionProto.StatusRequest.EnableForward.toInt());
            contact.setEnableMyForward(csmpMsgConnectionProto.StatusRequest.EnableForward.toInt());

            contact.setEnableForwardName(csmpMsgConnectionProto.StatusRequest.EnableForwardName.toInt());
            contact.setEnableMyForwardName(csmpMsgConnectionProto.StatusRequest.EnableForwardName.toInt());

            contact.setEnableCopy(csmpMsgConnectionProto.StatusRequest.EnableCopy.toInt());
            contact.setEnableMyCopy(csmpMsgConnectionProto.StatusRequest.EnableCopy.toInt());

            contact.setEnableScreenshot(csmpMsgConnectionProto.StatusRequest.EnableScreenShot.toInt());
            contact.setEnableMyScreenshot(csmpMsgConnectionProto.StatusRequest.EnableScreenShot.toInt());


            contact.setEnableOnlineStatus(csmpMsgConnectionProto.StatusRequest.EnableOnline.toInt());
            contact.setEnableMyOnlineStatus(csmpMsgConnectionProto.StatusRequest.EnableOnline.toInt());


            contact.setEnableMyBlockScreenshot(csmpMsgConnectionProto.StatusRequest.DisableBlockScreenShot.toInt());
            contact.setEnableBlockScreenshot(csmpMsgConnectionProto.StatusRequest.DisableBlockScreenShot.toInt());

        }

        // These run for new and existing contacts alike. Approving an existing contact again
        // therefore resets its ringtone to the default and its last-use time to now.
        contact.setCryptViserChats(true);
        boolean presence = XmppConnectionManager.getInstance().isOnline(contact);
        contact.setOnline(presence);
        contact.setPresence(XmppConnectionManager.USER_INVITATIONS_STATUS.Subscribed.toString());
        contact.setLastUse(TimeUtils.getTimeMillis());
        // defaultRingtone returns a two-element array: index 0 is stored as the ringtone and index
        // 1 as its display name.
        String[] arrayRingtone = Utils.defaultRingtone(context, contact.getId());
        contact.setMessageRingtone(arrayRingtone[0]);
        contact.setMessageRingtoneName(arrayRingtone[1]);

        XmppConnectionManager.getInstance().setSubscription(contact);
        EventBus.getDefault().post(new Events.isUnsubscribed(false, contact.getAccount()));
        DBContactUtils.addContact(contact);
        AvatarClass.syncAvatarByContact(contact, context);

        // incomingEncrProto adds to this count for each encrypted message that arrives before the
        // chat is accepted. Here the count is sent back as a Delivery request, and the peer then
        // resends that many stored messages. The count is removed only if sendDelivery returned
        // true. While offline, the request is queued as a failed message and still counts as
        // success.
        int countMessage = ABCCountMessage.getInstance(context).getCountMessage(contact.getAccount());
        if (countMessage > 0) {
            if (sendDelivery(contact.getAccount(), countMessage)) {
                ABCCountMessage.getInstance(context).removeCountMessage(contact.getAccount());
            } else {
                Timber.e("sendDelivery error");
            }
        }

        // Both branches clear the chat notification for the account; only the second event differs
        // between a new contact and an existing one.
        if (createNew) {
            EventBus.getDefault().post(new Events.ClearChatNotificationEvent(contact.getAccount()));
            EventBus.getDefault().post(new Events.XMPPChatInviteAdded(contact.getCryptViserUserName(), contact.getId()));
        }
        else {
            EventBus.getDefault().post(new Events.ClearChatNotificationEvent(contact.getAccount()));
            EventBus.getDefault().post(new Events.XMPPChatKeyUpdated(contact.getCryptViserUserName(), contact.getId()));
        }

        // Tells ABCWakefulReceiver through a broadcast with the restart-finish action string that
        // this approval has completed.
        Intent intent = new Intent(context, ABCWakefulReceiver.class);
        intent.setAction("ACTION_ABC_RESTART_FINISH");
        context.sendBroadcast(intent);

        EventBus.getDefault().post(new Events.ContactReinstallApp(false));

        // Each approval, new or repeated, adds another Accepted row and raises the history counter
        // by one.
        addRequestHistory(fullJid, DBRequestHistoryContactUtils.RequestHistoryStatus.Accepted);

        Timber.i(" addContactApproved ---");

        return contact;
    }

    /**
     * Deletes the pending incoming request for the JID and posts a list refresh only if such a row
     * existed. Calling it with nothing pending only logs an error line.
     */
    public void notifyIncomingList(String fullJid)
    {
        IncomingContact incomingContact = DBIncomingUtils.getContactByCrypviserName(fullJid);
        if (incomingContact != null) {
            DBIncomingUtils.deleteContactByCrypviserName(fullJid);
            EventBus.getDefault().post(new Events.IncomingRefresh());
        }
        else {
            Timber.e("notifyIncomingList. incomingContact is null");
        }
    }

    /**
     * Same as notifyIncomingList, but for the outgoing request table and its refresh event.
     */
    public void notifyOutgoingList(String fullJid)
    {
        OutgoingContact outgoingContact = DBOutgoingUtils.getContactByCrypviserName(fullJid);
        if (outgoingContact != null) {
            DBOutgoingUtils.deleteContactByCrypviserName(fullJid);
            EventBus.getDefault().post(new Events.OutcomingRefresh());
        }
        else {
            Timber.e("notifyOutgoingList. outgoingContact is null");
        }
    }

    /**
     * Wraps the request code, an optional message id and the login in a csmpMsgConnectionProto
     * inside a GenericMessage, then encodes it for the five-argument sendSystemMessage. It returns
     * false only when sending throws. A message queued because the device is offline still returns
     * true. deleteMessageId is null for requests that refer to no message, as in deleteContact.
     */
    public boolean sendRequest(String login, /* csmpMsgConnectionProto.StatusRequest */ int request, Long deleteMessageId, boolean requestReceipt, boolean showAlert, boolean saveOnFailure) {
        boolean result = false;

        // Prepare the data
        csmpMsgConnectionProto request01 = new csmpMsgConnectionProto.Builder()
                .msgID(deleteMessageId)
                .request(request)
                .login(login)
                .build();

        GenericMessage inputSendMessage0 = new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BASIC_PROTOCOL.toInt())
                .csmpMsgConnection(request01)
                .build();

        // Binary protobuf is turned into Base64 text so it can travel as the XMPP message body;
        // processIncomingMessage decodes it in the reverse order.
        String inputSendMessageEnc0 = Base64.encodeToString(GenericMessage.ADAPTER.encode(inputSendMessage0));

        try {
            Timber.i(" sendRequest");
            sendSystemMessage(inputSendMessageEnc0, login, requestReceipt, showAlert, saveOnFailure);
            result = true;
        }
        catch (Exception e) {
            Timber.e(e);
        }

        return result;
    }

    /**
     * Builds the same payload as sendRequest but goes through the overload that also takes the
     * request code. That overload adds push fields only for DidScreenShot and Decline; for other
     * codes it adds none, while sendRequest's overload always adds its push fields.
     */
    public boolean sendRequestWithPushAlert(String login, /* csmpMsgConnectionProto.StatusRequest */ int request, Long deleteMessageId, boolean requestReceipt, boolean showAlert, boolean saveOnFailure) {
        boolean result = false;

        // Prepare the data
        csmpMsgConnectionProto request01 = new csmpMsgConnectionProto.Builder()
                .msgID(deleteMessageId)
                .request(request)
                .login(login)
                .build();

        GenericMessage inputSendMessage0 = new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BASIC_PROTOCOL.toInt())
                .csmpMsgConnection(request01)
                .build();

        String inputSendMessageEnc0 = Base64.encodeToString(GenericMessage.ADAPTER.encode(inputSendMessage0));

        try {
            Timber.i(" sendRequest");
            sendSystemMessage(inputSendMessageEnc0, request, login, requestReceipt, showAlert, saveOnFailure);
            result = true;
        }
        catch (Exception e) {
            Timber.e(e);
        }

        return result;
    }

    /**
     * Builds a Delivery request that carries only the count, with no login or message id. It is
     * sent with a receipt request, no alert and offline queuing. The receiving side resends the
     * last count messages when the count is positive, and runs its re-invite path when the count
     * is 0, which incomingEncrProto sends.
     */
    private boolean sendDelivery(String login, int count) {
        boolean result = false;

        // Prepare the data
        csmpMsgConnectionProto request01 = new csmpMsgConnectionProto.Builder()
                .request(csmpMsgConnectionProto.StatusRequest.Delivery.toInt())
                .delivery(count)
                .build();

        GenericMessage inputSendMessage0 = new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BASIC_PROTOCOL.toInt())
                .csmpMsgConnection(request01)
                .build();

        String inputSendMessageEnc0 = Base64.encodeToString(GenericMessage.ADAPTER.encode(inputSendMessage0));

        try {
            Timber.i(" sendDelivery");
            sendSystemMessage(inputSendMessageEnc0, login, true, false, true);
            result = true;
        }
        catch (Exception e) {
            Timber.e(e);
        }

        return result;
    }

    /**
     * Only notifies the peer with a DeleteContact request that asks for a receipt, shows an alert
     * and is queued if offline; nothing local changes here. The peer's incomingCsmpMsgConnection
     * does the unsubscribe work.
     */
    public void deleteContact(String login) {
        boolean result = XMPPChatManager.getInstance().sendRequest(login, csmpMsgConnectionProto.StatusRequest.DeleteContact.toInt(), null, true, true, true);
        if (!result) {
            Timber.e("deleteContact sendRequest error");
        }
    }

    /**
     * Uses the push-alert variant so the Decline request carries the chat-request-declined push
     * fields set in the code-aware sendSystemMessage overload.
     */
    public void declineChat(String login) {
        boolean result = XMPPChatManager.getInstance().sendRequestWithPushAlert(login, csmpMsgConnectionProto.StatusRequest.Decline.toInt(), null, true, true, true);
        if (!result) {
            Timber.e("declineChat sendRequest error");
        }
    }

    /**
     * Takes a short login and builds the full JID. Only when abcAuthorization reports success is
     * an outgoing request row stored and the analytics event logged. On failure a toast is shown,
     * which needs the stored context and, like any Toast, a thread with a Looper.
     * incomingCsmpMsgConnection calls this with a null avatar value.
     */
    public void inviteForChat(String login, String avatarcryptViser) {
        String fullJid = login + "@" + BuildConfig.XMPP_Domain;
        boolean requestState = ABCProtocol.abcAuthorization(fullJid);
        if (requestState) {
            createOutChat(fullJid, login, avatarcryptViser);
            FlurryHelper.logInviteChatEvent(login);
        }
        else {
            Toast.makeText(context, "An error occurred while sending request", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the manager through sipAuth when it is missing. The returned manager may still be
     * unconnected if the XMPP session is not authenticated yet.
     */
    public LinphoneManager getLinPhoneManager()
    {
        if(linManager == null)
        {
            sipAuth();
        }
        return linManager;
    }

    /**
     * Stores an incoming request stamped with the current time and the raw Base64 body of the
     * request message, refreshes the incoming list, and starts an avatar sync for that JID.
     */
    private void createInChat(String fullJid, String smallLogin, String body)
    {
        IncomingContact incomingContact = new IncomingContact(fullJid, smallLogin, System.currentTimeMillis());
        incomingContact.setBody(body);

        DBIncomingUtils.addContact(incomingContact);
        EventBus.getDefault().post(new Events.IncomingRefresh());
        AvatarClass.syncAvatarByComing(fullJid, context, AvatarClass.AvatarComingType.INCOMING);
    }

    /**
     * The third argument is stored through setCryptViserAvatar; inviteForChat passes its avatar
     * value here, which may be null.
     */
    private void createOutChat(String fullJid, String smallLogin, String cryptvisertime)
    {
        OutgoingContact outgoingContact = new OutgoingContact(fullJid, smallLogin, System.currentTimeMillis());
        outgoingContact.setCryptViserAvatar(cryptvisertime);

        DBOutgoingUtils.addContact(outgoingContact);
        EventBus.getDefault().post(new Events.OutcomingRefresh());
        AvatarClass.syncAvatarByComing(fullJid, context, AvatarClass.AvatarComingType.OUTGOING);
    }

    /**
     * Runs on the single-thread executor, so the database reads and sends stay off the caller's
     * thread and run one task at a time with the rest of that executor's work. Each stored message
     * is resent with its stored id and a receipt request, and its row is deleted after sendStanza
     * returns. A failure on one message is logged and the loop moves to the next.
     */
    public void resendFailedMessages() {
        SingleThreadExecutor.getInstance().submit(() -> {
            try {
                String fullJid = "";
                List<SendingFailMessage> listNewMessages = DBSendingFailMessageUtils.getAllMessagesSync(fullJid);
                if (listNewMessages != null) {
                    for (SendingFailMessage mailFailMessage : listNewMessages) {
                        String recipentJid = mailFailMessage.getToUser();
                        String inputSendMessage = mailFailMessage.getEncodedMessage();
                        String mailingId = mailFailMessage.getId();

                        EntityBareJid recipient = XmppUtils.getEntityBareJid(recipentJid);
                        try {
                            Message message = new Message();
                            message.setBody(inputSendMessage);
                            message.setTo(recipient);
                            // Reusing the stored id as the stanza id keeps it equal to the id
                            // under which the message status is tracked, so the setMessageStatus
                            // call below and any later receipts match the same message.
                            message.setStanzaId(mailingId);
                            message.addExtension(new DeliveryReceiptRequest());
                            XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(message);
                            // The row is deleted only after sendStanza returned without throwing;
                            // a send that throws leaves the row stored for the next call.
                            DBSendingFailMessageUtils.deleteMessages(mailingId);

                            int messageStatusCode = csmpMsgConnectionProto.StatusRequest.Delivery.toInt();
                            // Rebuilds the status key from the text before the first "@" plus the
                            // configured domain. For example "bob@host" becomes "bob@" followed by
                            // BuildConfig.XMPP_Domain, matching how contacts are keyed elsewhere
                            // in this class.
                            DBMessageUtils.setMessageStatus(null,
                                    recipentJid.substring(0, recipentJid.indexOf("@")) + "@" + BuildConfig.XMPP_Domain,
                                    mailingId,
                                    messageStatusCode,
                                    true);

                            Timber.d(" resendFailedMessages, messageID: " + mailingId + ", deliveryStatus: Delivery");

                            DeployGateLogger.getInstance().i("resendFailedMessages : " + message.toXML(""));
                        }
                        catch (Exception exception) {
                            Timber.e(exception);
                        }
                    }
                }
                else {
                    Timber.d("resendFailedMessages list is empty");
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        });
    }

    /**
     * Registers the push token with the server. It builds a PushIQ from the token and the app
     * package name, sends it only while connected, and only logs the reply. A null connection is
     * logged as an error. A disconnected one returns early, which skips the closing log line.
     */
    public void sendTokenToServer(String strFCMToken) {
        Timber.d("sendTokenToServer ++ strFCMToken = " + strFCMToken);

        if (XmppConnectionManager.getInstance().getmXmppConnection() != null) {
            try {
                String myHostname = context.getPackageName();

                IQ sendCustomIQ = new PushIQ(strFCMToken, myHostname);
                Timber.d("strIQ = " + sendCustomIQ.toString());
                Timber.d("xml = " + sendCustomIQ.toXML("").toString());

                // This check runs after the IQ is built and logged. Returning here gives the
                // caller no signal, so the token is simply not sent this time.
                if (!XmppConnectionManager.getInstance().isConnected()) {
                    return;
                }

                // The callback only logs the response packet; the caller never learns whether
                // registration succeeded.
                XmppConnectionManager.getInstance().getmXmppConnection().sendIqWithResponseCallback(sendCustomIQ, packet -> {
                    try {
                        Timber.d("packet = " + packet.toString());
                    }
                    catch (Exception e) {
                        Timber.e(e);
                    }
                });
            }
            catch (Exception e) {
                Timber.e(e);
            }
        }
        else {
            Timber.e("mXmppConnection is null");
        }

        Timber.d("sendTokenToServer --");
    }

    /**
     * Returns the error type, or null when the message has no error or the error has no type. The
     * caller compares with ==, so a null result matches no case.
     */
    private StanzaError.Type getStanzaError(Message message) {
        if (message.getError() != null && message.getError().getType() != null) {
            return message.getError().getType();
        }
        return null;
    }

    /**
     * Reverses the Base64 and protobuf encoding only to log the decoded message. A body that is
     * not valid protobuf makes ADAPTER.decode throw IOException to the caller.
     */
    public void decodeGenericMessage (String inputMessageEnc) throws IOException {
        byte[] inputMessage = Base64.decode(inputMessageEnc);
        GenericMessage genericMessage = GenericMessage.ADAPTER.decode(inputMessage);
        String debugToStr = genericMessage.toString();
        Timber.i(debugToStr);
    }
    /**
     * Marks the incoming row for the key-request restart step and Wait status, then asks the
     * blockchain client for the peer's account public key with the Accept start value and the
     * received message.
     */
    private void autoAccepted(GenericMessage genericMessage, String fullJid) {
        DBIncomingUtils.updateAbcRestart(ABCProtocol.ABCRestart.RequestGetKey.toString(), fullJid);
        DBIncomingUtils.updateAbcStatus(ABCProtocol.ABCStatus.Wait.toString(), fullJid);
        BlockchainClient.getInstance().abcAccountPublicKey(ABCProtocol.getUser(fullJid), ABCProtocol.ABCStart.Accept, genericMessage, null);
    }

    /**
     * processIncomingMessage calls this first for every message, so the check-messages
     * notification disappears as soon as any stanza arrives.
     */
    public void clearCheckingMessagesNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = NotificationManagerCompat.from(context);
        }

        mNotificationManager.cancel(CVConstants.NOTIFICATION_CHECK_MESSAGES_ID);
    }

    /**
     * Entry point for every incoming chat message. It clears the notification, derives the
     * sender's login, drops CANCEL errors, and requires the "jabber:client" extension and a
     * non-empty body. It then decodes the body and tests each field on its own, so one message can
     * trigger several branches. Decoding errors are logged, and the bot response runs afterward
     * either way.
     */
    public void processIncomingMessage(Message message1) {
        Timber.i("paybot : processIncomingMessage : " + message1.getBody());
        Timber.i("IAP_ " + "processIncomingMessage++");

        clearCheckingMessagesNotification();

        // A sender with no "@" is ignored. For "bob@host/res" the short login is "bob", and the
        // full JID becomes "bob@" plus the configured domain, whatever the sender's domain was.
        int posDog = message1.getFrom().asUnescapedString().indexOf("@");
        if (posDog < 0) {
            return;
        }
        String smallLogin = message1.getFrom().asUnescapedString().substring(0, posDog);
        String fullJid = smallLogin + "@" + BuildConfig.XMPP_Domain;
        StanzaError.Type errorType = getStanzaError(message1);

        // Only the CANCEL error type stops processing here; messages with other error types or no
        // error continue.
        if (errorType == StanzaError.Type.CANCEL)
            return;

        String extension = "jabber:client";
        if (message1.hasExtension(extension) && Utils.isString(message1.getBody())) {

            DeployGateLogger.getInstance().i("processIncomingMessage : " + message1.toXML(""));

            try {
                byte[] inputMessage = Base64.decode(message1.getBody());
                GenericMessage genericMessage = GenericMessage.ADAPTER.decode(inputMessage);

                // A public-key request from a user other than the system bot. The three database
                // lookups decide whether this is a crossing invitation, a fresh one, or one
                // already stored.
                if (genericMessage.abcRequestPK != null) {
                    if (!isSystemBot(smallLogin)) {

                        boolean isContact = false;
                        boolean hasOutgoingRequest = false;
                        boolean hasNoIncomingRequest = false;
                        boolean autoAccept = false;
                        boolean isSelected = false;

                        Contact contact = DBContactUtils.getContactByAccountName(fullJid);
                        if (contact != null)
                            isContact = true;

                        OutgoingContact outgoingContact = DBOutgoingUtils.getContactByCrypviserName(fullJid);
                        if (outgoingContact != null)
                            hasOutgoingRequest = true;

                        IncomingContact incomingContact = DBIncomingUtils.getContactByCrypviserName(fullJid);
                        if (incomingContact == null)
                            hasNoIncomingRequest = true;

                        DeployGateLogger.getInstance().i("getSmallLogin : ABC : your request is present = " + hasOutgoingRequest);
                        DeployGateLogger.getInstance().i("getSmallLogin : ABC : no user request = " + hasNoIncomingRequest);

                        // Both sides invited each other. getSmallLogin picks one login from the
                        // two user names. If the pick does not contain the own user name, the own
                        // outgoing request is dropped, the peer's request is stored as incoming,
                        // and isSelected later accepts it automatically. Otherwise only a stray
                        // incoming row is removed, so the own outgoing request stands.
                        if (hasOutgoingRequest && hasNoIncomingRequest) {
                            String login = ABCProtocol.getUser(Reg.accName);
                            String login2 = ABCProtocol.getUser(fullJid);
                            String smallLoginChoice = ABCProtocol.getSmallLogin(login, login2);

                            if (!smallLoginChoice.contains(ABCProtocol.getUser(Reg.accName))) {
                                notifyOutgoingList(fullJid);
                                notifyIncomingList(fullJid);
                                createInChat(fullJid, smallLogin, message1.getBody());

                                DeployGateLogger.getInstance().i("getSmallLogin : ABC : the request will remain from " + smallLoginChoice);
                                isSelected = true;
                            } else {
                                notifyIncomingList(fullJid);
                                DeployGateLogger.getInstance().i("getSmallLogin : ABC : your request is selected " + smallLoginChoice);
                            }
                        } else {
                            DeployGateLogger.getInstance().i("ABC : sorting will not start");
                        }

                        // A fresh request with neither row present is stored as incoming. For a
                        // sender who is already a contact it is accepted automatically; otherwise
                        // the UI gets an invite event. When an incoming row already exists,
                        // neither this branch nor the one above runs, so a repeated request
                        // changes nothing.
                        if (!hasOutgoingRequest && hasNoIncomingRequest) {
                            notifyOutgoingList(fullJid);
                            notifyIncomingList(fullJid);
                            createInChat(fullJid, smallLogin, message1.getBody());

                            if (!isContact)
                                EventBus.getDefault().post(new Events.XMPPChatInviteReceived(smallLogin));
                            else
                                autoAccept = true;

                            DeployGateLogger.getInstance().i("getSmallLogin : ABC : sorting will be rejected");
                        } else {
                            DeployGateLogger.getInstance().i("ABC : the request was received earlier");
                        }

                        // The two branches above need opposite values of hasOutgoingRequest, so at
                        // most one of autoAccept and isSelected is true, and autoAccepted runs at
                        // most once per message.
                        if (autoAccept) {
                            autoAccepted(genericMessage, fullJid);
                        }

                        if (isSelected) {
                            DeployGateLogger.getInstance().i("getSmallLogin : ABC : isSelected : auto accepted");
                            autoAccepted(genericMessage, fullJid);
                        }
                    }
                }

                // A reply to a key request. From the system bot it goes to ABCProtocol. From a
                // user it counts only when an outgoing request exists: the body is stored, the row
                // is marked for the response restart step and Wait status, and the peer's public
                // key is requested with the Responce start value.
                if (genericMessage.abcResponcePK != null) {
                    if (isSystemBot(smallLogin))
                        ABCProtocol.incomingAbcResponsePK(genericMessage);

                    if (!isSystemBot(smallLogin)
                            && DBOutgoingUtils.getContactByCrypviserName(fullJid) != null) {
                        DBOutgoingUtils.updateBody(message1.getBody(), fullJid);
                        DBOutgoingUtils.updateAbcRestart(ABCProtocol.ABCRestart.ResponceGetKey.toString(), fullJid);
                        DBOutgoingUtils.updateAbcStatus(ABCProtocol.ABCStatus.Wait.toString(), fullJid);
                        BlockchainClient.getInstance().abcAccountPublicKey(ABCProtocol.getUser(fullJid), ABCProtocol.ABCStart.Responce, genericMessage, null);
                    }
                }

                // A confirmation is taken only from a user who has a pending incoming row. The
                // body is stored before abcConfirmPK_user runs.
                if (genericMessage.abcConfirmPK != null
                        && !isSystemBot(smallLogin)
                        && DBIncomingUtils.getContactByCrypviserName(fullJid) != null) {
                    DBIncomingUtils.updateBody(message1.getBody(), fullJid);
                    ABCProtocol.abcConfirmPK_user(genericMessage, fullJid);
                }

                // Unlike the branches above, there is no check on the sender here; any sender's
                // abcConfirmEnc reaches ABCProtocol.
                if (genericMessage.abcConfirmEnc != null) {
                    ABCProtocol.incomingAbcConfirmEnc(genericMessage);
                }

                // Encrypted content is handled on an AsyncTask background thread, so this method
                // returns before the message is stored or counted.
                if (genericMessage.encrProto != null) {
                    new incomingMessageAsync(message1).execute();
                }

                if (genericMessage.csmpMsgConnection != null) {
                    incomingCsmpMsgConnection(smallLogin, fullJid, genericMessage);
                }
            }
            catch (Exception e) {
                Timber.e(e);
            }

            // Sits outside the try, so it runs for every message that passed the extension and
            // body checks, including ones whose decoding threw.
            PayBotProtocol.responseMessageFromBot(message1.getBody(), context);
        }
    }

    /**
     * An exact, case-sensitive comparison of the short login with one fixed bot login.
     */
    private boolean isSystemBot(String login) {
        return "sysbot0000001".equals(login);
    }

    /**
     * Each request code is checked with its own if and no early exit. A null request code is
     * ignored entirely.
     */
    private void incomingCsmpMsgConnection(String smallLogin, String fullJid, GenericMessage genericMessage) {
        if (genericMessage.csmpMsgConnection.request != null) {
            if (genericMessage.csmpMsgConnection.request == csmpMsgConnectionProto.StatusRequest.Decline.toInt()) {
                incomingDecline(fullJid);
            }

            // Both codes post the same typing event for the JID; the second argument is false for
            // Type and true for VoiceMessage.
            if (genericMessage.csmpMsgConnection.request == csmpMsgConnectionProto.StatusRequest.Type.toInt()) {
                EventBus.getDefault().post(new Events.userIsTyping(fullJid, false));
            }
            if (genericMessage.csmpMsgConnection.request == csmpMsgConnectionProto.StatusRequest.VoiceMessage.toInt()) {
                EventBus.getDefault().post(new Events.userIsTyping(fullJid, true));
            }

            if (genericMessage.csmpMsgConnection.request == csmpMsgConnectionProto.StatusRequest.DeleteMessage.toInt()) {
                incomingDeleteMessage(fullJid, genericMessage);
            }

            // The peer removed this user. Its key context is dropped, the contact is marked
            // Unsubscribed, unavailable for chat and offline, the UI is notified, and a Deleted
            // history row is added. The contact row itself stays.
            if (genericMessage.csmpMsgConnection.request == csmpMsgConnectionProto.StatusRequest.DeleteContact.toInt()) {

                XMPPChatManager.getInstance().removeABCProto(fullJid);
                DBContactUtils.updatePresence(XmppConnectionManager.USER_INVITATIONS_STATUS.Unsubscribed.toString(), fullJid);
                DBContactUtils.updateAvailableChat(false, fullJid);
                XmppConnectionManager.getInstance().setUserOnline(fullJid, false);
                EventBus.getDefault().post(new Events.isUnsubscribed(true, fullJid));
                addRequestHistory(fullJid, DBRequestHistoryContactUtils.RequestHistoryStatus.Deleted);
            }

            if (genericMessage.csmpMsgConnection.request == csmpMsgConnectionProto.StatusRequest.Delivery.toInt()) {
                if (genericMessage.csmpMsgConnection.delivery != null
                        && genericMessage.csmpMsgConnection.delivery > 0) {

                    // For a stored history of 10 messages and a count of 3, i runs from 7 to 9.
                    // For a count of 15 it runs from 0, and the whole history is resent.
                    int countMessage = genericMessage.csmpMsgConnection.delivery;
                    List<com.mimero.crypviser.database.model.Message> list = DBMessageUtils.getAllMessagesByLogin(fullJid);
                    // Resend the last countMessage messages, or all of them if fewer are stored
                    for (int i = Math.max(0, list.size() - countMessage); i < list.size(); i++) {
                        com.mimero.crypviser.database.model.Message mes = list.get(i);
                        new MessageWrapper(mes, mes.isMine()).sendMessage(false);
                    }
                }
                else {
                    // A Delivery with a count of 0 or none comes from a peer that has not accepted
                    // the chat. Unless an own outgoing request already exists, the peer is invited
                    // again, the reinstall event is posted, and the chat is marked unavailable.
                    OutgoingContact outgoingContact = DBOutgoingUtils.getContactByCrypviserName(fullJid);
                    if (outgoingContact == null) {
                        XMPPChatManager.getInstance().inviteForChat(smallLogin, null);
                        EventBus.getDefault().post(new Events.ContactReinstallApp(true));
                        DBContactUtils.updateAvailableChat(false,fullJid);
                    }
                }
            }
            // The permission requests below store the received code in the matching contact column
            // and then ask for the contact to be reloaded asynchronously.
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.EnableForward.toInt()) {
                DBContactUtils.setEnableForward(csmpMsgConnectionProto.StatusRequest.EnableForward.toInt(), fullJid);
                DBContactUtils.getContactByAccountNameAsync(fullJid);
            }
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.DisableForward.toInt()) {
                DBContactUtils.setEnableForward(csmpMsgConnectionProto.StatusRequest.DisableForward.toInt(), fullJid);
                DBContactUtils.getContactByAccountNameAsync(fullJid);
            }
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.EnableForwardName.toInt()) {
                DBContactUtils.setEnableForwardName(csmpMsgConnectionProto.StatusRequest.EnableForwardName.toInt(), fullJid);
                DBContactUtils.getContactByAccountNameAsync(fullJid);
            }
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.DisableForwardName.toInt()) {
                DBContactUtils.setEnableForwardName(csmpMsgConnectionProto.StatusRequest.DisableForwardName.toInt(), fullJid);
                DBContactUtils.getContactByAccountNameAsync(fullJid);
            }
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.EnableCopy.toInt()) {
                DBContactUtils.setEnableCopy(csmpMsgConnectionProto.StatusRequest.EnableCopy.toInt(), fullJid);
                DBContactUtils.getContactByAccountNameAsync(fullJid);
            }
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.DisableCopy.toInt()) {
                DBContactUtils.setEnableCopy(csmpMsgConnectionProto.StatusRequest.DisableCopy.toInt(), fullJid);
                DBContactUtils.getContactByAccountNameAsync(fullJid);
            }
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.EnableScreenShot.toInt()) {
                DBContactUtils.setEnableScreenshot(csmpMsgConnectionProto.StatusRequest.EnableScreenShot.toInt(), fullJid);
                DBContactUtils.getContactByAccountNameAsync(fullJid);
            }
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.DisableScreenShot.toInt()) {
                DBContactUtils.setEnableScreenshot(csmpMsgConnectionProto.StatusRequest.DisableScreenShot.toInt(), fullJid);
                DBContactUtils.getContactByAccountNameAsync(fullJid);
            }
            // Saves a local system message with the localized did-screenshot text in this
            // contact's chat, typed USERTOOKSCREENSHOT, marked as not mine and stamped with the
            // current time.
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.DidScreenShot.toInt()) {
                Contact contact = DBContactUtils.getContactByAccountName(fullJid);
                long stanzaTimestamp = TimeUtils.getTimeMillis();
                String fullname = context.getResources().getString(R.string.did_screenshot);
                MessageWrapper mWrapper = new MessageWrapper(fullname, contact);
                mWrapper.setMessageType(structMessageProto.typeMessage.USERTOOKSCREENSHOT.toInt());
                mWrapper.setMediaFilePath(null);
                mWrapper.setTimestamp(stanzaTimestamp);
                mWrapper.setMyMessage(false);
                mWrapper.saveScreenShotMessage();
            }
            // The online-status codes post a status refresh carrying the new state instead of
            // reloading the contact.
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.EnableOnline.toInt()) {
                DBContactUtils.setEnableOnlineStatus(csmpMsgConnectionProto.StatusRequest.EnableOnline.toInt(), fullJid);
                EventBus.getDefault().post(new Events.UserStatusRefresh(fullJid, true));
            }
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.DisableOnline.toInt()) {
                DBContactUtils.setEnableOnlineStatus(csmpMsgConnectionProto.StatusRequest.DisableOnline.toInt(), fullJid);
                EventBus.getDefault().post(new Events.UserStatusRefresh(fullJid, false));
            }
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.EnableBlockScreenShot.toInt()) {
                DBContactUtils.setEnableBlockScreenshot(csmpMsgConnectionProto.StatusRequest.EnableBlockScreenShot.toInt(), fullJid);
                DBContactUtils.getContactByAccountNameAsync(fullJid);
            }
            if (genericMessage.csmpMsgConnection.request  == csmpMsgConnectionProto.StatusRequest.DisableBlockScreenShot.toInt()) {
                DBContactUtils.setEnableBlockScreenshot(csmpMsgConnectionProto.StatusRequest.DisableBlockScreenShot.toInt(), fullJid);
                DBContactUtils.getContactByAccountNameAsync(fullJid);
            }
        }
    }

    /**
     * Finds the message by the contact's id and the msgID carried in the request, and deletes it
     * only if it exists.
     */
    private void incomingDeleteMessage(String fullJid, GenericMessage genericMessage) {

        Contact contact = DBContactUtils.getContactByAccountName(fullJid);
        com.mimero.crypviser.database.model.Message message = DBMessageUtils.getMessage(contact.getId(), genericMessage.csmpMsgConnection.msgID);
        if (message != null) {
            DBMessageUtils.deleteMessage(message.getCorespondentId(), message.getId(), message);
        }
    }

    /**
     * The peer declined. Both pending rows are cleared, the UI is told, a Denied history row is
     * added, and the temporary key session for the JID is removed.
     */
    private void incomingDecline(String fullJid) {

        XMPPChatManager.getInstance().notifyOutgoingList(fullJid);
        XMPPChatManager.getInstance().notifyIncomingList(fullJid);

        EventBus.getDefault().post(new Events.XMPPChatInviteDeclined(fullJid));

        XMPPChatManager.getInstance().addRequestHistory(fullJid, DBRequestHistoryContactUtils.RequestHistoryStatus.Denied);
        ABCProtocol.removeTempSession(fullJid);
    }

    /**
     * Accepts a request by login. The login is reduced to its user part and the configured domain
     * is appended before approval; analytics gets the user part of the stored account.
     */
    public void addContact(String login)
    {
        Contact contact = addContactApproved(ABCProtocol.getUser(login) + "@" + BuildConfig.XMPP_Domain);
        FlurryHelper.logInviteChatAcceptEvent(ABCProtocol.getUser(contact.getAccount()));
    }

    /**
     * When the chat is accepted, the MessageWrapper constructor handles the body together with any
     * stored message with the same stanza id, which may be null; the wrapper itself is not kept.
     * Otherwise the message is counted for later and a Delivery with a count of 0 goes to the
     * sender.
     */
    private void incomingEncrProto(Message message, String smallLogin, String fullJid)
    {
        Timber.i(" Message encrProto receive");

        if (DBContactUtils.isChatAcceptSync(fullJid)) {

            Contact contact = DBContactUtils.getContactByAccountName(fullJid);
            com.mimero.crypviser.database.model.Message msg = DBMessageUtils.getMessageByStanzaId(fullJid, message.getStanzaId());
            new MessageWrapper(message.getBody(), contact, TimeUtils.getTimeMillis(), context , message.getStanzaId(), msg);

        }
        else
        {
            // A stored value of -1 is left as is; any other value is incremented and saved, so 2
            // becomes 3. addContactApproved sends this count once the contact is approved and then
            // clears it.
            int countMessage = ABCCountMessage.getInstance(context).getCountMessage(fullJid);
            if (countMessage != -1)
            {
                countMessage++;
                ABCCountMessage.getInstance(context).saveCountMessage(fullJid, countMessage);
            }
            if (!sendDelivery(fullJid, 0)) {
                Timber.e("sendDelivery error");
            }
        }
    }

    /**
     * Moves incomingEncrProto off the calling thread. It is created only by processIncomingMessage
     * after the "@" check passed for the same message, so posDog is non-negative here.
     */
    class incomingMessageAsync extends AsyncTask<Void, Void, Void> {
        private Message message;

        incomingMessageAsync(Message message) {
            this.message = message;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            int posDog = message.getFrom().asUnescapedString().indexOf("@");
            String smallLogin = message.getFrom().asUnescapedString().substring(0, posDog);
            String fullJid = smallLogin + "@" + BuildConfig.XMPP_Domain;

            incomingEncrProto(message, smallLogin, fullJid);
            return null;
        }
    }

    /**
     * Sends a delivery receipt for messageId back to the sender. A receiver that XmppUtils cannot
     * parse returns quietly, and send errors are only logged.
     */
    private void markMessageAsReceived(String messageReceiver, String messageId) {
        EntityBareJid recipient = XmppUtils.getEntityBareJid(messageReceiver);
        if (recipient == null)
            return;

        Stanza stanza;
        stanza = new Message();
        stanza.addExtension(new DeliveryReceipt(messageId));
        stanza.setTo(recipient);

        try {
            XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(stanza);
        }
        catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Same as markMessageAsReceived but carries a DeliveryRead extension, which the other side's
     * deliveryReport turns into the viewed status.
     */
    public void markMessageAsDisplayed(String messageReceiver, String messageId) {
        EntityBareJid recipient = XmppUtils.getEntityBareJid(messageReceiver);
        if (recipient == null)
            return;

        Stanza stanza;
        stanza = new Message();
        stanza.addExtension(new DeliveryRead(messageId));
        stanza.setTo(recipient);

        try {
            XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(stanza);
        }
        catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Handles only the first extension found, checked in this order: receipt request, receipt,
     * read, on-server. A request is answered with a receipt. A receipt sets Delivered and updates
     * the key-exchange rows matching that stanza id. A read sets Viewed and may schedule
     * self-destruction. On-server sets the Delivery status and marks the rows Offline.
     */
    public void deliveryReport(Message message, String fullJid) {

        if (DeliveryReceiptRequest.from(message) != null) {
            Timber.i("xmpp : delivery : Message marked");
            XMPPChatManager.getInstance().markMessageAsReceived(fullJid, message.getStanzaId());
        }
        else
        if (DeliveryReceipt.from(message) != null) {
            Timber.i("xmpp : delivery : Message delivered");

            Timber.d(" deliveryReport, messageID: " + DeliveryReceipt.from(message).getId() + ", deliveryStatus: MessageDelivered");

            DBMessageUtils.setMessageStatus(null, fullJid, DeliveryReceipt.from(message).getId(), DeliveryState.MessageDelivered.toInt(), true);

            DBIncomingUtils.updateAbcStatusByStanzaId(ABCProtocol.ABCStatus.Initialization.toString(), DeliveryReceipt.from(message).getId());
            DBOutgoingUtils.updateAbcStatusByStanzaId(ABCProtocol.ABCStatus.Initialization.toString(), DeliveryReceipt.from(message).getId());
            DBOutgoingUtils.updateAuthByStanzaId(ABCProtocol.ABCStatus.Responce.toString(), DeliveryReceipt.from(message).getId());
        }
        else
        if (DeliveryRead.from(message) != null) {
            Timber.i("xmpp : delivery : Message viewed");

            Timber.d(" deliveryReport, xmpp : delivery, messageID: " + DeliveryRead.from(message).getId() + ", deliveryStatus: MessageViewed");

            DBMessageUtils.setMessageStatus(null, fullJid, DeliveryRead.from(message).getId(), DeliveryState.MessageViewed.toInt(), true);

            com.mimero.crypviser.database.model.Message viewedMessage = DBMessageUtils.getMessageById(null, fullJid, DeliveryRead.from(message).getId());
            if (viewedMessage != null) {
                if (isBombMessage(viewedMessage)) {
                    int bombTime = Utils.parseInt(viewedMessage.getDeleteTime());
                    // The delete time is read as seconds and converted to milliseconds, so "30"
                    // becomes 30000.
                    SelfDistructionController.getInstance(null).scheduleForDeletion(viewedMessage.getId(), viewedMessage.getCorespondentId(), viewedMessage, bombTime * 1000, 1000, 1000, 0);
                }
            }
        }
        else
        if (DeliveryOnServer.from(message) != null) {
            Timber.i("xmpp : delivery : Message on server");

            Timber.d(" deliveryReport, xmpp : delivery,  Message on server, messageID: " + DeliveryOnServer.from(message).getId() + ", deliveryStatus: Delivery");

            DBMessageUtils.setMessageStatus(null, fullJid, DeliveryOnServer.from(message).getId(), DeliveryState.Delivery.toInt(), true);

            DBIncomingUtils.updateAbcStatusByStanzaId(ABCProtocol.ABCStatus.Offline.toString(), DeliveryOnServer.from(message).getId());
            DBOutgoingUtils.updateAbcStatusByStanzaId(ABCProtocol.ABCStatus.Offline.toString(), DeliveryOnServer.from(message).getId());
        }
    }

    /**
     * Treats the delete time as a whole number of seconds. Empty, non-numeric or non-positive
     * values give false, and parse errors are logged. For example "0" gives false, "15" gives true
     * and "abc" gives false.
     */
    private boolean isBombMessage(com.mimero.crypviser.database.model.Message message) {
        int deleteTime = 0;

        try {
            if (Utils.isString(message.getDeleteTime()))
                deleteTime = Integer.parseInt(message.getDeleteTime());
        }
        catch (Exception e) {
            Timber.e(e);
        }

        return (deleteTime > 0);
    }

    /**
     * Takes its context from the application singleton rather than the context field. It removes
     * the stored key context only if one exists for the JID.
     */
    public void removeABCProto(String fullJid) {
        if (ABCProtocolPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).isAbcContext(fullJid)) {
            ABCProtocolPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).removeAbcContext(fullJid);
        }
    }

    /**
     * The sender is built from the own account and the configured domain, and every call creates a
     * new stanza id. When the device network is up, the message gets the body, the alert-flag
     * extension, four push fields and an optional receipt request, and is sent. Otherwise it is
     * stored under that id when saveOnFailure is true, or silently dropped. Errors from sendStanza
     * propagate to the caller.
     */
    private void sendSystemMessage(String inputSendMessageEnc0, String receiverMessage, boolean requestReceipt, boolean showAlert, boolean saveOnFailure) throws Exception {

        String senderMessage = ABCProtocol.getUser(Reg.accName) + "@" + BuildConfig.XMPP_Domain;
        String stanzaId = StanzaIdUtil.newStanzaId();

        // Only device connectivity is tested. If the network is up but sendStanza throws, the
        // exception reaches the caller and nothing is queued.
        if (XmppConnectionManager.getInstance().isDeviceNetworkConnected()) {

            String text = inputSendMessageEnc0;
            EntityBareJid receiver = XmppUtils.getEntityBareJid(receiverMessage);
            EntityBareJid sender = XmppUtils.getEntityBareJid(senderMessage);

            Message message = new Message();
            message.setStanzaId(stanzaId);
            message.setBody(text);
            message.setTo(receiver);
            message.setFrom(sender);
            message.addExtension(new PushCustomizeIQ("", showAlert));

            message.addExtension(new PushCustomIQ("crypviser_source", "XMPP"));
            message.addExtension(new PushCustomIQ("aps.alert.title", ""));
            message.addExtension(new PushCustomIQ("aps.alert.loc-key", ""));
            message.addExtension(new PushCustomIQ("type", TypePushIQ.sMessageKeyUndenfined.toInt()));

            if (requestReceipt)
                message.addExtension(new DeliveryReceiptRequest());

            XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(message);
        }
        else {
            if (true == saveOnFailure)
                addMessageToFailure(inputSendMessageEnc0, receiverMessage, stanzaId);
        }
    }

    /**
     * Like the other overload, but with no alert-flag extension. Push fields are added only for
     * DidScreenShot and Decline, with the own user name as the title, so other codes go out with
     * no push fields.
     */
    private void sendSystemMessage(String inputSendMessageEnc0, int csmpMsgConnectionRequest, String receiverMessage, boolean requestReceipt, boolean showAlert, boolean saveOnFailure) throws Exception {

        String senderMessage = ABCProtocol.getUser(Reg.accName) + "@" + BuildConfig.XMPP_Domain;
        String stanzaId = StanzaIdUtil.newStanzaId();

        if (XmppConnectionManager.getInstance().isDeviceNetworkConnected()) {

            String text = inputSendMessageEnc0;
            EntityBareJid receiver = XmppUtils.getEntityBareJid(receiverMessage);
            EntityBareJid sender = XmppUtils.getEntityBareJid(senderMessage);

            Message message = new Message();
            message.setStanzaId(stanzaId);
            message.setBody(text);
            message.setTo(receiver);
            message.setFrom(sender);

            if (csmpMsgConnectionRequest == csmpMsgConnectionProto.StatusRequest.DidScreenShot.toInt()) {
                message.addExtension(new PushCustomIQ("crypviser_source", "XMPP"));
                message.addExtension(new PushCustomIQ("aps.alert.loc-key", "settings-chats-notify-screenshots"));
                message.addExtension(new PushCustomIQ("aps.alert.title", ABCProtocol.getUser(Reg.accName)));
                message.addExtension(new PushCustomIQ("type", TypePushIQ.sMessageDidScreenShot.toInt()));
            }

            if (csmpMsgConnectionRequest == csmpMsgConnectionProto.StatusRequest.Decline.toInt()) {
                message.addExtension(new PushCustomIQ("crypviser_source", "XMPP"));
                message.addExtension(new PushCustomIQ("aps.alert.loc-key", "chat-request-declined"));
                message.addExtension(new PushCustomIQ("aps.alert.title", ABCProtocol.getUser(Reg.accName)));
                message.addExtension(new PushCustomIQ("type", TypePushIQ.sMessageIncomingChatDeclined.toInt()));
            }

            if (requestReceipt)
                message.addExtension(new DeliveryReceiptRequest());

            XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(message);
        }
        else {
            if (true == saveOnFailure)
                addMessageToFailure(inputSendMessageEnc0, receiverMessage, stanzaId);
        }
    }

    /**
     * The stanza id becomes the row id, so resendFailedMessages sends the message again under the
     * same id; the timestamp records when the message was queued.
     */
    public void addMessageToFailure(String messageEncoded, String to, String stanzaId) {
        Timber.d("addMessageToFailure ++");

        SendingFailMessage sendingFailMessage = new SendingFailMessage();
        sendingFailMessage.setId(stanzaId);
        sendingFailMessage.setEncodedMessage(messageEncoded);
        sendingFailMessage.setToUser(to);
        sendingFailMessage.setTimestamp(TimeUtils.getTimeMillis());

        DBSendingFailMessageUtils.addMessage(sendingFailMessage);

        Timber.d("addMessageToFailure --");
    }

    /**
     * A null or empty JID is ignored. Each call adds a new row with a random id, keys the avatar
     * sync to that id, and raises the stored history count; starting from the default of 0, the
     * first call stores 1.
     */
    public void addRequestHistory(String fullJid, DBRequestHistoryContactUtils.RequestHistoryStatus status) {

        if (!Utils.isString(fullJid))
            return;

        String historyID = UUID.randomUUID().toString();
        String smallLogin = ABCProtocol.getUser(fullJid);

        RequestHistoryContact requestHistoryContact = new RequestHistoryContact();
        requestHistoryContact.setId(historyID);
        requestHistoryContact.setUserLogin(fullJid);
        requestHistoryContact.setUserName(smallLogin);
        requestHistoryContact.setTimeOfRequest(System.currentTimeMillis());
        requestHistoryContact.setStatus(status.toInt());

        DBRequestHistoryContactUtils.addRequestHistory(requestHistoryContact);

        AvatarClass.syncAvatarByRequestHistory(fullJid, context, historyID);

        int countRequestHistory = cryptoPreference.getInstance(context).getIntPref("count_request_history", 0);
        countRequestHistory++;
        cryptoPreference.getInstance(context).setIntPref("count_request_history", countRequestHistory);
    }
}
