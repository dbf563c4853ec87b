package idm.internet.download.manager;

import acr.browser.lightning.dialog.MultiPostSocialMediaDownloadDialog;

import core.AppUtils;
import app.core.BackgroundTask2;
import app.core.CancellableRequest;
import app.core.LinkType;
import core.MediaInfo;

import java.util.Map;

/**
 * Looks up media details for parent.request off the main thread. It then either shows a multi-post
 * dialog or starts a single download.
 */
public class SocialMediaFetchTask extends BackgroundTask2<Void> {
    public final DownloadClickListener2 parent;
    public Map links;
    public final LinkType linkType;
    /**
     * Filled by getLinks and later used to build the dialog title.
     */
    public StringBuilder builder = new StringBuilder();
    public int titleResId;

    public SocialMediaFetchTask(DownloadClickListener2 parent, LinkType linkType) {
        this.parent = parent;
        this.linkType = linkType;
    }

    @Override
    public Void doInBackground() {
        MediaInfo mediaInfo = null;
        try {
            if (linkType == LinkType.REDDIT) {
                titleResId = 2131953839;
                links = AppUtils.getLinks(parent.request.getUrl(), parent.isPrivate, builder);
                // A single link becomes one MediaInfo, and links is cleared so onPostExecute takes
                // the single-download path. Two or more links stay in place for the multi-post
                // dialog.
                if (links != null && links.size() > 0 && links.size() == 1) {
                    mediaInfo = new MediaInfo((String) links.keySet().iterator().next(), parent.request.getUrl(), builder.toString());
                    links.clear();
                    links = null;
                }
            } else if (linkType == LinkType.PINTEREST) {
                mediaInfo = AppUtils.getPinterestInfo(parent.request.getUrl(), parent.isPrivate);
            } else if (linkType == LinkType.GOOGLE_APP_IMAGE) {
                mediaInfo = AppUtils.getGoogleImageInfo(parent.request.getUrl(), parent.isPrivate);
            } else {
                mediaInfo = AppUtils.getGenericInfo(parent.request.getUrl(), parent.isPrivate, true);
            }
            // Only a non-null result overwrites the request's name, directory and MIME type. Any
            // exception is dropped and the request keeps its earlier values.
            if (mediaInfo != null) {
                parent.request.setFileName(mediaInfo.getFileName());
                parent.request.setDirectory(mediaInfo.getDirectory());
                parent.request.setMimeType(mediaInfo.getMimeType());
            }
        } catch (Throwable e) {
        }

        return null;

    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // A request still held in taskRef is cancelled before a new one replaces it below.
        if (parent.taskRef.get() != null)
            ((CancellableRequest) parent.taskRef.get()).cancel();
        // The title is only filled when the field is empty, so text the user typed is kept.
        if (parent.titleField.length() == 0)
            parent.titleField.setTextProgrammatically(parent.request.getTitle());
        if (links != null && links.size() != 0) {
            new MultiPostSocialMediaDownloadDialog(parent.request.getTitle(),
                    linkType, parent.checkBox.isChecked(), parent.mainActivity)
                    .showDialog(parent.mainActivity, links, titleResId, AppUtils.getDialogTitle(parent.request.getSourceInfo(), builder));
        } else {
            CancellableRequest wrapper = new CancellableRequest(parent.mainActivity,
                    null, parent.request.getUrl(),
                    parent.request.getFileName(),
                    parent.request.getSize(), parent.request.getMimeType(), parent.request.getCookies()
                    , parent.listener, parent.request.getReferer(), parent.request.getUserAgent(), true, parent.request.isPrivate(), parent.request.getTitle()
                    , parent.request.getDirectory(),
                    parent.request.isLive(),
                    AppUtils.getDialogTitle(parent.request.getSourceInfo(), builder), parent.request.getType(), parent.request.getHeaders());
            parent.taskRef.set(wrapper);
            try {
                parent.downloadTask.execute(wrapper);
            } catch (Throwable e) {
                // The toast is shown only while the helper is not cancelled.
                if (!parent.helper.isCancelled()) {
                    AppUtils.toast(parent.mainActivity.getApplicationContext(), e.getMessage());
                }
            }
        }
    }
}
