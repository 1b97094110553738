/*
 * Animates a crop view's zoom and pan: each run turns the time since startTime into a fraction of
 * DURATION, eases it with the interpolator and writes the blended scale and offsets into the
 * view's image matrix. It then reposts itself about every 16 ms until the fraction reaches 1.
 */
package animation;

import android.graphics.Matrix;
import android.view.animation.Interpolator;

import actions.DelayedAction;

import com.pelnolin.photoresizerhd.editor.crop.CropImageView;

/**
 * Moves the image matrix of the host's crop view from the current zoom and offsets to the given
 * ones over a short time, reposting itself until it is done.
 */
public final class ZoomAnimation implements Runnable {
    public static final long DURATION = 250L;
    public final DelayedAction host;
    public final long startTime;
    public final Interpolator interpolator;
    public final float zoomFrom, zoomTo, xFrom, xTo, yFrom, yTo;
    public final float[] values;

    public ZoomAnimation(DelayedAction host, long startTime, Interpolator interpolator, float zoomFrom, float zoomTo,
                         float xFrom, float xTo, float yFrom, float yTo, float[] values) {
        this.host = host;
        this.startTime = startTime;
        this.interpolator = interpolator;
        this.zoomFrom = zoomFrom;
        this.zoomTo = zoomTo;
        this.xFrom = xFrom;
        this.xTo = xTo;
        this.yFrom = yFrom;
        this.yTo = yTo;
        this.values = values;
    }

    @Override
    public final void run() {
        CropImageView view = (CropImageView) host.target;
        // Capped at 1 so the last frame lands exactly on the target values; for example, 125 ms
        // after start gives t = 0.5.
        float t = Math.min(1.0F, (System.currentTimeMillis() - startTime) / (float) DURATION);
        float f = interpolator.getInterpolation(t);
        // The same scale goes to both axes, so the zoom stays uniform; the other entries of values
        // are written back as they were passed in.
        values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = zoomFrom + (zoomTo - zoomFrom) * f;
        values[Matrix.MTRANS_X] = xFrom + (xTo - xFrom) * f;
        values[Matrix.MTRANS_Y] = yFrom + (yTo - yFrom) * f;
        view.getImageMatrix().setValues(values);
        view.invalidate();
        if (t < 1.0F) {
            view.postDelayed(this, 16L);
        }
    }
}
