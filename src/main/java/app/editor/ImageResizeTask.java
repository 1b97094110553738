/*
 * Runs as a background task: reads the editor's current image, works out the target size, scales
 * in one step or after a power-of-two shrink, applies the chosen sharpening and returns the new
 * image as the task result.
 */
package app.editor;

import com.pelnolin.imagelib.java.ILvImage;

import sizing.SizeDialogHolder;
import tasks.BackgroundTask;

/**
 * Resizes the editor's current image on a background task and sharpens it by the sharpening level
 * 0 to 3.
 */
public final class ImageResizeTask extends BackgroundTask {
    public final int height;
    public final SizeDialogHolder sizeDialog;
    public final int width;
    public final int sharpening;

    public ImageResizeTask(SizeDialogHolder sizeDialog, int width, int height, int sharpening) {
        this.sizeDialog = sizeDialog;
        this.width = width;
        this.height = height;
        this.sharpening = sharpening;
    }

    @Override
    public final Object call() {
        ILvImage src;
        int width;
        int height;
        EditorState editorState = (EditorState) this.sizeDialog.editor;
        ILvImage src2 = editorState.image;
        width = this.width;
        height = this.height;
        // Only a size was given: fit the longer side to it and keep the aspect ratio
        if (-1 == width && height > 0) {
            int srcWidth = src2.width();
            int srcHeight = src2.height();
            // Example with size 1024: a 3000×4000 source gives width round(1024 / 4000 * 3000) =
            // 768, so 768×1024. A 4000×3000 source takes the else branch and gives 1024×768.
            if (srcWidth < srcHeight) {
                width = (int) Math.round((double) height / srcHeight * srcWidth);
            } else {
                int newHeight = (int) Math.round((double) height / srcWidth * srcHeight);
                width = height;
                height = newHeight;
            }
        }
        // Mode 1 is passed only when the source is smaller than the target in both dimensions;
        // otherwise mode 0 is passed.
        int scaleMode = (src2.width() < width && src2.height() < height) ? 1 : 0;
        // One scale step is enough when either source side is less than twice its target side.
        if (src2.width() < width * 2 || src2.height() < height * 2) {
            src = src2.scaleTimed(width, height, scaleMode);
        } else {
            // Halve the source first while it is still more than twice the target size
            int k = 2;
            while (src2.width() / k > width * 2) {
                k *= 2;
            }
            int i = 2;
            while (src2.height() / i > height * 2) {
                i *= 2;
            }
            // k and i double until the source divided by them is at most twice the target. Taking
            // the smaller keeps both shrunk sides at least the target. Example: 8000×6000 to
            // 1024×768 gives k = i = 4 and a 2000×1500 intermediate.
            i = Math.min(k, i);
            ILvImage tmp = src2.scaleDown(src2.width() / i, src2.height() / i, null);
            src = tmp.scaleTimed(width, height, scaleMode);
            // Only the intermediate image is released; the editor's image is left alone.
            tmp.release(null);
        }
        // Levels 1 to 3 sharpen with rising strength 40, 70 and 140, and any value outside 0 to 3
        // uses 1.
        switch (this.sharpening) {
            case 0:
                break;
            case 1:
                src.sharpen(4, 40);
                break;
            case 2:
                src.sharpen(4, 70);
                break;
            case 3:
                src.sharpen(4, 140);
                break;
            default:
                src.sharpen(4, 1);
                break;
        }
        return src;
    }
}
