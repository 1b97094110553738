package app.editor;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import files.ImageSource;

import base.BaseCallback;

import com.pelnolin.imagelib.java.ILvImage;
import com.pelnolin.photoresizerhd.MainActivity;
import com.pelnolin.photoresizerhd.R;
import com.pelnolin.photoresizerhd.editor.crop.CropImageView;

import crop.CropPanel;
import exif.ExifData;
import fragments.EditorBaseFragment;
import sizing.SizeDialogHolder;
import tasks.BackgroundTask;
import worker.WorkerThread;

import java.io.File;

/**
 * The editor's state, retained across configuration changes: the image, its full-size preview
 * bitmap, the source it came from, the panels and the running tasks.
 */
public final class EditorState {
    public MainActivity activity;
    public boolean pickMode;
    public ILvImage image;
    public Bitmap preview;
    public ImageSource source;
    public ExifData exifSource;
    public boolean losslessSource;
    public boolean modified;
    public long imageHandle;
    public EditorFragment homePanel;
    public CropPanel cropPanel;
    // the panel that is shown, which gets the back key first
    public BaseCallback currentPanel;
    public SizeDialogHolder sizeDialog;
    public SharedPreferences prefs;
    public Dialog progressDialog;
    public int pendingTasks;
    public long busyUntil;

    /**
     * The folder that saved images go to: the desc_folder setting when it is a folder, else a
     * folder of the app's under Pictures.
     */
    public static File destinationFolder(Context context) {
        String folder = PreferenceManager.getDefaultSharedPreferences(context).getString("desc_folder", null);
        if (folder != null && new File(folder).isDirectory()) {
            return new File(folder);
        }
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, context.getString(R.string.app_name));
    }

    public final boolean isBusy() {
        return pendingTasks > 0 || SystemClock.uptimeMillis() < busyUntil;
    }

    /** Refuses further tool clicks for the next ms milliseconds. */
    public final void delay(long ms) {
        busyUntil = SystemClock.uptimeMillis() + ms;
    }

    public final WorkerThread taskRunner() {
        return activity.workerThread;
    }

    /** Runs an image operation on the worker unless another one is still busy. */
    public final void runAction(BackgroundTask op) {
        if (isBusy()) {
            return;
        }
        delay(300L);
        runTask(op);
    }

    public final void runTask(BackgroundTask op) {
        if (image == null) {
            return;
        }
        taskRunner().enqueue(new ImageSaveTask(this, op));
    }

    /** Shows one panel in place of the current one; null only closes the current one. */
    public final void showPanel(BaseCallback panel) {
        if (currentPanel != null) {
            currentPanel.onClose();
        }
        currentPanel = panel;
        if (panel != null) {
            panel.open(this);
        }
    }

    public final void replaceImage(ILvImage newImage) {
        image = newImage;
        modified = true;
    }

    /** Drops the progress dialog of a destroyed activity, keeping the given one. */
    public final void reset(Dialog dialog) {
        if (progressDialog != null) {
            EditorBaseFragment.dismissSafely(progressDialog);
        }
        progressDialog = dialog;
    }

    /** Draws the image into a new preview bitmap and shows it. */
    public final void refreshPreview() {
        if (image == null || activity == null) {
            return;
        }
        preview = Bitmap.createBitmap(image.width(), image.height(), Bitmap.Config.ARGB_8888);
        image.writeToBitmap(preview);
        showPreview();
    }

    /**
     * After a configuration change: the native image that onDestroy released is made again from
     * the preview, which is shown on the new activity.
     */
    public final void restoreState() {
        if (image != null && image.nativeHandle == 0 && preview != null) {
            image = new ILvImage(preview);
        }
        showPreview();
    }

    private void showPreview() {
        CropImageView view = activity.findViewById(R.id.cropImageView1);
        if (view != null && preview != null) {
            view.setImageBitmap(preview);
        }
        if (currentPanel != null) {
            currentPanel.updateSizeText();
        }
    }

    public final int getQuality() {
        try {
            int quality = Integer.parseInt(prefs.getString("quality", "95"));
            if (quality >= 1 && quality <= 100) {
                return quality;
            }
        } catch (Exception ignore) {
        }
        return 95;
    }

    /** 0 saves in the source's format, 1 as PNG, 2 as JPEG. */
    public final int getFormat() {
        try {
            return Integer.parseInt(prefs.getString("file_format", "0"));
        } catch (Exception ignore) {
            return 0;
        }
    }

    public final boolean keepsPrimaryTags() {
        return prefs.getBoolean("keep_camera_tags", true);
    }

    public final boolean keepsSecondaryTags() {
        return prefs.getBoolean("keep_gps_tags", false);
    }
}
