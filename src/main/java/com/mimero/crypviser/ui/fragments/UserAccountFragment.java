/*
 * Shows the signed-in user's account screen: subscription days and plan, the avatar, and rows that
 * open settings pages, referral, QR export, rating and support. onCreateView inflates the layout,
 * registers with EventBus, binds the views with ButterKnife and fills in the subscription and
 * avatar parts. Later EventBus callbacks refresh them when blockchain cache data, a subscription
 * result, a logout state or a captured photo arrives. A new avatar travels from the gallery or
 * camera, through optional decryption, into a UCrop run whose output is a fixed file in internal
 * storage, then to onActivityResult. From there it is posted as an AvatarLoad event and saved
 * locally, and its path lives in the shared Reg.avatarPath, which saveAvatarPath persists.
 * onDestroyView persists the path again and unregisters from EventBus.
 */
package com.mimero.crypviser.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.AppRater;
import com.mimero.crypviser.Utils.CVFileUtils;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.filetransfer.ImageCompressor;
import com.mimero.crypviser.cvcore.servises.XmppService;
import com.mimero.crypviser.cvcore.subscription.ISubsProcessor;
import com.mimero.crypviser.cvcore.subscription.InAppPurchaseHelper;
import com.mimero.crypviser.cvcore.vcard.AvatarClass;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.cvcore.xmpp.bot.CommandSipManager;
import com.mimero.crypviser.cvuicommon.AvatarActivity;
import com.mimero.crypviser.data.BlockchainCache;
import com.mimero.crypviser.framework.widgets.RoundedImageView;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.Views.CameraPreviewActivity;
import com.mimero.crypviser.ui.activity.MyBaseActivity;
import com.mimero.crypviser.ui.activity.ReferralProgram;
import com.mimero.crypviser.ui.activity.SubsManageActivity;
import com.mimero.crypviser.ui.activity.SubscriptionActivity;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.toolbar.FragmentToolbar;
import com.mimero.crypviser.ui.toolbar.FragmentToolbarManager;
import com.yalantis.ucrop.UCrop;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * fragmentToolbarManager and mListener are inherited from MyBaseFragment. The toolbar, menu, click
 * and search callbacks below override its methods.
 */
public class UserAccountFragment extends MyBaseFragment {

    public static final String TAG = "UserAccountFragment ";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Request code sent with the gallery pick intent and matched by the first case in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_PICTURE = 928;
    /**
     * A single file name in getFilesDir serves both as the UCrop output and as the target of
     * avaBytesSave, so every new avatar overwrites the previous one.
     */
    private static final String AVATAR_NAME = "crypviser_avatar.jpg";
    /**
     * Passed as the dy of the pre-scroll that expandToolbar replays on the app bar behavior.
     */
    public static  final int APP_BAR_HEIGHT = 220;

    /**
     * These fields are package-visible so the ViewBinder can assign them. They are null before
     * bind and after unbind.
     */
    @Bind(R.id.mTvDeveloperOption) CustomTextView mTvDeveloperOption;
    @Bind(R.id.btnRenew) Button btnRenew;
    @Bind(R.id.tv_subscription_days_lest) CustomTextView tv_subscription_days_lest;
    @Bind(R.id.tv_subscription_plan) CustomTextView        tv_subscription_plan;
    @Bind(R.id.subscription_ui) RelativeLayout subscription_ui;
    @Bind(R.id.avatar) ImageView avatar;
    @Bind(R.id.iv_roundImage) RoundedImageView roundedImageView;
    @Bind(R.id.toolbar_layout) AppBarLayout appBarLayout;
    @Bind(R.id.collapsing_toolbar) CollapsingToolbarLayout mCollapsingToolbar;
    @Bind(R.id.coordinator_layout) CoordinatorLayout mCoordinatorLayout;
    @Bind(R.id.btnManage) Button btnManage;
    @Bind(R.id.loadBcPlanID) ProgressBar loadBcPlanID;
    @Bind(R.id.mTvSupport) CustomTextView   mTvSupport;
    @Bind(R.id.grand_read_more) CustomTextView grand_read_more;
    private String mParam1;
    private String mParam2;
    /**
     * Created in each onCreateView. It is shown while a logout is in progress, hidden when the
     * logout ends, and destroyed on a subscription result and in onDestroyView.
     */
    private ProgressView _progressView;
    /**
     * Holds the decrypted temporary copy of a camera capture, so that file can be deleted once the
     * crop finishes or fails.
     */
    private Uri avatarUri;

