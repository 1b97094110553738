package actions;

import android.content.ContentResolver;
import android.widget.Spinner;
import android.widget.Toast;

import files.ImageSource;

import app.editor.DialogClickHandler;
import app.editor.EditorState;
import app.editor.ImageResizeTask;
import app.multifile.ui.ResizeJob;

import com.pelnolin.photoresizerhd.R;

import crop.ChangeListener;
import data.DecodeResult;
import sizing.SizeDialogHolder;

import java.util.LinkedList;

/**
 * An action kept for later, chosen by id: 22 loads a source into the editor (target the
 * EditorState), 23 resizes the editor image to a custom size (target the size dialog's
 * DialogClickHandler), 26 stands for the crop panel (target) as a crop change listener, 17 keeps
 * released native images for reuse in handles, 29 is the zoom host of a crop view (target).
 */
public final class DelayedAction implements ChangeListener {
    public final int id;
    public Object target;
    public Object handles;

    public DelayedAction(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    public DelayedAction(int id, boolean unused) {
        this.id = id;
    }

    /**
     * A pooled native image whose memory the next native operation may reuse, or 0.
     */
    public final long workspace() {
        LinkedList pool = (LinkedList) handles;
        if (pool == null || pool.isEmpty()) {
            return 0;
        }
        return (Long) pool.removeFirst();
    }

    public final void run(Object value) {
        switch (id) {
            case 22: {
                // value is the source info that ImageSource.resolve worked out
                EditorState state = (EditorState) target;
                ImageSource info = (ImageSource) value;
                ContentResolver resolver = state.activity.getContentResolver();
                DecodeResult decoded = ResizeJob.decodeImage(resolver, info, 0, true, this);
                if (decoded.image == null) {
                    Toast.makeText(state.activity, R.string.failed_to_load, Toast.LENGTH_LONG).show();
                    return;
                }
                if (state.image != null) {
                    state.image.release(null);
                }
                String name = info.name;
                state.source = info;
                state.exifSource = (exif.ExifData) decoded.exif;
                state.losslessSource = name != null && name.toLowerCase().endsWith(".png");
                state.modified = false;
                state.replaceImage((com.pelnolin.imagelib.java.ILvImage) decoded.image);
                state.refreshPreview();
                return;
            }
            case 23: {
                // value holds the width and height entered in the custom size dialog
                int[] size = (int[]) value;
                SizeDialogHolder holder = (SizeDialogHolder) ((DialogClickHandler) target).target;
                int sharpen = 0;
                if (holder.dialog != null) {
                    Spinner spinner = holder.dialog.findViewById(R.id.spinner1);
                    if (spinner != null) {
                        sharpen = spinner.getSelectedItemPosition();
                    }
                }
                ((EditorState) holder.editor).runTask(new ImageResizeTask(holder, size[0], size[1], sharpen));
                return;
            }
            default:
        }
    }
}
