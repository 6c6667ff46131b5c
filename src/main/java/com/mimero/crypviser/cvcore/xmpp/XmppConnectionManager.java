/*
 * Keeps one Smack XMPP TCP connection for the app and turns its events into EventBus status events
 * and contact database updates. initialize must run first: it builds the connection and wires the
 * roster, ping manager, receipt providers, stanza listeners and receivers for connectivity and
 * idle-mode broadcasts, and later methods use the fields it sets. Login runs through
 * loginToXmppAccount, which calls xmppConnect and then xmppLogin with a key derived from the Reg
 * fields. Smack then calls connected and authenticated, which post status, send the push token and
 * schedule pings. The shared isForcedDisconnect flag is set by disconnect and cleared by connected
 * or reconnect(true); while it is set, the automatic reconnects from network broadcasts and failed
 * pings do nothing.
 */
package com.mimero.crypviser.cvcore.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.NetworkOnMainThreadException;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.XmppLogger;
import com.mimero.crypviser.Utils.XmppUtils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.delivery.DeliveryOnServer;
import com.mimero.crypviser.cvcore.delivery.DeliveryRead;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.receivers.ABCWakefulReceiver;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.cvcore.xmpp.script.ScriptRegistrationXmpp;
import com.mimero.crypviser.database.MessageSaveController;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.IncomingContact;
import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBIncomingUtils;
import com.mimero.crypviser.database.wrapper.DBOutgoingUtils;
import com.mimero.crypviser.model.Reg;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.parts.Localpart;
import org.jxmpp.stringprep.XmppStringprepException;

import timber.log.Timber;

public class XmppConnectionManager implements ConnectionListener {

    /**
     * Used as the tag for the XmppLogger entries written in the connection callbacks.
     */
    private static String TAG = XmppConnectionManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and never reset, so the whole process shares one manager and
     * one connection.
     */
    private static XmppConnectionManager mInstance;
    private Context mAppContext = null;

    /**
     * Accepts every stanza, so despite its name messages as well as presences reach both stanza
     * listeners, which then sort them by type.
     */
    private final StanzaFilter PRESENCE_FILTER = stanza -> true;

    /**
     * Held so listenForIdleModeChanges registers its receiver at most once per manager.
     */
    private BroadcastReceiver idleModeChangesReceiver = null;
    /**
     * While true, reconnect returns at once. disconnect sets it, connected() clears it, and
     * reconnect(true) clears it before checking.
     */
    private boolean isForcedDisconnect = false;
    /**
     * Assigned in initialize; the roster methods below use it without a null check, so they need
     * initialize to have run.
     */
    private Roster mRoster;
    private AbstractXMPPConnection mXmppConnection = null;
    /**
     * Assigned in initialize; authenticated sets its interval, and its failure listener triggers
     * reconnect(false).
     */
    private PingManager mPingManager;

    /**
     * Private, so getInstance is the only way to get a manager.
     */
    private XmppConnectionManager() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Synchronized so two threads making the first call at the same time cannot create two
     * managers.
     */
    public static synchronized XmppConnectionManager getInstance() {
        if (mInstance == null) {
            mInstance = new XmppConnectionManager();
        }
        return mInstance;
    }

