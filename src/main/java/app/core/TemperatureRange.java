package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model keyed by short JSON names. Fields missing from the JSON keep their defaults: 0 for
 * numbers and null for units.
 */
public class TemperatureRange {

    /**
     * The SerializedName strings are the JSON keys. Renaming a Java field is harmless, but
     * changing a key string stops that value from mapping.
     */
    @SerializedName("mint")
    @Expose
    private double minTemp;
    @SerializedName("maxt")
    @Expose
    private double maxTemp;
    @SerializedName("maxu")
    @Expose
    private String maxUnit;
    @SerializedName("sort")
    @Expose
    private int sortOrder;
    @SerializedName("mintu")
    @Expose
    private String minTempUnit;
    @SerializedName("maxtu")
    @Expose
    private String maxTempUnit;
    /**
     * min and max are separate from minTemp and maxTemp, and each has its own unit field. Nothing
     * here checks that min is at most max.
     */
    @SerializedName("max")
    @Expose
    private double max;
    @SerializedName("min")
    @Expose
    private double min;
    @SerializedName("minu")
    @Expose
    private String minUnit;

    public void setMinTempUnit(String minTempUnit) {
        this.minTempUnit = minTempUnit;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setMaxTempUnit(String maxTempUnit) {
        this.maxTempUnit = maxTempUnit;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setMaxUnit(String maxUnit) {
        this.maxUnit = maxUnit;
    }

    public void setMaxTemp(double maxTemp) {
        this.maxTemp = maxTemp;
    }

    public void setMinTemp(double minTemp) {
        this.minTemp = minTemp;
    }

    public void setMinUnit(String minUnit) {
        this.minUnit = minUnit;
    }

    public double getMin() {
        return min;
    }

    public String getMinUnit() {
        return minUnit;
    }

    public String getMaxTempUnit() {
        return maxTempUnit;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public double getMinTemp() {
        return minTemp;
    }

    public String getMinTempUnit() {
        return minTempUnit;
    }

    public String getMaxUnit() {
        return maxUnit;
    }

    public double getMax() {
        return max;
    }

    public double getMaxTemp() {
        return maxTemp;
    }

}
