/*
 * Adds user-entered domains to the whitelist in the background. Each entry is normalized with
 * AppUtils.getDomainName; the stored record under that key is reused, or a new one is created with
 * that text. Each record gets status 0 and all are saved in one batch. Failures are kept in error
 * and shown as a snackbar on the dialog, which stays open; on success the list reloads, a toast
 * confirms and the dialog closes.
 */
package idm.internet.download.manager;

import android.text.TextUtils;

import com.aspsine.multithreaddownload.WebsiteSettingsInfo;

import app.core.ActivityHost;
import core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.MaterialDialog;
import app.core.SnackbarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SaveDomainsTask
        extends BackgroundTask<Void> {
    public final AdblockWhitelistActivity activity;
    public final Set<String> domains;
    public final MaterialDialog dialog;
    /**
     * Written by doInBackground and read by onSuccess2; a non-null value means nothing should be
     * treated as saved.
     */
    public Throwable error = null;

    public SaveDomainsTask(AdblockWhitelistActivity activity, ActivityHost host, Set<String> domains, MaterialDialog dialog) {
        super(host);
        this.activity = activity;
        this.domains = domains;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        try {
            int count = this.domains.size();
            List<WebsiteSettingsInfo> records = new ArrayList<>(count);
            Map<String, WebsiteSettingsInfo> settingsMap = DownloadManager.getInstance().getDatabase().getWebsiteSettings();
            for (String domain : this.domains) {
                String normalized = AppUtils.getDomainName(domain);
                // Entries that normalize to an empty string are skipped; if all are skipped, no
                // save happens and an error message naming the expected input is set instead.
                if (!TextUtils.isEmpty(normalized)) {
                    // Reusing the stored record turns an existing entry for the domain into a
                    // whitelist entry rather than adding a second record.
                    WebsiteSettingsInfo record = settingsMap.get(normalized);
                    if (record == null) {
                        record = new WebsiteSettingsInfo();
                        record.setTextA(normalized);
                    }
                    record.setStatus(0);
                    records.add(record);
                }
            }
            settingsMap.clear();
            if (records.size() > 0) {
                DownloadManager2.getInstance(this.activity.getApplicationContext()).saveAllWebsiteSettings(records);
                AppUtils.markDirty(true);
                records.clear();
            } else {
                String msg = activity.getString(R.string.msg_all_entered_invalid_X_only_added, activity.getString(R.string.desc_enter_domain));
                this.error = new Exception(msg);
            }
        } catch (Throwable th) {
            // Any Throwable from lookup, normalizing or saving is kept and later shown by its
            // message.
            this.error = th;
        }
        return null;
    }

    @Override
    public void onSuccess2(Void result) {
        if (this.error != null) {
            SnackbarUtils.make(this.dialog.getView(), this.error.getMessage()).show();
            return;
        }
        // A fresh LoadWhitelistTask reads the database again, so the new entries appear in sorted
        // order under the current filter.
        new AdblockWhitelistActivity.LoadWhitelistTask(activity).execute();
        AppUtils.toast(this.activity.getApplicationContext(), this.activity.getString(R.string.msg_changes_saved));
        this.dialog.dismiss();
    }
}
