// Stand-in for the system media library (MediaStore's "media" provider), which Robolectric lacks: rows in an in-memory SQLite table, bytes in files.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type TEXT, _data TEXT, _display_name TEXT,"
                + " mime_type TEXT, title TEXT, artist TEXT, album TEXT, is_music INTEGER, relative_path TEXT,"
                + " is_pending INTEGER DEFAULT 0, description TEXT)");
        return true;
    }

    /** content://media/VOLUME/TYPE/media[/ID]: TYPE ("audio", "video") and, for one item, its _id. */
    private String where(Uri uri, String selection, String[] args, List<String> out) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 3) throw new IllegalArgumentException("unknown uri " + uri);
        out.add(seg.get(1));
        String where = "media_type = ?";
        if (seg.size() > 3) {
            out.add(seg.get(3));
            where += " AND _id = ?";
        }
        if (args != null) out.addAll(List.of(args));
        return selection == null || selection.isEmpty() ? where : where + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        // Pending rows come back here like any others, unlike MediaStore, which by default leaves
        // out items with is_pending set. For that reason audioLibrary filters them out itself.
        return db.query("files", projection, where, args.toArray(new String[0]), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("media_type", uri.getPathSegments().get(1));
        long id = db.insert("files", null, row);
        if (id < 0) return null;
        // The bytes go to files/media/<id>/<display name> in the app's own storage, and
        // relative_path is kept only as a column, unlike MediaStore, which places the file under
        // that relative path on the volume.
        File file = new File(getContext().getFilesDir(), "media/" + id + "/" + values.getAsString("_display_name"));
        ContentValues data = new ContentValues();
        data.put("_data", file.getAbsolutePath());
        db.update("files", data, "_id = ?", new String[] {String.valueOf(id)});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.update("files", values, where, args.toArray(new String[0]));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor c = query(uri, new String[] {"_data"}, selection, selectionArgs, null)) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        return db.delete("files", where, args.toArray(new String[0]));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path;
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            path = c.getString(0);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }
}
