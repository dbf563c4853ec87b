/*
 * Single-choice list callback that keeps a prepare task reference but ignores every selection:
 * onSelection returns false and changes no state.
 */
package idm.internet.download.manager;

import android.view.View;

import app.core.MaterialDialog;

public class ItemLongClickListener implements MaterialDialog.ListCallbackSingleChoice {
    public final DownloadPrepareTask prepareTask;

    public ItemLongClickListener(DownloadPrepareTask prepareTask) {
        super(); { this.prepareTask = prepareTask; }
    }

    @Override
    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence chars) {  
    	return false;  
    }
}
