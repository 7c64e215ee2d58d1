/*
 * Shows a numeric countdown on a TextView, one growing and fading pulse per second, then hides the
 * view and calls the shared finish listener. count and finishListener are static, so every
 * countdown shares them, and the listener must be set before the last pulse ends.
 */
package com.selnevio.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.selnevio.recordereditor.listener.CountdownFinishListener;

public class CountdownHelper {

    private static final int DEFAULT_COUNT = 4;
    private static final String GO_TEXT = "Go";

    private static int count = DEFAULT_COUNT;
    private static CountdownFinishListener finishListener;

    public static <T extends TextView> void start(T view) {
        startCountdown(view, DEFAULT_COUNT);
    }

    public static <T extends TextView> void startCountdown(T view, int seconds) {
        // Shown values run from seconds minus 1 down to 1, then "Go". With the default of 4, the
        // view shows 3, 2, 1 and Go over four one-second cycles, with the animation repeating
        // count times.
        count = seconds - 1;
        view.setText(String.valueOf(count));
        view.setVisibility(View.VISIBLE);

        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        ScaleAnimation scale = new ScaleAnimation(0.5f, 2.0f, 0.5f, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scale.setRepeatCount(count);
        alpha.setRepeatCount(count);
        alpha.setDuration(1000);
        scale.setDuration(1000);

        scale.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (finishListener != null) {
                    finishListener.onFinished();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                count--;
                // Reaching zero shows "Go" instead of 0. A seconds value of 1 gives no repeats, so
                // 0 stays on screen until the end.
                if (count == 0) {
                    view.setText(GO_TEXT);
                } else {
                    view.setText(String.valueOf(count));
                }
            }
        });

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(scale);

        view.startAnimation(animationSet);
    }

    public static void setFinishListener(CountdownFinishListener listener) {
        finishListener = listener;
    }
}
