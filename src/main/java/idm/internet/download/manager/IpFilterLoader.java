/*
 * Loads a jlibtorrent ip_filter from a .dat or .p2p file and reports the outcome through
 * LoadCallback. A null path means the path comes from settings, and only on the first such call. A
 * non-null path always reloads. The native filter is freed with delete() before it is replaced, on
 * failure and when filtering is turned off.
 */
package idm.internet.download.manager;

import android.text.TextUtils;

import com.frostwire.jlibtorrent.swig.ip_filter;

import app.core.AppUtils;
import app.core.IpFilterParser;

import java.util.concurrent.atomic.AtomicBoolean;

public class IpFilterLoader {

    public String path;
    public ip_filter _filter;
    /**
     * Set on any load attempt; it only stops later null-path calls from reloading.
     */
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    public void load(LoadCallback callback, String path) {

        if(path == null) {
            if(loaded.get()) return;
            // With IP filtering disabled in settings, the path becomes null and the branch below
            // drops any filter.
            this.path = AppUtils.getSettings(AppUtils.getAppContext()).isIpFilterEnabled()
                    ? AppUtils.getSettings(AppUtils.getAppContext()).getIpFilterPath() : null;
        }
        else {
            this.path = path;
        }

        // Set before parsing, so a failed settings load is not retried by the next null-path call.
        loaded.set(true);

        if (TextUtils.isEmpty(this.path)) {

            // Delete filter if no longer enabled
            if (_filter != null) { _filter.delete(); _filter = null; }
            // No path counts as success: nothing to load, and any old filter is already freed.
            callback.onLoaded(true,this.path);
            return;
        }

        // If parsing throws, the partial filter is freed and the callback reports failure.
        try {

            if(_filter != null) _filter.delete();
            _filter = new ip_filter();
            AtomicBoolean loadSuccessful = new AtomicBoolean(false);

            // The extension check ignores case. Any other extension leaves the flag false, so the
            // new filter is freed and failure is reported.
            if (this.path.toLowerCase().endsWith(".dat")) {
                loadSuccessful.set(IpFilterParser.loadDat(this.path, _filter));
            } else if (this.path.toLowerCase().endsWith(".p2p")) {
                loadSuccessful.set(IpFilterParser.loadP2p(this.path, _filter));
            }

            if (!loadSuccessful.get()) {
                _filter.delete();
                _filter = null;
            }

            callback.onLoaded(loadSuccessful.get(),this.path);

        }
        catch (Throwable th) {
            if (_filter != null) { _filter.delete(); _filter = null; }
            callback.onLoaded(false,this.path);
        }
    }

    /**
     * When nothing is loaded, callers get a fresh empty filter that is not stored in _filter.
     */
    public ip_filter getFilter() { return _filter == null ? new ip_filter() : _filter; }


    public interface LoadCallback {

        void onLoaded(boolean successful, String path);
    }
}
