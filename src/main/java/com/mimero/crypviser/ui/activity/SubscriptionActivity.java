/*
 * Shows the user's CVT balance and the subscription plans, and runs a purchase when a plan is
 * tapped, either through Play billing (IAP) or by paying in CVT. On create it requests the
 * balance, queries Play SKUs and starts SetRequiredCVt, which computes CVT prices off the main
 * thread and builds the plan list. A tap goes through onClick to checkSubscriptionAllowed, which
 * either posts an AccountSubscribedEvent refusing the purchase or builds and starts a
 * SubsProcessor chain. Results return as EventBus events handled on the main thread, which close
 * the progress view and show a success, alert or retry dialog; retry re-enters
 * checkSubscriptionAllowed through onClickOk.
 */
package com.mimero.crypviser.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.SkuDetails;
import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.CustomTextView;
import com.mimero.crypviser.Utils.UIUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.ProcessLifeCycle.ApplicationOwner;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.blockchain.BCEvents;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.subscription.CVTDetails;
import com.mimero.crypviser.cvcore.subscription.ClientSideTokenValidationProcessor;
import com.mimero.crypviser.cvcore.subscription.ISubsProcessor;
import com.mimero.crypviser.cvcore.subscription.InAppPurchaseHelper;
import com.mimero.crypviser.cvcore.subscription.SubsBCAndTokenValidityProcessor;
import com.mimero.crypviser.cvcore.subscription.SubsBaseProcessor;
import com.mimero.crypviser.cvcore.subscription.SubsCVTBotProcessor;
import com.mimero.crypviser.cvcore.subscription.SubsProcessor;
import com.mimero.crypviser.cvcore.subscription.SubsUpdateBCKeysProcessor;
import com.mimero.crypviser.cvcore.subscription.SubscriptionAPI;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.cvcore.xmpp.bot.CommandSipManager;
import com.mimero.crypviser.data.BlockchainCache;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.ui.adapters.SubscriptionPlansAdapter;
import com.mimero.crypviser.ui.dialogs.ProgressView;
import com.mimero.crypviser.ui.fragments.GrandEventFragment;
import com.mimero.crypviser.ui.listener.ICustomAlertDialogListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class SubscriptionActivity extends MyBaseActivity implements SubscriptionPlansAdapter.OnItemClickListener, ICustomAlertDialogListener {

    @Bind(R.id.mBalance)
    CustomTextView mBalance;
    @Bind(R.id.subs_plan_layout)
    LinearLayout subs_plan_layout;
    @Bind(R.id.llExpireError)
    LinearLayout expiredErrorLayout;
    @Bind(R.id.tvExpireMsg)
    CustomTextView expiredMsg;
    @Bind(R.id.subs_plan_recyclerView)
    RecyclerView subsPlanRv;
    @Bind(R.id.loadBalance)
    ProgressBar loadBalance;
    @Bind(R.id.mLlFreeTrial)
    CardView freeTrialLayout;
    @Bind(R.id.daysLeftTv)
    CustomTextView mTvDaysLeft;
    @Bind(R.id.mIvActivePlan)
    ImageView mIvActivePlan;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Set from the tag of the last tapped CVT plan.
     */
    private CVTDetails cvtDetails;
    /**
     * The one progress dialog; destroyProgressView nulls it, so callers go through
     * showProgressView, which recreates it when needed.
     */
    private ProgressView _progressView = null;
    /**
     * Retry dialog built in showErrorDialog; onRestart checks whether it is showing, and its
     * buttons null it when they close it.
     */
    private AlertDialog alertDialog;
    public static final long MICRO_UNIT = 1000000L;
    /**
     * CVT price strings filled by SetRequiredCVt and handed to each
     * SubsBCAndTokenValidityProcessor; null until that task has computed them.
     */
    private String[] requiredCVTSting;
    private BroadcastReceiver homeKeyPressedReceiver;
    /**
     * Set by the local "homekeypressed" broadcast and cleared in onRestart.
     */
    private boolean isHomeKeyPressed;
    private SubscriptionPlansAdapter adapter;
    /**
     * Last balance formatted by accountBalance with four decimals and passed to the IAP chain;
     * null until the first balance event arrives.
     */
    private String bcBalance;
    /**
     * Created together with the activity on the main thread, so the delayed progress updates
     * posted to it run there.
     */
    private Handler handler = new Handler();
    /**
     * True after an IAP tap; on subsOK it selects openGrandEventFragment instead of
     * subscriptionSuccess, and startCVTFlow resets it.
     */
    private boolean isIAPFlow = false;
    /**
     * Last tapped Play SKU, reused to launch the purchase when the chain reports subsNoToken.
     */
    private SkuDetails skuDetails;

    /**
     * Order matters: views are bound before getAcountBalance toggles them, and the EventBus
     * registration comes before the balance request so its reply event has a subscriber.
     * initInAppPurchase then shows the loading view, which SetRequiredCVt closes when it finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        registerHomeKeyPressedReceiver();
        getAcountBalance();
        initProgressView();
        UIUtils.setToolbarActivity((Toolbar) findViewById(R.id.toolbar),this);
        initInAppPurchase();
    }

    /**
     * Records the flag carried by "homekeypressed" local broadcasts, false when the extra is
     * absent; onDestroy unregisters this receiver.
     */
    public void registerHomeKeyPressedReceiver() {
        Timber.v("IAP_ registerHomeKeyPressedReceiver++");
        homeKeyPressedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Timber.v("IAP_ " + "received HomeKeyPressedReceiver ");
                isHomeKeyPressed = intent.getBooleanExtra("ishomekeypressed", false);
                Timber.v("IAP_" + " isHomeKeyPressed " + isHomeKeyPressed);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(homeKeyPressedReceiver, new IntentFilter("homekeypressed"));
    }

    /**
     * On return after a home key press, records in the shared isAlertShown flag whether the retry
     * dialog is still on screen, then clears both home key flags. This runs before
     * super.onRestart, so the flag is already set when the base class restarts.
     */
    @Override
    protected void onRestart() {
        Timber.v("IAP_" + " onRestart ");
        // Either source triggers the check: this activity's own broadcast flag or the flag held by
        // ApplicationOwner.
        if (isHomeKeyPressed || ApplicationOwner.getInstance().isHomeKeyPressed()) {
            if (alertDialog != null) {
                Timber.v("IAP_" + " alert dialog is not null cancelling the dialog");
                if (alertDialog.isShowing()) {
                    Timber.v("IAP_" + " alert dialog is showing no need to start chain processor isAlertShown true");
                    CVCoreCryptViserApp.isAlertShown = true;
                } else {
                    Timber.v("IAP_" + " alert dialog is showing but need to restart chain isAlertShown false");
                    CVCoreCryptViserApp.isAlertShown = false;
                }
            } else {
                Timber.v("IAP_" + " alert dialog is showing but need to restart chain isAlertShown false");
                CVCoreCryptViserApp.isAlertShown = false;
            }
            ApplicationOwner.getInstance().setHomeKeyPressed(false);
            isHomeKeyPressed = false;
            Timber.v("IAP_" + " isHomeKeyPressed = false");
        }
        super.onRestart();
    }

    /**
     * Shows the loading view and starts SetRequiredCVt on every path. The SKU list and true are
     * passed only when billing is connected and the query returns at least one SKU; otherwise null
     * and false are passed, and the adapter later receives that flag as the Play Store connection
     * state.
     */
    private void initInAppPurchase() {
        showProgressView(R.string.loading);
        if (InAppPurchaseHelper.getInstance().isConnected()) {
            InAppPurchaseHelper.getInstance().querySubsSKUsAsync((billingResult, skuDetailsList) -> {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    new SetRequiredCVt(skuDetailsList, new WeakReference<>(this), this, true).execute();
                } else {
                    new SetRequiredCVt(null, new WeakReference<>(this), this, false).execute();
                    Timber.v("IAP_" + " no subscription Plans...");
                }
            });
        } else {
            new SetRequiredCVt(null, new WeakReference<>(this), this, false).execute();
            Timber.e("IAP_" + " initInAppPurchase : billing client not connected");
        }
    }

    /**
     * Releases the progress dialog, the receiver and the EventBus registration taken in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyProgressView();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(homeKeyPressedReceiver);
        EventBus.getDefault().unregister(this);
    }

    /*---------------------- Click Listener--------------------------*/
    @OnClick(R.id.mIvBack)
    public void back() {
        // Bound to the back icon by the view binder.
        this.finish();
    }
    /*---------------------- Click Listener End--------------------------*/


    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(BCEvents.GetAccountBalanceEvent FLAEvent) {
        // Reply to the request made in getAcountBalance; the balance string is parsed to a float
        // before it is shown.
        accountBalance(Utils.parseFloat(FLAEvent.accountBalance));
    }

    /**
     * Adds the fragment over R.id.content and puts it on the back stack, so the back key removes
     * it and returns to the plan list.
     */
    private void openGrandEventFragment() {
        Timber.d("lottery openGrandEventFragment ++");
        GrandEventFragment grandEventFragment = new GrandEventFragment();
        getSupportFragmentManager().beginTransaction().
                setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right).
                add(R.id.content, grandEventFragment, "GrandEventFragment")
                .addToBackStack("GrandEventFragment").commit();
        Timber.d("lottery openGrandEventFragment --");
    }

    /**
     * Runs on subsOK for a CVT purchase: hides the expiry banner, restores the toolbar colors,
     * confirms the purchase, highlights the active plan again, requests a fresh balance and sends
     * a SIP command with a random long argument.
     */
    private void subscriptionSuccess() {

        expiredErrorLayout.setVisibility(View.GONE);
        destroyProgressView();
        setToolbarActive();
        UIUtils.showCustomAlertWithOk_Yes(SubscriptionActivity.this, null, R.string.subscription_recharge_success, R.string.ok, R.string.app_name);
        setRemainingDaysAndActivePlan();
        getAcountBalance();
        CommandSipManager.sendSipCommand(new Random().nextLong(), getApplicationContext());
    }

    private void setToolbarActive() {
        toolbar.setBackgroundColor(getColor(R.color.colorPrimary));
        getWindow().setStatusBarColor(getColor(R.color.colorPrimaryDark));
    }

    private void accountBalance(float balance) {
        // Formats with four decimals in Locale.US, so the separator is always a dot: 12.5 becomes
        // "12.5000" and is shown as "12.5000 CVT" once the spinner is hidden.
        bcBalance = String.format(Locale.US, "%.4f", balance);
        loadBalance.setVisibility(View.GONE);
        mBalance.setText(bcBalance + " CVT");
        mBalance.setVisibility(View.VISIBLE);
    }

    /**
     * Relies on the adapter created in SetRequiredCVt.onPostExecute. It pushes the cached plan id
     * and trial flag into the adapter, hides the trial card once the trial is over, then redraws
     * the list.
     */
    private void setRemainingDaysAndActivePlan() {
        BlockchainCache blockchainCache = BlockchainCache.getInstance();
        int bcPlanId = blockchainCache.getBcPlanID();
        boolean isFreeTrial = blockchainCache.isFreeTrial();
        adapter.updateBcPlanID(bcPlanId, isFreeTrial);
        if (!isFreeTrial) {
            freeTrialLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A negative count gives the v3 text. A count of 0 or 1 is put before the v1 text, so 1 gives
     * "1 " followed by that text. Larger counts replace the "%d%" token in the v4 text, so 5
     * replaces it with "5".
     */
    private String getLeftDays(int remainingDays) {
        if (remainingDays < 0) {
            return getResources().getString(R.string.subscription_days_left_v3);
        } else if (remainingDays == 0 || remainingDays == 1) {
            return remainingDays + " " + getResources().getString(R.string.subscription_days_left_v1);
        } else {
            return getResources().getString(R.string.subscription_days_left_v4).replace("%d%", remainingDays + "");
        }
    }

    /*---------------------- Progress View --------------------------*/

    private void initProgressView() {
        // Makes the dialog non-cancelable so back or an outside touch does not close it; when the
        // view exposes no dialog, the view's own setCancelable is used instead.
        _progressView = new ProgressView(this);
        Dialog dialog = _progressView.getmDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
        } else {
            _progressView.setCancelable(false);
        }
        _progressView.setTheme(ProgressView.DIALOG_THEME_LIGHT);
    }

    private void showProgressView(int message) {
        // destroyProgressView leaves the field null, so the dialog is rebuilt here when needed.
        if (_progressView == null) {
            initProgressView();
        }
        _progressView.setText(message);
        _progressView.show();
    }

    private void destroyProgressView() {
        // A second call finds null and does nothing.
        if (_progressView != null) {
            _progressView.destroy();
            _progressView = null;
        }
    }

    /*---------------------- Progress View Ends--------------------------*/

    /*---------------------- Get Data --------------------------*/

    private void getAcountBalance() {
        // The result arrives later as BCEvents.GetAccountBalanceEvent; until then the spinner
        // takes the place of the balance text.
        BlockchainClient.getInstance().getAccountBalanceAsync(Reg.accName, false);
        mBalance.setVisibility(View.GONE);
        loadBalance.setVisibility(View.VISIBLE);
    }

    /*---------------------- Get Data Ends--------------------------*/

    /*---------------------- Subscription --------------------------*/

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.AccountSubscribedEvent subsError) {
        // Single handler for chain results and refusals: it closes the progress view, then maps
        // the result to a message and a button. btnOkOrRetry stays -1, which no resource id
        // equals, for subsOK and for any result not listed, so no dialog appears. R.string.ok
        // gives a plain alert, and R.string.retry gives the retry dialog whose OK resumes the
        // purchase.
        if (_progressView != null && _progressView.isShowing()) {
            destroyProgressView();
        }
        Timber.v("IAP_ subsError " + subsError.result);
        // Default text for results that only choose a button.
        int message = R.string.error_while_subscribing;
        int btnOkOrRetry = -1;
        switch (subsError.result) {
            case subsOK:
                if (!isIAPFlow) {
                    subscriptionSuccess();
                } else {
                    openGrandEventFragment();
                }
                break;
            case subsPlansChange:
                message = R.string.cannot_change_plan;
                btnOkOrRetry = R.string.ok;
                break;
            case subsBCError:
                // A lost XMPP connection swaps in the no-internet text, but the retry button is
                // kept.
                if (!XmppConnectionManager.getInstance().isConnected()) {
                    message = R.string.no_internet_connected_message;
                }
                btnOkOrRetry = R.string.retry;
                break;
            case subsFailed:
                if (!XmppConnectionManager.getInstance().isConnected()) {
                    message = R.string.no_internet_connected_message;
                }
                btnOkOrRetry = R.string.retry;
                break;
            case subsBotCVTRechargeFailed:
                if (!XmppConnectionManager.getInstance().isConnected()) {
                    message = R.string.no_internet_connected_message;
                }
                btnOkOrRetry = R.string.retry;
                break;
            case subsTokenNotVerifiedClientSide:
                btnOkOrRetry = R.string.ok;
                break;
            case subsTokenNotVerifiedServerSide:
                if (!XmppConnectionManager.getInstance().isConnected()) {
                    message = R.string.no_internet_connected_message;
                }
                btnOkOrRetry = R.string.retry;
                break;
            case subsBackEndError:
                btnOkOrRetry = R.string.ok;
                break;
            case subsChainSetupError:
                btnOkOrRetry = R.string.ok;
                break;
            case subsNoToken:
                // No purchase token: launch the Play purchase for the last tapped SKU and return
                // without any dialog.
                InAppPurchaseHelper.getInstance().buySubscription(this, skuDetails);
                return;
            case subsAlreadySubscribe:
                message = R.string.already_subscribed;
                btnOkOrRetry = R.string.ok;
                break;
            case subsAlreadySubscribeActivePlan:
                message = R.string.already_active;
                btnOkOrRetry = R.string.ok;
                break;
            case subsAlreadySubscribeViaCVT:
                message = R.string.already_via_cvt;
                btnOkOrRetry = R.string.ok;
                break;
            case subsAlreadySubscribeViaIAP:
                message = R.string.already_via_iap;
                btnOkOrRetry = R.string.ok;
                break;
            case subsInsufficientCVTBalance:
                message = R.string.insufficient_cvt_balance;
                btnOkOrRetry = R.string.ok;
                break;
            case subsCannotExceed365days:
                message = R.string.plan_cannot_exceed_365days;
                btnOkOrRetry = R.string.ok;
                break;
        }
        // Retry gets the custom dialog, OK gets the shared alert, and -1 shows nothing.
        if (btnOkOrRetry != R.string.ok && btnOkOrRetry != -1) {
            showErrorDialog(message, btnOkOrRetry);
        } else if (btnOkOrRetry == R.string.ok) {
            UIUtils.showCustomAlertWithOk_Yes(SubscriptionActivity.this, null, message, btnOkOrRetry, R.string.app_name);
        }
    }

    /**
     * Builds a cancelable dialog from custom_alert_dialog_with_ok and keeps it in alertDialog so
     * onRestart can see whether it is showing. OK closes it, clears isAlertShown and calls
     * onClickOk to resume the last plan; the close icon only closes it and clears the flag.
     */
    private void showErrorDialog(final int message, int errorOkRetry) {
        final AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
        dialog_builder.setCancelable(true);
        LayoutInflater layoutInflater;
        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView;
        mView = layoutInflater.inflate(R.layout.custom_alert_dialog_with_ok, null, false);
        dialog_builder.setView(mView);
        CustomTextView mTvAlertTitle = (CustomTextView) mView.findViewById(R.id.mTvAlertTitle);
        ImageView mIvAlertCancel = (ImageView) mView.findViewById(R.id.mIvAlertCancel);
        CustomTextView mTvAlertMessage = (CustomTextView) mView.findViewById(R.id.mTvAlertMessage);
        Button btnOk = (Button) mView.findViewById(R.id.btnAlertOk);
        Button btnNo = (Button) mView.findViewById(R.id.btnAlertNo);
        mTvAlertTitle.setText(R.string.app_name);
        mTvAlertMessage.setText(message);
        btnOk.setText(errorOkRetry);
        alertDialog = dialog_builder.create();
        btnOk.setOnClickListener(v -> {
            alertDialog.cancel();
            alertDialog = null;
            CVCoreCryptViserApp.isAlertShown = false;
            onClickOk(null);
        });
        mIvAlertCancel.setOnClickListener((View v) -> {
            CVCoreCryptViserApp.isAlertShown = false;
            alertDialog.cancel();
            alertDialog = null;
        });
        alertDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.PurchaseUpdateListenerEvent event) {
        // After a Play purchase update, closes the progress view and, on success, runs the IAP
        // check again for the plan remembered by SubsBaseProcessor with the current balance, as a
        // new rather than a resumed transaction.
        destroyProgressView();
        if (event.success) {
            checkSubscriptionAllowed(false, SubsBaseProcessor.getUserSelectedPlanID(), bcBalance, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void on(Events.UpdateProgressViewEvent event) {
        // A delay of -1 means no update. Otherwise, after event.delay milliseconds, sets the
        // progress text if a view exists; for a failed transaction it creates a fresh view and
        // shows it with the same message.
        if (event.delay != -1) {
            handler.postDelayed(() -> {
                Timber.v("IAP_ UpdateProgressViewEvent ++");
                Timber.v("IAP_ UpdateProgressViewEvent Message for progress View" + " " + event.message + " delay " + event.delay);
                if (_progressView != null) {
                    _progressView.setText(getString(event.message));
                }
                if (event.isFailedTransaction) {
                    initProgressView();
                    showProgressView(event.message);
                }
            }, event.delay);
        }
    }

    /**
     * Requires an XMPP connection; without it, shows the no-internet alert and stops. The tag must
     * be a CVTDetails; its plan id goes to the check with an empty balance string, since the CVT
     * chain reads bcBalance itself.
     */
    private void onCVTFlowClick(Object object) {
        if (!XmppConnectionManager.getInstance().isConnected()) {
            UIUtils.showCustomAlertWithOk_Yes(SubscriptionActivity.this, null, R.string.subscription_recharge_no_internet, R.string.ok, R.string.app_name);
            return;
        }
        cvtDetails = (CVTDetails) object;
        checkSubscriptionAllowed(true, cvtDetails.getPlanID(), "", false);
    }

    /**
     * Builds the two-step CVT chain (validity check with requiredCVTSting and true, then the keys
     * update) and starts it under a progress view. isResume chooses both the resume or initiate
     * message and the shared isFailedOrAutoRenewTransaction flag. A null chain starts nothing; any
     * exception becomes subsChainSetupError, which is shown as an OK alert.
     */
    private void startCVTFlow(int planID, boolean isResume) {
        try {
            Timber.v("IAP_ start CVT flow");
            SubsProcessor.Builder bcProcessor = new SubsProcessor.Builder()
                    .setBCValidityProcessor(new SubsBCAndTokenValidityProcessor(1000L, requiredCVTSting, true))
                    .setBCKeysProcessor(new SubsUpdateBCKeysProcessor(2000L))
                    .setAppContext(getApplicationContext())
                    .setActivityReference(new WeakReference<>(this));
            SubsProcessor subProcessor = bcProcessor.build(planID, bcBalance);
            if (subProcessor != null) {
                int messageId;
                if (isResume) {
                    SubsBaseProcessor.isFailedOrAutoRenewTransaction = true;
                    messageId = R.string.resuming_failed_transaction;
                } else {
                    SubsBaseProcessor.isFailedOrAutoRenewTransaction = false;
                    messageId = R.string.Initiating_purchase;
                }
                showProgressView(messageId);
                subProcessor.start();
            }
            // Cleared after any CVT attempt, so a later subsOK takes the CVT success path.
            isIAPFlow = false;
        } catch (Exception e) {
            Timber.v("IAP_ subProcessor is null");
            EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsChainSetupError));
        }
    }

    /**
     * Works like onCVTFlowClick but for a Play SKU: the plan id is looked up from the SKU id, with
     * null passed when the tag is null.
     */
    private void onIAPFlowClick(Object object) {
        boolean connected = XmppConnectionManager.getInstance().isConnected();
        if (!connected) {
            UIUtils.showCustomAlertWithOk_Yes(SubscriptionActivity.this, null, R.string.subscription_recharge_no_internet, R.string.ok, R.string.app_name);
            return;
        }
        skuDetails = (SkuDetails) object;
        checkSubscriptionAllowed(false, InAppPurchaseHelper.getInstance().getPlanID(skuDetails != null ? skuDetails.getSku() : null), bcBalance, false);
        // Set after checkSubscriptionAllowed returns. MAIN_ORDERED events are always queued, so
        // this is already true when a subsOK for this tap is handled.
        isIAPFlow = true;
    }

    @Override
    public void onClick(View view, int which_flow) {
        switch (which_flow) {
            case 1: // IAP
                onIAPFlowClick(view.getTag());
                break;
            case 2: // CVT
                onCVTFlowClick(view.getTag());
                break;
        }
    }

    @Override
    public void onClickOk(Contact contact) {
        destroyProgressView();
        if (!SubsBaseProcessor.isPurchaseViaCVT()) {
            checkSubscriptionAllowed(false, SubsBaseProcessor.getUserSelectedPlanID(), bcBalance, true);
        } else {
            checkSubscriptionAllowed(true, SubsBaseProcessor.getUserSelectedPlanID(), "", true);
        }
    }

    /**
     * Decides whether a purchase may start. Example: the blockchain plan is 3, it is not a trial,
     * and plan 3 is tapped for CVT; an IAP auto-renew gives subsAlreadySubscribeViaIAP, a CVT
     * auto-renew gives subsAlreadySubscribeActivePlan, and otherwise the CVT chain starts. The
     * same plan via IAP first makes sure purchase details are fetched from the back end, and a
     * failed fetch posts subsBackEndError. A different plan, or any plan during a trial, starts a
     * chain directly.
     */
    private void checkSubscriptionAllowed(boolean isCVT, int planID, String balance, boolean isResume) {
        BlockchainCache blockchainCache = BlockchainCache.getInstance();
        int bcPlanID = blockchainCache.getBcPlanID();
        boolean isTrialPlan = blockchainCache.isFreeTrial();
        if (planID == bcPlanID && !isTrialPlan) {
            if (isCVT) {
                boolean isActiveSubscribeViaIAP = CVPreferenceStore.getInstance(this).getBoolPref("auto_renew_via_iap", false);
                if (isActiveSubscribeViaIAP) {
                    Timber.e("IAP_ cannot subscribe already subscribe via IAP");
                    EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsAlreadySubscribeViaIAP));
                } else if (CVPreferenceStore.getInstance(this).getBoolPref("auto_renew_via_cvt", false)) {
                    Timber.e("IAP_ already an active plan via CVT");
                    EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsAlreadySubscribeActivePlan));
                } else {
                    Timber.e("IAP_ auto renew via IAP and CVT is false OR no active subscription");
                    startCVTFlow(planID, isResume);
                }
            } else {
                if (!SubscriptionAPI.getInstance(this).isDetailsFetched()) {
                    Timber.v("IAP_ data is not fetched from back-end. Fetching.... data");
                    // Once the fetch succeeds, the callback goes on to checkIAPFlowSubscription
                    // with the same arguments.
                    SubscriptionAPI.getInstance(this).getPurchaseDetails(Reg.accName, (success, jsonContent) -> {
                        if (success) {
                            checkIAPFlowSubscription(planID, balance, isResume);
                        } else {
                            Timber.e("IAP_ unable to fetched data from back-end");
                            EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsBackEndError));
                        }
                    });
                } else {
                    Timber.v("IAP_ data is fetched from back-end.");
                    checkIAPFlowSubscription(planID, balance, isResume);
                }
            }
        } else {
            if (isCVT) {
                startCVTFlow(planID, isResume);
            } else {
                startIAPFlow(planID, balance, isResume);
            }
        }
    }

    private void checkIAPFlowSubscription(int planID, String balance, boolean isResume) {
        // Checks an IAP purchase of the current plan. The plan counts as active only when both Reg
        // time strings pass Utils.isString and Utils.getSubscriptionMins returns true. The
        // new_purchase preference overrides both an active plan and the auto-renew check: with it
        // set, the IAP chain starts unless the CVT auto-renew flag is set. When only the IAP
        // auto-renew flag is set and the plan is not active, no branch runs and nothing is posted.
        String blockchainTime = Reg.blockchainTime;
        String renewTime = Reg.renewTimeIAP;
        boolean isActiveSubscribe = false;
        if (Utils.isString(renewTime) && Utils.isString(blockchainTime)) {
            isActiveSubscribe = Utils.getSubscriptionMins(renewTime, blockchainTime);
        }
        if (isActiveSubscribe && !CVPreferenceStore.getInstance(this).getBoolPref("new_purchase", false)) {
            Timber.v("IAP_ already an active plan");
            EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsAlreadySubscribeActivePlan));
        } else if (CVPreferenceStore.getInstance(this).getBoolPref("auto_renew_via_cvt", false)) {
            Timber.v("IAP_ subscription is done by CVT");
            EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsAlreadySubscribeViaCVT));
        } else if ((!CVPreferenceStore.getInstance(this).getBoolPref("auto_renew_via_cvt", false) &&
                !CVPreferenceStore.getInstance(this).getBoolPref("auto_renew_via_iap", false)) || CVPreferenceStore.getInstance(this).getBoolPref("new_purchase", false)) {
            Timber.e("IAP_ auto renew via IAP and CVT is false OR no active subscription Or resuming failed transaction");
            startIAPFlow(planID, balance, isResume);
        }
    }

    private void startIAPFlow(int planID, String balance, boolean isResume) {
        // Builds the four-step IAP chain (validity check with requiredCVTSting and false,
        // client-side token validation, the CVT bot step, then the keys update) and starts it with
        // the given balance. The message and isFailedOrAutoRenewTransaction follow isResume as in
        // startCVTFlow; a null chain starts nothing, and an exception posts subsChainSetupError.
        try {
            Timber.v("IAP_ building chain for IAP flow");
            SubsProcessor.Builder bcProcessor = new SubsProcessor.Builder()
                    .setBCValidityProcessor(new SubsBCAndTokenValidityProcessor(1000L, requiredCVTSting, false))
                    .setClientTokenValidationProcessor(new ClientSideTokenValidationProcessor(2000L))
                    .setCVTBotProcessor(new SubsCVTBotProcessor(3000L))
                    .setBCKeysProcessor(new SubsUpdateBCKeysProcessor(4500L))
                    .setAppContext(getApplicationContext())
                    .setActivityReference(new WeakReference<>(this));
            SubsProcessor subProcessor = bcProcessor.build(planID, balance);
            if (subProcessor != null) {
                int messageId;
                if (isResume) {
                    SubsBaseProcessor.isFailedOrAutoRenewTransaction = true;
                    messageId = R.string.resuming_failed_transaction;
                } else {
                    SubsBaseProcessor.isFailedOrAutoRenewTransaction = false;
                    messageId = R.string.Initiating_purchase;
                }
                Timber.v("IAP_ " + " " + getString(messageId));
                showProgressView(messageId);
                Timber.v("IAP_ starting chain");
                subProcessor.start();
            }
        } catch (Exception e) {
            Timber.v("IAP_ subProcessor is null");
            EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsChainSetupError));
        }
    }

    /**
     * Background task that turns blockchain prices into CVT price strings, then on the main thread
     * fills the expiry banner, the trial card and the plan list. As an inner class it writes the
     * activity's requiredCVTSting and adapter fields, and it also serves as the listener of its
     * own error alert.
     */
    class SetRequiredCVt extends AsyncTask<Void, Void, String[]> implements ICustomAlertDialogListener {
        private ArrayList<AccountTransaction> list;
        private List<SkuDetails> skuList;
        private Context context;
        /**
         * Caps matched by position to the prices that follow the first entry: monthly, quarterly,
         * half-yearly, yearly.
         */
        private static final int MONTHLY_CVT_CAP = 10;
        private static final int QUARTERTLY_CVT_CAP = 30;
        private static final int HALF_YEARLY_CVT_CAP = 60;
        private static final int YEARLY_CVT_CAP = 120;
        private SubscriptionPlansAdapter.OnItemClickListener listener;
        private boolean isConnectedToPlayStore;

        SetRequiredCVt(List<SkuDetails> skuList, WeakReference<Context> reference, SubscriptionPlansAdapter.OnItemClickListener listener, boolean isConnectedToPlayStore) {
            this.skuList = skuList;
            // The weak reference is read only once here; the task keeps the resulting Context in
            // its own field.
            this.context = reference.get();
            this.listener = listener;
            this.isConnectedToPlayStore = isConnectedToPlayStore;
        }

        @Override
        protected String[] doInBackground(Void... voids) {
            // Uses the cached price list and rate when the cache is complete; otherwise asks the
            // cache to load from the blockchain and reads both values directly through RPC.
            BlockchainCache blockchainCache = BlockchainCache.getInstance();
            List<Float> rpcData;
            float rate;
            if (blockchainCache.isCompleted()) {
                rpcData = blockchainCache.getAllPriceList();
                rate = blockchainCache.getRate();
                Timber.v("IAP_ getting price list and rate from local cache");
            } else {
                blockchainCache.setPriceListFromBlockchain();
                rpcData = BlockchainRpc.getInstance().getSubscription();
                rate = BlockchainRpc.getInstance().getRate();
                Timber.v("IAP_ fetching price and rate from blockchain");
            }
            return calculateRequiredCVT(rpcData, rate);
        }

        private String[] calculateRequiredCVT(List<Float> rpcData, float rate) {
            // Skips the first price and makes one string per later price. Each price is divided by
            // rate and compared with the cap in the same position: below the cap the raw price is
            // kept, otherwise the cap itself is used. With rate 2, a quarterly price of 24 gives
            // 12 < 30, so "24.00", and a half-yearly 70 gives 35 < 60, so "70.00"; with rate 1, a
            // yearly 150 gives 150 >= 120, so "120.00". An empty list returns null.
            if (rpcData.size() > 0) {
                float[] nonMicroSubscriptionPrice = new float[rpcData.size() - 1];
                int[] temp = {MONTHLY_CVT_CAP, QUARTERTLY_CVT_CAP, HALF_YEARLY_CVT_CAP, YEARLY_CVT_CAP};
                requiredCVTSting = new String[rpcData.size() - 1];
                for (int i = 1; i < rpcData.size(); i++) {
                    float required = rpcData.get(i) / rate;
                    if (required < temp[i - 1]) {
                        nonMicroSubscriptionPrice[i - 1] = rpcData.get(i);
                    } else {
                        nonMicroSubscriptionPrice[i - 1] = temp[i - 1];
                    }
                    requiredCVTSting[i - 1] = String.format(Locale.US, "%.2f", nonMicroSubscriptionPrice[i - 1]);
                }
                return requiredCVTSting;
            } else {
                Timber.v("IAP_ allPriceList size is 0");
                return null;
            }
        }

        @Override
        protected void onPostExecute(String[] list) {
            // Closes the loading view. A null list means no prices, so it shows a connection error
            // whose OK finishes the activity.
            super.onPostExecute(list);
            destroyProgressView();
            if (list == null) {
                Timber.v("IAP_ CVT price list is null");
                int messageId;
                boolean isConnected = XmppConnectionManager.getInstance().isConnected();
                if (!isConnected) {
                    messageId = R.string.unable_to_connect_no_internet;
                } else {
                    messageId = R.string.unable_to_connect;
                }
                UIUtils.showCustomAlertWithOk_Yes(context, this, messageId, R.string.ok, R.string.error);
            } else {
                // Reorders the first three SKUs as 1, 2, 0 for the adapter; stays null when Play
                // returned none.
                SkuDetails[] temp = null;
                if (skuList != null) {
                    temp = new SkuDetails[3];
                    temp[0] = skuList.get(1);
                    temp[1] = skuList.get(2);
                    temp[2] = skuList.get(0);
                }
                boolean isExpired = false;
                // A count from 0 to 3 sets the expiry text (0 means it expires today, 1 uses the
                // singular text, 2 and 3 the plural) without changing the banner's visibility. A
                // negative count shows the banner and marks the plan expired, and 4 or more hides
                // it.
                int daysLeft = Utils.totalDaysLeft();
                if (daysLeft >= 0 && daysLeft < 4) {
                    if (daysLeft == 0) {
                        expiredMsg.setText(R.string.expire_today);
                    } else {
                        String remainingDays = String.valueOf(daysLeft);
                        String expiringMsg = String.format(daysLeft == 1 ? getResources().getString(R.string.subscribtion_expiring_day) :
                                getResources().getString(R.string.subscribtion_expiring_days), remainingDays);
                        expiredMsg.setText(expiringMsg);

                    }
                } else if (daysLeft < 0) {
                    expiredErrorLayout.setVisibility(View.VISIBLE);
                    isExpired = true;
                } else {
                    expiredErrorLayout.setVisibility(View.GONE);
                }
                BlockchainCache blockchainCache = BlockchainCache.getInstance();
                int bcPlanId = blockchainCache.getBcPlanID();
                // The trial card is shown only for plan id 2 while a trial is running and not
                // expired; day 0 shows the last-day text, and other counts go through getLeftDays.
                if (bcPlanId == 2 && !isExpired && blockchainCache.isFreeTrial()) {
                    mIvActivePlan.setImageResource(R.drawable.subscription_active);
                    mTvDaysLeft.setTextColor(Color.BLACK);
                    mTvDaysLeft.setTypeface(mTvDaysLeft.getTypeface(), Typeface.NORMAL);
                    if (daysLeft == 0) {
                        mTvDaysLeft.setText(R.string.last_day_left_message);
                    } else {
                        mTvDaysLeft.setText(getLeftDays(daysLeft));
                    }
                    mTvDaysLeft.setVisibility(View.VISIBLE);
                    freeTrialLayout.setVisibility(View.VISIBLE);
                } else {
                    freeTrialLayout.setVisibility(View.GONE);
                }
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                // The activity is passed in as the click listener, so plan taps reach
                // SubscriptionActivity.onClick.
                adapter = new SubscriptionPlansAdapter(temp, context,
                        bcPlanId, list, listener, isConnectedToPlayStore, blockchainCache.isFreeTrial());
                subsPlanRv.setLayoutManager(mLayoutManager);
                subsPlanRv.setAdapter(adapter);
                subs_plan_layout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClickOk(Contact contact) {
            // OK on the price error alert closes the screen, since no plans can be shown.
            SubscriptionActivity.this.finish();
        }
    }
}
