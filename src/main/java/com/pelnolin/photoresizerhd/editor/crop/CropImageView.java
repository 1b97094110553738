/*
 * Shows a bitmap through an image matrix that this view controls, and keeps a crop box as
 * fractions of the image that the user changes in edit mode. adjustCropBounds takes edge flags and
 * pixel deltas, clamps the edges, applies the chosen aspect ratio, stores the result as fractions,
 * pans the matrix so the box stays visible, and tells the CropPanel to refresh its size text.
 * onDraw paints the frame, a thirds grid and shading from those fractions, and animateToCrop zooms
 * toward the crop box. computeCropRect turns the fractions into a pixel Rect for a full-size
 * image, fitted to the aspect mode. Every fraction-to-pixel conversion reads the current matrix
 * scale, so the matrix must be fitted before the crop is adjusted.
 */
package com.pelnolin.photoresizerhd.editor.crop;

import actions.DelayedAction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.pelnolin.imagelib.java.ILvImage;

import widget.ImageViewBase;
import widget.TouchHandler;

import crop.AspectRatio;
import crop.ChangeListener;
import crop.CropPanel;
import crop.CropScaleListener;
import crop.CropTouchListener;

import animation.ZoomAnimation;

/**
 * Crop fractions run from 0 at the image's left or top to 1 at its right or bottom. View-pixel
 * values derived from them are measured from the image's top-left corner, not the view's, until
 * getImageOffset is added.
 */
public class CropImageView extends ImageViewBase {
    /**
     * Pixel size of the current bitmap, set in setImageBitmap. Together with the matrix scale it
     * gives the displayed image size used by normalizeCoordinate and toViewPixels.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Aspect mode. Type 0 leaves the box free and 1 keeps it square. Types 2 to 4 fix 3:2, 4:3 and
     * 16:9. Type 5 fixes width and height as fractions taken from ratioWidth and ratioHeight, and
     * type 6 uses ratioWidth:ratioHeight.
     */
    public AspectRatio mode = new AspectRatio(0, 1.0D, 1.0D);
    /**
     * When true, ratio modes turn portrait: adjustCropBounds inverts the ratio, and
     * computeCropRect derives height from width for types 2 to 4.
     */
    public boolean modeReversed = false;
    /**
     * Edit mode turns on the 22-pixel margin, the overlay, touch handling and zoom up to 3x;
     * outside it the image is never scaled above 1.
     */
    public boolean inEditMode = false;
    public int statusCode = 0;
    /**
     * Current crop edges as fractions; the defaults leave a 10 percent border on each side.
     */
    public double cropTop = 0.1F;
    public double cropBottom = 0.9F;
    public double cropLeft = 0.1F;
    public double cropRight = 0.9F;
    public double savedCropTop = 0.1F;
    public double savedCropBottom = 0.9F;
    public double savedCropLeft = 0.1F;
    public double savedCropRight = 0.9F;
    public final Point scratchPoint = new Point();
    public final GestureDetector gestureDetector;
    public final ScaleGestureDetector scaleDetector;
    /**
     * Holds this view as its target. animateToCrop reads the current matrix through it and passes
     * it to ZoomAnimation.
     */
    public final DelayedAction cropHost;
    public View.OnTouchListener customOnTouchListener = null;

    public ChangeListener onChangeListener = null;

    public CropImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
        this.cropHost = new DelayedAction(29, false);
        this.cropHost.target = this;
        this.customOnTouchListener = null;
        this.onChangeListener = null;
        this.dragEdges = 0;

        this.overlayPaint = null;
        super.setClickable(true);
        // gestureDetector is the one fed from onTouchEvent.
        this.gestureDetector = new GestureDetector(context, new CropTouchListener(this));
        this.scaleDetector = new ScaleGestureDetector(context, new CropScaleListener(this));

        // The starting matrix only shifts by one pixel; setImageBitmap replaces its scale and
        // offset through fitImageToView.
        Matrix identity = new Matrix();
        identity.setTranslate(1.0F, 1.0F);
        setImageMatrix(identity);

