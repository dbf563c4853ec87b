/*
 * Holds shared property objects that each let generic code read and write one view attribute by
 * name. Every entry is an anonymous PropertyFloat or PropertyInt. A write arrives through
 * setValue, casts the target to View and hands the number to the matching setter on
 * ViewTransformAnimation.of(view). get casts the same way and returns the boxed result of the
 * matching getter. The target must therefore be a View, or the cast throws ClassCastException. The
 * fields are static, so a single instance of each entry serves every view and caller.
 */
package app.core;

import android.view.View;

abstract public class ViewProperties {

    /**
     * Opacity entry. A write through PropertyFloat.set unboxes the Float, reaches setValue and
     * then setViewValue, ending in the wrapper's setAlpha.
     */
    public static NamedProperty ALPHA = new PropertyFloat("alpha") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        // Boxes the float as a Float, so get hands back an Object that callers can cast back to
        // Float.
        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getAlpha();
        }

        public void setViewValue(View view, float valueFloat) {
            ViewTransformAnimation.of(view).setAlpha(valueFloat);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };

    /**
     * Horizontal pivot entry named pivotX. Reads and writes go through the wrapper object rather
     * than calling the View directly.
     */
    public static NamedProperty PIVOT_X = new PropertyFloat("pivotX") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getPivotX();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setPivotX(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Vertical pivot counterpart of PIVOT_X, wired the same way to getPivotY and setPivotY.
     */
    public static NamedProperty PIVOT_Y = new PropertyFloat("pivotY") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getPivotY();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setPivotY(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Horizontal offset entry. The float given to setValue reaches setTranslationX unchanged, so
     * 12.5f is written as 12.5f.
     */
    public static NamedProperty TRANSLATION_X = new PropertyFloat("translationX") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getTranslationX();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setTranslationX(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Vertical offset entry that takes the same path as TRANSLATION_X, bound to the Y getter and
     * setter.
     */
    public static NamedProperty TRANSLATION_Y = new PropertyFloat("translationY") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getTranslationY();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setTranslationY(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Rotation entry named rotation. The value is passed on as given, and this code does not wrap
     * or clamp it to any range.
     */
    public static NamedProperty ROTATION = new PropertyFloat("rotation") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getRotation();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setRotation(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Rotation entry for the X variant, bound to getRotationX and setRotationX on the wrapper.
     */
    public static NamedProperty ROTATION_X = new PropertyFloat("rotationX") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getRotationX();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setRotationX(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Rotation entry for the Y variant, wired like ROTATION_X but to the Y methods.
     */
    public static NamedProperty ROTATION_Y = new PropertyFloat("rotationY") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getRotationY();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setRotationY(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Horizontal scale entry. As with every float entry here, a null Float passed to set fails on
     * unboxing before reaching the wrapper.
     */
    public static NamedProperty SCALE_X = new PropertyFloat("scaleX") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getScaleX();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setScaleX(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Vertical scale counterpart of SCALE_X, bound to getScaleY and setScaleY.
     */
    public static NamedProperty SCALE_Y = new PropertyFloat("scaleY") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getScaleY();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setScaleY(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Integer entry built on PropertyInt, so setValue takes an int and get returns a boxed Integer
     * rather than a Float.
     */
    public static NamedProperty SCROLL_X = new PropertyInt("scrollX") {
        @Override
        public void setValue(Object obj, int i) {
            setViewValue((View) obj, i);
        }

        // Boxes the int from getScrollX; callers of get must cast the result to Integer, not
        // Float.
        public Integer getViewValue(View view) {
            return ViewTransformAnimation.of(view).getScrollX();
        }

        public void setViewValue(View view, int i) {
            ViewTransformAnimation.of(view).setScrollX(i);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Vertical scroll counterpart of SCROLL_X, also int-valued, bound to getScrollY and
     * setScrollY.
     */
    public static NamedProperty SCROLL_Y = new PropertyInt("scrollY") {
        @Override
        public void setValue(Object obj, int i) {
            setViewValue((View) obj, i);
        }

        public Integer getViewValue(View view) {
            return ViewTransformAnimation.of(view).getScrollY();
        }

        public void setViewValue(View view, int i) {
            ViewTransformAnimation.of(view).setScrollY(i);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Position entry named x, read and written through the wrapper's getX and setX.
     */
    public static NamedProperty X = new PropertyFloat("x") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getX();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setX(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
    /**
     * Position entry named y, the vertical counterpart of X, using getY and setY.
     */
    public static NamedProperty Y = new PropertyFloat("y") {
        @Override
        public void setValue(Object obj, float f) {
            setViewValue((View) obj, f);
        }

        public Float getViewValue(View view) {
            return ViewTransformAnimation.of(view).getY();
        }

        public void setViewValue(View view, float f) {
            ViewTransformAnimation.of(view).setY(f);
        }

        public Object get(Object object) {
            return getViewValue((View) object);
        }
    };
}
