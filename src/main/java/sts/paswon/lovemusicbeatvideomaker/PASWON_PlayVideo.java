/*
 * Plays one finished video full screen with play/pause, a seek bar and a running time readout, and
 * lets the user share or delete it. onCreate reads the path either from the "video_prefs"
 * preferences or from the intent's "path" extra, wires the controls, sizes views against a
 * 1080x1920 reference layout, starts playback once prepared and removes the temp folders.
 * Playback, the seek bar and the seekrunnable progress loop share mHandler, which must exist
 * before anything posts to it. onBackPressed decides between an interstitial ad, a rating dialog
 * driven by the "MyPrefs" counters, or returning to PASWON_CreationActivity. Deleting goes through
 * a confirm dialog, removes the file and its MediaStore row, then runs the same back-press logic.
 */
package sts.paswon.lovemusicbeatvideomaker;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;

/**
 * Full-screen player for a single saved video, with banner and interstitial ads and a periodic
 * rating prompt on exit.
 */
public class PASWON_PlayVideo extends Activity {
    AdView adView;
    RelativeLayout bottombar, card_view, rl_card0, header;
    /**
     * Thumb image for the seek bar, decoded once and scaled to the screen width in onCreate.
     */
    Bitmap seek_point;
    ImageView btnDel, share, back, play, play_pause;
    String path;
    SeekBar seekbar;
    TextView total_progress, move_prog;
    Typeface face;
    ImageLoader imgLoader;
    Handler mHandler;
    /**
     * True (the default) when the path must be read from the "video_prefs" preferences rather than
     * from the intent.
     */
    boolean fromEdit = true;
    SharedPreferences.Editor editor;
    SharedPreferences sharedpreferences;
    VideoView myvideoview;
    Dialog pwindow;
    ImageView star1, star2, star3, star4, star5;
    /**
     * Seek-bar thumb edge in pixels: 40 units of a 1080-wide design, e.g. 40 * 720 / 1080 = 26 px
     * on a 720 px screen.
     */
    int w;
    final String MY_PREFS_NAME = "app_prefs";
    /**
     * Chooses the interstitial branch of onBackPressed instead of the rating branch.
     */
    boolean isFromlist = false;
    boolean isPlay = false;
    /**
     * Set once any star is tapped; the submit button refuses to proceed while it is false.
     */
    boolean isRated = false;
    /**
     * Zero-based index of the last tapped star, so 0 means one star and 4 means five.
     */
    int totalRatings = 0;
    InterstitialAd interstitialAd;
    boolean hasRated = false;
    private FrameLayout adContainerView;
    /**
     * Progress loop: while the video plays it copies duration and position into the seek bar and
     * both time labels, then reposts itself after 10 ms. Once playback stops it does not repost,
     * so the loop ends on its own and has to be posted again on every resume.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (myvideoview != null && myvideoview.isPlaying()) {
                seekbar.setMax(myvideoview.getDuration());
                int pos = myvideoview.getCurrentPosition();
                Log.e("1111", "run: " + pos);
                seekbar.setProgress(pos);
                total_progress.setText("" + formatTimeUnit(myvideoview.getDuration()));
                try {
                    move_prog.setText("" + formatTimeUnit(pos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                mHandler.postDelayed(seekrunnable, 10);
            }
        }
    };

    /**
     * The five star views in display order; updateRatings fills or empties them by index, and
     * showRatingDialog rebuilds the list on each call.
     */
    ArrayList<ImageView> ratingStars = new ArrayList<>();

