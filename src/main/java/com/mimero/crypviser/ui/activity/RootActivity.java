/*
 * Hosts the app's whole single-activity flow. It chooses between the sign-up and login steps, the
 * password prompt and the main tabs, and keeps R.id.main_container for the current tab and
 * R.id.content_root for login steps and for overlays stacked on top. isMainShown and the
 * back-stack count together decide whether the tabs are visible, and notification intents that
 * come before login wait in pendingIntent until showMainTabs runs. Child fragments drive
 * navigation through the IFragmentInteractionListener callbacks. Lifecycle, keyboard and back
 * events go to the fragment on top. EventBus events update the missed-call badge, the
 * forced-update dialog and the referral data.
 */
package com.mimero.crypviser.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.BadgeDrawable;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.chat.AddingContactRequest;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.server.CVConfig;
import com.mimero.crypviser.cvcore.server.ForceUpdateEvent;
import com.mimero.crypviser.cvcore.servises.XmppService;
import com.mimero.crypviser.cvuicommon.QRCodeScan;
import com.mimero.crypviser.data.BlockchainCache;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBSipCallUtils;
import com.mimero.crypviser.firebase.FirebaseHelper;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.dialogs.CustomDialog;
import com.mimero.crypviser.ui.fragments.AccountActivationDialogFragment;
import com.mimero.crypviser.ui.fragments.CallFragment;
import com.mimero.crypviser.ui.fragments.ChatBackgroundImageSelectFragment;
import com.mimero.crypviser.ui.fragments.ChatFragment;
import com.mimero.crypviser.ui.fragments.ChatRingtoneSelectFragment;
import com.mimero.crypviser.ui.fragments.ContactFragment;
import com.mimero.crypviser.ui.fragments.CreateAccountStepAccountFragment;
import com.mimero.crypviser.ui.fragments.CreateAccountStepQRFragment;
import com.mimero.crypviser.ui.fragments.ExistingAccountLoadScanQRCodeFragment;
import com.mimero.crypviser.ui.fragments.ExistingAccountPasswordEntryFragment;
import com.mimero.crypviser.ui.fragments.ExistingLoginStep1Fragment;
import com.mimero.crypviser.ui.fragments.IFragmentInteractionListener;
import com.mimero.crypviser.ui.fragments.LoginFragment;
import com.mimero.crypviser.ui.fragments.MyBaseFragment;
import com.mimero.crypviser.ui.fragments.OneChatFragment;
import com.mimero.crypviser.ui.fragments.UserAccountFragment;
import com.mimero.crypviser.ui.fragments.UserProfileFragment;
import com.mimero.crypviser.ui.fragments.UserProfilePrivacyFragment;
import com.mimero.crypviser.ui.fragments.WalletFragment;
import com.mimero.crypviser.ui.listener.IOnHideKeyboard;
import com.mimero.crypviser.ui.listener.IOnRestartFragment;
import com.mimero.crypviser.ui.listener.IOnShowKeyboard;
import com.mimero.crypviser.ui.listener.IOnUserInteraction;
import com.yalantis.ucrop.UCrop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * The launcher. Shows the login or password screen, or the main tabs (contacts, chats, calls,
 * wallet, account), in R.id.content_root, and opens the fragments its children ask for through
 * IFragmentInteractionListener. Notification intents carry "intent_type" (see CVNotificationCenter).
 */
public class RootActivity extends MyBaseActivity implements IFragmentInteractionListener {

    /**
     * Set when the expiring-account notification is opened, so ContactFragment does not post it again.
     */
    public static boolean isAccountExpiredNotificationClicked = false;

    /**
     * Tab indices are positions in TAB_IDS, so the constants and the array order must stay in
     * step; selectTab and the navigation listener map between the two.
     */
    private static final int TAB_CONTACTS = 0;
    private static final int TAB_CHATS = 1;
    private static final int TAB_CALLS = 2;
    private static final int TAB_WALLET = 3;
    private static final int TAB_ACCOUNT = 4;
    private static final int[] TAB_IDS = {R.id.tab_contacts, R.id.tab_chats, R.id.tab_calls, R.id.tab_wallet, R.id.tab_account};
    /**
     * Result code a child hands back to open the wallet's transaction page (see OneChatFragment).
     */
    private static final int RESULT_OPEN_WALLET = 21;
    /**
     * FirebaseHelper.updateReferLinkData status for a paid plan; "" and ACCOUNT_ACTIVATED do not
     * record PURCHASE_VIA.
     */
    private static final String ACCOUNT_RECHARGED = "ACCOUNT_RECHARGED";

