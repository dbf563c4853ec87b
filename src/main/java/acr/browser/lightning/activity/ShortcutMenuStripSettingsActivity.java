/*
 * Lets the user edit a shortcut menu strip: its switches, colours, position, gravity, thickness,
 * item size, and an ordered list of shortcut items. onCreate loads the stored strip on a
 * background task and hands it to init, which builds a ShortcutAdapter over the strip's items. The
 * adapter's header edits the strip's settings, its rows show the items, and its footer adds items
 * from a selection list or as web page shortcuts. The activity and adapter share
 * mShortcutMenuStrip, mAdapter and the dirty flag, and the flag makes back navigation ask before
 * leaving. Picked icon images are staged as PNG files under icons/.tmp and moved into icons only
 * when the OK button saves; onDestroy deletes whatever staging is left.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.database.BookmarkManager;
import acr.browser.lightning.dialog.ReorderableSelectableDialog;
import acr.browser.lightning.utils.ShortcutMenuStrip;
import acr.browser.lightning.utils.Utils;
import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.ItemTouchHelperAdapter;
import acr.browser.lightning.view.SimpleItemTouchHelperCallback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;

import carbon.widget.CheckBox;

import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.ESwitch;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.HeaderFooterRecyclerView;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.ColorSelectionListener2;
import app.core.DownloadManager2;
import app.core.JsonHelper;
import app.core.MaterialDialog;
import app.core.MenuItem2;
import app.core.OptionAdapter;
import app.core.SmartFile;
import app.core.SnackbarUtils;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

public class ShortcutMenuStripSettingsActivity extends MyAppCompatActivity {
    /**
     * Gravity labels for the gravity spinner, filled in onCreate. The header picks one array by
     * whether the strip is horizontal. Each has five entries, matching the spinner indices 0 to 4
     * used by the gravity mappings; the last three labels are the same in both.
     */
    private String[] horizontalGravity;
    private String[] verticalGravity;
    /**
     * Built in init once the strip has loaded, so it is null until the load task in onCreate
     * succeeds. The OK button, the footer and the URL check in the item dialog all read it.
     */
    private ShortcutAdapter mAdapter;
    /**
     * The strip being edited. Header controls write straight into it, and the OK button serialises
     * it.
     */
    private ShortcutMenuStrip mShortcutMenuStrip;
    @Inject
    BookmarkManager mBookmarkManager;
    /**
     * Set when an item is added, edited or removed, or when a size field, spinner or colour
     * changes. onBackPressed reads it to decide whether to ask before leaving.
     */
    private boolean dirty = false;

    /**
     * Called from the load task's success callback with the loaded strip. It wires the list with
     * drag-to-reorder and only then shows the OK button, so a save cannot start before the data is
     * there.
     */
    private void init(ShortcutMenuStrip shortcutMenuStrip) {
        mShortcutMenuStrip = shortcutMenuStrip;
        final HeaderFooterRecyclerView recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new ShortcutAdapter(mShortcutMenuStrip.getMenuItems());
        // With no item animator, adapter notifications from drags and edits redraw rows without
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter.getAdapter());
        // The callback is given the adapter, which supplies the drag rules further down:
        // long-press drag on, swipe off, and header and footer fixed in place.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mAdapter);
        new ItemTouchHelper(callback).attachToRecyclerView(recyclerView);
        View fab = findViewById(R.id.ok_fab);
        fab.setOnClickListener(view -> {
            try {
                // An enabled strip must have at least one item; a disabled strip may be saved
                // empty.
                if (mShortcutMenuStrip.isEnabled() && mAdapter.getItemCount() == 0) {
                    SnackbarUtils.make(view, getString(2131951721)).show();
                    return;
                }
                // The minimum size comes from one of two integer resources, chosen by whether
                // labels are shown. The header's field hints use the same value, so the hint and
                // this check agree.
                int v = getResources().getInteger(mShortcutMenuStrip.isEnableLabel() ? 2131427380 : 2131427381);
                TextView errorV = null;
                // A value of 0 or less skips the check, so only positive values below the minimum
                // are flagged. With a minimum of 48, for instance, 32 is rejected, while 48 and 0
                // pass.
                if (mShortcutMenuStrip.getThickness() > 0 && mShortcutMenuStrip.getThickness() < v) {
                    errorV = mAdapter.findViewById(R.id.thickness);
                    ((EditText) errorV).setError(getString(2131954296, v));
                }
                // Both fields are checked before returning, so both show errors at once. errorV
                // keeps the first failing field, so the scroll goes to thickness when both fail.
                if (mShortcutMenuStrip.getMinItemHeightOrWidth() > 0 && mShortcutMenuStrip.getMinItemHeightOrWidth() < v) {
                    TextView errorV2 = mAdapter.findViewById(R.id.iconSize);
                    ((EditText) errorV2).setError(getString(2131954296, v));
                    if (errorV == null) {
                        errorV = errorV2;
                    }
                }
                if (errorV != null) {
                    AppUtils.scrollToView(errorV);
                    SnackbarUtils.make(view, getString(2131952660)).show();
                    return;
                }
                // Saving runs on a background task because it moves files and writes settings.
                // onSuccess2 then applies the strip and closes the screen.
                new BackgroundTask<Void>(this) {
                    @Override
                    public Void doInBackground() throws Throwable {
                        String root = new File(ShortcutMenuStripSettingsActivity.this.getApplicationContext().getFilesDir(), "icons").getAbsolutePath();
                        String temp_root = new File(ShortcutMenuStripSettingsActivity.this.getApplicationContext().getFilesDir(), "icons/.tmp").getAbsolutePath();
                        // Commits staged icons, with files named by each item's icon key. An item
                        // without a bitmap has its PNG in icons removed. An item with a bitmap has
                        // any staged file in icons/.tmp moved into icons; with no staged file, the
                        // existing PNG stays. A failure on one item is swallowed, so the rest
                        // still go through.
                        for (MenuItem2 menuItem : (List<MenuItem2>) (List) mAdapter.getValues()) {
                            try {
                                if (menuItem.getIconBitmap() == null) {
                                    AppUtils.deleteFile(root, menuItem.getIconKey() + ".png");
                                } else {
                                    File tempIconFile = new File(temp_root, menuItem.getIconKey() + ".png");
                                    if (tempIconFile.exists()) {
                                        AppUtils.moveFile(tempIconFile, new File(root, menuItem.getIconKey() + ".png"));
                                        AppUtils.deleteFile(temp_root, menuItem.getIconKey() + ".png");
                                    }
                                }
                            } catch (Throwable t) {
                            }
                        }
                        // Stored under the same settings key that onCreate reads back from.
                        AppUtils.getSettings(ShortcutMenuStripSettingsActivity.this.getApplicationContext()).putString("sc_menu_strip", JsonHelper.getInstance().toJson(mShortcutMenuStrip));
                        // The adapter's list, in its current drag order, is passed on here and
                        // then copied into the strip itself.
                        DownloadManager2.getInstance(ShortcutMenuStripSettingsActivity.this.getApplicationContext()).replaceShortcutMenuStrip(mAdapter.getValues());
                        mShortcutMenuStrip.replace((List) mAdapter.getValues());
                        return null;
                    }

                    @Override
                    public void onSuccess2(Void result2) throws Throwable {
                        // setRefresh(null, true) returns the strip that is handed to Utils before
                        // the activity closes.
                        Utils.setShortcutMenuStrip(mShortcutMenuStrip.setRefresh(null, true));
                        ShortcutMenuStripSettingsActivity.this.finish();
                    }
                }.execute();
            } catch (Throwable t) {
                // Errors thrown while validating or starting the save task are shown in an error
                // message instead of propagating.
                AppUtils.showError(this, t.getMessage());
            }
        });
        fab.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, asks before leaving. The dialog cannot be cancelled, and both its
        // positive button and a back press on it fall through to the default back handling, which
        // closes the screen. Without changes, the screen closes at once.
        if (dirty) {
            new MaterialDialog.Builder(this).title(2131952061).cancelable(false).content(2131953507).positiveText(2131951697).negativeText(2131951683).onPositive((dialog, which) -> super.onBackPressed()).onBackPressListener(dialog -> {
                super.onBackPressed();
                // The back press leaves the screen first and then closes the dialog, and returning
                // true marks the press as handled.
                dialog.dismiss();
                return true;
            }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come before the load task below, which uses mBookmarkManager.
        BrowserApp.getAppComponent().inject(this);
        setContentView(2131558451);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(2131953765));
        try {
            // A failure to install the toolbar as the action bar is ignored; the toolbar still
            // shows its title and navigation icon.
            setSupportActionBar(toolbar);
        } catch (Exception ignored) {
        }
        toolbar.setNavigationIcon(2131231320);
        // The navigation button calls finish directly, so it skips the unsaved-changes prompt in
        // onBackPressed.
        toolbar.setNavigationOnClickListener(view -> {
            try {
                finish();
            } catch (Exception ignored) {
            }
        });
        horizontalGravity = new String[]{getString(2131952897), getString(2131953616), getString(2131951981), getString(2131952636), getString(2131952657)};
        verticalGravity = new String[]{getString(2131954060), getString(2131951925), getString(2131951981), getString(2131952636), getString(2131952657)};
        //Let's get all menu items----------------------------------------------------
        new BackgroundTask<ShortcutMenuStrip>(this, true) {
            @Override
            public ShortcutMenuStrip doInBackground() throws Throwable {
                // Rebuilds the strip from the stored JSON string, loads its items, and calls
                // addMenuStripSettingIfEmpty. The result reaches init only through onSuccess2, on
                // the main thread.
                ShortcutMenuStrip shortcutMenuStrip = ShortcutMenuStrip.newInstance(AppUtils.getPreferences(ShortcutMenuStripSettingsActivity.this.getApplicationContext()).getString("sc_menu_strip"));
                shortcutMenuStrip.loadMenuItems(ShortcutMenuStripSettingsActivity.this.getApplicationContext(), mBookmarkManager);
                shortcutMenuStrip.addMenuStripSettingIfEmpty();
                return shortcutMenuStrip;
            }

            @Override
            public void onSuccess2(ShortcutMenuStrip result2) throws Throwable {
                ShortcutMenuStripSettingsActivity.this.init(result2);
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        // Staged icons that were never committed are deleted when the screen goes away. After a
        // successful save they have already been moved out. The work is handed to
        // JsonHelper.runOnBackground, and errors are only logged.
        JsonHelper.getInstance().runOnBackground(() -> {
            try {
                AppUtils.deleteRecursive(new SmartFile(getFilesDir(), "icons/.tmp"));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
        super.onDestroy();
    }

    /**
     * List adapter with a settings header at adapter position 0, the item rows after it, and a
     * footer at the end. Item indices in getValues() are therefore one less than adapter
     * positions, which isMovable and onItemMove rely on.
     */
    public class ShortcutAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter implements ItemTouchHelperAdapter {
        private View footerView;
        private View headerView;
        /**
         * The custom icon tint from settings, or null. When it is set, resource icons are tinted
         * and picked bitmaps are shown without the tint, both in the rows and in the item dialog.
         */
        private final Integer customIconColor;
        /**
         * False while a drag is in progress. onItemIdle reads it to rebind the rows once after the
         * drag ends.
         */
        private boolean settled = true;

        public ShortcutAdapter(List<MenuItem2> data) {
            super(HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER_FOOTER, data, true);
            customIconColor = AppUtils.getSettings(ShortcutMenuStripSettingsActivity.this.getApplicationContext()).getCustomIconColor();
        }

        /**
         * A new web page shortcut starts from ShortcutMenuStrip.getWebpageShortcut and goes
         * through the edit dialog with position -1, which that dialog treats as adding.
         */
        private void addWebpageShortcut(HeaderFooterRecyclerView.HeaderFooterAdapter adapter) {
            MenuItem2 menuItem = ShortcutMenuStrip.getWebpageShortcut();
            showSelectionDialog(adapter, -1, menuItem);
        }

        private void editShortcut(HeaderFooterRecyclerView.HeaderFooterAdapter adapter, int adapterPosition, MenuItem2 menuItem) {
            showSelectionDialog(adapter, adapterPosition, menuItem);
        }

        private String getHexColor(int color) {
            return AppUtils.formatColor(color);
        }

        /**
         * Two items count as the same when their ids match and either both have no icon source or
         * AppUtils.isSameUrl accepts the two sources. So URL shortcuts with the same id but
         * different URLs count as different items.
         */
        private boolean hasItem(MenuItem2 menuItem2) {
            for (MenuItem2 menuItem : (List<MenuItem2>) (List) getValues()) {
                if (menuItem2.getId() == menuItem.getId() && ((TextUtils.isEmpty(menuItem.getIconSource()) && TextUtils.isEmpty(menuItem2.getIconSource())) || AppUtils.isSameUrl(menuItem2.getIconSource(), menuItem.getIconSource()))) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Shows a colour value as text drawn in that colour, with a null colour becoming 0.
         * otherStuff true clears the background, as used for the "-" placeholder; false sets a
         * background chosen by the theme.
         */
        private void setTextViewStuff(TextView tv, String value, Integer color, boolean otherStuff) {
            tv.setText(value);
            tv.setTextColor(color != null ? color : 0);
            tv.setBackgroundResource(otherStuff ? 0 : isDarkTheme() ? 2131100723 : 2131100724);
        }

        /**
         * One dialog both adds an item (adapterPosition below 0) and edits one. Changes are held
         * in the dialog's views and the icon reference, and are copied into menuItem only by the
         * positive button. Cancel therefore leaves the item unchanged, apart from undoing a staged
         * pick.
         */
        private void showSelectionDialog(HeaderFooterRecyclerView.HeaderFooterAdapter adapter, int adapterPosition, MenuItem2 menuItem) {
            View view = getLayoutInflater().inflate(2131558710, null);
            ImageView iconImg = view.findViewById(io.presage.R.id.icon);
            EditText titleEditText = view.findViewById(R.id.title);
            EditText urlEditText = view.findViewById(R.id.url);
            CheckBox newTabCheckBox = view.findViewById(R.id.chkNewTab);
            // Items with id 73 keep a URL in their icon source. They get the URL field and the
            // new-tab box; other items have only title, icon and pin.
            if (menuItem.getId() == 73) {
                view.findViewById(R.id.url_wrapper).setVisibility(View.VISIBLE);
                newTabCheckBox.setVisibility(View.VISIBLE);
                newTabCheckBox.setChecked(menuItem.isNewTab());
                urlEditText.setText(menuItem.getIconSource());
            }
            CheckBox pinCheckBox = view.findViewById(R.id.buttonFavorite);
            if (customIconColor != null) iconImg.setColorFilter(customIconColor);
            if (menuItem.getIconBitmap() != null) {
                iconImg.setImageBitmap(menuItem.getIconBitmap());
            } else {
                iconImg.setImageResource(isDarkTheme() ? menuItem.getIconResDark() : menuItem.getIconResLight());
            }
            titleEditText.setText(menuItem.getSubtitle());
            pinCheckBox.setChecked(menuItem.isPersistent());
            // The dialog's current icon. It starts as the item's bitmap, a pick replaces it and
            // reset clears it. The AtomicReference lets the click lambdas and background tasks
            // share it.
            AtomicReference<Bitmap> icon = new AtomicReference<>(menuItem.getIconBitmap());
            // The icons/.tmp file written by a pick for an existing item, or null if none was
            // written while this dialog was open.
            AtomicReference<SmartFile> pickedFile = new AtomicReference<>();
            view.findViewById(R.id.action_edit).setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // Request code 147 is matched by the result listener registered in showListener
                // below.
                startActivityForResult(Intent.createChooser(intent, getString(2131953709)), 147);
            });
            view.findViewById(R.id.action_reset).setOnClickListener(v -> {
                // Clearing the icon only affects the dialog. The positive button then sets the
                // item's bitmap to null, and the later save deletes the item's PNG.
                icon.set(null);
                if (customIconColor != null) iconImg.setColorFilter(customIconColor);
                iconImg.setImageResource(isDarkTheme() ? menuItem.getIconResDark() : menuItem.getIconResLight());
            });
            // autoDismiss is off, so each button handler dismisses the dialog itself, and a failed
            // URL check keeps it open.
            new MaterialDialog.Builder(ShortcutMenuStripSettingsActivity.this)
                    .title(menuItem.getName(ShortcutMenuStripSettingsActivity.this))
                    .autoDismiss(false)
                    .cancelable(false)
                    .customView(view, false)
                    .positiveText(adapterPosition < 0 ? 2131951707 : 2131951689)
                    .negativeText(2131951665)
                    .onNegative((dialog, which) -> {
                        // A picked icon for an existing item is already in icons/.tmp. Cancelling
                        // puts the item's current icon back there, or removes the file if it has none.
                        SmartFile picked = pickedFile.get();
                        // Without a pick during this dialog, nothing is touched. Writing the
                        // item's current bitmap back means a later save moves the old icon, not
                        // the cancelled pick, into icons.
                        if (picked != null) {
                            OutputStream stream = null;
                            try {
                                if (menuItem.getIconBitmap() == null) {
                                    AppUtils.deleteRecursive(picked);
                                } else {
                                    stream = picked.openOutputStream();
                                    menuItem.getIconBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                                }
                            } catch (Throwable t) {
                                t.printStackTrace();
                            } finally {
                                AppUtils.closeQuietly(stream);
                            }
                        }
                        dialog.dismiss();
                    })
                    .onPositive((dialog, which) -> {
                        // The URL has a trailing slash removed and must be non-empty and valid. It
                        // is then normalised and compared with the other URL items. Either failure
                        // sets an error on the field and keeps the dialog open.
                        if (menuItem.getId() == 73) {
                            String url = AppUtils.removeSuffix(MyAppCompatActivity.getTrimmedText(urlEditText), "/");
                            if (TextUtils.isEmpty(url) || !AppUtils.isValidUrl(url)) {
                                urlEditText.setError(getString(2131952435, getString(2131952752)));
                                return;
                            }
                            url = AppUtils.normalizeUrl(url, false);
                            // The check runs after normalisation, so two spellings that normalise
                            // to the same URL count as duplicates. The item being edited is
                            // skipped by its position.
                            if (mAdapter.doesUrlExist(adapterPosition, url)) {
                                urlEditText.setError(getString(2131954262));
                                return;
                            }
                            menuItem.iconSource(url);
                            menuItem.setNewTab(newTabCheckBox.isChecked());
                        }
                        // From here on the edit is accepted, so every field is copied into
                        // menuItem.
                        dirty = true;
                        menuItem.subtitle(titleEditText.getText().toString().trim());
                        menuItem.setIconBitmap(icon.get());
                        menuItem.setPersistent(pinCheckBox.isChecked());
                        // An existing item is already in the list, and any pick for it is already
                        // staged, so redrawing its row is enough.
                        if (adapterPosition >= 0) {
                            adapter.notifyItemChanged(adapterPosition);
                            dialog.dismiss();
                        } else {
                            // A new item has no staged file yet, because picks are staged at once
                            // only when adapterPosition is 0 or more. Its bitmap is written to
                            // icons/.tmp here, and the dialog closes once that write succeeds.
                            adapter.add(menuItem, true);
                            if (icon.get() != null) {
                                // The task is given the dialog. Its onCancelled removes the file,
                                // so an interrupted write leaves no staged PNG behind.
                                new BackgroundTask<Void>((MaterialDialog) dialog) {
                                    SmartFile f = null;

                                    @Override
                                    public Void doInBackground() throws Throwable {
                                        OutputStream stream = null;
                                        try {
                                            SmartFile dir = new SmartFile(ShortcutMenuStripSettingsActivity.this.getFilesDir(), "icons/.tmp");
                                            dir.mkdirs();
                                            f = new SmartFile(dir, menuItem.getIconKey() + ".png");
                                            stream = f.openOutputStream();
                                            icon.get().compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        } catch (Throwable t) {
                                            AppUtils.closeQuietly(stream);
                                            AppUtils.deleteRecursive(f);
                                            throw t;
                                        } finally {
                                            AppUtils.closeQuietly(stream);
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onSuccess2(Void result2) throws Throwable {
                                        // The dialog closes only after the staged file is written.
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onCancelled(Void result, @Nullable Throwable exception) {
                                        AppUtils.deleteRecursive(f);
                                    }
                                }.execute();
                            } else {
                                dialog.dismiss();
                            }
                        }
                    })
                    .showListener(dialog -> setActivityResultListener((requestCode, resultCode, data) -> {
                        // Returns true to mark a request-147 result as handled even when the pick
                        // was cancelled. Any other request code returns false and is left alone.
                        if (requestCode == 147) {
                            if (resultCode == RESULT_OK) {
                                new BackgroundTask<Void>((MaterialDialog) dialog) {
                                    SmartFile f = null;

                                    @Override
                                    public Void doInBackground() throws Throwable {
                                        OutputStream stream = null;
                                        try {
                                            // Picked images are scaled to a square 24 dp on each
                                            // side, converted to pixels before scaling.
                                            int size = (int) AppUtils.dpToPx(24.0F);
                                            Bitmap bitmap = AppUtils.scaleBitmap(MediaStore.Images.Media.getBitmap(ShortcutMenuStripSettingsActivity.this.getActivity().getContentResolver(), data.getData()), size, size);
                                            // Only existing items stage the pick right away, and
                                            // pickedFile records it so Cancel can undo it. A new
                                            // item keeps the picked bitmap in memory until the
                                            // positive button writes it.
                                            if (adapterPosition >= 0) {
                                                SmartFile dir = new SmartFile(ShortcutMenuStripSettingsActivity.this.getFilesDir(), "icons/.tmp");
                                                dir.mkdirs();
                                                f = new SmartFile(dir, menuItem.getIconKey() + ".png");
                                                stream = f.openOutputStream();
                                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                                pickedFile.set(f);
                                            }
                                            // Set only after any staging has succeeded, so a
                                            // failed read or write leaves the previous icon in
                                            // place.
                                            icon.set(bitmap);
                                        } catch (Throwable t) {
                                            AppUtils.closeQuietly(stream);
                                            AppUtils.deleteRecursive(f);
                                            throw t;
                                        } finally {
                                            AppUtils.closeQuietly(stream);
                                        }
                                        return null;
                                    }

                                    @Override
                                    public void onSuccess2(Void result2) throws Throwable {
                                        // A picked bitmap is shown without the tint. The fallback
                                        // branch restores the tint and the theme's resource icon.
                                        if (icon.get() != null) {
                                            if (customIconColor != null) iconImg.clearColorFilter();
                                            iconImg.setImageBitmap(icon.get());
                                        } else {
                                            if (customIconColor != null) {
                                                iconImg.setColorFilter(customIconColor);
                                            }
                                            iconImg.setImageResource(isDarkTheme() ? menuItem.getIconResDark() : menuItem.getIconResLight());
                                        }
                                    }

                                    @Override
                                    public void onCancelled(Void result, @Nullable Throwable exception) {
                                        // Removes a partly written staged file when the task is
                                        // cancelled or fails.
                                        AppUtils.deleteRecursive(f);
                                    }
                                }.execute();
                            }
                            return true;
                        }
                        return false;
                    })).dismissListener(new DismissListener() {
                        @Override
                        public void onDialogDismiss(DialogInterface dialog) {
                            setActivityResultListener(null);
                        }
                    }).show();
        }

        /**
         * Case-insensitive match against items with id 73. With adapterPosition -1, as for a new
         * item, any match counts as a duplicate. Otherwise the entry at index adapterPosition is
         * skipped, so an item may keep its own URL: if the only matching URL is at index 2,
         * editing at 2 returns false.
         */
        public boolean doesUrlExist(int adapterPosition, String url) {
            for (int i = 0; i < getItemCount(); i++) {
                MenuItem2 menuItem = (MenuItem2) getItem(i);
                if (menuItem.getId() == 73 && url.equalsIgnoreCase(menuItem.getIconSource())) {
                    if (adapterPosition < 0 || adapterPosition != i) return true;
                }
            }
            return false;
        }

        /**
         * Searches only the header, which is how the OK button reaches the thickness and size
         * fields. Returns null until the header has been inflated.
         */
        public <T extends View> T findViewById(@IdRes int id) {
            return headerView != null ? headerView.findViewById(id) : null;
        }

        @Override
        public View getFooterView(@NonNull HeaderFooterRecyclerView.HeaderFooterAdapter adapter, @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            // Inflated once and reused; the click listeners are attached only on first creation.
            if (footerView == null) {
                footerView = inflater.inflate(2131559064, parent, false);
                footerView.findViewById(R.id.btn_pick_from_list).setOnClickListener(v -> {
                    // Marks each offered item that is already in the list as selected, using the
                    // same id and icon-source test as hasItem, so the dialog opens with the
                    // current choices ticked. The break stops at the first match for each current
                    // item.
                    List<MenuItem2> allItems = ShortcutMenuStrip.getItemsForSelection(ShortcutMenuStripSettingsActivity.this, mBookmarkManager);
                    for (MenuItem2 menuItem2 : (List<MenuItem2>) (List) mAdapter.getValues()) {
                        for (MenuItem2 existingItem2 : allItems) {
                            if (existingItem2.getId() == menuItem2.getId() && ((TextUtils.isEmpty(existingItem2.getIconSource()) && TextUtils.isEmpty(menuItem2.getIconSource())) || AppUtils.isSameUrl(existingItem2.getIconSource(), menuItem2.getIconSource()))) {
                                existingItem2.setSelected(true);
                                break;
                            }
                        }
                    }
                    new ReorderableSelectableDialog<MenuItem2>(ShortcutMenuStripSettingsActivity.this, allItems, isDarkTheme(), true, true, true, getString(2131953716), new ReorderableSelectableDialog.Callback<MenuItem2>() {
                        @Override
                        public void onSave(@NonNull List<MenuItem2> result) {
                            // Appends only selected entries that are not already present, in the
                            // dialog's order. Unticking an entry that is already in the list does
                            // not remove it. dirty is set only when something is actually added.
                            List<MenuItem2> itemsToAddFinal = new ArrayList<>(result.size());
                            for (MenuItem2 menuItem3 : result) {
                                if (menuItem3.isSelected() && !ShortcutMenuStripSettingsActivity.this.mAdapter.hasItem(menuItem3)) {
                                    itemsToAddFinal.add(menuItem3);
                                }
                            }
                            int size = itemsToAddFinal.size();
                            if (size > 0) {
                                dirty = true;
                                adapter.addAll((List) itemsToAddFinal, true);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show(getString(2131953690));
                });
                footerView.findViewById(R.id.btn_add_webpage).setOnClickListener(v -> addWebpageShortcut(adapter));
            }
            return footerView;
        }

        @Override
        public View getHeaderView(@NonNull HeaderFooterRecyclerView.HeaderFooterAdapter adapter, @NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            if (headerView == null) {
                // Built once from the strip's current values, so mShortcutMenuStrip must already
                // be set; init sets it before attaching the adapter.
                headerView = inflater.inflate(2131559065, parent, false);
                final ESwitch toggleSwitch = headerView.findViewById(R.id.enable);
                final ESwitch labelSwitch = headerView.findViewById(R.id.labels);
                final ESwitch hideOnScrollSwitch = headerView.findViewById(R.id.hide_on_scroll);
                final ETextView bgColor = headerView.findViewById(R.id.bgColor);
                final ETextView iconColor = headerView.findViewById(R.id.iconColor);
                final ETextView textColor = headerView.findViewById(R.id.textColor);
                final MaterialBetterSpinner position = headerView.findViewById(com.google.android.material.R.id.position);
                final MaterialBetterSpinner gravity = headerView.findViewById(R.id.gravity);
                final TextView thicknessTv = headerView.findViewById(R.id.thickness_tv);
                final TextView iconSizeTv = headerView.findViewById(R.id.iconSize_tv);
                final EditText thickness = headerView.findViewById(R.id.thickness);
                final EditText iconSize = headerView.findViewById(R.id.iconSize);
                Integer spinnerTextColor = AppUtils.getSettings(ShortcutMenuStripSettingsActivity.this.getApplicationContext()).getSpinnerColor();
                // Four position labels. Their order differs from the stored position numbers,
                // which the mappings below translate.
                position.setAdapter(new OptionAdapter(ShortcutMenuStripSettingsActivity.this, spinnerTextColor, new String[]{getString(2131952897), getString(2131953616), getString(2131954060), getString(2131951925)}));
                gravity.setAdapter(new OptionAdapter(ShortcutMenuStripSettingsActivity.this, spinnerTextColor, mShortcutMenuStrip.isHorizontal() ? horizontalGravity : verticalGravity));
                toggleSwitch.setChecked(mShortcutMenuStrip.isEnabled());
                labelSwitch.setChecked(mShortcutMenuStrip.isEnableLabel());
                hideOnScrollSwitch.setChecked(mShortcutMenuStrip.isHideOnScroll());
                // Colours are stored as strings and parsed with Color.parseColor. An empty value
                // leaves the view's own initial text.
                if (!TextUtils.isEmpty(mShortcutMenuStrip.getBackGroundColor())) {
                    setTextViewStuff(bgColor, mShortcutMenuStrip.getBackGroundColor(), Color.parseColor(mShortcutMenuStrip.getBackGroundColor()), false);
                }
                if (!TextUtils.isEmpty(mShortcutMenuStrip.getIconColor())) {
                    setTextViewStuff(iconColor, mShortcutMenuStrip.getIconColor(), Color.parseColor(mShortcutMenuStrip.getIconColor()), false);
                }
                if (!TextUtils.isEmpty(mShortcutMenuStrip.getTextColor())) {
                    setTextViewStuff(textColor, mShortcutMenuStrip.getTextColor(), Color.parseColor(mShortcutMenuStrip.getTextColor()), false);
                }
                // Stored position to spinner index: 1 becomes 2, 2 becomes 1, 3 stays 3, and
                // anything else becomes 0. The position click listener further down applies the
                // reverse.
                int pos;
                if (mShortcutMenuStrip.getPosition() == 1) {
                    pos = 2;
                } else if (mShortcutMenuStrip.getPosition() == 2) {
                    pos = 1;
                } else if (mShortcutMenuStrip.getPosition() == 3) {
                    pos = 3;
                } else {
                    pos = 0;
                }
                // Stored gravity to spinner index. Horizontal: 2, 4, 5 and 6 become 1 to 4,
                // anything else 0. Vertical: 3, 4, 5 and 6 become 1 to 4, anything else 0. When
                // index 0 is picked, the listener writes 0 for horizontal but 1 for vertical.
                int gr;
                if (mShortcutMenuStrip.isHorizontal()) {
                    if (mShortcutMenuStrip.getGravity() == 2) {
                        gr = 1;
                    } else if (mShortcutMenuStrip.getGravity() == 4) {
                        gr = 2;
                    } else if (mShortcutMenuStrip.getGravity() == 5) {
                        gr = 3;
                    } else if (mShortcutMenuStrip.getGravity() == 6) {
                        gr = 4;
                    } else {
                        gr = 0;
                    }
                } else {
                    if (mShortcutMenuStrip.getGravity() == 3) {
                        gr = 1;
                    } else if (mShortcutMenuStrip.getGravity() == 4) {
                        gr = 2;
                    } else if (mShortcutMenuStrip.getGravity() == 5) {
                        gr = 3;
                    } else if (mShortcutMenuStrip.getGravity() == 6) {
                        gr = 4;
                    } else {
                        gr = 0;
                    }
                }
                position.setSelectedText(position.getAdapter().getItem(pos).toString());
                gravity.setSelectedText(gravity.getAdapter().getItem(gr).toString());
                // The label resources depend on orientation, so the position listener sets them
                // again after a change.
                thicknessTv.setText(TextUtils.concat(getString(mShortcutMenuStrip.isHorizontal() ? 2131953919 : 2131953920), " (dp)"));
                iconSizeTv.setText(TextUtils.concat(getString(mShortcutMenuStrip.isHorizontal() ? 2131952879 : 2131952878), " (dp)"));
                // The hint shows the minimum that the OK button enforces. The label switch
                // recomputes it, because turning labels on or off changes the minimum.
                int limit = getResources().getInteger(mShortcutMenuStrip.isEnableLabel() ? 2131427380 : 2131427381);
                CharSequence rangeText = TextUtils.concat(getString(2131951743), " (", String.valueOf(limit), ")");
                thickness.setHint(rangeText);
                iconSize.setHint(rangeText);
                // A stored 0 means unset and leaves the field empty, so the hint shows instead.
                if (mShortcutMenuStrip.getThickness() > 0) {
                    thickness.setText(String.valueOf(mShortcutMenuStrip.getThickness()));
                }
                if (mShortcutMenuStrip.getMinItemHeightOrWidth() > 0) {
                    iconSize.setText(String.valueOf(mShortcutMenuStrip.getMinItemHeightOrWidth()));
                }
                toggleSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> mShortcutMenuStrip.setEnabled(isChecked));
                labelSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    mShortcutMenuStrip.setEnableLabel(isChecked);
                    int maxLength = getResources().getInteger(mShortcutMenuStrip.isEnableLabel() ? 2131427380 : 2131427381);
                    CharSequence mRangeText = TextUtils.concat(getString(2131951743), " (", String.valueOf(maxLength), ")");
                    thickness.setHint(mRangeText);
                    iconSize.setHint(mRangeText);
                });
                hideOnScrollSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> mShortcutMenuStrip.setHideOnScroll(isChecked));
                thickness.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        dirty = true;
                        // Each edit updates the strip at once. The range check waits until the OK
                        // button is pressed.
                        mShortcutMenuStrip.setThickness(AppUtils.parseInt(s.toString().trim()));
                    }
                });
                iconSize.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        dirty = true;
                        mShortcutMenuStrip.setMinItemHeightOrWidth(AppUtils.parseInt(s.toString().trim()));
                    }
                });
                // Spinner index to stored position, the inverse of the mapping above: 1 becomes 2,
                // 2 becomes 1, 3 stays 3, and 0 stays 0.
                position.setOnItemClickListener((parent1, view, pos1, id) -> {
                    dirty = true;
                    if (pos1 == 1) {
                        mShortcutMenuStrip.setPosition(2);
                    } else if (pos1 == 2) {
                        mShortcutMenuStrip.setPosition(1);
                    } else if (pos1 == 3) {
                        mShortcutMenuStrip.setPosition(3);
                    } else {
                        mShortcutMenuStrip.setPosition(0);
                    }
                    // The position decides orientation, so the labels are refreshed to match it.
                    thicknessTv.setText(TextUtils.concat(getString(mShortcutMenuStrip.isHorizontal() ? 2131953919 : 2131953920), " (dp)"));
                    iconSizeTv.setText(TextUtils.concat(getString(mShortcutMenuStrip.isHorizontal() ? 2131952879 : 2131952878), " (dp)"));
                });
                gravity.setOnItemClickListener((parent1, view, pos1, id) -> {
                    dirty = true;
                    // The chosen index is translated using the strip's current orientation,
                    // matching the mapping used to preselect it.
                    if (mShortcutMenuStrip.isHorizontal()) {
                        if (pos1 == 1) {
                            mShortcutMenuStrip.setGravity(2);
                        } else if (pos1 == 2) {
                            mShortcutMenuStrip.setGravity(4);
                        } else if (pos1 == 3) {
                            mShortcutMenuStrip.setGravity(5);
                        } else if (pos1 == 4) {
                            mShortcutMenuStrip.setGravity(6);
                        } else {
                            mShortcutMenuStrip.setGravity(0);
                        }
                    } else {
                        if (pos1 == 1) {
                            mShortcutMenuStrip.setGravity(3);
                        } else if (pos1 == 2) {
                            mShortcutMenuStrip.setGravity(4);
                        } else if (pos1 == 3) {
                            mShortcutMenuStrip.setGravity(5);
                        } else if (pos1 == 4) {
                            mShortcutMenuStrip.setGravity(6);
                        } else {
                            mShortcutMenuStrip.setGravity(1);
                        }
                    }
                });
                // Background colour picker, dialog id 1, with alpha. It opens on the stored
                // colour, or 0 when none is stored.
                headerView.findViewById(R.id.bg_color).setOnClickListener(v -> {
                    com.jaredrummler.android.colorpicker.ColorPickerDialog colorPickerDialog = com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder()
                            .setDialogId(1)
                            .setShowAlphaSlider(true)
                            .setDialogTitle(2131953591)
                            .setColor(TextUtils.isEmpty(mShortcutMenuStrip.getBackGroundColor()) ? 0 : Color.parseColor(mShortcutMenuStrip.getBackGroundColor()))
                            .create();
                    colorPickerDialog.setColorPickerDialogListener(new ColorSelectionListener2() {
                        @Override
                        public void onColorSelected(int dialogId, final int color) {
                            // A picked value of 0, fully transparent black, clears the setting and
                            // shows "-". Cancelling the picker clears it too.
                            if (color == 0) {
                                mShortcutMenuStrip.setBackGroundColor(null);
                                setTextViewStuff(bgColor, "-", bgColor.getInitialColor(), true);
                            } else {
                                dirty = true;
                                // Stored as the string from AppUtils.formatColor, which the header
                                // later reads back through Color.parseColor.
                                mShortcutMenuStrip.setBackGroundColor(getHexColor(color));
                                setTextViewStuff(bgColor, mShortcutMenuStrip.getBackGroundColor(), color, false);
                            }
                        }

                        @Override
                        public void onDialogCancelClicked(int dialogId) {
                            mShortcutMenuStrip.setBackGroundColor(null);
                            setTextViewStuff(bgColor, "-", bgColor.getInitialColor(), true);
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {
                        }
                    });
                    colorPickerDialog.show(getSupportFragmentManager(), UUID.randomUUID().toString());
                });
                // Icon colour picker, dialog id 2. It follows the same rules as the background
                // picker: 0 or cancel clears the colour.
                headerView.findViewById(R.id.icon_color).setOnClickListener(v -> {
                    com.jaredrummler.android.colorpicker.ColorPickerDialog colorPickerDialog = com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder()
                            .setDialogId(2)
                            .setShowAlphaSlider(true)
                            .setDialogTitle(2131953591)
                            .setColor(TextUtils.isEmpty(mShortcutMenuStrip.getIconColor()) ? 0 : Color.parseColor(mShortcutMenuStrip.getIconColor()))
                            .create();
                    colorPickerDialog.setColorPickerDialogListener(new ColorSelectionListener2() {
                        @Override
                        public void onColorSelected(int dialogId, final int color) {
                            if (color == 0) {
                                mShortcutMenuStrip.setIconColor(null);
                                setTextViewStuff(iconColor, "-", iconColor.getInitialColor(), true);
                            } else {
                                dirty = true;
                                mShortcutMenuStrip.setIconColor(getHexColor(color));
                                setTextViewStuff(iconColor, mShortcutMenuStrip.getIconColor(), color, false);
                            }
                        }

                        @Override
                        public void onDialogCancelClicked(int dialogId) {
                            mShortcutMenuStrip.setIconColor(null);
                            setTextViewStuff(iconColor, "-", iconColor.getInitialColor(), true);
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {
                        }
                    });
                    colorPickerDialog.show(getSupportFragmentManager(), UUID.randomUUID().toString());
                });
                // Text colour picker, dialog id 3. It follows the same rules as the background
                // picker: 0 or cancel clears the colour.
                headerView.findViewById(R.id.text_color).setOnClickListener(v -> {
                    com.jaredrummler.android.colorpicker.ColorPickerDialog colorPickerDialog = com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder()
                            .setDialogId(3)
                            .setShowAlphaSlider(true)
                            .setDialogTitle(2131953591)
                            .setColor(TextUtils.isEmpty(mShortcutMenuStrip.getTextColor()) ? 0 : Color.parseColor(mShortcutMenuStrip.getTextColor()))
                            .create();
                    colorPickerDialog.setColorPickerDialogListener(new ColorSelectionListener2() {
                        @Override
                        public void onColorSelected(int dialogId, final int color) {
                            if (color == 0) {
                                mShortcutMenuStrip.setTextColor(null);
                                setTextViewStuff(textColor, "-", textColor.getInitialColor(), true);
                            } else {
                                dirty = true;
                                mShortcutMenuStrip.setTextColor(getHexColor(color));
                                setTextViewStuff(textColor, mShortcutMenuStrip.getTextColor(), color, false);
                            }
                        }

                        @Override
                        public void onDialogCancelClicked(int dialogId) {
                            mShortcutMenuStrip.setTextColor(null);
                            setTextViewStuff(textColor, "-", textColor.getInitialColor(), true);
                        }

                        @Override
                        public void onDialogDismissed(int dialogId) {
                        }
                    });
                    colorPickerDialog.show(getSupportFragmentManager(), UUID.randomUUID().toString());
                });
            }
            return headerView;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }

        @Override
        public boolean isMovable(int adapterPosition) {
            // Adapter position 0 is the header and size + 1 is the footer. With 3 items, for
            // example, positions 1 to 3 can move, and 0 and 4 cannot.
            return adapterPosition != 0 && adapterPosition != (getValues().size() + 1);
        }

        @Override
        public void onBindViewHolder(@NonNull HeaderFooterRecyclerView.HeaderFooterAdapter adapter, @NonNull HeaderFooterRecyclerView.ItemViewHolder holder, int position) {
            // Only item rows are bound here; the header and footer come from getHeaderView and
            // getFooterView.
            if (holder instanceof ViewHolder) {
                MenuItem2 menuItem = (MenuItem2) adapter.getItem(position);
                final ViewHolder viewHolder = (ViewHolder) holder;
                Context context = viewHolder.icon.getContext();
                if (menuItem.getIconBitmap() != null) {
                    if (customIconColor != null) viewHolder.icon.clearColorFilter();
                    viewHolder.icon.setImageBitmap(menuItem.getIconBitmap());
                } else {
                    if (customIconColor != null) {
                        viewHolder.icon.setColorFilter(customIconColor);
                    }
                    viewHolder.icon.setImageResource(isDarkTheme() ? menuItem.getIconResDark() : menuItem.getIconResLight());
                }
                viewHolder.name.setText(menuItem.getName(context));
                // URL items show their URL as the label, after the subtitle and " - " when a
                // subtitle is set. Other items show only the subtitle.
                if (menuItem.getId() == 73) {
                    if (TextUtils.isEmpty(menuItem.getSubtitle())) {
                        viewHolder.label.setTextWithVisibility(menuItem.getIconSource());
                    } else {
                        viewHolder.label.setTextWithVisibility(TextUtils.concat(menuItem.getSubtitle(), " - ", menuItem.getIconSource()));
                    }
                } else {
                    viewHolder.label.setTextWithVisibility(menuItem.getSubtitle());
                }
            }
        }

        @Override
        public HeaderFooterRecyclerView.ItemViewHolder onCreateViewHolder(@NonNull HeaderFooterRecyclerView.HeaderFooterAdapter adapter, @NonNull ViewGroup parent, int viewType) {
            final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131559066, parent, false));
            // The handlers read the holder's adapter position at click time, so they stay correct
            // after drags.
            holder.action_edit.setOnClickListener(v -> {
                int mPosition = holder.getAdapterPosition();
                editShortcut(adapter, mPosition, (MenuItem2) adapter.getItem(mPosition));
            });
            holder.action_reset.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                final MenuItem2 item = (MenuItem2) adapter.getItem(adapterPosition);
                // An item with neither a custom title nor a custom icon is removed without asking;
                // otherwise a confirmation dialog comes first.
                if (TextUtils.isEmpty(item.getSubtitle()) && item.getIconBitmap() == null) {
                    dirty = true;
                    adapter.remove(adapterPosition, true);
                } else {
                    new MaterialDialog.Builder(ShortcutMenuStripSettingsActivity.this).title(2131952061).cancelable(false).content(2131953506).positiveText(getString(2131951697)).negativeText(getString(2131951683)).onPositive((dialog, which) -> {
                        dirty = true;
                        // Uses the position captured when the button was clicked, before the
                        // dialog opened.
                        adapter.remove(adapterPosition, true);
                    }).show();
                }
            });
            return holder;
        }

        @Override
        public void onItemDismiss(int position) {
        }

        @Override
        public void onItemIdle() {
            // Rebinds every row once after a drag ends; further idle calls do nothing until the
            // next move.
            if (!settled) {
                settled = true;
                if (getItemCount() > 0) {
                    notifyItemRangeChanged(0, getItemCount());
                }
            }
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            settled = false;
            // Adapter positions include the header, so both are shifted down by one into the
            // values list. Dragging from 2 to 1, for example, swaps entries 1 and 0.
            Collections.swap(getValues(), fromPosition - 1, toPosition - 1);
            notifyItemMoved(fromPosition, toPosition);
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
            return true;
        }

        @Override
        public MenuItem2 getItemInstance() {
            return new MenuItem2();
        }

        final ShortcutMenuStripSettingsActivity outerActivity() {
            return ShortcutMenuStripSettingsActivity.this;
        }
    }

    /**
     * Row holder for one shortcut: the icon, name and label views, plus the edit and reset buttons
     * that onCreateViewHolder wires up.
     */
    public static class ViewHolder extends HeaderFooterRecyclerView.ItemViewHolder {
        public ImageView action_edit, action_reset, icon;
        public ETextView label, name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(io.presage.R.id.icon);
            name = itemView.findViewById(R.id.name);
            label = itemView.findViewById(R.id.title);
            action_edit = itemView.findViewById(R.id.action_edit);
            action_reset = itemView.findViewById(R.id.action_reset);
        }
    }
}
