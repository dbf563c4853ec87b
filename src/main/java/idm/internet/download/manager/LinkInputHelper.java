/*
 * Uses TorrentFileAdapter for one specific download. All list, flag and view arguments go to the
 * superclass, and getDownloadInfo returns the DownloadInfo stored at construction.
 */
package idm.internet.download.manager;

import android.widget.TextView;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.ResultHolder;
import app.core.TorrentFileAdapter;

import java.util.List;

class LinkInputHelper extends TorrentFileAdapter {

    private final DownloadInfo info;

    public LinkInputHelper(List torrents, boolean guest, MaterialEditText editText, TextView sizeText, ResultHolder t, DownloadInfo info) {
        super(torrents, guest, editText, sizeText, t);
        this.info = info;
    }

    @Override
    public DownloadInfo getDownloadInfo() {
        return info;
    }
}
