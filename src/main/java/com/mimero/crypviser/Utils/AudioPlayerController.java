/*
 * Plays one chat message's audio file at a time with MediaPlayer and reports start, progress and
 * completion to a listener. start releases any existing player and builds a new one. Once the
 * player is prepared, playback begins and run is posted to a Handler about every second. run sends
 * a 0-100 progress value while the player is playing and ends its own loop once it is not.
 * mediaPlayer, chatMessage and isPaused are shared by every method. new Handler() binds to the
 * creating thread's Looper, so the controller must be built on a thread that has one.
 */
package com.mimero.crypviser.Utils;

import android.media.MediaPlayer;
import android.os.Handler;

import com.mimero.crypviser.database.model.Message;

import timber.log.Timber;

public class AudioPlayerController implements Runnable {

    private MediaPlayer mediaPlayer;
    /**
     * Set only by pause. It is cleared by resume, by stop, and by start when start replaces an
     * existing player.
     */
    private boolean isPaused = false;
    private Message chatMessage;
    private Handler handler = new Handler();
    private IAudioPlaybackListener audioPlaybackListener;

    public AudioPlayerController(IAudioPlaybackListener audioPlaybackListener) {
        this.audioPlaybackListener = audioPlaybackListener;
    }

    /**
     * percentage is read as 0-100 of the duration. For example, 40 with 250000 ms gives 40 *
     * 250000 / 100 = 100000 ms. Multiplying first keeps integer precision.
     */
    public void seekTo(int percentage) {
        if (mediaPlayer != null) {
            int duration = mediaPlayer.getDuration();
            mediaPlayer.seekTo(percentage * duration / 100);
            handler.postDelayed(this::run, 1000);
        }
    }

    private void startPlayback(final int percentage) {
        try {
            mediaPlayer = new MediaPlayer();
            // Encrypted messages play from the path that Utils.getDecryptFilePath returns, instead
            // of the stored media path.
            String fileToDecrypt = Utils.isEncrypted(chatMessage.getMessageExtraInfo()) ? Utils.getDecryptFilePath(chatMessage.getMessageMediaFile()) : chatMessage.getMessageMediaFile();
            mediaPlayer.setDataSource(fileToDecrypt);

            // The saved position is applied after start as a share of the duration that is now
            // known. A percentage of 0 or less plays from the beginning.
            mediaPlayer.setOnPreparedListener(mp -> {
                mediaPlayer.start();

                audioPlaybackListener.onAudioStarted(chatMessage, mediaPlayer.getDuration());
                Timber.d("onAudioStarted max: " + mediaPlayer.getDuration());

                if (percentage > 0) {
                    int duration = mediaPlayer.getDuration();
                    mediaPlayer.seekTo(percentage * duration / 100);
                }

                // The first progress tick comes one second after playback starts.
                handler.postDelayed(this::run, 1000);
            });

            // If the media player has completed playing the audio
            mediaPlayer.setOnCompletionListener(mp -> {

                Timber.d("");

                // Nulling the field turns later pause, resume, stop and run calls into no-ops for
                // this message.
                mediaPlayer.release();
                mediaPlayer = null;

                audioPlaybackListener.onAudioComplete(chatMessage, 0);
            });

            // prepare() is synchronous. Any failure, a bad path included, is caught below, and the
            // player is released with no callback, so the listener is never told.
            mediaPlayer.prepare();
        } catch (Exception e) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    public void start(Message chatMessage, int percentage) {
        this.chatMessage = chatMessage;

        // Whatever was playing is stopped and released before the new message starts.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();

            mediaPlayer = null;
            isPaused = false;

            startPlayback(percentage);
        } else {
            startPlayback(percentage);
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                isPaused = true;
            }
        }
    }

    public void resume() {
        // Only a player paused through pause() resumes. Progress ticks must be posted again
        // because run ended its loop once the player stopped playing.
        if (mediaPlayer != null && true == isPaused) {
            mediaPlayer.start();
            int duration = mediaPlayer.getCurrentPosition();
            mediaPlayer.seekTo(duration);

            handler.postDelayed(this::run, 1000);

            isPaused = false;
        }
    }

    public boolean isAnotherAudioPlaying(Message chatMessage) {
        // True only when a different message, compared by id, owns a live player that is playing
        // or paused. The same message, a null argument or no player all give false.
        if (chatMessage != null && this.chatMessage != null && !(this.chatMessage.getId().equals(chatMessage.getId())) && mediaPlayer != null) {
            if (mediaPlayer.isPlaying() || isPaused()) {
                return true;
            }
        }

        return false;
    }

    public void stopAlreadyPlayingAudio() {
        // Only notifies the listener, with the current message and 0. The player is not touched.
        audioPlaybackListener.stopAlreadyPlayingAudio(chatMessage, 0);
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Clearing isPaused makes a later resume do nothing.
            isPaused = false;
            mediaPlayer = null;
        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    @Override
    public void run() {
        Timber.d("");

        // The loop posts itself again only while playing. After a pause, stop or completion the
        // next tick ends it, which is why resume and seekTo post a new one.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (audioPlaybackListener != null) {
                long duration = mediaPlayer.getCurrentPosition();
                int totalDuration = mediaPlayer.getDuration();

                // Progress is a percentage. For example, 30000 ms of 120000 ms gives 30000 * 100 /
                // 120000 = 25. The position is a long, so the multiply is done in long arithmetic.
                audioPlaybackListener.onAudioProgress(chatMessage, duration * 100 / totalDuration);

                Timber.d("onAudioProgress : " + Long.valueOf(duration * 100 / totalDuration));
            }

            handler.postDelayed(this, 1000);
        } else {
            Timber.d("");
        }
    }

    /**
     * The long argument holds a duration in ms for onAudioStarted. It is 0 for completion and for
     * stopAlreadyPlayingAudio, and a 0-100 percentage for onAudioProgress.
     */
    public interface IAudioPlaybackListener {
        void onAudioStarted(Message chatMessage, long duration);

        void onAudioComplete(Message chatMessage, long duration);

        void stopAlreadyPlayingAudio(Message chatMessage, long duration);

        void onAudioProgress(Message chatMessage, long duration);
    }

}
