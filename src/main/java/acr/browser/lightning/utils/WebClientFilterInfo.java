/*
 * Carries one filter rule record: an id, the filter text, a resource type with its display form,
 * and source and resource URLs. It moves the record as a single string by turning it into JSON and
 * then into Base64 without line breaks. parseFromBase64String reverses toBase64String.
 */
package acr.browser.lightning.utils;

import android.util.Base64;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.core.JsonHelper;

public class WebClientFilterInfo {

    /**
     * Stored under the JSON key "a", not the field name. Renaming the Java field keeps old strings
     * readable, but changing the key would not.
     */
    @Expose
    @SerializedName("a")
    private int id;

    @Expose
    @SerializedName("b")
    private String filter;

    @Expose
    @SerializedName("c")
    private String resourceType;

    @Expose
    @SerializedName("d")
    private String resourceTypeForDisplay;

    @Expose
    @SerializedName("e")
    private String sourceUrl;

    @Expose
    @SerializedName("f")
    private String resourceUrl;


    /**
     * Gives the JSON parser an instance to fill. Fields absent from the input keep 0 or null.
     */
    public WebClientFilterInfo() {
    }

    public static WebClientFilterInfo parseFromBase64String(String value) {
        try {

            // Decodes the Base64 with NO_WRAP and builds the text with the platform default
            // charset before parsing. Any exception, from null or malformed Base64 or bad JSON,
            // becomes a null result, so callers must check for null.
            return JsonHelper.getInstance().fromJson(new String(Base64.decode(value, Base64.NO_WRAP)), WebClientFilterInfo.class);
        } catch (Throwable e) {
            return null;
        }
    }

    public String getFilter() {
        return filter;
    }

    public int getId() {
        return id;
    }

    public String getResourceType() {
        return resourceType;
    }

    public String getResourceTypeForDisplay() {
        return resourceTypeForDisplay;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String toBase64String() {
        // The bytes use the platform default charset, the same one parseFromBase64String uses to
        // read them. NO_WRAP keeps the result on one line.
        return Base64.encodeToString(JsonHelper.getInstance().toJson(this).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Values are stored as given, with no null checks.
     */
    public WebClientFilterInfo(int id, String filter, String resourceType, String resourceTypeForDisplay, String sourceUrl, String resourceUrl) {
        this.id = id;
        this.filter = filter;
        this.resourceType = resourceType;
        this.resourceTypeForDisplay = resourceTypeForDisplay;
        this.sourceUrl = sourceUrl;
        this.resourceUrl = resourceUrl;
    }

}
