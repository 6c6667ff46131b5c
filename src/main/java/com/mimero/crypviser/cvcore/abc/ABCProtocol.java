/*
 * Runs a signed contact key exchange between two users over XMPP, and a signed request and confirm
 * exchange with a bot account. The initiator's abcAuthorization sends a request. The peer's
 * abcRequestPk_user answers with a response. The initiator's abcResponcePk_user derives a shared
 * context and sends a confirm, and the peer's abcConfirmPK_user derives its own context. Between
 * steps each side keeps a temporary key pair in ABCProtocolPreference, keyed by the bare login,
 * and keeps progress and peer key material in the incoming or outgoing contact tables, so
 * ABCProtocolRestart can resume interrupted exchanges. Bot calls share a static state flag and a
 * 60-second timer that the incoming handlers check before accepting a reply.
 */
package com.mimero.crypviser.cvcore.abc;

import android.content.Context;
import android.content.Intent;

import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.CryptoHelper;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.XmppUtils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.Executors.SingleThreadExecutor;
import com.mimero.crypviser.cvcore.app.CVCoreCryptViserApp;
import com.mimero.crypviser.cvcore.blockchain.BlockchainClient;
import com.mimero.crypviser.cvcore.protobuf.Abonent;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.protobuf.abcDHProto;
import com.mimero.crypviser.cvcore.protobuf.abcPubKeyProto;
import com.mimero.crypviser.cvcore.receivers.ABCWakefulReceiver;
import com.mimero.crypviser.cvcore.subscription.IResponseCallback;
import com.mimero.crypviser.cvcore.subscription.SubsBaseProcessor;
import com.mimero.crypviser.cvcore.subscription.SubsCVTBotProcessor;
import com.mimero.crypviser.cvcore.xmpp.PushCustomIQ;
import com.mimero.crypviser.cvcore.xmpp.PushCustomizeIQ;
import com.mimero.crypviser.cvcore.xmpp.TypePushIQ;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.cvcore.xmpp.bot.CommandSipManager;
import com.mimero.crypviser.database.model.IncomingContact;
import com.mimero.crypviser.database.model.OutgoingContact;
import com.mimero.crypviser.database.wrapper.DBIncomingUtils;
import com.mimero.crypviser.database.wrapper.DBOutgoingUtils;
import com.mimero.crypviser.logger.DeployGateLogger;
import com.mimero.crypviser.model.AuthPublicKey;
import com.mimero.crypviser.model.EccCurveType;
import com.mimero.crypviser.model.PublicPrivateKeyPair;
import com.mimero.crypviser.model.Reg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okio.ByteString;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.EntityBareJid;

import timber.log.Timber;

/**
 * All members are static, so the bot state and the timer are shared by every caller in the
 * process.
 */
public class ABCProtocol {

    /**
     * Passed to BlockchainClient.abcAccountPublicKey by ABCProtocolRestart to say which side is
     * resuming: Accept for incoming requests and Responce for outgoing responses. Auth and Confirm
     * are not used in this class.
     */
    public enum ABCStart {
        Accept, Auth, Responce, Confirm
    }

    /**
     * Stored by name through toString in the contact tables. Initialization is set when a handler
     * starts its work, Wait when a restart re-queries the account key, and Error by the two error
     * helpers.
     */
    public enum ABCStatus {
        Responce, Initialization, Offline, Error, Wait
    }

    /**
     * Per-contact checkpoint, stored by its enum name. ABCProtocolRestart matches rows against
     * these strings, so renaming a constant leaves rows saved under the old name unmatched. Rows
     * at Success or Failure are never resumed.
     */
    public enum ABCRestart {
        RequestGetKey, RequestStart, ResponceGetKey, ResponceStart, ConfirmStart, Success, Failure
    }

    /**
     * Delay in milliseconds before the bot timer fires: 60 * 1000 = 60000.
     */
    public static final int CONNECTION_TIMEOUT = 60 * 1000; // 60 sec
    /**
     * Possible values of state. ABC_UNKNOWN is set by the timeout, ABC_REQUEST_BOT by
     * abcRequestPk_bot and ABC_CONFIRM_BOT by abcConfirmPk_bot.
     */
    private static final int ABC_UNKNOWN = -1;
    private static final int ABC_REQUEST_BOT = 1;
    private static final int ABC_CONFIRM_BOT = 2;
    /**
     * Written by the bot send methods and by the timer thread, and read by the incoming handlers.
     * A reply is accepted only while this field still holds the value set by the matching send
     * method.
     */
    private static int state;

    /**
     * Holds at most one pending bot timer. initAndScheduleTimer cancels any earlier timer before
     * replacing it, and cancelTimer sets the field back to null.
     */
    private static Timer timer;

    /* Alice send Contact Request */
    public static boolean abcAuthorization(final String login) {
        // Returns false without sending when the owner private key is missing, when the public key
        // cannot be derived, when key generation fails or when the signature self-check fails.
        // Returns true once sendAbcMessage returns without throwing, which includes the case where
        // the message was only queued as a failure because the device is offline.
        if (Reg.ownerPrivateKey == null) {
            DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_user : ownerPrivateKey == null");
            return false;
        } else {
            // The public key is recomputed from the private key on each call, so the halves taken
            // below always match the signing key.
            Reg.ownerPublicKey = CryptoCore.getPubKeyFromPrivate(Reg.ownerPrivateKey);
            if (Reg.ownerPublicKey == null) {
                DeployGateLogger.getInstance().e("ABCProtocol : abcAuthorization : ownerPublicKey == null");
                return false;
            }
        }
        // Public key layout read here: byte 0 holds the X length and X starts at byte 1; byte 49
        // holds the Y length and Y starts at byte 50. For an X length of 48, ownerX1 is bytes 1
        // through 48.
        byte ownerX_len1 = Reg.ownerPublicKey[0];
        byte ownerY_len1 = Reg.ownerPublicKey[49];
        byte[] ownerX1 = Arrays.copyOfRange(Reg.ownerPublicKey, 1, ownerX_len1 + 1);
        byte[] ownerY1 = Arrays.copyOfRange(Reg.ownerPublicKey, 50, ownerY_len1 + 50);
        // Only the leading part of each coordinate is sent, meaning all but its last 24 bytes; a
        // 48-byte coordinate gives a 24-byte half. The receiving side rebuilds the full key by
        // appending halves of the account key it obtains separately.
        byte[] halfPubKeyXSender = Arrays.copyOfRange(ownerX1, 0, ownerX1.length - 24);
        byte[] halfPubKeyYSender = Arrays.copyOfRange(ownerY1, 0, ownerY1.length - 24);

        // An existing temporary pair for this peer is reused, so a repeated request carries the
        // same nonce that abcResponcePk_user later pairs with the peer's response.
        byte tempPublic[] = getTempSessionPub(login);
        if (tempPublic == null) {
            // Clears whatever is stored for this peer before a fresh pair is written, so no old
            // private part remains next to the new public part.
            removeTempSession(login);

            PublicPrivateKeyPair publicPrivateKeyPair = CryptoCore.generationPubPrivKeyNoSeen(EccCurveType.EccP384r1.getValue());
            if (publicPrivateKeyPair == null) {
                DeployGateLogger.getInstance().e("ABCProtocol : abcAuthorization : PublicPrivateKeyPair == null");
                return false;
            }

            // Both parts must be stored, because abcResponcePk_user reads them back and fails
            // through errorSideOutgoing if either one is missing.
            saveTempSessionPub(login, publicPrivateKeyPair.getPublicKey());
            saveTempSessionPrv(login, publicPrivateKeyPair.getPrivateKey());

            tempPublic = publicPrivateKeyPair.getPublicKey();
        }

        // The temporary public key uses the same length-prefixed layout, and its coordinates
        // travel as the sender nonce.
        byte nonceX_len = tempPublic[0];
        byte nonceY_len = tempPublic[49];
        byte[] nonceX = Arrays.copyOfRange(tempPublic, 1, nonceX_len + 1);
        byte[] nonceY = Arrays.copyOfRange(tempPublic, 50, nonceY_len + 50);

        Abonent sender = new Abonent.Builder()
                .login(getUser(Reg.accName))
                .nonceX(ByteString.of(nonceX))
                .nonceY(ByteString.of(nonceY))
                .build();
        Abonent receiver = new Abonent.Builder()
                .login(getUser(login))
                .build();

        // Signed bytes, in order: own bare login, nonce X, nonce Y, peer bare login, key half X,
        // key half Y. String.getBytes here uses the platform default charset.
        byte[] vBytes1, vBytes2, vBytes3, vBytes4, vBytes5;
        vBytes1 = sender.login.getBytes();
        vBytes2 = sender.nonceX.toByteArray();
        vBytes3 = sender.nonceY.toByteArray();
        vBytes4 = receiver.login.getBytes();
        vBytes5 = Utils.concat(Utils.concat(Utils.concat(Utils.concat(vBytes1, vBytes2), vBytes3), vBytes4),
                halfPubKeyXSender);
        byte[] data = Utils.concat(vBytes5, halfPubKeyYSender);

        // getSignHalf splits the combined signature into R (part 1) and S (part 2). A null from
        // either split aborts before anything is sent.
        byte[] sign = CryptoCore.csmpSignData(data, data.length, Reg.ownerPrivateKey);
        byte[] signR = CryptoHelper.getSignHalf(sign, 1);
        byte[] signS = CryptoHelper.getSignHalf(sign, 2);
        if (signR == null || signS == null) {
            DeployGateLogger.getInstance().e("ABCProtocol : abcAuthorization : error separating signature!");
            return false;
        } else if (CryptoHelper.getSignVerify(data, signR, signS, Reg.ownerPublicKey)) {
            DeployGateLogger.getInstance().i("ABCProtocol : abcAuthorization : SignVerify success!");
        } else {
            DeployGateLogger.getInstance().e("ABCProtocol : abcAuthorization : error separating signature!");
            return false;
        }

        abcPubKeyProto pubPK = new abcPubKeyProto.Builder()
                .sender(sender)
                .receiver(receiver)
                .halfPubKeyXSender(ByteString.of(halfPubKeyXSender))
                .halfPubKeyYSender(ByteString.of(halfPubKeyYSender))
                .signR(ByteString.of(signR))
                .signS(ByteString.of(signS))
                .build();

        // A random 64-bit message id. It is not stored anywhere by this method.
        Random random = new Random();
        Long id = random.nextLong();

        GenericMessage message = new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt())
                .abcRequestPK(pubPK)
                .id(id)
                .build();

