package app.core;

/**
 * One value to move into a PrefsSource from somewhere else.
 */
public interface Migration {

    /** False when there is nothing to move. */
    boolean shouldMigrate();

    /** The key the value is stored under in the PrefsSource. */
    String getKey();

    String getValue();

    /** Called after the value was written (or failed to be). */
    void onPostMigrate(boolean migrated);
}
