/*
 * Shows a fixed list of color roles for either the dark or the light theme, lets the user pick or
 * reset each one, and saves the edits as a comma-separated "color_<role>:<value>" string under a
 * per-theme settings key. ColorAdapter holds the rows; picker results come back through
 * onColorSelected, and the floating button writes exportCustomColors to settings before finishing.
 * Toolbar actions reset, import, export, share and describe the saved colors, and submit or search
 * shared themes, with background tasks sending JSON POSTs to a theme service and reporting through
 * dialogs. themeChanged, set by saving, importing or the "show" extra, makes onDestroy flag the
 * theme as updated and restart it.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.utils.DrawableUtils;
import acr.browser.lightning.utils.Utils;
import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.ESearchView;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.RadioButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.ERecyclerView;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.ThemeInfo;
import app.core.MaterialDialog;
import core.CompareHelper;
import okhttp3.MediaType;
import app.core.SmartFile;
import app.core.BackgroundTask2;
import app.core.ProgressTask;
import app.core.Cancelable;
import app.core.Sentiment;
import app.core.HttpResponse;
import app.core.HttpRequest2;
import okhttp3.RequestBody;
import app.core.AppUtils;
import app.core.ColorSelectionListener2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Receives picker results through ColorSelectionListener2; the picker is opened from ColorAdapter
 * with this activity as its host.
 */
public class ColorSelection extends MyAppCompatActivity implements ColorSelectionListener2 {
    /**
     * Request code passed to startActivityForResult when the folder picker is opened for export;
     * onActivityResult compares it to choose the export branch, so it must differ from
     * importRequestCode (14).
     */
    public final int exportRequestCode = 13;
    /**
     * Request code for choosing a theme file to import; it also picks which error text appears
     * when the picker returns a blank path.
     */
    public final int importRequestCode = 14;

    /**
     * Created once in onCreate from buildColorList and reused; import and submit swap its rows
     * through replace rather than creating a new adapter.
     */
    public ColorAdapter adapter;
    /**
     * Shown whenever the visible row list is empty after replace or search, hidden otherwise.
     */
    public MyTextView emptyView;
    /**
     * Edit field inside the toolbar search view, looked up in onCreateOptionsMenu; it is null
     * before the menu exists and after onDestroy, so every use checks it first.
     */
    public EditText searchEditText;
    /**
     * Last query applied to the adapter. The listeners compare new text against it to avoid
     * filtering the same query twice, and ThemeSubmitTask reapplies it after restoring rows.
     */
    public String searchQuery;
    /**
     * Read in onDestroy: when true the theme is flagged as updated and restarted. Saving and
     * importing set it; the reset action clears it because it restarts the theme itself.
     */
    public boolean themeChanged = false;
    /**
     * Placeholder bitmap built on the first getDefaultIconBitmap call and reused afterwards.
     */
    public Bitmap defaultIcon;
    /**
     * Which theme's palette this screen edits. Set in onCreate, it selects the settings key
     * (theme_custom_dark_colors or theme_custom_light_colors) and several defaults in
     * getColorForRole.
     */
    public boolean darkTheme = false;
    /**
     * Window background color, written only as a side effect of getColorForRole(3, ...).
     * createSwatch outlines transparent colors against it and role 22's default derives from it,
     * so role 3 must be resolved first; buildColorList resolves role 3 before any row is drawn.
     */
    public Integer windowColor;

    @Override
    public boolean isDarkTheme() {
        return (darkTheme || AppUtils.getPrefs(getApplicationContext()).isDarkThemeEnabled());
    }

    /**
     * A cancelled picker needs no action: the row keeps its color and modified flag.
     */
    @Override
    public void onDialogCancelClicked(int id) {

    }

    /**
     * Dismissal likewise changes nothing; only onColorSelected updates a row.
     */
    @Override
    public void onDialogDismissed(int id) {

    }

    /**
     * Caches one row's views. Tapping the whole row opens the color picker and actionView resets
     * the row; both listeners are set in onCreateViewHolder.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public final MyTextView actionView;
        public final MyTextView nameView;
        public final MyTextView valueView;
        public final View swatchView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            actionView = itemView.findViewById(2131363708);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(2131362513);
            swatchView = itemView.findViewById(2131362423);
        }
    }

    /**
     * Keeps two lists: colors is what the RecyclerView shows, possibly filtered, and allColors is
     * the full set. Export and bulk reset read allColors, so rows hidden by a search are still
     * saved or reset; position-based methods read colors.
     */
    public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        public final List<CustomColor> colors;
        public final List<CustomColor> allColors;

        /**
         * colors is the caller's list itself while allColors is a fresh copy, so later replace or
         * search calls also change the list handed in here.
         */
        public ColorAdapter(List<CustomColor> customColors) {
            colors = customColors;
            allColors = new ArrayList<>(customColors);
        }

        /**
         * Clears both lists and announces removal of the old visible count before inserting the
         * new rows, so the RecyclerView never sees a size out of step with the data. An active
         * search filter is not reapplied; callers that need it call search afterwards, as
         * showResult does.
         */
        public void replace(List<CustomColor> customColors) {
            int itemCount = colors.size();
            allColors.clear();
            colors.clear();
            // A zero-count removal is not announced; an empty list receiving 40 rows only gets
            // notifyItemRangeInserted(0, 40).
            if (itemCount > 0) {
                notifyItemRangeRemoved(0, itemCount);
            }
            if (customColors != null && customColors.size() > 0) {
                allColors.addAll(customColors);
                colors.addAll(customColors);
                notifyItemRangeInserted(0, customColors.size());
            }
            // The empty view follows the size of the new list.
            setVisibility(emptyView, customColors.size() == 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Rebuilds the visible list from allColors by case-insensitive substring match on name,
         * key name, description and color text; a null or empty query restores every row. The
         * visible range is removed and reinserted whole rather than diffed.
         */
        public void search(String query) {
            int itemCount = colors.size();
            colors.clear();
            if (itemCount > 0) {
                notifyItemRangeRemoved(0, itemCount);
            }
            if (TextUtils.isEmpty(query)) {
                colors.addAll(allColors);
            } else {
                // Both sides are lower-cased with the default locale, so the query "BAR" matches a
                // row named "Toolbar"; null fields are skipped rather than matched.
                String query1 = query.toLowerCase();
                List<CustomColor> filteredList = new ArrayList<>(allColors.size());
                for (CustomColor item : allColors) {
                    if ((item.getName() != null && item.getName().toLowerCase().contains(query1)) ||
                            (item.getKeyName() != null && item.getKeyName().toLowerCase().contains(query1)) ||
                            (item.getDescription() != null && item.getDescription().toLowerCase().contains(query1)) ||
                            (item.getColorText() != null && item.getColorText().toLowerCase().contains(query1))) {
                        filteredList.add(item);
                    }
                }
                colors.addAll(filteredList);
                filteredList.clear();
            }
            // Insertion is announced only when something matched; with no matches the empty view
            // is shown instead.
            if (colors.size() > 0) {
                notifyItemRangeInserted(0, colors.size());
            }
            setVisibility(emptyView, colors.size() == 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Applies a picked color to the first visible row with the same role and marks it modified
         * so exportCustomColors includes it. buildColorList gives each role 1 to 40 exactly one
         * row, so at most one row matches; only rows currently visible are searched.
         */
        public void updateColor(int role, int color) {
            for (int i = 0; i < colors.size(); i++) {
                if (colors.get(i).getRole() == role) {
                    // setColor returns the row so setModified can be chained; notifyItemChanged(i)
                    // redraws only that row's swatch.
                    colors.get(i).setColor(color).setModified(true);
                    notifyItemChanged(i);
                    return;
                }
            }
        }

        public CustomColor getColor(int pos) {
            return colors.get(pos);
        }

        /**
         * Opens the color picker for the tapped row. getAdapterPosition is negative (NO_POSITION)
         * while the holder is being removed or rebound, and the tap is then ignored.
         */
        public final void pickColor(ColorViewHolder holder, View view) {
            int position = holder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            // The picker's dialog id is the row's role; the picker hands it back as the role
            // argument of onColorSelected, which is how the result finds its row.
            CustomColor color = colors.get(position);
            // the window background (role 3) is picked without an alpha slider
            com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder()
                    .setDialogId(color.getRole())
                    .setShowAlphaSlider(color.getRole() != 3)
                    .setColor(color.getColor())
                    .show(ColorSelection.this);
            // After the picker is shown, the search field loses focus and the keyboard is hidden;
            // any failure there is swallowed and does not affect the picker.
            try {
                if (searchEditText != null) {
                    searchEditText.clearFocus();
                    DownloadUtils.hideKeyboard(searchEditText);
                }
            } catch (Throwable ignored) {
            }
        }

        /**
         * Serialises only modified rows, in allColors order, as comma-separated
         * color_<role>:<int>. The int is the signed ARGB value, so opaque colors are negative:
         * roles 1 and 8 set to 0xFF000000 and 0xFFFF0000 give "color_1:-16777216,color_8:-65536".
         * With no modified row the result is the empty string.
         */
        public String exportCustomColors() {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < allColors.size(); i++) {
                CustomColor color = allColors.get(i);
                if (color.isModified()) {
                    // A comma goes only between entries, never first or last.
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append("color_").append(color.getRole()).append(":").append(color.getColor());
                }
            }
            return builder.toString();
        }

        /**
         * Restores one row to getColorForRole(role, true) and clears its modified flag, so the
         * next export leaves that role out. Nothing is written to settings until the floating
         * button saves.
         */
        public final void resetColor(ColorViewHolder holder, View view) {
            int position = holder.getAdapterPosition();
            if (position < 0) {
                return;
            }
            CustomColor color = colors.get(position);
            // For role 3 this also resets windowColor, which changes how transparent swatches are
            // outlined on their next bind.
            color.setColor(getColorForRole(color.getRole(), true)).setModified(false);
            notifyItemChanged(position);
        }

        /**
         * Resets every row, visible or not, to its default. Rows are walked in allColors order, so
         * role 3 refreshes windowColor before role 22 derives its default from it.
         */
        public void resetColors() {
            try {
                for (int i = 0; i < allColors.size(); i++) {
                    allColors.get(i).setColor(getColorForRole(allColors.get(i).getRole(), true)).setModified(false);
                }
                // Whole-list refresh, since any row may have changed.
                notifyDataSetChanged();
            } catch (Throwable ignored) {
            }
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ColorViewHolder holder =
                    new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131558653, parent, false));
            // The listeners capture the holder, not a position, and read getAdapterPosition at
            // click time, so a recycled holder always acts on the row it currently shows.
            holder.itemView.setOnClickListener(v -> pickColor(holder, v));
            holder.actionView.setOnClickListener(v -> resetColor(holder, v));
            return holder;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            bindColorRow(holder, position);
        }

        /**
         * Fills a row from the visible list; the swatch drawable is rebuilt on every bind, so its
         * outline follows the current windowColor.
         */
        public void bindColorRow(ColorViewHolder holder, int position) {
            CustomColor color = colors.get(position);
            holder.nameView.setText(color.getName());
            holder.valueView.setText(color.getDescription());
            holder.swatchView.setBackgroundDrawable(createSwatch(color.getColor()));
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }
    }

