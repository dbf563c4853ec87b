package app.core;

/**
 * Lets one Linkable be linked to another through one method.
 */
public interface Linkable {
    void link(Linkable l);
}
