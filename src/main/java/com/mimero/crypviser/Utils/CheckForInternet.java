/*
 * Keeps one view for the whole process of whether the network is reachable. A background thread
 * pings a host every ten seconds and reports when the result flips. The single instance from
 * getInstance owns the thread, the listener list and the static connectedToInternet flag that
 * isConnected reads. Each loop pass calls pingKnownServer, then calls
 * setConnectedStateAndNotifyIfRequired under syncObject. On a change, that calls notifyListeners,
 * which posts an EventBus event when offline and passes the state and getConnectionType to each
 * live, weakly held listener. start must run before quit or restartIfDead has a thread to act on,
 * and setAppContext supplies the Context needed for a real connection type.
 */
package com.mimero.crypviser.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CheckForInternet {

    //Should the thread keep running?
    private boolean keepChecking = false;

    /**
     * Null until the first ping result is stored, which isConnected reports as not connected; quit
     * forces it to false without notifying anyone.
     */
    private static Boolean connectedToInternet;

    /**
     * Milliseconds the loop waits between pings; quit can cut the wait short through
     * syncObject.notify.
     */
    private static final long FREQUENCY = 10000;

    private Thread checkForInternetThread;
    /**
     * Lock for keepChecking and for the loop's timed wait; quit notifies on it to wake the
     * sleeping thread.
     */
    private final Object syncObject = new Object();

    /**
     * Listeners are held weakly, so registering does not keep them alive; cleared references stay
     * in the list and are skipped on lookup and notification. Changes to the list synchronize on
     * the list itself.
     */
    private ArrayList<WeakReference<IInternetConnectivityChangeListener>> listOfListeners =
            new ArrayList<>();

    private BroadcastReceiver connectivityChangeBroadcastReceiver;

    /**
     * Used only by getConnectionType; while it is null, every notification reports a connection
     * type of -1.
     */
    private Context appContext;

    private CheckForInternet() {

    }

    private static CheckForInternet mInstance;

    /**
     * Synchronized so two threads calling this first at the same moment cannot each create an
     * instance.
     */
    public synchronized static CheckForInternet getInstance() {

        if (mInstance == null) {
            mInstance = new CheckForInternet();
        }

        return mInstance;
    }

    public void setAppContext(Context context) {
        appContext = context;
        listenToNetworkChanges();
    }

    /**
     * A listener already present, compared by identity among live references, is logged and not
     * added twice.
     */
    public void register(IInternetConnectivityChangeListener listener) {

        if (listener == null) {
            return;
        }

        synchronized (listOfListeners) {
            if (!isAlreadyAdded(listener)) {

                WeakReference<IInternetConnectivityChangeListener> ref =
                        new WeakReference<>(listener);
                listOfListeners.add(ref);

            } else {
                Timber.d("Listener already added : " + listener.getClass().getSimpleName() + " : " + listener);
            }
        }
    }

    /**
     * Removes the entry whose live referent is this exact object; an unknown or null listener
     * leaves the list unchanged.
     */
    public void unregister(IInternetConnectivityChangeListener listener) {

        synchronized (listOfListeners) {
            WeakReference<IInternetConnectivityChangeListener> ref = getRegisteredListener(listener);

            if (ref != null) {
                listOfListeners.remove(ref);
            }
        }
    }

    public boolean isConnected() {

        boolean isConnected = (connectedToInternet != null) && connectedToInternet;

        return isConnected;
    }

    /**
     * Each call builds a fresh thread, so a thread that has exited can be started again;
     * keepChecking is set before start so the new loop does not see false and exit at once.
     */
    public synchronized void start() {
        Timber.v("Starting thread...");
        createNewThread();
        synchronized (syncObject) {
            keepChecking = true;
            checkForInternetThread.start();
        }
        Timber.v("Starting thread --");
    }

    /**
     * Clearing keepChecking and notifying under syncObject wakes the thread from its timed wait so
     * it exits at its next check, not after the full interval; a ping already running still
     * finishes first.
     */
    public void quit() {
        synchronized (syncObject) {
            if (keepChecking) {
                Timber.v("Quitting thread...");

                keepChecking = false;
                connectedToInternet = false;
                syncObject.notify();
                Timber.v("Thread notified to quit...");
            } else {
                Timber.v("Thread has already quit!");
            }
        }
    }

    /**
     * Requires start to have run at least once, since checkForInternetThread is null until then.
     */
    private void restartIfDead() {
        if (!checkForInternetThread.isAlive()) {
            start();
            Timber.v("Restarting thread...");
        } else {
            Timber.v("Thread is already alive...");
        }
    }

    /*
     *************************
     ***** HELPERS BELOW *****
     ************************* 
    */
    private boolean isAlreadyAdded(IInternetConnectivityChangeListener listener) {
        return getRegisteredListener(listener) != null;
    }

    private WeakReference<IInternetConnectivityChangeListener> getRegisteredListener(
            IInternetConnectivityChangeListener listener) {

        if (listener != null) {
            IInternetConnectivityChangeListener currentListener;
            for (WeakReference<IInternetConnectivityChangeListener> ref : listOfListeners) {

                //get reference from weak reference.
                currentListener = ref.get();

                if (currentListener == null) {
                    continue;
                }

                if (currentListener == listener) {
                    return ref;
                }
            }
        }

        return null;
    }

    /**
     * Runs on the checker thread while it holds syncObject, so listener callbacks run there too.
     */
    private void notifyListeners() {

        Timber.v("Notifying all registered listeners: " + listOfListeners.size());

        Iterator<WeakReference<IInternetConnectivityChangeListener>> listenerIterator;
        synchronized (listOfListeners) {
            // Iterating a copy lets listeners register or unregister from inside their callbacks
            // without altering the list being walked.
            listenerIterator = new ArrayList<>(listOfListeners).iterator();
        }

        IInternetConnectivityChangeListener listener;
        int connectionType = getConnectionType();
        // The EventBus event is posted only for the offline case; both states still reach the
        // listeners below.
        if (!isConnected()) {
            EventBus.getDefault().post(
                    new  Events.isConnection(
                            XmppConnectionManager.CONNECTION_STATUS.NOINTERNETCONNECTION)
            );
        }

        while (listenerIterator.hasNext()) {
            listener = listenerIterator.next().get();

            if (listener != null) {
                listener.onInternetConnectivityChanged(
                        connectedToInternet,
                        connectionType
                );
            }
        }
    }

    /**
     * Returns the ConnectivityManager type of the active network, or -1 when the last ping failed,
     * no Context was set, the service is absent or no active network is connected. Called only
     * after connectedToInternet has been set, so the unboxing never sees null.
     */
    private int getConnectionType() {
        if (connectedToInternet) {
            if (appContext != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null && info.isConnected()) {
                        return info.getType();
                    }
                }
            }
        }

        return -1;
    }

    private void createNewThread() {
        checkForInternetThread = new Thread() {
            @Override
            public void run() {

                boolean connected;

                while (keepChecking) {

                    // The ping runs outside the lock, so quit can take syncObject and clear
                    // keepChecking while a ping blocks.
                    connected = pingKnownServer();

                    synchronized (syncObject) {
                        setConnectedStateAndNotifyIfRequired(connected);

                        // Rechecked under the lock so a quit arriving during the ping ends the
                        // loop without another wait; wait releases syncObject while sleeping.
                        if (keepChecking) {
                            try {
                                syncObject.wait(FREQUENCY);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    }
                }

                Timber.v("Thread EXIT...");

            }
        };

    }

    /**
     * The first result only initialises the state: null then false stores false and notifies
     * nobody, while a later true differs, is stored and triggers notifyListeners with true.
     */
    private void setConnectedStateAndNotifyIfRequired(boolean connected) {

        if (connectedToInternet == null) {
            connectedToInternet = connected;
        }

        boolean status = connectedToInternet.booleanValue();

        if (status != connected) {

            connectedToInternet = connected;

            Timber.v("InternetConnectivity changed: Connected : " + connected);

            notifyListeners();
        }
    }

    /**
     * Runs the system ping binary for one packet to the host in the security.ping.host system
     * property, else a fixed default; exit code 0 counts as reachable. It blocks until ping ends,
     * an IOException or interruption yields false, and the process is destroyed in every case.
     */
    private boolean pingKnownServer() {

        boolean status = false;

        Runtime runtime = Runtime.getRuntime();

        Process process = null;
        try {
            process = runtime.exec("/system/bin/ping -c 1 " + System.getProperty("security.ping.host", "8.8.8.8"));
            int exitValue = process.waitFor();
            status = (exitValue == 0);
        } catch (IOException e) {
            Timber.d("pingKnownServer : IOException " + e.getLocalizedMessage());
        } catch (InterruptedException e) {
            Timber.d("pingKnownServer : InterruptedException " + e.getLocalizedMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return status;
    }

    private void listenToNetworkChanges() {}

    /**
     * This can be used to know if the we are able to get access to the Internet or not.
     */
    public interface IInternetConnectivityChangeListener {
        /**
         * Called on the checker thread with the new state and the type from getConnectionType,
         * which is -1 when none is known.
         */
        void onInternetConnectivityChanged(boolean isConnected, int connectionType);
    }
}
