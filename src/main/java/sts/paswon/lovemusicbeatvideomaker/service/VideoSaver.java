/*
 * Records a layout, including a Lottie animation inside it, into an MP4 file, using the encoder
 * and muxer that VideoSaveHelper provides. init takes the encoder size from the layout.
 * generateMovie prepares the encoder for the file and then posts a Runnable that, on each pass,
 * drains the encoder, advances the animation, and draws the layout into a bitmap on the encoder's
 * input surface. The Runnable reposts itself until its frame count is reached, then sends
 * end-of-stream, releases the encoder and reports the file through onRendered. If the first
 * attempt throws, init shrinks the layout by one pixel, retries once, and shows an alert if the
 * retry also fails.
 */
package sts.paswon.lovemusicbeatvideomaker.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import java.io.File;
import java.io.IOException;

import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;

public class VideoSaver extends VideoSaveHelper {


    public Context context;
    public ConstraintLayout relLayout;
    public LottieAnimationView animationView;
    private static final String TAG = "MyMovie";

    String movieName = "MyMovie";


    public VideoSaver(Context ctx, ConstraintLayout layout, LottieAnimationView animationView) {

        this.context = ctx;
        this.relLayout = layout;
        this.animationView = animationView;
    }

    @Override
    public void init(File file) {

        // The arguments go in height-then-width order, matching setResolution's signature;
        // prepareEncoder later rounds any odd value down to even.
        setResolution(relLayout.getHeight(), relLayout.getWidth());


        // Only exceptions raised synchronously by generateMovie land here, chiefly a failed
        // prepareEncoder. Errors inside the frame loop happen later on the Handler and are not
        // caught by this block.
        try {

            generateMovie(file);
        } catch (Exception e) {
            // An odd width is narrowed by one pixel; otherwise the height is reduced by one. For
            // example, a 1081-wide layout is retried at 1080.
            float odd = (relLayout.getWidth() % 2);

            if (odd != 0) {

                try {
                    setFrameResolution(relLayout.getHeight(), relLayout.getWidth() - 1);

                    generateMovie(file);
                } catch (Exception e1) {
                    // The alert reports the layout's current height and width.
                    showAlertDialog("save error", relLayout.getHeight() + "= height " + relLayout.getWidth() + "= width");
                }

            } else {

                try {
                    setFrameResolution(relLayout.getHeight() - 1, relLayout.getWidth());

                    generateMovie(file);
                } catch (Exception ee) {
                    showAlertDialog("save error", relLayout.getHeight() + "= height " + relLayout.getWidth() + "= width");
                }

            }
        }
    }

    /**
     * The context must be able to show a dialog, such as an activity.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });


        AlertDialog dialog = builder.create();
        dialog.show();

    }


    public void generateMovie(final File file) {

        // renderer sizes each bitmap from this layout, so it has to be set before the first frame.
        setLayout(relLayout);
        // For final frames setup the encoder
        try {
            prepareEncoder(file);

            // The Handler is bound to the calling thread's Looper, so generateMovie must run on a
            // thread that has one; every frame is then drawn on that thread.
            final Handler animationHandler = new Handler();

            animationHandler.post(new Runnable() {
                // count lives in the Runnable and carries over between reposts of the same
                // instance.
                int count = 0;

                @Override
                public void run() {
                    // video_length picks the frame count: 10 gives 300, 20 gives 600, and any
                    // other value gives 900. At the helper's fixed 30 fps timestamps these make
                    // 10, 20 and 30 seconds.
                    if (PASWON_Utils.video_length == 10) {
                        final int totalFrames = 300;
                        // Draining before each new frame keeps the encoder's output buffers from
                        // filling up.
                        drainEncoder(false);

                        // The animation frame wraps around modulo its last frame, so short
                        // animations loop through the video.
                        animationView.setFrame((int) (count % animationView.getMaxFrame()));
                        generateFrame(renderer(relLayout));

                        // The comparison uses count before it is incremented. With 300 frames, the
                        // passes for count 0 through 300 each draw a frame, which makes 301 frames
                        // before the end branch runs.
                        if (count++ < totalFrames) {
                            animationHandler.postDelayed(this, 0);
                            // calcFramePercentage uses integer division, so after the first frame
                            // 1*100/300 yields 0, and it reaches 100 when count is 300.
                            float p = calcFramePercentage(count, totalFrames);

                            if (interfaceRenderEngine != null) {
                                interfaceRenderEngine.onProgressChange(p);
                            }
                        } else {
                            // End-of-stream must be drained before release, so that every encoded
                            // frame reaches the muxer before it is stopped.
                            drainEncoder(true);

                            releaseEncoder();

                            if (interfaceRenderEngine != null) {
                                interfaceRenderEngine.onRendered(file);
                            }
                        }
                    } else if (PASWON_Utils.video_length == 20) {
                        final int totalFrames = 600;
                        drainEncoder(false);

                        animationView.setFrame((int) (count % animationView.getMaxFrame()));
                        generateFrame(renderer(relLayout));

                        if (count++ < totalFrames) {
                            animationHandler.postDelayed(this, 0);
                            float p = calcFramePercentage(count, totalFrames);

                            if (interfaceRenderEngine != null) {
                                interfaceRenderEngine.onProgressChange(p);
                            }
                        } else {
                            drainEncoder(true);

                            releaseEncoder();

                            if (interfaceRenderEngine != null) {
                                interfaceRenderEngine.onRendered(file);
                            }
                        }
                    } else {
                        final int totalFrames = 900;
                        drainEncoder(false);

                        animationView.setFrame((int) (count % animationView.getMaxFrame()));
                        generateFrame(renderer(relLayout));

                        if (count++ < totalFrames) {
                            animationHandler.postDelayed(this, 0);
                            float p = calcFramePercentage(count, totalFrames);

                            if (interfaceRenderEngine != null) {
                                interfaceRenderEngine.onProgressChange(p);
                            }
                        } else {
                            drainEncoder(true);

                            releaseEncoder();

                            if (interfaceRenderEngine != null) {
                                interfaceRenderEngine.onRendered(file);
                            }
                        }
                    }
                }
            });
        } catch (IOException e) {
            // A partly prepared encoder is released before the exception is rethrown as unchecked,
            // which lets init catch it and retry.
            releaseEncoder();
            throw new RuntimeException(e);
        }

    }

    /**
     * Only the layout params change; getWidth and getHeight report the new size after the next
     * layout pass.
     */
    public void setFrameResolution(int height, int width) {
        ConstraintLayout.LayoutParams relParams = (ConstraintLayout.LayoutParams) relLayout.getLayoutParams();
        relParams.width = width;
        relParams.height = height;
        relLayout.setLayoutParams(relParams);


    }


}
