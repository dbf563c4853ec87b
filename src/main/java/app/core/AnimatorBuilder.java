/*
 * Builds a ValueAnimator whose float value runs from 0 to 1, or from 1 to 0 when reversed. Update
 * listeners, interpolator, repeat count, delay and duration are applied to the animator right
 * away, and each setter returns the builder for chaining. The end listener is only stored until
 * build() attaches it, so it must be set before build(). Each build() call with a listener set
 * adds one more end adapter.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

public class AnimatorBuilder {
    public final ValueAnimator animator;
    public EndListener endListener;

    public AnimatorBuilder() {
        this(false);
    }

    /**
     * reverse=true makes the value fall from 1f to 0f, so callers can reuse the same update code
     * for the reverse direction.
     */
    public AnimatorBuilder(boolean reverse) {
        if (reverse) {
            animator = ValueAnimator.ofFloat(1f, 0f);
        } else {
            animator = ValueAnimator.ofFloat(0f, 1f);
        }
    }

    public AnimatorBuilder setEndListener(EndListener listener) {
        endListener = listener;
        return this;
    }

    public AnimatorBuilder addUpdateListener(UpdateListener updateListener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The cast to Float holds because the animator is always built with ofFloat; the
                // value is unboxed to float for the callback.
                updateListener.onUpdate((Float) animation.getAnimatedValue());
            }
        });
        return this;
    }

    public AnimatorBuilder setInterpolator(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public AnimatorBuilder setRepeatCount(int value) {
        animator.setRepeatCount(value);
        return this;
    }

    public AnimatorBuilder setStartDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }

    public ValueAnimator build() {
        if (endListener != null) {
            // The adapter reads the endListener field when the animation ends. A later
            // setEndListener therefore changes which listener runs, but only if one was non-null
            // when build() ran.
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endListener.onEnd();
                }
            });
        }
        return animator;
    }

    public AnimatorBuilder setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public interface EndListener {
        public void onEnd();
    }

    public interface UpdateListener {
        public void onUpdate(float value);
    }
}
