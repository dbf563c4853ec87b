/*
 * Abstract BaseTask subclass whose shouldRetry always returns false.
 */
package app.core;

public abstract class RetryableTask extends BaseTask {

    @Override
    public boolean shouldRetry() {
        return false;
    }

}
