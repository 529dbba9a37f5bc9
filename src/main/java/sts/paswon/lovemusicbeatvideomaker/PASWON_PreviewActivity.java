/*
 * Builds a preview screen where a cropped picture sits under a looping Lottie template animation
 * while a song plays through one MediaPlayer that also feeds an audio bar visualizer. Picking a
 * template position copies that position's song asset over the single file mysong.mp3 in a private
 * song folder, then swaps the animation and restarts the player from that file. Saving opens a
 * length dialog; VideoSaver renders a temporary MP4 and reports progress, videoMerger muxes it
 * with PASWON_Utils.songpath through FFmpeg, and setComplete opens the playback screen after an
 * optional interstitial ad. A second route captures screen frames in rounds of 30 through
 * CopyBitmap and SaveBitmap until 900 JPEGs exist, then starts CreateVideo. State is shared
 * through static fields of PASWON_Utils and this class, and onCreate must set the folder paths and
 * song list before any template load runs.
 */
package sts.paswon.lovemusicbeatvideomaker;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.RenderMode;
import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import petrov.kristiyan.colorpicker.ColorPicker;

import sts.paswon.lovemusicbeatvideomaker.adapter.PASWON_ParticleAdapter;
import sts.paswon.lovemusicbeatvideomaker.service.CreateVideo;
import sts.paswon.lovemusicbeatvideomaker.service.VideoSaveHelper;
import sts.paswon.lovemusicbeatvideomaker.service.VideoSaver;
import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_BarGraphRenderer;
import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_CircleBarRenderer;
import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;
import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_VisualizerView;

public class PASWON_PreviewActivity extends Activity {
    /**
     * Singleton loader configured in initImageLoader and handed to the thumbnail adapter, so it
     * must be initialised before the adapter is built.
     */
    ImageLoader imgLoader;
    /**
     * Task of the current frame-capture round; a new instance is made per round because an
     * AsyncTask can execute once.
     */
    CopyBitmap copyBitmap;
    SaveBitmap saveBitmap;
    ImageView back, done, img_edit;
    ImageView particle, song, visualizer;
    /**
     * rl_bar is drawn over each captured frame in CopyBitmap, and rl_particle and rl_visualizer
     * are the two bottom panels that the toolbar buttons show one at a time.
     */
    RelativeLayout rl_particle, rl_visualizer, rl_frame, rl_bar, main_parent;
    RecyclerView recycler;
    PASWON_ParticleAdapter adapter;
    Context context;
    String image_path;
    MediaPlayer mediaPlayer;
    ImageView play_pause;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables such as
     * the delayed navigation in setComplete run on that thread.
     */
    Handler handler = new Handler();
    /**
     * width and height are the full display size read in onCreate; no counts JPEG frames written
     * by SaveBitmap, names them anim<no>.jpg and stops the capture loop at 900.
     */
    int width, height, i = 0, no = 0;
    /**
     * Decoded from image_path in onCreate; used as the frame background in getBitmapFromView and
     * as the source in bitmapResize, both of which need it non-null.
     */
    Bitmap original_bit;
    CountDownTimer countDownTimer;
    TextView txt_pro, txt_msg;

    RelativeLayout rl_progress;
    LinearLayout btn_container;
    ConstraintLayout main_save;
    LottieAnimationView animationView;
    ImageView headload, middleload;
    TextView no_txt, no_txt1;

    public static String video_name;

    /**
     * Set to true once the FFmpeg merge succeeds; being static it is visible to other classes
     * after this activity finishes.
     */
    public static boolean complete1 = false;


    private PASWON_VisualizerView mVisualizerView;
    ToggleButton toggle_visualizer;
    ImageView color;
    /**
     * Request code for the song picker, matched again in onActivityResult.
     */
    final int SONG_CODE = 222;
    SeekBar pro_seek;

    RelativeLayout head;

    /**
     * Preferences file in which videoMerger stores the finished video path under the key "pathh".
     */
    final String MY_PREFS_NAME = "userprefs";

    int selected_poss;
    /**
     * Holds the most recently shown native ad; static so it outlives this activity instance.
     */
    public static UnifiedNativeAd unifiedNativeAd1;

    /**
     * Becomes true when the frame count reaches 900 and CreateVideo is started.
     */
    boolean check = false;

    private AdLoader adLoader;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private FrameLayout flNativeAds;
    public UnifiedNativeAdView nativeAdView;
    InterstitialAd interstitialAd;

    /**
     * Frame buffer passed from CopyBitmap to SaveBitmap; it is cleared at the start of each round
     * and SaveBitmap recycles each bitmap after writing it.
     */
    static ArrayList<Bitmap> images_bit = new ArrayList<>();

