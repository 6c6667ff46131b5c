/*
 * Lets the user pick one subscribed contact and hands it back to the calling screen as an activity
 * result. onCreate reads the contact filter from the intent and calls fetchContact, which only
 * starts an async database query. The answer arrives as a ContactGetAllEvent through EventBus on
 * the main thread, is filtered into the shared contacts list, and initContacts then shows either a
 * new adapter or the empty view. Each search text change runs the same fetch again. A tapped
 * contact reaches openChat, which sets the result and finishes, in some cases only after the
 * unlock dialog.
 */
package com.mimero.crypviser.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.chat.AddingContactRequest;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.Views.MySearchView;
import com.mimero.crypviser.ui.adapters.IItemClick;
import com.mimero.crypviser.ui.adapters.SelectContactAdapter;
import com.mimero.crypviser.ui.dialogs.IUnlockChatDialogCallback;
import com.mimero.crypviser.ui.fragments.ISearchable;
import com.mimero.crypviser.ui.fragments.WalletCVPayFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectContactActivity extends MyBaseActivity implements ISearchable, IItemClick, IUnlockChatDialogCallback{
    public static final int REQUEST_SELECT_CONTACT = 1000;
    /**
     * Intent extra key for the calling screen; when its value equals WalletCVPayFragment's simple
     * class name, isCVPay is set.
     */
    public static final String SELECT_CONTACT_SCREEN = "fromScreen";
    @Bind(R.id.rv_select_contact_list)
    RecyclerView rvContact;
    @Bind(R.id.mLlEmpty)
    RelativeLayout mLlEmpty;
    @Bind(R.id.btnInvite)
    Button btnInvite;
    @Bind(R.id.tv_empty_message)
    TextView mTvEmptyMessage;//empty view

    private MenuItem miSearch;
    private MySearchView searchView;

    private List<Contact> contacts = new ArrayList<>();

    /**
     * Read from the intent in onCreate, defaulting to ContactHelper.INNER_CONTACT, and passed
     * unchanged to every fetch.
     */
    private int filter;
    private boolean isASearch = false;
    /**
     * Starts empty and is never reassigned in this class; onCreateOptionsMenu uses it to set up
     * the search view.
     */
    private String querySearch = "";
    /**
     * When true, a tapped contact is returned at once, skipping the lock check in startSecureChat.
     */
    private boolean isCVPay;
    /**
     * Hides the invite menu item, is passed to the adapter and keeps mLlEmpty hidden on an empty
     * result.
     */
    private boolean isFromWallet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_contact);

        ButterKnife.bind(this);
        // Registering before the first fetch means the result event already has a subscriber when
        // it is posted; onDestroy unregisters.
        EventBus.getDefault().register(this);

        setupActionBar((Toolbar) findViewById(R.id.toolbar), R.string.select_contact, true);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(view -> onBackPressed());

        Intent intent = getIntent();
        filter = intent.getIntExtra(ContactHelper.INTENT_CONTACTS_FILTER, ContactHelper.INNER_CONTACT);
        isFromWallet = true;
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        rvContact.setLayoutManager(manager);
        // Loads the list with no search text; rows appear only once the result event reaches
        // on(ContactGetAllEvent).
        fetchContact("");

        btnInvite.setOnClickListener(view -> {
          Intent sendIntent = new Intent();
          sendIntent.setAction(Intent.ACTION_SEND);
          // Reg.accName is formatted into the invite text, and the chooser lets the user pick the
          // sharing app.
          sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getResources().getString(R.string.invite_friends_message), Reg.accName));
          sendIntent.setType("text/plain");
          startActivity(Intent.createChooser(sendIntent, "Share"));
        });

        // CVPay mode is on only when the extra is present and matches the wallet fragment's simple
        // class name.
        isCVPay = intent.hasExtra(SELECT_CONTACT_SCREEN) && intent.getStringExtra(SELECT_CONTACT_SCREEN).equals(WalletCVPayFragment.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UIUtils.setupUI(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_select_contacts_menu, menu);

        miSearch = menu.findItem(R.id.action_search);
        MenuItem miInvite = menu.findItem(R.id.action_invite_contact);

        if (isFromWallet)
          miInvite.setVisible(false);

        searchView = (MySearchView) miSearch.getActionView();

        // Expands the search view when there is saved query text and collapses it otherwise, so
        // the view matches querySearch.
        if (querySearch != null && !querySearch.isEmpty()) {
            if (!miSearch.isActionViewExpanded())
                miSearch.expandActionView();
        } else {
            if (miSearch.isActionViewExpanded())
                miSearch.collapseActionView();
        }

        // This runs before the listener below is attached, so restoring the query does not itself
        // trigger a fetch through that listener.
        searchView.setQuery(querySearch, true);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes refetch only while the view is expanded, and each change queries
                // again with the new text.
                if (searchView.isExpanded()) {
                    if (newText.equals(querySearch)) {
                        fetchContact(newText);
                    } else {
                        fetchContact(newText);
                    }
                }
                // Returning false leaves the default handling to the SearchView.
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_invite_contact:
                // Opens the contact request screen and closes this picker without calling
                // setResult, so the caller gets RESULT_CANCELED.
                startActivity(new Intent(this,AddingContactRequest.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchContact(final String name) {
        // Only starts the query; the list is filled later in on(ContactGetAllEvent).
        DBContactUtils.getAllContactsAsync(filter, name);
    }

    /**
     * MAIN_ORDERED delivers the event on the main thread, so the views can be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.ContactGetAllEvent event) {
        // Clearing first makes each event replace the list instead of adding to it.
        if (contacts != null && !contacts.isEmpty())
            contacts.clear();

        for (Contact contact : event.list) {
            // Keeps a contact only when Utils.isString rejects its hide hash and its presence
            // equals Subscribed; getPresence() must not be null, since equals is called on it.
            if (!Utils.isString(contact.getHideHash()) && contact.getPresence().equals(XmppConnectionManager.USER_INVITATIONS_STATUS.Subscribed.toString())) {
                contacts.add(contact);
            }
        }

        initContacts();
    }

    private void initContacts() {
        // A new adapter is built for every result and replaces the previous one.
        if (contacts != null && !contacts.isEmpty()) {
            SelectContactAdapter adapter = new SelectContactAdapter(contacts, this, isFromWallet);
            rvContact.setAdapter(adapter);
            //Visibility
            rvContact.setVisibility(View.VISIBLE);
            mLlEmpty.setVisibility(View.GONE);
            mTvEmptyMessage.setVisibility(View.GONE);
        } else {
            // On an empty result the list is hidden and the message shown, and mLlEmpty appears
            // only when isFromWallet is false.
            rvContact.setVisibility(View.GONE);

            mTvEmptyMessage.setVisibility(View.VISIBLE);
            if (!isFromWallet) mLlEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSearchableQuery(String query) {
        // Outside search requests use the same async fetch as the toolbar search.
        fetchContact(query);
    }

    @Override
    public void onSearchableQuery(String query, int pos) {

    }

    @Override
    public int onSearchableSavePos() {
        // Always reports position 0.
        return 0;
    }

    @Override
    public void onItemClick(Object item, int position) {
        // Items that are not Contact are ignored.
        if (item instanceof Contact) {
            if (isCVPay) {
                openChat((Contact) item);
            } else {
                startSecureChat((Contact) item);
            }
        }
    }

    @Override
    public void onFinish() {
        finish();
    }

    private void startSecureChat(Contact contact){
        // A locked chat first opens the unlock dialog, and the contact comes back through
        // unlockChat.
        if (contact.isLockingChat())
            showUnlockChatDialog(contact);
        else
            openChat(contact);
    }

    @Override
    public void unlockChat(Contact contact, boolean success, boolean lock, int messageCount) {
        // Returns the contact whatever the success, lock and count values are.
        openChat(contact);
    }

    private void openChat(Contact contact) {
        Intent returnIntent = new Intent();
        // Both the contact id and the Contact object go into the result, each under its own
        // ContactHelper key.
        returnIntent.putExtra(ContactHelper.INTENT_CONTACT, contact.getId());
        returnIntent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
        setResult(Activity.RESULT_OK, returnIntent);

        // The same slide animation as onBackPressed.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();

    }

    private void showUnlockChatDialog(Contact contact) {
        // This activity is passed to the dialog as its IUnlockChatDialogCallback, so the outcome
        // returns through unlockChat.
        UIUtils.showUnlockChatDialog(contact, this, null, -1, null, false, this, false, false);
    }

    @Override
    public void onBackPressed() {
        // Going back closes the picker without setting a result.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
