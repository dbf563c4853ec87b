package idm.internet.download.manager;

import acr.browser.lightning.dialog.MultiPostSocialMediaDownloadDialog;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import core.AppDialog;
import core.AppUtils;
import app.core.BackgroundTask2;
import app.core.CancellableRequest;
import app.core.DownloadTask4;
import app.core.LinkType;
import core.MediaLink;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Resolves a link into direct media according to linkType. Afterwards it either shows a selection
 * dialog for several results or starts a download request.
 */
public class MediaLinkTask extends BackgroundTask2<Void> {
    private Map results;
    private final AtomicReference urlRef;
    private final AtomicReference requestRef;
    private final MaterialEditText nameField;
    private final DownloadTask4.DownloadListener2 listener;
    /**
     * Filled by findRedditMedia. Later passed to resolveLink as the referer source.
     */
    private StringBuilder referer = new StringBuilder();
    private final ExecutorService executor;
    private final AppDialog dialog;
    private final CheckBox checkBox;
    private final LinkType linkType;
    private final DownloadInfo info;
    private final MainActivity mainActivity;

    public MediaLinkTask(MainActivity mainActivity, LinkType linkType,
                         DownloadInfo info, AtomicReference urlRef,
                         AtomicReference requestRef, MaterialEditText nameField,
                         DownloadTask4.DownloadListener2 listener, ExecutorService executor,
                         AppDialog dialog, CheckBox checkBox) {
        this.mainActivity = mainActivity;
        this.linkType = linkType;
        this.info = info;
        this.urlRef = urlRef;
        this.requestRef = requestRef;
        this.nameField = nameField;
        this.listener = listener;
        this.executor = executor;
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    /**
     * Set only for REDDIT. It is read only when results is non-empty, which only the REDDIT branch
     * can cause.
     */
    private int messageResId;

    @Override
    public Void doInBackground() {
        MediaLink link = null;
        try {
            if (linkType == LinkType.REDDIT) {
                messageResId = R.string.select_file_get_later;
                results = AppUtils.findRedditMedia(info.ۦۛۢ(), urlRef, referer);
                // a single result is downloaded directly instead of showing the selection dialog
                if (results != null && results.size() > 0) {
                    if (results.size() == 1) {
                        String url = (String) results.keySet().iterator().next();
                        link = new MediaLink(url, info.ۦۛۢ(), referer.toString());
                        // Setting results to null makes onPostExecute skip the selection dialog
                        // and download the single link.
                        results.clear();
                        results = null;
                    }
                }

            } else if (linkType == LinkType.PINTEREST) {
                link = AppUtils.findPinterestMedia(info.ۦۛۢ(), urlRef);

            } else if (linkType == LinkType.GOOGLE_APP_IMAGE) {
                link = AppUtils.findGoogleImage(info.ۦۛۢ(), urlRef);
            } else {
                link = AppUtils.findGenericMedia(info.ۦۛۢ(), urlRef, true);
            }
            // Only a found link overwrites info. Otherwise the request is built from info as it
            // was.
            if (link != null) {
                info.ۦۧۡ(link.getName());
                info.ۦۧ۠(link.getUrl());
                info.ۦۥ۠(link.getExtra());
            }
        } catch (Throwable e) {
            // nothing
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Cancels the previous request before a new one replaces it at requestRef.set below.
        if (requestRef.get() != null) {
            ((CancellableRequest) requestRef.get()).cancel();
        }

        // A name typed by the user is kept. Only an empty field gets info.ۦۙ۠().
        if (nameField.length() == 0) {
            nameField.setTextProgrammatically(info.ۦۙ۠());
        }

        if (results != null && results.size() != 0) {
            new MultiPostSocialMediaDownloadDialog(info.ۦۙ۠(), linkType, checkBox.isChecked(),mainActivity).showDialog(mainActivity, results,
                    messageResId, AppUtils.resolveLink(info.ۦۙ۬(), referer));
            return;
        }

        CancellableRequest request = new CancellableRequest(mainActivity, null,
                info.ۦۛۢ(), info.ۦۗۛ(),
                info.ۦۘۤ(), info.ۦۛۘ(), info.ۦۙۨ(), listener,
                info.ۦۛۖ(), info.O(), true, info.ۦ۠ۜ(), info.ۦۙ۠(),
                info.ۦۙۚ(), info.ۦۡۥ(), AppUtils.resolveLink(info.ۦۙ۬(), referer),
                info.ۦۛۗ(),info.ۦۖۗ());
        // Stored before execute so the request can be cancelled even while queued.
        requestRef.set(request);
        try {
            executor.execute(request);
        } catch (Throwable e) {
            // No error toast once the dialog has been cancelled.
            if (!dialog.isCancelled()) {
                AppUtils.showToast(mainActivity.getApplicationContext(), e.getMessage());
            }
        }
    }

}
