package app.core;

/**
 * A flag read and set from several threads.
 */
public class StateTracker {
    private volatile boolean state;

    public StateTracker() {
    }

    public StateTracker(boolean state) {
        this.state = state;
    }

    public boolean get() {
        return state;
    }

    public void set(boolean state) {
        this.state = state;
    }
}