    /**
     * Builds and wires the screen, prepares storage and the first song, and starts template 0. The
     * order matters: views must be inflated before ads and listeners, the folder paths must be set
     * before any song copy, and render_color must be set before the first renderer is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paswon_activity_preview);

        // Both ad setups look up views or need the activity, so they follow setContentView; the
        // interstitial is loaded now so it may be ready by the time a save finishes.
        initNativeAdvanceAds();
        loadInterstitial();

        // Keeps the display on during preview and the long render, where the screen is captured.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Path of the picture chosen earlier, held in a shared static; it is decoded into
        // original_bit further down.
        image_path = PASWON_Utils.path;

        context = this;
        main_save = findViewById(R.id.main_save);

        // Initial bar colour; addLineRenderer reads this field, so it has to be set before the
        // renderer is first added.
        render_color = Color.parseColor("#f44336");
        rl_frame = findViewById(R.id.rl_frame);
        btn_container = findViewById(R.id.btn_container);

        // Full display size in pixels; these become the size of each captured frame and the
        // fitting box in bitmapResize.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;

        main_parent = findViewById(R.id.main_parent);
        rl_bar = findViewById(R.id.rl_bar);

        rl_progress = findViewById(R.id.rl_progress);
        rl_progress.setVisibility(View.GONE);

        animationView = findViewById(R.id.anim_view);

        // Draws the Lottie animation in software instead of with hardware acceleration.
        animationView.setRenderMode(RenderMode.SOFTWARE);

        color = findViewById(R.id.color);
        txt_msg = findViewById(R.id.txt_msg);
        txt_pro = findViewById(R.id.txt_pro);

        headload = findViewById(R.id.loadtop);
        middleload = findViewById(R.id.middle);

        pro_seek = findViewById(R.id.pro_seek);

        no_txt = findViewById(R.id.no_txt);
        no_txt1 = findViewById(R.id.no_txt1);

        // One typeface loaded from the asset path named in a string resource and shared by the
        // four text views.
        Typeface tp = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));

        no_txt.setTypeface(tp);
        no_txt1.setTypeface(tp);

        txt_pro.setTypeface(tp);
        txt_msg.setTypeface(tp);

        rl_particle = findViewById(R.id.rl_particle);
        rl_visualizer = findViewById(R.id.rl_visualizer);

        img_edit = findViewById(R.id.img_edit);
        toggle_visualizer = findViewById(R.id.toggle_visualizer);

        play_pause = findViewById(R.id.play_pause);
        recycler = findViewById(R.id.recycler);
        // One-row horizontal grid, so the template thumbnails scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(gridLayoutManager);

        // Thumbnail asset names become thumbList; their positions are the template indices that
        // also pick the song, the JSON file and the image folder.
        String fileList[] = null;
        try {
            fileList = getAssets().list("vid_thumb");
        } catch (IOException e) {
            e.printStackTrace();
        }
        thumbList = Arrays.asList(fileList);

        // getDir returns the private "myvideo" directory, creating it if needed; both base paths
        // point at it with a trailing slash so file names can be appended directly.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("myvideo", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdir();
        }

        PASWON_Utils.full_folder_path = directory.getAbsolutePath() + "/";
        TARGET_BASE_PATH = directory.getAbsolutePath() + "/";

        // Song folder inside the private directory; the copied template song always lands there as
        // mysong.mp3.
        File myFolder = new File(TARGET_BASE_PATH + getString(R.string.song_folder_name));
        if (!myFolder.exists()) {
            myFolder.mkdir();
        }

        // Fills songList before any template selection can index it.
        getSongs();

        play_pause.setVisibility(View.GONE);

        // First playback reads whatever mysong.mp3 already exists; if the file is missing, the
        // IOException is only printed and the player is left without a started song.
        String songPath = PASWON_Utils.full_folder_path + getString(R.string.song_folder_name) + "/mysong.mp3";

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(songPath));
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }


        mVisualizerView = findViewById(R.id.visualizerView);
        // Links the visualizer to this player so its renderers receive the playing audio, then
        // installs the bar renderer.
        mVisualizerView.link(mediaPlayer);
        addLineRenderer();

        // Opens a picker with eight preset colours in five round columns; a choice replaces
        // render_color and rebuilds the renderer, while cancel leaves the current colour.
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ColorPicker colorPicker = new ColorPicker(PASWON_PreviewActivity.this);
                ArrayList<String> colorList = new ArrayList<String>();
                colorList.add("#82B926");
                colorList.add("#a276eb");
                colorList.add("#6a3ab2");
                colorList.add("#666666");

                colorList.add("#FFFF00");
                colorList.add("#3C8D2F");
                colorList.add("#FA9F00");
                colorList.add("#FF0000");

                colorPicker
                        .setDefaultColorButton(Color.parseColor("#f84c44"))
                        .setColors(colorList)
                        .setColumns(5)
                        .setRoundColorButton(true)
                        .setOnChooseColorListener(new ColorPicker.OnChooseColorListener() {
                            @Override
                            public void onChooseColor(int position, int color) {
                                render_color = color;
                                // Rebuilding is needed because the renderer takes its Paint at
                                // construction, so changing render_color alone would not recolour
                                // the bars.
                                addLineRenderer();
                                Log.d("position", "" + position);// will be fired bc choosing color

                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
            }
        });

        head = findViewById(R.id.head);

        // Sizes scale from a 1080x1920 design; for example on a 720x1280 screen the header is 720
        // wide and 1280*150/1920 = 100 pixels high.
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        head.setLayoutParams(relativeParams);

        particle = findViewById(R.id.particle);
        song = findViewById(R.id.song);
        visualizer = findViewById(R.id.visualizer);

        // Only hides or shows the visualizer view; the player and renderer keep running either
        // way.
        toggle_visualizer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mVisualizerView.setVisibility(View.VISIBLE);
                } else {
                    mVisualizerView.setVisibility(View.GONE);
                }
            }
        });
        setLayout();

        // The particle and visualizer panels are exclusive: opening one hides the other, and
        // tapping the open one closes it, so at most one panel shows at a time.
        particle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_particle.getVisibility() == View.VISIBLE) {
                    rl_particle.setVisibility(View.GONE);
                } else {
                    if (rl_visualizer.getVisibility() == View.VISIBLE) {
                        rl_visualizer.setVisibility(View.GONE);
                    }
                    rl_particle.setVisibility(View.VISIBLE);
                }

            }
        });

        // The picker's result is handled in onActivityResult under SONG_CODE, which reloads the
        // song file.
        song.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent songIntent = new Intent(PASWON_PreviewActivity.this, PASWON_SongSelectActivity.class);
                startActivityForResult(songIntent, SONG_CODE);
            }
        });

        visualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rl_visualizer.getVisibility() == View.VISIBLE) {
                    rl_visualizer.setVisibility(View.GONE);

                } else {
                    if (rl_particle.getVisibility() == View.VISIBLE) {
                        rl_particle.setVisibility(View.GONE);
                    }
                    rl_visualizer.setVisibility(View.VISIBLE);
                }
            }
        });


        // Both panels sit directly above the bottom button row; the visualizer panel gets an extra
        // 20-pixel bottom margin.
        RelativeLayout.LayoutParams relativeParams3 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        relativeParams3.addRule(RelativeLayout.ABOVE, R.id.btn_container);
        relativeParams3.setMargins(0, 0, 0, 0);
        rl_particle.setLayoutParams(relativeParams3);

        // Bottom button row takes 200/1920 of the screen height, for example 200 pixels on a
        // 1920-high screen.
        RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 200 / 1920);
        relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeParams2.setMargins(0, 0, 0, 0);
        btn_container.setLayoutParams(relativeParams2);

        RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 1080 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        relativeParams1.addRule(RelativeLayout.ABOVE, R.id.btn_container);
        relativeParams1.setMargins(0, 0, 0, 20);
        rl_visualizer.setLayoutParams(relativeParams1);

        // Both sides come from the screen width so the button keeps its 172:161 shape; on a
        // 720-wide screen it is 720*172/1080 = 114 by 720*161/1080 = 107 pixels after integer
        // division.
        LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 172 / 1080, getResources().getDisplayMetrics().widthPixels * 161 / 1080);
        margin.setMargins(40, 0, 40, 5);
        particle.setLayoutParams(margin);

        LinearLayout.LayoutParams margin1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 172 / 1080, getResources().getDisplayMetrics().widthPixels * 161 / 1080);
        margin1.setMargins(40, 0, 40, 5);
        song.setLayoutParams(margin1);

        LinearLayout.LayoutParams margin2 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 172 / 1080, getResources().getDisplayMetrics().widthPixels * 161 / 1080);
        margin2.setMargins(40, 0, 40, 5);
        visualizer.setLayoutParams(margin2);

        back = findViewById(R.id.back);
        // Square back button of 90/1080 of the width with a 20/1080 left margin, for example 90
        // and 20 pixels on a 1080-wide screen.
        RelativeLayout.LayoutParams margin3 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        margin3.addRule(RelativeLayout.CENTER_VERTICAL);
        margin3.setMargins(getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0, 0, 0);
        back.setLayoutParams(margin3);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        done = findViewById(R.id.done);
        RelativeLayout.LayoutParams margin4 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 90 / 1080, getResources().getDisplayMetrics().widthPixels * 90 / 1080);
        margin4.addRule(RelativeLayout.CENTER_VERTICAL);
        margin4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        margin4.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 20 / 1080, 0);
        done.setLayoutParams(margin4);

        // decodeFile returns null when the file cannot be decoded, which later frame capture and
        // resizing would not survive.
        original_bit = BitmapFactory.decodeFile(image_path);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSaveDialog();
            }
        });

        // Shows the cropped bitmap held statically by the crop screen; tapping it toggles the song
        // and animation together, and play_pause shows only while paused.
        img_edit.setImageBitmap(PASWON_CropActivity.bitmap);
        img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    animationView.pauseAnimation();
                    play_pause.setVisibility(View.VISIBLE);

                } else {
                    mediaPlayer.start();
                    animationView.playAnimation();
                    play_pause.setVisibility(View.GONE);
                }
            }
        });

        // The loader has to be initialised before it is passed to the adapter on the next line.
        initImageLoader();


        adapter = new PASWON_ParticleAdapter(this, thumbList, imgLoader);
        recycler.setAdapter(adapter);

        // Starts template 0; the folder and file names follow the same index pattern that
        // LoadTemplate uses for later selections.
        animationView.setImageAssetsFolder("vid_img/image0/");
        animationView.setAnimation("vid_json/video_0.json");
        animationView.loop(true);
        animationView.playAnimation();

    }

    /**
     * Root for asset copies, set in onCreate; copyFile builds its target paths from it.
     */
    String TARGET_BASE_PATH = "";
    /**
     * Parallel lists of asset names from vid_thumb and song, indexed by the same template
     * position.
     */
    List<String> thumbList, songList;

