/*
 * Draws FFT levels as spokes around a circle centred in the rectangle, each starting on the circle
 * and growing outward by its level. The renderer can also shift the paint's hue on every frame.
 * The hue is kept in the renderer and the passed Paint is recoloured in place, so the colour
 * change stays in that Paint between frames.
 */
package sts.paswon.lovemusicbeatvideomaker.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class PASWON_CircleBarRenderer extends PASWON_Renderer {

    private Paint mPaint;
    private int mDivisions;
    private boolean mCycleColor;
    private float mHue = 0;

    // divisions: one bar for every n-th FFT bin; cycleColor: the hue turns a little on every frame
    public PASWON_CircleBarRenderer(Paint paint, int divisions, boolean cycleColor) {
        mPaint = paint;
        mDivisions = Math.max(1, divisions);
        mCycleColor = cycleColor;
    }

    @Override
    public void render(Canvas canvas, byte[] waveform, byte[] fft, Rect rect) {
        if (fft == null || fft.length < 2) {
            return;
        }
        int bars = (fft.length / 2) / mDivisions;
        if (bars == 0) {
            return;
        }
        if (mCycleColor) {
            // The hue moves 2 degrees per frame and wraps at 360, so a full colour cycle takes 180
            // renders, and the paint's alpha is kept.
            mHue = (mHue + 2) % 360;
            mPaint.setColor(Color.HSVToColor(Color.alpha(mPaint.getColor()), new float[]{mHue, 0.7f, 1f}));
        }
        float cx = rect.exactCenterX();
        float cy = rect.exactCenterY();
        // The inner radius is a quarter of the shorter side, and a level of 1 doubles it, so
        // spokes reach at most half the shorter side and stay inside the rect.
        float radius = Math.min(rect.width(), rect.height()) / 4f;
        for (int i = 0; i < bars; i++) {
            float level = fftLevel(fft, i * mDivisions);
            // Angle 0 points right, and with y growing downwards the spokes run clockwise; 512
            // bins with divisions 8 give 64 bars, 5.625 degrees apart.
            double angle = 2 * Math.PI * i / bars;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            float outer = radius * (1 + level);
            canvas.drawLine(cx + cos * radius, cy + sin * radius, cx + cos * outer, cy + sin * outer, mPaint);
        }
    }
}
