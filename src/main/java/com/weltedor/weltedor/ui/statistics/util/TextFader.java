/*
 * Swaps a TextView's text with a fade. The view fades out over 200 ms, the text changes while it
 * is fully transparent, and it fades back in over the next 200 ms.
 */
package com.weltedor.weltedor.ui.statistics.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class TextFader {

    public static void setTextWithFade(final TextView view, final String text) {
        AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        alphaAnim.setDuration(200);
        // One repeat in REVERSE mode plays the 1-to-0 alpha backwards, which is the fade-in.
        alphaAnim.setRepeatCount(1);
        alphaAnim.setRepeatMode(Animation.REVERSE);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            // The repeat begins exactly when alpha reaches 0, so the change of text is never seen.
            @Override
            public void onAnimationRepeat(Animation animation) {
                view.setText(text);
            }
        });
        view.startAnimation(alphaAnim);
    }

}
