package idm.internet.download.manager;

import acr.browser.lightning.activity.SettingsActivity;
import acr.browser.lightning.activity.WebsiteSettingsListActivity;
import acr.browser.lightning.adapters.ActionableAdapter;
import acr.browser.lightning.dialog.IActionableDialogStringResProvider;
import acr.browser.lightning.dialog.ReorderableSelectableDialog;
import acr.browser.lightning.utils.AdBlock;
import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.IDMDownloadListener;
import acr.browser.lightning.view.SettingsSearchAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;
import com.aspsine.multithreaddownload.DownloadInfo;
import app.core.ActivityHost;
import app.core.ActivityResultHost;
import core.AppDialog;
import core.AppUtils;
import app.core.Callback2;
import app.core.DownloadLauncher;
import core.DownloadTask;
import core.IconButtonListener;
import app.core.IconItem;
import app.core.JsonHelper;
import app.core.RequestType;
import app.core.SortItem;
import core.StringIntegerListItem;
import app.core.ThemeUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/*
 * Builds and shows the dialogs for download options, sorting and reordering
 * lists, text zoom and settings search, and starts the related download tasks.
 */
public abstract class DownloadDialogs {
    // Keeps the settings search dialog from being opened twice at once.
    public static final AtomicBoolean settingsLoading = new AtomicBoolean(false);

