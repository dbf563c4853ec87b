/*
 * Closeable resource holding one value that can be read, replaced and disposed.
 */
package app.core;

import java.io.Closeable;

public interface ValueResource
    extends Closeable {

    public void dispose();

    public Object get();

    public void set(Object value);

    public static abstract class Disposables {
        /**
         * A null resource throws NullPointerException here.
         */
        public static void dispose(ValueResource resource) {
            resource.dispose();
        }
    }




}
