/*
 * Holds a set of menu items keyed by id and shows the ones that are both selected and visible in
 * an IDMMenu anchored to a view. Callers adjust items by id through the setters, then call show.
 * Show builds a fresh IDMMenu from the filtered list and registers this object as its callback.
 * When the menu reports onDismiss, the window drops the menu, clears its weak references to the
 * activity and anchor, and then calls the onDestroyed hook.
 */
package acr.browser.lightning.view;

import android.app.Activity;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class IDMMenuWindow implements IDMMenu.Callback {
    /**
     * Weak references keep a pending menu from holding the activity and anchor alive; both read
     * back as null once cleared or collected.
     */
    private final WeakReference<Activity> activityWeakReference;
    private final WeakReference<View> anchorViewWeakReference;
    private final boolean darkTheme;
    private final int headerLayout;
    private final int parentWidth, maxHeight, yOffset;
    private final boolean bottomMenu, enableIcon;
    /**
     * Lookup table shared by the id-based setters and getMenuItems; it is stored as passed, not
     * copied, so later edits the caller makes to the map show up here.
     */
    private final Map<Integer, IDMMenuItem> menuItemMap;
    /**
     * Non-null only between show and destroyInternal; isShowing and dismiss both check it.
     */
    private IDMMenu idmMenu;


    public IDMMenuWindow(@NonNull Activity activity,
                         boolean darkTheme,
                         int headerLayout,
                         int parentWidth,
                         int maxHeight,
                         @NonNull Map<Integer, IDMMenuItem> menuItemMap,
                         @NonNull View anchor,
                         boolean bottomMenu,
                         boolean enableIcon,
                         int yOffset) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.anchorViewWeakReference = new WeakReference<>(anchor);
        this.darkTheme = darkTheme;
        this.parentWidth = parentWidth;
        this.maxHeight = maxHeight;
        this.bottomMenu = bottomMenu;
        this.enableIcon = enableIcon;
        this.yOffset = yOffset;
        this.headerLayout = headerLayout;
        this.menuItemMap = menuItemMap;
    }

    /**
     * Releases the current menu and both weak references; after this getActivity and getAnchor
     * return null.
     */
    private void destroyInternal() {
        this.idmMenu = null;

        if (anchorViewWeakReference != null) {
            anchorViewWeakReference.clear();
        }

        if (activityWeakReference != null) {
            activityWeakReference.clear();
        }
    }

    private Activity getActivity() {
        return activityWeakReference.get();
    }

    private View getAnchor() {
        return anchorViewWeakReference.get();
    }

    /**
     * A new IDMMenu is built on every show, taking the activity and anchor from the weak
     * references at that moment.
     */
    private void showInternal(List<IDMMenuItem> menuItems) {
        idmMenu = new IDMMenu(getActivity(),
                darkTheme,
                headerLayout,
                parentWidth,
                maxHeight,
                getAnchor(),
                bottomMenu,
                enableIcon,
                yOffset,
                menuItems, this);
        idmMenu.show(getActivity());
    }

    /**
     * Cleanup runs here only if dismissing throws; otherwise it waits for the onDismiss callback.
     */
    public void dismiss() {
        try {
            if (idmMenu != null) {
                idmMenu.dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                destroyInternal();
            } catch (Throwable ignored) {
            }
        }
    }


    public IDMMenuItem findItem(int id) {
        return menuItemMap.get(id);
    }

    /**
     * Keeps items that are both selected and visible, in the map's iteration order, reversed for a
     * bottom menu: items A, B, C with B hidden give A, C, or C, A when bottomMenu is set.
     */
    public List<IDMMenuItem> getMenuItems() {
        List<IDMMenuItem> list = new ArrayList<>(menuItemMap.size());

        for (IDMMenuItem item : menuItemMap.values()) {
            if (item.isSelected() && item.isVisible()) {
                list.add(item);
            }
        }

        if (bottomMenu) {
            Collections.reverse(list);
        }
        return list;
    }

    public boolean isShowing() {
        return idmMenu != null && idmMenu.isShowing();
    }

    /**
     * Empty hook run after onDismiss has released the menu and references; subclasses override it
     * to react.
     */
    public void onDestroyed() {

    }

    @Override
    public void onDismiss(IDMMenu idmMenu) {
        destroyInternal();
        onDestroyed();
    }

    public void setEnabled(int id, boolean enabled) {
        IDMMenuItem item = findItem(id);
        if (item != null) {
            item.setEnabled(enabled);
        }
    }


    public void setIcon(int id, @DrawableRes int icon) {
        IDMMenuItem item = findItem(id);
        if (item != null) {
            item.setIcon(icon);
        }
    }


    public void setTitle(int id, CharSequence text) {
        IDMMenuItem item = findItem(id);
        if (item != null) {
            item.setTitle(text);
        }
    }

    /**
     * Resolves the string through the activity, so it needs the activity reference not yet
     * cleared.
     */
    public void setTitle(int id, @StringRes int textRes) {
        IDMMenuItem item = findItem(id);
        if (item != null) {
            item.setTitle(getActivity().getText(textRes));
        }
    }


    public void setVisible(int id, boolean visible) {
        IDMMenuItem item = findItem(id);
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /**
     * With nothing selected and visible, no menu appears and the references are released instead.
     */
    public void show() {
        List<IDMMenuItem> menuItems = getMenuItems();
        if (menuItems != null && menuItems.size() > 0) {
            showInternal(menuItems);
        } else {
            destroyInternal();
        }
    }


}
