// Stand-in for Android's media scanner, which Robolectric lacks: it answers the app's
// ACTION_MEDIA_SCANNER_SCAN_FILE broadcasts as the platform's media provider does for a rename.
// When a scanned path no longer exists and the next scanned path does, the media store rows at
// the old path (for a folder, every row under it) move to the new path: _data follows, and for a
// renamed file _display_name too; size, duration, artist and album stay. What Robolectric's
// decoder (ShadowMediaPlayer) and metadata reader (ShadowMediaMetadataRetriever) knew of a moved
// file at its old path, they know at the new one: its length, its frame size, or that it can't be
// read. Like the platform's scanner it takes file:// URIs only. AppDriver.prepareHost registers it
// beside MediaStoreProvider.
package standin;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class MediaScannerStandIn extends BroadcastReceiver {

    /** The last scanned path that no longer exists, waiting for the path it moved to. */
    private String movedFrom;

    /** Scan broadcasts with a file:// URI. */
    public static IntentFilter filter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme(ContentResolver.SCHEME_FILE);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getData().getPath();
        if (!new File(path).exists()) {
            movedFrom = path;
        } else if (movedFrom != null) {
            for (Uri store : new Uri[]{MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI})
                move(context.getContentResolver(), store, movedFrom, path);
            movedFrom = null;
        }
    }

    private static void move(ContentResolver resolver, Uri store, String from, String to) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        String underFrom = "substr(" + MediaStore.MediaColumns.DATA + ", 1, ?) = ?";
        try (Cursor rows = resolver.query(store, columns, MediaStore.MediaColumns.DATA + " = ? OR " + underFrom,
                new String[]{from, String.valueOf(from.length() + 1), from + "/"}, null)) {
            while (rows.moveToNext()) {
                String data = rows.getString(1), moved = to + data.substring(from.length());
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, moved);
                if (data.equals(from))
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(to).getName());
                resolver.update(store, values, MediaStore.MediaColumns._ID + " = ?", new String[]{rows.getString(0)});
                tellHost(data, moved);
            }
        }
    }

    /** What the host's decoder and metadata reader knew of the file at from, they know at to. */
    private static void tellHost(String from, String to) {
        ShadowMediaPlayer.MediaInfo length = ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource(from));
        if (length != null)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(to), length);
        MediaMetadataRetriever known = new MediaMetadataRetriever();
        try {
            known.setDataSource(from);
        } catch (RuntimeException unreadable) {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(to), unreadable);
            return;
        }
        for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT}) {
            String value = known.extractMetadata(key);
            if (value != null)
                ShadowMediaMetadataRetriever.addMetadata(to, key, value);
        }
    }
}
