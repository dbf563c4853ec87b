/*
 * A single-choice list callback whose onSelection does nothing and returns false for every index,
 * view and text it receives.
 */
package idm.internet.download.manager;

import android.view.View;

import app.core.MaterialDialog;

public class LongClickCancelListener implements MaterialDialog.ListCallbackSingleChoice {
	public final PrepareDownloadTask prepareTask;
	
	public LongClickCancelListener(PrepareDownloadTask prepareTask) {
		this.prepareTask = prepareTask;
	}
	
	@Override
	public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
		return false;
	}
}
