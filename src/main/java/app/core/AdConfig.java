/*
 * Describes a Gson-mapped set of string values plus the conditions under which they apply.
 * isAvailable tests each condition in turn and returns false at the first failure. A condition
 * field that is zero, null or empty is skipped, so a config with only values set is always
 * available. getValues hands back the map to apply.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdConfig 
{
  @Expose
  @SerializedName("countries")
  private Set<String> countries;
  
  @Expose
  @SerializedName("ignoreSignature")
  private String ignoreSignature;
  
  @Expose
  @SerializedName("maxApiVersion")
  private int maxApiVersion;
  
  @Expose
  @SerializedName("maxSupportedVersion")
  private int maxSupportedVersion;
  
  @Expose
  @SerializedName("minApiVersion")
  private int minApiVersion;
  
  @Expose
  @SerializedName("minLastOpenTimeInterval")
  private long minLastOpenTimeInterval;
  
  @Expose
  @SerializedName("minSupportedVersion")
  private int minSupportedVersion;
  
  @Expose
  @SerializedName("no_countries")
  private Set<String> noCountries;
  
  @Expose
  @SerializedName("setIfPackagesInstalled")
  private Set<String> setIfPackagesInstalled;
  
  @Expose
  @SerializedName("setIfPackagesNotInstalled")
  private Set<String> setIfPackagesNotInstalled;
  
  @Expose
  @SerializedName("strictCountryMatch")
  private boolean strictCountryMatch;
  
  @Expose
  @SerializedName("values")
  private Map<String, String> values;
  
  /**
   * Returns the map as Gson filled it, possibly null; isAvailable rejects a null or empty map, so
   * check that first.
   */
  public Map getValues()
  {
    return this.values;
  }
  
  // Checks app version, API level, country, installed packages, last open time and signature
  // before the config's values are applied.
  public boolean isAvailable(Context paramContext)
  {
    // The fixed value 30249 must lie within the positive bounds: minSupportedVersion 30300
    // rejects, maxSupportedVersion 30000 rejects, and 0 leaves a bound unchecked.
    int j = this.minSupportedVersion;
    if (j > 0 && 30249 < j) {
      return false;
    }
    j = this.maxSupportedVersion;
    if (j > 0 && 30249 > j) {
      return false;
    }
    j = this.minApiVersion;
    if (j > 0 && Build.VERSION.SDK_INT < j) {
      return false;
    }
    j = this.maxApiVersion;
    if (j > 0 && Build.VERSION.SDK_INT > j) {
      return false;
    }
    // The country code is read once and used for both the allow list and the deny list.
    String str = AppUtils.countryCode(paramContext);
    if (this.countries != null && this.countries.size() > 0)
    {
      // An unknown country passes the allow list unless strictCountryMatch is set, whereas a known
      // one must appear in the list.
      if (TextUtils.isEmpty(str))
      {
        if (this.strictCountryMatch) {
          return false;
        }
      }
      else if (!this.countries.contains(str)) {
        return false;
      }
    }
    if (this.noCountries != null && this.noCountries.size() > 0)
    {
      // For the deny list, an unknown country likewise passes unless strict, and a known one is
      // rejected only when it is listed.
      if (TextUtils.isEmpty(str))
      {
        if (this.strictCountryMatch) {
          return false;
        }
      }
      else if (this.noCountries.contains(str)) {
        return false;
      }
    }
    if (this.setIfPackagesInstalled != null && this.setIfPackagesInstalled.size() > 0)
    {
      // At least one of the listed packages must be installed.
      Iterator<String> localIterator = this.setIfPackagesInstalled.iterator();
      // The do-while returns false once the iterator runs out, and it leaves the block as soon as
      // one package is found installed.
      do
      {
        if (!localIterator.hasNext()) {
          return false;
        }
      } while (!AppUtils.isPackageInstalled(paramContext, localIterator.next()));
    }
    if (this.setIfPackagesNotInstalled != null && this.setIfPackagesNotInstalled.size() > 0)
    {
      // Every listed package must be absent; the first installed one rejects the config.
      for (String localPackage : this.setIfPackagesNotInstalled) {
        if (AppUtils.isPackageInstalled(paramContext, localPackage)) {
          return false;
        }
      }
    }
    // Rejects when the app was opened too recently: with an interval of 60000 and a last open
    // 20000 ms ago, 20000 < 60000 returns false.
    if (this.minLastOpenTimeInterval > 0L && System.currentTimeMillis() - AppUtils.getLastOpenTime() < this.minLastOpenTimeInterval) {
      return false;
    }
    // The stored value goes through AppUtils.decryptValue, is Base64-decoded with flag 2
    // (NO_WRAP), and is compared case-insensitively. Any Throwable along the way is ignored, so a
    // bad value does not reject the config.
    try
    {
      // Skip the config when the app's signature matches the one given.
      if (!TextUtils.isEmpty(this.ignoreSignature)
          && new String(Base64.decode(AppUtils.decryptValue(this.ignoreSignature), 2)).equalsIgnoreCase(AppUtils.getAppSignature(paramContext))) {
        return false;
      }
    }
    catch (Throwable localThrowable) {}
    // Even after every check passes, the result is false when values is null or empty, since there
    // is nothing to apply.
    return this.values != null && this.values.size() > 0;
  }
}