    public static void showActionableDialog(ActivityHost host, Drawable icon, CharSequence title, IActionableDialogStringResProvider provider, List items, Callback2 callback, List views, String themeText, boolean toggleText) {
        AtomicReference<AppDialog> dialogRef = new AtomicReference<>();
        Activity activity = host.getActivity();
        View view = activity.getLayoutInflater().inflate(2131558687, null);
        final EditText input = view.findViewById(2131363755);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(2131363149);
        TextView emptyView = (TextView) view.findViewById(2131363513);
        emptyView.setTextColor(AppUtils.getTextColorFor(AppUtils.getAppContext()));
        final ActionableAdapter adapter = new ActionableAdapter<>(emptyView, items, icon);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // With no item animator, re-filtering on each keystroke redraws the list without change
        // animations.
        recyclerView.setItemAnimator((androidx.recyclerview.widget.RecyclerView.ItemAnimator) null);
        recyclerView.setAdapter(adapter);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed and lower-cased, so "  Foo " searches for "foo".
                adapter.search(s.toString().trim().toLowerCase());
            }
        });
        ((CheckBox) view.findViewById(2131363796)).setOnCheckedChangeListener((btn, checked) -> toggleAll(adapter, btn, checked));
        // The title carries the item count, for example "Links (12)". Back press and outside
        // touches are disabled, so only the buttons close the dialog.
        AppDialog dialog = new AppDialog.Builder(activity)
            .title(TextUtils.concat(title, " (", String.valueOf(items.size()), ")"))
            .cancelable(false)
            .canceledOnTouchOutside(false)
            .customView(view, false)
            .positiveText(provider.getActionText(activity))
            .neutralTextRes(2131952023)
            .itemsWithLabel(themeText, AppUtils.toLabels(views))
            .onPositive((dlg, which) -> onActionClick(adapter, provider, activity, callback, dialogRef, host, toggleText, view, dlg, which))
            .onNegative((dlg, which) -> onSecondaryClick(host, icon, title, themeText, provider, views, callback, dlg, which))
            .onNeutral((dlg, which) -> onNeutralClick(dlg, which))
            .build();
        // The positive handler reads dialogRef only when clicked, so the reference must be set
        // before the dialog can be shown.
        dialogRef.set(dialog);
        dialog.show();
    }

    public static void showIconDialog(Activity activity, ActivityHost host, IconItem item) {
        boolean isDark = AppUtils.isDarkTheme(activity);
        View view = activity.getLayoutInflater().inflate(2131558735, null);
        boolean eyefilter;
        ImageView imageView;
        EditText editText;
        Integer tint;
        // From API 29 the extra view is made visible.
        eyefilter = Build.VERSION.SDK_INT >= 29;
        if (eyefilter) {
            view.findViewById(2131363972).setVisibility(0);
        }
        imageView = (ImageView) view.findViewById(io.presage.R.id.icon);
        editText = (EditText) view.findViewById(2131363112);
        EditText editText5 = (EditText) view.findViewById(2131363971);
        tint = AppUtils.getPrefs(AppUtils.getAppContext()).getIconTint();
        // With no stored tint the image keeps its own colors.
        if (tint != null) {
            imageView.setColorFilter(tint.intValue());
        }
        if (item.getBitmap() != null) {
            imageView.setImageBitmap(item.getBitmap());
        } else {
            // A dark theme loads the light icon resource and a light theme the dark one.
            imageView.setImageResource(isDark ? item.getIconResLight() : item.getIconResDark());
        }
        editText.setText(item.getName());
        editText5.setText(item.getPath());
        // One holder is shared by the icon button, the save handler and the show handler, so a
        // bitmap picked after opening is the one saved.
        AtomicReference bitmapRef = new AtomicReference<>(item.getBitmap());
        view.findViewById(2131361938).setOnClickListener(v -> onIconClick(activity, v));
        view.findViewById(2131362023).setOnClickListener(new IconButtonListener(bitmapRef, tint, imageView, isDark, item));
        // autoDismiss is off, so the buttons do not close the dialog on their own.
        new AppDialog.Builder(activity)
            .title(item.getTitle())
            .autoDismiss(false)
            .customView(view, false)
            .positiveText(activity.getString(2131951689))
            .neutralText(activity.getString(2131951665))
            .onPositive((dialog, which) -> onIconSaveClick(item, editText, editText5, bitmapRef, dialog, which))
            .onShow(dialog -> onIconShow(activity, host, item, bitmapRef, tint, imageView, isDark, dialog))
            .onDismiss(new DismissListener() {
                @Override
                public void onDialogDismiss(DialogInterface dialogInterface) {
                    ((ActivityResultHost) activity).setActivityResultListener(null);
                }
            })
            .show();
    }

    public static void startDownload(Activity activity, boolean thisReq, String ref, String priority, String url, String poster, String href, Map headers, RequestType requestType, boolean tags, String username, Callback2 callback, Callback2 callback2, boolean fromDialog, IDMDownloadListener listener, AdBlock adBlockCallback, boolean rootViewPage, boolean sourceType, boolean setHeader) {
        // Only a FragmentActivity outside desktop mode takes the executor path; everything else
        // goes to the legacy call.
        boolean useToDownload = activity instanceof FragmentActivity;
        if (useToDownload && !AppUtils.getPrefs(activity).isDesktopMode()) {
            // Without a second callback a DownloadTask runs; with one, a DownloadLauncher also
            // gets callback2 and fromDialog.
            if (callback2 == null) {
                JsonHelper.getExecutor().execute(new DownloadTask(thisReq, ref, priority, url, poster, href, headers, requestType, tags, username, callback, activity, listener, adBlockCallback, rootViewPage, sourceType, setHeader));
            } else {
                JsonHelper.getExecutor().execute(new DownloadLauncher(thisReq, ref, priority, url, poster, href, headers, requestType, tags, username, callback, callback2, fromDialog, listener, adBlockCallback, rootViewPage, sourceType, setHeader, activity));
            }
            return;
        }
        // The legacy call receives neither href nor fromDialog.
        startDownloadLegacy(activity, thisReq, ref, priority, url, poster, headers, requestType, tags, username, callback, callback2, listener, adBlockCallback, rootViewPage, sourceType, setHeader);
    }

    /**
     * Always opens as the first item, with no runnable, not as open-with, with the
     * start-immediately default off and the folder icon shown.
     */
    public static void showDownloadOptions(ActivityHost host, DownloadInfo info, List links, boolean showMatchedUrlsOnly, boolean checkDuplicatesOnly, boolean startImmediatelyAllow, boolean isVideoOnly) {
        showDownloadOptionsDialog(host, true, info, links, showMatchedUrlsOnly, checkDuplicatesOnly, startImmediatelyAllow, isVideoOnly, false, null, false, false);
    }

    public static void showDownloadOptionsDialog(ActivityHost host, boolean firstItem, DownloadInfo info, List links, boolean isPlaylist, boolean showMatchedUrlsOnly, boolean checkDuplicatesOnly, boolean startImmediatelyAllow, boolean startImmediatelyDefault, Runnable runnable, boolean isOpenWith, boolean openImmediately) {
        Activity activity = host.getActivity();
        String option4 = activity.getString(2131953584);
        String option5 = activity.getString(2131953348);
        String option6 = activity.getString(2131953312);
        // Playlists get five options and single items four; the first three are shared.
        String[] options = isPlaylist
            ? new String[]{activity.getString(2131952291), activity.getString(2131951712), option4, option5, option6}
            : new String[]{activity.getString(2131952291), activity.getString(2131951712), option4, activity.getString(2131953549)};

        new AppDialog.Builder(activity)
            .cancelable(false)
            .actionIcon(AppUtils.isDarkTheme(activity) ? 2131231547 : 2131231548, (dialog, view) -> onFolderPicked(activity, dialog, view), !openImmediately)
            .autoDismiss(false)
            .titleRes(firstItem ? 2131952321 : 2131952615)
            .checkBox(AppUtils.colorText(activity.getString(2131953245), AppUtils.getTextColorFor(activity)), !(!isPlaylist && firstItem))
            .items(options)
            .itemsCallback(0, (dialog, view, index, text) -> onListItemSelected(dialog, view, index, text))
            .positiveTextRes(2131951685)
            .negativeTextRes(2131951665)
            .onNegative((dialog, which) -> onCancelClick(dialog, which))
            .onPositive((dialog, which) -> onOptionConfirm(host, info, isOpenWith, runnable, showMatchedUrlsOnly, checkDuplicatesOnly, links, startImmediatelyAllow, startImmediatelyDefault, activity, options, dialog, which)).show();
    }

    /**
     * Turns off the matched-URL and duplicate flags, defaults start-immediately on and hides the
     * folder icon.
     */
    public static void showDownloadOptionsDialogCompact(ActivityHost host, boolean firstItem, DownloadInfo info, List links, boolean isPlaylist, boolean startImmediatelyAllow) {
        showDownloadOptionsDialog(host, firstItem, info, links, isPlaylist, false, false, startImmediatelyAllow, true, null, false, true);
    }

    /**
     * Like the plain variant but with start-immediately defaulting on.
     */
    public static void showDownloadOptionsDialogWithFlag(ActivityHost host, DownloadInfo info, List links, boolean isPlaylist, boolean showMatchedUrlsOnly, boolean checkDuplicatesOnly, boolean startImmediatelyAllow) {
        showDownloadOptionsDialog(host, true, info, links, isPlaylist, showMatchedUrlsOnly, checkDuplicatesOnly, startImmediatelyAllow, true, null, false, false);
    }

    public static void showReorderDialog(Activity activity, boolean darkTheme) {
        List sortList = DownloadUtils.buildSortList(activity, DownloadUtils.getSettingsItems(activity));
        new ReorderableSelectableDialog<>(activity, sortList, darkTheme, true, true, true, activity.getString(2131953712), new ReorderableSelectableDialog.Callback() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSave(List items) {
                boolean changedOrSelected;
                Iterator it = items.iterator();
                // Stops at the first selected item; an empty list counts as nothing selected.
                while (true) {
                    if (!it.hasNext()) {
                        changedOrSelected = false;
                        break;
                    }
                    if (((StringIntegerListItem) it.next()).isSelected()) {
                        changedOrSelected = true;
                        break;
                    }
                }
                // Passes null rather than the list when no item is selected.
                DownloadUtils.saveSortList(activity, changedOrSelected ? items : null);
            }
        }).show();
    }

    public static void showSortDialog(Activity activity, ReorderableSelectableDialog.Callback callback) {
        List<SortItem> sortList = DownloadUtils.getSortList(activity);
        // The dialog is given only each item's string from the stored sort list.
        List sortListStrings = new ArrayList<>(sortList.size());
        for (SortItem item : sortList) {
            sortListStrings.add(item.getItem());
        }
        new ReorderableSelectableDialog<>(activity, sortListStrings, AppUtils.isDarkTheme(activity), true, false, false, activity.getString(2131952144), new ReorderableSelectableDialog.Callback() {
            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onSave(List items) {
                // A change is any difference in size, or at any index a different id, selection or
                // position. Swapping the first two items changes the id at index 0, so the order
                // is saved; opening and saving untouched returns early.
                boolean changed = sortList.size() != items.size();
                if (!changed) {
                    for (int index = 0; index < sortList.size(); index++) {
                        SortItem item1 = sortList.get(index);
                        SortItem item2 = (SortItem) items.get(index);
                        if (!item1.getId().equals(item2.getId()) || item1.isSelected() != item2.isSelected() || item1.getPosition() != item2.getPosition()) {
                            changed = true;
                            break;
                        }
                    }
                    // Nothing was moved or toggled.
                    if (!changed) {
                        return;
                    }
                }
                boolean selected = false;
                for (SortItem item : (List<SortItem>) items) {
                    // The selection of the item with id "8" is stored on its own; it stays false
                    // when no such item is in the list.
                    if (item.getId().equals("8")) {
                        selected = item.isSelected();
                        break;
                    }
                }
                // Both preferences are written before callback.onSave, so the callback already
                // sees the stored order and selection.
                AppUtils.getPrefs(activity).setSortOrder(JsonHelper.getExecutor().toJson(items), true);
                AppUtils.getPrefs(activity).setSortSelected(selected, true);
                callback.onSave(items);
            }
        }).show();
    }

    public static void showDuplicatesDialog(Activity activity, AppDialog dialog, DownloadInfo info, List items, boolean isOnlyNew) {
        // Without a dialog nothing is loaded.
        if (dialog == null) {
            return;
        }
        new LoadDuplicatesTask(dialog, activity, info, isOnlyNew, items, dialog).execute();
    }

    // Opens a dialog showing a WebView preview with the requested zoom level.
    public static void showWebViewDialog(Activity activity, int textZoom) {
        try {
            View view = activity.getLayoutInflater().inflate(2131558741, null);
            WebView leftWebView = view.findViewById(2131363520);
            WebView rightWebView = view.findViewById(2131364247);
            boolean isDarkTheme = AppUtils.isDarkTheme(activity);
            Integer bgColor = AppUtils.getPrefs(activity).getBackgroundOverride();
            String forcedLightMode;
            // A non-zero override wins and forces "white" only when the override color is dark;
            // zero counts as no override and the theme background is used, forced only in a dark
            // theme.
            if (bgColor != null && bgColor.intValue() != 0) {
                forcedLightMode = AppUtils.isDarkColor(bgColor) ? "white" : null;
            } else {
                bgColor = ThemeUtils.resolveColor(activity, 2130969601, ThemeUtils.resolveAttr(activity, androidx.appcompat.R.attr.colorBackgroundFloating));
                forcedLightMode = isDarkTheme ? "white" : null;
            }
            try {
                view.findViewById(2131363645).setBackgroundColor(bgColor.intValue());
                leftWebView.setBackgroundColor(bgColor.intValue());
                rightWebView.setBackgroundColor(bgColor.intValue());
            } catch (Exception e) {
            }
            // Zoom of zero or less falls back to 100 and larger values are capped at 999: 0 gives
            // 100, 120 stays 120, 1500 gives 999. Only the right WebView gets it here.
            int normalizedZoom = textZoom > 0 ? Math.min(textZoom, 999) : 100;
            rightWebView.getSettings().setTextZoom(normalizedZoom);
            new AppDialog.Builder(activity).titleRes(2131953446).dismissOnCancel(true).customView(view, false).positiveTextRes(2131952023).onShow(dialog -> applyZoom(leftWebView, rightWebView, forcedLightMode, activity, normalizedZoom, dialog)).onDismiss(dialog -> onZoomDismiss(leftWebView, rightWebView, dialog)).show();
        } catch (Throwable e2) {
            AppUtils.showToast(activity, e2.getMessage());
        }
    }

    public static void showChoiceDialog(Activity activity, String value, Callback2 resultCallback) {
        final String value2 = AppUtils.getSavedValue(value);
        // Maps "0", "1" and "2" to the first three items and any other non-empty value to the
        // fourth; null or empty selects the first. The index comes from the raw value, while val
        // starts from the saved value.
        int cur = "0".equals(value) ? 0 : "1".equals(value) ? 1 : "2".equals(value) ? 2 : !TextUtils.isEmpty(value) ? 3 : 0;
        int cur2 = cur;
        // A mutable holder so the selection handler can update the value it shares with the
        // dialog.
        final StringBuilder val = new StringBuilder(value2);
        new AppDialog.Builder(activity).cancelable(false).title(activity.getString(2131954046)).items(new String[]{activity.getString(2131951743), activity.getString(2131951744), activity.getString(2131951745), activity.getString(2131951742)}).showInput().itemsCallback(cur2, (dialog, itemView, which, text) -> onChoiceSelected(activity, cur2, val, resultCallback, dialog, itemView, which, text)).show();
    }

    public static void showZoomDialog(Activity activity, Callback2 callback) {
        int settingsZoom = AppUtils.getPrefs(activity).getTextZoom();

        // Input type 2 is the Android number class; inputRange(2, 3) accepts two or three
        // characters. The prefill is capped at 999 and left empty when the stored zoom is zero or
        // less. With autoDismiss off, the handlers decide when to close.
        new AppDialog.Builder(activity).autoDismiss(false).cancelable(false).title(activity.getString(2131954043) + " %").inputType(2).inputRange(2, 3)
            .input(null, settingsZoom > 0 ? String.valueOf(Math.min(settingsZoom, 999)) : null, true, (dialog, input) -> onZoomInput(dialog, input))
            .positiveTextRes(2131951688).negativeTextRes(2131951665).neutralTextRes(2131953446)
            .onPositive((dialog, which) -> onZoomConfirm(activity, callback, dialog, which))
            .onNegative((dialog, which) -> onZoomNegative(dialog, which))
            .onNeutral((dialog, which) -> onZoomPreview(activity, dialog, which))
            .show();
    }

    public static void showSearchSettingsDialog(Activity activity, boolean includeDownloaderSettings, boolean includeBrowserSettings) {
        try {
            // Returns at once while a search dialog is already being built or shown.
            AtomicBoolean atomicBoolean = settingsLoading;
            if (atomicBoolean.get()) {
                return;
            }
            // Set before the list is built; it is cleared here only when building fails.
            atomicBoolean.set(true);
            List allItems = new ArrayList<>();
            if (includeDownloaderSettings) {
                // Each downloader section gets a header entry (first argument false) and its items
                // are appended after all headers.
                String KEY_1 = IDMSettingsActivity.KEY_1;
                allItems.add(new AppSettingInfo(false, KEY_1, activity.getString(2131953749), activity.getApplicationContext().getString(2131953749)));
                String KEY_2 = IDMSettingsActivity.KEY_2;
                allItems.add(new AppSettingInfo(false, KEY_2, activity.getString(2131951832), activity.getApplicationContext().getString(2131951832)));
                String KEY_3 = IDMSettingsActivity.KEY_3;
                allItems.add(new AppSettingInfo(false, KEY_3, activity.getString(2131953272), activity.getApplicationContext().getString(2131953272)));
                String KEY_4 = IDMSettingsActivity.KEY_4;
                allItems.add(new AppSettingInfo(false, KEY_4, activity.getString(2131953612), activity.getApplicationContext().getString(2131953612)));
                String KEY_5 = IDMSettingsActivity.KEY_5;
                allItems.add(new AppSettingInfo(false, KEY_5, activity.getString(2131953491), activity.getApplicationContext().getString(2131953491)));
                String KEY_6 = IDMSettingsActivity.KEY_6;
                allItems.add(new AppSettingInfo(false, KEY_6, activity.getString(2131954078), activity.getApplicationContext().getString(2131954078)));
                String KEY_7 = IDMSettingsActivity.KEY_7;
                allItems.add(new AppSettingInfo(false, KEY_7, activity.getString(2131953747), activity.getApplicationContext().getString(2131953747)));
                String KEY_8 = IDMSettingsActivity.KEY_8;
                allItems.add(new AppSettingInfo(false, KEY_8, activity.getString(2131953343), activity.getApplicationContext().getString(2131953343)));
                allItems.addAll(buildSettingItems(activity, KEY_1, 2132148233, false));
                allItems.addAll(buildSettingItems(activity, KEY_2, 2132148230, false));
                allItems.addAll(buildSettingItems(activity, KEY_3, 2132148235, false));
                allItems.addAll(buildSettingItems(activity, KEY_4, 2132148238, false));
                allItems.addAll(buildSettingItems(activity, KEY_5, 2132148237, false));
                allItems.addAll(buildSettingItems(activity, KEY_6, 2132148239, false));
                allItems.addAll(buildSettingItems(activity, KEY_7, 2132148229, false));
                allItems.addAll(buildSettingItems(activity, KEY_8, 2132148236, false));
            }
            if (includeBrowserSettings) {
                String TAB_GENERAL_FRAGMENT_NAME = SettingsActivity.TAB_GENERAL_FRAGMENT_NAME;
                // Browser entries pass true as the first argument, the downloader ones false.
                allItems.add(new AppSettingInfo(true, TAB_GENERAL_FRAGMENT_NAME, activity.getString(2131953749), activity.getApplicationContext().getString(2131953749)));
                String TAB_BOOKMARK_FRAGMENT_NAME = SettingsActivity.TAB_BOOKMARK_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_BOOKMARK_FRAGMENT_NAME, activity.getString(2131951920), activity.getApplicationContext().getString(2131951920)));
                String TAB_DISPLAY_FRAGMENT_NAME = SettingsActivity.TAB_DISPLAY_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_DISPLAY_FRAGMENT_NAME, activity.getString(2131953748), activity.getApplicationContext().getString(2131953748)));
                String TAB_PRIVACY_FRAGMENT_NAME = SettingsActivity.TAB_PRIVACY_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_PRIVACY_FRAGMENT_NAME, activity.getString(2131953750), activity.getApplicationContext().getString(2131953750)));
                String TAB_WEBSITE_PERMISSION_FRAGMENT_NAME = SettingsActivity.TAB_WEBSITE_PERMISSION_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_WEBSITE_PERMISSION_FRAGMENT_NAME, activity.getString(2131954342), activity.getApplicationContext().getString(2131954342)));
                // This entry names an activity class instead of a fragment, and no item list is
                // built for it.
                allItems.add(new AppSettingInfo(true, WebsiteSettingsListActivity.class, activity.getString(2131953813), activity.getApplicationContext().getString(2131953813)));
                String TAB_ACCESSIBILITY_FRAGMENT_NAME = SettingsActivity.TAB_ACCESSIBILITY_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_ACCESSIBILITY_FRAGMENT_NAME, activity.getString(2131951649), activity.getApplicationContext().getString(2131951649)));
                String TAB_ADVANCE_FRAGMENT_NAME = SettingsActivity.TAB_ADVANCE_FRAGMENT_NAME;
                allItems.add(new AppSettingInfo(true, TAB_ADVANCE_FRAGMENT_NAME, activity.getString(2131953747), activity.getApplicationContext().getString(2131953747)));
                allItems.addAll(buildSettingItems(activity, TAB_GENERAL_FRAGMENT_NAME, 2132148245, true));
                allItems.addAll(buildSettingItems(activity, TAB_BOOKMARK_FRAGMENT_NAME, 2132148243, true));
                allItems.addAll(buildSettingItems(activity, TAB_DISPLAY_FRAGMENT_NAME, 2132148244, true));
                allItems.addAll(buildSettingItems(activity, TAB_PRIVACY_FRAGMENT_NAME, 2132148246, true));
                allItems.addAll(buildSettingItems(activity, TAB_WEBSITE_PERMISSION_FRAGMENT_NAME, 2132148248, true));
                allItems.addAll(buildSettingItems(activity, TAB_ACCESSIBILITY_FRAGMENT_NAME, 2132148240, true));
                // From API 29 the advanced section is built from a different resource.
                if (Build.VERSION.SDK_INT >= 29) {
                    allItems.addAll(buildSettingItems(activity, TAB_ADVANCE_FRAGMENT_NAME, 2132148242, true));
                } else {
                    allItems.addAll(buildSettingItems(activity, TAB_ADVANCE_FRAGMENT_NAME, 2132148241, true));
                }
            }
            View view = activity.getLayoutInflater().inflate(2131558733, null);
            final EditText input = view.findViewById(2131363755);
            RecyclerView view2 = view.findViewById(2131363149);
            TextView emptyView = view.findViewById(2131363513);
            emptyView.setTextColor(AppUtils.getTextColorFor(AppUtils.getAppContext()));
            final SettingsSearchAdapter adapter = new SettingsSearchAdapter(emptyView, allItems, AppUtils.isDarkTheme(activity), (idx, it) -> onSettingsSelected(activity, idx, it));

            view2.setItemAnimator((androidx.recyclerview.widget.RecyclerView.ItemAnimator) null);
            view2.setLayoutManager(new LinearLayoutManager(activity));
            view2.setAdapter(adapter);

            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    adapter.search(s.toString().trim().toLowerCase());
                }
            });

            new AppDialog.Builder(activity)
                .titleRes(2131953751)
                .autoDismiss(false)
                .customView(view, false)
                .positiveTextRes(2131952023)
                .onDismiss(dialog1 -> onSettingsDismiss(dialog1))
                .show();
        } catch (Throwable e) {
            // Resets the guard so a later attempt can open the dialog again.
            settingsLoading.set(false);
            AppUtils.showToast(activity, e.getMessage());
        }
    }

}