    /**
     * The container holding the tab fragment and the bottom bar; updateTabsVisibility hides it as
     * a whole.
     */
    private View mainTabs;
    private BottomNavigationView bottomNavigation;
    /**
     * True once a user is logged in and the tabs have been set up; saved across recreation, it
     * gates tab visibility and decides whether handleIntent acts now or defers.
     */
    private boolean isMainShown = false;
    /**
     * A notification intent that came before the user was logged in; handled once the tabs show.
     */
    private Intent pendingIntent;
    /**
     * One-shot arguments for the next WalletFragment, set by openWallet and consumed and reset by
     * showTab; -1 and null mean none.
     */
    private int walletPagerIndex = -1;
    private Contact walletContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root);
        mainTabs = findViewById(R.id.main_tabs);
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // The calls icon carries the missed-call badge, which a tint would cover.
        bottomNavigation.setItemIconTintList(null);
        // Maps the tapped menu id back to its tab index; returning true lets the bar mark the item
        // as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == item.getItemId()) showTab(i);
            }
            return true;
        });
        // Every overlay (chat, profile, settings) goes on the back stack and covers the tabs.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateTabsVisibility);
        // Stays registered until onDestroy, so the @Subscribe methods below can run while the
        // activity exists, even in the background.
        EventBus.getDefault().register(this);

        // Only a fresh start checks the remote config and picks the first screen; after recreation
        // the saved flag and the restored fragments are enough.
        if (savedInstanceState == null) {
            CVConfig.getRemoteServerData().checkConfig(getApplicationContext());
            showFirstScreen();
        } else {
            // The fragments come back by themselves.
            isMainShown = savedInstanceState.getBoolean("main_shown");
            updateTabsVisibility();
        }
        // A launch from a notification carries intent_type; if the user is not logged in yet,
        // handleIntent keeps it until showMainTabs runs.
        handleIntent(getIntent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("main_shown", isMainShown);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * No stored account: the landing screen. A stored account that asks for its password: the
     * password screen. Otherwise the main tabs.
     */
    private void showFirstScreen() {
        // A missing account name or a missing password counts as having no account, so the landing
        // screen is shown.
        if (!Utils.isString(Reg.accName) || !Utils.isString(Reg.pass)) {
            // Keeps the referrer of an invite link for handleReferLinkNew after sign-up.
            FirebaseHelper.fetchCVSource(this);
            showLoginScreen(new LoginFragment(), false);
        } else if (cryptoPreference.getInstance(this).getBoolPref("ask_password", false)) {
            showLoginScreen(new ExistingLoginStep1Fragment(), false);
        } else {
            showMainTabs();
        }
    }

    /**
     * Hides the tabs first. With addToBackStack, Back returns to the previous login step, and the
     * back-stack entry also keeps the tabs hidden.
     */
    private void showLoginScreen(Fragment fragment, boolean addToBackStack) {
        isMainShown = false;
        updateTabsVisibility();
        String tag = fragment.getClass().getSimpleName();
        if (addToBackStack) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_root, fragment, tag).addToBackStack(tag).commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content_root, fragment, tag).commit();
        }
    }

    private void showMainTabs() {
        FragmentManager fm = getSupportFragmentManager();
        // Drops every login step on the back stack; this pop is immediate so the base fragment
        // found next is the one that was not on the stack.
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment login = fm.findFragmentById(R.id.content_root);
        if (login != null) {
            // content_root must be empty once the tabs show, because getTopFragment looks there
            // first and a leftover login fragment would keep receiving back and lifecycle events.
            fm.beginTransaction().remove(login).commit();
        }
        isMainShown = true;
        updateTabsVisibility();
        // The service keeps the XMPP connection and the file transfer queues.
        startService(new Intent(this, XmppService.class));
        // Balance polling: a rise posts the balance-received notification.
        CVCoreCryptViserApp.getInstance().getWalletBalanceChecker().pollForBalance();
        // Opens the contacts tab; selectTab goes through the navigation listener, so showTab
        // builds the fragment.
        selectTab(TAB_CONTACTS);
        DBSipCallUtils.getAllUnreadMissedCallsCount();
        // Cleared before use so the deferred notification is handled exactly once; isMainShown is
        // already true, so handleIntent acts on it at once.
        if (pendingIntent != null) {
            Intent intent = pendingIntent;
            pendingIntent = null;
            handleIntent(intent);
        }
    }

    private void updateTabsVisibility() {
        // The tabs show only after login and only while no overlay sits on the back stack; for
        // example, an open chat (one entry) hides them.
        boolean visible = isMainShown && getSupportFragmentManager().getBackStackEntryCount() == 0;
        mainTabs.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void selectTab(int index) {
        // The listener runs showTab, also for the tab already selected.
        bottomNavigation.setSelectedItemId(TAB_IDS[index]);
    }

    /**
     * Each selection builds a new fragment and replaces the old one, so a tab keeps no state
     * between visits; any CallFragment being left is marked hidden first.
     */
    private void showTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment current = fm.findFragmentById(R.id.main_container);
        if (current instanceof CallFragment) {
            ((CallFragment) current).setFragmentVisibility(false);
        }
        Fragment fragment;
        switch (index) {
            case TAB_CHATS:
                fragment = new ChatFragment();
                break;
            case TAB_CALLS:
                fragment = new CallFragment();
                ((CallFragment) fragment).setFragmentVisibility(true);
                break;
            case TAB_WALLET:
                fragment = new WalletFragment();
                Bundle bundle = new Bundle();
                // Only the values openWallet set are passed; with none, the bundle stays empty and
                // WalletFragment opens on its own default page.
                if (walletPagerIndex != -1) bundle.putInt("VIEWPAGER_INDEX", walletPagerIndex);
                if (walletContact != null) bundle.putSerializable("Contact", walletContact);
                fragment.setArguments(bundle);
                // Reset so that a later tap on the wallet tab does not reuse the page and contact
                // of an earlier request.
                walletPagerIndex = -1;
                walletContact = null;
                break;
            case TAB_ACCOUNT:
                fragment = new UserAccountFragment();
                break;
            default:
                fragment = new ContactFragment();
                break;
        }
        fm.beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    /**
     * Shows the wallet tab on the given page (0 history, 1 exchange, 2 transaction), with the
     * contact for the transaction page.
     */
    private void openWallet(int pagerIndex, Contact contact) {
        // A wallet already on screen just switches page, so its state survives; otherwise the
        // values wait in the fields until showTab builds a new one.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (current instanceof WalletFragment) {
            ((WalletFragment) current).setSelectedTab(pagerIndex, contact);
            if (contact != null) ((WalletFragment) current).setSelectedContact(contact);
        } else {
            walletPagerIndex = pagerIndex;
            walletContact = contact;
            selectTab(TAB_WALLET);
        }
    }

    /**
     * add rather than replace keeps the tab fragment alive underneath; the back-stack entry is
     * what hides the tabs and lets Back remove the overlay.
     */
    private void addOverlay(Fragment fragment, Bundle args, String tag) {
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_root, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    private Bundle contactArgs(Contact contact) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ContactHelper.INTENT_CONTACT_OBJECT, contact);
        return bundle;
    }

    /**
     * intent_type from CVNotificationCenter: 1 chat, 2 contact requests, 3 balance (wallet),
     * 5 missed call (calls), 6 checking new messages (chats), 7 account expiring (subscription).
     */
    private void handleIntent(Intent intent) {
        // Intents without intent_type, such as a plain launch, change nothing.
        if (intent == null || !intent.hasExtra("intent_type")) {
            return;
        }
        // Only the latest intent is kept; an earlier deferred one is replaced.
        if (!isMainShown) {
            pendingIntent = intent;
            return;
        }
        int type = intent.getIntExtra("intent_type", 0);
        // Removed once read, so that a later call with the same intent object finds no intent_type
        // and returns early.
        intent.removeExtra("intent_type");
        Timber.d("handleIntent, intent_type: " + type);
        // Types 1, 2 and 7 keep the open overlays (a chat goes on top, the others start
        // activities); all other types clear them so the tab they select is visible.
        if (type != 1 && type != 2 && type != 7) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        switch (type) {
            case 1:
                Contact contact = (Contact) intent.getSerializableExtra(ContactHelper.INTENT_CONTACT_OBJECT);
                // A chat notification without a contact extra does nothing.
                if (contact != null) onOneChatFragmentClick(contact);
                break;
            case 2:
                startActivity(new Intent(this, AddingContactRequest.class));
                break;
            case 3:
                openWallet(0, null);
                break;
            case 5:
                selectTab(TAB_CALLS);
                break;
            case 6:
                selectTab(TAB_CHATS);
                break;
            case 7:
                isAccountExpiredNotificationClicked = true;
                startActivity(new Intent(this, SubscriptionActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * A fragment in content_root (a login step or the topmost overlay) takes priority; otherwise
     * the current tab answers.
     */
    private Fragment getTopFragment() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.content_root);
        return top != null ? top : getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Override
    public void onBackPressed() {
        Fragment top = getTopFragment();
        // A MyBaseFragment that returns true has handled Back itself, so the activity does not pop
        // or finish.
        if (top instanceof MyBaseFragment && ((MyBaseFragment) top).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Fragment top = getTopFragment();
        if (top instanceof IOnRestartFragment) ((IOnRestartFragment) top).onRestart();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Fragment top = getTopFragment();
        if (top instanceof IOnUserInteraction) ((IOnUserInteraction) top).onUserInteraction();
    }

    @Override
    protected void onShowKeyboard() {
        Fragment top = getTopFragment();
        if (top instanceof IOnShowKeyboard) ((IOnShowKeyboard) top).onShowKeyboard();
    }

    @Override
    protected void onHideKeyboard() {
        Fragment top = getTopFragment();
        if (top instanceof IOnHideKeyboard) ((IOnHideKeyboard) top).onHideKeyboard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner is started from this activity (QRCodeScan), its result is for the screen.
        if (requestCode == QRCodeScan.QR_CODE_SCAN_REQUEST_CODE && getTopFragment() != null) {
            getTopFragment().onActivityResult(requestCode, resultCode, data);
        }
        // Checked for any request code, so any child started for a result can open the wallet by
        // answering RESULT_OPEN_WALLET with data.
        if (resultCode == RESULT_OPEN_WALLET && data != null) {
            onCVPayWallet(data);
        }
        // uCrop answers the activity; the account tab started it (UserAccountFragment.startCrop).
        Fragment tab = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (requestCode == UCrop.REQUEST_CROP && tab instanceof UserAccountFragment) {
            tab.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ForceUpdateEvent event) {
        // No dialog on an activity that is already closing.
        if (!isFinishing()) {
            new CustomDialog(this, this).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.UnreadMissedCalls event) {
        MenuItem item = bottomNavigation.getMenu().findItem(R.id.tab_calls);
        // The calls icon must be a LayerDrawable with an R.id.ic_badge layer; a BadgeDrawable
        // already there is reused and only its count changes.
        LayerDrawable icon = (LayerDrawable) item.getIcon();
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        BadgeDrawable badge = reuse instanceof BadgeDrawable ? (BadgeDrawable) reuse : new BadgeDrawable(this);
        badge.setCount(String.valueOf(event.getNumUnreadMissedCalls()));
        // mutate gives this icon its own drawable state, so the layer change does not leak into
        // other users of the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
        item.setIcon(icon);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.UpdateFirebaseDatabase event) {
        // Only events that ask for a database update record a paid plan.
        if (event.updateDb) {
            FirebaseHelper.updateReferLinkData(ACCOUNT_RECHARGED, event);
        }
    }

    // ---- IFragmentInteractionListener: login and sign-up ----

    @Override
    public void onLoginClick() {
        // Login and sign-up steps go on the back stack, so Back steps back through them.
        showLoginScreen(new ExistingAccountLoadScanQRCodeFragment(), true);
    }

    @Override
    public void onCreateNewAccountClick() {
        showLoginScreen(new CreateAccountStepAccountFragment(), true);
    }

    @Override
    public void handleTermsAndConditionsClick() {
        startActivity(new Intent(this, TermsAndConditionActivity.class));
    }

    @Override
    public void onGenericFailure() {
        // A failure during login or sign-up closes the whole app screen.
        finish();
    }

    @Override
    public void onScriptRegistration(boolean bSuccess, boolean bIsERSScriptInitializationError) {
        if (bSuccess) {
            showLoginScreen(new CreateAccountStepQRFragment(), true);
        } else {
            // The ERS script error shows the blocked-registration text; any other failure shows
            // the generic one.
            Toast.makeText(this, bIsERSScriptInitializationError ? R.string.registration_blocked : R.string.registration_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNewLoginComplete(boolean bSuccess) {
        if (bSuccess) {
            // Tabs first, so the activation dialog opens over the main screen; the referral is
            // handled on every successful sign-up.
            showMainTabs();
            FirebaseHelper.handleReferLinkNew(this);
            AccountActivationDialogFragment dialog = new AccountActivationDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(AccountActivationDialogFragment.SHOW, true);
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "AccountActivationDialogFragment");
        }
    }

    @Override
    public void onQRCodeComplete() {
        showLoginScreen(new ExistingAccountPasswordEntryFragment(), true);
    }

    @Override
    public void onLoginComplete(boolean bSuccess) {
        if (bSuccess) showMainTabs();
    }

    @Override
    public void onExistingLoginComplete(boolean bSuccess) {
        if (bSuccess) showMainTabs();
    }

    @Override
    public void onAccountActivation() {
        // The account page shows the plan from this cache.
        BlockchainCache.getInstance().setBCPlanIDAndFreeTrial();
        FirebaseHelper.updateReferLinkData("ACCOUNT_ACTIVATED", null);
    }

    @Override
    public void onAccountActivationDialogFragmentInteraction() {
        Timber.d("onAccountActivationDialogFragmentInteraction");
    }

    @Override
    public void onLogoutSucess() {
        // Stops balance polling and clears the stored account, then removes the tab, pops every
        // overlay and shows the landing screen without a back stack, so Back cannot return into
        // the old session.
        CVCoreCryptViserApp.getInstance().getWalletBalanceChecker().cancel();
        Reg.reset();
        Fragment tab = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (tab != null) {
            getSupportFragmentManager().beginTransaction().remove(tab).commit();
        }
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showLoginScreen(new LoginFragment(), false);
    }

    // ---- IFragmentInteractionListener: main screens ----

    @Override
    public void onOneChatFragmentClick(Contact contact) {
        addOverlay(new OneChatFragment(), contactArgs(contact), OneChatFragment.TAG);
    }

    @Override
    public void onUserProfileClick(Contact contact, Class<?> clas) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("class_id", clas);
        // The profile gets the contact's id and name, not the Contact object itself.
        bundle.putString(ContactHelper.INTENT_CONTACT, contact.getId());
        bundle.putString(ContactHelper.INTENT_CONTACT_NAME, contact.getCryptViserUserName());
        addOverlay(new UserProfileFragment(), bundle, UserProfileFragment.TAG);
    }

    @Override
    public void onUserProfileFragmentInteraction(String msg) {
        // Each screen carries its own toolbar and title, so there is nothing to restore here.
        Timber.d("onUserProfileFragmentInteraction: " + msg);
    }

    @Override
    public void onUserProfilePrivacyClick(Contact contact) {
        Bundle bundle = contactArgs(contact);
        // The privacy screen gets both the whole contact and its id.
        bundle.putString(ContactHelper.INTENT_CONTACT, contact.getId());
        addOverlay(new UserProfilePrivacyFragment(), bundle, UserProfilePrivacyFragment.TAG);
    }

    @Override
    public void onSetRingToneClick(Contact contact, Class<?> clas) {
        addOverlay(new ChatRingtoneSelectFragment(), contactArgs(contact), ChatRingtoneSelectFragment.TAG);
    }

    @Override
    public void onChatRingtoneSave(Contact contact, int position) {
        // The fragment closes itself after this call.
        String name = com.mimero.crypviser.cvuicommon.Utils.setRingtone(this, contact, position);
        // The contact's ringtone name changes only when setRingtone returns a non-empty name.
        if (Utils.isString(name) && contact != null) {
            contact.setMessageRingtoneName(name);
        }
    }

    @Override
    public void onSetBackgroundClick(Contact contact, Class<?> clas) {
        addOverlay(new ChatBackgroundImageSelectFragment(), contactArgs(contact), ChatBackgroundImageSelectFragment.TAG);
    }

    @Override
    public void onChatBackgroundImageSave(Contact contact, int position) {
        // The fragment closes itself after this call.
        com.mimero.crypviser.cvuicommon.Utils.setChatBackground(contact, position);
    }

    @Override
    public void onCVCoinButtonClick(Contact contact) {
        // Page 2 is the transaction page, opened for this contact.
        openWallet(2, contact);
    }

    @Override
    public void onUserProfileCVCoinButtonClick(Contact participant) {
        // The profile stays open otherwise; the wallet is a main tab under it.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openWallet(2, participant);
    }

    @Override
    public void onCVPayWallet(Intent data) {
        // BOTTOM_TAB_INDEX is always the wallet (3); the chat closes itself afterwards.
        openWallet(data.getIntExtra("PAGER_TAB_INDEX", -1), (Contact) data.getSerializableExtra("Contact"));
    }
}
