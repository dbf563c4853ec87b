package app.core;

/**
 * Whether the app is running in the foreground.
 */
public class AppState {
    private volatile boolean foreground;

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }
}
