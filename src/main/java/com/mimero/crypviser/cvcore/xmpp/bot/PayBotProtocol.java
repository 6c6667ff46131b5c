/*
 * Drives account activation through an XMPP payment bot. Commands are protobuf messages,
 * Base64-encoded into the body of a chat stanza, and the bot's Base64 replies are decoded in
 * responseMessageFromBot. A reply with a token error or a qualifying pay sum records a pending
 * activation in cryptoPreference, polls the blockchain balance, and then updates the account's
 * public key on the blockchain. Outcomes are posted on the default EventBus as
 * ActivationAccountResult events. A successful activation ends by starting the SIP info key
 * exchange under a new id stored as bot_sip_info.
 */
package com.mimero.crypviser.cvcore.xmpp.bot;

import android.content.Context;

import com.mimero.crypviser.BCConstants;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.XmppUtils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.blockchain.rpc.BlockchainRpc;
import com.mimero.crypviser.cvcore.crypto.cryptoPreference;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.paybot.CodeErrorMsg;
import com.mimero.crypviser.cvcore.protobuf.paybot.botCommand;
import com.mimero.crypviser.cvcore.protobuf.paybot.command;
import com.mimero.crypviser.cvcore.protobuf.paybot.response;
import com.mimero.crypviser.cvcore.xmpp.BlockchainRegistrar;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.model.AuthPublicKey;
import com.mimero.crypviser.model.Reg;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jxmpp.jid.EntityBareJid;

import timber.log.Timber;

public class PayBotProtocol {

    /**
     * Either resumes a pending activation or sends the lottery command to the bot, never both.
     */
    public static void sendCommandForTrial(Context context) {
        // This flag is set by initProcessActivation and removed only after a successful key
        // update, so true means an earlier activation never completed.
        if (cryptoPreference.getInstance(context).getBoolPref("get_activation_success", false)) {
            Float activationPaySum = cryptoPreference.getInstance(context).getFloatPref("get_activation", 0.0f);

            // processActivationAccount can sleep for up to 16 seconds, so it runs on
            // SingleThreadExecutor rather than on the caller's thread.
            SingleThreadExecutor.getInstance().submit(() -> {
                try {
                    processActivationAccount(context, activationPaySum);
                } catch (InterruptedException e) {
                    Timber.e(e);
                }
            });
            return;
        }

        String user = ABCProtocol.getUser(Reg.accName);
        String to = user + "@" + BuildConfig.XMPP_Domain;

        Long iapICommandId = new SecureRandom().nextLong();
        String stanza = StanzaIdUtil.newStanzaId();
        command requestCommand = new command.Builder()
                .id(iapICommandId)
                .platform("android_phone")
                .versionApp("2.1.0")
                .countryCode(Utils.getCountryCode(context))
                .cmd(botCommand.lottery)
                .build();

        try {
            EntityBareJid senderJid = XmppUtils.getEntityBareJid("paybot0000004@" + BuildConfig.XMPP_Domain);
            EntityBareJid recipientJid = XmppUtils.getEntityBareJid(to);

            // senderJid holds the bot's address and is set as the destination; recipientJid, built
            // from the user's account, is set as the sender.
            Message messageToSend = new Message();
            messageToSend.setTo(senderJid);
            messageToSend.setFrom(recipientJid);
            messageToSend.setStanzaId(stanza);
            // The command's protobuf bytes go into the body as Base64 text, the same encoding that
            // responseMessageFromBot undoes on replies.
            messageToSend.setBody(Base64.encodeToString(command.ADAPTER.encode(requestCommand)));

            XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(messageToSend);
        } catch (SmackException.NotConnectedException e) {
            Timber.e(e);
        } catch (InterruptedException e) {
            Timber.e(e);
        }
    }

