/*
 * Click listener attached to each list row. It keeps the adapter and the row's config, and on
 * click shows a popup menu anchored to the tapped view.
 */
package idm.internet.download.manager;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.core.DownloadConfig;

public class MenuOpenListener implements View.OnClickListener{

    public final WebsiteDownloadLimit.LimitAdapter adapter;
    public final DownloadConfig config;

    public MenuOpenListener(WebsiteDownloadLimit.LimitAdapter adapter, DownloadConfig config) {
        this.adapter = adapter;
        this.config = config;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(adapter.activity, v);
        adapter.activity.getMenuInflater().inflate(2131689506, popupMenu.getMenu());
        // A new MenuItemClickListener gets this object so that later menu actions can reach both
        // the activity and this row's config.
        popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(this));
        popupMenu.show();
    }
}
