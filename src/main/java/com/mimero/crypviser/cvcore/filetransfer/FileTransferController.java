/*
 * Runs one consumer thread that drains a queue of file transfer status records posted by upload
 * and download tasks. Each record becomes a local broadcast and, for some status codes, database
 * writes and follow-up work. Producers call addToStatusQueue from any thread, and run handles the
 * records one at a time in arrival order until a record with action "DONE" arrives. Each record is
 * also stored by message id in the static fileStatusMap, which is cleared for that id when a
 * download reaches status 3 or any transfer reaches status 2. Upload status 3 rebuilds the stored
 * message and sends it; status 2 and download status 3 post an EventBus event with the reloaded
 * message.
 */
package com.mimero.crypviser.cvcore.filetransfer;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.cvcore.R;
import com.mimero.crypviser.cvcore.delivery.DeliveryState;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.model.Contact;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.model.MessageWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class FileTransferController extends Thread {
    private Context context;
    /**
     * Unbounded queue: add in addToStatusQueue never blocks the posting task, while take in run
     * blocks this thread until a record arrives.
     */
    private BlockingQueue<FileTransferController.FileStatus> blockingQueue = new LinkedBlockingDeque<>();
    /**
     * Latest record per message id, static so every controller instance shares it; an upload that
     * reaches status 3 keeps its entry, since only the download-success and status-2 branches
     * remove it.
     */
    public static Map<String, FileTransferController.FileStatus> fileStatusMap = new HashMap<>();

    public FileTransferController(Context context) {
        this.context = context;
    }

    /**
     * Plain mutable record handed from a task to the controller; status, percentage and isUpload
     * choose which branches of handleFileStatus run.
     */
    public static class FileStatus {
        public String strFileUrl;
        public String strFilePath;
        public String strFileName;
        public String strAction;
        public int status;
        public int percentage;
        public CVConstants.MediaSource mediaSource;
        public boolean isUpload;
        public String messageId;
        public String correspondentId;

        public FileStatus() {
        }
    }

    public void addToStatusQueue(FileTransferController.FileStatus fileStatus) {
        blockingQueue.add(fileStatus);
    }

    public void run() {
        while (true) {
            try {
                FileTransferController.FileStatus fileStatus = blockingQueue.take();
                // A "DONE" record ends the thread, and any records queued behind it are never
                // handled; the constant-first equals keeps a null action from throwing.
                if ("DONE".equals(fileStatus.strAction)) {
                    return;
                } else {
                    handleFileStatus(fileStatus);
                }
            } catch (Exception e) {
                // An exception from one record is logged and the loop goes on with the next
                // record.
                Timber.e(e);
            }
        }
    }

    /**
     * Every record is broadcast first, on the intent action in strAction, with extras prefixed
     * upload_ or download_ by isUpload; the status checks below then run in order and are not
     * exclusive of one another.
     */
    private void handleFileStatus(FileTransferController.FileStatus fileStatus) {
        Intent intent;
        if (fileStatus.isUpload) {
            fileStatusMap.put(fileStatus.messageId, fileStatus);

            intent = new Intent(fileStatus.strAction);
            intent.putExtra("upload_file_name", fileStatus.strFilePath);
            intent.putExtra("upload_file_percentage", fileStatus.percentage);
            intent.putExtra("upload_file_status", fileStatus.status);
            intent.putExtra("upload_message_id", fileStatus.messageId);

            LocalBroadcastManager.getInstance(this.context)
                    .sendBroadcast(intent);
            // Status 0 is what sendDummyStatus posts before an upload begins; it moves the
            // message's delivery state to Waiting.
            if (fileStatus.status == 0) {
                Timber.d(" handleFileStatus, messageID: " + fileStatus.messageId + ", deliveryStatus: Waiting");

                //update delivery status
                DBMessageUtils.setMessageStatus(fileStatus.correspondentId,
                        null,
                        fileStatus.messageId,
                        DeliveryState.Waiting.toInt(), true);
            }
        } else {
            fileStatusMap.put(fileStatus.messageId, fileStatus);

            intent = new Intent(fileStatus.strAction);
            intent.putExtra("download_file_name", fileStatus.strFilePath);
            intent.putExtra("download_file_percentage", fileStatus.percentage);
            intent.putExtra("download_file_status", fileStatus.status);
            intent.putExtra("download_message_id", fileStatus.messageId);

            LocalBroadcastManager.getInstance(this.context)
                    .sendBroadcast(intent);
        }

        //file successfully uploaded
        if (fileStatus.status == 3 && fileStatus.isUpload) {
            Timber.d("xmpp fileStatus upload 3 +++");


            // The message is read back from the database so the outgoing wrapper carries its
            // stored text, media type, metadata and self-destruct time.
            Message messageToSend = DBMessageUtils.getMessageById(fileStatus.correspondentId, fileStatus.messageId);
            Contact senderContact = DBContactUtils.getContactByAccountName(messageToSend.getCorespondentCrypviserUser());


            DBMessageUtils.setLoadSendFilePercent(fileStatus.correspondentId, fileStatus.messageId, fileStatus.percentage);
            DBMessageUtils.setFileTransferStatus(fileStatus.correspondentId, fileStatus.messageId, fileStatus.status);

            // strFileUrl is read only in this branch, so a status-3 upload record needs it filled
            // in; the message text passes through getCryptoMessage keyed by correspondent and
            // message id.
            MessageWrapper messageWrapper = new MessageWrapper(fileStatus.strFileUrl,
                    messageToSend, senderContact, MessageWrapper.getCryptoMessage(messageToSend.getCorespondentId(), messageToSend.getId(), messageToSend.getMessageText()));

            // attach media metadata (only if has one - this is for media file content type)
            messageWrapper.setMetaData(messageToSend.getFileName(), messageToSend.getFileExtension(), messageToSend.getVideoDuration(), messageToSend.getFileSize());

            //Attach type of chat message
            messageWrapper.setMessageType(messageToSend.getMediaType());

            //Attach self destruct time
            messageWrapper.setTimeDeleteMessage(messageToSend.getSelfDescTime());

            messageWrapper.setMessageID(fileStatus.messageId);

            // The three checks are independent; a media type matching none of them sets no push
            // text.
            if (messageToSend.getMediaType().equals(structMessageProto.typeMessage.DATAFILE.toInt())) {
                messageWrapper.setMessageTextPush(context.getString(R.string.push_message_file));
            }
            if (messageToSend.getMediaType().equals(structMessageProto.typeMessage.IMAGE.toInt())) {
                messageWrapper.setMessageTextPush(context.getString(R.string.push_message_image));
            }
            if (messageToSend.getMediaType().equals(structMessageProto.typeMessage.VIDEO.toInt())) {
                messageWrapper.setMessageTextPush(context.getString(R.string.push_message_video));
            }

            // Send to server
            messageWrapper.sendMessage(false);
            Timber.d("xmpp fileStatus upload 3 ---");
        }

        //file successfully downlaoded
        if (fileStatus.status == 3 && !fileStatus.isUpload) {
            Timber.d("xmpp fileStatus download 3 ++");
            DBMessageUtils.setLoadSendFilePercent(fileStatus.correspondentId, fileStatus.messageId, fileStatus.percentage);
            DBMessageUtils.setFileTransferStatus(fileStatus.correspondentId, fileStatus.messageId, fileStatus.status);

            postMessageUpdateEvent(fileStatus.correspondentId, fileStatus.messageId);
            // Percentage and status are written before the event is posted, so the reloaded
            // message carries the final transfer state.
            fileStatusMap.remove(fileStatus.messageId);
            Timber.d("xmpp fileStatus download 3");
        }


        //upload/download failed
        if (fileStatus.status == 2) {
            Timber.d("xmpp fileStatus upload 2 ++");
            Timber.d("xmpp fileStatus upload 2, percentage: " + fileStatus.percentage + ", status: " + fileStatus.status);
            DBMessageUtils.setLoadSendFilePercent(fileStatus.correspondentId, fileStatus.messageId, fileStatus.percentage);
            DBMessageUtils.setFileTransferStatus(fileStatus.correspondentId, fileStatus.messageId, fileStatus.status);

            // Only uploads get the Failed delivery state; a failed download records just its
            // percentage and status.
            if (fileStatus.isUpload) {
                Timber.d(" handleFileStatus, messageID: "+fileStatus.messageId+", deliveryStatus: Failed");

                //update delivery status
                DBMessageUtils.setMessageStatus(fileStatus.correspondentId,
                        null, fileStatus.messageId,
                        DeliveryState.Failed.toInt(),
                        true);
            }

            postMessageUpdateEvent(fileStatus.correspondentId, fileStatus.messageId);

            fileStatusMap.remove(fileStatus.messageId);
            Timber.d("xmpp fileStatus upload 2 ---");
        }
    }

    /**
     * Reloads the message after the status writes so listeners see the new transfer state, and
     * replaces its text with the getCryptoMessage result before posting on the default EventBus.
     */
    private void postMessageUpdateEvent(String chatId, String messageID) {

        Message message = DBMessageUtils.getMessageById(chatId, messageID);
        Timber.d(" postMessageUpdateEvent, message: " + message);

        message.setMessageText(MessageWrapper.getCryptoMessage(chatId, messageID, message.getMessageText()));

        DBMessageUtils.MessageFileDownloadedEvent messageFileDownloadedEvent = new DBMessageUtils.MessageFileDownloadedEvent(message);
        EventBus.getDefault().post(messageFileDownloadedEvent);
    }
}
