package sts.paswon.lovemusicbeatvideomaker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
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
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        try {
            mVisualizer = new Visualizer(player.getAudioSessionId());
            mVisualizer.setCaptureSize(captureSize());
            mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    mBytes = bytes.clone();
                    invalidate();
                }

                @Override
                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    mFFTBytes = bytes.clone();
                    invalidate();
                }
            }, captureRate(), true, true);
            mVisualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // no audio effect engine (or no record permission): the view stays empty
            Log.e("PASWON_VisualizerView", "Visualizer not available", e);
        }
    }

    public void clearRenderers() {
        mRenderers.clear();
        invalidate();
    }

    public void addRenderer(PASWON_Renderer renderer) {
        if (renderer != null) {
            mRenderers.add(renderer);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBytes == null && mFFTBytes == null) {
            return;
        }
        mRect.set(0, 0, getWidth(), getHeight());
        for (PASWON_Renderer renderer : mRenderers) {
            renderer.render(canvas, mBytes, mFFTBytes, mRect);
        }
    }

    // largest capture size the engine allows, 1024 when it tells none
    private static int captureSize() {
        try {
            int[] range = Visualizer.getCaptureSizeRange();
            if (range != null && range.length > 1 && range[1] > 0) {
                return range[1];
            }
        } catch (RuntimeException e) {
            Log.e("PASWON_VisualizerView", "capture size range", e);
        }
        return 1024;
    }

    // half the engine's highest capture rate (mHz), 10 Hz when it tells none
    private static int captureRate() {
        try {
            int max = Visualizer.getMaxCaptureRate();
            if (max > 0) {
                return max / 2;
            }
        } catch (RuntimeException e) {
            Log.e("PASWON_VisualizerView", "capture rate", e);
        }
        return 10000;
    }
}
