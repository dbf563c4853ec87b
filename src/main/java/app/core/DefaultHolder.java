/*
 * Holds one shared instance, created once by the static initializer.
 */
package app.core;

public final class DefaultHolder {
        public static final DefaultHolder INSTANCE;

        static {
                DefaultHolder instance = new DefaultHolder();
                INSTANCE = instance;
        }
}
