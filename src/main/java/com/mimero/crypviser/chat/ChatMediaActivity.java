package com.mimero.crypviser.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mimero.crypviser.R;
import com.mimero.crypviser.ui.activity.MyBaseActivity;

/**
 * Hosts ChatSelectFileFragment for OneChatFragment ("fromtype" = "files"). The fragment sets the
 * "selectedImage" result and finishes this activity itself.
 */
public class ChatMediaActivity extends MyBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_media_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settingsContainer, new ChatSelectFileFragment(), "ChatSelectFileFragment")
                    .commit();
        }
    }
}
