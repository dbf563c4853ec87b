/*
 * Copies the file selections and priorities made in a torrent file dialog back onto the torrent in
 * the background, then dismisses the dialog. In tree mode, the edited files come from holder and
 * are matched to torrent files by path. In list mode, the adapter's selected files are matched by
 * index. A selected file keeps its chosen priority unless that is IGNORE, which becomes NORMAL; an
 * unselected file is set to IGNORE.
 */
package idm.internet.download.manager;

import android.app.Activity;

import app.core.ProgressTask;
import app.core.ResultHolder;
import app.core.TorrentFileAdapter;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.TorrentFile;
import com.frostwire.jlibtorrent.Priority;

import app.core.MaterialDialog;

import java.util.Collection;
import java.util.Map;

public class TorrentPriorityTask extends ProgressTask<Void> {
    private final DownloadInfo info;
    private final MaterialDialog dialog;
    private final TorrentFileAdapter torrentAdapter;
    private final ResultHolder holder;

    public TorrentPriorityTask(Activity context, TorrentFileAdapter adapter, DownloadInfo info,
                        ResultHolder holder, MaterialDialog dialog) {
        super(context);
        this.torrentAdapter = adapter;
        this.info = info;
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        if(torrentAdapter.treeMode) {
            final Collection<TorrentFile> files = info.getTorrent().getFilesFor(holder);
            Map<String, TorrentFile> map = info.getTorrent().getFileMap();
            for (TorrentFile torrentFile : files) {
                try {
                    // An edited file whose path is not in the map is skipped.
                    TorrentFile currentFile = map.get(torrentFile.getPath());
                    if (currentFile != null) {
                        currentFile.setSelected(torrentFile.isSelected());
                        if (torrentFile.isSelected()) {
                            // A selected file still marked IGNORE gets NORMAL so that it is no
                            // longer skipped.
                            if (torrentFile.getPriority() == Priority.IGNORE) {
                                currentFile.setPriority(Priority.NORMAL);
                            } else {
                                currentFile.setPriority(torrentFile.getPriority());
                            }
                        } else {
                            currentFile.setPriority(Priority.IGNORE);
                        }
                    }
                }catch (Throwable ignored) {
                }
            }
            map.clear();
        }
        else {
            // Each file is updated inside its own try block, so one failing entry does not stop
            // the rest.
            for (TorrentFile torrentFile : (Collection<TorrentFile>) torrentAdapter.getSelectedFiles(false)) {
                try {
                    // A negative index has no slot in the torrent's files array, so the entry is
                    // skipped.
                    if (torrentFile.getIndex() < 0) continue;
                    TorrentFile currentFile = info.getTorrent().getFiles()[torrentFile.getIndex()];
                    currentFile.setSelected(torrentFile.isSelected());
                    if (torrentFile.isSelected()) {
                        if (torrentFile.getPriority() == Priority.IGNORE) {
                            currentFile.setPriority(Priority.NORMAL);
                        } else {
                            currentFile.setPriority(torrentFile.getPriority());
                        }
                    } else {
                        currentFile.setPriority(Priority.IGNORE);
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs after doInBackground returns, so the dialog closes only once all priorities are
        // copied.
        dialog.dismiss();
    }
}
