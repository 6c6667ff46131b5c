/*
 * Re-encodes a video at a smaller size before upload. convertVideo picks the target size from the
 * quality level and runs one Transcoding, whose run method probes the source and sets up the
 * codecs and the muxer. transcodeVideo then feeds the extractor into the decoder, scales each
 * decoded frame with scaleFrame and feeds it into the encoder, while drainEncoder moves encoded
 * samples into the muxer. copyAudio afterwards copies the audio samples as they are. The
 * Transcoding object owns every native resource for the call, and release frees them whatever the
 * outcome.
 */
package com.mimero.crypviser.videocompressor;

import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.mimero.crypviser.cvcore.filetransfer.FileUploadBaseTask;

import java.io.IOException;
import java.nio.ByteBuffer;

import timber.log.Timber;

/**
 * Scales a video down before it is sent, with the platform's MediaExtractor, MediaCodec and
 * MediaMuxer: the video track is decoded to YUV frames, each frame is scaled in memory and
 * encoded again as H.264, and the audio track is copied unchanged into the new MP4.
 */
public class VideoController {

    /**
     * convertVideo results, as FileUploadTask reads them: send the converted file, send the
     * original, or give up (cancelled).
     */
    private static final int RESULT_CONVERTED = 1;
    /**
     * Returned when the file is not re-encoded, so the original can be used.
     */
    private static final int RESULT_NOT_CONVERTED = 0;
    /**
     * Returned when the owning task reports it was cancelled mid-conversion.
     */
    private static final int RESULT_CANCELLED = -1;

    private static final String MIME_AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Each dequeue waits at most 10 ms (10000 µs) before the loop checks for cancellation and
     * other work again.
     */
    private static final long TIMEOUT_US = 10000;
    /**
     * Asks the encoder for a key frame every 2 seconds.
     */
    private static final int I_FRAME_INTERVAL_S = 2;
    private static final int DEFAULT_FRAME_RATE = 30;
    /**
     * Bits per pixel per frame, used to derive the encoder bit rate from the output size and frame
     * rate.
     */
    private static final float BITS_PER_PIXEL = 0.1f;
    /**
     * Audio read buffer of 256 KiB, used when the audio track gives no maximum sample size.
     */
    private static final int DEFAULT_AUDIO_BUFFER = 256 * 1024;
    /**
     * Longest side of the result by quality 1 (low), 2 (medium), 3 (high).
     */
    private static final int[] MAX_SIDE_BY_QUALITY = {0, 640, 854, 1280};

    /**
     * Hears the share of the video encoded so far, 0 to 100, on the converting thread.
     */
    public interface ProgressListener {
        /**
         * Called once per decoded frame, and only when the source states a duration.
         */
        void onProgress(float percent);
    }

    private static VideoController _instance;

    /**
     * Lazily created, and synchronized so concurrent callers get one instance; the instance holds
     * no fields, and each conversion gets its own Transcoding, so calls share no codec state.
     */
    public static synchronized VideoController getInstance() {
        if (_instance == null) {
            _instance = new VideoController();
        }
        return _instance;
    }

    private VideoController() {
    }

