/*
 * Shows seven privacy toggles for one contact passed in the arguments and saves each change.
 * onCreate reads the contact, and onCreateView binds the toggles and sets them from that contact
 * with mInitializing raised; after that, each user change goes through a handler. Each handler
 * first updates the in-memory contact, then queues work on the SingleThreadExecutor instance.
 * Typing and read receipts only write the database, while the forward, forward name, copy,
 * screenshot and online toggles also send a status request through XMPPChatManager. On destroy,
 * the contact is looked up again by account through DBContactUtils.
 */
package com.mimero.crypviser.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.protobuf.csmpMsgConnectionProto;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;

import timber.log.Timber;

public class UserProfilePrivacyFragment extends MyBaseFragment{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    @Bind(R.id.mToggleShowOnline)
    ToggleButton mToggleShowOnline;
    @Bind(R.id.mToggleShowTyping)
    ToggleButton mToggleShowTyping;
    @Bind(R.id.mToggleReadConfirmation)
    ToggleButton mToggleReadConfirmation;
    @Bind(R.id.mToggleAllowForward)
    ToggleButton mToggleAllowForward;
    @Bind(R.id.mToggleAllowForwardName)
    ToggleButton mToggleAllowForwardName;
    @Bind(R.id.mToggleAllowCopy)
    ToggleButton mToggleAllowCopy;
    @Bind(R.id.mToggleNotifyScreenshot)
    ToggleButton mToggleNotifyScreenshot;

    public static final String TAG = "UserProfilePrivacyFragment";
    /**
     * Comes from the arguments and is dereferenced by initSwitch, every handler and onDestroy, so
     * the arguments must carry it; without arguments it stays null.
     */
    private Contact contact;
    /**
     * True only while initSwitch is setting toggles from the contact; every handler returns at
     * once while it is set.
     */
    private boolean mInitializing;




    public UserProfilePrivacyFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");


