package oldapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the content provider of the old app (com.jaltavio.app, "FireStick IPTV"), another
 * program that can't be had here. When asked to hand its playlists over, the old app starts this
 * app with a content Uri that reads back its export: its playlists, favourites and watch history in
 * this app's backup format. This stand-in serves one such export, kept in a file of its own
 * ({@link #export}), at {@link #EXPORT}; it holds no data of its own and answers no query.
 */
public final class TransferProvider extends ContentProvider {
    public static final String AUTHORITY = "com.jaltavio.app.transfer";
    public static final Uri EXPORT = Uri.parse("content://" + AUTHORITY + "/export");

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Where the export is kept: files/transfer/export.json of the context the provider runs in. */
    public File exportFile() {
        return new File(new File(getContext().getFilesDir(), "transfer"), "export.json");
    }

    /** Puts the export (a backup document) in place, as the old app writes it before the hand-over. */
    public void export(String document) throws IOException {
        File file = exportFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(document.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"/export".equals(uri.getPath())) throw new FileNotFoundException(uri.toString());
        File file = exportFile();
        if (!file.exists()) throw new FileNotFoundException("nothing has been exported");
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/json";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
