package sts.paswon.lovemusicbeatvideomaker;

import android.view.View;
import android.view.ViewGroup;

public class PASWON_Help {

    /**
     * Screen pixels; these must be set before setSize, or every size comes out 0.
     */
    public static int width;
    public static int height;

    // w and h are in 1080x1920 design units. keepRatio: the height follows the
    // scaled width (design aspect kept), else it is scaled to the screen height.
    public static void setSize(View view, int w, int h, boolean keepRatio) {
        // Example: a 720 wide screen turns w 600 into 400.
        int newWidth = width * w / 1080;
        int newHeight;
        if (keepRatio) {
            newHeight = width * h / 1080;
        } else {
            newHeight = height * h / 1920;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet in a layout has no params, so plain ones are made.
        if (params == null) {
            params = new ViewGroup.LayoutParams(newWidth, newHeight);
        } else {
            params.width = newWidth;
            params.height = newHeight;
        }
        view.setLayoutParams(params);
    }
}
