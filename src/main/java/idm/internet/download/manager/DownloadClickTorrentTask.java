/*
 * Prepares a download form's info as a torrent when the entered url is a readable local .torrent
 * file or a magnet link. The work runs in the background, and onDone runs afterwards. Both
 * branches set the url and a Torrent that saves to the torrent folder from the settings. They also
 * set the folder to show in urlEdit. A file also gets its info hash, and a magnet link is applied
 * through applyMagnet.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.net.Uri;

import com.aspsine.multithreaddownload.Torrent;
import com.frostwire.jlibtorrent.TorrentInfo;

import app.core.SmartFile;
import app.core.ProgressTask;
import app.core.AppUtils;

public class DownloadClickTorrentTask extends ProgressTask
{
    public DownloadClickTorrentTask(DownloadClickListener listener, Activity activity, String url, Runnable onDone)
    {
        super(activity);
        this.clickListener = listener;
        this.url = url;
        this.onDone = onDone;
    }

    public final DownloadClickListener clickListener;
    public final String url;
    public final Runnable onDone;

    @Override
    public Void doInBackground()
    {
        try
        {
            // Nothing happens for an empty url or when info.isTorrent() is true.
            if (url.length() > 0 && !clickListener.info.isTorrent() && AppUtils.isStorageReady())
            {
                SmartFile file = new SmartFile(url);
                Uri linkedUri = null;
                // A magnet scheme is checked only when the url is not a readable file.
                if (file.exists() && file.isReadable())
                {
                    if (file.getName().toLowerCase().endsWith(".torrent"))
                    {
                        clickListener.info.setUrl(url);
                        Torrent t = new Torrent();
                        t.setSavePath(AppUtils.getPrefs(clickListener.mainActivity.getApplicationContext()).getTorrentDir());
                        // The folder is built from the listener's builder text and then shown in
                        // urlEdit.
                        clickListener.info.setDirectory(AppUtils.buildPath(clickListener.mainActivity.getApplicationContext(), clickListener.builder.toString(), 8, false));
                        clickListener.urlEdit.setTextProgrammatically(clickListener.info.getDirectory());
                        clickListener.info.setTorrent(t);
                        // The Torrent is attached before the file is parsed. A file that fails to
                        // parse still leaves the info as a torrent, and the outer catch drops the
                        // error.
                        TorrentInfo d = new TorrentInfo(file.readBytes());
                        // Only a valid parse gives the Torrent an info hash.
                        if (d.isValid())
                        {
                            t.setInfoHash(d.infoHash().toString());
                        }
                    }
                }
                else if (((linkedUri = Uri.parse(url)) != null) && (linkedUri.getScheme() != null) && linkedUri.getScheme().equalsIgnoreCase("magnet"))
                {
                    clickListener.info.setUrl(url);
                    Torrent t = new Torrent();
                    t.setSavePath(AppUtils.getPrefs(clickListener.mainActivity.getApplicationContext()).getTorrentDir());
                    clickListener.info.setDirectory(AppUtils.buildPath(clickListener.mainActivity.getApplicationContext(), clickListener.builder.toString(), 8, false));
                    clickListener.urlEdit.setTextProgrammatically(clickListener.info.getDirectory());
                    clickListener.info.setTorrent(t);
                    core.AppUtils.applyMagnet(clickListener.info);
                }
            }
        }
        catch (Throwable ignore) {}
        return null;
    }

    @Override
    public void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        onDone.run();
    }
}
