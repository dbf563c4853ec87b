package app.core;

/**
 * Bit flags of a cosmetic (element hiding or scriptlet) rule.
 */
public enum CosmeticFilterOption {
    unhide(1),
    scriptInject(1 << 1),
    isUnicode(1 << 2),
    isClassSelector(1 << 3),
    isIdSelector(1 << 4),
    isHrefSelector(1 << 5),
    htmlFiltering(1 << 6);

    public final int value;

    CosmeticFilterOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
