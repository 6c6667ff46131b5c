/*
 * Reads the content behind a content URI, encrypts it for the message's correspondent, and posts
 * it as a single-part multipart/form-data body to a fixed upload server, reporting progress
 * through the controller's status queue. run makes one pass: it queues a status-0 entry, loads and
 * encrypts the bytes, and streams them in chunks of at most maxBufferSize. While streaming it
 * posts status-1 percentages and waits whenever the base task is paused, then reads the reply. A
 * reply holding the NO marker yields status 2; a JSON reply with a ref field yields status 3 with
 * the resolved URL and marks the task completed. The stream, buffer and counter fields hold
 * per-run state that only run touches.
 */
package com.mimero.crypviser.cvcore.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.mimero.crypviser.Utils.CVConstants;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.database.wrapper.DBMessageUtils;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.model.Reg;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class UriUploadTask extends FileUploadBaseTask {
    /**
     * Endpoint for every upload from this class; run posts straight to this URL with no path
     * added.
     */
    private String _strServerUrl = "https://m1node.upload.example:1443";

    private File mFile;
    private String _strFileName;
    private String lineRN = "\r\n";
    private String twoHyphens = "--";
    /**
     * Multipart boundary; it must match the one named in the Content-Type header. It is written
     * with two leading hyphens to open the part and with two hyphens on each side to close the
     * body.
     */
    private String boundary = "*****";
    private int bytesRead, bytesAvailable, bufferSize;
    /**
     * Upper bound on each chunk read from the encrypted bytes and written to the connection: 10 *
     * 1024 = 10240 bytes.
     */
    private int maxBufferSize = 10 * 1024;
    private String mUrl, mForm;
    private InputStream inputStream;
    private DataOutputStream outputStream;
    private byte[] mBytes, buffer;
    /**
     * Collects a running trace of sizes and the raw reply as run proceeds; the shown code only
     * appends to it.
     */
    private String debText = "";

    /**
     * filePath goes to the base task as the URI string that run later parses. The form field name
     * is fixed to file, which also selects the JSON success branch in run.
     */
    public UriUploadTask(Context context, String IntentAction, String filePath, String fileName, String correspondentId, FileTransferController controller, String messageId, String chatId, Integer subdirIndex)
    {
        super(context, FileTransferTaskType.UPLOAD, IntentAction, filePath, correspondentId, messageId, chatId, subdirIndex);
        _strFileName = fileName;
        _fileTransferController = controller;

        mForm = "file";
        debText += "\nCreate class upload : bytes";
    }

    public void run() {
        // The body clears _bContinue at its end and catches every exception inside, so each call
        // of run makes at most one upload attempt.
        while (_bContinue)
        {
            HttpURLConnection conn = null;
            try {
                // The start entry, with percentage 0 and status 0, is queued before any I/O that
                // could fail, so the controller learns of the upload even if it aborts at once.
                FileTransferController.FileStatus status = new FileTransferController.FileStatus();
                status.strAction = _strIntentAction;
                status.strFileName = _strFileName;
                status.strFilePath = _strFilePath;
                status.messageId = _strMessageId;
                status.percentage = 0;
                status.status = 0;
                status.isUpload = true;
                status.mediaSource = CVConstants.MediaSource.URI;
                _fileTransferController.addToStatusQueue(status);

                // Loads the whole content into memory before encryption, so the upload below
                // streams from a byte array rather than from the URI.
                byte[] plainBytes = Utils.getBytesFromUri(_context, Uri.parse(_strFilePath));

                // Encrypts for the correspondent user of the stored message with this id. If that
                // lookup yields null, the resulting exception is caught below and no further
                // status is posted.
                mBytes = MessageWrapper.encryptFile(DBMessageUtils.getMessageById(_strCorrespondentId, _strMessageId)
                        .getCorespondentCrypviserUser(), plainBytes);

                conn = (HttpURLConnection) new URL(_strServerUrl).openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                outputStream = new DataOutputStream(conn.getOutputStream());
                outputStream.writeBytes(twoHyphens + boundary + lineRN);
                // The part's filename is Reg.globalID, not _strFileName, so the server receives
                // the global id as the file name.
                String contentDisposition = "Content-Disposition: form-data; name=\"" + mForm + "\"" + ";filename=\"" + Reg.globalID + "\"";
                outputStream.writeBytes(contentDisposition + lineRN);
                // The blank line ends the part headers; the encrypted bytes follow directly.
                outputStream.writeBytes(lineRN);

                // Upload the encrypted content
                inputStream = new ByteArrayInputStream(mBytes);
                // For a ByteArrayInputStream, available() is the full length of mBytes, so
                // bytesAvailable serves as the total for percentages and for the remaining-size
                // math. An empty array gives 0; the first read then returns -1 and the loop is
                // skipped, so no progress entry is posted.
                bytesAvailable = inputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                buffer = new byte[bufferSize];
                bytesRead = inputStream.read(buffer, 0, bufferSize);
                int numTotalByte = 0;
                // Example with 25000 encrypted bytes: chunks of 10240, 10240 and 4520 give
                // percentages 40.96, 81.92 and 100, posted as 40, 81 and 100. After that,
                // bufferSize is 0 and the next read returns no bytes, which ends the loop.
                while (bytesRead > 0) {
                    numTotalByte += bytesRead;
                    // The pause check sits between chunks, after the chunk is counted but before
                    // it is written. A pause therefore holds that chunk until waitForSignal
                    // returns.
                    if (true == isPaused()) {
                        Timber.d("FILE_TASK Paused");
                        waitForSignal();
                        Timber.d("FILE_TASK Resume");
                    }

                    float per = numTotalByte * 100.00f / bytesAvailable;
                    Timber.d("File = " + _strFilePath + " = " + per);

                    if (per > 0.0f) {
                        FileTransferController.FileStatus status1 = new FileTransferController.FileStatus();
                        status1.strAction = _strIntentAction;
                        status1.strFileName = _strFileName;
                        status1.strFilePath = _strFilePath;
                        status1.messageId = _strMessageId;
                        status1.percentage = (int) per;
                        status1.status = 1;
                        status1.isUpload = true;
                        status1.mediaSource = CVConstants.MediaSource.URI;
                        _fileTransferController.addToStatusQueue(status1);
                    }

                    // Writing bufferSize bytes equals writing bytesRead here, because a
                    // ByteArrayInputStream fills the requested length whenever that many bytes
                    // remain.
                    outputStream.write(buffer, 0, bufferSize);
                    // Requests exactly the bytes left, capped at maxBufferSize; once everything
                    // has been sent this is 0.
                    bufferSize = Math.min(bytesAvailable - numTotalByte, maxBufferSize);
                    bytesRead = inputStream.read(buffer, 0, bufferSize);
                    debText += "\nUpload size: " + bytesAvailable;
                }

                outputStream.writeBytes(lineRN);
                // The closing delimiter, the boundary with two hyphens on each side, ends the
                // multipart body.
                outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineRN);

                long requestStart = System.currentTimeMillis();
                // The logged time covers the wait from this call until the status code is
                // available.
                int respCode = conn.getResponseCode();
                long responseTime = System.currentTimeMillis();
                Timber.d("Time taken = " + (responseTime - requestStart));

                int chunkSize = 1024;
                byte[] readBuffer = new byte[chunkSize];
                byte[] response = new byte[0];
                int readCount = 0;
                // The body is read only on 200. For any other code response stays empty, which fails
                // the JSON parse below, so no final status is posted.
                if (respCode == 200) {
                    int numDownloadByte = 0;
                    // Reads until end of stream (-1). Each chunk of up to 1024 bytes is appended
                    // by copying response into a new array one chunk longer.
                    while ((readCount = conn.getInputStream().read(readBuffer, 0, readBuffer.length)) > -1) {

                        byte[] grown = new byte[response.length + readCount];
                        System.arraycopy(response, 0, grown, 0, response.length);
                        System.arraycopy(readBuffer, 0, grown, response.length, readCount);
                        response = grown;
                        numDownloadByte += readCount;
                        debText += "\nDownload size: " + numDownloadByte;
                    }
                }
                // The request streams are closed only after the reply has been read.
                inputStream.close();
                outputStream.flush();
                outputStream.close();

                if (null != response) {
                    debText += "\nResult:\n" + new String(response);

                    // A reply containing this exact JSON text counts as a refusal: status 2 with
                    // percentage 0, and _isCompleted stays false.
                    if (new String(response).contains("{\"status\": \"NO\"}")) {
                        FileTransferController.FileStatus status1 = new FileTransferController.FileStatus();
                        status1.strAction = _strIntentAction;
                        status1.strFileName = _strFileName;
                        status1.strFilePath = _strFilePath;
                        status1.messageId = _strMessageId;
                        status1.percentage = 0;
                        status1.status = 2;
                        status1.isUpload = true;
                        status1.mediaSource = CVConstants.MediaSource.URI;
                        _fileTransferController.addToStatusQueue(status1);
                    }
                    else {
                        if (mForm.contains("file")) {
                            try {
                                String jsonStr = new String(response);
                                // A JSON object without ref also throws here, so only a reply that
                                // carries ref produces the final entry.
                                JSONObject json = new JSONObject(jsonStr);
                                Timber.d("Upload Done = " + Utils.getUrl(json.getString("ref")));

                                FileTransferController.FileStatus status1 = new FileTransferController.FileStatus();
                                status1.strAction = _strIntentAction;
                                status1.strFileName = _strFileName;
                                status1.strFilePath = _strFilePath;
                                // Utils.getUrl turns the server's ref into the URL stored on the
                                // final status. This status-3, 100 percent path is the only place
                                // that sets _isCompleted.
                                status1.strFileUrl = Utils.getUrl(json.getString("ref"));
                                status1.messageId = _strMessageId;
                                status1.percentage = 100;
                                status1.status = 3;
                                status1.isUpload = true;
                                status1.mediaSource = CVConstants.MediaSource.URI;
                                _fileTransferController.addToStatusQueue(status1);
                                _isCompleted = true;
                            } catch (JSONException e) {
                                Timber.e(e);
                            }
                        }
                    }
                }

            }catch (Exception e){
                Timber.e(e);
            } finally {
                // Disconnect runs on success and after every caught failure, releasing the
                // connection before the loop ends.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            _bContinue = false;
        }
    }
}
