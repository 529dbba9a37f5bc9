/*
 * Tests drive the app's two video players through Robolectric: the result screen
 * (PASWON_MAking_PlayVideo) and the player opened from the creations grid (PASWON_PlayVideo). Each
 * test writes a small file into the app's external video folder with video() and opens a player
 * with that path. It then fires the view's prepared callback by hand, because Robolectric's
 * VideoView plays nothing. Clicks go through click(), which idles the main looper afterwards so
 * posted work, toasts and started intents are all in place before the assertions run. The rating
 * dialog's state is read back from the "MyPrefs" preferences, under the keys "rate" and "yes".
 */
package sts.paswon.lovemusicbeatvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class PlayerTest extends AppTestBase {

    /**
     * Eight bytes used as the video file's content; the tests check paths, file existence and view
     * state, never the decoded video.
     */
    static final byte[] DATA = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
    /**
     * The Robolectric application, shared by the intents, the preferences and the package manager
     * in these tests.
     */
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Creates the folder if needed and then writes DATA, overwriting any earlier file, so
     * myvideo_1.mp4 exists at the start of each test that calls this.
     */
    File video() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Love Music Beat Video Maker/video");
        dir.mkdirs();
        File f = new File(dir, "myvideo_1.mp4");
        Files.write(f.toPath(), DATA);
        return f;
    }

    <T extends Activity> T open(Class<T> type, File f) {
        // Both player activities read the "path" extra; "fromEdit" is set to false here, as the
        // creations grid also sends it.
        return start(type, new Intent(app, type).putExtra("path", f.getPath()).putExtra("fromEdit", false));
    }

    /**
     * Holds "rate", which is 0 when unset and grows as the player's back and delete paths run, and
     * "yes", which becomes true once a rating is submitted.
     */
    SharedPreferences myPrefs() {
        return app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /** The device's part: Robolectric's VideoView (ShadowVideoView) opens no player, so report f prepared. */
    static VideoView prepared(Activity a, File f) {
        // Both player layouts use the id grid for their VideoView.
        VideoView v = a.findViewById(R.id.grid);
        ShadowVideoView s = shadowOf(v);
        // The activity must already have set this file's path as the video URI before the callback
        // is fired.
        assertEquals(f.getPath(), s.getVideoURIString());
        // The callback gets null because no MediaPlayer exists under Robolectric.
        s.getOnPreparedListener().onPrepared(null);
        // Lets the work posted by the listener run, such as starting playback.
        idle();
        return v;
    }

    static void click(Object owner, int id) {
        // The owner must be a Dialog or an Activity; any other type fails the cast with
        // ClassCastException.
        View v = owner instanceof Dialog ? ((Dialog) owner).findViewById(id) : ((Activity) owner).findViewById(id);
        v.performClick();
        idle();
    }

    /**
     * Returns the resource id the drawable was inflated from, as recorded by its shadow; the play
     * button is checked by its background (true) and the rating stars by their image (false).
     */
    static int res(ImageView v, boolean background) {
        return shadowOf(background ? v.getBackground() : v.getDrawable()).getCreatedFromResId();
    }

    /** Shares from the player a's share button, to an app that takes videos. */
    Intent shared(Activity a) {
        // each test has its own storage, and the provider keeps the roots it read first
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.share";
        target.activityInfo.name = "Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/*"), target);
        click(a, R.id.share);
        // The started intent must be the SEND intent itself, not wrapped in a chooser.
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        return sent;
    }

    @Test
    public void resultScreenPlaysPausesAndSharesProviderUri() throws Exception {
        File f = video();
        PASWON_MAking_PlayVideo a = open(PASWON_MAking_PlayVideo.class, f);
        VideoView v = prepared(a, f);
        assertTrue(v.isPlaying());
        ImageView play = a.findViewById(R.id.play);

        // The first click pauses playback: the button background turns to playerplay and the
        // play_pause overlay appears. The second click undoes both.
        click(a, R.id.play);
        assertFalse(v.isPlaying());
        assertEquals(R.drawable.playerplay, res(play, true));
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_pause).getVisibility());
        click(a, R.id.play);
        assertTrue(v.isPlaying());
        assertEquals(R.drawable.playerpause, res(play, true));
        assertEquals(View.GONE, a.findViewById(R.id.play_pause).getVisibility());

        Intent sent = shared(a);
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".provider" and the root "external" maps to
        // external storage. Spaces in the folder name appear as %20.
        assertEquals("content://sts.paswon.lovemusicbeatvideomaker.provider/external/"
                + "Love%20Music%20Beat%20Video%20Maker/video/myvideo_1.mp4", uri.toString());
    }

    @Test
    public void resultScreenDeleteRemovesFileAndOpensMain() throws Exception {
        File f = video();
        PASWON_MAking_PlayVideo a = open(PASWON_MAking_PlayVideo.class, f);
        // Delete opens a confirm dialog; pressing ok removes the file, shows a toast, starts the
        // main screen and finishes this one.
        click(a, R.id.delete);
        click(ShadowDialog.getLatestDialog(), R.id.ok);
        assertFalse(f.exists());
        assertEquals("Delete Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(PASWON_MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultScreenBackAsksRatingFirstThenGoesMain() throws Exception {
        File f = video();
        PASWON_MAking_PlayVideo a = open(PASWON_MAking_PlayVideo.class, f);
        // With "rate" unset (0), the first back press shows the rating dialog, starts nothing and
        // stores rate 1.
        click(a, R.id.back);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertNotNull(rating.findViewById(R.id.star1));
        assertNull(nextStarted());
        assertEquals(1, myPrefs().getInt("rate", 0));

        // A new instance with rate 1 skips the dialog and goes straight to the main screen.
        PASWON_MAking_PlayVideo again = open(PASWON_MAking_PlayVideo.class, f);
        click(again, R.id.back);
        assertEquals(PASWON_MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void notificationOpensSavedVideo() throws Exception {
        File f = video();
        // This mimics the intent a notification delivers: an absolute path, new-task and clear-top
        // flags and no "fromEdit" extra. The path is also stored under "pathh" in "userprefs".
        app.getSharedPreferences("userprefs", 0).edit().putString("pathh", f.getAbsolutePath()).commit();
        Intent fromNotification = new Intent(app, PASWON_MAking_PlayVideo.class).putExtra("path", f.getAbsolutePath())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PASWON_MAking_PlayVideo a = start(PASWON_MAking_PlayVideo.class, fromNotification);
        assertTrue(prepared(a, f).isPlaying());
    }

    @Test
    public void creationPlayerPlaysSharesDeletesAndReturnsToMyCreation() throws Exception {
        File f = video();
        // With rate preset to 1, this path ends with rate 2, which is checked at the end.
        myPrefs().edit().putInt("rate", 1).commit();
        PASWON_CreationActivity list = start(PASWON_CreationActivity.class);
        // Idles so the grid has laid out its first child before getChildAt(0) is called.
        idle();
        ((GridView) list.findViewById(R.id.video_grid)).getChildAt(0).performClick();
        // The intent the grid started is used to start the player by hand.
        PASWON_PlayVideo a = start(PASWON_PlayVideo.class, nextStarted());
        assertTrue(prepared(a, f).isPlaying());
        assertNotNull(shared(a).getParcelableExtra(Intent.EXTRA_STREAM));
        click(a, R.id.delete);
        click(ShadowDialog.getLatestDialog(), R.id.ok);
        assertFalse(f.exists());
        assertEquals("Delete Successfully...", ShadowToast.getTextOfLatestToast());
        assertEquals(PASWON_CreationActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(2, myPrefs().getInt("rate", 0));
    }

    @Test
    public void ratingFillsStarsNeedsStarsAndSendsStoreLink() throws Exception {
        PASWON_PlayVideo a = open(PASWON_PlayVideo.class, video());
        click(a, R.id.back);
        Dialog rating = ShadowDialog.getLatestDialog();
        click(rating, R.id.ratenow);
        assertEquals("Please give stars and then click on Submit..", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Tapping star4 fills stars 1 to 4 and leaves star 5 unfilled: in the loop, i = 3 expects
        // fill and i = 4 expects unfill.
        click(rating, R.id.star4);
        int[] stars = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};
        for (int i = 0; i < 5; i++) {
            assertEquals(i < 4 ? R.drawable.fill : R.drawable.unfill, res(rating.findViewById(stars[i]), false));
        }
        click(rating, R.id.star5);
        // Five stars submitted set "yes" and open the store page for this package.
        click(rating, R.id.ratenow);
        assertTrue(myPrefs().getBoolean("yes", false));
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=sts.paswon.lovemusicbeatvideomaker", store.getDataString());
    }

    @Test
    public void lowRatingThanksAndGoesMain() throws Exception {
        PASWON_MAking_PlayVideo a = open(PASWON_MAking_PlayVideo.class, video());
        click(a, R.id.back);
        Dialog rating = ShadowDialog.getLatestDialog();
        // Two stars submitted give a thank-you toast and the main screen instead of the store, and
        // "yes" is still set.
        click(rating, R.id.star2);
        click(rating, R.id.ratenow);
        assertEquals("Thank you For Your Valuable Feedback", ShadowToast.getTextOfLatestToast());
        assertEquals(PASWON_MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(myPrefs().getBoolean("yes", false));
    }
}
