/*
 * Stores one integer per contact in the private "CM_Android" shared preferences, keyed by the
 * string ABCProtocol.getUser returns for the contact name. Save, read and remove each commit
 * synchronously. The single instance is built from the Context passed to the first getInstance
 * call; later calls reuse it and ignore their Context.
 */
package com.mimero.crypviser.cvcore.abc;

import android.content.Context;
import android.content.SharedPreferences;

import timber.log.Timber;

public class ABCCountMessage {

    private static ABCCountMessage abcCountMessage;

    private SharedPreferences sharedPreferences;

    public static ABCCountMessage getInstance(Context context) {
        if (abcCountMessage == null) {
            abcCountMessage = new ABCCountMessage(context);
        }
        return abcCountMessage;
    }

    private ABCCountMessage(Context context) {
        sharedPreferences = context.getSharedPreferences("CM_Android", Context.MODE_PRIVATE);
    }

    public void saveCountMessage(String contactName, int countMessage) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                // Contact names that map to the same getUser value share one stored count.
                editor.putInt(ABCProtocol.getUser(contactName), countMessage);
                // commit writes synchronously. Only a successful write is logged, and a failed one
                // is not reported to the caller.
                if (editor.commit()) {
                    Timber.i("ABCCountMessage : countMessage saved : " + contactName);
                }
            }
        }
    }

    public int getCountMessage(String contactName) {
        if (sharedPreferences != null) {
            // A missing entry reads as 0; -1 is returned only when there is no preferences object.
            return sharedPreferences.getInt(ABCProtocol.getUser(contactName), 0);
        }
        return -1;
    }

    public void removeCountMessage(String contactName) {
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.remove(ABCProtocol.getUser(contactName));
                if (editor.commit()) {
                    Timber.i("ABCCountMessage : countMessage removed : " + contactName);
                }
            }
        }
    }

}
