/*
 * Wraps one chat message for encrypted exchange over XMPP and for local storage. Outgoing wrappers
 * are built from text or from a stored record. sendMessage then stores the record, serializes the
 * fields into a structMessageProto, encrypts it with the contact's ABC state, wraps the result in
 * a Base64 GenericMessage and sends it as a stanza with push extensions, queuing it as a failure
 * when the device is offline. The incoming constructor runs the reverse path in decryptMessage: it
 * fills the fields, may start a media download through XmppService and saves the record. On both
 * paths, existingMessageInDB decides whether a new record is built or a stored one is edited.
 */
package com.mimero.crypviser.model;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.mimero.crypviser.Utils.CVFileUtils;
import com.mimero.crypviser.Utils.CVPreferenceStore;
import com.mimero.crypviser.Utils.CryptoCore;
import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.Utils.XmppUtils;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.abc.ABCContextUpdater;
import com.mimero.crypviser.cvcore.abc.ABCProtocol;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.delivery.DeliveryState;
import com.mimero.crypviser.cvcore.protobuf.FileInfoAddon;
import com.mimero.crypviser.cvcore.protobuf.GenericMessage;
import com.mimero.crypviser.cvcore.protobuf.csmpMsgEncrProto;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.cvcore.servises.XmppService;
import com.mimero.crypviser.cvcore.xmpp.PushCustomIQ;
import com.mimero.crypviser.cvcore.xmpp.PushCustomizeIQ;
import com.mimero.crypviser.cvcore.xmpp.TypePushIQ;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.cvcore.xmpp.XmppConnectionManager;
import com.mimero.crypviser.database.MessageSaveController;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.Utils.CVConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okio.ByteString;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.util.stringencoder.Base64;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.jxmpp.jid.EntityBareJid;

import timber.log.Timber;

public class MessageWrapper {

    private boolean isMine;
    /**
     * Text placed in the PushCustomizeIQ extension of every sent stanza; callers can replace it
     * through setMessageTextPush before sending.
     */
    private String messageTextPush = "You have a new message";

    private Contact contact;
    private String messageText;
    private String stanzaId;
    private Long sessionId;
    private long timestamp;
    private Message message;
    private String messageID;
    private Long idMessageProto;
    /**
     * Non-null means this wrapper edits or re-reads a stored record. Both the save helpers and
     * encryptMessage branch on it: the stored record is reused, no delivery receipt is requested,
     * and delivery is not moved to Waiting.
     */
    private Message existingMessageInDB;
    private Context context;
    /**
     * Defaults to TEXT so a wrapper built only from text is encoded, saved and given a push key as
     * a plain message.
     */
    private Integer messageType = structMessageProto.typeMessage.TEXT.toInt();
    /**
     * Zero means no self-delete time, and isBombMessage reports false; it is stored as a string by
     * the save helpers and parsed back in the edit constructor.
     */
    private Integer timeDeleteMessage = 0;

    private boolean isSelfDescMessage;
    private int selfDescTime;
    private int messageAttribute;

    private String mediaFileURL;
    /**
     * -1 until a constructor or encryptMessage assigns a DeliveryState value; saveChatMessage
     * stores whatever value is current.
     */
    private int delivery = -1;

    private String mediaFileName;
    private String mediaFilePath;
    private String messageComment;
    private Long intReplyMessageId;
    private Long intReplySessionMsgId;

    private String userNameForward;
    private FileInfoAddon fileInfoAddon;
    private String replyMessageId;
    private boolean isReplyMine;
    /**
     * Empty by default, and the save helpers only copy a non-empty value into the record.
     * decryptMessage fills it from the message type, and startFileDownload reads it to set the
     * media model's encryption flag.
     */
    private String extraInfoJson = "";

    private boolean isCVTRecieved;

    private boolean isMissedVideoCall;

    /**
     * True for IMAGE, IMAGEGIF and VIDEO. For these types the user's text travels and is stored as
     * the comment rather than as the message text, which is why the edit paths pick messageComment
     * for them.
     */
    private boolean isMsgTypeMedia(int msmType) {
        return msmType == structMessageProto.typeMessage.IMAGE.toInt() || msmType == structMessageProto.typeMessage.IMAGEGIF.toInt() || msmType == structMessageProto.typeMessage.VIDEO.toInt();
    }

    /**
     * Encrypts with the ABC state read for the contact's account at the moment of the call. With
     * saveWithMessage true a fresh record is built from the fields; with false only an edit of an
     * existing record is saved.
     */
    public void sendMessage(boolean saveWithMessage) {
        encryptMessage(idMessageProto, messageType, messageText, messageComment, timeDeleteMessage
                , ABCProtocol.getAbcState(contact.getAccount()), saveWithMessage);
    }

