/*
 * Screen for finding another user by account name and sending a chat invitation, above lists of
 * incoming and outgoing requests. Typing lowercases the query and enables search. A search, by
 * button or Enter, first checks the local request tables on a background task; when neither holds
 * the name, it asks the blockchain whether the account exists. A found account fills the result
 * panel and starts an avatar fetch, and Done invites it unless either list already contains it.
 * EventBus delivers badge and empty-list updates between the registration in onCreate and the
 * unregistration in onDestroy.
 */
package com.mimero.crypviser.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.BadgeDrawable;
import com.mimero.crypviser.Utils.CustomTextInputEditText;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.vcard.gettingAvatarUser;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.database.model.IncomingContact;
import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.database.wrapper.DBIncomingUtils;
import com.mimero.crypviser.database.wrapper.DBOutgoingUtils;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.activity.ReferralActivity;
import com.mimero.crypviser.ui.adapters.IncomingChatRequestAdapter;
import com.mimero.crypviser.ui.adapters.OutgoingChatRequestAdapter;
import com.mimero.crypviser.ui.dialogs.ProgressView;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Acts as its own text watcher, its own key listener for the name field and the receiver of avatar
 * results.
 */
public class AddingContactRequest extends MyBaseActivity implements TextWatcher, View.OnKeyListener, gettingAvatarUser.gettingAvatarListener {
    @Bind(R.id.mTvUserAccountName)
    CustomTextInputEditText mTvUserAccountName;
    @Bind(R.id.btn_search)
    ImageButton mBtnSearch;
    @Bind(R.id.rv_incoming_chat_request_list)
    RecyclerView mRvIngoingRequest;
    @Bind(R.id.rv_sent_chat_request_list)
    RecyclerView mRvOutgoingRequest;
    @Bind(R.id.tv_empty_incoming_chat)
    CustomTextView tv_empty_incoming_chat;
    @Bind(R.id.tv_empty_outgoing_chat)
    CustomTextView tv_empty_outgoing_chat;
    @Bind(R.id.mRlUserInfo)
    RelativeLayout mRlUserInfo;
    @Bind(R.id.tvContactName)
    CustomTextView tvContactName;
    @Bind(R.id.requesteduser_imageview)
    RoundedImageView ivAvatar;

