package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.bottomsheets.PreviewBottomSheet;
import acr.browser.lightning.dialog.IActionableDialogStringResProvider;
import acr.browser.lightning.utils.UrlUtils;
import acr.browser.lightning.view.LightningView;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.CustomDNSInfo;
import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.ESwitch;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;
import core.AppDialog;
import app.core.ActivityHost;
import app.core.DnsSwitchClickListener;
import app.core.ResultHolder;
import app.core.Callback2;
import app.core.TorrentFileAdapter;
import core.AppUtils;
import app.core.ActionIconInfo;
import app.core.OptionAdapter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

// Dialogs for picking torrent files, editing the custom DNS settings and previewing web pages,
// plus entry points that start downloads.
public abstract class DownloadDialogs {
    // Counts preview requests per page key; a repeated request opens the bottom sheet instead.
    public static final Map<String, Integer> previewCounts = new ConcurrentHashMap<>();

    /**
     * Does nothing when list is null or empty. The dialog can be closed only through its buttons,
     * neither by cancel nor by an outside touch.
     */
    public static void showTorrentFileDialog(final Activity activity, final ResultHolder gr, final DownloadInfo downloadInfo,
                                             boolean auto_DOWNLOAD, final TextView progress, final List list) {
        if (list != null && list.size() > 0) {
            LayoutInflater inflater = activity.getLayoutInflater();
            final View root = inflater.inflate(2131559129, null, false);

            RecyclerView rv = root.findViewById(2131363149);
            CheckBox selectAllCb = root.findViewById(2131362377);
            final CheckBox autoDlCb = root.findViewById(2131362365);

            final MaterialEditText otherFolder = (MaterialEditText) root.findViewById(2131363755);
            final TextView multiplyHint = (TextView) root.findViewById(2131363514);
            multiplyHint.setTextColor(AppUtils.getAccentColor(activity));
            // create adapter
            final TorrentFileAdapter adapter = new LinkInputHelper(list, true, otherFolder, multiplyHint, gr, downloadInfo);

            // The checkbox and adapter.selectAll are set before the adapter is attached, so the
            // first bind already sees every row selected.
            if (auto_DOWNLOAD) {
                autoDlCb.setChecked(true);
                adapter.selectAll = true;
            }

            rv.setLayoutManager(new LinearLayoutManager(activity));

            rv.setAdapter(adapter);

            final View.OnClickListener selectAllClickListener = (View v) -> onSelectAllClick(adapter, selectAllCb, v);

            selectAllCb.setOnClickListener(selectAllClickListener);

            otherFolder.addTextChangedListener(new TrimmingTextWatcher(otherFolder, adapter));

            new AppDialog.Builder(activity)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setTitle(activity.getString(2131953704) + "!")
                    .setCustomView(root, false)
                    .onPositive((dialog, which) -> onTorrentPositive(activity, adapter, downloadInfo, gr, dialog, which))
                    .onShow(di -> onTorrentDialogShow(autoDlCb, adapter, activity, di))
                    .onNegative((dialog, which) -> onTorrentNegative(dialog, which))
                    .onDismiss(new TorrentSizeDismissListener(downloadInfo, progress, activity))
                    .setPositiveText(2131951685)
                    .setNegativeText(2131951665)
                    .show();
        }

    }

    public static void confirmTorrentSelection(TorrentFileAdapter adapter, Activity activity, DialogInterface dialog,
                                               CheckBox autoDlCb, View clicked) {
        adapter.onAutoDownloadToggled(activity, dialog, autoDlCb.isChecked());
    }

    /**
     * The auto-download listener is attached only once the dialog is shown, because it needs the
     * live DialogInterface to pass to the adapter.
     */
    public static void onTorrentDialogShow(CheckBox autoDlCb, TorrentFileAdapter adapter, Activity activity,
                                           DialogInterface dialog) {
        autoDlCb.setOnClickListener(v -> confirmTorrentSelection(adapter, activity, dialog, autoDlCb, v));
    }

