package app.core;

/**
 * Holds up to four string parts and an optional index. The two-argument constructor leaves third,
 * fourth and index null.
 */
public class RuleParts {
    public Integer index ;
    public String first;

    public String second;
    public String third;
    public String  fourth;

    public RuleParts(String first, String second) {
        this(first, second, null, null,null);
    }

    public Integer getIndex() {
        return index;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }

    public String getFourth() {
        return fourth;
    }

    public String getFirst() {
        return first;
    }

    /**
     * The ad's placement: the first part.
     */
    public String getPlacementId() {
        return first;
    }

    /**
     * The ad's id: the second part.
     */
    public String getAdId() {
        return second;
    }

    /**
     * The ad unit the ad is requested from: the third part.
     */
    public String getAdUnitId() {
        return third;
    }

    /**
     * The ad string sent with the request: the fourth part.
     */
    public String getAdString() {
        return fourth;
    }

    public RuleParts(String first, String second, String third, String fourth, Integer index) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth =fourth;
        this.index = index;
    }
}
