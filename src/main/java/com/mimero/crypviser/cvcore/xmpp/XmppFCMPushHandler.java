/*
 * Delays an XMPP disconnect on a dedicated HandlerThread. startTimerXmppDisconnect starts or
 * restarts a 10 s countdown; when it ends, the connection is disconnected, and after another 10 s
 * the thread shuts itself down. A new call during either wait cancels what is pending and starts
 * the countdown again.
 */
package com.mimero.crypviser.cvcore.xmpp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import timber.log.Timber;

public class XmppFCMPushHandler {
    private final static int XMPP_DISCONNECT = 1;
    private final static int XMPP_QUIT = 2;
    /**
     * Delay in milliseconds, used both before disconnecting and before quitting the thread.
     */
    private final static int XMPP_TIMEOUT = 10000;

    private static XmppFCMPushHandler mInstance;

    private Handler mHandler;
    private HandlerThread mHandlerThread;

    private XmppFCMPushHandler() {

    }

    public static synchronized XmppFCMPushHandler getInstance() {
        if (mInstance == null) {
            mInstance = new XmppFCMPushHandler();
        }
        return mInstance;
    }

    public void startTimerXmppDisconnect() {
        Timber.d("startTimerXmppDisconnect");

        initialize();

        if (mHandler != null) {
            // Clears any pending disconnect or quit, so a call in the 10 s after a disconnect
            // keeps the thread alive and schedules a fresh disconnect.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(XMPP_DISCONNECT, XMPP_TIMEOUT);
        }
    }

    /**
     * Also reached from the handler thread through XMPP_QUIT. Both fields are nulled, so the next
     * startTimerXmppDisconnect builds a new thread and handler.
     */
    public void quit() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    private void initialize() {
        // The thread and its handler are created together, only when no thread exists; the handler
        // runs on this thread's Looper.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("XmppFCMPushHandler");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case XMPP_DISCONNECT:
                            XmppConnectionManager.getInstance().disconnect(true);
                            // The quit is scheduled only after the disconnect call returns, so the
                            // thread outlives the disconnect by XMPP_TIMEOUT.
                            sendEmptyMessageDelayed(XMPP_QUIT, XMPP_TIMEOUT);
                            break;
                        case XMPP_QUIT:
                            XmppFCMPushHandler.this.quit();
                            break;
                    }
                }
            };
        }
    }
}
