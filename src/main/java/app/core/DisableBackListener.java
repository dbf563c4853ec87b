package app.core;

/**
 * A screen that keeps its own theme choice; AppUtils.isDarkTheme asks it before the stored
 * preference.
 */
public interface DisableBackListener {
    boolean isDarkTheme();
}
