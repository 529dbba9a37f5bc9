/*
 * Draws one vertical line for each sampled value of the latest capture, either FFT magnitudes or
 * waveform amplitudes, spread evenly across the given rectangle. The constructor fixes the source,
 * the spacing and the edge the bars grow from. render picks the array and works out the bar count.
 * It turns each value into a 0..1 level with the base class helpers and scales that level to the
 * rectangle height.
 */
package sts.paswon.lovemusicbeatvideomaker.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class PASWON_BarGraphRenderer extends PASWON_Renderer {

    private int mDivisions;
    private Paint mPaint;
    private boolean mTop;
    private boolean mWaveform;

    // divisions: one bar for every n-th value; top: bars hang from the top edge
    // instead of rising from the bottom; waveform: bars from the waveform instead of the FFT
    public PASWON_BarGraphRenderer(int divisions, Paint paint, boolean top, boolean waveform) {
        // Clamped to at least 1, so a divisions value of 0 or less gives one bar per value and
        // never divides by zero.
        mDivisions = Math.max(1, divisions);
        mPaint = paint;
        mTop = top;
        mWaveform = waveform;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        byte[] data = mWaveform ? waveform : fft;
        if (data == null || data.length < 2) {
            return;
        }
        // FFT bytes come in real/imaginary pairs, so 1024 bytes give 512 bins, while each waveform
        // byte is one sample.
        int values = mWaveform ? data.length : data.length / 2;
        int bars = values / mDivisions;
        if (bars == 0) {
            return;
        }
        // With 512 bins and divisions 4 there are 128 bars, and a 640 px wide rect gives a 5 px
        // step, so bar i sits at left + 5i + 2.5, centred in its slot.
        float step = rect.width() / (float) bars;
        for (int i = 0; i < bars; i++) {
            // Index i*mDivisions stays below the value count, so fftLevel's 2k+1 stays inside the
            // array.
            float level = mWaveform ? waveLevel(data, i * mDivisions) : fftLevel(data, i * mDivisions);
            float barHeight = level * rect.height();
            float x = rect.left + step * i + step / 2;
            if (mTop) {
                canvas.drawLine(x, rect.top, x, rect.top + barHeight, mPaint);
            } else {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - barHeight, mPaint);
            }
        }
    }
}
