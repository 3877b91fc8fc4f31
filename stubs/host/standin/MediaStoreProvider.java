// Stand-in for Android's media store, which Robolectric lacks: a SQLite-backed provider for the
// authority "media" serving content://media/external/video/media and .../audio/media with the
// columns the app reads. Rows come in through insert, as the platform's media scanner would add
// them; a delete removes the matching rows and their files, as the platform's provider does.
// The start and the tests register it with Robolectric.setupContentProvider(..., "media").
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media-store-standin.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[]{"video", "audio"})
                    db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                            + " _display_name TEXT, _size INTEGER, duration INTEGER, artist TEXT, album TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** content://media/external/video/media gives "video"; only video and audio are served. */
    private static String table(Uri uri) {
        String table = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        if (!table.equals("video") && !table.equals("audio"))
            throw new IllegalArgumentException("Unknown media store URI " + uri);
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try (Cursor rows = db.query(table(uri), new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (rows.moveToNext())
                new File(rows.getString(0)).delete();
        }
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI, unlike the platform's media provider, which returns a MIME
        // type for its video and audio URIs.
        return null;
    }
}
