/*
 * Converts social media types to and from integer codes, and falls back to a default when a code
 * is unknown.
 */
package acr.browser.lightning.utils;

import java.util.HashMap;
import java.util.Map;

public enum SocialMediaType {

    NONE(0),
    TUMBLR(3),
    REDDIT(4),
    TWITTER(5),
    PINTEREST(6),
    TIKTOK(7),
    GOOGLE_APP_IMAGE(8);

    /**
     * Filled once by the static block with each constant's code, so each lookup is a single hash
     * probe.
     */
    private static final Map<Integer, SocialMediaType> map = new HashMap<>();

    static {
        for (SocialMediaType type : SocialMediaType.values()) {
            map.put(type.value, type);
        }
    }

    private final int value;

    SocialMediaType(int value) {
        this.value = value;
    }

    public static SocialMediaType valueFrom(Integer value) {
        return valueFrom(value, NONE);
    }

    public int getValue() {
        return this.value;
    }

    /**
     * A null or unlisted code, such as 2, returns def.
     */
    public static SocialMediaType valueFrom(Integer value, SocialMediaType def) {
        return map.containsKey(value) ? map.get(value) : def;
    }

}
