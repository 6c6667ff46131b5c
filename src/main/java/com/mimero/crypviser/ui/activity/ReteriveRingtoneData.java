/*
 * Loads the chat ringtone list through ChatRingtoneData on whatever thread runs it, and posts the
 * result as a ChatRingtoneListEvent on the default EventBus. Any exception yields an event with an
 * empty list, so each run posts exactly one event.
 */
package com.mimero.crypviser.ui.activity;

import android.content.Context;

import com.mimero.crypviser.data.ChatRingtoneData;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class ReteriveRingtoneData implements Runnable {
    ArrayList<ChatRingtoneData> ringtoneList;
    private Context mContext;

    public ReteriveRingtoneData(Context context) {
        this.mContext = context;
    }

    @Override
    public void run() {
        ChatRingtoneListEvent chatRingtoneListEvent;
        try {
            ringtoneList = ChatRingtoneData.getRingtoneData(mContext);
            chatRingtoneListEvent = new ChatRingtoneListEvent(ringtoneList);
        } catch (Exception e) {
            chatRingtoneListEvent = new ChatRingtoneListEvent(new ArrayList<ChatRingtoneData>());
        }
        EventBus.getDefault().post(chatRingtoneListEvent);
    }

}
