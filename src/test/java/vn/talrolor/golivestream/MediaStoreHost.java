/*
 * Plays the MediaStore provider under the authority "media", so app code can insert, query,
 * update, delete and open gallery items. Rows of every collection share one in-memory SQLite table
 * and are told apart by a kind column taken from the Uri. Each inserted row's Uri ends in its _id,
 * and update, delete and openFile use that to find the row or its file in a private folder. Tests
 * read back what was saved through rows and file.
 */
package vn.talrolor.golivestream;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import org.robolectric.Robolectric;

/** The host's MediaStore ("media"): rows per collection (images, video, audio) in SQLite, each row's file in a folder. */
public final class MediaStoreHost extends ContentProvider {
    /**
     * The columns are declared without types, so SQLite keeps each value with the type it was
     * inserted as. The replace only adds a space before each comma.
     */
    private static final String COLUMNS = "title, _display_name, mime_type, _size, relative_path, date_added, datetaken, is_pending, duration, _data";
    private SQLiteDatabase db;
    private File dir;

    public static MediaStoreHost register() {
        return Robolectric.setupContentProvider(MediaStoreHost.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database, so each registered instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, kind TEXT, " + COLUMNS.replace(",", " ,") + ")");
        dir = getContext().getDir("media", 0);
        return true;
    }

    private static String kind(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("kind", kind(uri));
        // The returned Uri is the collection Uri plus the new row id, such as .../images/media/1.
        // Update, delete and file read that last segment back as the _id.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, row)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The caller's selection is wrapped in parentheses, so an OR inside it still stays within
        // the Uri's collection.
        String where = "kind = '" + kind(uri) + "'" + (selection == null ? "" : " AND (" + selection + ")");
        return db.query("files", projection, where, args, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Only the id at the end of the Uri picks the row; the selection and its args are not
        // used.
        return db.update("files", values, "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", "_id = ?", new String[]{uri.getLastPathSegment()});
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    /** The file a row's content is written to. */
    public File file(Uri uri) {
        // Only the last segment counts, so any Uri ending in the row id finds the same file.
        return new File(dir, uri.getLastPathSegment());
    }

    /** The rows of a collection ("images", "video", "audio") as column values, oldest first. */
    public java.util.List<ContentValues> rows(String kind) {
        java.util.List<ContentValues> rows = new java.util.ArrayList<>();
        // Rows are returned in ascending _id order.
        try (Cursor c = db.query("files", null, "kind = ?", new String[]{kind}, null, null, "_id")) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(c, row);
                rows.add(row);
            }
        }
        return rows;
    }
}
