/*
 * Runs an editor job in three phases of the Task lifecycle. onPreExecute raises the shared
 * pendingTasks count and makes sure a progress dialog is up. doInBackground does the work and
 * stores its outcome, and onPostExecute reports it, lowers the count and dismisses the dialog.
 * Saving writes to the destination folder while the pick and share kinds write to the cache, and
 * save and share then copy EXIF tags from the source according to preferences. The result field
 * first carries the job's input and then the saved path; the image-operation kind returns its new
 * image from doInBackground instead.
 */
package app.editor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.pelnolin.imagelib.java.ILvImage;
import com.pelnolin.photoresizerhd.MainActivity;
import com.pelnolin.photoresizerhd.R;

import exif.ExifCopier;

import files.FileUris;

import fragments.EditorBaseFragment;

import java.io.File;
import java.util.LinkedList;

import tasks.BackgroundTask;
import tasks.Task;

public final class ImageSaveTask extends Task {
    // 0: save, 1: return the saved path to the caller, 2: share, 3: run a background image operation
    public final int kind;
    /**
     * An EditorFragment for kinds 0 to 2 and an EditorState for kind 3; each phase casts it
     * according to kind.
     */
    public final Object owner;
    /**
     * Starts as the empty string for kinds 0 to 2, so a save that throws before a path is assigned
     * still reads as failed in onPostExecute. For kind 3 it holds the operation to run.
     */
    public Object result;

    /**
     * Used for kind 3, where the owner is the state itself rather than a fragment.
     */
    public ImageSaveTask(EditorState editorState, BackgroundTask backgroundTask) {
        this.kind = 3;
        this.owner = editorState;
        this.result = backgroundTask;
    }

    /**
     * Used for kinds 0 to 2. Kind 3 must not come through here, because its branches cast owner to
     * EditorState and result to BackgroundTask.
     */
    public ImageSaveTask(EditorFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.result = "";
    }

    /**
     * Every kind increments pendingTasks here, and onPostExecute decrements it again. Kinds 0 and
     * 3 always open a new dialog, while kinds 1 and 2 reuse one that still has a window.
     */
    @Override
    public final void onPreExecute() {
        if (kind == 0) {
            EditorFragment editorFragment = (EditorFragment) this.owner;
            EditorState editorState = editorFragment.editor;
            MainActivity mainActivity = editorState.activity;
            editorState.progressDialog = ProgressDialog.show(mainActivity, "", "Wait...");
            editorFragment.editor.pendingTasks++;
            return;
        }
        if (kind == 1) {
            EditorFragment editorFragment2 = (EditorFragment) this.owner;
            editorFragment2.editor.pendingTasks++;
            Dialog dialog3 = editorFragment2.editor.progressDialog;
            // An existing dialog with a window is reused rather than stacked with another.
            if (dialog3 != null && dialog3.getWindow() != null) {
                return;
            }
            EditorState editorState3 = editorFragment2.editor;
            editorState3.progressDialog = ProgressDialog.show(editorState3.activity, "", "Wait...");
            return;
        }
        if (kind == 2) {
            EditorFragment editorFragment3 = (EditorFragment) this.owner;
            editorFragment3.editor.pendingTasks++;
            Dialog dialog4 = editorFragment3.editor.progressDialog;
            // Same reuse rule as kind 1.
            if (dialog4 != null && dialog4.getWindow() != null) {
                return;
            }
            EditorState editorState4 = editorFragment3.editor;
            editorState4.progressDialog = ProgressDialog.show(editorState4.activity, "", "Wait...");
            return;
        }
        EditorState editorState5 = (EditorState) this.owner;
        editorState5.pendingTasks++;
        editorState5.progressDialog = ProgressDialog.show(editorState5.activity, "", "Wait...");
    }

