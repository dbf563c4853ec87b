package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.database.HistoryDatabase;
import acr.browser.lightning.fragment.MyFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.core.AppDialog;
import app.core.AppUtils;
import app.core.BackgroundTask2;
import app.core.Cancelable;
import app.core.CompareHelper;
import app.core.DownloadResult;
import app.core.DownloadService2;
import app.core.Sentiment;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.frostwire.jlibtorrent.TorrentInfo;
import com.google.android.material.tabs.TabLayout;
import com.rengwuxian.materialedittext.EButton;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;
import me.zhanghai.android.materialprogressbar.R;

public class MainActivity extends MyAppCompatActivity
    implements DownloadFilesDialog.FilesLoadedListener, ItemAdapter.Listener {
  public ViewPager viewPager;
  public TabPagerAdapter pagerAdapter;
  public TabLayout tabLayout;
  public Toolbar toolbar;
  public TextPair textPair;
  public MaterialProgressBar progressBar;
  public ExecutorService executor;
  public EFloatingActionButton fab;
  public HistoryDatabase historyDatabase;
  public final DownloadReceiver receiver = new DownloadReceiver();
  /**
   * This map is concurrent because downloads are tracked from more than one thread.
   */
  public final ConcurrentHashMap downloadMap = new ConcurrentHashMap<>();
  public int activeTasks = 0;
  public int selectedPosition = -1;
  /**
   * running and closing are atomic so threads can check and flip them without a lock.
   */
  public final AtomicBoolean running = new AtomicBoolean(false);
  public boolean resumed = false;
  public boolean restarting = false;
  public final AtomicBoolean closing = new AtomicBoolean(false);

  public static class DownloadListFragment extends MyFragment {
    public LinearLayout emptyLayout;
    public EButton retryButton;
    public SwipeRefreshLayout refreshLayout;

    public class DownloadAdapter extends RecyclerView.Adapter {

      public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;

        /**
         * Consumes every long press. With a selection active, it selects everything between the
         * selected item and the pressed one. Otherwise it starts a selection or toggles state.
         */
        public final boolean onItemLongClick(View view) {
          int pos = getAdapterPosition();
          if (pos != RecyclerView.NO_POSITION && pos < DownloadAdapter.this.getItemCount()) {
            int count = DownloadAdapter.getSelectionMap(DownloadAdapter.this).size();
            if (count > 0) {
              try {
                DownloadInfo info = DownloadAdapter.this.getItem(pos);
                // Range selection is skipped when the pressed item has ۦ۠ۨ() or ۦ۠ۖ() set, or when
                // it is already the single selected item, so there is nothing to extend.
                if (!info.ۦ۠ۨ() && !info.ۦ۠ۖ()
                    && (count != 1 || !DownloadAdapter.getSelectionMap(DownloadAdapter.this).containsKey(info.ۦۛ۠()))) {
                  String key = DownloadAdapter.this.getSelectedKey();
                  // Select the whole range between the selected item and the long-pressed one
                  int foundPos = -1;
                  int foundLastPos = -1;
                  // The earlier side is searched first, so a match above the pressed item wins
                  // over one below it.
                  for (int i = pos - 1; i >= 0; i--) {
                    if (DownloadAdapter.this.getItem(i).ۦۛ۠().equals(key)) {
                      foundPos = i;
                      foundLastPos = pos;
                      break;
                    }
                  }
                  if (foundPos == -1) {
                    for (int i = pos + 1;
                         i < DownloadAdapter.this.getItemCount();
                         i++) {
                      if (DownloadAdapter.this.getItem(i).ۦۛ۠().equals(key)) {
                        foundPos = pos;
                        foundLastPos = i;
                        break;
                      }
                    }
                  }
                  // The range is inclusive. For example, foundPos 3 and foundLastPos 7 refresh 5
                  // rows. Items in it with ۦ۠ۨ() or ۦ۠ۖ() set are dropped from the selection, not
                  // added.
                  if (foundPos != -1 && foundLastPos != -1) {
                    for (int i = foundPos; i <= foundLastPos; i++) {
                      final DownloadInfo downloadInfo = DownloadAdapter.this.getItem(i);
                      if (!downloadInfo.ۦ۠ۨ() && !downloadInfo.ۦ۠ۖ()) {
                        DownloadAdapter.getSelectionMap(DownloadAdapter.this)
                            .put(downloadInfo.ۦۛ۠(), downloadInfo);
                      } else {
                        DownloadAdapter.getSelectionMap(DownloadAdapter.this)
                            .remove(downloadInfo.ۦۛ۠());
                      }
                    }
                    DownloadAdapter.getSelectionMap(DownloadAdapter.this).put(info.ۦۛ۠(), info);
                    DownloadAdapter.this.notifyItemRangeChanged(foundPos, foundLastPos - foundPos + 1);
                    DownloadListFragment.refreshState(DownloadListFragment.this, true, false);
                  }
                }
              } catch (Throwable e) {
                e.printStackTrace();
              }
              return true;
            }
            // With no selection, ۦ۠ۨ() items ignore the long press and ۦ۠ۖ() items toggle their
            // state instead of being selected.
            DownloadInfo info = DownloadAdapter.this.getItem(pos);
            if (info.ۦ۠ۨ()) {
              return true;
            }
            if (info.ۦ۠ۖ()) {
              DownloadListFragment.toggleDownloadState(DownloadListFragment.this, info, false);
              return true;
            }
            DownloadAdapter.this.selectItemAt(pos, info.ۦۛ۠(), info);
            DownloadListFragment.refreshState(DownloadListFragment.this, true, false);
          }
          return true;
        }

        public final void onPositiveAction(DownloadInfo downloadInfo, AppDialog dialog, Sentiment which) {
          DownloadListFragment.setDownloadState(DownloadListFragment.this, downloadInfo, true);
        }

        public final void onRetryAction(DownloadInfo downloadInfo, AppDialog dialog, Sentiment which) {
          DownloadListFragment.setDownloadState(DownloadListFragment.this, downloadInfo, true);
        }

        public final void onNegativeAction(DownloadInfo downloadInfo, AppDialog dialog, Sentiment which) {
          DownloadListFragment.setDownloadState(DownloadListFragment.this, downloadInfo, false);
        }

        public final void onViewAction(DownloadInfo downloadInfo, AppDialog dialog, View itemView) {
          DownloadListFragment.toggleDownloadState(DownloadListFragment.this, downloadInfo, false);
        }
      }
    }
  }

  public class PollConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
      try {
        // The service is cleared before binding the new one, so a failing asInterface leaves it
        // null rather than holding the old binder.
        MainActivity.setService(MainActivity.this, null);
        MainActivity.setService(MainActivity.this, DownloadService2.Stub.asInterface(binder));
        try {
          MainActivity activity = MainActivity.this;
          // If reading options fails remotely, the previously stored options stay in place.
          MainActivity.setServiceOptions(activity, MainActivity.getService(activity).getOptions());
        } catch (RemoteException ignored) {
        }
      } catch (Throwable e) {
        e.getMessage();
        // The activity closes only when DownloadUtils reports the error as fatal. Otherwise it
        // keeps running without a service.
        if (DownloadUtils.isFatalError(MainActivity.this.getApplicationContext())) {
          AppUtils.showToast(MainActivity.this.getApplicationContext(),
              MainActivity.this.getString(R.string.some_error_occurred));
          MainActivity.this.finish();
        }
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      Log.e("PollServiceConnection", "onServiceDisconnected");
      // After a disconnect the service is null until the next connect, so users of it must handle
      // null.
      MainActivity.setService(MainActivity.this, null);
    }
  }

  /**
   * Lists the directories and valid torrent files of a folder.
   */
  public class DirectoryLoadTask extends BackgroundTask2<Void> {
    public List<FileEntry> entries = new ArrayList<>();
    public boolean navigateUp;
    public View rootView;
    public TorrentFileAdapter adapter;
    public MaterialProgressBar progressBar;
    public StringBuilder path;

    public DirectoryLoadTask(StringBuilder path, boolean navigateUp, View rootView, TorrentFileAdapter adapter) {
      this.navigateUp = navigateUp;
      this.rootView = rootView;
      this.adapter = adapter;
      this.progressBar = (MaterialProgressBar) rootView.findViewById(2131363659);
      this.path = path;
    }

    /**
     * The extension check ignores case, so "A.TORRENT" passes.
     */
    public static boolean isDirectoryOrTorrent(File file) {
      return file.isDirectory() || file.isFile() && file.getName().toLowerCase().endsWith(".torrent");
    }

    /**
     * A comparison that throws counts as equal, so one bad name cannot abort the whole sort.
     */
    public static int compareNames(CompareHelper helper, FileEntry first, FileEntry second) {
      try {
        return helper.compare(first.getName(), second.getName());
      } catch (Exception e) {
        return 0;
      }
    }

    @Override
    public void onPreExecute() {
      progressBar.setVisibility(View.VISIBLE);
      rootView.findViewById(2131362575).setVisibility(View.VISIBLE);
      rootView.findViewById(2131362734).setVisibility(View.GONE);
    }

    @Override
    public Void doInBackground() {
      List<FileEntry> list = new ArrayList<>();
      FileFilter filter = file -> isDirectoryOrTorrent(file);
      File[] files = new File(path.toString()).listFiles(filter);
      // This writes to the caller's StringBuilder, so the caller sees the path actually listed.
      // Going up from /storage/emulated leads to /storage, and going down leads to
      // /storage/emulated/0.
      if (files == null || files.length == 0) {
        if (path.toString().equals("/storage/emulated")) {
          path.setLength(0);
          if (navigateUp) {
            path.append("/storage");
          } else {
            path.append("/storage/emulated/0");
          }
          files = new File(path.toString()).listFiles(filter);
        } else if (path.toString().equals("/")) {
          // The root itself is usually not readable, offer the known top folders instead
          try {
            List<File> roots = new ArrayList<>();
            // /cache and /data are always offered, while /mnt and /storage only appear when they
            // exist.
            roots.add(new File("/cache"));
            roots.add(new File("/data"));
            File mnt = new File("/mnt");
            if (mnt.exists()) {
              roots.add(mnt);
            }
            File storage = new File("/storage");
            if (storage.exists()) {
              roots.add(storage);
            }
            files = roots.toArray(new File[0]);
            roots.clear();
          } catch (Throwable ignored) {
          }
        }
      }
      if (files != null && files.length != 0) {
        for (File file : files) {
          // A torrent file is kept only if it parses, is valid and has a non-empty info hash.
          // Other files are silently dropped.
          if (file.isFile()) {
            try {
              TorrentInfo info = new TorrentInfo(file);
              if (info.isValid() && !AppUtils.isEmpty(info.infoHash().toString())) {
                list.add(new FileEntry(file.getName(), info.infoHash().toString(), true, false));
              }
            } catch (Throwable ignored) {
            }
          } else if (file.isDirectory()) {
            list.add(new FileEntry(file.getName(), "", false, false));
          }
        }
      }
      CompareHelper helper = new CompareHelper();
      Collections.sort(list, (first, second) -> compareNames(helper, first, second));
      // A "../" entry is shown unless the path is only slashes. "/" trims to empty and gets none,
      // while "/sdcard/" trims to "sdcard" and gets one.
      if (!AppUtils.isEmpty(AppUtils.trimChars(path.toString(), "/"))) {
        entries.add(new FileEntry("../", "", false, false));
      }
      // Sorted torrents come first, then folders. The copies are created unchecked, so checks
      // reset on each load.
      for (FileEntry entry : list) {
        try {
          if (entry.isTorrent()) {
            entries.add(new FileEntry(entry.getName(), entry.getHash(), true, false));
          }
        } catch (Exception ignored) {
        }
      }
      for (FileEntry entry : list) {
        try {
          if (!entry.isTorrent()) {
            entries.add(new FileEntry(entry.getName(), entry.getHash(), false, false));
          }
        } catch (Exception ignored) {
        }
      }
      return null;
    }

    /**
     * This runs after the background work and replaces the adapter's contents. The fields are
     * nulled afterwards, so a task instance is single-use.
     */
    @Override
    public void onPostExecute(Void result) {
      adapter.clear();
      for (FileEntry entry : entries) {
        adapter.add(entry);
      }
      entries.clear();
      ((MyTextView) rootView.findViewById(2131362730))
          .setText(MainActivity.this.getString(2131953365) + ": " + path.toString());
      adapter.notifyDataSetChanged();
      rootView.findViewById(2131362575).setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      rootView.findViewById(2131362734).setVisibility(View.VISIBLE);
      adapter = null;
      rootView = null;
      path = null;
      progressBar = null;
    }
  }

  public static class FileEntryHolder {
    public ImageView icon;
    public MyTextView name;
    public CheckBox checkBox;

    public FileEntryHolder() {
    }
  }

  public class TorrentFileAdapter extends ArrayAdapter {
    public TorrentFileAdapter(Context context, List list) {
      super(context, 0, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      FileEntry item = (FileEntry) getItem(position);
      FileEntryHolder holder;
      // Recycled rows reuse the holder stored in the tag. New rows inflate the layout and store
      // one.
      if (view == null) {
        view = MainActivity.this.getLayoutInflater().inflate(2131559131, null, false);
        holder = new FileEntryHolder();
        holder.name = (MyTextView) view.findViewById(2131362729);
        holder.icon = (ImageView) view.findViewById(2131362728);
        holder.checkBox = (CheckBox) view.findViewById(2131363812);
        // The box only displays state; taps go to the list row.
        holder.checkBox.setClickable(false);
        view.setTag(holder);
      } else {
        holder = (FileEntryHolder) view.getTag();
      }
      holder.name.setText(item.getName());
      if (item.isTorrent()) {
        holder.checkBox.setVisibility(View.VISIBLE);
      } else {
        holder.checkBox.setVisibility(View.GONE);
      }
      // The checked state and visibility are set on every bind, because reused rows would
      // otherwise keep the previous item's state.
      holder.checkBox.setChecked(item.isChecked());
      if (MainActivity.this.isDarkTheme()) {
        // "../" is tested first so the up entry always gets its own icon in both themes.
        if (item.getName().equals("../")) {
          holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131231249));
        } else if (item.isTorrent()) {
          holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131232078));
        } else {
          holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131231247));
        }
      } else if (item.getName().equals("../")) {
        holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131231250));
      } else if (item.isTorrent()) {
        holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131232079));
      } else {
        holder.icon.setImageDrawable(MainActivity.this.getResources().getDrawable(2131231248));
      }
      return view;
    }

    /**
     * Only torrent entries count. Folders and "../" are never checked.
     */
    public int getCheckedCount() {
      int count = 0;
      for (int i = 0; i < getCount(); i++) {
        FileEntry item = (FileEntry) getItem(i);
        if (item.isTorrent() && item.isChecked()) {
          count++;
        }
      }
      return count;
    }

    public List getCheckedItems() {
      List list = new LinkedList<>();
      for (int i = 0; i < getCount(); i++) {
        FileEntry item = (FileEntry) getItem(i);
        if (item.isTorrent() && item.isChecked()) {
          list.add(item);
        }
      }
      return list;
    }

    /**
     * Only torrent entries change, and nothing is redrawn for an empty list.
     */
    public void setAllChecked(boolean checked) {
      if (getCount() > 0) {
        for (int i = 0; i < getCount(); i++) {
          FileEntry item = (FileEntry) getItem(i);
          if (item.isTorrent()) {
            item.setChecked(checked);
          }
        }
        notifyDataSetChanged();
      }
    }
  }

  public static class FileEntry {
    public String name;
    public String hash;
    public boolean torrent;
    public boolean checked;

    public FileEntry(String name, String hash, boolean torrent, boolean checked) {
      this.name = name;
      this.hash = hash;
      this.torrent = torrent;
      this.checked = checked;
    }

    public void setChecked(boolean checked) {
      this.checked = checked;
    }

    public boolean isChecked() {
      return checked;
    }

    public String getName() {
      return name;
    }

    public String getHash() {
      return hash;
    }

    public boolean isTorrent() {
      return torrent;
    }
  }

  public class AddDownloadTask extends BackgroundTask2<Void> {
    public String errorMessage;
    public String resultMessage;
    public AppDialog dialog;
    /**
     * Holds the in-flight cancelable call so the cancel button can abort it mid-request.
     */
    public final AtomicReference currentCall = new AtomicReference<>();
    public int addedCount = 0;
    public int type;
    public boolean autoStart;
    public List items;
    public Set selection;
    public boolean addToQueue;
    public boolean overwrite;
    public String downloadDir;
    public boolean downloading;
    public AppDialog.Builder dialogBuilder;

    public AddDownloadTask(boolean autoStart, int type, Set selection, List items, boolean addToQueue, boolean overwrite, String downloadDir, boolean downloading) {
      this.type = type;
      this.autoStart = autoStart;
      this.items = items;
      this.selection = selection;
      this.addToQueue = addToQueue;
      this.overwrite = overwrite;
      // The settings' download directory is the default passed to orDefault for downloadDir.
      this.downloadDir = AppUtils.orDefault(downloadDir, AppUtils.getSettings(MainActivity.this.getApplicationContext()).getDownloadDir());
      this.downloading = downloading;
      // The dialog cannot be dismissed by back or outside taps and does not close itself on button
      // press. Cancelling closes it explicitly.
      AppDialog.Builder builder = new AppDialog.Builder(MainActivity.this)
          .setCancelable(false)
          .setAutoDismiss(false)
          .setProgress(true, 0);
      // The title depends on whether this task downloads or only adds.
      String title = MainActivity.this.getString(downloading ? R.string.downloading : 2131952834);
      dialogBuilder = builder.setTitle(title)
          .setContent(MainActivity.this.getString(com.ironsource.adapters.aps.R.string.please_wait))
          .setNegativeText(MainActivity.this.getString(2131951665))
          .setOnNegative((dialog, which) -> onCancelClicked(dialog, which));
    }

    /**
     * The task is cancelled before the running call, so no further step starts after the call is
     * aborted. A failing cancel is ignored so the dialog still closes.
     */
    private void onCancelClicked(AppDialog dialog, Sentiment which) {
      cancel();
      try {
        Cancelable call = (Cancelable) currentCall.get();
        if (call != null) {
          call.cancel();
        }
      } catch (Throwable ignored) {
      }
      dialog.dismiss();
    }

    /**
     * Matches only results that have info, are active and point to the same URL. Inactive
     * duplicates do not count.
     */
    private boolean containsUrl(List list, String url) {
      for (DownloadResult result : (List<DownloadResult>) list) {
        if (result.getInfo() != null && result.getInfo().isActive() && AppUtils.sameUrl(result.getInfo().getUrl(), url)) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void onPreExecute() {
      // The progress dialog is shown before the background work starts and stays until dismissed
      // explicitly.
      dialog = dialogBuilder.show();
    }
  }
}