    /**
     * Uses the same stanza layout as sendCommandForTrial, but sends the addpay command with the
     * requested amount in payAsk.
     */
    public static void sendCommandAddPay(Context context, float paySum) {
        String user = ABCProtocol.getUser(Reg.accName);
        String to = user + "@" + BuildConfig.XMPP_Domain;

        Long iapICommandId = new SecureRandom().nextLong();
        String stanza = StanzaIdUtil.newStanzaId();

        command requestCommand = new command.Builder()
                .id(iapICommandId)
                .platform("android_phone")
                .versionApp("2.1.0")
                .countryCode(Utils.getCountryCode(context))
                .cmd(botCommand.addpay)
                .payAsk(paySum)
                .build();

        try {
            EntityBareJid senderJid = XmppUtils.getEntityBareJid("paybot0000004@" + BuildConfig.XMPP_Domain);
            EntityBareJid recipientJid = XmppUtils.getEntityBareJid(to);

            Message messageToSend = new Message();
            messageToSend.setTo(senderJid);
            messageToSend.setFrom(recipientJid);
            messageToSend.setStanzaId(stanza);
            messageToSend.setBody(Base64.encodeToString(command.ADAPTER.encode(requestCommand)));

            XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(messageToSend);
        } catch (SmackException.NotConnectedException e) {
            Timber.e(e);
        } catch (InterruptedException e) {
            Timber.e(e);
        }
    }

    /**
     * Runs on the caller's thread and can block for up to 16 seconds while activation polls the
     * balance.
     */
    public static void responseMessageFromBot(String payload, Context context) {
        try {
            response botResponse = response.ADAPTER.decode(Base64.decode(payload));
            Timber.i("paybot : response_ : codeError : " + botResponse.codeError);
            Timber.i("paybot : response_ : id : " + botResponse.id);
            Timber.i("paybot : response_ : paySum : " + botResponse.paySum);

            // Server and client errors end here with an error event, and no pending activation is
            // recorded.
            if (botResponse.codeError.equals(CodeErrorMsg.SERVER_ERR)) {
                activationResult(payBotProtocolError.ServerError);
                return;
            }

            if (botResponse.codeError.equals(CodeErrorMsg.CLIENT_ERR)) {
                activationResult(payBotProtocolError.ClientError);
                return;
            }

            // A token error starts activation with the sum the bot reported, skipping the pay-sum
            // test below.
            if (botResponse.codeError.equals(CodeErrorMsg.TOKEN_ERR)) {
                initProcessActivation(context, botResponse.paySum);
                return;
            }

            String psum;
            if (botResponse.paySum != null) {
                psum = Float.toString(botResponse.paySum.floatValue());
            } else {
                psum = null;
            }

            // Tests the decimal text, not the value: 30.0 gives "30.0" and 130.0 gives "130.0",
            // and both start activation, while 3.0 gives "3.0" and does not. Replies matching no
            // case post no event.
            if (Utils.isString(psum) && psum.contains("30")) {
                initProcessActivation(context, botResponse.paySum);
            }

        } catch (IOException | InterruptedException e) {
            Timber.e(e);
        }
    }

    /**
     * The flag and sum are persisted before polling, so after a failed or interrupted activation
     * the next sendCommandForTrial resumes with the stored sum.
     */
    private static void initProcessActivation(Context context, Float paySum) throws InterruptedException {
        cryptoPreference.getInstance(context).setBoolPref("get_activation_success", true);
        cryptoPreference.getInstance(context).setFloatPref("get_activation", paySum);

        processActivationAccount(context, paySum);
    }

    private static void processActivationAccount(Context context, Float paySum) throws InterruptedException {
        // The balance is checked at most twice, 8 seconds apart. A positive balance at either
        // check proceeds; otherwise ActivationFailure is posted.
        Thread.sleep(8000);
        if (Utils.parseFloat(BlockchainClient.getInstance().getAccountBalanceSync(Reg.accName).accountBalance) > 0.0f) {
            startActivation(paySum, context);
        } else {
            Thread.sleep(8000);
            if (Utils.parseFloat(BlockchainClient.getInstance().getAccountBalanceSync(Reg.accName).accountBalance) > 0.0f)
                startActivation(paySum, context);
            else
                activationResult(payBotProtocolError.ActivationFailure);
        }
    }

