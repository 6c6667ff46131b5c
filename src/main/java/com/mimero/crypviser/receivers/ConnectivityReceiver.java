package com.mimero.crypviser.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import timber.log.Timber;

/**
 * Knows the kind of the active network connection (Wi-Fi, 2G, 3G, 4G), for the analytics
 * parameters. One instance per process: getInstance(context) makes it, getInstance(null) only
 * returns it. As a receiver of android.net.conn.CONNECTIVITY_CHANGE it also keeps the last status
 * seen.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public enum Connectivity {
        Connectivity2G,
        Connectivity3G,
        Connectivity4G,
        ConnectivityWifi,
        ConnectivityUnknown
    }

    private static ConnectivityReceiver _instance;

    private Context _context;
    private Connectivity _lastStatus;

    /**
     * Null context: returns the instance made earlier, or null if there is none.
     */
    public static synchronized ConnectivityReceiver getInstance(Context context) {
        if (_instance == null && context != null) {
            _instance = new ConnectivityReceiver();
            _instance._context = context.getApplicationContext();
        }
        return _instance;
    }

    /**
     * Used by the system for a receiver declared in the manifest; that instance becomes the
     * process's instance when it first receives a broadcast and none exists yet.
     */
    public ConnectivityReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (ConnectivityReceiver.class) {
            if (_instance == null) {
                _instance = this;
            }
        }
        if (_context == null) {
            _context = context.getApplicationContext();
        }
        _lastStatus = getCurrentConnectivityStatus();
        Timber.v("ConnectivityReceiver : " + intent.getAction() + " status " + _lastStatus);
    }

    /**
     * The active network's kind, or null when there is no connected network. Without a context it
     * is the last status received.
     */
    public Connectivity getCurrentConnectivityStatus() {
        if (_context == null) {
            return _lastStatus;
        }
        ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return null;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return Connectivity.ConnectivityWifi;
            case ConnectivityManager.TYPE_MOBILE:
                return fromMobileSubtype(info.getSubtype());
            default:
                return Connectivity.ConnectivityUnknown;
        }
    }

    private static Connectivity fromMobileSubtype(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return Connectivity.Connectivity2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return Connectivity.Connectivity3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                // 4G or faster: the enum has nothing above 4G.
                return Connectivity.Connectivity4G;
            default:
                return Connectivity.ConnectivityUnknown;
        }
    }
}
