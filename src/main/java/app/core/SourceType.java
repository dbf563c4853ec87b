package app.core;

/**
 * Where an ad-block filter list comes from: downloaded from the web, read from a local file, or
 * the user's own (manual) filters. The code is what the filter source table stores.
 */
public enum SourceType {
    WEB(0),
    LOCAL(1),
    MANUAL(2);

    private final int code;

    SourceType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getValue() {
        return code;
    }

    public int getId() {
        return code;
    }

    /**
     * The type stored under code; WEB for an unknown code.
     */
    public static SourceType fromCode(int code) {
        for (SourceType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return WEB;
    }
}