    /**
     * *****************************************************************************
     * Outgoing messages
     */
    public MessageWrapper(Message mess, String txt) {

        // Edit constructor: reuses the stored record's ids, type, session and delete time so the
        // peer can match the update to the original message. Integer.parseInt throws on a
        // non-numeric delete time, which the save helpers never write because they store the
        // integer as a string.
        existingMessageInDB = mess;
        contact = DBContactUtils.getContactByAccountName(mess.getCorespondentCrypviserUser());

        messageID = existingMessageInDB.getId();
        idMessageProto = existingMessageInDB.getIdMessageProto();

        messageType = existingMessageInDB.getMediaType();
        timeDeleteMessage = Integer.parseInt(existingMessageInDB.getDeleteTime());

        sessionId = existingMessageInDB.getSessionId();
        // bit 1 marks an update of an already sent message
        messageAttribute = mess.getMessageAttribute() | CVConstants.MSG_ATTRIBUTE_EDIT;

        // The new text replaces the comment for media types and the body for the others, mirroring
        // which field decryptMessage reads on the receiving side.
        if (isMsgTypeMedia(messageType)) {
            messageComment = txt;
        } else {
            messageText = txt;
        }


    }

    /**
     * New outgoing text message with fresh identifiers. The mask clears the sign bit, so
     * idMessageProto is non-negative: most significant bits 0x8000000000000001 become 1. sessionId
     * and timestamp come from two separate clock reads and may differ by a millisecond.
     */
    public MessageWrapper(String msg, Contact contact) {

        this.contact = contact;
        messageText = msg;
        messageID = UUID.randomUUID().toString();
        idMessageProto = UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE;
        sessionId = TimeUtils.getTimeMillis();
        timestamp = TimeUtils.getTimeMillis();
        isMine = true;
    }

    /**
     * Rebuilds a wrapper from a stored record. The stored text is passed through getCryptoMessage
     * keyed by contact id and message id, the same pair setCryptoMessage uses.
     */
    public MessageWrapper(Message mess, boolean isMine) {
        contact = DBContactUtils.getContactByAccountName(mess.getCorespondentCrypviserUser());
        messageText = MessageWrapper.getCryptoMessage(contact.getId(), mess.getId(), mess.getMessageText());

        messageID = mess.getId();
        idMessageProto = mess.getIdMessageProto();
        sessionId = mess.getSessionId();
        timestamp = mess.getTimestamp();
        this.isMine = isMine;
    }

    /**
     * Display-only wrapper from stored values; no ids are set, so it is not meant for sending.
     */
    private MessageWrapper(String text, Contact contact, long time, boolean isMine, int delivery) {

        this.timestamp = time;
        this.contact = contact;
        this.isMine = isMine;
        messageText = text;
        this.delivery = delivery;

    }

    /**
     * Outgoing wrapper that reuses the proto id, session id and timestamp of an existing message.
     * messageID stays null here unless setMessageID is called before sending, and it becomes the
     * stanza id.
     */
    public MessageWrapper(String msg, Message mess, Contact contact, String comment) {
        this.contact = contact;
        messageText = msg;
        idMessageProto = mess.getIdMessageProto();
        sessionId = mess.getSessionId();
        timestamp = mess.getTimestamp();
        isMine = true;
        messageComment = comment;

    }

    /**
     * Like the Contact variant, but it looks the contact up by account name and keeps the record
     * in message.
     */
    private MessageWrapper(String text, Message mess, String from, long time, boolean isMine, int delivery) {

        this.timestamp = time;
        this.message = mess;
        contact = DBContactUtils.getContactByAccountName(from);
        this.isMine = isMine;
        messageText = text;
        this.delivery = delivery;
    }

    /**
     * ***************************************************************************
     * Incoming messages from XMPP
     */
    public MessageWrapper(String msg, Contact contact, long time, Context context, String stanzaId, Message mess) {
        // Incoming constructor: the stanza id is kept for the saved record, while messageID is a
        // new local UUID. If mess is the stored original of an edit, decryptMessage updates that
        // record instead of creating one. Decryption and saving happen here, so the wrapper is
        // complete on return.
        existingMessageInDB = mess;

        this.contact = contact;
        this.context = context;
        this.stanzaId = stanzaId;

        messageID = UUID.randomUUID().toString();
        timestamp = time;
        isMine = false;

        delivery = DeliveryState.NewMessage.toInt();
        decryptMessage(msg, ABCProtocol.getAbcState(contact.getAccount()));
    }


    public MessageWrapper(Message mess) {
        // Copies the media file value into both name and path because the record keeps a single
        // media file field.
        this(mess.getMessageText(), mess, mess.getCorespondentCrypviserUser(), mess.getTimestamp(), mess.isMine(), mess.getDelivery());
        mediaFileName = mess.getMessageMediaFile();
        mediaFilePath = mess.getMessageMediaFile();
        messageType = mess.getMediaType();
    }

    public MessageWrapper(Message mess, Contact contact) {

        // Unlike the constructor above, this one takes the contact as given instead of looking it
        // up, and it also carries the reply id and the missed-call flag.
        this(mess.getMessageText(), contact, mess.getTimestamp(), mess.isMine(), mess.getDelivery());
        message = mess;
        mediaFileName = mess.getMessageMediaFile();
        mediaFilePath = mess.getMessageMediaFile();
        messageType = mess.getMediaType();
        intReplyMessageId = mess.getMessageReplyId();
        isMissedVideoCall=mess.isMissedVideoCall();
    }

