/*
 * Single-choice callback holding the prepare task that does nothing on selection. onSelection
 * returns false for every position without reading its arguments.
 */
package idm.internet.download.manager;

import android.view.View;

import app.core.MaterialDialog;

public class ItemSelectCallback implements MaterialDialog.ListCallbackSingleChoice {
    public final DownloadPrepareTask prepareTask;

    public ItemSelectCallback(DownloadPrepareTask prepareTask) {
        super(); { this.prepareTask = prepareTask; }
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence chars) {           
        return false;
    }
}
