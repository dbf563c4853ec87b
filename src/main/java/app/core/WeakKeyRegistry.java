/*
 * Tracks VastAd objects in a WeakHashMap used as a set, so an entry disappears once nothing else
 * references that ad. Both methods lock the class. find does a linear scan and returns the first
 * ad whose getId equals the given id.
 */
package app.core;

import android.text.TextUtils;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class WeakKeyRegistry {
    public static final Map<VastAd, Boolean> registry = new WeakHashMap<>();

    public static synchronized void register(VastAd ad) {
        if (ad == null) {
            return;
        }
        registry.put(ad, true);
    }

    public static synchronized VastAd find(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (Map.Entry<VastAd, Boolean> entry : registry.entrySet()) {
            VastAd ad = entry.getKey();
            if (ad.getId().equals(id)) {
                return ad;
            }
        }
        return null;
    }
}
