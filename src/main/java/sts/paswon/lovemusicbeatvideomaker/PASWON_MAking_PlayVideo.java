/*
 * Plays one saved video full screen in a VideoView, with a seek bar and two time labels kept in
 * step by a Handler runnable, plus back, share and delete actions and a banner ad. onCreate picks
 * the video path, wires every listener, sizes views as fractions of the screen measured against a
 * 1080x1920 design, and clears temp folders under the app's external storage directory. Playback
 * starts once the video is prepared, which begins the seekrunnable chain; the play/pause and seek
 * controls stop and restart that chain. Deleting removes the file and its MediaStore row, then
 * restarts the main screen in a fresh task. Back presses are counted in the "MyPrefs" preferences,
 * and a five-star rating dialog appears on every third exit until the "yes" flag is stored.
 */
package sts.paswon.lovemusicbeatvideomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;

public class PASWON_MAking_PlayVideo extends Activity {

    /**
     * Filesystem location of the video being played. It is parsed into the VideoView URI, wrapped
     * by FileProvider for sharing, and opened as a File for deletion, so it must be a plain path
     * rather than a content URI.
     */
    String path;
    /**
     * Defaults to true, and the intent extra read in onCreate also defaults to true, so the path
     * comes from saved preferences unless a caller passes "fromEdit" as false.
     */
    boolean fromEdit = true;

    TextView move_prog, total_progress;
    ImageView play;
    ImageView play_pause;
    /**
     * Created in onCreate after the listeners are attached; this is safe because none of them can
     * run before onCreate returns. seekrunnable reposts itself on this handler.
     */
    Handler mHandler;

    SeekBar seekbar;

    Typeface face;

    Bitmap seek_point;
    /**
     * Seek bar thumb edge in pixels, 40/1080 of the screen width; for example 1080 px wide gives
     * 40, and 720 px gives 28800/1080 = 26 after integer division.
     */
    int w;
    SharedPreferences.Editor editor;
    final String MY_PREFS_NAME = "sjpatel";
    SharedPreferences sharedpreferences;

    /**
     * When true, back only finishes the activity and skips the rating counter and dialog.
     */
    boolean isFromlist = false;
    boolean isPlay = false;
    ImageView star1,star2,star3,star4,star5;
    /**
     * Set by any star tap; the submit button refuses to act until it is true.
     */
    boolean isRated = false;
    /**
     * Zero-based index of the last tapped star (0 for one star up to 4 for five), not a star
     * count.
     */
    int totalRatings = 0;
    boolean hasRated = false;
    Dialog pwindow;
    private FrameLayout adContainerView;
    AdView adView;

