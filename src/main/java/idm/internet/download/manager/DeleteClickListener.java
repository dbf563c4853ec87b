/*
 * Positive-button handler for the host delete confirmation dialog; it keeps the menu listener, the
 * chosen host item and its list position, and hands itself and the screen to a
 * DeleteHostSourceTask.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import app.core.MaterialDialog.AppDialogListener;
import app.core.SelectionItem;
import app.core.Sentiment;

public class DeleteClickListener implements AppDialogListener {

    public final MenuItemListener menuListener;
    public final SelectionItem item;
    public final int position;

    public DeleteClickListener(MenuItemListener menuListener,
                               SelectionItem item, int position) {
        this.menuListener = menuListener;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment which) {
        // The screen is reached through the chain of menu listener, overflow listener and
        // management.
        new DeleteHostSourceTask(this, menuListener.overflowListener.management).execute();
    }
}