    public UserAccountFragment() {
        // Required empty public constructor
    }
    /**
     * For an expired account, super is skipped: the toolbar is built here from menuBuilder and the
     * view, and both scrims are painted expiredGray. requireNonNull throws if the fragment is
     * detached, and the null check keeps the colour calls away from the toolbar field after
     * unbind.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if(Utils.isAccountExpired()){
            fragmentToolbarManager = new FragmentToolbarManager(menuBuilder(), getView());
            fragmentToolbarManager.prepareToolbar();
            if (mCollapsingToolbar != null){
                mCollapsingToolbar.setContentScrimColor(Objects.requireNonNull(getActivity()).getColor(R.color.expiredGray));
                mCollapsingToolbar.setStatusBarScrimColor(getActivity().getColor(R.color.expiredGray));
            }
        }else{super.onViewCreated(view,savedInstanceState);}
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * registerEventBus runs before bind, but every subscriber here uses MAIN_ORDERED. EventBus
     * queues such events to the main thread instead of calling them inline, so they run after this
     * method returns and the fields are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Timber.d("onCreateView");
        final View view = inflater.inflate(R.layout.fragment_user_account, container, false);
        registerEventBus();
        // Must come before every field access below; each of those fields is still null until bind
        // fills it.
        ButterKnife.bind(this, view);
        mTvDeveloperOption.setVisibility(View.GONE);
        setListener();
        initProgressView();
        tv_subscription_plan.setVisibility(View.GONE);
        // If the cache already holds a plan, the plan label and buttons are filled now. Otherwise
        // loadBcPlanID keeps spinning until a completed BlockchainCacheEvent arrives.
        checkBcPlanIdAndFreeTrialCache();
        final UserAccountFragment thiz =this;
        // A no-argument Handler on the main thread posts initAvatar as a later message, so the
        // file or server avatar work runs after this method has returned the view.
        new Handler().post(() -> thiz.initAvatar());
        mTvSupport.setVisibility(View.VISIBLE);
        // The day count is computed only when both Reg values are present. Otherwise the label
        // keeps its layout text until an AccountSubscribedEvent with subsOK calls
        // subscriptionDays.
        if (Reg.keyExpiration != null && Reg.blockchainTime != null)
            subscriptionDays(Utils.totalDaysLeft());
        initBanner();
        return view;
    }

    /**
     * getBcPlanID() returning -1 is taken as "no cached plan", and in that case nothing is filled
     * here.
     */
    private void checkBcPlanIdAndFreeTrialCache() {
        if (BlockchainCache.getInstance().getBcPlanID() != -1)
            initBcCacheValue();
    }

    /**
     * Example with 10 days left on a paid plan: the spinner is hidden, the plan name is shown, and
     * Manage becomes visible and enabled. On a free trial with 10 days, the label shows the
     * free_trial string and Manage keeps its current visibility. With -3 days, neither the label
     * nor Manage is made visible, but the last two lines still enable both buttons.
     */
    private void initBcCacheValue() {
        int total_days_left = Utils.totalDaysLeft();
        BlockchainCache blockchainCache = BlockchainCache.getInstance();
        String planName;
        if (blockchainCache.isFreeTrial()) {
            planName = getResources().getString(R.string.free_trial);
        } else {
           planName = InAppPurchaseHelper.getInstance().getPlanIDForUI(blockchainCache.getBcPlanID());
        }

        loadBcPlanID.setVisibility(View.GONE);
        // A null planName, or a negative day count, leaves the plan label hidden as onCreateView
        // set it.
        if (planName != null && total_days_left >= 0) {
            tv_subscription_plan.setVisibility(View.VISIBLE);
            tv_subscription_plan.setText(planName);
        }

        if (! blockchainCache.isFreeTrial() && total_days_left >= 0) {
            btnManage.setVisibility(View.VISIBLE);
            btnManage.setEnabled(true);
        }
        btnRenew.setEnabled(true);
        btnManage.setEnabled(true);
    }
    /**
     * Only completed cache events refresh the view. An incomplete one is logged and leaves the
     * spinner running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.BlockchainCacheEvent blockchainCacheEvent) {
        Timber.v("IAP_ Events.BlockchainCacheEvent++");
        if (blockchainCacheEvent.isCompleted)
            initBcCacheValue();
    }

    /**
     * The listener is registered once per created view. It decides from each offset whether the
     * small rounded avatar is shown.
     */
    private void setListener() {
        final UserAccountFragment thiz = this;
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener)(appBarLayout, verticalOffset) -> {
            // Example with a total scroll range of 400: an offset of -400 gives 400 - 400 = 0, so
            // the rounded image shows; -399 gives -1, so it is hidden. The rounded image therefore
            // appears only when the app bar is fully collapsed.
            if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                thiz.roundedImageView.setVisibility(View.VISIBLE);
            } else {
                thiz.roundedImageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.d("onResume");
    }

