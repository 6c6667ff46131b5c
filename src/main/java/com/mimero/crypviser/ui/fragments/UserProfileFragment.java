/*
 * Shows one contact's profile and lets the user rename it, mute it, preview and change its message
 * ring tone and chat background, and start a voice call, video call, chat or coin flow. onCreate
 * reads the contact id from the arguments, registers with EventBus and a local broadcast receiver,
 * and builds the subscription dialog. onCreateView binds the views, installs listeners and
 * requests the contact asynchronously. The shared `contact` field stays null until a
 * ContactGetEvent fills it, and that event then drives the ring tone sync and updateView.
 * onDestroy unregisters both channels and writes any pending name edit.
 */
package com.mimero.crypviser.ui.fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.analytics.helper.FlurryHelper;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.subscription.ISubsProcessor;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.cvuicommon.AvatarActivity;
import com.mimero.crypviser.data.ChatRingtoneData;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBSipCallUtils;
import com.mimero.crypviser.ui.activity.ExternalCallActivity;
import com.mimero.crypviser.ui.activity.RootActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;
import com.mimero.crypviser.ui.dialogs.IUnhideChatDialogCallback;
import com.mimero.crypviser.ui.dialogs.IUnlockChatDialogCallback;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;
import com.mimero.crypviser.ui.toolbar.FragmentToolbarManager;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * Both the unhide and the unlock dialog callbacks end in startOneChatActivity, so this fragment
 * receives the dialog results and opens the chat itself.
 */
