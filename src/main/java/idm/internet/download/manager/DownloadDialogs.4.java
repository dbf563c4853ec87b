package idm.internet.download.manager;
import acr.browser.lightning.activity.SettingsActivity;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.FileNameView;
import acr.browser.lightning.view.IDMDownloadListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.CustomDNSInfo;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.ESwitch;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import app.core.DownloadManager;
import core.AppDialog;
import app.core.ResultHolder;
import app.core.Callback2;
import app.core.TorrentFileAdapter;
import app.core.SnackbarUtils;
import app.core.RequestType;
import app.core.SmartFile;
import app.core.Cancelable;
import app.core.Sentiment;
import app.core.ListSelection;
import app.core.AutoDownloadSettings;
import app.core.TorrentFileEntry;
import app.core.IconItem;
import core.AppUtils;
import app.core.ActionIconInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import me.zhanghai.android.materialprogressbar.R;

public abstract class DownloadDialogs {
    /**
     * Cleared by onDialogDismissed. It is atomic because it is static state shared across the app.
     */
    public static final AtomicBoolean dialogShowing = new AtomicBoolean(false);

    /**
     * Returns null on success, or an error text when any step throws. The steps run in order:
     * apply f to info, drop the stored row, optionally record history, then save the task and
     * start the service.
     */
    public static String saveDownloadInfo(final DownloadInfo info, boolean isUpdateHistory, boolean isExternal, List renameList, boolean startService, Activity activity, String f) {
        try {
            info.ۦۡۛ(false, false).ۦۥۢ(f);
            try {
                // A failed delete is ignored so the save below still runs.
                DownloadManager.getInstance().deleteDownloadFromDb(info.ۦۛ۠());
            } catch (Throwable ignored) {
            }
            if (isUpdateHistory) {
                try {
                    // History is best-effort. A failure here never aborts the save.
                    DownloadManager.getInstance().getDatabase().insertHistory(0L, AppUtils.encode(info.ۦۛۢ()), info.ۦۛۘ(), info.ۦۙۨ(), isExternal);
                } catch (Throwable ignored) {
                }
            }

            // A failure here is caught by the outer handler and returned as a message.
            DownloadManager.getInstance().getDatabase().updateTask(info, renameList);
            // The service is started only after updateTask has returned. If updateTask throws, the
            // outer catch returns a message and no service is started.
            if (startService) DownloadService.start(AppUtils.getAppContext(), info, false);
            return null;
        } catch (Throwable t) {
            return AppUtils.errorMessage(t.getMessage(), activity.getString(R.string.invalid_file_name));
        }
    }

    /**
     * Uses request code 122, the same as the IDMSettingsActivity branch of openSettingsScreen, so
     * results from both arrive under one code.
     */
    public static void openGeneralSettings(Activity act, AppDialog dlg, View view) {
        Bundle args = new Bundle();
        AppSettingInfo info = new AppSettingInfo();
        info.setFragment(IDMSettingsActivity.GeneralPreferenceFragment.GENERAL_FRAGMENT);
        args.putParcelable("ext_app_setting", info);
        // These are the PreferenceActivity extras that open a given fragment directly, with its
        // arguments.
        act.startActivityForResult(new Intent(act, IDMSettingsActivity.class)
                .putExtra(":android:show_fragment", IDMSettingsActivity.FRAGMENT_CLASS)
                .putExtra(":android:show_fragment_args", args), 122);
    }

    public static boolean rejectInput(AppDialog materialDialog, View view, int i, CharSequence charSequence) {
        return false;
    }

