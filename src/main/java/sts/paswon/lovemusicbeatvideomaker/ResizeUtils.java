/*
 * Scales views from a 1080×1920 design canvas to the real screen by building layout params from
 * the display metrics. It also wraps int storage in the "sp" preferences file. The Linear and
 * Relative variants differ only in the params type, which must match the view's parent. The Vivo
 * variants scale both sides by screen width, so shapes keep their design aspect ratio.
 */
package sts.paswon.lovemusicbeatvideomaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ResizeUtils {

    /**
     * Width is scaled by screenWidth/1080, and height and top margin by screenHeight/1920. Each
     * product is taken before dividing, and the result truncates. On a 720×1280 screen, width 540
     * gives 720*540/1080 = 360, and topMargin 96 gives 1280*96/1920 = 64.
     */
    public static void SetUILinear(Context ctx, View view, int width, int height,
                                   int topMargin) {
        LinearLayout.LayoutParams gdLayoutParams = new LinearLayout.LayoutParams(
                ctx.getResources().getDisplayMetrics().widthPixels
                        * width / 1080,
                ctx.getResources().getDisplayMetrics().heightPixels
                        * height / 1920);

        gdLayoutParams.setMargins(
                0,
                (ctx.getResources().getDisplayMetrics().heightPixels
                        * topMargin / 1920), 0, 0);

        view.setLayoutParams(gdLayoutParams);
    }

    /**
     * Same scaling as SetUILinear without a margin, for views whose parent is a RelativeLayout.
     */
    public static void SetUIRelative(Context ctx, View view, int width,
                                     int height) {
        RelativeLayout.LayoutParams gdLayoutParams = new RelativeLayout.LayoutParams(
                ctx.getResources().getDisplayMetrics().widthPixels * width
                        / 1080, ctx.getResources().getDisplayMetrics().heightPixels
                * height / 1920);
        view.setLayoutParams(gdLayoutParams);
    }

    /**
     * Overload with no margin; left, top, right and bottom margins stay at the LayoutParams
     * default.
     */
    public static void SetUILinear(Context ctx, View view, int width,
                                   int height) {
        LinearLayout.LayoutParams gdLayoutParams = new LinearLayout.LayoutParams(
                ctx.getResources().getDisplayMetrics().widthPixels * width
                        / 1080, ctx.getResources().getDisplayMetrics().heightPixels
                * height / 1920);
        view.setLayoutParams(gdLayoutParams);

    }

    /**
     * Height is scaled by width rather than height. A 200×100 design box on a 720-pixel-wide
     * screen becomes 133×66 (720*200/1080 = 133.3, 720*100/1080 = 66.7, both truncated).
     */
    public static void SetUILinearVivo(Context ctx, View view, int width,
                                       int height) {
        LinearLayout.LayoutParams gdLayoutParams = new LinearLayout.LayoutParams(
                ctx.getResources().getDisplayMetrics().widthPixels * width
                        / 1080, ctx.getResources().getDisplayMetrics().widthPixels
                * height / 1080);
        view.setLayoutParams(gdLayoutParams);

    }

    public static void SetUIRelativeVivo(Context ctx, View view, int width,
                                         int height) {
        RelativeLayout.LayoutParams gdLayoutParams = new RelativeLayout.LayoutParams(
                ctx.getResources().getDisplayMetrics().widthPixels * width
                        / 1080, ctx.getResources().getDisplayMetrics().widthPixels
                * height / 1080);
        view.setLayoutParams(gdLayoutParams);
    }

    /**
     * Only topMargin is set, scaled by screen height / 1920; the other margins keep their
     * defaults.
     */
    public static void SetUIRelativeTopMargin(Context ctx, View view, int width,
                                              int height, int topMargin) {
        RelativeLayout.LayoutParams gdLayoutParams = new RelativeLayout.LayoutParams(
                ctx.getResources().getDisplayMetrics().widthPixels * width
                        / 1080, ctx.getResources().getDisplayMetrics().heightPixels
                * height / 1920);
        gdLayoutParams.topMargin = ctx.getResources().getDisplayMetrics().heightPixels
                * topMargin / 1920;
        view.setLayoutParams(gdLayoutParams);
    }

    /**
     * commit() writes synchronously and its result says whether the write reached storage.
     */
    public static boolean save_INT(Context active, String key, int value) {
        SharedPreferences.Editor editor = active.getSharedPreferences("sp",
                Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * Returns defValue unchanged when the key is absent from the "sp" file.
     */
    public static int get_INT(Context active, String key, int defValue) {
        SharedPreferences sp = active.getSharedPreferences("sp",
                Context.MODE_PRIVATE);
        defValue = sp.getInt(key, defValue);
        return defValue;
    }

}
