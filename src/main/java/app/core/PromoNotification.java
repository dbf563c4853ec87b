/*
 * Gson-bound description of a promotional notification. It carries display text, an image, a
 * resource target and up to three actions, along with the targeting rules that isApplicable
 * checks. Each rule is tested in a fixed order: app version, API level, country allow-list and
 * block-list, installed packages, time since the last open, app signature, and a per-code
 * preference. The first rule that fails returns false, and the notification counts as applicable
 * only if every rule passes.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class PromoNotification {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("notification_code")
    private String notificationCode;

    @Expose
    @SerializedName("notification_name")
    private String notificationName;


    @Expose
    @SerializedName("showIfPackagesInstalled")
    private Set<String> showIfPackagesInstalled;
    @Expose
    @SerializedName("showIfPackagesNotInstalled")
    private Set<String> showIfPackagesNotInstalled;
    @Expose
    @SerializedName("countries")
    private Set<String> countries;
    @Expose
    @SerializedName("no_countries")
    private Set<String> noCountries;

    /**
     * Decides what an unknown country code means for the country rules. When true, an empty code
     * fails both country checks; when false, an empty code passes them.
     */
    @Expose
    @SerializedName("strictCountryMatch")
    private boolean strictCountryMatch;
    @Expose
    @SerializedName("ignoreSignature")
    private String ignoreSignature;
    /**
     * Compared against milliseconds elapsed since AppUtils.getLastOpenTime; 0 or a negative value
     * turns this rule off.
     */
    @Expose
    @SerializedName("maxLastOpenTimeInterval")
    private long maxLastOpenTimeInterval;
    /**
     * This bound and the three that follow are ignored when they are 0 or negative, which is also
     * their value when the JSON omits them.
     */
    @Expose
    @SerializedName("minSupportedVersion")
    private int minSupportedVersion;
    @Expose
    @SerializedName("maxSupportedVersion")
    private int maxSupportedVersion;
    @Expose
    @SerializedName("minApiVersion")
    private int minApiVersion;
    @Expose
    @SerializedName("maxApiVersion")
    private int maxApiVersion;

    @Expose
    @SerializedName("resourceUrl")
    private String resourceUrl;

    @Expose
    @SerializedName("resourceOpenPackage")
    private String resourceOpenPackage;

    @Expose
    @SerializedName("resourceOpenClass")
    private String resourceOpenClass;

    @Expose
    @SerializedName("action1Url")
    private String action1Url;

    @Expose
    @SerializedName("action1Text")
    private String action1Text;

    @Expose
    @SerializedName("action1OpenPackage")
    private String action1OpenPackage;

    @Expose
    @SerializedName("action1OpenClass")
    private String action1OpenClass;


    @Expose
    @SerializedName("action2Url")
    private String action2Url;

    @Expose
    @SerializedName("action2Text")
    private String action2Text;

    @Expose
    @SerializedName("action2OpenPackage")
    private String action2OpenPackage;

    @Expose
    @SerializedName("action2OpenClass")
    private String action2OpenClass;

    @Expose
    @SerializedName("action3Url")
    private String action3Url;

    @Expose
    @SerializedName("action3Text")
    private String action3Text;

    @Expose
    @SerializedName("action3OpenPackage")
    private String action3OpenPackage;

    @Expose
    @SerializedName("action3OpenClass")
    private String action3OpenClass;

    public String getResourceOpenClass() {
        return resourceOpenClass;
    }

    public String getResourceOpenPackage() {
        return resourceOpenPackage;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }


    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAction3Text() {
        return action3Text;
    }

    public String getAction3Url() {
        return action3Url;
    }

    public String getNotificationName() {
        return notificationName;
    }

    public String getNotificationCode() {
        return notificationCode;
    }

    public String getAction2OpenClass() {
        return action2OpenClass;
    }

    public String getAction2OpenPackage() {
        return action2OpenPackage;
    }

    public String getAction1Url() {
        return action1Url;
    }

    public String getAction3OpenClass() {
        return action3OpenClass;
    }

    public String getAction3OpenPackage() {
        return action3OpenPackage;
    }

    public String getAction2Text() {
        return action2Text;
    }

    public String getAction2Url() {
        return action2Url;
    }

    public String getAction1OpenPackage() {
        return action1OpenPackage;
    }

    public String getAction1OpenClass() {
        return action1OpenClass;
    }

    public String getAction1Text() {
        return action1Text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isApplicable(Context context) {

        // 30249 is the version of this build
        if (minSupportedVersion > 0 && (30249 < minSupportedVersion)) {
            return false;
        }
        if (maxSupportedVersion > 0 && (30249 > maxSupportedVersion)) {
            return false;
        }

        // The same open-ended bound rule is applied to the device's Build.VERSION.SDK_INT.
        if (minApiVersion > 0 && (Build.VERSION.SDK_INT < minApiVersion)) {
            return false;
        }
        if (maxApiVersion > 0 && (Build.VERSION.SDK_INT > maxApiVersion)) {
            return false;
        }

        final String myCountry = AppUtils.countryCode(context);
        // A null or empty list places no country restriction on the notification.
        if (countries != null && countries.size() > 0) {
            if (TextUtils.isEmpty(myCountry)) {
                if (strictCountryMatch) {
                    return false;
                }
            } else {
                // With a non-empty list, a known code must be one of the listed codes.
                if (!countries.contains(myCountry)) {
                    return false;
                }

            }
        }

        if (noCountries != null && noCountries.size() > 0) {
            if (TextUtils.isEmpty(myCountry)) {
                if (strictCountryMatch) {
                    return false;
                }
            } else {
                // The block-list rejects a known country code that it contains.
                if (noCountries.contains(myCountry)) {
                    return false;
                }

            }
        }

        // At least one listed package must be installed; a single match is enough, and the loop
        // stops there.
        if (showIfPackagesInstalled != null && showIfPackagesInstalled.size() > 0) {
            boolean found = false;
            for (String packageName : showIfPackagesInstalled) {
                if (AppUtils.isPackageInstalled(context, packageName)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }

        if (showIfPackagesNotInstalled != null && showIfPackagesNotInstalled.size() > 0) {
            for (String s : showIfPackagesNotInstalled) {
                // A single installed package from this list blocks the notification.
                if (AppUtils.isPackageInstalled(context, s)) {
                    return false;
                }
            }
        }
        // The notification is held back while the app was opened recently. For example, with an
        // interval of 3,600,000 and a last open 600,000 ms ago, the method returns false.
        if (maxLastOpenTimeInterval > 0 && (System.currentTimeMillis() - AppUtils.getLastOpenTime() < maxLastOpenTimeInterval)) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(ignoreSignature)) {
                // The stored value is passed through AppUtils.decryptValue, then Base64-decoded,
                // and the result is compared without regard to case.
                String ignoreSignatureDecrypted = new String(Base64.decode(AppUtils.decryptValue(ignoreSignature), Base64.NO_WRAP));

                if (ignoreSignatureDecrypted.equalsIgnoreCase(AppUtils.getAppSignature(context))) {
                    return false;
                }
            }
        } catch (Throwable ignored) {

        }

        try {
            // A stored true under "noo_" plus the notification code suppresses this notification.
            // A null code produces the key "noo_null".
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("noo_" + notificationCode, false)) {
                return false;
            }
        } catch (Throwable ignored) {

        }
        return true;
    }
}