    @Override
    public final Object doInBackground() {
        if (kind == 0) {
            EditorFragment editorFragment = (EditorFragment) this.owner;
            try {
                int quality = editorFragment.editor.getQuality();
                int format = editorFragment.editor.getFormat();
                // lossless stays true when format is 1, or when format is 0 and the source was
                // lossless. For example, format 0 with a lossy source yields false, and so does
                // any format other than 0 or 1.
                boolean lossless = true;
                if (1 != format) {
                    EditorState editorState = editorFragment.editor;
                    if (!editorState.losslessSource || editorState.getFormat() != 0) {
                        lossless = false;
                    }
                }
                EditorState editorState2 = editorFragment.editor;
                ILvImage iLvImage = editorState2.image;
                MainActivity mainActivity = editorState2.activity;
                // The returned value is treated as the saved file's path, both below and in
                // onPostExecute.
                this.result = EditorBaseFragment.saveToFolder(mainActivity, iLvImage, EditorState.destinationFolder(mainActivity), lossless, quality);
                // EXIF is copied only when the source is lossy, the source has EXIF data and the
                // saved file exists: every tag with copy_exif on, else the kept sets as for a share.
                if (this.result != null) {
                    EditorState editorState3 = editorFragment.editor;
                    if (editorState3.exifSource != null && !editorState3.losslessSource && (String) this.result != null && new File((String) this.result).exists()) {
                        Context applicationContext = editorFragment.editor.activity.getApplicationContext();
                        if (PreferenceManager.getDefaultSharedPreferences(editorFragment.editor.activity.getApplicationContext()).getBoolean("copy_exif", false)) {
                            // With copy_exif on, ExifCopier.allTags goes in the fourth argument
                            // and the fifth is null; the kept-set branches pass them the other way
                            // round.
                            ExifCopier.copy(applicationContext, editorFragment.editor.exifSource, new File((String) this.result), ExifCopier.allTags, null);
                        } else if (editorFragment.editor.keepsPrimaryTags() && editorFragment.editor.keepsSecondaryTags()) {
                            // Both kept sets are merged into one list so a single copy call covers
                            // them.
                            LinkedList linkedList = new LinkedList();
                            linkedList.addAll(ExifCopier.primaryTags);
                            linkedList.addAll(ExifCopier.secondaryTags);
                            ExifCopier.copy(applicationContext, editorFragment.editor.exifSource, new File((String) this.result), null, linkedList);
                        } else if (editorFragment.editor.keepsPrimaryTags()) {
                            ExifCopier.copy(applicationContext, editorFragment.editor.exifSource, new File((String) this.result), null, ExifCopier.primaryTags);
                        } else if (editorFragment.editor.keepsSecondaryTags()) {
                            ExifCopier.copy(applicationContext, editorFragment.editor.exifSource, new File((String) this.result), null, ExifCopier.secondaryTags);
                        }
                    }
                }
            } catch (Exception unused) {
            }
            // Exceptions from saving or copying are swallowed, and the outcome reaches
            // onPostExecute only through result. A failure before the save assigns a path leaves
            // the empty string, while a failure during the EXIF copy leaves the saved path and so
            // still counts as success.
            return null;
        }
        // Kind 1 uses the same format rule but saves to the cache and copies no EXIF data.
        if (kind == 1) {
            EditorFragment editorFragment2 = (EditorFragment) this.owner;
            try {
                int quality2 = editorFragment2.editor.getQuality();
                EditorState editorState4 = editorFragment2.editor;
                ILvImage iLvImage2 = editorState4.image;
                int format2 = editorState4.getFormat();
                boolean lossless2 = true;
                if (1 != format2) {
                    EditorState editorState5 = editorFragment2.editor;
                    if (!editorState5.losslessSource || editorState5.getFormat() != 0) {
                        lossless2 = false;
                    }
                }
                this.result = EditorBaseFragment.saveToCache(editorFragment2.editor.activity, iLvImage2, lossless2, quality2);
            } catch (Exception unused2) {
            }
            return null;
        }
        // Kind 2 saves to the cache like kind 1, then copies EXIF under the same conditions and
        // preference rules as kind 0.
        if (kind == 2) {
            EditorFragment editorFragment3 = (EditorFragment) this.owner;
            try {
                int quality3 = editorFragment3.editor.getQuality();
                int format3 = editorFragment3.editor.getFormat();
                boolean lossless3 = true;
                if (1 != format3) {
                    EditorState editorState6 = editorFragment3.editor;
                    if (!editorState6.losslessSource || editorState6.getFormat() != 0) {
                        lossless3 = false;
                    }
                }
                EditorState editorState7 = editorFragment3.editor;
                ILvImage iLvImage3 = editorState7.image;
                this.result = EditorBaseFragment.saveToCache(editorState7.activity, iLvImage3, lossless3, quality3);
                String path = (String) this.result;
                EditorState editorState8 = editorFragment3.editor;
                // The guards match the save branch: a lossy source, a returned path, EXIF source
                // data and an existing file.
                if (!editorState8.losslessSource && path != null && editorState8.exifSource != null && new File((String) this.result).exists()) {
                    Context applicationContext2 = editorFragment3.editor.activity.getApplicationContext();
                    if (PreferenceManager.getDefaultSharedPreferences(editorFragment3.editor.activity.getApplicationContext()).getBoolean("copy_exif", false)) {
                        ExifCopier.copy(applicationContext2, editorFragment3.editor.exifSource, new File((String) this.result), ExifCopier.allTags, null);
                    } else if (editorFragment3.editor.keepsPrimaryTags() && editorFragment3.editor.keepsSecondaryTags()) {
                        LinkedList linkedList2 = new LinkedList();
                        linkedList2.addAll(ExifCopier.primaryTags);
                        linkedList2.addAll(ExifCopier.secondaryTags);
                        ExifCopier.copy(applicationContext2, editorFragment3.editor.exifSource, new File((String) this.result), null, linkedList2);
                    } else if (editorFragment3.editor.keepsPrimaryTags()) {
                        ExifCopier.copy(applicationContext2, editorFragment3.editor.exifSource, new File((String) this.result), null, ExifCopier.primaryTags);
                    } else if (editorFragment3.editor.keepsSecondaryTags()) {
                        ExifCopier.copy(applicationContext2, editorFragment3.editor.exifSource, new File((String) this.result), null, ExifCopier.secondaryTags);
                    }
                }
            } catch (Exception unused3) {
            }
            return null;
        }
        // Kind 3 runs the stored operation here. For an EditorCallable, a rotation yields a new
        // image while flips change the image in place and yield null. A thrown exception also
        // yields null.
        ILvImage iLvImage4 = null;
        try {
            iLvImage4 = (ILvImage) ((BackgroundTask) this.result).call();
        } catch (Exception unused4) {
        }
        return iLvImage4;
    }