    /**
     * Any decode or crypto exception is logged and swallowed, leaving the wrapper partly filled
     * and nothing saved.
     */
    private void decryptMessage(String mess, byte[] abcContext) {
        try {
            // A missing body stops here before Base64 decoding is attempted.
            if (!Utils.isString(mess)) {
                Timber.e("decryptMessage : get encryptMessage null");
                return;
            }

            GenericMessage genericMessage = GenericMessage.ADAPTER.decode(Base64.decode(mess));
            // The abcContext argument only gates the branch; abcMsgDecrypt receives a state read
            // again for the contact's account.
            if (abcContext != null) {
                ABCMessage retABCMessage = ABCContextUpdater.getInstance().abcMsgDecrypt(contact.getAccount(), System.currentTimeMillis(), ABCProtocol.getAbcState(contact.getAccount()),
                        genericMessage.encrProto.cipherTextProto.toByteArray(), genericMessage.encrProto.lsb16KeyIndexProto, genericMessage.encrProto.cipherTextLen);

                // A null result drops the stored ABC protocol for this account through
                // XMPPChatManager and saves nothing.
                if (retABCMessage == null) {
                    Timber.e("ABCProtocol : decryptMessage : ret null");
                    XMPPChatManager.getInstance().removeABCProto(contact.getAccount());
                } else {
                    if (retABCMessage.getCipherText() == null) {
                        Timber.e("ABCProtocol : decryptMessage : CipherText null");
                        return;
                    }

                    structMessageProto messageProto = structMessageProto.ADAPTER.decode(retABCMessage.getCipherText());

                    boolean isExternalLink = false;
                    // A body that contains the XMPP host is treated as a link to an uploaded file.
                    // The body then becomes mediaFileURL, and the visible text is taken from the
                    // comment.
                    if (messageProto.messageText != null) {
                        isExternalLink = messageProto.messageText.contains(BuildConfig.XMPP_Host) ? true : false;
                    }

                    boolean isMedia = messageProto.type != null ? isMsgTypeMedia(messageProto.type) : false;

                    idMessageProto = messageProto.idMessageProto;
                    messageText = isExternalLink || isMedia ? messageProto.comment : messageProto.messageText;
                    messageType = messageProto.type == null ? structMessageProto.typeMessage.TEXT.toInt() : messageProto.type;
                    // Converting through a string makes a value beyond int range throw
                    // NumberFormatException; the outer catch logs it, and the message is not
                    // saved.
                    messageAttribute = messageProto.msgAttribute != null ? Integer.parseInt(String.valueOf(messageProto.msgAttribute)) : 0;
                    setExtraInfoJson(Utils.getEncryptionExtraInfo(messageType));

                    // SERVICE messages stop after the fields are decoded: no download is started
                    // and no record is saved.
                    if (!messageType.equals(structMessageProto.typeMessage.SERVICE.toInt())) {

                        mediaFileURL = isExternalLink ? messageProto.messageText : null;
                        // The local file name is generated and never taken from the sender, so the
                        // stored path depends only on the type folder and, for data files, the
                        // sender's extension.
                        mediaFileName = CVFileUtils.getUniqueFileName();
                        messageComment = messageProto.comment;
                        timeDeleteMessage = messageProto.timeDeleteMessage;
                        intReplyMessageId = messageProto.intReplyMsgId;
                        intReplySessionMsgId = messageProto.intReplySessionMsgId;
                        userNameForward = messageProto.userNameForward;
                        sessionId = messageProto.sessionID;
                        fileInfoAddon = messageProto.fileInfo;

                        Timber.i("reply_msg : get : replyMessageId " + messageProto.replyMsgId);
                        Timber.i("reply_msg : get : intReplyMessageId " + intReplyMessageId);
                        Timber.i("reply_msg : get : intReplySessionMsgId " + intReplySessionMsgId);
                        Timber.i("reply_msg : get : ownerMsgId " + messageProto.ownerMsgId);

                        // Must run before saving, because it sets mediaFilePath, which
                        // saveChatMessage writes into the new record. The context returned by
                        // decryption is handed on for decrypting the file.
                        startFileDownload(context, retABCMessage.getAbcContext());

                        if (existingMessageInDB != null) {
                            // An edit keeps the original record's timestamp instead of the arrival
                            // time passed to the constructor.
                            timestamp = existingMessageInDB.getTimestamp();
                        }

                        // an update for a message that is not stored locally is ignored
                        if (((messageAttribute & CVConstants.MSG_ATTRIBUTE_EDIT) == CVConstants.MSG_ATTRIBUTE_EDIT) && existingMessageInDB == null) {
                            return;
                        }
                        saveChatMessage(timestamp);
                    }
                }

            } else {
                Timber.e("ABCProtocol : decryptMessage : abcContext null");
            }
        } catch (Exception ex) {
            Timber.e(ex);
        }
    }

