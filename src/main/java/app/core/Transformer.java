/*
 * Abstract one-method conversion of an object; toString shows the class name and a hexadecimal
 * hash.
 */
package app.core;

abstract public class Transformer {

    abstract public Object transform(Object result);

    @Override
    public String toString() {
        return ContinuationDebug.getClassName(this) + "@" + ContinuationDebug.toHexHash(this);
    }
}
