/*
 * Resizes the crop box of a CropImageView by pinch: onScaleBegin sets status 2, and each onScale
 * then scales the box's width and height around its center, keeps fixed ratios when the box would
 * fill the image, and clamps the edges to the image. In X:Y mode the box is left unchanged.
 */
package crop;

import android.view.ScaleGestureDetector;

import com.pelnolin.photoresizerhd.editor.crop.CropImageView;

import actions.DelayedAction;

public final class CropScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    public final CropImageView view;
    public CropScaleListener(CropImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        final CropImageView editor = view;
        // status 2 is set when the scale gesture begins
        if (editor.inEditMode && editor.statusCode == 2) {
            double scaleFactor = scaleGestureDetector.getScaleFactor();
            double newCropHeight = (editor.cropBottom - editor.cropTop) * scaleFactor;
            double newCropWidth = (editor.cropRight - editor.cropLeft) * scaleFactor;
            AspectRatio ratio = editor.mode;
            // type 5 is the X:Y mode, type 0 the free mode
            if (5 != ratio.type) {
                if (0 != ratio.type) {

                    final double ratioDouble = (editor.modeReversed) ? (1 / CropImageView.getAspectRatio(ratio)) : CropImageView.getAspectRatio(ratio);

                    // When the scaled box would reach the full width, width is pinned to 1 and
                    // height follows from the ratio and image shape; for example ratioDouble 1.5
                    // on a 1200×800 image gives height (1/1.5)×1200/800 = 1.0. The next check does
                    // the same with height pinned.
                    if (newCropWidth >= 1 && newCropWidth >= newCropHeight) {
                        newCropWidth = 1;
                        newCropHeight = (float)(1 / ratioDouble) * editor.imageWidth / editor.imageHeight;
                    }
                    if (newCropHeight >= 1 && newCropWidth <= newCropHeight) {
                        newCropHeight = 1;
                        newCropWidth = (float)ratioDouble * editor.imageHeight / editor.imageWidth;
                    }
                }

                // Recenters: the new top is the old center minus half the new height, and likewise
                // for left; each edge is then clamped to 0..1 on its own.
                editor.cropTop = (editor.cropBottom - editor.cropTop) / 2 + editor.cropTop - newCropHeight / 2;
                editor.cropBottom = editor.cropTop + newCropHeight;
                editor.cropLeft = (editor.cropRight - editor.cropLeft) / 2 + editor.cropLeft - newCropWidth / 2;
                editor.cropRight = editor.cropLeft + newCropWidth;
                editor.cropTop = Math.max(0, Math.min(1, editor.cropTop));
                editor.cropBottom = Math.max(0, Math.min(1, editor.cropBottom));
                editor.cropRight = Math.max(0, Math.min(1, editor.cropRight));
                editor.cropLeft = Math.max(0, Math.min(1, editor.cropLeft));
                editor.invalidate();
                // The listener is cast to a DelayedAction whose target is a CropPanel, so the size
                // label follows the pinch as it happens.
                ChangeListener listener = editor.onChangeListener;
                if (null != listener) {
                    ((CropPanel) ((DelayedAction) listener).target).updateSizeText();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        view.statusCode = 2;
        return true;
    }
}
