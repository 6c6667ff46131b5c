/*
 * Keeps one process-wide helper that logs the user into XMPP and records how far that has got in a
 * state field, posting every state change on the default EventBus. restoreAccount and
 * existingLogin store the credentials, set CREATED_XMPP_ACCOUNT and then run register, either on
 * the single-thread executor or inline. register checks the stored state and calls loginToXmpp,
 * which asks XmppConnectionManager to log in. The instance is also an EventBus subscriber, so
 * AccountStatus events can change the state apart from register.
 */
package com.mimero.crypviser.cvcore.xmpp;

import android.os.Looper;
import android.support.annotation.WorkerThread;

import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.eventbus.Events;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import timber.log.Timber;

/**
 * Account registration done in following steps
 * <p/>
 * 1. Logging into Xmpp Account
 * <p/>
 * At time of restoration and at first login, the user will be logged into xmpp.
 * An "AccountStatus" event with SUCCESS moves the state to REGISTRATION_COMPLETE.
 * loginToXmppAccount():SUCCESS => REGISTRATION_COMPLETE
 */
public class AccountRegistrationHelper {

    private static AccountRegistrationHelper mInstance;
    private String username;
    private String password;
    private ACC_REGISTRATION_STATE acc_registration_state = ACC_REGISTRATION_STATE.NO_STATE;


    /**
     * Registers with EventBus once, when the singleton is first built, so on(AccountStatus)
     * receives events for the life of the instance.
     */
    private AccountRegistrationHelper() {
        EventBus.getDefault().register(this);
    }

    public static synchronized AccountRegistrationHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AccountRegistrationHelper();
        }

        return mInstance;
    }

    public void restoreAccount(String username, String password) {
        Timber.v("restoreAccount ++");
        setUsernameAndPassword(username, password);
        setAccountRegistrationState(ACC_REGISTRATION_STATE.CREATED_XMPP_ACCOUNT);
        // Always submits to the executor, even from a background thread, so this returns before
        // the login attempt has run.
        SingleThreadExecutor.getInstance().submit(AccountRegistrationHelper.this::register);
        Timber.v("restoreAccount --");
    }

    public void existingLogin(String username, String password) {
        Timber.v("existingLogin ++");
        setUsernameAndPassword(username, password);
        setAccountRegistrationState(ACC_REGISTRATION_STATE.CREATED_XMPP_ACCOUNT);
        // On the main thread the login goes to the executor. On any other thread register runs
        // synchronously, so the caller blocks until the login attempt ends.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            SingleThreadExecutor.getInstance().submit(AccountRegistrationHelper.this::register);
        } else {
            register();
        }
        Timber.v("existingLogin --");
    }

    public ACC_REGISTRATION_STATE getAccountRegistrationState() {
        return acc_registration_state;
    }

    private void setUsernameAndPassword(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Every call posts an AccountRegistrationState event. For example, if the state is
     * REGISTRATION_COMPLETE and FAILURE is set, getAccountRegistrationState still returns
     * REGISTRATION_COMPLETE while subscribers receive FAILURE.
     */
    private void setAccountRegistrationState(ACC_REGISTRATION_STATE state) {
        Timber.v("setAccountRegistrationState ++ : " + state);

        // FAILURE is only broadcast, the stored state is kept
        if (ACC_REGISTRATION_STATE.FAILURE != state)
            this.acc_registration_state = state;
        Events.AccountRegistrationState aRS = new Events.AccountRegistrationState(state, "", "");
        EventBus.getDefault().post(aRS);

        Timber.v("setAccountRegistrationState -- : " + state);
    }

    @WorkerThread
    private void register() {
        Timber.v("register ++ : acc_registration_state " + acc_registration_state);

        try {
            // NO_STATE and CREATED_XMPP_ACCOUNT both start a login, and REGISTRATION_COMPLETE
            // skips it, so repeated calls after success do nothing. FAILURE is never stored, so
            // the default branch is not reached with the shown constants.
            switch (acc_registration_state) {
                case NO_STATE:
                case CREATED_XMPP_ACCOUNT:
                    if (loginToXmpp())
                        Timber.v("register: logging into Xmpp for the first time.");
                    break;

                case REGISTRATION_COMPLETE:
                    Timber.v("Already logged into Xmpp");
                    break;

                default:
                    Timber.e("Unknown Account state: " + acc_registration_state);
                    break;
            }
        } catch (Exception e) {
            Timber.e(e);
            setAccountRegistrationState(ACC_REGISTRATION_STATE.FAILURE);
        }

        Timber.v("register -- : acc_registration_state " + acc_registration_state);
    }

    /**
     * Logs into the XMPP account and updates the registration state.
     */
    private boolean loginToXmpp() {
        Timber.v("loginToXmpp ++");

        boolean loginXmppAccount = XmppConnectionManager.getInstance().loginToXmppAccount();

        // A refused login posts FAILURE. An accepted login moves to REGISTRATION_COMPLETE only if
        // the connection already reports connected; otherwise the state stays CREATED_XMPP_ACCOUNT
        // until an AccountStatus SUCCESS event arrives.
        if (!loginXmppAccount) {
            setAccountRegistrationState(ACC_REGISTRATION_STATE.FAILURE);
        } else if (XmppConnectionManager.getInstance().isConnected()) {
            setAccountRegistrationState(ACC_REGISTRATION_STATE.REGISTRATION_COMPLETE);
        }

        Timber.v("loginToXmpp --");

        return loginXmppAccount;
    }

    /**
     * Only SUCCESS changes anything here; every other account status is ignored.
     */
    @Subscribe
    public void on(Events.AccountStatus status) {
        Timber.v("onEvent AccountStatus ++ mAccountStatus = " + status);

        switch (status.mAccountStatus) {
            case SUCCESS:
                setAccountRegistrationState(ACC_REGISTRATION_STATE.REGISTRATION_COMPLETE);
                break;
            default:
                break;
        }

        Timber.v("onEvent AccountStatus --");
    }


    /**
     * FAILURE is only posted as an event, so the stored state always holds one of the other three
     * values.
     */
    public enum ACC_REGISTRATION_STATE {
        FAILURE,
        NO_STATE,
        CREATED_XMPP_ACCOUNT,
        REGISTRATION_COMPLETE
    }
}