    @Override
    public boolean onBackPressed() {
        Timber.d("onBackPressed");
        return true;
    }


    /**
     * Unregistering here pairs with registerEventBus in onCreateView. Because registration checks
     * isRegistered first, a recreated view can register again without error.
     */
    @Override
    public void onDestroyView() {
        Timber.d("onDestroyView");
        super.onDestroyView();
        // Writes the current Reg.avatarPath to preferences again, including a null left there by
        // setAvatar's fallback.
        saveAvatarPath(Reg.avatarPath);
        EventBus.getDefault().unregister(this);
        destroyProgressView();
    }

    /**
     * Uses the account name as the title and this fragment as the menu listener, so the camera and
     * logout items reach onMenuItemClick.
     */
    @Override
    protected FragmentToolbar menuBuilder() {
        FragmentToolbar toolbar = new FragmentToolbar.Builder()
                .setTitle(Reg.accName)
                .setToolbarResourceId(R.id.toolbar)
                .setToolbarMenuId(R.menu.toolbar_user_account_menu)
                .setActivity(getActivity())
                .setHomeAsUpIndicator(-1)
                .setNavigationOnClickListener(null)
                .setMenuItemClickListener(this)
                .setSearchViewInterface(null)
                .setQueryTextChangeListener(null)
                .build();
        Timber.d("UserAccountFragment menuBuilder: " + toolbar);
        return toolbar;
    }

