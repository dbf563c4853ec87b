/*
 * Loads the enabled and disabled media filters off the main thread, then shows a selection dialog
 * for whichever lists are non-empty. Choosing an entry starts a ListActionTask built from that
 * entry, which enables or disables the filters it carries. When both lists are empty, only a toast
 * is shown.
 */
package idm.internet.download.manager;

import android.text.TextUtils;

import app.core.ActionIconInfo;
import app.core.ActivityHost;
import core.AppUtils;
import app.core.BackgroundTask;
import app.core.Callback2;
import app.core.DownloadManager2;
import app.core.UrlResult;

import java.util.List;

public class ListSelectTask extends BackgroundTask<UrlResult> {
    /**
     * Package-private because ListActionTask reaches the activity through its parent task.
     */
    final MainActivity mainActivity;

    public ListSelectTask(MainActivity mainActivity, ActivityHost host) {
        super(host);
        this.mainActivity = mainActivity;
    }

    @Override
    public void onSuccess2(UrlResult t) {
        showFilterDialogs(t);
    }

    @Override
    public UrlResult doInBackground() {
        // Both lists are fetched in one background pass, so the dialog can be chosen from a single
        // result.
        return new UrlResult<>(DownloadManager2.getInstance(mainActivity.getApplicationContext()).getEnabledFilters(), DownloadManager2.getInstance(mainActivity.getApplicationContext()).getDisabledFilters());
    }

    public void showFilterDialogs(UrlResult t) {
        Callback2 c = new Callback2() {
            @Override
            public void run(Object item) {
                final ActionIconInfo info = (ActionIconInfo) item;
                // The chosen item carries its own host in info.first, and the new task runs
                // against that host instead of this task's host.
                new ListActionTask(ListSelectTask.this, (ActivityHost) info.first, info).execute();
            }
        };
        if (!AppUtils.isEmptyList((List) t.getEnabled()) && !AppUtils.isEmptyList((List) t.getDisabled())) {
            DownloadDialogs.showSelectDialog(mainActivity, mainActivity.getString(R.string.media_filters), (List<ActionIconInfo>) t.getEnabled(), c,
                    (List<ActionIconInfo>) t.getDisabled(), mainActivity.getString(R.string.disabled),
                    false);
        } else if (!AppUtils.isEmptyList((List) t.getEnabled())) {
            DownloadDialogs.showSelectDialog(mainActivity, mainActivity.getString(R.string.media_filters), (List<ActionIconInfo>) t.getEnabled(), c,
                    null, null,
                    false);
        } else if (!AppUtils.isEmptyList((List) t.getDisabled())) {
            // With only disabled filters, the title marks them as disabled and the last argument
            // is true, unlike the other two calls.
            DownloadDialogs.showSelectDialog(mainActivity,  TextUtils.concat(mainActivity.getString(R.string.media_filters), " - ", mainActivity.getString(R.string.disabled)),
                     (List<ActionIconInfo>) t.getDisabled(), c, null, null,
                    true);
        } else {
            AppUtils.toast(mainActivity, mainActivity.getString(R.string.found_no_filters));
        }
    }
}
