/*
 * Sets up the app process. In onCreate it initialises preferences, shared singletons, logging,
 * analytics, saved login state, connectivity and lifecycle watchers, an executor, image loading,
 * the database, billing and XMPP, and then creates a wallet balance checker. It keeps a static
 * reference to itself so other code can reach the context and per-process values such as cvSource
 * and the auth public key. Saved login data is copied from the keystore and encrypted preferences
 * into static fields of Reg, and the key expiration is then refreshed from the blockchain client
 * on a background thread.
 */
package com.mimero.crypviser.cvcore.app;

import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import app.briteTec.TimberLogImpl;

import com.mimero.crypviser.Utils.AppSingletons;
import com.mimero.crypviser.Utils.CheckForInternet;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.WalletBalanceChecker;
import com.mimero.crypviser.Utils.imagecache.CVImageLoader;
import com.mimero.crypviser.Utils.picasso.PicassoVideoRequestHandler;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.ProcessLifeCycle.ApplicationOwner;
import com.mimero.crypviser.cvcore.analytics.helper.AppsFlyerHelper;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.keystore.CVKeyStore;
import com.mimero.crypviser.cvcore.subscription.InAppPurchaseHelper;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.model.AuthPublicKey;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.sqlite.CVSQLiteHelper;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import okio.ByteString;

import timber.log.Timber;

public class CVCoreCryptViserApp extends MultiDexApplication {

    /**
     * Stays null until onCreate sets it, so getInstance returns null to any code that runs before
     * that assignment.
     */
    private static CVCoreCryptViserApp instance;

    private String cvSource;

    /**
     * Width of the display in pixels, read at the start of onCreate; it is 0 before then.
     */
    public int screenWidth = 0;
    private WalletBalanceChecker walletBalanceChecker;

    public static boolean isAlertShown = false;

   private AuthPublicKey authPublicKey;

    public static final boolean isRenewalFree = false;
    public static final boolean show1monthPlan = false;

    @Override
    public void onCreate() {
        super.onCreate();
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        /*preferences*/
        initPreference();
        AppSingletons.init(getApplicationContext());

        // Must run before readLoginData, which calls getInstance() when reading the account name,
        // and before CheckForInternet is given getInstance(). Moving this line later would pass
        // null to both.
        instance = this;

        initTimberLogger();
        FlurryHelper.init(this);
        readLoginData();
        // Runs after readLoginData because the background lookup uses the Reg.accName value loaded
        // there.
        fetchKeyExpiration();

        CheckForInternet.getInstance().setAppContext(CVCoreCryptViserApp.getInstance());
        CheckForInternet.getInstance().start();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(ApplicationOwner.getInstance());
        ApplicationOwner.getInstance().setContext(getApplicationContext());

        AppsFlyerHelper.init(this);
        startSingleThreadExecutor();
        Utils.initUtil(this);
        initPicasso();

        CVSQLiteHelper.getInstance(this).initializeDatabase();

        InAppPurchaseHelper.getInstance().initBillingClient(getApplicationContext());

        // XMPP setup errors are logged and swallowed, so onCreate continues and the wallet balance
        // checker is still created.
        try {

            XmppConnectionManager.getInstance().initialize(getApplicationContext());
            XMPPChatManager.getInstance().initialize(getApplicationContext());

        } catch (Exception e) {
            Timber.e(e);
        }


        walletBalanceChecker = new WalletBalanceChecker(this);
    }

    public static CVCoreCryptViserApp getInstance() {
        return instance;
    }

    public String getCvSource() {
        Timber.v("IAP_ getCVSource " + cvSource);
        return cvSource;
    }

    public void setCvSource(String cvSource) {
        Timber.v("IAP_ serCVSource " + cvSource);
        this.cvSource = cvSource;
    }

    public void setAuthPublicKey(AuthPublicKey authPublicKey){
        this.authPublicKey = authPublicKey;
    }

    public AuthPublicKey getAuthPublicKey() {
        return authPublicKey;
    }

    public WalletBalanceChecker getWalletBalanceChecker(){
        return walletBalanceChecker;
    }

    private void initTimberLogger() {

        new TimberLogImpl().init();

    }

    private void initPreference() {

        cryptoPreference preferences = cryptoPreference.getInstance(getApplicationContext());

        if (preferences != null)
            Timber.d("initPreference successfully initiated");
        else
            Timber.e("initPreference failed to initiated preferences");
    }

    private void startSingleThreadExecutor() {

        Timber.d("startSingleThreadExecutor ++");

        SingleThreadExecutor.getInstance().start();

        Timber.d("startSingleThreadExecutor --");
    }

