// Stand-in for the device's MP4 muxer (named in robolectric.properties).
// Robolectric's MediaMuxer appends each sample's bytes to the file and drops its
// time, so ffmpeg would read the JPEG frames at its default 25 per second. Here
// the muxer keeps each sample's presentation time, and stop() has ffmpeg put the
// frames in an MP4 at the rate those times give.
package host;

import android.media.MediaMuxer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(MediaMuxer.class)
public class ShadowFrameMuxer extends ShadowMediaMuxer {

    private static final Map<Long, String> paths = new ConcurrentHashMap<>();
    private static final Map<Long, List<Long>> times = new ConcurrentHashMap<>();

    @RealObject
    private MediaMuxer muxer;

    @Override
    @Implementation
    protected void __constructor__(String path, int format) throws IOException {
        super.__constructor__(path, format);
        paths.put(ReflectionHelpers.<Long>getField(muxer, "mNativeObject"), path);
    }

    @Implementation
    protected static void nativeWriteSampleData(long handle, int track, ByteBuffer data, int offset, int size, long timeUs, int flags) {
        ShadowMediaMuxer.nativeWriteSampleData(handle, track, data, offset, size, timeUs, flags);
        times.computeIfAbsent(handle, h -> new ArrayList<>()).add(timeUs);
    }

    @Implementation
    protected static void nativeStop(long handle) {
        ShadowMediaMuxer.nativeStop(handle);
        File out = new File(paths.remove(handle));
        List<Long> frames = times.remove(handle);
        // With fewer than two samples the file stays a raw JPEG stream, while a device muxer still
        // writes an MP4.
        if (frames == null || frames.size() < 2) {
            return;
        }
        long span = frames.get(frames.size() - 1) - frames.get(0);
        File jpegs = new File(out.getPath() + ".jpegs");
        try {
            if (!out.renameTo(jpegs)) {
                throw new IOException("cannot move " + out);
            }
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "mjpeg",
                    "-framerate", (frames.size() - 1) * 1000000L + "/" + span, "-i", jpegs.getPath(),
                    "-c", "copy", "-f", "mp4", out.getPath()).inheritIO().start();
            if (ffmpeg.waitFor() != 0) {
                throw new IOException("ffmpeg could not mux " + out);
            }
            jpegs.delete();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
