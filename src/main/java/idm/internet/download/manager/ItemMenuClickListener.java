/*
 * Opens the popup menu for one credential row and keeps the adapter and credential so the menu
 * listener can reach both.
 */
package idm.internet.download.manager;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import app.core.Credential;

public class ItemMenuClickListener implements View.OnClickListener {
	
	public final SavedPasswords.PasswordAdapter adapter;
	public final Credential credential;

	public ItemMenuClickListener(SavedPasswords.PasswordAdapter adapter, Credential credential) {
		this.adapter = adapter;
		this.credential = credential;
	}

	@Override
	public void onClick(View view)
	{
		PopupMenu popup = new PopupMenu(adapter.activity, view);
		adapter.activity.getMenuInflater().inflate(R.menu.password_item_menu,
				popup.getMenu());

		// This object is the menu listener's only way to reach the credential and the activity.
		popup.setOnMenuItemClickListener(new PopupMenuItemListener(this));
		popup.show();
	}
}
