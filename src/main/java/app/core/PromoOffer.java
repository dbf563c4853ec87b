/*
 * Holds one promotional offer as Gson maps it from JSON by the @SerializedName keys, plus values
 * derived from those fields. prepare() both filters and prepares: it returns false when the offer
 * must not be shown on this device, and otherwise decodes the icon, parses the color strings and
 * renders the title. The derived fields bitmap, the *Value colors and titleText are filled only by
 * prepare(), so their getters return null or 0 until it has succeeded. The comma-separated string
 * setters build the country and package sets that the matching get*String methods join back into
 * strings.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PromoOffer {

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("shown_counter")
    private long shownCounter;

    @Expose
    @SerializedName("icon")
    private String icon;
    public String iconDataUri;
    /**
     * Set by prepare only when the icon is non-empty and isNoAdType() is true.
     */
    public Bitmap bitmap;

    @Expose
    @SerializedName("title")
    private String title;
    /**
     * Set by prepare from the HTML in title. It stays null when title is empty.
     */
    public CharSequence titleText;

    @Expose
    @SerializedName("action_text")
    private String actionText;

    @Expose
    @SerializedName("bg_color")
    private String bgColor;
    /**
     * Stays 0 when bgColor is empty. The same holds for the other three *Value colors below, each
     * parsed from its matching string.
     */
    public int bgColorValue = 0;

    @Expose
    @SerializedName("a_bg_color")
    private String aBgColor;
    public int aBgColorValue = 0;

    @Expose
    @SerializedName("t_text_color")
    private String tTextColor;
    public int tTextColorValue = 0;

    @Expose
    @SerializedName("a_text_color")
    private String aTextColor;
    public int aTextColorValue = 0;

    /**
     * Multiplied by 1000 in getRuntimeLimit, so 30 becomes 30000.
     */
    @Expose
    @SerializedName("ref_interval")
    private int refInterval;

    @Expose
    @SerializedName("disable")
    private boolean disable;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("package_name")
    private String packageName;

    @Expose
    @SerializedName("tracking")
    private String tracking;

    @Expose
    @SerializedName("ignore_installed")
    private boolean ignoreInstalled;

    /**
     * Matched against the device country code by exact, case-sensitive string equality in prepare.
     */
    @Expose
    @SerializedName("countries")
    private Set<String> countries;

    @Expose
    @SerializedName("no_countries")
    private Set<String> noCountries;

    @Expose
    @SerializedName("showIfPackagesInstalled")
    private Set<String> showIfPackagesInstalled;

    @Expose
    @SerializedName("showIfPackagesNotInstalled")
    private Set<String> showIfPackagesNotInstalled;

    @Expose
    @SerializedName("o_package_name")
    private String oPackageName;

    @Expose
    @SerializedName("deep_link")
    private String deepLink;

    /**
     * Decides whether an empty device country code rejects the offer when either country set is
     * non-empty.
     */
    @Expose
    @SerializedName("strict_country")
    private boolean strictCountry;

    @Expose
    @SerializedName("version")
    private int version;

    /**
     * A value of 0 or below counts as no ad type. Only then does prepare decode the icon.
     */
    @Expose
    @SerializedName("adType")
    private int adType;

    /**
     * Both epochs are in milliseconds and are compared with System.currentTimeMillis(). A value of
     * 0 or below disables that bound.
     */
    @Expose
    @SerializedName("start_time_epoch")
    private long startTimeEpoch;

    @Expose
    @SerializedName("end_time_epoch")
    private long endTimeEpoch;

    /**
     * Not mapped from JSON. It is carried through copy() and changed via setPriority.
     */
    public long priority = 0;

    public long getShownCounter() {
        return shownCounter;
    }

    public String getIcon() {
        return icon;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Returns "" when there is no icon. Otherwise a raw base64 payload "abc" becomes
     * "data:image/png;base64,abc", while a value already starting with "data:" is kept as is. The
     * result is cached, so a later setIcon does not change it.
     */
    public String getIconDataUri() {
        if(icon == null) {
            return "";
        }
        if(iconDataUri == null) {
            iconDataUri = icon.startsWith("data:") ? icon : "data:image/png;base64," + icon;
        }
        return iconDataUri;
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public int getTitleTextColorValue() {
        return tTextColorValue;
    }

    public String getCountriesString() {
        // Returns null for a null or empty set. Iteration order of the HashSet is unspecified, so
        // the joined order can vary.
        return countries == null || countries.size() == 0 ? null : TextUtils.join(",", countries);
    }

    /**
     * Example: url "p?a=1" with tracking "t=2" gives "p?a=1&t=2", and url "p" gives "p?t=2". A
     * non-null url is required whenever tracking is non-empty, since contains is called on it.
     */
    public String getUrlWithTracking() {
        if(TextUtils.isEmpty(tracking)) {
            return url;
        }

        return TextUtils.concat(url, url.contains("?") ? "&" : "?", tracking).toString();
    }

    public long getEndTimeEpoch() {
        return endTimeEpoch;
    }

    public String getATextColor() {
        return aTextColor;
    }

    public int getAdType() {
        return adType;
    }

    public String getActionText() {
        return actionText;
    }

    public int getActionTextColorValue() {
        return aTextColorValue;
    }

    public int getBgColorValue() {
        return bgColorValue;
    }

    public String getBgColor() {
        return bgColor;
    }

    public int getABgColorValue() {
        return aBgColorValue;
    }

    /**
     * Checks run in a fixed order and the first failing one returns false. Any exception,
     * including a bad color or a bad base64 icon, is caught and also yields false. Fields parsed
     * before the failure keep their new values.
     */
    public boolean prepare() {
        try {
            // The install check runs only when both the flag and a package name are set.
            if(ignoreInstalled && !TextUtils.isEmpty(packageName)) {
                boolean installedPkg = AppUtils.isPackageInstalled(AppUtils.getAppContext(), packageName);
                if(installedPkg) {
                    return false;
                }
            }

            // Only the end bound is checked here. The start bound is checked only by isActive.
            if(endTimeEpoch > 0 && System.currentTimeMillis() > endTimeEpoch) {
                return false;
            }

            // Fetched once and shared by the allow list and the deny list below.
            String countryCode = AppUtils.countryCode(AppUtils.getAppContext());

            // Allow list: an empty country code still passes unless strictCountry is set.
            if(countries != null && countries.size() > 0) {

                if(TextUtils.isEmpty(countryCode)) {
                    if(strictCountry) {
                        return false;
                    }
                } else if(!countries.contains(countryCode)) {
                    return false;
                }
            }

            // Deny list: it follows the same empty-code rule, but rejects on a match.
            if(noCountries != null && noCountries.size() > 0) {
                if(TextUtils.isEmpty(countryCode)) {
                    if(strictCountry) {
                        return false;
                    }
                } else if(noCountries.contains(countryCode)) {
                    return false;
                }
            }

            // Passes if any one listed package is installed.
            if(showIfPackagesInstalled != null && showIfPackagesInstalled.size() > 0) {
                boolean foundAny = false;
                for(String pkg: showIfPackagesInstalled) {
                    if(AppUtils.isPackageInstalled(AppUtils.getAppContext(), pkg)) {
                        foundAny = true;
                        break;
                    }
                }
                if(!foundAny) {
                    return false;
                }
            }

            // Rejects if any listed package is installed.
            if(showIfPackagesNotInstalled != null && showIfPackagesNotInstalled.size() > 0) {
                for(String pkg: showIfPackagesNotInstalled) {
                    if(AppUtils.isPackageInstalled(AppUtils.getAppContext(), pkg)) {
                        return false;
                    }
                }
            }


            // A data URI is cut after its first comma, so "data:image/png;base64,XYZ" yields
            // "XYZ". A decode error is rethrown to the outer catch. BitmapFactory returns null for
            // bytes it cannot decode, which leaves bitmap null while prepare still returns true.
            if(!TextUtils.isEmpty(icon)) {
                if(isNoAdType()) {
                    try {
                        String base64 = icon.startsWith("data:") ? icon.substring(icon.indexOf(',') + 1) : icon;
                        byte[] decoded = Base64.decode(base64.getBytes(), Base64.NO_WRAP);
                        bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
                    } catch (Throwable e) {
                        throw e;
                    }
                }

            }

            // Color.parseColor throws IllegalArgumentException for an unknown color string, which
            // makes prepare return false.
            if(!TextUtils.isEmpty(bgColor)) {
                bgColorValue = Color.parseColor(bgColor);
            }

            if(!TextUtils.isEmpty(aBgColor)) {
                aBgColorValue = Color.parseColor(aBgColor);
            }

            if(!TextUtils.isEmpty(tTextColor)) {
                tTextColorValue = Color.parseColor(tTextColor);
            }

            if(!TextUtils.isEmpty(aTextColor)) {
                aTextColorValue = Color.parseColor(aTextColor);
            }

            if(!TextUtils.isEmpty(title)) {
                titleText = Html.fromHtml(title);
            }

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Passes the same Set, Bitmap and CharSequence objects to the new instance. iconDataUri and
     * elapsedTime are not carried over.
     */
    public PromoOffer copy() {
        return new PromoOffer(id, shownCounter, icon,
                title, actionText, bgColor, aBgColor, tTextColor, aTextColor, refInterval,
                disable, url, packageName, tracking, ignoreInstalled, countries, noCountries,
                showIfPackagesInstalled, showIfPackagesNotInstalled, oPackageName, deepLink, strictCountry, version, adType,
                bitmap, bgColorValue, aBgColorValue, tTextColorValue, aTextColorValue, titleText, priority, startTimeEpoch, endTimeEpoch);
    }

    public String getABgColor() {
        return aBgColor;
    }

    public boolean isStrictCountry() {
        return strictCountry;
    }

    public boolean isIgnoreInstalled() {
        return ignoreInstalled;
    }

    /**
     * Negative values count as no ad type too, not only 0.
     */
    public boolean isNoAdType() {
        return adType <= 0;
    }

    public String getTracking() {
        return tracking;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getTTextColor() {
        return tTextColor;
    }

    public int getVersion() {
        return version;
    }

    public boolean isDisable() {
        return disable;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getRefInterval() {
        return refInterval;
    }

    public String getOPackageName() {
        return oPackageName;
    }

    public String getShowIfPackagesNotInstalledString() {
        return showIfPackagesNotInstalled == null || showIfPackagesNotInstalled.size() == 0 ? null : TextUtils.join(",", showIfPackagesNotInstalled);
    }

    public long getStartTimeEpoch() {
        return startTimeEpoch;
    }

    public long getPriority() {
        return priority;
    }

    public String getShowIfPackagesInstalledString() {
        return showIfPackagesInstalled == null || showIfPackagesInstalled.size() == 0 ? null : TextUtils.join(",", showIfPackagesInstalled);
    }

    public long getId() {
        return id;
    }

    public String getNoCountriesString() {
        return noCountries == null || noCountries.size() == 0 ? null : TextUtils.join(",", noCountries);
    }

    public void setRefInterval(int refInterval) {
        this.refInterval = refInterval;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public void setOPackageName(String oPackageName) {
        this.oPackageName = oPackageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setEndTimeEpoch(long endTimeEpoch) {
        this.endTimeEpoch = endTimeEpoch;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    /**
     * Splits on "," without trimming, so "US, DE" gives "US" and " DE". A null or empty argument
     * leaves the current set unchanged rather than clearing it. The three other set setters below
     * follow the same rules.
     */
    public void setNoCountries(String noCountries) {
        try {
            if(!TextUtils.isEmpty(noCountries)) {
                this.noCountries = new HashSet<>(Arrays.asList(noCountries.split(",")));
            }
        } catch (Throwable e) {

        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIgnoreInstalled(boolean ignoreInstalled) {
        this.ignoreInstalled = ignoreInstalled;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setATextColor(String aTextColor) {
        this.aTextColor = aTextColor;
    }

    public void setCountries(String countries) {
        try {
            if(!TextUtils.isEmpty(countries)) {
                this.countries = new HashSet<>(Arrays.asList(countries.split(",")));
            }
        } catch (Throwable e) {

        }
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setABgColor(String aBgColor) {
        this.aBgColor = aBgColor;
    }

    /**
     * True only for exactly 1, unlike isNoAdType's range check.
     */
    public boolean isAdTypeOne() {
        return adType == 1;
    }

    public void setTracking(String tracking) {
        this.tracking = tracking;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Both bounds are inclusive: at exactly startTimeEpoch or endTimeEpoch the offer is still
     * active. A bound of 0 or below is ignored.
     */
    public boolean isActive() {
        if(startTimeEpoch > 0 && System.currentTimeMillis() < startTimeEpoch) {
            return false;
        }

        if(endTimeEpoch > 0 && System.currentTimeMillis() > endTimeEpoch) {
            return false;
        }

        return true;
    }

    public void setStrictCountry(boolean strictCountry) {
        this.strictCountry = strictCountry;
    }

    public void setShownCounter(long shownCounter) {
        this.shownCounter = shownCounter;
    }

    public void setStartTimeEpoch(long startTimeEpoch) {
        this.startTimeEpoch = startTimeEpoch;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTTextColor(String tTextColor) {
        this.tTextColor = tTextColor;
    }

    public void setShowIfPackagesInstalled(String showIfPackagesInstalled) {
        try {
            if(!TextUtils.isEmpty(showIfPackagesInstalled)) {
                this.showIfPackagesInstalled = new HashSet<>(Arrays.asList(showIfPackagesInstalled.split(",")));
            }
        } catch (Throwable e) {

        }
    }

    public void setShowIfPackagesNotInstalled(String showIfPackagesNotInstalled) {
        try {
            if(!TextUtils.isEmpty(showIfPackagesNotInstalled)) {
                this.showIfPackagesNotInstalled = new HashSet<>(Arrays.asList(showIfPackagesNotInstalled.split(",")));
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Assigns every argument as given, with no copying or validation. The sets arrive as raw Set
     * types.
     */
    public PromoOffer(long id, long shownCounter, String icon, String title, String actionText, String bgColor, String aBgColor,
                      String tTextColor, String aTextColor, int refInterval, boolean disable, String url, String packageName,
                      String tracking, boolean ignoreInstalled, Set countries, Set noCountries, Set showIfPackagesInstalled,
                      Set showIfPackagesNotInstalled, String oPackageName, String deepLink, boolean strictCountry, int version, int adType,
                      Bitmap bitmap, int bgColorValue, int aBgColorValue, int tTextColorValue, int aTextColorValue,
                      CharSequence titleText, long priority, long startTimeEpoch, long endTimeEpoch) {
        this.id = id;
        this.shownCounter = shownCounter;
        this.icon = icon;
        this.title = title;
        this.actionText = actionText;
        this.bgColor = bgColor;
        this.aBgColor = aBgColor;
        this.tTextColor = tTextColor;
        this.aTextColor = aTextColor;
        this.refInterval = refInterval;
        this.disable = disable;
        this.url = url;
        this.packageName = packageName;
        this.tracking = tracking;
        this.ignoreInstalled = ignoreInstalled;
        this.countries = countries;
        this.noCountries = noCountries;
        this.showIfPackagesInstalled = showIfPackagesInstalled;
        this.showIfPackagesNotInstalled = showIfPackagesNotInstalled;
        this.oPackageName = oPackageName;
        this.deepLink = deepLink;
        this.strictCountry = strictCountry;
        this.version = version;
        this.adType = adType;
        this.bitmap = bitmap;
        this.bgColorValue = bgColorValue;
        this.aBgColorValue = aBgColorValue;
        this.tTextColorValue = tTextColorValue;
        this.aTextColorValue = aTextColorValue;
        this.titleText = titleText;
        this.priority = priority;
        this.startTimeEpoch = startTimeEpoch;
        this.endTimeEpoch = endTimeEpoch;
    }

    /**
     * Leaves every field at its default, with the four *Value colors and priority at 0.
     */
    public PromoOffer() {

    }

    /**
     * Milliseconds the offer has been on screen since BannerManager last posted it; kept in
     * memory only.
     */
    private transient long elapsedTime;

    public long getElapsedTime() {
        return elapsedTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    /**
     * How long the offer stays on screen before BannerManager picks the next one, in
     * milliseconds: the offer's refresh interval ("ref_interval", in seconds).
     */
    public long getRuntimeLimit() {
        // The 1000L literal makes the product a long, so large intervals do not overflow int.
        return refInterval * 1000L;
    }
}
