// Host part: Robolectric's MediaPlayer plays no real media, it needs media info
// for each data source. A file that exists gets a short media info; a missing
// file fails with the IOException a device's player gives, and calls in a wrong
// state put the player in its error state, as on a device. It also installs
// the device's media store, MediaStoreHost.
package host;

import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

public class MediaHost {

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(MediaHost::info);
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new MediaStoreHost(ShadowContentResolver.getProvider(MediaStore.Files.getContentUri("external"))));
    }

    static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        String path = Uri.parse(ReflectionHelpers.<String>getField(source, "dataSource")).getPath();
        if (path == null || !new File(path).exists()) {
            MediaHost.<RuntimeException>fail(new IOException("no such media: " + source));
        }
        // Any existing file gets a fixed 3000 ms duration here; a device reports its real length.
        return new ShadowMediaPlayer.MediaInfo(3000, 0);
    }

    @SuppressWarnings("unchecked")
    static <E extends Throwable> void fail(Throwable t) throws E {
        throw (E) t;
    }
}