    /**
     * Builds the whole screen. Ads are loaded right after setContentView because loadBanner looks
     * up its containers in this layout; listeners are attached before the URI is set so onPrepared
     * can start playback and the progress loop.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paswon_activity_playanimatio);
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        loadBanner();
        loadInterstitial();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        card_view = findViewById(R.id.card_view);
        rl_card0 = findViewById(R.id.rl_card0);
        play_pause = findViewById(R.id.play_pause);
        TextView tv = findViewById(R.id.textView1);
        face = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        tv.setTypeface(face);
        initImageLoader();

        // A missing extra counts as true, so callers must pass false explicitly to supply a path
        // in the intent.
        fromEdit = getIntent().getBooleanExtra("fromEdit", true);

        if (fromEdit) {
            SharedPreferences prefs = getSharedPreferences("video_prefs", MODE_PRIVATE);
            // An absent "pathh" key yields an empty path, which is then parsed as the video URI.
            path = prefs.getString("pathh", "");
        } else {
            path = getIntent().getStringExtra("path");
        }

        myvideoview = findViewById(R.id.grid);
        btnDel = findViewById(R.id.delete);
        share = findViewById(R.id.share);
        back = findViewById(R.id.back);
        bottombar = findViewById(R.id.vidbtm);
        total_progress = findViewById(R.id.total);
        move_prog = findViewById(R.id.prog);
        seekbar = findViewById(R.id.seekBar);
        total_progress.setTypeface(face);
        move_prog.setTypeface(face);

        // The thumb is rescaled to w x w pixels without filtering and wrapped in a drawable bound
        // to this activity's resources.
        seek_point = BitmapFactory.decodeResource(getResources(), R.drawable.thumb);

        w = getResources().getDisplayMetrics().widthPixels * 40 / 1080;
        seekbar.setThumb(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(seek_point, w, w, false)));

        // Any touch on the video toggles pause and play, swapping the play button icon, showing
        // the central pause overlay while paused, and starting or stopping the progress loop. It
        // returns false so the event is not consumed.
        myvideoview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (myvideoview.isPlaying()) {
                    play.setBackgroundResource(R.drawable.playerplay);
                    play_pause.setVisibility(View.VISIBLE);
                    myvideoview.pause();
                    mHandler.removeCallbacks(seekrunnable);
                } else {
                    play.setBackgroundResource(R.drawable.playerpause);
                    play_pause.setVisibility(View.GONE);
                    myvideoview.start();
                    mHandler.postDelayed(seekrunnable, 10);
                }
                bottombar.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 4000);
                return false;
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            // Stops the progress loop while the user drags, so the loop does not move the thumb
            // back under their finger.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mHandler.removeCallbacks(seekrunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb resumes a paused video first, then seeks to the dropped
                // position and restarts the loop; removing callbacks beforehand keeps two copies
                // of seekrunnable from being queued.
                if (!myvideoview.isPlaying()) {
                    myvideoview.start();
                    play.setBackgroundResource(R.drawable.playerpause);
                    play_pause.setVisibility(View.GONE);
                }
                mHandler.removeCallbacks(seekrunnable);
                myvideoview.seekTo(seekBar.getProgress());
                mHandler.postDelayed(seekrunnable, 10);
            }
        });

        play = findViewById(R.id.play);

        // Play button: a 66-unit square with 20-unit side margins, all scaled from 1080-pixel
        // widths; e.g. on a 1440 px screen it is 88 px.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 66 / 1080, getResources().getDisplayMetrics().widthPixels * 66 / 1080);
        params1.addRule(RelativeLayout.CENTER_VERTICAL);
        params1.setMargins(getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0, getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0);
        play.setLayoutParams(params1);

        // Bottom bar height is 143/1920 of screen height and spans the video view's left and right
        // edges.
        RelativeLayout.LayoutParams bottombarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels * 143 / 1920);
        bottombarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottombarParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.grid);
        bottombarParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.grid);
        bottombarParams.setMargins(0, 0, 0, getResources().getDisplayMetrics().heightPixels * 1 / 1920);
        bottombar.setLayoutParams(bottombarParams);

        // Created here, before any listener or onPrepared can post seekrunnable to it.
        mHandler = new Handler();
        // At the end of playback only the icon, position label and seek bar are reset; no loop is
        // restarted.
        myvideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setBackgroundResource(R.drawable.playerplay);
                move_prog.setText("00:00");
                seekbar.setProgress(0);
            }
        });

        // Same toggle as the touch listener, driven by the play button.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myvideoview.isPlaying()) {
                    play.setBackgroundResource(R.drawable.playerplay);
                    play_pause.setVisibility(View.VISIBLE);
                    myvideoview.pause();
                    mHandler.removeCallbacks(seekrunnable);
                } else {
                    play.setBackgroundResource(R.drawable.playerpause);
                    play_pause.setVisibility(View.GONE);
                    myvideoview.start();
                    mHandler.postDelayed(seekrunnable, 10);
                }

            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 4000);

        myvideoview.setVisibility(View.VISIBLE);
        myvideoview.setVideoURI(Uri.parse(path));
        // Playback starts automatically once the media is prepared, which also starts the progress
        // loop.
        myvideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                myvideoview.start();
                mHandler.postDelayed(seekrunnable, 10);
            }
        });

        // Shares the file through a content URI from the FileProvider registered under the package
        // name plus ".provider", so the receiving app needs no direct file access.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Lets the chosen app read the content URI attached as EXTRA_STREAM.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                File mediaFile = new File(path);
                Uri mediaUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", mediaFile);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, mediaUri);

                // Starts nothing if no installed app accepts a video share.
                if (shareIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivity(shareIntent);
                }
            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteDialog();
            }
        });

        // Header, back, share and delete buttons are sized as fractions of the 1080x1920 design;
        // share sits left of delete, and delete is pinned to the right edge.
        header = findViewById(R.id.rll);
        RelativeLayout.LayoutParams rllparam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, (getResources().getDisplayMetrics().heightPixels * 150) / 1920);
        header.setLayoutParams(rllparam);


        RelativeLayout.LayoutParams backparam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        backparam.addRule(RelativeLayout.CENTER_VERTICAL);
        backparam.setMargins(getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0, 0, 0);
        back.setLayoutParams(backparam);

        RelativeLayout.LayoutParams shareparam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        shareparam.addRule(RelativeLayout.LEFT_OF, R.id.delete);
        shareparam.addRule(RelativeLayout.CENTER_VERTICAL);
        shareparam.setMargins(getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0, 0, 0);
        share.setLayoutParams(shareparam);


        RelativeLayout.LayoutParams delparam = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        delparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        delparam.addRule(RelativeLayout.CENTER_VERTICAL);
        delparam.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0);
        btnDel.setLayoutParams(delparam);

        // Card area is 1032/1080 of the width and 1683/1920 of the height, centred horizontally.
        RelativeLayout.LayoutParams cardviewParams = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 1032) / 1080, (getResources().getDisplayMetrics().heightPixels * 1683) / 1920);
        cardviewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        card_view.setLayoutParams(cardviewParams);

        RelativeLayout.LayoutParams myvideoview_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        myvideoview_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        myvideoview.setLayoutParams(myvideoview_params);

        RelativeLayout.LayoutParams playpauseparams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 110 / 1080, getResources().getDisplayMetrics().widthPixels * 110 / 1080);
        playpauseparams.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(playpauseparams);
        // Builds <external storage>/<app name>/<temp_folder string> and removes that folder tree
        // if present.
        String temp = String.valueOf(Environment.getExternalStorageDirectory());
        String folder_name = getResources().getString(R.string.app_name);
        String path = temp + "/" + folder_name;
        path = path + "/" + getString(R.string.temp_folder);
        if (path != null) {
            File foldertodelete = new File(path);
            if (foldertodelete.exists())
                deleteRecursive(foldertodelete);
        }

        // Also removes the fixed "temp" folder under the app's external directory.
        File outputFile1 = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + "temp");
        if (outputFile1.exists())
            deleteRecursive(outputFile1);
    }

    /**
     * Depth-first delete: children are removed before their parent, because a directory can only
     * be deleted once it is empty.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        }
        fileOrDirectory.delete();
    }

    /**
     * Shows a full-window delete confirmation; cancel only dismisses it, while OK calls
     * deleteVideo, which also leaves the screen.
     */
    public void onDeleteDialog() {
        final View bottomSheetDialog = getLayoutInflater().inflate(R.layout.paswon_delete_dialog, null);
        final Dialog mBottomSheetDialog = new Dialog(PASWON_PlayVideo.this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(bottomSheetDialog);
        // Back or an outside tap dismisses the dialog without deleting.
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
        mBottomSheetDialog.show();
        RelativeLayout main_lay = bottomSheetDialog.findViewById(R.id.main_lay);
        // The message box is 996x662 units of the 1080x1920 design, centred, with the text placed
        // 270 units from its top.
        RelativeLayout.LayoutParams mainlayparam = new RelativeLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 996) / 1080, (getResources().getDisplayMetrics().heightPixels * 662) / 1920);
        mainlayparam.addRule(RelativeLayout.CENTER_IN_PARENT);
        main_lay.setLayoutParams(mainlayparam);
        final TextView msg = bottomSheetDialog.findViewById(R.id.msg);
        final TextView title = bottomSheetDialog.findViewById(R.id.title);
        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(tf);
        msg.setTypeface(tf);

