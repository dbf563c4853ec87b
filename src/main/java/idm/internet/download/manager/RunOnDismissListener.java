/*
 * Adapts a Runnable to DismissListener: when the dialog is dismissed, onDialogDismiss runs the
 * stored runnable each time it fires.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.content.DialogInterface;

public class RunOnDismissListener extends DismissListener
{
	private final StartListener outer;
	private final Runnable runnable;

	public RunOnDismissListener(final StartListener outer, Runnable runnable)
	{
		this.outer = outer;
		this.runnable = runnable;
	}

	@Override
	public void onDialogDismiss(DialogInterface dialog)
	{
		runnable.run();
	}
}