    /**
     * Writes sourcePath scaled down to quality's size (longest side 640, 854 or 1280 for quality
     * 1, 2 or 3) into destinationPath as MP4. Runs on the calling thread. Returns RESULT_CONVERTED;
     * RESULT_NOT_CONVERTED when the video is already that small or the platform cannot transcode it
     * (no video track, no H.264 encoder or no suitable decoder, a codec error), so the original
     * should be sent; RESULT_CANCELLED when the task was cancelled meanwhile. task and listener may
     * be null.
     */
    public int convertVideo(FileUploadBaseTask task, String sourcePath, String destinationPath, int quality,
                            ProgressListener listener) {
        Transcoding job = new Transcoding(task, listener);
        try {
            // Quality is clamped to 1..3 before indexing, so the 0 in slot 0 is never used:
            // quality 0 gives 640 and quality 5 gives 1280.
            return job.run(sourcePath, destinationPath, MAX_SIDE_BY_QUALITY[Math.max(1, Math.min(3, quality))]);
        } catch (CancelledException e) {
            Timber.d("convertVideo cancelled: " + sourcePath);
            return RESULT_CANCELLED;
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "convertVideo: cannot transcode " + sourcePath);
            return RESULT_NOT_CONVERTED;
        } finally {
            // Runs on success, cancellation and failure alike, so no codec or muxer is left open.
            job.release();
        }
    }

    private static class CancelledException extends Exception {
    }

    /**
     * The state of one conversion; every codec, extractor and muxer it opens is released by
     * release.
     */
    private static final class Transcoding {
        private final FileUploadBaseTask task;
        private final ProgressListener listener;

        /**
         * Each of these stays null until run creates it, which lets release skip what never
         * opened.
         */
        private MediaExtractor extractor;
        private MediaCodec decoder;
        private MediaCodec encoder;
        private MediaMuxer muxer;
        /**
         * True between muxer.start and muxer.stop; release stops the muxer only in that window.
         */
        private boolean muxerStarted;
        private MediaFormat audioFormat;
        /**
         * Muxer track indices, -1 until drainEncoder adds the tracks.
         */
        private int muxVideoTrack = -1;
        private int muxAudioTrack = -1;
        private int outWidth;
        private int outHeight;
        private long durationUs;
        /**
         * Set when the encoder emits end of stream; it ends both the video loop and drainEncoder.
         */
        private boolean encodeDone;
        /**
         * Shared by every drainEncoder call, including those made from dequeueEncoderInput.
         */
        private final MediaCodec.BufferInfo encoderInfo = new MediaCodec.BufferInfo();

        Transcoding(FileUploadBaseTask task, ProgressListener listener) {
            this.task = task;
            this.listener = listener;
        }

        int run(String sourcePath, String destinationPath, int maxSide) throws IOException, CancelledException {
            extractor = new MediaExtractor();
            extractor.setDataSource(sourcePath);
            int videoTrack = findTrack("video/");
            int audioTrack = findTrack("audio/");
            // Without a video track nothing is written and the original is kept; a missing audio
            // track only skips the audio copy.
            if (videoTrack < 0) {
                return RESULT_NOT_CONVERTED;
            }
            MediaFormat inFormat = extractor.getTrackFormat(videoTrack);
            int width = inFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = inFormat.getInteger(MediaFormat.KEY_HEIGHT);
            // For 1920x1080 at quality 2: scale = 854/1920 ≈ 0.445, width 854 → 848 and height
            // 480.4 → 480. A source whose longest side is already at or under the limit gives
            // scale >= 1 and is left alone.
            float scale = (float) maxSide / Math.max(width, height);
            if (scale >= 1f) {
                return RESULT_NOT_CONVERTED;
            }
            // Many encoders need sizes in whole macroblocks of 16.
            outWidth = align16(width * scale);
            outHeight = align16(height * scale);
            // The rotation is not applied to the pixels; it is passed on to the muxer as an
            // orientation hint.
            int rotation = inFormat.containsKey(MediaFormat.KEY_ROTATION) ? inFormat.getInteger(MediaFormat.KEY_ROTATION) : 0;
            // A missing duration leaves 0, which turns progress reports off.
            durationUs = inFormat.containsKey(MediaFormat.KEY_DURATION) ? inFormat.getLong(MediaFormat.KEY_DURATION) : 0;
            int frameRate = inFormat.containsKey(MediaFormat.KEY_FRAME_RATE) ? inFormat.getInteger(MediaFormat.KEY_FRAME_RATE) : DEFAULT_FRAME_RATE;

            MediaFormat outFormat = MediaFormat.createVideoFormat(MIME_AVC, outWidth, outHeight);
            outFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            // The int product is taken first, then the 0.1 factor: 848 × 480 × 30 fps × 0.1 ≈
            // 1,221,120 bit/s.
            outFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) (outWidth * outHeight * frameRate * BITS_PER_PIXEL));
            outFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            outFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL_S);

            // Only regular codecs are searched; a missing encoder or decoder for these formats
            // ends the conversion with the original kept.
            MediaCodecList codecs = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            String encoderName = codecs.findEncoderForFormat(outFormat);
            String decoderName = codecs.findDecoderForFormat(inFormat);
            if (encoderName == null || decoderName == null) {
                Timber.w("convertVideo: no codec, encoder " + encoderName + ", decoder " + decoderName);
                return RESULT_NOT_CONVERTED;
            }

            // Frames come out as flexible YUV 4:2:0 images, which scaleFrame reads plane by plane.
            inFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder = MediaCodec.createByCodecName(decoderName);
            // No output surface: decoded frames stay in buffers, so getOutputImage can hand them
            // over as Images.
            decoder.configure(inFormat, null, null, 0);
            encoder = MediaCodec.createByCodecName(encoderName);
            encoder.configure(outFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            decoder.start();
            encoder.start();

            // The muxer is created here, but its tracks are added and it is started only in
            // drainEncoder, once the encoder's real output format is known.
            muxer = new MediaMuxer(destinationPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(rotation);
            if (audioTrack >= 0) {
                // Read now because MediaMuxer needs every track added before start, and start
                // happens inside drainEncoder during the video pass.
                audioFormat = extractor.getTrackFormat(audioTrack);
            }

            // Video is encoded in full first; audio samples are appended only afterwards.
            extractor.selectTrack(videoTrack);
            transcodeVideo();
            if (audioTrack >= 0) {
                extractor.unselectTrack(videoTrack);
                extractor.selectTrack(audioTrack);
                // The video pass left the extractor at the end of the file, so it rewinds to the
                // start for the audio track.
                extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                copyAudio();
            }
            muxer.stop();
            // Cleared so release does not stop the muxer a second time.
            muxerStarted = false;
            return RESULT_CONVERTED;
        }

        /**
         * Returns the first track whose MIME type starts with the prefix, or -1 if there is none.
         */
        private int findTrack(String mimePrefix) {
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith(mimePrefix)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Each pass feeds at most one sample to the decoder, moves at most one decoded frame to
         * the encoder and drains the encoder, until the encoder signals end of stream.
         */
        private void transcodeVideo() throws CancelledException {
            MediaCodec.BufferInfo decoderInfo = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            boolean decodeDone = false;
            while (!encodeDone) {
                checkCancelled();
                if (!inputDone) {
                    int index = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                        // A negative size means the track has no more samples, so end of stream is
                        // queued and no more input is read.
                        if (size < 0) {
                            decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // The sample time becomes the frame's presentation time, which travels
                            // through the decoder and the encoder into the muxer.
                            decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                if (!decodeDone) {
                    int index = decoder.dequeueOutputBuffer(decoderInfo, TIMEOUT_US);
                    if (index >= 0) {
                        // The end-of-stream buffer may still carry a frame, so it is encoded
                        // before the flag is passed on.
                        boolean endOfStream = (decoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                        if (decoderInfo.size > 0) {
                            Image frame = decoder.getOutputImage(index);
                            if (frame == null) {
                                throw new IllegalStateException("decoder gives no YUV image");
                            }
                            // Blocks until the encoder has an input buffer, draining its output
                            // meanwhile.
                            int encoderIndex = dequeueEncoderInput();
                            Image target = encoder.getInputImage(encoderIndex);
                            if (target == null) {
                                throw new IllegalStateException("encoder takes no YUV image");
                            }
                            scaleFrame(frame, target);
                            // Y plus two quarter-size chroma planes: 848 × 480 × 3 / 2 = 610,560
                            // bytes.
                            encoder.queueInputBuffer(encoderIndex, 0, outWidth * outHeight * 3 / 2,
                                    decoderInfo.presentationTimeUs, 0);
                            if (listener != null && durationUs > 0) {
                                // For example, a frame at 5 s of a 20 s video reports 25; values
                                // are capped at 100.
                                listener.onProgress(Math.min(100f, 100f * decoderInfo.presentationTimeUs / durationUs));
                            }
                        }
                        // Released without rendering, since the frame was already copied into the
                        // encoder's input.
                        decoder.releaseOutputBuffer(index, false);
                        if (endOfStream) {
                            // The end of stream is passed on as an empty buffer stamped with the
                            // last timestamp.
                            encoder.queueInputBuffer(dequeueEncoderInput(), 0, 0, decoderInfo.presentationTimeUs,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            decodeDone = true;
                        }
                    }
                }
                // Draining every pass keeps the encoder's output moving, so it keeps accepting
                // input.
                drainEncoder();
            }
        }

        /**
         * Waits for a free encoder input, taking the encoder's output meanwhile so that it never
         * stalls on a full output queue.
         */
        private int dequeueEncoderInput() throws CancelledException {
            int index;
            while ((index = encoder.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                checkCancelled();
                drainEncoder();
            }
            return index;
        }

        /**
         * Moves every encoded buffer available now into the muxer. The muxer starts, with the
         * video and audio tracks, when the encoder announces its output format.
         */
        private void drainEncoder() {
            while (!encodeDone) {
                // A zero timeout makes this non-blocking; it returns as soon as no output is
                // ready.
                int index = encoder.dequeueOutputBuffer(encoderInfo, 0);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return;
                }
                // Comes once, before the first encoded sample; both tracks must be added before
                // start.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    muxVideoTrack = muxer.addTrack(encoder.getOutputFormat());
                    if (audioFormat != null) {
                        muxAudioTrack = muxer.addTrack(audioFormat);
                    }
                    muxer.start();
                    muxerStarted = true;
                    continue;
                }
                // Other negative codes carry no buffer and are skipped.
                if (index < 0) {
                    continue;
                }
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec config (SPS/PPS) already went into the track's format.
                if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && encoderInfo.size > 0) {
                    if (!muxerStarted) {
                        throw new IllegalStateException("encoder output before its format");
                    }
                    // Limits the buffer to the sample's bytes before writing.
                    data.position(encoderInfo.offset);
                    data.limit(encoderInfo.offset + encoderInfo.size);
                    muxer.writeSampleData(muxVideoTrack, data, encoderInfo);
                }
                encoder.releaseOutputBuffer(index, false);
                // End of stream ends both this loop and the one in transcodeVideo.
                if ((encoderInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    encodeDone = true;
                }
            }
        }

        private void copyAudio() throws CancelledException {
            int bufferSize = audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : DEFAULT_AUDIO_BUFFER;
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            // Reads from the selected audio track until readSampleData returns a negative size.
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                checkCancelled();
                // Sync samples are marked as key frames so the muxer records them as such.
                int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                        ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                info.set(0, size, extractor.getSampleTime(), flags);
                muxer.writeSampleData(muxAudioTrack, buffer, info);
                extractor.advance();
            }
        }

        /**
         * Nearest-neighbour scaling of the visible (cropped) part of a YUV 4:2:0 frame into the
         * encoder's image, each of the three planes on its own; chroma planes are half size.
         */
        private void scaleFrame(Image source, Image target) {
            // Only the visible crop of the decoded frame is scaled, so codec padding outside it is
            // ignored.
            Rect crop = source.getCropRect();
            for (int p = 0; p < 3; p++) {
                // Plane 0 is luma at full size; planes 1 and 2 are chroma at half width and half
                // height.
                int div = p == 0 ? 1 : 2;
                Image.Plane sourcePlane = source.getPlanes()[p];
                Image.Plane targetPlane = target.getPlanes()[p];
                ByteBuffer in = sourcePlane.getBuffer();
                ByteBuffer out = targetPlane.getBuffer();
                int inRow = sourcePlane.getRowStride();
                int inPixel = sourcePlane.getPixelStride();
                int outRow = targetPlane.getRowStride();
                int outPixel = targetPlane.getPixelStride();
                int inLeft = crop.left / div;
                int inTop = crop.top / div;
                int inWidth = crop.width() / div;
                int inHeight = crop.height() / div;
                int width = outWidth / div;
                int height = outHeight / div;
                for (int y = 0; y < height; y++) {
                    // Nearest source row: for inHeight 1080 and height 480, output row 1 reads
                    // source row inTop + 2 (1080 / 480 rounded down).
                    int inBase = (inTop + y * inHeight / height) * inRow;
                    int outBase = y * outRow;
                    for (int x = 0; x < width; x++) {
                        // Row and pixel strides come from each plane, so packed and interleaved
                        // chroma layouts are both read and written correctly.
                        out.put(outBase + x * outPixel, in.get(inBase + (inLeft + x * inWidth / width) * inPixel));
                    }
                }
            }
        }

        private void checkCancelled() throws CancelledException {
            // Polled inside every loop, so a cancelled task stops within about one dequeue
            // timeout.
            if (task != null && task.isCancelled()) {
                throw new CancelledException();
            }
        }

        /**
         * Releases what run opened, each on its own so that one failure does not keep the others.
         */
        void release() {
            // The muxer is stopped before it is released, and each release has its own try, so one
            // exception still lets the rest be freed.
            try {
                if (muxerStarted) {
                    muxer.stop();
                }
            } catch (RuntimeException e) {
                Timber.e(e);
            }
            try {
                if (muxer != null) muxer.release();
            } catch (RuntimeException e) {
                Timber.e(e);
            }
            try {
                if (decoder != null) decoder.release();
            } catch (RuntimeException e) {
                Timber.e(e);
            }
            try {
                if (encoder != null) encoder.release();
            } catch (RuntimeException e) {
                Timber.e(e);
            }
            try {
                if (extractor != null) extractor.release();
            } catch (RuntimeException e) {
                Timber.e(e);
            }
        }

        private static int align16(float size) {
            // Rounds to the nearest multiple of 16, with 16 as the minimum: 854 → 848, 480.4 →
            // 480, 5 → 16.
            return Math.max(16, Math.round(size / 16f) * 16);
        }
    }
}
