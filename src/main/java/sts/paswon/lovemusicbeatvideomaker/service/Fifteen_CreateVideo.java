/*
 * Encodes the numbered JPEG frames in the app's temp folder, together with the song at
 * PASWON_Utils.songpath, into an MP4 of at most 15 seconds by running an ffmpeg command at the
 * frame rate given to the constructor. doInBackground creates the Video folder, builds the output
 * path from PASWON_PreviewActivity.video_name and publishes it in PASWON_Utils.opath. It then
 * hands the command to mobile-ffmpeg's asynchronous runner, so the task's own result is not the
 * finished video. On success the callback stores the path in preferences, sets static flags, posts
 * a notification and calls setComplete on the context, which therefore has to be a
 * PASWON_PreviewActivity.
 */
package sts.paswon.lovemusicbeatvideomaker.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.arthenica.mobileffmpeg.Config;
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

public class Fifteen_CreateVideo extends AsyncTask<Integer, Integer, List<String>> {
    Context mContext;
    String opath;
    String folder_path;
    String fps;
    /**
     * Preferences file where a successful run stores the output path under the key "pathh".
     */
    final String MY_PREFS_NAME = "video_prefs";
    /**
     * Progress value from the most recent message that contained a time stamp; durationToProgress
     * returns it for messages without one.
     */
    int last = 0;
    /**
     * Matches ffmpeg progress stamps such as "time=00:00:07.50".
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    /**
     * fps is passed unchanged as ffmpeg's "-r" input rate, so it must be a rate string ffmpeg
     * accepts, for example "30".
     */
    public Fifteen_CreateVideo(Context mContext, String fps) {

        this.mContext = mContext;
        this.fps = fps;
        folder_path = Environment.getExternalStorageDirectory() + "/" + this.mContext.getString(R.string.app_name);

    }

    @Override
    protected void onPreExecute() {
        Log.e("Create", "Start");
        super.onPreExecute();

    }

    @Override
    protected List<String> doInBackground(Integer... integers) {

        // mkdir creates only the last level, so the app folder must already exist for the Video
        // folder to be created.
        String fullPath = Environment.getExternalStorageDirectory() + "/" + mContext.getString(R.string.app_name);
        File folder = new File(fullPath + "/Video");
        folder = folder.getAbsoluteFile();
        if (!folder.exists()) {
            folder.mkdir();
        }


        // Each run targets the same name for a given video_name, and "-y" makes ffmpeg overwrite
        // an existing file with that name.
        opath = folder + File.separator + PASWON_PreviewActivity.video_name + ".mp4";

        // ffmpeg's image-sequence input expands %d into consecutive numbers, so the frames must be
        // named anim0.jpg, anim1.jpg and so on with no gaps.
        String spath = folder_path + "/" + mContext.getString(R.string.temp_folder) + "/anim%d.jpg";

        // Published before encoding starts, so other code can learn the target path while ffmpeg
        // is still running.
        PASWON_Utils.opath = opath;

        // 15 second clip from the numbered frames and the selected song
        String[] strArray = new String[]{
                "-y",
                "-r",
                fps,
                "-i",
                spath,
                "-i",
                PASWON_Utils.songpath,
                "-t",
                "15",
                "-vcodec",
                "libx264",
                "-pix_fmt",
                "yuv420p",
                "-preset",
                "ultrafast",
                opath};


        // executeAsync returns at once, and the result arrives later in the callback, so the file
        // may not exist yet when doInBackground returns.
        execFFmpegBinary(strArray);


        return null;
    }


    /**
     * Any success, cancel or failure is reported only through the ExecuteCallback; exceptions
     * thrown while the command is being submitted are caught and dropped here.
     */
    void execFFmpegBinary(final String[] command) {
        try {
            FFmpeg.executeAsync(command, new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {
                    // On success the steps run in this order: persist the path, set the static
                    // state, notify, and finally hand the path to the preview activity.
                    if (returnCode == Config.RETURN_CODE_SUCCESS) {
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                        editor.putString("pathh", opath);
                        // commit writes to disk synchronously, so the path is saved before the
                        // notification is posted.
                        editor.commit();
                        PASWON_Utils.video_url = opath;
                        PASWON_PreviewActivity.complete1 = true;
                        buildNotification(opath);
                        ((PASWON_PreviewActivity) mContext).setComplete(opath);

                    } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                        Log.e("VVV3", "onError: ");
                    } else {
                        // Any return code other than success or cancel is logged with its value.
                        Log.e("VVV3", String.format("Async command execution failed with rc=%d.", returnCode));
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Posts a notification whose tap opens PASWON_PlayVideo with the video path in the "path"
     * extra.
     */
    private void buildNotification(String mPath) {


        // From Android O, a notification needs a channel, so the channel is created before the
        // builder refers to its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(mContext, PASWON_PlayVideo.class);
            intent.putExtra("path", mPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationChannel mChannel = new NotificationChannel("4565",
                    mContext.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);


            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "4565");

            builder
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(mContext.getString(R.string.video_msg))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            // Both branches use the same notification id, so a newer completion notice replaces an
            // older one.
            notificationManager.notify(1010, builder.build());

        } else {
            // Before Android O no channel is needed, and this builder adds an accent colour and a
            // big-text style instead.
            Intent intent = new Intent(mContext, PASWON_PlayVideo.class);
            intent.putExtra("path", mPath);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setContentTitle(mContext.getResources().getString(R.string.app_name))
                    .setContentText(mContext.getString(R.string.video_msg))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                    .setSmallIcon(getNotificationIcon())
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(mContext.getResources().getString(R.string.app_name)).bigText(mContext.getString(R.string.video_msg)));
            NotificationManager notificationManager1 = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager1.notify(1010, builder.build());
        }

    }

    /**
     * Returns the launcher icon whatever the SDK version is.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        }

        return R.mipmap.ic_launcher;
    }

    /**
     * Turns ffmpeg log text into a percentage. Each "time=" match is converted to seconds as
     * hours*3600 + minutes*60 + seconds and scaled against 30 seconds, and the last match in the
     * message wins. For example, "time=00:00:07.50" gives 7.5 s and (7.5*100)/30 = 25.
     */
    private int durationToProgress(String message) {
        Pattern r = Pattern.compile(timeRe);
        Matcher m = r.matcher(message);
        if (!TextUtils.isEmpty(message) && message.contains("time=")) {
            int progress = 0;
            while (m.find()) {
                String match = m.group();
                String tmp = match.substring(match.lastIndexOf('=') + 1);
                String[] processes = tmp.split(":");
                float totalsecond = Float.valueOf(processes[0]) * 3600 + Float.valueOf(processes[1]) * 60 + Float.valueOf(processes[2]);
                Log.e("time", "totalSecond:" + totalsecond);

                progress = (int) ((totalsecond * 100) / 30);
            }
            // If the message contains "time=" but no full stamp matches, progress stays 0 and
            // replaces the stored value.
            this.last = progress;
            return progress;
        }
        Log.e("time", "not contain time " + message);
        return this.last;
    }
}
