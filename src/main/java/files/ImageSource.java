package files;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import actions.DelayedAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** A source image: its Uri, a file holding it and its display name. */
public final class ImageSource {
    public Uri uri;
    public File file;
    public String name;

    private ImageSource() {
    }

    /**
     * Works out the source of uri: a file: Uri is its own file; a content: Uri gives its display
     * name and, when the provider tells its file path, that file, else a copy made in cacheDir. With
     * onLoaded, the source is then loaded by it.
     */
    public static ImageSource resolve(ContentResolver resolver, File cacheDir, Uri uri, DelayedAction onLoaded) {
        ImageSource info = new ImageSource();
        info.uri = uri;
        String name = uri.getLastPathSegment();
        File file = null;
        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
            name = file.getName();
        } else {
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int nameColumn = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (nameColumn >= 0 && cursor.getString(nameColumn) != null) {
                        name = cursor.getString(nameColumn);
                    }
                    int dataColumn = cursor.getColumnIndex("_data");
                    String path = dataColumn >= 0 ? cursor.getString(dataColumn) : null;
                    if (path != null && new File(path).canRead()) {
                        file = new File(path);
                    }
                }
            } catch (Exception ignore) {
                // the provider tells nothing: the name stays the last path segment
            }
            if (name == null) {
                name = "image";
            }
            if (file == null) {
                file = new File(cacheDir, new File(name).getName());
                copy(resolver, uri, file);
            }
        }
        info.file = file;
        info.name = name;
        if (onLoaded != null) {
            onLoaded.run(info);
        }
        return info;
    }

    private static void copy(ContentResolver resolver, Uri uri, File file) {
        file.getParentFile().mkdirs();
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            file.delete();
        }
    }
}
