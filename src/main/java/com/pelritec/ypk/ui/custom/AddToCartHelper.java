package com.pelritec.ypk.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * "Fly to cart": a view travels along a quadratic Bézier curve over a transparent layer laid on a
 * window's decor view. All coordinates are window coordinates (getLocationInWindow).
 */
public class AddToCartHelper {

    private static final int DURATION = 600;

    public interface AnimationListener {
        void onAnimationEnd();
    }

    public static ViewGroup createAnimLayout(Activity activity) {
        return createAnimLayout(activity, (ViewGroup) activity.getWindow().getDecorView());
    }

    /**
     * Adds a full-size transparent layer on top of decorView. It takes no touches and is removed
     * once the last animation on it ends.
     */
    public static ViewGroup createAnimLayout(Context context, ViewGroup decorView) {
        FrameLayout animLayout = new FrameLayout(context);
        decorView.addView(animLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return animLayout;
    }

    /**
     * Places view with its top left corner at startXY inside animLayout.
     *
     * @param added true when the caller has already added view to animLayout
     * @return the placed view, or null when there is nothing to place
     */
    public static View addViewToAnimLayout(Context context, ViewGroup animLayout, View view, int[] startXY, boolean added) {
        if (animLayout == null || view == null) return null;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = startXY[0];
        lp.topMargin = startXY[1];
        if (added) {
            view.setLayoutParams(lp);
        } else {
            animLayout.addView(view, lp);
        }
        return view;
    }

    /**
     * Moves v (placed at fromX, fromY by addViewToAnimLayout) through the control point to
     * (toX, toY), then removes it (and its layer once empty) and calls listener.
     *
     * @param offsetX added to every x of the path
     * @param offsetY added to every y of the path
     */
    public static void startAnimation(final View v, final int offsetX, final int offsetY,
                                      final int fromX, final int fromY, final int ctrlX, final int ctrlY,
                                      final int toX, final int toY, final AnimationListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue(), u = 1 - t;
                float x = u * u * fromX + 2 * t * u * ctrlX + t * t * toX;
                float y = u * u * fromY + 2 * t * u * ctrlY + t * t * toY;
                v.setTranslationX(x - fromX + offsetX);
                v.setTranslationY(y - fromY + offsetY);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewGroup layer = (ViewGroup) v.getParent();
                if (layer != null) {
                    layer.removeView(v);
                    if (layer.getChildCount() == 0 && layer.getParent() instanceof ViewGroup) {
                        ((ViewGroup) layer.getParent()).removeView(layer);
                    }
                }
                if (listener != null) listener.onAnimationEnd();
            }
        });
        animator.start();
    }
}
