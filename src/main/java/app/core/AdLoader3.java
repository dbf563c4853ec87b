/*
 * Declares an ad-loading contract: configure with an enabled flag, initialize one typed id or a
 * list of ids with a callback, and load ads by type or by id.
 */
package app.core;

import android.content.Context;

import java.util.List;

public interface AdLoader3 {
    void configure(Context app, boolean enabled, AdInitCallback callback);
    void initAd(Context app, String str, AdType2 type, AdInitCallback callback);
    void initAds(Context app, List<String> ids, AdInitCallback callback);
    void loadAd(Context context, AdType2 type, IdleTaskRunner callback, Attributes attributes);
    void loadAdById(Context context, String id, AdType2 type, IdleTaskRunner callback, Attributes attributes);
}
