/*
 * Builds an MP4 from a numbered JPEG sequence and a song with mobile-ffmpeg, then reports when it
 * is done. doInBackground creates the Video folder under the app directory on external storage and
 * takes the output name from PASWON_PreviewActivity.video_name. It picks a 10, 20 or 30 second
 * length from PASWON_Utils.video_length. Encoding runs through FFmpeg.executeAsync, so the
 * background step returns at once and the success callback does the rest. That callback stores the
 * path in preferences and in shared static fields, posts a notification that opens the player, and
 * passes the path to the preview activity, so mContext must be a PASWON_PreviewActivity.
 */
package sts.paswon.lovemusicbeatvideomaker.service;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sts.paswon.lovemusicbeatvideomaker.PASWON_PlayVideo;
import sts.paswon.lovemusicbeatvideomaker.PASWON_PreviewActivity;
import sts.paswon.lovemusicbeatvideomaker.R;
import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;

public class CreateVideo extends AsyncTask<Integer, Integer, List<String>> {

    Context mContext;
    /**
     * opath is set in doInBackground and read later by the FFmpeg callback; folder_path is the app
     * directory root, used to locate the temp image folder.
     */
    String opath,folder_path;
    /**
     * Last progress value computed by durationToProgress, returned again for log lines that carry
     * no time stamp.
     */
    int last = 0;
    /**
     * Matches an ffmpeg status token such as "time=00:01:05.40": two digits each for hours,
     * minutes and seconds, then any character and two more digits.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    final String MY_PREFS_NAME = "video_prefs";
    /**
     * Passed as -r ahead of the image input, so it sets how many images ffmpeg reads per second of
     * video.
     */
    String fps;
    public CreateVideo(Context mContext,String fps) {
        this.mContext = mContext;
        this.fps=fps;
        // Computed once at construction; doInBackground builds the same root again separately for
        // the output folder.
        folder_path = Environment.getExternalStorageDirectory() +"/"+mContext.getString(R.string.app_name);
    }


    @Override
    protected void onPreExecute() {
        Log.e("Create", "Start");
        super.onPreExecute();
    }

    @Override
    protected List<String> doInBackground(Integer... param) {

       File moviesDir = Environment.getExternalStorageDirectory();
        String outputName = moviesDir + "/" + mContext.getString(R.string.app_name);

        File videofile = new File(outputName + "/Video").getAbsoluteFile();
        // mkdir creates only the final Video directory, not any missing parent.
        if (!videofile.exists()) {
            videofile.mkdir();
        }

        // The output file is named after the preview's video name and published through
        // PASWON_Utils.opath so other code can find it.
        opath = videofile + File.separator + PASWON_PreviewActivity.video_name+".mp4";
        PASWON_Utils.opath=opath;

        // anim%d.jpg is ffmpeg's numbered image-sequence pattern, read in index order as the first
        // input; the song is the second input.
        String path = folder_path + "/" + mContext.getString(R.string.temp_folder) + "/anim%d.jpg";

        // Only 10 and 20 get their own length; any other value, including 0, falls to the 30
        // second branch. The three commands differ only in the -t value, which caps the output so
        // a longer song is cut off; -y overwrites an existing file.
        if(PASWON_Utils.video_length==10){
            execFFmpegBinary(new String[]{
                    "-y",
                    "-r", fps,
                    "-i", path,
                    "-i",PASWON_Utils.songpath,
                    "-t","10",
                    "-vcodec","libx264",
                    "-pix_fmt","yuv420p",
                    "-preset", "ultrafast",
                    opath
            });

        }else if(PASWON_Utils.video_length==20){
            execFFmpegBinary(new String[]{
                    "-y",
                    "-r", fps,
                    "-i", path,
                    "-i",PASWON_Utils.songpath,
                    "-t","20",
                    "-vcodec","libx264",
                    "-pix_fmt","yuv420p",
                    "-preset", "ultrafast",
                    opath
            });

        }else {

            execFFmpegBinary(new String[]{
                    "-y",
                    "-r", fps,
                    "-i", path,
                    "-i",PASWON_Utils.songpath,
                    "-t","30",
                    "-vcodec","libx264",
                    "-pix_fmt","yuv420p",
                    "-preset", "ultrafast",
                    opath
            });

        }

        // executeAsync does not wait for encoding, so this returns null right away and the
        // finished file is handled only in the callback.
        return null;
    }

