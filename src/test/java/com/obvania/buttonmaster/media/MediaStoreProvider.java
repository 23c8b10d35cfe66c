package com.obvania.buttonmaster.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the system media provider (authority "media", which Robolectric lacks): one
 * in-memory SQLite table each for content://media/external/images/media and .../video/media, with
 * the columns the app writes (and .../audio/media for ringtones), so inserts, queries (selection and sort order) and deletes are real.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * The current test's provider; install closes its database before replacing it.
     */
    static MediaStoreProvider last;
    SQLiteDatabase db;

    /** Registers a fresh provider for this test. */
    static MediaStoreProvider install() {
        if (last != null) {
            last.db.close();
        }
        // Robolectric creates the provider, calls onCreate and registers it for the authority.
        last = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        return last;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database that disappears when closed.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video", "audio"}) {
            // One shared schema for all three tables, so a row's columns do not depend on the
            // media type.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                    + " _display_name TEXT, datetaken INTEGER, date_added INTEGER, date_modified INTEGER,"
                    + " mime_type TEXT, width INTEGER, height INTEGER, _size INTEGER, duration INTEGER)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Segments of external/images/media are [external, images, media], so index 1 gives the
        // table name.
        return db.query(uri.getPathSegments().get(1), projection, where(uri, selection), args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, values));
        // Notifies with the new row's URI.
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(uri.getPathSegments().get(1), where(uri, selection), args);
        // Notifies with the given URI even when nothing matched and count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates send no change notification.
        return db.update(uri.getPathSegments().get(1), values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    static String where(Uri uri, String selection) {
        // A table URI has 3 segments; external/images/media/7 has 4 and becomes "_id = 7".
        if (uri.getPathSegments().size() < 4) {
            return selection;
        }
        String id = "_id = " + ContentUris.parseId(uri);
        // The caller's selection is put in parentheses, so an OR inside it cannot widen the match
        // past that id.
        return selection == null ? id : id + " AND (" + selection + ")";
    }

    /** The _data paths of a table, newest first. */
    java.util.List<String> paths(String table) {
        java.util.List<String> paths = new java.util.ArrayList<>();
        // Rows with the same date_added are ordered by the higher _id, which is the later insert.
        try (Cursor c = db.query(table, new String[]{"_data"}, null, null, null, null, "date_added DESC, _id DESC")) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
        }
        return paths;
    }
}
