/*
 * Provides one shared incomplete-state instance whose string form is Active.
 */
package app.core;

public final class ActiveState implements IncompleteState {

    public static final ActiveState INSTANCE = new ActiveState();

    @Override
    public String toString() {
        return "Active";
    }
}
