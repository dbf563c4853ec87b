package app.core;

/**
 * Contract for the rules a MessageIndex holds: they report their size and index keys and write
 * themselves to a BinaryBuffer.
 */
public interface SerializableMessage {
    int getSerializedSize();

    int[][] getHashKeys();

    boolean isNetworkFilter();

    void writeTo(BinaryBuffer buffer);

    /**
     * Rules that only switch other rules off ($badfilter) are kept out of the index.
     */
    default boolean isUnindexable() {
        return false;
    }
}