    /**
     * Creates and configures the XMPP connection and registers its listeners
     *
     * @param applicationContext the application context
     */
    public void initialize(Context applicationContext) {
        // Stored for isDeviceNetworkConnected, sendTokenToServer, connected and avatar sync; until
        // it is set, isDeviceNetworkConnected returns false.
        mAppContext = applicationContext;

        XMPPTCPConnectionConfiguration.Builder builder = getXmppConnectionConfig();

        // Runs before the connection is constructed so the new connection starts from these static
        // Smack defaults.
        setupConnectionParams();

        //Create a connection with the above configuration
        AbstractXMPPConnection con = new XMPPTCPConnection(builder.build());
        this.mXmppConnection = con;
        // Makes this manager receive the connected, authenticated and closed callbacks implemented
        // below.
        con.addConnectionListener(this);

        //needs to be done after creating a AbstractXMPPConnection
        registerPingManager();
        // With accept_all, the roster answers incoming subscription requests itself. Loading at
        // login means roster methods usually find it loaded and skip reloadAndWait.
        mRoster = Roster.getInstanceFor(mXmppConnection);
        mRoster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        mRoster.setRosterLoadedAtLogin(true);
        // The network receiver drives automatic reconnects; the idle-mode receiver only logs.
        listenForNetworkChanges();
        listenForIdleModeChanges();

        // Delivery receipts support
        ServiceDiscoveryManager.getInstanceFor(mXmppConnection).addFeature("urn:xmpp:receipts");
        // Registers parsers for four elements in the urn:xmpp:receipts namespace. read and
        // on-sender-server are parsed by the app's own DeliveryRead and DeliveryOnServer
        // providers. ProviderManager is static, so these apply to every connection in the process.
        ProviderManager.addExtensionProvider("request", "urn:xmpp:receipts", new DeliveryReceiptRequest.Provider());
        ProviderManager.addExtensionProvider("received", "urn:xmpp:receipts", new DeliveryReceipt.Provider());
        ProviderManager.addExtensionProvider("read", "urn:xmpp:receipts", new DeliveryRead.Provider());
        ProviderManager.addExtensionProvider("on-sender-server", "urn:xmpp:receipts", new DeliveryOnServer.Provider());

        XmppConnectionManager xmppConnectionManager = this;

        // Add a stanza listener which runs synchronously
        con.addSyncStanzaListener(stanza -> {

            // Smack runs synchronous listeners one at a time in arrival order, so message status
            // saves and subscription replies keep the server's order. Each stanza also reaches the
            // async listener below.
            if (stanza instanceof Message) {
                MessageSaveController.getInstance().saveMessageStatus((Message)stanza);
            }
            if (stanza instanceof Presence) {
                xmppConnectionManager.proccessIsSubscribe((Presence) stanza);
            }
        }, PRESENCE_FILTER);

        // Add a stanza listener which runs asynchronously
        con.addAsyncStanzaListener(stanza -> {

            // Async listeners may run at the same time as each other, so incoming messages and
            // online-status updates are not guaranteed to be handled in arrival order.
            if (stanza instanceof Message) {
                XMPPChatManager.getInstance().processIncomingMessage((Message) stanza);
            }
            if (stanza instanceof Presence) {
                xmppConnectionManager.processIsAvailable((Presence) stanza);
            }
        }, PRESENCE_FILTER);
    }


    /**
     * Returns whether Xmpp client is connected
     *
     * @return true if client is connected and authenticated. Otherwise false.
     */
    public boolean isConnected() {
        // Requires both an open stream and a completed login; isConnectedXmpp below checks only
        // the stream, which is enough during account registration.
        return mXmppConnection != null && mXmppConnection.isConnected() && mXmppConnection.isAuthenticated();
    }

    public boolean isConnectedXmpp() {
        return mXmppConnection != null && mXmppConnection.isConnected();
    }

    /**
     * Returns null before initialize.
     */
    public AbstractXMPPConnection getmXmppConnection() {
        return mXmppConnection;
    }

