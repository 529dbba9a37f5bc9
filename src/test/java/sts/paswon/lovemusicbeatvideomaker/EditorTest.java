/*
 * Robolectric tests of the editor screen. Each test opens PASWON_PreviewActivity on a blue 9:16
 * photo with a song already in mysong.mp3, then drives it through its fields, buttons and dialogs.
 * They cover pausing playback, choosing a template's animation and song, and the visualizer's
 * drawing, toggle and colour. They also cover saving at 10, 20 and 30 seconds, the write-error
 * path, and the services that build the video. Results are checked on disk with the external
 * ffprobe tool, on screen by counting pixels of one exact colour, and through the next activity
 * started.
 */
package sts.paswon.lovemusicbeatvideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import sts.paswon.lovemusicbeatvideomaker.service.CreateVideo;
import sts.paswon.lovemusicbeatvideomaker.service.FifteenVideoSaver;
import sts.paswon.lovemusicbeatvideomaker.service.Fifteen_CreateVideo;
import sts.paswon.lovemusicbeatvideomaker.service.VideoSaveHelper;
import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;
import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_VisualizerView;

/** The editor: preview, templates, visualizer and saving a video (J4, J5, J7, J8, J12). */
public class EditorTest extends AppTestBase {

    /**
     * The colour the visualizer bars are expected to have before any colour is picked.
     */
    private static final int RED = Color.parseColor("#f44336");
    private final Context app = RuntimeEnvironment.getApplication();
    private File appDir;
    private PASWON_PreviewActivity editor;

    /** Opens the editor on a cropped photo, with the song an earlier visit left in mysong.mp3. */
    @Before
    public void openEditor() throws Exception {
        // Saving writes its temp and video folders under this directory on external storage.
        appDir = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        // 90x160 is already 9:16, so cropToFrame keeps it whole, since 90*16/9 = 160 equals the
        // height.
        Bitmap photo = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The editor takes its photo from these statics, so they are set before it starts.
        PASWON_Utils.path = file.getPath();
        PASWON_CropActivity.bitmap = photo;
        // A null songpath means no song has been chosen yet, which the save tests depend on.
        PASWON_Utils.songpath = null;
        File song = new File(app.getDir("myvideo", 0), "song/mysong.mp3");
        song.getParentFile().mkdirs();
        // song_0 is written where the editor plays from, so playback runs without choosing a
        // template.
        Files.write(song.toPath(), asset("song/song_0.mp3"));
        editor = start(PASWON_PreviewActivity.class);
    }

    /** The host ends looping animations early, so the pause is checked again after a resume. */
    @Test
    public void tappingThePhotoPausesAndResumesMusicAndAnimation() {
        assertTrue(editor.mediaPlayer.isPlaying());
        // Three taps in turn pause, resume and pause again, and the play_pause icon shows only
        // while paused.
        for (boolean playing : new boolean[] {false, true, false}) {
            editor.img_edit.performClick();
            assertEquals(playing, editor.mediaPlayer.isPlaying());
            assertEquals(playing, editor.animationView.isAnimating());
            assertEquals(playing ? View.GONE : View.VISIBLE, editor.play_pause.getVisibility());
        }
    }

    @Test
    public void templateLoadsItsAnimationAndPlaysItsSong() throws Exception {
        // The composition is loaded here first, and assertSame then requires the editor to end up
        // with this very instance.
        LottieComposition video1 = LottieCompositionFactory.fromAssetSync(app, "vid_json/video_1.json").getValue();
        chooseTemplate(1);
        // The template's animation loads in the background, so the test polls for up to 5 s.
        waitFor(() -> editor.animationView.getComposition() == video1, 5000);
        assertSame(video1, editor.animationView.getComposition());
        assertEquals(PASWON_Utils.full_folder_path + "song/mysong.mp3", PASWON_Utils.songpath);
        // Template 1 overwrites mysong.mp3 with song_1, and the player is pointed at that same
        // file.
        assertArrayEquals(asset("song/song_1.mp3"), Files.readAllBytes(new File(PASWON_Utils.songpath).toPath()));
        assertEquals(DataSource.toDataSource(PASWON_Utils.songpath), shadowOf(editor.mediaPlayer).getDataSource());
        assertTrue(editor.mediaPlayer.isPlaying());
    }

