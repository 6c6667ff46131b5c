/*
 * Uploads one media file for a message as an HTTPS multipart POST and reports its progress as
 * status objects queued on the FileTransferController. run() gets the bytes from readFile(), which
 * decrypts a locally encrypted file to a temp file when asked and may shrink an oversized video or
 * image first. It then encrypts those bytes for the correspondent and streams them in chunks of at
 * most maxBufferSize bytes. Status codes are 0 at start, 1 for progress, 2 on error and 3 with the
 * returned file URL on success. Cancel and pause are checked between chunks.
 */
package com.mimero.crypviser.cvcore.filetransfer;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mimero.crypviser.Utils.CVFileUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.wrapper.DBContactUtils;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.model.Reg;
import com.mimero.crypviser.videocompressor.VideoController;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FileUploadTask extends FileUploadBaseTask {
    private String _strServerUrl = "https://upload-node.example:1443";
    private InputStream inputStream;
    private DataOutputStream outputStream;
    private String lineRN = "\r\n";
    private String twoHyphens = "--";
    private String boundary = "*****";
    /**
     * Chunk state for run(): bytesAvailable is read once, before the loop, so it holds the whole
     * encrypted length and serves as the divisor for percentage.
     */
    private int bytesRead, bytesAvailable, bufferSize;
    private byte[] buffer;
    private int maxBufferSize = 10 * 1024;
    /**
     * Last percent queued as progress; a new progress status goes out only once the percent has
     * risen by 5 or more since then.
     */
    private int lastSentProgress = 0;
    /**
     * The encrypted payload, which is read back in chunks and written to the request body.
     */
    private byte []mBytes;
    private boolean _isEncrypted;
    /**
     * Passed on to crypto.getMediaDecryptCipher in decryptFile to choose the decryption cipher.
     */
    private boolean _isBuggyEncryption;
    /**
     * Set by readFile to the path actually read (the decrypted temp file when encrypted), so that
     * needVideoCompression and needImageCompression inspect readable data.
     */
    private String _strCheckPath;

    /**
     * isEncrypted means the file at strFilePath is stored encrypted and must be decrypted before
     * it is measured, compressed or uploaded.
     */
    public FileUploadTask(Context context, String strIntentAction, String strFilePath, String strFileUrl,
         FileTransferController fileTransferController, String messageId, String correspondentId,
                          Integer mediaType,
                          boolean isEncrypted, boolean isBuggyEncryption) {
        super(context, FileUploadBaseTask.FileTransferTaskType.UPLOAD,strIntentAction, strFilePath,strFileUrl, messageId, correspondentId, mediaType);

        _fileTransferController = fileTransferController;
        _isEncrypted = isEncrypted;
        _isBuggyEncryption = isBuggyEncryption;

    }

    @Override
    public void run() {
        // Set before the cancel check, so it is true even when the task returns at once.
        _isStarted=true;

        if(isCancelled()){
            return;
        }
        // The body ends by clearing _bContinue, and every early return also leaves, so the loop
        // body runs at most once.
        while(_bContinue){
            float percentage = 0;
            HttpsURLConnection conn = null;

            try  {
                FileTransferController.FileStatus status = new FileTransferController.FileStatus();
                status.strAction = _strIntentAction;
                status.strFilePath =  _strFilePath;
                status.messageId=_strMessageId;
                status.correspondentId=_strCorrespondentId;
                status.percentage = 0;
                status.status=0;
                status.isUpload=true;
                // The start status is queued before the file is read, so listeners see a start
                // even when readFile fails right after.
                _fileTransferController.addToStatusQueue(status);

                // On null, readFile has already queued a cancel status, so nothing more is sent
                // here.
                byte[] data = readFile();
                if (data == null)
                {
                    _bContinue = false;
                    return;
                }

                // The bytes sent are the output of encryptFile for the message's correspondent,
                // not the raw file. The correspondent comes from the contact, since the message may
                // still wait in MessageSaveController's queue. If the lookup throws, status 2.
                mBytes = MessageWrapper.encryptFile(DBContactUtils.getContactById(_strCorrespondentId).getAccount(), data);


                URL url = new URL(_strServerUrl);
                conn = (HttpsURLConnection) url.openConnection();

                // The upload connection uses the socket factory of Utils.getXmppSSLContext instead
                // of the platform default.
                conn.setSSLSocketFactory(Utils.getXmppSSLContext(_context).getSocketFactory());

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + this.boundary);
                outputStream = new DataOutputStream(conn.getOutputStream());
                // The single form part uses Reg.globalID as both its field name and its filename,
                // not the local file name.
                outputStream.writeBytes(twoHyphens + boundary + lineRN);
                outputStream.writeBytes("Content-Disposition: form-data; name=\""
                        + Reg.globalID + "\";filename=\""
                        + Reg.globalID + "\"" + lineRN);
                // The empty line ends the part headers; the payload bytes follow directly.
                outputStream.writeBytes(lineRN);

                inputStream = new ByteArrayInputStream(mBytes);
                bytesAvailable = inputStream.available();
				// First chunk size. For a 25,000-byte payload the chunks are 10,240, 10,240 and
				// 4,520. For an empty payload the read gets no positive count, the loop is skipped
				// and an empty part is sent.
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				buffer = new byte[bufferSize];
				// Read file
				bytesRead = inputStream.read(buffer, 0, bufferSize);
				int totalSent = 0;
				while (bytesRead > 0) {
                    totalSent += bytesRead;
                    Timber.d("FILE_TASK isCancelled: " + isCancelled());

                    // Cancel is checked before each chunk is written, so a cancelled upload closes
                    // the streams without sending the closing boundary.
                    if(true == isCancelled()){

                        sendCancelStatus(FileTransferTaskType.UPLOAD, percentage, true);

                        _bContinue = false ;
						inputStream.close();
						outputStream.flush();
						outputStream.close();

						return;

                    }
                    if(true == isPaused() ) {
                        // A pause blocks here, between chunks, until waitForSignal returns.
                        waitForSignal();
                    }

                    // The percentage counts the current chunk before it is written. With 25,000
                    // bytes: 10,240 gives 40, queued; 20,480 gives 81, queued; 25,000 gives 100,
                    // queued.
                    percentage = totalSent * 100.0F / bytesAvailable;
                    // Send progress status every 5 percent
                    if((int)percentage - lastSentProgress >= 5){
                        FileTransferController.FileStatus statusProgress = new FileTransferController.FileStatus();
                        statusProgress.strAction = _strIntentAction;
                        statusProgress.strFilePath =  _strFilePath;
                        statusProgress.messageId=_strMessageId;
                        statusProgress.correspondentId=_strCorrespondentId;
                        statusProgress.percentage = (int)percentage;
                        statusProgress.status=1;
                        statusProgress.isUpload=true;
                        _fileTransferController.addToStatusQueue(statusProgress);
                        lastSentProgress = (int)percentage;
                    }

					outputStream.write(buffer, 0, bufferSize);
					// The next chunk is sized from what is left, e.g. 25,000 - 20,480 = 4,520.
					bufferSize = Math.min(bytesAvailable-totalSent,
							maxBufferSize);
					// Read file
					bytesRead = inputStream.read(buffer, 0, bufferSize);
				}
				outputStream.writeBytes(lineRN);
				// The closing boundary, boundary plus two hyphens, ends the multipart body.
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineRN);

				byte[] result = new byte[0];
				
				long uploadTimeStart = System.currentTimeMillis();
				// Timing starts after the body has been written, so timeTaken measures mostly the
				// wait for the server's reply, not the transfer.
				int responseCode = conn.getResponseCode();

				long timeTaken = System.currentTimeMillis() - uploadTimeStart;
				Timber.d("upload : Time taken = " + timeTaken);
				byte[] temp = new byte[1024];
				int n = 0;
				// For any other code, result stays empty. The JSON parse below then fails and
				// status 2 is queued.
				if (responseCode == 200) {
					
					// The response is gathered 1,024 bytes at a time, growing result by copying it
					// into a new array on each read.
					while ((n = conn.getInputStream().read(temp, 0, temp.length)) > -1) {
						byte[] temp2 = new byte[result.length + n];
						System.arraycopy(result, 0, temp2, 0, result.length);
						System.arraycopy(temp, 0, temp2, result.length, n);
						result = temp2;
					}
				}

				inputStream.close();
				outputStream.flush();
				outputStream.close();

				if (result != null) {
					String response = new String(result);
					// An exact substring match on the NO reply is reported as an error with
					// percentage 0.
					if (response.contains("{\"status\": \"NO\"}") ) {
                        Timber.d("FILE_TASK upload status no" );

                        Timber.d("upload status no");
                        FileTransferController.FileStatus statusSuccess = new FileTransferController.FileStatus();
                        statusSuccess.strAction = _strIntentAction;
                        statusSuccess.strFilePath =  _strFilePath;
                        statusSuccess.messageId=_strMessageId;
                        statusSuccess.correspondentId=_strCorrespondentId;
                        statusSuccess.percentage = 0;
                        statusSuccess.status=2;
                        statusSuccess.isUpload=true;
                        _fileTransferController.addToStatusQueue(statusSuccess);
					} else {
						try {
							// Success needs a JSON body with a "ref" value, which Utils.getUrl
							// turns into the stored file URL. Invalid JSON or a missing "ref"
							// queues a cancel status rather than status 2. _isCompleted is set
							// only on this path.
							JSONObject jsonObj = new JSONObject(new String(result));
							Timber.d("upload Done = "
									+ Utils.getUrl(jsonObj.getString("ref")));
                            FileTransferController.FileStatus statusSuccess = new FileTransferController.FileStatus();
                            statusSuccess.strAction = _strIntentAction;
                            statusSuccess.strFilePath =  _strFilePath;
                            statusSuccess.strFileUrl = Utils.getUrl(jsonObj.getString("ref"));
                            statusSuccess.messageId=_strMessageId;
                            statusSuccess.correspondentId=_strCorrespondentId;
                            statusSuccess.percentage = 100;
                            statusSuccess.status=3;
                            statusSuccess.isUpload=true;
                            _fileTransferController.addToStatusQueue(statusSuccess);
                            _isCompleted=true;
						} catch (JSONException e) {
                            Timber.e(e);
                            Timber.e( "JSONException: "+e);
                            sendCancelStatus(FileTransferTaskType.UPLOAD, 0, false);
						}						
					}
				}
			} catch (Exception e) {
                // Any other failure, such as the contact lookup, the connection or the stream
                // writes, is queued as status 2 with the last percentage reached.
                Timber.e(e);
                Timber.e("exception: "+e);
				FileTransferController.FileStatus statusError = new FileTransferController.FileStatus();
                statusError.strAction = _strIntentAction;
                statusError.strFilePath =  _strFilePath;
                statusError.messageId=_strMessageId;
                statusError.correspondentId=_strCorrespondentId;
                statusError.percentage = (int)percentage;
                statusError.status=2;
                statusError.isUpload=true;
                _fileTransferController.addToStatusQueue(statusError);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						Timber.e(e);
					}
				}
				// The connection is released on every path, including the early cancel return.
				if (conn != null) {
					conn.disconnect();
				}
			}
			_bContinue = false;
        }
    }

    /**
     * Returns the bytes to upload, or null after a cancel status has been queued. Videos larger
     * than the display and images over 1024 px on a side go through compression into a temp file
     * first. A decrypted temp copy is deleted in the finally block whether or not reading
     * succeeded.
     */
    private byte[] readFile() {

        byte[] payload = null;
        String originalFilePath = null;
        String filePath = null;
        try {

            if (_isEncrypted)
            {
                //Decrypt the file:
                filePath = decryptFile(_strFilePath);
            }
            else {
                filePath = _strFilePath;
            }

            originalFilePath = filePath;
            _strCheckPath = filePath;
            // In case of video larger than the screen - compress it and send:
            if (_mediaType.equals(structMessageProto.typeMessage.VIDEO.toInt()) &&
                    true == needVideoCompression()) {

                // The extension comes from _strFilePath, so the original file's extension is used
                // even when filePath points to the decrypted temp file.
                String ext = Utils.getFileExtension(_strFilePath);

                // Without an extension the payload stays null, and the check at the end queues a
                // cancel status.
                if (null != ext && !ext.isEmpty()) {

                    File tmp = CVFileUtils.getTempFile(_context, ext);
                    int result = 0;
                    if (null != tmp) {
                        // Result 1 means the converted temp file is sent, 0 means the unconverted
                        // file is sent, and anything else aborts. If no temp file could be made,
                        // result stays 0 and the original is sent.
                        result = VideoController.getInstance().convertVideo(this,
                                filePath, tmp.getAbsolutePath(), 3, null);

                    }
                    if (1 == result) {
                        payload = Utils.getBytesFromFile(tmp);

                    } else if (0 == result) {
                        payload = Utils.getBytesFromFile(new File(filePath));
                    } else {
                        //compression failed or was canceled
                        sendCancelStatus(FileTransferTaskType.UPLOAD, 0, true);
                        // Returning here skips the final null check, so only this one cancel
                        // status is queued; the finally block still runs.
                        return null;
                    }

                    deleteFile(tmp);
                    tmp = null;
                }


                // In case of image larger than 1024 pixels - compress it and send:
            } else if (_mediaType.equals(structMessageProto.typeMessage.IMAGE.toInt()) &&
                    true == needImageCompression()) {

                File temp = CVFileUtils.getTempFile(_context, "jpeg");
                // When the JPEG could not be written, the original bytes are uploaded instead.
                boolean isReallyCompressed = com.mimero.crypviser.cvcore.filetransfer.ImageCompressor.decodeFile(new File(filePath), temp);
                if (true == isReallyCompressed) {
                    payload = Utils.getBytesFromFile(temp);
                } else {
                    payload = Utils.getBytesFromFile(new File(filePath));
                }
                deleteFile(temp);
                temp = null;


            } else {
                payload = Utils.getBytesFromFile(new File(filePath));
            }
        } catch (Exception e) {
            Timber.e(e);
            payload = null;
        }
        finally {

            // originalFilePath is set only after decryptFile has returned, so a failed decryption,
            // which deletes its own temp file, leaves nothing to delete here.
            if (_isEncrypted && originalFilePath != null)
            {
                deleteFile(new File(originalFilePath));
            }
        }


        // In case of error send cancel status:
        if (payload == null) {
            sendCancelStatus(FileTransferTaskType.UPLOAD, 0, false);
        }
        return payload;
    }



    /**
     * Decrypts the file at destinationPath into a new temp file and returns its path. On an I/O
     * error the temp file is deleted and a RuntimeException is thrown.
     */
    private String decryptFile(String destinationPath)
    {
        File fileTmp = CVFileUtils.getTempFile(_context,"tmp");

        try (FileOutputStream fos = new FileOutputStream(fileTmp);
             FileInputStream fis = new FileInputStream(destinationPath)) {

            // The cipher depends on both the source path and _isBuggyEncryption.
            Cipher mediaCipher = crypto.getMediaDecryptCipher(destinationPath, _isBuggyEncryption);
            CipherInputStream cis = new CipherInputStream(fis, mediaCipher);

            byte[] data = new byte[4096];
            int b;
            // The file is decrypted in 4,096-byte steps straight to disk, so it is never held
            // whole in memory here.
            while (( b = cis.read(data)) != -1) {
                fos.write(data, 0, b);
            }
            cis.close();

            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            deleteFile(fileTmp);
            // The RuntimeException ends in readFile's catch, which makes the payload null and
            // queues a cancel status.
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            deleteFile(fileTmp);
            throw new RuntimeException(e);
        }

        return fileTmp.getAbsolutePath();
    }

    /**
     * True only when the video's height exceeds the display's pixel height or its width exceeds
     * the display's pixel width. Orientation is not swapped first: a 1920x1080 video on a
     * 1080x2340 display gives true because 1920 > 1080. Any failure gives false.
     */
    private boolean needVideoCompression() {
        Timber.d("needVideoCompression ++");
        boolean bRequired = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            WindowManager w = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
            Display d = w.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            d.getMetrics(metrics);

            retriever.setDataSource(_strCheckPath);
            String sWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String sHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Throws when the rotation metadata is missing, so no compression is done then
            Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int videoWidth = Integer.valueOf(sWidth);
            int videoHeight = Integer.valueOf(sHeight);

            if (metrics.heightPixels < videoHeight ||
                    metrics.widthPixels < videoWidth) {
                bRequired = true;
            }
        }
        catch(Exception ex){
            Timber.e(ex);
        }
        finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
        Timber.d("needVideoCompression -- bRequired = " + bRequired);
        return bRequired;
    }
    /**
     * Decodes only the bounds. If the file cannot be opened or decoded, the sizes stay at or below
     * zero and the result is false. 1280x720 gives true; 1024x1024 gives false, because the limit
     * must be exceeded.
     */
    private boolean needImageCompression() {
        Timber.d( "needImageCompression ++");
        boolean bRequired = false;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                FileInputStream fis = new FileInputStream(new File(_strCheckPath));
                BitmapFactory.decodeStream(fis , null, options);
                fis.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            int IMAGE_MAX_SIZE = 1024;
            if (options.outHeight > IMAGE_MAX_SIZE ||
                    options.outWidth > IMAGE_MAX_SIZE) {
                bRequired = true;
            }
        } catch (Exception e) {
            Timber.e(e);
        }
        Timber.d("needImageCompression -- bRequired = " + bRequired);
        return bRequired;
    }

    /**
     * Failures, and a false result from delete, are only logged or ignored; callers go on
     * regardless.
     */
    private void deleteFile(File file){
        try {
        Timber.d("deleteFile FILE = " + file.getAbsolutePath());
        file.delete();
    } catch(Exception e){
            Timber.e(e);
        }
    }


}
