package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.content.DialogInterface;

/**
 * Runs the given runnable on every dismissal, whichever way the dialog was closed.
 */
public class RunOnDismissListener extends DismissListener
{
	private final DownloadClickListener2 clickListener;
	private final Runnable runnable;
	
	public RunOnDismissListener(DownloadClickListener2 clickListener, Runnable runnable)
	{
		this.clickListener = clickListener;
		this.runnable = runnable;
	}
	
	@Override
	public void onDialogDismiss(DialogInterface dialog)
	{
		this.runnable.run();
	}
}
