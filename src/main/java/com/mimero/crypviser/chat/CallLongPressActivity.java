/*
 * Lists call records of one type, or all calls, chosen by the integer callType extra, and lets the
 * user delete checked entries. fetchCallsByType sets the title and empty text, then asks
 * DBSipCallUtils for calls asynchronously. The results come back as EventBus events whose handlers
 * put the list into the adapter and switch between the list and the empty message. Add and delete
 * events trigger another fetch, so the screen reloads after each change. Deleting goes through a
 * confirmation dialog whose OK callback, onClickOk, collects the ids of checked rows from
 * sipCallList.
 */
package com.mimero.crypviser.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.SipCall;
import com.mimero.crypviser.database.wrapper.DBSipCallUtils;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.adapters.adapters.CallLongPressedAdapter;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CallLongPressActivity extends MyBaseActivity implements ICustomAlertDialogListener {
    @Bind(R.id.rv_call_list)
    RecyclerView mRecyclerView;

    @Bind(R.id.mIvBack)
    ImageView mIvBack;

    @Bind(R.id.tv_empty_message)
    TextView mTvEmptyMessage;

    @Bind(R.id.mIvDelete)
    ImageView mIvDelete;

    @Bind(R.id.toolbar_title)
    CustomTextView toolbarTitle;

    /**
     * Starts empty so manageEmptyList and onClickOk have a list before the first result; each
     * result event replaces it.
     */
    private List<SipCall> sipCallList=new ArrayList<>();
    private CallLongPressedAdapter adapter;
    private Context context;
    /**
     * -1 means no type filter: fetchCallsByType then loads all calls under the generic calls
     * title.
     */
    private int callType=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_long_press_detail);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        context=this;
        // initViews must run before fetchCallsByType, because the result handlers call
        // adapter.setChatList.
        initViews();
        Intent intent = getIntent();
        // Without an intent nothing is fetched here, and the list stays empty until an add or
        // delete event triggers a fetch.
        if (intent != null) {
            callType = intent.getIntExtra("callType",-1);
            fetchCallsByType();
        }

        setListener();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBSipCallUtils.SipCallGetAllEvent sipCallGetAllEvent) {
        sipCallList = sipCallGetAllEvent.list;
            // sipCallList is always replaced, but the adapter and visibility are refreshed only
            // when the event asks for a UI update.
            if (sipCallGetAllEvent.updateUI) {
                adapter.setChatList(sipCallList);
                manageEmptyList();
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBSipCallUtils.SipCallTypeEvent sipCallTypeEvent) {
        sipCallList = sipCallTypeEvent.list;
        adapter.setChatList(sipCallList);
        manageEmptyList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBSipCallUtils.SipCallAddEvent sipCallAddEvent) {
        fetchCallsByType();
    }

    private void initViews(){
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter=new CallLongPressedAdapter(context);
        mRecyclerView.setAdapter(adapter);
    }

    private void setListener(){
        mIvBack.setOnClickListener(v->{finish();});

        mIvDelete.setOnClickListener(v -> {
            BitSet bitSet = adapter.getCheckedBitSet();
            // cardinality counts the checked rows; with none checked a toast is shown instead of
            // the confirmation dialog.
            if (bitSet.cardinality() > 0) {
                deleteChat();
            } else {
                Toast.makeText(context, "DELETE: Please select at least one contact", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    private void deleteChat() {
        String message = context.getString(R.string.delete_all_calls);
        // This activity is passed as the dialog listener, so confirming lands in onClickOk.
        UIUtils.showCustomAlertWithDelete(context, null, CallLongPressActivity.this, message, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(final DBSipCallUtils.SipCallsDeleteEvent sipCallsDeleteEvent) {
            Timber.d("SipCallsDeleteEvent");
            fetchCallsByType();
    }

    private void fetchCallsByType(){
        // Each branch sets the empty text and the title before querying; a callType that is
        // neither -1 nor one of the three types loads nothing and leaves both texts unchanged.
        if (callType==-1) {
            toolbarTitle.setText(R.string.calls);
            mTvEmptyMessage.setText(R.string.no_calls_message);
            DBSipCallUtils.getAllCallsAsync("", true);
        } else if (callType == CVConstants.SipCallType.CallTypeIncoming.getValue()) {
            mTvEmptyMessage.setText(R.string.incoming_calls);
            toolbarTitle.setText(R.string.incoming_calls);
            DBSipCallUtils.getAllCallsByTypeAsync(CVConstants.SipCallType.CallTypeIncoming.getValue(), "");
        } else if (callType == CVConstants.SipCallType.CallTypeOutgoing.getValue()) {
            mTvEmptyMessage.setText(R.string.outgoing_calls);
            toolbarTitle.setText(R.string.outgoing_calls);
            DBSipCallUtils.getAllCallsByTypeAsync(CVConstants.SipCallType.CallTypeOutgoing.getValue(), "");
        } else if (callType == CVConstants.SipCallType.CallTypeMissed.getValue()) {
            mTvEmptyMessage.setText(R.string.missed_call);
            toolbarTitle.setText(R.string.missed_call);
            DBSipCallUtils.getAllCallsByTypeAsync(CVConstants.SipCallType.CallTypeMissed.getValue(), "");
        }
    }


    @Override
    public void onClickOk(Contact contact) {
        List<String> messagesToDelete = new ArrayList<>();
        BitSet bitSet = adapter.getCheckedBitSet();
        // bitSet.length() is one past the highest set bit, so the loop ends after the last checked
        // row; for example, bits 0 and 3 give length 4 and collect the ids of rows 0 and 3.
        // Positions are taken to index sipCallList in the same order the adapter was given.
        for (int position = 0; position < bitSet.length(); position++) {
            if (bitSet.get(position)) {
                messagesToDelete.add(sipCallList.get(position).getId());
            }
        }
            // The SipCallsDeleteEvent handler above reloads the list once calls are deleted.
            DBSipCallUtils.deleteCallsById(messagesToDelete);
    }


    /**
     * Called after each result so exactly one of the list and the empty message is visible.
     */
    private void manageEmptyList() {
            if (sipCallList.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mTvEmptyMessage.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mTvEmptyMessage.setVisibility(View.GONE);
            }
    }
}
