/*
 * Reacts to the row popup menu. The edit item reopens the activity's edit dialog prefilled with
 * this row's config. The delete item shows a confirmation dialog whose positive button hands off
 * to DeleteConfirmListener.
 */
package idm.internet.download.manager;

import android.text.Html;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.core.MaterialDialog;

public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener{

    public final MenuOpenListener openListener;

    public MenuItemClickListener(MenuOpenListener openListener) {
        this.openListener = openListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.limitEdit) {
            openListener.adapter.activity.showEditDialog(openListener.config);
        } else if (item.getItemId() == R.id.limitDelete) {
            // The dialog is built non-cancelable, and only its positive button gets a listener.
            new MaterialDialog.Builder(openListener.adapter.activity)
                    .title(2131952061)
                    .cancelable(false)
                    .content(Html.fromHtml(openListener.adapter.activity.getString(2131952196, "\"<b>" + openListener.config.getDomain() + "</b>\"")))
                    .positiveText(openListener.adapter.activity.getString(2131951697))
                    .negativeText(openListener.adapter.activity.getString(2131951683))
                    .onPositive(new DeleteConfirmListener(this))
                    .show();
        }
        // Returns true for every item, so the click counts as consumed even for ids matched by
        // neither branch.
        return true;
    }
}