    private void initPicasso() {
        Picasso.Builder builder = new Picasso.Builder(this);
        // Picasso's LruCache size is in bytes, so this caps the in-memory image cache at
        // 50,000,000 bytes, about 47.7 MiB.
        builder.memoryCache(new LruCache(50000000));
        builder.addRequestHandler(new PicassoVideoRequestHandler());
        // Picasso accepts a singleton only before its default instance is first created. This must
        // therefore run before any code asks Picasso for its instance.
        Picasso.setSingletonInstance(builder.build());
        CVImageLoader.getInstance().initImageLoader(this, null);
    }

    public void setFCMToken(String token) {
        // Uses the unencrypted preference calls; getFCMToken returns "" when no token has been
        // stored.
        cryptoPreference.getInstance(this).setStringPrefNoCrypt("fcm_token", token);
    }

    public String getFCMToken() {
        return cryptoPreference.getInstance(this).getStringPrefNoCrypt("fcm_token", "");
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    private void readLoginData(){

    Timber.d("readLoginData ++");

    // A non-zero result from the native init is only logged, and loading continues anyway.
    if (CryptoCore.csmpInitJni() != 0)
        Timber.e("Init error");
    else
        Timber.i("Init csmp ok");

    String salt = CVKeyStore.getInstance().getFromKeyStore(getApplicationContext(), "salt_for_hash");

    // Nothing else is loaded unless a salt is stored, and the remaining fields also need a saved
    // password. If either is missing, the Reg fields keep whatever values they already had.
    if(Utils.isString(salt)) {

        // The salt is stored as hex text; okio throws IllegalArgumentException for text that is
        // not valid hex, and that exception reaches onCreate.
        Reg.saltForHash = ByteString.decodeHex(salt).toByteArray();

        String pass = cryptoPreference.getInstance(getApplicationContext()).getEncryptPassword(null);

        if(Utils.isString(pass)) {

            Reg.pass = pass;

            String accName = CVKeyStore.getInstance().getFromKeyStore(getInstance(), "user_account_name");

            if(Utils.isString(accName))
                Reg.accName = accName;

            String xmppKey = cryptoPreference.getInstance(getApplicationContext()).getStringPref("xmpp_key", null);

            // The XMPP key and the database key are stored as Base64 text and decoded to raw
            // bytes.
            if(Utils.isString(xmppKey))
                Reg.xmppKey = ByteString.decodeBase64(xmppKey).toByteArray();

            String dbKey = cryptoPreference.getInstance(getApplicationContext()).getStringPref("db_key", null);

            if(Utils.isString(dbKey))
                Reg.DBKey = ByteString.decodeBase64(dbKey).toByteArray();

            Reg.avatarPath = cryptoPreference.getInstance(getApplicationContext()).getStringPref("avatar_path", null);

            Reg.ownerPrivateKey = Utils.hexToBytes(cryptoPreference.getInstance(getApplicationContext()).getStringPref("owner_prv_key", null));
            Reg.adminPrivateKey = cryptoPreference.getInstance(getApplicationContext()).getStringPref("admin_prv_key", null);

            Reg.hideAvatar        = cryptoPreference.getInstance(getApplicationContext()).getBoolPref("hide_avatar", false);

            Reg.askTouchID = cryptoPreference.getInstance(getApplicationContext()).getBoolPref("ask_touch_id", false);
            Reg.globalID = cryptoPreference.getInstance(getApplicationContext()).getStringPref("global_id", null);
            Reg.sipIPPort = cryptoPreference.getInstance(getApplicationContext()).getStringPref("sip_ip_port", null);
            Reg.serverIPPort = cryptoPreference.getInstance(getApplicationContext()).getStringPref("server_ip_port", null);
            // This saved value is only a starting point; the thread started by fetchKeyExpiration
            // replaces it when its lookup finishes.
            Reg.keyExpiration = cryptoPreference.getInstance(getApplicationContext()).getStringPref("date_key_expiration",null);
            Reg.renewTimeIAP = cryptoPreference.getInstance(getApplicationContext()).getStringPref("renew_time_iap",null);
                Utils.updateCurrentTime(getApplicationContext());

        }

    }

        Timber.d("readLoginData --");

    }

    private void fetchKeyExpiration(){

        // The blocking blockchain call runs on its own thread so that onCreate does not wait for
        // it.
        Thread thread = new Thread(() -> {
            long startTime = System.currentTimeMillis();
            Timber.d("XMPP_PUSH before BC time = "+startTime);
            Reg.keyExpiration = BlockchainClient.getInstance().getExpirationKeyUnsecureSync(Reg.accName).strKeyExpiration;
            // The elapsed time uses integer division, so 2,500 ms is logged as 2 seconds.
            Timber.d("XMPP_PUSH after BC time taken = "+(System.currentTimeMillis() - startTime) / 1000L + " seconds");
        });

        thread.start();
    }
}
