package app.core;


public interface IndexLookup {
    /**
     * Maps a string to an int index; the result for no match is left to implementers.
     */
    int indexOf(String format);

    /**
     * Maps a stored value (a host) to the form the caller keeps it under.
     */
    String lookup(String value);
}
