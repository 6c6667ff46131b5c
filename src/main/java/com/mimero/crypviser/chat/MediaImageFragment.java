/*
 * Shows one image or GIF message full screen inside the media pager, with the message text decoded
 * as a caption when present. The Message comes from the "message" argument in onCreate.
 * onCreateView finds the views and calls showImage, which chooses among four paths by media type
 * and by whether the extra info marks the file as encrypted. Unencrypted files are loaded on the
 * calling thread; encrypted ones go to GifDecryptor or ImageDecryptor tasks along with the target
 * view and progress bar. onResumeFragment swaps in a placeholder when the file is gone.
 */
package com.mimero.crypviser.chat;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.mimero.crypviser.R;
import com.mimero.crypviser.Utils.CVFileUtils;
import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.cvcore.filetransfer.ImageCompressor;
import com.mimero.crypviser.cvcore.protobuf.structMessageProto;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.ui.asynctask.GifDecryptor;
import com.mimero.crypviser.ui.asynctask.ImageDecryptor;
import com.mimero.crypviser.ui.listener.FragmentLifecycle;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

import timber.log.Timber;

public class MediaImageFragment extends Fragment implements FragmentLifecycle {
    private Message message;
    private ImageView gifDisplay;
    private PhotoView imgDisplay;
    private ProgressBar progressBar;
    /**
     * Accumulated rotation in degrees, raised by 90 on each rotateImage call and never wrapped.
     */
    private float rotation = 0;
    private TextView mTvComment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments to hold a serialized Message under "message", as MediaPagerAdapter
        // supplies.
        message = (Message) getArguments().getSerializable("message");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fullscreen_image, container, false);
        gifDisplay = (ImageView) view.findViewById(R.id.gifDisplay);
        imgDisplay = (PhotoView) view.findViewById(R.id.imgDisplay);
        progressBar = (ProgressBar) view.findViewById(R.id.img_loading);
        mTvComment = (TextView) view.findViewById(R.id.mTvComments);
        // A null message text hides the caption view; otherwise the text is passed through
        // MessageWrapper.getCryptoMessage with the correspondent and message ids.
        if (message.getMessageText() != null) {
            mTvComment.setText(MessageWrapper.getCryptoMessage(message.getCorespondentId(), message.getId(), message.getMessageText()));
        } else {
            mTvComment.setVisibility(View.GONE);
        }
        showImage();
        return view;
    }

    private void showImage() {
        String filepath = message.getMessageMediaFile();
        Timber.d("showImage, filepath: " + filepath);
        // GIFs go to gifDisplay and hide the zoomable PhotoView; every other media type is handled
        // as a still image.
        if (message.getMediaType().equals(structMessageProto.typeMessage.IMAGEGIF.toInt())) {
            imgDisplay.setVisibility(View.GONE);
            if (!Utils.isEncrypted(message.getMessageExtraInfo())) {
                try {
                    // A plain GIF is decoded straight from the file; on an IOException the spinner
                    // is hidden and nothing is shown.
                    GifDrawable gifFromFile = new GifDrawable(filepath);
                    gifDisplay.setImageDrawable(gifFromFile);
                    progressBar.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                try {
                    imgDisplay.setVisibility(View.GONE);
                    // An encrypted GIF is handed to a background task along with the
                    // isBuggyEncryption flag, the GIF view and the progress bar.
                    new GifDecryptor(Utils.isBuggyEncryption(message.getMessageExtraInfo()), gifDisplay, progressBar).execute(filepath);
                } catch (Exception e) {
                    Timber.e(e);
                }
            }
        } else {
            if (!Utils.isEncrypted(message.getMessageExtraInfo())) {
                // A plain image is decoded into a temporary JPEG file and shown from its Uri; if
                // decodeFile returns false, only the spinner is hidden.
                File tempDecompressFile = CVFileUtils.getTempFile(getContext(), "jpeg");
                if (ImageCompressor.decodeFile(new File(filepath), tempDecompressFile)) {
                    Uri fileUri = Uri.fromFile(tempDecompressFile);
                    imgDisplay.setImageURI(fileUri);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                gifDisplay.setVisibility(View.GONE);
                // An encrypted still image goes to ImageDecryptor with the PhotoView and progress
                // bar, after the GIF view is hidden.
                new ImageDecryptor(Utils.isBuggyEncryption(message.getMessageExtraInfo()), imgDisplay, progressBar).execute(filepath);
            }
        }
    }

    public void rotateImage() {
        // For example, five calls give 450, which setRotation draws the same as 90.
        rotation = rotation + 90;
        imgDisplay.setRotation(rotation);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPauseFragment() {
        Timber.d("onPauseFragment");
    }

    @Override
    public void onResumeFragment(boolean filepath_exists) {
        if (filepath_exists) {
            Timber.d("showImage, filepath exists");
        } else {
            Timber.d("showImage, filepath doesn't exists");
            if (imgDisplay != null) {
                imgDisplay.setImageResource(R.drawable.preview_image_white);
            }
            if (gifDisplay != null) {
                gifDisplay.setImageResource(R.drawable.preview_image_white);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        Timber.d("onResumeFragment, imageAvailable: " + filepath_exists + ", context: " + getContext());
    }
}