public class UserProfileFragment extends MyBaseFragment implements PopupMenu.OnMenuItemClickListener, IUnhideChatDialogCallback, IUnlockChatDialogCallback {
    public static final String TAG = "UserProfileFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    @Nullable
    @Bind(R.id.toolbar_layout)
    AppBarLayout appBarLayout;
    @Nullable
    @Bind(R.id.mToggleMute)
    ToggleButton mToggleMute;
    @Nullable
    @Bind(R.id.currentRingtone)
    TextView currentRingtone;
    @Nullable
    @Bind(R.id.mIvEdit)
    ImageView mIvEdit;
    @Nullable
    @Bind(R.id.mTvUserAccountName)
    EditText mTvUserAccountName;
    @Nullable
    @Bind(R.id.mTvUserExtraInfo)
    EditText mTvUserExtraInfo;
    @Nullable
    @Bind(R.id.mBtnSave)
    Button mBtnSave;
    @Nullable
    @Bind(R.id.mFloatingCall)
    Button mFloatingCall;
    @Nullable
    @Bind(R.id.mFloatingChat)
    ImageView mFloatingChat;
    @Nullable
    @Bind(R.id.mFloatingVideo)
    Button mFloatingVideo;
    @Nullable
    @Bind(R.id.mFloatingCvn)
    Button mFloatingCvn;
    @Nullable
    @Bind(R.id.setImagePreview)
    ImageView mSelectBackgroundImagePreview;
    @Nullable
    @Bind(R.id.avatar)
    ImageView avatar;
    @Nullable
    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbar;
    @Nullable
    @Bind(R.id.coordinator_layout)
    CoordinatorLayout mCoordinatorLayout;
    /**
     * Null until a ContactGetEvent arrives. Most handlers check it before use.
     */
    private Contact contact;
    private String mParam1;
    private String mParam2;
    private String idContact;
    private String contactName;
    private BroadcastReceiver mLocalBroadcastReceiver;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the class passed under "class_id". It is set to OneChatFragment.class when the chat is
     * opened and reset to null by the coin button. onDetach reads it to decide whether to notify
     * the listener.
     */
    private Class<?> mChatActivityClassID;
    /**
     * Set by the edit icon and read by saveData in onDestroy.
     */
    private boolean bIsSaveRequired = false;
    /**
     * Built once in onCreate. It stays null if no inflater was available, and
     * showSubscriptionDialog then lets actions proceed.
     */
    private Dialog subscriptionAlertDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // For an expired account this branch builds the toolbar itself, colours both scrims grey
        // and skips super.onViewCreated. Otherwise the base class handles the view.
        if (Utils.isAccountExpired()) {
            fragmentToolbarManager = new FragmentToolbarManager(menuBuilder(), getView());
            fragmentToolbarManager.prepareToolbar();
            mCollapsingToolbar.setContentScrimColor(getActivity().getColor(R.color.expiredGray));
            mCollapsingToolbar.setStatusBarScrimColor(getActivity().getColor(R.color.expiredGray));
        } else {
            super.onViewCreated(view, savedInstanceState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        Bundle bundle = getArguments();
        if (bundle != null) {
            mParam1 = bundle.getString(ARG_PARAM1);
            mParam2 = bundle.getString(ARG_PARAM2);
            // A missing "class_id" key yields null here.
            mChatActivityClassID = (Class<?>)bundle.getSerializable("class_id");
            idContact = bundle.getString(ContactHelper.INTENT_CONTACT);
            contactName = bundle.getString(ContactHelper.INTENT_CONTACT_NAME);
        }
        // Registration happens before onCreateView calls fetchContact, so the fragment is
        // subscribed before it asks for the contact.
        EventBus.getDefault().register(this);
        registerBroadcastReceiver();
        // requireNonNull throws if the fragment has no activity at this point.
        createSubscriptionDialog(Objects.requireNonNull(getActivity()));
    }

    private void createSubscriptionDialog(FragmentActivity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater the dialog is never created and subscriptionAlertDialog stays null.
        if(inflater == null) {
            return;
        }
        subscriptionAlertDialog = new Dialog(activity);
        subscriptionAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        subscriptionAlertDialog.setCancelable(true);
        subscriptionAlertDialog.setCanceledOnTouchOutside(true);
        View contentView = inflater.inflate(R.layout.dialog_subscription_alert, null, false);
        subscriptionAlertDialog.setContentView(contentView);
        // The window background is made transparent so that only the inflated layout's own
        // background shows.
        Objects.requireNonNull(subscriptionAlertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Despite the local name, this is the go_to_plans button. Tapping it opens
        // SubscriptionActivity and then dismisses the dialog.
        Button cancel = (Button) subscriptionAlertDialog.findViewById(R.id.go_to_plans);
        cancel.setOnClickListener(v -> {
            Intent intent = new Intent(activity, SubscriptionActivity.class);
            activity.startActivity(intent);
            subscriptionAlertDialog.dismiss();
        });
    }

    /**
     * Returns false only when it actually shows the dialog, which needs a visible decor view, an
     * existing dialog and an expired account; callers then abort. In every other case it returns
     * true and the action goes ahead. Example: with an active account the condition fails, so the
     * method logs and returns true, and the call starts.
     */
    private boolean showSubscriptionDialog(FragmentActivity activity) {
        boolean result = false;
        if (activity.getWindow() != null &&
                activity.getWindow().getDecorView().isShown() &&
                subscriptionAlertDialog != null &&
                Utils.isAccountExpired()) {
            subscriptionAlertDialog.show();
        } else {
            // This error is logged on every true return, including the ordinary case of an active
            // account.
            Timber.e("subscriptionAlertDialog cannot show dialog..is your Activity running?");
            result = true;
        }
        //allow to run in case when no dialog was showed
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_user_profile, container, false);
        // Binding must come first because setListener dereferences the bound fields. fetchContact
        // runs last, once the views exist for the result.
        initViews(rootView);
        setListener();
        fetchContact();
        return rootView;
    }

    private void initViews(View rootView) {
        Timber.d("initViews");
        ButterKnife.bind(this, rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        Timber.d("onStart");
        // On the first start `contact` is usually still null because loading is asynchronous, and
        // checkMsgRingtoneChange does nothing for null. On later starts it re-syncs the ring tone
        // label.
        checkMsgRingtoneChange(contact);
    }

    @Override
    public void onStop() {
        super.onStop();
        Timber.d("onStop");
        // Stops and releases any ring tone preview when the fragment leaves the screen.
        stopRingtone();
    }

    @Override
    public void onDetach() {
        Timber.d("onDetach");
        // The listener gets the contacts title string unless the chat was opened from here, which
        // set mChatActivityClassID to OneChatFragment.class.
        if (mListener != null && mChatActivityClassID != OneChatFragment.class) {
            mListener.onUserProfileFragmentInteraction(getResources().getString(R.string.string_contact));
        }
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.d("onDestroy");
        if (contact != null) {
            // Requests a fresh load of the contact by its account name before tearing down.
            DBContactUtils.getContactByAccountNameAsync(contact.getAccount());
        }
        // saveData runs after the unsubscribing, so it depends only on the view fields and
        // `contact`, not on any event.
        EventBus.getDefault().unregister(this);
        unregisterLocalBroadcastReceiver();
        saveData();
    }

    @Override
    protected FragmentToolbar menuBuilder() {
        // The title is contactName from the arguments, and -1 is passed as the menu id. This
        // fragment is passed as the navigation click listener.
        FragmentToolbar fragmentToolbar = new FragmentToolbar.Builder()
                .setTitle(contactName)
                .setToolbarResourceId(R.id.toolbar)
                .setToolbarMenuId(-1)
                .setHomeAsUpIndicator(R.drawable.back_btn_white)
                .setNavigationOnClickListener(this)
                .setMenuItemClickListener(null)
                .setSearchViewInterface(null)
                .setQueryTextChangeListener(null)
                .build();
        Timber.d("UserProfileFragment" + "menuBuilder: " + fragmentToolbar);
        return fragmentToolbar;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Timber.d("UserProfileFragment" + "onMenuItemClick");
        // Only the home item is handled; it triggers the activity's back press. The method returns
        // false for every item.
        switch (item.getItemId()) {
            case android.R.id.home: {
                Timber.d("onOptionsItemSelected, home");
                getActivity().onBackPressed();
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Nullable
    @OnClick(R.id.privacy_security_fragment)
    public void privacy_security() {
        if (mListener != null) {
            mListener.onUserProfilePrivacyClick(contact);
        }
    }

    @Nullable
    @OnClick(R.id.setRingtone)
    public void openChatRingtoneData() {
        if (mListener != null) {
            // Passes the current contact, which may still be null, together with this class so the
            // listener knows where the request came from.
            mListener.onSetRingToneClick(contact, UserProfileFragment.class);
        }
    }

    @Nullable
    @OnClick(R.id.playRingtone)
    public void playRingtone() {
        if (contact != null) {
            // The stored message ring tone string is parsed as a URI and played once.
            Uri uri = Uri.parse(contact.getMessageRingtone());
            // Any earlier preview is released first, so at most one player is held in mediaPlayer.
            stopRingtone();
            mediaPlayer = MediaPlayer.create(getContext(), uri);
            mediaPlayer.start();
        }
    }

    @Nullable
    @OnClick(R.id.setBackgroundLayout)
    public void openChatBackgroundImageData() {
        if (mListener != null) {
            mListener.onSetBackgroundClick(contact, UserProfileFragment.class);
        }
    }

    @Nullable
    @OnClick(R.id.avatar)
    public void onUserImageClick() {
        // The avatar screen opens only when the contact is loaded and has a non-empty avatar
        // string; otherwise the tap is just logged.
        if (contact != null && !TextUtils.isEmpty(contact.getCryptViserAvatar())) {
            Intent intent = new Intent(getContext(), AvatarActivity.class);
            intent.putExtra("Contact", contact);
            // Before Lollipop the screen starts plainly. From Lollipop on, a shared-element
            // transition animates the avatar view under the avatar_fullscreen_image transition
            // name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent);
            } else {
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(Objects.requireNonNull(getActivity()),
                                avatar, getString(R.string.avatar_fullscreen_image));
                startActivity(intent, options.toBundle());
            }
        } else {
            Timber.d("Avatar is not added for user: " + (contact != null ? contact.getAccount() : null));
        }
    }

    @Nullable
    @OnCheckedChanged(R.id.mToggleMute)
    public void handleMute() {
        if (contact != null) {
            // Writes the toggle's current checked state as the contact's silent flag, keyed by
            // contact id.
            DBContactUtils.setSilent(mToggleMute.isChecked(), contact.getId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.SaveMessageRingtoneEvent event) {
        // MAIN_ORDERED delivers on the main thread, so the label can be set directly. The
        // in-memory contact is updated too, so a later playRingtone uses the new URI.
        currentRingtone.setText(event.msgRingtoneName);
        contact.setMessageRingtone(event.msgRingtone);
        contact.setMessageRingtoneName(event.msgRingtoneName);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AccountSubscribedEvent event) {
        // On a successful subscription the primary colours replace the grey set for expired
        // accounts in onViewCreated.
        if(event.result == ISubsProcessor.SubsResult.subsOK && mCollapsingToolbar != null) {
            mCollapsingToolbar.setContentScrimColor(Objects.requireNonNull(getActivity()).getColor(R.color.colorPrimary));
            getActivity().getWindow().setStatusBarColor(Objects.requireNonNull(getActivity()).getColor(R.color.colorPrimaryDark));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.UpdateUserNameEvent event) {
        // A result value of 0 closes the profile with a back press. updateUserNameAsync, called
        // from the Save button and saveData, is the only caller of that method in this class.
        if (event.result.getValue() == 0) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(DBContactUtils.ContactGetEvent event) {
        // The field is replaced even when the event carries null. The sync steps then run in
        // order: background, ring tone, and the rest of the view.
        contact = event.contact;
        if (contact != null) {
            checkChatBackgroundImage(contact);
            checkMsgRingtoneChange(contact);
            updateView();
        }
    }

    /**
     * Releases the player and clears the field.
     */
    private void stopRingtone() {
        // The player is stopped, reset and released, and the field is nulled, so the next preview
        // creates a new player.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public Contact getContact() {
        return contact;
    }

    private void setListener() {
        // Entering edit mode unlocks both text fields and marks a save as needed, so onDestroy
        // writes the edits even if Save is never tapped.
        mIvEdit.setOnClickListener(v->{
            bIsSaveRequired = true;
            mTvUserAccountName.setEnabled(true);
            mTvUserExtraInfo.setEnabled(true);
        });

        // Trimmed first name and extra info are written to the contact store, and the first name
        // also to SIP call records keyed by the user part of the account. The last name is kept
        // unchanged. The button then hides itself and the fields are locked again.
        mBtnSave.setOnClickListener(v->{
            String newAccNm = mTvUserAccountName.getText().toString().trim();
            String newExt = mTvUserExtraInfo.getText().toString().trim();
            DBContactUtils.updateUserNameAsync(contact.getId(), newAccNm, contact.getCryptViserLastName(), newExt);
            DBSipCallUtils.updateNames(ABCProtocol.getUser(contact.getAccount()), newAccNm, contact.getCryptViserLastName());
            v.setVisibility(View.GONE);
            mTvUserAccountName.setEnabled(false);
            mTvUserExtraInfo.setEnabled(false);
        });

        mFloatingCall.setOnClickListener(v->{
            // A false result means the expired-subscription dialog was shown, so the call is not
            // started.
            if(!showSubscriptionDialog(Objects.requireNonNull(getActivity()))) {
                return;
            }
            ((RootActivity)getActivity()).checkAppPermission(new String[]{Manifest.permission.RECORD_AUDIO},
                    4, (requestCode, granted) -> {
                if (granted) {
                    startVoiceCall();
                } else {
                    Toast.makeText(getContext(), R.string.permission_audio_record, Toast.LENGTH_SHORT).show();
                }
            });
        });

        mFloatingChat.setOnClickListener(v->{
            // A hidden chat must be unhidden first. Otherwise a non-empty lock hash leads to the
            // unlock dialog, and only an unlocked, visible chat opens directly.
            if (contact.isHiddenChat()) {
                showUnhideChatDialog(contact);
            } else {
                if(contact.getLockHash()!= null && !contact.getLockHash().isEmpty()) {
                    showUnlockChatDialog(contact);
                } else {
                    startOneChatActivity();
                }
            }
        });

        mFloatingVideo.setOnClickListener(v -> {
            if(!showSubscriptionDialog(Objects.requireNonNull(getActivity()))) {
                return;
            }
            // Video needs both microphone and camera, under request code 12. A denial shows the
            // same audio permission toast as a voice call.
            String[] perms = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
            ((RootActivity) getActivity()).checkAppPermission(perms, 12,
                    (requestCode, granted) -> {
                        if (granted) {
                            startVideoCall();
                        } else {
                            Toast.makeText(getContext(), R.string.permission_audio_record, Toast.LENGTH_SHORT).show();
                        }
                    });
        });

        mFloatingCvn.setOnClickListener(v->{
            if (mListener != null) {
                // Clearing the class id means onDetach will notify the listener after the coin
                // flow takes over.
                mChatActivityClassID = null;
                mListener.onUserProfileCVCoinButtonClick(contact);
            }
        });
    }

    private void startVoiceCall(){
        // When the call manager reports success (event true), runOnUiThread posts the start of
        // ExternalCallActivity in "audio" state with the contact attached to the main thread. A
        // false event does nothing.
        XMPPChatManager.getInstance().getLinPhoneManager().call((event, obj) -> {
            if (true == event) {
                getActivity().runOnUiThread(() -> {
                    Intent intent = new Intent(getContext(), ExternalCallActivity.class);
                    intent.putExtra("state", "audio");
                    intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
                    startActivity(intent);
                    FlurryHelper.logVoiceCallInitiatedEvent(contact.getCryptViserUserName(), "user_profile");
                });
            }
        }, contact, contact.getCryptViserFullName(), false);
    }

    private void startVideoCall(){
        XMPPChatManager.getInstance().getLinPhoneManager().call((event, obj) -> {
            if (true == event) {
                getActivity().runOnUiThread(() -> {
                    Intent intent = new Intent(getContext(), ExternalCallActivity.class);
                    intent.putExtra("state", "video");
                    intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, contact);
                    startActivity(intent);
                    FlurryHelper.logVideoCallInitiatedEvent(contact.getCryptViserUserName(), "user_profile");
                    // Unlike the voice path, a successful video call also closes the profile after
                    // opening the call screen.
                    finish();
                });
            }
        }, contact, contact.getCryptViserFullName(), true);
    }

    private void finish(){
        // Closing is done through the host activity's back press, not by removing the fragment
        // directly.
        getActivity().onBackPressed();
    }

    private void fetchContact() {
        // Nothing is returned here; `contact` is set when a ContactGetEvent arrives.
        DBContactUtils.getContactByIdAsync(idContact);
    }

    private void registerBroadcastReceiver() {
        // Any local broadcast with action FINISH_PROFILE_ACTIVITY closes this profile from
        // outside.
        mLocalBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Timber.e("UserProfileActivity finished");
                UserProfileFragment.this.finish();
            }
        };

        IntentFilter localBroadcastIntentFilter = new IntentFilter();
        localBroadcastIntentFilter.addAction("FINISH_PROFILE_ACTIVITY");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLocalBroadcastReceiver, localBroadcastIntentFilter);
    }

    private void unregisterLocalBroadcastReceiver() {
        // The null check and reset make a second unregister call harmless.
        if (mLocalBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLocalBroadcastReceiver);
            mLocalBroadcastReceiver = null;
        }
    }

    private void showUnhideChatDialog(Contact contact) {
        UIUtils.showUnhideChatDialog(contact, getContext(), false, this);
    }

    private void showUnlockChatDialog(Contact contact) {
        // This fragment is passed as the callback, and unlockChat opens the chat on every callback
        // whatever its arguments say.
        UIUtils.showUnlockChatDialog(contact, getContext(), null, -1, null, false, this, false, false);
    }

    private void startOneChatActivity() {
        // Marks the chat as opened from here, so onDetach skips its listener notification.
        mChatActivityClassID = OneChatFragment.class;
        // If a fragment tagged OneChatFragment already exists, the back stack is popped down to it
        // (flag 0 keeps that entry) rather than opening a second one.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("OneChatFragment") != null) {
            getActivity().getSupportFragmentManager().popBackStack("OneChatFragment", 0);
        } else {
            if (mListener != null) {
                mListener.onOneChatFragmentClick(contact);
            }
        }
    }

    private void checkMsgRingtoneChange(Contact contact) {
        if(contact != null) {
            // A contact with no ring tone name gets a default, which is written and shown, and the
            // channel check is skipped for this pass.
            boolean bWasEmpty = checkMsgRingtoneName(contact);
            if(bWasEmpty) {
                return;
            }

            Uri uriSound;
            // From Android O, ring tones are read back from the notification channel whose id is
            // "<full name>/<ring tone name>". That channel's sound is compared with the stored
            // URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager mNotificationManager = getActivity().getSystemService(NotificationManager.class);
                uriSound = mNotificationManager
                        .getNotificationChannel(contact.getCryptViserFullName() + "/" + contact.getMessageRingtoneName()) != null ?
                        mNotificationManager.getNotificationChannel(contact.getCryptViserFullName() + "/" + contact.getMessageRingtoneName()).getSound() :
                        null;

                if (uriSound != null) {
                    // When the channel sound differs from the stored URI, the ring tone list is
                    // searched for an entry with the same URI, and its name and URI are saved for
                    // the contact. If the last entry also fails to match, only a log line is
                    // written.
                    if (!uriSound.toString().equals(contact.getMessageRingtone())) {
                        ArrayList<ChatRingtoneData> ringtoneList = ChatRingtoneData.getRingtoneData(getContext());
                        String ringtone;
                        for (int i = 0; i < ringtoneList.size(); i++) {
                            if (ringtoneList.get(i).getMsgRingtoneUri().toString().equals(uriSound.toString())) {
                                ringtone = ringtoneList.get(i).getName();
                                DBContactUtils.setUserMessageRingtone(uriSound.toString(), ringtone, contact.getId());
                                break;
                            } else if (i == ringtoneList.size() - 1) {
                                Timber.v("No Sound or Default Notification");
                            }
                        }
                    } else {
                        // Channel and stored URI agree, so only the label needs setting. The same
                        // happens when the channel has no sound or does not exist.
                        currentRingtone.setText(contact.getMessageRingtoneName());
                    }
                } else {
                    currentRingtone.setText(contact.getMessageRingtoneName());
                }
            } else {
                currentRingtone.setText(contact.getMessageRingtoneName());
            }
        }
    }

    private void checkChatBackgroundImage(Contact contact) {
        // Only background value 0 is handled here; updateView sets the preview again right
        // afterwards for any value.
        if (contact.getBackgroundImage() == 0) {
            int resId = com.mimero.crypviser.cvuicommon.Utils.getBackgroundImage(0);
            mSelectBackgroundImagePreview.setImageResource(resId);
        }
    }

    private boolean checkMsgRingtoneName(Contact contact) {
        if(contact.getMessageRingtoneName() == null) {
            // The default is whichever key the map's key set yields first. Its value is parsed as
            // the URI and stored on both the contact and the database.
            HashMap<String, String> ringList = com.mimero.crypviser.Utils.Utils.getRingtoneList(getContext());
            String ringtone = ringList.keySet().toArray()[0].toString();
            Uri uri = Uri.parse(ringList.get(ringtone));
            contact.setMessageRingtone(uri.toString());
            contact.setMessageRingtoneName(ringtone);
            currentRingtone.setText(ringtone);
            DBContactUtils.setUserMessageRingtone(uri.toString(), ringtone, contact.getId());
            return true;
        }
        return false;
    }

    /**
     * The call, video and coin buttons are enabled and shown together, or disabled and removed
     * from layout together. The chat button is not touched.
     */
    private void setControlBtnEnabled(boolean bEnabled) {
        mFloatingCall.setEnabled(bEnabled);
        mFloatingVideo.setEnabled(bEnabled);
        mFloatingCvn.setEnabled(bEnabled);

        mFloatingCall.setVisibility(bEnabled ? View.VISIBLE : View.GONE);
        mFloatingVideo.setVisibility(bEnabled ? View.VISIBLE : View.GONE);
        mFloatingCvn.setVisibility(bEnabled ? View.VISIBLE : View.GONE);
    }

    private void updateView() {

        boolean bIsMuted = contact.isSilent();
        // If this changes the toggle, its checked listener runs handleMute and writes the same
        // silent value back.
        mToggleMute.setChecked(bIsMuted);

        if(Utils.isString(contact.getCryptViserAvatar())) {
            // The OFFLINE policy loads the avatar only from Picasso's cache, showing the
            // placeholder on failure.
            Picasso.with(getContext()).load(contact.getCryptViserAvatar())
                    .networkPolicy(NetworkPolicy.OFFLINE).error(R.drawable.placeholder_coord)
                    .fit().centerCrop().into(avatar);
        }

        contact.getCryptViserFullName();
        mTvUserAccountName.setText(contact.getCryptViserFirstName());
        mTvUserExtraInfo.setText(contact.getExtraInfo());

        // Call, video and coin controls appear only for a contact whose presence equals the
        // Subscribed invitation status.
        if(contact.getPresence().equals(XmppConnectionManager.USER_INVITATIONS_STATUS.Subscribed.toString())) {
            setControlBtnEnabled(true);
        } else {
            setControlBtnEnabled(false);
        }

        int resId = com.mimero.crypviser.cvuicommon.Utils.getBackgroundImage(contact.getBackgroundImage());
        mSelectBackgroundImagePreview.setImageResource(resId);
    }

    private void saveData(){
        // Writes the same data as the Save button, using whatever the fields hold at destroy time.
        if(true == bIsSaveRequired) {
            String newAccNm = mTvUserAccountName.getText().toString().trim();
            String newExt = mTvUserExtraInfo.getText().toString().trim();
            DBContactUtils.updateUserNameAsync(contact.getId(), newAccNm, contact.getCryptViserLastName(), newExt);
            DBSipCallUtils.updateNames(ABCProtocol.getUser(contact.getAccount()), newAccNm, contact.getCryptViserLastName());
        }
    }

    @SuppressWarnings({"unused", "RedundantSuppression"})
    private void setAppBarOffset(int offsetPx) {
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
        behavior.onNestedPreScroll(mCoordinatorLayout, appBarLayout, avatar, 0, offsetPx, new int[]{0, 0}, 0);
    }

    public void setUserDefinedRingtone(Context context, Contact user, int checkedItem) {
        // The helper returns the chosen ring tone's name. An empty result, or a null user, leaves
        // the label and the contact unchanged.
        String ringtone = com.mimero.crypviser.cvuicommon.Utils.setRingtone(context, user, checkedItem);

        if(!TextUtils.isEmpty(ringtone)) {
            if(user != null) {
                user.setMessageRingtoneName(ringtone);
                currentRingtone.setText(ringtone);
            }
        }
    }

    public void setUserDefinedBackgroundImage(Contact contact, int checkedItem) {
        // Only a positive resource id updates the preview.
        int resId = com.mimero.crypviser.cvuicommon.Utils.setChatBackground(contact, checkedItem);

        if(resId > 0) {
            mSelectBackgroundImagePreview.setImageResource(resId);
        }
    }

    @Override
    public void unhideChatDialog(Contact contact) {
        // Here any non-null lock hash, even an empty one, leads to the unlock dialog after
        // unhiding.
        if (contact.getLockHash() != null) {
            showUnlockChatDialog(contact);
        } else {
            startOneChatActivity();
        }
    }

    @Override
    public void unlockChat(Contact contact, boolean isUnlocked, boolean closeDialogs, int attempts) {
        // Opens the chat for every callback, whatever isUnlocked, closeDialogs and attempts hold.
        startOneChatActivity();
    }
}
