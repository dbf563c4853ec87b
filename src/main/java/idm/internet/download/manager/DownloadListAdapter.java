/*
 * Backs a RecyclerView that lists DownloadItem2 rows under a single header, and turns the ticked
 * files into saved downloads. The header holds a target-folder field and three check boxes. Folder
 * rows and file rows use separate view holders, told apart by view type 1. Tapping a row flips the
 * selection flag stored on the items, which is the only selection state. Every change calls
 * updateHeader, which recounts selected non-folder items and their sizes from the full value list.
 * startDownload reads the header widgets, so it works only after getHeaderView has built them; it
 * then saves the downloads, and optionally starts them, inside a ProgressTask.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import core.AppUtils;
import app.core.DownloadItem2;
import app.core.DownloadManager;
import app.core.IconListPopup;
import app.core.ProgressTask;
import app.core.SmartFile;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.HeaderFooterRecyclerView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DownloadListAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter {
    public MaterialEditText pathEditText;
    /**
     * Built once by getHeaderView and then reused; while it is null, startDownload refuses to run
     * and the header widget fields below are also null.
     */
    public View headerView;
    public final Activity activity;
    public TextView selectedCountView, totalSizeView;
    /**
     * Supplied by the caller and shown as the denominators in the header ("selected of total");
     * they are not recomputed when selections change.
     */
    public final int totalCount;
    public final long totalBytes;
    public final boolean darkTheme;
    public CheckBox twoThreadsCheckBox, selectAllCheckBox, appendNameCheckBox;

    public DownloadListAdapter(Activity activity, List<DownloadItem2> values, int totalCount, long totalBytes, boolean darkTheme) {
        super(HeaderFooterRecyclerView.HeaderFooterAdapter.ViewType.HEADER, values, false);
        this.activity = activity;
        this.darkTheme = darkTheme;
        this.totalCount = totalCount;
        this.totalBytes = totalBytes;
    }

    @Override
    public View getHeaderView(HeaderFooterRecyclerView.HeaderFooterAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        // Inflates and wires the header only on the first call, so later rebinds return the same
        // view and keep what the user typed or ticked.
        if (headerView == null) {
            headerView = inflater.inflate(2131558781, parent, false);
            pathEditText = headerView.findViewById(2131363159);
            CompoundButton selectAllButton = headerView.findViewById(2131363796);
            twoThreadsCheckBox = headerView.findViewById(2131363844);
            selectAllCheckBox = headerView.findViewById(2131364202);
            appendNameCheckBox = headerView.findViewById(2131363104);
            selectAllButton.setOnCheckedChangeListener((buttonView, isChecked) -> selectAll(isChecked));
            // Only the initial ticked state of selectAllCheckBox comes from preferences; selecting
            // all rows is driven by the separate selectAllButton listener above.
            selectAllCheckBox.setChecked(AppUtils.getPrefs(activity).isSelectAllDefault());
            pathEditText.setText(AppUtils.getPrefs(activity).getDefaultPath());
            selectedCountView = headerView.findViewById(2131364082);
            totalSizeView = headerView.findViewById(2131364086);
            // Fills the count and size texts right away, since both views were null until now and
            // earlier updateHeader calls skipped them.
            updateHeader();
            headerView.findViewById(2131362727).setOnClickListener(view -> showPathPopup(view));
            headerView.findViewById(2131362726).setOnClickListener(view -> openFolderPicker(view));
        }
        return headerView;
    }

    @Override
    public int getItemViewType(int position) {
        DownloadItem2 item = (DownloadItem2) this.getItem(position);
        // Type 1 marks folders and must match the check in onCreateViewHolder; every other item
        // falls back to the base adapter's type.
        if (item.isFolder())
            return 1;
        else
            return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(HeaderFooterRecyclerView.HeaderFooterAdapter adapter, final HeaderFooterRecyclerView.ItemViewHolder holder, int position) {
        DownloadItem2 item = (DownloadItem2) this.getItem(position);
        // A negative size is shown as "N/A" in both row kinds, so an unknown size never reaches
        // formatSize.
        long itemSize = item.getSize(false);
        if (holder instanceof FileViewHolder) {
            ((FileViewHolder) holder).icon.setImageResource(item.getIconRes());
            ((FileViewHolder) holder).name.setText(item.getFileName());
            ((FileViewHolder) holder).checkBox.setChecked(item.isSelected());
            ((FileViewHolder) holder).size.setText(itemSize >= 0 ? AppUtils.formatSize(false, itemSize) : "N/A");
        } else if (holder instanceof FolderViewHolder) {
            ((FolderViewHolder) holder).name.setText(item.getFolderName());
            ((FolderViewHolder) holder).checkBox.setChecked(item.isSelected());
            ((FolderViewHolder) holder).size.setText(itemSize >= 0 ? AppUtils.formatSize(false, itemSize) : "N/A");
        }
    }

    @Override
    public HeaderFooterRecyclerView.ItemViewHolder onCreateViewHolder(HeaderFooterRecyclerView.HeaderFooterAdapter adapter, ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each holder gets its click listener here once; the listener reads the holder's current
        // adapter position at click time, so recycled holders act on the right item.
        if (type == 1) {
            final FolderViewHolder holder = new FolderViewHolder(inflater.inflate(2131559044, parent, false), darkTheme);
            holder.getItemView().setOnClickListener(v -> toggleFolder(holder, v));
            return holder;
        } else {
            final FileViewHolder holder = new FileViewHolder(inflater.inflate(2131559043, parent, false));
            holder.getItemView().setOnClickListener(v -> toggleFile(holder, v));
            return holder;
        }
    }

    public final void openFolderPicker(View view) {
        // Starts the picker from the typed folder only when the field is non-empty and names an
        // existing directory; otherwise it starts from the default path in preferences. The result
        // comes back to the activity under request code 123.
        if (!TextUtils.isEmpty(pathEditText.getText()) && new SmartFile(pathEditText.getText().toString()).isDirectory()) {
            activity.startActivityForResult(new Intent(activity, FolderPicker.class).putExtra("ext_disable_finish_anim", true).putExtra("type", 140).putExtra("path", pathEditText.getText().toString()), 123);
        } else {
            activity.startActivityForResult(new Intent(activity, FolderPicker.class).putExtra("ext_disable_finish_anim", true).putExtra("type", 140).putExtra("path", AppUtils.getPrefs(activity).getDefaultPath()), 123);
        }
    }

    // A folder row toggles itself and every row up to the end of its children.
    public final void toggleFolder(FolderViewHolder holder, View v) {
        int rangeStart = holder.getAdapterPosition();
        DownloadItem2 item = (DownloadItem2) this.getItem(rangeStart);
        boolean selected = !item.isSelected();
        for (int i = rangeStart; i < item.getChildrenEnd(); i++) {
            ((DownloadItem2) this.getItem(i)).setSelected(selected);
        }
        updateHeader();
        // Example: a folder at position 3 with getChildrenEnd() of 7 toggles rows 3 to 6, so the
        // count passed here is 7 - 3 = 4.
        notifyItemRangeChanged(rangeStart, item.getChildrenEnd() - rangeStart);
    }

    public final void toggleFile(FileViewHolder holder, View v) {
        int pos = holder.getAdapterPosition();
        DownloadItem2 item = (DownloadItem2) this.getItem(pos);
        boolean selected = !item.isSelected();
        item.setSelected(selected);
        updateHeader();
        notifyItemChanged(pos);
    }

    public final long getSelectedSize() {
        long size = 0;
        // Only non-folder items count, so a ticked folder adds nothing itself; its size is covered
        // by its ticked children.
        for (DownloadItem2 item : (List<DownloadItem2>) (List) this.getValues()) {
            if (!item.isFolder() && item.isSelected())
                size = size + item.getSize(true);
        }
        return size;
    }

    /**
     * Builds a new list on each call, in adapter order, with folders left out even when ticked.
     */
    public List<DownloadItem2> getSelectedItems() {
        List<DownloadItem2> values = new ArrayList<>();
        for (DownloadItem2 item : (List<DownloadItem2>) (List) this.getValues()) {
            if (!item.isFolder() && item.isSelected()) {
                values.add(item);
            }
        }
        return values;
    }

    /** The folder field of the header (the files dialog searches and fills it). */
    public MaterialEditText getSearchField() {
        return getPathEditText();
    }

    /** The files the user ticked, folders left out (see getSelectedItems). */
    public List<DownloadItem2> getSelectedFiles() {
        return getSelectedItems();
    }

    /** Saves the items as downloads, started when start is set (see startDownload). */
    public boolean download(final List<DownloadItem2> items, final boolean start, final boolean storage, final DownloadFilesDialog.FilesLoadedListener listener) {
        return startDownload(items, start, storage, listener);
    }

    public MaterialEditText getPathEditText() {
        return pathEditText;
    }

    public static class FolderViewHolder extends HeaderFooterRecyclerView.ItemViewHolder {
        public TextView name, size;
        public CheckBox checkBox;

        public FolderViewHolder(View itemView, boolean backgroundDark) {
            super(itemView);
            itemView.setBackgroundResource(backgroundDark ? 2131099720 : 2131099882);
            name = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(2131363794);
            size = itemView.findViewById(2131363836);
        }
    }

    public static class FileViewHolder extends HeaderFooterRecyclerView.ItemViewHolder {
        public TextView name, size;
        public ImageView icon;
        public CheckBox checkBox;

        public FileViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(io.presage.R.id.icon);
            name = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(2131363794);
            size = itemView.findViewById(2131363836);
        }
    }

    /**
     * Uses the same filter as getSelectedSize, so the count and the size in the header always
     * describe the same set of items.
     */
    public final int getSelectedCount() {
        int count = 0;
        for (DownloadItem2 item : (List<DownloadItem2>) (List) this.getValues()) {
            if (!item.isFolder() && item.isSelected())
                count++;
        }
        return count;
    }

    public final void showPathPopup(View view) {
        try {
            final List<CharSequence> values = DownloadManager.getInstance().getDatabase().getPaths();
            // A null or empty path history shows no popup. Any error while loading the history or
            // showing the popup is swallowed.
            if (values == null || values.size() <= 0)
                return;
            final IconListPopup popup = new IconListPopup(activity, view, values, ContextCompat.getDrawable(activity, darkTheme ? 2131231343 : 2131231344), new PathPopupListener(this));
            popup.show();
        } catch (Throwable e) {
        }
    }

    public boolean startDownload(final List<DownloadItem2> items, final boolean start, final boolean storage, final DownloadFilesDialog.FilesLoadedListener listener) {
        // The check boxes and path field are assigned only in getHeaderView, so without the header
        // there is nothing to read.
        if (headerView == null) return false;
        // The widget states are captured here on the calling thread before the task starts, so the
        // background loop works only with these final copies.
        final boolean startNow = selectAllCheckBox.isChecked(), skipExisting = twoThreadsCheckBox.isChecked(), createSubFolder = appendNameCheckBox.isChecked();
        // Trims, drops a trailing "/", and trims again; for example "/sdcard/Download/ " becomes
        // "/sdcard/Download", so that appending "/" plus a folder name never yields "//".
        final String folderPath = AppUtils.removeSuffix(pathEditText.getText().toString().trim(), "/").trim();

        new ProgressTask<Void>(activity) {
            Throwable t;
            int savedCount = 0;

            @Override
            public Void doInBackground() {
                try {
                    final List<DownloadInfo> downloads = new ArrayList<>();
                    Set<String> added = null;
                    // When skipExisting is ticked, items whose id is already among the stored ids
                    // are skipped; otherwise the set stays null and every item is saved.
                    if (skipExisting) {
                        added = DownloadManager.getInstance().getDatabase().getExistingIds();
                    }
                    // Incremented once per built item, so each download gets a distinct,
                    // increasing creation time that keeps the list's order.
                    long time = System.currentTimeMillis();
                    for (DownloadItem2 item : items) {
                        if (added != null && added.contains(item.getId()))
                            continue;
                        final DownloadInfo d = new DownloadInfo(true).setDirectory(createSubFolder ? folderPath + "/" + item.getFolderName() : folderPath).setWifiOnly(startNow).setUrl(item.getId()).setReferer(item.getReferer()).setTotalSize(item.getSize(true))
                                .setFileName(item.getFileName()).setMaxRetries(AppUtils.getSettings(activity, false).getRetryCount()).setThreadCount(AppUtils.getSettings(activity, false).getThreadCount(), true)
                                .setForceSave(storage).setCreatedTime(time++).setUserAgent(AppUtils.getSettings(activity, false).getUserAgent()).setParams(AppUtils.toJsonString(AppUtils.buildParams("key", item.getKey(), "iv", item.getIv())));
                        // getFileName receives the finished d, so this call has to come after
                        // the chain above.
                        d.setFileName(AppUtils.getFileName(activity, d, false));
                        // Only downloads the database reports as saved are added to the list,
                        // counted and passed to the service.
                        if (DownloadManager.getInstance().getDatabase().saveInfoAndThreads(d, null, false)) {
                            downloads.add(d);
                        }
                    }
                    // savedCount is assigned only after the loop finishes without an exception; a
                    // throw leaves it at 0 and records the error in t instead.
                    if (downloads.size() > 0) {
                        if (start) {
                            DownloadService.downloadList(activity, downloads, false, 2131362480);
                        }
                        savedCount = downloads.size();
                    }
                } catch (Throwable e) {
                    t = e;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void obj) {
                super.onPostExecute(obj);
                // Success reports the number of saved downloads and calls the listener with true.
                // A failure with a message shows that message; any other failure shows the same
                // string with a count of 0. Both failures call the listener with false.
                if (savedCount > 0) {
                    AppUtils.toast(activity, activity.getString(start ? 2131953183 : 2131953182, savedCount));
                    listener.onFinish(true);
                } else if (t != null && !TextUtils.isEmpty(t.getMessage())) {
                    AppUtils.showError(activity, t.getMessage());
                    listener.onFinish(false);
                } else {
                    AppUtils.showError(activity, activity.getString(start ? 2131953183 : 2131953182, 0));
                    listener.onFinish(false);
                }
            }
        }.execute();
        return true;
    }

    @Override
    public View getFooterView(HeaderFooterRecyclerView.HeaderFooterAdapter adapter, LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    @Override
    public DownloadItem2 getItemInstance() {
        // Returns an empty item for the base adapter; every argument is null or zero.
        return new DownloadItem2(null, null, null, null, 0L, null, null);
    }

    /**
     * Sets the flag on every value, folders included. It then redraws the whole list, because any
     * row may have changed.
     */
    public void selectAll(boolean selected) {
        for (DownloadItem2 value : (List<DownloadItem2>) (List) this.getValues()) {
            value.setSelected(selected);
        }
        updateHeader();
        notifyDataSetChanged();
    }

    public void updateHeader() {
        // Each view is checked for null because toggles or selectAll can run before getHeaderView
        // has assigned it.
        if (selectedCountView != null)
            selectedCountView.setText(activity.getString(2131954084, getSelectedCount(), totalCount));
        if (totalSizeView != null)
            totalSizeView.setText(TextUtils.concat(activity.getString(2131954085), ": ", AppUtils.formatSize(false, getSelectedSize()), "/", AppUtils.formatSize(false, totalBytes)));
    }

}
