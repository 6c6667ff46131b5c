/*
 * Serializes message saving and delivery-status handling onto one background thread. saveMessage
 * and saveMessageStatus enqueue typed items, and run takes them in arrival order and dispatches on
 * the type. A save writes or edits the row, updates the contact's last message and posts an
 * EventBus event with replaced text. Web-URL messages then start a preview fetch, whose callback
 * stores metadata and posts an update.
 */
package com.mimero.crypviser.database;

import com.mimero.crypviser.Utils.TimeUtils;
import com.mimero.crypviser.Utils.WebUrlPreview;
import com.mimero.crypviser.cvcore.BuildConfig;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.cvcore.xmpp.XMPPChatManager;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.Utils.CVConstants;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class MessageSaveController extends Thread implements WebUrlPreview.WebUrlPreviewListener
{
    private static final String TAG = MessageSaveController.class.getSimpleName();
    /**
     * Set once by the synchronized getInstance, so concurrent first calls cannot start two worker
     * threads.
     */
    private static MessageSaveController instance = null;
    private BlockingQueue<Item> messageBlockingQueue = new LinkedBlockingQueue<>();

    private Item createNode(Object data, Item.Type type)
    {
        return new Item(data, type);
    }

    public static synchronized MessageSaveController getInstance()
    {
        if (instance == null)
        {
            instance = new MessageSaveController();
        }
        return instance;
    }

    private MessageSaveController()
    {
        setName(TAG);
        // Because the thread starts here, the first getInstance call also starts consuming the
        // queue.
        start();
    }

    @Override
    public void run()
    {
        // The loop never exits. Any exception, including an interrupt during take, is logged and
        // the next item is taken.
        while(true)
        {
            try
            {
                Item item = messageBlockingQueue.take();
                Item.Type type = item.itemType;
                switch(type)
                {
                    case eMessageSave:
                        addMessageToDB((Message) item.data);
                        break;
                    case eMessageStatus:
                        updateMessageStatus((org.jivesoftware.smack.packet.Message) item.data);
                        break;
                    default:
                        Timber.e("Unknown item type : " + type);
                        break;
                }
            }
            catch (Exception e)
            {
                Timber.e(e);
            }
        }
    }

    private void updateMessageStatus(org.jivesoftware.smack.packet.Message message)
    {
        // Example: a sender "u1@host/res" gives index 2 and userName "u1", which is sent on as
        // "u1@" plus the configured XMPP domain. A sender without "@" makes substring throw, and
        // run logs that.
        String fullName = message.getFrom().asUnescapedString();
        int index = fullName.indexOf("@");
        String userName = fullName.substring(0, index);
        String mcNodeName = userName + "@" + BuildConfig.XMPP_Domain;
        XMPPChatManager.getInstance().deliveryReport(message, mcNodeName);
    }

    /**
     * Сохраняет в базу сообщение.
     * @param message сообщение, которое нужно сохранить
     */
    private void addMessageToDB(Message message)
    {
        DBMessageUtils.MessageInsertEvent messageInsertEvent;
        try
        {
            if (message != null && message.getMessageReplyId() != null)
            {
                // The replied-to message is attached before writing, so both the stored row and
                // the posted event carry it.
                message.setOriginalMessage(DBMessageUtils.getMessageWithRowId(message.getCorespondentId(), message.getMessageReplyId()));
            }
            // the lowest attribute bit marks an edited message
            if ((message.getMessageAttribute() & CVConstants.MSG_ATTRIBUTE_EDIT) == CVConstants.MSG_ATTRIBUTE_EDIT)
            {
                // If the edit updates no row, control falls through to the last-message update and
                // an insert event.
                if (DBMessageUtils.updateEditMessage(message) > 0)
                {
                    DBMessageUtils.MessageUpdateEvent messageUpdateEvent = new DBMessageUtils.MessageUpdateEvent(message);

                    // Subscribers get the text returned by MessageWrapper.getCryptoMessage, while
                    // the row keeps the text as written.
                    String decryptText = MessageWrapper.getCryptoMessage(message.getCorespondentId(), message.getId(), message.getMessageText());
                    messageUpdateEvent.message.setMessageText(decryptText);
                    EventBus.getDefault().post(messageUpdateEvent);
                    return;
                }
            }
            else
            {
                // The id returned by addMessage is kept as the row id, which is the key that reply
                // lookups use.
                message.setRowId(DBMessageUtils.addMessage(message));
            }

            DBContactUtils.updateLastMessage(TimeUtils.getTimeMillis(), message.getCorespondentId(), message.getId(), message);
            messageInsertEvent = new DBMessageUtils.MessageInsertEvent(DBConstants.DBOperationResult.SUCCESS, message);
        }
        catch (Exception e)
        {
            // The event is still posted on failure, marked FAILURE, with the same message.
            messageInsertEvent = new DBMessageUtils.MessageInsertEvent(DBConstants.DBOperationResult.FAILURE, message);
            Timber.d("Insertion to db is failed" + e.toString());
        }

        // Runs after both success and failure, but not after a successful edit, which returned
        // above.
        DBContactUtils.getContactCountWithUnreadMessagesAsync();
        String decryptText = MessageWrapper.getCryptoMessage(message.getCorespondentId(), message.getId(), message.getMessageText());
        messageInsertEvent.message.setMessageText(decryptText);
        EventBus.getDefault().post(messageInsertEvent);

        // The fetch reads the text as already replaced above, and its result comes back through
        // onWebUrlPreviewReady.
        if (structMessageProto.typeMessage.WEBURL.toInt() == message.getMediaType())
        {
            new WebUrlPreview().setListener(this).fetchMetaData(message, message.getMessageText());
        }
    }

    public void saveMessageStatus(org.jivesoftware.smack.packet.Message message)
    {
        // run casts data by type, so the payload must be a Smack packet here and a model Message
        // in saveMessage.
        Item item = createNode(message, Item.Type.eMessageStatus);
        Timber.d(" saveMessageStatus");
        messageBlockingQueue.add(item);
    }

    public void saveMessage(Message message)
    {
        Item item = createNode(message, Item.Type.eMessageSave);
        messageBlockingQueue.add(item);
    }

    @Override
    public void onWebUrlPreviewReady(Message message, String metaData)
    {
        try
        {
            // Failures are only printed, so no update event follows them.
            message.setMetaData(metaData);
            DBMessageUtils.updateMessage(message);
            DBMessageUtils.MessageUpdateEvent messageUpdateEvent = new DBMessageUtils.MessageUpdateEvent(message);
            EventBus.getDefault().post(messageUpdateEvent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static class Item
    {
        private Object data;
        private Type itemType;

        public enum Type
        {
            eMessageSave,
            eMessageStatus
        }

        public Item(Object data, Type itemType)
        {
            this.data = data;
            this.itemType = itemType;
        }
    }
}
