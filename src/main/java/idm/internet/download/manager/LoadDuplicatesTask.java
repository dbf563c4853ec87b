/*
 * Finds other downloads that may match the given one, lets the user pick one from a single-choice
 * dialog, and hands the pick to StartDuplicateTask or DeleteDuplicateTask. doInBackground filters
 * the full download list into DownloadInfoMessage items and sorts them by title. onSuccess2 then
 * shows either an empty-result dialog or the list. The list's positive button opens a confirmation
 * dialog. That dialog's positive and neutral buttons start the two tasks, each given the picked
 * entry, the current download, the list and the three open dialogs.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.aspsine.multithreaddownload.DownloadInfo;

import app.core.ActivityHost;
import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.DownloadInfoMessage;
import app.core.DownloadManager2;
import app.core.Sentiment;
import app.core.SnackbarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.zhanghai.android.materialprogressbar.R;

class LoadDuplicatesTask extends BackgroundTask<List> {

    private final Activity activity;
    private final DownloadInfo info;
    private final boolean strict;
    private final List downloads;
    private final MaterialDialog dialog;

    LoadDuplicatesTask(ActivityHost host, Activity activity, DownloadInfo info, boolean strict, List downloads, MaterialDialog dialog) {
        super(host);
        this.activity = activity;
        this.info = info;
        this.strict = strict;
        this.downloads = downloads;
        this.dialog = dialog;
    }

    @Override
    public List doInBackground() {
        List<DownloadInfo> list = DownloadManager2.getInstance(activity).getDownloads();
        List<DownloadInfoMessage> items = new ArrayList<>(list.size());
        for (DownloadInfo other : list) {
            // Only entries that have a secure URI and are neither completed nor torrents are
            // candidates.
            if (!other.isSecureUri() || other.isCompleted() || other.isTorrent())
                continue;
            // Skips the download itself, matched by key.
            if (AppUtils.isEqual(info.getKey(), other.getKey()))
                continue;
            // In strict mode, when both pass isStreaming(), only the file name is compared. Otherwise totalSize
            // must match, but only when both values are positive and info fails isStreaming(); in any other
            // case the entry is accepted.
            if (strict) {
                if (!info.isStreaming() || !other.isStreaming()) {
                    // Example: info is 1000 bytes and not streaming. An other entry of 1000 bytes
                    // is listed and one of 999 is dropped. One with size 0 is listed without
                    // comparing, because the size is not positive.
                    if (info.getTotalSize() > 0 && other.getTotalSize() > 0 && !info.isStreaming()) {
                        if (info.getTotalSize() == other.getTotalSize()) {
                            items.add(new DownloadInfoMessage(other, other.getFileName()));
                        }
                    } else {
                        items.add(new DownloadInfoMessage(other, other.getFileName()));
                    }
                } else {
                    // With both streaming, an other entry that has no identifier is listed anyway.
                    // Otherwise its identifier must match info's through AppUtils.isSameName.
                    if (TextUtils.isEmpty(other.getIdentifier())) {
                        items.add(new DownloadInfoMessage(other, other.getFileName()));
                    } else {
                        if (AppUtils.isSameName(other.getIdentifier(), info.getIdentifier())) {
                            items.add(new DownloadInfoMessage(other, other.getFileName()));
                        }
                    }
                }
            } else {
                // Outside strict mode, totalSize is compared only when both are positive and neither
                // passes isStreaming(). Any other case lists the entry without comparing.
                if (info.getTotalSize() > 0 && other.getTotalSize() > 0 && !info.isStreaming() && !other.isStreaming()) {
                    if (info.getTotalSize() == other.getTotalSize()) {
                        items.add(new DownloadInfoMessage(other, other.getFileName()));
                    }
                } else {
                    items.add(new DownloadInfoMessage(other, other.getFileName()));
                }
            }
        }
        // Titles are turned into strings and normalized before AppUtils.compare, so the order
        // follows those helpers and not the raw title text.
        Collections.sort(items, (o1, o2) -> AppUtils.compare(AppUtils.normalize(String.valueOf(o1.getTitle())), AppUtils.normalize(String.valueOf(o2.getTitle()))));
        return items;
    }

    @Override
    public void onSuccess2(List list) {
        // An empty result shows only a dialog with one negative button, and nothing further
        // happens.
        if (list.size() == 0) {
            new MaterialDialog.Builder(activity)
                    .title(2131952850)
                    .content(2131953222)
                    .negativeText(2131951685)
                    .show();
        } else {
            // autoDismiss(false) keeps the list open after a button press. This lets the positive
            // handler show a snackbar when nothing is picked, and means the negative handler has
            // to dismiss the dialog explicitly.
            new MaterialDialog.Builder(activity)
                    .autoDismiss(false)
                    .title(R.string.refresh_link)
                    .canceledOnTouchOutside(false)
                    .items(list)
                    .itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> onChoiceSelected(dialog, view, which, text))
                    .positiveText(2131952564)
                    .negativeText(2131951665)
                    .onNegative((dialog1, which) -> dismissOnCancel(dialog1, which))
                    .onPositive((dialog1, which) -> onDuplicateSelected(list, activity, info, downloads, dialog, dialog1, which))
                    .show();
        }
    }

    /**
     * Accepts every tap with no side effect. The chosen index is read later through
     * getSelectedIndex in onDuplicateSelected.
     */
    private static boolean onChoiceSelected(MaterialDialog dialog, View view, int which, CharSequence text) {
        return true;
    }

    private void onDuplicateSelected(List items, Activity activity, DownloadInfo download, List downloads, MaterialDialog d, MaterialDialog dialog, Sentiment sentiment) {
        // -1 is the initial selection passed to itemsCallbackSingleChoice, so it means nothing was
        // picked. A snackbar is shown and the list stays open.
        if (dialog.getSelectedIndex() == -1) {
            SnackbarUtils.make(dialog.getView(), 2131953692, -1)
                    .show();
            return;
        }
        // The index maps straight into items because the dialog was built from that same sorted
        // list.
        final DownloadInfo duplicate = ((DownloadInfoMessage) items.get(dialog.getSelectedIndex())).getInfo();
        // cancelable(false) stops back presses and outside taps from closing the confirmation. Its
        // negative button dismisses only this dialog and leaves the list open.
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(2131952061)
                .content(AppUtils.formatText(activity, 2131953501, activity.getString(2131954244)))
                .positiveText(2131954244)
                .neutralText(2131951668)
                .negativeText(2131954243)
                .onNegative((dialog1, which) -> dismissDialog(dialog1, which))
                .onPositive((dialog1, which) -> startDownload(activity, duplicate, download, downloads, dialog, d, dialog1, which))
                .onNeutral((dialog1, which) -> deleteDuplicate(activity, duplicate, download, downloads, dialog, d, dialog1, which))
                .show();
    }

    private static void dismissOnCancel(MaterialDialog dialog, Sentiment sentiment) {
        dialog.dismiss();
    }

    private static void dismissDialog(MaterialDialog dialog, Sentiment sentiment) {
        dialog.dismiss();
    }

    private void deleteDuplicate(Activity activity, DownloadInfo duplicate, DownloadInfo download, List other, MaterialDialog dialog1, MaterialDialog dialog2, MaterialDialog dialog3, Sentiment sentiment) {
        // The dialogs are rotated: the list, caller and confirmation dialogs arrive as dialog1,
        // dialog2 and dialog3. They are passed so that the task's first, second and third dialogs
        // are the confirmation, list and caller dialogs.
        new DeleteDuplicateTask(this, activity, duplicate, download, other, dialog3, dialog1, dialog2)
                .execute();

    }

    private void startDownload(Activity activity, DownloadInfo other, DownloadInfo updated, List downloads, MaterialDialog dialog1, MaterialDialog dialog2, MaterialDialog dialog3, Sentiment sentiment) {
        // Uses the same rotated dialog order as deleteDuplicate, with the picked entry as other
        // and the current download as updated.
        new StartDuplicateTask(this, activity, other, updated, downloads, dialog3, dialog1, dialog2)
                .execute();
    }
}
