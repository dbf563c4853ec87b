package app.core;

import android.content.Context;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

/**
 * Downloads one segment of a stream (HLS, DASH) into its own file under the download's .tmp
 * directory; it waits for its turn (Listener.canStart) and accepts 200 as well as 206.
 */
public class FileTask extends RangeDownloadTask {

    public FileTask(Context context, DownloadInfo info, int threadCount, ThreadInfo threadInfo, DownloadManager2 manager, DownloadTask3.Listener listener, String userAgent) {
        super(context, info, threadCount, threadInfo, manager, listener, userAgent);
    }

    @Override
    public int getExpectedCode() {
        return 200;
    }

    @Override
    public FileTask copy() {
        FileTask copy = new FileTask(getContext(), downloadInfo, threadCount, manager.getThreadInfo(downloadInfo.getKey(), index), manager, listener, userAgent);
        copy.retries = retries;
        return copy;
    }
}