        Bundle bundle = this.getArguments();
        if (bundle != null) {

            mParam1 =bundle.getString(ARG_PARAM1);
            mParam2 = bundle.getString(ARG_PARAM2);
            contact=(Contact)bundle.getSerializable(ContactHelper.INTENT_CONTACT_OBJECT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View view= inflater.inflate(R.layout.fragment_user_profile_privacy, container, false);
        ButterKnife.bind(this,view);
        // The listeners are already attached at this point. initSwitch marks itself as
        // initializing, so the handlers ignore the state changes it makes and do not write the
        // database or send a request.
        initSwitch();
        return view;
        
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        Timber.d("onCreateOptionsMenu");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Timber.d("onPrepareOptionsMenu");
        // Clearing here removes any item an inflater added, so this screen shows no options menu.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        Timber.d("onOptionsItemSelected");
        return super.onOptionsItemSelected(menuItem);

    }

    @Override
    protected FragmentToolbar menuBuilder() {
        // Uses the privacy title and the back icon, with this fragment as navigation listener and
        // no menu item listener.
        FragmentToolbar fragmentToolbar = new FragmentToolbar.Builder()
                .setTitle(getString(R.string.privacy_security))
                .setToolbarResourceId(R.id.toolbar)
                .setToolbarMenuId((-1))
                .setHomeAsUpIndicator(R.drawable.back_btn_white).setNavigationOnClickListener(this)
                .setMenuItemClickListener(null)
                .setSearchViewInterface(null)
                .setQueryTextChangeListener(null)
                .build();


        Timber.d("UserProfilePrivacyFragmentmenuBuilder: " + fragmentToolbar);

        return fragmentToolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Timber.d("UserProfilePrivacyFragmentonMenuItemClick");
        // Home triggers the activity's back handling; the method returns false for every item,
        // home included.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                Timber.d("onOptionsItemSelected, home");

                getActivity().onBackPressed();
                break;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");

        // Starts an asynchronous lookup of the contact by its account name; the result is not used
        // here.
        DBContactUtils.getContactByAccountNameAsync(contact.getAccount());
    }
    @Override
    public boolean onBackPressed() {
        Timber.d("onBackPressed");
        return false;
    }
    @OnCheckedChanged(R.id.mToggleShowTyping)
    public void handleShowTypingToggle(){
        if (mInitializing) return;
        // Typing is stored as a boolean; the queued task reads the toggle again when it runs
        // instead of capturing this value.
        contact.setEnableTyping(mToggleShowTyping.isChecked());
        SingleThreadExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                DBContactUtils.setEnableTyping(mToggleShowTyping.isChecked(),contact.getAccount());
            }
        });
    }
    @OnCheckedChanged(R.id.mToggleReadConfirmation)
    public void handleReadConfirmationToggle(){
        if (mInitializing) return;
        // Same as typing: a boolean written to the database only, with no request sent.
        contact.setEnableReadReceipts(mToggleReadConfirmation.isChecked());
        SingleThreadExecutor.getInstance().submit(new Runnable(){
            @Override
            public void run() {
                DBContactUtils.setEnableReadReceipts(mToggleReadConfirmation.isChecked(), contact.getAccount());
            }
        });
    }
    @OnCheckedChanged(R.id.mToggleAllowForward)
    public void handleAllowForwardToggle(){
        if (mInitializing) return;

        // Forwarding is stored and sent as a status request code, not a boolean: checked gives
        // EnableForward's code and unchecked gives DisableForward's. It is held in a final local
        // so the queued task writes and sends the value from this toggle.
        final int enableForward = mToggleAllowForward.isChecked() ? csmpMsgConnectionProto.StatusRequest.EnableForward.toInt()
                :csmpMsgConnectionProto.StatusRequest.DisableForward.toInt();


        contact.setEnableMyForward(enableForward);
        // The database write and the request run in that order inside one queued task, after the
        // in-memory contact has already changed.
        SingleThreadExecutor.getInstance().submit(new Runnable(){
            @Override
            public void run() {
                DBContactUtils.setEnableMyForward(enableForward, contact.getAccount());
                // sendRequest gets the contact's account and the code; the remaining arguments are
                // the same fixed values in all five handlers that send requests.
                XMPPChatManager.getInstance().sendRequest(contact.getAccount(), enableForward, null, false, false, true);
            }
        });
    }
    @OnCheckedChanged(R.id.mToggleAllowForwardName)
    public void handleAllowForwardNameToggle(){
        if (mInitializing) return;

        // Same pattern as forwarding, using the EnableForwardName and DisableForwardName codes.
        final int enableForwardName = mToggleAllowForwardName.isChecked() ? csmpMsgConnectionProto.StatusRequest.EnableForwardName.toInt()
                :csmpMsgConnectionProto.StatusRequest.DisableForwardName.toInt();

        contact.setEnableMyForwardName(enableForwardName);
        SingleThreadExecutor.getInstance().submit(new Runnable(){
            @Override
            public void run() {
                DBContactUtils.setEnableMyForwardName(enableForwardName, contact.getAccount());
                XMPPChatManager.getInstance().sendRequest(contact.getAccount(), enableForwardName, null, false, false, true);
            }
        });
    }
    @OnCheckedChanged(R.id.mToggleAllowCopy)
    public void handleAllowCopyToggle(){
        if (mInitializing) return;
        // Example: checking copy stores EnableCopy's code on the contact, then the task saves it
        // and sends it for contact.getAccount(); unchecking does the same with DisableCopy's code.
        final int enableCopy = mToggleAllowCopy.isChecked() ? csmpMsgConnectionProto.StatusRequest.EnableCopy.toInt()
                :csmpMsgConnectionProto.StatusRequest.DisableCopy.toInt();

        contact.setEnableMyCopy(enableCopy);
        SingleThreadExecutor.getInstance().submit(new Runnable(){
            @Override
            public void run() {
                DBContactUtils.setEnableMyCopy(enableCopy, contact.getAccount());
                XMPPChatManager.getInstance().sendRequest(contact.getAccount(), enableCopy, null, false, false, true);
            }
        });
    }
    @OnCheckedChanged(R.id.mToggleNotifyScreenshot)
    public void handleNotifyScreenshotToggle(){
        if (mInitializing) return;
        // Same pattern, using the screenshot codes.
        final int enableScreenshot = mToggleNotifyScreenshot.isChecked() ? csmpMsgConnectionProto.StatusRequest.EnableScreenShot.toInt()
                :csmpMsgConnectionProto.StatusRequest.DisableScreenShot.toInt();
        contact.setEnableMyScreenshot(enableScreenshot);
        SingleThreadExecutor.getInstance().submit(new Runnable(){
            @Override
            public void run() {
                DBContactUtils.setEnableMyScreenshot(enableScreenshot, contact.getAccount());
                XMPPChatManager.getInstance().sendRequest(contact.getAccount(), enableScreenshot, null, false, false, true);
            }
        });

    }
    @OnCheckedChanged(R.id.mToggleShowOnline)
    public void handleShowOnlineToggle(){
        if (mInitializing) return;
        // Same pattern, using the online status codes.
        final int enableOnline = mToggleShowOnline.isChecked() ? csmpMsgConnectionProto.StatusRequest.EnableOnline.toInt()
                :csmpMsgConnectionProto.StatusRequest.DisableOnline.toInt();
        contact.setEnableMyOnlineStatus(enableOnline);
        SingleThreadExecutor.getInstance().submit(new Runnable(){
            @Override
            public void run() {
                DBContactUtils.setEnableMyOnlineStatus(enableOnline, contact.getAccount());
                XMPPChatManager.getInstance().sendRequest(contact.getAccount(), enableOnline, null, false, false, true);
            }
        });


    }

    /**
     * Sets each toggle from the stored contact. Typing and read receipts are booleans; the other
     * five are checked only when the stored code equals the Enable code, so a Disable code or any
     * other value shows as off. The flag must be cleared at the end, or every later user change
     * would be ignored.
     */
    private void initSwitch() {
        mInitializing = true;
        mToggleShowTyping.setChecked(contact.isEnableTyping());
        mToggleReadConfirmation.setChecked(contact.isEnableReadReceipts());
        mToggleAllowForward.setChecked(contact.getEnableMyForward() == csmpMsgConnectionProto.StatusRequest.EnableForward.toInt());
        mToggleAllowForwardName.setChecked(contact.getEnableMyForwardName() == csmpMsgConnectionProto.StatusRequest.EnableForwardName.toInt());
        mToggleAllowCopy.setChecked(contact.getEnableMyCopy() == csmpMsgConnectionProto.StatusRequest.EnableCopy.toInt());
        mToggleNotifyScreenshot.setChecked(contact.getEnableMyScreenshot() == csmpMsgConnectionProto.StatusRequest.EnableScreenShot.toInt());
        mToggleShowOnline.setChecked(contact.getEnableMyOnlineStatus() == csmpMsgConnectionProto.StatusRequest.EnableOnline.toInt());
        mInitializing = false;
    }
}
