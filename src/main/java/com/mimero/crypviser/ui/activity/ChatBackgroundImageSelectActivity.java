/*
 * Shows a three-column grid of background images for the contact passed in the intent, and returns
 * the chosen position. onCreate reads the serialized Contact, hands it to
 * ChatBackgroundImageSelectAdapter and attaches the grid. Saving reads the adapter's current
 * position and, if one is set, returns it as "currentPosition" with RESULT_OK. Back finishes
 * without setting a result.
 */
package com.mimero.crypviser.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.ui.adapters.adapters.ChatBackgroundImageSelectAdapter;

public class ChatBackgroundImageSelectActivity extends AppCompatActivity {

    private Contact contact;

    @Bind(R.id.backgroundImageRecycler)
    RecyclerView recyclerView;

    private ChatBackgroundImageSelectAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_background_image);

        // Must run before recyclerView is used below.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        contact = (Contact) intent.getSerializableExtra(ContactHelper.INTENT_CONTACT_OBJECT);


        adapter = new ChatBackgroundImageSelectAdapter(ChatBackgroundImageSelectActivity.this, contact);
        recyclerView.setAdapter(adapter);

        GridLayoutManager linearLayoutManager = new GridLayoutManager(ChatBackgroundImageSelectActivity.this, 3);
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    @OnClick(R.id.save_ringtone)
    public void saveRingtone(){
        int index = adapter.getCurrentPosition();
        // -1 means nothing is selected; no result is set then, so the caller gets RESULT_CANCELED,
        // as with back.
        if (index != -1) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("currentPosition", index);
            setResult(RESULT_OK, returnIntent);
        }
        finish();
    }

    @OnClick(R.id.toolbar_back)
    public void onBack(){
        finish();
    }

}