        RelativeLayout.LayoutParams msgparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        msgparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        msgparams.setMargins(0, getResources().getDisplayMetrics().heightPixels * 270 / 1920, 0, 0);
        msg.setLayoutParams(msgparams);

        ImageView cancel = bottomSheetDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        ImageView ok = bottomSheetDialog.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteVideo();
                mBottomSheetDialog.dismiss();
            }
        });

        LinearLayout.LayoutParams cancelimage_params = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 284) / 1080, getResources().getDisplayMetrics().heightPixels * 120 / 1920);
        cancelimage_params.setMargins(0, 0, (getResources().getDisplayMetrics().widthPixels * 25) / 1080, 20);
        cancel.setLayoutParams(cancelimage_params);

        LinearLayout.LayoutParams ok_image_params = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 284) / 1080, getResources().getDisplayMetrics().heightPixels * 120 / 1920);
        ok_image_params.setMargins(0, 0, (getResources().getDisplayMetrics().widthPixels * 25) / 1080, 20);
        ok.setLayoutParams(ok_image_params);
    }

    /**
     * Formats milliseconds as minutes:seconds, e.g. 125000 ms gives 2 minutes and 125 - 120 = 5
     * seconds, "02:05"; minutes are not capped, so 6000000 ms prints "100:00".
     */
    public static String formatTimeUnit(long millisec) throws ParseException {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millisec),
                TimeUnit.MILLISECONDS.toSeconds(millisec) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisec))
        );
    }

    /**
     * The file and its MediaStore row are removed only if the file exists, but the toast and
     * onBackPressed run in every case.
     */
    public void deleteVideo() {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            deleteFileFromMediaStore(getContentResolver(), file);
        }
        Toast.makeText(getApplicationContext(), "Delete Successfully...", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    /**
     * Removes the media index row whose DATA column equals the file's canonical path, falling back
     * to the absolute path when canonicalisation throws.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // Uses the general "external" files table, so the row is matched regardless of media type.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // If nothing matched and the absolute path differs, e.g. because of a symlink, a second
        // delete is tried with the absolute form.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Sets up the shared image-loader singleton with memory and disk caching, clearing each target
     * view before a load.
     */
    private void initImageLoader() {
        imgLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).resetViewBeforeLoading(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(defaultOptions).build();
        imgLoader.init(config);
    }

    /**
     * Clears keep-screen-on first, then picks one of three exits: an interstitial when isFromlist
     * is set, the rating dialog on every third press until "yes" is stored in MyPrefs, or a direct
     * return to PASWON_CreationActivity.
     */
    @Override
    public void onBackPressed() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent;
        // When the ad is loaded the activity finishes only after the ad is closed; otherwise it
        // finishes at once.
        if (isFromlist) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        finish();
                    }
                });
                interstitialAd.show();
            } else {
                finish();
            }
        } else {
            boolean alreadyRated = sharedpreferences.getBoolean("yes", false);
            if (!alreadyRated) {
                // Until the user has rated, ask for a rating on every third back press
                int rateCount = sharedpreferences.getInt("rate", 0);
                // The counter starts at 0, so the first press shows the dialog; presses at counts
                // 1 and 2 navigate away, and count 3 shows it again. Showing the dialog leaves the
                // activity open, and its buttons then decide where to go.
                if (rateCount % 3 == 0) {
                    showRatingDialog();
                    editor.putInt("rate", ++rateCount);
                    editor.apply();
                    editor.commit();
                } else {
                    editor.putInt("rate", ++rateCount);
                    editor.apply();
                    editor.commit();
                    intent = new Intent(PASWON_PlayVideo.this, PASWON_CreationActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Once rated, CLEAR_TOP brings back an existing creation screen instead of
                // stacking a new one.
                intent = new Intent(PASWON_PlayVideo.this, PASWON_CreationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Builds the rating popup: a GIF plays first, then after 2600 ms it is hidden and the star row
     * and buttons appear. Stars set totalRatings and isRated, and submit branches on the star
     * count.
     */
    public void showRatingDialog() {
        pwindow = new Dialog(PASWON_PlayVideo.this, R.style.MaterialDialogSheet);
        pwindow.setContentView(R.layout.dialog_rating);
        // Not cancelable, so the only ways out are the submit and "not now" buttons.
        pwindow.setCancelable(false);
        ImageView yes = pwindow.findViewById(R.id.ratenow);
        ImageView no = pwindow.findViewById(R.id.notnow);
        LinearLayout popuplay = pwindow.findViewById(R.id.popuplay);
        star1 = pwindow.findViewById(R.id.star1);
        star2 = pwindow.findViewById(R.id.star2);
        star3 = pwindow.findViewById(R.id.star3);
        star4 = pwindow.findViewById(R.id.star4);
        star5 = pwindow.findViewById(R.id.star5);
        // Rebuilt on each call so updateRatings always indexes the views of the dialog currently
        // shown.
        ratingStars.clear();
        ratingStars.add(star1);
        ratingStars.add(star2);
        ratingStars.add(star3);
        ratingStars.add(star4);
        ratingStars.add(star5);
        ResizeUtils.SetUILinearVivo(PASWON_PlayVideo.this, popuplay, 900, 950);
        ResizeUtils.SetUILinear(PASWON_PlayVideo.this, star1, 83, 76);
        ResizeUtils.SetUILinear(PASWON_PlayVideo.this, star2, 83, 76);
        ResizeUtils.SetUILinear(PASWON_PlayVideo.this, star3, 83, 76);
        ResizeUtils.SetUILinear(PASWON_PlayVideo.this, star4, 83, 76);
        ResizeUtils.SetUILinear(PASWON_PlayVideo.this, star5, 83, 76);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 350 / 1080,
                getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, 0, 20, 0);
        yes.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 350 / 1080,
                getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        params1.gravity = Gravity.CENTER;
        params1.setMargins(20, 0, 0, 0);
        no.setLayoutParams(params1);
        ImageView feedback_gif = pwindow.findViewById(R.id.mygif);

        View linearLayout = pwindow.findViewById(R.id.starlayout);
        ResizeUtils.SetUILinear(PASWON_PlayVideo.this, linearLayout, 600, 150);
        Glide.with(PASWON_PlayVideo.this).load(R.drawable.rategif).into(feedback_gif);
        // Swaps the animation for the rating controls after 2600 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                feedback_gif.setVisibility(View.GONE);
                pwindow.findViewById(R.id.linear_rate).setVisibility(View.VISIBLE);
            }
        }, 2600);
        try {
            PASWON_Utils.freeMemory();
            InputStream ims = getAssets().open("rate_animation.gif");
            int size = ims.available();
            byte[] buffer = new byte[size];
            ims.read(buffer);
            ims.close();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    feedback_gif.setVisibility(View.GONE);
                }
            }, 3000);
        } catch (Exception e) {
        }
        // Each star passes its zero-based index, so star1 sends 0 and star5 sends 4.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRatings(0);
                isRated = true;
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRatings(1);
                isRated = true;
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRatings(2);
                isRated = true;
            }
        });

        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRatings(3);
                isRated = true;
            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateRatings(4);
                isRated = true;
            }
        });


        // Submit: without a star it only shows a toast. Otherwise it branches on the index: 0 to 2
        // (one to three stars) thanks the user and navigates, 3 (four stars) opens the store page
        // in a browser intent, 4 (five stars) opens the store app.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasRated is set, and "rate" is reset to 0 with "yes" false before any branch
                // runs.
                if (isRated) {
                    hasRated = true;
                    editor.putBoolean("yes", false);
                    editor.putInt("rate", 0);
                    editor.apply();
                    editor.commit();

                    if (totalRatings < 3) {
                        pwindow.dismiss();
                        try {
                            // The values were just written as "yes" false and "rate" 0, so this
                            // check reads those and, with 0 % 3 == 0, goes to
                            // PASWON_CreationActivity and stores 1.
                            boolean alreadyRated = sharedpreferences.getBoolean("yes", false);

                            if (!alreadyRated) {
                                int rateCount = sharedpreferences.getInt("rate", 0);
                                if (rateCount % 3 == 0) {
                                    Intent intent = new Intent(getApplicationContext(), PASWON_CreationActivity.class);
                                    startActivity(intent);
                                    finish();
                                    editor.putInt("rate", (rateCount + 1));
                                    editor.apply();
                                    editor.commit();
                                } else {
                                    editor.putInt("rate", (rateCount + 1));
                                    editor.apply();
                                    editor.commit();
                                    Intent intent = new Intent(getApplicationContext(), PASWON_PlayVideo.class);
                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                Intent intent = new Intent(getApplicationContext(), PASWON_PlayVideo.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                            Toast.makeText(getApplicationContext(), "Thank you For Your Valuable Feedback", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {

                        }
                    } else if (totalRatings > 3) {
                        // Five stars store "yes" true, so onBackPressed stops prompting and from
                        // then on returns with CLEAR_TOP.
                        editor.putBoolean("yes", true);
                        editor.putInt("rate", 1);
                        editor.apply();
                        editor.commit();
                        pwindow.dismiss();

                        // A market URI is tried first; if starting it throws, for example because
                        // no app handles that scheme, the web listing is opened instead.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    } else {
                        // Four stars open the web listing with request code 99, keep "yes" false
                        // and set "rate" to 1, so prompting continues on later back presses.
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())), 99);
                        editor.putBoolean("yes", false);
                        editor.putInt("rate", 1);
                        editor.commit();
                        pwindow.dismiss();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Please give stars and then click on Submit..", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Leaves without touching the preferences, so the counter stored by onBackPressed stays as
        // it was.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwindow.dismiss();
                Intent intent = new Intent(PASWON_PlayVideo.this, PASWON_CreationActivity.class);
                startActivity(intent);
                finish();
            }
        });
        pwindow.show();
    }

    /**
     * Fills every star whose index is at most the given one and empties the rest, e.g. 2 fills
     * stars 0, 1 and 2 and empties 3 and 4.
     */
    public void updateRatings(int totalRatings) {
        this.totalRatings = totalRatings;
        for (int i = 0; i < ratingStars.size(); i++) {
            if (i <= totalRatings) {
                ratingStars.get(i).setImageResource(R.drawable.fill);
            } else {
                ratingStars.get(i).setImageResource(R.drawable.unfill);
            }
        }
    }

    /**
     * Requests an ad only when PASWON_SplashActivity.isFromPlayStore is set; otherwise isLoaded
     * stays false and onBackPressed finishes directly.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(PASWON_PlayVideo.this);
        interstitialAd.setAdUnitId(PASWON_SplashActivity.fullscreen);
        if (PASWON_SplashActivity.isFromPlayStore) {
            interstitialAd.loadAd(ConsentSDK.getAdRequest(PASWON_PlayVideo.this));
        }
    }

    /**
     * Adds an adaptive banner to ad_view_container and sets the layADs height from the ad's height
     * before loading, so the slot keeps its size while the ad arrives.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(PASWON_PlayVideo.this);
        adView.setAdUnitId(PASWON_SplashActivity.banner);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // The ad size height is in dp and passes through convertDpToPixel before being used as a
        // layout height.
        findViewById(R.id.layADs).getLayoutParams().height = (int) PASWON_MAking_PlayVideo.convertDpToPixel(adSize.getHeight(), PASWON_PlayVideo.this);
        adView.loadAd(ConsentSDK.getAdRequest(PASWON_PlayVideo.this));
    }

    /**
     * Anchored adaptive banners take their width in dp, so the screen width is divided by density.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // For example 1080 px at density 2.75 gives (int) 392.7 = 392 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(PASWON_PlayVideo.this, adWidth);
    }
}
