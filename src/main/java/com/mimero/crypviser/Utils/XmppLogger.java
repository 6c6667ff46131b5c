/*
 * Logging entry points that take a tag and message; every body is empty, so calls log nothing.
 */
package com.mimero.crypviser.Utils;

public class XmppLogger {

    public static void logInfo(String TAG, String msg){
    }

    public static void logDebug(String TAG, String msg){
    }

    public static void logError(String TAG, String msg){
    }
}
