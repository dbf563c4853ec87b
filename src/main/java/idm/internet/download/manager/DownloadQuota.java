/*
 * Tracks how often ads may be shown and when they last were. Caps are per day, per session and a
 * minimum gap in seconds, and there are on/off switches for the download-button and app-resume
 * placements. load reads the state back from default shared preferences as Base64-encoded Gson
 * JSON and resets the session count. shouldShow decides from the switches and counters.
 * recordShown bumps the counters, stamps the time and writes the whole object back under the same
 * key.
 */
package idm.internet.download.manager;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.core.JsonHelper;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class DownloadQuota {

    /**
     * Ads shown in this session; load resets it to 0 and recordShown increments it.
     */
    public int sessionCount;
    /**
     * Set true by recordShown and read through isPendingAd; only setPendingAd(false) clears it.
     */
    public boolean pendingAd;

    /**
     * The one-letter serialized names are the JSON keys in saved preferences, so renaming them
     * stops saved values from mapping back onto these fields.
     */
    @Expose
    @SerializedName("a") private boolean downloadButtonEnabled;
    @Expose
    @SerializedName("b") private int maxPerDay;
    @Expose
    @SerializedName("c") private int minIntervalSeconds;
    @Expose
    @SerializedName("d") private int maxPerSession;
    /**
     * Holds Calendar.DAY_OF_YEAR (1 to 366) with no year, so "same day" compares only the day
     * number.
     */
    @Expose
    @SerializedName("e") private int lastDay;
    /**
     * Epoch seconds cast to int; 0 means no ad has been recorded yet.
     */
    @Expose
    @SerializedName("f") private int lastTimestamp;
    @Expose
    @SerializedName("g") private int dailyCount;
    @Expose
    @SerializedName("h") private boolean appResumeEnabled;

    /**
     * Defaults are 3 ads a day, at least 3600 seconds apart, 1 per session, with the download
     * button on and app resume off.
     */
    public DownloadQuota() {
        this.downloadButtonEnabled = true;
        this.maxPerDay = 3;
        this.minIntervalSeconds = 3600;
        this.maxPerSession = 1;
        this.lastDay = 0;
        this.lastTimestamp = 0;
        this.dailyCount = 0;
        this.appResumeEnabled = false;
        this.sessionCount = 0;
        this.pendingAd = false;
    }

    public DownloadQuota(
            boolean downloadButtonEnabled,
            boolean appResumeEnabled,
            int maxPerDay,
            int minIntervalSeconds,
            int maxPerSession,
            int lastDay,
            int lastTimestamp,
            int dailyCount,
            int sessionCount) {
        this.pendingAd = false;
        this.downloadButtonEnabled = downloadButtonEnabled;
        this.appResumeEnabled = appResumeEnabled;
        this.maxPerDay = maxPerDay;
        this.minIntervalSeconds = minIntervalSeconds;
        this.maxPerSession = maxPerSession;
        this.lastDay = lastDay;
        this.lastTimestamp = lastTimestamp;
        this.dailyCount = dailyCount;
        this.sessionCount = sessionCount;
    }

    public static DownloadQuota defaults() {
        return new DownloadQuota(true, false, 3, 3600, 1, 0, 0, 0, 0);
    }

    /**
     * An empty or missing value, or one that is "{}" once spaces are removed, gives defaults. So
     * does any decode or parse failure, including a null parse result, because calling
     * withSessionCount on it throws.
     */
    public static DownloadQuota load(Context context) {

        try {
            String backedUpPreferences = PreferenceManager.getDefaultSharedPreferences(context).getString("fsainfo_key", null);
            if (!TextUtils.isEmpty(backedUpPreferences) && !backedUpPreferences.replace(" ", "").equals("{}")) {

                DownloadQuota quota = JsonHelper.getGson().fromJson(new String(Base64.decode(backedUpPreferences, Base64.NO_WRAP)), DownloadQuota.class);
                return quota.withSessionCount(0);
            }
        } catch (Throwable ignored) {}

        return defaults();
    }

    /**
     * Changes this instance and returns it rather than a copy.
     */
    public DownloadQuota withSessionCount(int sessionCount) {

        this.sessionCount = sessionCount;
        return this;
    }

    /**
     * The ALL placement skips the two placement switches but still fails when both are off. A day
     * number other than lastDay returns true before any counter is checked. Example: dailyCount 3
     * saved yesterday, first call today gives true. Otherwise, with lastTimestamp 1000, now 4000
     * and a gap of 3600, 3000 < 3600 gives false.
     */
    public boolean shouldShow(AdPlacement placement) {

        if (placement == AdPlacement.DOWNLOAD_BUTTON && !downloadButtonEnabled) return false;
        if (placement == AdPlacement.APP_RESUME && !appResumeEnabled) return false;

        if (!downloadButtonEnabled && !appResumeEnabled) return false;

        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != lastDay) return true;

        if (sessionCount >= maxPerSession) return false;
        if (dailyCount >= maxPerDay) return false;

        int nowSeconds = (int) (System.currentTimeMillis()/1000);
        return lastTimestamp <= 0 || (nowSeconds - lastTimestamp) >= minIntervalSeconds;
    }

    public void setPendingAd(boolean show) {
        pendingAd = show;
    }

    /**
     * On the same day both counters go up by one; on a new day lastDay moves to today and both
     * restart at 1. If saving fails, the trace is printed but the in-memory counters stay updated.
     */
    public void recordShown(Context context) {

        try {

            setPendingAd(true);

            Calendar calendar = Calendar.getInstance();
            int today = calendar.get(Calendar.DAY_OF_YEAR);
            if (today == lastDay) {
                dailyCount++;
                sessionCount++;
            } else {
                lastDay = today;
                dailyCount = 1;
                sessionCount = 1;
            }
            lastTimestamp = (int) (System.currentTimeMillis()/1000);

            // apply() queues the write asynchronously, so a load right after may still see the old
            // value.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("fsainfo_key",Base64.encodeToString(JsonHelper.getGson().toJson(this).getBytes(StandardCharsets.UTF_8),Base64.NO_WRAP))
                    .apply();
        }
        catch (Throwable th) {

            th.printStackTrace();
        }
    }

    public boolean isPendingAd() {
        return pendingAd;
    }

    public enum AdPlacement {
        ALL,
        DOWNLOAD_BUTTON,
        APP_RESUME,
    }
}
