package app.core;

/**
 * The kinds of AdError2.
 */
public enum AdErrorType {
    INTERNAL_SIGNALS_ERROR,
    NO_AD_ERROR,
    INTERNAL_SHOW_ERROR,
    SCAR_UNSUPPORTED,
    AD_NOT_LOADED_ERROR,
    INTERNAL_LOAD_ERROR
}
