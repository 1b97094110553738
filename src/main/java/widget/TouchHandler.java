package widget;

import android.view.MotionEvent;
import android.view.View;

import com.pelnolin.photoresizerhd.editor.crop.CropImageView;

/**
 * Touch listener of a crop view (kind 1): feeds its scale detector and marks a one-finger touch
 * with statusCode 1, so the gesture listener may move the crop box. The event then goes on to the
 * view's own onTouchEvent.
 */
public final class TouchHandler implements View.OnTouchListener {
    public final int kind;
    public final CropImageView view;

    public TouchHandler(int kind, CropImageView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            view.statusCode = 1;
        }
        view.scaleDetector.onTouchEvent(event);
        return false;
    }
}