    /**
     * Returns the placeholder shown for downloaded themes without a screenshot: the text N/A on a
     * 48 dp rounded image using the toolbar icon color, or a dark- or light-theme color resource
     * when none is set. The bitmap is built once and cached in defaultIcon, so later color changes
     * do not reach it.
     */
    public Bitmap getDefaultIconBitmap() {
        Integer color = AppUtils.getPrefs(getApplicationContext()).getToolbarIconColor();
        if (color == null) {
            if (darkTheme) {
                color = ContextCompat.getColor(getApplicationContext(), 2131099936);
            } else {
                color = ContextCompat.getColor(getApplicationContext(), 2131099938);
            }
        }
        if (defaultIcon == null) {
            defaultIcon = DrawableUtils.getRoundedTextImage("N/A", Utils.dpToPx(48.0F), Utils.dpToPx(48.0F), color, 0);
        }
        return defaultIcon;
    }

    /**
     * Builds a 48 dp circle filled with the color and outlined by a 1 px stroke that contrasts
     * with it: white around dark colors, black around light ones.
     */
    public GradientDrawable createSwatch(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        int size = AppUtils.dpToPx(getApplicationContext(), 48);
        drawable.setSize(size, size);
        drawable.setColor(color);
        // a transparent color gets its outline from the window background instead
        if (Color.alpha(color) == 0 && windowColor != null) {
            if (AppUtils.isDark(windowColor, false)) {
                drawable.setStroke(1, 0xFFFFFFFF);
            } else drawable.setStroke(1, 0xFF000000);
        } else {
            if (AppUtils.isDark(color, false)) {
                drawable.setStroke(1, 0xFFFFFFFF);
            } else drawable.setStroke(1, 0xFF000000);
        }
        return drawable;
    }