    /**
     * Starts the command asynchronously and branches on the return code in the callback; an
     * exception thrown while starting it is swallowed.
     */
    void execFFmpegBinary(final String[] command) {
        try {

            FFmpeg.executeAsync(command, new ExecuteCallback() {
                public void apply(final long executionId, final int returnCode) {
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        // The path is saved under key "pathh"; commit writes synchronously before
                        // the static fields and the notification are updated.
                        mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE)
                                .edit()
                                .putString("pathh", opath)
                                .commit();
                        PASWON_Utils.video_url = opath;
                        PASWON_PreviewActivity.complete1 = true;
                        buildNotification(opath);



                        ((PASWON_PreviewActivity) mContext).setComplete(opath);


                    } else if (returnCode == RETURN_CODE_CANCEL) {
                        // A cancelled run is only logged, so no preferences, static fields or
                        // notification change.
                        Log.e("VVV1", "onError: ");
                    } else {
                        // Any other non-success code is logged with its value and, as with cancel,
                        // nothing else is updated.
                        Log.e("VVV1", String.format("Async command execution failed with rc=%d.", returnCode));

                    }
                }
            });
        } catch (Exception ex) {
        }
    }


    /**
     * Posts a notification whose tap opens PASWON_PlayVideo with the video path in the "path"
     * extra; Android O and later need a channel, earlier versions use the channel-less builder.
     */
    private void buildNotification(String opath) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent playpause =new Intent(mContext, PASWON_PlayVideo.class);
            playpause.putExtra("path", opath);

            playpause.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String description = mContext.getResources().getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Channel id "4565" must match the builder's id on the next lines; recreating a
            // channel that already exists leaves it as it is.
            NotificationChannel channel = new NotificationChannel("4565", description, importance);
            channel.enableLights(true);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);


            // FLAG_ONE_SHOT lets the pending intent fire only once; request code 0 is shared with
            // the pre-O branch.
            PendingIntent nextPendingIntent = PendingIntent.getActivity(mContext, 0, playpause, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "4565");
            builder.setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(mContext.getString(R.string.video_msg))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(nextPendingIntent);
            // The fixed id 1010 means a later finished video replaces the previous notification
            // instead of adding a second one.
            notificationManager.notify(1010, builder.build());

        } else {
            Intent nextIntent = new Intent(mContext, PASWON_PlayVideo.class);
            nextIntent.putExtra("path", opath);
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


            PendingIntent nextPendingIntent = PendingIntent.getActivity(mContext, 0, nextIntent, PendingIntent.FLAG_ONE_SHOT);

            // Without channels, this branch sets colour and a big-text style directly on the
            // notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(mContext.getString(R.string.video_msg))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    .setSmallIcon(getNotificationIcon())
                    .setContentIntent(nextPendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(mContext.getResources().getString(R.string.app_name)).bigText(mContext.getString(R.string.video_msg)));

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(1010, builder.build());
        }
    }




    /**
     * Returns R.mipmap.ic_launcher on every API level.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_launcher : R.mipmap.ic_launcher;
    }



    /**
     * Converts an ffmpeg log line into a percentage of 30 seconds. Every time= match in the line
     * is parsed and the last one wins; a line without "time=" returns the previous result held in
     * last.
     */
    private int durationToProgress(String line) {
        int progress = 0;
        float totalSecond;
        Pattern pattern = Pattern.compile(timeRe);
        Matcher matcher = pattern.matcher(line);

        if (!TextUtils.isEmpty(line) && line.contains("time=")) {
            while (matcher.find()) {
                String time = matcher.group();
                String timeValue = time.substring(time.lastIndexOf('=') + 1);
                String[] tokens = timeValue.split(":");
                // Example: "time=00:00:15.00" splits into 00, 00 and 15.00, giving 0*3600 + 0*60 +
                // 15 = 15 seconds.
                totalSecond = 3600 * Float.valueOf(tokens[0]) + Float.valueOf(tokens[1]) * 60 + Float.valueOf(tokens[2]);
                Log.e("time", "totalSecond:" + totalSecond);
                // Continuing the example, 15 * 100 / 30 = 50, truncated to int 50.
                float prog = (totalSecond * 100) / 30;
                progress = (int) prog;

            }
            last = progress;
        } else {
            Log.e("time", "not contain time " + line);
            progress = last;
        }
        return progress;
    }


}
