package app.core;

/**
 * The orders the link grabber can list its results in; the id is what the grabber's filter
 * settings store.
 */
public enum SortOrder {
    DEFAULT(0),
    SIZE_DESC(1),
    SIZE_ASC(2),
    NAME_ASC(3),
    NAME_DESC(4),
    FILE_TYPE(5),
    DETECTED_DESC(6),
    DETECTED_ASC(7),
    VIDEO_FIRST(8),
    AUDIO_FIRST(9);

    private final int id;

    SortOrder(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The order stored under id; DEFAULT for an unknown id.
     */
    public static SortOrder fromId(int id) {
        for (SortOrder order : values()) {
            if (order.id == id) {
                return order;
            }
        }
        return DEFAULT;
    }
}
