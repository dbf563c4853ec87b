/*
 * Fetches a social-media post (Tumblr or Reddit page, or Twitter through its own parser), collects
 * the media URLs it contains with a small integer kind for each, and lets the user pick which to
 * download. load does the network work in a ProgressTask and passes the parsed map to showDialog.
 * A single URL goes straight to callback.showAddDialog; several URLs get a checklist dialog whose
 * Save and Download buttons both funnel into handleUrlDownload. Most exits report back through
 * callback.onFinish, and the folder picker result reaches the dialog through an ActivityResultHost
 * listener that exists only while the dialog is shown.
 */
package acr.browser.lightning.dialog;

import acr.browser.lightning.view.DismissListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.ActivityResultHost;
import core.AppUtils;
import app.core.Cancelable;
import app.core.DownloadCallback2;
import app.core.DownloadItem;
import app.core.DownloadManager;
import core.DownloadSelectAdapter;
import app.core.IconListPopup;
import app.core.JsonHelper;
import app.core.LinkType;
import app.core.ProgressTask;
import app.core.Sentiment;
import app.core.SmartFile;

import app.core.MaterialDialog;

import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.FolderPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.R;

public class MultiPostSocialMediaDownloadDialog {

    /**
     * Normalized once in the constructor; used as the page to fetch and as the referer of every
     * download created here.
     */
    private final String postUrl;
    /**
     * Selects the parser in load and the wording of the header and the empty-result messages.
     */
    private final LinkType type;
    /**
     * Receives the outcome: onFinish with true or false, or showAddDialog when only one URL is
     * found.
     */
    private final DownloadCallback2 callback;
    /**
     * Applied consistently to the page fetch, the selection adapter and every DownloadInfo built
     * here.
     */
    private final boolean useProxy;

    public MultiPostSocialMediaDownloadDialog(@NonNull String postUrl, @NonNull LinkType type, boolean useProxy, @NonNull DownloadCallback2 callback) {
        this.postUrl = AppUtils.normalizeUrl(postUrl, false);
        this.type = type;
        this.useProxy = useProxy;
        this.callback = callback;
    }

    /**
     * Turns the URL-to-kind map into list rows, in the map's iteration order. The kind picks an
     * icon pair (3, 2, 1, or anything else), with the dark or light variant chosen by the current
     * theme. Each label comes from the format resource name with a running number starting at 1,
     * so a map of three entries yields labels numbered 1, 2 and 3.
     */
    private List<DownloadItem> convert(Activity activity, int name, Map<String, Integer> map) {
        final List<DownloadItem> list = new ArrayList<>(map.size());
        int count = 0;
        for (Map.Entry<String, Integer> o : map.entrySet()) {
            final int icon = o.getValue() == 3 ?
                    (isDarkTheme(activity) ? 2131231609 : 2131231610) :
                    (o.getValue() == 2 ?
                            (isDarkTheme(activity) ? 2131231461 : 2131231462) :
                            (o.getValue() == 1 ? (isDarkTheme(activity) ? 2131231489 : 2131231490) :
                                    (isDarkTheme(activity) ? 2131231471 : 2131231472)));
            // Every row is created with its last flag set to true, which the adapter receives
            // along with the URL and kind.
            list.add(new DownloadItem(icon, o.getKey(), activity.getString(name, ++count), o.getValue(), true));
        }
        return list;
    }

