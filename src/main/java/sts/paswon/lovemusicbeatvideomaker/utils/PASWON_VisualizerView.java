/*
 * A view that mirrors the audio a MediaPlayer plays. link attaches an Android Visualizer to the
 * player's audio session, and each waveform or FFT capture is copied into a field and triggers a
 * redraw. onDraw then hands the latest arrays to every added renderer over the full view bounds.
 * The Visualizer is released when a new player is linked or when the view leaves the window, and
 * adding or clearing renderers also redraws.
 */
package sts.paswon.lovemusicbeatvideomaker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class PASWON_VisualizerView extends View {

    private byte[] mBytes;
    private byte[] mFFTBytes;
    private Rect mRect = new Rect();
    private Visualizer mVisualizer;
    private ArrayList<PASWON_Renderer> mRenderers = new ArrayList<>();

    public PASWON_VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Captures what the player plays and redraws on every capture
    public void link(MediaPlayer player) {
        // Releasing first means this view holds at most one Visualizer when link is called again.
        release();
        mVisualizer = new Visualizer(player.getAudioSessionId());
        // 1024 bytes per capture means 1024 waveform samples or 512 FFT bins.
        mVisualizer.setCaptureSize(1024);
        mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                // Each capture is copied, so the arrays onDraw reads belong to the view.
                mBytes = bytes.clone();
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                mFFTBytes = bytes.clone();
                invalidate();
            }
        }, 10000, true, true);
        mVisualizer.setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    private void release() {
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
    }

    public void clearRenderers() {
        mRenderers.clear();
        invalidate();
    }

    public void addRenderer(PASWON_Renderer renderer) {
        mRenderers.add(renderer);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the first capture arrives; after that a renderer may still get
        // null for the kind not yet captured.
        if (mBytes == null && mFFTBytes == null) {
            return;
        }
        // One Rect is reused across frames and reset to the current size on each draw.
        mRect.set(0, 0, getWidth(), getHeight());
        // Renderers draw in the order they were added, so later ones paint over earlier ones.
        for (PASWON_Renderer renderer : mRenderers) {
            renderer.render(canvas, mBytes, mFFTBytes, mRect);
        }
    }
}
