/*
 * Previews a captured photo or video that is stored encrypted, lets the user add a caption, and
 * hands the result to other screens as CaptureFilePathEvent posts on EventBus. The WHO extra
 * chooses between decrypting an image into the ImageView and a background task that decrypts the
 * video to a separate file for the VideoView. Pressing add queues the current item in a static
 * list and returns to the camera screen, so several captures can build up across instances. Send
 * posts each queued item followed by the current one, clears the list and closes.
 */
package com.mimero.crypviser.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.crypto.crypto;
import com.mimero.crypviser.cvcore.eventbus.Events;
import com.mimero.crypviser.data.CameraCaptureInfo;
import com.mimero.crypviser.ui.Views.CameraPreviewActivity;
import com.mimero.crypviser.ui.asynctask.ImageDecryptor;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.greenrobot.eventbus.EventBus;

public class PhotoVideoPreview extends MyBaseActivity implements MediaPlayer.OnCompletionListener {

    @Bind(R.id.iv_fragment_photo_edit_preview)
    ImageView ivPreview;

    @Bind(R.id.f_video_stream)
    VideoView videoView;

    @Bind(R.id.ed_fragment_photo_edit)
    EditText caption;

    @Bind(R.id.playVideo)
    ImageView playVideo;

    @Bind(R.id.pauseVideo)
    ImageView pauseVideo;

    @Bind(R.id.videoThumbnail)
    ImageView videoThumbnail;

    /**
     * Intent extra keys: the encrypted media path, the media type (compared case-insensitively
     * with IMAGE), and the path of a thumbnail image for videos.
     */
    public static final String ARG_FILE_PATH = "uri_media";
    public static final String WHO = "who";
    public static final String VIDEO_THUMBNAIL = "videoThumbnail";
    private static final String IMAGE = "image";
    private static final String VIDEO = "video";
    private Intent mIntent;
    /**
     * Static so items queued by one instance survive its finish and the relaunch through the
     * camera screen, and are posted by a later instance's sendPath; only sendPath clears it.
     */
    private static List<CameraCaptureInfo> cameraCaptureInfoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind so the bound views exist; MyBaseActivity
        // wraps it in the call-banner root.
        setContentView(R.layout.activity_photo_or_video_preview);
        mIntent = getIntent();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ButterKnife.bind(this);
        loadImageOrVideo();