    /**
     * The info is prepared with the activity before any of its values are read into the form.
     */
    public static void fillDnsForm(final CustomDNSInfo info,
                                   Activity activity,
                                   final ESwitch swDns,
                                   final ESwitch swDnsTls,
                                   final ESwitch swDnsHttps,
                                   ETextView serversInput,
                                   final ETextView ipv4Label,
                                   final ETextView ipv6Label,
                                   final ETextView ipv4Address,
                                   final ETextView ipv6Address,
                                   MaterialBetterSpinner spinner,
                                   final AppDialog dlg,
                                   Sentiment view) {
        info.ۥۡ۬ۗ(activity);
        swDns.setChecked(info.ۦۖۙ());
        swDnsTls.setChecked(info.ۦۖۛ());
        swDnsHttps.setChecked(info.ۦۖۘ());
        // Servers are shown one per line.
        serversInput.setText(info.ۦۖۥ("\n"));
        ipv4Label.setText("DoT (Ipv4)");
        ipv6Label.setText("DoT (Ipv6)");
        ipv4Address.setText(info.ۦۖ۬());
        ipv6Address.setText(info.ۦۖ۠());
        // Index 1 matches the DoT labels set above. It is the same mapping that onDnsTypeSelected
        // uses.
        spinner.setSelectedIndexAndText(1);
    }

