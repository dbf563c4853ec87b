/*
 * Runs each link through a static, mutable chain of bundle preparers, starting with one default
 * preparer, and hands each result to a callback. Each preparer receives the previous preparer's
 * output along with the same bundle.
 */
package app.core;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public abstract class LinkPreparer {

    public static List<BundlePreparer> preparers = new ArrayList<BundlePreparer>() {{
        add(new DefaultBundlePreparer());
    }};

    public static void prepareAll(List<String> links, Bundle bundle, PreparedCallback callback) {
        if (links == null || links.isEmpty() || callback == null) return;
        for (String link : links) {
            String preparedLink = LinkPreparer.prepare(link, bundle);
            callback.onPrepared(preparedLink);
        }
    }

    public static String prepare(String link, Bundle bundle) {
        // A null link bypasses the chain and yields null, which prepareAll still passes on to the
        // callback.
        if (link == null) return null;
        for (BundlePreparer preparer : preparers) {
            link = preparer.prepare(link, bundle);
        }
        return link;
    }

    public interface PreparedCallback {
        void onPrepared(String link);
    }

}
