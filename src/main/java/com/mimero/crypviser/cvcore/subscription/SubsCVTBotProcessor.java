/*
 * Asks a bot, through ABCProtocol, to recharge the account for the selected plan, then verifies
 * the bot's encrypted confirmation and passes it to the next processor. executeRequest saves this
 * instance, the context and itself as listener in static fields, because replies arrive through
 * the static methods receiveRechargeCommand and confirmedRecharge. The exchange runs in order:
 * abcRequestPk_bot, then receiveRechargeCommand answers with abcConfirmPk_bot using the reply's
 * nonces, then confirmedRecharge decrypts the result with the key saved from the first reply.
 * Retried non-CVT transactions check blockchain history first and skip the bot when payment
 * already arrived.
 */
package com.mimero.crypviser.cvcore.subscription;

import android.content.Context;

import com.mimero.crypviser.AccountTransaction;
import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.protobuf.setupMessage;
import com.mimero.crypviser.model.Reg;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class SubsCVTBotProcessor extends SubsBaseProcessor implements IResponseCallback {

    private static SubsCVTBotProcessor instance;
    private static Context context;
    private static IResponseCallback listener;
    /**
     * Key delivered with the first bot reply; decGenericMsg decrypts the confirmation with it.
     */
    private static byte[] serverKey;
    private long delay;

    public SubsCVTBotProcessor(long delay) {
        this.delay = delay;
    }

    @Override
    public void executeRequest() {
        instance = this;
        context = getContext();
        listener = this;
        Timber.v("IAP_ SubCVTBot processor processRequest ");
        EventBus.getDefault().post( new Events.UpdateProgressViewEvent(R.string.recharging_account, delay, false));
        // Only retried or auto-renew transactions check history first; a fresh purchase always
        // contacts the bot.
        if (SubsBaseProcessor.isFailedOrAutoRenewTransaction) {
            Timber.v("IAP_ isFailedOrAutoRenewTransaction true");
            if (checkIfAlreadyPaid()) {
                Timber.v("IAP_ received CVT moving to next processor ");
                moveToNextProcessor();
            } else {
                Timber.v("IAP_ new Transaction sending bot recharge ");
                sendRechargeCommand(getRequestInProgress());
            }
        } else {
            Timber.v("IAP_ sending bot command it is a new purchase no need to check wallet transaction");
            sendRechargeCommand(getRequestInProgress());
        }
    }



    private void sendRechargeCommand(long requestInProgress) {
        Timber.v("IAP_ sendRecharge Command ");
        // The current request id links the bot's replies to this request, and this object is
        // passed as the response callback.
        ABCProtocol.abcRequestPk_bot(requestInProgress, this);
    }

    public static void receiveRechargeCommand(GenericMessage genericMessage, byte[] preKey) {
        serverKey = preKey;
        Timber.v("IAP_ receiveRechargeCommand ++ ");
        // A reply without an id or sender nonces ends the request with subsBotCVTRechargeFailed.
        if (genericMessage != null && genericMessage.abcResponcePK.sender != null && genericMessage.id != null) {
            long requestInProgress = SubsBaseProcessor.getRequestInProgress();
            // A reply for a different request id ends this one; because requestCompleted receives
            // true, the stored id is kept.
            if (!genericMessage.id.equals(requestInProgress)) {
                SubsBaseProcessor.requestCompleted(true);
                Timber.v("IAP_ receiveRechargeCommand genericMessage != requestInProgress");
                EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsBotCVTRechargeFailed));
            } else {
                Timber.v("IAP_ calling abcConfirmPk_bot ");
                Timber.v("IAP_ planId sending to BOT "+(getUserSelectedPlanID()-1) + " token " +token);
                // The bot receives the selected plan ID minus one together with the shared token;
                // for example, plan 3 is sent as 2.
                ABCProtocol.abcConfirmPk_bot(genericMessage.abcResponcePK.sender.nonceX, genericMessage.abcResponcePK.sender.nonceY, GenericMessage.botCommand.RechargeBalance.toInt(), requestInProgress, getUserSelectedPlanID()-1, token, listener);
            }
        } else {
            Timber.v("IAP_ receiveRechargeCommand genericMessage == null OR genericMessage Id is null OR genericMessage.abcResponcePK.sender == null");
            SubsBaseProcessor.requestCompleted(true);
            EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsBotCVTRechargeFailed));
        }
    }

    public static void confirmedRecharge(GenericMessage genericMessage) {
        Timber.v("IAP_ confirmedRecharge++ ");
        boolean isCVTReceived = decGenericMsg(genericMessage);
        // The chain moves on only if executeRequest has run, a next processor is set and the token
        // is verified. The next processor must be a SubsUpdateBCKeysProcessor, or the cast fails.
        if (instance != null && instance.nextProcessor != null && isCVTReceived) {
            ((SubsUpdateBCKeysProcessor) instance.nextProcessor).setGenericMessage(genericMessage);
            Timber.v("IAP_ calling next Processor(SubsUpdateBCKeys Processor) ");
            instance.nextProcessor.processRequest();
        } else {
            SubsBaseProcessor.requestCompleted(true);
            Timber.e("IAP_ token is not verified on server side ");
            EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsTokenNotVerifiedServerSide));
            Timber.e("IAP_ Next processor is not set");
        }
    }

    private static boolean decGenericMsg(GenericMessage genericMessage) {
        if (context == null || genericMessage == null || genericMessage.id == null) {
            // generic message is blank or id is blank
            return false;
        }
        if (!genericMessage.id.equals(getRequestInProgress()) && serverKey != null) {
            return false;
        }


        boolean isTokenVerified = false;
        // Decryption uses the key saved by receiveRechargeCommand.
        byte[] decData = crypto.decContainer(genericMessage.abcConfirmEnc.encryptedData.toByteArray(), serverKey);

        if (decData != null) {

            setupMessage setupMsg = null;
            // A decode failure is only printed; setupMsg stays null and the token counts as
            // unverified.
            try {
                setupMsg = setupMessage.ADAPTER.decode(decData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (setupMsg != null) {
                Timber.i("IAP_ incomingAbcConfirmEnc : CodeErrorMsg : " + setupMsg.codeError);
                Reg.isAbcConfirmEnc = true;
                // Reg.isAbcConfirmEnc is set for any decoded message, but only a null codeError
                // marks the token as verified.
                if (setupMsg.codeError == null) {
                    Timber.v("IAP_ token is verified from server side");
                    isTokenVerified = true;
                }
            } else {
                Timber.v("IAP_ setup Message proto is null");
            }

        } else {
            Timber.e(" abcConfirmEnc : decData null");

        }
        return isTokenVerified;
    }

    @Override
    public void onResponse() {
        requestCompleted(true);
        Timber.e("IAP_ connection timeout ");
        EventBus.getDefault().post(new Events.AccountSubscribedEvent(ISubsProcessor.SubsResult.subsBCError));
    }

    private boolean checkIfAlreadyPaid() {
        Timber.v("IAP_ checkIfAlreadyPaid ++");
        // CVT purchases never count as already paid, so they always resend the recharge command.
        if (!SubsCVTBotProcessor.isPurchaseViaCVT()) {
            return readBlockchainTransactionStatus();
        } else {
            return false;
        }
    }

    /**
     * Walks adjacent pairs of the history, and the first match decides. A "monthly subscription"
     * entry followed by a positive "cv-dist" entry returns false, while a positive "cv-dist" entry
     * met on its own returns true. For example, [cv-dist 5, monthly subscription] gives true, and
     * [monthly subscription, cv-dist 5] gives false. The last entry is never checked alone, and
     * fewer than two entries give false.
     */
    private boolean readBlockchainTransactionStatus() {
        ArrayList<AccountTransaction> accountTransactions = BlockchainClient.getInstance().getAccountTransactionHistorySync(Reg.accName, Reg.adminPrivateKey, 0).accountTransactions;
        if (null != accountTransactions && accountTransactions.size() >= 2) {
            for (int j = 0; j < accountTransactions.size() - 1; j++) {
                if (accountTransactions.get(j).getAccount().equals("monthly subscription")) {
                    if (accountTransactions.get(j + 1).getAccount().equals("cv-dist")) {
                        // Amounts are truncated to int, so a value such as 0.9 counts as not
                        // positive.
                        int amount = (int) Float.parseFloat(accountTransactions.get(j + 1).getAmount());
                        if (amount > 0) {
                            Timber.v("IAP_  account keys were updated");
                            return false;
                        }
                    }
                } else if (accountTransactions.get(j).getAccount().equals("cv-dist")) {
                    int amount = (int) Float.parseFloat(accountTransactions.get(j).getAmount());
                    if (amount > 0) {
                        Timber.v("IAP_  cv-dist has paid, but keys were NOT updated");
                        return true;
                    }
                }
            }
        } else {
            Timber.e("IAP_  : accountTransactions is null OR size is 0");
        }
        return false;
    }

}