    private ProgressView mProgressView = null;
    /**
     * Holds this activity, set in onCreate, for the alert dialogs shown from callbacks and from
     * the inner task.
     */
    private Context context;
    private IncomingChatRequestAdapter incomingChatRequestAdapter;
    private OutgoingChatRequestAdapter outgoingChatRequestAdapter;
    /**
     * Last text seen by afterTextChanged, already lowercased; null until the field first changes,
     * and read later by the search, the blockchain lookup and the result panel.
     */
    private String searchName;
    /**
     * Null until onCreateOptionsMenu runs; badge() skips drawing while it is null, so early
     * refresh events do nothing.
     */
    private MenuItem historyMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactrequest_send_receive);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupActionBar(toolbar, R.string.add_contact, true);
        context = this;
        initViews();
        initProgressView();
        mTvUserAccountName.addTextChangedListener(this);
        // Stays disabled until afterTextChanged sees non-empty text.
        mBtnSearch.setEnabled(false);

        // Both blockchain calls are synchronous, so they run on a worker thread; their results are
        // not read in this method.
        new Thread(() -> {
            String accountLogin = BlockchainRpc.getInstance().getAccountIDSync(Reg.accName);
            BlockchainRpc.getInstance().getCurrentSubscriptionDetailsSync(accountLogin);
        }).start();
    }

    private void initViews() {
        /*for incoming contact list */
        incomingChatRequestAdapter = new IncomingChatRequestAdapter(this.getApplicationContext());
        mRvIngoingRequest.setLayoutManager(new LinearLayoutManager(this));
        mRvIngoingRequest.setNestedScrollingEnabled(false);
        mRvIngoingRequest.setAdapter(incomingChatRequestAdapter);

        /*for outgoing contact list */
        outgoingChatRequestAdapter = new OutgoingChatRequestAdapter(this.getApplicationContext());
        mRvOutgoingRequest.setLayoutManager(new LinearLayoutManager(this));
        mRvOutgoingRequest.setNestedScrollingEnabled(false);
        mRvOutgoingRequest.setAdapter(outgoingChatRequestAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.invite_menu, menu);
        historyMenu = menu.findItem(R.id.history);
        badge();
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.RequestHistoryRefresh request) {
        // Redraws the history badge 200 ms after the event on a new main-thread handler, reading
        // the stored count again at that time.
        new Handler().postDelayed(this::badge, 200);
    }

    private void badge() {
        // The count is read from a stored preference with a default of 0, so the badge shows "0"
        // when nothing has been stored.
        int num = cryptoPreference.getInstance(this).getIntPref("count_request_history", 0);
        if (historyMenu != null) {
            setBadgeCount((LayerDrawable) historyMenu.getIcon(), String.valueOf(num));
        }
    }

    /**
     * Writes count into the ic_badge layer of the history icon, reusing the BadgeDrawable already
     * there so repeated refreshes do not stack new drawables.
     */
    private void setBadgeCount(LayerDrawable icon, String count) {
        BadgeDrawable badge;
        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(this);
        }
        badge.setCount(count);
        // mutate gives this icon its own drawable state, so changing its layer does not alter
        // other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    @Override
    public void afterTextChanged(Editable s) {

        String str = s.toString();
        // setText calls afterTextChanged again with the lowercased text; this check is false on
        // that second pass, which stops the recursion. Example: typing "Bob" sets "bob", and the
        // nested call leaves it as is.
        if (!str.equals(str.toLowerCase())) {
            str = str.toLowerCase();
            mTvUserAccountName.setText(str);
        }
        Timber.i("onSearch : " + str);
        searchName = str;
        // The search button and the Enter key are active only while the field has text; the key
        // listener is removed when the field is empty.
        mBtnSearch.setEnabled(s.toString().length() > 0);
        mTvUserAccountName.setOnKeyListener(s.toString().length() > 0 ? this : null);
        // Keeps the cursor at the end, since setText above moves it to the start.
        mTvUserAccountName.setSelection(mTvUserAccountName.getText().length());

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter searches, so one press does not run the search twice on down
        // and up; other keys pass through unhandled.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            handleSearchButton();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        badge();
    }

    @Override
    protected void onDestroy() {
        destroyProgressView();
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The adapters are closed last, after EventBus has stopped delivering to this activity.
        if (incomingChatRequestAdapter != null)
            incomingChatRequestAdapter.close();
        if (outgoingChatRequestAdapter != null)
            outgoingChatRequestAdapter.close();
    }

    @OnClick(R.id.btn_search)
    public void handleSearchButton() {

        // Skips a repeat search when the result panel is showing and already holds the same name.
        if (mRlUserInfo.getVisibility() != View.GONE) {
            if (Utils.isString(tvContactName.getText().toString())) {
                if (tvContactName.getText().toString().equals(searchName)) {
                    return;
                }
            }
        }
        if (!Utils.isString(searchName))
            return;
        // Searching for the signed-in account's own name shows an error instead.
        if (searchName.equals(Reg.accName)) {
            UIUtils.showCustomAlertWithOk_Yes(context, null, R.string.yourself_error, R.string.ok, R.string.app_name);
            return;
        }
        // The progress dialog stays up until onPostExecute or AccountAvailableEvent hides it.
        showProgressView(getString(R.string.contact_searching));
        // The local lookup uses the full login, name plus "@" and the XMPP domain, while the
        // blockchain lookup in onPostExecute uses the bare searchName.
        String searchLogin = searchName + "@" + BuildConfig.XMPP_Domain;
        new isInvitationAsync(searchLogin).execute();
    }

    @OnClick(R.id.btn_done)
    public void handleDoneButton() {
        // Invites the name shown as found, without the domain suffix. The field is cleared
        // only when an invitation is sent. The result panel is hidden in both cases.
        String scannedLogin = tvContactName.getText().toString();
        // isUser matches the name against the part before "@" of every contact in both request
        // lists.
        if (!isUser(scannedLogin)) {
            XMPPChatManager.getInstance().inviteForChat(scannedLogin, null);
            mTvUserAccountName.setText("");

        } else {
            UIUtils.showCustomAlertWithOk_Yes(context, null, R.string.is_invitation_send, R.string.ok, R.string.app_name);
        }
        mRlUserInfo.setVisibility(View.GONE);
    }

    private void initProgressView() {
        mProgressView = new ProgressView(this);
        // Not cancelable, so the user cannot dismiss it while a search is pending.
        mProgressView.setCancelable(false);
        mProgressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
    }

    private void showProgressView(String text) {
        if (mProgressView != null) {
            mProgressView.setText(text);
            mProgressView.show();
        }
    }

    private void hideProgressView() {
        if (mProgressView != null) {
            mProgressView.hide();
        }
    }

    private void destroyProgressView() {
        if (mProgressView != null) {
            mProgressView.destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        UIUtils.setupUI(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.invite:
                startActivity(new Intent(this, ReferralActivity.class));
                return true;
            case R.id.history:
                startActivity(new Intent(this, AddingContactRequestHistory.class));
                // History opens with a left slide; onPause plays the right slide when this screen
                // finishes.
                Objects.requireNonNull(this).overridePendingTransition(R.anim.left_in, R.anim.left_out);
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("StaticFieldLeak")
    private class isInvitationAsync extends AsyncTask<Void, Void, String> {
        /**
         * Result codes returned by doInBackground and compared by value in onPostExecute.
         */
        private String login, NONE = "none", INCOMING = "incoming", OUTGOING = "outgoing";

        isInvitationAsync(String login) {
            this.login = login;
        }

        @Override
        protected String doInBackground(Void... voids) {
            String isInvitation = NONE;
            IncomingContact incomingContact = DBIncomingUtils.getContactByCrypviserName(login);
            OutgoingContact outgoingContact = DBOutgoingUtils.getContactByCrypviserName(login);
            if (incomingContact != null) {
                isInvitation = INCOMING;
            }
            // Outgoing is checked after incoming, so a name present in both tables reports
            // OUTGOING.
            if (outgoingContact != null) {
                isInvitation = OUTGOING;
            }
            return isInvitation;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread. Only the two existing-request cases hide the progress here;
            // the third case leaves it for AccountAvailableEvent.
            if (s.equals(INCOMING)) {
                hideProgressView();
                UIUtils.showCustomAlertWithOk_Yes(context, null,
                        R.string.is_invitation_incoming, R.string.ok, R.string.app_name);
            } else if (s.equals(OUTGOING)) {
                hideProgressView();
                UIUtils.showCustomAlertWithOk_Yes(context, null,
                        R.string.is_invitation_outgoing, R.string.ok, R.string.app_name);
            } else {
                // The callback's own login parameter hides this task's field; only the error and
                // found flags are passed on.
                BlockchainRpc.getInstance().getAccountByName(searchName, (login, isFound, hasError) -> AccountAvailableEvent(hasError, isFound));
            }
        }
    }

    @Override
    public void getAvatarUser(byte[] data, String login) {
        // A null login or null data leaves the avatar unchanged, so the placeholder set by
        // AccountAvailableEvent stays.
        if (Utils.isString(login)) {
            if (data != null) {
                // Applies the image only while the panel is showing and the returned login
                // contains the displayed name, so a result for an earlier search is not drawn;
                // otherwise the placeholder is shown. Example: with the panel showing "bob" and
                // the login "bob@" plus the domain, the image is set.
                if (Utils.isString(tvContactName.getText().toString())
                        && login.contains(tvContactName.getText().toString()) && mRlUserInfo.getVisibility() != View.GONE) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    BitmapDrawable bdrawable = new BitmapDrawable(getResources(), bitmap);
                    ivAvatar.setImageDrawable(bdrawable);
                } else {
                    ivAvatar.setImageResource(R.drawable.placeholder_40);
                }
            }
        }
    }

    /**
     * Final step of a search. It hides the progress and, on an error or an unknown account, alerts
     * and hides the panel. On success it shows the name with a placeholder avatar and starts the
     * fetch that reports to getAvatarUser.
     */
    public void AccountAvailableEvent(boolean hasError, boolean isFound) {
        hideProgressView();
        if (hasError) {
            UIUtils.showCustomAlertWithOk_Yes(context, null, R.string.is_contact_error, R.string.ok, R.string.app_name);
            mRlUserInfo.setVisibility(View.GONE);
        } else {
            if (isFound) {
                mRlUserInfo.setVisibility(View.VISIBLE);
                tvContactName.setText(searchName);
                ivAvatar.setImageResource(R.drawable.placeholder_40);
                // The avatar request uses the displayed name plus "@" and the XMPP domain.
                gettingAvatarUser getAvatar = new gettingAvatarUser(tvContactName.getText() + "@" + BuildConfig.XMPP_Domain);
                getAvatar.setListener(this);
                getAvatar.execute();

            } else {
                UIUtils.showCustomAlertWithOk_Yes(context, null, R.string.contact_not_found, R.string.ok, R.string.app_name);
                mRlUserInfo.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.isEmptyIncoming incoming) {
        // The empty-state labels follow events that carry whether each list has any entries.
        tv_empty_incoming_chat.setVisibility(incoming.isEmpty ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.isEmptyOutcoming outcoming) {
        tv_empty_outgoing_chat.setVisibility(outcoming.isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * True when any incoming or outgoing contact's login, cut at the first "@", equals
     * scannedLogin; the adapters are read back from the lists and cast to their concrete types.
     * Example: "bob@" plus the domain gives "bob", which matches "bob".
     */
    private boolean isUser(String scannedLogin) {
        boolean isUser = false;
        IncomingChatRequestAdapter incomingAdapter = (IncomingChatRequestAdapter) mRvIngoingRequest.getAdapter();
        OutgoingChatRequestAdapter outcomingAdapter = (OutgoingChatRequestAdapter) mRvOutgoingRequest.getAdapter();
        List<IncomingContact> list = incomingAdapter.getList();
        List<OutgoingContact> listout = outcomingAdapter.getList();
        if (list != null) {
            for (IncomingContact homeChatList : list) {
                String login = homeChatList.getCryptViserLogin();
                if (login.split("@")[0].equals(scannedLogin)) {
                    isUser = true;
                    break;
                }
            }
        }
        if (listout != null) {

            for (OutgoingContact homeChatList : listout) {
                String login = homeChatList.getCryptViserLogin();

                if (login.split("@")[0].equals(scannedLogin)) {
                    isUser = true;
                    break;
                }

            }
        }
        return isUser;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The exit animation runs only when the activity is finishing, not when another screen
        // covers it.
        if (isFinishing()) {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }
}
