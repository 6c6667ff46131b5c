/*
 * Each run hops onto vRecording's UI thread by posting, where it advances the fragment's shared
 * minute and seconds counters, shows them, and calls userVoice while typing is enabled and the
 * contact is online.
 */
package com.mimero.crypviser.ui.fragments;

import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;

import java.util.TimerTask;

import timber.log.Timber;

// Advances the "mm : ss" voice recording time shown in the chat on each run.
class RecordingTimerTask extends TimerTask {
    final OneChatFragment fragment;

    RecordingTimerTask(OneChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.vRecording.post(() -> {
            fragment.seconds++;
            // 59 seconds plus one becomes 0 with the minute raised, so 00 : 59 turns into 01 : 00.
            if (fragment.seconds == 60) {
                fragment.seconds = 0;
                fragment.minute++;
            }
            fragment.vRecording.setText("" + (fragment.minute > 9 ? fragment.minute : ("0" + fragment.minute)) + " : " + (fragment.seconds > 9 ? fragment.seconds : ("0" + fragment.seconds)));
            if (fragment.contact.isEnableTyping()&& XmppConnectionManager.getInstance().isOnline(fragment.contact)) {
                Timber.i("userVoice");
                fragment.userVoice();
            }

        });
    }
}
