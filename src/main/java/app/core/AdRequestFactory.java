/*
 * Builds ad requests whose builder always carries the query bundle's query as request agent and
 * its Bundle as network extras for the AdMob adapter. A non-empty query string is also set as the
 * ad string.
 */
package app.core;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {
    public QueryBundle queryBundle;

    public AdRequestFactory(QueryBundle queryBundle) {
        this.queryBundle = queryBundle;
    }

    public AdRequest build(String query) {
        // An empty query skips setAdString entirely, and a null query throws NullPointerException
        // at this check.
        if (query.isEmpty()) {
            return build();
        } else {
            return createBuilder().setAdString(query).build();
        }
    }

    public AdRequest build() {
        return createBuilder().build();
    }

    public AdRequest.Builder createBuilder() {
        return new AdRequest.Builder()
                .setRequestAgent(queryBundle.getQuery())
                .addNetworkExtrasBundle(AdMobAdapter.class, queryBundle.toBundle());
    }

}
