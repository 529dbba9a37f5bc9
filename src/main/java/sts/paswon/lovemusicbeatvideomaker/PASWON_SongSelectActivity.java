/*
 * Lists the songs bundled in the assets' "song" folder and, on a tap, copies the chosen one over
 * the single file the editor plays from, then closes. The caller learns the outcome from the
 * activity result: RESULT_OK only after a complete copy, otherwise the default cancelled result.
 */
package sts.paswon.lovemusicbeatvideomaker;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import sts.paswon.lovemusicbeatvideomaker.adapter.PASWON_SongAdapter;
import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;

public class PASWON_SongSelectActivity extends Activity {

    ListView song_list;
    String[] songs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paswon_activity_song);

        song_list = (ListView) findViewById(R.id.song_list);

        try {
            // list returns names relative to "song", so the full asset path is rebuilt when a song
            // is tapped.
            songs = getAssets().list("song");
        } catch (IOException e) {
            e.printStackTrace();
        }

        song_list.setAdapter(new PASWON_SongAdapter(PASWON_SongSelectActivity.this, songs));
        song_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (copySong("song/" + songs[position])) {
                    // The screen finishes either way, and without setResult the caller gets
                    // RESULT_CANCELED.
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    // copies the asset to <song folder>/mysong.mp3, where the editor plays it from
    private boolean copySong(String asset) {
        // try-with-resources closes both streams even when the copy fails partway. The target name
        // is fixed, so each pick overwrites the previous song.
        try (InputStream in = getAssets().open(asset);
             OutputStream out = new FileOutputStream(PASWON_Utils.full_folder_path + getString(R.string.song_folder_name) + "/mysong.mp3")) {
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the asset, and only the bytes actually read are
            // written, so the last short buffer is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            Log.e("tag", "Exception in copySong() " + e.toString());
            // The error is only logged, and false leaves the result unset.
            return false;
        }
    }
}
