/*
 * Adapts the generic set(Object, Object) to a float setter. The value is cast to Float and unboxed
 * into setValue, so a null or non-Float value throws.
 */
package app.core;

public abstract class PropertyFloat extends NamedProperty {

    public PropertyFloat(String name) {
        super(Float.class, name);
    }

    public abstract void setValue(Object object, float value);

    public final void setFloatValue(Object object, Float value) {
        setValue(object, value);
    }

    @Override
    public void set(Object object, Object value) {
        setFloatValue(object, (Float) value);
    }

}
