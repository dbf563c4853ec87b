/*
 * Turns one static call to DownloadConnectListener.startDownload into a deferred task. The
 * constructor stores its fifty-seven arguments in matching final fields, and run later passes the
 * same fifty-seven values back in the same order, listener first. Nothing is checked, computed or
 * changed in between. The call made by run is therefore the same as calling startDownload with the
 * constructor's arguments, only later and possibly on another thread.
 */
package app.core;

import acr.browser.lightning.view.FileNameView;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import idm.internet.download.manager.DownloadConnectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Packs every argument of DownloadConnectListener.startDownload into final fields so
 * the whole call can be handed over as one Runnable, for example to an ExecutorService. Objects
 * such as log, reference, items, selected and the views are kept by reference, not copied, so
 * changes made during the call are seen by whoever passed them in.
 */
public final class DownloadTaskRunnable implements Runnable {
   /**
    * Goes in as the first argument because startDownload is static and receives the listener
    * explicitly rather than being called on it.
    */
   public final DownloadConnectListener listener;
   public final MaterialDialog dialog;
   public final DownloadInfo info;
   public final String url;
   public final String fileName;
   public final String folder;
   public final String mimeType;
   public final String userAgent;
   public final String cookies;
   /**
    * View fields hold references to the live widgets, so run sees their state at the moment it
    * executes, not at construction.
    */
   public final MaterialEditText nameEdit;
   /**
    * The ints, booleans, the double ratio and the long timeout, like the immutable Strings, are
    * fixed at construction. Later changes in the caller's variables do not reach run.
    */
   public final int sizeLimit;
   public final int speed;
   public final int threadCount;
   public final boolean resumable;
   public final double ratio;
   public final boolean paused;
   public final String tag;
   public final String hash;
   public final boolean secure;
   public final String host;
   public final String path;
   public final boolean wifiOnly;
   public final boolean notify;
   public final int retryCount;
   public final MaterialEditText urlEdit;
   public final View rootView;
   public final AppCompatButton startButton;
   public final AppCompatButton cancelButton;
   public final String header;
   public final String body;
   public final StringBuilder log;
   public final MaterialEditText pathEdit;
   public final SeekBar seekBar;
   public final LinearLayout container;
   public final CheckBox checkBox;
   public final FileNameView fileNameView;
   public final CheckBox checkBox1;
   public final CheckBox checkBox2;
   public final TextView statusText;
   public final MaterialBetterSpinner spinner;
   public final LinearLayout layout1;
   public final LinearLayout layout2;
   public final AtomicReference reference;
   public final DownloadStateListener downloadListener;
   public final ExecutorService executor;
   public final boolean isOnline;
   public final boolean allowRetry;
   public final long timeout;
   public final int maxRetries;
   public final TextView titleText;
   public final MaterialProgressBar progressBar;
   public final TextView sizeText;
   public final List items;
   public final ArrayList selected;
   public final TextView speedText;
   public final View emptyView;
   public final View footerView;

   /**
    * Assigns each parameter to the field of the same name, with no null or range checks, so a bad
    * value only shows up once run calls startDownload. Because every field is final and written
    * here, a thread that later receives this object sees them all set, as long as the object was
    * not shared before the constructor returned.
    */
   public DownloadTaskRunnable(DownloadConnectListener listener, MaterialDialog dialog, DownloadInfo info, String url, String fileName, String folder, String mimeType, String userAgent,
         String cookies, MaterialEditText nameEdit, int sizeLimit, int speed, int threadCount, boolean resumable, double ratio, boolean paused, String tag,
         String hash, boolean secure, String host, String path, boolean wifiOnly, boolean notify, int retryCount, MaterialEditText urlEdit,
         View rootView, AppCompatButton startButton, AppCompatButton cancelButton, String header, String body, StringBuilder log,
         MaterialEditText pathEdit, SeekBar seekBar, LinearLayout container, CheckBox checkBox, FileNameView fileNameView, CheckBox checkBox1,
         CheckBox checkBox2, TextView statusText, MaterialBetterSpinner spinner, LinearLayout layout1, LinearLayout layout2,
         AtomicReference reference, DownloadStateListener downloadListener, ExecutorService executor, boolean isOnline, boolean allowRetry, long timeout, int maxRetries,
         TextView titleText, MaterialProgressBar progressBar, TextView sizeText, List items, ArrayList selected, TextView speedText,
         View emptyView, View footerView) {
      this.listener = listener;
      this.dialog = dialog;
      this.info = info;
      this.url = url;
      this.fileName = fileName;
      this.folder = folder;
      this.mimeType = mimeType;
      this.userAgent = userAgent;
      this.cookies = cookies;
      this.nameEdit = nameEdit;
      this.sizeLimit = sizeLimit;
      this.speed = speed;
      this.threadCount = threadCount;
      this.resumable = resumable;
      this.ratio = ratio;
      this.paused = paused;
      this.tag = tag;
      this.hash = hash;
      this.secure = secure;
      this.host = host;
      this.path = path;
      this.wifiOnly = wifiOnly;
      this.notify = notify;
      this.retryCount = retryCount;
      this.urlEdit = urlEdit;
      this.rootView = rootView;
      this.startButton = startButton;
      this.cancelButton = cancelButton;
      this.header = header;
      this.body = body;
      this.log = log;
      this.pathEdit = pathEdit;
      this.seekBar = seekBar;
      this.container = container;
      this.checkBox = checkBox;
      this.fileNameView = fileNameView;
      this.checkBox1 = checkBox1;
      this.checkBox2 = checkBox2;
      this.statusText = statusText;
      this.spinner = spinner;
      this.layout1 = layout1;
      this.layout2 = layout2;
      this.reference = reference;
      this.downloadListener = downloadListener;
      this.executor = executor;
      this.isOnline = isOnline;
      this.allowRetry = allowRetry;
      this.timeout = timeout;
      this.maxRetries = maxRetries;
      this.titleText = titleText;
      this.progressBar = progressBar;
      this.sizeText = sizeText;
      this.items = items;
      this.selected = selected;
      this.speedText = speedText;
      this.emptyView = emptyView;
      this.footerView = footerView;
   }

   /**
    * Holds no logic of its own, so which thread touches the views, and how the executor, timeout
    * and retry values are used, is decided inside startDownload. Running it twice repeats the
    * whole call with the same arguments.
    */
   @Override
   public final void run() {
      // Arguments follow the constructor's order exactly. Many neighbours share a type (several
      // Strings, ints, booleans, CheckBoxes and LinearLayouts), so a swapped pair would still
      // compile. Any change to startDownload's parameter list must be mirrored in both the
      // constructor and this call.
      DownloadConnectListener.startDownload(listener, dialog, info, url, fileName, folder, mimeType, userAgent, cookies, nameEdit, sizeLimit,
            speed, threadCount, resumable, ratio, paused, tag, hash, secure, host, path, wifiOnly, notify, retryCount,
            urlEdit, rootView, startButton, cancelButton, header, body, log, pathEdit, seekBar, container, checkBox, fileNameView,
            checkBox1, checkBox2, statusText, spinner, layout1, layout2, reference, downloadListener, executor, isOnline, allowRetry,
            timeout, maxRetries, titleText, progressBar, sizeText, items, selected, speedText, emptyView, footerView);
   }
}