        // The MATRIX scale type makes ImageView draw with the image matrix, which the methods here
        // read and write.
        setScaleType(ImageView.ScaleType.MATRIX);
        // An OnTouchListener runs before onTouchEvent; if it returns true, onTouchEvent is skipped
        // for that event.
        setOnTouchListener(new TouchHandler(1, this));
    }

    /** Returns the image translation as {y, x}. */
    public static int[] getImageOffset(ImageView imgView)
    {
        // The order is {y, x}, so callers read [1] for x and [0] for y.
        int[] offset = new int[2];
        float[] values = new float[9];
        imgView.getImageMatrix().getValues(values);
        offset[0] = Math.round(values[Matrix.MTRANS_Y]);
        offset[1] = Math.round(values[Matrix.MTRANS_X]);
        return offset;
    }

    /**
     * Width-to-height ratio per mode; types 0, 1 and 5, and any unknown type, fall through to 1.0.
     */
    public static double getAspectRatio(AspectRatio ratio)
    {
        double ratioValue = 1.0D;
        switch (ratio.type) {
            case 6:
                ratioValue = ratio.ratioWidth / ratio.ratioHeight;
                break;
            case 2:
                ratioValue = 1.5D;
                break;
            case 3:
                ratioValue = 1.3333333333333333D;
                break;
            case 4:
                ratioValue = 1.7777777777777777D;
        }

        return ratioValue;
    }

    /**
     * Area inside the margin on both sides; a 1080-pixel-wide view in edit mode gives 1080 - 44 =
     * 1036.
     */
    private int getViewHeight()
    {
        return getHeight() - 2 * getViewMargin();
    }

    private int getViewWidth()
    {
        return getWidth() - 2 * getViewMargin();
    }

    /**
     * Converts a pixel distance, measured from the image's top-left in view space, into a fraction
     * of the displayed image clamped to 0..1; flag true uses the x scale and the width. With scale
     * 0.5 and a width of 2000, 250 becomes 250 / 1000 = 0.25.
     */
    public final double normalizeCoordinate(int coordinate, boolean flag)
    {
        float[] values = new float[9];
        getImageMatrix().getValues(values);

        return flag ? Math.max(0.0D, Math.min(1.0D, (double) coordinate / (values[Matrix.MSCALE_X] * this.imageWidth))) : Math.max(0.0D, Math.min(1.0D, (double) coordinate / (values[Matrix.MSCALE_Y] * this.imageHeight)));
    }

    public int dragEdges;
    public Paint overlayPaint;

    /**
     * Inverse of normalizeCoordinate. It rounds the displayed extent to whole pixels first and
     * then scales by the fraction, so 0.1 of a 1000-pixel extent gives 100. No view offset is
     * added.
     */
    public final int toViewPixels(double coordinate, boolean flag)
    {
        float[] values = new float[9];
        getImageMatrix().getValues(values);

        return (int)(flag ? Math.round((float) Math.round(values[Matrix.MSCALE_X] * this.imageWidth) * coordinate) : Math.round((float) Math.round(values[Matrix.MSCALE_Y] * this.imageHeight) * coordinate));
    }

    /**
     * Maps the crop fractions onto the given image, which may be larger than the displayed bitmap,
     * and returns a Rect in that image's pixels. resultRight and resultBottom hold width and
     * height until the final Rect is built.
     */
    public final Rect computeCropRect(ILvImage image)
    {
        int imageHeight = image.height();
        int imageWidth = image.width();

        double left = getCropLeft();
        double right = getCropRight();
        double top = getCropTop();
        double bottom = getCropBottom();
        int resultLeft = (int)Math.round(left * imageWidth);
        int resultTop = (int)Math.round(top * imageHeight);
        int resultRight = (int)Math.round((right - left) * imageWidth);
        int resultBottom = (int)Math.round((bottom - top) * imageHeight);
        // Only type 6 reads param.
        double param = this.mode.ratioHeight;
        switch (this.mode.type) {
            // Square mode first tries width = height, shifting left back so the square fits. If
            // that still fails, it tries moving top instead, then sets both sides to the smaller
            // one. With width 800 and height 640 at left 100, 100 + 640 fits, so width becomes
            // 640.
            case 1:
                if (resultRight != resultBottom) {
                    if (resultLeft + resultBottom > imageWidth) {
                        resultLeft -= resultLeft + resultBottom - imageWidth;
                    }
                    if (resultLeft < 0) {
                        resultLeft = 0;
                    }

                    if (resultLeft + resultBottom > imageWidth) {
                        resultRight = imageWidth;
                    }
                    else
                        resultRight = resultBottom;

                    if (resultRight != resultBottom) {
                        if (resultTop + resultBottom > imageHeight) {
                            resultTop -= resultTop + resultBottom - imageHeight;
                        }
                        if (resultTop < 0) {
                            resultTop = 0;
                        }

                        if (resultTop + resultBottom > imageHeight) {
                            resultBottom = imageHeight;
                        }
                    }

                    if (resultRight > resultBottom)
                        resultRight = resultBottom;
                    else
                        resultBottom = resultRight;
                }
                break;
            // Types 2 to 4 derive one side from the other: normally width follows height
            // (landscape), and when reversed, height follows width (portrait).
            case 2:
                if (this.modeReversed)
                    resultBottom = (int)Math.round(3.0D * resultRight / 2.0D);
                else
                    resultRight = (int)Math.round(3.0D * resultBottom / 2.0D);
                break;
            case 3:
                if (this.modeReversed)
                    resultBottom = (int)Math.round(4.0D * resultRight / 3.0D);
                else
                    resultRight = (int)Math.round(4.0D * resultBottom / 3.0D);
                break;
            case 4:
                if (this.modeReversed)
                    resultBottom = (int)Math.round(16.0D * resultRight / 9.0D);
                else
                    resultRight = (int)Math.round(16.0D * resultBottom / 9.0D);
                break;
            // Fixed-size mode ignores the dragged extent and takes width and height as fractions
            // of the image.
            case 5:
                resultRight = (int)Math.round(imageWidth * this.mode.ratioWidth);
                resultBottom = (int)Math.round(imageHeight * this.mode.ratioHeight);
                break;
            // Custom ratio keeps the width and derives the height; modeReversed is not read here.
            case 6:
                resultBottom = (int)Math.round(resultRight * param / this.mode.ratioWidth);
        }

        // In every mode the box is slid up or left to fit, pinned at 0, and only then shortened to
        // the image size. On a 1000x800 image with fractions 0.1 to 0.9, type 2 gives height 640
        // and width 960, and left moves from 100 to 40, so the result is Rect(40, 80, 1000, 720).
        if (resultTop + resultBottom > imageHeight)
            resultTop -= resultTop + resultBottom - imageHeight;
        if (resultTop < 0) {
            resultTop = 0;
        }
        if (resultTop + resultBottom > imageHeight) {
            resultBottom = imageHeight;
        }

        if (resultLeft + resultRight > imageWidth)
            resultLeft -= resultLeft + resultRight - imageWidth;
        if (resultLeft < 0) {
            resultLeft = 0;
        }
        if (resultLeft + resultRight > imageWidth) {
            resultRight = imageWidth;
        }

        return new Rect(resultLeft, resultTop, resultLeft + resultRight, resultTop + resultBottom);
    }

    public double getCropBottom()
    {
        return this.cropBottom;
    }

    public double getCropLeft() {
        return this.cropLeft;
    }

    public double getCropRight() {
        return this.cropRight;
    }

    public double getCropTop() {
        return this.cropTop;
    }

    /**
     * Displayed height in view pixels: the y scale times the bitmap height.
     */
    public int getImageViewHeight()
    {
        float[] values = new float[9];
        getImageMatrix().getValues(values);

        return Math.round(imageHeight * values[Matrix.MSCALE_Y]);
    }

    public int getImageViewWidth() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);

        return Math.round(imageWidth * values[Matrix.MSCALE_X]);
    }

    public AspectRatio getMode() {
        return this.mode;
    }

    /**
     * 22 pixels of padding on each side in edit mode and none otherwise; getViewWidth,
     * getViewHeight and every offset clamp depend on it.
     */
    public final int getViewMargin()
    {
        return this.inEditMode ? 22 : 0;
    }

    /**
     * Moves or resizes the crop area by the given pixel deltas.
     * Flags: 0x1 top edge, 0x2 bottom edge, 0x4 left edge, 0x8 right edge, 0x10 whole area.
     */
    public final void adjustCropBounds(int flags, int deltaX, int deltaY)
    {
        // All work is done in view pixels from the image's top-left, rebuilt from the stored
        // fractions with the current scale.
        int top = toViewPixels(this.cropTop, false);
        int left = toViewPixels(this.cropLeft, true);
        int fullHeight = toViewPixels(1.0D, false);
        int fullWidth = toViewPixels(1.0D, true);

        // Fixed-size mode resets the far edges from the near edges before anything moves, so the
        // box keeps its set size.
        if (5 == this.mode.type){
            this.cropRight = (this.cropLeft + this.mode.ratioWidth);
                this.cropBottom = (this.cropTop + this.mode.ratioHeight);
        }
        int bottom = toViewPixels(this.cropBottom, false);
        int right = toViewPixels(this.cropRight, true);

        // A whole-area move limits each delta so the box stops at the image edge instead of
        // shrinking: with top at 10 and deltaY at -30, deltaY becomes -10.
        if ((flags & 0x10) != 0)
        {
            if (top + deltaY < 0) {
                deltaY = -top;
            }
            if (bottom + deltaY > fullHeight) {
                deltaY = fullHeight - bottom;
            }
            if (left + deltaX < 0) {
                deltaX = -left;
            }
            if (right + deltaX > fullWidth) {
                deltaX = fullWidth - right;
            }

            top += deltaY;
            bottom += deltaY;
            left += deltaX;
            right += deltaX;
        }
        else if (5 != this.mode.type){

            // opposite edges are kept at least 40 px apart
            if ((flags & 0x1) != 0) {
                if (top + deltaY < 0) {
                    deltaY = -top;
                }
                // The 40-pixel limit applies only when the opposite edge is not moving too. When
                // both flags are set, the edges share one delta and shift together.
                if ((flags & 0x2) == 0) {
                    int maxTop = bottom - 40;
                    if (top + deltaY > maxTop) {
                        deltaY = maxTop - top;
                    }
                }
            }

            if ((flags & 0x2) != 0) {
                if (bottom + deltaY > fullHeight) {
                    deltaY = fullHeight - bottom;
                }
                // This deltaY makes bottom land exactly at top + 40.
                if (((flags & 0x1) == 0) && (bottom + deltaY < top + 40)) {
                    deltaY = -(bottom - 40 - top);
                }
            }

            if ((flags & 0x4) != 0) {
                if (left + deltaX < 0)
                    deltaX = -left;
                if ((flags & 0x8) == 0)
                {
                    int maxLeft = right - 40;
                    if (left + deltaX > maxLeft) {
                        deltaX = maxLeft - left;
                    }
                }
            }

            if ((flags & 0x8) != 0) {
                if (right + deltaX > fullWidth) {
                    deltaX = fullWidth - right;
                }
                if (((flags & 0x4) == 0) && (right + deltaX < left + 40)) {
                    deltaX = -(right - 40 - left);
                }
            }

            // Deltas are applied only after all clamps, so a shared delta that one edge clamped
            // also holds back the other.
            if ((flags & 0x1) != 0) {
                top += deltaY;
            }
            if ((flags & 0x2) != 0) {
                bottom += deltaY;
            }
            if ((flags & 0x4) != 0) {
                left += deltaX;
            }
            if ((flags & 0x8) != 0) {
                right += deltaX;
            }
        }

        // Enforce the selected aspect ratio
        if (this.mode.type != 0) {
            // Type 1 gets 1.0 here, which keeps the box square; reversing inverts the ratio, so
            // 3:2 becomes 2:3.
            double ratio = getAspectRatio(this.mode);

            if (this.modeReversed) {
                ratio = 1.0D / ratio;
            }

            if (5 != this.mode.type) {
                // With no top or bottom edge dragged (side drags and whole moves), height follows
                // width; otherwise width follows height, and then the other side is refitted once.
                // Each side is capped by the full image and by the room before the far edge, and
                // the near edge is moved back by the final size. With ratio 1.5, a 1000x800 image,
                // left 100, right 900 and top 80, a left-edge drag gives height 533 and bottom
                // 613, and width stays 800.
                if (((flags & 0x1) == 0) && ((flags & 0x2) == 0)) {
                    int height = Math.min((int) Math.round((right - left) / ratio), fullHeight);
                    bottom = Math.min(Math.min(top + height, top + (int) Math.round(fullWidth / ratio)), fullHeight);
                    top = bottom - height;
                    int width = Math.min((int) Math.round((bottom - top) * ratio), fullWidth);
                    right = Math.min(Math.min(left + width, left + (int) Math.round(ratio * fullHeight)), fullWidth);
                    left = right - width;
                } else {
                    int width = Math.min((int) Math.round((bottom - top) * ratio), fullWidth);
                    right = Math.min(Math.min(left + width, left + (int) Math.round(fullHeight * ratio)), fullWidth);
                    left = right - width;
                    int height = Math.min((int) Math.round((right - left) / ratio), fullHeight);
                    bottom = Math.min(Math.min(top + height, top + (int) Math.round(fullWidth / ratio)), fullHeight);
                    top = bottom - height;
                }
            }
        }

        // Bottom and right are stored as start plus normalized extent, so each is rounded through
        // the size rather than through its own position.
        this.cropTop = normalizeCoordinate(top, false);
        this.cropBottom = (this.cropTop + normalizeCoordinate(bottom - top, false));
        this.cropLeft = normalizeCoordinate(left, true);
        this.cropRight = (this.cropLeft + normalizeCoordinate(right - left, true));

        // Panning uses the drawable's intrinsic size and the x scale on both axes.
        Drawable drawable = getDrawable();

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        if ((drawableWidth > 0) && (drawableHeight > 0)) {
            int viewWidth = getViewWidth();
            int viewHeight = getViewHeight();

            if ((viewWidth > 0) && (viewHeight > 0)) {
                float[] values = new float[9];

                Matrix matrix = getImageMatrix();
                matrix.getValues(values);

                float scale = values[Matrix.MSCALE_X];
                int offsetX = (int)values[Matrix.MTRANS_X];
                int offsetY = (int)values[Matrix.MTRANS_Y];

                // Keep the crop area visible inside the view
                if (this.cropLeft * scale * drawableWidth < -offsetX)
                    offsetX = (int)( - this.cropLeft * scale * drawableWidth);
                // If the crop's far edge passes the view's far side, this offset puts it exactly
                // at getWidth(), which is viewWidth plus both margins.
                if (this.cropRight * scale * drawableWidth > 2*getViewMargin() + (-offsetX + viewWidth)) {
                    offsetX = (int)( -this.cropRight * scale * drawableWidth + viewWidth + 2*getViewMargin());
                }

                if (this.cropTop * scale * drawableHeight < -offsetY)
                    offsetY = (int)( - this.cropTop * scale * drawableHeight);
                if (this.cropBottom * scale * drawableHeight > 2*getViewMargin() + (-offsetY + viewHeight)) {
                    offsetY = (int)( -this.cropBottom * scale * drawableHeight + viewHeight + 2*getViewMargin());
                }

                // Keep the offset between the margin and the point where the image's far edge
                // meets the far margin, so no gap opens on either side.
                offsetX = (int) Math.max(Math.min(getViewMargin(), offsetX), getViewMargin() + viewWidth - drawableWidth * scale);
                offsetY = (int) Math.max(Math.min(getViewMargin(), offsetY), getViewMargin() + viewHeight - drawableHeight * scale);

                // An image smaller than the view on an axis is centered on that axis, which
                // overrides the clamps above.
                if (viewWidth > drawableWidth * scale)
                    offsetX = (int)((2 * getViewMargin() + viewWidth - drawableWidth * scale) / 2.0F);
                if (viewHeight > drawableHeight * scale)
                    offsetY = (int)((2 * getViewMargin() + viewHeight - drawableHeight * scale) / 2.0F);

                values[Matrix.MTRANS_X] = offsetX;
                values[Matrix.MTRANS_Y] = offsetY;

                // The same scale is written to both axes, which keeps the zoom uniform.
                values[Matrix.MSCALE_Y] = scale;
                values[Matrix.MSCALE_X] = scale;

                matrix.setValues(values);
            }
        }

        // The listener must be a DelayedAction whose target is a CropPanel; any other listener
        // makes these casts throw ClassCastException.
        if (this.onChangeListener != null)
            ((CropPanel) ((DelayedAction) this.onChangeListener).target).updateSizeText();
    }

    /**
     * Sets the matrix to fit the whole drawable inside the margins, never above 1x outside edit
     * mode, and centers any axis that has spare room. It returns unchanged when the drawable or
     * the view has no size. A 4000x3000 drawable in a 1036x1876 area gets scale min(0.259, 0.625)
     * = 0.259.
     */
    public final void fitImageToView()
    {
        Drawable drawable = getDrawable();

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        if ((drawableWidth <= 0) || (drawableHeight <= 0))
            return;

        int width = getViewWidth();
        int height = getViewHeight();

        if ((width <= 0) || (height <= 0))
            return;

        double newScaleFactor = Math.min((double) width / drawableWidth, (double) height / drawableHeight);

        if (!this.inEditMode) {
            newScaleFactor = Math.min(1.0D, newScaleFactor);
        }

        int offsetLeftCoef = getViewMargin();
        int offsetTopCoef = getViewMargin();

        if (width > drawableWidth * newScaleFactor)
            offsetLeftCoef = (int)Math.round((width - drawableWidth * newScaleFactor) / 2.0D);
        if (height > drawableHeight * newScaleFactor) {
            offsetTopCoef = (int)Math.round((height - drawableHeight * newScaleFactor) / 2.0D);
        }

        float[] matrixValues = new float[9];
        Matrix imageMatrix = getImageMatrix();
        imageMatrix.getValues(matrixValues);
        // Raw indices 5, 2, 4 and 0 are MTRANS_Y, MTRANS_X, MSCALE_Y and MSCALE_X.
        matrixValues[5] = offsetTopCoef;
        matrixValues[2] = offsetLeftCoef;
        matrixValues[4] = matrixValues[0] = (float)newScaleFactor;
        imageMatrix.setValues(matrixValues);
    }

    /**
     * Computes a target zoom and offset that frame the crop box with some of the image around it.
     * It then posts a ZoomAnimation from the current matrix values to those targets.
     */
    public final void animateToCrop()
    {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        int drawableWidth = drawable.getIntrinsicWidth();
        int drawableHeight = drawable.getIntrinsicHeight();

        if ((drawableWidth <= 0) || (drawableHeight <= 0)) {
            return;
        }

        int newWidth = drawableWidth;
        int newHeight = drawableHeight;

        // In edit mode, an axis whose crop covers more than 0.7 of the image is framed as the
        // whole image, and smaller crops are framed by their own size. Outside edit mode the whole
        // image is framed.
        if (this.inEditMode)
        {
            double smallWidth = this.cropRight - this.cropLeft;

            if (smallWidth > 0.7D)
                newWidth = drawableWidth;
            else {
                newWidth = (int) Math.round(drawableWidth * smallWidth);
            }

            double smallHeight = this.cropBottom - this.cropTop;

            if (smallHeight > 0.7D)
                newHeight = drawableHeight;
            else {
                newHeight = (int) Math.round(drawableHeight * smallHeight);
            }
        }
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();

        if ((viewWidth <= 0) || (viewHeight <= 0)) {
            return;
        }

        double viewMinReduction = Math.min((double) viewWidth / drawableWidth, (double) viewHeight / drawableHeight);

        // Framing adds 20 percent of the image size to the crop, never going beyond the whole
        // image. Example: a 4000x3000 drawable with a 0.3 by 0.3 crop in a 1036x1876 area gives
        // 1200 + 800 for width, or 0.518, and 900 + 600 for height, or 1.25, so minReduction is
        // 0.518.
        double smallerImageWidth = newWidth + drawableWidth * 0.2D;
        double smallWidthReduction = viewWidth / Math.min(smallerImageWidth, drawableWidth);

        double newImageHeight = newHeight + drawableHeight * 0.2D;
        double smallHeightReduction = viewHeight / Math.min(newImageHeight, drawableHeight);

        double minReduction = Math.min(smallWidthReduction, smallHeightReduction);

        // The max keeps the zoom from going below the scale that fits the whole image (0.259 in
        // the example), so the example ends at 0.518. The cap is 3 in edit mode and 1 outside it,
        // where both reductions equal the fit-whole scale.
        double scaleFactor = Math.max(viewMinReduction, minReduction);

        if (this.inEditMode)
            scaleFactor = Math.min(3.0D, scaleFactor);
        else {
            scaleFactor = Math.min(1.0D, scaleFactor);
        }
        newWidth = (int)Math.round(newWidth * scaleFactor);
        newHeight = (int)Math.round(newHeight * scaleFactor);

        // Offset that centers the scaled crop: half the spare room minus the crop's scaled start,
        // then clamped as in adjustCropBounds so no gap opens at the image edges. The first
        // division is on ints.
        int maxOffsetLeft = (int)((getViewMargin() * 2 + viewWidth - newWidth) / 2 - this.cropLeft * scaleFactor * drawableWidth);
        maxOffsetLeft = Math.min(getViewMargin(), maxOffsetLeft);

        maxOffsetLeft = (int)Math.max(maxOffsetLeft, getViewMargin() + viewWidth - drawableWidth * scaleFactor);

        int maxOffsetTop = (int)((getViewMargin() * 2 + viewHeight - newHeight) / 2 - this.cropTop * scaleFactor * drawableHeight);
        maxOffsetTop = Math.min(getViewMargin(), maxOffsetTop);

        maxOffsetTop = (int)Math.max(maxOffsetTop, getViewMargin() + viewHeight - drawableHeight * scaleFactor);

        if (viewWidth > drawableWidth * scaleFactor)
            maxOffsetLeft = (int)((getViewMargin() * 2 + viewWidth - drawableWidth * scaleFactor) / 2.0D);
        if (viewHeight > drawableHeight * scaleFactor) {
            maxOffsetTop = (int)((getViewMargin() * 2 + viewHeight - drawableHeight * scaleFactor) / 2.0D);
        }

        float zoom = (float)scaleFactor;

        float[] givenValues = new float[9];
        // The start values come from the matrix of cropHost's target, which is this view.
        CropImageView view = (CropImageView) this.cropHost.target;
        view.getImageMatrix().getValues(givenValues);
        float zoomCurrent = givenValues[Matrix.MSCALE_X];
        float xCurrent = givenValues[Matrix.MTRANS_X];
        float yCurrent = givenValues[Matrix.MTRANS_Y];
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        long startTime = System.currentTimeMillis();
        // post queues the animation on the view's thread, so this method returns with the matrix
        // still unchanged.
        view.post(
                new ZoomAnimation(cropHost, startTime, interpolator,
                        zoomCurrent, zoom, xCurrent, maxOffsetLeft, yCurrent, maxOffsetTop, givenValues));
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        // Outside edit mode only the image is drawn. In edit mode the frame, grid and shading come
        // from the crop fractions, converted to view pixels and shifted by the image offset.
        super.onDraw(canvas);

        if (!this.inEditMode) {
            return;
        }

        // The paint is created once and reused; the color, style and width are set again before
        // each pass below.
        if (this.overlayPaint == null) {
            this.overlayPaint = new Paint();
            this.overlayPaint.setAntiAlias(true);
            this.overlayPaint.setDither(true);
            this.overlayPaint.setColor(Color.RED);
            this.overlayPaint.setStyle(Paint.Style.STROKE);
            this.overlayPaint.setStrokeJoin(Paint.Join.ROUND);
            this.overlayPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        int[] imageOffset = getImageOffset(this);

        int top = toViewPixels(this.cropTop, false);
        int left = toViewPixels(this.cropLeft, true);
        int bottom = toViewPixels(this.cropBottom, false);
        int right = toViewPixels(this.cropRight, true);

        // frame is drawn one pixel outside the crop area
        left += imageOffset[1] - 1;
        top += imageOffset[0] - 1;
        right += imageOffset[1] + 1;
        bottom += imageOffset[0] + 1;

        // Far edges of the displayed image, which bound the shading.
        int drawableRight = toViewPixels(1.0D, true) + imageOffset[1];
        int drawableBottom = toViewPixels(1.0D, false) + imageOffset[0];

        // The frame and grid are stroked twice, white at 2 px and then red at 1 px on top, so the
        // red lines show a white edge.
        this.overlayPaint.setColor(Color.WHITE);
        this.overlayPaint.setStyle(Paint.Style.STROKE);
        this.overlayPaint.setStrokeWidth(2.0F);

        canvas.drawRect(left, top, right, bottom, this.overlayPaint);

        int cropWidth = right - left;
        // cropWidth / 3 is integer division, so the grid lines fall on whole pixels.
        float line1X = left + cropWidth / 3;
        canvas.drawLine(line1X, top, line1X, bottom, this.overlayPaint);

        float line2X = left + cropWidth * 2 / 3;
        canvas.drawLine(line2X, top, line2X, bottom, this.overlayPaint);

        int cropHeight = bottom - top;
        float line1Y = top + cropHeight / 3;
        canvas.drawLine(left, line1Y, right, line1Y, this.overlayPaint);

        float line2Y = top + cropHeight * 2 / 3;
        canvas.drawLine(left, line2Y, right, line2Y, this.overlayPaint);

        this.overlayPaint.setColor(Color.RED);

        this.overlayPaint.setStyle(Paint.Style.STROKE);
        this.overlayPaint.setStrokeWidth(1.0F);

        canvas.drawRect(left, top, right, bottom, this.overlayPaint);

        canvas.drawLine(line1X, top, line1X, bottom, this.overlayPaint);

        canvas.drawLine(line2X, top, line2X, bottom, this.overlayPaint);

        canvas.drawLine(left, line1Y, right, line1Y, this.overlayPaint);

        canvas.drawLine(left, line2Y, right, line2Y, this.overlayPaint);

        this.overlayPaint.setColor(-2139062144);
        this.overlayPaint.setStyle(Paint.Style.FILL);

        // The four fills cover the image outside the frame: a full-height band on each side, plus
        // bands above and below between the sides.
        canvas.drawRect(imageOffset[1], imageOffset[0], left, drawableBottom, this.overlayPaint);

        canvas.drawRect(left, imageOffset[0], right, top, this.overlayPaint);

        canvas.drawRect(left, bottom, right, drawableBottom, this.overlayPaint);

        canvas.drawRect(right, imageOffset[0], drawableRight, drawableBottom, this.overlayPaint);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // The target zoom depends on the view size, so it is recomputed on every size change.
        animateToCrop();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent)
    {
        // Outside edit mode the event is not consumed; in edit mode every event goes to the
        // gesture detector and is consumed, whatever the detector returns.
        if (!this.inEditMode) {
            return false;
        }

        this.gestureDetector.onTouchEvent(motionEvent);

        return true;
    }

    public void setCustomOnTouchListener(View.OnTouchListener listener)
    {
        this.customOnTouchListener = listener;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        super.setImageBitmap(bitmap);

        // A null bitmap leaves the size, matrix and crop as they were.
        if (bitmap != null) {
            this.imageWidth = bitmap.getWidth();
            this.imageHeight = bitmap.getHeight();

            // The matrix is fitted first because adjustCropBounds converts fractions through the
            // current scale. The zero whole-area move then reapplies the mode and bounds and
            // notifies the panel.
            fitImageToView();

            adjustCropBounds(16, 0, 0);
        }
    }

    public void setInEditMode(boolean flag) {
        this.inEditMode = flag;

        // The margin and the zoom limit depend on edit mode, so the zoom is recomputed; the
        // listener casts follow the same rule as in adjustCropBounds.
        animateToCrop();

        if (this.onChangeListener != null)
            ((CropPanel) ((DelayedAction) this.onChangeListener).target).updateSizeText();
    }

    public void setMode(AspectRatio mode)
    {
        this.mode = mode;

        // A zero whole-area move reapplies the new ratio to the current box; then the view zooms
        // to the box and redraws.
        adjustCropBounds(16, 0, 0);

        animateToCrop();

        invalidate();
    }

    public void setModeRev(boolean modeRev)
    {
        // Only stores the flag; it takes effect on the next adjustCropBounds or computeCropRect
        // call.
        this.modeReversed = modeRev;
    }

    public void setOnChangeListener(ChangeListener listener) {
        this.onChangeListener = listener;
    }
}
