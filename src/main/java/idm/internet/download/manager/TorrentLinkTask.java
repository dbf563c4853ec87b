/*
 * Runs in the background before the download dialog goes on, and fills listener.info from the URL
 * field. It does nothing when the name input is blank. If info is not yet a torrent and torrent
 * support exists, a URL that is not an existing regular file is tried as a magnet link, and a
 * local file ending in ".torrent" is parsed for its info hash. If info is already a torrent with
 * no info hash, a magnet URL is applied again. Every exception is swallowed, and onFinish runs in
 * onPostExecute in all cases.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.net.Uri;

import com.aspsine.multithreaddownload.Torrent;
import com.frostwire.jlibtorrent.TorrentInfo;

import app.core.AppUtils;
import app.core.ProgressTask;
import app.core.SmartFile;

/**
 * Before the download dialog continues, turns a magnet link or a local .torrent file in the URL
 * field into torrent details on listener.info.
 */
public class TorrentLinkTask extends ProgressTask
{
    public final DownloadStartListener listener;
    public final String url;
    public final Runnable onFinish;

    public TorrentLinkTask(final DownloadStartListener listener, Activity activity, String url, Runnable onFinish)
    {
        super(activity);

        this.listener = listener;
        this.url = url;
        this.onFinish = onFinish;
    }

    @Override
    public Void doInBackground()
    {
        try
        {
            // A blank name returns early, but onFinish still runs afterwards.
            if (AppUtils.isBlank(listener.nameInput.getText())) return null;

            if (!listener.info.isTorrent() && AppUtils.isTorrentSupported())
            {
                SmartFile file = new SmartFile(url);

                // Only a URI whose scheme is "magnet", in any letter case, is handled. Any other
                // text that is not an existing file leaves info unchanged.
                if (!file.exists() || !file.isFile())
                {
                    Uri uri = Uri.parse(url);

                    if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("magnet"))
                    {
                        listener.info.setUrl(url);

                        Torrent torrent = new Torrent();
                        // The torrent's save path comes from the prefs download directory, while
                        // info's directory is built from the builder text.
                        torrent.setSavePath(AppUtils.getPrefs(listener.downloader.getApplicationContext()).getDownloadDir());
                        listener.info.setDirectory(AppUtils.buildDownloadPath(listener.downloader.getApplicationContext(),
                                listener.builder.toString(), 8, false));
                        final String fileName = listener.info.getFileName();
                        // The name is captured before applyMagnetInfo runs. The URL field is then
                        // updated on the UI thread, because Android views may only be changed
                        // there.
                        listener.downloader.runOnUiThread(() -> listener.urlInput.setTextProgrammatically(fileName));
                        listener.info.setTorrent(torrent);

                        // A magnet link gets its name and info hash at once. A local .torrent file below
                        // only gets its info hash set.
                        AppUtils.applyMagnetInfo(listener.info);
                    }
                }
                else if (file.getName().toLowerCase().endsWith(".torrent"))
                {
                    listener.info.setUrl(url);

                    Torrent torrent = new Torrent();
                    torrent.setSavePath(AppUtils.getPrefs(listener.downloader.getApplicationContext()).getDownloadDir());
                    listener.info.setDirectory(AppUtils.buildDownloadPath(listener.downloader.getApplicationContext(),
                            listener.builder.toString(), 8, false));
                    final String fileName = listener.info.getFileName();
                    listener.downloader.runOnUiThread(() -> listener.urlInput.setTextProgrammatically(fileName));
                    listener.info.setTorrent(torrent);

                    // The whole file is read and parsed with jlibtorrent. An invalid torrent
                    // leaves the Torrent attached with no info hash, and a parse failure is
                    // swallowed by the catch below.
                    TorrentInfo info = new TorrentInfo(file.readBytes());

                    if (info.isValid()) torrent.setInfoHash(info.infoHash().toString());
                }
            }
            else if (listener.info.isTorrent() && AppUtils.isNullOrEmpty(listener.info.getTorrent().getInfoHash()))
            {
                Uri uri = Uri.parse(url);

                if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("magnet"))
                {
                    listener.info.setUrl(url);

                    AppUtils.applyMagnetInfo(listener.info);
                }
            }
        }
        catch (final Throwable ignored)
        {}

        return null;
    }

    @Override
    public void onPostExecute(Void result)
    {
        super.onPostExecute(result);

        // Runs after every outcome, including the early return and swallowed errors.
        onFinish.run();
    }
}
