package sts.paswon.lovemusicbeatvideomaker.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;

/**
 * Encodes frames drawn onto a MediaCodec input Surface into an H.264 .mp4 through MediaMuxer, with
 * no audio track.
 */
public class VideoSaveHelper extends AppCompatActivity {

    // Specify the Engine Interface implementation.
    public InterfaceRenderEngine interfaceRenderEngine;

    public void setInterfaceRenderEngine(@org.jetbrains.annotations.NotNull InterfaceRenderEngine interfaceRenderEngine) {
        this.interfaceRenderEngine = interfaceRenderEngine;
    }


    // Engine Callback Interface
    public interface InterfaceRenderEngine {
        void onRendered(@org.jetbrains.annotations.NotNull File video);

        void onProgressChange(float progress);
    }


    /**
     * Custom Video Frame Quality and Resolution
     */
    private static final int FRAMES_PER_SECOND = 30;
    /**
     * MediaFormat reads this in seconds, so key frames are 30 s apart, which is 900 frames at 30
     * fps.
     */
    private static final int IFRAME_INTERVAL = 30;

    private static final String MIME_TYPE = "video/avc";

    //resolution
    static int WIDTH = 1920;
    /**
     * These are static, so setResolution and the even-rounding in prepareEncoder change the size
     * for every instance.
     */
    static int HEIGHT = 1080;
    //resolution end

    private static final int BIT_RATE = 2000000;

    ConstraintLayout mainparent;

    public void setLayout(@org.jetbrains.annotations.NotNull ConstraintLayout mainparent) {
        this.mainparent = mainparent;

    }

    /**
     * Note the order: height comes first, then width.
     */
    public void setResolution(int height, int width) {
        this.HEIGHT = height;
        this.WIDTH = width;
    }


    private static final String TAG = "view_for_video";
    private static final boolean VERBOSE = true;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private MediaCodec mEncoder;
    private MediaCodec.BufferInfo mBufferInfo;
    private boolean mMuxerStarted;
    private int mTrackIndex;
    private long mFakePts;


    /**
     * Configures encoder and muxer state, and prepares the input Surface.
     */
    public void prepareEncoder(@org.jetbrains.annotations.NotNull File file) throws IOException {

        mBufferInfo = new MediaCodec.BufferInfo();

        // the encoder needs even dimensions
        if (WIDTH % 2 != 0) {
            // Example: 1081 becomes 1080. Odd sizes are rejected by AVC encoders.
            --WIDTH;
        }

        if (HEIGHT % 2 != 0) {
            --HEIGHT;
        }

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, WIDTH, HEIGHT);

        // Input arrives through the Surface from createInputSurface, not through input byte
        // buffers.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);

        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, FRAMES_PER_SECOND);

        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // createInputSurface must be called after configure and before start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();

        // Create a MediaMuxer.  We can't add the video track and start() the muxer here,
        // because our MediaFormat doesn't have the Magic Goodies.  These can only be
        // obtained from the encoder after it has started processing data.
        //
        // We're not actually interested in multiplexing audio.  We just want to convert
        // the raw H.264 elementary stream we get from MediaCodec into a .mp4 file.
        mMuxer = new MediaMuxer(file.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // Resetting here makes each prepared file start with a new track and timestamp 0.
        mTrackIndex = -1;
        mMuxerStarted = false;
        mFakePts = 0;


    }

    /**
     * Releases encoder resources.  May be called after partial / failed initialization.
     */
    public void releaseEncoder() {
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxer != null) {
            // Only a started muxer may be stopped; stopping one that never started throws
            // IllegalStateException.
            if (mMuxerStarted) mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
    }
    

    /**
     * Extracts all pending data from the encoder.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to drain.  If it
     * is set, we send EOS to the encoder, and then iterate until we see EOS on the output.
     * Calling this with endOfStream set should be done once, right before stopping the muxer.
     * <p>
     * We're just using the muxer to get a .mp4 file (instead of a raw H.264 stream).  We're
     * not recording audio.
     */
    public void drainEncoder(boolean endOfStream) {

        // Each dequeue waits at most 10 ms.
        final int TIMEOUT_USEC = 10000;
        if (VERBOSE) Log.d(TAG, "drainEncoder(" + endOfStream + ")");

        if (endOfStream) {
            if (VERBOSE) Log.d(TAG, "sending EOS to encoder");
            // With Surface input, signalEndOfInputStream is the only way to mark end of input.
            mEncoder.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    // Without EOS, return as soon as nothing is ready, so the caller can draw the
                    // next frame.
                    break;      // out of while
                } else {
                    if (VERBOSE) Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mEncoder.getOutputFormat();
                if (VERBOSE) Log.d(TAG, "encoder output format changed: " + newFormat);

                // now that we have the Magic Goodies, start the muxer
                mTrackIndex = mMuxer.addTrack(newFormat);
                // The track can only be added from the encoder's real output format, and samples
                // may only be written after start.
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus < 0) {
                if (VERBOSE)
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                            encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    if (VERBOSE) Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // Codec config data already travels in the format given to addTrack. Setting
                    // size 0 skips writing it, but the buffer is still released below.
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                    // constant 30 fps timestamps
                    mBufferInfo.presentationTimeUs = mFakePts;

                    // 1000000 / 30 = 33333 µs per frame with integer division. Timestamps ignore
                    // how long rendering took, so playback is always 30 fps.
                    mFakePts += 1000000L / FRAMES_PER_SECOND;

                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    if (VERBOSE)
                        Log.d(TAG, "sent " + mBufferInfo.size + " bytes to muxer");
                }

                // Every dequeued buffer must be returned, whether or not it was written, or the
                // encoder runs out of output buffers.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;      // out of while
                }
            }
        }
    }

    /**
     * Draws the bitmap at 0,0 unscaled, so anything beyond WIDTH x HEIGHT is cut off. The finally
     * block posts the canvas even if drawing throws.
     */
    public void generateFrame(Bitmap bitmap) {
        Canvas canvas = mInputSurface.lockCanvas(null);
        try {
            canvas.drawBitmap(bitmap, 0, 0, null);

        } finally {
            mInputSurface.unlockCanvasAndPost(canvas);
        }
    }


    public Bitmap renderer(View view) {
        // The size is taken from mainparent, so setLayout must run first. ARGB_8888 is 4 bytes per
        // pixel, so 1080x1920 is about 8.3 MB per frame.
        Bitmap bitmap = Bitmap.createBitmap(mainparent.getWidth(), mainparent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        PASWON_Utils.freeMemory();

        return bitmap;

    }

    private int progress;


    public float calcFramePercentage(int count, int totalFrames) {
        if (totalFrames == 0) return 0;
        // Integer division happens before the float conversion. Example: count 1 of 300 gives 0,
        // and count 150 gives 50.
        return (count * 100) / totalFrames;
    }


    /**
     * Does nothing here; VideoSaver overrides it.
     */
    public void init(File file) {
    }


}
