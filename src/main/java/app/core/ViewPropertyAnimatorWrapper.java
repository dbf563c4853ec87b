/*
 * Adapts a view's ViewPropertyAnimator to the ViewAnimatorBase interface. The animator is held
 * only through a WeakReference, so every setter fetches it first and does nothing once it has been
 * cleared; each setter returns this for chaining. setListener turns the platform
 * Animator.AnimatorListener callbacks into AnimatorCompat callbacks.
 */
package app.core;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;

public class ViewPropertyAnimatorWrapper extends ViewAnimatorBase {
    public ViewPropertyAnimatorWrapper(View parent) {
        // parent.animate() is called once here, and later setters reuse this animator rather than
        // asking the view again.
        this.animatorRef = new WeakReference<>(parent.animate());
    }

    @Override
    public ViewAnimatorBase setInterpolator(Interpolator value) {
        ViewPropertyAnimator animator = animatorRef.get();
        if (animator != null) {
            animator.setInterpolator(value);
        }
        return this;
    }

    @Override
    public ViewAnimatorBase setListener(AnimatorCompat.AnimatorListenerCallback listener) {
        ViewPropertyAnimator animator = animatorRef.get();
        if (animator != null) {
            // A null listener clears the platform listener instead of installing a wrapper.
            if (listener != null) {
                animator.setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The callback receives null rather than the platform Animator, and the
                        // same holds for cancel, end and repeat.
                        listener.onStart(null);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        listener.onCancel(null);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        listener.onEnd(null);
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        listener.onRepeat(null);
                    }
                });
            } else {
                animator.setListener(null);
            }
        }
        return this;
    }

    @Override
    public ViewAnimatorBase setDuration(long value) {
        ViewPropertyAnimator animator = animatorRef.get();
        if (animator != null) {
            animator.setDuration(value);
        }
        return this;
    }

    @Override
    public ViewAnimatorBase setScaleX(float value) {
        ViewPropertyAnimator animator = animatorRef.get();
        if (animator != null) {
            animator.scaleX(value);
        }
        return this;
    }

    @Override
    public ViewAnimatorBase setScaleY(float value) {
        ViewPropertyAnimator animator = animatorRef.get();
        if (animator != null) {
            animator.scaleY(value);
        }
        return this;
    }

    public final WeakReference<ViewPropertyAnimator> animatorRef;
}
