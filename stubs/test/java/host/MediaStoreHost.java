// Host part: the device's media store. Robolectric's own store keeps the
// gallery's items, but deletes only by item uri and throws when that finds
// nothing. A device deletes the rows that a selection finds: none for the
// videos the app writes by path and never scans.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class MediaStoreHost extends ContentProvider {

    final ContentProvider store;

    public MediaStoreHost(ContentProvider store) {
        this.store = store;
    }

    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return store.query(uri, projection, selection, args, order);
    }

    public String getType(Uri uri) {
        return store.getType(uri);
    }

    public Uri insert(Uri uri, ContentValues values) {
        return store.insert(uri, values);
    }

    public int delete(Uri uri, String selection, String[] args) {
        int rows = 0;
        try (Cursor found = store.query(uri, new String[]{BaseColumns._ID}, selection, args, null)) {
            while (found.moveToNext()) {
                rows += store.delete(ContentUris.withAppendedId(uri, found.getLong(0)), null, null);
            }
        }
        return rows;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return store.update(uri, values, selection, args);
    }
}
