/*
 * Tests walk through the app's other screens: main picking a photo, crop, the editor
 * (PASWON_PreviewActivity), the song picker and the creations grid. Data moves between these
 * screens through static fields rather than intents. PASWON_Utils.path carries the picked photo to
 * the crop screen, PASWON_CropActivity.bitmap carries the cropped image to the editor and
 * PASWON_Utils.songpath holds the chosen song. These statics outlive each activity, so tests set
 * or clear them before relying on them. editor() chains photo, crop and editor so that later tests
 * start from a ready editor.
 */
package sts.paswon.lovemusicbeatvideomaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;

public class ScreensTest extends AppTestBase {

    /**
     * Writes a solid blue PNG of the given size to the cache dir. The name is always photo.png, so
     * each call overwrites the previous file.
     */
    static File photo(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The editor as the crop screen opens it. */
    static PASWON_PreviewActivity editor() throws Exception {
        // The crop screen reads the photo from this static, so it must be set before the screen
        // starts.
        PASWON_Utils.path = photo(400, 300).getPath();
        PASWON_CropActivity crop = start(PASWON_CropActivity.class);
        // Pressing done starts the editor; that started intent is used to open it.
        crop.findViewById(R.id.crop_done).performClick();
        return start(PASWON_PreviewActivity.class, nextStarted());
    }

    @Test
    public void mainPicksAPhotoForTheCropScreenAndOpensMyCreation() throws Exception {
        // Cleared first so the cancelled pick can be shown to leave it null.
        PASWON_Utils.path = null;
        PASWON_MainActivity main = start(PASWON_MainActivity.class);
        main.findViewById(R.id.create).performClick();
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

        // A cancelled pick starts nothing and leaves the path unset.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted());
        assertNull(PASWON_Utils.path);

        File photo = photo(40, 30);
        // A file URI gives the file's own path, and the crop screen follows.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getPath(), PASWON_Utils.path);
        assertEquals(PASWON_CropActivity.class.getName(), nextStarted().getComponent().getClassName());

        // a gallery answers with its own uri: the path is the media store's DATA
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.jpg");
        Uri inGallery = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(inGallery));
        // The path is passed as the failure message so a mismatch shows it.
        assertTrue(PASWON_Utils.path, PASWON_Utils.path.contains("/Pictures/gallery"));
        // Drains the crop intent so the next nextStarted() sees the my_creation intent.
        nextStarted();

        main.findViewById(R.id.my_creation).performClick();
        assertEquals(PASWON_CreationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cropCutsTheFramesAspectAndTheEditorShowsIt() throws Exception {
        PASWON_PreviewActivity editor = editor();
        Bitmap cropped = PASWON_CropActivity.bitmap;
        assertEquals(300, cropped.getHeight());
        assertEquals(300 * 9 / 16, cropped.getWidth());
        ImageView shown = editor.findViewById(R.id.img_edit);
        // The editor shows the same Bitmap object held in the static, not a copy.
        assertSame(cropped, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        PASWON_Utils.path = photo(90, 400).getPath();
        start(PASWON_CropActivity.class).findViewById(R.id.crop_done).performClick();
        assertEquals(90, PASWON_CropActivity.bitmap.getWidth());
        assertEquals(160, PASWON_CropActivity.bitmap.getHeight());
    }

    @Test
    public void songPickerCopiesTheChosenSongAndTheEditorPlaysIt() throws Exception {
        // Cleared so the final assertion proves that the picker result set the path.
        PASWON_Utils.songpath = null;
        PASWON_PreviewActivity editor = editor();
        // The file the picker copies the chosen song into.
        File mysong = new File(PASWON_Utils.full_folder_path + "song/mysong.mp3");
        editor.findViewById(R.id.song).performClick();
        Intent request = nextStarted();

        PASWON_SongSelectActivity back = start(PASWON_SongSelectActivity.class, request);
        // Backing out gives RESULT_CANCELED and copies nothing.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertFalse(mysong.exists());

        PASWON_SongSelectActivity picker = start(PASWON_SongSelectActivity.class, request);
        ListView list = picker.findViewById(R.id.song_list);
        assertEquals(2, list.getAdapter().getCount());
        // Tapping position 1 copies the asset song/song_1.mp3 byte for byte into mysong.mp3 and
        // finishes with RESULT_OK.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        try (InputStream song = editor.getAssets().open("song/song_1.mp3")) {
            assertArrayEquals(song.readAllBytes(), Files.readAllBytes(mysong.toPath()));
        }

        // The result carries no data; the editor takes the song path as mysong.mp3 and starts
        // playing it.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(mysong.getPath(), PASWON_Utils.songpath);
        assertTrue(editor.mediaPlayer.isPlaying());
    }

    @Test
    public void myCreationListsTheSavedVideosAndOpensTheTappedOne() throws Exception {
        // Before the folder exists the grid has no items; after two files are created it has two.
        File folder = new File(Environment.getExternalStorageDirectory() + "/Love Music Beat Video Maker/video");
        GridView empty = start(PASWON_CreationActivity.class).findViewById(R.id.video_grid);
        assertEquals(0, empty.getAdapter().getCount());

        folder.mkdirs();
        new File(folder, "myvideo_a.mp4").createNewFile();
        File second = new File(folder, "myvideo_b.mp4");
        second.createNewFile();
        GridView grid = start(PASWON_CreationActivity.class).findViewById(R.id.video_grid);
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds the item directly, so no layout pass is needed before the click. Item 1
        // is expected to open myvideo_b.mp4 by its absolute path with fromEdit false.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent play = nextStarted();
        assertEquals(PASWON_PlayVideo.class.getName(), play.getComponent().getClassName());
        assertEquals(second.getAbsolutePath(), play.getStringExtra("path"));
        assertFalse(play.getBooleanExtra("fromEdit", true));
    }
}