        try {
            // The proto is encoded with its Wire adapter and then Base64 encoded, and that text
            // becomes the XMPP body.
            String body = Base64.encodeToString(GenericMessage.ADAPTER.encode(message));
            // A fresh stanza id ties the XMPP message to the outgoing contact row.
            final String stanzaId = StanzaIdUtil.newStanzaId();

            // The row update runs on the single-thread executor, so it may finish after the
            // message has already been sent.
            SingleThreadExecutor.getInstance().submit(() -> DBOutgoingUtils.updateAuthStanzaId(stanzaId, login));

            // Any exception from encoding or sending lands in the catch below, and the method
            // returns false.
            sendAbcMessage("You have received a new request", TypePushIQ.sMessageIncomingChatHasRequest.toInt(), stanzaId, body, login);

            return true;
        } catch (Exception e) {
            DeployGateLogger.getInstance().e(e);
        }
        return false;
    }

    /**
     * Handles a contact request on the receiving side. It checks the version and that the request
     * names this account, then builds a signed response with a fresh temporary nonce. When the
     * caller supplies the requester's account public key, it stores the requester's halves and
     * nonces for abcConfirmPK_user and sends the response. Each checked failure marks the incoming
     * row through errorSideIncoming instead of throwing.
     */
    public static void abcRequestPk_user(GenericMessage input, final String login, String accountPublicKey) {
        if (input.versionProto == GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt()) {
            DeployGateLogger.getInstance().i("ABCProtocol : abcRequestPk_user : get message from " + login);

            // Compares against the bare form of this account's name, because logins in the proto
            // are built with getUser and carry no domain part.
            if (input.abcRequestPK.receiver.login.equals(getUser(Reg.accName))) {
                if (Reg.ownerPrivateKey == null) {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_user : ownerPrivateKey == null");
                    errorSideIncoming(login);
                    return;
                } else {
                    Reg.ownerPublicKey = CryptoCore.getPubKeyFromPrivate(Reg.ownerPrivateKey);
                    if (Reg.ownerPublicKey == null) {
                        DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_user : ownerPublicKey == null");
                        errorSideIncoming(login);
                        return;
                    }
                }

                byte ownerX_len1 = Reg.ownerPublicKey[0];
                byte ownerY_len1 = Reg.ownerPublicKey[49];
                byte[] ownerX1 = Arrays.copyOfRange(Reg.ownerPublicKey, 1, ownerX_len1 + 1);
                byte[] ownerY1 = Arrays.copyOfRange(Reg.ownerPublicKey, 50, ownerY_len1 + 50);
                byte[] halfPubKeyXSender = Arrays.copyOfRange(ownerX1, 0, ownerX1.length - 24);
                byte[] halfPubKeyYSender = Arrays.copyOfRange(ownerY1, 0, ownerY1.length - 24);

                // Unlike abcAuthorization, any earlier temporary pair for this peer is always
                // discarded and replaced, so a repeated request gets a new nonce.
                removeTempSession(login);

                PublicPrivateKeyPair publicPrivateKeyPair = CryptoCore.generationPubPrivKeyNoSeen(EccCurveType.EccP384r1.getValue());
                if (publicPrivateKeyPair == null) {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_user : PublicPrivateKeyPair == null");
                    errorSideIncoming(login);
                    return;
                } else {
                    saveTempSessionPub(login, publicPrivateKeyPair.getPublicKey());
                    saveTempSessionPrv(login, publicPrivateKeyPair.getPrivateKey());
                }

                // The new temporary public key is split with the same length-prefixed layout, and
                // its coordinates become this side's nonce.
                byte nonceX_len = publicPrivateKeyPair.getPublicKey()[0];
                byte nonceY_len = publicPrivateKeyPair.getPublicKey()[49];
                byte[] nonceX = Arrays.copyOfRange(publicPrivateKeyPair.getPublicKey(), 1, nonceX_len + 1);
                byte[] nonceY = Arrays.copyOfRange(publicPrivateKeyPair.getPublicKey(), 50, nonceY_len + 50);

                final Abonent sender = new Abonent.Builder()
                        .login(getUser(Reg.accName))
                        .nonceX(ByteString.of(nonceX))
                        .nonceY(ByteString.of(nonceY))
                        .build();

                final Abonent receiver = new Abonent.Builder()
                        .login(input.abcRequestPK.sender.login)
                        .nonceX(input.abcRequestPK.sender.nonceX)
                        .nonceY(input.abcRequestPK.sender.nonceY)
                        .build();

                // Unlike the request, the response signs both parties' nonces: own login, own
                // nonce X and Y, requester login, requester nonce X and Y, then own key halves.
                byte[] vBytes1, vBytes2, vBytes3, vBytes4, vBytes5, vBytes6, vBytes7, data;
                vBytes1 = sender.login.getBytes();
                vBytes2 = sender.nonceX.toByteArray();
                vBytes3 = sender.nonceY.toByteArray();
                vBytes4 = receiver.login.getBytes();
                vBytes5 = receiver.nonceX.toByteArray();
                vBytes6 = receiver.nonceY.toByteArray();
                vBytes7 = Utils.concat(Utils.concat(Utils.concat(Utils.concat(Utils.concat(Utils.concat(vBytes1, vBytes2), vBytes3), vBytes4), vBytes5), vBytes6), halfPubKeyXSender);
                data = Utils.concat(vBytes7, halfPubKeyYSender);

                byte[] sign = CryptoCore.csmpSignData(data, data.length, Reg.ownerPrivateKey);
                byte[] signR = CryptoHelper.getSignHalf(sign, 1);
                byte[] signS = CryptoHelper.getSignHalf(sign, 2);
                if (signR == null || signS == null) {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_user : error separating signature!");
                    errorSideIncoming(login);
                    return;
                }

                abcPubKeyProto pubPK = new abcPubKeyProto.Builder()
                        .sender(sender)
                        .receiver(receiver)
                        .halfPubKeyXSender(ByteString.of(halfPubKeyXSender))
                        .halfPubKeyYSender(ByteString.of(halfPubKeyYSender))
                        .signR(ByteString.of(signR))
                        .signS(ByteString.of(signS))
                        .build();

                Random random = new Random();
                Long id = random.nextLong();

                GenericMessage message = new GenericMessage.Builder()
                        .versionProto(GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt())
                        .abcResponcePK(pubPK)
                        .id(id)
                        .build();

                // Status becomes Initialization before the account key check, so the failure
                // branch also passes through it before errorSideIncoming overwrites it with Error.
                DBIncomingUtils.updateAbcStatus(ABCStatus.Initialization.toString(), login);

                // Without the requester's account key the exchange stops here, because
                // abcConfirmPK_user needs that key to rebuild the requester's full public key.
                if (Utils.isString(accountPublicKey)) {
                    // RequestStart is recorded together with everything abcConfirmPK_user and
                    // ABCProtocolRestart need, all before the send, so an interruption after this
                    // point can be resumed.
                    DBIncomingUtils.updateAbcRestart(ABCRestart.RequestStart.toString(), login);
                    DBIncomingUtils.updateAccKey(accountPublicKey, login);
                    DBIncomingUtils.updateHalfPubKeyX(input.abcRequestPK.halfPubKeyXSender.toByteArray(), login);
                    DBIncomingUtils.updateHalfPubKeyY(input.abcRequestPK.halfPubKeyYSender.toByteArray(), login);
                    DBIncomingUtils.updateNonceX(input.abcRequestPK.sender.nonceX.toByteArray(), login);
                    DBIncomingUtils.updateNonceY(input.abcRequestPK.sender.nonceY.toByteArray(), login);

                    DeployGateLogger.getInstance().i("ABCProtocol : abcRequestPk_user : accountPublicKey success!");
                    try {
                        final String stanzaId = StanzaIdUtil.newStanzaId();

                        String body = Base64.encodeToString(GenericMessage.ADAPTER.encode(message));
                        // The stanza id and the Success checkpoint are written before the send.
                        // When offline, sendAbcMessage only queues the message, and the row still
                        // stays at Success.
                        DBIncomingUtils.updateStanzaId(stanzaId, login);
                        DBIncomingUtils.updateAbcRestart(ABCRestart.Success.toString(), login);

                        sendAbcMessage("Key exchange started", TypePushIQ.sMessageAddContact.toInt(), stanzaId, body, login);
                    } catch (Exception e) {
                        DeployGateLogger.getInstance().e(e);
                        errorSideIncoming(login);
                    }
                } else {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_user : AccountPublicKey not found!");
                    errorSideIncoming(login);
                }
            } else {
                DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_user : error receiver name " + input.abcRequestPK.receiver.login);
                errorSideIncoming(login);
                return;
            }
        } else {
            DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_user : unknown version!");
            errorSideIncoming(login);
        }
    }

    /**
     * Runs on the initiator when the peer's response arrives. It signs a confirmation, rebuilds
     * the peer's full public key from the halves in the response plus the fetched account key, and
     * derives the shared context from the stored temporary pair. It then saves the context and
     * sends the confirm. Each checked failure marks the outgoing row through errorSideOutgoing.
     */
    public static void abcResponcePk_user(GenericMessage input, final String login, String accountPublicKey) {
        if (input.versionProto == GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt()) {
            DeployGateLogger.getInstance().i("ABCProtocol : abcResponcePk_user : get message from " + login);

            if (input.abcResponcePK.receiver.login.equals(getUser(Reg.accName))) {
                if (Reg.ownerPrivateKey == null) {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_user : ownerPrivateKey == null");
                    errorSideOutgoing(login);
                    return;
                } else {
                    Reg.ownerPublicKey = CryptoCore.getPubKeyFromPrivate(Reg.ownerPrivateKey);
                    if (Reg.ownerPublicKey == null) {
                        DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : ownerPublicKey == null");
                        errorSideOutgoing(login);
                        return;
                    }
                }

                if (Reg.ownerPrivateKey == null) {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : ownerPrivateKey == null");
                    errorSideOutgoing(login);
                    return;
                }

                final Abonent sender = new Abonent.Builder()
                        .login(getUser(Reg.accName))
                        .build();

                final Abonent receiver = new Abonent.Builder()
                        .login(input.abcResponcePK.sender.login)
                        .nonceX(input.abcResponcePK.sender.nonceX)
                        .nonceY(input.abcResponcePK.sender.nonceY)
                        .build();


                // The confirmation signs only own login, peer login and the peer's nonce X and Y;
                // no key halves are included.
                byte[] vBytes1, vBytes2, vBytes3, vBytes4, vBytes5, data;
                vBytes1 = sender.login.getBytes();
                vBytes2 = receiver.login.getBytes();
                vBytes3 = receiver.nonceX.toByteArray();
                vBytes4 = receiver.nonceY.toByteArray();
                vBytes5 = Utils.concat(Utils.concat(Utils.concat(vBytes1, vBytes2), vBytes3), vBytes4);
                data = vBytes5;

                byte[] sign = CryptoCore.csmpSignData(data, data.length, Reg.ownerPrivateKey);
                byte[] signR = CryptoHelper.getSignHalf(sign, 1);
                byte[] signS = CryptoHelper.getSignHalf(sign, 2);
                if (signR == null || signS == null) {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : error separating signature!");
                    errorSideOutgoing(login);
                    return;
                }

                // Self-check of the new signature against the owner's public key; a mismatch ends
                // the exchange with an error.
                if (!CryptoHelper.getSignVerify(data, signR, signS, Reg.ownerPublicKey)) {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : error separating signature!");
                    errorSideOutgoing(login);
                    return;
                }

                abcDHProto pubPK = new abcDHProto.Builder()
                        .sender(sender)
                        .receiver(receiver)
                        .signR(ByteString.of(signR))
                        .signS(ByteString.of(signS))
                        .build();

                Random random = new Random();
                Long id = random.nextLong();

                GenericMessage message = new GenericMessage.Builder()
                        .versionProto(GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt())
                        .abcConfirmPK(pubPK)
                        .id(id)
                        .build();

                // The key halves sent by the peer, which are joined below with the peer's account
                // key.
                final byte[] halfPubKeyXReceiver = input.abcResponcePK.halfPubKeyXSender.toByteArray();
                final byte[] halfPubKeyYReceiver = input.abcResponcePK.halfPubKeyYSender.toByteArray();

                DBOutgoingUtils.updateAbcStatus(ABCStatus.Initialization.toString(), login);

                if (Utils.isString(accountPublicKey)) {
                    DBOutgoingUtils.updateAbcRestart(ABCRestart.ResponceStart.toString(), login);
                    DBOutgoingUtils.updateAccKey(accountPublicKey, login);
                    DeployGateLogger.getInstance().i("ABCProtocol : abcResponcePk_user : accountPublicKey success!");

                    // The decoded account key is split in two: its first half completes X and its
                    // second half completes Y. With a 48-byte account key and 24-byte halves in
                    // the message, each coordinate becomes 48 bytes. With an odd length such as
                    // 49, both copies take 24 bytes and the final byte is left out.
                    byte accountPublicKeyBytes[] = Base64.decode(accountPublicKey);
                    if (accountPublicKeyBytes != null) {
                        byte[] peerPubKeyX = Utils.concat(halfPubKeyXReceiver, Arrays.copyOfRange(accountPublicKeyBytes, 0, accountPublicKeyBytes.length / 2));
                        byte[] peerPubKeyY = Utils.concat(halfPubKeyYReceiver, Arrays.copyOfRange(accountPublicKeyBytes, accountPublicKeyBytes.length / 2, accountPublicKeyBytes.length / 2 + accountPublicKeyBytes.length / 2));
                        if (peerPubKeyX != null && peerPubKeyY != null) {
                            DeployGateLogger.getInstance().i("ABCProtocol : abcResponcePk_user : ctx start");
                            // This pair was stored by abcAuthorization for the same bare login;
                            // without it the context cannot be derived.
                            byte tempPublic[] = getTempSessionPub(login);
                            byte tempPrivate[] = getTempSessionPrv(login);
                            if (tempPublic == null || tempPrivate == null) {
                                DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : tempPublic or tempPrivate == null");
                                errorSideOutgoing(login);
                                return;
                            }

                            // Own temporary coordinates, read with the same length-prefixed
                            // layout, serve as this side's nonce.
                            byte nonceX_len = tempPublic[0];
                            byte nonceY_len = tempPublic[49];
                            byte[] myNoncePubX = Arrays.copyOfRange(tempPublic, 1, nonceX_len + 1);
                            byte[] myNoncePubY = Arrays.copyOfRange(tempPublic, 50, nonceY_len + 50);

                            // Argument order: own bare login, peer bare login, peer's full key,
                            // peer's nonce, own nonce, then own temporary private key.
                            // abcConfirmPK_user passes its peer's login first, so on both sides
                            // the initiator's login comes first.
                            byte ctx[] = CryptoCore.abcGetResponcePk(getUser(Reg.accName), getUser(login),
                                    peerPubKeyX, peerPubKeyY,
                                    input.abcResponcePK.sender.nonceX.toByteArray(), input.abcResponcePK.sender.nonceY.toByteArray(),
                                    myNoncePubX, myNoncePubY, tempPrivate);
                            try {
                                if (ctx != null) {
                                    final String stanzaId = StanzaIdUtil.newStanzaId();

                                    String body = Base64.encodeToString(GenericMessage.ADAPTER.encode(message));
                                    // The context is saved first and the temporary pair is deleted
                                    // only after that, so the pair is gone only once the context
                                    // is stored.
                                    saveAbcContext(login, ctx);
                                    removeTempSession(login);

                                    // Success is set before the send. An exception from
                                    // sendAbcMessage is caught below, and the row then switches to
                                    // Error and Failure.
                                    DBOutgoingUtils.updateAbcRestart(ABCRestart.Success.toString(), login);
                                    sendAbcMessage("The exchange was successful", TypePushIQ.sMessageIncomingChatAccepted.toInt(), stanzaId, body, login);

                                    // The outgoing list and the roster are updated only after the
                                    // send call has returned normally.
                                    XMPPChatManager.getInstance().notifyOutgoingList(login);
                                    XMPPChatManager.getInstance().addContact(login);

                                    DeployGateLogger.getInstance().i("ABCProtocol : abcResponcePk_user : responce success!");
                                } else {
                                    DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : ctx not found!");
                                    errorSideOutgoing(login);
                                }
                            } catch (Exception e) {
                                DeployGateLogger.getInstance().e(e);
                                errorSideOutgoing(login);
                            }
                        } else {
                            DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : X or Y not found!");
                            errorSideOutgoing(login);
                        }
                    } else {
                        DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : accountPublicKey failed to retrieve bytes!");
                        errorSideOutgoing(login);
                    }
                } else {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : accountPublicKey not found!");
                    errorSideOutgoing(login);
                }
            } else {
                DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : error receiver name " + input.abcResponcePK.receiver.login);
                errorSideOutgoing(login);
                return;
            }
        } else {
            DeployGateLogger.getInstance().e("ABCProtocol : abcResponcePk_user : unknown version!");
            errorSideOutgoing(login);
        }
    }

    /**
     * Final step on the responding side. It reads back the requester's account key, key halves and
     * nonces stored by abcRequestPk_user, adds its own temporary pair, and derives and saves the
     * context. No message is sent. ABCProtocolRestart also calls this for rows left at
     * ConfirmStart.
     */
    public static void abcConfirmPK_user(GenericMessage input, final String login) {
        if (input.abcConfirmPK.receiver.login.equals(getUser(Reg.accName))) {
            DeployGateLogger.getInstance().i("ABCProtocol : abcConfirmPK_user : get message from " + login);

            // ConfirmStart is recorded first, so an interrupted run leaves a row that
            // ABCProtocolRestart can pick up again, provided that row also holds the message body.
            DBIncomingUtils.updateAbcRestart(ABCRestart.ConfirmStart.toString(), login);

            if (Reg.ownerPrivateKey == null) {
                DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPK_user : ownerPrivateKey == null");
                errorSideIncoming(login);
                return;
            } else {
                Reg.ownerPublicKey = CryptoCore.getPubKeyFromPrivate(Reg.ownerPrivateKey);
                if (Reg.ownerPublicKey == null) {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPK_user : ownerPublicKey == null");
                    errorSideIncoming(login);
                    return;
                }
            }

            final String accountPublicKey = DBIncomingUtils.getAccountPublicKey(login);
            if (!Utils.isString(accountPublicKey)) {
                DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPK_user : AccountPublicKey not found!");
                errorSideIncoming(login);
                return;
            }

            // A null from decoding the account key, or from any of the four stored arrays, fails
            // this step through errorSideIncoming.
            byte accountPublicKeyBytes[] = Base64.decode(accountPublicKey);
            final byte[] halfPubKeyXSender = DBIncomingUtils.getHalfPubKeyX(login);
            final byte[] halfPubKeyYSender = DBIncomingUtils.getHalfPubKeyY(login);
            final byte[] nonceX = DBIncomingUtils.getNonceX(login);
            final byte[] nonceY = DBIncomingUtils.getNonceY(login);

            if (accountPublicKeyBytes != null && halfPubKeyXSender != null && halfPubKeyYSender != null && nonceX != null && nonceY != null) {

                DeployGateLogger.getInstance().i("ABCProtocol : abcConfirmPK_user : accountPublicKey start to retrieve bytes!");
                // Same split as on the initiator: the first half of the account key completes X
                // and the second half completes Y, each appended after the stored half.
                byte[] peerPubKeyX = Utils.concat(halfPubKeyXSender, Arrays.copyOfRange(accountPublicKeyBytes, 0, accountPublicKeyBytes.length / 2));
                byte[] peerPubKeyY = Utils.concat(halfPubKeyYSender, Arrays.copyOfRange(accountPublicKeyBytes, accountPublicKeyBytes.length / 2, accountPublicKeyBytes.length / 2 + accountPublicKeyBytes.length / 2));

                if (peerPubKeyX != null && peerPubKeyY != null) {

                    byte tempPublic[] = getTempSessionPub(login);
                    byte tempPrivate[] = getTempSessionPrv(login);
                    if (tempPublic == null || tempPrivate == null) {
                        DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPK_user : tempPublic or tempPrivate == null");
                        errorSideIncoming(login);
                        return;
                    }

                    // This side's temporary pair, stored by abcRequestPk_user, supplies its own
                    // nonce coordinates in the length-prefixed layout.
                    byte nonceX_len = tempPublic[0];
                    byte nonceY_len = tempPublic[49];
                    byte[] myNoncePubX = Arrays.copyOfRange(tempPublic, 1, nonceX_len + 1);
                    byte[] myNoncePubY = Arrays.copyOfRange(tempPublic, 50, nonceY_len + 50);

                    DeployGateLogger.getInstance().i("ABCProtocol : abcConfirmPK_user : abcGetConfirmPk start");
                    // Logins are passed as peer then self, the reverse of abcResponcePk_user, so
                    // the requester's login comes first on both sides. The peer's key and nonce
                    // again come before own nonce and own private key.
                    byte ctx[] = CryptoCore.abcGetConfirmPk(getUser(login), getUser(Reg.accName),
                            peerPubKeyX, peerPubKeyY,
                            nonceX, nonceY,
                            myNoncePubX, myNoncePubY, tempPrivate);
                    if (ctx != null) {
                        saveAbcContext(login, ctx);
                        removeTempSession(login);

                        // Success is written after the context is saved, which stops
                        // ABCProtocolRestart from running this step again.
                        DBIncomingUtils.updateAbcRestart(ABCRestart.Success.toString(), login);

                        XMPPChatManager.getInstance().notifyIncomingList(login);
                        XMPPChatManager.getInstance().addContact(login);

                        DeployGateLogger.getInstance().i("ABCProtocol : abcConfirmPK_user : confirm success!");
                    } else {
                        DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPK_user : ctx not found!");
                        errorSideIncoming(login);
                    }
                } else {
                    DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPK_user : X or Y not found!");
                    errorSideIncoming(login);
                }
            } else {
                DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPK_user : AccountPublicKey failed to retrieve bytes!");
                errorSideIncoming(login);
            }


        } else {
            DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPK_user : error receiver name " + input.abcConfirmPK.receiver.login);
            errorSideIncoming(login);
            return;
        }
    }

    /**
     * Sends a signed confirmation to the fixed bot account, echoing the bot's nonce. It sets the
     * bot state and arms the timeout before any check, so even when it returns early the callback
     * fires after CONNECTION_TIMEOUT unless a reply cancels the timer. plansID must be non-null,
     * because it is unboxed into the single command argument byte.
     */
    public static void abcConfirmPk_bot(final ByteString nonceX, final ByteString nonceY,
                                        final Integer botCommand, final long id, final Integer plansID,
                                        final String apple_base64, final IResponseCallback callback) {
        state = ABC_CONFIRM_BOT;
        initAndScheduleTimer(callback);
        DeployGateLogger.getInstance().v("ABCProtocol : abcConfirmPk_bot ++");

        // The sender login is Reg.accName exactly as stored, not the bare form from getUser.
        final String login = Reg.accName;
        if (!Utils.isString(login)) {
            DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPk_bot : login == null");
            return;
        } else if (nonceX == null || nonceY == null) {
            DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPk_bot : nonceX or nonceY == null");
            return;
        }

        if (Reg.ownerPrivateKey == null) {
            DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPk_bot : ownerPrivateKey == null");
            return;
        } else {
            Reg.ownerPublicKey = CryptoCore.getPubKeyFromPrivate(Reg.ownerPrivateKey);
            if (Reg.ownerPublicKey == null) {
                DeployGateLogger.getInstance().e("ABCProtocol : abcConfirmPk_bot : ownerPublicKey == null");
                return;
            }
        }

        byte ownerX_len1 = Reg.ownerPublicKey[0];
        byte ownerY_len1 = Reg.ownerPublicKey[49];
        byte[] ownerX1 = Arrays.copyOfRange(Reg.ownerPublicKey, 1, ownerX_len1 + 1);
        byte[] ownerY1 = Arrays.copyOfRange(Reg.ownerPublicKey, 50, ownerY_len1 + 50);

        // The sender's nonce fields carry the owner's long-term public key coordinates rather than
        // a temporary key.
        Abonent sender = new Abonent.Builder()
                .login(login)
                .nonceX(ByteString.of(ownerX1))
                .nonceY(ByteString.of(ownerY1))
                .build();

        Abonent receiver = new Abonent.Builder()
                .login("bot0000001")
                .nonceX(nonceX)
                .nonceY(nonceY)
                .build();

        // Both logins must encode to non-empty strings; otherwise the method returns and nothing
        // is sent.
        String str_id1 = Utils.encodeUTF8(sender.login);
        String str_id2 = Utils.encodeUTF8(receiver.login);
        if (Utils.isString(str_id1) && Utils.isString(str_id2)) {

        } else {
            return;
        }

        // Signed bytes, in order: sender login, bot login, then the bot's nonce X and Y.
        byte[] vBytes1, vBytes2, vBytes3, vBytes4, data;
        vBytes1 = str_id1.getBytes();
        vBytes2 = str_id2.getBytes();
        vBytes3 = Utils.concat(vBytes1, vBytes2);
        vBytes4 = Utils.concat(vBytes3, receiver.nonceX.toByteArray());
        data = Utils.concat(vBytes4, receiver.nonceY.toByteArray());

        byte[] sign = CryptoCore.csmpSignData(data, data.length, Reg.ownerPrivateKey);
        if (sign == null) {
            return;
        }

        byte[] signR = CryptoHelper.getSignHalf(sign, 1);
        byte[] signS = CryptoHelper.getSignHalf(sign, 2);
        if (signR == null || signS == null) {
            return;
        }

        abcDHProto pubPK = new abcDHProto.Builder()
                .sender(sender)
                .receiver(receiver)
                .signR(ByteString.of(signR))
                .signS(ByteString.of(signS))
                .botCommand(botCommand)
                .plansID(plansID)
                .versionPlatform("andr")
                .commandArgs(ByteString.of(new byte[]{plansID.byteValue()}))
                .appleBase64(apple_base64)
                .build();

        GenericMessage message = new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt())
                .abcConfirmPK(pubPK)
                .id(id)
                .build();

        // The message goes out only if the signature verifies against the owner's public key. The
        // id passed in is what incomingAbcConfirmEnc later compares with the subscription request
        // in progress.
        if (CryptoHelper.getSignVerify(data, signR, signS, Reg.ownerPublicKey)) {
            String body = Base64.encodeToString(GenericMessage.ADAPTER.encode(message));
            sendBotCommand(body, "bot0000001@" + BuildConfig.XMPP_Domain);
            DeployGateLogger.getInstance().i("ABCProtocol : abcConfirmPk_bot : sign verify == true");
        } else {
            DeployGateLogger.getInstance().v("ABCProtocol : abcConfirmPk_bot : sign verify == false");
        }

        DeployGateLogger.getInstance().v("ABCProtocol : abcConfirmPk_bot --");
    }

    /**
     * Accepts a bot confirm reply only while state is ABC_CONFIRM_BOT, that is, after
     * abcConfirmPk_bot and before the timeout resets it. The timer is cancelled first so the
     * timeout callback cannot also fire, and state itself is left unchanged. A reply whose id
     * matches the request in progress completes a recharge; any other reply goes to the SIP
     * command handler.
     */
    public static void incomingAbcConfirmEnc(GenericMessage genericMessage) throws Exception {
        if (state == ABC_CONFIRM_BOT) {
            cancelTimer();
            Timber.v("IAP_ incomingAbcConfirmEnc++ ");
            // The id match separates the recharge reply from SIP bot command replies that use the
            // same message path.
            if (genericMessage.id.equals(SubsBaseProcessor.getRequestInProgress())) {
                Timber.v("IAP_ incomingAbcConfirmEnc genericMessage == requestInProgress");
                Timber.v("IAP_ incomingAbcConfirmEnc sent confirmedRecharge() ");
                SubsCVTBotProcessor.confirmedRecharge(genericMessage);
            } else {
                Timber.v("IAP_ incomingAbcConfirmEnc genericMessage != requestInProgress");
                Context applicationContext = CVCoreCryptViserApp.getInstance().getApplicationContext();
                CommandSipManager.applySipCommand(genericMessage, applicationContext);
            }
        } else {
            Timber.v("IAP_ incomingAbcConfirmEnc response timeout");
        }
    }

    /**
     * Does nothing when no timer is pending, so repeated calls are harmless.
     */
    private static void cancelTimer() {
        if (timer != null) {
            Timber.v("IAP_ cancel the timer");
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Sends a signed key request to the bot and returns the given id, or 0 when a precondition
     * fails. As in abcConfirmPk_bot, state and timer are set first, so an early return still ends
     * in the timeout callback. The id is also returned when the signature self-check fails and
     * nothing is sent.
     */
    public static long abcRequestPk_bot(final long id, final IResponseCallback callback) {
        state = ABC_REQUEST_BOT;
        initAndScheduleTimer(callback);
        DeployGateLogger.getInstance().v("ABCProtocol : abcRequestPk_bot ++");

        final String login = Reg.accName;
        if (!Utils.isString(login)) {
            DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_bot : login == null");
            return 0;
        }

        if (Reg.ownerPrivateKey == null) {
            DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_bot : ownerPrivateKey == null");
            return 0;
        } else {
            Reg.ownerPublicKey = CryptoCore.getPubKeyFromPrivate(Reg.ownerPrivateKey);
            if (Reg.ownerPublicKey == null) {
                DeployGateLogger.getInstance().e("ABCProtocol : abcRequestPk_bot : ownerPublicKey == null");
                return 0;
            }
        }

        // The key halves come from an AuthPublicKey cached on the application object. It is
        // created from the current owner public key on first use and reused after that.
        AuthPublicKey authPublicKey = CVCoreCryptViserApp.getInstance().getAuthPublicKey();
        if (authPublicKey == null) {
            authPublicKey = new AuthPublicKey(Reg.ownerPublicKey);
            CVCoreCryptViserApp.getInstance().setAuthPublicKey(authPublicKey);
        }

        byte[] halfPubKeyXSender = authPublicKey.getHalfPubKeyXSender();
        byte[] halfPubKeyYSender = authPublicKey.getHalfPubKeyYSender();

        if (halfPubKeyXSender == null || halfPubKeyYSender == null) {
            return 0;
        }

        byte ownerX_len1 = Reg.ownerPublicKey[0];
        byte ownerY_len1 = Reg.ownerPublicKey[49];
        byte[] ownerX1 = Arrays.copyOfRange(Reg.ownerPublicKey, 1, ownerX_len1 + 1);
        byte[] ownerY1 = Arrays.copyOfRange(Reg.ownerPublicKey, 50, ownerY_len1 + 50);

        Abonent sender = new Abonent.Builder()
                .login(login)
                .nonceX(ByteString.of(ownerX1))
                .nonceY(ByteString.of(ownerY1))
                .build();

        // The bot receiver fields hold the owner's own coordinates with X and Y swapped.
        Abonent receiver = new Abonent.Builder()
                .login("bot0000001")
                .nonceX(ByteString.of(ownerY1))
                .nonceY(ByteString.of(ownerX1))
                .build();

        String str_id1 = Utils.encodeUTF8(sender.login);
        String str_id2 = Utils.encodeUTF8(receiver.login);
        if (Utils.isString(str_id1) && Utils.isString(str_id2)) {

        } else {
            return 0;
        }

        // Signed bytes, in order: own login, own X and Y, bot login, then the cached key halves.
        byte[] vBytes1, vBytes2, vBytes3, vBytes4, vBytes5, data;
        vBytes1 = str_id1.getBytes();
        vBytes2 = sender.nonceX.toByteArray();
        vBytes3 = sender.nonceY.toByteArray();
        vBytes4 = Utils.concat(Utils.concat(Utils.concat(vBytes1, vBytes2), vBytes3), str_id2.getBytes());
        vBytes5 = Utils.concat(vBytes4, halfPubKeyXSender);
        data = Utils.concat(vBytes5, halfPubKeyYSender);

        byte[] sign = CryptoCore.csmpSignData(data, data.length, Reg.ownerPrivateKey);
        if (sign == null) {
            return 0;
        }

        byte[] signR = CryptoHelper.getSignHalf(sign, 1);
        byte[] signS = CryptoHelper.getSignHalf(sign, 2);
        if (signR == null || signS == null) {
            return 0;
        }

        abcPubKeyProto pubPK = new abcPubKeyProto.Builder()
                .sender(sender)
                .receiver(receiver)
                .halfPubKeyXSender(ByteString.of(halfPubKeyXSender))
                .halfPubKeyYSender(ByteString.of(halfPubKeyYSender))
                .signR(ByteString.of(signR))
                .signS(ByteString.of(signS))
                .build();

        GenericMessage message = new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BLOCK_CHAIN_SIMPLE_PROTOCOL.toInt())
                .id(id)
                .abcRequestPK(pubPK)
                .build();

        if (CryptoHelper.getSignVerify(data, signR, signS, Reg.ownerPublicKey)) {
            String body = Base64.encodeToString(GenericMessage.ADAPTER.encode(message));
            sendBotCommand(body, "bot0000001@" + BuildConfig.XMPP_Domain);
            DeployGateLogger.getInstance().i("ABCProtocol : abcRequestPk_bot : sign verify == true");
        } else {
            DeployGateLogger.getInstance().v("ABCProtocol : abcRequestPk_bot : sign verify == false");
        }

        DeployGateLogger.getInstance().v("ABCProtocol : abcRequestPk_bot --");
        return id;
    }

    /**
     * Replaces any pending timer with a one-shot task that runs after CONNECTION_TIMEOUT.
     */
    private static void initAndScheduleTimer(final IResponseCallback listener) {
        cancelTimer();
        Timber.v("IAP_ timer init");
        timer = new Timer();
        Timber.v("IAP_ timer schedule");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The listener is called on the timer's own thread, not the caller's thread.
                if (listener != null) {
                    Timber.v("IAP_ no response from the request");
                    listener.onResponse();
                }
                // Runs even when the listener is null, so on timeout state always leaves the bot
                // value, and later replies are logged as timeouts and dropped.
                state = ABC_UNKNOWN;
            }
        }, CONNECTION_TIMEOUT);
    }

    /**
     * Accepts a bot key response only while state is ABC_REQUEST_BOT, cancelling the timer first.
     * For the request in progress it derives a server key from the owner private key and the bot's
     * nonce, then passes both to the recharge flow. Responses with other ids are treated as SIP
     * bot command responses.
     */
    public static void incomingAbcResponsePK(GenericMessage genericMessage) {
        if (state == ABC_REQUEST_BOT) {
            cancelTimer();
            Timber.v("IAP_ incomingAbcResponsePK++ ");
            if (genericMessage.id.equals(SubsBaseProcessor.getRequestInProgress())) {
                Timber.v("IAP_ incomingAbcResponsePK genericMessage == requestInProgress");
                byte[] serverKey = CryptoCore.abcCreateServerKey(Reg.ownerPrivateKey
                        , genericMessage.abcResponcePK.sender.nonceX.toByteArray()
                        , genericMessage.abcResponcePK.sender.nonceY.toByteArray()
                );
                Timber.v("IAP_ incomingAbcResponsePK sent receiveRechargeCommand()");
                SubsCVTBotProcessor.receiveRechargeCommand(genericMessage, serverKey);
            } else {
                Timber.v("IAP_ incomingAbcResponsePK genericMessage != requestInProgress");
                // sipmod bot commands response
                Context applicationContext = CVCoreCryptViserApp.getInstance().getApplicationContext();
                CommandSipManager.receiveSipCommand(genericMessage, applicationContext);
            }
        } else {
            Timber.v("IAP_ incomingAbcResponsePK response timeout");
        }
    }

    /**
     * Returns the part before the first '@', so 'alice@host' gives 'alice'. A login without '@'
     * comes back unchanged, and a null login throws NullPointerException.
     */
    public static String getUser(String login) {
        if (login.contains("@")) {
            return login.substring(0, login.indexOf("@"));
        }
        return login;
    }

    /**
     * Stored under the bare login, so 'alice@host' and 'alice' share one context entry.
     */
    public static void saveAbcContext(final String login, final byte[] abcContext) {
        ABCProtocolPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).saveAbcContext(getUser(login), abcContext);
    }

    /**
     * Returns the context that saveAbcContext stored for the same bare login.
     */
    public static byte[] getAbcState(String login) {
        return ABCProtocolPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).getAbcContext(getUser(login));
    }

    /**
     * Returns the lexicographically smaller login by String.compareTo; for 'bob' and 'alice' it
     * returns 'alice'. The comparison is case-sensitive, so 'Zed' sorts before 'alice', and a null
     * argument throws.
     */
    public static String getSmallLogin(String login1, String login2) {
        ArrayList<String> arraySort = new ArrayList<>();
        arraySort.add(login1);
        arraySort.add(login2);
        Collections.sort(arraySort, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        return arraySort.get(0);
    }

    /**
     * Sends one exchange message with push metadata. When the device has no network, or the XMPP
     * connection is down, the body is queued with addMessageToFailure under the stanza id and the
     * method returns normally; in the second case a reconnect is also started. Callers therefore
     * cannot tell a queued message from a sent one.
     */
    private static void sendAbcMessage(String msgTitle, int type, String id, String body, String login) throws Exception {

        if (!XmppConnectionManager.getInstance().isDeviceNetworkConnected()) {
            XMPPChatManager.getInstance().addMessageToFailure(body, login, id);
            return;
        }

        if (!XmppConnectionManager.getInstance().isConnected()) {
            XMPPChatManager.getInstance().addMessageToFailure(body, login, id);
            XmppConnectionManager.getInstance().setForcedDisconnect(false);
            XmppConnectionManager.getInstance().reconnect(true);
            return;
        }

        EntityBareJid jidTo = XmppUtils.getEntityBareJid(login);
        Message mMessage = new Message();
        mMessage.setBody(body);
        mMessage.setTo(jidTo);
        // The caller's stanza id is used as given, so database rows that recorded it refer to this
        // message.
        mMessage.setStanzaId(id);
        PushCustomizeIQ pushCustomizeIQ = new PushCustomizeIQ(msgTitle, true);
        mMessage.addExtension(pushCustomizeIQ);
        // A delivery receipt is requested for every message, whatever its type.
        DeliveryReceiptRequest drr = new DeliveryReceiptRequest();
        mMessage.addExtension(drr);

        // Rus: Добавления контакта
        // Eng: Added to contact
        if (type == TypePushIQ.sMessageAddContact.toInt()) {
            // The three blocks differ only in loc-key and type. A type that matches none of them
            // gets no PushCustomIQ extensions, only the title extension and the receipt request.
            PushCustomIQ mPushCustomIQ = new PushCustomIQ("crypviser_source", "XMPP");
            mMessage.addExtension(mPushCustomIQ);
            mPushCustomIQ = new PushCustomIQ("aps.alert.loc-key", "push-add-contact");
            mMessage.addExtension(mPushCustomIQ);
            mPushCustomIQ = new PushCustomIQ("aps.alert.title", getUser(Reg.accName));
            mMessage.addExtension(mPushCustomIQ);
            mPushCustomIQ = new PushCustomIQ("type", TypePushIQ.sMessageAddContact.toInt());
            mMessage.addExtension(mPushCustomIQ);
        }

        // Rus: Запрос на создание чата принят
        // Eng: Chat request accepted
        if (type == TypePushIQ.sMessageIncomingChatAccepted.toInt()) {
            PushCustomIQ mPushCustomIQ = new PushCustomIQ("crypviser_source", "XMPP");
            mMessage.addExtension(mPushCustomIQ);
            mPushCustomIQ = new PushCustomIQ("aps.alert.loc-key", "push-chat-accepted");
            mMessage.addExtension(mPushCustomIQ);
            mPushCustomIQ = new PushCustomIQ("aps.alert.title", getUser(Reg.accName));
            mMessage.addExtension(mPushCustomIQ);
            mPushCustomIQ = new PushCustomIQ("type", TypePushIQ.sMessageIncomingChatAccepted.toInt());
            mMessage.addExtension(mPushCustomIQ);
        }

        // Rus: Запрос на создание чата
        // Eng: Request to create a chat
        if (type == TypePushIQ.sMessageIncomingChatHasRequest.toInt()) {
            PushCustomIQ mPushCustomIQ = new PushCustomIQ("crypviser_source", "XMPP");
            mMessage.addExtension(mPushCustomIQ);
            mPushCustomIQ = new PushCustomIQ("aps.alert.loc-key", "push-chat-request");
            mMessage.addExtension(mPushCustomIQ);
            mPushCustomIQ = new PushCustomIQ("aps.alert.title", getUser(Reg.accName));
            mMessage.addExtension(mPushCustomIQ);
            mPushCustomIQ = new PushCustomIQ("type", TypePushIQ.sMessageIncomingChatHasRequest.toInt());
            mMessage.addExtension(mPushCustomIQ);
        }

        // sendStanza can throw if the connection is lost after the check above; each of the three
        // callers catches the exception and either marks the row failed or returns false.
        XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(mMessage);

        DeployGateLogger.getInstance().i("sendAbcMessage : " + mMessage.toXML(""));
    }

    /**
     * Sends the body to the bot without push or receipt extensions, using an explicit from address
     * built from the bare account name and the configured domain. Unlike sendAbcMessage it neither
     * checks connectivity nor queues. Any exception is logged and swallowed, so the bot methods go
     * on to their timeout.
     */
    private static void sendBotCommand(String body, String recipient) {
        try {
            final String sender = getUser(Reg.accName) + "@" + BuildConfig.XMPP_Domain;
            String stanzaId = StanzaIdUtil.newStanzaId();
            EntityBareJid jid = XmppUtils.getEntityBareJid(recipient);
            EntityBareJid myJid = XmppUtils.getEntityBareJid(sender);
            Message message = new Message();
            message.setStanzaId(stanzaId);
            message.setBody(body);
            message.setTo(jid);
            message.setFrom(myJid);

            XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(message);
            DeployGateLogger.getInstance().i("sendBotCommand : " + message.toXML(""));

        } catch (Exception exc) {
            DeployGateLogger.getInstance().e(exc);
        }
    }

    /**
     * Resumes exchanges interrupted part-way, using the checkpoint in each contact row. Incoming
     * rows at RequestGetKey (without an account key) or RequestStart (with one) re-query the
     * account key with ABCStart.Accept. Incoming rows at ConfirmStart rerun abcConfirmPK_user
     * directly. Outgoing rows at ResponceGetKey or ResponceStart re-query with ABCStart.Responce.
     * A decode error in any stored body throws IOException and stops the scan.
     */
    public static void ABCProtocolRestart(final Context context) throws IOException {
        DeployGateLogger.getInstance().i("ABCProtocolRestart ++");
        // Set only when a table is null or empty; the finish broadcast requires both flags.
        boolean listABCRequestsIncomingEmpty = false;
        List<IncomingContact> listIncomingContact = DBIncomingUtils.getAllContacts();
        if (listIncomingContact != null && !listIncomingContact.isEmpty()) {

            for (IncomingContact incomingContact : listIncomingContact) {
                if (Utils.isString(incomingContact.getAbcRestart()) &&
                        incomingContact.getAbcRestart().equals(ABCRestart.RequestGetKey.toString()) &&
                        !Utils.isString(incomingContact.getAccKey())) {
                    DeployGateLogger.getInstance().i("ABCProtocol : restart : incoming : RequestGetKey");
                    GenericMessage message = GenericMessage.ADAPTER.decode(Base64.decode(incomingContact.getBody()));
                    if (message.abcRequestPK != null) {
                        // The checkpoint is rewritten unchanged and the status is set to Wait
                        // before the key lookup is started.
                        DBIncomingUtils.updateAbcRestart(ABCRestart.RequestGetKey.toString(), incomingContact.getCryptViserLogin());
                        DBIncomingUtils.updateAbcStatus(ABCStatus.Wait.toString(), incomingContact.getCryptViserLogin());
                        // Passes null for the key here, whereas the RequestStart branch passes the
                        // key already stored in the row.
                        BlockchainClient.getInstance().abcAccountPublicKey(getUser(incomingContact.getCryptViserLogin()), ABCStart.Accept, message, null);
                    }
                }

                if (Utils.isString(incomingContact.getAbcRestart()) &&
                        incomingContact.getAbcRestart().equals(ABCRestart.RequestStart.toString()) &&
                        Utils.isString(incomingContact.getAccKey())) {
                    DeployGateLogger.getInstance().i("ABCProtocol : restart : incoming : RequestStart");
                    GenericMessage message = GenericMessage.ADAPTER.decode(Base64.decode(incomingContact.getBody()));
                    if (message.abcRequestPK != null) {
                        DBIncomingUtils.updateAbcRestart(ABCRestart.RequestStart.toString(), incomingContact.getCryptViserLogin());
                        DBIncomingUtils.updateAbcStatus(ABCStatus.Wait.toString(), incomingContact.getCryptViserLogin());
                        BlockchainClient.getInstance().abcAccountPublicKey(getUser(incomingContact.getCryptViserLogin()), ABCStart.Accept, message, incomingContact.getAccKey());
                    }
                }

                if (Utils.isString(incomingContact.getAbcRestart()) &&
                        incomingContact.getAbcRestart().equals(ABCRestart.ConfirmStart.toString()) &&
                        Utils.isString(incomingContact.getAccKey()) &&
                        Utils.isString(incomingContact.getBody())) {
                    DeployGateLogger.getInstance().i("ABCProtocol : restart : incoming : ConfirmStart");
                    GenericMessage message = GenericMessage.ADAPTER.decode(Base64.decode(incomingContact.getBody()));
                    if (message.abcConfirmPK != null) {
                        // Runs the confirm step on the calling thread before the scan continues.
                        abcConfirmPK_user(message, incomingContact.getCryptViserLogin());
                    }
                }
            }

        } else {
            listABCRequestsIncomingEmpty = true;
        }

        boolean listABCRequestsOutgoingEmpty = false;
        List<OutgoingContact> listOutgoingContact = DBOutgoingUtils.getAllContacts();
        if (listOutgoingContact != null && !listOutgoingContact.isEmpty()) {
            for (OutgoingContact outgoingContact : listOutgoingContact) {
                if (Utils.isString(outgoingContact.getAbcRestart()) &&
                        outgoingContact.getAbcRestart().equals(ABCRestart.ResponceGetKey.toString()) &&
                        !Utils.isString(outgoingContact.getAccKey()) &&
                        Utils.isString(outgoingContact.getBody())) {
                    DeployGateLogger.getInstance().i("ABCProtocol : restart : outgoing : ResponceGetKey");
                    GenericMessage message = GenericMessage.ADAPTER.decode(Base64.decode(outgoingContact.getBody()));
                    if (message.abcResponcePK != null) {
                        // Same pattern on the outgoing side: the checkpoint is kept, the status is
                        // set to Wait, and the lookup gets null because no key is stored yet.
                        DBOutgoingUtils.updateAbcRestart(ABCRestart.ResponceGetKey.toString(), outgoingContact.getCryptViserLogin());
                        DBOutgoingUtils.updateAbcStatus(ABCStatus.Wait.toString(), outgoingContact.getCryptViserLogin());
                        BlockchainClient.getInstance().abcAccountPublicKey(getUser(outgoingContact.getCryptViserLogin()), ABCStart.Responce, message, null);
                    }
                }
                if (Utils.isString(outgoingContact.getAbcRestart()) &&
                        outgoingContact.getAbcRestart().equals(ABCRestart.ResponceStart.toString()) &&
                        Utils.isString(outgoingContact.getAccKey()) &&
                        Utils.isString(outgoingContact.getBody())) {
                    DeployGateLogger.getInstance().i("ABCProtocol : restart : outgoing : ResponceStart");
                    GenericMessage message = GenericMessage.ADAPTER.decode(Base64.decode(outgoingContact.getBody()));
                    if (message.abcResponcePK != null) {
                        DBOutgoingUtils.updateAbcRestart(ABCRestart.ResponceStart.toString(), outgoingContact.getCryptViserLogin());
                        DBOutgoingUtils.updateAbcStatus(ABCStatus.Wait.toString(), outgoingContact.getCryptViserLogin());
                        BlockchainClient.getInstance().abcAccountPublicKey(getUser(outgoingContact.getCryptViserLogin()), ABCStart.Responce, message, outgoingContact.getAccKey());
                    }
                }
            }
        } else {
            listABCRequestsOutgoingEmpty = true;
        }

        // ACTION_ABC_RESTART_FINISH is broadcast to ABCWakefulReceiver only when both tables are
        // empty or missing. When rows exist, even if none of them matched a checkpoint, this
        // method sends no broadcast.
        if (listABCRequestsIncomingEmpty && listABCRequestsOutgoingEmpty) {
            Intent intent = new Intent(context, ABCWakefulReceiver.class);
            intent.setAction("ACTION_ABC_RESTART_FINISH");
            context.sendBroadcast(intent);
            DeployGateLogger.getInstance().i("ABCProtocol : list requests empty");
        }
    }

    /**
     * The temporary pair lives in ABCProtocolPreference under the bare login; the four helpers and
     * removeTempSession all use the same key.
     */
    private static void saveTempSessionPub(final String login, final byte[] tempSessionPub) {
        ABCProtocolPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).saveTempSessionPub(getUser(login), tempSessionPub);
    }

    private static void saveTempSessionPrv(final String login, final byte[] tempSessionPrv) {
        ABCProtocolPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).saveTempSessionPrv(getUser(login), tempSessionPrv);
    }

    private static byte[] getTempSessionPub(final String login) {
        return ABCProtocolPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).getTempSessionPub(getUser(login));
    }

    private static byte[] getTempSessionPrv(final String login) {
        return ABCProtocolPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).getTempSessionPrv(getUser(login));
    }

    /**
     * Removes the temporary pair for the bare login. abcResponcePk_user and abcConfirmPK_user call
     * it once the context is saved, and the user handlers call it before generating a new pair.
     */
    public static void removeTempSession(final String login) {
        ABCProtocolPreference.getInstance(CVCoreCryptViserApp.getInstance().getApplicationContext()).removeTempSession(getUser(login));
    }

    /**
     * Marks the outgoing row Error and Failure; ABCProtocolRestart does not resume rows at
     * Failure.
     */
    private static void errorSideOutgoing(String login) {
        DBOutgoingUtils.updateAbcStatus(ABCStatus.Error.toString(), login);
        DBOutgoingUtils.updateAbcRestart(ABCRestart.Failure.toString(), login);
    }

    /**
     * Marks the incoming row Error and Failure, which likewise takes it out of
     * ABCProtocolRestart's scan.
     */
    private static void errorSideIncoming(String login) {
        DBIncomingUtils.updateAbcStatus(ABCStatus.Error.toString(), login);
        DBIncomingUtils.updateAbcRestart(ABCRestart.Failure.toString(), login);
    }
}
