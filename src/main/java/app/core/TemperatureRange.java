/*
 * Gson model of a set of limits read from short JSON keys; @Expose marks each field for Gson
 * setups that only handle exposed fields. Each field has a plain getter and setter, and a second
 * set of size, duration and sort accessors delegates to them, so both names read and write the
 * same field. A missing key leaves the doubles and the int at 0 and the units null.
 */
package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TemperatureRange {

    /**
     * Key "mint"; also read and written as minDuration.
     */
    @SerializedName("mint")
    @Expose
    private double minTemp;
    /**
     * Key "maxt"; also read and written as maxDuration.
     */
    @SerializedName("maxt")
    @Expose
    private double maxTemp;
    /**
     * Key "maxu"; the unit paired with max through getMaxSizeUnit.
     */
    @SerializedName("maxu")
    @Expose
    private String maxUnit;
    /**
     * Key "sort"; also read and written as sortId.
     */
    @SerializedName("sort")
    @Expose
    private int sortOrder;
    /**
     * Key "mintu"; serves as minDuration's unit.
     */
    @SerializedName("mintu")
    @Expose
    private String minTempUnit;
    @SerializedName("maxtu")
    @Expose
    private String maxTempUnit;
    /**
     * Key "max"; also read and written as maxSize.
     */
    @SerializedName("max")
    @Expose
    private double max;
    /**
     * Key "min"; also read and written as minSize.
     */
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

    // The grabber's filter reads these as its limits: min/max the file size (with "KB"/"MB"
    // units), minTemp/maxTemp ("mint"/"maxt") the media duration (with "SEC"/"MIN" units), sort
    // the order of the list.
    public double getMinSize() {
        // Delegates to getMin, so minSize and min (key "min") are one value: setMinSize(5) makes
        // getMin return 5.
        return getMin();
    }

    public void setMinSize(double minSize) {
        setMin(minSize);
    }

    public String getMinSizeUnit() {
        return getMinUnit();
    }

    public void setMinSizeUnit(String unit) {
        setMinUnit(unit);
    }

    public double getMaxSize() {
        return getMax();
    }

    public void setMaxSize(double maxSize) {
        setMax(maxSize);
    }

    public String getMaxSizeUnit() {
        return getMaxUnit();
    }

    public void setMaxSizeUnit(String unit) {
        setMaxUnit(unit);
    }

    public double getMinDuration() {
        // The duration aliases map onto the temp fields, so minDuration is minTemp (key "mint")
        // and maxDuration is maxTemp (key "maxt").
        return getMinTemp();
    }

    public void setMinDuration(double minDuration) {
        setMinTemp(minDuration);
    }

    public String getMinDurationUnit() {
        return getMinTempUnit();
    }

    public void setMinDurationUnit(String unit) {
        setMinTempUnit(unit);
    }

    public double getMaxDuration() {
        return getMaxTemp();
    }

    public void setMaxDuration(double maxDuration) {
        setMaxTemp(maxDuration);
    }

    public String getMaxDurationUnit() {
        return getMaxTempUnit();
    }

    public void setMaxDurationUnit(String unit) {
        setMaxTempUnit(unit);
    }

    public int getSortId() {
        // Same value as sortOrder (key "sort").
        return getSortOrder();
    }

    public void setSortId(int sortId) {
        setSortOrder(sortId);
    }
}
