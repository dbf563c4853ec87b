/*
 * Confirms a credential delete: starts a LoadPasswordsTask whose task deletes the stored
 * credentials for the chosen item's domain, then reloads the list.
 */
package idm.internet.download.manager;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.DownloadManager;
import app.core.Sentiment;

public class DeleteCredentialListener implements MaterialDialog.AppDialogListener
{
	public final PopupMenuItemListener popupListener;
	
	public DeleteCredentialListener(PopupMenuItemListener listener)
	{
		this.popupListener = listener;
	}

	@Override
	public void onClick(MaterialDialog dialog, Sentiment which)
	{
		try {
			ItemMenuClickListener itemListener = popupListener.itemListener;
			// Deleting as the task's first step means the list is rebuilt from the database right
			// after, and the list shows the result of the delete.
			itemListener.adapter.activity.new LoadPasswordsTask(() -> {
				DownloadManager.getInstance().getDatabase()
						.deleteCredentials(itemListener.credential.getDomain());
			}).execute();
		} catch (Exception e) {
			AppUtils.showError(popupListener.itemListener.adapter.activity
					.getApplicationContext(), e.getMessage());
		}
	}
}
