/*
 * Gives each constant its own single bit, bits 0 through 31 in declaration order, so a filter's
 * options combine into one int with bitwise OR and are tested with AND; getValue returns that bit.
 */
package app.core;

/**
 * Bit flags of a filter's mask.
 */
public enum FilterOption {
    fromDocument(1),
    fromFont(1 << 1),
    fromHttp(1 << 2),
    fromHttps(1 << 3),
    fromImage(1 << 4),
    fromMedia(1 << 5),
    fromObject(1 << 6),
    fromOther(1 << 7),
    fromScript(1 << 8),
    fromStylesheet(1 << 9),
    fromSubdocument(1 << 10),
    fromWebsocket(1 << 11),
    fromXmlHttpRequest(1 << 12),
    fromPopup(1 << 13),
    fromNewTab(1 << 14),
    fromDownload(1 << 15),
    firstParty(1 << 16),
    thirdParty(1 << 17),
    isBadFilter(1 << 18),
    isGenericHide(1 << 19),
    isImportant(1 << 20),
    isSpecificHide(1 << 21),
    isFullRegex(1 << 22),
    isRegex(1 << 23),
    isUnicode(1 << 24),
    isLeftAnchor(1 << 25),
    isRightAnchor(1 << 26),
    isException(1 << 27),
    isHostnameAnchor(1 << 28),
    isRedirectRule(1 << 29),
    isCosmeticRule(1 << 30),
    /**
     * 1L << 31 cast to int is the sign bit, Integer.MIN_VALUE, so any mask holding it is negative.
     */
    fromShouldOverrideUrlLoading((int) (1L << 31));

    public final int value;

    FilterOption(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
