/*
 * Home screen. Create opens the system image picker, and when a photo comes back its file path is
 * stored in PASWON_Utils.path before the crop screen starts, because that screen decodes the file
 * in its onCreate. My Creation opens the list of saved videos. getPath turns the picked content
 * uri into a file path, either through MediaStore or from the uri itself.
 */
package sts.paswon.lovemusicbeatvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;

public class PASWON_MainActivity extends Activity {

    /**
     * This request code is matched in onActivityResult, so results for any other request are
     * ignored.
     */
    final int PICK_IMAGE = 111;
    Button create, my_creation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paswon_activity_main);

        create = (Button) findViewById(R.id.create);
        my_creation = (Button) findViewById(R.id.my_creation);
        ResizeUtils.SetUILinear(PASWON_MainActivity.this, create, 600, 150);
        ResizeUtils.SetUILinear(PASWON_MainActivity.this, my_creation, 600, 150, 60);

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK over external images returns the choice as a content uri in the
                // result's data.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_IMAGE);
            }
        });

        my_creation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PASWON_MainActivity.this, PASWON_CreationActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns RESULT_CANCELED, so nothing is stored and the crop screen does
        // not open.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK) {
            PASWON_Utils.path = getPath(data.getData());
            startActivity(new Intent(PASWON_MainActivity.this, PASWON_CropActivity.class));
        }
    }

    // file path of a picked image: MediaStore's DATA column, else the uri's own path (file:// uris)
    private String getPath(Uri uri) {
        // The projection asks only for the DATA column, which holds the file path.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        int data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // With an empty cursor moveToFirst is false, and a missing column gives index -1; in
        // either case the uri's own path is used.
        String path = cursor.moveToFirst() && data != -1 ? cursor.getString(data) : uri.getPath();
        // The cursor is closed on every path past the null check, before the value is returned.
        cursor.close();
        return path;
    }
}
