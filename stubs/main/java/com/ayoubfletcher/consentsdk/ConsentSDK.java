// Stand-in for ConsentSDK (ad consent): the user is outside the EEA unless a test
// says otherwise; asking for consent shows a plain dialog and answers at once.
package com.ayoubfletcher.consentsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    private static boolean withinEea;

    private final Context context;

    private ConsentSDK(Context context) {
        this.context = context;
    }

    /** For tests: places the user inside (or back outside) the EEA. */
    public static void setUserLocationWithinEea(boolean within) {
        withinEea = within;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return withinEea;
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public void checkConsent(ConsentCallback callback) {
        Builder.dialog = new Dialog(context);
        Builder.dialog.show();
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(withinEea));
    }

    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    public static class Builder {

        public static Dialog dialog;

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addCustomLogTag(String tag) {
            return this;
        }

        public Builder addPrivacyPolicy(String url) {
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context);
        }
    }
}
