package fragments;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import app.editor.EditorState;
import base.BaseCallback;

import com.pelnolin.imagelib.java.ILvImage;

import util.AppUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The editor's home panel kind: attach on open, detach on close. Also saves the editor's image.
 */
public abstract class EditorBaseFragment extends BaseCallback {
    public abstract void attach(EditorState editorState);

    public abstract void detach();

    @Override
    public final void open(EditorState editorState) {
        attach(editorState);
    }

    @Override
    public final void onClose() {
        detach();
    }

    /**
     * Saves the image into folder under a new time-stamped name, as PNG when lossless, else as JPEG
     * of the given quality. Returns the file's path, or null when it could not be written.
     */
    public static String saveToFolder(Activity activity, ILvImage image, File folder, boolean lossless, int quality) {
        folder.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String extension = lossless ? ".png" : ".jpg";
        File file = new File(folder, name + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(folder, name + "(" + i + ")" + extension);
        }
        try {
            if (!AppUtils.saveImage(activity, activity.getContentResolver(), file, image,
                    lossless ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality)) {
                return null;
            }
        } catch (Exception e) {
            file.delete();
            return null;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
        return file.getAbsolutePath();
    }

    /** Saves the image into the app's cache folder, for sharing or handing back to a caller. */
    public static String saveToCache(Activity activity, ILvImage image, boolean lossless, int quality) {
        File cacheDir = activity.getExternalFilesDir("cache");
        if (cacheDir == null) {
            cacheDir = activity.getCacheDir();
        }
        return saveToFolder(activity, image, cacheDir, lossless, quality);
    }

    public static void dismissSafely(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ignore) {
            // the dialog's window is already gone
        }
    }
}