    private static void startActivation(Float paySum, Context context) {
        int err = BCConstants.BlockchainError.Success.getValue();
        // Tries the key update at most twice; err keeps the last return code for the failure check
        // below.
        for (int i = 0; i < 2; ++i) {
            err = update_pk(Float.toString(paySum.floatValue()));

            if (err == BCConstants.BlockchainError.Success.getValue())
                break;
        }

        if (err != BCConstants.BlockchainError.Success.getValue()) {
            activationResult(payBotProtocolError.ActivationFailure);
            return;
        }

        // On success the pending entries are cleared, so a later sendCommandForTrial sends a new
        // command instead of resuming.
        checkKeyExpiration(context);
        clearPreference(context);
        activationResult(payBotProtocolError.ActivationSuccess);
        try {
            // After a 6-second pause, a new random id is saved as bot_sip_info before the request
            // goes out, so CommandSipManager.receiveSipCommand can match the bot's response to it.
            Thread.sleep(6000);

            long id = new SecureRandom().nextLong();
            CVPreferenceStore.getInstance(context).setLongPref("bot_sip_info", id);
            ABCProtocol.abcRequestPk_bot(id, null);
        } catch (InterruptedException e) {
            Timber.e(e);
        }

    }

    /**
     * Returns the blockchain error code from updPublicKey, which startActivation compares with
     * Success.
     */
    private static int update_pk(String paySum) {
        byte[] pubKeyFromSK;
        pubKeyFromSK = CryptoCore.getPubKeyFromPrivate(Reg.ownerPrivateKey);

        AuthPublicKey aPK = new AuthPublicKey(pubKeyFromSK);
        // The derived key is also set on the application instance, replacing any earlier
        // AuthPublicKey.
        CVCoreCryptViserApp.getInstance().setAuthPublicKey(aPK);
        String pubKey = aPK.getPubKeyForBlockchain();
        Random rand = new SecureRandom();

        // The uuid is the public key followed by two random ints as 8 uppercase hex digits each.
        // For example, ints 255 and -1 append "000000FF" and "FFFFFFFF", since %X prints a
        // negative int as its unsigned 32-bit value.
        String uuid = String.format("%s%08X%08X", pubKey, rand.nextInt(), rand.nextInt());
        return BlockchainRegistrar.getInstance().updPublicKey(Reg.accName, paySum, uuid, 3);
    }

    private static void activationResult(payBotProtocolError result) {
        EventBus.getDefault().post(new Events.ActivationAccountResult(result));
    }

    private static void checkKeyExpiration(Context context) {
        // Copies the blockchain time and the account's key expiration into Reg and persists both.
        Reg.blockchainTime = BlockchainRpc.getInstance().getBlockchainTime();
        Reg.keyExpiration = BlockchainClient.getInstance().getExpirationKeyUnsecureSync(Reg.accName).strKeyExpiration;
        cryptoPreference.getInstance(context).setStringPref("date_key_expiration", Reg.keyExpiration);
        cryptoPreference.getInstance(context).setStringPref("blockchain_time", Reg.blockchainTime);
    }

    /**
     * Removes both entries that sendCommandForTrial reads to detect a pending activation.
     */
    private static void clearPreference(Context context) {
        cryptoPreference.getInstance(context).removePref("get_activation_success");
        cryptoPreference.getInstance(context).removePref("get_activation");
    }

    /**
     * ServerError and ClientError come from bot replies; ActivationSuccess and ActivationFailure
     * come from the activation steps.
     */
    public enum payBotProtocolError {ActivationSuccess, ActivationFailure, ServerError, ClientError}
}
