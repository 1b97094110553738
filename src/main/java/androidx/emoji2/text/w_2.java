package androidx.emoji2.text;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import actions.DelayedAction;
import common.SelectableHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Four values with two uses. From f: a source image's Uri (T), a file holding it (U) and its
 * display name (V). From the constructor: the tokens of the output name template, each a
 * SelectableHolder with its regex pattern: S the file name, T the number, U the number in two
 * digits, V in three.
 */
public final class w_2 {
    public Object S;
    public Object T;
    public Object U;
    public Object V;

    private w_2() {
    }

    public w_2(Activity activity) {
        S = token(activity, "#filename#", "File name");
        T = token(activity, "#n#", "Number");
        U = token(activity, "#nn#", "Number, 2 digits");
        V = token(activity, "#nnn#", "Number, 3 digits");
    }

    private static SelectableHolder token(Activity activity, String pattern, String caption) {
        SelectableHolder holder = new SelectableHolder(activity, 0, pattern + " - " + caption);
        holder.pattern = pattern;
        return holder;
    }

    /**
     * Works out the source of uri: a file: Uri is its own file; a content: Uri gives its display
     * name and, when the provider tells its file path, that file, else a copy made in cacheDir. With
     * onLoaded, the source is then loaded by it.
     */
    public static w_2 f(ContentResolver resolver, File cacheDir, Uri uri, DelayedAction onLoaded) {
        w_2 info = new w_2();
        info.T = uri;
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
        info.U = file;
        info.V = name;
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