        // Avatar captures hide the caption field, so the user cannot type a caption for them.
        if (isStatusAvatar()){
            caption.setVisibility(View.GONE);
    }

    }

    /**
     * Reads the CAMERA_OPEN_STATUS extra; a missing extra counts as not an avatar capture.
     */
    private boolean isStatusAvatar() {
        return mIntent.getStringExtra(CameraPreviewActivity.CAMERA_OPEN_STATUS) != null
        && mIntent.getStringExtra(CameraPreviewActivity.CAMERA_OPEN_STATUS)
                .equals(CameraPreviewActivity.CAMERA_TAKE_AVATAR);
    }

    private void loadImageOrVideo(){
        if (checkMediaType()){
            loadImage();
        } else {
            loadVideo();
        }
    }

    @OnClick(R.id.backbtn)
    void onBack(){
        // Returns to the camera screen with the same open status so it reopens in the same mode,
        // then finishes; the current capture is not queued.
        Intent intent = new Intent(this, CameraPreviewActivity.class);
        intent.putExtra(CameraPreviewActivity.CAMERA_OPEN_STATUS, mIntent.getStringExtra(CameraPreviewActivity.CAMERA_OPEN_STATUS));

        startActivity(intent);
        finish();
    }

    private void loadImage(){
        // Decryption and display of the image are left to ImageDecryptor, run as an AsyncTask on
        // the file path.
        new ImageDecryptor(false, ivPreview,null).execute(getFileName());
    }

    private void loadVideo(){
        // The play button and thumbnail appear at once, but the VideoView gets its path only after
        // background decryption finishes.
        playVideo.setVisibility(View.VISIBLE);
        videoThumbnail.setVisibility(View.VISIBLE);
        new PlayVideoFileAsyncTask(getFileName()).execute();
    }

    @OnClick(R.id.playVideo)
    public void playVideo(){
        // Hides the thumbnail covering the video and swaps the play button for pause.
        videoThumbnail.setVisibility(View.GONE);
        videoView.start();
        playVideo.setVisibility(View.GONE);
        pauseVideo.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.pauseVideo)
    void pauseVideo(){
        videoView.pause();
        pauseVideo.setVisibility(View.GONE);
        playVideo.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.addNewImage)
    void addNewImage() {
        // Queues the current file, caption and type in the shared static list, then reopens the
        // camera with the same open status so another item can be captured.
        if (checkMediaType()){
            cameraCaptureInfoList.add(new CameraCaptureInfo(getFileName(), caption.getText().toString(), IMAGE));
        } else {
            cameraCaptureInfoList.add(new CameraCaptureInfo(getFileName(), caption.getText().toString(), VIDEO));
    }

        Intent intent = new Intent(this, CameraPreviewActivity.class);
        intent.putExtra(CameraPreviewActivity.CAMERA_OPEN_STATUS, mIntent.getStringExtra(CameraPreviewActivity.CAMERA_OPEN_STATUS));
        startActivity(intent);
        finish();

    }

    /**
     * Decrypts the video into the file given by Utils.getDecryptFile, 4096 bytes at a time, and
     * loads the thumbnail drawable in the background. decrypted becomes true only after the whole
     * stream is copied and closed, and onPostExecute uses it to decide whether the VideoView gets
     * a path.
     */
    private class PlayVideoFileAsyncTask extends AsyncTask<Void, Void, Void> {

        private String filePath;
        private Drawable videoThumbnailDrawable;
        private boolean decrypted;
        public PlayVideoFileAsyncTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected Void doInBackground(Void... params) {
            FileInputStream fin = null;
            FileOutputStream fout = null;
            CipherInputStream cin = null;
            try {
                final int BUFFER = 4096;
                byte data[] = new byte[BUFFER];
                File encryptedFile = new File(filePath);

                fin = new FileInputStream(encryptedFile);
                File decryptFile = Utils.getDecryptFile(filePath);

                fout = new FileOutputStream(decryptFile);

                // The cipher is obtained for this file path; CipherInputStream decrypts while
                // reading, so the output file receives plain bytes.
                Cipher c = crypto.getMediaDecryptCipher(filePath, false);

                cin = new CipherInputStream(fin, c);
                int count;
                while ((count = cin.read(data)) != -1) {
                    fout.write(data, 0, count);
                }
                // Thumbnail decoding is done here, off the UI thread; createFromPath returns null
                // when the file can't be decoded.
                videoThumbnailDrawable = Drawable.createFromPath(getIntent().getStringExtra(VIDEO_THUMBNAIL));

                cin.close();
                fout.flush();
                fout.close();
                decrypted = true;
            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(cin);
                closeQuietly(fin);
                closeQuietly(fout);
                // When the output file was opened but the copy did not finish, the partial
                // decrypted file is deleted.
                if (!decrypted && fout != null) {
                    Utils.getDecryptFile(filePath).delete();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread. The thumbnail background is set even when decryption failed,
            // but only a full decryption sets the video path.
            super.onPostExecute(aVoid);
            try {
                videoView.setVisibility(View.VISIBLE);
                videoView.setMediaController(null);
                videoThumbnail.setBackground(videoThumbnailDrawable);

                String decryptedFilePath = Utils.getDecryptFilePath(filePath);

                if (decrypted) {
                    videoView.setVideoPath(decryptedFilePath);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            videoView.requestFocus();
            // The completion listener resets the buttons when playback ends.
            videoView.setOnCompletionListener(PhotoVideoPreview.this);
        }
    }

    @OnClick(R.id.sendBtn)
    void sendPath(){
        // Posts each queued item first, in the order added, then the current item, each tagged
        // with this screen's avatar flag; the queue is cleared so nothing is sent twice.
        String filePath = getFileName();
        boolean isStatusAvatar = isStatusAvatar();
        if (cameraCaptureInfoList.size() != 0){
            for (int i = 0; i < cameraCaptureInfoList.size(); i++) {
                EventBus.getDefault().post(new Events.CaptureFilePathEvent(cameraCaptureInfoList.get(i).getFilePath(),
                        cameraCaptureInfoList.get(i).getCaptionMessage(), cameraCaptureInfoList.get(i).getType(), isStatusAvatar));
            }
            cameraCaptureInfoList.clear();
        }

        if (checkMediaType()){
            postCaptureInfo(filePath, caption.getText().toString(), IMAGE, isStatusAvatar);
        } else {
            postCaptureInfo(filePath, caption.getText().toString(), VIDEO, isStatusAvatar);
        }
        // Both branches finish; only the non-avatar path applies the right-slide exit animation.
        if (isStatusAvatar){
            finish();
        } else {
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }

    }

    private boolean checkMediaType(){
        // Requires the WHO extra; any value other than image, in any letter case, is treated as
        // video.
        return getIntent().getStringExtra(WHO).equalsIgnoreCase(IMAGE);
    }

    private void postCaptureInfo(String filePath, String caption, String who, boolean isStatusAvatar) {
        EventBus.getDefault().post(new Events.CaptureFilePathEvent(filePath, caption, who, isStatusAvatar));

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Called when the video ends; it shows play again and hides pause.
        playVideo.setVisibility(View.VISIBLE);
        pauseVideo.setVisibility(View.GONE);
    }

    private String getFileName(){
        return getIntent().getStringExtra(ARG_FILE_PATH);
    }

    /**
     * Closes a stream and only logs a failure, so all three streams in the finally block still get
     * closed; null is ignored.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, onBack also opens the camera screen with the same open
        // status and finishes, so back lands on a fresh camera screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
        onBack();
    }
}