    /**
     * Marks the disconnect as forced or not and closes an open connection. DISCONNECT is posted
     * only when a connection was actually open; exceptions from closing are printed and ignored.
     */
    public void disconnect(boolean isForcedDisconnect) {
        Timber.v("disconnect ++");
        if (mXmppConnection == null) {
            return;
        }
        // Recorded before closing so connectionClosed, called by Smack during disconnect, sees the
        // flag, and so later automatic reconnects are suppressed until the flag is cleared.
        setForcedDisconnect(isForcedDisconnect);
        if (mXmppConnection.isConnected()) {
            try {
                EventBus.getDefault().post(new Events.isConnection(CONNECTION_STATUS.DISCONNECT));
                mXmppConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cleared even when the connection was already closed.
        Reg.isAbcConfirmEnc = false;
        Timber.v("disconnect --");
    }

    public void setForcedDisconnect(boolean isForcedDisconnect) {
        this.isForcedDisconnect = isForcedDisconnect;
    }

    /**
     * Callers passing true override an earlier forced disconnect; the network receiver and the
     * ping failure listener pass false and so respect it. This method only decides whether to
     * attempt a login; the login itself goes through AccountRegistrationHelper.existingLogin with
     * the stored Reg credentials. RECONNECT is posted only when a connection exists and is not
     * authenticated.
     */
    public void reconnect(boolean ignoreForcedDisconnectFlag) {
        Timber.v("reconnect ++" + ignoreForcedDisconnectFlag);
        if (ignoreForcedDisconnectFlag) {
            setForcedDisconnect(false);
        }
        if (isForcedDisconnect) {
            Timber.v("not reconnect -- forced disconnect");
            return;
        }
        if (isDeviceNetworkConnected()) {
            if (mXmppConnection != null && !mXmppConnection.isAuthenticated()) {
                EventBus.getDefault().post(new Events.isConnection(CONNECTION_STATUS.RECONNECT));
            }
            AccountRegistrationHelper accountRegistrationHelper = AccountRegistrationHelper.getInstance();
            Timber.v("reconnect username " + Reg.accName);
            accountRegistrationHelper.existingLogin(Reg.accName, Reg.pass);
        } else {
            // With no active network nothing is attempted; the next connectivity broadcast calls
            // reconnect again.
            Timber.d("reconnect : does not look like there is a network connection");
        }
        Timber.v("reconnect --");
    }


    /**
     * The receiver goes on the application instance and is not kept in a field, so each initialize
     * call adds another one. With a network it reconnects only when the save_login preference is
     * true, using reconnect(false) so a forced disconnect still wins. Without a network it posts
     * NOINTERNETCONNECTION.
     */
    private void listenForNetworkChanges() {
        //add network changes listener
        CVCoreCryptViserApp.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // If we get a network change with ConnectivityManager.CONNECTIVITY_ACTION
                // then check to see if we have connectivity
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    // check if we actually have connectivity
                    if (isDeviceNetworkConnected()) {
                        Timber.v("Network onReceive() : CONNECTED state");
                        // Read save login preference
                        cryptoPreference sp = cryptoPreference.getInstance(context);
                        // A missing preference reads as false, so no reconnect happens.
                        boolean isSaveLogin = sp.getBoolPref("save_login", false);
                        Timber.d("listenForNetworkChanges : read : SAVE_LOGIN : " + isSaveLogin);
                        if (isSaveLogin) {
                            reconnect(false);
                        }
                    } else {
                        EventBus.getDefault().post(new Events.isConnection(CONNECTION_STATUS.NOINTERNETCONNECTION));
                        Timber.v("Network onReceive() : no active network...DISCONNECTED");
                    }
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * The receiver only logs the value of isInteractive on each idle-mode change; it does not
     * touch the connection.
     */
    private void listenForIdleModeChanges() {
        if (idleModeChangesReceiver == null) {
            // Log changes of the device idle (Doze) mode
            IntentFilter filter = new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            idleModeChangesReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    boolean isIdleMode = powerManager.isInteractive();
                    Timber.d("Device Idle mode has changed isInteractive: " + isIdleMode);
                }
            };
            CVCoreCryptViserApp.getInstance().registerReceiver(idleModeChangesReceiver, filter);
        }
    }

    /**
     * Returns true only when the context is set, a ConnectivityManager is present and the active
     * network is connected or connecting. Each missing piece is logged and gives false. A network
     * that is still connecting counts, so a reconnect may start before the link is fully up.
     */
    public boolean isDeviceNetworkConnected() {
        boolean isConnected = false;
        if (mAppContext != null) {
            //check network
            ConnectivityManager connectivityManager = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    //android.net.NetworkInfo.isConnectedOrConnecting() returns true if there is a network connection or one is being established
                    isConnected = activeNetwork.isConnectedOrConnecting();
                } else {
                    Timber.e("isDeviceNetworkConnected : Active Network Info is null");
                }
            } else {
                Timber.e("isDeviceNetworkConnected : ConnectivityManger is null");
            }
        } else {
            Timber.w("isDeviceNetworkConnected : App context is not set.");
        }
        return isConnected;
    }

    /**
     * Does nothing when there is no connection or it is already connected. Connect errors are
     * logged and rethrown so the callers' catch blocks decide the result. The wait is bounded by
     * the 30000 ms connect timeout from getXmppConnectionConfig.
     */
    public void xmppConnect() throws SmackException, IOException, XMPPException, InterruptedException {
        Timber.v("xmppConnect ++");
        if (mXmppConnection == null) {
            return;
        }
        if (!mXmppConnection.isConnected()) {
            try {
                mXmppConnection.connect();
            } catch (Exception e) {
                Timber.e(e);
                throw e;
            }
        } else {
            Timber.v("mXmppConnection Already connected");
        }
    }

    /**
     * Returns without error when there is no connection or it is already authenticated. It also
     * returns without error when saltForHash, pass (per Utils.isString) and xmppKey are all
     * absent, so loginToXmppAccount then reports success without a login. The password sent is the
     * key derived by crypto.xmppKey, not Reg.pass itself.
     */
    private void xmppLogin() throws XMPPException, SmackException, IOException, InterruptedException {
        // Login to server
        if (mXmppConnection == null) {
            return;
        }
        if (mXmppConnection.isAuthenticated()) {
            return;
        }
        if (Reg.saltForHash != null || Utils.isString(Reg.pass) || Reg.xmppKey != null) {
            String xmppKey = crypto.xmppKey(Reg.saltForHash, Reg.pass, Reg.xmppKey);
            Timber.i("AccountBrainKeys : xmppKey derived");
            //login
            mXmppConnection.login(Reg.accName, xmppKey);
        }
    }

    //  PingManager will start pinging as soon as you connect irregardless if you are authenticated or not.
    //  The Common Use Case is to register the ping manager in a ConnectionListener.connected()
    private void registerPingManager() {
        // Created right after the connection, as the note above requires. Each unanswered ping
        // calls reconnect(false), so a forced disconnect stops these retries.
        mPingManager = PingManager.getInstanceFor(mXmppConnection);
        //this callback will be called for every ping sent that fails (no pong received)
        XmppConnectionManager xmppConnectionManager = this;
        mPingManager.registerPingFailedListener(() -> {
            Timber.e("reconnect: Callback Unable to ping server");
            //reconnect
            xmppConnectionManager.reconnect(false);

        });
    }

    /**
     * Static Smack settings that apply to connections built after this call. Stream management is
     * on but resumption is off, so after a drop the next login starts a new session instead of
     * resuming the old one.
     */
    private void setupConnectionParams() {
        SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
        SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
        XMPPTCPConnection.setUseStreamManagementResumptionDefault(false);
        XMPPTCPConnection.setUseStreamManagementDefault(true);
    }

    /**
     * TLS is required, the connect timeout is 30000 ms, and the debugger is enabled only in debug
     * builds. Domain, host and port come from BuildConfig, and the resource is fixed to Android.
     * If the domain fails stringprep, the error is printed and the builder is returned anyway.
     */
    @NonNull
    private XMPPTCPConnectionConfiguration.Builder getXmppConnectionConfig() {
        //Create a builder
        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        config.setConnectTimeout(30000);

        if (BuildConfig.DEBUG) {
            config.enableDefaultDebugger();
        }

        try {
            //Set the domain and the host
            config.setXmppDomain(BuildConfig.XMPP_Domain);
            config.setHost(BuildConfig.XMPP_Host);
            config.setPort(BuildConfig.XMPP_Port);
            config.setResource("Android");
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return config;
    }


    /**
     * Sends the FCM token to the server in a push IQ
     *
     * @param strFCMToken The FCM token
     */
    private void sendTokenToServer(final String strFCMToken) {
        // Sends a PushIQ with the token and the app's package name through a non-blocking call.
        // Only a result reply reaches the callback, which just logs it; send errors are logged and
        // never rethrown.
        Timber.d("sendTokenToServer ++ strFCMToken = " + strFCMToken);
        if (mXmppConnection != null) {
            try {
                String uniqId = mAppContext.getPackageName();
                IQ requestToken = new PushIQ(strFCMToken, uniqId);
                Timber.d("strIQ = " + requestToken.toString());
                Timber.d("xml = " + requestToken.toXML("").toString());
                mXmppConnection.sendIqWithResponseCallback(requestToken, packet -> {
                    try {
                        Timber.d("packet = " + packet.toString());
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                });

            } catch (Exception e) {
                Timber.e(e);
            }
        } else {
            Timber.e("mXmppConnection is null");
        }
        Timber.d("sendTokenToServer --");
    }

    @Override
    public void connected(XMPPConnection connection) {
        Timber.d("connected ++");
        XmppLogger.logDebug(TAG, "connected ++");
        setForcedDisconnect(false);
        startABCWakefulReceiver(mAppContext);

        EventBus.getDefault().post(new Events.isConnection(CONNECTION_STATUS.CONNECTION));
        XmppLogger.logDebug(TAG, "connected --");
        Timber.d("connected --");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        // Runs after each login: it sends the push token when one exists, schedules pings, posts
        // CONNECTED and SUCCESS, and then resends failed messages and runs sipAuth. The status
        // events go out before the resend starts.
        Timber.d("authenticated ++ : resumed " + resumed);
        XmppLogger.logDebug(TAG, "authenticated : resumed " + resumed);

        String strFCMToken;
        strFCMToken = CVCoreCryptViserApp.getInstance().getFCMToken();
        if (strFCMToken != null && !strFCMToken.isEmpty()) {
            sendTokenToServer(CVCoreCryptViserApp.getInstance().getFCMToken());
        } else {
            Timber.e("strFCMToken is null or empty");
            //TODO if FCM token is empty or null device may work but can not receive push notifications
        }

        // set a own ping configuration (a ping will be sent every 5 min.)
        mPingManager.setPingInterval(300);
        mPingManager.pingServerIfNecessary();

        EventBus.getDefault().post(new Events.isConnection(CONNECTION_STATUS.CONNECTED));
        EventBus.getDefault().post(new Events.AccountStatus(ACCOUNT_STATUS.SUCCESS, "", ""));
        XMPPChatManager.getInstance().resendFailedMessages();
        XMPPChatManager.getInstance().sipAuth();
        XmppLogger.logDebug(TAG, "authenticated --");
        Timber.d("authenticated --");
    }

    @Override
    public void connectionClosed() {
        Timber.d("connectionClosed ++");
        XmppLogger.logDebug(TAG, "connectionClosed ++");
        if (isForcedDisconnect) {
            Timber.d("Connection closed!");
            XmppLogger.logDebug(TAG, "connectionClosed connection closed");
            Reg.isAbcConfirmEnc = false;
        }

        XmppLogger.logDebug(TAG, "connectionClosed --");
        Timber.d("connectionClosed --");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Timber.d("connectionClosedOnError ++");
        XmppLogger.logDebug(TAG, "connectionClosedOnError ++");
        Timber.e(e);
        XmppLogger.logDebug(TAG, "connectionClosedOnError --");
        Timber.d("connectionClosedOnError --");
    }

    /**
     * Connects without logging in and registers accountName in-band with Reg.pass_gen as the
     * password. It returns SUCCESS only when createAccount completes. It returns FAILURE when the
     * stream is not connected or any listed exception occurs, except an XMPPException whose
     * message contains resource-constraint - wait, which gives BLOCKING_IP. Each caught failure is
     * also reported to Flurry.
     */
    public ScriptRegistrationXmpp.ScriptRegistrationError createXMPPAccount(String accountName) {
        ScriptRegistrationXmpp.ScriptRegistrationError retVal = ScriptRegistrationXmpp.ScriptRegistrationError.FAILURE;

        try {
            xmppConnect();
            if (mXmppConnection.isConnected()) {
                Timber.d( "start registration new user " + accountName);
                AccountManager accountManager = AccountManager.getInstance(mXmppConnection);
                accountManager.sensitiveOperationOverInsecureConnection(true);
                accountManager.createAccount(Localpart.from(accountName), Reg.pass_gen);
                retVal = ScriptRegistrationXmpp.ScriptRegistrationError.SUCCESS;
            }
        } catch (SmackException | IOException | XMPPException | InterruptedException | NetworkOnMainThreadException e) {
            Timber.e(e);
            FlurryHelper.logRegistrationResultEvent(Reg.accName, "xmpp_registration", "fail", "not_set");
            if (e instanceof XMPPException) {
                if (e.getMessage().contains("resource-constraint - wait")) {
                    retVal = ScriptRegistrationXmpp.ScriptRegistrationError.BLOCKING_IP;
                }
            }
        }

        return retVal;
    }

    @WorkerThread
    boolean loginToXmppAccount() {
        Timber.d("loginToXmppAccount ++");
        if (mXmppConnection == null) {
            return false;
        }
        boolean retVal = true;

        try {
            xmppConnect();
            //  Check if we are already authenticated
            if (!mXmppConnection.isAuthenticated()) {
                xmppLogin();
            } else {
                Timber.v("reconnect : Already authenticated");
                EventBus.getDefault().post(new Events.isConnection(CONNECTION_STATUS.CONNECTED));
            }
        } catch (SmackException | IOException | XMPPException | InterruptedException e) {
            if (e instanceof SASLErrorException) {
                EventBus.getDefault().post(new Events.AccountStatus(ACCOUNT_STATUS.PASSWORD_INCORRECT, "", ""));
                Timber.e("login : auth : PASSWORD_INCORRECT");
            }
            Timber.e(e);
            Timber.e("login : auth : " + e.getLocalizedMessage());
            retVal = false;
        }

        Timber.d("loginToXmppAccount --");
        return retVal;
    }

    /**
     * Blocks on reloadAndWait if the roster is not loaded yet. It returns true only when the
     * contact's account parses to a bare JID whose roster presence is available; login or
     * connection errors give false.
     */
    public boolean isOnline(Contact contact) {
        try {
            if (!mRoster.isLoaded())
                mRoster.reloadAndWait();

            EntityBareJid jid = XmppUtils.getEntityBareJid(contact.getAccount());
            if (jid != null) {
                Presence presence = mRoster.getPresence(jid);
                // Roster.getPresence returns an unavailable presence for unknown JIDs rather than
                // null, so no null check is needed.
                if (presence.isAvailable()) {
                    return true;
                }
            }
        } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    public enum USER_INVITATIONS_STATUS {
        Unsubscribed,
        Subscribed,
    }

    /**
     * Adds the contact to the roster under the name from ABCProtocol.getUser, with no groups, and
     * then sends a subscribe presence from this account's bare JID. It stops silently if either
     * JID fails to parse. All errors are printed, not thrown.
     */
    public void setSubscription(Contact contact) {

        try {

            if (!mRoster.isLoaded())
                mRoster.reloadAndWait();


            String user = ABCProtocol.getUser(contact.getAccount());
            // The own JID is built as accName@XMPP_Domain; the same pattern is used by the other
            // presence methods below.
            String string = Reg.accName + "@" + BuildConfig.XMPP_Domain;
            EntityBareJid destinationJid = XmppUtils.getEntityBareJid(contact.getAccount());
            EntityBareJid sourceJid = XmppUtils.getEntityBareJid(string);

            if (destinationJid == null || sourceJid == null) {
                return;
            }
            mRoster.createEntry(destinationJid, user, null);

            try {
                Presence presence = new Presence(Presence.Type.subscribe);
                presence.setTo(destinationJid);
                presence.setFrom(sourceJid);
                mXmppConnection.sendStanza(presence);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Announces this account as available with status online and priority 24. It returns silently
     * if the own JID does not parse, and send errors go to the caller.
     */
    private void setAvailable() throws Exception {
        String string = (Reg.accName + "@" + BuildConfig.XMPP_Domain);
        EntityBareJid jid = XmppUtils.getEntityBareJid(string);
        if (jid == null) {
            return;
        }

        Presence presence = new Presence(Presence.Type.available);
        presence.setMode(Presence.Mode.available);
        presence.setStatus("online");
        presence.setPriority(24);
        presence.setFrom(jid);
        mXmppConnection.sendStanza(presence);
    }

    /**
     * Removes the roster entry if one exists and then sends unsubscribe either way. Errors are
     * printed, not thrown.
     */
    public void setUnsubscribe(String account) {
        try {

            if (!mRoster.isLoaded())
                mRoster.reloadAndWait();

            EntityBareJid destinationJid = XmppUtils.getEntityBareJid(account);
            EntityBareJid sourceJid = XmppUtils.getEntityBareJid(Reg.accName + "@" + BuildConfig.XMPP_Domain);
            if (destinationJid == null || sourceJid == null) {
                return;
            }
            RosterEntry rosterEntry = mRoster.getEntry(destinationJid);
            if (rosterEntry != null) {
                mRoster.removeEntry(rosterEntry);
            }

            try {
                Presence presence = new Presence(Presence.Type.unsubscribe);
                presence.setTo(destinationJid);
                presence.setFrom(sourceJid);
                mXmppConnection.sendStanza(presence);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the database and posts UserStatusRefresh only when the stored flag differs, so
     * repeated presences of the same type make no extra events. Unknown accounts are ignored.
     */
    public void setUserOnline(String account, boolean isOnline) {

        Contact contact = DBContactUtils.getContactByAccountName(account);
        if (contact != null) {

            if (isOnline && !contact.isOnline()) {
                DBContactUtils.updateStatusOnline(true, contact.getAccount());
                EventBus.getDefault().post(new Events.UserStatusRefresh(contact.getAccount(), true));
            }

            if (!isOnline && contact.isOnline()) {
                DBContactUtils.updateStatusOnline(false, contact.getAccount());
                EventBus.getDefault().post(new Events.UserStatusRefresh(contact.getAccount(), false));
            }
        }
    }

    /**
     * The offline counterpart of setAvailable: type unavailable, mode away, status offline,
     * priority 24.
     */
    private void setUnavailable() throws Exception {
        String string = Reg.accName + "@" + BuildConfig.XMPP_Domain;
        EntityBareJid jid = XmppUtils.getEntityBareJid(string);
        if (jid == null) {
            return;
        }
        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setMode(Presence.Mode.away);
        presence.setStatus("offline");
        presence.setPriority(24);
        presence.setFrom(jid);
        mXmppConnection.sendStanza(presence);
    }

    public void setPresence(boolean isAvailable) throws Exception {
        if (isAvailable) {
            setAvailable();
        } else {
            setUnavailable();
        }
    }


    /**
     * Called from the synchronous listener for every presence. It answers unsubscribe with
     * unsubscribed and subscribe with subscribed, except when the sender's local part equals
     * ABCProtocol.getUser(Reg.accName). The local part is the unescaped sender up to the first @,
     * so bob@host/Android gives bob. Errors are printed.
     */
    private void proccessIsSubscribe(Presence presence) {
        if (presence.getType().equals(Presence.Type.unsubscribe)) {
            try {
                Jid jid = presence.getFrom();

                int i = jid.asUnescapedString().indexOf("@");
                if (!jid.asUnescapedString().substring(0, i).equals(ABCProtocol.getUser(Reg.accName))) {
                    Presence presenceUnsubscribed = new Presence(Presence.Type.unsubscribed);
                    presenceUnsubscribed.setTo(presence.getFrom());
                    mXmppConnection.sendStanza(presenceUnsubscribed);
                    Timber.i("chat_listeners : proccessIsSubscribe : unsubscribed " + presence.getFrom());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        if (presence.getType().equals(Presence.Type.subscribe)) {
            try {
                Jid jid = presence.getFrom();
                int i = jid.asUnescapedString().indexOf("@");
                if (!jid.asUnescapedString().substring(0, i).equals(ABCProtocol.getUser(Reg.accName))) {
                    Presence presenceSubscribed = new Presence(Presence.Type.subscribed);
                    presenceSubscribed.setTo(presence.getFrom());
                    mXmppConnection.sendStanza(presenceSubscribed);
                    Timber.i("chat_listeners : proccessIsSubscribe : subscribed " + presence.getFrom());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from the async listener. An available presence from another user syncs the avatar if
     * a photo hash is present and marks that user online; an unavailable presence marks the user
     * offline. Senders without an @ are skipped. The stored account is rebuilt as
     * localpart@XMPP_Domain, so the sender's resource and own domain are dropped.
     */
    private void processIsAvailable(Presence presence) {
        if (presence.getType().equals(Presence.Type.available)) {
            Jid jid = presence.getFrom();

            int i = jid.asUnescapedString().indexOf("@");
            if (i < 0) {
                return;
            }
            String user = jid.asUnescapedString().substring(0, i);
            String destination = user + "@" + BuildConfig.XMPP_Domain;
            if (!user.equals(ABCProtocol.getUser(Reg.accName))) {
                String presenceXml = presence.toXML("").toString();

                if (presenceXml.contains("<photo")) {
                    // Extracts the text of the first photo element. For <photo>abc123</photo>,
                    // cutting at <photo and then after the first > leaves abc123</photo>..., and
                    // deleting from the next < leaves abc123.
                    String substring = presenceXml.substring(presenceXml.indexOf("<photo"), presenceXml.length());
                    substring = substring.substring(substring.indexOf(">") + 1, substring.length());
                    StringBuilder photoHash = new StringBuilder(substring);
                    photoHash.delete(photoHash.indexOf("<"), photoHash.length());
                    AvatarClass.syncAvatars(photoHash.toString(), destination, mAppContext);
                }
                Timber.i("chat_listeners : processIsAvailable : available " + user);
                setUserOnline(destination, true);
            }
        }

        if (presence.getType().equals(Presence.Type.unavailable)) {
            Jid jid = presence.getFrom();

            int i = jid.asUnescapedString().indexOf("@");
            if (i < 0) {
                return;
            }
            String user = jid.asUnescapedString().substring(0, i);
            String destination = user + "@" + BuildConfig.XMPP_Domain;
            if (!user.equals(ABCProtocol.getUser(Reg.accName))) {
                Timber.i("chat_listeners : processIsAvailable : unavailable " + user);
                setUserOnline(destination, false);
            }
        }
    }

    /**
     * Returns true when the roster says this account is subscribed to our presence; a load or
     * connection error gives false. Blocks on reloadAndWait if the roster is not loaded.
     */
    public boolean isRosterSubscribed(String account) {

        try {

            if (!mRoster.isLoaded())
                mRoster.reloadAndWait();

            final EntityBareJid senderWithDomain = XmppUtils.getEntityBareJid(account);
            return mRoster.isSubscribedToMyPresence(senderWithDomain);


        } catch (SmackException.NotLoggedInException | SmackException.NotConnectedException | InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Marks every stored contact offline and posts an event for each one, even those already
     * offline, unlike setUserOnline.
     */
    public void setOffline() {

        List<Contact> listContacts = DBContactUtils.getAllContacts();
        for (Contact it : listContacts) {
            DBContactUtils.updateStatusOnline(false, it.getAccount());
            EventBus.getDefault().post(new Events.UserStatusRefresh(it.getAccount(), false));
        }
    }

    /**
     * Not Connecting event (Events.isConnection)
     */
    public void initNoConnecting() {
        // Runs the checks on the shared single-thread executor. Both events may be posted:
        // NOINTERNETCONNECTION when there is no network and DISCONNECT when the connection is not
        // authenticated. Nothing is posted when fully connected.
        SingleThreadExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                if (!isDeviceNetworkConnected()) {
                    EventBus.getDefault().post(new Events.isConnection(CONNECTION_STATUS.NOINTERNETCONNECTION));
                }
                if (!isConnected()) {
                    EventBus.getDefault().post(new Events.isConnection(CONNECTION_STATUS.DISCONNECT));
                }
            }
        });
    }

    /**
     * Acts only when Reg.isAbcRestart is set. It broadcasts the restart action to
     * ABCWakefulReceiver when any stored incoming or outgoing request exists, treating a null list
     * as empty. The flag is cleared in both cases, so later connects skip this until something
     * sets it again.
     */
    private void startABCWakefulReceiver(Context appContext) {
        if (!Reg.isAbcRestart)
            return;
        List<IncomingContact> contactList = DBIncomingUtils.getAllContacts();
        boolean isIncoming = contactList != null && !contactList.isEmpty();
        List<OutgoingContact> contactOutgoingList = DBOutgoingUtils.getAllContacts();
        boolean isOutgoing = contactOutgoingList != null && !contactOutgoingList.isEmpty();

        if (isIncoming || isOutgoing) {
            Intent intent = new Intent(appContext, ABCWakefulReceiver.class);
            intent.setAction("ACTION_ABC_RESTART_START");
            appContext.sendBroadcast(intent);
        } else {
            Timber.i("ABCProtocol : list requests empty");
        }

        Reg.isAbcRestart = false;

    }

    /**
     * Posted through Events.isConnection: CONNECTION when the stream opens, CONNECTED after login,
     * RECONNECT before a login retry, DISCONNECT on a close or a failed check, and
     * NOINTERNETCONNECTION when there is no network.
     */
    public enum CONNECTION_STATUS {
        RECONNECT,
        CONNECTION,
        CONNECTED,
        NOINTERNETCONNECTION,
        DISCONNECT,
    }

    /**
     * Posted through Events.AccountStatus; in this class only SUCCESS, from authenticated, and
     * PASSWORD_INCORRECT, from loginToXmppAccount, are posted.
     */
    public enum ACCOUNT_STATUS {
        NO_STATE,
        SUCCESS,
        PASSWORD_INCORRECT,
        FAILURE
    }
}
