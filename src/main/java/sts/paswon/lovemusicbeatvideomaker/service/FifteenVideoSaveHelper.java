/*
 * Encodes bitmaps into an H.264 MP4 using a MediaCodec encoder with Surface input, feeding a
 * MediaMuxer. Callers first run prepareEncoder with the output file. For each frame they call
 * drainEncoder(false) and generateFrame with a bitmap, such as one made by renderer after
 * setLayout, then finish with drainEncoder(true) and releaseEncoder. The encoder, input surface,
 * muxer, track index and timestamp counter are instance state shared by those calls. WIDTH and
 * HEIGHT are static and therefore shared by every instance. Timestamps are generated at a fixed 30
 * fps instead of being read from a clock.
 */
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

public class FifteenVideoSaveHelper extends AppCompatActivity {
    private static final String TAG = "view_for_video";
    private static final boolean VERBOSE = true;
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAMES_PER_SECOND = 30;
    /**
     * KEY_I_FRAME_INTERVAL is in seconds, so this asks for a key frame every 30 seconds.
     */
    private static final int IFRAME_INTERVAL = 30;
    /**
     * 2,000,000 bits per second target.
     */
    private static final int BIT_RATE = 2000000;
    /**
     * Static, yet written through this in setResolution and rounded in prepareEncoder, so every
     * instance sees the latest size.
     */
    static int WIDTH = 1920;
    static int HEIGHT = 1080;
    public InterfaceRenderEngine interfaceRenderEngine;
    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    /**
     * Stays -1 until the encoder reports its output format and the track is added.
     */
    private int mTrackIndex;
    /**
     * Guards sample writes and the stop call in releaseEncoder, both of which need a started
     * muxer.
     */
    private boolean mMuxerStarted;
    /**
     * Presentation time in microseconds handed to the next written frame.
     */
    private long mFakePts;
    private MediaCodec.BufferInfo mBufferInfo;
    private int progress;
   ConstraintLayout mainparent;
   public void setInterfaceRenderEngine(InterfaceRenderEngine interfaceRenderEngine) {
        this.interfaceRenderEngine = interfaceRenderEngine;
    }
    /**
     * Note the argument order: height comes first.
     */
    public void setResolution(int height, int width) {
        this.HEIGHT = height;
        this.WIDTH = width;
    }
    /**
     * Configures encoder and muxer state, and prepares the input Surface.
     */
    public void prepareEncoder(File outputVideoFile) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();

        // Odd sizes are rounded down to even, for example 1081 becomes 1080; because the fields
        // are static, the rounded value persists.
        if (WIDTH%2 != 0){
            WIDTH--;
        }
        if (HEIGHT%2 != 0){
            HEIGHT--;
        }

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, WIDTH, HEIGHT);
        // Surface color format means frames arrive through createInputSurface rather than byte
        // buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAMES_PER_SECOND);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec requires the input surface to be created after configure and before start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        // The muxer is created but not started; drainEncoder starts it once the encoder's output
        // format is known.
        mMuxer = new MediaMuxer(outputVideoFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mTrackIndex = -1;
        mMuxerStarted = false;
        mFakePts = 0;
    }
    /**
     * Stops encoder and muxer, and frees the encoder.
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
            // MediaMuxer.stop throws if the muxer was never started, so it is called only after
            // drainEncoder has started it.
            if (mMuxerStarted) mMuxer.stop();
            mMuxer.release();
            mMuxer = null;
        }
    }

    /**
     * Extracts all pending data from the encoder and forwards it to the muxer
     * <p>
     * If endOfStream is not set, this return when there is no more data to drain.If it is set, we send EOS to the encoder, and then iterate until we see EOS on the output.
     */

    public void drainEncoder(boolean endOfStream) {

        if (VERBOSE) Log.d(TAG, "drainEncoder(" + endOfStream + ")");

        if (endOfStream) {
            if (VERBOSE) Log.d(TAG, "sending EOS to encoder");
            // With Surface input, end of stream is signalled through this call, not through an
            // input buffer flag.
            mEncoder.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            // Waits up to 10000 microseconds (10 ms) for an output buffer.
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {

                // Without end of stream, the method returns once nothing is ready; with it, the
                // loop keeps polling until the EOS buffer arrives.
                if (!endOfStream) break;      // out of while
                else
                    if (VERBOSE) Log.d(TAG, "no output available, spinning to await EOS");

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                encoderOutputBuffers = mEncoder.getOutputBuffers();

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                // A track can only be added before the muxer starts, so a second format change
                // cannot be handled.
                if (mMuxerStarted) throw new RuntimeException("format changed twice");
                MediaFormat newFormat = mEncoder.getOutputFormat();
                if (VERBOSE) Log.d(TAG, "encoder output format changed: " + newFormat);
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                mMuxerStarted = true;

            } else if (encoderStatus < 0) {

                if (VERBOSE)
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);

            } else {

                // The status value is an index into the array from getOutputBuffers.
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {

                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {

                    if (VERBOSE) Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // Codec config data already travels in the format given to addTrack, so
                    // zeroing size skips the write but the buffer is still released below.
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {

                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // Restricts the buffer to its valid bytes before it is handed to the muxer.
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                    mBufferInfo.presentationTimeUs = mFakePts;
                    // 1000000 / 30 = 33333 microseconds in integer math, so frame n gets n * 33333
                    // and 30 frames span 999990 microseconds.
                    mFakePts += 1000000L / FRAMES_PER_SECOND;

                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    if (VERBOSE)
                        Log.d(TAG, "sent " + mBufferInfo.size + " bytes to muxer");


                }

                // false returns the buffer without rendering it anywhere.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                // Only reached after signalEndOfInputStream, so this break ends the endOfStream
                // drain.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;      // out of while
                }
            }
        }
    }

    public void setLayout(ConstraintLayout mainparent){
        this.mainparent = mainparent;
    }
    /**
     * Draws the given bitmap onto the encoder's input surface as one frame.
     */
    public void generateFrame(Bitmap bmp) {
        // lockCanvas(null) locks the whole surface; unlocking in finally keeps it from staying
        // locked if drawing throws, and posting submits the frame to the encoder.
        Canvas canvas = mInputSurface.lockCanvas(null);
        try {
                            // Drawn unscaled at the origin, so any part larger than the surface is
                            // clipped.
                            canvas.drawBitmap(bmp,0,0,null);

        } finally {
            mInputSurface.unlockCanvasAndPost(canvas);
        }

    }

    public Bitmap renderer(View view) {
        // setLayout must be called first; the bitmap takes mainparent's size, not the size of the
        // view passed in.
        Bitmap bitmap = Bitmap.createBitmap(mainparent.getWidth(), mainparent.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        PASWON_Utils.freeMemory();
        return bitmap;
    }

    public float calcFramePercentage(int count, int totalFrames) {
        if (totalFrames == 0) {
            return 0;
        }

        // Integer arithmetic before the float return: 1 of 450 gives 0, 225 of 450 gives 50.
        return (count * 100) / totalFrames;
    }

    public void init(final File filename) {

    }


    /**
     * Listener for frame progress as a percentage and for the finished output file.
     */
    public interface InterfaceRenderEngine {
        void onRendered(File file);

        void onProgressChange(float percentage);
    }


}