    /**
     * Reads the saved color string for the theme being edited; any exception yields the empty
     * string. Export, share and submit all work from this saved value, not from unsaved edits in
     * the list.
     */
    public final String getCustomColors() {
        try {
            return AppUtils.getSettings(getApplicationContext())
                    .getString(darkTheme ? "theme_custom_dark_colors" : "theme_custom_light_colors");
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Localised name of the dark or light theme, wrapped in <b> tags when isBold so it can be
     * placed inside an HTML message.
     */
    public final String getThemeLabel(boolean dark, boolean isBold) {
        if (isBold) {
            return String.format("<b>%s</b>", dark ? getString(2131953997) : getString(2131953999));
        }
        return dark ? getString(2131953997) : getString(2131953999);
    }

    /**
     * Bold variant used when building the import mismatch message.
     */
    public final String getBoldThemeLabel(boolean dark) {
        return getThemeLabel(dark, true);
    }

    /**
     * Resolves a role's color. With isDefault true it returns the theme's built-in value (an
     * attribute, resource or constant); otherwise it returns the stored custom color for that
     * role, passing the same built-in value to the getter as its fallback. Unknown roles return 0.
     */
    public final int getColorForRole(int role, boolean isDefault) {
        // A throwaway TextView is created on every call only to read the platform default text
        // color, used by roles 6, 10, 16 and 22.
        TextView dummyView = new TextView(this);
        int defaultTextColor = dummyView.getTextColors().getDefaultColor();
        switch (role) {
            case 1:
                return isDefault ? getThemePrimaryColor() :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor1(getThemePrimaryColor());
            case 2:
                return isDefault ? getResources().getColor(sg.bigo.ads.R.color.white) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor2(getResources().getColor(sg.bigo.ads.R.color.white));
            case 3:
                // Role 3 also stores its result in windowColor, so any call for it, default or
                // not, changes how createSwatch outlines transparent colors.
                if (isDefault) {
                    windowColor = getColorFromAttr(android.R.attr.windowBackground);
                } else {
                    windowColor = AppUtils.getPrefs(getApplicationContext()).getCustomColor3(getColorFromAttr(android.R.attr.windowBackground));
                }
                return windowColor;
            case 4:
                // A default of 0 is fully transparent; roles 4, 34, 36, 38 and 39 all start
                // transparent.
                return isDefault ? 0 :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor4(0);
            case 5:
                // Role 5's default comes from a different resource for each theme.
                return isDefault ? getResources().getColor(darkTheme ? 2131099727 : 2131099729) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor5(getResources().getColor(darkTheme ? 2131099727 : 2131099729));
            case 6:
                return isDefault ? defaultTextColor :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor6(defaultTextColor);
            case 7:
                return isDefault ? getThemePrimaryColor() :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor7(getThemePrimaryColor());
            case 8:
                return isDefault ? getThemeAccentColor() :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor8(getThemeAccentColor());
            case 9:
                return isDefault ? getColorFromAttr(R.attr.colorRole9Default) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor9(getColorFromAttr(R.attr.colorRole9Default));
            case 10:
                return isDefault ? (darkTheme ? getColorFromAttr(R.attr.colorRole10Default) : defaultTextColor) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor10((darkTheme ? getColorFromAttr(R.attr.colorRole10Default) : defaultTextColor));
            case 11:
                return isDefault ? getResources().getColor(2131100701) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor11(getResources().getColor(2131100701));
            case 12:
                return isDefault ? getResources().getColor(2131100703) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor12(getResources().getColor(2131100703));
            case 13:
                return isDefault ? getResources().getColor(me.zhanghai.android.materialprogressbar.R.color.successColor) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor13(getResources().getColor(me.zhanghai.android.materialprogressbar.R.color.successColor));
            case 14:
                return isDefault ? getResources().getColor(2131099896) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor14(getResources().getColor(2131099896));
            case 15:
                return isDefault ? getResources().getColor(2131100774) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor15(getResources().getColor(2131100774));
            case 16:
                return isDefault ? defaultTextColor :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor16(defaultTextColor);
            case 17:
                return isDefault ? getColorFromAttr(R.attr.colorRole17Default) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor17(getColorFromAttr(R.attr.colorRole17Default));
            case 18:
                return isDefault ? getResources().getColor(sg.bigo.ads.R.color.white) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor18(getResources().getColor(sg.bigo.ads.R.color.white));
            case 19:
                return isDefault ? getResources().getColor(2131100748) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor19(getResources().getColor(2131100748));
            case 20:
                return isDefault ? getResources().getColor(2131100747) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor20(getResources().getColor(2131100747));
            case 21:
                return isDefault ? getColorFromAttr(R.attr.colorRole21Default) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor21(getColorFromAttr(R.attr.colorRole21Default));
            case 22:
                // Role 22's default is derived from windowColor, so it depends on role 3 having
                // been resolved first; the mode argument is 3 for the dark theme and 2 for the
                // light one.
                return isDefault ? AppUtils.deriveColor(null, windowColor, darkTheme ? 3 : 2) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor22(defaultTextColor);
            case 23:
                return isDefault ? getResources().getColor(me.zhanghai.android.materialprogressbar.R.color.successColor) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor23(getResources().getColor(me.zhanghai.android.materialprogressbar.R.color.successColor));
            case 24:
                return isDefault ? getResources().getColor(2131099896) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor24(getResources().getColor(2131099896));
            case 25:
                return isDefault ? getResources().getColor(2131100688) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor25(getResources().getColor(2131100688));
            case 26:
                return isDefault ? getResources().getColor(2131099896) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor26(getResources().getColor(2131099896));
            case 27:
                return isDefault ? getResources().getColor(me.zhanghai.android.materialprogressbar.R.color.successColor) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor27(getResources().getColor(me.zhanghai.android.materialprogressbar.R.color.successColor));
            case 28:
                return isDefault ? getResources().getColor(2131100755) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor28(getResources().getColor(2131100755));
            case 29:
                return isDefault ? getPrimaryColorDark() :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor29(getPrimaryColorDark());
            case 30:
                return isDefault ? getThemeNavigationBarColor() :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor30(getThemeNavigationBarColor());
            case 31:
                return isDefault ? getColorFromAttr(R.attr.colorRole9Default) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor31(getColorFromAttr(R.attr.colorRole9Default));
            case 32:
                return isDefault ? getColorFromAttr(R.attr.colorRole9Default) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor32(getColorFromAttr(R.attr.colorRole9Default));
            case 33:
                return isDefault ? getThemeAccentColor() :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor33(getThemeAccentColor());
            case 34:
                return isDefault ? 0 :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor34(0);
            case 35:
                return isDefault ? getResources().getColor(DownloadUtils.isNightMode(getApplicationContext()) ? 2131099767 : 2131099768) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor35(getResources().getColor(DownloadUtils.isNightMode(getApplicationContext()) ? 2131099767 : 2131099768));
            case 36:
                return isDefault ? 0 :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor36(0);
            case 37:
                return isDefault ? Color.RED :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor37(Color.RED);
            case 38:
                return isDefault ? 0 :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor38(0);
            case 39:
                return isDefault ? 0 :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor39(0);
            case 40:
                // Role 40's default is the plain window background, but its stored-value fallback
                // is role 3's stored color, so an unset role 40 follows a customised window
                // background.
                return isDefault ? getColorFromAttr(android.R.attr.windowBackground) :
                        AppUtils.getPrefs(getApplicationContext()).getCustomColor40(AppUtils.getPrefs(getApplicationContext()).getCustomColor3(getColorFromAttr(android.R.attr.windowBackground)));
            default:
                return 0;
        }
    }

    /**
     * Builds the rows in this fixed order, which is the display order rather than role order. Each
     * row gets its role, two string resource ids and the role's current color, stored or default,
     * and then load is called on it with the application context. Roles 1 to 40 each appear
     * exactly once, which updateColor relies on to find a single row per role.
     */
    public final List<CustomColor> buildColorList() {
        List<CustomColor> colors = new ArrayList<>();
        colors.add(new CustomColor(this, 29, 2131953900, 2131953899, getColorForRole(29, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 30, 2131953198, 2131953197, getColorForRole(30, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 1, 2131954057, 2131954056, getColorForRole(1, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 2, 2131954059, 2131954058, getColorForRole(2, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 4, 2131952793, 2131952792, getColorForRole(4, false)).load(getApplicationContext()));
        // Role 3 is resolved here, which sets windowColor before any row is bound, so transparent
        // swatches already have a background to contrast with.
        colors.add(new CustomColor(this, 3, 2131951841, 2131951839, getColorForRole(3, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 40, 2131951843, 2131951842, getColorForRole(40, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 5, 2131951845, 2131951844, getColorForRole(5, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 6, 2131953417, 2131953416, getColorForRole(6, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 39, 2131953415, 2131953414, getColorForRole(39, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 7, 2131953452, 2131953451, getColorForRole(7, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 8, 2131951645, 2131951644, getColorForRole(8, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 33, 2131952590, 2131952589, getColorForRole(33, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 16, 2131953988, 2131953985, getColorForRole(16, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 22, 2131953987, 2131953986, getColorForRole(22, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 17, 2131952395, 2131952394, getColorForRole(17, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 23, 2131953932, 2131953931, getColorForRole(23, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 13, 2131953930, 2131953929, getColorForRole(13, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 24, 2131952597, 2131952596, getColorForRole(24, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 14, 2131952595, 2131952594, getColorForRole(14, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 34, 2131953468, 2131953467, getColorForRole(34, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 9, 2131953474, 2131953473, getColorForRole(9, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 10, 2131953480, 2131953479, getColorForRole(10, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 32, 2131953476, 2131953475, getColorForRole(32, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 31, 2131953472, 2131953471, getColorForRole(31, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 11, 2131953470, 2131953469, getColorForRole(11, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 12, 2131953478, 2131953477, getColorForRole(12, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 15, 2131954324, 2131954323, getColorForRole(15, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 18, 2131953961, 2131953960, getColorForRole(18, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 19, 2131953967, 2131953966, getColorForRole(19, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 20, 2131953973, 2131953972, getColorForRole(20, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 21, 2131952288, 2131952287, getColorForRole(21, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 25, 2131951720, 2131951719, getColorForRole(25, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 26, 2131952019, 2131952018, getColorForRole(26, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 27, 2131952829, 2131952828, getColorForRole(27, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 28, 2131953342, 2131953341, getColorForRole(28, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 36, 2131951936, 2131951935, getColorForRole(36, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 37, 2131951938, 2131951937, getColorForRole(37, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 35, 2131951934, 2131951933, getColorForRole(35, false)).load(getApplicationContext()));
        colors.add(new CustomColor(this, 38, 2131951941, 2131951940, getColorForRole(38, false)).load(getApplicationContext()));
        return colors;
    }

    /**
     * Primary color from the theme attribute; null if the lookup throws.
     */
    public final Integer getThemePrimaryColor() {
        try {
            return getColorFromAttr(android.R.attr.colorPrimary);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Navigation bar color attribute, or 0 (transparent) if the lookup throws.
     */
    public final Integer getThemeNavigationBarColor() {
        try {
            return getColorFromAttr(android.R.attr.navigationBarColor);
        } catch (Throwable ignored) {
        }
        return 0;
    }

    /**
     * Accent color attribute, or null if the lookup throws.
     */
    public final Integer getThemeAccentColor() {
        try {
            return getColorFromAttr(android.R.attr.colorAccent);
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Sets up the screen for the theme chosen by the intent. darkTheme is assigned before
     * super.onCreate and before buildColorList, whose defaults depend on it, so an isDarkTheme
     * call made during super.onCreate already sees the chosen theme.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DownloadUtils.initialize();
        AppUtils.getPrefs(getApplicationContext()).endExternalAction();
        BrowserApp.initApp(getApplication(), getApplicationContext());
        // The "dark" extra wins; without it, or without an intent, the preference decides.
        darkTheme = getIntent() != null ? getIntent().getBooleanExtra("dark", isDarkTheme()) : isDarkTheme();
        super.onCreate(savedInstanceState);
        // The "show" extra starts themeChanged as true, so leaving the screen restarts the theme
        // even if nothing was edited.
        themeChanged = getIntent() != null && getIntent().getBooleanExtra("show", false);
        setContentView(2131558434);
        Toolbar toolbar = findViewById(R.id.toolbar);
        ERecyclerView recyclerView = findViewById(2131362426);
        FloatingActionButton fab = findViewById(2131362678);
        emptyView = findViewById(2131363513);
        emptyView.setTextColor(AppUtils.getHighlightTextColor(getApplicationContext()));
        adapter = new ColorAdapter(buildColorList());
        // With the item animator off, the whole-range removals and insertions done by search and
        // replace redraw without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The title is the "name" extra when it is not blank, otherwise a default string.
        toolbar.setTitle(getThemeNameFromIntent(getIntent()));
        try {
            setSupportActionBar(toolbar);
        } catch (Exception ignored) {
        }
        toolbar.setNavigationIcon(2131231320);
        // The navigation icon only finishes the screen; unsaved edits are dropped because only the
        // floating button saves.
        toolbar.setNavigationOnClickListener(this::onCreateNavigationClicked);
        fab.setOnClickListener(this::onCreateFabClicked);
    }

    public final String getThemeNameFromIntent(Intent intent) {
        if (intent != null && !AppUtils.isBlank(intent.getStringExtra("name"))) {
            return intent.getStringExtra("name");
        } else {
            return getString(2131953996);
        }
    }

    public final void onCreateNavigationClicked(View view12) {
        try {
            finish();
        } catch (final Exception ignored) {
        }
    }

    /**
     * Saves the modified rows for the current theme, replacing any earlier saved string; if no row
     * is modified the empty string is saved. themeChanged then makes onDestroy restart the theme
     * after finish.
     */
    public final void onCreateFabClicked(View view) {
        AppUtils.getSettings(getApplicationContext()).putString(darkTheme ? "theme_custom_dark_colors" : "theme_custom_light_colors", adapter.exportCustomColors());
        themeChanged = true;
        finish();
    }

    /**
     * Handles the folder picker's result. The picker returns a path in the "result" extra: a
     * folder for export, the chosen file for import. A blank path shows an import or export error
     * depending on the request code, a cancelled picker does nothing, and every failure in this
     * method is swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Ends the external action begun just before startActivityForResult in
        // onOptionsItemSelected.
        AppUtils.getPrefs(getApplicationContext()).endExternalAction();
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            try {
                final String folder = data != null ? data.getStringExtra("result") : null;
                if (!AppUtils.isBlank(folder)) {
                    if (requestCode == exportRequestCode) {
                        // Export runs on a ProgressTask: the file is written in doInBackground and
                        // a toast naming it follows on the UI thread.
                        ProgressTask exportTask = new ProgressTask(this) {
                            public String fileName;

                            @Override
                            public Void doInBackground() throws IOException {
                                OutputStream out = null;
                                try {
                                    // The name joins the folder, a fixed prefix, Dark- or Light-,
                                    // the formatted current date and .txt; it is kept in a field
                                    // for the toast.
                                    fileName = folder + "/1DM_Theme_" + (darkTheme ? "Dark-" : "Light-")
                                            + AppUtils.DATE_FORMAT.format(new Date()) + ".txt";
                                    SmartFile file = new SmartFile(fileName);
                                    // The content is the saved string, not unsaved edits: for a
                                    // saved dark string "color_1:-16777216" the bytes of
                                    // "D~color_1:-16777216" are Base64-encoded as one line without
                                    // breaks.
                                    out = file.openOutputStream();
                                    // theme files hold Base64 text prefixed with D~ (dark) or L~ (light)
                                    out.write(Base64.encode(((darkTheme ? "D~" : "L~") + getCustomColors()).getBytes(),
                                            Base64.NO_WRAP));
                                    out.flush();
                                } finally {
                                    // Closed in finally so a failed write still releases the
                                    // stream; the IOException still propagates to the task.
                                    AppUtils.closeQuietly(out);
                                }
                                return null;
                            }

                            // The untyped callback casts its result and forwards to the typed
                            // overload below.
                            @Override
                            public void onPostExecute(Object result) {
                                onPostExecute((Void) result);
                            }

                            public void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                AppUtils.toast(getApplicationContext(),
                                        Html.fromHtml(getString(2131952583, "<b>" + fileName + "</b>")));
                            }
                        };
                        exportTask.execute();
                    } else if (requestCode == importRequestCode) {
                        try {
                            // Import reads and decodes the file in doInBackground and applies it
                            // on the UI thread in onPostExecute.
                            ProgressTask importTask = new ProgressTask(this) {
                                public String themeData;

                                // Applies imported data to the theme the file was made for, which
                                // may differ from the one on screen; substring(2) drops the D~ or
                                // L~ prefix. The list is rebuilt from settings for the activity's
                                // own theme, and themeChanged makes onDestroy restart the theme.
                                public final void applyTheme(final boolean isDark, MaterialDialog dialog, Sentiment which) {
                                    String data = themeData.substring(2);
                                    AppUtils.getSettings(getApplicationContext())
                                            .putString(isDark ? "theme_custom_dark_colors" : "theme_custom_light_colors", data);
                                    AppUtils.getPrefs(getApplicationContext()).clearThemeDetails(isDark);
                                    AppUtils.getPrefs(getApplicationContext()).applyCustomColors(isDark, data);
                                    AppUtils.toast(getApplicationContext(), getString(2131952831));
                                    adapter.replace(buildColorList());
                                    themeChanged = true;
                                }

                                @Override
                                public void onPostExecute(Object result) {
                                    onPostExecute((Void) result);
                                }

                                public void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    // themeData stays null when the file is missing, not under 1
                                    // MiB or empty, and that shows the invalid-file error.
                                    if (TextUtils.isEmpty(themeData)) {
                                        AppUtils.showError(getApplicationContext(), getString(2131952858));
                                    } else if (themeData.startsWith("D~") || themeData.startsWith("L~")) {
                                        final boolean isDark = themeData.startsWith("D~");
                                        // When the file was made for the other theme a dialog asks
                                        // where to put it: positive applies it to the file's theme
                                        // through applyTheme, negative applies it to the theme
                                        // being edited, and the neutral button has no handler.
                                        if (isDark != darkTheme) {
                                            Spanned title = Html.fromHtml(getString(2131954002,
                                                    getBoldThemeLabel(darkTheme), getBoldThemeLabel(isDark), getBoldThemeLabel(isDark)));
                                            new MaterialDialog.Builder(ColorSelection.this)
                                                    .cancelable(false)
                                                    .title(getString(2131954003) + "!")
                                                    .content(title)
                                                    .positiveText(getString(2131951697))
                                                    .negativeText(getString(2131951683))
                                                    .neutralText(getString(2131951665))
                                                    .onPositive((dialog, which) -> applyTheme(isDark, dialog, which))
                                                    .onNegative((dialog, which) -> {
                                                        String data = themeData.substring(2);
                                                        AppUtils.getSettings(getApplicationContext())
                                                                .putString(darkTheme ? "theme_custom_dark_colors" : "theme_custom_light_colors", data);
                                                        AppUtils.getPrefs(getApplicationContext()).clearThemeDetails(darkTheme);
                                                        AppUtils.getPrefs(getApplicationContext()).applyCustomColors(darkTheme, data);
                                                        AppUtils.toast(getApplicationContext(), getString(2131952831));
                                                        adapter.replace(buildColorList());
                                                        themeChanged = true;
                                                    }).show();
                                        } else {
                                            // The prefix matches the theme being edited, so the
                                            // data is applied straight away with the same steps as
                                            // applyTheme.
                                            String data = themeData.substring(2);
                                            AppUtils.getSettings(getApplicationContext())
                                                    .putString(darkTheme ? "theme_custom_dark_colors" : "theme_custom_light_colors", data);
                                            AppUtils.getPrefs(getApplicationContext()).clearThemeDetails(darkTheme);
                                            AppUtils.getPrefs(getApplicationContext()).applyCustomColors(darkTheme, data);
                                            AppUtils.toast(getApplicationContext(), getString(2131952831));
                                            adapter.replace(buildColorList());
                                            themeChanged = true;
                                        }
                                    } else {
                                        AppUtils.showError(getApplicationContext(), getString(2131952858));
                                    }
                                }

                                @Override
                                public Void doInBackground() {
                                    SmartFile file = new SmartFile(folder);
                                    // Only existing files under 1 MiB (1,048,576 bytes) are read;
                                    // a 2 MB file leaves themeData null and ends in the
                                    // invalid-file error.
                                    if (file.exists() && file.length(true) < 1024 * 1024L) {
                                        byte[] data = AppUtils.readBytes(file);
                                        if (data != null && data.length > 0) {
                                            // Decoded with the same NO_WRAP flag used when
                                            // writing; the bytes become a String in the platform
                                            // default charset.
                                            themeData = new String(Base64.decode(data, Base64.NO_WRAP));
                                        }
                                    }
                                    return null;
                                }
                            };
                            importTask.execute();
                        } catch (Throwable t) {
                            AppUtils.showError(getApplicationContext(), t.getMessage());
                        }
                    }
                } else {
                    // The picker returned no usable path.
                    AppUtils.showError(getApplicationContext(),
                            requestCode == importRequestCode ? getString(2131952858) :
                                    getString(2131952867));
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Picker callback; role is the dialog id set in pickColor. Any exception from the update is
     * swallowed.
     */
    @Override
    public void onColorSelected(int role, int color) {
        try {
            adapter.updateColor(role, color);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Inflates the toolbar menu and wires its search view to the adapter's filter. menu.clear()
     * runs first so a repeated call does not add duplicate items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (menu != null) {
            menu.clear();
        }
        getMenuInflater().inflate(2131689490, menu);
        Integer color = AppUtils.getPrefs(getApplicationContext()).getToolbarIconColor();
        final MenuItem searchItem = menu.findItem(2131362035);
        // When a toolbar icon color preference exists, the search icon, clear button, text and
        // hint are all tinted with it.
        if (color != null) {
            DownloadUtils.tintMenuItem(searchItem, color, true);
        }
        final ESearchView searchView = (ESearchView) searchItem.getActionView();
        searchEditText = searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);
        Integer cursorColor = AppUtils.getPrefs(getApplicationContext()).getCursorColor();
        if (cursorColor != null) {
            AppUtils.setCursorColor(searchEditText, cursorColor);
        }
        if (color != null) {
            try {
                ImageView clearSearch = searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);
                if (clearSearch != null) {
                    clearSearch.setColorFilter(color);
                }
                if (searchEditText != null) {
                    searchEditText.setTextColor(color);
                    // hint uses the same color at half opacity
                    searchEditText.setHintTextColor(color & 0x80FFFFFF);
                }
            } catch (Throwable ignored) {
            }
        }
        if (searchEditText != null) {
            searchEditText.setHint(2131952748);
            // Masking with 0x80FFFFFF keeps the RGB bits and only the top alpha bit: 0xFF2196F3
            // becomes 0x802196F3, while a text color with alpha below 0x80 becomes fully
            // transparent.
            if (color == null) {
                searchEditText.setHintTextColor(searchEditText.getCurrentTextColor() & 0x80FFFFFF);
            }
        } else {
            // Without the edit field the hint is set through the search view itself.
            searchView.setQueryHint(getString(R.string.search_hint));
        }
        // Submit and text change follow one rule: ignore events caused by a programmatic collapse,
        // and filter only when the text differs from searchQuery, so submitting the text already
        // typed does not filter again.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }
                if (!AppUtils.isEqual(query, searchQuery)) {
                    searchQuery = query;
                    adapter.search(searchQuery);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newValue) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }
                if (!AppUtils.isEqual(newValue, searchQuery)) {
                    searchQuery = newValue;
                    adapter.search(searchQuery);
                }
                return true;
            }
        });
        // Expanding and collapsing both clear a non-empty query and show all rows; with an empty
        // query nothing is filtered. Returning true lets the action view expand or collapse.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }
                if (!TextUtils.isEmpty(searchQuery)) {
                    searchQuery = "";
                    adapter.search(searchQuery);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                if (searchView.isProgrammaticCollapse()) {
                    return true;
                }
                if (!TextUtils.isEmpty(searchQuery)) {
                    searchQuery = "";
                    adapter.search(searchQuery);
                }
                return true;
            }
        });
        return true;
    }

    /**
     * Dispatches toolbar actions; every item, including unrecognised ids, is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reset branch: after confirmation the saved string is removed, theme details cleared,
        // rows reset to defaults and the theme restarted here. themeChanged is set false first so
        // onDestroy does not restart it a second time.
        if (id == 2131362023) {
            new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .title(getString(2131952061))
                    .content(getString(2131953514))
                    .negativeText(getString(2131951665))
                    .positiveText(getString(2131951697))
                    .onPositive((dialog, which) -> {
                        themeChanged = false;
                        AppUtils.getSettings(getApplicationContext())
                                .remove(darkTheme ? "theme_custom_dark_colors" : "theme_custom_light_colors");
                        AppUtils.getPrefs(getApplicationContext()).clearThemeDetails(darkTheme);
                        adapter.resetColors();
                        AppUtils.setThemeUpdated(getApplicationContext(), true);
                        DownloadUtils.restartTheme(getApplicationContext());
                    })
                    .show();
        } else if (id == 2131362058) {
            // Submit branch: it works from the saved colors, so nothing can be submitted until the
            // floating button has saved at least one modified role; a blank saved string shows an
            // error dialog instead.
            String data = getCustomColors();
            if (AppUtils.isBlank(data)) {
                new MaterialDialog.Builder(this)
                        .cancelable(false)
                        .title(getString(2131954034) + "!")
                        .content(getString(2131952475))
                        .positiveText(getString(2131951685))
                        .show();
                return true;
            }
            // Form for title, description, author and email. autoDismiss(false) keeps it open
            // while validation fails; ThemeSubmitTask closes it only after a successful
            // submission.
            final View layout = getLayoutInflater().inflate(2131559088, null, false);
            MyTextView infoView = layout.findViewById(2131363522);
            infoView.setTextColor(AppUtils.getHighlightTextColor(getApplicationContext()));
            final MaterialEditText titleView = layout.findViewById(io.presage.R.id.title);
            final MaterialEditText descView = layout.findViewById(R.id.description);
            final MaterialEditText authorView = layout.findViewById(2131362210);
            final MaterialEditText emailView = layout.findViewById(R.id.email);
            new MaterialDialog.Builder(this)
                    .autoDismiss(false)
                    .cancelable(false)
                    .title(getString(2131953921) + "!")
                    .customView(layout, false)
                    .negativeText(getString(2131951665))
                    .positiveText(getString(2131951693))
                    .onPositive((dialog, which) -> {
                        validateAndSubmit(titleView, descView, authorView, emailView, data, dialog, which);
                    })
                    .onNegative((dialog, which) -> {
                        dismissDialog(dialog, which);
                    }).show();
        } else if (id == 2131361937) {
            // Online search branch: a keyword form that ThemeSearchTask closes once results
            // arrive.
            View layout = getLayoutInflater().inflate(2131559072, null, false);
            final MaterialEditText titleView = layout.findViewById(2131363755);
            MyTextView info = layout.findViewById(2131363531);
            info.setTextColor(AppUtils.getHighlightTextColor(getApplicationContext()));
            new MaterialDialog.Builder(this)
                    .autoDismiss(false)
                    .cancelable(false)
                    .title(getString(2131953674) + "!")
                    .customView(layout, false)
                    .negativeText(getString(2131951665))
                    .positiveText(getString(R.string.search_hint))
                    .onPositive((dialog, which) -> {
                        searchOnline(titleView, dialog, which);
                    })
                    .onNegative((dialog, which) -> {
                        dismissDialog(dialog, which);
                    }).show();
        } else if (id == 2131361974) {
            // Import branch: beginExternalAction pairs with endExternalAction in onActivityResult;
            // the picker's type extra differs from export's.
            AppUtils.getPrefs(getApplicationContext()).beginExternalAction();
            startActivityForResult(new Intent(this, FolderPicker.class)
                    .putExtra("type", 114), importRequestCode);
        } else if (id == 2131361950) {
            // Export branch; the file is written in onActivityResult once a folder comes back.
            AppUtils.getPrefs(getApplicationContext()).beginExternalAction();
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 140), exportRequestCode);
        } else if (id == 2131362047) {
            // Share branch: writes the same encoded file as export, but to the default download
            // path and on the UI thread, then passes it to shareFile; any failure shows its
            // message.
            OutputStream out = null;
            try {
                String fileName = AppUtils.getDefaultDownloadPath() + "/1DM_Theme_" + (darkTheme ? "Dark-" : "Light-")
                        + AppUtils.DATE_FORMAT.format(new Date()) + ".txt";
                SmartFile file = new SmartFile(fileName);
                out = file.openOutputStream();
                out.write(Base64.encode(((darkTheme ? "D~" : "L~") + getCustomColors()).getBytes(), Base64.NO_WRAP));
                out.flush();
                // Closed before shareFile so the file is fully written when shared; finally closes
                // it again and ignores any error.
                out.close();
                AppUtils.shareFile(this, getString(2131953764, getThemeLabel(darkTheme, false)),
                        getString(2131953763, "\nhttps://play.google.com/store/apps/details?id=idm.internet.download.manager"), fileName);
            } catch (Throwable e) {
                AppUtils.showError(getApplicationContext(), e.getMessage());
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (Throwable ignored) {
                }
            }
        } else if (id == 2131361857) {
            // Info branch: shows theme type, title, author, link and description of the current
            // theme, each defaulting to "-". A description of 30 characters or more starts after a
            // blank line and a shorter one after a single break, so a 45-character description
            // gets "<br /><br />".
            String description = AppUtils.getPrefs(this).getThemeDescription(darkTheme);
            new MaterialDialog.Builder(this)
                    .title(2131952129)
                    .content(TextUtils.concat(Html.fromHtml(TextUtils.concat(getString(2131954220), "<b>: ",
                            getString(darkTheme ? 2131953998 : 2131954000), "</b><br />",
                            getString(me.zhanghai.android.materialprogressbar.R.string.hint_title), "<b>: ",
                            AppUtils.defaultIfEmpty(AppUtils.getPrefs(this).getThemeTitle(darkTheme), "-"), "</b><br />",
                            getString(2131951822), "<b>: ",
                            AppUtils.defaultIfEmpty(AppUtils.getPrefs(this).getThemeAuthor(darkTheme), "-"),
                            "</b><br />", getString(2131954001)).toString()), AppUtils.toBold(": "),
                            AppUtils.toBold(AppUtils.defaultIfNull(DownloadUtils.formatLink(this, AppUtils.getPrefs(this).getThemeUrl(darkTheme)), "-")),
                            Html.fromHtml(TextUtils.concat(!TextUtils.isEmpty(description) && description.length() >= 30 ?
                                    "<br /><br />" : "<br />", getString(2131952208), "<b>: ", AppUtils.defaultIfEmpty(description, "-")).toString())))
                    .positiveText(getString(2131952023)).show();
        }
        return true;
    }

    /**
     * Button handler shared by several dialogs; it only closes the dialog.
     */
    public static void dismissDialog(MaterialDialog dialog, Sentiment which) {
        dialog.dismiss();
    }

    /**
     * Checks all four fields before deciding, so every field error shows at once. Title,
     * description and author must be non-blank after trimming and within their maximum length;
     * email may be empty and only its length is checked. Only when all pass is ThemeSubmitTask
     * started, with trimmed values and the saved data.
     */
    public final void validateAndSubmit(MaterialEditText titleView, MaterialEditText descView, MaterialEditText authorView,
                                        MaterialEditText emailView, String data, MaterialDialog dialog, Sentiment which) {
        boolean valid = true;
        // Emptiness uses trimmed text while the length limit counts untrimmed text, so "   " fails
        // as empty and trailing spaces count toward the maximum.
        if (titleView.getText().toString().trim().length() == 0) {
            titleView.setError(getString(2131952477));
            valid = false;
        } else if (titleView.length() > titleView.getMaxCharacters()) {
            titleView.setError(getString(2131952448, titleView.getMaxCharacters()));
            valid = false;
        }
        if (descView.getText().toString().trim().length() == 0) {
            descView.setError(getString(2131952444));
            valid = false;
        } else if (descView.length() > descView.getMaxCharacters()) {
            descView.setError(getString(2131952448, descView.getMaxCharacters()));
            valid = false;
        }
        if (authorView.getText().toString().trim().length() == 0) {
            authorView.setError(getString(2131952440));
            valid = false;
        } else if (authorView.length() > authorView.getMaxCharacters()) {
            authorView.setError(getString(2131952448, authorView.getMaxCharacters()));
            valid = false;
        }
        if (emailView.length() > emailView.getMaxCharacters()) {
            emailView.setError(getString(2131952448, emailView.getMaxCharacters()));
            valid = false;
        }
        if (valid) {
            new ThemeSubmitTask(dialog, data, titleView.getText().toString().trim(), descView.getText().toString().trim(),
                    authorView.getText().toString().trim(), emailView.getText().toString().trim(), darkTheme).execute();
        }
    }

    /**
     * Searches only the kind of theme being edited: dark is darkTheme and light is its negation.
     * The keyword is trimmed and may be empty.
     */
    public final void searchOnline(final MaterialEditText titleView, MaterialDialog dialog, Sentiment which) {
        new ThemeSearchTask(dialog, titleView.getText().toString().trim(), darkTheme, !darkTheme).execute();
    }

    /**
     * searchEditText is cleared so the destroyed view is not held; a pending theme change is then
     * flagged and applied before the base class tears down.
     */
    @Override
    public void onDestroy() {
        searchEditText = null;
        if (themeChanged) {
            AppUtils.setThemeUpdated(getApplicationContext(), true);
            DownloadUtils.restartTheme(getApplicationContext());
        }
        super.onDestroy();
    }

    /**
     * Submits the saved colors together with a screenshot of the list. Its darkTheme field is the
     * constructor's value, while the storage key below reads the activity's field; the caller
     * passes the activity's value, so both agree.
     */
    public class ThemeSubmitTask extends BackgroundTask2 {
        public final String colorsData;
        public final String title;
        public final String description;
        public final String author;
        public final String email;
        public final boolean darkTheme;
        public final MaterialDialog parentDialog;
        /**
         * Rows on screen before the swap in onPreExecute; showResult puts them back.
         */
        public final List<CustomColor> savedColors = new ArrayList<>();
        public MaterialDialog waitDialog;
        public String errorMessage;
        public final MaterialDialog.Builder progressBuilder;
        public Bitmap screenshot;
        public String screenshotBase64;

        public ThemeSubmitTask(MaterialDialog dialog, String data, String title, String description, String author, String email,
                               boolean isDark) {
            this.title = title;
            parentDialog = dialog;
            this.colorsData = data;
            this.description = description;
            this.author = author;
            this.email = email;
            this.darkTheme = isDark;
            // The wait dialog is built here and shown in onPreExecute; autoDismiss and outside
            // touch are off, so only showResult closes it.
            progressBuilder = new MaterialDialog.Builder(ColorSelection.this)
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .title(getString(2131953923))
                    .content(getString(R.string.please_wait));
        }

        @Override
        public void onPreExecute() {
            waitDialog = progressBuilder.show();
            // Copies every row one by one from the adapter's full list, so rows hidden by a search
            // are kept as well.
            for (int i = 0; i < adapter.allColors.size(); i++) {
                savedColors.add(adapter.allColors.get(i));
            }
            // savedColors keeps every row, including those hidden by an active search. The list
            // is then rebuilt from the stored colors, so the screenshot
            // shows what is being submitted rather than unsaved edits. showResult puts savedColors
            // back.
            adapter.replace(buildColorList());
        }

        /**
         * Runs off the UI thread: waits, captures the screen, encodes it, posts the theme and
         * parses the reply. Failures end in errorMessage; the returned string is the new theme's
         * link, or null.
         */
        @Override
        public String doInBackground() {
            String output = null;
            try {
                // The two-second pause gives the rebuilt list time to be drawn before capture.
                SystemClock.sleep(2000);
                AtomicBoolean done = new AtomicBoolean(false);
                try {
                    View rootView = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
                    // The capture is posted to the view's thread, where drawing-cache access
                    // belongs, and done tells this thread when it has finished. If posting throws,
                    // done is set at once and no screenshot is sent.
                    rootView.post(() -> captureView(rootView, done));
                } catch (Throwable ignored) {
                    done.set(true);
                }
                // wait up to 50 x 200 ms for the screenshot taken on the UI thread
                for (int n = 0; n < 50; n++) {
                    // After 50 checks the loop stops waiting and the submission continues;
                    // screenshot may then still be null.
                    try {
                        if (done.get()) {
                            break;
                        }
                        SystemClock.sleep(200);
                    } catch (Throwable ignored) {
                    }
                }
                try {
                    if (screenshot != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Encoded as JPEG at full quality, and the bitmap is recycled right away
                        // to free its memory before the upload.
                        screenshot.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        screenshot.recycle();
                        screenshot = null;
                        screenshotBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                    }
                } catch (Throwable ignored) {
                }
                // This second cleanup covers a compress or encode failure that left the bitmap
                // unrecycled.
                try {
                    if (screenshot != null) {
                        screenshot.recycle();
                    }
                } catch (Throwable ignored) {
                }
                screenshot = null;

                HttpResponse response = null;
                try {
                    // The body is this ThemeInfo serialised by Gson: action "submit", the form
                    // fields, 1 for dark or 0 for light, the saved color string, the Base64
                    // screenshot (null if none) and the device id.
                    ThemeInfo themeInfo = new ThemeInfo("submit", title, description, author, email, darkTheme ? 1 : 0, colorsData,
                            screenshotBase64, AppUtils.getDeviceId(ColorSelection.this));
                    HttpRequest2.HttpRequestBuilder httpRequestBuilder = new HttpRequest2.HttpRequestBuilder().url(new URL("https://themes.example/theme"));
                    httpRequestBuilder.header("Accept-Encoding", "gzip, deflate");
                    httpRequestBuilder.header("CONNECT_TIMEOUT", "60000");
                    httpRequestBuilder.header("READ_TIMEOUT", "60000");
                    httpRequestBuilder.post(RequestBody.create(MediaType.parse("application/json"),
                            AppUtils.getGson().toJson(themeInfo)));
                    response = AppUtils.getClient(AppUtils.getPrefs(getApplicationContext()).getConnectionConfig())
                            .newCall(httpRequestBuilder.build())
                            .execute();
                    // Any status other than 200 throws, and its message becomes errorMessage.
                    if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        throw new RuntimeException("Failed : HTTP error code : " + response.getStatusCode());
                    }
                    BufferedReader br = new BufferedReader(new InputStreamReader(response.getStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    String responseText = sb.toString().trim();
                    // Success requires "submit_success" anywhere in the body, case-insensitive;
                    // any other body is shown to the user verbatim as the error.
                    if (!responseText.toLowerCase().contains("submit_success")) {
                        errorMessage = responseText;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(responseText);
                            // On success the body is parsed as JSON and its id read as a string.
                            // Only a positive id builds the link, stores the submitted colors for
                            // the current theme, records the theme info with " (You)" after the
                            // author and flags the theme as updated; a missing or non-positive id
                            // leaves output null without an error.
                            long id = AppUtils.toLong(jsonObject.getString("id"));
                            if (id > 0) {
                                output = "https://themes.example/theme/id/" + id;
                                AppUtils.getSettings(getApplicationContext()).putString(ColorSelection.this.darkTheme ?
                                        "theme_custom_dark_colors" : "theme_custom_light_colors", colorsData);
                                AppUtils.getPrefs(getApplicationContext()).saveThemeInfo(title, author + " (You)", description, output,
                                        ColorSelection.this.darkTheme, true);
                                AppUtils.setThemeUpdated(getApplicationContext(), true);
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                } finally {
                    AppUtils.closeQuietly(response);
                }
            } catch (Throwable t) {
                errorMessage = t.getMessage();
            }
            // The encoded screenshot is dropped once the request is done, so the task does not
            // keep it.
            if (screenshotBase64 != null) {
                screenshotBase64 = null;
            }
            return output;
        }

        /**
         * Runs on the UI thread. The drawing cache is enabled only around the capture, and done is
         * set in every case, even after a failure, so the waiting loop stops early.
         */
        public final void captureView(View rootView, AtomicBoolean done) {
            try {
                rootView.setDrawingCacheEnabled(true);
                screenshot = Bitmap.createBitmap(rootView.getDrawingCache());
                rootView.setDrawingCacheEnabled(false);
            } catch (Throwable ignored) {
            }
            done.set(true);
        }

        @Override
        public void onPostExecute(Object result) {
            showResult((String) result);
        }

        /**
         * Runs on the UI thread. Restores the rows saved in onPreExecute, reapplies the current
         * search and reports the result. replace copies the saved rows into the adapter, so
         * clearing savedColors afterwards leaves the list intact.
         */
        public void showResult(String result) {
            waitDialog.dismiss();
            adapter.replace(savedColors);
            adapter.search(searchQuery);
            savedColors.clear();
            // A blank errorMessage means success: the form closes and the message includes the
            // link when one came back. On error the form stays open for another try.
            if (AppUtils.isBlank(errorMessage)) {
                parentDialog.dismiss();
                CharSequence message = !TextUtils.isEmpty(result) ? TextUtils.concat(getString(2131953922),
                        "\n\n", getString(2131954001), " - ", result) : getString(2131953922);
                new MaterialDialog.Builder(ColorSelection.this)
                        .canceledOnTouchOutside(false)
                        .autoDismiss(false)
                        .title(getString(2131952850))
                        .content(message)
                        .neutralText(getString(2131952221), TextUtils.isEmpty(result))
                        .positiveText(getString(2131951685))
                        .onPositive((dialog, which) -> {
                            dialog.dismiss();
                        }).onNeutral((dialog, which) -> {
                            openResult(result, dialog, which);
                        }).show();
            } else {
                new MaterialDialog.Builder(ColorSelection.this)
                        .cancelable(false)
                        .title(getString(2131954034) + "!")
                        .content(errorMessage)
                        .positiveText(getString(2131951685))
                        .show();
            }
        }

        /**
         * Copies the new theme's link to the clipboard and toasts success or shows an error; the
         * dialog stays open.
         */
        public final void openResult(String result, MaterialDialog dialog, Sentiment which) {
            if (AppUtils.copyToClipboard(ColorSelection.this, result)) {
                AppUtils.toast(ColorSelection.this, getString(2131953077));
            } else {
                AppUtils.showError(ColorSelection.this, getString(2131954226));
            }
        }
    }

    /**
     * Queries the theme service for shared themes of the requested kind and lists them for
     * selection, sorting, screenshot viewing and download. The wait dialog's button cancels both
     * the task and the call in flight.
     */
    public class ThemeSearchTask extends BackgroundTask2 {
        /**
         * Holds the call being executed so cancelSearch, running on the UI thread, can cancel it;
         * AtomicReference makes the hand-over between threads visible.
         */
        public final AtomicReference<Cancelable> currentCall = new AtomicReference<>();
        public final String keyword;
        public final boolean darkTheme;
        public final boolean lightTheme;
        public final MaterialDialog parentDialog;
        public MaterialDialog waitDialog;
        public List<DownloadedTheme> themes;
        public String errorMessage;
        public final MaterialDialog.Builder progressBuilder;

        public ThemeSearchTask(MaterialDialog dialog, String query, boolean dark, boolean light) {
            parentDialog = dialog;
            keyword = query;
            darkTheme = dark;
            lightTheme = light;
            progressBuilder = new MaterialDialog.Builder(ColorSelection.this)
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .title(getString(2131953677))
                    .content(getString(R.string.please_wait))
                    .positiveText(2131951665)
                    .onPositive((progressDialog, which) -> cancelSearch(progressDialog, which));
        }

        /**
         * Marks the task cancelled first so the reading loop and onPostExecute stop, then cancels
         * the network call if one is running and closes the wait dialog.
         */
        private void cancelSearch(MaterialDialog progressDialog, Sentiment which) {
            cancel();
            try {
                if (currentCall.get() != null) {
                    currentCall.get().cancel();
                }
                currentCall.set(null);
            } catch (Throwable ignored) {
            }
            try {
                waitDialog.dismiss();
            } catch (Throwable ignored) {
            }
        }

        @Override
        public void onPreExecute() {
            waitDialog = progressBuilder.show();
        }

        @Override
        public Void doInBackground() {
            try {
                // Request fields: transaction "search", the keyword, dark and light flags as "1"
                // or "0", and the device id. The capacity of 4 is only an initial size; the fifth
                // entry makes the map grow.
                Map<String, String> requestObject = new HashMap<>(4);
                requestObject.put("transaction", "search");
                requestObject.put("keyword", keyword);
                requestObject.put("dark", darkTheme ? "1" : "0");
                requestObject.put("light", lightTheme ? "1" : "0");
                requestObject.put("did", AppUtils.getDeviceId(ColorSelection.this));
                HttpResponse response = null;
                try {
                    HttpRequest2.HttpRequestBuilder httpRequestBuilder = new HttpRequest2.HttpRequestBuilder().url(new URL("https://themes.example/theme"));
                    httpRequestBuilder.header("Accept-Encoding", "gzip, deflate");
                    httpRequestBuilder.header("CONNECT_TIMEOUT", "60000");
                    httpRequestBuilder.header("READ_TIMEOUT", "60000");
                    httpRequestBuilder.post(RequestBody.create(MediaType.parse("application/json"),
                            AppUtils.getGson().toJson(requestObject)));
                    // The map is cleared once serialised, since its contents are already in the
                    // body.
                    requestObject.clear();
                    Cancelable call = AppUtils.getClient(AppUtils.getPrefs(getApplicationContext()).getConnectionConfig()).newCall(httpRequestBuilder.build());
                    // Stored before execute so a cancel arriving while the reply is awaited can
                    // reach it.
                    currentCall.set(call);
                    response = call.execute();
                    if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        throw new RuntimeException("Failed : HTTP error code : " + response.getStatusCode());
                    }
                    BufferedReader br = new BufferedReader(new InputStreamReader(response.getStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Cancellation is checked between lines; a cancelled task returns without
                        // setting themes or errorMessage.
                        if (isCancelled()) {
                            return null;
                        }
                        sb.append(line).append("\n");
                    }
                    // Gson parses the body as a JSON array of DownloadedTheme; a parse error
                    // becomes errorMessage.
                    themes = AppUtils.getGson().fromJson(sb.toString().trim(), new TypeToken<List<DownloadedTheme>>() {
                    }.getType());
                    if (themes != null) {
                        for (DownloadedTheme theme : themes) {
                            // getScreenshot is called for each theme here, on the worker thread,
                            // and its result discarded; getView calls it again on the UI thread.
                            theme.getScreenshot();
                        }
                        try {
                            // Sorted with mode 0, most downloads first, matching the list
                            // adapter's initial sortMode of 0; if sorting throws, the server's
                            // order is kept.
                            Collections.sort(themes, new ThemeComparator(0));
                        } catch (Throwable ignored) {
                        }
                    }
                    sb.setLength(0);
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                } finally {
                    AppUtils.closeQuietly(response);
                }
            } catch (Throwable t) {
                errorMessage = t.getMessage();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        /**
         * Runs on the UI thread. A cancelled search shows nothing, and an empty or missing result
         * replaces any earlier errorMessage with a no-themes message. Otherwise the keyword form
         * closes and a dialog lists the themes: positive downloads the selection, neutral fetches
         * its screenshot, negative closes, and the action icon opens the sort options.
         */
        public void onPostExecute(Void aVoid) {
            waitDialog.dismiss();
            if (isCancelled()) {
                return;
            }
            if (AppUtils.getPrefs(getApplicationContext()).getDialogTitleColor() == null) {
                // the looked-up color is not used
                getResources().getColor(ColorSelection.this.darkTheme ? 2131099720 : 2131099784);
            }
            if (themes == null || themes.size() == 0) {
                errorMessage = getString(2131953232);
            }
            if (AppUtils.isBlank(errorMessage)) {
                parentDialog.dismiss();
                ThemeListAdapter listAdapter = new ThemeListAdapter(themes);
                View view = getLayoutInflater().inflate(2131558754, null, false);
                ListView listView = view.findViewById(2131364041);
                listView.setAdapter(listAdapter);
                // Tapping a row only selects it; the dialog buttons act on the selection.
                listView.setOnItemClickListener((parent, itemView, position, rowId) -> selectItem(listAdapter, parent, itemView, position, rowId));
                new MaterialDialog.Builder(ColorSelection.this)
                        .canceledOnTouchOutside(false)
                        .autoDismiss(false)
                        .title(getString(2131954004) + "!")
                        .actionIcon(isDarkTheme() ? 2131231558 : 2131231559,
                                (dialog, iconView) -> showSortOptions(listAdapter, dialog, iconView))
                        .customView(view, false)
                        .positiveText(getString(2131951804))
                        .negativeText(getString(2131951665))
                        .neutralText(getString(2131953446))
                        .onPositive((dialog, which) -> downloadTheme(listAdapter, dialog, which))
                        .onNegative((dialog, which) -> {
                            dismissDialog(dialog, which);
                        })
                        .onNeutral((dialog, which) -> openScreenshot(listAdapter, dialog, which)).show();
            } else {
                new MaterialDialog.Builder(ColorSelection.this)
                        .cancelable(false)
                        .title(getString(2131954034) + "!")
                        .content(errorMessage)
                        .positiveText(getString(2131951685))
                        .show();
            }
        }

        /**
         * Needs a selected row, otherwise an error dialog appears; the screenshot is fetched by
         * theme id with ThemeImageTask.
         */
        public final void openScreenshot(ThemeListAdapter listAdapter, MaterialDialog dialog, Sentiment which) {
            if (!listAdapter.hasSelection()) {
                new MaterialDialog.Builder(ColorSelection.this)
                        .cancelable(false)
                        .title(getString(2131954034) + "!")
                        .content(getString(2131952468))
                        .positiveText(getString(2131951685))
                        .show();
            } else {
                new ThemeImageTask(listAdapter.getSelectedId()).execute();
            }
        }

        /**
         * Starts ThemeDownloadTask with the selected theme's id, details and color data already
         * held from the search; with no selection an error dialog appears. The list dialog is
         * passed along so the task can close it.
         */
        public final void downloadTheme(ThemeListAdapter listAdapter, MaterialDialog dialog, Sentiment which) {
            DownloadedTheme theme = listAdapter.getSelectedTheme();
            if (theme == null) {
                new MaterialDialog.Builder(ColorSelection.this)
                        .cancelable(false)
                        .title(getString(2131954034) + "!")
                        .content(getString(2131952468))
                        .positiveText(getString(2131951685))
                        .show();
            } else {
                new ThemeDownloadTask(dialog, theme.getId(), theme.getTitle(), theme.getAuthor(),
                        theme.getDescription(), theme.getData()).execute();
            }
        }

        /**
         * Records the tapped index; notifyDataSetChanged redraws every row so only that row's
         * radio button stays checked.
         */
        public void selectItem(ThemeListAdapter listAdapter, AdapterView<?> parent, View view, int position, long id) {
            listAdapter.setSelectedPosition(position);
            listAdapter.notifyDataSetChanged();
        }

        /**
         * Offers ten sort orders whose positions 0 to 9 match ThemeComparator's modes, with the
         * current one preselected; the choice is read from the dialog only when positive is
         * pressed.
         */
        public final void showSortOptions(ThemeListAdapter listAdapter, MaterialDialog dialog, View v) {
            new MaterialDialog.Builder(ColorSelection.this)
                    .cancelable(false)
                    .title(getString(2131953864))
                    .items(getString(2131952316), getString(2131952309),
                            getString(2131952156), getString(2131952154),
                            getString(2131954025), getString(2131954030),
                            getString(2131952209), getString(2131952210),
                            getString(2131951819), getString(2131951820))
                    .itemsCallbackSingleChoice(listAdapter.getSortMode(), (sortDialog, itemView, which, text) -> false)
                    .positiveText(getString(2131951685))
                    .negativeText(getString(2131951665))
                    .onPositive((sortDialog, which) -> applySelectedSort(listAdapter, sortDialog, which)).show();
        }

        /**
         * getSelectedIndex is the position chosen in the single-choice list, used directly as the
         * comparator mode.
         */
        public void applySelectedSort(ThemeListAdapter listAdapter, MaterialDialog sortDialog, Sentiment which) {
            listAdapter.setSortMode(sortDialog.getSelectedIndex());
        }

        /**
         * Stored in each row view's tag so getView finds the row's views only once.
         */
        public class ThemeViewHolder {
            public RadioButton radio;
            public ImageView screenshot;
            public MyTextView descriptionView;
            public MyTextView infoView;
            public MyTextView titleView;
            public MyTextView themeTypeView;
            public ImageView actionButton;
        }

        /**
         * Backed by the themes list from the search; selectedPosition -1 means nothing is selected
         * and sortMode records the order currently applied.
         */
        public class ThemeListAdapter extends ArrayAdapter<DownloadedTheme> {
            public int selectedPosition = -1;
            public int sortMode = 0;

            public ThemeListAdapter(List<DownloadedTheme> themes) {
                super(ColorSelection.this, 0, themes);
            }

            public boolean hasSelection() {
                return (selectedPosition >= 0);
            }

            public int getSortMode() {
                return sortMode;
            }

            public void setSelectedPosition(int selectedPosition) {
                this.selectedPosition = selectedPosition;
            }

            /**
             * Re-sorts only when the mode changes; ArrayAdapter.sort also notifies the list view.
             */
            public void setSortMode(int sortMode) {
                if (sortMode != this.sortMode) {
                    this.sort(new ThemeComparator(sortMode));
                }
                this.sortMode = sortMode;
            }

            /**
             * Inflates a row and finds its views only when no view is recycled, then reuses the
             * holder from the tag. The two text colors are set once at inflate, since they do not
             * depend on the theme shown.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final DownloadedTheme theme = getItem(position);
                ThemeViewHolder holder;
                View view = convertView;
                if (view == null) {
                    view = getLayoutInflater().inflate(2131558755, null, false);
                    holder = new ThemeViewHolder();
                    holder.radio = view.findViewById(2131363812);
                    holder.screenshot = view.findViewById(2131364047);
                    holder.descriptionView = view.findViewById(2131362513);
                    holder.titleView = view.findViewById(io.presage.R.id.title);
                    holder.themeTypeView = view.findViewById(2131364113);
                    holder.infoView = view.findViewById(2131362210);
                    holder.actionButton = view.findViewById(2131362454);
                    holder.themeTypeView.setTextColor(AppUtils.getHighlightTextColor(getApplicationContext()));
                    holder.infoView.setTextColor(AppUtils.getTextColor(getApplicationContext()));
                    view.setTag(holder);
                } else {
                    holder = (ThemeViewHolder) view.getTag();
                }
                // Themes without a screenshot get the shared placeholder from
                // getDefaultIconBitmap.
                if (theme.getScreenshot() != null) {
                    holder.screenshot.setImageBitmap(theme.getScreenshot());
                } else {
                    holder.screenshot.setImageBitmap(getDefaultIconBitmap());
                }
                holder.titleView.setText(theme.getTitle());
                holder.descriptionView.setText(theme.getDescription());
                // Author and download count are wrapped in <b> tags and rendered as HTML through a
                // format string.
                holder.infoView.setText(Html.fromHtml(getString(2131951821, "<b>" +
                                theme.getAuthor() + "</b>", "<b>" + theme.getDownloadCount() + "</b>"
                )));
                holder.themeTypeView.setText(theme.isDark() ? getString(2131953997) :
                        getString(2131953999));
                // The radio state comes from selectedPosition on every bind, so a recycled view
                // never keeps a stale check.
                holder.radio.setChecked(selectedPosition == position);
                // The listener is replaced on each bind so a recycled row acts on the theme it now
                // shows.
                holder.actionButton.setOnClickListener(v -> {
                    onThemeAction(theme, v);
                });
                return view;
            }

            /**
             * Copies the theme's link to the clipboard and reports whether that worked.
             */
            public final void onThemeAction(DownloadedTheme theme, View v) {
                if (AppUtils.copyToClipboard(ColorSelection.this, theme.getUrl())) {
                    AppUtils.toast(ColorSelection.this, getString(2131953077));
                } else {
                    AppUtils.showError(ColorSelection.this, getString(2131954226));
                }
            }

            /**
             * With no selection getItem(-1) throws and -1 is returned; openScreenshot checks
             * hasSelection first.
             */
            public int getSelectedId() {
                try {
                    return getItem(selectedPosition).getId();
                } catch (Throwable ignored) {
                }
                return -1;
            }

            /**
             * Same rule: null when nothing is selected, which downloadTheme checks.
             */
            public DownloadedTheme getSelectedTheme() {
                try {
                    return getItem(selectedPosition);
                } catch (Throwable ignored) {
                }
                return null;
            }
        }
    }

    /**
     * Orders themes for ten sort modes: 0 and 1 by download count, descending then ascending; 2
     * and 3 by date, newest then oldest first; 4 and 5 by title; 6 and 7 by description; 8 and 9
     * by author, each ascending then descending. Ties fall back to title ascending, or for the
     * title modes to download count descending. Any other mode sorts by title, and an exception
     * makes the pair compare equal.
     */
    public static class ThemeComparator implements Comparator<DownloadedTheme> {
        public int sortMode = 0;
        /**
         * Titles, descriptions and authors are compared through CompareHelper.
         */
        public final CompareHelper helper = new CompareHelper();

        public ThemeComparator(int mode) {
            sortMode = mode;
        }

        @Override
        public int compare(DownloadedTheme lhs, DownloadedTheme rhs) {
            try {
                int result;
                switch (sortMode) {
                    case 0:
                        // Example in mode 0: counts 120 and 45 give Double.compare(45, 120) = -1,
                        // so the 120-download theme comes first; equal counts compare titles
                        // instead.
                        if (lhs.getDownloadCount() == rhs.getDownloadCount()) {
                            return helper.compare(lhs.getTitle(), rhs.getTitle());
                        } else {
                            return Double.compare(rhs.getDownloadCount(), lhs.getDownloadCount());
                        }
                    case 1:
                        if (lhs.getDownloadCount() == rhs.getDownloadCount()) {
                            return helper.compare(lhs.getTitle(), rhs.getTitle());
                        } else {
                            return Double.compare(lhs.getDownloadCount(), rhs.getDownloadCount());
                        }
                    case 2:
                        if (lhs.getDate() == rhs.getDate()) {
                            return helper.compare(lhs.getTitle(), rhs.getTitle());
                        } else {
                            // The arguments are swapped for descending order, so the larger date
                            // value sorts first.
                            return Double.compare(rhs.getDate(), lhs.getDate());
                        }
                    case 3:
                        if (lhs.getDate() == rhs.getDate()) {
                            return helper.compare(lhs.getTitle(), rhs.getTitle());
                        } else {
                            return Double.compare(lhs.getDate(), rhs.getDate());
                        }
                    case 4:
                        result = helper.compare(lhs.getTitle(), rhs.getTitle());
                        if (result == 0) {
                            return Double.compare(rhs.getDownloadCount(), lhs.getDownloadCount());
                        } else {
                            return result;
                        }
                    case 5:
                        result = helper.compare(rhs.getTitle(), lhs.getTitle());
                        if (result == 0) {
                            return Double.compare(rhs.getDownloadCount(), lhs.getDownloadCount());
                        } else {
                            return result;
                        }
                    case 6:
                        result = helper.compare(lhs.getDescription(), rhs.getDescription());
                        if (result == 0) {
                            return helper.compare(lhs.getTitle(), rhs.getTitle());
                        } else {
                            return result;
                        }
                    case 7:
                        result = helper.compare(rhs.getDescription(), lhs.getDescription());
                        if (result == 0) {
                            return helper.compare(lhs.getTitle(), rhs.getTitle());
                        } else {
                            return result;
                        }
                    case 8:
                        result = helper.compare(lhs.getAuthor(), rhs.getAuthor());
                        if (result == 0) {
                            return helper.compare(lhs.getTitle(), rhs.getTitle());
                        } else {
                            return result;
                        }
                    case 9:
                        result = helper.compare(rhs.getAuthor(), lhs.getAuthor());
                        if (result == 0) {
                            return helper.compare(lhs.getTitle(), rhs.getTitle());
                        } else {
                            return result;
                        }
                    default:
                        return helper.compare(lhs.getTitle(), rhs.getTitle());
                }
            } catch (Throwable ignored) {
            }
            return 0;
        }
    }

    /**
     * Downloads one theme's screenshot by id and shows it in a dialog; the bitmap is recycled when
     * that dialog is dismissed.
     */
    public class ThemeImageTask extends BackgroundTask2 {
        public final int themeId;
        public final MaterialDialog.Builder progressBuilder;
        public MaterialDialog waitDialog;
        public String errorMessage;
        public Bitmap image;

        public ThemeImageTask(int id) {
            themeId = id;
            progressBuilder = new MaterialDialog.Builder(ColorSelection.this)
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .title(getString(me.zhanghai.android.materialprogressbar.R.string.downloading))
                    .content(getString(R.string.please_wait));
        }

        @Override
        public void onPreExecute() {
            waitDialog = progressBuilder.show();
        }

        @Override
        public Void doInBackground() {
            try {
                // Request fields: transaction "download_image", the theme id as a string and the
                // device id.
                Map<String, String> requestObject = new HashMap<>(4);
                requestObject.put("transaction", "download_image");
                requestObject.put("id", String.valueOf(themeId));
                requestObject.put("did", AppUtils.getDeviceId(ColorSelection.this));
                HttpResponse response = null;
                try {
                    HttpRequest2.HttpRequestBuilder httpRequestBuilder = new HttpRequest2.HttpRequestBuilder().url(new URL("https://themes.example/theme"));
                    httpRequestBuilder.header("Accept-Encoding", "gzip, deflate");
                    httpRequestBuilder.header("CONNECT_TIMEOUT", "60000");
                    httpRequestBuilder.header("READ_TIMEOUT", "60000");
                    httpRequestBuilder.post(RequestBody.create(MediaType.parse("application/json"),
                            AppUtils.getGson().toJson(requestObject)));
                    requestObject.clear();
                    response = AppUtils.getClient(AppUtils.getPrefs(getApplicationContext()).getConnectionConfig()).newCall(httpRequestBuilder.build()).execute();
                    if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                        throw new RuntimeException("Failed : HTTP error code : " + response.getStatusCode());
                    }
                    BufferedReader br = new BufferedReader(new InputStreamReader(response.getStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    try {
                        // The reply body is read as Base64 image data; if decoding throws or
                        // yields no bitmap, image stays null and onPostExecute shows an error.
                        byte[] imgBytes = Base64.decode(sb.toString().trim().getBytes(), Base64.NO_WRAP);
                        image = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                    } catch (Throwable ignored) {
                    }
                    sb.setLength(0);
                } catch (Exception e) {
                    errorMessage = e.getMessage();
                } finally {
                    AppUtils.closeQuietly(response);
                }
            } catch (Throwable t) {
                errorMessage = t.getMessage();
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        /**
         * A null image replaces any earlier error with a no-image message.
         */
        public void onPostExecute(Void aVoid) {
            waitDialog.dismiss();
            if (image == null) {
                errorMessage = getString(2131953448);
            }
            if (AppUtils.isBlank(errorMessage)) {
                View view = getLayoutInflater().inflate(2131558800, null, false);
                ImageView screenshot = view.findViewById(2131363643);
                screenshot.setImageBitmap(image);
                new MaterialDialog.Builder(ColorSelection.this)
                        .cancelable(false)
                        .customView(view, false)
                        .positiveText(getString(2131952023))
                        .dismissListener(new DismissListener() {
                            @Override
                            public void onDialogDismiss(DialogInterface dialog) {
                                try {
                                    if (image != null) {
                                        image.recycle();
                                        image = null;
                                    }
                                } catch (final Throwable ignored) {
                                }
                            }
                        })
                        .show();
            } else {
                new MaterialDialog.Builder(ColorSelection.this)
                        .cancelable(false)
                        .title(getString(2131954034) + "!")
                        .content(errorMessage)
                        .positiveText(getString(2131951685))
                        .show();
            }
        }
    }

    /**
     * Applies a theme picked from the search results: it notifies the service of the download,
     * then stores the theme's color data and details for the theme being edited and restarts the
     * theme.
     */
    public class ThemeDownloadTask extends BackgroundTask2 {
        public final int themeId;
        public final String title;
        public final String author;
        public final String description;
        /**
         * Color data taken from the search result; this is what gets stored, not anything from the
         * reply.
         */
        public final String data;
        public final MaterialDialog.Builder progressBuilder;
        public final MaterialDialog parentDialog;
        public MaterialDialog waitDialog;

        public ThemeDownloadTask(MaterialDialog dialog, int themeId, String title, String author, String description, String data) {
            this.themeId = themeId;
            parentDialog = dialog;
            this.title = title;
            this.author = author;
            this.description = description;
            this.data = data;
            progressBuilder = new MaterialDialog.Builder(ColorSelection.this)
                    .autoDismiss(false)
                    .canceledOnTouchOutside(false)
                    .progress(true, 0)
                    .title(getString(2131951808))
                    .content(getString(R.string.please_wait));
        }

        @Override
        public void onPreExecute() {
            waitDialog = progressBuilder.show();
        }

        /**
         * The reply is never read and any failure of the request is ignored, so the theme is
         * applied whether or not the service answers.
         */
        @Override
        public Void doInBackground() {
            try {
                Map<String, String> requestObject = new HashMap<>();
                requestObject.put("transaction", "download_update");
                requestObject.put("id", String.valueOf(themeId));
                requestObject.put("did", AppUtils.getDeviceId(ColorSelection.this));
                HttpResponse response = null;
                try {
                    HttpRequest2.HttpRequestBuilder httpRequestBuilder = new HttpRequest2.HttpRequestBuilder().url(new URL("https://themes.example/theme"));
                    httpRequestBuilder.header("Accept-Encoding", "gzip, deflate");
                    httpRequestBuilder.header("CONNECT_TIMEOUT", "60000");
                    httpRequestBuilder.header("READ_TIMEOUT", "60000");
                    httpRequestBuilder.post(RequestBody.create(MediaType.parse("application/json"),
                            AppUtils.getGson().toJson(requestObject)));
                    requestObject.clear();
                    response = AppUtils.getClient(AppUtils.getPrefs(getApplicationContext()).getConnectionConfig()).newCall(httpRequestBuilder.build()).execute();
                } catch (Exception ignored) {
                } finally {
                    AppUtils.closeQuietly(response);
                }
            } catch (Throwable ignored) {
            }
            try {
                // darkTheme here is the activity's field, since this class declares none, so the
                // data goes to the theme being edited; the stored link is built from the theme id.
                AppUtils.getSettings(getApplicationContext()).putString(darkTheme ? "theme_custom_dark_colors" : "theme_custom_light_colors", data);
                AppUtils.getPrefs(getApplicationContext()).saveThemeInfo(title, author, description, "https://themes.example/theme/id/" + themeId, darkTheme, true);
            } catch (Throwable ignored1) {
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            onPostExecute((Void) result);
        }

        /**
         * Closes the list and wait dialogs and restarts the theme at once, without going through
         * themeChanged.
         */
        public void onPostExecute(Void aVoid) {
            parentDialog.dismiss();
            waitDialog.dismiss();
            AppUtils.setThemeUpdated(getApplicationContext(), true);
            DownloadUtils.restartTheme(getApplicationContext());
        }
    }
}
