/*
 * Fades between its first two children with one ValueAnimator, swapping which is visible on each
 * call. A boolean tracks which child is shown; crossFade snaps both children to that state, starts
 * the animation, then flips the boolean so the alpha updates and the end listener fade toward the
 * other child and hide the one faded out.
 */
package com.weltedor.weltedor.ui.common.view.crossfadeview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Helper view that cross fades between its 2 child views.
 */
public class CrossFadeView extends FrameLayout {
    /**
     * True while the first child is shown or is the target of the running fade.
     */
    private boolean showingFirst = true;
    private ValueAnimator animator;

    public CrossFadeView(Context context) {
        this(context, null);
    }

    public CrossFadeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrossFadeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void crossFade(long timeMs) {
        if (animator != null) {
            // Cancelling runs the end listener, which sets visibilities; the next two lines then
            // make both children visible again for the new fade.
            animator.cancel();
        }

        getChildAt(0).setVisibility(VISIBLE);
        getChildAt(1).setVisibility(VISIBLE);

        if (getChildCount() == 2) {
            if (showingFirst) {
                getChildAt(0).setAlpha(1f);
                getChildAt(1).setAlpha(0f);
            } else {
                getChildAt(0).setAlpha(0f);
                getChildAt(1).setAlpha(1f);
            }
        }

        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(timeMs);
        animator.addUpdateListener(this::updateAlpha);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (showingFirst) {
                    getChildAt(0).setVisibility(VISIBLE);
                    getChildAt(1).setVisibility(GONE);
                } else {
                    getChildAt(0).setVisibility(GONE);
                    getChildAt(1).setVisibility(VISIBLE);
                }
            }
        });
        animator.start();

        // On the frames that follow, updateAlpha and the end listener read this flipped value as
        // the child being faded in.
        showingFirst = !showingFirst;
    }

    private void updateAlpha(ValueAnimator animation) {
        // With showingFirst now false and a value of 0.25, the first child sits at 0.75 alpha and
        // the second at 0.25.
        float animatedValue = (Float) animation.getAnimatedValue();
        if (showingFirst) {
            getChildAt(0).setAlpha(animatedValue);
            getChildAt(1).setAlpha(1f - animatedValue);
        } else {
            getChildAt(0).setAlpha(1f - animatedValue);
            getChildAt(1).setAlpha(animatedValue);
        }

    }
}