    @Test
    public void visualizerDrawsBarsTogglesAndTakesTheChosenColour() {
        PASWON_VisualizerView bars = editor.findViewById(R.id.visualizerView);
        // The view's Visualizer is private, so it is read by reflection to feed captures through
        // its shadow.
        ShadowVisualizer visualizer = Shadow.extract(ReflectionHelpers.getField(bars, "mVisualizer"));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                // Every byte is 100. Bin 0 gives log10(101)/log10(129) ≈ 0.95, and every other bin
                // gives hypot(100,100) ≈ 141, which clamps to 1, so the bars are near full height.
                Arrays.fill(fft, (byte) 100);
                return 0;
            }
        });
        // Before any capture onDraw returns early, so no red pixel exists yet.
        assertEquals(0, pixels(bars, RED));
        visualizer.triggerDataCapture();
        assertTrue(pixels(bars, RED) > 0);

        editor.toggle_visualizer.performClick();
        assertEquals(View.GONE, bars.getVisibility());
        editor.toggle_visualizer.performClick();
        assertEquals(View.VISIBLE, bars.getVisibility());

        editor.color.performClick();
        ArrayList<View> yellow = new ArrayList<>();
        // Colour swatches are found by their content description, here yellow's hex code.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(yellow, "#FFFF00", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        yellow.get(0).performClick();
        assertTrue(pixels(bars, Color.YELLOW) > 0);
        // No red pixel remains after the pick, so every bar took the new colour.
        assertEquals(0, pixels(bars, RED));
    }

    @Test
    public void savingWithoutASongAsksForOne() {
        // done opens the length dialog, where ten picks 10 seconds.
        editor.done.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ten).performClick();
        idle();
        assertEquals("First select song", ShadowToast.getTextOfLatestToast());
        // Without a song nothing is written, not even the app folder, and the progress panel stays
        // hidden.
        assertFalse(appDir.exists());
        assertEquals(View.GONE, editor.findViewById(R.id.rl_progress).getVisibility());
    }

    @Test
    public void savingRendersTheFramesAndMergesTheSong() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        chooseTemplate(0);
        editor.done.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ten).performClick();
        idle();
        // idle runs the whole render on the main looper, so the progress reaches 100%.
        assertEquals("100%", editor.txt_pro.getText().toString());
        // 10 s at 30 frames a second gives 300 packets, with one allowed either way.
        assertEquals(10 * 30, Integer.parseInt(probe(new File(appDir, "temp/myvideo.mp4"), "stream=nb_read_packets")), 1);
        // The song merge runs in the background, and a posted notification marks its end, waited
        // for up to 30 s.
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 30000);
        File[] videos = new File(appDir, "video").listFiles();
        assertEquals(1, videos.length);
        // The name carries a stamp of 2, 2 and 4 digits, then three 2-digit groups, all joined by
        // dashes.
        assertTrue(videos[0].getName().matches("myvideo_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        // ffprobe prints one codec type per stream, so the file holds exactly one video stream
        // followed by one audio stream.
        assertEquals("video\naudio", probe(videos[0], "stream=codec_type"));
        assertEquals(10, Double.parseDouble(probe(videos[0], "format=duration")), 0.1);
        assertEquals(videos[0].getPath(), opened(PASWON_MAking_PlayVideo.class).getStringExtra("path"));
    }

    @Test
    public void savingWhereTheFileCannotBeWrittenRetriesOnAnEvenFrameThenSaysSo() throws Exception {
        // A song is set so the save gets past the song check.
        PASWON_Utils.songpath = PASWON_Utils.full_folder_path + "song/mysong.mp3";
        appDir.mkdirs();
        // A plain file named temp takes the place of the temp folder, so nothing under it can be
        // written.
        assertTrue(new File(appDir, "temp").createNewFile());
        editor.done.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ten).performClick();
        idle();
        assertEquals("save error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // After the failure the save view's width is even, which matches the retry on an
        // even-sized frame.
        assertEquals(0, editor.main_save.getLayoutParams().width % 2);
    }

    /** 20 s and 30 s run the same render (each on its own editor, as a render runs to its end). */
    @Test
    public void longerChoicesRenderSixAndNineHundredFrames() throws Exception {
        chooseTemplate(0);
        // A second editor handles the 30 s run, since the first one's render keeps running.
        PASWON_PreviewActivity second = start(PASWON_PreviewActivity.class);
        // R.id.ok picks 20 s and R.id.cancel picks 30 s; six frames to reach 1% means 600 frames
        // in all, and nine means 900.
        assertEquals(600, 100 * framesToOnePercent(editor, R.id.ok));
        assertEquals(900, 100 * framesToOnePercent(second, R.id.cancel));
    }

    @Test
    public void createVideoServicesMakeTheVideoFromTheFrames() throws Exception {
        // Three JPEG frames named anim0 to anim2 in the temp folder feed both services.
        File frames = new File(appDir, app.getString(R.string.temp_folder));
        frames.mkdirs();
        for (int i = 0; i < 3; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(frames, "anim" + i + ".jpg"))) {
                PASWON_CropActivity.bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        PASWON_Utils.songpath = PASWON_Utils.full_folder_path + "song/mysong.mp3";
        PASWON_Utils.video_length = 10;
        // video_name decides the output file, which made checks as Video/<name>.mp4.
        PASWON_PreviewActivity.video_name = "ten";
        new CreateVideo(editor, "7").execute();
        made("ten");
        PASWON_PreviewActivity.video_name = "fifteen";
        new Fifteen_CreateVideo(editor, "7").execute();
        made("fifteen");
    }

    @Test
    public void fifteenSecondSaverRendersItsFrames() throws Exception {
        File out = new File(app.getCacheDir(), "fifteen.mp4");
        File[] rendered = new File[1];
        FifteenVideoSaver saver = new FifteenVideoSaver(editor, editor.main_save, editor.animationView);
        // The listener records the finished file and ignores progress.
        saver.setInterfaceRenderEngine(new VideoSaveHelper.InterfaceRenderEngine() {
            public void onRendered(File video) {
                rendered[0] = video;
            }

            public void onProgressChange(float progress) {
            }
        });
        saver.init(out);
        // idle runs the render to completion on the main looper.
        idle();
        assertEquals(out, rendered[0]);
        // 15 s at 30 frames a second gives 450 packets, with one allowed either way.
        assertEquals(15 * 30, Integer.parseInt(probe(out, "stream=nb_read_packets")), 1);
    }

    /** The video a service made in <app_name>/Video, after the editor opened it. */
    private void made(String name) throws Exception {
        // The value is cleared first, so the wait ends only once this service sets it.
        PASWON_Utils.video_url = null;
        waitFor(() -> PASWON_Utils.video_url != null, 30000);
        // This is the capitalised Video folder, unlike the video folder the editor's own save
        // writes to.
        File video = new File(appDir, "Video/" + name + ".mp4");
        assertEquals(video.getPath(), PASWON_Utils.video_url);
        assertEquals("video\naudio", probe(video, "stream=codec_type"));
        assertEquals(video.getPath(), opened(PASWON_MAking_PlayVideo.class).getStringExtra("path"));
    }

    /** The activity the editor starts after its one second delay. */
    private Intent opened(Class<?> type) {
        // One second of looper time passes so the delayed start fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = nextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Saves with the given length and counts the frames until the progress shows 1%. */
    private static int framesToOnePercent(PASWON_PreviewActivity editor, int choice) {
        // A one-element array lets the anonymous watcher keep a count.
        int[] frames = {0};
        editor.txt_pro.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change counts as one rendered frame.
                frames[0]++;
            }

            public void afterTextChanged(Editable s) {
            }
        });
        editor.done.performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // Running one task at a time stops the count exactly when the text first reads 1%.
        while (!"1%".contentEquals(editor.txt_pro.getText())) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return frames[0];
    }

    private void chooseTemplate(int position) throws InterruptedException {
        // particle opens the template list.
        editor.particle.performClick();
        RecyclerView recycler = editor.recycler;
        // Measuring and laying the list out at 400x400 by hand creates its view holders, so the
        // item at the given position exists.
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        recycler.measure(spec, spec);
        recycler.layout(0, 0, 400, 400);
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.particle_icon).performClick();
        // Choosing a template sets songpath once its song is in place, and the wait lasts up to 5
        // s.
        waitFor(() -> PASWON_Utils.songpath != null, 5000);
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    private static int pixels(View view, int color) {
        // The view is drawn into an offscreen bitmap of its own size, and only pixels exactly
        // equal to color are counted, so blended edge pixels do not count.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int[] all = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(all, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return (int) Arrays.stream(all).filter(p -> p == color).count();
    }

    private static String probe(File file, String entries) throws Exception {
        // ffprobe must be on the path. -count_packets makes nb_read_packets available, csv=p=0
        // prints bare values one per line, and stderr is merged so errors appear in the returned
        // text.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_packets", "-show_entries", entries, "-of", "csv=p=0", file.getPath())
                .redirectErrorStream(true).start();
        return new String(p.getInputStream().readAllBytes()).trim();
    }
}
