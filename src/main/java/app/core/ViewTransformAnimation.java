/*
 * Emulates view properties such as alpha, rotation, scale, translation and pivot. It attaches a
 * zero-length, fill-after Animation to a view and applies the stored values as that animation's
 * Transformation. A weak map keeps one instance per view, so repeated lookups share the same
 * state. The view is held through a WeakReference, and methods that need it skip their work or
 * return 0 once it is gone. Each transform setter saves the view's rectangle in its parent,
 * changes the field, then invalidates the parent over the union of the old and new rectangles.
 */
package app.core;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * True when the device reports an API level below 11, read from the SDK string field.
     */
    public static final boolean IS_PRE_HONEYCOMB = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;
    /**
     * Keyed weakly by view, so an entry goes away once its view is collected.
     */
    public static final WeakHashMap ANIMATIONS = new WeakHashMap<>();
    
    public final Camera camera;
    public float alpha;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float translationX;
    public float translationY;
    public float scaleX;
    public float scaleY;
    public float pivotX;
    public float pivotY;
    /**
     * False until setPivotX or setPivotY is called; until then the pivot is the centre of the
     * view.
     */
    public boolean pivotSet;
    public final WeakReference viewRef;
    /**
     * The view's rectangle in parent coordinates before the latest change, unioned with the new
     * rectangle on invalidation.
     */
    public final RectF previousBounds;
    public final RectF currentBounds;
    /**
     * Scratch matrix reused by calculateRect; it is reset each time, so nothing carries over
     * between calls.
     */
    public final Matrix matrix;

    public ViewTransformAnimation(View view) {
        this.camera = new Camera();
        this.alpha = 1.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.previousBounds = new RectF();
        this.currentBounds = new RectF();
        this.matrix = new Matrix();
        // Zero duration with fill-after keeps the transformation in place instead of running once
        // and reverting.
        setDuration(0L);
        setFillAfter(true);
        view.setAnimation(this);
        this.viewRef = new WeakReference(view);
    }

    public static ViewTransformAnimation of(View view) {
        WeakHashMap map = ANIMATIONS;
        ViewTransformAnimation animation = (ViewTransformAnimation) map.get(view);
        // A new instance replaces the cached one when the view's current animation is a different
        // object, such as after another animation was set on it, so the returned instance is
        // attached to the view.
        if (animation == null || animation != view.getAnimation()) {
            animation = new ViewTransformAnimation(view);
            map.put(view, animation);
        }
        return animation;
    }

    /**
     * Scroll is not stored here; it goes straight to the view's own scroll position, and the other
     * axis keeps its value.
     */
    public void setScrollY(int scrollY) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.scrollTo(view.getScrollX(), scrollY);
        }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            transformation.setAlpha(this.alpha);
            applyMatrix(transformation.getMatrix(), view);
        }
    }

    public final void invalidateBounds() {
        View view = (View) this.viewRef.get();
        // A parent is required because the dirty region is given in the parent's coordinates.
        if (view != null && view.getParent() != null) {
            RectF bounds = this.currentBounds;
            calculateRect(bounds, view);
            // The union covers both where the view was and where it is now; the floor and ceil
            // below round outward, so partly covered edge pixels are also redrawn.
            bounds.union(this.previousBounds);
            ((View) view.getParent()).invalidate((int) Math.floor(bounds.left), (int) Math.floor(bounds.top), (int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom));
        }
    }

    public final void saveBounds() {
        View view = (View) this.viewRef.get();
        if (view != null) {
            calculateRect(this.previousBounds, view);
        }
    }

    public void setAlpha(float alpha) {
        // Alpha does not move the bounds, so only the view itself is invalidated.
        if (this.alpha != alpha) {
            this.alpha = alpha;
            View view = (View) this.viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    public float getTranslationX() {
        return this.translationX;
    }

    public float getTranslationY() {
        return this.translationY;
    }

    public int getScrollY() {
        View view = (View) this.viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    public float getY() {
        View view = (View) this.viewRef.get();
        if (view != null) {
            // Example: a view laid out at top 100 with translationY 20 reports y 120.
            return view.getTop() + this.translationY;
        }
        return 0.0f;
    }

    public float getX() {
        View view = (View) this.viewRef.get();
        if (view != null) {
            return view.getLeft() + this.translationX;
        }
        return 0.0f;
    }

    public float getRotationZ() {
        return this.rotationZ;
    }

    public float getRotationX() {
        return this.rotationX;
    }

    public float getPivotY() {
        return this.pivotY;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public int getScrollX() {
        View view = (View) this.viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    public float getRotationY() {
        return this.rotationY;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getAlpha() {
        return this.alpha;
    }

    /**
     * Maps the view's box (0, 0, width, height) through the current transform, then shifts it by
     * the layout position to get parent coordinates.
     */
    public final void calculateRect(RectF rect, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        rect.set(0.0f, 0.0f, width, height);
        Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(rect);
        rect.offset(view.getLeft(), view.getTop());
        float temp;
        // The swaps below ensure left <= right and top <= bottom before the rectangle is stored or
        // unioned.
        if (rect.right < rect.left) {
            temp = rect.right;
            rect.right = rect.left;
            rect.left = temp;
        }
        if (rect.bottom < rect.top) {
            temp = rect.top;
            rect.top = rect.bottom;
            rect.bottom = temp;
        }
    }

    public float getPivotX() {
        return this.pivotX;
    }

    public void setY(float y) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            // Turns an absolute position into a translation: y 150 on a view with top 100 stores
            // translationY 50.
            setTranslationY(y - view.getTop());
        }
    }

    public final void applyMatrix(Matrix matrix, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        // The default pivot is the centre: a 200 by 100 view pivots at 100, 50.
        float pivotX = this.pivotSet ? this.pivotX : width / 2.0f;
        float pivotY = this.pivotSet ? this.pivotY : height / 2.0f;
        float rx = this.rotationX;
        float ry = this.rotationY;
        float rz = this.rotationZ;
        // When all three angles are zero, the camera step is skipped and the incoming matrix is
        // left as it is.
        if (!(rx == 0.0f && ry == 0.0f && rz == 0.0f)) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rx);
            camera.rotateY(ry);
            camera.rotateZ(-rz);
            camera.getMatrix(matrix);
            camera.restore();
            // The translation before and after makes the camera rotation turn around the pivot
            // instead of the origin.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }
        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        if (!(scaleX == 1.0f && scaleY == 1.0f)) {
            // Scaling happens about the origin, and the shift below moves the pivot back to its
            // place. Example: width 200, scaleX 2 and pivotX 100 give a shift of -(400 - 200) *
            // (100 / 200) = -100, which moves the scaled pivot at 200 back to 100.
            matrix.postScale(scaleX, scaleY);
            matrix.postTranslate(-(((scaleX * width) - width) * (pivotX / width)), -(((scaleY * height) - height) * (pivotY / height)));
        }
        // Translation comes last, so it moves the rotated and scaled box without changing where
        // the pivot acted.
        matrix.postTranslate(this.translationX, this.translationY);
    }

    public void setTranslationY(float translationY) {
        // Setting the same value again does nothing. saveBounds must run before the field changes
        // so that the old rectangle is captured for the union.
        if (this.translationY != translationY) {
            saveBounds();
            this.translationY = translationY;
            invalidateBounds();
        }
    }

    public void setX(float x) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            setTranslationX(x - view.getLeft());
        }
    }

    /**
     * Follows the same save, update and invalidate order as the translation setters.
     */
    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            saveBounds();
            this.rotationX = rotationX;
            invalidateBounds();
        }
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            saveBounds();
            this.rotationY = rotationY;
            invalidateBounds();
        }
    }

    public void setRotationZ(float rotationZ) {
        if (this.rotationZ != rotationZ) {
            saveBounds();
            this.rotationZ = rotationZ;
            invalidateBounds();
        }
    }

    public void setScrollX(int scrollX) {
        View view = (View) this.viewRef.get();
        if (view != null) {
            view.scrollTo(scrollX, view.getScrollY());
        }
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            saveBounds();
            this.translationX = translationX;
            invalidateBounds();
        }
    }

    /**
     * Follows the same order; a change in scale grows or shrinks the rectangle around the pivot.
     */
    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            saveBounds();
            this.scaleX = scaleX;
            invalidateBounds();
        }
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            saveBounds();
            this.scaleY = scaleY;
            invalidateBounds();
        }
    }

    public void setPivotX(float pivotX) {
        // The first call runs even with an unchanged value, because it switches from the centre
        // default to an explicit pivot. Setting one axis this way leaves the other axis at its
        // stored value, which starts at 0.
        if (!this.pivotSet || this.pivotX != pivotX) {
            saveBounds();
            this.pivotSet = true;
            this.pivotX = pivotX;
            invalidateBounds();
        }
    }

    public void setPivotY(float pivotY) {
        if (!this.pivotSet || this.pivotY != pivotY) {
            saveBounds();
            this.pivotSet = true;
            this.pivotY = pivotY;
            invalidateBounds();
        }
    }

}
