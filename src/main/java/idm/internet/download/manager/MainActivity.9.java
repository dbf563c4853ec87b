package idm.internet.download.manager;
import acr.browser.lightning.activity.MyAppCompatActivity;
import android.content.Intent;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import androidx.appcompat.widget.Toolbar;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.google.android.material.tabs.TabLayout;
import app.core.SmartFile;
import core.AppUtils;
import app.core.SortItem;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import toan.android.floatingactionmenu.FloatingActionsMenu;

public class MainActivity extends MyAppCompatActivity
        implements DownloadListAdapter.Callback, DownloadFilesDialog.FilesLoadedListener {

    public final ConcurrentHashMap activeDownloads = new ConcurrentHashMap<>();
    public final AtomicBoolean serviceBound = new AtomicBoolean(false);
    public final Map menuItems = new HashMap<>();
    public Toolbar toolbar;
    public TabLayout tabLayout;
    public TabPagerAdapter pagerAdapter;
    public volatile int defaultTabId = 2131362483;
    public FloatingActionsMenu fabMenu;
    public boolean folderTitlePrimary = false;
    public boolean folderTitleSecondary = false;
    public DownloadServiceConnection serviceConnection;

    /**
     * Compares the tag's toString case-insensitively, so "TRUE" matches. A null tag is false.
     */
    public final boolean isTrueTag(View v) {
        return v.getTag() != null && v.getTag().toString().equalsIgnoreCase("true");
    }

    public final void refreshTabs() {
        SortItem sortItem = null;
        List<SortItem> items = DownloadUtils.getDownloadItems(this);

        // Starts at -1 so the first added tab gets position 0. Skipped items do not advance it, so
        // positions stay contiguous.
        int i = -1;
        for (SortItem item : items) {
            if (item.isSelected()) {
                // Item "9" becomes a tab only while notification settings are enabled.
                if (!item.getId().equals("9") || AppUtils
                        .getNotificationSettings(getApplicationContext()).isEnabled()) {
                    // Keeps the first tab actually added. A skipped "9" never becomes sortItem.
                    if (sortItem == null) sortItem = item;
                    pagerAdapter.addTab(TabFragment
                            .newInstance(item.getId(), defaultTabId), ++i, item.getId(),
                            item.getName(MainActivity.this).toString());
                }
            }
        }
        // hide the fab when the first selected tab has id "10"
        if (sortItem != null && sortItem.getId().equals("10")) {
            fabMenu.setVisibility(View.GONE);
        }
        setLoading(false);
        // One tab hides the tab strip. Two or fewer switch to fixed mode, and zero tabs also lands
        // here. Three or more keep the current mode.
        if (pagerAdapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else if (pagerAdapter.getCount() <= 2) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Called once after all addTab calls, so the pager refreshes a single time.
        pagerAdapter.notifyDataSetChanged();
        setProgressVisible(false);
    }

    public final void updateMenuState(boolean enabled) {
        // An exception on any item skips every item after it, and those keep their previous
        // enabled state.
        try {
            // Items available while enabled is true
            setItemEnabled(findMenuItem(2131362050), enabled);
            setItemEnabled(findMenuItem(2131361994), enabled);
            setItemEnabled(findMenuItem(2131361870), enabled && AppUtils.hasStoragePermission());
            setItemEnabled(findMenuItem(2131362035), enabled);
            setItemEnabled(findMenuItem(2131361886), enabled);
            setItemEnabled(findMenuItem(2131362052), enabled);
            setItemEnabled(findMenuItem(2131362002), enabled);
            setItemEnabled(findMenuItem(2131362018), enabled);
            setItemEnabled(findMenuItem(2131362039), enabled);
            setItemEnabled(findMenuItem(2131362019), enabled);
            setItemEnabled(findMenuItem(2131362021), enabled);
            setItemEnabled(findMenuItem(2131361972), enabled);
            setItemEnabled(findMenuItem(2131362003), enabled);
            setItemEnabled(findMenuItem(2131361948), enabled);
            setItemEnabled(findMenuItem(2131361898), enabled);
            setItemEnabled(findMenuItem(2131361977), enabled);
            setItemEnabled(findMenuItem(2131361858), enabled);
            setItemEnabled(findMenuItem(2131361964), enabled);
            setItemEnabled(findMenuItem(2131362001), enabled);
            setItemEnabled(findMenuItem(2131361902), enabled);
            setItemEnabled(findMenuItem(2131362090), enabled);
            setItemEnabled(findMenuItem(2131361931), enabled);
            setItemEnabled(findMenuItem(2131362095), enabled);
            setItemEnabled(findMenuItem(2131362055), enabled);
            setItemEnabled(findMenuItem(2131361896), enabled);
            setItemEnabled(findMenuItem(2131361901), enabled);
            setItemEnabled(findMenuItem(2131362073), enabled);
            setItemEnabled(findMenuItem(2131361952), enabled);
            setItemEnabled(findMenuItem(2131362059), enabled);
            setItemEnabled(findMenuItem(2131362034), enabled);
            setItemEnabled(findMenuItem(2131361963), enabled);
            setItemEnabled(findMenuItem(2131362078), enabled && isSdkSupported());
            setItemEnabled(findMenuItem(2131361925), enabled && AppUtils
                    .hasOverlayPermission(getApplicationContext()));

            MenuItem item = findMenuItem(2131361916);
            int sdkInt = Build.VERSION.SDK_INT;
            setItemEnabled(item, enabled);
            setItemEnabled(findMenuItem(2131362042), enabled);
            setItemEnabled(findMenuItem(2131362031), enabled);
            // Needs Android 10 (API 29) or later as well as enabled.
            setItemEnabled(findMenuItem(2131361962), enabled && sdkInt >= Build.VERSION_CODES.Q);
            setItemEnabled(findMenuItem(2131361979), enabled);
            setItemEnabled(findMenuItem(2131361857), enabled);
            setItemEnabled(findMenuItem(2131361949), enabled);
            setItemEnabled(findMenuItem(2131361973), enabled);

            // Items available while enabled is false
            setItemEnabled(findMenuItem(2131362076), !enabled);
            setItemEnabled(findMenuItem(2131361932), !enabled);
            setItemEnabled(findMenuItem(2131362025), !enabled);
            setItemEnabled(findMenuItem(2131362012), !enabled);
            setItemEnabled(findMenuItem(2131362013), !enabled);
            setItemEnabled(findMenuItem(2131362081), !enabled);
            setItemEnabled(findMenuItem(2131361899), !enabled);
            setItemEnabled(findMenuItem(2131362010), !enabled);
            setItemEnabled(findMenuItem(2131362011), !enabled);
            setItemEnabled(findMenuItem(2131362017), !enabled);
            setItemEnabled(findMenuItem(2131361912), !enabled);
            setItemEnabled(findMenuItem(2131361913), !enabled);
            setItemEnabled(findMenuItem(2131361911), !enabled);
            setItemEnabled(findMenuItem(2131362079), !enabled);
            setItemEnabled(findMenuItem(2131362006), !enabled);
            setItemEnabled(findMenuItem(2131361947), !enabled);

            // Items that are always turned off here
            setItemEnabled(findMenuItem(2131362094), false);
            setItemEnabled(findMenuItem(2131361957), false);
            setItemEnabled(findMenuItem(2131362038), false);
            setItemEnabled(findMenuItem(2131361993), false);
            setItemEnabled(findMenuItem(com.ironsource.adapters.aps.R.id.action_share), false);
            setItemEnabled(findMenuItem(2131361995), false);
            setItemEnabled(findMenuItem(2131361958), false);
            setItemEnabled(findMenuItem(2131361868), false);
            setItemEnabled(findMenuItem(2131362022), false);
            setItemEnabled(findMenuItem(2131362040), false);
            setItemEnabled(findMenuItem(2131361917), false);
            setItemEnabled(findMenuItem(2131361976), false);
            setItemEnabled(findMenuItem(2131362014), false);
            setItemEnabled(findMenuItem(2131361985), false);
            setItemEnabled(findMenuItem(2131361986), false);
            setItemEnabled(findMenuItem(2131361956), false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks the menuItems cache first, then the toolbar menu. Returns null if neither has the id.
     * A toolbar hit is not written back into menuItems.
     */
    public final MenuItem findMenuItem(int id) {
        MenuItem item = (MenuItem) menuItems.get(id);
        if (item == null && toolbar != null && toolbar.getMenu() != null) {
            item = toolbar.getMenu().findItem(id);
        }
        return item;
    }

    public final TextPair buildTitle(CharSequence title) {
        // Either folder flag adds a second line of a label and the default folder path, with 14
        // and 12 as the length limits. The primary label wins when both flags are set.
        if (folderTitlePrimary || folderTitleSecondary) {
            return new TextPair(AppUtils.truncate(title, 14), AppUtils.abbreviate(getString(
                    folderTitlePrimary ? 2131954239 : 2131952796),
                    AppUtils.normalizePath(AppUtils.getPrefs(getApplicationContext()).getDefaultFolder()),
                    12));
        }
        // Leaves second as null, so callers must handle a missing second line.
        return new TextPair(title);
    }

    public final void appendLongElement(Document doc, Element root, String tag, long value) {
        appendElement(doc, root, tag, String.valueOf(value));
    }

    public final void appendElement(Document doc, Element root, String tag, String value) {
        // A null value becomes an empty text node, so the element always has a text child.
        if (value == null) value = "";
        Element element = doc.createElement(tag);
        element.appendChild(doc.createTextNode(value));
        root.appendChild(element);
    }

    /**
     * String.valueOf may switch to exponent form, for example 12345678.0 is written as
     * "1.2345678E7".
     */
    public final void appendDoubleElement(Document doc, Element root, String tag, double value) {
        appendElement(doc, root, tag, String.valueOf(value));
    }

    public final void bindDownloadService() {
        try {
            // Reuses one connection object across repeated binds.
            if (serviceConnection == null)
                serviceConnection = new DownloadServiceConnection();
            Intent intent = new Intent();
            intent.setClassName(getPackageName(), DownloadService.class.getName());
            // Flags 0 omit BIND_AUTO_CREATE, so this bind does not start the service. serviceBound
            // records only that the call did not throw, not its boolean result.
            bindService(intent, serviceConnection, 0);
            serviceBound.set(true);
        } catch (Throwable t) {
            AppUtils.showToast(getApplicationContext(), t.getMessage());
        }
    }

    /**
     * Returns true only when the fallback folder exists, or a newly created default folder exists.
     * changed is set only when a default folder was created.
     */
    public boolean prepareDownloadFolder(AtomicBoolean changed) {
        String defaultFolder = AppUtils.getPrefs(getApplicationContext()).getFolderPath(false);
        String strictFolder = AppUtils.getPrefs(getApplicationContext()).getStrictFolder(false);
        String fallbackFolder = AppUtils.getPrefs(getApplicationContext()).getFallbackFolder();

        // The folder flag is true only for a non-empty strict folder that exists.
        if (!AppUtils.isEmptyPath(strictFolder)) {
            SmartFile folder = new SmartFile(strictFolder);
            AppUtils.getPrefs(getApplicationContext()).setFolderFlag(folder.exists());
        } else AppUtils.getPrefs(getApplicationContext()).setFolderFlag(false);

        // An existing fallback folder returns early and skips default-folder creation.
        if (!AppUtils.isEmptyPath(fallbackFolder)
                && new SmartFile(fallbackFolder).exists())
            return true;

        try {
            // A default folder is created only when all three paths are empty. A set default
            // folder without a usable fallback returns false.
            if (AppUtils.isEmptyPath(strictFolder)
                    && AppUtils.isEmptyPath(defaultFolder)
                    && AppUtils.isEmptyPath(fallbackFolder)) {
                String foldername = AppUtils.createDefaultFolder();
                AppUtils.getPrefs(getApplicationContext()).setDownloadFolder(foldername).setRemember(false);
                AppUtils.getSharedPrefs(getApplicationContext()).putString("download_folder_new", foldername);
                AppUtils.getSharedPrefs(getApplicationContext()).putBoolean("download_folder_strict", false);
                // Set before the existence check, so the caller sees the change even when this
                // returns false.
                changed.set(true);

                if (new SmartFile(foldername).exists())
                    return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public final void clearDownloadsIfStopped() {
        try {
            // Cleared only while the service is not running. An exception leaves the map
            // untouched.
            if (!DownloadService.isRunning(getApplicationContext()))
                activeDownloads.clear();
        } catch (Exception ignored) {
        }
    }

    public final int countDownloads(Collection<DownloadInfo> data,
                               int state) {
        // Any exception while iterating returns 0, not a partial count.
        try {
            if (data == null || data.size() == 0) return 0;
            int total = 0;
            for (DownloadInfo info : data) {
                // A state of -1 selects the catch-all count described below. Any other value
                // counts only exact matches of ۦۛ۟(). In the catch-all, an item whose ۦۢۛ() is
                // true is counted only while storage permission is missing.
                if (state == -1) {
                    // state -1 counts everything outside states 1..6 and 9
                    if ((!info.ۦۢۛ() || !AppUtils.hasStoragePermission())
                            && info.ۦۛ۟() != 9
                            && (info.ۦۛ۟() < 1 || info.ۦۛ۟() > 6))
                        total++;
                } else if (state == info.ۦۛ۟())
                    total++;
            }
            return total;
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Built with one argument, second stays null.
     */
    public static class TextPair {

        public CharSequence first, second;

        public TextPair(CharSequence first) {
            this.first = first;
        }

        public TextPair(CharSequence first, CharSequence second) {
            this.first = first;
            this.second = second;
        }

        public CharSequence getFirst() {
            return first;
        }

        public CharSequence getSecond() {
            return second;
        }
    }
}
