/*
 * Base activity that wraps each subclass layout in a RelativeLayout so a tappable ongoing-call
 * banner can be shown above the content. The banner follows call state from two sources: a check
 * of Reg.CALLING when the layout is set, and local broadcasts with action CALL_ACTIVITY. The
 * receiver for those broadcasts is registered in onCreate and unregistered in onDestroy. The
 * activity also tracks soft-keyboard visibility through a global layout listener on the decor view
 * and hands runtime permission checks to PermissionsUtils. On resume it reconnects XMPP when the
 * saved-login preference is set, and it applies a left slide animation to each activity it
 * launches through startActivity or startActivityForResult.
 */
package com.mimero.crypviser.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.ContactHelper;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.PermissionsUtils;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.sip.LinphoneManager;
import com.mimero.crypviser.cvcore.subscription.ISubsProcessor;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.cvcore.xmpp.XmppFCMPushHandler;
import com.mimero.crypviser.cvuicommon.CVBaseActivity;
import com.mimero.crypviser.cvuicommon.CVNotificationCenter;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.model.Reg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MyBaseActivity extends CVBaseActivity {

    /**
     * Pending countdown started by hideBottomBarWithDelay; stopDelayHide cancels it and sets it to
     * null, so at most one is held at a time.
     */
    CountDownTimer countDownTimer;
    /**
     * Countdown length in milliseconds, used as both the total duration and the tick interval of
     * the timer.
     */
    private static final int NAV_BAR_HIDE_DELAY = 4000;
    /**
     * Read by onHideSystemUI to decide whether the status bar is hidden along with the navigation
     * bar; set through setFullScreen, and false after onCreate.
     */
    private boolean fullscreen = false;
    private int currentApiVersion;
    View mDecorView;
    private Toolbar toolbar;
    private PermissionsUtils permissionsUtils;
    /**
     * Root built in setContentView that holds the optional call banner (topView) and the inflated
     * subclass layout (screenView); null until setContentView runs, which removeCallView checks.
     */
    private RelativeLayout screenRootView;
    private View screenView;
    private View topView;
    /**
     * Contact of the current call, filled from the call manager or from the CALL_ACTIVITY
     * broadcast; a banner tap opens the call screen only when it is non-null.
     */
    private Contact callContact;
    private BroadcastReceiver _localBroadcastReceiver;
    private CustomTextView mTvCallMsg;
    private boolean keyboardListenersAttached = false;
    /**
     * Updated by keyboardLayoutListener on each layout pass and exposed through isKeyboardVisible.
     */
    private boolean softKeyboardVisible = false;

    protected boolean isKeyboardVisible(){
        return softKeyboardVisible;
    }

    //Delegates the permission check to PermissionsUtils
    public void checkAppPermission(String[] permissions, int requestCode, PermissionsUtils.IAppPermissionCallback callback) {
            permissionsUtils.checkAppPermission(permissions, requestCode, callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Timber.d("onRequestPermissionsResult, permissionsUtils: " + permissionsUtils);
        // super runs first, then the same arguments go to the PermissionsUtils created in
        // onCreate.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before anything else so permission calls and results from subclasses have a
        // handler.
        permissionsUtils = new PermissionsUtils(this, this);

        currentApiVersion = Build.VERSION.SDK_INT;
        // Cached decor view used by the system UI listener, the keyboard listener and
        // onHideSystemUI; it must be set before attachKeyboardListeners runs below.
        mDecorView = getWindow().getDecorView();

        // When the navigation bar becomes visible (HIDE_NAVIGATION bit cleared), the delay
        // countdown is restarted; while the bar stays hidden nothing happens.
        mDecorView.setOnSystemUiVisibilityChangeListener (visibility -> {
            if((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                hideBottomBarWithDelay();
            }
        });

        // Registered here and unregistered in onDestroy, so call-banner broadcasts reach this
        // activity for its whole lifetime, also while it is paused.
        registerBroadcastReceiver();
        setFullScreen(false);
        attachKeyboardListeners();
    }

    /**
     * Stores the toolbar so the subscription event handler can refresh it later. With hasBackBtn
     * the white back icon is set and the inset after it is zeroed so the title sits next to the
     * icon. UIUtils.setToolbarActivity runs even when no support action bar is available.
     */
    protected void setupActionBar(Toolbar toolBar, int titleId, boolean hasBackBtn){
        toolbar = toolBar;
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            final ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setDisplayShowHomeEnabled(false);
            supportActionBar.setTitle(titleId);

            if(hasBackBtn){
                toolbar.setNavigationIcon(R.drawable.back_btn_white);
                toolbar.setContentInsetStartWithNavigation(0);
            }
        }
        UIUtils.setToolbarActivity(toolbar, this);
    }


    /**
     * Delivered on the main thread in posting order; only a subsOK result refreshes the toolbar,
     * using the one stored by setupActionBar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AccountSubscribedEvent event) {
        if (event.result == ISubsProcessor.SubsResult.subsOK) {
            UIUtils.setToolbarActivity(toolbar, this);
    }
        }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume stops the push handler and announces XMPP availability before the optional
        // reconnect below.
        XmppFCMPushHandler.getInstance().quit();
        EventBus.getDefault().post(new Events.XmppAvailable(true));

        boolean bIsSavedLogin = cryptoPreference.getInstance(this).getBoolPref("save_login", false);
        //Reconnect if saved_login was checked
        Timber.d("onResume, bIsSavedLogin: " + bIsSavedLogin);
        // Reconnects only when the user chose to save the login; the preference reads as false
        // when it is absent.
        if (bIsSavedLogin) {
            XmppConnectionManager.getInstance().reconnect(true);
        }
    }

    /**
     * Each layout a subclass sets is wrapped: a new RelativeLayout root receives the inflated
     * layout, and the call banner is added to it when a call is streaming. The wrapper becomes the
     * content view, so the subclass views are reached as its descendants.
     */
    @Override
    public void setContentView(int layoutResID) {

        screenRootView = new RelativeLayout(this);
        screenRootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams topViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // Inflated with a null parent, so the layout params of the XML root are not applied;
            // explicit params are set below instead.
            screenView = inflater.inflate(layoutResID, null);
            RelativeLayout.LayoutParams screenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Content is placed below the view with id mLlCallView; if no such view is in the
            // root, RelativeLayout ignores the rule and the content starts at the top.
            screenParams.addRule(RelativeLayout.BELOW, R.id.mLlCallView);
            screenView.setLayoutParams(screenParams);

            topView = inflater.inflate(R.layout.call_notification_topview, null);
            topView.setLayoutParams(topViewParams);

            // Tapping the banner removes it and, when the call contact is known, opens
            // ExternalCallActivity in audio state with that contact.
            topView.setOnClickListener(v -> {
                removeCallView();

                if (callContact != null) {
                    Intent intent = new Intent(MyBaseActivity.this, ExternalCallActivity.class);
                    intent.putExtra("state", "audio");
                    intent.putExtra(ContactHelper.INTENT_CONTACT_OBJECT, callContact);
                    startActivity(intent);
                }
            });

            //set call msg
            mTvCallMsg = (CustomTextView)topView.findViewById(R.id.mTvCallMsg);

            //if call is in progress, then add top view to the screen
            if(Reg.CALLING){
                // Reg.CALLING alone is not enough: the banner is added only once the call manager
                // reports the call as streaming, in a callback switched back to the UI thread.
                // That callback can run after screenView is added below.
                LinphoneManager.getInstance(this).isCallStreaming((isStreaming, result) -> runOnUiThread(() -> {
                    if (isStreaming) {
                        // Guards against adding the same view twice, which would throw because a
                        // view can have only one parent.
                        if (topView.getParent() == null) screenRootView.addView(topView);

                        //Getting the contact info of the current call
                        SingleThreadExecutor.getInstance().submit(() -> {

                            //get current call info
                            LinphoneManager.getInstance(MyBaseActivity.this).getCurrentCallContact((success, result1) -> {
                                // The contact lookup runs on the single-thread executor and the
                                // text is set back on the UI thread; with a null result the banner
                                // text is left as the layout defines it.
                                if(result1 != null){
                                    callContact = (Contact)result1;

                                    // The contact's user name is inserted into the
                                    // go_back_to_call_with format string.
                                    String msgTxt = String.format(getResources().getString(R.string.go_back_to_call_with), callContact.getCryptViserUserName());

                                    //setting call message in TextView
                                    runOnUiThread(() -> mTvCallMsg.setText(msgTxt));
                                }
                            });
                        });
                    }
                }));
            }

            screenRootView.addView(screenView);
        }

        // If no inflater is available, an empty root is set as the content.
        super.setContentView(screenRootView);

    }

    private void registerBroadcastReceiver(){
        _localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Timber.i("CallBroadcastReceiver++");

                // Both extras default to false, so a broadcast carrying neither only removes the
                // banner.
                boolean callDisconnected = intent.getBooleanExtra("CALL_DISCONNECTED",false);
                boolean isCallInProgress = intent.getBooleanExtra("VISIBLE",false);

                //if call is in progress, then add top view with call info
                if(isCallInProgress){
                    //Getting the contact info of the current call
                    callContact = (Contact) intent.getSerializableExtra("CONTACT");
                    // An in-progress broadcast is expected to carry a serializable CONTACT extra;
                    // its user name fills the banner text.
                    String msgTxt = String.format(getResources().getString(R.string.go_back_to_call_with), callContact.getCryptViserUserName());

                    mTvCallMsg.setText(msgTxt);
                    // Clearing and re-adding both views puts the banner first and avoids adding
                    // topView twice when it is already shown; this relies on setContentView having
                    // built both views.
                    screenRootView.removeAllViews();
                    screenRootView.addView(topView);
                    screenRootView.addView(screenView);

                }else{
                    //call is disconnected so remove top view
                    removeCallView();
                }

                // Checked independently of VISIBLE, so a disconnect broadcast with VISIBLE false
                // both removes the banner and asks the notification center to clean up after the
                // call.
                if(callDisconnected){
                    CVNotificationCenter.getInstance().cleanupOnCallEnd();
                }
          }
        };

        // Register to receive messages.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CALL_ACTIVITY");
        // LocalBroadcastManager delivers only broadcasts sent within this app process.
        LocalBroadcastManager.getInstance(this).registerReceiver(_localBroadcastReceiver, intentFilter);
    }

    // Unregister local broadcast receiver
    private void unregisterLocalBroadcastReceiver() {
        // Nulling the field makes a second call do nothing.
        if (null != _localBroadcastReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_localBroadcastReceiver);
            _localBroadcastReceiver = null;
        }
    }

    /**
     * If call view is at top then remove it from the screen
     */
    public void removeCallView(){
        // Does nothing before setContentView has built the views; removeView on a banner that is
        // not in the root has no effect.
        if(topView != null && screenRootView != null) {
            screenRootView.removeView(topView);
        }
    }

    /**
     * Set full screen.
     */
    public void setFullScreen(boolean fullScreen){
        // Only stores the flag; it takes effect the next time onHideSystemUI applies the system UI
        // flags.
        fullscreen = fullScreen;
    }

    @SuppressWarnings("deprecation")
    private void onHideSystemUI() {
        stopDelayHide();
        if (currentApiVersion >= 19) {
            mDecorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | (fullscreen ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0)
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            mDecorView.setSystemUiVisibility((fullscreen ? View.SYSTEM_UI_FLAG_FULLSCREEN : 0)
                    | (fullscreen ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0));
        }
    }

    protected void attachKeyboardListeners() {
        // Adds the listener only once even if a subclass calls this again; onDestroy uses the same
        // flag to remove it.
        if(keyboardListenersAttached) return;
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        keyboardListenersAttached = true;
    }

    /**
     * Infers keyboard visibility from how much of the window is covered. diff is the root height
     * minus the status bar, navigation bar and visible frame heights. For example, root 1920,
     * navigation 126, status 72 and visible 1722 give 0 (hidden), while a visible frame of 900
     * gives 822 (shown). The hooks fire only when the state changes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressWarnings("deprecation")
        public void onGlobalLayout() {

            // Heights come from the platform dimension resources and fall back to 0 when a
            // resource id is not found.
            int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            int navigationBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            int statusBarHeight = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
            Rect windowVisibleDisplay = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(windowVisibleDisplay);
            int diff = mDecorView.getRootView().getHeight() - (navigationBarHeight + statusBarHeight + windowVisibleDisplay.height());
            boolean previousVisibility = softKeyboardVisible;
            if (diff <= 0) {
                softKeyboardVisible = false;
                if (previousVisibility) onHideKeyboard();
            } else{
                softKeyboardVisible = true;
                if (!previousVisibility) onShowKeyboard();
            }
        }
    };

    /**
     * Empty hooks for subclasses, called only when keyboard visibility flips.
     */
    protected void onShowKeyboard(){
    }

    protected void onHideKeyboard(){
    }

    @SuppressWarnings("unused")
    protected void hideSoftKeyboard(boolean showBottomBar){
        // Hides the keyboard for the decor view's window; with showBottomBar false and a focused
        // view, the input method is then asked to show again for that view's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mDecorView.getWindowToken(), 0);
        if(!showBottomBar && getCurrentFocus() != null) {
            imm.showSoftInputFromInputMethod(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Tears down what onCreate set up: the countdown, the keyboard listener (only when it was
        // attached) and the local broadcast receiver.
        super.onDestroy();
        stopDelayHide();
        if(keyboardListenersAttached) {
            mDecorView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }

        unregisterLocalBroadcastReceiver();
    }

    private void hideBottomBarWithDelay() {

        // Any running countdown is cancelled first, so repeated visibility changes restart the
        // 4000 ms delay instead of stacking timers.
        stopDelayHide();
        countDownTimer = new CountDownTimer(NAV_BAR_HIDE_DELAY, NAV_BAR_HIDE_DELAY) {
            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    private void stopDelayHide(){
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    public void onCounter() {
        UIUtils.onResume(getBaseContext());

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The transition call must follow the start call to apply to that launch; it covers
        // launches from this class and its subclasses.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }

    @Override
    public void startActivity(Intent intent) {
        // Applies the same left slide to each launch, including the banner tap and the
        // camera-screen launches in subclasses.
        super.startActivity(intent);
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }
}
