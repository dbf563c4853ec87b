package idm.internet.download.manager;

import app.core.ActionIconInfo;
import app.core.ActivityHost;
import core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadManager2;

import java.util.List;

/**
 * Enables or disables the filters in info.second off the main thread, then reports how many were
 * passed.
 */
public class ListActionTask extends BackgroundTask<Void> {
    private final ActionIconInfo info;
    private final ListSelectTask parent;


    public ListActionTask(ListSelectTask parent, ActivityHost host, ActionIconInfo info) {
        super(host);
        this.parent = parent;
        this.info = info;
    }

    @Override
    public Void doInBackground() {
        // info.third must hold a Boolean. A null would throw on unboxing.
        if ((Boolean) info.third) {
            DownloadManager2.getInstance(parent.mainActivity.getApplicationContext()).enable(((List) info.second));
        } else {
            DownloadManager2.getInstance(parent.mainActivity.getApplicationContext()).disable(((List) info.second));
        }
        return null;
    }

    @Override
    public void onSuccess2(Void v) {
        AppUtils.showLongToast(parent.mainActivity, parent.mainActivity.getString(R.string.success_x, ((List) info.second).size()));
    }
}
