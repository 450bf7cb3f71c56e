/*
 * Stand-in for the phone's media store, not app code, as an app with legacy storage (target SDK
 * below 29) sees it: a row may name its file in _data, as the app does for its downloaded videos,
 * which Robolectric's own fake media store refuses. A row without _data gets a file under
 * external storage (relative_path, or DCIM) that openFile writes and reads.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps rows in memory, with one id sequence for every collection URI; query, openFile, getType,
 * update and delete find a row by the URI's trailing id alone and ignore selection and sort order,
 * which the real media store applies.
 */
public class MediaStoreProvider extends ContentProvider {
    private final Map<Long, ContentValues> rows = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
            String folder = row.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                    ? row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) : Environment.DIRECTORY_DCIM;
            String name = row.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                    ? row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : String.valueOf(id);
            File file = new File(new File(Environment.getExternalStorageDirectory(), folder), name);
            row.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        MatrixCursor cursor = new MatrixCursor(projection);
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) throw new FileNotFoundException(uri.toString());
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the row goes; its file stays on disk, while the real media store deletes it too.
        return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
    }
}
