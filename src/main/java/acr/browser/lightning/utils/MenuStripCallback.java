/*
 * Callback for taps and long presses on items in a shortcut menu strip, receiving the adapter, the
 * item id and the item.
 */
package acr.browser.lightning.utils;

import acr.browser.lightning.adapters.ShortcutMenuStripAdapter;

import android.view.View;

import androidx.annotation.NonNull;

import app.core.MenuItem2;

public interface MenuStripCallback {
    void onClick(@NonNull ShortcutMenuStripAdapter adapter, int itemId, @NonNull MenuItem2 item);
    boolean onLongClick(@NonNull ShortcutMenuStripAdapter adapter, @NonNull View view, int itemId, @NonNull MenuItem2 item);
}