    /**
     * Setup order matters: the layout must be inflated before loadBanner and findViewById run, and
     * the video URI is set only after the completion listener, so playback UI resets are in place
     * before the first play.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paswon_activity_playanimatio);
        // These preferences hold the "rate" exit counter and the "yes" rated flag. The single
        // editor created here is reused by onBackPressed and the rating dialog.
        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();

        loadBanner();

        // Keeps the display awake during playback; onBackPressed clears the flag before leaving.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        card_view = findViewById(R.id.card_view);
        rl_card0 = findViewById(R.id.rl_card0);
        play_pause = findViewById(R.id.play_pause);

        TextView txtAboutUs = findViewById(R.id.textView1);
        face = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        txtAboutUs.setTypeface(face);

        initImageLoader();

        fromEdit = getIntent().getBooleanExtra("fromEdit",true);
        if (fromEdit) {
            // A separate "userprefs" file holds the last produced video under "pathh"; an empty
            // string is used when nothing was saved.
            SharedPreferences pref = getSharedPreferences("userprefs", MODE_PRIVATE);
            path = pref.getString("pathh", "");
        } else {
            // Opened from elsewhere, the caller supplies the path directly in the "path" extra.
            path = getIntent().getStringExtra("path");
        }

        myvideoview=findViewById(R.id.grid);
        btnDel=findViewById(R.id.delete);
        share=findViewById(R.id.share);
        back=findViewById(R.id.back);
        bottombar=findViewById(R.id.vidbtm);

        total_progress = findViewById(R.id.total);
        move_prog =findViewById(R.id.prog);
        seekbar =findViewById(R.id.seekBar);

        total_progress.setTypeface(face);
        move_prog.setTypeface(face);

        seek_point= BitmapFactory.decodeResource(getResources(), R.drawable.thumb);
        w=getResources().getDisplayMetrics().widthPixels*40/1080;
        // Scales the thumb drawable to a w-by-w square so the thumb keeps the same share of width
        // on every screen.
        seekbar.setThumb(new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(seek_point, w,w, false)));


        // Toggles between pause and play and swaps the play icon. Pausing removes the pending
        // update; resuming reposts it after 10 ms. Returning false leaves the event to the view's
        // own handling.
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
                // Shows the control bar on every touch.
                bottombar.setVisibility(View.VISIBLE);

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                    }
                }, 4000);

                return false;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The runnable sets the bar's max to the duration in milliseconds, so progress values are
        // milliseconds and feed seekTo directly.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the timed updates while the user drags, so the runnable does not move the
                // thumb back under the finger.
                mHandler.removeCallbacks(seekrunnable);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek always ends in playback: a paused video is resumed and its icon switched
                // to pause.
                if (!myvideoview.isPlaying()) {
                    myvideoview.start();
                    play.setBackgroundResource(R.drawable.playerpause);
                    play_pause.setVisibility(View.GONE);
                }

                // Removes any pending update before seeking and reposts one afterwards, so the
                // labels and bar track the new position and no second update is queued.
                mHandler.removeCallbacks(seekrunnable);
                myvideoview.seekTo(seekBar.getProgress());
                mHandler.postDelayed(seekrunnable, 10);
            }
        });

        play = findViewById(R.id.play);
        // Square play button sized 66/1080 of the width, e.g. 66 px on a 1080 px screen or 88 px
        // on 1440 px, with 20/1080 side margins.
        RelativeLayout.LayoutParams playLayoutParams1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*66/1080, getResources().getDisplayMetrics().widthPixels*66/1080);

        playLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        playLayoutParams1.setMargins(getResources().getDisplayMetrics().widthPixels*20/1080,0,getResources().getDisplayMetrics().widthPixels*20/1080,0);
        play.setLayoutParams(playLayoutParams1);

        // Control bar height is 143/1920 of the screen height (143 px at 1920, 174 px at 2340) and
        // it is pinned to the bottom, matching the video's left and right edges.
        RelativeLayout.LayoutParams linearParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels*143/1920);
        linearParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linearParams4.addRule(RelativeLayout.ALIGN_LEFT, R.id.grid);
        linearParams4.addRule(RelativeLayout.ALIGN_RIGHT, R.id.grid);
        linearParams4.setMargins(0, 0, 0, getResources().getDisplayMetrics().heightPixels*1/1920);
        bottombar.setLayoutParams(linearParams4);

        mHandler = new Handler();

        // Resets the icon, label and bar at the end. The runnable stops by itself here because
        // isPlaying turns false, so no callback removal is needed.
        myvideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setBackgroundResource(R.drawable.playerplay);
                move_prog.setText("00:00");
                seekbar.setProgress(0);

            }
        });


        // Same toggle as tapping the video, for the explicit play button.
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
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
            public void run() {
            }
        }, 4000);

        myvideoview.setVisibility(View.VISIBLE);
        // The path string is handed over as a URI; playback waits for the prepared callback below.
        myvideoview.setVideoURI(Uri.parse(path));
        myvideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Start playback and progress updates once the video is ready
            public void onPrepared(MediaPlayer mp) {


                myvideoview.start();
                // Starts the seek bar update chain that seekrunnable keeps alive while the video
                // plays.
                mHandler.postDelayed(seekrunnable, 10);


            }
        });

        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Lets the receiving app read the content URI that FileProvider creates below.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                File photoFile = new File(path);
                // FileProvider.getUriForFile throws IllegalArgumentException if the file lies
                // outside the paths configured for the given authority, which here is the package
                // name plus ".provider".
                Uri videoURI = FileProvider.getUriForFile(getApplicationContext(), getPackageName()+ ".provider", photoFile);

                shareIntent.setType("video/*");

                shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
                // Starts the chooser only if some app can take the intent, avoiding
                // ActivityNotFoundException.
                if(shareIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                    startActivity(shareIntent);
                }

            }
        });

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onDeleteDialog();

            }
        });

        header = findViewById(R.id.rll);
        // Header bar spans the full width and is 150/1920 of the height.
        RelativeLayout.LayoutParams linearParams3 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*1080/1080, getResources().getDisplayMetrics().heightPixels*150/1920);
        header.setLayoutParams(linearParams3);

        // Back, share and delete icons are each 90/1080 of the width square; back sits on the
        // left, delete on the right, and share just left of delete.
        RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*90/1080,getResources().getDisplayMetrics().widthPixels*90/1080);
        rl4.addRule(RelativeLayout.CENTER_VERTICAL);
        rl4.setMargins(getResources().getDisplayMetrics().widthPixels*20/1080, 0,0,0);
        back.setLayoutParams(rl4);

        RelativeLayout.LayoutParams rl5 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*90/1080,getResources().getDisplayMetrics().widthPixels*90/1080);
        rl5.addRule(RelativeLayout.LEFT_OF,R.id.delete);
        rl5.addRule(RelativeLayout.CENTER_VERTICAL);
        rl5.setMargins(getResources().getDisplayMetrics().widthPixels*20/1080, 0,0,0);
        share.setLayoutParams(rl5);


        RelativeLayout.LayoutParams rl6 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*90/1080,getResources().getDisplayMetrics().widthPixels*90/1080);
        rl6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl6.addRule(RelativeLayout.CENTER_VERTICAL);
        rl6.setMargins(0,0,getResources().getDisplayMetrics().widthPixels*20/1080,0);
        btnDel.setLayoutParams(rl6);


        // The card holding the video is 1032/1080 of the width and 1683/1920 of the height,
        // centred horizontally.
        RelativeLayout.LayoutParams card = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*1032/1080, getResources().getDisplayMetrics().heightPixels*1683/1920);
        card.addRule(RelativeLayout.CENTER_HORIZONTAL);
        card_view.setLayoutParams(card);

        RelativeLayout.LayoutParams filtervid=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        filtervid.addRule(RelativeLayout.CENTER_HORIZONTAL);
        myvideoview.setLayoutParams(filtervid);


        RelativeLayout.LayoutParams playp = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels*110/1080, getResources().getDisplayMetrics().widthPixels*110/1080);
        playp.addRule(RelativeLayout.CENTER_IN_PARENT);
        play_pause.setLayoutParams(playp);


        // This local path shadows the field and is used only to find the temp folders to clear.
        String path = Environment.getExternalStorageDirectory() + "";
        String name = getResources().getString(R.string.app_name);
        File root = null;
        if (path + "/" + name + "/" + getString(R.string.temp_folder) != null) {
            root = new File(path + "/" + name + "/" + getString(R.string.temp_folder));
        }
        if (root != null) {
            if (root.exists()) {
                // Two temp folders are cleared on each launch: one named by the temp_folder string
                // and one literally named "temp".
                deleteRecursive(root);
            }
        }

        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + getString(R.string.app_name) + "/temp");
        if (file.exists()) {
            deleteRecursive(file);
        }

    }


    /**
     * Depth first: children are deleted before their directory, because File.delete only removes a
     * directory once it is empty.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();

    }


    /**
     * Shows a full-screen confirmation dialog; cancel only dismisses it, and ok deletes the video
     * and leaves this screen.
     */
    public void onDeleteDialog() {
        View mBottomView = getLayoutInflater().inflate(
                R.layout.paswon_delete_dialog, null);
        final Dialog mBottomSheetDialog = new Dialog(this,
                R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(mBottomView);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
        mBottomSheetDialog.show();

        RelativeLayout main_lay = mBottomView.findViewById(R.id.main_lay);
        // Dialog panel sized 996x662 on the 1080x1920 design, centred.
        RelativeLayout.LayoutParams main_lay1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 996 / 1080, getResources().getDisplayMetrics().heightPixels * 662 / 1920);
        main_lay1.addRule(RelativeLayout.CENTER_IN_PARENT);
        main_lay.setLayoutParams(main_lay1);

        TextView msg = mBottomView.findViewById(R.id.msg);
        TextView title = mBottomView.findViewById(R.id.title);

        Typeface face = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(face);
        msg.setTypeface(face);

        RelativeLayout.LayoutParams tv1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Pushes the message 270/1920 of the height down from the panel top.
        tv1.setMargins(0, getResources().getDisplayMetrics().heightPixels * 270 / 1920, 0, 0);
        msg.setLayoutParams(tv1);


        ImageView cancel = mBottomView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });

        ImageView ok = mBottomView.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deleteVideo finishes the activity, so the dismiss after it closes the dialog
                // while the activity is going away.
                deleteVideo();
                mBottomSheetDialog.dismiss();
            }
        });


        // Both buttons are 284x120 design units with a 25/1080 width right margin and a fixed 20
        // px bottom margin.
        LinearLayout.LayoutParams btndel1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 284 / 1080, getResources().getDisplayMetrics().heightPixels * 120 / 1920);
        btndel1.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 25 / 1080, 20);
        cancel.setLayoutParams(btndel1);

        LinearLayout.LayoutParams btndel = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 284 / 1080, getResources().getDisplayMetrics().heightPixels * 120 / 1920);
        btndel.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 25 / 1080, 20);
        ok.setLayoutParams(btndel);

    }


    // Formats milliseconds as "mm:ss"
    public static String formatTimeUnit(long timeInMilliseconds)
            throws ParseException
    {
        // Whole minutes, then the leftover seconds. For example 125000 ms gives 2 minutes and 125
        // - 120 = 5 seconds, so "02:05". Hours are not split off, so 3725000 ms gives "62:05".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds), TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)));
    }


    /**
     * Removes the file and its media index entry, then restarts the main activity with CLEAR_TASK
     * and NEW_TASK so this screen is not left on the back stack. The toast is shown even when no
     * file existed at the path.
     */
    public void deleteVideo() {

        File f = new File(path);
        if (f.exists()) {
            f.delete();
            deleteFileFromMediaStore(getContentResolver(), f);
        }

        Toast.makeText(getApplicationContext(), "Delete Successfully...", Toast.LENGTH_SHORT).show();
        Intent in = new Intent(getApplicationContext(), PASWON_MainActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
        finish();

    }


    /**
     * Deletes the MediaStore row whose DATA column equals the file's path, so media apps stop
     * listing a file that is gone. The canonical path is tried first, with the absolute path as a
     * fallback when resolving fails.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        // The "external" Files URI covers rows of every media type on the primary external volume.
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        // If nothing matched and the absolute path differs from the canonical one, as through a
        // symlinked directory, the delete is retried with the absolute form.
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }


    /**
     * Instance fields are usable in onCreate regardless of where they are declared in the class.
     */
    ImageLoader imgLoader;
    VideoView myvideoview;
    ImageView btnDel;
    RelativeLayout header;
    RelativeLayout card_view, rl_card0;
    RelativeLayout bottombar;
    ImageView back;
    ImageView share;

    // Updates the seek bar and time labels while the video is playing
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {

            // The chain reposts only while playing, so pausing or completion ends it without
            // removeCallbacks.
            if (myvideoview != null && myvideoview.isPlaying()) {
                // The max is reset on every tick to the duration in milliseconds, keeping progress
                // and seekTo in the same unit.
                seekbar
                        .setMax(myvideoview
                                .getDuration());
                int mCurrentPosition = myvideoview.getCurrentPosition();
                Log.e("1111", "run: "+mCurrentPosition );
                seekbar.setProgress(mCurrentPosition);
                total_progress.setText(""
                        + formatTimeUnit(myvideoview
                        .getDuration()));
                try {
                    // ParseException here is android.net.ParseException, a RuntimeException, so
                    // this catch is optional for the compiler.
                    move_prog.setText(""
                            + formatTimeUnit(mCurrentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Runs again in 10 ms, so the labels and bar refresh about a hundred times a
                // second during playback.
                mHandler.postDelayed(seekrunnable, 10);
            }
        }
    };

    /**
     * Configures the ImageLoader singleton with memory and disk caching, and clears each target
     * view before a new image loads into it.
     */
    private void initImageLoader() {
        imgLoader = ImageLoader.getInstance();
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .resetViewBeforeLoading(true).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions).build();
        imgLoader.init(config);
    }


    /**
     * Builds the AdView in code inside ad_view_container, using the ad unit id from
     * PASWON_SplashActivity.banner. The layADs placeholder height is set to the ad's height
     * converted from dp to pixels, so the layout reserves the banner's space.
     */
    private void loadBanner() {

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(PASWON_SplashActivity.banner);
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        View viewADs = findViewById(R.id.layADs);
        viewADs.getLayoutParams().height = (int) convertDpToPixel(adSize.getHeight(), this);
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);

    }

    /**
     * An anchored adaptive banner needs the width in dp, which is pixels divided by density; e.g.
     * 1080 px at density 2.625 gives 411 dp after truncation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Pixels equal dp times densityDpi/160; e.g. 50 dp at 420 dpi gives 131.25, which loadBanner
     * truncates to 131.
     */
    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / 160f);
    }

    /**
     * Leaving is routed through the rating prompt. If the dialog is shown, this method does not
     * finish the activity; the dialog's buttons do.
     */
    @Override
    public void onBackPressed() {


        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (isFromlist) {
            finish();
        } else {
            if (!sharedpreferences.getBoolean("yes", false)) {

                // Counter trace: a stored 0 shows the dialog and saves 1; 1 and 2 go straight to
                // the main screen and save 2 and 3; 3 shows the dialog again.
                int rateCount = sharedpreferences.getInt("rate", 0);

                // Ask for a rating on every third exit until the user has rated
                if (rateCount % 3 == 0) {

                    showRatingDialog();

                    editor.putInt("rate", rateCount + 1);
                    editor.apply();
                    editor.commit();

                } else {
                    editor.putInt("rate", rateCount + 1);
                    editor.apply();
                    editor.commit();

                    startActivity(new Intent(PASWON_MAking_PlayVideo.this, PASWON_MainActivity.class));
                    finish();
                }


            } else {
                // Once "yes" is stored, back goes straight to the main screen with NEW_TASK and
                // CLEAR_TOP and never prompts again.
                Intent intent = new Intent(PASWON_MAking_PlayVideo.this, PASWON_MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();


            }
        }
    }

    /**
     * Holds the five stars in display order, so list index i matches the index passed to
     * updateRatings. It is cleared and refilled each time the dialog is built.
     */
    ArrayList<ImageView> ratingStars = new ArrayList();

    /**
     * The rating dialog is not cancelable, so it closes only through the submit or "not now"
     * buttons.
     */
    public void showRatingDialog() {
        pwindow = new Dialog(PASWON_MAking_PlayVideo.this, R.style.MaterialDialogSheet);
        pwindow.setContentView(R.layout.dialog_rating);
        pwindow.setCancelable(false);
        ImageView ratenow = pwindow.findViewById(R.id.ratenow);
        ImageView notnow = pwindow.findViewById(R.id.notnow);
        LinearLayout popuplay = pwindow.findViewById(R.id.popuplay);
        star1 = pwindow.findViewById(R.id.star1);
        star2 = pwindow.findViewById(R.id.star2);
        star3 = pwindow.findViewById(R.id.star3);
        star4 = pwindow.findViewById(R.id.star4);
        star5 = pwindow.findViewById(R.id.star5);
        ratingStars.clear();
        ratingStars.add(star1);
        ratingStars.add(star2);
        ratingStars.add(star3);
        ratingStars.add(star4);
        ratingStars.add(star5);

        ResizeUtils.SetUILinearVivo(this, popuplay, 900, 950);
        ResizeUtils.SetUILinear(this, star1, 83, 76);
        ResizeUtils.SetUILinear(this, star2, 83, 76);
        ResizeUtils.SetUILinear(this, star3, 83, 76);
        ResizeUtils.SetUILinear(this, star4, 83, 76);
        ResizeUtils.SetUILinear(this, star5, 83, 76);

        // Submit and "not now" are each 350/1080 of the width by 100/1920 of the height, with a 20
        // px gap on the inner side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 350 / 1080, getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, 0, 20, 0);
        ratenow.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 350 / 1080, getResources().getDisplayMetrics().heightPixels * 100 / 1920);
        layoutParams1.gravity = Gravity.CENTER;
        layoutParams1.setMargins(20, 0, 0, 0);
        notnow.setLayoutParams(layoutParams1);

        ImageView mygifview = pwindow.findViewById(R.id.mygif);
        ResizeUtils.SetUILinear(this, pwindow.findViewById(R.id.starlayout), 600, 150);

        // Glide plays the animated drawable first; after 2600 ms it is hidden and the star panel
        // linear_rate is shown.
        Glide.with(PASWON_MAking_PlayVideo.this).load(R.drawable.rategif).into(mygifview);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mygifview.setVisibility(View.GONE);
                pwindow.findViewById(R.id.linear_rate).setVisibility(View.VISIBLE);
            }
        }, 2600);
        try {
            PASWON_Utils.freeMemory();
            InputStream is = getAssets().open("rate_animation.gif");
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            is.close();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mygifview.setVisibility(View.GONE);

                }
            }, 3000);

        } catch (Exception e) {
        }

        // Each star passes its zero-based index: star1 gives 0 and star5 gives 4.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRatings(0);
                isRated = true;
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRatings(1);
                isRated = true;
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRatings(2);
                isRated = true;
            }
        });


        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRatings(3);
                isRated = true;
            }
        });


        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateRatings(4);
                isRated = true;
            }
        });

        ratenow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit needs a star choice. "yes" is stored before branching, so later back
                // presses skip the prompt unless the four-star branch resets it.
                if (isRated) {

                    hasRated = true;
                    editor.putBoolean("yes", true);
                    editor.apply();
                    editor.commit();

                    // Index 0 to 2 means one to three stars: the dialog closes and the user
                    // returns to the main screen with a thank-you toast. With "yes" just stored,
                    // the check below takes its NEW_TASK and CLEAR_TOP branch.
                    if (totalRatings < 3) {
                        pwindow.dismiss();
                        try {

                            if (!sharedpreferences.getBoolean("yes", false)) {

                                int rateCount = sharedpreferences.getInt("rate", 0);

                                if (rateCount % 3 == 0) {
                                    startActivity(new Intent(getApplicationContext(), PASWON_MainActivity.class));
                                    finish();

                                    editor.putInt("rate", rateCount + 1);
                                    editor.apply();
                                    editor.commit();

                                } else {
                                    editor.putInt("rate", rateCount + 1);
                                    editor.apply();
                                    editor.commit();
                                    startActivity(new Intent(getApplicationContext(), PASWON_MainActivity.class));
                                    finish();

                                }


                            } else {
                                Intent intent = new Intent(getApplicationContext(), PASWON_MainActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();


                            }


                            Toast.makeText(getApplicationContext(), "Thank you For Your Valuable Feedback", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                        }
                    } else if (totalRatings > 3) {
                        // Index 4, five stars: "rate" is reset to 1 and the Play Store app's page
                        // for this package opens. If that launch throws, the web listing is opened
                        // instead.
                        editor.putBoolean("yes", true);
                        editor.putInt("rate", 1);
                        editor.apply();
                        editor.commit();
                        pwindow.dismiss();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (Exception anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                        }
                    } else {
                        // Index exactly 3, four stars: the web listing opens with request code 99,
                        // "yes" is reset to false and "rate" to 1. The prompt then returns on the
                        // third later exit, after counts 1 and 2 pass.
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

        notnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining changes neither "rate" nor "yes", so the counter continues from its
                // current value.
                pwindow.dismiss();
                startActivity(new Intent(PASWON_MAking_PlayVideo.this, PASWON_MainActivity.class));
                finish();
            }
        });

        pwindow.show();
    }

    /**
     * Fills stars 0 through j and empties the rest; e.g. j = 2 fills the first three stars and
     * empties the last two. j is also kept as totalRatings for the submit branches.
     */
    public void updateRatings(int j) {
        totalRatings = j;
        for (int i = 0; i < ratingStars.size(); i++) {
            if (i <= j) {
                ratingStars.get(i).setImageResource(R.drawable.fill);
            } else {
                ratingStars.get(i).setImageResource(R.drawable.unfill);
            }
        }
    }
}
