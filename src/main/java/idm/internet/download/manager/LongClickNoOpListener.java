/*
 * A single-choice list callback that performs no action on selection. onSelection returns false
 * for any item and changes no state.
 */
package idm.internet.download.manager;

import android.view.View;

import app.core.MaterialDialog;

public class LongClickNoOpListener implements MaterialDialog.ListCallbackSingleChoice {
	public final PrepareDownloadTask prepareTask;
	
	public LongClickNoOpListener(PrepareDownloadTask prepareTask)     {
		this.prepareTask = prepareTask;
    }
	

	@Override
	public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
		return false;
	}
	
}
