/*
 * Resolves a pasted page link into a media link in the background, then on completion either opens
 * a multi-post picker or starts a CancellableRequest on the given executor. doInBackground picks a
 * parser by LinkType and writes the result into info's URL, referer and title. onPostExecute reads
 * those fields back, so info carries the result from one phase to the next. taskRef holds the
 * request in flight, which is cancelled before a new one is stored. builder and mediaLinks are
 * filled only by the Reddit branch.
 */
package idm.internet.download.manager;

import acr.browser.lightning.dialog.MultiPostSocialMediaDownloadDialog;

import app.core.AppUtils;
import app.core.BackgroundTask2;
import app.core.CancellableRequest;
import app.core.DownloadTask4.DownloadListener2;
import app.core.LinkType;
import app.core.MediaLink;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.MaterialDialog;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public class ResolveLinkTask extends BackgroundTask2<Void> {


  private final Downloader downloader;
  private final LinkType linkType;
  private final DownloadInfo info;
  /**
   * Passed unchanged to whichever parser runs.
   */
  private final AtomicReference sourceRef;
  private final String folderName;
  private final AtomicReference taskRef;
  private final MaterialEditText urlField;
  private final DownloadListener2 listener;
  private final ExecutorService executor;
  private final MaterialDialog dialog;
  private final CheckBox checkBox;
  /**
   * Filled by the Reddit parser; it is used as the single post's title and passed to both the
   * picker dialog and path resolution.
   */
  public StringBuilder builder = new StringBuilder();
  /**
   * Non-null and non-empty after doInBackground means the picker dialog is shown instead of a
   * direct download.
   */
  public Map mediaLinks;
  /**
   * Set only for Reddit and used only by the picker dialog.
   */
  public int titleResId;


  public ResolveLinkTask(Downloader downloader, LinkType linkType, DownloadInfo info, AtomicReference sourceRef, String folderName, AtomicReference taskRef, MaterialEditText urlField, DownloadListener2 listener, ExecutorService executor, MaterialDialog dialog, CheckBox checkBox) {
    this.downloader = downloader;
    this.linkType = linkType;
    this.info = info;
    this.sourceRef = sourceRef;
    this.folderName = folderName;
    this.taskRef = taskRef;
    this.urlField = urlField;
    this.listener = listener;
    this.executor = executor;
    this.dialog = dialog;
    this.checkBox = checkBox;
  }


  @Override
  public Void doInBackground() {
    MediaLink link = null;
    try {
      if (linkType == LinkType.REDDIT) {
        titleResId = R.string.social_media_desc_reddit;
        mediaLinks = AppUtils.parseRedditLinks(info.getUrl(), sourceRef, builder);
        // a single post is downloaded directly instead of showing the multi-post dialog
        if (mediaLinks != null && mediaLinks.size() > 0 && mediaLinks.size() == 1) {
          // The lone key is the media URL; clearing and nulling the map routes onPostExecute to
          // the direct download.
          String url = (String) mediaLinks.keySet().iterator().next();
          link = new MediaLink(url, info.getUrl(), builder.toString());
          mediaLinks.clear();
          mediaLinks = null;
        }
      } else if (linkType == LinkType.PINTEREST) {
        link = AppUtils.parsePinterestLink(info.getUrl(), sourceRef);
      } else if (linkType == LinkType.GOOGLE_APP_IMAGE) {
        link = AppUtils.parseGoogleImageLink(info.getUrl(), sourceRef);
      } else {
        link = AppUtils.parseGenericLink(info.getUrl(), sourceRef, true);
      }
      // A null link, from a parser or a multi-post Reddit result, leaves info as it was.
      if (link != null) {
        info.setUrl(link.getFileName());
        info.setReferer(link.getUrl());
        info.setTitle(AppUtils.resolvePath(link.getPath(), folderName));
      }
    } catch (Throwable ignored) {
    }
    // Also reached after any parser failure, which is swallowed so that onPostExecute works from
    // whatever info holds.
    return null;
  }


  @Override
  public void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    // Cancels a request kept from an earlier run before this run can replace it.
    if (this.taskRef.get() != null) {
      ((CancellableRequest) taskRef.get()).cancel();
    }
    // The referer is written only into an empty field, so text the user typed is kept.
    if (urlField.length() == 0) {
      urlField.setTextProgrammatically(info.getReferer());
    }
    if (mediaLinks != null && mediaLinks.size() != 0) {
      (new MultiPostSocialMediaDownloadDialog(info.getReferer(), linkType, checkBox.isChecked(), downloader)).showDialog(downloader, mediaLinks, titleResId, builder.toString());
    } else {
      // Built from info as updated in doInBackground, with the title combined with builder through
      // resolvePath.
      CancellableRequest request = new CancellableRequest(
        downloader, null, info.getUrl(), info.getDirectory(),
        info.getDownloadedBytes(), info.getUsername(), info.getPassword(), listener,
        info.getUserAgent(), info.getCookies(), true, info.isProxy(), info.getReferer(), info.getRefererOrig(),
        info.isWifiOnly(), AppUtils.resolvePath(info.getTitle(), builder),
        info.getUseReferer(), info.getHeadersMap());
      // Stored before submission, so the next run can cancel it even if execute throws.
      taskRef.set(request);
      try {
        executor.execute(request);
      } catch (Throwable th) {
        // Submission errors appear as a toast unless dialog.isCancelled() returns true.
        if (!dialog.isCancelled()) AppUtils.toast(downloader.getApplicationContext(), th.getMessage());
      }
    }
  }
}
