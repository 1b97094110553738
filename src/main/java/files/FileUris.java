package files;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import provider.SharedFileProvider;

/** Content Uris of the app's files, served by the file provider declared in the manifest. */
public final class FileUris {
    public static final String AUTHORITY = "com.mp4androd.photoresizerhd.fp";

    /** Throws IllegalArgumentException for a file outside the provider's configured paths. */
    public static Uri getUri(Context context, File file) {
        return SharedFileProvider.getUriForFile(context, AUTHORITY, file);
    }
}
