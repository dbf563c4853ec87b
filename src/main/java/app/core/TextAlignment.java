package app.core;

/**
 * Horizontal text alignment read from a theme attribute by ThemeUtils.getTextAlignment; stored
 * as 0, 1 and 2 in that order.
 */
public enum TextAlignment {
    START,
    CENTER,
    END
}
