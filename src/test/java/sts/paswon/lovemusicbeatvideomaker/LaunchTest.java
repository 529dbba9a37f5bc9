/*
 * Tests the two routes from the splash screen to the main screen. Offline, the ad ids come from
 * the bdcPref cache and main opens after three seconds with no consent stored. Inside the EEA,
 * consent is stored and its dialog closed before main opens. Both tests read the next started
 * activity from the host.
 */
package sts.paswon.lovemusicbeatvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LaunchTest extends AppTestBase {

    final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutNetworkCachedIdsAreReadAndMainShowsAfterThreeSeconds() {
        // commit writes at once, so the splash sees both ids when it starts.
        app.getSharedPreferences("bdcPref", 0).edit().putString("banner", "b-1").putString("fullscreen", "f-1").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network puts the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        start(PASWON_SplashActivity.class);
        assertEquals("b-1", PASWON_SplashActivity.banner);
        assertEquals("f-1", PASWON_SplashActivity.fullscreen);

        // Nothing opens at 2.9 s and main opens by 3.1 s, which pins the delay to about three
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PASWON_MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Offline, the consent flag is never stored.
        assertTrue(!app.getSharedPreferences("consentpreff", 0).getBoolean("isDone", false));
    }

    @Test
    public void inTheEeaConsentIsStoredThenMainShows() throws Exception {
        ConsentSDK.setUserLocationWithinEea(true);
        try {
            start(PASWON_SplashActivity.class);
            SharedPreferences consent = app.getSharedPreferences("consentpreff", 0);
            // the ids server can't be reached: onFailure goes on to the consent
            waitFor(() -> consent.getBoolean("isDone", false), 20000);
            assertTrue(consent.getBoolean("isDone", false));
            assertTrue(!ConsentSDK.Builder.dialog.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(PASWON_MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        } finally {
            // The flag is static, so it is reset to let other tests run outside the EEA.
            ConsentSDK.setUserLocationWithinEea(false);
        }
    }
}
