package app.core;

/**
 * Picks the children SmartFile.listFiles returns.
 */
public interface ArchiveFilter {
    boolean accept(SmartFile file);
}
