/*
 * Builds the accessibility preferences screen: onCreate inflates the preference XML, and initPrefs
 * then looks up each preference, fills in its summary from the app settings object and registers
 * this fragment as its change or click listener. onPreferenceChange writes each edited value back
 * through AppUtils.getSettings and refreshes the matching summary, while onPreferenceClick opens
 * either the menu strip settings activity or the address bar shortcut dialog. The shortcut dialog
 * path shares iconCache and a temporary icons/.tmp folder with onDestroy, which clears the cache
 * and deletes that folder. A separate launcher dialog enables or disables the two launcher
 * activity components and stores the chosen mode.
 */
package acr.browser.lightning.fragment;

import acr.browser.lightning.activity.IncognitoActivityLauncher;
import acr.browser.lightning.activity.MainActivityLauncher;
import acr.browser.lightning.activity.ShortcutMenuStripSettingsActivity;
import acr.browser.lightning.database.BookmarkManager;
import acr.browser.lightning.dialog.ReorderableSelectableDialog;
import acr.browser.lightning.utils.ShortcutMenuStrip;
import acr.browser.lightning.utils.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core.ActivityHost;
import core.AppUtils;
import app.core.BackgroundTask;
import app.core.JsonHelper;
import app.core.MaterialDialog;
import app.core.ProgressTask;
import app.core.SmartFile;
import app.core.SnackbarUtils;
import app.core.Task;
import app.core.TooltipIconKey;

import idm.internet.download.manager.EEditTextPreference;
import idm.internet.download.manager.EListPreference;
import idm.internet.download.manager.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Inject;

import me.zhanghai.android.materialprogressbar.R;

/**
 * The settings fragment that allows the configuration of
 * the accessibility section of the preferences.
 */
