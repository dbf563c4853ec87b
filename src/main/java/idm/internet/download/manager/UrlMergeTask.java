/*
 * Merges announce URLs from a newly resolved download into the existing download held by the
 * prepare task. It then saves that task again with the pending thread list. The merge works on a
 * copy of the current list and writes it back only if something new was added. When the task
 * finishes, it shows the added count in a toast and closes the progress dialog.
 */
package idm.internet.download.manager;

import com.aspsine.multithreaddownload.DownloadInfo;

import android.app.Activity;

import app.core.AppUtils;
import app.core.DownloadManager;
import app.core.MaterialDialog;
import app.core.ProgressTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UrlMergeTask extends ProgressTask<Void>
{
    public final DownloadInfo info;
    public final MaterialDialog progressDialog;
    public final List pending;
    public final DownloadClickPrepareTask prepareTask;
    /** How many urls the merge added, for the closing toast. */
    public int addedCount;
    
    public UrlMergeTask(DownloadClickPrepareTask prepareTask, Activity a,
	    DownloadInfo info,
	    List pending,
	    MaterialDialog progressDialog)
    {
	super(a);
	this.prepareTask = prepareTask;
	this.info = info;
	this.pending = pending;
	this.progressDialog = progressDialog;
    }
    
    @Override
    public Void doInBackground()
    {
	// @formatter:off
	final List<String> temp = new ArrayList<>();
	// The copy starts from the existing task's announce URLs; a null array leaves it empty.
	if(prepareTask.getTask().getTorrent().getAnnounceUrls() != null) {
	    Collections.addAll(temp, prepareTask.getTask().getTorrent().getAnnounceUrls());
	}
	
	
	String array[];
	
	// Only a torrent supplies announce URLs here. Otherwise array starts null and the file-list
	// fallback below applies.
	if (info.isTorrent()){
	    array = info.getTorrent().getAnnounceUrls();
	}
	else {
	    array = null;
	}
	
	// Falls back to info.getFileList() when the first source is absent or has no entries.
	if (array == null || array.length == 0){
	    array = info.getFileList();
	}
	
	
	// Merge the new urls into the task's list, skipping blanks and the REMOVE/ADD markers
	boolean modified = false;
	if (array != null) {
	    // For example, with existing [a, b] and new [b, ADD, c, c], ADD is skipped and b and the
	    // second c are already present. So temp becomes [a, b, c] and addedCount is 1.
	    for (final String url : array){
		if(AppUtils.isBlank(url) || url.equalsIgnoreCase("REMOVE")
		|| url.equalsIgnoreCase("ADD")){
		    continue;
		}
		if(!temp.contains(url)){
		    temp.add(url);
		    modified = true;
		    addedCount++;
		}
	    }
	}
	if(modified){
	    prepareTask.getTask().getTorrent().setAnnounceUrls(temp.toArray(new String[]{}));
	}
	// @formatter:on
	
	try {
	    // The manager entry removed is keyed by the new info, while the record saved below is the
	    // prepare task's merged task. Errors from removal are ignored.
	    DownloadManager.getInstance()
	                   .remove(info.getKey());
	} catch (Throwable error) {
	}
	
	
	DownloadManager.getInstance().getDatabase().saveInfoAndThreads(prepareTask.getTask(), pending);
	
	return null;
    }
    
    @Override
    public void onPostExecute(Void v)
    {
	super.onPostExecute(v);
	AppUtils.toast(prepareTask.clickListener.mainActivity.getApplicationContext(),
	prepareTask.clickListener.mainActivity.getString(R.string.addded_count,
	addedCount));
	progressDialog.dismiss();
    }
}
