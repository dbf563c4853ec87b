/*
 * Deletes whitelist records in the background by setting each one's status to -1 and saving them
 * all in one call. For a single record it also calls AppUtils.deleteRecord and skips markDirty;
 * for several it calls markDirty(true). onSuccess2 then removes the same objects from the
 * activity's adapter, shows a toast and closes the confirm dialog.
 */
package idm.internet.download.manager;

import com.aspsine.multithreaddownload.WebsiteSettingsInfo;

import app.core.ActivityHost;
import core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadManager2;
import app.core.MaterialDialog;

import java.util.Collection;

public class DeleteRecordsTask extends BackgroundTask<Void> {
    public final AdblockWhitelistActivity activity;
    public final MaterialDialog dialog;
    public final Collection<WebsiteSettingsInfo> records;
    public final boolean single;
    public DeleteRecordsTask(AdblockWhitelistActivity activity, ActivityHost host, Collection<WebsiteSettingsInfo> records, boolean single, MaterialDialog dialog) {
        super(host);
        this.activity = activity;
        this.records = records;
        this.single = single;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        for(WebsiteSettingsInfo record : this.records) {
            // 0-1 is -1, the same status the delete-all path uses and one that isWhitelisted
            // rejects.
            record.setStatus(0-1);
        }
        DownloadManager2.getInstance(this.activity.getApplicationContext()).saveAllWebsiteSettings(this.records);
        // With single set, records comes from the row button's singletonList, so next() returns
        // its only element.
        if (this.single) {
            AppUtils.deleteRecord(this.records.iterator().next());
            return null;
        }
        AppUtils.markDirty(true);
        return null;
    }

    @Override
    public void onSuccess2(Void result) {
        // The adapter finds these rows with indexOf, so they must be the objects it holds, as both
        // delete paths pass.
        AdblockWhitelistActivity.getAdapter(this.activity).remove(this.records);
        AppUtils.toast(this.activity, this.activity.getString(R.string.msg_changes_saved));
        this.dialog.dismiss();
    }
}