    public static void dismissDialog(AppDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    public static void onDnsTypeSelected(CustomDNSInfo info,
                                         ETextView ipv4TextView,
                                         ETextView ipv6TextView,
                                         AdapterView w,
                                         View v,
                                         int index,
                                         long id) {

        // The type is stored first, so the branches below read back the value just set.
        info.ۦۗۡ(index);
        // 1 is DNS over TLS, 2 is DNS over HTTPS, anything else is plain DNS
        if (info.ۦۖۚ() == 1) {
            ipv4TextView.setText("DoT (Ipv4)");
            ipv6TextView.setText("DoT (Ipv6)");
        } else if (info.ۦۖۚ() == 2) {
            ipv4TextView.setText("DoH (Ipv4)");
            ipv6TextView.setText("DoH (Ipv6)");
        } else {
            ipv4TextView.setText("DNS (Ipv4)");
            ipv6TextView.setText("DNS (Ipv6)");
        }
    }

    public static void validateDns(Activity activity,
                                   CustomDNSInfo info,
                                   ESwitch swDns,
                                   ESwitch swDnsTls,
                                   ESwitch swDnsHttps,
                                   AppDialog dlg,
                                   Sentiment view) {
        new DnsValidateTask(dlg, activity, info, swDns, swDnsTls, swDnsHttps, dlg).execute();
    }

    /**
     * Updates the model and the field together so they show the same address.
     */
    public static void setDnsAddress(CustomDNSInfo dnsInfo, ETextView addressTextView, String address) {
        dnsInfo.ۦۗ۫(address);
        addressTextView.setText(address);
    }

    public static void requestDnsAddress(final Callback2 setCallback,
                                         ETextView naView,
                                         final CustomDNSInfo dnsInfo,
                                         ETextView addressTextView,
                                         View v) {
        // The prompt gets the label text and the value that fillDnsForm shows in the IPv6 field.
        // The chosen value comes back through updateDnsAddress.
        setCallback.run(new ActionIconInfo(naView.getText().toString(), dnsInfo.ۦۖ۠(), (Callback2) value -> updateDnsAddress(dnsInfo, addressTextView, (String) value)));
    }

    /**
     * A selected index of -1 means no single file was picked. The title then becomes the n-files
     * text and the passed priority is kept.
     */
    public static void onTorrentFileChosen(List<TorrentFileEntry> files, int priority, Activity activity, String name, AtomicReference<IconItem> previewIcon, String rName, int rSize, AppDialog itemDialog, View view) {
        String torrentName;
        if (itemDialog.getSelectedIndex() != -1) {
            priority = files.get(itemDialog.getSelectedIndex()).getPriority();
            torrentName = files.get(itemDialog.getSelectedIndex()).getName().toString();
        } else {
            torrentName = activity.getString(R.string.torrent_n_files, name);
        }

        // A priority of 16 gets the did-not-select message and nothing is fetched or shown.
        if (priority == 16) {
            SnackbarUtils.makeSnackbar(itemDialog.getRootView(), activity.getString(R.string.did_not_select_file, activity.getString(R.string.n_files))).show();
        } else {
            // A cached preview icon is reused. Otherwise IconFetchTask is given the reference
            // along with the details.
            if (previewIcon.get() != null) {
                showTorrentDialog(activity, itemDialog, previewIcon.get());
            } else {
                new IconFetchTask(itemDialog, activity, rName, rSize, priority, torrentName, previewIcon, itemDialog).execute();
            }
        }
    }

    public static boolean acceptInput(AppDialog materialDialog, View view, int i, CharSequence charSequence) {
        return true;
    }

    public static void onDialogDismissed(DialogInterface dialog) {
        dialogShowing.set(false);
    }

    /**
     * Splits on newlines, tabs or runs of whitespace, trims each token, and drops invalid entries
     * and repeats while keeping first-seen order. Example: "a b\n\ta" gives ["a", "b"].
     */
    public static void saveSplitValues(MaterialEditText editText, DownloadInfo info, Runnable done, AppDialog dlg, Sentiment view) {
        List<String> vals = new ArrayList<>();
        if (!AppUtils.isEmpty(editText.getText())) {
            String[] tokens = editText.getText().toString().split("(\r?\n|\t|\\s+)");
            for (String t : tokens) {
                t = t.trim();
                if (!AppUtils.isInvalidEntry(t) && !vals.contains(t)) vals.add(t);
            }
        }
        // An empty result is never handed on. Blank input becomes the single value "REMOVE".
        if (vals.size() == 0) {
            vals.add("REMOVE");
        }
        info.ۦۚۙ().ۦۙۘ(vals.toArray(new String[0]));
        // The callback is optional.
        if (done != null) done.run();
    }

    public static void closeDialog(AppDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    public static void confirmAndRun(List infos, Activity activity, String target, AtomicReference previewIcon, Class fetcher, int index, Runnable okAction, AppDialog dlg, Sentiment view) {
        // -1 means no client is chosen. The dialog stays open and shows a snackbar.
        if (dlg.getSelectedIndex() == -1) {
            SnackbarUtils.makeSnackbarRes(dlg.getRootView(), R.string.no_client_selected, -1).show();
        } else {
            new DownloadTaskRunner(dlg, infos, dlg, activity, target, previewIcon, fetcher, index, okAction).execute();
        }
    }

    public static void setSwitchEnabled(ESwitch eSwitch, CompoundButton cb, boolean isChecked) {
        eSwitch.setEnabled(isChecked);
    }

    /**
     * The listener is told before the dialog closes.
     */
    public static void notifyListSelection(ListSelection.ListSelectionListener listener, AppDialog dialog, int s, int i, ListSelection mItem) {
        listener.onSelected(s, i, mItem);
        dialog.dismiss();
    }

    public static void setEditTextEnabled(EditText editText, CompoundButton v, boolean isChecked) {
        editText.setEnabled(isChecked);
    }

    public static void saveAutoDownloadSettings(AutoDownloadSettings settings, ESwitch swEnableAutoDownload, AtomicBoolean skip, ESwitch swDisableAutoRename, ESwitch swAskFolder, ESwitch swEnableAdBlock, ESwitch swPauseNetworkChange, ESwitch swAskClip, EditText edtHost, EditText edtExtensions, AppDialog dialog, Sentiment view) {
        new SaveSettingsTask(dialog, settings, swEnableAutoDownload, skip,
                swDisableAutoRename, swAskFolder, swEnableAdBlock,
                swPauseNetworkChange, swAskClip, edtHost, edtExtensions, dialog).execute();
    }

    /**
     * The target class has priority and is started without args or a result. Next comes
     * SettingsActivity under request code 148, and otherwise IDMSettingsActivity under 122.
     */
    public static void openSettingsScreen(Activity act, int index, AppSettingInfo info) {
        Bundle args = new Bundle();
        args.putParcelable("ext_app_setting", info);
        if (info.getTargetClass() != null) {
            act.startActivity(new Intent(act, info.getTargetClass()));
        } else if (info.useSettingsActivity()) {
            act.startActivityForResult(new Intent(act, SettingsActivity.class)
                            .putExtra(":android:show_fragment", info.getFragmentName())
                            .putExtra(":android:show_fragment_args", args)
                    , 148);
        } else {
            act.startActivityForResult(new Intent(act, IDMSettingsActivity.class)
                    .putExtra(":android:show_fragment", info.getFragmentName())
                    .putExtra(":android:show_fragment_args", args), 122);
        }
    }

    public static void cancelDialog(AppDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    public static void clearFileName(FileNameView fileNameView, AppDialog dlg, Sentiment view) {
        fileNameView.setFileName("");
    }

    public static void dismissQuietly(AppDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    public static void hideDialog(AppDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    /**
     * Auto-download is switched on before sync runs, so sync sees it enabled.
     */
    public static void enableAndRun(Activity activity, Runnable sync, AppDialog dlg, Sentiment view) {
        AppUtils.getPrefs(activity).setAutoDownload(true);
        sync.run();
    }

    /**
     * Returns null on success, otherwise an error text. The branch depends on info.ۦ۟ۗ(). When it
     * is true, the old files are removed after the rename. When it is false, nothing on disk is
     * touched.
     */
    public static String updateFileName(DownloadInfo info, Activity activity, String f) {
        String err = null;
        try {
            if (info.ۦ۟ۗ()) {
                SmartFile path = new SmartFile(info.ۦۗۛ(), info.ۦۘۗ());
                List<SmartFile> oldFiles = new ArrayList<>();
                // The children are listed before the name changes, so these are the files under
                // the old path, which are deleted once the new name is stored.
                AppUtils.collectFiles(path.listChildren(), oldFiles);
                if (path.isValidPath(f)) {
                    info.ۦۥۢ(f);

                    // The database is written before anything is deleted. If a delete then throws,
                    // the new name is already saved but an error text is still returned.
                    DownloadManager.getInstance().getDatabase().saveInfo(info);
                    AppUtils.deleteFiles(oldFiles);

                    // This path is rebuilt from info after the new name was applied, not reused
                    // from the one listed above.
                    new SmartFile(info.ۦۗۛ(), info.ۦۘۗ()).delete();
                } else {
                    err = activity.getString(R.string.invalid_file_name);
                }
                oldFiles.clear();
            } else {
                SmartFile path = new SmartFile(info.ۦۗۛ(), info.ۦۘۗ());
                // A rename is always accepted while the target does not exist yet. Otherwise the
                // new name has to pass isValidPath.
                if (!path.exists() || path.isValidPath(f)) {
                    info.ۦۥۢ(f);
                    DownloadManager.getInstance().getDatabase().saveInfo(info);
                } else {
                    err = activity.getString(R.string.invalid_file_name);
                }
            }
        } catch (Throwable t) {
            err = AppUtils.errorMessage(t.getMessage(), activity.getString(R.string.invalid_file_name));
        }
        return err;
    }

    /**
     * With the default switch on, only the move-files flag is cleared and the other move settings
     * keep their stored values.
     */
    public static void saveMoveFilesSettings(ESwitch swDefault,
                                             Activity activity,
                                             EditText editText,
                                             CheckBox cbNonTorrents,
                                             CheckBox cbTorrents,
                                             CheckBox cbSDMatch,
                                             CheckBox cbDisableDatabase,
                                             Runnable done,
                                             AppDialog dlg,
                                             Sentiment view) {
        if (swDefault.isChecked()) {
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_files_download_finish", false);
        } else {
            String path = editText.getText().toString().trim();
            // Each failed check shows a snackbar and returns before done or dismiss, so the dialog
            // stays open for correction.
            if (path.length() == 0) {
                SnackbarUtils.makeSnackbarText(dlg.getRootView(), activity.getString(R.string.empty_save_path), -1).show();
                return;
            }

            SmartFile smartFile = new SmartFile(path);
            if (!smartFile.exists()) {
                SnackbarUtils.makeSnackbarText(dlg.getRootView(), activity.getString(R.string.dir_not_found), -1).show();
                return;
            }

            if (!smartFile.canRead()) {
                SnackbarUtils.makeSnackbarText(dlg.getRootView(), activity.getString(R.string.permission_denied), -1).show();
                return;
            }
            // Nothing is written until every path check has passed. The stored path is the one
            // normalised by SmartFile, not the raw text.
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_files_download_finish", true);
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_files_download_finish_non_torrent", cbNonTorrents.isChecked());
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_files_download_finish_torrent", cbTorrents.isChecked());
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_files_different_storage", cbSDMatch.isChecked());
            AppUtils.getPreferences(activity).putBoolean("idm_pref_move_file_disable_cataloguing", cbDisableDatabase.isChecked());
            AppUtils.getPreferences(activity).putString("idm_pref_move_files_download_finish_path", smartFile.getPath());
        }
        // Runs on both branches, before the dialog closes.
        done.run();
        dlg.dismiss();
    }

    /**
     * Host and port are trimmed, and an empty result becomes null rather than "".
     */
    public static void saveProxySettings(Activity act, ESwitch eSwitch1, MaterialEditText hostEditText, ESwitch eSwitch2, MaterialEditText portEditText, Runnable afterDone, AppDialog dlg, Sentiment view) {
        AppUtils.getPrefs(act).setProxy(eSwitch1.isChecked(), AppUtils.nullIfEmpty(hostEditText.getText().toString().trim()), eSwitch2.isChecked(), AppUtils.nullIfEmpty(portEditText.getText().toString().trim()), true);
        afterDone.run();
    }

    /**
     * v1 shows the loading text and v2 shows the percentage. For example, progress 42 ends in " -
     * 42%". Without a color, plain text is used.
     */
    public static void showProgressHtml(WebView v1, WebView v2, String color, Activity activity, int progress, DialogInterface dialog) {
        // The clients are installed before loadData so that they see these loads.
        v1.setWebViewClient(new DelayedShowWebClient(v1));
        v2.setWebViewClient(new DelayedShowWebClientAlt(v2));
        if (!TextUtils.isEmpty(color)) {
            v1.loadData("<!DOCTYPE html><html><body><span style='color:" + color + ";'>" + activity.getString(R.string.please_wait) + " - " + activity.getString(R.string.loading) + "</span></body></html>", "text/html", null);
            v2.loadData("<!DOCTYPE html><html><body><span style='color:" + color + ";'>" + activity.getString(R.string.please_wait) + " - " + progress + "%</span></body></html>", "text/html", null);
        } else {
            v1.loadData("<!DOCTYPE html><html><body>" + activity.getString(R.string.please_wait) + " - " + activity.getString(R.string.loading) + "</body></html>", "text/html", null);
            v2.loadData("<!DOCTYPE html><html><body>" + activity.getString(R.string.please_wait) + " - " + progress + "%</body></html>", "text/html", null);
        }
    }

    /**
     * Each view is torn down in its own try, so a failure on the first still lets the second be
     * destroyed.
     */
    public static void destroyWebViews(WebView v1, WebView v2, DialogInterface dialog) {
        try {
            v1.stopLoading();
            v1.onPause();
            v1.clearHistory();
            v1.setVisibility(View.GONE);
            v1.removeAllViews();
            v1.destroyDrawingCache();
            v1.destroy();
        } catch (Throwable ignored) {
        }

        try {
            v2.stopLoading();
            v2.onPause();
            v2.clearHistory();
            v2.setVisibility(View.GONE);
            v2.removeAllViews();
            v2.destroyDrawingCache();
            v2.destroy();
        } catch (Throwable ignored) {
        }
    }

    /**
     * isImage selects RequestType.image or RequestType.media. No auth or result callbacks are
     * passed and no HEAD request is made.
     */
    public static void startMediaDownload(Activity context,
                                          boolean useDownloader,
                                          String link,
                                          String name,
                                          String referer,
                                          String folder,
                                          String userAgent,
                                          Map headers,
                                          boolean view,
                                          boolean isImage,
                                          String tag,
                                          boolean fire,
                                          boolean reset) {
        startDownloadWithType(context, useDownloader, link, name, referer, folder, userAgent, headers, isImage ? RequestType.image : RequestType.media, view, tag, null, null, false, null, null, fire, reset);
    }

    public static void startDownloadWithType(Activity context,
                                             boolean useDownloader,
                                             String link,
                                             String name,
                                             final String referer,
                                             String folder,
                                             String userAgent,
                                             Map headers,
                                             RequestType videos,
                                             final boolean view,
                                             String tag,
                                             Callback2 authCallback,
                                             Callback2 resultHolderCallback,
                                             boolean requestHead,
                                             IDMDownloadListener downloadListener, AdBlock adBlock, boolean fire, boolean reset) {
        // The final false is passed to startDownload.
        startDownload(context, useDownloader, link, name, referer, folder, userAgent, headers, videos, view, tag, authCallback, resultHolderCallback, requestHead, downloadListener, adBlock, fire, reset, false);
    }

    /**
     * Opens an OAuth consent page for read-only Drive access. access_type=offline together with
     * prompt=consent asks the server to issue a refresh token on every sign-in.
     */
    public static void openGoogleAuth(final Activity activity, boolean loadWithOverviewMode) {
        // Holds the request started by AuthRedirectClient so that closing the dialog can cancel
        // it.
        final AtomicReference<Cancelable> callRef = new AtomicReference<>();
        final String clientId = AppUtils.getPrefs(activity).getClientId();
        final String redirectUri = AppUtils.getPrefs(activity).getRedirectUri();
        final boolean isWide = AppUtils.getPrefs(activity).isOfflineEnabled();
        final String url = "https://accounts.google.com/o/oauth2/auth?client_id=" + clientId + "&redirect_uri=" + redirectUri + "&response_type=code&scope=https://www.googleapis.com/auth/drive.readonly&access_type=offline&prompt=consent";
        View dialogView = activity.getLayoutInflater().inflate(R.layout.cfg_gdrive, null);
        final WebView webView = dialogView.findViewById(R.id.cfgWebView);
        WebViewUtils.loadUrl(webView, true, url, true);
        dialogView.findViewById(R.id.progressLayout).setVisibility(View.GONE);
        if (loadWithOverviewMode) {
            try {
                dialogView.findViewById(R.id.webViewHolder).setBackgroundColor(activity.getResources().getColor(R.color.hive_background));
            } catch (Exception ignored) {
            }
        }
        // A mutable holder shared by the negative-button handler and AuthRedirectClient, so a user
        // agent changed through one is seen by the other.
        final StringBuilder userAgent = new StringBuilder(AppUtils.getPrefs(activity).getUserAgent());
        try {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabaseEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setUserAgentString(userAgent.toString());
        } catch (Throwable ignored) {
        }

        // Not cancelable and not closed by an outside touch, so only the dialog's buttons end it.
        AppDialog dialog = new AppDialog.Builder(activity)
                .setCancelable(false)
                .setCustomView(dialogView, false)
                .setCanceledOnTouchOutside(false)
                .title(activity.getString(R.string.log_to_d_drive))
                .positiveText(activity.getString(R.string.ok))
                .neutralText(activity.getString(R.string.user_agent))
                .onDismiss(di -> onDialogCancel(webView, url, di))
                .onPositive(DownloadDialogs::onPositiveClick)
                .onNegative((dlg, which) -> onNegativeClick(activity, userAgent, webView, dlg, which))
                .setDismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialog) {
                        try {
                            // getAndSet(null) clears the reference, so a request is cancelled at
                            // most once even if dismissal is reported twice.
                            Cancelable call = callRef.getAndSet(null);
                            if (call != null) call.cancel();
                        } catch (Throwable ignored) {
                        }
                        try {
                            // The WebView is stopped and paused before destroy(), which must come
                            // last because the view is unusable afterwards.
                            webView.stopLoading();
                            webView.onPause();
                            webView.clearHistory();
                            webView.setVisibility(View.GONE);
                            webView.removeAllViews();
                            webView.destroyDrawingCache();
                            webView.destroy();
                        } catch (Throwable ignored) {
                        }
                    }
                }).build();

        webView.setDownloadListener(DownloadDialogs::onDownloadStart);
        // Set after build() because the client needs the dialog.
        webView.setWebViewClient(new AuthRedirectClient(redirectUri, webView, dialog, activity, clientId, userAgent, isWide, callRef));
        dialog.show();
    }

    public static void startDownloadWithCallback(Activity activity,
                                                 boolean confirm,
                                                 String link,
                                                 String s,
                                                 String p,
                                                 final String t,
                                                 String userAgent,
                                                 Map h,
                                                 boolean r,
                                                 boolean image,
                                                 String ref,
                                                 Callback2 d, boolean fire, boolean reset) {
        startDownloadWithType(activity, confirm, link, s, p, t, userAgent, h, image ? RequestType.image : RequestType.media, r, ref, d, null, false, null, null, fire, reset);
    }

    public static void ignoreInput(AppDialog materialDialog, CharSequence charSequence) {
    }

    /**
     * The inner dialog closes first, then the one beneath it.
     */
    public static void dismissBoth(AppDialog d1, AppDialog d2, Sentiment view) {
        d2.dismiss();
        d1.dismiss();
    }

    /**
     * Always returns true. Any action other than 3 is passed to ok as its decimal text and the
     * chooser closes.
     */
    public static boolean onEditorAction(final Activity activity, int i, final StringBuilder userAgent, Callback2 ok, final AppDialog o, View view, int actionId, CharSequence charSequence) {
        // Entry 3 asks for a custom value instead of passing the index on
        if (actionId == 3) {
            // The current user agent is prefilled only when the existing choice, i, is also 3.
            new AppDialog.Builder(activity).setCancelable(false).title(activity.getString(R.string.custom_user_agent))
                    .input(activity.getString(R.string.user_agent), (i == 3) ? userAgent.toString() : null, true, DownloadDialogs::ignoreEdit)
                    .positiveText(activity.getString(R.string.input))
                    .negativeText(activity.getString(R.string.cancel))
                    .onPositive((dlg, wh) -> submitInput(ok, o, activity, dlg, wh))
                    .onNeutral((dlg, wh) -> dismissBoth(o, dlg, wh)).show();
        } else {
            ok.run(String.valueOf(actionId));
            o.dismiss();
        }
        return true;
    }

    public static void dismissAction(AppDialog dlg, Sentiment view) {
        dlg.dismiss();
    }

    public static void copyDialogText(Activity activity, AppDialog dlg, Sentiment view) {
        copyToClipboard(activity, AppUtils.stringOf(dlg.getInputView().getText(), 0));
    }

    public static void ignoreEdit(AppDialog materialDialog, CharSequence charSequence) {
    }

    /**
     * Empty text leaves both dialogs open with an error on the field. Otherwise the callback runs
     * first, then the input dialog closes, then its parent.
     */
    public static void submitInput(Callback2 ok, AppDialog okD, Activity activity, AppDialog d, Sentiment view) {
        final String text = AppUtils.textOf(d.getInputView());
        if (!TextUtils.isEmpty(text)) {
            ok.run(text);
            d.dismiss();
            okD.dismiss();
        } else {
            // The label is lowercased with the default locale to fit inside the message.
            d.getInputView().setError(activity.getString(R.string.invalid_value, activity.getString(R.string.user_agent).toLowerCase()));
        }
    }

    /**
     * If the adapter refuses the requested state, the box is reset to the adapter's current state
     * so the two never disagree.
     */
    public static void onTorrentBoxClick(TorrentFileAdapter adapter, CheckBox cbAll, View mc) {
        if (!adapter.isAllowed(mc.getContext(), cbAll.isChecked())) {
            cbAll.setChecked(adapter.isCurrentlyAllowed());
        }
    }

    public static void startTorrentPriority(Activity context, final TorrentFileAdapter adapter, DownloadInfo info, ResultHolder resolve, AppDialog dlg, Sentiment view) {
        new TorrentPriorityTask(context, adapter, info, resolve, dlg).execute();
    }


    public static void dismissSimple(AppDialog dialog, Sentiment view) {
        dialog.dismiss();
    }

}
