/*
 * Turns single-finger touches on a CropImageView into crop edits: onDown works out which edges, or
 * the whole box, the touch grabbed and saves the crop and touch point, and onScroll rebuilds the
 * box from that saved state plus the total finger movement. Both act only in edit mode with status
 * 1, and a single tap up clears the grab.
 */
package crop;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.pelnolin.photoresizerhd.editor.crop.CropImageView;

public final class CropTouchListener extends GestureDetector.SimpleOnGestureListener {

    public final CropImageView view;

    public CropTouchListener(CropImageView view) {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        final CropImageView editor = view;
        final Point coords = editor.scratchPoint;

        if (!editor.inEditMode || editor.statusCode != 1) return false;

        final int[] imageOffset = CropImageView.getImageOffset(editor);
        // Touch coordinates are shifted into image space; the offset array holds the vertical
        // offset at index 0 and the horizontal one at index 1.
        final int eventX = (int)event.getX() - imageOffset[1];
        final int eventY = (int)event.getY() - imageOffset[0];
        int calcCropType = 0;
        final int top = editor.toViewPixels(editor.cropTop, false);
        final int bottom = editor.toViewPixels(editor.cropBottom, false);
        final int left = editor.toViewPixels(editor.cropLeft, true);
        final int right = editor.toViewPixels(editor.cropRight, true);
        // flags of the touched edges: 1 top, 2 bottom, 4 left, 8 right; 16 moves the whole area
        if (eventY - 20 < top && eventY + 40 > top && left - 40 < eventX && right + 40 > eventX) calcCropType = 1;
        // Each edge zone reaches 40 px outside the box and 20 px inside; for example with top 100,
        // left 50 and right 300, a touch at (60, 90) hits both top and left, giving 1|4 = 5.
        if (eventY - 40 < bottom && eventY + 20 > bottom && left - 40 < eventX && right + 40 > eventX) calcCropType |= 2;
        if (eventX - 20 < left && eventX + 40 > left && top - 40 < eventY && bottom + 40 > eventY) calcCropType |= 4;
        if (eventX - 40 < right && eventX + 20 > right && top - 40 < eventY && bottom + 40 > eventY) calcCropType |= 8;
        // The whole box moves only when no edge zone was hit and the touch is strictly inside it.
        if (calcCropType == 0 && eventX > left && eventX < right && eventY > top && eventY < bottom) calcCropType |= 16;
        editor.dragEdges = calcCropType;
        if (calcCropType != 0) {
            // The raw, unshifted touch point is stored, matching onScroll, which also measures
            // movement in raw coordinates.
            coords.x = (int)event.getX();
            coords.y = (int)event.getY();
            editor.savedCropTop = editor.cropTop;
            editor.savedCropBottom = editor.cropBottom;
            editor.savedCropLeft = editor.cropLeft;
            editor.savedCropRight = editor.cropRight;
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        final Point coords = view.scratchPoint;

        if (!view.inEditMode || view.statusCode != 1) return false;

        int cropType = view.dragEdges;
        if (cropType != 0) {
            // Each step starts from the saved box and applies the total offset since onDown rather
            // than the per-step distances, so the result depends only on where the finger is now,
            // not on how many scroll events arrived.
            view.cropTop = view.savedCropTop;
            view.cropBottom = view.savedCropBottom;
            view.cropLeft = view.savedCropLeft;
            view.cropRight = view.savedCropRight;
            int x = (int)(motionEvent2.getX() - coords.x);
            int y = (int)(motionEvent2.getY() - coords.y);
            view.adjustCropBounds(cropType, x, y);
            view.invalidate();
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {}

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        view.dragEdges = 0;
        return true;
    }
}
