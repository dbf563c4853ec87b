package app.core;

/**
 * The kind of ad-block rule a filter line is: a network rule (blocks or allows requests), an
 * element-hiding (cosmetic) rule, a hosts entry, or a line the engine does not support.
 */
public enum FilterListType {
    NETWORK,
    COSMETIC,
    HOSTS,
    NOT_SUPPORTED;

    /**
     * The code stored in the type column of manual_filters.
     */
    public int getTypeCode() {
        return ordinal();
    }

    public static FilterListType fromId(int code) {
        return code >= 0 && code < values().length ? values()[code] : NOT_SUPPORTED;
    }
}