public class AccessibilitySettingsFragment extends LightningPreferenceFragment
        implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Preference keys; each must match a key in the preference_accessibility XML, because
     * findPreference and the switch statements in onPreferenceChange and onPreferenceClick compare
     * against these exact strings.
     */
    private static final String SETTINGS_BOTTOM_ADDRESS_BAR =
            "bottom_address_bar";
    private static final String SETTINGS_SHORTCUT_MENU_STRIP =
            "shortcut_menu_strip";
    private static final String SETTINGS_SHORTCUTS_ADDRESS_BAR = "shortcuts_address_bar";
    private static final String SETTINGS_EXTRA_SPACE_ADDRESS_BAR_ICONS =
            "esabi";
    private static final String SETTINGS_ENABLE_LEFT_RIGHT_GESTURE_ADDRESS_BAR_TO_SWITCH_TABS =
            "enable_lr_ges_ab_sw_tabs";

    /**
     * Keys of the two list preferences whose string values are parsed as integers in
     * onPreferenceChange.
     */
    private static final String BACK_BUTTON_PRESS = "back_button_press";
    private static final String BACK_BUTTON_LONG_PRESS = "back_button_long_press";
    private static final String SETTINGS_HAND_MODE_HEIGHT_PERCENTAGE =
            "hand_mode_height_percentage";

    /**
     * Typed references kept after initPrefs so that onPreferenceChange can update their summaries
     * when values change.
     */
    private EEditTextPreference extraSpaceAddressBarIcons;
    private EEditTextPreference handModeHeightPreference;
    private EEditTextPreference browserMenuHeightPreference;

    private Preference shortcutMenuStrip;
    private Preference shortcutsAddressBar;

    private EListPreference backButtonPress;
    private EListPreference backButtonLongPress;

    /**
     * Request code used both for the menu strip settings activity and when showing the shortcut
     * dialog; onActivityResult refreshes the menu strip summary for it.
     */
    private static final int REQUEST_MENU_STRIP_SETTINGS = 1;


    /**
     * Maps an icon key to its decoded bitmap. It is filled in the background on the first dialog
     * open and then reused until a save or onDestroy clears it.
     */
    private final Map<String, Bitmap> iconCache = new HashMap<>();

    /**
     * Merges saved address bar shortcuts into tmp. Each saved entry is matched to the first tmp
     * item with the same id and the same subtitle, where two empty subtitles also count as the
     * same. A match copies the saved order id and marks the item selected. Matched items are then
     * moved to the front in order id order, and the rest keep their original order behind them.
     * The same tmp list is changed in place and returned.
     */
    private List<TooltipIconKey> getAddressBarShortcuts(List<TooltipIconKey> tmp) {
        // The inner loop breaks at the first match, so each saved entry contributes at most one
        // index.
        List<TooltipIconKey> tmp2 = DownloadUtils.getAllShortcuts();
        List<Integer> toAdd = new ArrayList<>(tmp2.size());

        for (TooltipIconKey item : tmp2) {
            for (int i = 0; i < tmp.size(); i++) {
                TooltipIconKey item2 = tmp.get(i);
                if (item.getId() == item2.getId() &&
                        ((TextUtils.isEmpty(item.getSubtitle())
                                && TextUtils.isEmpty(item2.getSubtitle())) ||
                                AppUtils.isSameText(item.getSubtitle(), item2.getSubtitle()))) {
                    toAdd.add(i);
                    // Copying the saved order id lets the later sort restore the arrangement the
                    // user saved.
                    item2.setOrderId(item.getOrderId());
                    item2.setSelected(true);
                    break;
                }
            }
        }
        // Indexes are sorted in descending order so that removing one never shifts a later one.
        // For example, with matches at 1 and 4, index 4 is removed first and index 1 still points
        // at the right item.
        Collections.sort(toAdd, (left, right) -> Integer.compare(right, left));

        List<TooltipIconKey> sorted = new ArrayList<>(toAdd.size());
        // idx is an int, so remove(int) removes by position and not by object.
        for (int idx : toAdd) {
            sorted.add(tmp.get(idx));
            tmp.remove(idx);
        }
        // Stable sort by order id. Inserting at 0 places the selected shortcuts ahead of all
        // unselected ones.
        if (sorted.size() > 0) {
            Collections.sort(sorted, (left, right) -> Long.compare(left.getOrderId(), right.getOrderId()));
            tmp.addAll(0, sorted);
        }
        return tmp;
    }

    /**
     * Must run after addPreferencesFromResource, because every findPreference lookup here relies
     * on the inflated XML. It wires listeners and sets each initial summary from stored settings.
     */
    private void initPrefs() {
        //noinspection ConstantConditions
        findPreference(SETTINGS_BOTTOM_ADDRESS_BAR).setOnPreferenceChangeListener(this);

        // These switch keys only need a change listener; onPreferenceChange casts their new value
        // to Boolean.
        findPreference("rtbldbab").setOnPreferenceChangeListener(this);
        findPreference("fkfmobbab").setOnPreferenceChangeListener(this);
        findPreference(SETTINGS_ENABLE_LEFT_RIGHT_GESTURE_ADDRESS_BAR_TO_SWITCH_TABS)
                .setOnPreferenceChangeListener(this);

        findPreference("uomlpab").setOnPreferenceChangeListener(this);

        shortcutMenuStrip = findPreference(SETTINGS_SHORTCUT_MENU_STRIP);
        shortcutsAddressBar = findPreference(SETTINGS_SHORTCUTS_ADDRESS_BAR);
        extraSpaceAddressBarIcons = (EEditTextPreference) findPreference(
                SETTINGS_EXTRA_SPACE_ADDRESS_BAR_ICONS);
        handModeHeightPreference = (EEditTextPreference) findPreference(
                SETTINGS_HAND_MODE_HEIGHT_PERCENTAGE);
        browserMenuHeightPreference = (EEditTextPreference) findPreference(
                "bmhpct");

        backButtonPress = (EListPreference) findPreference(BACK_BUTTON_PRESS);
        backButtonLongPress = (EListPreference) findPreference(BACK_BUTTON_LONG_PRESS);

        // The summary embeds the browser app name into the create_app_shortcut text.
        Preference createShortCutPreference = findPreference(
                "create_browser_shortcut");
        createShortCutPreference.setSummary(
                getString(R.string.create_app_shortcut, getString(R.string.app_name_browser)));
        // On click this only checks setup state and shows a toast when setup is needed but not
        // complete; any error is shown as an error message. It returns false in every case,
        // reporting the click as not handled.
        createShortCutPreference.setOnPreferenceClickListener(param -> {
            try {
                if (DownloadUtils.isSetupNeeded(getActivity()) && !
                        DownloadUtils.isSetupComplete(getActivity())) {
                    AppUtils.toast(getActivity(), getString(R.string.setup_is_not_completed));
                }
            } catch (Throwable e) {
                AppUtils.showError(getActivity(), e.getMessage());
            }
            return false;
        });

        Preference launcherPreference = findPreference("add_browser_launcher");
        launcherPreference.setTitle(
                getString(R.string.make_important_d, getString(R.string.app_name_browser)));
        // AtomicInteger is used as a mutable holder the lambdas can capture. It keeps the current
        // mode across repeated dialog openings, so the dialog preselects the last saved choice.
        AtomicInteger launcherMode =
                new AtomicInteger(AppUtils.getSettings(getActivity()).getLauncherMode());
        setLauncherSummary(launcherPreference, launcherMode.get());
        launcherPreference.setOnPreferenceClickListener(param -> {
            try {
                // The dialog cannot be cancelled by touching outside it, so it closes only through
                // OK or Cancel.
                new MaterialDialog.Builder(getActivity())
                        .cancelable(false)
                        .title(launcherPreference.getTitle())
                        .items(getString(R.string.no), getString(R.string.normal),
                                getString(R.string.private_mode)
                        )
                        .itemsCallbackSingleChoice(launcherMode.get(),
                                (dialog, itemView, which, text) -> {
                                    // Returning true accepts the tapped item as the single choice
                                    // without closing the dialog; the choice is applied only on
                                    // OK.
                                    return true;
                                })
                        .positiveText(R.string.action_ok)
                        .negativeText(R.string.action_cancel)
                        .onNegative((dialog, which) -> dialog.dismiss())
                        .onPositive((dialog, which) -> {
                            // With nothing selected, a snackbar is shown and the dialog stays open
                            // because dismiss is skipped.
                            if (dialog.getSelectedIndex() < 0) {
                                SnackbarUtils.make(dialog.getView(),
                                        getString(R.string.error_no_item_selected),
                                        -1).show();
                                return;
                            }
                            try {
                                boolean result = false;
                                // Item indexes match the launcher modes used by
                                // setLauncherSummary: 2 enables the incognito launcher and
                                // disables the main one, 1 does the reverse, and 0 disables both.
                                // result becomes true if either component call reports true.
                                if (dialog.getSelectedIndex() == 2) {
                                    result = DownloadUtils.setComponentEnabled(getActivity(),
                                            IncognitoActivityLauncher.class, true);

                                    boolean result2 = DownloadUtils.setComponentEnabled(getActivity(),
                                            MainActivityLauncher.class, false);

                                    if (result2) {
                                        result = true;
                                    }
                                } else if (dialog.getSelectedIndex() == 1) {
                                    // Mode 1 mirrors mode 2: incognito launcher off, main launcher
                                    // on.
                                    result = DownloadUtils.setComponentEnabled(getActivity(),
                                            IncognitoActivityLauncher.class, false);

                                    boolean result2 = DownloadUtils.setComponentEnabled(getActivity(),
                                            MainActivityLauncher.class, true);

                                    if (result2) {
                                        result = true;
                                    }
                                } else {
                                    // Any other index, which here can only be 0, turns both
                                    // launcher components off.
                                    result = DownloadUtils.setComponentEnabled(getActivity(),
                                            IncognitoActivityLauncher.class, false);

                                    boolean result2 = DownloadUtils.setComponentEnabled(getActivity(),
                                            MainActivityLauncher.class, false);

                                    if (result2) {
                                        result = true;
                                    }
                                }
                                // The mode is stored and the summary refreshed even when neither
                                // component call returned true; only the success toast depends on
                                // result.
                                launcherMode.set(dialog.getSelectedIndex());
                                AppUtils.getSettings(getActivity())
                                        .setLauncherMode(launcherMode.get(), true);
                                setLauncherSummary(launcherPreference, launcherMode.get());
                                if (result) {
                                    AppUtils.toast(getActivity(), getString(
                                            R.string.icon_application_added_successfully));
                                }
                            } catch (Throwable e) {
                                AppUtils.showError(getActivity(), e.getMessage());
                            }
                            // Reached after success or a caught error, so the dialog closes in
                            // both cases.
                            dialog.dismiss();
                        }).show();
            } catch (Throwable e) {
                AppUtils.showError(getActivity(), e.getMessage());
            }

            return false;
        });

        // Title reads as the shortcuts menu text followed by the address bar text in parentheses.
        shortcutsAddressBar.setTitle(
                TextUtils.concat(getString(R.string.shortcuts_menu),
                        " (", getString(R.string.address_bar),
                        ")"));
        setMenuStripSummary();

        // Builds the same merged list the dialog uses, so the summary reflects saved selections.
        List<TooltipIconKey> addressShortcuts =
                getAddressBarShortcuts(ShortcutMenuStrip.getItemsForSelectionToolbar(getActivity(),
                        mBookmarkManager));

        // Joins the names of selected items with commas; for example, two selected items named A
        // and B give "A, B". With none selected, the disabled text is shown.
        StringBuilder items = new StringBuilder();
        for (TooltipIconKey item : addressShortcuts) {
            if (item.isSelected()) {
                if (items.length() > 0) {
                    items.append(", ");
                }
                items.append(item.getName(getActivity()));
            }
        }

        shortcutsAddressBar.setSummary(
                AppUtils.defaultIfEmpty(items, getString(R.string.state_disabled)));

        // Shows the stored icon spacing with a dp suffix, for example "8 dp".
        extraSpaceAddressBarIcons.setSummary(
                AppUtils.getSettings(getActivity()).getAddressBarIconSpace() +
                        " dp");

        // The hint tells the user that an empty or zero value falls back to 60 percent.
        handModeHeightPreference.setCustomHint(
                getString(R.string.default_percentage_height, 60) + "%");
        // A stored value above zero shows as a percentage, for example 75 gives "75%". Zero or
        // less shows the Auto label with 60%.
        if (AppUtils.getSettings(getActivity()).getHandModePercentage() > 0) {
            handModeHeightPreference.setSummary(
                    AppUtils.getSettings(getActivity()).getHandModePercentage() + "%");
        } else {
            handModeHeightPreference.setSummary(
                    TextUtils.concat(getString(R.string.auto), " (60%)"));
        }

        // Same rule as hand mode, except the Auto label shows 100%.
        if (AppUtils.getSettings(getActivity()).getBrowserMenuPercentage() > 0) {
            browserMenuHeightPreference.setSummary(
                    AppUtils.getSettings(getActivity()).getBrowserMenuPercentage() + "%");
        } else {
            browserMenuHeightPreference.setSummary(
                    TextUtils.concat(getString(R.string.auto), " (100%)"));
        }

        //noinspection ConstantConditions
        shortcutMenuStrip.setOnPreferenceClickListener(this);
        // These preferences get their listeners only after their summaries are set, so
        // onPreferenceChange fires for user edits and not for this setup.
        shortcutsAddressBar.setOnPreferenceClickListener(this);
        extraSpaceAddressBarIcons.setOnPreferenceChangeListener(this);
        handModeHeightPreference.setOnPreferenceChangeListener(this);
        browserMenuHeightPreference.setOnPreferenceChangeListener(this);
        backButtonPress.setOnPreferenceChangeListener(this);
        backButtonLongPress.setOnPreferenceChangeListener(this);

        // Summaries come from the stored action codes, not from the list preference values.
        setBackButtonPressSummary(AppUtils.getSettings(getActivity()).getBackButtonPressAction());

        setBackButtonLongPressSummary(AppUtils.getSettings(getActivity()).getBackButtonLongPressAction());
    }

    /**
     * Passed to ShortcutMenuStrip.getItemsForSelectionToolbar by both initPrefs and
     * openAddressBarShortcutSetup.
     */
    @Inject
    BookmarkManager mBookmarkManager;

    /**
     * Opens the reorderable shortcut dialog. When iconCache is empty, icons are first decoded off
     * the UI thread and the dialog is shown afterwards; otherwise it is shown at once. On save,
     * the selection and icon files are persisted in the background and the summary is updated
     * afterwards.
     */
    private void openAddressBarShortcutSetup() {

        // Final location of saved icons under the app files directory.
        final String saveDir = new File(((Context) AppUtils.getLocalizedContext(getActivity(),
                AppUtils.getAppContext())).getFilesDir(), "icons").getAbsolutePath();

        // Staging folder for edited icons; onSave copies files from here into saveDir, and
        // onDestroy deletes it.
        final String tempShortcutsLoc =
                new File(((Context) AppUtils.getLocalizedContext(getActivity(),
                        AppUtils.getAppContext())).getFilesDir(), "icons/.tmp").getAbsolutePath();

        // Both lists are read on the calling thread before any background work, so the loader and
        // the dialog see the same items.
        TooltipIconKey downloadCounterInfo = ShortcutMenuStrip.getDownloadCounterInfo();
        List<TooltipIconKey> shortcutMenuItems =
                ShortcutMenuStrip.getItemsForSelectionToolbar(getActivity(), mBookmarkManager);

        // Builds the dialog list with the download counter entry first, followed by the merged
        // shortcuts.
        Runnable runnable = () -> {

            List<TooltipIconKey> tmp = new ArrayList<>();
            tmp.add(downloadCounterInfo);
            tmp.addAll(getAddressBarShortcuts(shortcutMenuItems));

            // Keys that are missing from the cache give null from HashMap.get, so those items have
            // no bitmap.
            for (TooltipIconKey item : tmp) {
                item.setIconBitmap(iconCache.get(item.getIconKey()));
            }

            // The dialog is given the same icons/.tmp path that onSave later reads from.
            new ReorderableSelectableDialog<>(getActivity(), tmp,
                    AppUtils.isDarkTheme(getActivity()), true, true, true,
                    ReorderableSelectableDialog.IconType.EDITABLE, "icons/.tmp",
                    getString(R.string.arrange_toolbar_shortcuts),
                    new ReorderableSelectableDialog.Callback<TooltipIconKey>() {
                        @Override
                        public void onSave(@NonNull List<TooltipIconKey> list) {

                            final StringBuilder items = new StringBuilder();
                            // Runs on a background thread. It collects the selected items other
                            // than the counter, syncs icon files for every item, then saves the
                            // list and clears the cache.
                            final Task runnable = () -> {

                                // Both the list to save and the summary text are built in one
                                // pass, so they always agree.
                                List<TooltipIconKey> addressShortcuts = new ArrayList<>(list.size());
                                for (TooltipIconKey item : list) {

                                    // type 54 is the downloads counter, which is never stored as a shortcut
                                    if (item.isSelected() && item.getId() != 54) {
                                        addressShortcuts.add(item);
                                        if (items.length() > 0) {
                                            items.append(", ");
                                        }
                                        items.append(item.getName(getActivity()));
                                    }
                                    // Icon handling runs for every item, selected or not. Errors
                                    // are ignored per item so that one bad file does not stop the
                                    // rest.
                                    try {
                                        // An item without a bitmap has its saved png deleted;
                                        // continue skips the copy step for it.
                                        if (item.getIconBitmap() == null) {
                                            AppUtils.deleteFile(saveDir, item.getIconKey() + ".png");
                                            continue;
                                        }
                                        // Only icons staged in the temp folder are copied over the
                                        // saved ones; each staged file is deleted after its copy.
                                        File tmpFile =
                                                new File(tempShortcutsLoc, item.getIconKey() + ".png");
                                        if (tmpFile.exists()) {
                                            AppUtils.copyFile(tmpFile,
                                                    new File(saveDir, item.getIconKey() + ".png"));
                                            AppUtils.deleteFile(tempShortcutsLoc, item.getIconKey() + ".png");
                                        }
                                    } catch (Throwable ignored) {

                                    }
                                }
                                // Flags the toolbar shortcuts for a refresh before the new list is
                                // saved.
                                Utils.setRefreshToolbarShortcuts(null, true);

                                DownloadUtils.saveAddressBarShortcuts(addressShortcuts);

                                // Clearing the cache makes the next dialog open decode the icons
                                // again from disk, picking up any replaced files.
                                iconCache.clear();
                            };
                            // An ActivityHost activity runs the work through BackgroundTask; any
                            // other activity uses ProgressTask. Either way the summary is updated
                            // only after the background work finishes, so items is complete when
                            // it is read.
                            if (getActivity() instanceof ActivityHost) {
                                new BackgroundTask<Void>((ActivityHost) getActivity()) {
                                    @Override
                                    public Void doInBackground() throws Throwable {
                                        runnable.run();
                                        return null;
                                    }

                                    @Override
                                    public void onSuccess2(Void result) throws Throwable {
                                        shortcutsAddressBar.setSummary(
                                                AppUtils.defaultIfEmpty(items,
                                                        getString(R.string.state_disabled)));
                                    }
                                }.execute();
                            } else {
                                // onPostExecute calls super first and then sets the summary from
                                // the collected names.
                                new ProgressTask<Void>(getActivity()) {

                                    @Override
                                    public void onPostExecute(Void result) {
                                        super.onPostExecute(result);
                                        shortcutsAddressBar.setSummary(
                                                AppUtils.defaultIfEmpty(items,
                                                        getString(R.string.state_disabled)));
                                    }

                                    @Override
                                    public Void doInBackground() throws Throwable {
                                        runnable.run();
                                        return null;
                                    }
                                }.execute();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show(REQUEST_MENU_STRIP_SETTINGS);
        };

        // An empty cache triggers a background load. Even icons that fail to decode store a null
        // entry, which makes the cache non-empty for later opens.
        if (iconCache.size() == 0) {

            // Decodes the counter icon and every menu item icon from the saved icons folder, keyed
            // by icon key.
            Task runnable2 = () -> {

                File saveDir2 = new File(
                        ((Context) AppUtils.getLocalizedContext(getActivity(), AppUtils.getAppContext())).getFilesDir(),
                        "icons");

                // Failure on the counter icon is ignored so the menu item icons still load.
                try {
                    String fname = downloadCounterInfo.getIconKey();
                    File iconFile = new File(saveDir2, fname + ".png");
                    Bitmap iconBitmap = ShortcutMenuStrip.tryGetBitmap(iconFile.getAbsolutePath());
                    iconCache.put(fname, iconBitmap);
                } catch (Throwable ignored) {

                }

                // Each item is handled separately so that one unreadable file leaves the others
                // cached.
                for (TooltipIconKey item : shortcutMenuItems) {
                    try {
                        String fname = item.getIconKey();
                        File iconFile = new File(saveDir2, fname + ".png");
                        Bitmap iconBitmap = ShortcutMenuStrip.tryGetBitmap(iconFile.getAbsolutePath());
                        iconCache.put(fname, iconBitmap);
                    } catch (Throwable ignored) {

                    }
                }
            };
            // After loading completes, runnable shows the dialog from the completion callback
            // rather than from the background thread.
            if (getActivity() instanceof ActivityHost) {
                new BackgroundTask<Void>((ActivityHost) getActivity()) {
                    @Override
                    public Void doInBackground() throws Throwable {
                        runnable2.run();
                        return null;
                    }

                    @Override
                    public void onSuccess2(Void result) throws Throwable {
                        runnable.run();
                    }
                }.execute();
            } else {
                // ProgressTask path: super.onPostExecute runs before the dialog is shown.
                new ProgressTask<Void>(getActivity()) {

                    @Override
                    public void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        runnable.run();
                    }

                    @Override
                    public Void doInBackground() throws Throwable {
                        runnable2.run();
                        return null;
                    }
                }.execute();
            }
        } else {
            // Cache already filled: the dialog opens immediately with the cached bitmaps.
            runnable.run();
        }

    }

    /**
     * Maps a stored long press action code to its summary string; codes 1 to 9 have their own
     * text, and 0 or any unknown code shows Auto.
     */
    private void setBackButtonLongPressSummary(int action) {

        switch (action) {
            case 1:
                backButtonLongPress.setSummary(getString(R.string.new_tab));
                break;
            case 2:
                backButtonLongPress.setSummary(getString(R.string.new_private_tab));
                break;
            case 3:
                backButtonLongPress.setSummary(getString(R.string.close_current_tab));
                break;
            case 4:
                backButtonLongPress.setSummary(getString(R.string.close_other_tabs));
                break;
            case 5:
                backButtonLongPress.setSummary(getString(R.string.holder_duplicate_tab_short));
                break;
            case 6:
                backButtonLongPress.setSummary(getString(R.string.getting_started_drawer_tip));
                break;
            case 7:
                backButtonLongPress.setSummary(getString(R.string.other_tabs));
                break;
            case 8:
                backButtonLongPress.setSummary(getString(R.string.holder_copy_link_short));
                break;
            case 9:
                backButtonLongPress.setSummary(getString(R.string.unknown_host_exit_app));
                break;
            default:
                backButtonLongPress.setSummary(getString(R.string.auto));
        }
    }

    /**
     * Maps a stored press action code to its summary; codes 1 to 4 have their own text, and any
     * other value shows the handler_original string.
     */
    private void setBackButtonPressSummary(int action) {
        switch (action) {
            case 1:
                backButtonPress.setSummary(getString(R.string.auto_dialog_mode));
                break;
            case 2:
                backButtonPress.setSummary(getString(R.string.close_other_tabs));
                break;
            case 3:
                backButtonPress.setSummary(getString(R.string.holder_duplicate_tab_short));
                break;
            case 4:
                backButtonPress.setSummary(getString(R.string.other_tabs));
                break;
            default:
                backButtonPress.setSummary(getString(R.string.handler_original));
        }
    }

    /**
     * Uses the same mode numbers as the launcher dialog items: 1 normal, 2 private, anything else
     * no.
     */
    private void setLauncherSummary(Preference pref, int launcherMode) {
        switch (launcherMode) {
            case 1:
                pref.setSummary(getString(R.string.normal));
                break;
            case 2:
                pref.setSummary(getString(R.string.private_mode));
                break;
            default:
                pref.setSummary(getString(R.string.no));
        }
    }

    /**
     * Shows the tap and hold hint only when the strip has a menu and is enabled; in every other
     * case it shows disabled.
     */
    private void setMenuStripSummary() {
        if (Utils.getShortcutMenuStrip().hasMenu()) {
            shortcutMenuStrip.setSummary(getString(Utils.getShortcutMenuStrip().isEnabled() ?
                    R.string.tap_and_hold_for_more_options : R.string.state_disabled));
        } else {
            shortcutMenuStrip.setSummary(getString(R.string.state_disabled));
        }
    }

    /**
     * Returns the fully qualified class name.
     */
    @Override
    public String getTAG() {
        return AccessibilitySettingsFragment.class.getName();
    }

    /**
     * Refreshes the strip summary when returning from ShortcutMenuStripSettingsActivity, since
     * that screen can change the strip's state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_MENU_STRIP_SETTINGS) {
            setMenuStripSummary();
        }
    }

    /**
     * Inflation must come before initPrefs, which looks up the inflated preferences.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_accessibility);

        initPrefs();
    }

    /**
     * Clears cached bitmaps and, on the background executor, deletes the icons/.tmp staging folder
     * so unsaved icon edits are discarded. Deletion errors are only printed.
     */
    @Override
    public void onDestroy() {
        try {
            iconCache.clear();
        } catch (Throwable ignored) {

        }
        JsonHelper.getBackgroundExecutor().execute(() -> {

            try {
                AppUtils.deleteRecursive(new SmartFile(((Context) AppUtils.getLocalizedContext(getActivity(),
                        AppUtils.getAppContext())).getFilesDir(), "icons/.tmp"));
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        });
        super.onDestroy();
    }

    /**
     * Saves each change through the settings object and refreshes the related summary. Returning
     * true lets the preference keep the new value, while an unknown key returns false and rejects
     * it.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int reqVal;
        // A null value is accepted without saving anything.
        if (newValue == null) {
            return true;
        }
        // Boolean casts below require these keys to belong to two-state preferences. The list keys
        // need numeric string values, because Integer.parseInt throws on anything else.
        switch (preference.getKey()) {
            case BACK_BUTTON_LONG_PRESS:
                // The parsed code is both stored and used to pick the summary text.
                reqVal = Integer.parseInt(newValue.toString());
                AppUtils.getSettings(getActivity()).setBackButtonLongPressAction(reqVal);
                setBackButtonLongPressSummary(reqVal);
                break;
            case SETTINGS_ENABLE_LEFT_RIGHT_GESTURE_ADDRESS_BAR_TO_SWITCH_TABS:
                // The false argument is passed to every settings setter in this method.
                AppUtils.getSettings(getActivity()).setLeftRightGestureTabs((Boolean) newValue, false);
                break;
            case "rtbldbab":
                AppUtils.getSettings(getActivity()).setReverseTabListForBottomAddressBar((Boolean) newValue, false);
                break;
            case "uomlpab":
                AppUtils.getSettings(getActivity()).setMenuOnAddressBarLongPress((Boolean) newValue, false);
                break;
            // The value goes through AppUtils.toIntOrZero before it is stored. The summary is then
            // read back from settings, so it shows what was actually stored: a value above zero
            // gives "N%", otherwise Auto (100%).
            case "bmhpct":
                AppUtils.getSettings(getActivity()).setBrowserMenuPercentage(
                        AppUtils.toIntOrZero(newValue.toString()), false);
                if (AppUtils.getSettings(getActivity()).getBrowserMenuPercentage() > 0) {
                    browserMenuHeightPreference.setSummary(
                            AppUtils.getSettings(getActivity()).getBrowserMenuPercentage() + "%");
                } else {
                    browserMenuHeightPreference.setSummary(
                            TextUtils.concat(getString(R.string.auto), " (100%)"));
                }
                break;
            // Same flow as bmhpct, but the Auto label shows 60%.
            case SETTINGS_HAND_MODE_HEIGHT_PERCENTAGE:
                AppUtils.getSettings(getActivity()).setHandModePercentage(
                        AppUtils.toIntOrZero(newValue.toString()), false);
                if (AppUtils.getSettings(getActivity()).getHandModePercentage() > 0) {
                    handModeHeightPreference.setSummary(
                            AppUtils.getSettings(getActivity()).getHandModePercentage() + "%");
                } else {
                    handModeHeightPreference.setSummary(
                            TextUtils.concat(getString(R.string.auto), " (60%)"));
                }
                break;
            // Only a value that differs from the stored one triggers a toolbar refresh and a save.
            // For example, with 4 stored, entering 4 does nothing, while entering 8 saves 8 and
            // shows "8 dp".
            case SETTINGS_EXTRA_SPACE_ADDRESS_BAR_ICONS:
                int extraSpace = AppUtils.toIntOrZero(newValue.toString());
                if (extraSpace != AppUtils.getSettings(getActivity()).getAddressBarIconSpace()) {
                    Utils.setRefreshToolbarShortcuts(null, true);
                    AppUtils.getSettings(getActivity()).setAddressBarIconSpace(extraSpace, false);

                    extraSpaceAddressBarIcons.setSummary(
                            AppUtils.getSettings(getActivity()).getAddressBarIconSpace() +
                                    " dp");
                }
                break;
            case SETTINGS_BOTTOM_ADDRESS_BAR:
                AppUtils.getSettings(getActivity()).setBottomAddressBar((Boolean) newValue,
                        false);
                break;
            case BACK_BUTTON_PRESS:
                reqVal = Integer.parseInt(newValue.toString());
                AppUtils.getSettings(getActivity()).setBackButtonPressAction(reqVal);
                setBackButtonPressSummary(reqVal);
                break;
            case "fkfmobbab":
                AppUtils.getSettings(getActivity()).setKeyboardFixForBottomAddressBar((Boolean) newValue, false);
                break;
            // Keys not handled here reject the change.
            default:
                return false;
        }
        return true;
    }

    /**
     * Routes the two click-listening preferences to their screens. It returns false in every case,
     * reporting the click as not handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case SETTINGS_SHORTCUT_MENU_STRIP:
                Intent intent = new Intent(getActivity(), ShortcutMenuStripSettingsActivity.class);
                startActivityForResult(intent, REQUEST_MENU_STRIP_SETTINGS);
                break;
            case SETTINGS_SHORTCUTS_ADDRESS_BAR:
                openAddressBarShortcutSetup();
                break;
        }
        return false;
    }
}
