package app.core;

/**
 * Contract for messages that report their size and validity and read themselves from a
 * MessageStream.
 */
public interface SerializableMessage {
    int getSerializedSize();

    int[][] getTable();

    boolean isInitialized();

    void readFrom(MessageStream messageStream);

}
