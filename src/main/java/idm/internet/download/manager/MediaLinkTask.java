/*
 * Turns a social-media or generic page link into a media link off the UI thread, then either
 * probes the result or lets the user choose among several posts. doInBackground picks a lookup by
 * linkType, and when it gets a single MediaLink it rewrites the URL, referer and title of
 * startListener.info. A Reddit lookup with several results instead keeps them in mediaMap.
 * onPostExecute cancels any request held in startListener.asyncRef and fills an empty name field.
 * It then queues a CancellableRequest on startListener.executor or opens
 * MultiPostSocialMediaDownloadDialog, depending on mediaMap.
 */
package idm.internet.download.manager;

import acr.browser.lightning.dialog.MultiPostSocialMediaDownloadDialog;

import core.AppUtils;
import app.core.BackgroundTask2;
import app.core.CancellableRequest;
import app.core.DownloadCallback2;
import app.core.MediaLink;
import app.core.LinkType;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.db.ThreadInfo;

import java.util.List;
import java.util.Map;

/**
 * Task to get media links from social media
 */
public class MediaLinkTask extends BackgroundTask2<Void> {

    /**
     * Shared with the add-download screen: this task reads and rewrites its info, and uses its
     * cancelRef, asyncRef, executor, nameField, captureCheck and dialog.
     */
    public final StartListener startListener;
    public final LinkType linkType;
    /**
     * Non-null and non-empty after doInBackground only when the Reddit lookup returns two or more
     * entries. With one entry it is cleared and nulled, so 1 entry goes to a single
     * CancellableRequest and 3 entries go to the multi-post dialog.
     */
    public Map mediaMap;
    /**
     * Set only in the Reddit branch, which is the only branch that can leave a non-empty mediaMap,
     * so the multi-post dialog always receives a value set here.
     */
    public int messageId;
    /**
     * Collects extra text from the Reddit lookup. It later serves as the source name of the request
     * and is handed to the multi-post dialog.
     */
    public StringBuilder content = new StringBuilder();

    public MediaLinkTask(StartListener startListener, LinkType linkType) {
        this.startListener = startListener;
        this.linkType = linkType;
    }

    @Override
    public Void doInBackground() {
        try {
            // lr stays null when nothing is found, and then info keeps its original URL, referer
            // and title.
            MediaLink lr = null;
            if (linkType == LinkType.REDDIT) {
                messageId = R.string.reddit_convert_to_video;
                mediaMap = AppUtils.findRedditMedia(startListener.info.getUrl(), startListener.cancelRef, content);
                if (mediaMap != null && mediaMap.size() > 0 && mediaMap.size() == 1) {
                    // The map's only key is wrapped in a MediaLink with the page URL and the
                    // collected text, so it is applied to info below just like the results of the
                    // other branches.
                    String mediaTitle1 = (String) mediaMap.keySet().iterator().next();
                    MediaLink l = new MediaLink(mediaTitle1, startListener.info.getUrl(), content.toString());
                    lr = l;
                    mediaMap.clear();
                    mediaMap = null;
                }
            } else if (linkType == LinkType.PINTEREST) {
                lr = AppUtils.findPinterestMedia(startListener.info.getUrl(), startListener.cancelRef);
            } else if (linkType == LinkType.GOOGLE_APP_IMAGE) {
                lr = AppUtils.findGoogleImage(startListener.info.getUrl(), startListener.cancelRef);
            } else {
                // Any link type not named above, including LinkType.GENERIC, goes to the generic
                // lookup.
                lr = AppUtils.findGenericMedia(startListener.info.getUrl(), startListener.cancelRef, true);
            }
            // info is changed only when a link came back. Its new URL comes from lr.getName(), its
            // referer from lr.getUrl(), and its title from lr.getExtra() through firstNonBlank
            // with startListener.defaultPath.
            if (lr != null) {

                startListener.info.setUrl(lr.getName());
                startListener.info.setReferer(lr.getUrl());
                startListener.info.setTitle(AppUtils.firstNonBlank(lr.getExtra(), startListener.defaultPath));
            }
        } catch (Throwable er) {
        }
        // Any Throwable from a lookup is dropped above, so the method still returns null with
        // whatever info and mediaMap hold at that point.
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if (startListener.asyncRef.get() != null) {
            ((CancellableRequest) startListener.asyncRef.get()).cancel();
        }

        // Only an empty name field is filled, so a name the user typed is kept; the fill uses the
        // referer just set from lr.getUrl().
        if (startListener.nameField.length() == 0) {
            startListener.nameField.setTextProgrammatically(startListener.info.getReferer());
        }

        if (mediaMap == null || mediaMap.size() == 0) {
            // Built from the info as rewritten in doInBackground; the title passes through
            // resolveLink together with the Reddit text in content.
            CancellableRequest cancellableRequest = new CancellableRequest(startListener.downloader, null, startListener.info.getUrl(),
                    startListener.info.getDirectory(), startListener.info.getDownloadedBytes(), startListener.info.getUsername(),
                    startListener.info.getPassword(), startListener.downloadCallback, startListener.info.getUserAgent(),
                    startListener.info.getCookies(), true, startListener.info.isProxy(), startListener.info.getReferer(),
                    startListener.info.getRefererOrig(), startListener.info.isWifiOnly(), AppUtils.resolveLink(startListener.info.getTitle(), content), startListener.info.getUseReferer(),
                    startListener.info.getHeadersMap());

            startListener.asyncRef.set(cancellableRequest);
            try {
                startListener.executor.execute(cancellableRequest);
            } catch (Throwable er) {
                // A failed start shows an error only while the dialog is still open.
                if (!startListener.dialog.isDismissed()) {
                    // The message comes from the Throwable thrown by executor.execute, for example
                    // a rejected task.
                    AppUtils.showError(startListener.downloader.getApplicationContext(), er.getMessage());
                }
            }
        } else {
            // The referer, the link type and the current state of captureCheck seed the chooser.
            // Choices come back through the callback below.
            MultiPostSocialMediaDownloadDialog dialog = new MultiPostSocialMediaDownloadDialog(startListener.info.getReferer(),
                    linkType, startListener.captureCheck.isChecked(), new DownloadCallback2() {
                // A single chosen post opens its own add dialog; once posts were queued the add
                // dialog closes, and the screen with it.
                @Override
                public void showAddDialog(DownloadInfo info, List<ThreadInfo> threads, String key, boolean torrent) {
                    startListener.downloader.showAddDialog(info);
                }

                @Override
                public void onFinish(boolean added) {
                    if (added) startListener.dialog.dismiss();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onDismiss() {
                }
            });
            // Gets the full mediaMap, the Reddit message id and the collected text.
            dialog.showDialog(startListener.downloader, mediaMap, messageId, content.toString());
        }
    }
}
