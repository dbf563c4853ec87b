/*
 * Holds three static methods that each take an int and do nothing.
 */
package app.core;

public abstract class AbstractPlaceholder53 {
    public static void accept1(int it) {
    }

    public static void accept2(int it) {
    }

    public static void accept3(int it) {
    }

}
