package sts.paswon.lovemusicbeatvideomaker.utils;

import android.graphics.Canvas;
import android.graphics.Rect;

// Draws the last audio capture of a PASWON_VisualizerView on its canvas.
public abstract class PASWON_Renderer {

    /**
     * A magnitude of 128 gives level 1; the largest pair, near 181, is capped at 1 too.
     */
    private static final double MAX_LEVEL = Math.log10(129);

    // waveform: unsigned 8 bit samples; fft: real/imaginary byte pairs (either may be null)
    public abstract void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect);

    // level 0..1 of the k-th FFT bin (k = 0 is the DC bin, kept in fft[0])
    protected static float fftLevel(byte[] fft, int k) {
        double magnitude;
        if (k == 0) {
            // Bin 0 has only a real part; fft[1] belongs to another bin and is not paired with it.
            magnitude = Math.abs(fft[0]);
        } else {
            magnitude = Math.hypot(fft[2 * k], fft[2 * k + 1]);
        }
        // Log scale: a magnitude of 9 gives log10(10)/log10(129), about 0.47.
        return (float) Math.min(1.0, Math.log10(1 + magnitude) / MAX_LEVEL);
    }

    // level 0..1 of the i-th waveform sample (silence is 128)
    protected static float waveLevel(byte[] waveform, int i) {
        // The mask turns the signed byte into 0..255, so 0 gives 1 and 255 gives 127/128.
        return Math.min(1f, Math.abs((waveform[i] & 0xff) - 128) / 128f);
    }
}
