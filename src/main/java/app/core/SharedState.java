package app.core;

/**
 * A flag read and set from several threads.
 */
public class SharedState {
    private volatile boolean state;

    public SharedState() {
    }

    public SharedState(boolean state) {
        this.state = state;
    }

    public boolean get() {
        return state;
    }

    public void set(boolean state) {
        this.state = state;
    }
}
