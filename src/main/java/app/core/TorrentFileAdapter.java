/*
 * Lists the files of a torrent download in a RecyclerView, either flat or as a folder tree, and
 * lets the user toggle selection and choose a priority per file. In tree mode the user moves
 * between folders through a "../" row. files is the visible list and allFiles is an unfiltered
 * copy kept only when a search box is supplied; addFile, addAll and clearFiles change both so
 * filter can rebuild files from allFiles. In tree mode currentPath names the folder shown, and
 * each change is written to the torrent under that path. Subclasses supply the DownloadInfo
 * through getDownloadInfo.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.TorrentFile;
import com.frostwire.jlibtorrent.Priority;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import idm.internet.download.manager.DownloadUtils;
import idm.internet.download.manager.MyTextView;

import io.presage.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TorrentFileAdapter
        extends RecyclerView.Adapter
        implements MaterialBetterSpinner.Callback {

    /**
     * Built over the same list object as files, so its old and new sizes are always equal (see
     * dispatchDiff).
     */
    public final FileDiffCallback diffCallback;
    /**
     * The list the RecyclerView shows; it is the list passed to the constructor itself, so the
     * caller and the adapter share it.
     */
    public final List files;
    public final ResultHolder resultHolder;
    /**
     * Slash-separated path of the folder shown in tree mode, "" at the root; loadFiles resets it
     * to "".
     */
    public String currentPath;
    public boolean selectMode;
    public MaterialEditText searchBox;
    public TextView emptyView;
    /**
     * Null when no search box was given to the constructor; then filter does nothing and selectAll
     * never takes its filter-reset branch.
     */
    public List allFiles;

    public boolean treeMode;
    /**
     * Records only the last value passed to selectAll; toggling single rows does not change it.
     */
    public boolean allChecked;

    public TorrentFileAdapter(List list, boolean flag, MaterialEditText materialtextfield,
                              TextView textview, ResultHolder resultholder) {
        currentPath = "";
        treeMode = false;
        allChecked = false;
        files = list;
        diffCallback = new FileDiffCallback(list);
        selectMode = flag;
        searchBox = materialtextfield;
        emptyView = textview;
        // The unfiltered copy is made only here, so setSearchViews cannot enable filtering later.
        if (materialtextfield != null) {
            allFiles = new ArrayList(list);
        }
        resultHolder = resultholder;
    }


    /**
     * A null view is ignored, and the visibility is set only when it differs from the current one.
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }


    public void addAll(Collection collection) {
        files.addAll(collection);
        if (allFiles != null) {
            allFiles.addAll(collection);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public int getItemViewType(int i) {
        // A row named "../" gets view type 1, which onCreateViewHolder turns into a
        // ParentDirHolder; other rows keep the default type from super.
        return ((TorrentFile) files.get(i)).getName().equals("../") ? 1 : super.getItemViewType(i);
    }

    /**
     * In select mode a row shows its getSize() size. Otherwise a row with isSelected() true or isFolder() false
     * shows getProgressText() text and progress, and any other row shows the size with zero progress.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
        TorrentFile torrentFile = (TorrentFile) files.get(i);
        // ParentDirHolder rows bind nothing here, because their text and icon are fixed in that
        // holder's constructor.
        if (viewholder instanceof FileItemHolder) {
            FileItemHolder fileItemHolder = (FileItemHolder) viewholder;
            fileItemHolder.name.setText(torrentFile.getName());
            fileItemHolder.icon.setImageResource(DownloadUtils.getFileIcon(torrentFile.getFileType(), AppUtils.isDarkTheme(fileItemHolder.name.getContext()), torrentFile.isFolder(), false));
            if (selectMode) {
                fileItemHolder.statusText.setText(AppUtils.formatSize(false, torrentFile.getSize()));
            } else if (torrentFile.isSelected() || !torrentFile.isFolder()) {
                fileItemHolder.statusText.setText(torrentFile.getProgressText());
                fileItemHolder.progressBar.setProgress(torrentFile.getProgressPercent());
            } else {
                fileItemHolder.statusText.setText(AppUtils.formatSize(false, torrentFile.getSize()));
                fileItemHolder.progressBar.setProgress(0);
            }
            String priorityText = torrentFile.getPriorityName(fileItemHolder.name.getContext());
            // The spinner text is rewritten only when equalsAny does not match it with the current
            // text.
            if (!AppUtils.equalsAny(priorityText, fileItemHolder.prioritySpinner.getText()))
                fileItemHolder.prioritySpinner.setSelectedText(priorityText);
            // The spinner and progress bar are enabled only while isSelected() is true.
            fileItemHolder.checkBox.setChecked(torrentFile.isSelected());
            fileItemHolder.prioritySpinner.setEnabled(torrentFile.isSelected());
            fileItemHolder.progressBar.setEnabled(torrentFile.isSelected());
            fileItemHolder.prioritySpinner.setClickable(torrentFile.isSelected());
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
        LayoutInflater layoutinflater = LayoutInflater.from(viewgroup.getContext());
        // Type 1 matches the "../" rows from getItemViewType; every other type gets a file row.
        if (i == 1) {
            return new ParentDirHolder(layoutinflater.inflate(2131559099, viewgroup, false));
        }
        return new FileItemHolder(layoutinflater.inflate(2131559098, viewgroup, false));
    }

    public final void handleItemClick(Context context, int position, TorrentFile torrentfile) {
        try {
            // Non-folders in tree mode, and folders in flat mode, fall through to the select-mode
            // or open-file branches.
            if (treeMode && torrentfile.isFolder()) {
                String s;
                // The child path joins with "/" below the root: currentPath "music" plus folder
                // "live" gives "music/live", while at the root it is just "live".
                if (currentPath.length() > 0) {
                    StringBuilder stringbuilder = new StringBuilder();
                    stringbuilder.append(currentPath);
                    stringbuilder.append("/");
                    stringbuilder.append(torrentfile.getName());
                    s = stringbuilder.toString();
                } else {
                    s = torrentfile.getName();
                }
                List files1 = getDownloadInfo().getTorrent().getFiles(s, resultHolder);
                // The view moves into the folder only when the torrent lists at least one file for
                // it, so an empty folder leaves the view unchanged. The "../" row is added before
                // the listing, so it sits at position 0.
                if (files1.size() > 0) {
                    currentPath = s;
                    clearFiles();
                    clearSearchText();
                    addFile(new TorrentFile(-1, "../", "../", 0L, 0L, Priority.NORMAL));
                    addAll(files1);
                    updateEmptyState();
                }
            } else if (selectMode) {
                boolean flag = !torrentfile.isSelected();
                torrentfile.setSelected(flag);
                if (treeMode)
                    getDownloadInfo().getTorrent().setFileChecked(currentPath, torrentfile, flag);
                // Only this row is rebound; the torrent is told about the new state first, and
                // only in tree mode.
                notifyItemChanged(position);
            } else {
                StringBuilder stringbuilder1 = new StringBuilder();
                stringbuilder1.append(getDownloadInfo().getDirectory());
                stringbuilder1.append("/");
                // The full path is the download directory plus the file's normalized relative
                // path. The file opens if it is completed, or if opening is allowed and the file
                // already exists on disk.
                stringbuilder1.append(AppUtils.normalizePath(torrentfile.getPath(), "/"));
                String s1 = stringbuilder1.toString();

                if (torrentfile.isCompleted()
                        || getDownloadInfo().getTorrent().isOpenAllowed() && AppUtils.fileExists(context, s1)) {
                    try {
                        AppUtils.openFile(context, s1);
                    } catch (Throwable throwable) {
                        AppUtils.toast(context, throwable.getMessage());
                    }
                }
            }
        } catch (Throwable throwable) {
            // Any other failure, such as the torrent listing throwing, is shown as a toast instead
            // of propagating.
            AppUtils.toast(context, throwable.getMessage());
        }
    }

    public void clearSearchText() {
        if (searchBox != null) searchBox.setTextProgrammatically((null));
    }

    public boolean selectAll(Context context, boolean flag) {
        // Outside select mode, a true isActive() blocks the change with a toast and returns false.
        if (!selectMode && getDownloadInfo().isActive()) {
            AppUtils.toast(context, context.getString(2131952461));
            return false;
        }
        // Every entry of getCurrentList() is changed, not only the visible rows.
        allChecked = flag;
        List currentList = getCurrentList();
        for (int j = 0; j < currentList.size(); j++)
            ((TorrentFile) currentList.get(j)).setSelected(flag);

        // In tree mode the folder is reloaded from the torrent after setAllChecked, and "../" is
        // re-added only below the root. In flat mode an active filter (allFiles larger than files)
        // is cleared so every row shows again.
        if (treeMode) {
            getDownloadInfo().getTorrent().setAllChecked(flag);
            clearFiles();
            clearSearchText();
            if (currentPath.length() > 0)
                addFile(new TorrentFile(-1, "../", "../", 0L, 0L, Priority.NORMAL));
            addAll(getDownloadInfo().getTorrent().getFiles(currentPath, resultHolder));
            updateEmptyState();
        } else if (allFiles != null && allFiles.size() != files.size()) {
            clearSearchText();
            filter(null);
        } else {
            updateEmptyState();
        }
        // True means the change was applied; false comes only from the isActive() block above.
        return true;
    }

    public final void onItemClick(View view, int position) {
        // A stale position, such as -1 from a recycled holder, triggers a full refresh instead of
        // a click.
        if (position >= 0 && position < files.size()) {
            TorrentFile torrentFile = (TorrentFile) files.get(position);
            if (torrentFile.getName().equals("../")) {
                String s;
                // Going up drops the last path segment: "music/live" becomes "music", and "music"
                // becomes the root "".
                if (currentPath.contains("/")) {
                    s = currentPath;
                    s = s.substring(0, s.lastIndexOf('/'));
                } else {
                    s = "";
                }
                currentPath = s;
                clearFiles();
                clearSearchText();
                if (currentPath.length() > 0)
                    addFile(new TorrentFile(-1, "../", "../", 0L, 0L, Priority.NORMAL));
                addAll(getDownloadInfo().getTorrent().getFiles(currentPath, resultHolder));
                updateEmptyState();
            } else {
                handleItemClick(view.getContext(), position, torrentFile);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    public abstract DownloadInfo getDownloadInfo();

    public boolean isAllChecked() {
        return allChecked;
    }


    public int getCurrentListSize() {
        return getCurrentList().size();
    }

    public List getCurrentList() {
        return (List) AppUtils.firstNonNull(allFiles, files);
    }

    /**
     * The callback compares the list with itself by position and never reports equal contents.
     * Each position therefore gets a change update carrying the item as payload, with no inserts,
     * removals or moves.
     */
    public void dispatchDiff() {
        DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(this);
    }

    public void updateEmptyState() {
        // 8 is View.GONE and 0 is View.VISIBLE: the empty view hides while there are rows and
        // shows when the list is empty. A full data-set refresh follows.
        setVisibilityIfChanged(emptyView, files.size() > 0 ? 8 : 0);
        super.notifyDataSetChanged();
    }

    public void addFile(TorrentFile torrentfile) {
        files.add(torrentfile);
        if (allFiles != null) allFiles.add(torrentfile);
    }

    /**
     * true reads the selection stored in the torrent, as tree mode keeps it; false copies the
     * current list. loadFiles passes the previous treeMode.
     */
    public Collection getSelectedFiles(boolean flag) {
        if (flag) return getDownloadInfo().getTorrent().getSelection(resultHolder);
        else
            return new ArrayList(getCurrentList());
    }

    public void clearFiles() {
        // The size is captured before clearing so the removal notice covers all the old rows.
        int j = files.size();
        files.clear();
        if (allFiles != null) allFiles.clear();
        if (j > 0) notifyItemRangeRemoved(0, j);
    }

    public void filter(String query) {
        // Without allFiles there is nothing to restore from, so the visible list is left as is.
        if (allFiles == null) return;

        int j = files.size();
        files.clear();
        if (j > 0) notifyItemRangeRemoved(0, j);

        // A null or empty query restores every entry of allFiles.
        if (TextUtils.isEmpty(query)) {
            files.addAll(allFiles);
        } else {
            // Case-insensitive substring match on getName(), e.g. "MP" matches "song.mp3". Entries
            // whose getName() is null are skipped.
            query = query.toLowerCase();
            for (TorrentFile tf : (List<TorrentFile>) this.allFiles) {
                if (tf.getName() != null
                        && tf.getName().toLowerCase().contains(query))
                    files.add(tf);
            }
        }

        updateEmptyState();
    }

    /**
     * Returns true only outside select mode while isActive() holds, after showing the toast; false in
     * every other case.
     */
    @Override
    public boolean shouldBlockDropDown(View view) {
        if (selectMode) return false;
        if (getDownloadInfo().isActive()) {
            AppUtils.toast(view.getContext(), view.getContext().getString(2131952461));
            return true;
        }
        return false;
    }

    /**
     * Needs the dialog or the activity to be an ActivityHost and prefers the dialog; otherwise it
     * returns without loading. The result replaces the list and clears the search text.
     */
    public void loadFiles(Activity activity, final DialogInterface dialog, final boolean newTreeMode) {
        if (!(activity instanceof ActivityHost) && !(dialog instanceof ActivityHost))
            return;
        new BackgroundTask((ActivityHost) (dialog instanceof ActivityHost ? dialog : activity)) {

            public void onError2(Throwable throwable) {
                super.onError2(throwable);
                // After an error the list is not replaced, but the empty view and the rows are
                // refreshed.
                updateEmptyState();
            }

            public void onSuccess2(Object collection) {
                applyFiles((Collection) collection);
            }

            public Collection doInBackground() {
                // The old mode is captured before it is overwritten, because getSelectedFiles must
                // read the selection from where the old mode kept it.
                boolean flag = treeMode;
                TorrentFileAdapter.this.treeMode = newTreeMode;
                currentPath = "";
                // Entering tree mode saves the current flat selection into the torrent, then lists
                // the root folder. Leaving it returns the selection as a flat list.
                if (newTreeMode) {
                    getDownloadInfo().getTorrent().saveSelection(getSelectedFiles(flag));
                    return getDownloadInfo().getTorrent().getFiles("", resultHolder);
                }
                return getSelectedFiles(flag);
            }

            void applyFiles(Collection collection) {
                clearFiles();
                clearSearchText();
                addAll(collection);
                updateEmptyState();
            }

        }.execute();
    }

    /**
     * Only swaps the views; allFiles is not created here.
     */
    public void setSearchViews(MaterialEditText EditText, TextView textView) {
        searchBox = EditText;
        emptyView = textView;
    }


    /**
     * Compares a list against itself by index, so it is meant for in-place content refreshes
     * through dispatchDiff.
     */
    public static class FileDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {

        public List items;

        public FileDiffCallback(List list) {
            items = list;
        }

        public boolean areContentsTheSame(int i, int j) {
            return false;
        }

        public boolean areItemsTheSame(int i, int j) {
            return i == j;
        }

        public Object getChangePayload(int i, int j) {
            // The payload is the item at the new position j.
            return items.get(j);
        }

        public int getNewListSize() {
            return items.size();
        }

        public int getOldListSize() {
            return items.size();
        }
    }


    /**
     * Row for "../": its text and folder icon are set once, and a click goes to onItemClick, which
     * moves up one folder.
     */
    public class ParentDirHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public MyTextView name;

        public ParentDirHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(com.ironsource.adapters.aps.R.id.name);
            name.setText("../");
            icon.setImageResource(DownloadUtils.getFileIcon(0, AppUtils.isDarkTheme(icon.getContext()), true, true));
            view.setOnClickListener(v -> onItemClick(v, getAdapterPosition()));
        }
    }


    public class FileItemHolder extends RecyclerView.ViewHolder {
        public View container;
        public CheckBox checkBox;
        public MyTextView name;
        public MyTextView statusText;
        public MyTextView extraText;
        public ImageView icon;
        public ProgressBar progressBar;
        public MaterialBetterSpinner prioritySpinner;

        public FileItemHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(com.ironsource.adapters.aps.R.id.name);
            container = view.findViewById(2131363167);
            progressBar = view.findViewById(2131363654);
            statusText = view.findViewById(2131363657);
            extraText = view.findViewById(2131363651);

            // Option order is normal, medium, high; the index picked is passed to toPriority() in
            // onPrioritySelected.
            String[] prioritySpinnerText = new String[3];
            prioritySpinner = view.findViewById(2131363650);
            AppSettings settings = AppUtils.getSettings(prioritySpinner.getContext());
            prioritySpinnerText[0] = prioritySpinner.getContext().getString(me.zhanghai.android.materialprogressbar.R.string.normal);
            prioritySpinnerText[1] = prioritySpinner.getContext().getString(me.zhanghai.android.materialprogressbar.R.string.medium);
            prioritySpinnerText[2] = prioritySpinner.getContext().getString(me.zhanghai.android.materialprogressbar.R.string.high);
            OptionAdapter prioritySpinnerAdapter = new OptionAdapter(prioritySpinner.getContext(), settings.getDefaultPriority(), prioritySpinnerText);
            prioritySpinner.setAdapter(prioritySpinnerAdapter);

            checkBox = view.findViewById(2131363812);
            prioritySpinner.setMetTextColor(name.getTextColors());

            if (selectMode)
                progressBar.setVisibility(View.GONE);

            view.setOnClickListener(v -> {
                onItemClick(v, getAdapterPosition());
            });


            checkBox.setOnClickListener(view1 -> {
                // Clicks with a stale position trigger a full refresh instead.
                int adapterPosition = getAdapterPosition();
                if (adapterPosition >= 0 && adapterPosition < files.size()) {
                    TorrentFile torrentfile = (TorrentFile) files.get(adapterPosition);
                    // Outside select mode an active download cancels the click: the box is reset
                    // to the model's state and a toast is shown.
                    if (!selectMode && getDownloadInfo().isActive()) {
                        ((CheckBox) view1).setChecked(torrentfile.isSelected());
                        AppUtils.toast(view1.getContext(), view1.getContext().getString(2131952461));
                        return;
                    }

                    // The box has already been toggled by the click, so its state is the new
                    // selection.
                    boolean flag = checkBox.isChecked();
                    torrentfile.setSelected(flag);
                    if (treeMode)
                        getDownloadInfo().getTorrent().setFileChecked(currentPath, torrentfile, flag);

                    notifyItemChanged(adapterPosition);
                } else {
                    notifyDataSetChanged();
                }
            });

            // The spinner callback is set only outside select mode, where shouldBlockDropDown() can block it.
            if (!selectMode) prioritySpinner.setCallback(TorrentFileAdapter.this);
            prioritySpinner.setOnItemClickListener((adapterview, view1, i1, l) -> {
                onPrioritySelected(adapterview, view1, i1, l);
            });
        }

        public final void onPrioritySelected(AdapterView adapterview, View view, int i, long l) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition >= 0 && adapterPosition < files.size()) {
                TorrentFile torrentFile = (TorrentFile) files.get(adapterPosition);
                // The index follows the spinner's option order. In tree mode the torrent key is
                // the full path below the root, such as "music/live.mp3", and just the name at the
                // root.
                torrentFile.setPriority(torrentFile.toPriority(i));
                if (treeMode) {
                    String key = torrentFile.getName();
                    if (currentPath.length() > 0) key = currentPath + "/" + torrentFile.getName();
                    getDownloadInfo().getTorrent().setFilePriority(key, torrentFile.getName(), torrentFile.getPriority());
                }
            } else {
                // A stale position only triggers a full refresh; no priority is changed.
                notifyDataSetChanged();
            }
        }
    }
}
