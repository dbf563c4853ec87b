package app.core;

/**
 * The settings as far as the session helpers read them: the stored session id.
 */
public interface SessionPrefs {
    String getString();
}
