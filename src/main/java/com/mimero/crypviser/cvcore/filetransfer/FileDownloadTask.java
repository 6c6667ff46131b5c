/*
 * Downloads one file over HTTPS, decrypts it with the message's context bytes, and stores it at
 * the target path through a media-encrypting cipher stream. Progress is reported to the
 * FileTransferController's status queue. The whole body is buffered in memory first, because
 * MessageWrapper.decryptFile takes the complete byte array. Posted status codes are 0 at start, 1
 * for progress and 3 on success; cancellation and failures go through sendCancelStatus instead.
 * Although run loops on _bContinue, the finally block clears it, so each call makes a single
 * attempt.
 */
package com.mimero.crypviser.cvcore.filetransfer;

import android.content.Context;

import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.model.MessageWrapper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.net.ssl.HttpsURLConnection;

import timber.log.Timber;

public class FileDownloadTask extends FileUploadBaseTask
{
    private String _strFileUrl;
    /**
     * These context bytes are passed as the first argument to MessageWrapper.decryptFile once the
     * body has been read.
     */
    private byte[] _ctx;
    /**
     * Holds the last percentage posted. A new progress status is sent only once progress has moved
     * more than 5 points past it.
     */
    private int lastSentProgress = 0;
    /**
     * This flag is handed to crypto.getMediaEncryptCipher to choose the cipher used for the local
     * copy.
     */
    private boolean _isBuggyEncryption;
    // Constructor
    public FileDownloadTask(Context context, String strTaskId, String strFileUrl, String strFilePath, String strIntentAction,
                            FileTransferController fileTransferController, String strCorrespondentId, String strMessageId, byte[] ctx,
                            boolean isBuggyEncryption)
    {
        super(context, FileTransferTaskType.DOWNLOAD, strTaskId, strFilePath, strIntentAction, strCorrespondentId, strMessageId, 1);
        _strFileUrl = strFileUrl;
        _fileTransferController = fileTransferController;
        _ctx = ctx;
        _isBuggyEncryption = isBuggyEncryption;
    }

