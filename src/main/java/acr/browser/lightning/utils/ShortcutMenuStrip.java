/*
 * Holds a shortcut menu strip: its layout and color settings, saved as JSON under short keys, and
 * the list of action items it shows. A static table maps each supported action id to a light icon,
 * a dark icon and a title resource. The two selection builders read that table to offer every
 * action, plus one entry per JavaScript bookmark, sorted by name. loadMenuItems uses the same
 * table to rebuild the items returned by DownloadManager2 and drops any id the table lacks. The
 * item list is guarded by the instance lock, while the loading and per-activity refresh flags are
 * atomics read without it. Settings come from newInstance(jsonString); items are not in the JSON,
 * so they must be loaded or replaced afterwards.
 */
package acr.browser.lightning.utils;

import acr.browser.lightning.activity.BrowserActivity;
import acr.browser.lightning.activity.IncognitoActivity;
import acr.browser.lightning.database.BookMarkItem;
import acr.browser.lightning.database.BookmarkManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.ironsource.adapters.aps.R;

import kotlin.Triple;
import core.AppUtils;
import app.core.DownloadManager2;
import app.core.JsonHelper;
import app.core.MenuItem2;
import app.core.TooltipIconKey;

import idm.internet.download.manager.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShortcutMenuStrip {
    /**
     * Values for position; isHorizontal treats TOP and BOTTOM as horizontal and every other value,
     * LEFT and RIGHT included, as vertical.
     */
    public static final int LEFT = 0;
    public static final int TOP = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    /**
     * These continue the numbering after BOTTOM, so they never collide with the four side values.
     */
    public static final int CENTER = 4;
    public static final int FILL = 5;
    public static final int FIT = 6;

    /**
     * Action id to (light icon, dark icon, title) resource triple, read in that order by
     * iconResLight, iconResDark and titleRes. A LinkedHashMap keeps insertion order, so unsorted
     * iteration follows the order of the puts below. An id with no entry here cannot be offered
     * for selection and is dropped by loadMenuItems.
     */
    private static final Map<Integer, Triple<Integer, Integer, Integer>> mIconMap = new LinkedHashMap<>();

    static {
        mIconMap.size();
        mIconMap.put(Action.MENU_STRIP_SETTING, new Triple<>(2131231569, 2131231568, 2131953766));
        // DARK_MODE is added only when the feature check passes; if the check throws, the
        // Throwable is swallowed and the entry is left out, so the rest of the table still loads.
        try {
            if(DownloadUtils.isFeatureEnabled("FORCE_DARK")){
                mIconMap.put(Action.DARK_MODE, new Triple<>(2131231367, 2131231366, 2131954052));
            }
        }catch (Throwable ignore){}

        mIconMap.put(Action.NEW_TAB, new Triple<>(2131231493, 2131231492, 2131951682));
        mIconMap.put(Action.SWITCH_TAB, new Triple<>(2131231442, 2131231441, 2131953942));
        mIconMap.put(Action.RETURN_IDM, new Triple<>(2131231714, 2131231715, 2131953614));
        mIconMap.put(Action.CLOSE_CURRENT_TAB, new Triple<>(2131231348, 2131231347, 2131952032));
        mIconMap.put(Action.CLOSE_ALL_TABS, new Triple<>(2131231346, 2131231345, 2131952024));
        mIconMap.put(Action.CLOSE_OTHER_TABS, new Triple<>(2131231350, 2131231349, 2131952030));
        mIconMap.put(Action.EXIT_BROWSER, new Triple<>(2131231398, 2131231397, 2131952503));
        mIconMap.put(Action.REMEMBER_TABS_EXIT_BROWSER, new Triple<>(2131231521, 2131231520, 2131953565));
        mIconMap.put(Action.EXIT_APP, new Triple<>(2131231400, 2131231399, 2131952497));
        mIconMap.put(Action.REMEMBER_TABS_EXIT_APP, new Triple<>(2131231523, 2131231522, 2131953564));
        mIconMap.put(Action.SCAN_QR_CODE, new Triple<>(2131231530, 2131231529, 2131953649));
        mIconMap.put(Action.LOGIN_USING_EXTERNAL_BROWSER, new Triple<>(2131231456, 2131231455, 2131952929));
        mIconMap.put(Action.CLONE_TAB, new Triple<>(2131231342, 2131231341, 2131952022));
        mIconMap.put(Action.GRABBER, new Triple<>(2131231420, 2131231419, 2131952712));
        mIconMap.put(Action.HISTORY, new Triple<>(2131231659, 2131231658, 2131951677));
        mIconMap.put(Action.OPEN_URLS_FROM_CLIPBOARD, new Triple<>(2131231340, 2131231339, 2131953325));
        mIconMap.put(Action.CLEAR_BROWSING_DATA, new Triple<>(2131231338, 2131231337, 2131951997));
        mIconMap.put(Action.VIEW_PAGE_SOURCE, new Triple<>(2131231480, 2131231477, 2131954315));
        mIconMap.put(Action.VIEW_PAGE_SOURCE_WITH, new Triple<>(2131231479, 2131231478, 2131954316));
        mIconMap.put(Action.PRINT_PAGE, new Triple<>(2131231501, 2131231500, 2131953453));
        mIconMap.put(Action.SAVE_PAGE, new Triple<>(2131231528, 2131231527, 2131953638));
        mIconMap.put(Action.SAVED_PAGES, new Triple<>(2131231310, 2131231309, 2131953647));
        mIconMap.put(Action.FIND_IN_PAGE, new Triple<>(2131231413, 2131231412, 2131951673));
        mIconMap.put(Action.COPY_LINK, new Triple<>(2131231365, 2131231364, 2131952221));
        mIconMap.put(Action.ADD_HOME_SCREEN, new Triple<>(2131231300, 2131231299, 2131951716));
        mIconMap.put(Action.BOOKMARKS, new Triple<>(2131231407, 2131231406, 2131951663));
        // Shares its icons with SHARE_LINK and differs only in title, which the name sort and the
        // title lookup rely on.
        mIconMap.put(Action.SHARE_LINK, new Triple<>(2131231550, 2131231549, 2131953758));
        mIconMap.put(Action.SHARE_LINK_TO_BROWSER, new Triple<>(2131231550, 2131231549, 2131953759));
        mIconMap.put(Action.READER_MODE, new Triple<>(2131231509, 2131231508, 2131953531));
        mIconMap.put(Action.HOSTS_MANAGEMENT, new Triple<>(2131231431, 2131231430, 2131952763));
        mIconMap.put(Action.SITE_SETTINGS, new Triple<>(2131231554, 2131231553, 2131953813));
        mIconMap.put(Action.SITE_SETTINGS_WEBSITE, new Triple<>(2131231305, 2131231304, 2131953812));
        mIconMap.put(Action.SETTINGS, new Triple<>(2131231548, 2131231547, 2131951944));
        mIconMap.put(Action.SETTINGS_SEARCH, new Triple<>(2131231546, 2131231545, 2131953751));
        mIconMap.put(Action.ADD_BOOKMARK, new Triple<>(2131231296, 2131231295, 2131951656));
        mIconMap.put(Action.ADD_BOOKMARK_ALL_TABS, new Triple<>(2131231294, 2131231293, 2131951917));
        mIconMap.put(Action.USER_AGENT, new Triple<>(2131231608, 2131231607, 2131954046));
        mIconMap.put(Action.SEARCH_ENGINE, new Triple<>(2131231533, 2131231532, 2131954041));
        mIconMap.put(Action.TEXT_SIZE, new Triple<>(2131231582, 2131231581, 2131954043));
        mIconMap.put(Action.POPUP_HANDLING, new Triple<>(2131231497, 2131231496, 2131953413));
        mIconMap.put(Action.DRM_PROTECTED_PLAY, new Triple<>(2131231387, 2131231386, 2131952364));
        mIconMap.put(Action.GO_BACK, new Triple<>(2131231312, 2131231311, 2131952702));
        mIconMap.put(Action.GO_FORWARD, new Triple<>(2131231314, 2131231313, 2131952703));
        mIconMap.put(Action.REFRESH_PAGE, new Triple<>(2131231517, 2131231514, 2131953558));
        mIconMap.put(Action.HOME_PAGE, new Triple<>(2131231429, 2131231428, 2131952759));
        mIconMap.put(Action.HAND_MODE, new Triple<>(2131231422, 2131231421, 2131954039));
        mIconMap.put(Action.OPEN_URL_EDITOR, new Triple<>(2131231454, 2131231453, 2131953324));
        mIconMap.put(Action.HIDE_STATUS_BAR, new Triple<>(2131231426, 2131231425, 2131952697));
        mIconMap.put(Action.FULLSCREEN, new Triple<>(2131231418, 2131231417, 2131952699));
        mIconMap.put(Action.READ_ALOUD, new Triple<>(2131231562, 2131231561, 2131953530));
        mIconMap.put(Action.BOOKMARKLET, new Triple<>(2131231326, 2131231325, 2131951921));
        mIconMap.put(Action.IDM_SETTINGS, new Triple<>(2131231440, 2131231439, 2131952808));
        mIconMap.put(Action.TOGGLE_DESKTOP_MODE, new Triple<>(2131231373, 2131231372, 2131954053));
        mIconMap.put(Action.SWITCH_TO_PREVIOUS_TAB, new Triple<>(2131231575, 2131231574, 2131953954));
        mIconMap.put(Action.SWITCH_TO_NEXT_TAB, new Triple<>(2131231573, 2131231572, 2131953953));
        mIconMap.put(Action.URL_BACK_STACK, new Triple<>(2131231602, 2131231601, 2131954260));
        mIconMap.put(Action.URL_FORWARD_STACK, new Triple<>(2131231604, 2131231603, 2131954263));
        mIconMap.put(Action.URL_FULL_STACK, new Triple<>(2131231606, 2131231605, 2131954266));
        mIconMap.put(Action.OPEN_TAB_DRAWER, new Triple<>(2131231577, 2131231576, 2131953974));
        mIconMap.put(Action.VIEW_PAGE_RESOURCES, new Triple<>(2131231612, 2131231611, 2131954314));
        mIconMap.put(Action.RELOAD_ALL_TABS, new Triple<>(2131231513, 2131231512, 2131953560));
        mIconMap.put(Action.LOAD_ALL_LAZY_TABS, new Triple<>(2131231516, 2131231515, 2131952913));
        mIconMap.put(Action.INCOGNITO_SAVE_OPEN_TABS, new Triple<>(2131231519, 2131231518, 2131953637));
        mIconMap.put(Action.OPEN_DOWNLOAD_FOLDER, new Triple<>(2131231328, 2131231327, 2131953309));
        mIconMap.put(Action.OPEN_LAST_CLOSED_TAB, new Triple<>(2131231599, 2131231598, 2131953316));
        mIconMap.put(Action.DOWNLOAD_FROM_CLIPBOARD, new Triple<>(2131231383, 2131231382, 2131952333));
        mIconMap.put(Action.OPEN_IN_APP, new Triple<>(2131231467, 2131231466, 2131953315));
        mIconMap.put(Action.BATCH_DOWNLOAD, new Triple<>(2131231322, 2131231321, 2131951848));
        mIconMap.put(Action.VIEW_ALL_PAGE_SOURCES_WITH, new Triple<>(2131231476, 2131231475, 2131954308));
        mIconMap.put(Action.WEBPAGE_SHORTCUT, new Triple<>(2131231616, 2131231615, 2131954338));
        // Reuses the COPY_LINK icons under a different title.
        mIconMap.put(Action.COPY_ALL_TAB_LINKS, new Triple<>(2131231365, 2131231364, 2131952078));
        // The only entry whose title comes from a named string constant rather than a numeric
        // resource id.
        mIconMap.put(Action.SEARCH, new Triple<>(2131231534, 2131231531, R.string.search_hint));
        mIconMap.put(Action.CAPTURED_DOWNLOADS, new Triple<>(2131231588, 2131231587, 2131951976));
        mIconMap.put(Action.IMPORT_COOKIES, new Triple<>(2131231363, 2131231362, 2131952819));
        mIconMap.put(Action.FIX_CLOUDFLARE_ISSUE, new Triple<>(2131231352, 2131231351, 2131952662));
    }

    @Expose
    @SerializedName("a")
    private String backGroundColor;

    @Expose
    @SerializedName("b")
    private String iconColor;

    @Expose
    @SerializedName("c")
    private String textColor;

    /**
     * One of LEFT, TOP, RIGHT or BOTTOM; it defaults to LEFT, a vertical strip.
     */
    @Expose
    @SerializedName("d")
    private int position = LEFT;

    @Expose
    @SerializedName("e")
    private int gravity = TOP;

    /**
     * Given in dp; zero or a negative value makes getThicknessResolved fall back to a resource
     * value.
     */
    @Expose
    @SerializedName("f")
    private int thickness = 40;

    @Expose
    @SerializedName("g")
    private boolean enabled = false;

    @Expose
    @SerializedName("h")
    private boolean enableLabel = false;

    /**
     * Given in dp; getMinItemHeightOrWidthPixel converts it the same way as thickness.
     */
    @Expose
    @SerializedName("i")
    private int minItemHeightOrWidth;

    @Expose
    @SerializedName("j")
    private boolean hideOnScroll = false;

    // transient: the saved JSON holds only the @Expose settings above
    private final transient AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * The items shown on the strip. Every method here that writes the list, and getMenuItemsCopy,
     * holds the instance lock.
     */
    private final transient List<MenuItem2> menuItems = new ArrayList<>();

    /**
     * Separate pending-refresh flags for normal and incognito browser activities, so each kind of
     * activity can clear its own flag without touching the other's.
     */
    private final transient AtomicBoolean refreshNormal = new AtomicBoolean(false);
    private final transient AtomicBoolean refreshIncognito = new AtomicBoolean(false);

    /**
     * Action ids matched against MenuItem2.getId. They are not contiguous: EXIT_APP and
     * REMEMBER_TABS_EXIT_APP sit at 51 and 52 among ids in the low range. Changing a value changes
     * which stored item maps to which table entry.
     */
    public static class Action {
        public static final int MENU_STRIP_SETTING = 1;
        public static final int DARK_MODE = 2;

        public static final int NEW_TAB = 3;
        public static final int SWITCH_TAB = 4;
        public static final int RETURN_IDM = 5;
        public static final int CLOSE_ALL_TABS = 6;
        public static final int CLOSE_CURRENT_TAB = 7;
        public static final int CLOSE_OTHER_TABS = 8;
        public static final int EXIT_BROWSER = 9;
        public static final int REMEMBER_TABS_EXIT_BROWSER = 10;
        public static final int EXIT_APP = 51;
        public static final int REMEMBER_TABS_EXIT_APP = 52;
        public static final int SCAN_QR_CODE = 11;
        public static final int LOGIN_USING_EXTERNAL_BROWSER = 12;
        public static final int CLONE_TAB = 13;
        public static final int GRABBER = 14;
        public static final int HISTORY = 15;
        public static final int OPEN_URLS_FROM_CLIPBOARD = 16;
        public static final int CLEAR_BROWSING_DATA = 17;
        public static final int VIEW_PAGE_SOURCE = 18;
        public static final int VIEW_PAGE_SOURCE_WITH = 19;
        public static final int PRINT_PAGE = 20;
        public static final int SAVE_PAGE = 21;
        public static final int SAVED_PAGES = 22;
        public static final int FIND_IN_PAGE = 23;
        public static final int COPY_LINK = 24;
        public static final int ADD_HOME_SCREEN = 25;
        public static final int BOOKMARKS = 26;
        public static final int SHARE_LINK = 27;
        public static final int READER_MODE = 28;
        public static final int HOSTS_MANAGEMENT = 29;
        public static final int SITE_SETTINGS = 30;
        public static final int SITE_SETTINGS_WEBSITE = 31;
        public static final int SETTINGS = 32;
        public static final int SETTINGS_SEARCH = 33;
        public static final int ADD_BOOKMARK = 34;
        public static final int USER_AGENT = 35;
        public static final int SEARCH_ENGINE = 36;
        public static final int TEXT_SIZE = 37;
        public static final int POPUP_HANDLING = 38;
        public static final int DRM_PROTECTED_PLAY = 39;
        public static final int GO_BACK = 40;
        public static final int GO_FORWARD = 41;
        public static final int REFRESH_PAGE = 42;
        public static final int HOME_PAGE = 43;
        public static final int HAND_MODE = 44;
        public static final int OPEN_URL_EDITOR = 45;
        public static final int HIDE_STATUS_BAR = 46;
        public static final int FULLSCREEN = 47;
        public static final int READ_ALOUD = 48;
        public static final int BOOKMARKLET = 49;
        public static final int IDM_SETTINGS = 50;
        public static final int TOGGLE_DESKTOP_MODE = 53;
        /**
         * Has no entry in mIconMap; getDownloadCounterInfo builds its item separately, and
         * loadMenuItems drops a stored item with this id.
         */
        public static final int DOWNLOAD_COUNTER = 54;
        public static final int SWITCH_TO_PREVIOUS_TAB = 55;
        public static final int SWITCH_TO_NEXT_TAB = 56;
        public static final int URL_BACK_STACK = 57;
        public static final int URL_FORWARD_STACK = 58;
        public static final int URL_FULL_STACK = 59;
        public static final int OPEN_TAB_DRAWER = 60;
        public static final int VIEW_PAGE_RESOURCES = 61;
        public static final int RELOAD_ALL_TABS = 62;
        public static final int LOAD_ALL_LAZY_TABS = 63;
        public static final int INCOGNITO_SAVE_OPEN_TABS = 64;
        public static final int OPEN_DOWNLOAD_FOLDER = 65;
        public static final int OPEN_LAST_CLOSED_TAB = 66;
        public static final int DOWNLOAD_FROM_CLIPBOARD = 67;
        public static final int OPEN_IN_APP = 68;
        public static final int BATCH_DOWNLOAD = 69;
        public static final int VIEW_ALL_PAGE_SOURCES_WITH = 70;
        public static final int SHARE_LINK_TO_BROWSER = 71;
        public static final int ADD_BOOKMARK_ALL_TABS = 72;
        public static final int WEBPAGE_SHORTCUT = 73;
        public static final int COPY_ALL_TAB_LINKS = 74;
        public static final int SEARCH = 75;
        public static final int CAPTURED_DOWNLOADS = 76;
        public static final int IMPORT_COOKIES = 77;
        public static final int FIX_CLOUDFLARE_ISSUE = 78;

        /**
         * The VPN ids also have no entry in mIconMap, so they are never offered for selection and
         * loadMenuItems skips them.
         */
        public static final int TOGGLE_VPN = 79;
        public static final int CONNECT_VPN = 80;
        public static final int DISCONNECT_VPN = 81;

    }

    /**
     * Returns null for any id without a table entry, such as DOWNLOAD_COUNTER, the VPN ids, or
     * DARK_MODE when the feature check failed.
     */
    public static Triple<Integer, Integer, Integer> getDefaultIconAndNameByAction(int action) {
        return mIconMap.get(action);
    }

    /**
     * Builds the download counter entry by hand because its id is absent from the table. It is
     * marked checkable and starts selected.
     */
    public static TooltipIconKey getDownloadCounterInfo() {
        TooltipIconKey downloadCounterInfo = new TooltipIconKey();
        downloadCounterInfo.id(Action.DOWNLOAD_COUNTER);
        downloadCounterInfo.iconResLight(2131231648);
        downloadCounterInfo.iconResDark(2131231647);
        downloadCounterInfo.titleRes(2131952310);
        downloadCounterInfo.checkable(true);
        downloadCounterInfo.setSelected(true);
        return downloadCounterInfo;
    }

    /*
     * @param bookMarkManager : can be null, then no bookmarklets are added
     */
    public static List<MenuItem2> getItemsForSelection(@NonNull Context context, @Nullable BookmarkManager bookMarkManager) {
        // Sized for the whole table, although the two skipped actions make it slightly smaller
        // before any bookmarklets are added.
        List<MenuItem2> list = new ArrayList<>(mIconMap.size());

        for (Map.Entry<Integer, Triple<Integer, Integer, Integer>> entry : mIconMap.entrySet()) {
            // WEBPAGE_SHORTCUT is left out of the picker; getWebpageShortcut builds it on its own.
            if (entry.getKey() == Action.WEBPAGE_SHORTCUT) {
                continue;
            }
            // The generic BOOKMARKLET row is skipped because the bookmark loop below adds one row
            // per JavaScript bookmark instead.
            if (entry.getKey() == Action.BOOKMARKLET) {
                continue;
            }
            MenuItem2 menuItem2 = new MenuItem2()
                    .id(entry.getKey())
                    .iconResLight((Integer) entry.getValue().getFirst())
                    .iconResDark((Integer) entry.getValue().getSecond())
                    .titleRes((Integer) entry.getValue().getThird());
            // This action gets a fixed subtitle string; loadMenuItems and the toolbar builder set
            // the same one.
            if (menuItem2.getId() == Action.INCOGNITO_SAVE_OPEN_TABS) {
                menuItem2.subtitle(context.getString(2131952838));
            }
            list.add(menuItem2);
        }

        if (bookMarkManager != null) {
            // All bookmarklet rows share the BOOKMARKLET id and are told apart by key, the
            // bookmark's uuid. With three JavaScript bookmarks, the list gains three rows with
            // equal ids, different keys, and their titles as subtitles.
            List<BookMarkItem> tempList = bookMarkManager.getAllJavascriptBookmarks(context, true);

            for (BookMarkItem bookMarkItem : tempList) {
                list.add(new MenuItem2()
                        .id(Action.BOOKMARKLET)
                        .key(bookMarkItem.getUuid())
                        .iconResLight(2131231326)
                        .iconResDark(2131231325)
                        .titleRes(2131951921)
                        .subtitle(bookMarkItem.getTitle()));
            }
        }
        // The sort runs after the bookmarklets are added, so they mix with the actions by name
        // rather than trailing them. Each comparison resolves names through the context, so the
        // order follows the current locale's strings.
        Collections.sort(list, (left, right) -> AppUtils.compare(left.getName(context).toString(), right.getName(context).toString()));
        return list;
    }

    /**
     * Same construction and filtering as getItemsForSelection, but it yields TooltipIconKey
     * objects for the toolbar picker.
     */
    public static List<TooltipIconKey> getItemsForSelectionToolbar(@NonNull Context context, @Nullable BookmarkManager bookMarkManager) {
        List<TooltipIconKey> list = new ArrayList<>(mIconMap.size());

        for (Map.Entry<Integer, Triple<Integer, Integer, Integer>> entry : mIconMap.entrySet()) {
            if (entry.getKey() == Action.WEBPAGE_SHORTCUT) {
                continue;
            }
            if (entry.getKey() == Action.BOOKMARKLET) {
                continue;
            }
            TooltipIconKey menuItem2 = new TooltipIconKey();
            menuItem2.id(entry.getKey())
                    .iconResLight((Integer) entry.getValue().getFirst())
                    .iconResDark((Integer) entry.getValue().getSecond())
                    .titleRes((Integer) entry.getValue().getThird());
            if (menuItem2.getId() == Action.INCOGNITO_SAVE_OPEN_TABS) {
                menuItem2.subtitle(context.getString(2131952838));
            }
            list.add(menuItem2);
        }

        if (bookMarkManager != null) {
            List<BookMarkItem> tempList = bookMarkManager.getAllJavascriptBookmarks(context, true);

            for (BookMarkItem bookMarkItem : tempList) {
                TooltipIconKey bookmarkletItem = new TooltipIconKey();
                bookmarkletItem.id(Action.BOOKMARKLET)
                        .key(bookMarkItem.getUuid())
                        .iconResLight(2131231326)
                        .iconResDark(2131231325)
                        .titleRes(2131951921)
                        .subtitle(bookMarkItem.getTitle());
                list.add(bookmarkletItem);
            }
        }
        // Sorted by resolved name, like the menu list, so both pickers show actions in the same
        // order.
        Collections.sort(list, (left, right) -> AppUtils.compare(left.getName(context).toString(), right.getName(context).toString()));
        return list;
    }

    /**
     * WEBPAGE_SHORTCUT is put into the table unconditionally, so the lookup here cannot return
     * null unless that put is removed.
     */
    public static MenuItem2 getWebpageShortcut() {
        Triple<Integer, Integer, Integer> info = mIconMap.get(Action.WEBPAGE_SHORTCUT);
        return new MenuItem2(Action.WEBPAGE_SHORTCUT, null, "", false, (Integer) info.getFirst(), (Integer) info.getSecond(), (Integer) info.getThird(), null, null, false);
    }

    public static ShortcutMenuStrip newInstance() {
        return new ShortcutMenuStrip();
    }

    /**
     * Returns null when the path is null or empty, when decodeFile finds no image it can decode,
     * or when decoding throws anything, out-of-memory errors included. Callers get a bitmap or
     * null and never an exception.
     */
    public static Bitmap tryGetBitmap(String pathName) {
        Bitmap retBitmap = null;
        try {
            if (!TextUtils.isEmpty(pathName)) {
                retBitmap = BitmapFactory.decodeFile(pathName);
            }
        } catch (Throwable ignore) {
        }
        return retBitmap;
    }

    /**
     * Gives an empty strip the MENU_STRIP_SETTING item, built with the same three resource ids as
     * its table entry, so the strip always has a way to open its settings.
     */
    public synchronized void addMenuStripSettingIfEmpty() {
        if (menuItems.size() == 0) {
            menuItems.add(new MenuItem2(Action.MENU_STRIP_SETTING, null, "", false, 2131231569, 2131231568, 2131953766, null, null, false));
        }
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public int getGravity() {
        return gravity;
    }

    public String getIconColor() {
        return iconColor;
    }

    /**
     * Returns the internal list itself rather than a copy, without taking the lock.
     * getMenuItemsCopy gives a snapshot taken under the lock instead.
     */
    public List<MenuItem2> getMenuItems() {
        return menuItems;
    }

    /**
     * Copies each item with copy() while holding the lock, so later edits to the copies do not
     * reach the strip. With false, INCOGNITO_SAVE_OPEN_TABS is left out: a strip of NEW_TAB,
     * INCOGNITO_SAVE_OPEN_TABS and GO_BACK yields copies of NEW_TAB and GO_BACK only.
     */
    public synchronized List<MenuItem2> getMenuItemsCopy(boolean includeIncognitoSaveOpenTabs) {
        List<MenuItem2> menuItemsCopy = new ArrayList<>(menuItems.size());
        if (includeIncognitoSaveOpenTabs) {
            for (MenuItem2 next : menuItems) {
                menuItemsCopy.add(next.copy());
            }
        } else {
            for (MenuItem2 next : menuItems) {
                if (next.getId() != Action.INCOGNITO_SAVE_OPEN_TABS) {
                    menuItemsCopy.add(next.copy());
                }
            }
        }
        return menuItemsCopy;
    }

    public int getMinItemHeightOrWidth() {
        return this.minItemHeightOrWidth;
    }

    /**
     * Same conversion as getThicknessPixel, applied to the minimum item extent.
     */
    public int getMinItemHeightOrWidthPixel() {
        return (int) AppUtils.dpToPx(this.minItemHeightOrWidth);
    }

    public int getPosition() {
        return position;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getThickness() {
        return thickness;
    }

    public int getThicknessPixel() {
        return (int) AppUtils.dpToPx(thickness);
    }

    /**
     * A positive thickness wins. Otherwise one of two integer resources is read, chosen by whether
     * labels are enabled. For example, thickness 40 converts 40; thickness 0 with enableLabel true
     * converts the label-variant resource value. Either value goes through AppUtils.dpToPx and is
     * truncated to int.
     */
    public int getThicknessResolved(Resources resources) {
        return (int) AppUtils.dpToPx(thickness > 0 ? (float) thickness : resources.getInteger(enableLabel ? 2131427380 : 2131427381));
    }

    public boolean hasMenu() {
        return menuItems.size() > 0;
    }

    public boolean isEnableLabel() {
        return enableLabel;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isHideOnScroll() {
        return hideOnScroll;
    }

    public boolean isHorizontal() {
        return this.position == TOP || this.position == BOTTOM;
    }

    public boolean isLoading() {
        return loading.get();
    }

    /**
     * An IncognitoActivity reads the incognito flag; any other activity reads the normal one.
     */
    public boolean isRefresh(BrowserActivity activity) {
        AtomicBoolean refreshTemp = activity instanceof IncognitoActivity ? refreshIncognito : refreshNormal;
        return refreshTemp.get();
    }

    /**
     * Must run off the main thread. It reads stored items and bookmarks and decodes icon files
     * from disk.
     */
    @WorkerThread
    public void loadMenuItems(Context context, BookmarkManager bookMarkManager) {
        try {
            // The flag is raised before the list is cleared, so isLoading is already true while
            // the strip is empty or partly filled.
            loading.set(true);
            synchronized (this) {
                // The list is cleared under the lock and then refilled one item at a time, each
                // add under its own lock. A reader between adds sees a partial list, which is why
                // the loading flag exists.
                menuItems.clear();
            }
            List<MenuItem2> menuItemsTemp = DownloadManager2.getInstance(context).getItems();

            if (menuItemsTemp != null) {
                // Bookmark lookup by uuid lets each stored BOOKMARKLET item take the current title
                // of its bookmark. Bookmarks with an empty uuid are not indexed and cannot match.
                List<BookMarkItem> tempList = bookMarkManager.getAllJavascriptBookmarks(context, false);
                Map<String, BookMarkItem> uuidMap = new HashMap<>(tempList.size());

                for (BookMarkItem bookMarkItem : tempList) {
                    if (!TextUtils.isEmpty(bookMarkItem.getUuid())) {
                        uuidMap.put(bookMarkItem.getUuid(), bookMarkItem);
                    }
                }

                // Custom icons are looked up as icons/<iconKey>.png under the app's files
                // directory; if no file decodes, setIconBitmap gets null.
                File iconFolderTemp = new File(context.getFilesDir(), "icons");
                tempList.clear();
                for (MenuItem2 menuItem : menuItemsTemp) {
                    try {
                        Triple<Integer, Integer, Integer> info = mIconMap.get(menuItem.getId());
                        // Items whose id has no table entry are skipped entirely and never added
                        // to the strip.
                        if (info == null) {
                            continue;
                        }
                        // A bookmarklet whose bookmark no longer exists keeps whatever subtitle it
                        // was stored with.
                        if (menuItem.getId() == Action.BOOKMARKLET && !TextUtils.isEmpty(menuItem.getKey())) {
                            BookMarkItem bookMarkItem = uuidMap.get(menuItem.getKey());
                            if (bookMarkItem != null) {
                                menuItem.subtitle(bookMarkItem.getTitle());
                            }
                        }
                        // Title and icon resources are overwritten from the table, so stored items
                        // always show the table's current resources.
                        menuItem.titleRes((Integer) info.getThird());
                        menuItem.setIconBitmap(tryGetBitmap(new File(iconFolderTemp, menuItem.getIconKey() + ".png").getAbsolutePath()));
                        menuItem.iconResLight((Integer) info.getFirst());
                        menuItem.iconResDark((Integer) info.getSecond());
                        if (menuItem.getId() == Action.INCOGNITO_SAVE_OPEN_TABS) {
                            menuItem.subtitle(context.getString(2131952838));
                        }
                    } catch (Throwable ignore) {
                        ignore.printStackTrace();
                    }
                    synchronized (this) {
                        menuItems.add(menuItem);
                    }
                }
                uuidMap.clear();
            }
        } finally {
            // Runs in finally, so the flag drops even when an exception escapes, for example from
            // the bookmark query.
            loading.set(false);
        }
    }

    /**
     * Swaps in the given items as one step under the lock, so readers of getMenuItemsCopy see
     * either the old list or the new one, never a mix.
     */
    public synchronized void replace(@NonNull List<MenuItem2> menuItems2) {
        menuItems.clear();
        menuItems.addAll(menuItems2);
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    public void setEnableLabel(boolean enableLabel) {
        this.enableLabel = enableLabel;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setHideOnScroll(boolean hideOnScroll) {
        this.hideOnScroll = hideOnScroll;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public void setMinItemHeightOrWidth(int minItemHeightOrWidth) {
        this.minItemHeightOrWidth = minItemHeightOrWidth;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A null activity sets both flags at once; otherwise only the flag for that activity's kind
     * changes. Returns this so calls can be chained.
     */
    public ShortcutMenuStrip setRefresh(BrowserActivity activity, boolean refresh) {
        if (activity == null) {
            refreshNormal.set(refresh);
            refreshIncognito.set(refresh);
        } else {
            AtomicBoolean refreshTemp = activity instanceof IncognitoActivity ? refreshIncognito : refreshNormal;
            refreshTemp.set(refresh);
        }
        return this;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    /**
     * A null or empty string yields a strip with the field defaults. Otherwise settings are parsed
     * from JSON, and the transient item list and flags start out empty and false, so items must be
     * loaded or replaced afterwards.
     */
    public static ShortcutMenuStrip newInstance(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return new ShortcutMenuStrip();
        }
        return JsonHelper.getInstance().fromJson(jsonString, ShortcutMenuStrip.class);
    }
}