    /**
     * Persists one DownloadInfo per selected URL on a background thread and optionally hands the
     * batch to DownloadService. Empty or failing input ends in onFinish(false); at least one saved
     * record ends in onFinish(true).
     */
    private void handleUrlDownload(final Activity activity, final List<String> values, final boolean autoDownload, final boolean wifi, final boolean skipDownloaded, final String title, final String path) {
        new ProgressTask<Void>(activity) {

            // Number of records actually saved. It is written in doInBackground and read in
            // onPostExecute, so it stays 0 if anything threw before the queue was counted.
            int count = 0;
            // Holds any failure from doInBackground so the UI thread can show its message instead
            // of the task crashing.
            Throwable t;

            @Override
            public Void doInBackground() {
                try {
                    final List<DownloadInfo> queue = new ArrayList<>();

                    // Null unless skipping is requested, so the contains check below costs nothing
                    // in the default case.
                    Set<String> downloadedUrls = null;
                    if (skipDownloaded) {
                        downloadedUrls = DownloadManager.getInstance().getDatabase().getDownloadedUrls();
                    }

                    // idx is incremented before the skip test, so a skipped URL still uses up its
                    // number and the remaining titles keep their positions in the selection.
                    int idx = 0;
                    // Each record gets a creation time one millisecond after the previous one,
                    // keeping the saved batch in selection order even within the same clock tick.
                    long time = System.currentTimeMillis();
                    for (String o : values) {
                        idx++;
                        if (downloadedUrls != null && downloadedUrls.contains(o)) {
                            continue;
                        }
                        DownloadInfo info = new DownloadInfo(true)
                                .setDirectory(path);
                        info
                                .setWifiOnly(wifi)
                                .setUrl(o)
                                .setRetryEnabled(AppUtils.getSettings(activity.getApplicationContext(), false).isRetryEnabled())
                                .setMaxRetries(AppUtils.getSettings(activity.getApplicationContext(), false).getMaxRetries())
                                .setProxy(useProxy)
                                .setCreatedTime(time++)
                                .setThreadCount(AppUtils.getSettings(activity.getApplicationContext(), false).getThreadCount(), true)
                                .applySpeedLimits(activity.getApplicationContext())
                                .setReferer(postUrl);
                        // With a title, every saved item is named "title - n", with n its 1-based
                        // position in values. For a title "Trip" and three URLs, that gives "Trip
                        // - 1" to "Trip - 3". Without a title, no original name is set.
                        if (!TextUtils.isEmpty(title)) {
                            info.setOriginalName(idx > 0 && values.size() > 0 ? TextUtils.concat(title, " - ", String.valueOf(idx)).toString() : title);
                        }
                        // Only records the database reports as saved are queued, so count reflects
                        // stored rows, not the number of selected URLs.
                        if (DownloadManager.getInstance().getDatabase().saveInfoAndThreads(info, null, false))
                            queue.add(info);
                    }

                    if (queue.size() > 0) {
                        if (autoDownload) {
                            // Only the Download button passes autoDownload = true; Save stores the
                            // records without starting them.
                            DownloadService.downloadList(activity.getApplicationContext(), queue, false, 2131362480);
                        }
                        // Set only when something was queued; otherwise count keeps its initial 0
                        // and onPostExecute takes the failure branch.
                        count = queue.size();
                    }

                } catch (Throwable e) {
                    // Catches Throwable so any error, including runtime ones from the settings or
                    // the database, ends up in the UI message.
                    this.t = e;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);

                // The same plural-style message resource is used for success and for the zero
                // case, chosen by autoDownload and filled with the count.
                if (count > 0) {
                    AppUtils.toast(activity, activity.getString(autoDownload ? 2131953183 : 2131953182, count));
                    callback.onFinish(true);
                } else {
                    // A thrown error with a message takes priority. Otherwise the zero-count
                    // message is shown, for example when every URL was skipped as already
                    // downloaded.
                    if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                        AppUtils.showError(activity, t.getMessage());
                        callback.onFinish(false);
                    } else {
                        AppUtils.showError(activity, activity.getString(autoDownload ? 2131953183 : 2131953182, 0));
                        callback.onFinish(false);
                    }
                }
            }
        }.execute();
    }

    private boolean isDarkTheme(Activity activity) {
        return AppUtils.isDarkTheme(activity);
    }

    /**
     * Neutral (Save) action: an empty selection shows a notice and leaves the picker open without
     * calling the callback. Otherwise the records are stored without starting, and the picker is
     * dismissed.
     */
    private void onSaveClick(DownloadSelectAdapter adapter,
                             Activity activity,
                             CheckBox wifiOnly,
                             CheckBox skipExisting,
                             MaterialEditText title,
                             MaterialEditText outputDir,
                             MaterialDialog dialog,
                             Sentiment thread) {
        List<String> selected = adapter.getSelected();
        if (selected.size() == 0) {
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(2131954034) + "!")
                    .content(activity.getString(2131953704))
                    .positiveText(activity.getString(2131951685)).show();
        } else {
            // The title goes through emptyToNull, so a blank field means no naming. The directory
            // text is trimmed before use as the download path.
            handleUrlDownload(activity, selected, false, wifiOnly.isChecked(), skipExisting.isChecked(),
                    AppUtils.emptyToNull(title.getText()), outputDir.getText().toString().trim());
            // Dismissing here rather than through autoDismiss keeps the dialog open when the
            // selection is empty.
            dialog.dismiss();
        }
    }

    /**
     * Positive (Download) action: same checks as Save but with a different empty-selection notice.
     * The stored records are then handed to DownloadService right away.
     */
    private void onDownloadClick(DownloadSelectAdapter adapter,
                                 Activity activity,
                                 CheckBox wifiOnly,
                                 CheckBox skipExisting,
                                 MaterialEditText title,
                                 MaterialEditText outputDir,
                                 MaterialDialog dialog,
                                 Sentiment thread) {
        List<String> selected = adapter.getSelected();
        if (selected.size() == 0) {
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(2131954034) + "!")
                    .content(activity.getString(2131953705))
                    .positiveText(activity.getString(2131951685)).show();
        } else {
            handleUrlDownload(activity, selected, true, wifiOnly.isChecked(), skipExisting.isChecked(),
                    AppUtils.emptyToNull(title.getText()), outputDir.getText().toString().trim());
            dialog.dismiss();
        }
    }

    /**
     * Fetches and parses the post in a cancelable ProgressTask, then shows an error dialog, an
     * empty-result dialog, or the picker. The fields below pass results from doInBackground to
     * onPostExecute.
     */
    public void load(Activity activity) {
        new ProgressTask<Void>(activity, true, -1) {

            Map<String, Integer> m;
            int name;
            String title;
            Throwable e;

            // Holds the in-flight network call so that cancelling the progress task can abort it.
            // Both fetchPage and the Twitter parser receive this reference.
            private final AtomicReference<Cancelable> callAtomicReference = new AtomicReference<>();

            @Override
            public void onCancelled2() {
                // Cancels any running call and clears the reference before reporting failure, so a
                // second cancel does not act on it again.
                if (callAtomicReference.get() != null) {
                    callAtomicReference.get().cancel();
                    callAtomicReference.set(null);
                }
                super.onCancelled2();
                callback.onFinish(false);
            }

            @Override
            public Void doInBackground() {
                try {
                    StringBuilder out = new StringBuilder();
                    AtomicInteger responseCode = new AtomicInteger(0);
                    // Twitter skips the page fetch entirely; its parser works from the URL alone,
                    // so result starts as an empty string.
                    String result = (type == LinkType.TWITTER) ? "" : AppUtils.fetchPage(postUrl,
                            null, null,
                            useProxy, 30000, AppUtils.getDefaultUserAgent(activity), null, null, responseCode, out, callAtomicReference, false, null);
                    // Any HTTP status other than 404 is treated as an error, with the text
                    // collected in out as its message. A 404 or no status (0) falls through to
                    // parsing.
                    if (responseCode.get() > 0 && responseCode.get() != 404) {
                        e = new Exception(out.toString());
                    } else {
                        // An empty page for Tumblr or Reddit returns with m still null, which
                        // onPostExecute shows as the not-found message rather than as an error.
                        if (TextUtils.isEmpty(result) && type != LinkType.TWITTER) {
                            return null;
                        }
                        // HTML-escaped quotes are restored before parsing; this runs for every
                        // type, including Twitter's empty string.
                        result = result.replace("&quot;", "\"");
                        StringBuilder busy = new StringBuilder();
                        StringBuilder token = new StringBuilder();
                        if (type == LinkType.TUMBLR) {
                            m = AppUtils.parseTumblrUrls(result, postUrl);
                            name = 2131953839;
                        } else if (type == LinkType.REDDIT) {
                            // The Reddit parser also fills token, which becomes the suggested
                            // title in the dialog.
                            m = AppUtils.parseRedditUrls(result, postUrl, token);
                            title = token.toString();
                            name = 2131953839;
                        } else if (type == LinkType.TWITTER) {
                            m = AppUtils.parseTwitterUrls(postUrl, callAtomicReference);
                            title = token.toString();
                            name = 2131953839;
                        } else {
                            // Any other link type yields no map, which leads to the not-found
                            // dialog.
                            m = null;
                        }
                        if ((m == null || m.size() <= 0) && busy.length() > 0) {
                            throw new Exception(busy.toString());
                        }
                    }
                } catch (Throwable e) {
                    this.e = e;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Errors win over results. The dialog cannot be cancelled, so onFinish(false) runs
                // only through its dismiss listener, exactly once.
                if (e != null) {
                    new MaterialDialog.Builder(activity)
                            .title(activity.getString(2131954034) + "!")
                            .cancelable(false)
                            .content(TextUtils.isEmpty(e.getMessage()) ? activity.getString(2131953215) : e.getMessage())
                            .positiveText(activity.getString(2131951685))
                            .dismissListener(new DismissListener() {
                                @Override
                                public void onDialogDismiss(DialogInterface dialog) {
                                    callback.onFinish(false);
                                }
                            })
                            .show();
                } else if (m == null || m.size() == 0) {
                    // For any type other than the three handled below, content stays empty and the
                    // dialog shows only its title.
                    CharSequence content = "";
                    if (type == LinkType.TUMBLR) {
                        content = TextUtils.concat(activity.getString(2131953215), ". ", AppUtils.formatText(activity,
                                2131952934, activity.getString(2131954216),
                                activity.getString(R.string.app_name_browser)));
                    } else if (type == LinkType.REDDIT) {
                        content = TextUtils.concat(activity.getString(2131953215), ". ", AppUtils.formatText(activity,
                                2131952934, activity.getString(2131953545),
                                activity.getString(R.string.app_name_browser)));
                    } else if (type == LinkType.TWITTER) {
                        content = TextUtils.concat(activity.getString(2131953215), ". ", AppUtils.formatText(activity,
                                2131952934, activity.getString(2131954219),
                                activity.getString(R.string.app_name_browser)));
                    }
                    new MaterialDialog.Builder(activity)
                            .title(activity.getString(2131954034) + "!")
                            .content(content)
                            .positiveText(activity.getString(2131951685))
                            .dismissListener(new DismissListener() {
                                @Override
                                public void onDialogDismiss(DialogInterface dialog) {
                                    callback.onFinish(false);
                                }
                            })
                            .show();
                } else {
                    // Hands over to showDialog with no summary, so the header is built from the
                    // link type.
                    showDialog(activity, m, name, title);
                }
            }
        }.execute();
    }

    /**
     * Convenience overload; passing null as summary makes the header fall back to the type-based
     * text.
     */
    public void showDialog(final Activity activity, final Map<String, Integer> m, int name, String title) {
        showDialog(activity, m, name, title, null);
    }

    public void showDialog(final Activity activity, final Map<String, Integer> m, int name, String title, CharSequence summary) {

        // A single URL bypasses the picker. It is built with the stored Wi-Fi-only preference and
        // the default download path, then passed to callback.showAddDialog, which takes over
        // completion; onFinish is not called here.
        if (m.size() == 1) {

            // Builds the directory from the preferred download path; the arguments 7 and false are
            // passed through to buildDownloadPath as they stand.
            String path = AppUtils.buildDownloadPath(activity.getApplicationContext(), AppUtils.getPreferences(activity.getApplicationContext()).getDownloadPath(), 7, false);
            DownloadInfo info = new DownloadInfo(true)
                    .setDirectory(path);
            info
                    .setWifiOnly(AppUtils.getSettings(activity.getApplicationContext(), false).isWifiOnly())
                    .setUrl(m.keySet().iterator().next())
                    .setRetryEnabled(AppUtils.getSettings(activity.getApplicationContext(), false).isRetryEnabled())
                    .setMaxRetries(AppUtils.getSettings(activity.getApplicationContext(), false).getMaxRetries())
                    .setProxy(useProxy)
                    .setThreadCount(AppUtils.getSettings(activity.getApplicationContext(), false).getThreadCount(), true)
                    .applySpeedLimits(activity.getApplicationContext())
                    .setReferer(postUrl);
            callback.showAddDialog(info, null, AppUtils.emptyToNull(title), true);
            return;
        }

        List<DownloadItem> itemList = convert(activity, name, m);

        // The adapter owns the selection state that getSelected, selectAll and the save and
        // download handlers depend on.
        DownloadSelectAdapter customListAdapter = new DownloadSelectAdapter(activity, useProxy, itemList);

        View dialogLayout = activity.getLayoutInflater().inflate(2131558723, null);
        MaterialEditText titleView = dialogLayout.findViewById(io.presage.R.id.title);
        MaterialEditText dirView = dialogLayout.findViewById(2131363159);
        RecyclerView listView = dialogLayout.findViewById(2131362559);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        // Item animations are switched off, so select-all updates redraw at once.
        listView.setItemAnimator(null);
        listView.setAdapter(customListAdapter);
        CheckBox checkAll = dialogLayout.findViewById(2131363796);
        CheckBox skipExisting = dialogLayout.findViewById(2131363844);
        CheckBox wifiOnly = dialogLayout.findViewById(2131364202);
        // The master checkbox only pushes its state to the adapter; unchecking single rows does
        // not update it back.
        checkAll.setOnCheckedChangeListener((buttonView, isChecked) -> customListAdapter.selectAll(isChecked));

        // Wi-Fi-only and the directory start from the user's preferences, while skip-existing
        // keeps its layout default.
        wifiOnly.setChecked(AppUtils.getPreferences(activity).isWifiOnly());
        titleView.setText(title);
        dirView.setText(AppUtils.getPreferences(activity).getDownloadPath());

        CharSequence header = summary;

        // A caller-supplied summary is used as given. Otherwise the header is one format string
        // filled with a type-specific word, or left empty for other types.
        if (TextUtils.isEmpty(summary)) {
            header = (type == LinkType.TUMBLR) ? activity.getString(2131952355, activity.getString(2131954216)) :
                    (type == LinkType.REDDIT) ? activity.getString(2131952355, activity.getString(2131953545)) :
                            (type == LinkType.TWITTER) ? activity.getString(2131952355, activity.getString(2131954219)) : "";
        }

        ((TextView) dialogLayout.findViewById(2131362527)).setText(header);

        // This view only opens an informational dialog built from fixed resources.
        dialogLayout.findViewById(2131361964).setOnClickListener(v -> new MaterialDialog.Builder(activity).title(2131952850).content(2131952013).positiveText(2131951685).show());

        // Shows previously chosen directories. Picking one fills the directory field, and the icon
        // removes an entry both from the popup and, through runOnMainThread, from the stored
        // history. Errors while building the popup are swallowed, so the button just does nothing.
        dialogLayout.findViewById(2131362727).setOnClickListener(b -> {
            try {
                List<CharSequence> items = DownloadManager.getInstance().getDatabase().getHistory();
                if (items != null && items.size() > 0) {
                    IconListPopup popup = new IconListPopup(activity, b, items, ContextCompat.getDrawable(activity, isDarkTheme(activity) ? 2131231343 : 2131231344), new IconListPopup.PopupListener() {
                        @Override
                        public void onDismiss(IconListPopup popup) {
                        }

                        @Override
                        public void onIconClick(IconListPopup popup, int position, CharSequence content) {
                            JsonHelper.getInstance().runOnMainThread(() -> DownloadManager.getInstance().getDatabase().removeHistory(content.toString()));
                            popup.removeItem(position);
                        }

                        @Override
                        public void onItemClick(IconListPopup popup, int position, CharSequence content) {
                            // The field is enabled before its text is set, so a chosen history
                            // path is always editable afterwards.
                            dirView.setEnabled(true);
                            dirView.setText(content);
                            try {
                                popup.dismiss();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    popup.show();
                }
            } catch (Throwable e) {
            }
        });

        // Opens FolderPicker with request code 123, starting from the typed path when SmartFile
        // accepts it, otherwise from the preferred download path. The result comes back through
        // the listener registered in showListener.
        dialogLayout.findViewById(2131362726).setOnClickListener(v -> {

            if (!TextUtils.isEmpty(dirView.getText()) && new SmartFile(dirView.getText().toString()).isValid()) {
                activity.startActivityForResult(new Intent(activity, FolderPicker.class)
                        .putExtra("ext_disable_finish_anim", true)
                        .putExtra("type", 140)
                        .putExtra("path", dirView.getText().toString()), 123);
            } else {
                activity.startActivityForResult(new Intent(activity, FolderPicker.class)
                        .putExtra("ext_disable_finish_anim", true)
                        .putExtra("type", 140)
                        .putExtra("path", AppUtils.getPreferences(activity).getDownloadPath()), 123);
            }
        });

        // autoDismiss(false) leaves closing to each handler, so Save and Download can keep the
        // dialog open on an empty selection. Because cancelable is false, the cancel listener is
        // unlikely to fire, and Cancel reports through onNegative instead.
        new MaterialDialog.Builder(activity)
                .autoDismiss(false)
                .allowKeyboard(true)
                .cancelable(false)
                .customView(dialogLayout, false)
                .positiveText(activity.getString(2131951671))
                .negativeText(activity.getString(2131951665))
                .neutralText(activity.getString(2131951707))
                .onNegative((dialog1, action) -> {
                    // Dismissing first also triggers the dismiss listener, which removes the
                    // activity-result hook before the callback runs.
                    dialog1.dismiss();
                    callback.onFinish(false);
                })
                .onNeutral((dialog1, action) -> onSaveClick(customListAdapter, activity, wifiOnly, skipExisting, titleView, dirView, dialog1, action))
                .onPositive((dialog1, action) -> onDownloadClick(customListAdapter, activity, wifiOnly, skipExisting, titleView, dirView, dialog1, action))
                .showListener(dialogInterface -> {
                    // Activity results reach this dialog only if the host activity implements
                    // ActivityResultHost. Otherwise the picked folder is never applied.
                    if (activity instanceof ActivityResultHost) {
                        ((ActivityResultHost) activity).setActivityResultListener((requestCode, resultCode, data) -> {
                            // Only request code 123 is claimed and reported as handled; other
                            // codes return false so the host can process them.
                            if (requestCode == 123) {
                                if (resultCode == Activity.RESULT_OK) {
                                    String path = data.getStringExtra("result");
                                    if (!TextUtils.isEmpty(path)) {
                                        dirView.setEnabled(true);
                                        dirView.setText(path);
                                        dirView.setSelection(dirView.length());

                                        // A successfully picked path is added to the history list
                                        // shown by the history popup.
                                        DownloadManager.getInstance().getDatabase().addHistory(path);
                                    }
                                }
                                return true;
                            } else {
                                return false;
                            }
                        });
                    }
                }).dismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialog) {
                        // Clears the hook on every dismissal so a later folder-picker result
                        // cannot reach this closed dialog's views.
                        if (activity instanceof ActivityResultHost) {
                            ((ActivityResultHost) activity).setActivityResultListener(null);
                        }
                    }
                }).cancelListener(dialogInterface -> callback.onFinish(false))
                .show();
    }
}
