/*
 * Lists the videos saved in the app's video folder in a grid and opens a tapped one in the player.
 * onCreate fills two parallel lists, one of full paths and one of file names, in the same order
 * and passes both to the grid adapter. onItemClick later reads the path back by the adapter
 * position, so both lists must keep matching indexes. The screen finishes itself once a video is
 * opened.
 */
package sts.paswon.lovemusicbeatvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import sts.paswon.lovemusicbeatvideomaker.adapter.PASWON_MyCreationAdapter;

public class PASWON_CreationActivity extends Activity {

    GridView video_grid;
    ArrayList<String> videoPaths = new ArrayList<>();
    ArrayList<String> videoNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paswon_activity_creation);

        video_grid = findViewById(R.id.video_grid);

        // saved videos, in name order; no folder yet: nothing to show
        File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/video");
        // listFiles gives null when the folder is missing or is not a directory, which is why the
        // loop is guarded.
        File[] files = folder.listFiles();
        if (files != null) {
            // File ordering compares the paths, and since every file shares one folder this sorts
            // by name, so "a.mp4" comes before "b.mp4".
            Arrays.sort(files);
            for (File file : files) {
                // Both lists grow together with one entry per file, so index i in videoPaths and
                // videoNames always refers to the same file.
                videoPaths.add(file.getAbsolutePath());
                videoNames.add(file.getName());
            }
        }

        video_grid.setAdapter(new PASWON_MyCreationAdapter(PASWON_CreationActivity.this, ImageLoader.getInstance(), videoPaths, videoNames));
    }

    // called by PASWON_MyCreationAdapter when a video is tapped
    public void onItemClick(int position) {
        Intent intent = new Intent(PASWON_CreationActivity.this, PASWON_PlayVideo.class);
        intent.putExtra("path", videoPaths.get(position));
        intent.putExtra("fromEdit", false);
        startActivity(intent);
        // Finishing takes this list off the back stack, so leaving the player does not come back
        // here.
        finish();
    }
}
