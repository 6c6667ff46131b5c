package com.mimero.crypviser.chat;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.mimero.crypviser.Utils.Utils;
import com.mimero.crypviser.database.model.Message;
import com.mimero.crypviser.model.MessageWrapper;
import com.mimero.crypviser.ui.asynctask.PlayVideoFileAsyncTask;
import com.mimero.crypviser.ui.listener.FragmentLifecycle;

import java.io.File;

import timber.log.Timber;

/**
 * Full-screen page for one video message in the chat gallery, the counterpart of
 * MediaImageFragment. An unencrypted file plays directly; an encrypted one is first decrypted to
 * its temporary copy (PlayVideoFileAsyncTask), which ChatMediaGallery's FilesReaperAsyncTask
 * deletes. The video waits on its first frame; the media controller starts it.
 */
public class MediaVideoFragment extends Fragment implements FragmentLifecycle {
    private Message message;
    private VideoView videoView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires a "message" argument, which MediaPagerAdapter always sets.
        message = (Message) getArguments().getSerializable("message");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);

        videoView = new VideoView(inflater.getContext());
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(inflater.getContext());
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // The caption, as in MediaImageFragment.
        if (message.getMessageText() != null) {
            TextView comment = new TextView(inflater.getContext());
            comment.setTextColor(Color.WHITE);
            comment.setText(MessageWrapper.getCryptoMessage(message.getCorespondentId(), message.getId(), message.getMessageText()));
            root.addView(comment, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }

        showVideo();
        return root;
    }

    private void showVideo() {
        String filepath = message.getMessageMediaFile();
        Timber.d("showVideo, filepath: " + filepath);
        if (filepath == null || !new File(filepath).exists()) {
            // ChatMediaGallery tells the user through onResumeFragment(false).
            progressBar.setVisibility(View.GONE);
            return;
        }

        MediaController mediaController = new MediaController(getContext());
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnErrorListener((mp, what, extra) -> {
            Timber.e("MediaVideoFragment : cannot play " + filepath + " (" + what + ", " + extra + ")");
            progressBar.setVisibility(View.GONE);
            // Handled: no system error dialog.
            return true;
        });
        MediaPlayer.OnPreparedListener onPrepared = mp -> {
            progressBar.setVisibility(View.GONE);
            // Shows the first frame without starting playback.
            videoView.seekTo(1);
        };

        if (Utils.isEncrypted(message.getMessageExtraInfo())) {
            new PlayVideoFileAsyncTask(filepath, Utils.isBuggyEncryption(message.getMessageExtraInfo()),
                    progressBar, videoView, onPrepared).execute();
        } else {
            videoView.setOnPreparedListener(onPrepared);
            videoView.setVideoPath(filepath);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    /**
     * Leaving the page pauses the video. Called before onCreateView too, hence the null check.
     */
    @Override
    public void onPauseFragment() {
        Timber.d("onPauseFragment");
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    /**
     * When the file is missing there is nothing to load, so the spinner is hidden.
     */
    @Override
    public void onResumeFragment(boolean filepath_exists) {
        if (!filepath_exists && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        Timber.d("onResumeFragment, videoAvailable: " + filepath_exists + ", context: " + getContext());
    }
}
