/*
 * Handles a choice from a row's overflow popup: it resolves the row's current adapter position,
 * then either opens the edit dialog for that host or asks for confirmation before deleting it. The
 * confirmation's positive button gets a DeleteClickListener carrying this listener, the item and
 * its position.
 */
package idm.internet.download.manager;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.ironsource.adapters.aps.R;

import app.core.MaterialDialog;
import app.core.SelectionItem;

public class MenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final OverflowClickListener overflowListener;

    public MenuItemListener(OverflowClickListener overflowListener) {
        this.overflowListener = overflowListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Resolved at click time because the row may have moved since the popup opened; a row with
        // NO_POSITION does nothing.
        int position = overflowListener.holder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            SelectionItem item2 = overflowListener.adapter.hosts.get(
                    position);

            if (item.getItemId() == R.id.menu_edit) {
                // false limits the edit dialog to a single host.
                overflowListener.management.showEditDialog(position, item2, false);
            } else if (item.getItemId() == R.id.menu_delete) {
                //ask before delete
                new MaterialDialog.Builder(overflowListener.management).title(R.string.delete)
                        .canceledOnTouchOutside(false)
                        .content(R.string.delete_host_dim)
                        .positiveText(overflowListener.management.getString(R.string.remove))
                        .negativeText(overflowListener.management.getString(R.string.no))
                        .onPositive(new DeleteClickListener(this, item2,
                                        position)
                        ).show();
            }
        }
        // Returns true for every item, so the click counts as handled even when no branch matched.
        return true;
    }
}
