package core;

/**
 * A file being read in (a backup, an exported download) cannot be used; the message says why.
 */
public class ArchiveException extends Exception {

    public ArchiveException(String message) {
        super(message);
    }
}
