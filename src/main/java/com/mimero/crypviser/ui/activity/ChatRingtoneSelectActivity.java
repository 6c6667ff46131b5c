/*
 * Lists message ringtones for the contact passed in the intent and returns the chosen position.
 * onCreate registers with EventBus, runs ReteriveRingtoneData and shows a non-cancelable "Loading"
 * dialog. The ChatRingtoneListEvent handler then closes the dialog and fills a vertical list from
 * the event's ringtones. Save calls adapter.stopMsgRingtone and returns the selected index as
 * "currentPosition"; back calls stopMsgRingtone and finishes. onDestroy removes the subscription.
 */
package com.mimero.crypviser.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.data.ChatRingtoneData;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.ui.adapters.ChatRingtoneSelectAdapter;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatRingtoneSelectActivity extends AppCompatActivity {

    private LinearLayoutManager msgRingtoneManager;

    private Contact contact;

    private ChatRingtoneSelectAdapter adapter;

    private ProgressView mProgressView;

    @Bind(R.id.msgRingtoneRecycler)
    RecyclerView msgRingtonerecyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtone_list);

        ButterKnife.bind(this);

        Intent intent = getIntent();
        contact = (Contact) intent.getSerializableExtra(ContactHelper.INTENT_CONTACT_OBJECT);

        // Registering before the loader runs means an event it posts during run() is not missed.
        EventBus.getDefault().register(this);

        initProgressView();

        ReteriveRingtoneData ringtoneData = new ReteriveRingtoneData(this);
        ringtoneData.run();

        // With MAIN_ORDERED, an event posted on the main thread during run() is queued and
        // delivered after onCreate returns, so the dialog is already showing when the handler
        // closes it.
        showProgressView("Loading");

    }

    /**
     * Delivered on the main thread whichever thread posted the event, so views can be set here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(ChatRingtoneListEvent response){

        destroyProgressView();

        ArrayList<ChatRingtoneData> chatRignotnesList = response.ringtoneList;

        adapter = new ChatRingtoneSelectAdapter(ChatRingtoneSelectActivity.this, chatRignotnesList, contact);
        msgRingtonerecyclerView.setAdapter(adapter);

        msgRingtoneManager = new LinearLayoutManager(ChatRingtoneSelectActivity.this, LinearLayoutManager.VERTICAL, false);

        msgRingtonerecyclerView.setLayoutManager(msgRingtoneManager);

    }

    @OnClick(R.id.save_ringtone)
    public void saveRingtone(){

        int index = adapter.getSelectedPosition();

        // -1 means nothing is selected, so no result is set and the caller gets RESULT_CANCELED.
        if (index != -1) {

            adapter.stopMsgRingtone();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("currentPosition", index);
            setResult(RESULT_OK, returnIntent);
        }

        finish();
    }

    @OnClick(R.id.toolbar_back)
    public void onBack(){
        adapter.stopMsgRingtone();
        finish();
    }

    private void initProgressView() {
        mProgressView = new ProgressView(this);
        // Not cancelable, so the dialog stays up until the ringtone event arrives or the activity
        // is destroyed.
        mProgressView.setCancelable(false);
        mProgressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);

    }

    private void showProgressView(String text) {
        if (mProgressView != null) {
            mProgressView.setText(text);
            mProgressView.show();
        }
    }

    private void destroyProgressView() {

        if (mProgressView != null) {
            mProgressView.destroy();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the activity ends before the event arrives; unregistering stops
        // later events from reaching this instance.
        destroyProgressView();
        EventBus.getDefault().unregister(this);
    }

}