    /**
     * CENTER_CROP is applied only while a non-empty avatar path exists; a placeholder shown
     * without a path keeps the layout's scale type. The rounded drawable goes to the collapsed-bar
     * image and the full one to the header.
     */
    private void onAvatarChange(Drawable drawable, Drawable drawableRound) {
        Timber.d("UserAccountFragment onAvatarChange");
        if (Reg.avatarPath != null && !Reg.avatarPath.isEmpty()) {
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        roundedImageView.setImageDrawable(drawableRound);
        avatar.setImageDrawable(drawable);
    }

    /**
     * With a stored path this opens the avatar viewer; without one it opens the gallery or camera
     * choice. See onUserImageClick.
     */
    @OnClick({R.id.avatar, R.id.iv_roundImage})
    void onProfilePicClick() {
        onUserImageClick();
    }

    @Override
    public void onClick(View view) {
        Timber.d("UserAccountFragment onClick");
        if (view.getId() == android.R.id.home) {
            Timber.d("onClick, home");
        }
    }


    /**
     * The camera item opens the avatar source dialog. Logout starts XmppService with the logout
     * action, and the outcome returns later as Events.LogoutState.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Timber.d("UserAccountFragment onMenuItemClick");
        if (item.getItemId() == R.id.mIvCamera) {
            makeAvatar();
        } else if (item.getItemId() == R.id.action_logout) {
            // XmppService posts Events.LogoutState, handled below.
            getActivity().startService(new Intent(getActivity(), XmppService.class).setAction(XmppService.ACTION_ACCOUNT_LOGOUT));
        }
        // Returns false for every item, including the two it handled.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        Timber.d("onQueryTextChange");
        Timber.d("onQueryTextChange, isExpanded, newText: " + newText);
        return false;
    }

    @Override
    public void onActionViewExpanded() {
        Timber.d("onActionViewExpanded");

    }

    @Override
    public void onActionViewCollapsed() {
        Timber.d("onActionViewCollapsed");
    }

    @OnClick(R.id.btnManage)
    public void subscriptionManage() {
        Intent intent = new Intent(getActivity(), SubsManageActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnRenew)
    public void subscriptionRenew() {
        Intent intent = new Intent(getContext(), SubscriptionActivity.class);
        startActivity(intent);
    }


    /**
     * The progress view is destroyed for every result, but the screen changes only on subsOK. For
     * a free trial, the plan label and Manage button are left as they were.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AccountSubscribedEvent event) {
        destroyProgressView();
        if (event.result == ISubsProcessor.SubsResult.subsOK) {
            BlockchainCache blockchainCache = BlockchainCache.getInstance();
            if (! blockchainCache.isFreeTrial()) {
                btnManage.setEnabled(true);
                btnManage.setVisibility(View.VISIBLE);
                tv_subscription_plan.setVisibility(View.VISIBLE);
                tv_subscription_plan.setText(InAppPurchaseHelper.getInstance().getPlanIDForUI(blockchainCache.getBcPlanID()));
            }
            // Switches the bar from the expired grey set in onViewCreated to the normal colours,
            // because a successful subscription can arrive while the account still counts as
            // expired.
            setToolbarActive();
            subscriptionDays(Utils.totalDaysLeft());
            // A fresh random long is passed as the first argument each time a subscription
            // succeeds.
            CommandSipManager.sendSipCommand(new Random().nextLong(), getContext());
        }
    }

    /**
     * Unlike onViewCreated, this sets the window's status bar colour, not the collapsing toolbar's
     * status bar scrim. Nothing changes if the toolbar field was already cleared.
     */
    private void setToolbarActive() {
        if (mCollapsingToolbar != null){
            mCollapsingToolbar.setContentScrimColor(Objects.requireNonNull(getActivity()).getColor(R.color.colorPrimary));
            getActivity().getWindow().setStatusBarColor(Objects.requireNonNull(getActivity()).getColor(R.color.colorPrimaryDark));
        }
    }

    @OnClick({
            R.id.mReferralProgram,
            R.id.mTvAppRate,
            R.id.mTvQRCode,
            R.id.mTvUserSetting,
            R.id.mTvUserAbout,
            R.id.mTvUserLottery,
            R.id.mTvDeveloperOption,
            R.id.mTvSupport})
    public void handleClick(View view) {
        // Each settings row picks the SETTINGS_TYPE that addFragment passes to SettingsFragment:
        // user settings 4, lottery 9, about 5, developer options 7. QR export reaches type 8 only
        // after storage permission is granted. mTvDeveloperOption is set GONE in onCreateView, so
        // its case runs only after something makes it visible again. Ids not listed fall through
        // with no effect.
        switch (view.getId()) {
            case R.id.mReferralProgram:
                startActivity(new Intent(getContext(), ReferralProgram.class));
                break;
            case R.id.mTvAppRate:
                AppRater.checkConditionAndShowReviewPrompt(getContext(), true);
                break;
            case R.id.mTvQRCode:
                onExportQRCode();
                break;
            case R.id.mTvUserSetting:
                addFragment(4);
                break;
            case R.id.mTvUserLottery:
                addFragment(9);
                break;
            case R.id.mTvUserAbout:
                addFragment(5);
                break;
            case R.id.mTvDeveloperOption:
                addFragment(7);
                break;
            case R.id.mTvSupport:
                onSupport();
                break;
        }
    }


    /**
     * IN_PROGRESS shows the progress dialog. SUCCESS clears all cryptoPreference entries, hides
     * the dialog and notifies mListener. FAILURE only hides the dialog, and any other status is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.LogoutState logout) {
        switch (logout.logoutStatus) {
            case LOGOUT_SUCCESS:
                handleLogoutSuccess();
                break;
            case LOGOUT_FAILURE:
                handleLogoutFailure();
                break;
            case LOGOUT_IN_PROGRESS:
                handleLogoutStart();
                break;
        }
    }
    /**
     * Only avatar captures of type "image" are used. The captured file is decrypted into a
     * temporary JPEG and handed to the cropper; if decryption or decoding fails, nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.CaptureFilePathEvent event) {
        Timber.d("CaptureFilePathEvent");
        // getType() is compared by equals on the returned value, so the event must carry a
        // non-null type.
        if (event.isStatusAvatar() && event.getType().equals("image")) {
            avatarUri = decryptAvatar(event.getFilepath());
            if (avatarUri != null) {
                startCrop(avatarUri);
            }
        }
    }

    /**
     * Handles the gallery pick and both outcomes of UCrop. UCrop.start in startCrop launches from
     * the activity, so crop results arrive here only if the host activity forwards them to this
     * fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("onActivityResult");
        // Folds crop failures into one case. REQUEST_CROP with RESULT_ERROR goes to the
        // RESULT_ERROR branch, REQUEST_CROP with any other result code goes to the REQUEST_CROP
        // branch, and any other request code is used as it is.
        switch (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR ? UCrop.RESULT_ERROR : requestCode) {
            case REQUEST_PICK_PICTURE:
               if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri contentUri = data.getData();
                    if (contentUri != null) {
                        startCrop(contentUri);
                    }
                }
                break;
            case UCrop.REQUEST_CROP:
               // A crop output is uploaded and saved. A result without an output Uri shows the
               // placeholder through setAvatar and clears Reg.avatarPath.
               if (data != null) {
                    Uri cropUri = UCrop.getOutput(data);
                    if (cropUri != null) {
                        sendAvatarToServer(cropUri);
                    } else {
                        setAvatar((Uri) null);
                    }
                   // Whatever the crop produced, the decrypted camera copy is deleted afterwards
                   // so temporary files do not pile up.
                   if (avatarUri != null) {
                        removeTakenAvatar(avatarUri.toString());
                    }
                }
                break;
            case UCrop.RESULT_ERROR:
               if (avatarUri != null) {
                    removeTakenAvatar(avatarUri.toString());
                }
                final Throwable cropError = UCrop.getError(data);
                Timber.e(cropError);
                break;
        }
    }
    /**
     * Example: -2 shows the expired text in bold capitals with its own colour, and 0 shows the
     * last-day message. For 1 the text is "1 " followed by the v1 string. For 7 it is the v4
     * string with "%d%" replaced by "7".
     */
    private void subscriptionDays(int totalDaysLeft) {
        String days  ;
        if (totalDaysLeft < 0) {
            days = getString(R.string.subscription_days_left_v3);
            tv_subscription_days_lest.setTextColor(Color.parseColor("#FD3300"));
            tv_subscription_days_lest.setTypeface(tv_subscription_days_lest.getTypeface(), Typeface.BOLD);
            tv_subscription_days_lest.setText(days.toUpperCase());
        } else if (totalDaysLeft == 0) {
            tv_subscription_days_lest.setTextColor(Color.parseColor("#FF999999"));
            tv_subscription_days_lest.setTypeface(Typeface.create(tv_subscription_days_lest.getTypeface(), Typeface.NORMAL));
            tv_subscription_days_lest.setText(R.string.last_day_left_message);
        } else {
            if (totalDaysLeft == 1) {
                days = totalDaysLeft + " " + getResources().getString(R.string.subscription_days_left_v1);
            } else {
                // The literal "%d%" marker is replaced with plain replace, not a format call, so
                // the v4 string must contain exactly that token for the number to appear.
                days = getResources().getString(R.string.subscription_days_left_v4).replace("%d%", totalDaysLeft + "");
            }
            tv_subscription_days_lest.setTextColor(Color.parseColor("#FF999999"));
            tv_subscription_days_lest.setTypeface(Typeface.create(tv_subscription_days_lest.getTypeface(), Typeface.NORMAL));
            tv_subscription_days_lest.setText(days);
        }
    }


    /**
     * Asks the host MyBaseActivity for WRITE_EXTERNAL_STORAGE with request code 16. The QR page
     * (settings type 8) opens only if every permission is granted; otherwise a toast is shown. The
     * cast throws if the host activity is not a MyBaseActivity.
     */
    private void onExportQRCode() {
        MyBaseActivity activity = (MyBaseActivity) getActivity();
        if(activity != null) {
            final UserAccountFragment thiz = this;
            activity.checkAppPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    16, (requestCode, allPermissionsGranted) -> {
                        if (allPermissionsGranted) {
                            thiz.addFragment(8);
                        } else {
                            Toast.makeText(activity, R.string.permission_storage, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void onSupport(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.support_url))));
    }

    /**
     * add, rather than replace, puts SettingsFragment on top of content_root, so this fragment's
     * view stays underneath. The back-stack entry lets Back remove it with the two pop animations.
     * requireNonNull throws if the fragment is detached.
     */
    private void addFragment(int settingsType) {
        Bundle bundle = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        bundle.putInt("SETTINGS_TYPE", settingsType);
        fragment.setArguments(bundle);
        Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left,
                        R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.content_root, fragment, "SettingsFragment")
                .addToBackStack("SettingsFragment")
                .commit();
    }

    private void makeAvatar() {
        Timber.d("makeAvatar");
        createDialogAvatarChoice();
    }

    /**
     * Builds both drawables from one decoded bitmap, with the rounded copy cut by
     * RoundedImageView. An IOException or NullPointerException, for example from a missing file or
     * a detached activity, falls back to placeholder_coord.
     */
    private void setAvatar(Uri avatarUri) {
        Timber.d("setAvatar, avatarUri: " + avatarUri);
        BitmapDrawable background = null;
        BitmapDrawable backgroundRound = null;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), avatarUri);