    /**
     * The record is saved before encryption and sending. delivery is only changed afterwards in
     * this method and is not saved again here.
     */
    private void encryptMessage(Long idMessageProto, Integer typeMessage, String messageText, String messageComment, Integer
            timeDeleteMessage, byte[] abcContext, boolean saveWithMessage) {
        Timber.e("encryptMessage");
        if (saveWithMessage) {
            // Builds or refreshes the record without saving it; saveMessage below persists it.
            message = getChatMessage(timestamp);
        } else {
            // Only an attribute with bit 1 set and an existing record takes this branch. Otherwise
            // message keeps whatever value it already held.
            if ((messageAttribute & CVConstants.MSG_ATTRIBUTE_EDIT) == CVConstants.MSG_ATTRIBUTE_EDIT && existingMessageInDB != null) {
                existingMessageInDB.setMessageAttribute(messageAttribute);
                if (isMsgTypeMedia(existingMessageInDB.getMediaType())) {
                    existingMessageInDB.setMessageText(messageComment);
                } else {
                    existingMessageInDB.setMessageText(messageText);
                }
                message = existingMessageInDB;
            }
        }

        MessageSaveController.getInstance().saveMessage(message);

        // The owner flag is true only when the reply is marked as mine and both reply ids are set.
        boolean ownerMessage = isReplyMine && intReplyMessageId != null && intReplySessionMsgId != null ? true : false;

        structMessageProto structMess = new structMessageProto.Builder()
                .idMessageProto(idMessageProto)
                .type(typeMessage)
                .messageText(messageText)
                .comment(messageComment)
                .timeDeleteMessage(timeDeleteMessage)
                .nextIdMessage(null)
                .replyMsgId(replyMessageId)
                .intIdMessage(intReplyMessageId)
                .intReplySessionMsgId(intReplySessionMsgId)
                .fileInfo(fileInfoAddon)
                .sessionID(sessionId)
                .messageAttribute((long) messageAttribute)
                .ownerMsgId(ownerMessage)
                .build();

        Timber.i("reply_msg : set : replyMessageId " + replyMessageId);
        Timber.i("reply_msg : set : intIdMessage " + intReplyMessageId);
        Timber.i("reply_msg : set : intReplySessionMsgId " + intReplySessionMsgId);
        Timber.i("reply_msg : set : ownerMsgId " + ownerMessage);

        // The proto and the record are already prepared, but with no ABC state nothing is
        // encrypted or sent, and no failure entry is queued.
        if (abcContext == null) {
            Timber.e("ABCProtocol : encryptMessage : abcContext null");
            return;
        }
        ABCMessage retABCMessage = ABCContextUpdater.getInstance().abcMessageEncrypt(contact.getAccount(),
                System.currentTimeMillis(), abcContext,
                structMessageProto.ADAPTER.encode(structMess)
        );

        if (retABCMessage == null) {
            Timber.e("ABCProtocol : encryptMessage : ret null");
            return;
        }

        // Envelope layout shared with encryptFile and read back by decryptMessage and decryptFile:
        // key index, ciphertext and its length inside a versioned GenericMessage. Here it is
        // Base64-encoded because it becomes the stanza body.
        csmpMsgEncrProto encrProto = new csmpMsgEncrProto.Builder()
                .lsb16KeyIndexProto(retABCMessage.getLsb16KeyIndex())
                .cipherTextProto(ByteString.of(retABCMessage.getCipherText()))
                .cipherTextLen(retABCMessage.getCipherTextLen())
                .build();
        GenericMessage genericMessage = new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BLOCK_CHAIN_PROTOCOL.toInt())
                .encrProto(encrProto)
                .build();
        String strMes = Base64.encodeToString(GenericMessage.ADAPTER.encode(genericMessage));

