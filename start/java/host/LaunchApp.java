// Starts the app in its host, Robolectric, from the manifest's launcher
// activity, lets the host's clock run and prints each screen that shows.
// Run: mvn test -Dtest=LaunchApp
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the launcher activity, then runs 100 ticks. Each tick sleeps 50 ms of real time so
 * threads such as the FFmpeg stub's worker can post back, then advances the main looper by 100 ms,
 * about 10 s of app time in all.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        MediaHost.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = show(intent);
        for (int tick = 0; tick < 100; tick++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            // Intents without a component are skipped, because show() needs a class name.
            if (next != null && next.getComponent() != null) {
                screen = show(next);
            }
        }
        System.out.println("screen now: " + screen.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    static Activity show(Intent intent) throws ClassNotFoundException {
        // The unchecked cast assumes the component names an Activity.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("screen: " + type.getSimpleName());
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
