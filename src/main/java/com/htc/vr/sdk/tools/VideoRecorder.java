/*
 * Encodes frames drawn into an input Surface as H.264 and writes them into an MP4 file on its own
 * thread. The caller constructs it, calls prepare() to create and start the encoder and its
 * Surface, hands getInputSurface() to a frame producer, and then calls start(). run() opens the
 * muxer and drains encoder output until quit() sets the shared flag; the finally block then
 * releases both objects. The muxer gets its single track, and is started, only when the encoder
 * reports its output format, so sample data can be written only after that event.
 */
package com.htc.vr.sdk.tools;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoRecorder extends Thread {
    private static final String TAG = VideoRecorder.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding
    private static final int FRAME_RATE = 30; // 30fps
    private static final int IFRAME_INTERVAL = 10; // 10 seconds between I-frames
    /**
     * Timeout for each dequeueOutputBuffer call, in microseconds: 10000 us is 10 ms.
     */
    private static final int TIMEOUT_US = 10000;

    private MediaCodec encoder;
    private MediaMuxer muxer;
    private Surface surface;

    private boolean isMuxerStarted = false;
    /**
     * Stays -1 until handleFormatChange registers the track with the muxer.
     */
    private int trackIndex = -1;

    private int width;
    private int height;
    private int bitrate;
    private String outputPath;

    /**
     * Set by other threads through quit() and polled by the recorder thread; the atomic makes the
     * write visible to the loop.
     */
    private AtomicBoolean quit = new AtomicBoolean(false);
    /**
     * Reused on every dequeue; dequeueOutputBuffer fills it, and handleEncordedData reads it for
     * the same index before the next dequeue.
     */
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public VideoRecorder(int width, int height, int bitrate, String outputPath) {
        super(TAG);

        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.outputPath = outputPath;
    }

    private void handleEncordedData(int index) {
        ByteBuffer encodedData = encoder.getOutputBuffer(index);
        // Codec-config buffers are dropped by zeroing their size, because the muxer receives that
        // data through the format passed to addTrack.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            bufferInfo.size = 0;
        }

        if (bufferInfo.size == 0) {
            encodedData = null;
        }
        if (encodedData != null) {
            // Restricts the buffer to the encoded bytes, for example offset 0 and size 4096
            // exposes bytes 0 to 4095 to the muxer.
            encodedData.position(bufferInfo.offset);
            encodedData.limit(bufferInfo.offset + bufferInfo.size);
            muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
        }

    }

    private void handleFormatChange() {
        // The output format is expected once per encoder; a second event throws because the muxer
        // was already started.
        if (isMuxerStarted) {
            throw new IllegalStateException("output format already changed!");
        }
        MediaFormat newFormat = encoder.getOutputFormat();
        Log.i(TAG, "format changed: " + newFormat.toString());

        trackIndex = muxer.addTrack(newFormat);
        // The muxer must be started after addTrack and before any writeSampleData call.
        muxer.start();
        isMuxerStarted = true;
    }

    private void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
        // Surface color format means input arrives through createInputSurface rather than through
        // queued byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        Log.d(TAG, "created video format: " + format);

        encoder = MediaCodec.createEncoderByType(MIME_TYPE);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created after configure and before start.
        surface = encoder.createInputSurface();
        encoder.start();
    }

    /**
     * Each pass waits up to 10 ms for output, so quit() takes effect within about one timeout plus
     * the 10 ms sleep.
     */
    private void recordLoop() {
        while (!quit.get()) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);

            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                handleFormatChange();
            } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                try {
                    // An interrupt is swallowed; the loop only ends through the quit flag.
                    Thread.sleep(10);
                } catch (InterruptedException ie) {

                }
            } else if (index >= 0) {
                // A data buffer arriving before the format event has no track to go to, so this
                // throws out of run; the finally block still releases.
                if (!isMuxerStarted) {
                    throw new IllegalStateException("MediaMuxer dose not call addTrack(format) ");
                }
                handleEncordedData(index);
                // Returns the buffer to the encoder; without this the encoder runs out of output
                // buffers and stalls. False means nothing is rendered.
                encoder.releaseOutputBuffer(index, false);
            }
        }
    }

    /**
     * Encoder is stopped first so it produces no more output. muxer.stop throws
     * IllegalStateException when the muxer never started, for example when quit came before any
     * format event, and that is ignored so release still runs.
     */
    private void release() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (muxer != null) {
            try {
                muxer.stop();
            }catch(IllegalStateException ignore){}
            muxer.release();
            muxer = null;
        }
    }

    public Surface getInputSurface() {
        return surface;
    }

    /**
     * True from construction until quit(), including before start().
     */
    public boolean isRecording() {
        return !quit.get();
    }

    /**
     * Must run before start(); until then getInputSurface returns null. An encoder creation
     * IOException is rethrown unchecked.
     */
    public void prepare() {
        try {
            prepareEncoder();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only sets the flag; cleanup happens on the recorder thread when the loop exits.
     */
    public final void quit() {
        quit.set(true);
    }

    @Override
    public void run() {
        try {
            // An IOException here, such as an output path that cannot be opened, becomes a
            // RuntimeException after the finally block releases the encoder.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            recordLoop();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            release();
        }
    }
}
