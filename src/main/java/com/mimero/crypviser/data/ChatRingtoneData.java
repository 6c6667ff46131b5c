/*
 * Lists the device's notification sounds as name and Uri pairs, built only through the static
 * factory because the constructor is private.
 */
package com.mimero.crypviser.data;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;

public class ChatRingtoneData {

    private String msgRingtoneName;
    private Uri msgRingtoneUri;

    private ChatRingtoneData(){

    }

    public static ArrayList<ChatRingtoneData> getRingtoneData(Context context){
        ArrayList<ChatRingtoneData> list = new ArrayList<>();
        ChatRingtoneData chatRingtoneData;
        RingtoneManager ringtoneManager =new RingtoneManager(context);
        // Restricting the manager to TYPE_NOTIFICATION leaves ringtones and alarms out of the
        // list.
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor mCursor = ringtoneManager.getCursor();
        while (mCursor.moveToNext()) {
            chatRingtoneData = new ChatRingtoneData();
            // Column 1 of the RingtoneManager cursor is its title column, and getRingtoneUri takes
            // the cursor's current row position, so the name and the Uri come from the same row.
            chatRingtoneData.setName(mCursor.getString(1));
            chatRingtoneData.setMsgRingtoneUri(ringtoneManager.getRingtoneUri(mCursor.getPosition()));
            list.add(chatRingtoneData);
        }
        return list;
    }

    public Uri getMsgRingtoneUri() {
        return msgRingtoneUri;
    }

    public void setMsgRingtoneUri(Uri msgRingtoneUri) {
        this.msgRingtoneUri = msgRingtoneUri;
    }
    public String getName() {
        return msgRingtoneName;
    }

    public void setName(String msgRingtoneName) {
        this.msgRingtoneName = msgRingtoneName;
    }
}
