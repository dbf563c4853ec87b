/*
 * Reads per-campaign frequency records stored as JSON strings in the CampaignFrequency preferences
 * of the shared key-value storage. getFrequency returns one campaign's record or null.
 * getAllFrequencies gathers every string entry into one JSONObject keyed by campaign id. In both
 * paths, text that fails to parse is logged rather than thrown.
 */
package com.appodeal.ads.utils.campaign_frequency;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.appodeal.ads.storage.KeyValueStorage;
import com.appodeal.ads.storage.PreferencesProvider;
import com.appodeal.ads.utils.Log;

import core.AdapterBase;
import core.Pairs;
import app.core.Preconditions2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;

import org.json.JSONObject;

public final class CampaignFrequency {

    public static final KeyValueStorage storage = KeyValueStorage.INSTANCE;

    private static final boolean assertionsOff = true;

    public final String campaignId;

    public CampaignFrequency(String campaignId) {
        this.campaignId = campaignId;
    }

    public final JSONObject getFrequency() {
        KeyValueStorage keyValueStorage = storage;

        String campaignId = this.campaignId;

        // getClass is called only to dereference storage, so a null storage fails here with a
        // NullPointerException before any lookup; the same holds for the provider below.
        keyValueStorage.getClass();

        Preconditions2.requireParam(campaignId, "campaignId");
        PreferencesProvider preferencesProvider = keyValueStorage.preferences;

        String key = campaignId;
        preferencesProvider.getClass();
        Preconditions2.requireParam(key, "campaignId");

        SharedPreferences preferences = preferencesProvider.getPreferences(PreferencesProvider.Type.CampaignFrequency);
        String defaultValue = null;
        String frequencyJson = preferences.getString(key, defaultValue);


        // TextUtils.isEmpty is true for both null and "", so a missing key and an empty stored
        // string both skip parsing and return null.
        if (!TextUtils.isEmpty(frequencyJson)) {
            try {
                if (!assertionsOff && frequencyJson == null) {
                    throw new AssertionError();
                }
                return new JSONObject(frequencyJson);
            } catch (Exception e) {
                Log.log(e);
            }
        }
        return null;
    }

    public static JSONObject getAllFrequencies() {
        KeyValueStorage keyValueStorage = storage;
        PreferencesProvider preferencesProvider = keyValueStorage.preferences;

        SharedPreferences preferences = preferencesProvider.getPreferences(PreferencesProvider.Type.CampaignFrequency);
        Map<String, ?> all = preferences.getAll();
        Preconditions2.requireResult(all, "getInstance(CampaignFrequency).all");

        // Only string values are kept; each one is parsed as a JSON object below.
        Map allEntries = all;
        Collection pairs = new ArrayList<>();
        for (Map.Entry entry : (Iterable<Map.Entry>) allEntries.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            Pair pair;
            boolean isString = value instanceof String;
            // A pair is made only when the value is a non-null String; an Integer or Boolean
            // stored under a campaign key is dropped here.
            pair = (String) (isString ? value : null) != null ? Pairs.of(key, value) : null;
            if (pair != null) {
                pairs.add(pair);
            }
        }
        
        Collection collection = pairs;
        Map map = AdapterBase.pairsToMap((Iterable) collection);
        JSONObject result = new JSONObject();
        Set entries = map.entrySet();
        for (Object element : entries) {
            Map.Entry entry = (Map.Entry) element;
            
            // Each entry is parsed on its own. With {"c1": "{\"n\":2}", "c3": "oops"} the result
            // holds only c1, and the failure for c3 is logged. With no entries, an empty
            // JSONObject is returned.
            try {
                result.put((String) entry.getKey(), new JSONObject((String) entry.getValue()));
            } catch (Exception e) {
                Log.log(e);
            }
        }
        return result;
    }

}
