// Stand-in for Google Mobile Ads (old API): no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private static final int ANCHORED_BANNER_HEIGHT_DP = 50;

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed; the library's height varies.
        return new AdSize(ANCHORED_BANNER_HEIGHT_DP);
    }

    /** Height in dp. */
    public int getHeight() {
        return height;
    }
}
