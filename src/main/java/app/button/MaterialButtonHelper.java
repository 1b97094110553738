/*
 * Builds and updates the background of a MaterialButton. updateBackground creates a tinted,
 * stroked fill shape, a transparent shape of the same outline stroked in the surface colour or 0,
 * and a ripple mask, nests them and hands the result to the button. buttonLayers keeps the outer
 * drawable so later calls can find the inner ones again. setShapeAppearance, updatePadding and
 * updateTint either rebuild through updateBackground or change those stored drawables in place, so
 * they depend on the layer layout updateBackground creates.
 */
package app.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.pelnolin.photoresizerhd.R;

import compat.ViewRegistry;
import graphics.DrawableTint;
import ripple.CompatRippleDrawable;
import ripple.RippleColors;
import ripple.RippleState;
import shape.ShapeAppearance;
import shape.ShapeAppearanceHolder;
import shape.ShapeDrawableState;
import shape.ShapedDrawable;
import util.AppUtils;

import java.util.WeakHashMap;

public final class MaterialButtonHelper {

    /**
     * Fixed to true here, so updateBackground always takes the platform RippleDrawable path and
     * the layer lookups below follow that layout.
     */
    public static final boolean isRippleEnabled;
    /**
     * True on API level 22 and below, where setShapeAppearance rebuilds the whole background
     * instead of updating drawables in place.
     */
    public static final boolean isLegacyApi;
    public final MaterialButton button;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;
    public ShapeAppearance shapeAppearance;
    public int strokeWidth;
    public ColorStateList rippleColor;
    public int cornerRadius;
    public int elevation;

    public PorterDuff.Mode backgroundTintMode;
    public ColorStateList backgroundTint;
    public ColorStateList strokeColor;

    /**
     * The outer drawable from the last updateBackground call; in the ripple layout it is the
     * RippleDrawable, whose layer 0 is the inset content and layer 1 the mask.
     */
    public LayerDrawable buttonLayers;
    public Drawable rippleMask;
    public boolean isSurfaceTinted = false;
    public boolean isInitialized = false;
    public boolean isDirty = false;
    public boolean shouldDrawStroke = true;

    public boolean checkable;

    static {
        isLegacyApi = Build.VERSION.SDK_INT <= 22;
        isRippleEnabled = true;
    }

    public MaterialButtonHelper(MaterialButton button, ShapeAppearance shapeAppearance) {
        this.button = button;
        this.shapeAppearance = shapeAppearance;
    }

    public final ShapeAppearanceHolder getForegroundLayer(){
        // Returns layer 2 when there are three layers and layer 1 when there are two, which is the
        // ripple mask in both layouts updateBackground builds; null before any background exists.
        return ((buttonLayers != null) && (buttonLayers.getNumberOfLayers() > 1)) ?
                ((buttonLayers.getNumberOfLayers() > 2) ?
                        (ShapeAppearanceHolder) buttonLayers.getDrawable(2)
                        : (ShapeAppearanceHolder) buttonLayers.getDrawable(1)
                )
                : null;
    }

    public final ShapedDrawable getShapeDrawable(boolean second) {
        if (buttonLayers != null && buttonLayers.getNumberOfLayers() > 0) {
            // Here second selects index 0, the transparent outline shape, and false selects index
            // 1, the tinted fill; both sit in the LayerDrawable wrapped by the InsetDrawable at
            // layer 0.
            if (isRippleEnabled) {
                return (ShapedDrawable)
                        ((LayerDrawable) ((InsetDrawable) buttonLayers.getDrawable(0)).getDrawable())
                                .getDrawable(second ? 0 : 1);
            } else {
                return (ShapedDrawable) buttonLayers.getDrawable(second ? 0 : 1);
            }
        }
        return null;
    }

    public final void setShapeAppearance(ShapeAppearance shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        // Before initialization on old API levels the background is rebuilt from the new model;
        // padding is read first and restored after, so replacing the background leaves the
        // button's content padding unchanged.
        if (isLegacyApi && !isInitialized) {
            WeakHashMap viewRegistry = ViewRegistry.views;
            View view = this.button;
            int start = view.getPaddingStart();
            int top = view.getPaddingTop();
            int end = view.getPaddingEnd();
            int bottom = view.getPaddingBottom();
            updateBackground();
            view.setPaddingRelative(start, top, end, bottom);
        } else {
            // Otherwise the existing fill, outline and ripple mask each get the new model,
            // skipping any that are absent because no background was built yet.
            if (getShapeDrawable(false) != null) {
                getShapeDrawable(false).setShapeAppearanceModel(shapeAppearance);
            }

            if (getShapeDrawable(true) != null) {
                getShapeDrawable(true).setShapeAppearanceModel(shapeAppearance);
            }

            if (getForegroundLayer() != null) {
                getForegroundLayer().setShapeAppearanceModel(shapeAppearance);
            }
        }
    }

    public final void updatePadding(int top, int bottom){
        WeakHashMap viewRegistry = ViewRegistry.views;
        View view = this.button;
        int start = view.getPaddingStart();
        int vtop = view.getPaddingTop();
        int end = view.getPaddingEnd();
        int vbottom = view.getPaddingBottom();
        // The old insets are kept so the padding shifts by the change: with top padding 20, old
        // insetTop 6 and new top 10, the new top padding is 10 + 20 - 6 = 24.
        int diffTop = insetTop;
        int diffBottom = insetBottom;
        insetBottom = bottom;
        insetTop = top;
        // Rebuilding here makes the InsetDrawable use the new insets.
        if (!isInitialized) {
            updateBackground();
        }
        view.setPaddingRelative(start, top + vtop - diffTop, end, bottom + vbottom - diffBottom);
    }

