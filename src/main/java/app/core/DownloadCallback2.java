package app.core;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import java.util.List;

/**
 * Told what became of a download dialog: a download to show in the add dialog, the end of the
 * dialog (whether downloads were added), a cancel and a dismiss.
 */
public interface DownloadCallback2 {
    void showAddDialog(DownloadInfo info, List<ThreadInfo> threads, String key, boolean torrent);

    void onFinish(boolean added);

    void onCancel();

    void onDismiss();
}