    @Override
    public final void onPostExecute(Object obj) {
        // Kind 0 does nothing once the fragment is detached (editor null). With no activity, it
        // skips the toast and dialog but still lowers pendingTasks.
        if (kind == 0) {
            EditorFragment editorFragment = (EditorFragment) this.owner;
            EditorState editorState = editorFragment.editor;
            if (editorState != null) {
                if (editorState.activity != null) {
                    String str2 = (String) this.result;
                    // A null or empty result means the save returned nothing or threw before a
                    // path was stored.
                    if (str2 == null || str2.length() == 0) {
                        Toast.makeText(editorFragment.editor.activity.getApplicationContext(), R.string.image_save_failed, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(editorFragment.editor.activity.getApplicationContext(), R.string.image_saved_successfully, Toast.LENGTH_LONG).show();
                    }
                    Dialog dialog4 = editorFragment.editor.progressDialog;
                    // Kind 0 always opened a dialog in onPreExecute, so it is dismissed here and
                    // the reference cleared.
                    if (dialog4 != null && dialog4.getWindow() != null) {
                        EditorBaseFragment.dismissSafely(editorFragment.editor.progressDialog);
                        editorFragment.editor.progressDialog = null;
                    }
                }
                editorFragment.editor.pendingTasks--;
                return;
            }
            return;
        }
        // Kind 1 hands the cached file back to the calling activity and finishes the editor.
        if (kind == 1) {
            EditorFragment editorFragment2 = (EditorFragment) this.owner;
            EditorState editorState2 = editorFragment2.editor;
            if (editorState2 != null) {
                if (editorState2.activity != null) {
                    String str3 = (String) this.result;
                    if (str3 == null || str3.length() == 0) {
                        Toast.makeText(editorFragment2.editor.activity.getApplicationContext(), R.string.image_save_failed, Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            Intent intent2 = new Intent();
                            intent2.putExtra("path", (String) this.result);
                            System.out.println("path1  " + ((String) this.result));
                            editorFragment2.editor.delay(800L);
                            // The caller receives the saved file path in the "path" extra.
                            editorFragment2.editor.activity.setResult(Activity.RESULT_OK, intent2);
                            // finish closes the editor so the caller receives the result just set.
                            editorFragment2.editor.activity.finish();
                        } catch (Exception unused) {
                            // Any exception while building or delivering the result shows the
                            // share-failure message.
                            Toast.makeText(editorFragment2.editor.activity.getApplicationContext(), R.string.image_share_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                // Unlike kind 0, the count and dialog are handled here even when the activity is
                // gone.
                EditorState editorState3 = editorFragment2.editor;
                editorState3.pendingTasks--;
                Dialog dialog5 = editorState3.progressDialog;
                if (dialog5 != null && dialog5.getWindow() != null) {
                    EditorBaseFragment.dismissSafely(editorFragment2.editor.progressDialog);
                    editorFragment2.editor.progressDialog = null;
                }
                return;
            }
            return;
        }
        // Any kind other than 0, 1 and 2 is handled as kind 3 and receives the image returned by
        // doInBackground.
        if (kind != 2) {
            ILvImage iLvImage3 = (ILvImage) obj;
            EditorState editorState4 = (EditorState) this.owner;
            // A null result, from an in-place flip or a failed operation, keeps the current image.
            if (iLvImage3 != null) {
                // The old image is captured before replaceImage and released after it, so it is
                // freed only once the new one is in place.
                ILvImage iLvImage4 = editorState4.image;
                editorState4.replaceImage(iLvImage3);
                iLvImage4.release(null);
            }
            if (editorState4.activity != null) {
                // The preview is refreshed even when no new image came back, which covers edits
                // made in place.
                editorState4.refreshPreview();
            }
            editorState4.pendingTasks--;
            Dialog dialog6 = editorState4.progressDialog;
            if (dialog6 != null && dialog6.getWindow() != null) {
                EditorBaseFragment.dismissSafely(editorState4.progressDialog);
                editorState4.progressDialog = null;
            }
            return;
        }
        EditorFragment editorFragment3 = (EditorFragment) this.owner;
        EditorState editorState5 = editorFragment3.editor;
        if (editorState5 != null) {
            if (editorState5.activity != null) {
                String str4 = (String) this.result;
                if (str4 == null || str4.length() == 0) {
                    Toast.makeText(editorFragment3.editor.activity.getApplicationContext(), R.string.image_save_failed, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        Uri uri;
                        try {
                            uri = FileUris.getUri(editorFragment3.editor.activity, new File((String) this.result));
                        } catch (Exception unused2) {
                            uri = Uri.parse("file://" + ((String) this.result));
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // NEW_TASK starts the chooser as a new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The receiving app may read the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        editorFragment3.editor.delay(800L);
                        // The chooser lets the user pick the receiving app; if starting it throws,
                        // the catch shows the share-failure toast.
                        editorFragment3.editor.activity.startActivity(Intent.createChooser(intent, "Share Image"));
                    } catch (Exception unused3) {
                        Toast.makeText(editorFragment3.editor.activity.getApplicationContext(), R.string.image_share_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }
            // As in kind 1, the count and dialog are handled whenever the editor is still
            // attached.
            EditorState editorState6 = editorFragment3.editor;
            editorState6.pendingTasks--;
            Dialog dialog7 = editorState6.progressDialog;
            if (dialog7 != null && dialog7.getWindow() != null) {
                EditorBaseFragment.dismissSafely(editorFragment3.editor.progressDialog);
                editorFragment3.editor.progressDialog = null;
            }
        }
    }
}
