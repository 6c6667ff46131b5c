/*
 * Checks whether the account's blockchain state allows a recharge, then either hands control to
 * the next processor or ends the request by posting an AccountSubscribedEvent. executeRequest runs
 * on the shared executor thread. When any of requiredCVT, bcPlanID or bcBalance is missing, it
 * first reloads all of these shared static values from the blockchain. fetchPurchaseDetails then
 * leads to startCheck, which decides the outcome. For CVT purchases, the balance must cover the
 * plan price, and the account password is asked for on the main thread before the chain moves on.
 * Each ending path calls requestCompleted(false) and posts a SubsResult.
 */
package com.mimero.crypviser.cvcore.subscription;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.blockchain.BCEvents;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.blockchain.rpc.IBlockchainRpc;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.model.Reg;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SubsBCAndTokenValidityProcessor extends SubsBaseProcessor {

    /**
     * Dialogs must be built on the main thread, but executeRequest runs on the executor thread
     * that processRequest submits to, so all UI work is posted through this handler.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Passed unchanged into the UpdateProgressViewEvent posted when the check starts.
     */
    private long delay;

    /**
     * Leaves requiredCVT and the stored purchase mode as they already are in shared state.
     */
    SubsBCAndTokenValidityProcessor(long delay) {
        this.delay = delay;
    }

    /**
     * Writes the shared static requiredCVT and stores the purchase mode in preferences, so both
     * apply to every processor in the chain and to later runs until overwritten.
     */
    public SubsBCAndTokenValidityProcessor(long delay, String[] requiredCVT, boolean isPurchaseViaCVT) {
        this.delay = delay;
        SubsBaseProcessor.requiredCVT = requiredCVT;
        SubsBaseProcessor.setIsPurchaseViaCVT(isPurchaseViaCVT);
    }

    @Override
    public void executeRequest() {
        Timber.v("IAP_ Started processing BlockChain status");
        EventBus.getDefault().post( new Events.UpdateProgressViewEvent(R.string.checking_status_blockchain, delay, false));
        // All three cached values must be present to skip the network; if any one is missing, all
        // of them are refetched. getAllBlockchainDelails reports back synchronously on this same
        // thread.
        if (requiredCVT == null || bcPlanID == -1 || bcBalance == null) {
            Timber.v("IAP_ SubsBCValidity Processor fetching value from network");
            getAllBlockchainDelails(new ISubsProcessor.ISubsResultProtocol() {
                @Override
                public void onSubsResult(ISubsProcessor.SubsResult result) {
                    if (result.isSuccess()) {
                        Timber.v("IAP_ SubsBCValidity Processor start the check");
                        fetchPurchaseDetails();
                    } else {
                        Timber.v("IAP_ SubsBCValidity Processor unable to fetch value from network");
                        // A failed fetch ends the chain here, so no later processor runs.
                        SubsBaseProcessor.requestCompleted(false);
                        EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsBCError));
                    }
                }
            });
        } else {
            Timber.v("IAP_ SubsBCValidity Processor fetching pre cache value");
            fetchPurchaseDetails();
        }
    }

    private void fetchPurchaseDetails() {
        // Failed or auto-renew retries skip the back-end lookup and go straight to the checks.
        if (SubsBaseProcessor.isFailedOrAutoRenewTransaction) {
            startCheck();
        } else {
            SubscriptionAPI.getInstance(getContext()).getPurchaseDetails(Reg.accName, (success, statusCode) -> {
                // Only the status code decides here; the success flag is not read, and any code
                // other than 200 ends the request with subsBackEndError.
                if (statusCode == 200) {
                    startCheck();
                } else {
                    Timber.e("IAP_ unable to fetched details from back-end");
                    requestCompleted(false);
                    EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsBackEndError));
                }
            });
        }
    }

    private void startCheck() {
        // A stored new_purchase flag bypasses every validity and balance check below.
        if (CVPreferenceStore.getInstance(getContext()).getBoolPref("new_purchase", false)) {
            moveToNextProcessor();
        } else {
            int totalDaysLeft = Utils.totalDaysLeft();
            // A result of -1 from totalDaysLeft is treated as zero days remaining.
            if (totalDaysLeft == -1) {
                totalDaysLeft = 0;
            }
            // daysLeft is the remaining days plus the length of the selected plan. For example,
            // 340 days left on a monthly plan gives 370, which fails the 365-day check in the
            // valid branch.
            int daysLeft = isLessThanAYear(totalDaysLeft, getUserSelectedPlanID());
            // An expired account skips the plan-match and 365-day checks. Only the CVT balance and
            // password matter, and non-CVT purchases go straight on.
            if (Utils.isAccountExpired()) {
                Timber.v("IAP_  BC Status is EXPIRED...moving on to Next Processor");
                if (isPurchaseViaCVT()) {
                    if (sufficientBalanceToRecharge()) {
                        Timber.v("IAP: Balance is enough to recharge");
                        askCrypviserPassword();
                    } else {
                        Timber.v("IAP_ Balance insufficient to recharge via CVT...Ending the chain");
                        SubsBaseProcessor.requestCompleted(false);
                        EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsInsufficientCVTBalance));
                    }
                } else {
                    moveToNextProcessor();
                }
            } else {
                // While the account is still valid, the selected plan must equal the plan recorded
                // on the blockchain; a different plan ends the request with subsPlansChange.
                if (bcPlanID != getUserSelectedPlanID()) {
                    Timber.v("IAP_  Done checking BC...Plan mismatch in valid period");
                    requestCompleted(false);
                    EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsPlansChange));
                }  else if (daysLeft > 365) {
                    Timber.v("IAP_  Done checking BC...validity period is going more than 365 days!");
                    requestCompleted(false);
                    EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsCannotExceed365days));
                } else {
                    // Same balance and password gate as the expired branch above.
                    if (isPurchaseViaCVT()) {
                        if (sufficientBalanceToRecharge()) {
                            Timber.v("IAP: Balance is enough to recharge");
                            askCrypviserPassword();
                        } else {
                            Timber.v("IAP_ Balance insufficient to recharge via CVT...Ending the chain");
                            SubsBaseProcessor.requestCompleted(false);
                            EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsInsufficientCVTBalance));
                        }
                    } else {
                        Timber.v("IAP_ move To next processor for token validation");
                        moveToNextProcessor();
                    }
                }
            }
        }
    }

    private void askCrypviserPassword() {
        // Retried or auto-renew transactions advance without asking for the password.
        if (SubsBaseProcessor.isFailedOrAutoRenewTransaction) {
            moveToNextProcessor();
            return;
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // getActivity() must still return a live activity here, since the dialog is
                // attached to it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.custom_app_password_layout, null, false);
                builder.setView(view);
                ImageView mIvAlertCancel = view.findViewById(R.id.mIvAlertCancel);
                final EditText mEtEnterPassword = view.findViewById(R.id.mEtEnterPassword);
                Button btnAlert = view.findViewById(R.id.btnAlert);
                AlertDialog dialog = builder.create();
                // Because the dialog is not cancelable, it closes only through the button after a
                // correct password or through the cancel icon.
                dialog.setCancelable(false);

                dialog.show();

                btnAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = mEtEnterPassword.getText().toString();
                        // Empty input keeps the dialog open and marks the field with an error.
                        if (password.isEmpty()) {
                            mEtEnterPassword.setError(getContext().getResources().getString(R.string.please_enter_password));
                            mEtEnterPassword.requestFocus();
                        } else {
                            // The text must equal Reg.pass exactly; any mismatch keeps the dialog
                            // open with an error on the field.
                            if (Reg.pass.equals(password)) {
                                // Here moveToNextProcessor is called from the main thread, before
                                // the dialog is closed.
                                moveToNextProcessor();
                                dialog.cancel();
                            } else {
                                mEtEnterPassword.setError(getContext().getResources().getString(R.string.please_enter_correct_password));
                                mEtEnterPassword.requestFocus();
                            }
                        }
                    }
                });

                mIvAlertCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling ends the request, which also clears the stored request id.
                        requestCompleted(false);
                        EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsUserCancelled));
                        dialog.cancel();
                    }
                });
            }
        });
    }

    /**
     * Compares the parsed bcBalance with the price string for the selected plan. For example, plan
     * 3 reads requiredCVT[1], so a balance of 12.5 against "10.00" passes.
     */
    private boolean sufficientBalanceToRecharge() {
        float cvtBalance = Utils.parseFloat(bcBalance);
        int requiredCVTBalance = getRequiredCVTBalance();
        return cvtBalance >= Float.parseFloat(requiredCVT[requiredCVTBalance]);
    }

    /**
     * Maps selected plan IDs 2, 3, 4 and 5 onto indexes 0 to 3 of requiredCVT; any other ID
     * returns -1.
     */
    private int getRequiredCVTBalance() {
        if (getUserSelectedPlanID() == 2) {
            return 0;
        } else if (getUserSelectedPlanID() == 3) {
            return 1;
        } else if (getUserSelectedPlanID() == 4) {
            return 2;
        } else if (getUserSelectedPlanID() == 5) {
            return 3;
        }
        return -1;
    }

    @Override
    public void initializeProcessor() {

    }

    /**
     * Returns the remaining days extended by the selected plan's length: 30, 90 or 180 days for
     * monthly, quarterly and half-yearly plans, and nothing for any other plan. For example, 200
     * days on a half-yearly plan gives 380.
     */
    private int isLessThanAYear(int daysLeft, int planID) {
        if (planID == InAppPurchasePlansEnum.planID.MONTHLY_SUBS.toInt()) {
            daysLeft += 30;
        } else if (planID == InAppPurchasePlansEnum.planID.QUARTERLY_SUBS.toInt()) {
            daysLeft += 90;
        } else if (planID == InAppPurchasePlansEnum.planID.HALF_YEARLY_SUBS.toInt()) {
            daysLeft += 180;
        }
        return daysLeft;
    }

    /**
     * Runs its blockchain calls synchronously on the calling thread and reports through protocol
     * once: subsOK after prices, plan ID, balance and times are all loaded, or subsBCError at the
     * first failure. Values loaded before a failing step stay in the shared fields.
     */
    private void getAllBlockchainDelails(final ISubsProcessor.ISubsResultProtocol protocol) {
        List<Float> subscriptions = BlockchainRpc.getInstance().getSubscription();
        float rate = BlockchainRpc.getInstance().getRate();
        float[] cvtValues;
        String[] cvtAmount;
        // upper limits in CVT per plan
        int[] c = {10, 30, 60, 120};
        // Entry 0 of subscriptions is skipped and entry i sets price index i-1, so a list of five
        // values yields four prices.
        if (subscriptions.size() > 0) {
            cvtValues = new float[subscriptions.size() - 1];
            cvtAmount = new String[subscriptions.size() - 1];
            // The shared array is published before it is filled; the loop below sets its entries.
            SubsBaseProcessor.requiredCVT = cvtAmount;
            for (int i = 1; i < subscriptions.size(); i++) {
                int index = i - 1;
                // Each price is capped. If the entry divided by rate stays under the limit, the
                // raw entry is kept; otherwise the limit itself is used. For example, entry 4 at
                // rate 0.5 gives 8 < 10, so "4.00" is stored.
                if ((subscriptions.get(i) / rate) < c[index]) {
                    cvtValues[index] = subscriptions.get(i);
                } else {
                    cvtValues[index] = c[index];
                }
                // Locale.US keeps a decimal point, so Float.parseFloat in
                // sufficientBalanceToRecharge can read the string back.
                cvtAmount[index] = String.format(Locale.US, "%.2f", cvtValues[index]);
            }
        } else {
            protocol.onSubsResult(ISubsProcessor.SubsResult.subsBCError);
            return;
        }
        // Fetches activation state and plan ID; when isUpdated is false, the request ends with
        // subsBCError and bcPlanID keeps its earlier value.
        Events.GetAccountActivationAndPlanID accDetails = BlockchainRpc.getInstance().getAccountActivationAndPlanIDSync(Reg.accName, Reg.adminPrivateKey);
        if (accDetails.isUpdated) {
            bcPlanID = accDetails.bcPlanID;
            isFreeTrial = accDetails.isFreeTrial;
            Timber.v("IAP_ bcPlanID " + bcPlanID + " isFreeTrial " + isFreeTrial);
        } else {
            protocol.onSubsResult(ISubsProcessor.SubsResult.subsBCError);
            return;
        }
        BCEvents.GetAccountBalanceEvent balanceEvent = BlockchainClient.getInstance().getAccountBalanceSync(Reg.accName);
        // An error of 0 marks a successful balance read; anything else ends with subsBCError.
        if (balanceEvent.error == 0) {
            bcBalance = balanceEvent.accountBalance;
            String blockchainTime = Reg.blockchainTime;
            String expTime = Reg.keyExpiration;
            // Times are refetched only when both cached strings fail Utils.isString; if either one
            // is already set, the fetch is skipped.
            if (!Utils.isString(blockchainTime) && !Utils.isString(expTime)) {
                Timber.v("IAP_ subsBCValidityProcessor blockchain and expiration time is null fetching from network");
                IBlockchainRpc blockchainRpc = BlockchainRpc.getInstance();
                String sBlockchainTime = blockchainRpc.getBlockchainTime();
                String sExpTime = BlockchainClient.getInstance().getExpirationKeyUnsecureSync(Reg.accName).strKeyExpiration;
                if (Utils.isString(Reg.blockchainTime) || Utils.isString(Reg.keyExpiration)) {
                    updatePref(sBlockchainTime, sExpTime);
                } else {
                    Timber.v("IAP_ subsBCValidityProcessor blockchain and expiration time is null unable to fetch from network");
                    protocol.onSubsResult(ISubsProcessor.SubsResult.subsBCError);
                    return;
                }
            }
            protocol.onSubsResult(ISubsProcessor.SubsResult.subsOK);
            return;
        } else {
            protocol.onSubsResult(ISubsProcessor.SubsResult.subsBCError);
            return;
        }
    }


    /**
     * Writes the in-memory Reg fields and the stored preferences together, so both hold the same
     * times.
     */
    private void updatePref(String sBlockchainTime, String sExpTime) {
        Reg.blockchainTime = sBlockchainTime;
        Reg.keyExpiration = sExpTime;
        cryptoPreference.getInstance(getContext()).setStringPref("blockchain_time", Reg.blockchainTime);
        cryptoPreference.getInstance(getContext()).setStringPref("date_key_expiration", Reg.keyExpiration);
    }


}
