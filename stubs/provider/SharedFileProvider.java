/*
 * Turns content Uris into files under canonical external-storage roots read from the provider's
 * path resource, and files back into content Uris, rejecting any path that resolves outside its
 * root.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AndroidX FileProvider (androidx.core.content.FileProvider), which can't be had
 * here. Reads its paths from the provider's meta-data "android.support.FILE_PROVIDER_PATHS"
 * (only the external-path entries the app's xml/file_paths uses) and serves
 * content://authority/name/relative-path for the file under that root: query with display name
 * and size (a MatrixCursor, which MPFileProvider relies on), openFile, getType and
 * getUriForFile.
 */
public class SharedFileProvider extends ContentProvider {
    public static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";
    private static final String[] COLUMNS = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /** Path name -> canonical root folder. */
    public HashMap<String, File> roots;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Unlike AndroidX FileProvider, which throws SecurityException here when the provider is
     * exported or does not grant Uri permissions, this stub accepts either setting.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
        roots = readRoots(context, info.authority.split(";")[0]);
    }

    /** The content Uri of a file under one of the authority's roots. */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String path = canonical(file).getPath();
        Map.Entry<String, File> best = null;
        // FileProvider caches its parsed paths per authority, while this stub parses the path
        // resource again on every call.
        for (Map.Entry<String, File> root : readRoots(context, authority).entrySet()) {
            String rootPath = root.getValue().getPath();
            if (contains(rootPath, path) && (best == null || rootPath.length() > best.getValue().getPath().length())) {
                best = root;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("not under a shared folder: " + path);
        }
        String rootPath = best.getValue().getPath();
        String relative = path.equals(rootPath) ? "" : path.substring(rootPath.length() + (rootPath.endsWith("/") ? 0 : 1));
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(best.getKey()) + '/' + Uri.encode(relative, "/")).build();
    }

    public File getFileForUri(Uri uri) {
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        if (split < 0) {
            throw new IllegalArgumentException("no shared folder for " + uri);
        }
        File root = roots.get(Uri.decode(path.substring(1, split)));
        if (root == null) {
            throw new IllegalArgumentException("no shared folder for " + uri);
        }
        File file = canonical(new File(root, Uri.decode(path.substring(split + 1))));
        if (!contains(root.getPath(), file.getPath())) {
            throw new SecurityException("path leaves its shared folder: " + uri);
        }
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFileForUri(uri);
        String[] columns = projection == null ? COLUMNS : projection;
        String[] cols = new String[columns.length];
        Object[] values = new Object[columns.length];
        int n = 0;
        for (String column : columns) {
            if (OpenableColumns.DISPLAY_NAME.equals(column)) {
                cols[n] = column;
                values[n++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(column)) {
                cols[n] = column;
                values[n++] = file.length();
            }
        }
        String[] outCols = new String[n];
        Object[] outValues = new Object[n];
        System.arraycopy(cols, 0, outCols, 0, n);
        System.arraycopy(values, 0, outValues, 0, n);
        MatrixCursor cursor = new MatrixCursor(outCols, 1);
        cursor.addRow(outValues);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = getFileForUri(uri).getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (mime != null) {
                return mime;
            }
        }
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getFileForUri(uri).delete() ? 1 : 0;
    }

    /** Reads the external-path entries of the authority's FILE_PROVIDER_PATHS resource. */
    public static HashMap<String, File> readRoots(Context context, String authority) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("no provider registered as " + authority);
        }
        HashMap<String, File> result = new HashMap<>();
        try (XmlResourceParser in = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS)) {
            if (in == null) {
                throw new IllegalArgumentException("no path resource for " + authority);
            }
            int type;
            while ((type = in.next()) != XmlPullParser.END_DOCUMENT) {
                // Only external-path entries become roots here; FileProvider also reads root-path,
                // files-path, cache-path and the external-files, external-cache and external-media
                // kinds, which this stub skips.
                if (type == XmlPullParser.START_TAG && "external-path".equals(in.getName())) {
                    String path = in.getAttributeValue(null, "path");
                    File root = Environment.getExternalStorageDirectory();
                    result.put(in.getAttributeValue(null, "name"), canonical(path == null ? root : new File(root, path)));
                }
            }
        } catch (IOException | org.xmlpull.v1.XmlPullParserException e) {
            throw new IllegalArgumentException("bad path resource for " + authority, e);
        }
        return result;
    }

    private static boolean contains(String rootPath, String path) {
        return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + '/');
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            throw new IllegalArgumentException("bad path: " + file, e);
        }
    }
}