            background = new BitmapDrawable(getContext().getResources(), bitmap);

            Bitmap roundedBitmap = RoundedImageView.getRoundedCroppedBitmap(bitmap, 100);

            backgroundRound = new BitmapDrawable(getContext().getResources(), roundedBitmap);
        } catch (IOException | NullPointerException e) {

            // The placeholder drawable is cast to BitmapDrawable, so placeholder_coord must be a
            // bitmap resource.
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.placeholder_coord)).getBitmap();

            background = new BitmapDrawable(getContext().getResources(), bitmap);

            Bitmap roundedBitmap = RoundedImageView.getRoundedCroppedBitmap(bitmap, 100);

            backgroundRound = new BitmapDrawable(getContext().getResources(), roundedBitmap);

            // Clearing the path means onDestroyView persists a null avatar_path, and
            // onUserImageClick then offers the avatar choice instead of the viewer.
            Reg.avatarPath = null;
        }
        onAvatarChange(background, backgroundRound);
    }

    /**
     * Decodes the bytes, or uses the placeholder when given null and then clears Reg.avatarPath,
     * and casts the result to BitmapDrawable.
     */
    private void setAvatar(byte[] avatar) throws IOException {
        Timber.d("setAvatar, avatar: " + avatar);
        Drawable background = null;

        if (avatar != null) {
            ByteArrayInputStream bais = new ByteArrayInputStream(avatar);
            background = Drawable.createFromStream(bais, null);
            bais.close();
        } else {
            background = getResources().getDrawable(R.drawable.placeholder_coord);
            Reg.avatarPath = null;
        }
        Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
        Drawable backgroundRound = new BitmapDrawable(getContext().getResources(), bitmap);

        // Both image views receive null here, whatever the bytes held.
        onAvatarChange(null, null);
    }

    /**
     * The crop is square and capped at 720 by 720, saved as JPEG at quality 100. Its toolbar
     * colours follow the same expired-or-active rule as onViewCreated. withAspectRatio and
     * withOptions return the builder, which is why uCrop is reassigned.
     */
    private UCrop ucropConfig(@NonNull UCrop uCrop) {
        uCrop = uCrop.withAspectRatio(3, 3);
        // Set maximum size of result image
        uCrop.withMaxResultSize(720, 720);
        UCrop.Options options = new UCrop.Options();

        // Toolbar and status bar colors follow the account state
        if (Utils.isAccountExpired()) {
            options.setToolbarColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.expiredGray));
            options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.expiredGray));

        } else {

            options.setToolbarColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), R.color.colorPrimary));
            options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        }

        // Include options to UCrop
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        uCrop = uCrop.withOptions(options);
        return uCrop;

    }

    /**
     * The output always goes to AVATAR_NAME in internal storage, overwriting any earlier avatar
     * file. requireNonNull throws if the fragment has no context or activity.
     */
    private void startCrop(@NonNull Uri picUri) {
        File picFile = new File(Objects.requireNonNull(getContext()).getFilesDir(), AVATAR_NAME);

        // The source may be a gallery content Uri or the decrypted camera file Uri, and UCrop
        // accepts either.
        UCrop uCrop = UCrop.of(picUri, Uri.fromFile(picFile));
        uCrop = ucropConfig(uCrop);
        uCrop.start(Objects.requireNonNull(getActivity()));
    }

    /**
     * EventBus throws when an object registers twice, so the check keeps repeated onCreateView
     * calls from failing.
     */
    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    private void initProgressView() {
        _progressView = new ProgressView(getActivity());
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
        _progressView.setText(R.string.loading);
    }

    private void showProgressView() {
        _progressView.show();
    }

    private void hideProgressView() {
        if (_progressView != null)
            _progressView.hide();
    }

    private void destroyProgressView() {
        if (_progressView != null)
            _progressView.destroy();
    }

    /**
     * Hides the rounded image, sets the app bar offset to zero, and then replays a pre-scroll of
     * APP_BAR_HEIGHT through the behavior, with avatar as the target. The consumed array is
     * discarded, and nothing happens if the bar or its behavior is missing.
     */
    public void expandToolbar() {
        if (appBarLayout != null) {
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
            if (behavior != null) {
                roundedImageView.setVisibility(View.GONE);
                behavior.setTopAndBottomOffset(0);
                // The trailing 0 is the touch type argument of this onNestedPreScroll overload.
                behavior.onNestedPreScroll(mCoordinatorLayout, appBarLayout, avatar, 0, APP_BAR_HEIGHT, new int[]{0, 0}, 0);
            }
        }
    }

    /**
     * Preferences are cleared before mListener is told, so the listener already sees an empty
     * preference store.
     */
    private void handleLogoutSuccess() {
        cryptoPreference.getInstance(getContext()).clear();
        hideProgressView();
        if(mListener != null){
            mListener.onLogoutSucess();
        }
    }

    private void handleLogoutFailure() {
        hideProgressView();
    }

    private void handleLogoutStart() {
        showProgressView();
    }

    /**
     * Keeps the static Reg.avatarPath and the persisted "avatar_path" preference equal; any caller
     * that changes the path should go through here.
     */
    private void saveAvatarPath(String avatarPath) {
        Reg.avatarPath = avatarPath;
        cryptoPreference.getInstance(getContext()).setStringPref("avatar_path", avatarPath);
    }

    private void initAvatar() {
        Timber.d("initAvatar");
        // A stored path that Utils.isString rejects sends control into the server lookup branch.
        if (!Utils.isString(Reg.avatarPath)) {
            String jabberID = ABCProtocol.getUser(Reg.accName) + "@" + BuildConfig.XMPP_Domain;
            byte[] avatar = AvatarClass.getBytesUserAvatar(jabberID);
            if (avatar != null) {
                Uri avatarUri = avaBytesSave(avatar);
                if (avatarUri != null) {
                    saveAvatarPath(avatarUri.toString());
                    setAvatar(avatarUri);
                    if (Reg.hideAvatar && XmppConnectionManager.getInstance().isConnected()) {
                        AvatarClass.removeAvatar(jabberID);
                    }
                }
            } else {
                saveAvatarPath("");
                setAvatar((Uri) null);
            }
        } else {

            String fileName = Reg.avatarPath.contains("file://") ? Reg.avatarPath.replace("file://","") : Reg.avatarPath;

            File avatarPathFile = new File(fileName);
            if (avatarPathFile.exists() && avatarPathFile.length() > 0){
                setAvatar(Uri.fromFile(avatarPathFile));
            }else {
                Timber.e("Avatar path is invalid");
            }
        }
    }

    /**
     * Writes the bytes over AVATAR_NAME and returns that file's Uri. It returns null for null
     * bytes or when the write throws.
     */
    private Uri avaBytesSave(byte[] bytes) {
        if (bytes != null) {
            try {
                File path = new File(Objects.requireNonNull(getContext()).getFilesDir(), AVATAR_NAME);
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                BufferedOutputStream bufferedOS = new BufferedOutputStream(fileOutputStream);
                bufferedOS.write(bytes);
                bufferedOS.flush();
                bufferedOS.close();
                return Uri.fromFile(path);
            } catch (IOException e) {
                Timber.e(e);
            }
        }
        return null;
    }

    /**
     * The Uri is the crop output, which is the same AVATAR_NAME file that avaBytesSave writes. The
     * bytes are read fully first and then written back to that path before it is saved and shown.
     * A read failure shows the placeholder.
     */
    private void sendAvatarToServer(Uri avatarUri) {
        Timber.d("sendAvatarToServer, uri: " + avatarUri);
        try {
            byte[] bytes = Utils.getBytesFromUri(Objects.requireNonNull(getContext()), avatarUri);
            // With Reg.hideAvatar set, no AvatarLoad event is posted, so the new avatar is kept
            // only on the device.
            if (!Reg.hideAvatar) {
                EventBus.getDefault().post(new Events.AvatarLoad(bytes));
            }
            // Reassigns the parameter, not the avatarUri field, which still points at the camera
            // copy that onActivityResult deletes.
            avatarUri = avaBytesSave(bytes);
            if (avatarUri != null) {
                saveAvatarPath(avatarUri.toString());
                setAvatar(avatarUri);
            }
        } catch (IOException e) {
            setAvatar((Uri) null);
            Timber.e(e);
        }
    }

    /**
     * TextUtils.isEmpty is true for both null and "". A stored path opens AvatarActivity with the
     * path as an extra; an empty one opens the gallery or camera dialog instead.
     */
    private void onUserImageClick() {
        Intent intent = new Intent(getContext(), AvatarActivity.class);
        intent.putExtra("/Crypviser/avatars/", Reg.avatarPath);
        if (!TextUtils.isEmpty(Reg.avatarPath))
            startActivity(intent);
        else makeAvatar();
    }

    /**
     * Index 0 asks for READ_EXTERNAL_STORAGE (code 64) and opens the gallery for
     * REQUEST_PICK_PICTURE. Index 1 asks for CAMERA (code 8) and opens CameraPreviewActivity in
     * avatar mode.
     */
    private void createDialogAvatarChoice() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        final UserAccountFragment thiz = this;
        alertDialogBuilder.setItems(new String[]{getContext().getString(R.string.title_choose_avatar_gallery), getContext().getString(R.string.title_choose_avatar_camera)},
                (dialog, which) -> {
                    // The camera is started with startActivity, so no result returns through
                    // onActivityResult. A capture marked as avatar is handled in
                    // on(CaptureFilePathEvent).
                    switch (which) {
                        case 0:
                            String[] allPermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                            ((MyBaseActivity) Objects.requireNonNull(thiz.getActivity())).checkAppPermission(allPermission, 64, (requestCode, allPermissionsGranted) -> {
                                if (allPermissionsGranted) {

                                    thiz.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                            REQUEST_PICK_PICTURE);
                                } else {
                                    Toast.makeText(thiz.getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;

                        case 1:
                            String[] allPermissions = new String[]{Manifest.permission.CAMERA};
                            ((MyBaseActivity) Objects.requireNonNull(thiz.getActivity())).checkAppPermission(allPermissions, 8, (requestCode, allPermissionsGranted) -> {
                                if (allPermissionsGranted) {
                                    Intent intent = new Intent(thiz.getActivity(), CameraPreviewActivity.class);
                                    intent.putExtra(CameraPreviewActivity.CAMERA_OPEN_STATUS, CameraPreviewActivity.CAMERA_TAKE_AVATAR);
                                    intent.putExtra("classID", UserAccountFragment.class);
                                    thiz.startActivity(intent);
                                } else {
                                    Toast.makeText(thiz.getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
                                }
                            });
                            break;
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    private void removeTakenAvatar(String path) {
        if (Utils.isString(path)){
            File avatar;

            String fileName = path.contains("file://") ? path.replace("file://","") : path;

            avatar = new File(fileName);
            if(avatar.exists() && avatar.delete()) {
                Timber.i("taken avatar deleted");
            }
        }
    }
    /**
     * Streams the encrypted file through the media decrypt cipher into a "tmp" temporary file in
     * 4096-byte chunks, then lets ImageCompressor write a "jpeg" temporary file from it. Any
     * exception during decryption, or a failed decode, returns null, so the caller skips the crop.
     */
    private Uri decryptAvatar(String avatarPath) {
        File avatarDec = CVFileUtils.getTempFile(getContext(), "tmp");
        try (FileOutputStream fos = new FileOutputStream(avatarDec);
             FileInputStream fis = new FileInputStream(avatarPath)) {

                    // The cipher is chosen from the same path that is being read, so the cipher
                    // must be obtained for this exact file.
                    Cipher decrypt = crypto.getMediaDecryptCipher(avatarPath,false);
                    CipherInputStream cis = new CipherInputStream(fis, decrypt);

                    final byte[] buff = new byte[4096];
                    while(true) {
                        int len = cis.read(buff);
                        if (len == -1) {
                            break;
                        }
                        fos.write(buff, 0, len);
                    }
                    cis.close();
                fos.flush();
            fos.close();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
        // The returned Uri points at this JPEG copy, which is the file that removeTakenAvatar
        // later deletes through the avatarUri field.
        File bmFile =  CVFileUtils.getTempFile(getContext(), "jpeg");
        boolean res = ImageCompressor.decodeFile(new File(avatarDec.getAbsolutePath()), bmFile);
        if (res){
            return Uri.parse(Uri.fromFile(bmFile).toString());
        }else {
            return null;
        }
    }

    /**
     * Builds the banner text as the buy message, four spaces, and the read-more text wrapped in a
     * font tag in the accent colour, then renders it with Html.fromHtml.
     */
    private void initBanner(){
        // %X prints the ARGB int in hex and substring(2) drops the alpha pair. Example: 0xFF336699
        // gives "FF336699" and then "336699". This holds while the alpha byte is at least 0x10, so
        // that eight digits are printed.
        String colorHex = String.format("%X",getResources().getColor(R.color.colorAccent)).substring(2);

        String finalString = getString(R.string.grand_event_buy) + "    "+String.format("<font color=\"#%s\">" + getString(R.string.grand_event_read_more) + "</font>", colorHex);

        grand_read_more.setText(Html.fromHtml(finalString));
    }
    /**
     * Opens the banner page in a browser. Any exception from startActivity, such as no app
     * handling the view intent, becomes a short toast instead of a crash.
     */
    @OnClick(R.id.banner_id)
    public void bannerClick(){
        try{
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://grand.messenger.example/#join")));
        }catch (Exception e){
            Toast.makeText(getContext(), "Browser not found", Toast.LENGTH_SHORT).show();
        }
    }
}