    @Override
    public void run()
    {
        _isStarted = true;

        // A task cancelled before it starts returns without posting any status at all.
        if (isCancelled())
            return;

        int iProgress = 0;

        while (_bContinue)
        {
            InputStream inputStream = null;
            FileOutputStream fileOutputStream = null;
            try
            {
                // The status-0 entry with percentage 0 marks the download as started before any
                // network work.
                FileTransferController.FileStatus fileStatus = new FileTransferController.FileStatus();
                fileStatus.strAction = _strIntentAction;
                fileStatus.strFilePath = _strFilePath;
                fileStatus.strFileUrl = _strFileUrl;
                fileStatus.percentage = 0;
                fileStatus.status = 0;
                fileStatus.messageId = _strMessageId;
                fileStatus.correspondentId = _strCorrespondentId;
                fileStatus.isUpload = false;
                _fileTransferController.addToStatusQueue(fileStatus);


                URL url = new URL(_strFileUrl);

                HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
                // Server validation for this connection follows the SSL context from
                // Utils.getXmppSSLContext, not the platform default.
                c.setSSLSocketFactory(Utils.getXmppSSLContext(_context).getSocketFactory());
                c.setRequestMethod("GET");
                // If a read stalls for more than 1000 ms, it throws, which lands in the catch
                // block and posts a cancel status.
                c.setReadTimeout(1000);
                c.connect();

                inputStream = c.getInputStream();
                if (inputStream == null)
                    return;

                // Opening the stream creates or truncates the target file before any data arrives,
                // so a failure leaves an empty or partial file behind.
                fileOutputStream = new FileOutputStream(_strFilePath);
                Cipher cipher = crypto.getMediaEncryptCipher(_strFilePath, _isBuggyEncryption);
                CipherOutputStream cipherOutputStream = new CipherOutputStream(fileOutputStream, cipher);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int byteRead;
                long bytesWritten = 0;
                // getContentLength returns -1 when the length is unknown. iProgress then stays 0,
                // and only the start and final statuses are sent.
                int iTotalSize = c.getContentLength();

                while (  (byteRead = inputStream.read(buffer)) != -1)
                {
                    if (isCancelled())
                    {
                        Timber.d("FILE_TASK Cancelled");
                        // The last argument is true here and false in the failure path below.
                        // Nothing from the body has reached the file yet, since it is still in the
                        // in-memory buffer.
                        sendCancelStatus(FileTransferTaskType.DOWNLOAD, iProgress,true);

                        _bContinue = false;
                        inputStream.close();
                        cipherOutputStream.flush();
                        cipherOutputStream.close();
                        return;
                    }

                    if (isPaused())
                    {
                        Timber.i("FileDownloadTask Paused");
                        // This blocks the pool thread until the task is resumed; the connection
                        // stays open while it waits.
                        waitForSignal();
                        Timber.i("FileDownloadTask Resume");
                    }

                    bytesWritten += byteRead;
                    if (iTotalSize > 0)
                        iProgress = (int) (bytesWritten * 100 / iTotalSize);

                    // With strict greater-than, 6 is sent after 0, but the next report needs at
                    // least 12.
                    if (iProgress - lastSentProgress > 5)
                    {
                        fileStatus = new FileTransferController.FileStatus();
                        fileStatus.strAction = _strIntentAction;
                        fileStatus.strFilePath = _strFilePath;
                        fileStatus.strFileUrl = _strFileUrl;
                        fileStatus.percentage = iProgress;
                        fileStatus.status = 1;
                        fileStatus.messageId = _strMessageId;
                        fileStatus.correspondentId = _strCorrespondentId;
                        fileStatus.isUpload = false;
                        _fileTransferController.addToStatusQueue(fileStatus);
                        lastSentProgress = iProgress;
                    }

                    outputStream.write(buffer, 0, byteRead);
                }

                outputStream.flush();

                byte[] dataToDecode = outputStream.toByteArray();

                // A missing message row makes the next line throw, which ends in the failure path
                // with a cancel status.
                Message savedMessage = DBMessageUtils.getMessageById(_strCorrespondentId, _strMessageId);

                // If decryption returns null, the raw downloaded bytes are stored instead, still
                // through the media cipher.
                byte[] decryptedFile = MessageWrapper.decryptFile(_ctx, dataToDecode, savedMessage.getCorespondentCrypviserUser());

                if(decryptedFile != null)
                    cipherOutputStream.write(decryptedFile);
                else
                    cipherOutputStream.write(dataToDecode);

                // Closing the cipher stream writes the cipher's final output and also closes the
                // underlying FileOutputStream.
                cipherOutputStream.close();
                inputStream.close();

                fileStatus = new FileTransferController.FileStatus();
                fileStatus.strAction = _strIntentAction;
                fileStatus.strFilePath = _strFilePath;
                fileStatus.strFileUrl = _strFileUrl;
                fileStatus.percentage = 100;
                fileStatus.status = 3;
                fileStatus.messageId = _strMessageId;
                fileStatus.correspondentId = _strCorrespondentId;
                fileStatus.isUpload = false;
                _fileTransferController.addToStatusQueue(fileStatus);
                _isCompleted = true;

            }

            catch (Exception ex)
            {
                Timber.e(ex);
                Timber.e("Exception: " + ex);
                try
                {
                    // inputStream is still null if the failure came before the connection opened;
                    // the NullPointerException from close is swallowed here.
                    inputStream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                try
                {
                    // Only the raw file stream is closed here, so the cipher's final output is not
                    // written on failure.
                    if (fileOutputStream != null)
                        fileOutputStream.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                sendCancelStatus(FileTransferTaskType.DOWNLOAD, iProgress,false);
            }
            finally
            {
                Timber.e("finally");
                // Clearing the flag ends the outer while loop after this one attempt, whether it
                // succeeded or failed.
                _bContinue = false;
            }
        }
    }
}
