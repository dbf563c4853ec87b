/*
 * Stores a query string with PREFIX prepended at construction. Builds a Bundle holding only the
 * requester type under KEY_TYPE, without the query.
 */
package app.core;

import android.os.Bundle;

public class QueryBundle {
    public static String KEY_TYPE = "query_info_type";
    public static String PREFIX = "UnityScar";
    public static String REQUESTER_TYPE = "requester_type_5";
    public String query;

    public QueryBundle(String str) {
        this.query = PREFIX + str;
    }

    public String getQuery() {
        return this.query;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, REQUESTER_TYPE);
        return bundle;
    }
}
