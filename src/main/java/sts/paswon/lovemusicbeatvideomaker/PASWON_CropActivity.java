/*
 * Shows the photo picked on the main screen and, on Done, cuts the largest centred 9:16 part out
 * of it and then opens the preview screen. The photo path comes from PASWON_Utils.path, which must
 * be set before this screen starts. The result travels in the static bitmap field, not in the
 * intent.
 */
package sts.paswon.lovemusicbeatvideomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import sts.paswon.lovemusicbeatvideomaker.utils.PASWON_Utils;

public class PASWON_CropActivity extends Activity {

    // the cropped photo, shown by the editor
    public static Bitmap bitmap;

    ImageView crop_image;
    Button crop_done;
    Bitmap original;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paswon_activity_crop);

        crop_image = findViewById(R.id.crop_image);
        crop_done = (Button) findViewById(R.id.crop_done);

        // Sizes scale from a 1080x1920 design, so on a 720x1280 screen the button is 400x100 px
        // with a 20 px bottom margin.
        RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 600 / 1080, getResources().getDisplayMetrics().heightPixels * 150 / 1920);
        doneParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        doneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        doneParams.setMargins(0, 0, 0, getResources().getDisplayMetrics().heightPixels * 30 / 1920);
        crop_done.setLayoutParams(doneParams);

        // The photo is decoded once at full size, and every crop is cut from this bitmap.
        original = BitmapFactory.decodeFile(PASWON_Utils.path);
        crop_image.setImageBitmap(original);

        crop_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap crops again and overwrites the static bitmap before the preview starts.
                bitmap = cropToFrame(original);
                startActivity(new Intent(PASWON_CropActivity.this, PASWON_PreviewActivity.class));
            }
        });
    }

    // the largest centred part of the photo with the editor frame's aspect (9:16)
    private Bitmap cropToFrame(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        int cropWidth = w;
        // A 1000x1000 photo gives 1000*16/9 = 1777, which is over 1000, so the crop is 562x1000 at
        // x 219, y 0. A 1080x2400 photo keeps 1080x1920 at y 240. Integer division rounds down, so
        // the crop never exceeds the source.
        int cropHeight = w * 16 / 9;
        if (cropHeight > h) {
            cropHeight = h;
            cropWidth = h * 9 / 16;
        }
        return Bitmap.createBitmap(source, (w - cropWidth) / 2, (h - cropHeight) / 2, cropWidth, cropHeight);
    }
}
