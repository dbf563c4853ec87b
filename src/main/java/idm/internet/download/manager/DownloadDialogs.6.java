package idm.internet.download.manager;

import acr.browser.lightning.adapters.AppListAdapter;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.view.IDMDownloadListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.core.ActionIconInfo;
import app.core.ActivityHost;
import app.core.AppDialog;
import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.Callback2;
import app.core.DownloadRequest;
import app.core.JsonHelper;
import app.core.RequestType;
import app.core.Sentiment;
import app.core.SmartFile;
import app.core.SnackbarUtils;
import com.aspsine.multithreaddownload.StringPair;
import com.rengwuxian.materialedittext.ETextView;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DownloadDialogs {
    public static final Map ICON_CACHE = new ConcurrentHashMap<>();

    public static void showIconDialog(final ActivityHost host, final Runnable onDone) {
        Activity activity = host.getActivity();
        // Shared by every row and every chooser callback of one dialog. Keyed by
        // ActionIconInfo.key, so a later type with the same key replaces an earlier entry. It is
        // emptied when the dialog is dismissed.
        final Map iconMap = new HashMap<>(5);
        // The seven icon infos are loaded in doInBackground, and the view is only built in
        // onSuccess2. The rows are therefore filled after every load has finished.
        new BackgroundTask<Void>(host) {
            @Override // app.core.BackgroundTask
            public Void doInBackground() {
                ActionIconInfo audioIcon = AppUtils.prefs(activity).loadIconInfo(activity, 3, null);
                // Only entries with a non-empty key go into the map, so the map never holds a null
                // or empty key. A type with nothing saved is simply absent.
                if (audioIcon != null && !TextUtils.isEmpty((CharSequence) audioIcon.key)) {
                    iconMap.put(audioIcon.key, audioIcon);
                }
                ActionIconInfo videoIcon = AppUtils.prefs(activity).loadIconInfo(activity, 4, null);
                if (videoIcon != null && !TextUtils.isEmpty((CharSequence) videoIcon.key)) {
                    iconMap.put(videoIcon.key, videoIcon);
                }
                ActionIconInfo imageIcon = AppUtils.prefs(activity).loadIconInfo(activity, 5, null);
                if (imageIcon != null && !TextUtils.isEmpty((CharSequence) imageIcon.key)) {
                    iconMap.put(imageIcon.key, imageIcon);
                }
                ActionIconInfo apkIcon = AppUtils.prefs(activity).loadIconInfo(activity, 96, null);
                if (apkIcon != null && !TextUtils.isEmpty((CharSequence) apkIcon.key)) {
                    iconMap.put(apkIcon.key, apkIcon);
                }
                ActionIconInfo archiveIcon = AppUtils.prefs(activity).loadIconInfo(activity, 97, null);
                if (archiveIcon != null && !TextUtils.isEmpty((CharSequence) archiveIcon.key)) {
                    iconMap.put(archiveIcon.key, archiveIcon);
                }
                ActionIconInfo textIcon = AppUtils.prefs(activity).loadIconInfo(activity, 98, null);
                if (textIcon != null && !TextUtils.isEmpty((CharSequence) textIcon.key)) {
                    iconMap.put(textIcon.key, textIcon);
                }
                ActionIconInfo folderIcon = AppUtils.prefs(activity).loadIconInfo(activity, 99, null);
                if (folderIcon != null && !TextUtils.isEmpty((CharSequence) folderIcon.key)) {
                    iconMap.put(folderIcon.key, folderIcon);
                }
                return null;
            }

            @Override // app.core.BackgroundTask
            public void onSuccess2(Void result) {
                View dialogView = activity.getLayoutInflater().inflate(2131558734, null);
                final ImageView videoIcon = (ImageView) dialogView.findViewById(2131364174);
                final ImageView audioIcon = (ImageView) dialogView.findViewById(2131362203);
                final ImageView imageIcon = (ImageView) dialogView.findViewById(2131362863);
                final ImageView apkIcon = (ImageView) dialogView.findViewById(2131362165);
                final ImageView archiveIcon = (ImageView) dialogView.findViewById(2131362195);
                final ImageView textIcon = (ImageView) dialogView.findViewById(2131364019);
                final ImageView folderIcon = (ImageView) dialogView.findViewById(2131362731);
                final ETextView videoName = (ETextView) dialogView.findViewById(2131364175);
                final ETextView audioName = (ETextView) dialogView.findViewById(2131362204);
                final ETextView imageName = (ETextView) dialogView.findViewById(2131362864);
                final ETextView archiveName = (ETextView) dialogView.findViewById(2131362196);
                final ETextView apkName = (ETextView) dialogView.findViewById(2131362166);
                final ETextView textName = (ETextView) dialogView.findViewById(2131364020);
                final ETextView folderName = (ETextView) dialogView.findViewById(2131362732);
                final ETextView videoSize = (ETextView) dialogView.findViewById(2131364177);
                final ETextView audioSize = (ETextView) dialogView.findViewById(2131362205);
                final ETextView imageSize = (ETextView) dialogView.findViewById(2131362865);
                final ETextView apkSize = (ETextView) dialogView.findViewById(2131362167);
                final ETextView archiveSize = (ETextView) dialogView.findViewById(2131362198);
                final ETextView textSize = (ETextView) dialogView.findViewById(2131364028);
                final ETextView folderSize = (ETextView) dialogView.findViewById(2131362735);
                refreshIconRow(iconMap, audioIcon, audioName, audioSize, 3);
                refreshIconRow(iconMap, videoIcon, videoName, videoSize, 4);
                refreshIconRow(iconMap, imageIcon, imageName, imageSize, 5);
                refreshIconRow(iconMap, apkIcon, apkName, apkSize, 96);
                refreshIconRow(iconMap, archiveIcon, archiveName, archiveSize, 97);
                refreshIconRow(iconMap, textIcon, textName, textSize, 98);
                refreshIconRow(iconMap, folderIcon, folderName, folderSize, 99);
                dialogView.findViewById(2131363800).setOnClickListener(v -> openAudioDialog(activity, host, iconMap, audioIcon, audioName, audioSize, v));
                dialogView.findViewById(2131363810).setOnClickListener(v -> openVideoDialog(activity, host, iconMap, videoIcon, videoName, videoSize, v));
                dialogView.findViewById(2131363806).setOnClickListener(v -> openImageDialog(activity, host, iconMap, imageIcon, imageName, imageSize, v));
                dialogView.findViewById(2131363798).setOnClickListener(v -> openApkDialog(activity, host, iconMap, apkIcon, apkName, apkSize, v));
                dialogView.findViewById(2131363799).setOnClickListener(v -> openArchiveDialog(activity, host, iconMap, archiveIcon, archiveName, archiveSize, v));
                dialogView.findViewById(2131363808).setOnClickListener(v -> openTextDialog(activity, host, iconMap, textIcon, textName, textSize, v));
                dialogView.findViewById(2131363805).setOnClickListener(v -> openFolderDialog(activity, host, iconMap, folderIcon, folderName, folderSize, v));
                // The format string gets an empty argument, so its placeholder leaves extra spaces
                // behind. replaceAll collapses each run of whitespace to one space. The dialog is
                // not cancelable, so it closes only through its buttons.
                new AppDialog.Builder(activity).cancelable(false).canceledOnTouchOutside(false).title(activity.getString(2131953698, new Object[]{""}).replaceAll("\\s+", " ")).customView(dialogView, true).positiveText(2131952023).negativeText(2131953591).onNegative((dialog, action) -> resetAndRun(activity, onDone, dialog, action)).onPositive((d, a) -> dismissAndRun(onDone, d, a)).dismissListener(d -> clearCache(iconMap, d)).show();
            }
        }.execute();
    }

    /**
     * Saves first and refreshes second, so the row reads the new choice. data is null when the
     * chooser's default action is taken, which clears this type.
     */
    public static void applyAudioIcon(Activity activity, Map iconMap, ImageView audioIcon, ETextView audioName, ETextView audioSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(3, data);
        refreshIconRow(iconMap, audioIcon, audioName, audioSize, 3);
    }

    public static void applyVideoIcon(Activity activity, Map iconMap, ImageView videoIcon, ETextView videoName, ETextView videoSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(4, data);
        refreshIconRow(iconMap, videoIcon, videoName, videoSize, 4);
    }

    public static void applyImageIcon(Activity activity, Map iconMap, ImageView imageIcon, ETextView imageName, ETextView imageSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(5, data);
        refreshIconRow(iconMap, imageIcon, imageName, imageSize, 5);
    }

    public static void applyApkIcon(Activity activity, Map iconMap, ImageView apkIcon, ETextView apkName, ETextView apkSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(96, data);
        refreshIconRow(iconMap, apkIcon, apkName, apkSize, 96);
    }

    public static void applyArchiveIcon(Activity activity, Map iconMap, ImageView archiveIcon, ETextView archiveName, ETextView archiveSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(97, data);
        refreshIconRow(iconMap, archiveIcon, archiveName, archiveSize, 97);
    }

    public static void applyTextIcon(Activity activity, Map iconMap, ImageView textIcon, ETextView textName, ETextView textSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(98, data);
        refreshIconRow(iconMap, textIcon, textName, textSize, 98);
    }

    public static void applyFolderIcon(Activity activity, Map iconMap, ImageView folderIcon, ETextView folderName, ETextView folderSize, StringPair data) {
        AppUtils.prefs(activity).putIconInfo(99, data);
        refreshIconRow(iconMap, folderIcon, folderName, folderSize, 99);
    }

    /**
     * Clears the saved choice for all seven types before dismissing. onDone therefore always runs
     * after the reset is stored.
     */
    public static void resetAndRun(Activity activity, Runnable onDone, AppDialog dialog, Sentiment which) {
        AppUtils.prefs(activity).putIconInfo(3, null);
        AppUtils.prefs(activity).putIconInfo(4, null);
        AppUtils.prefs(activity).putIconInfo(5, null);
        AppUtils.prefs(activity).putIconInfo(96, null);
        AppUtils.prefs(activity).putIconInfo(97, null);
        AppUtils.prefs(activity).putIconInfo(98, null);
        AppUtils.prefs(activity).putIconInfo(99, null);
        dialog.dismiss();
        onDone.run();
    }

    /**
     * Choices are already saved one at a time by the apply methods when picked, so confirming only
     * closes the dialog and runs onDone.
     */
    public static void dismissAndRun(Runnable onDone, AppDialog dialog, Sentiment which) {
        dialog.dismiss();
        onDone.run();
    }

    /**
     * Runs on every dismissal, from either button, so cached icons do not outlive the dialog.
     */
    public static void clearCache(Map iconMap, DialogInterface dialog) {
        iconMap.clear();
    }

    /**
     * Reads the cache first, using the key derived from the type's saved MIME key, and loads from
     * prefs only on a miss. A loaded entry with a non-empty key is cached for the next lookup.
     */
    public static void bindIconRow(Map iconMap, ImageView icon, ETextView label, ETextView value, int ftype) {
        ActionIconInfo iconInfo = (ActionIconInfo) iconMap.get(AppUtils.toKey(AppUtils.prefs(label.getContext()).getMimeKey(ftype, null)));
        if (iconInfo == null) {
            iconInfo = AppUtils.prefs(label.getContext()).loadIconInfo(label.getContext(), ftype, null);
        }
        if (iconInfo != null) {
            // An entry without a drawable hides the icon view instead of keeping an older image.
            if (iconInfo.icon == null) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setImageDrawable((Drawable) iconInfo.icon);
                icon.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty((CharSequence) iconInfo.key)) {
                iconMap.put(iconInfo.key, iconInfo);
            }
            // With an empty label, or a label equal to the key, only the key is shown and the
            // second line is hidden. Otherwise the label goes on the first line and the key on the
            // second.
            if (TextUtils.isEmpty((CharSequence) iconInfo.label) || AppUtils.sameText((CharSequence) iconInfo.label, (CharSequence) iconInfo.key)) {
                label.setText((CharSequence) iconInfo.key);
                value.setVisibility(View.GONE);
                return;
            }
            label.setText((CharSequence) iconInfo.label);
            value.setText((CharSequence) iconInfo.key);
            value.setVisibility(View.VISIBLE);
            return;
        }
        // Nothing saved for this type: the icon is hidden, "-" is shown and the second line is
        // hidden.
        icon.setVisibility(View.GONE);
        label.setText("-");
        value.setVisibility(View.GONE);
    }

    public static void openAudioDialog(Activity activity, ActivityHost host, Map iconMap, ImageView audioIcon, ETextView audioName, ETextView audioSize, View v) {
        // The file under the download path and the MIME type only serve to build the intent that
        // selects which apps the query lists. The same pattern is used for the other types below.
        Intent musicIntent = new Intent("android.intent.action.VIEW");
        musicIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "audio.mp3").toUri(), "audio/*");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131951816)}), true, AppUtils.prefs(activity).getMimeKey(3, null), data -> applyAudioIcon(activity, iconMap, audioIcon, audioName, audioSize, (StringPair) data), musicIntent);
    }

    public static void openVideoDialog(Activity activity, ActivityHost host, Map iconMap, ImageView videoIcon, ETextView videoName, ETextView videoSize, View v) {
        Intent videoIntent = new Intent("android.intent.action.VIEW");
        videoIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "video.mp4").toUri(), "video/*");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131954303)}), true, AppUtils.prefs(activity).getMimeKey(4, null), data -> applyVideoIcon(activity, iconMap, videoIcon, videoName, videoSize, (StringPair) data), videoIntent);
    }

    public static void openImageDialog(Activity activity, ActivityHost host, Map iconMap, ImageView imageIcon, ETextView imageName, ETextView imageSize, View v) {
        Intent imageIntent = new Intent("android.intent.action.VIEW");
        imageIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "image.jpg").toUri(), "image/*");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131952815)}), true, AppUtils.prefs(activity).getMimeKey(5, null), data -> applyImageIcon(activity, iconMap, imageIcon, imageName, imageSize, (StringPair) data), imageIntent);
    }

    public static void openApkDialog(Activity activity, ActivityHost host, Map iconMap, ImageView apkIcon, ETextView apkName, ETextView apkSize, View v) {
        Intent apkIntent = new Intent("android.intent.action.VIEW");
        apkIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "apk.apk").toUri(), "application/vnd.android.package-archive");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131951785)}), true, AppUtils.prefs(activity).getMimeKey(96, null), data -> applyApkIcon(activity, iconMap, apkIcon, apkName, apkSize, (StringPair) data), apkIntent);
    }

    public static void openArchiveDialog(Activity activity, ActivityHost host, Map iconMap, ImageView archiveIcon, ETextView archiveName, ETextView archiveSize, View v) {
        Intent archiveIntent = new Intent("android.intent.action.VIEW");
        archiveIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "archive.zip").toUri(), "application/zip");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131951811)}), true, AppUtils.prefs(activity).getMimeKey(97, null), data -> applyArchiveIcon(activity, iconMap, archiveIcon, archiveName, archiveSize, (StringPair) data), archiveIntent);
    }

    public static void openTextDialog(Activity activity, ActivityHost host, Map iconMap, ImageView textIcon, ETextView textName, ETextView textSize, View v) {
        Intent textIntent = new Intent("android.intent.action.VIEW");
        textIntent.setDataAndType(new SmartFile(AppUtils.prefs(activity).getDownloadPath(), "text.txt").toUri(), "text/*");
        showAppChooser(host, activity.getString(2131953698, new Object[]{activity.getString(2131953984)}), true, AppUtils.prefs(activity).getMimeKey(98, null), data -> applyTextIcon(activity, iconMap, textIcon, textName, textSize, (StringPair) data), textIntent);
    }

    public static void openFolderDialog(Activity activity, ActivityHost host, Map iconMap, ImageView folderIcon, ETextView folderName, ETextView folderSize, View v) {
        // Folders have no single MIME type, so three intents with different directory types are
        // queried together. An app that handles any one of them is listed.
        Uri folderUri = new SmartFile(AppUtils.prefs(activity).getDownloadPath()).toUri();
        Intent intentResource = new Intent("android.intent.action.VIEW");
        intentResource.setDataAndType(folderUri, "resource/folder");
        Intent intentDocument = new Intent("android.intent.action.VIEW");
        intentDocument.setDataAndType(folderUri, "vnd.android.document/directory");
        Intent intentOpenIntents = new Intent("android.intent.action.VIEW");
        intentOpenIntents.setDataAndType(folderUri, "org.openintents.action.VIEW_DIRECTORY");
        showAppChooser(host, activity.getString(2131953702), true, AppUtils.prefs(activity).getMimeKey(99, null), data -> applyFolderIcon(activity, iconMap, folderIcon, folderName, folderSize, (StringPair) data), intentResource, intentDocument, intentOpenIntents);
    }

    // contentDescription and values are not passed on to the request
    public static void startDownload(Activity activity, boolean skipCfgDialog, String url, String userAgent, String contentDescription, String mimetype, Map values, RequestType type, boolean downloadThroughMainUrl, String customFilename, Callback2 callback1, Callback2 callback2, IDMDownloadListener listener, AdBlock adblock, boolean muted, boolean autoAdd, boolean usePost) {
        // The request is handed to JsonHelper for execution. Only the listed arguments reach
        // DownloadRequest.
        JsonHelper.getInstance().execute(new DownloadRequest(activity, skipCfgDialog, url, usePost, mimetype, callback1, muted, userAgent, autoAdd, type, customFilename, callback2, listener, adblock, downloadThroughMainUrl));
    }

    /**
     * Resolves matching apps off the UI thread, then shows a list filtered by the search box.
     * result receives the picked package and class name, or null for the default action.
     */
    public static void showAppChooser(ActivityHost host, final CharSequence title, boolean showDefault, String iconMimeKey, final Callback2 result, final Intent... intents) {
        final Activity activity = host.getActivity();
        new BackgroundTask<List>(host) {
            @Override // app.core.BackgroundTask
            public List doInBackground() {
                return DownloadUtils.queryApps(activity, intents);
            }

            @Override // app.core.BackgroundTask
            public void onSuccess2(List appList) {
                View dialogView = activity.getLayoutInflater().inflate(2131558733, null);
                EditText search = (EditText) dialogView.findViewById(2131363755);
                RecyclerView http = (RecyclerView) dialogView.findViewById(2131363149);
                TextView zipping = (TextView) dialogView.findViewById(2131363513);
                zipping.setTextColor(AppUtils.resolveColor(AppUtils.themeValue()));
                final AppListAdapter adapter = new AppListAdapter(zipping, appList, iconMimeKey);
                http.setLayoutManager(new LinearLayoutManager(activity));
                // Disables item animations, so the list redraws without them each time a keystroke
                // refilters it.
                http.setItemAnimator(null);
                http.setAdapter(adapter);
                search.addTextChangedListener(new TextWatcher() {
                    @Override // android.text.TextWatcher
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override // android.text.TextWatcher
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override // android.text.TextWatcher
                    public void afterTextChanged(Editable s) {
                        // The query is trimmed and lower-cased before filtering. Whitespace alone
                        // becomes an empty query.
                        adapter.search(s.toString().trim().toLowerCase());
                    }
                });
                new AppDialog.Builder(activity).title(title).cancelable(false).canceledOnTouchOutside(false).customView(dialogView, false).theme(2131951665).positiveText(2131953690).negativeText(activity.getString(2131953591), !showDefault).onNeutral((dialog, action) -> onCancel(dialog, action)).onNegative((dialog, action) -> onDefault(result, dialog, action)).onPositive((dialog, action) -> onSelect(adapter, activity, result, dialog, action)).show();
            }

            public static void onCancel(AppDialog dialog, Sentiment which) {
                dialog.dismiss();
            }

            public static void onDefault(Callback2 result, AppDialog dialog, Sentiment which) {
                // Null tells the caller to store no app for this type.
                result.run(null);
                dialog.dismiss();
            }

            public static void onSelect(AppListAdapter adapter, Activity activity, Callback2 result, AppDialog dialog, Sentiment which) {
                // With no app selected, a snackbar is shown and the method returns before dismiss,
                // so the dialog stays open for another try.
                if (TextUtils.isEmpty(adapter.getSelectedPackageName())) {
                    View v = dialog.getView();
                    SnackbarUtils.make(v, activity.getString(2131953692)).show();
                    return;
                }
                // The result callback runs before the dialog is dismissed.
                result.run(adapter.getSelectedPackageAndClassName());
                dialog.dismiss();
            }
        }.execute();
    }

}
