/*
 * Contract for objects that take an ActivityResultHandler through a setter.
 */
package app.core;

public interface ActivityResultHost {
    void setActivityResultListener(ActivityResultHandler paramActivityResultHandler);
}
