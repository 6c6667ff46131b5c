/*
 * Runs the bot exchange that fetches the SIP and server addresses. sendSipCommand starts an ABC
 * public-key request under a random id saved as bot_sip_info, receiveSipCommand answers the bot's
 * response and derives Reg.serverKey, and applySipCommand decrypts the bot's final message with
 * that key. The calls must come in that order, because the later handlers ignore messages whose id
 * differs from the saved one, and the last one also needs the server key. Decoded addresses and
 * the global id are kept both in Reg and in CVPreferenceStore.
 */
package com.mimero.crypviser.cvcore.xmpp.bot;

import android.content.Context;

import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.protobuf.setupMessage;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.model.Reg;

import java.io.IOException;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class CommandSipManager {

    /**
     * Send command Sip
     */
    public static void sendSipCommand(long randomId, Context context) {
        if (context == null)
            return;

        // A bot exchange starts only when no SIP address is known yet; otherwise SIP
        // authentication runs with the stored address.
        if (!Utils.isString(Reg.sipIPPort)) {
            ABCProtocol.abcRequestPk_bot(randomId, null);
            // The id is saved so both response handlers can match incoming messages against it.
            CVPreferenceStore.getInstance(context).setLongPref("bot_sip_info", randomId);
        } else {
            XMPPChatManager.getInstance().sipAuth();
        }
    }

    /**
     * Receive command Sip
     */
    public static void receiveSipCommand(GenericMessage command, Context context) {

        if (context != null && command != null && command.abcResponcePK.sender != null && command.id != null) {
            // Defaults to 0 when no request id was recorded.
            long id = CVPreferenceStore.getInstance(context).getLongPref("bot_sip_info", 0);

            if (!command.id.equals(id)) {
                Timber.v("IAP_ gerneric message id is not eqaual to command id");
                return;
            }

            // Confirms the bot's public key with its two nonces and the GetSIPInfo command code,
            // under the same id.
            ABCProtocol.abcConfirmPk_bot(command.abcResponcePK.sender.nonceX,
                    command.abcResponcePK.sender.nonceY,
                    GenericMessage.botCommand.GetSIPInfo.toInt(), id,
                    2, null, null);

            // The server key is built from the owner's private key and the bot's nonces;
            // applySipCommand does nothing until it is set.
            Reg.serverKey = CryptoCore.abcCreateServerKey(Reg.ownerPrivateKey,
                    command.abcResponcePK.sender.nonceX.toByteArray(),
                    command.abcResponcePK.sender.nonceY.toByteArray());
        }
    }

    public static void applySipCommand(GenericMessage comand, Context context) throws IOException {
        if (context != null && comand != null && comand.id != null) {
            long id = CVPreferenceStore.getInstance(context).getLongPref("bot_sip_info", 0);

            if (!comand.id.equals(id) || Reg.serverKey == null) {
                return;
            }

            byte[] decData;
            // A null result only logs an error and posts no event.
            decData = crypto.decContainer(comand.abcConfirmEnc.encryptedData.toByteArray(), Reg.serverKey);

            if (decData != null) {
                setupMessage proto = setupMessage.ADAPTER.decode(decData);

                Timber.i("incomingAbcConfirmEnc : CodeErrorMsg : " + proto.codeError);
                Reg.isAbcConfirmEnc = true;
                if (proto.globalId != null) {
                    // The global id bytes are kept as lowercase hex, so bytes 0x0A 0xFF become
                    // "0aff".
                    Reg.globalID = ByteString.of(proto.globalId.toByteArray()).hex();
                    CVPreferenceStore.getInstance(context).setStringPref("global_id", Reg.globalID);
                } else {
                    Timber.e(" proto.globalId null");
                }

                if (proto.sipIPPort != null) {
                    Reg.sipIPPort = proto.sipIPPort;
                    // SIP authentication runs as soon as the new address is in Reg, before the
                    // address is persisted.
                    XMPPChatManager.getInstance().sipAuth();
                    CVPreferenceStore.getInstance(context).setStringPref("sip_ip_port", Reg.sipIPPort);
                } else {
                    Timber.e(" proto.sipIPPort null");
                }

                if (proto.serverIPPort != null) {
                    Reg.serverIPPort = proto.serverIPPort;
                    CVPreferenceStore.getInstance(context).setStringPref("server_ip_port", Reg.serverIPPort);
                } else {
                    Timber.e(" proto.serverIPPort null");
                }

                // Reg.globalID can still hold an earlier value when the message had none, so this
                // logs only when neither exists.
                if (Reg.globalID == null) {
                    Timber.e(" Reg.globalID null");
                }

                // Posted after any successful decode, even when some fields were missing.
                EventBus.getDefault().post(new Events.ABCConfirmEvent(true));

            } else {
                Timber.e(" abcConfirmEnc : decData null");
            }

        }
    }
}
