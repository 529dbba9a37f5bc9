/*
 * Records the on-screen layout, with its Lottie animation stepped frame by frame, into a video
 * file through encoder methods inherited from VideoSaveHelper. init sizes the encoder to the
 * layout and calls generateMovie. If that throws, init shrinks the layout by one pixel in width or
 * height and tries once more, showing an alert if the retry also fails. generateMovie drives
 * rendering with a Handler that reposts a single Runnable once per frame. It reports progress, and
 * finally the finished file, through interfaceRenderEngine.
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

public class FifteenVideoSaver extends VideoSaveHelper {

    public LottieAnimationView animationView;
    public Context context;
    public ConstraintLayout relLayout;
    private static final String TAG = "MyMovie";
    String movieName = "MyMovie";
    public FifteenVideoSaver(Context context, ConstraintLayout relLayout, LottieAnimationView animationView) {
        this.context = context;
        this.relLayout = relLayout;
        this.animationView = animationView;
    }

   @Override
   public void init(File filename) {
        setResolution(relLayout.getHeight(), relLayout.getWidth());
        try {
            generateMovie(filename);
        } catch (Exception e) {
            String msg = "";
            // Example: width 721 is odd, so width becomes 720 and height stays; with width 720,
            // height drops instead, say 1281 to 1280.
            float i = relLayout.getWidth() % 2;
            int height = relLayout.getHeight(), width = relLayout.getWidth();
            if (i != 0) {
                width--;
            } else {
                height--;

            }

            try {
                setFrameResolution(height, width);
                generateMovie(filename);
            } catch (Exception ex) {
                msg = "save error";
                // The alert shows the layout's current height and width as read at this point.
                showAlertDialog(msg, relLayout.getHeight() + "= height " + relLayout.getWidth() + "= width");
            }

        }
    }

    public void showAlertDialog(String msg, String msgLine2) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(msg);
        alertDialog.setMessage(msgLine2);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog d = alertDialog.create();
        d.show();
    }

   /**
    * new Handler() binds to the calling thread's Looper, so this must run on a Looper thread;
    * every frame step then runs on that same thread.
    */
   public void generateMovie(final File file) {

        setLayout(relLayout);
        try {
            prepareEncoder(file);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                // count persists across reposts because the same Runnable instance is posted
                // again.
                int count = 0;
                @Override
                public void run() {
                    drainEncoder(false);

                    // count modulo the animation's last frame loops the animation; the cast
                    // truncates the result to a whole frame.
                    animationView.setFrame((int) (count % animationView.getMaxFrame()));
                    generateFrame(renderer(relLayout));


                    // Each run draws a frame before incrementing; posting continues while count is
                    // at most 450, and the run that raises count to 451 ends the stream after
                    // drawing its frame.
                    count++;
                    // 450 frames, 15 seconds at 30 fps
                    if (count <= 450) {
                        handler.postDelayed(this, 0);
                        // Progress is count out of 450, reported only while frames are still being
                        // scheduled.
                        float fPer = calcFramePercentage(count, 450);
                        if (interfaceRenderEngine != null) {
                            interfaceRenderEngine.onProgressChange(fPer);
                        }
                    } else {
                        // End of stream is drained and the encoder released before onRendered, so
                        // the file is finalized when the listener receives it.
                        drainEncoder(true);
                        releaseEncoder();

                        if (interfaceRenderEngine != null) {
                            interfaceRenderEngine.onRendered(file);
                        }

                    }
                }

            };

            handler.post(runnable);

        } catch (IOException e) {
            // Encoder resources are released and the error is rethrown unchecked, which init
            // catches to trigger its retry.
            releaseEncoder();
            throw new RuntimeException(e);
        }
    }

    public void setFrameResolution(int height, int width) {
        // The cast requires relLayout's layout params to be ConstraintLayout.LayoutParams; other
        // params throw ClassCastException.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) relLayout.getLayoutParams();
        lp.width=width;
        lp.height=height;
        relLayout.setLayoutParams(lp);

    }
}
