/*
 * Carries a loaded list of ChatRingtoneData to EventBus subscribers; the list reference is stored
 * as given, not copied.
 */
package com.mimero.crypviser.ui.activity;

import com.mimero.crypviser.data.ChatRingtoneData;

import java.util.ArrayList;

class ChatRingtoneListEvent {
    ArrayList<ChatRingtoneData> ringtoneList;

    public ChatRingtoneListEvent(ArrayList<ChatRingtoneData> chatRingtoneDatas) {
        this.ringtoneList = chatRingtoneDatas;
    }
}
