/*
 * Drives a horizontal swipe-to-dismiss drag for a SwipeDismissBehavior. onCaptured records the
 * pointer and the view's starting left, clampHorizontal limits movement to one or both sides of
 * that start, onPositionChanged fades the view with distance, and onReleased chooses between
 * dismissal and return, then posts a d_2 on the next animation frame when a.o(targetLeft, top)
 * returns true.
 */
package swipe;

import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.d_2;

import com.google.android.material.behavior.SwipeDismissBehavior;

import base.BaseCallback;

import java.util.WeakHashMap;

import viewutil.ViewUtil;

public final class SwipeDragCallback extends BaseCallback {
    public final SwipeDismissBehavior swipeBehavior;
    public int initialLeft;
    public int activePointerId;

    public SwipeDragCallback(SwipeDismissBehavior behavior) {
        swipeBehavior = behavior;
        this.activePointerId = -1;
    }

    @Override
    public void onDragStateChanged(int state) {
    }

    @Override
    public void onPositionChanged(View view, int left, int top) {
        // Alpha stays 1 up to alphaStart pixels from the start, falls linearly, and is 0 from
        // alphaEnd on; with alphaStart 30 and alphaEnd 90, a distance of 60 gives fraction 0.5 and
        // alpha 0.5.
        float alphaStart = (float) view.getWidth() * this.swipeBehavior.e;
        float alphaEnd = (float) view.getWidth() * this.swipeBehavior.f_2;
        int distance = Math.abs(left - this.initialLeft);
        if ((float) distance <= alphaStart) {
            view.setAlpha(1.0F);
        } else if ((float) distance >= alphaEnd) {
            view.setAlpha(0.0F);
        } else {
            float fraction = ((float) distance - alphaStart) / (alphaEnd - alphaStart);
            view.setAlpha(Math.min(Math.max(0.0F, 1.0F - fraction), 1.0F));
        }
    }

    @Override
    public int clampHorizontal(View view, int left) {
        WeakHashMap viewMap = ViewUtil.viewMap;
        int rtl = 1;
        if (view.getLayoutDirection() != 1) {
            rtl = 0;
        }

        int direction = this.swipeBehavior.d;
        int min;
        int max;
        // Direction 0 lets the view move only toward the end side (right in left-to-right
        // layouts), 1 only toward the start side, any other value both ways; with initialLeft 0,
        // width 300 and direction 0 in left-to-right, -50 clamps to 0 and 400 to 300.
        if (direction != 0) {
            if (direction != 1) {
                min = this.initialLeft - view.getWidth();
                max = this.initialLeft + view.getWidth();
            } else if (rtl != 0) {
                min = this.initialLeft;
                max = this.initialLeft + view.getWidth();
            } else {
                min = this.initialLeft - view.getWidth();
                max = this.initialLeft;
            }
        } else if (rtl != 0) {
            min = this.initialLeft - view.getWidth();
            max = this.initialLeft;
        } else {
            min = this.initialLeft;
            max = this.initialLeft + view.getWidth();
        }

        return Math.min(Math.max(min, left), max);
    }

    @Override
    public int clampVertical(View view, int top) {
        // Vertical movement is blocked by keeping the current top.
        return view.getTop();
    }

    @Override
    public int getDragRange(View view) {
        return view.getWidth();
    }

    @Override
    public void onCaptured(View view, int pointerId) {
        this.activePointerId = pointerId;
        this.initialLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            SwipeDismissBehavior behavior = this.swipeBehavior;
            behavior.c = true;
            parent.requestDisallowInterceptTouchEvent(true);
            behavior.c = false;
        }
    }

    @Override
    public boolean canCaptureView(View view, int pointerId) {
        // A view is captured only when no pointer is tracked (-1) or by the pointer already
        // tracked, and only if r accepts the view.
        final int activePointerId = this.activePointerId;
        return (activePointerId == -1 || activePointerId == pointerId) && this.swipeBehavior.r(view);
    }

    @Override
    public void onReleased(View view, float xVelocity, final float yVelocity) {
        this.activePointerId = -1;
        final int width = view.getWidth();
        final SwipeDismissBehavior swipeBehavior = this.swipeBehavior;
        boolean viewDismissed = false;
        decide:
        {
            // A non-zero horizontal velocity decides by fling direction alone; zero velocity
            // decides by distance, dismissing once the view is at least half its width from the
            // start, rounded, so 151 px for width 301.
            if (xVelocity != 0.0f) {
                final WeakHashMap viewMap = ViewUtil.viewMap;
                final boolean rtl = view.getLayoutDirection() == 1;
                final int direction = swipeBehavior.d;
                // direction 2 accepts a fling either way, 0 and 1 only one way depending on layout direction
                if (direction != 2) {
                    // Direction 0 accepts a fling toward the end side and 1 toward the start side,
                    // matching clampHorizontal; a value other than 0, 1 or 2 never dismisses by
                    // fling.
                    if (direction == 0) {
                        if (rtl ? !(xVelocity < 0.0f) : !(xVelocity > 0.0f)) {
                            break decide;
                        }
                    } else if (direction != 1 || (rtl ? !(xVelocity > 0.0f) : !(xVelocity < 0.0f))) {
                        break decide;
                    }
                }
            } else if (Math.abs(view.getLeft() - this.initialLeft) < Math.round(view.getWidth() * 0.5f)) {
                break decide;
            }
            viewDismissed = true;
        }
        int targetLeft;
        if (viewDismissed) {
            // A dismissed view slides a full width to the left when flung left or already left of
            // its start, otherwise a full width to the right; a kept view returns to initialLeft.
            if (xVelocity < 0.0f || view.getLeft() < this.initialLeft) {
                targetLeft = this.initialLeft - width;
            }
            else {
                targetLeft = this.initialLeft + width;
            }
        }
        else {
            targetLeft = this.initialLeft;
        }
        if (swipeBehavior.a.o(targetLeft, view.getTop())) {
            d_2 settleAction = new d_2(swipeBehavior, view, viewDismissed);
            WeakHashMap viewMap = ViewUtil.viewMap;
            view.postOnAnimation(settleAction);
        }
    }
}
