/*
 * Resolves a link into downloadable media, choosing a finder by linkType. A Reddit lookup can
 * yield a map of several links plus text in builder. Every other type yields at most one
 * MediaLink, whose name, URL and extra overwrite the download's URL, referer and title.
 * onPostExecute first cancels any request stored in parent.requestRef and fills an empty dirEdit
 * with the referer. It then either opens a multi-post dialog for the map or builds a
 * CancellableRequest, stores it in requestRef and runs it on parent.executor.
 */
package idm.internet.download.manager;

import acr.browser.lightning.dialog.MultiPostSocialMediaDownloadDialog;

import core.AppUtils;
import app.core.BackgroundTask2;
import app.core.CancellableRequest;
import app.core.LinkType;
import app.core.MediaLink;

import java.util.Map;

/**
 * Looks up media details for parent.downloadInfo off the main thread. It then either shows a multi-post
 * dialog or starts a single download.
 */
public class SocialMediaFetchTask extends BackgroundTask2<Void> {
    public final DownloadClickListener2 parent;
    /**
     * Only the Reddit branch assigns this. It stays non-null only when that lookup returns more
     * than one entry, or an empty map.
     */
    public Map links;
    public final LinkType linkType;
    /**
     * Only findRedditMedia writes to it in this class. Its text becomes the MediaLink extra for a
     * single Reddit result and is passed to resolveLink for the title.
     */
    public StringBuilder builder = new StringBuilder();
    /**
     * Set only on the Reddit branch, which is also the only branch that can leave links non-null,
     * so the dialog never sees the default 0.
     */
    public int titleResId;

    public SocialMediaFetchTask(DownloadClickListener2 parent, LinkType linkType) {
        this.parent = parent;
        this.linkType = linkType;
    }

    @Override
    public Void doInBackground() {
        MediaLink mediaInfo = null;
        try {
            if (linkType == LinkType.REDDIT) {
                titleResId = 2131953839;
                links = AppUtils.findRedditMedia(parent.downloadInfo.getUrl(), parent.pendingRef, builder);
                // The first two tests add nothing to size() == 1. A map of three entries keeps
                // links for the dialog. A map of one becomes a MediaLink and links is nulled, so
                // onPostExecute takes the single-download path.
                if (links != null && links.size() > 0 && links.size() == 1) {
                    // Uses the map's only key as the media URL and the original page URL as the
                    // referer value.
                    mediaInfo = new MediaLink((String) links.keySet().iterator().next(), parent.downloadInfo.getUrl(), builder.toString());
                    links.clear();
                    links = null;
                }
            } else if (linkType == LinkType.PINTEREST) {
                mediaInfo = AppUtils.findPinterestMedia(parent.downloadInfo.getUrl(), parent.pendingRef);
            } else if (linkType == LinkType.GOOGLE_APP_IMAGE) {
                mediaInfo = AppUtils.findGoogleImage(parent.downloadInfo.getUrl(), parent.pendingRef);
            } else {
                mediaInfo = AppUtils.findGenericMedia(parent.downloadInfo.getUrl(), parent.pendingRef, true);
            }
            // Only a non-null result overwrites the request's URL, referer and title. Any
            // exception is dropped and the request keeps its earlier values.
            if (mediaInfo != null) {
                parent.downloadInfo.setUrl(mediaInfo.getName());
                parent.downloadInfo.setReferer(mediaInfo.getUrl());
                parent.downloadInfo.setTitle(mediaInfo.getExtra());
            }
        } catch (Throwable e) {
        }

        return null;

    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Cancels any request stored by an earlier run before starting a new one.
        if (parent.requestRef.get() != null)
            ((CancellableRequest) parent.requestRef.get()).cancel();
        // dirEdit is filled only when empty. For a single Reddit result the referer is the page
        // URL read before setUrl replaced it.
        if (parent.dirEdit.length() == 0)
            parent.dirEdit.setTextProgrammatically(parent.downloadInfo.getReferer());
        // An empty map also falls through to the single-download branch.
        if (links != null && links.size() != 0) {
            new MultiPostSocialMediaDownloadDialog(parent.downloadInfo.getReferer(),
                    linkType, parent.checkBox.isChecked(), parent.mainActivity)
                    .showDialog(parent.mainActivity, links, titleResId, AppUtils.resolveLink(parent.downloadInfo.getTitle(), builder));
        } else {
            CancellableRequest wrapper = new CancellableRequest(parent.mainActivity,
                    null, parent.downloadInfo.getUrl(),
                    parent.downloadInfo.getDirectory(),
                    parent.downloadInfo.getDownloadedBytes(), parent.downloadInfo.getUsername(), parent.downloadInfo.getPassword()
                    , parent.taskListener, parent.downloadInfo.getUserAgent(), parent.downloadInfo.getCookies(), true, parent.downloadInfo.isProxy(), parent.downloadInfo.getReferer()
                    , parent.downloadInfo.getRefererOrig(),
                    parent.downloadInfo.isWifiOnly(),
                    AppUtils.resolveLink(parent.downloadInfo.getTitle(), builder), parent.downloadInfo.getUseReferer(), parent.downloadInfo.getHeadersMap());
            // The request is stored before it is executed, so the next run's onPostExecute can
            // cancel it even if execute throws.
            parent.requestRef.set(wrapper);
            try {
                parent.executor.execute(wrapper);
            } catch (Throwable e) {
                // The toast is shown only while the dialog is not cancelled.
                if (!parent.progressDialog.isCancelled()) {
                    // The exception message is shown only while parent.progressDialog is not
                    // cancelled.
                    AppUtils.toast(parent.mainActivity.getApplicationContext(), e.getMessage());
                }
            }
        }
    }
}
