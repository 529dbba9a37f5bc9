// Stand-in for the device's H.264 encoder input surface (named in robolectric.properties).
// Robolectric's MediaCodec has no input surface: here createInputSurface gives a Surface
// whose canvas draws on a Bitmap of the configured size, and each posted frame is queued
// as one JPEG input buffer. Robolectric's codec copies input to output, so the muxer
// writes a stream of JPEG frames, which ffmpeg reads.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

@Implements(MediaCodec.class)
public class ShadowEncoderCodec extends ShadowMediaCodec {

    private static final int FRAME_BUFFER_SIZE = 4 * 1024 * 1024;
    private static final int JPEG_QUALITY = 90;

    @RealObject
    private MediaCodec codec;

    @Override
    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        if (encoder && nameIsType) {
            // Registrations are cleared after each test, so register again for every codec.
            addEncoder(name, new CodecConfig(FRAME_BUFFER_SIZE, FRAME_BUFFER_SIZE, (in, out) -> out.put(in)));
        }
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation
    protected Surface createInputSurface() {
        MediaFormat format = codec.getInputFormat();
        return new FrameSurface(format.getInteger(MediaFormat.KEY_WIDTH), format.getInteger(MediaFormat.KEY_HEIGHT));
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(new byte[0], MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    private void queue(byte[] data, int flags) {
        int index = codec.dequeueInputBuffer(0);
        if (index < 0) {
            throw new IllegalStateException("encoder has no free input buffer");
        }
        ByteBuffer buffer = codec.getInputBuffer(index);
        buffer.clear();
        buffer.put(data);
        codec.queueInputBuffer(index, 0, data.length, 0, flags);
    }

    private class FrameSurface extends Surface {

        private final Bitmap frame;

        FrameSurface(int width, int height) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            frame.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
            // Every frame is flagged as a key frame here; a device encoder flags only periodic
            // sync frames.
            queue(jpeg.toByteArray(), MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }
    }
}