    public final void updateBackground() {
        ShapedDrawable materialShapeDrawable = new ShapedDrawable(shapeAppearance);
        materialShapeDrawable.initElevationOverlay(this.button.getContext());
        DrawableTint.setTintList(materialShapeDrawable, backgroundTint);
        if (backgroundTintMode != null) {
            DrawableTint.setTintMode(materialShapeDrawable, backgroundTintMode);
        }

        // apply stroke width and color
        materialShapeDrawable.drawableState.strokeWidth = strokeWidth;
        materialShapeDrawable.invalidateSelf();
        ShapeDrawableState shapeState = materialShapeDrawable.drawableState;
        // The stroke colour is compared by reference; onStateChange runs only when it changes, so
        // the drawable picks the colour for its current state.
        if (shapeState.strokeColor != strokeColor) {
            shapeState.strokeColor = strokeColor;
            materialShapeDrawable.onStateChange(materialShapeDrawable.getState());
        }

        ShapedDrawable maskMaterialShapeDrawable = new ShapedDrawable(shapeAppearance);
        // This second shape is fully transparent and only draws its stroke, which takes the
        // surface colour when isSurfaceTinted is set and 0 otherwise.
        maskMaterialShapeDrawable.setTint(0);
        int surfaceColor = isSurfaceTinted ? AppUtils.resolveColor(this.button, R.attr.colorSurface) : 0;
        maskMaterialShapeDrawable.drawableState.strokeWidth = strokeWidth;
        maskMaterialShapeDrawable.invalidateSelf();
        ColorStateList surfaceStrokeColor = ColorStateList.valueOf(surfaceColor);
        ShapeDrawableState maskState = maskMaterialShapeDrawable.drawableState;
        if (maskState.strokeColor != surfaceStrokeColor) {
            maskState.strokeColor = surfaceStrokeColor;
            maskMaterialShapeDrawable.onStateChange(maskMaterialShapeDrawable.getState());
        }

        Drawable rippleDrawable;
        if (isRippleEnabled) {
            rippleMask = new ShapedDrawable(shapeAppearance);
            // An opaque tint makes the mask cover the whole shape, so the ripple is clipped to the
            // button outline.
            DrawableTint.setTint(rippleMask, -1);
            ColorStateList rippleColorStateList = RippleColors.sanitize(rippleColor);
            // The two shapes are drawn in order, transparent outline below the fill, inside the
            // insets, with rippleMask as the ripple's mask layer.
            RippleDrawable ripple = new RippleDrawable(
                    rippleColorStateList, new InsetDrawable(
                        new LayerDrawable(new Drawable[]{maskMaterialShapeDrawable, materialShapeDrawable}),
                        insetLeft, insetTop, insetRight, insetBottom), rippleMask);
            rippleDrawable = ripple;
            buttonLayers = ripple;
        } else {
            ShapeAppearance shapeAppearanceModel = shapeAppearance;
            ShapedDrawable shapeDrawable = new ShapedDrawable(shapeAppearanceModel);
            RippleState builder = new RippleState();
            builder.delegate = shapeDrawable;
            builder.drawDelegate = false;
            rippleMask = new CompatRippleDrawable(builder);
            DrawableTint.setTintList(rippleMask, RippleColors.sanitize(rippleColor));
            buttonLayers = new LayerDrawable(new Drawable[]{maskMaterialShapeDrawable, materialShapeDrawable, rippleMask});
            rippleDrawable = new InsetDrawable(buttonLayers, insetLeft, insetTop, insetRight, insetBottom);
        }

        this.button.setInternalBackground(rippleDrawable);
        // The fill is looked up again through buttonLayers, which has just been replaced, to apply
        // elevation and the button's current drawable state.
        materialShapeDrawable = getShapeDrawable(false);
        if (materialShapeDrawable != null) {
            materialShapeDrawable.setElevation(elevation);
            materialShapeDrawable.setState(this.button.getDrawableState());
        }

    }

    /**
     * Re-applies stroke width and colours to the existing drawables without rebuilding them;
     * nothing happens before updateBackground has run, and the outline shape is updated only when
     * the fill is found.
     */
    public final void updateTint(){
        ShapedDrawable materialShapeDrawable = getShapeDrawable(false);
        ShapedDrawable maskMaterialShapeDrawable = getShapeDrawable(true);
        if (materialShapeDrawable != null) {
            materialShapeDrawable.drawableState.strokeWidth = strokeWidth;
            materialShapeDrawable.invalidateSelf();
            ShapeDrawableState shapeState = materialShapeDrawable.drawableState;
            if (shapeState.strokeColor != strokeColor) {
                shapeState.strokeColor = strokeColor;
                materialShapeDrawable.onStateChange(materialShapeDrawable.getState());
            }
            if (maskMaterialShapeDrawable != null) {
                int surfaceColor = isSurfaceTinted ? AppUtils.resolveColor(this.button, R.attr.colorSurface) : 0;
                maskMaterialShapeDrawable.drawableState.strokeWidth = strokeWidth;
                maskMaterialShapeDrawable.invalidateSelf();
                ColorStateList surfaceStrokeColor = ColorStateList.valueOf(surfaceColor);
                ShapeDrawableState maskState = maskMaterialShapeDrawable.drawableState;
                if (maskState.strokeColor != surfaceStrokeColor) {
                    maskState.strokeColor = surfaceStrokeColor;
                    maskMaterialShapeDrawable.onStateChange(maskMaterialShapeDrawable.getState());
                }
            }
        }
    }

}