    /**
     * Replaces the visualizer's renderers with a single bar graph renderer drawn with a 5-pixel
     * anti-aliased stroke in render_color; clearing first keeps repeated colour changes from
     * stacking renderers.
     */
    private void addLineRenderer() {
        mVisualizerView.clearRenderers();
        Paint linePaint = new Paint();
        linePaint.setStrokeWidth(1f);
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.argb(88, 0, 128, 255));

        Paint lineFlashPaint = new Paint();
        lineFlashPaint.setStrokeWidth(5f);
        lineFlashPaint.setAntiAlias(true);
        lineFlashPaint.setColor(render_color);
        PASWON_BarGraphRenderer barGraphRendererBottom = new PASWON_BarGraphRenderer(2, lineFlashPaint, false, false);
        mVisualizerView.addRenderer(barGraphRendererBottom);
    }

    /**
     * Swaps in a circular bar renderer whose LIGHTEN transfer mode keeps the lighter of bar and
     * background per channel, so bars brighten what is under them instead of covering it.
     */
    private void addCircleBarRenderer() {
        mVisualizerView.clearRenderers();

        Paint barPaint = new Paint();
        barPaint.setStrokeWidth(8f);
        barPaint.setAntiAlias(true);
        barPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
        barPaint.setColor(Color.argb(255, 222, 92, 143));

        PASWON_CircleBarRenderer circleBarRenderer = new PASWON_CircleBarRenderer(barPaint, 32, true);
        mVisualizerView.addRenderer(circleBarRenderer);


    }

    /**
     * Muxes the rendered silent video with the chosen song into a timestamped MP4 on external
     * storage, then records the path, notifies, and hands over to setComplete on success.
     */
    private void videoMerger(final File videoFile) {

        // mkdir creates only the last folder, so this relies on the app folder already existing;
        // showSaveDialog creates its temp folder with mkdirs under the same parent before
        // rendering starts.
        final File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/video");

        if (!folder.exists()) {
            folder.mkdir();
        }

        // The name carries the time down to the second from setDateFormat, so two saves in the
        // same second would share a name, and the older file is deleted first.
        final File finalFile = new File(folder.getAbsolutePath() + "/myvideo_" + setDateFormat(System.currentTimeMillis()) + ".mp4");
        if (finalFile.exists()) {
            finalFile.delete();
        }
        // Input 0 is the rendered video and input 1 the song; the video stream is copied without
        // re-encoding, the audio becomes AAC, and -shortest ends the output at the shorter stream,
        // so a longer song is cut to the video length. Paths are quoted so spaces in them survive.
        String cmd = "-i \"" + videoFile.getAbsolutePath() + "\" -i \"" + PASWON_Utils.songpath + "\" -c:v copy -c:a aac -map 0:v:0 -map 1:a:0 -shortest -preset ultrafast \"" + finalFile.getAbsolutePath() + "\"";
        FFmpeg.executeAsync(cmd, new ExecuteCallback() {

            @Override
            public void apply(final long executionId, final int returnCode) {
                // On success the path is written synchronously with commit, mirrored into
                // PASWON_Utils.video_url and complete1, announced by notification, and then
                // setComplete opens the player.
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();

                    editor.putString("pathh", finalFile.getAbsolutePath());

                    editor.commit();
                    PASWON_Utils.video_url = finalFile.getAbsolutePath();
                    complete1 = true;

                    buildNotification(finalFile.getAbsolutePath());

                    setComplete(finalFile.getAbsolutePath());


                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    rl_progress.setVisibility(View.GONE);
                    Log.e("VVV2", "onError: ");
                } else {
                    rl_progress.setVisibility(View.GONE);
                    Log.e("VVV2", String.format("Async command execution failed with rc=%d.", returnCode));
                }
            }
        });
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a directory
     * that still has entries.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }

        }
        fileOrDirectory.delete();
    }

    //Print Notification Method
    private void buildNotification(String path) {
        // Posts a notification that opens the playback screen with the video path. From Android O
        // a channel must exist before notifying, so one is created each time under a fixed id; the
        // fixed notification id 1010 makes a later video replace the earlier notice, and
        // FLAG_ONE_SHOT lets the pending intent fire once.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(NOTIFICATION_SERVICE);
            String channelId = "4565";
            Intent notificationIntent = new Intent(context, PASWON_MAking_PlayVideo.class);
            notificationIntent.putExtra("path", path);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            notificationManager.createNotificationChannel(notificationChannel);
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    0,
                    notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
            notificationBuilder.setContentTitle(context.getResources().getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(context.getString(R.string.video_msg))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            notificationManager.notify(1010, notificationBuilder.build());
        } else {

            // Older releases have no channels, so this branch builds without one and adds an
            // accent colour and expanded text instead.
            Intent notificationIntent = new Intent(context, PASWON_MAking_PlayVideo.class);
            notificationIntent.putExtra("path", path);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getString(R.string.video_msg))
                    .setWhen(System.currentTimeMillis()).setAutoCancel(true).setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    .setSmallIcon(getNotificationIcon())
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(context.getResources().getString(R.string.app_name))
                            .bigText(context.getString(R.string.video_msg)));
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(1010, builder.build());
        }
    }

    /**
     * Both branches return the launcher icon, so the result does not depend on the release.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.mipmap.ic_launcher;
        }
        return R.mipmap.ic_launcher;
    }

    /**
     * Records the chosen template index and loads its song and animation in a background task.
     */
    public void onParticleClick(int position) {
        selected_position = position;
        new LoadTemplate().execute("");
    }

    /**
     * Formats a millisecond timestamp with the day-month-year_hour-minute-second pattern; the
     * result holds only digits, hyphens and an underscore, so upper-casing leaves it as it is.
     */
    public static String setDateFormat(long o) {
        //timestamp to date string
        SimpleDateFormat format3 = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss");
        String tempDate = format3.format(new Date(o));
        return tempDate.toUpperCase();
    }

    /**
     * Current template index shared by songList, the vid_json file name and the vid_img folder.
     */
    int selected_position = 0;

    /**
     * Copies the selected song asset off the main thread, then on the main thread swaps the
     * animation and restarts playback. For position 3 it copies "song/" plus songList entry 3 and
     * loads vid_json/video_3.json with images from vid_img/image3/.
     */
    private class LoadTemplate extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // copyFile writes any non-jpg asset to mysong.mp3, so each selection overwrites the
            // previous song in place.
            copyFileOrDir("song/" + songList.get(selected_position));
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            final LottieAnimationView animationView = findViewById(R.id.anim_view);

            animationView.setImageAssetsFolder("vid_img/image" + selected_position + "/");
            animationView.setAnimation("vid_json/video_" + selected_position + ".json");
            animationView.loop(true);
            animationView.playAnimation();

            // Records the copied file as the merge input, so a later save uses this song.
            PASWON_Utils.songpath = PASWON_Utils.full_folder_path + getString(R.string.song_folder_name) + "/mysong.mp3";
            try {
                // reset returns the player to its idle state, which setDataSource needs after the
                // player has already been prepared and started.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(PASWON_Utils.songpath));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
                // The visualizer is linked again only when start did not leave the player playing.
                if (!mediaPlayer.isPlaying()) {
                    mVisualizerView.link(mediaPlayer);
                }
                addLineRenderer();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Mirrors a 0 to 100 value on the seek bar and label, for example 45 shows "45%".
     */
    public void setProgress1(final int pro) {
        pro_seek.setProgress(pro);
        txt_pro.setText(pro + "%");
    }


    /**
     * Forces the display to 100%, then after one second opens the playback screen with the path.
     * If an interstitial is loaded, navigation waits until it is closed; otherwise it happens at
     * once. finish removes this screen so back from the player does not return here.
     */
    public void setComplete(final String path) {
        txt_pro.setText("100%");
        pro_seek.setProgress(100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(getApplicationContext(), PASWON_MAking_PlayVideo.class);
                            intent.putExtra("path", path);
                            intent.putExtra("fromEdit", false);
                            startActivity(intent);
                            finish();
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), PASWON_MAking_PlayVideo.class);
                    intent.putExtra("path", path);
                    intent.putExtra("fromEdit", false);
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }

    /**
     * Composes one frame: the original picture at the top-left, then the animation and the bar
     * view drawn over it on a screen-sized ARGB canvas. It is called from CopyBitmap's background
     * thread, so the drawing is posted to the main thread, where views must be drawn.
     */
    public Bitmap getBitmapFromView(final View animView, final View barView) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(bitmap);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    canvas.drawBitmap(original_bit, 0, 0, null);
                    animView.draw(canvas);
                    barView.draw(canvas);
                }
            });

            // Gives the posted drawing 200 ms to run before the bitmap is scaled and returned;
            // nothing else waits for the main thread.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("ERRORRRR", e.getMessage());
            }
            try {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            } catch (Exception e) {
                e.toString();
            }

        } catch (Exception e) {
            Log.e("Memory", e.toString());
            System.gc();
            start_saving();
        }
        return bitmap;
    }

    /**
     * Resets i and begins a fresh capture round.
     */
    void start_saving() {
        i = 0;
        save_method();
    }

    //save BITMAP
    public void save_method() {
        // Empties the buffer and starts a new CopyBitmap, since a finished AsyncTask cannot be
        // executed again.
        images_bit.clear();
        copyBitmap = new CopyBitmap();
        copyBitmap.execute();
    }

    //copy animation -- bitmap
    class CopyBitmap extends AsyncTask<String, String, String> {

        /**
         * Captures 30 frames one after another, each taking at least the 200 ms wait, so a round
         * lasts about six seconds or more; null frames are skipped.
         */
        @Override
        protected String doInBackground(String... params) {

            images_bit.clear();
            for (int k = 0; k < 30; k++) {
                try {
                    Bitmap bitmap = getBitmapFromView(animationView, rl_bar);

                    if (bitmap != null) {
                        images_bit.add(bitmap);
                    }
                } catch (Exception e) {
                    Log.e("Bitmap :", "Fail " + e.toString());
                }
            }


            return null;
        }

        /**
         * Runs on the main thread after capture and starts SaveBitmap for this round's buffer.
         */
        @Override
        protected void onPostExecute(String s) {
            saveBitmap = new SaveBitmap();
            saveBitmap.execute();
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    //save asynctask
    class SaveBitmap extends AsyncTask<String, String, String> {
        /**
         * Writes the buffered frames as JPEGs and then either starts the next round or, at 900
         * frames, starts CreateVideo.
         */
        @Override
        protected void onPreExecute() {
            Log.e("SaveAsyc", "Start");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute already runs on the main thread, so this runnable runs immediately.
            PASWON_PreviewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The check is exact: with 30 frames per round and every write succeeding, the
                    // count reaches 900 after 30 rounds.
                    if (no == 900) {
                        check = true;
                        Log.d("helllllllllllll", "done");
                        CreateVideo createVideo = new CreateVideo(PASWON_PreviewActivity.this, "7");
                        createVideo.execute();
                    } else {
                        save_method();
                    }
                }
            });

            super.onPostExecute(s);
        }

        /**
         * Writes each frame as anim<no>.jpg at JPEG quality 70 into the temp folder under the
         * app's external folder, stopping early if the task is cancelled.
         */
        @Override
        protected String doInBackground(final String... params) {

            if (images_bit.size() != 0) {

                for (int i = 0; i < images_bit.size(); i++) {
                    if (isCancelled()) {

                        break;
                    }


                    Bitmap bit = images_bit.get(i);

                    String myfile = "anim" + no + ".jpg";

                    File sdCardDirectory = new File(
                            Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + File.separator + getString(R.string.temp_folder));
                    sdCardDirectory.mkdirs();
                    File image = new File(sdCardDirectory, myfile);
                    if (image.exists()) {
                        image.delete();
                    }

                    try {
                        OutputStream fos = new FileOutputStream(image);
                        bit.compress(Bitmap.CompressFormat.JPEG, 70, fos);
                        fos.flush();
                        fos.close();
                        // The bitmap is recycled once written, so the buffered copy is no longer
                        // drawable afterwards; no advances only after a successful write.
                        bit.recycle();
                        PASWON_PreviewActivity.this.no = PASWON_PreviewActivity.this.no + 1;
                    } catch (Exception e) {
                        Log.e("Save : ", "Failed" + e.toString());
                    }

                }
            } else {
                // An empty buffer means no frame was captured this round, so capture starts over
                // from the background thread.
                start_saving();
            }

            return null;
        }
    }

    //Process video thread
    class ProcessVideo extends AsyncTask<Void, Void, Boolean> {
        /**
         * Starts a capture round from a background thread; it returns null and does nothing before
         * or after.
         */
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            save_method();
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        }
    }

    /**
     * Returns a new bitmap the size and config of bmp1 with bmp2 drawn over it from the top-left,
     * so bmp2 covers bmp1 where it is opaque and anything of bmp2 beyond bmp1's bounds is cut off.
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, 0, 0, null);
        return bmOverlay;
    }


    //Init  Image loader
    private void initImageLoader() {

        // RGB_565 stores two bytes per pixel instead of four and drops alpha, halving thumbnail
        // memory; images fade in over 400 ms, and the weak memory cache lets the garbage collector
        // reclaim cached bitmaps.
        DisplayImageOptions imgoption = new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())

                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(imgoption)
                .build();

        imgLoader = ImageLoader.getInstance();
        imgLoader.init(config);

    }

    /**
     * Pauses the song with the screen; the animation is left running.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * Starts the song on every resume, including right after onCreate, where start on an already
     * playing player has no effect.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Frees the native player; nothing may use mediaPlayer after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }

    /**
     * On an OK result from the song picker, reloads the fixed mysong.mp3 path, so it plays
     * whatever file is there at that moment and sets it as the merge input.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SONG_CODE) {

                PASWON_Utils.songpath = PASWON_Utils.full_folder_path + getString(R.string.song_folder_name) + "/mysong.mp3";
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(PASWON_Utils.songpath));
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.start();
                    if (!mediaPlayer.isPlaying()) {
                        mVisualizerView.link(mediaPlayer);
                    }
                    addLineRenderer();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fits original_bit inside a box of the screen width by the screen height minus 150, keeping
     * its aspect ratio with integer math. On 1080x1920 the box is 1080x1770: a 2000x1000 picture
     * becomes 1080x540; a 1000x1200 picture first gets width 1770*1000/1200 = 1475, which is too
     * wide, so it becomes 1080 by 1770*1080/1475 = 1296.
     */
    public Bitmap bitmapResize() {
        int bw, bh;
        bw = width;


        bh = height - 150;
        int ow = original_bit.getWidth();
        int oh = original_bit.getHeight();
        if (ow >= oh) {
            int nw, nh;
            nh = (oh * bw) / ow;
            if (nh > bh) {
                nw = (bw * bh) / nh;
                nh = bh;
            } else {
                nw = bw;
            }

            return Bitmap.createScaledBitmap(original_bit, nw, nh, true);
        } else {
            int nw, nh;
            nw = (bh * ow) / oh;
            if (nw > bw) {
                nh = (bh * bw) / nw;
                nw = bw;
            } else {
                nh = bh;
            }
            return Bitmap.createScaledBitmap(original_bit, nw, nh, true);
        }
    }

    int render_color;

    /**
     * Sizes the visualizer toggle and colour button from the 1080x1920 design, for example 98x56
     * and 246x106 pixels on a 1080x1920 screen, with the toggle pinned right.
     */
    void setLayout() {
        RelativeLayout.LayoutParams imager = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 98 / 1080, getResources().getDisplayMetrics().heightPixels * 56 / 1920);
        imager.setMargins(0, 35, 10, 0);
        imager.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        toggle_visualizer.setLayoutParams(imager);

        RelativeLayout.LayoutParams imager1 = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 246 / 1080, getResources().getDisplayMetrics().heightPixels * 106 / 1920);
        imager1.setMargins(10, 15, 0, 0);
        color.setLayoutParams(imager1);
    }

    /**
     * Shows a full-screen dialog offering 10, 20 or 30 second saves. Each choice starts the song
     * and animation if paused, shows the progress overlay, renders through VideoSaver into the
     * temp MP4 and merges it with the song when rendering ends.
     */
    public void showSaveDialog() {
        View view = getLayoutInflater().inflate(R.layout.paswon_option, null);

        final Dialog mBottomSheetDialog = new Dialog(this, R.style.MaterialDialogSheet);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.CENTER);
        mBottomSheetDialog.show();

        RelativeLayout mainLay = view.findViewById(R.id.main_lay);
        // Dialog body is 996/1080 of the width by 800/1920 of the height, centred.
        RelativeLayout.LayoutParams margin = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 996 / 1080, getResources().getDisplayMetrics().heightPixels * 800 / 1920);
        margin.addRule(RelativeLayout.CENTER_IN_PARENT);
        mainLay.setLayoutParams(margin);

        TextView msg = view.findViewById(R.id.msg);
        TextView title = view.findViewById(R.id.title);

        Typeface tff = Typeface.createFromAsset(getAssets(), getString(R.string.font_file));
        title.setTypeface(tff);
        msg.setTypeface(tff);

        RelativeLayout.LayoutParams margin3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        margin3.addRule(RelativeLayout.CENTER_HORIZONTAL);
        margin3.setMargins(0, getResources().getDisplayMetrics().heightPixels * 270 / 1920, 0, 0);
        msg.setLayoutParams(margin3);

        ImageView ten = view.findViewById(R.id.ten);
        ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In this class songpath is assigned only in LoadTemplate and onActivityResult, so
                // until one of them runs the user gets the toast instead of a render.
                if (PASWON_Utils.songpath != null) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        animationView.playAnimation();
                        play_pause.setVisibility(View.GONE);
                    }
                    rl_progress.setVisibility(View.VISIBLE);
                    Glide.with(PASWON_PreviewActivity.this).asGif().load(R.raw.loading).into(middleload);
                    rl_progress.setClickable(true);
                    VideoSaver videoSaver = new VideoSaver(PASWON_PreviewActivity.this.context, main_save, animationView);
                    videoSaver.setInterfaceRenderEngine(new VideoSaveHelper.InterfaceRenderEngine() {
                        @Override
                        public void onProgressChange(float progress) {
                            Log.i("rendervideo", "onProgressChange: " + progress);
                            // The float progress is truncated for display, for example 37.8 shows
                            // as 37%.
                            pro_seek.setProgress((int) progress);
                            txt_pro.setText((int) progress + "%");
                        }

                        @Override
                        public void onRendered(File tempVideoPath) {
                            // The merge runs only for a non-empty song path; with an empty path
                            // the temp video is left and the overlay stays up.
                            if (!PASWON_Utils.songpath.equals("")) {
                                videoMerger(tempVideoPath);
                            }
                        }
                    });
                    // mkdirs also creates the app folder itself, which videoMerger's single-level
                    // mkdir depends on.
                    File tempVideoPath = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/temp");
                    if (!tempVideoPath.exists()) {
                        tempVideoPath.mkdirs();
                    }
                    videoSaver.init(new File(tempVideoPath.getAbsolutePath() + "/myvideo.mp4"));
                } else {
                    Toast.makeText(getApplicationContext(), "First select song", Toast.LENGTH_SHORT).show();
                }
                // The length is assigned after videoSaver.init has been called, and it is assigned
                // even when no song was set.
                PASWON_Utils.video_length = 10;
                mBottomSheetDialog.dismiss();

            }
        });

        ImageView twenty = view.findViewById(R.id.ok);
        twenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PASWON_Utils.songpath != null) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        animationView.playAnimation();
                        play_pause.setVisibility(View.GONE);
                    }
                    rl_progress.setVisibility(View.VISIBLE);
                    Glide.with(PASWON_PreviewActivity.this).asGif().load(R.raw.loading).into(middleload);
                    rl_progress.setClickable(true);
                    VideoSaver videoSaver = new VideoSaver(PASWON_PreviewActivity.this.context, main_save, animationView);
                    videoSaver.setInterfaceRenderEngine(new VideoSaveHelper.InterfaceRenderEngine() {
                        @Override
                        public void onProgressChange(float progress) {
                            Log.i("rendervideo", "onProgressChange: " + progress);
                            pro_seek.setProgress((int) progress);
                            txt_pro.setText((int) progress + "%");
                        }

                        @Override
                        public void onRendered(File tempVideoPath) {
                            if (!PASWON_Utils.songpath.equals("")) {
                                videoMerger(tempVideoPath);
                            }
                        }
                    });
                    File tempVideoPath = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/temp");
                    if (!tempVideoPath.exists()) {
                        tempVideoPath.mkdirs();
                    }
                    videoSaver.init(new File(tempVideoPath.getAbsolutePath() + "/myvideo.mp4"));
                } else {
                    Toast.makeText(getApplicationContext(), "First select song", Toast.LENGTH_SHORT).show();
                }
                // Same flow as the 10-second choice with a length of 20.
                PASWON_Utils.video_length = 20;
                mBottomSheetDialog.dismiss();
            }
        });


        ImageView thirty = view.findViewById(R.id.cancel);
        thirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PASWON_Utils.songpath != null) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        animationView.playAnimation();
                        play_pause.setVisibility(View.GONE);
                    }
                    rl_progress.setVisibility(View.VISIBLE);
                    Glide.with(PASWON_PreviewActivity.this).asGif().load(R.raw.loading).into(middleload);
                    rl_progress.setClickable(true);
                    VideoSaver videoSaver = new VideoSaver(PASWON_PreviewActivity.this.context, main_save, animationView);
                    videoSaver.setInterfaceRenderEngine(new VideoSaveHelper.InterfaceRenderEngine() {
                        @Override
                        public void onProgressChange(float progress) {
                            Log.i("rendervideo", "onProgressChange: " + progress);
                            pro_seek.setProgress((int) progress);
                            txt_pro.setText((int) progress + "%");
                        }

                        @Override
                        public void onRendered(File tempVideoPath) {
                            if (!PASWON_Utils.songpath.equals("")) {
                                videoMerger(tempVideoPath);
                            }
                        }
                    });
                    File tempVideoPath = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/temp");
                    if (!tempVideoPath.exists()) {
                        tempVideoPath.mkdirs();
                    }
                    videoSaver.init(new File(tempVideoPath.getAbsolutePath() + "/myvideo.mp4"));
                } else {
                    Toast.makeText(getApplicationContext(), "First select song", Toast.LENGTH_SHORT).show();
                }
                // Same flow as the 10-second choice with a length of 30.
                PASWON_Utils.video_length = 30;
                mBottomSheetDialog.dismiss();
            }
        });

        // One params object is shared by the three choice buttons, giving each 426/1080 of the
        // width by 130/1920 of the height, for example 426x130 pixels on a 1080x1920 screen.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 426 / 1080, getResources().getDisplayMetrics().heightPixels * 130 / 1920);
        buttonParams.gravity = Gravity.CENTER;
        buttonParams.setMargins(0, 10, 0, 0);
        thirty.setLayoutParams(buttonParams);
        twenty.setLayoutParams(buttonParams);
        ten.setLayoutParams(buttonParams);
    }

    //Get songs from assets folder
    public void getSongs() {
        // Lists the song assets into songList; its indices line up with the thumbnail positions
        // used by LoadTemplate.
        String fileList[] = null;
        try {
            fileList = getAssets().list("song");
        } catch (IOException e) {
            e.printStackTrace();
        }
        songList = Arrays.asList(fileList);
    }

    //Copy given assets path to the song folder
    private void copyFileOrDir(String path) {
        // AssetManager.list returns an empty array for a plain file, so that path is copied
        // directly; a folder is walked recursively, skipping paths that start with images, sounds
        // or webkit. An empty path lists the asset root, so children get no prefix.
        AssetManager assetManager = this.getAssets();
        String assets[] = null;
        try {
            Log.i("tag", "copyFileOrDir() " + path);
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyFile(path);
            } else {
                String fullPath = TARGET_BASE_PATH + getString(R.string.song_folder_name) + "/mysong.mp3";
                Log.i("tag", "path=" + fullPath);
                File dir = new File(fullPath);
                if (!dir.exists() && !path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                    if (!dir.mkdirs())
                        Log.i("tag", "could not create dir " + fullPath);
                for (int i = 0; i < assets.length; ++i) {
                    String p;
                    if (path.equals(""))
                        p = "";
                    else
                        p = path + "/";
                    if (!path.startsWith("images") && !path.startsWith("sounds") && !path.startsWith("webkit"))
                        copyFileOrDir(p + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("tag", "I/O Exception", ex);
        }
    }

    /**
     * Copies one asset in 1 KB chunks until read returns -1. A .jpg keeps its asset path minus the
     * extension under TARGET_BASE_PATH, so "song/x.jpg" becomes the base path plus "song/x"; any
     * other file is written to the song folder as mysong.mp3, replacing the previous one.
     */
    private void copyFile(String filename) {
        AssetManager assetManager = this.getAssets();

        InputStream in = null;
        OutputStream out = null;
        String newFileName = null;
        try {
            Log.i("tag", "copyFile() " + filename);
            in = assetManager.open(filename);
            if (filename.endsWith(".jpg")) {
                newFileName = TARGET_BASE_PATH + filename.substring(0, filename.length() - 4);
            } else {
                newFileName = TARGET_BASE_PATH + getString(R.string.song_folder_name) + "/mysong.mp3";
            }

            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;
        } catch (Exception e) {
            Log.e("tag", "Exception in copyFile() of " + newFileName);
            Log.e("tag", "Exception in copyFile() " + e.toString());
        }
    }

    //Initilaize Ads
    private void loadInterstitial() {
        // The ad is requested only for Play Store installs; otherwise isLoaded stays false and
        // setComplete navigates straight away.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(PASWON_SplashActivity.fullscreen);
        if (PASWON_SplashActivity.isFromPlayStore) {
            interstitialAd.loadAd(ConsentSDK.getAdRequest(PASWON_PreviewActivity.this));
        }
    }

    /**
     * The ad container stays hidden until an ad arrives; each asset view is registered with the ad
     * view so the SDK can bind and track it.
     */
    private void initNativeAdvanceAds() {
        flNativeAds = findViewById(R.id.flNativeAds);
        flNativeAds.setVisibility(View.GONE);
        nativeAdView = findViewById(R.id.ad_view);
        nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));

        loadNativeAds();
    }


    /**
     * Fills headline, body and button text, and hides the icon, rating or advertiser when the ad
     * lacks them; INVISIBLE keeps their space so the layout does not shift. setNativeAd comes
     * last, after the views are filled.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        VideoController vc = nativeAd.getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(nativeAd);
    }

    /**
     * Requests one native ad with video not muted at start; once the loader reports it is no
     * longer loading, the container is shown and filled and the ad kept in unifiedNativeAd1.
     */
    private void loadNativeAds() {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();
        adLoader = new AdLoader.Builder(this, PASWON_SplashActivity.nativeid)
                .forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                if (!adLoader.isLoading()) {
                                    flNativeAds.setVisibility(View.VISIBLE);
                                    unifiedNativeAd1 = unifiedNativeAd;
                                    populateNativeAdView(unifiedNativeAd, nativeAdView);

                                }
                            }
                        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On failure only a log entry is written and the loader's state is read,
                        // so the container stays hidden.
                        Log.e("StartPage", "The previous native ad failed to load. Attempting to"
                                + " load another.");
                        adLoader.isLoading();
                    }
                }).withNativeAdOptions(adOptions)
                .build();

        adLoader.loadAd(ConsentSDK.getAdRequest(this));
    }
}