    public static void showDnsSettingsDialog(final Activity activity, final Callback2 callback) {
        CustomDNSInfo dnsInfo_default = AppUtils.getSettings(activity).getDefaultDns();
        CustomDNSInfo dnsInfo = AppUtils.getSettings(activity).getCustomDnsInfo();

        View root = activity.getLayoutInflater().inflate(2131558706, null);
        ESwitch sw_in = root.findViewById(2131362601);
        MaterialBetterSpinner dnsTypeSp = root.findViewById(2131364113);
        ESwitch sw_local = root.findViewById(2131362215);
        ESwitch sw_external = root.findViewById(2131362538);
        ETextView dnsView = root.findViewById(2131363976);

        ETextView v4Type = root.findViewById(2131362543);
        ETextView v4 = root.findViewById(2131362542);
        ETextView v6Type = root.findViewById(2131362546);
        ETextView v6 = root.findViewById(2131362545);

        // Order matters: index 0 is plain DNS, 1 is DoT and 2 is DoH, matching the type codes read
        // below.
        List<String> dnsTypes = Arrays.asList(activity.getString(2131951743), "DoT", "DoH");
        dnsTypeSp.setAdapter(new OptionAdapter(activity, AppUtils.getSettings(AppUtils.getAppContext()).getDnsProviders(), dnsTypes));

        // The type code picks both the labels and the spinner index: 1 is DoT, 2 is DoH, and any
        // other value falls back to plain DNS. The indexes must stay in step with the order of
        // dnsTypes.
        if (dnsInfo.ۦۖۚ() == 1) {
            v4Type.setText("DoT (Ipv4)");
            v6Type.setText("DoT (Ipv6)");

            dnsTypeSp.setSelectedIndexAndText(1);
        } else if (dnsInfo.ۦۖۚ() == 2) {
            v4Type.setText("DoH (Ipv4)");
            v6Type.setText("DoH (Ipv6)");

            dnsTypeSp.setSelectedIndexAndText(2);
        } else {
            v4Type.setText("DNS (Ipv4)");
            v6Type.setText("DNS (Ipv6)");

            dnsTypeSp.setSelectedIndexAndText(0);
        }

        v4.setText(dnsInfo.ۦۖ۬());
        v6.setText(dnsInfo.ۦۖ۠());

        // The result handed to this callback must be an ActionIconInfo, or the cast throws
        // ClassCastException.
        final Callback2 cb2 = result -> applyDnsSettings(activity, dnsInfo, (ActionIconInfo) result);

        root.findViewById(2131362544).setOnClickListener((v) -> onDnsV4Click(cb2, v4Type, dnsInfo, v4, v));
        root.findViewById(2131362547).setOnClickListener((v) -> onDnsV6Click(cb2, v6Type, dnsInfo, v6, v));

        sw_in.setChecked(dnsInfo.ۦۖۙ());
        sw_local.setChecked(dnsInfo.ۦۖۛ());
        sw_external.setChecked(dnsInfo.ۦۖۘ());

        String dnsListText = AppUtils.formatDnsInfo(dnsInfo.ۦۖۥ("\n"), activity.getPackageName());

        dnsView.setText(dnsListText);

        dnsTypeSp.setOnItemClickListener((parent, view, position, id) ->
                onDnsTypeSelected(dnsInfo, v4Type, v6Type, parent, view, position, id));

        // Not cancelable, so every close goes through a button. The dismiss handler gets both the
        // custom and the default DNS info together with the caller's callback.
        new AppDialog.Builder(activity).setTitleRes(2131952135)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setCustomView(root, true)
                .setPositiveText(2131951688)
                .setNegativeText(2131951665).setNeutralText(2131951743).onPositive(new DnsSwitchClickListener(activity, dnsInfo, sw_in, sw_local, sw_external))
                .onNeutral((dialog, which) -> onDnsConfirm(dnsInfo, activity, sw_in, sw_local, sw_external, dnsView, v4Type, v6Type, v4, v6, dnsTypeSp, dialog, which))
                .onNegative((dialog, which) -> onDnsCancel(dialog, which))
                .onShow((di) -> onDnsShow(root, activity, dnsInfo, dnsView, di))
                .onDismiss((di) -> onDnsDismiss(callback, dnsInfo, dnsInfo_default, di)).show();
    }