        // When offline, the encoded body is handed to addMessageToFailure with the message id and
        // delivery becomes NoInternet; the same happens when sending throws below.
        if (XmppConnectionManager.getInstance().isDeviceNetworkConnected()) {
            try {
                EntityBareJid jid = XmppUtils.getEntityBareJid(contact.getAccount());
                org.jivesoftware.smack.packet.Message xmppMessage = new org.jivesoftware.smack.packet.Message();
                xmppMessage.setBody(strMes);
                xmppMessage.setTo(jid);
                // The local message id doubles as the stanza id, so receipts and the failure queue
                // refer to the same id.
                xmppMessage.setStanzaId(messageID);

                // Only a new message asks for a delivery receipt. An edit sends the push extension
                // with its flag set to false.
                if (existingMessageInDB == null) {
                    xmppMessage.addExtension(new DeliveryReceiptRequest());
                    xmppMessage.addExtension(new PushCustomizeIQ(messageTextPush, true));
                } else {
                    xmppMessage.addExtension(new PushCustomizeIQ(messageTextPush, false));
                }

                String locKey = "push-incoming-message";
                int type = TypePushIQ.sMessageIncomIcomingMessage.toInt();

                // Maps the numeric message type to a push localization key and push type.
                // typeMessage values 0, 1 and 11, and any value without a case, keep the default
                // incoming-message key.
                switch (typeMessage) {

                    case 0:
                    case 1:
                    case 11:
                        locKey = "push-incoming-message";
                        type = TypePushIQ.sMessageIncomIcomingMessage.toInt();
                        break;
                    case 3:
                    case 4:
                    case 10:
                        locKey = "push-incoming-media";
                        type = TypePushIQ.sMessageIncomIncomingVideo.toInt();
                        break;
                    case 5:
                        locKey = "push-incoming-voice";
                        type = TypePushIQ.sMessageIncomIncomingAudio.toInt();
                        break;

                    case 12:
                        locKey = "push-incoming-files";
                        type = TypePushIQ.sMessageIncomIncomingFile.toInt();
                        break;
                }

                xmppMessage.addExtension(new PushCustomIQ("crypviser_source", "XMPP"));
                xmppMessage.addExtension(new PushCustomIQ("aps.alert.loc-key", locKey));
                // The alert title is the current user's name read through ABCProtocol, not the
                // contact's name.
                xmppMessage.addExtension(new PushCustomIQ("aps.alert.title", ABCProtocol.getUser(Reg.accName)));
                xmppMessage.addExtension(new PushCustomIQ("type", type));

                Timber.d("strMessage = " + xmppMessage.getBody());
                Timber.d("strMessage = " + xmppMessage.toXML(""));

                XmppConnectionManager.getInstance().getmXmppConnection().sendStanza(xmppMessage);

                // An edit keeps the delivery state it already had; only a new message waits for
                // its receipt.
                if (existingMessageInDB == null) {
                    delivery = DeliveryState.Waiting.toInt();
                }
            } catch (InterruptedException | SmackException.NotConnectedException e) {
                delivery = DeliveryState.NoInternet.toInt();
                Timber.e(e);
                XMPPChatManager.getInstance().addMessageToFailure(strMes, contact.getAccount(), messageID);

            }
        } else {
            Timber.e("Internet error");
            delivery = DeliveryState.NoInternet.toInt();
            XMPPChatManager.getInstance().addMessageToFailure(strMes, contact.getAccount(), messageID);
        }
    }

    /**
     * Reverses encryptFile on raw bytes, without Base64. Like decryptMessage, it uses the argument
     * only as a null check and decrypts with the state read for accountName. It returns null on a
     * null context, a failed decryption, a null plaintext or a decode error.
     */
    public static byte[] decryptFile(byte[] abcContext, byte[] content, String accountName) {
        byte[] cipherText = null;
        try {
            GenericMessage genericMessage = GenericMessage.ADAPTER.decode(content);
            if (abcContext != null) {

                ABCMessage retABCMessage = ABCContextUpdater.getInstance().abcMsgDecrypt(accountName, System.currentTimeMillis(), ABCProtocol.getAbcState(accountName),
                        genericMessage.encrProto.cipherTextProto.toByteArray(), genericMessage.encrProto.lsb16KeyIndexProto, genericMessage.encrProto.cipherTextLen);
                if (retABCMessage == null) {
                    Timber.e("ABCProtocol : decryptFile : ret null");
                    return null;
                } else {
                    cipherText = retABCMessage.getCipherText();
                }

            } else {
                Timber.i("ABCProtocol : decryptFile : abcContext null");
            }

            if (cipherText == null) {
                Timber.e("ABCProtocol : decryptFile : dec null");
                return null;
            }
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
        return cipherText;
    }

    /**
     * Encrypts file bytes with the account's current ABC state and saves the advanced context
     * straight away, so the next encryption starts from the updated state. It returns the encoded
     * GenericMessage bytes, or null when no state exists or encryption fails.
     */
    public static byte[] encryptFile(String accountName, byte[] content) {
        byte[] abcContext = ABCProtocol.getAbcState(accountName);
        if (abcContext == null) {
            Timber.e("ABCProtocol : encryptFile : abcContext null");
            return null;
        }

        ABCMessage retABCMessage = CryptoCore.abcMessageEncrypt(abcContext, content);

        if (retABCMessage == null) {
            Timber.e("ABCProtocol : encryptFile : ret null");
            return null;
        }

        ABCProtocol.saveAbcContext(accountName, retABCMessage.getAbcContext());

        csmpMsgEncrProto encrProto = new csmpMsgEncrProto.Builder()
                .lsb16KeyIndexProto(retABCMessage.getLsb16KeyIndex())
                .cipherTextProto(ByteString.of(retABCMessage.getCipherText()))
                .cipherTextLen(retABCMessage.getCipherTextLen())
                .build();

        GenericMessage genericMessage = new GenericMessage.Builder()
                .versionProto(GenericMessage.Version.BLOCK_CHAIN_PROTOCOL.toInt())
                .encrProto(encrProto)
                .build();
        return GenericMessage.ADAPTER.encode(genericMessage);
    }

    public String getText() {
        return messageText;
    }

    public void setMessageTextPush(String messageTextPush) {
        this.messageTextPush = messageTextPush;
    }

    public void setSelfDescMessage(boolean selfDescMessage) {
        isSelfDescMessage = selfDescMessage;
    }

    public boolean isSelfDescMessage() {
        return isSelfDescMessage;
    }

    public void setSelfDescTime(int selfDescTime) {
        this.selfDescTime = selfDescTime;
    }

    public int getSelfDescTime() {
        return selfDescTime;
    }

    public void setMediaFileURL(String mediaFileURL) {
        this.mediaFileURL = mediaFileURL;
    }

    public String getMediaFileURL() {
        return mediaFileURL;
    }

    public void setTimeDeleteMessage(Integer timeDeleteMessage) {
        this.timeDeleteMessage = timeDeleteMessage;
    }

    public Integer getTimeDeleteMessage() {
        return timeDeleteMessage;
    }

    public Integer getMessageType() {
        return messageType;
    }

    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaFilePath(String mediaFilePath) {
        this.mediaFilePath = mediaFilePath;
    }

    public void setMessageType(Integer messageType) {
        this.messageType = messageType;
    }

    public void setIntReplyMessageId(Long intReplyMessageId, Long intReplySessionMsgId) {
        this.intReplyMessageId = intReplyMessageId;
        this.intReplySessionMsgId = intReplySessionMsgId;
    }

    public String getMediaFileName() {
        return mediaFileName;
    }

    public Message getMessage() {
        return message;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public Contact getContact() {
        return contact;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isMyMessage() {
        return isMine;
    }

    public void setMyMessage(boolean myMessage) {
        isMine = myMessage;
    }

    /**
     * Null-safe type check, used by startFileDownload to skip TEXT and LOCATION messages.
     */
    public boolean isMessageType(Integer type) {
        return getMessageType() != null && getMessageType().equals(type);
    }

    /**
     * Auto-unboxes timeDeleteMessage, so a null value, which decryptMessage can copy from a proto
     * lacking the field, throws here.
     */
    public boolean isBombMessage() {
        return timeDeleteMessage > 0;
    }

    public boolean isCVTRecieved() {
        return isCVTRecieved;
    }

    public void setCVTRecieved(boolean CVTRecieved) {
        isCVTRecieved = CVTRecieved;
    }

    public void setMessageComment(String messageComment) {
        this.messageComment = messageComment;
    }

    public String getMessageComment() {
        return messageComment;
    }

    /**
     * Saves the record without sending, using the given time as its send or receive time.
     */
    public void offlineSave(long sendGetTime) {
        saveChatMessage(sendGetTime);
    }

    public Long getIntReplyMessageId() {
        return intReplyMessageId;
    }

    public String getUserNameForward() {
        return userNameForward;
    }

    public Long getIdMessageProto() {
        return idMessageProto;
    }

    /**
     * Builds the file metadata that encryptMessage puts in the proto. saveChatMessage strips dots
     * from its name and extension, and startFileDownload appends the extension for data files.
     */
    public void setMetaData(String fileName, String fileExtension, Integer duration, Integer fileSize) {
        fileInfoAddon = new FileInfoAddon.Builder()
                .fileName(fileName)
                .extensionFile(fileExtension)
                .duration(duration)
                .fileSize(fileSize)
                .build();
    }

    public void setReplyMine(boolean replyMine) {
        isReplyMine = replyMine;
    }

    /**
     * An empty account name returns without saving. For a new record every field is copied, and a
     * record is created. For a stored one, messageID is aligned to the stored id and only the text
     * and attribute are refreshed, so an edit changes nothing else.
     */
    private void saveChatMessage(long sendGetTime) {
        if (!Utils.isString(contact.getAccount())) {
            return;
        }

        Message messageLoc;
        if (existingMessageInDB == null) {
            message = new Message();
            message.setId(messageID);
            message.setIdMessageProto(idMessageProto);
            message.setStanzaId(stanzaId);
            message.setSessionId(sessionId);
            message.setTimestamp(timestamp);
            message.setMine(isMine);
            message.setCVTRecieved(isCVTRecieved);

            message.setCorespondentCrypviserUser(contact.getAccount());
            message.setCorespondentId(contact.getId());
            message.setSendGetTime(sendGetTime);
            message.setDelivery(delivery);

            message.setSelfDescMessage(isSelfDescMessage);
            message.setSelfDescTime(selfDescTime);

            message.setMessageMediaFile(mediaFilePath);
            message.setFileUrl(mediaFileURL);
            message.setDeleteTime("" + timeDeleteMessage);

            message.setMessageReplyId(intReplyMessageId);
            message.setMessageReplySessionId(intReplySessionMsgId);
            message.setUserNameForward(userNameForward);

            // Empty extra info is not written, so the record keeps its own default in that case.
            if (!TextUtils.isEmpty(getExtraInfoJson())) {
                message.setMessageExtraInfo(getExtraInfoJson());
            }

            if (fileInfoAddon != null) {
                String fileName = CVFileUtils.getFileNameWithoutDots(fileInfoAddon.fileName);
                String fileExtension = CVFileUtils.getFileExtensionWithoutDots(fileInfoAddon.extensionFile);
                message.setFileName(fileName);
                message.setFileExtension(fileExtension);

                if (fileInfoAddon.duration != null) {
                    message.setVideoDuration(fileInfoAddon.duration);
                }

                if (fileInfoAddon.fileSize != null) {
                    message.setFileSize(fileInfoAddon.fileSize);
                }
            }

            message.setMediaType(messageType);
            messageLoc = message;
        } else {
            messageLoc = existingMessageInDB;
            messageID = messageLoc.getId();
        }

        messageLoc.setMessageText(messageText);
        messageLoc.setMessageAttribute(messageAttribute);
        MessageSaveController.getInstance().saveMessage(messageLoc);
    }

    /**
     * Same record building as saveChatMessage but without saving, so encryptMessage can save it
     * itself. It returns null when the account name is empty, and a new record is also kept in
     * message.
     */
    private Message getChatMessage(long sendGetTime) {
        if (!Utils.isString(contact.getAccount())) {
            return null;
        }

        Message messageLoc;
        if (existingMessageInDB == null) {
            message = new Message();
            message.setId(messageID);
            message.setIdMessageProto(idMessageProto);
            message.setStanzaId(stanzaId);
            message.setSessionId(sessionId);
            message.setTimestamp(timestamp);
            message.setMine(isMine);
            message.setCVTRecieved(isCVTRecieved);

            message.setCorespondentCrypviserUser(contact.getAccount());
            message.setCorespondentId(contact.getId());
            message.setSendGetTime(sendGetTime);
            message.setDelivery(delivery);

            message.setSelfDescMessage(isSelfDescMessage);
            message.setSelfDescTime(selfDescTime);

            message.setMessageMediaFile(mediaFilePath);
            message.setFileUrl(mediaFileURL);
            message.setDeleteTime("" + timeDeleteMessage);

            message.setMessageReplyId(intReplyMessageId);
            message.setMessageReplySessionId(intReplySessionMsgId);
            message.setUserNameForward(userNameForward);

            if (!TextUtils.isEmpty(getExtraInfoJson())) {
                message.setMessageExtraInfo(getExtraInfoJson());
            }

            if (fileInfoAddon != null) {
                String fileName = CVFileUtils.getFileNameWithoutDots(fileInfoAddon.fileName);
                String fileExtension = CVFileUtils.getFileExtensionWithoutDots(fileInfoAddon.extensionFile);
                message.setFileName(fileName);
                message.setFileExtension(fileExtension);

                if (fileInfoAddon.duration != null) {
                    message.setVideoDuration(fileInfoAddon.duration);
                }

                if (fileInfoAddon.fileSize != null) {
                    message.setFileSize(fileInfoAddon.fileSize);
                }
            }

            message.setMediaType(messageType);
            messageLoc = message;
        } else {
            messageLoc = existingMessageInDB;
            messageID = messageLoc.getId();
        }

        messageLoc.setMessageText(messageText);
        messageLoc.setMessageAttribute(messageAttribute);

        return messageLoc;
    }

    private String getExtraInfoJson() {
        return extraInfoJson;
    }

    public void setExtraInfoJson(String extraInfoJson) {
        this.extraInfoJson = extraInfoJson;
    }

    public void setMissedCallType(boolean isMissedVideoCall) {
        this.isMissedVideoCall = isMissedVideoCall;
    }

    public boolean isMissedVideoCall(){
        return isMissedVideoCall;
    }

    public void saveMissedCall() {
        saveChatMessage(timestamp);
    }

    /**
     * Works out the local path for an incoming attachment and, if network rules allow, asks
     * XmppService to download it. Any exception, such as missing fileInfoAddon for a data file, is
     * logged and the download skipped, while decryptMessage still saves the record.
     */
    private void startFileDownload(Context context, byte[] abcContext) {
        try {
            if (isMessageType(structMessageProto.typeMessage.TEXT.toInt()) || isMessageType(structMessageProto.typeMessage.LOCATION.toInt())) {
                return;
            }

            // Returns unless a file name or a URL is set; decryptMessage always sets a generated
            // name, so the check matters for other callers.
            if (!(Utils.isString(mediaFileName) || Utils.isString(mediaFileURL))) {
                return;
            }


            String mediaPath = CVFileUtils.getNewFile2(context, mediaFileName, messageType);

            // The sender's extension is appended, with a dot added when it has none: "pdf" gives
            // path + ".pdf". The result is rejected if canonicalising it moves its parent away
            // from the folder of the plain path.
            if (isMessageType(structMessageProto.typeMessage.DATAFILE.toInt())) {
                if (fileInfoAddon.extensionFile.contains(".")) {
                    mediaPath = mediaPath + fileInfoAddon.extensionFile;
                } else {
                    mediaPath = mediaPath + "." + fileInfoAddon.extensionFile;
                }
                if (!isInSameFolder(CVFileUtils.getNewFile2(context, mediaFileName, messageType), mediaPath)) {
                    Timber.e("startFileDownload : invalid file extension");
                    return;
                }
            }

            // The path is set even when the download is deferred, so the saved record still points
            // at the expected file location.
            setMediaFilePath(mediaPath);
            boolean downloadNow = true;
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connManager != null) {
                boolean isMobile = false;
                boolean isWifi = false;
                if (connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                    isMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                }
                if (connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                    isWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
                }
                Timber.d("isMobileData: " + isMobile + ", isWifi: " + isWifi);
                // Mobile data is checked first: there the file downloads unless manual_download is
                // true, whose default of false means download. On Wi-Fi only, it downloads only if
                // the type's Wi-Fi preference is true, with a default of false. With neither
                // network connected it downloads.
                if (getMessageType().equals(structMessageProto.typeMessage.IMAGE.toInt()) || getMessageType().equals(structMessageProto.typeMessage.IMAGEGIF.toInt())) {
                    downloadNow = true == isMobile
                            ? !CVPreferenceStore.getInstance(context).getBoolPref("manual_download", false)
                            : (true == isWifi)
                            ? CVPreferenceStore.getInstance(context).getBoolPref("wifi_image", false)
                            : true;
                } else if (getMessageType().equals(structMessageProto.typeMessage.VIDEO.toInt())) {
                    downloadNow = true == isMobile
                            ? !CVPreferenceStore.getInstance(context).getBoolPref("manual_download", false)
                            : (true == isWifi)
                            ? CVPreferenceStore.getInstance(context).getBoolPref("wifi_video", false)
                            : true;

                } else if (getMessageType().equals(structMessageProto.typeMessage.DATAFILE.toInt())) {
                    downloadNow = true == isMobile
                            ? !CVPreferenceStore.getInstance(context).getBoolPref("manual_download", false)
                            : (true == isWifi)
                            ? CVPreferenceStore.getInstance(context).getBoolPref("wifi_doc", false)
                            : true;
                }

                Timber.d("downloadNow: " + downloadNow + ", MessageType: " + getMessageType() + ", path: " + mediaPath);

                // Types with no rule above, such as voice, keep downloadNow true. When connManager
                // is null, nothing is downloaded.
                if (downloadNow) {
                    MediaModel mediaModel = new MediaModel();
                    mediaModel.setMessageID(messageID);
                    mediaModel.setCorrespondentId(contact.getId());
                    mediaModel.setMediaPath(mediaPath);
                    mediaModel.setFileDownloadUrl(mediaFileURL);
                    mediaModel.setFileDownloadAction(contact.getCryptViserFullName() + "_download");
                    mediaModel.setAbcContext(abcContext);
                    mediaModel.setBuggyEncryption(Utils.isBuggyEncryption(getExtraInfoJson()));

                    ArrayList<MediaModel> fileDownloadsList = new ArrayList<MediaModel>();
                    fileDownloadsList.add(mediaModel);

                    // The download list is passed as a serializable ArrayList extra under
                    // file_path_LIST, together with the ABC context needed to decrypt the file.
                    Intent intent = new Intent(context, XmppService.class);
                    intent.setAction("com.mimero.crypviser.cvcore.servises.XmppService.downloadfile");
                    intent.putExtra("file_path_LIST", fileDownloadsList);
                    context.startService(intent);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Compares canonical parent directories, so "." and ".." segments are resolved first. Two
     * paths without a parent count as the same folder. getCanonicalFile may throw IOException,
     * which startFileDownload catches.
     */
    private static boolean isInSameFolder(String basePath, String path) throws IOException {
        File baseParent = new File(basePath).getCanonicalFile().getParentFile();
        File parent = new File(path).getCanonicalFile().getParentFile();
        return baseParent == null ? parent == null : baseParent.equals(parent);
    }

    /**
     * ***************************************************************************
     * Encryption / decryption functions
     */

    private String setCryptoMessage(String messageText) {
        // Encrypts local text keyed by this wrapper's contact id and message id; it needs
        // messageID to be set already.
        return crypto.encMsg(contact.getId(), messageID, Reg.saltForHash, Reg.pass, messageText);
    }

    /**
     * Static form for callers that have only the ids. getCryptoMessage must get the same contact
     * id and message id to read the text back.
     */
    public static String setCryptoMessage(String contactId, String messageID, String messageText) {
        return crypto.encMsg(contactId, messageID, Reg.saltForHash, Reg.pass, messageText);
    }

    public static String getCryptoMessage(String contactId, String messageID, String messageText) {
        return crypto.decMsg(contactId, messageID, Reg.saltForHash, Reg.pass, messageText);
    }

    /**
     * Saves a record for this wrapper using its own timestamp, the same as saveMissedCall.
     */
    public void saveScreenShotMessage() {
        saveChatMessage(timestamp);
    }
}
