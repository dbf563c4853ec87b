/*
 * Handles the row popup menu. Edit reopens the credential dialog filled from this credential.
 * Delete asks for confirmation with the domain shown in bold, then hands off to
 * DeleteCredentialListener.
 */
package idm.internet.download.manager;

import android.text.Html;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.core.MaterialDialog;

public class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	
	public final ItemMenuClickListener itemListener;
	
	public PopupMenuItemListener(ItemMenuClickListener listener) {
		this.itemListener = listener;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.item_edit) {
			itemListener.adapter.activity.showCredentialDialog(itemListener.credential);
		} else if (menuItem.getItemId() == R.id.item_delete) {
			new MaterialDialog.Builder(itemListener.adapter.activity)
					.title(R.string.delete_credential)
					.cancelable(false)
					.content(Html.fromHtml(itemListener.adapter.activity.getString(
							R.string.delete_credential_msg, "\"<b>" +
									itemListener.credential.getDomain() + "</b>\"")))
					.positiveText(itemListener.adapter.activity.getString(R.string.action_yes))
					.negativeText(itemListener.adapter.activity.getString(R.string.action_no))
					.onPositive(new DeleteCredentialListener(this))
					.show();
		}
		// Returns true for every item id, including ids other than edit and delete, so each click
		// counts as handled.
		return true;
	}
}
