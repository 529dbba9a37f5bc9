// Stand-in for ConsentSDK (ad consent): the user is outside the EEA unless a test
// says otherwise; asking for consent shows a plain dialog and answers at once.
package com.ayoubfletcher.consentsdk;

import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    /** The app instance under which the user was placed in the EEA (each test has its own). */
    private static Context eeaApp;

    private final Context context;

    private ConsentSDK(Context context) {
        this.context = context;
    }

    /** For tests: places the user inside (or back outside) the EEA for the running app. */
    public static void setUserLocationWithinEea(boolean withinEea) {
        eeaApp = withinEea ? ActivityThread.currentApplication() : null;
    }

    public static boolean isUserLocationWithinEea(Context context) {
        return eeaApp != null && eeaApp == context.getApplicationContext();
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public void checkConsent(ConsentCallback callback) {
        Builder.dialog = new Dialog(context);
        Builder.dialog.show();
        boolean withinEea = isUserLocationWithinEea(context);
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