    /**
     * Throws an Exception carrying a localized message when v is null, url is empty, or UrlUtils
     * treats url as a special URL; no dialog is shown then.
     */
    public static void showWebPreviewDialog(final MyAppCompatActivity activity, final LightningView v, final String url) throws Exception {
        if (v != null && !TextUtils.isEmpty(url) && !UrlUtils.isSpecialUrl(url)) {
            String key = AppUtils.toCacheKey(url);

            // The first request for a key stores 1 and opens the preview dialog. Any later request
            // finds the stored count, raises it and, while it is above zero, stops v and opens the
            // bottom sheet instead. Example: the first call stores 1 and shows the dialog; the
            // second stores 2 and shows the sheet.
            Integer count = previewCounts.get(key);

            if (count != null) {
                previewCounts.put(key, count + 1);

                if (count > 0) {
                    v.stopLoading();

                    PreviewBottomSheet.newInstance(url, true, null, null, false, AppUtils.getSettings(AppUtils.getAppContext()).getPreviewMode())
                            .setOnDismissListener((di) -> onPreviewBottomSheetDismiss(v, di)).show(activity.getSupportFragmentManager());
                    // Returning here keeps the dialog from opening on top of the bottom sheet.
                    return;
                }
            } else {
                previewCounts.put(key, 1);
            }


            View root = activity.getLayoutInflater().inflate(2131558703, null);
            MaterialProgressBar pb = root.findViewById(2131363659);

            WebView wv = root.findViewById(2131363643);

            // Failures while tinting the background for the dark theme are ignored so the preview
            // still opens.
            try {
                if (activity.isDarkTheme()) {
                    root.findViewById(2131363645).setBackgroundColor(activity.getResources().getColor(2131099723));
                }
            } catch (Exception ex) {
            }

            // Any Throwable while configuring the WebView is swallowed, so the dialog opens with
            // whatever settings were applied before the failure.
            try {
                WebSettings ws = wv.getSettings();

                ws.setJavaScriptEnabled(true);
                ws.setDomStorageEnabled(true);

                ws.setCacheMode(WebSettings.LOAD_DEFAULT);
                ws.setDatabaseEnabled(true);
                ws.setSupportZoom(true);

                ws.setBuiltInZoomControls(true);
                ws.setDisplayZoomControls(false);

                ws.setAllowContentAccess(true);
                ws.setAllowFileAccess(true);
                ws.setJavaScriptCanOpenWindowsAutomatically(true);
                ws.setSupportMultipleWindows(false);

                ws.setUseWideViewPort(true);
                ws.setLoadWithOverviewMode(true);
                ws.setMediaPlaybackRequiresUserGesture(false);

                // The tab's own user agent is reused when it has one; otherwise a user agent is
                // built from the device default.
                String userAgent = v.getUserAgent();

                if (!TextUtils.isEmpty(userAgent)) {
                    ws.setUserAgentString(userAgent);
                } else {
                    String ua = AppUtils.getDefaultUserAgent(activity);
                    ua = AppUtils.buildUserAgent(activity, ua);

                    ws.setUserAgentString(ua);
                }

            } catch (Throwable ex) {
            }

            new AppDialog.Builder(activity).setTitleRes(2131952662)
                    .setCancelable(false)
                    .setCustomView(root, true)
                    .setPositiveText(2131951665)
                    .onShow((di) -> onPreviewShow(pb, v, wv, url, di))
                    .onDismiss((di) -> onPreviewDismiss(wv, di)).show();
        } else {
            String message = activity.getString(2131952869);

            throw new Exception(message);
        }
    }

    /**
     * Passes the whole list; the eleventh argument is false, which is the one difference from
     * startDownloadSingle apart from the list.
     */
    public static void startDownload(ActivityHost ez, DownloadInfo downloadInfo, List list, boolean askPath, boolean askName, Runnable successCallback) {
        startDownloadInternal(ez, true, downloadInfo, list, askPath, false, false, askName, true, successCallback, false, false);
    }

    /**
     * Passes a null list and sets the eleventh argument to true; every other flag matches
     * startDownload.
     */
    public static void startDownloadSingle(ActivityHost ez, DownloadInfo downloadInfo, boolean askPath, boolean askName, Runnable successCallback) {
        startDownloadInternal(ez, true, downloadInfo, null, askPath, false, false, askName, true, successCallback, true, false);
    }

    public static void showActionDialog(final MyAppCompatActivity activity, final CharSequence title, List list, final Callback2 action, List lines, String linesTitle, boolean hasEdit) {
        showActionList(activity, null, title, new IActionableDialogStringResProvider() {
            @Override
            public CharSequence getActionText(Context context) {
                return activity.getString(2131951668);
            }

            @Override
            public CharSequence getConfirmationText(Context context, int count) {
                // The confirmation string is formatted with the number of selected items.
                return activity.getString(2131952200, count);
            }

            @Override
            public CharSequence getNothingText(Context context) {
                return activity.getString(2131953267);
            }

        }, list, action, lines, linesTitle, hasEdit);
    }

}
