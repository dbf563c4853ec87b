/*
 * Lets the user browse the device's folders and hand a chosen folder, or in several file-picking
 * modes a chosen file, back to the calling activity. onCreate turns the intent extras into mode
 * flags and starts a load. startLoad runs a FolderLoader on the executor: it lists the path
 * through SmartFile, filters and sorts by mode and sortMode, then gives FileEntry rows to
 * FolderAdapter on the main thread. Tapping a row either changes currentPath and reloads or
 * finishes with a result. The floating button returns currentPath; in modes 116 and 140 it first
 * asks for folder access when the folder is missing, and onActivityResult completes that.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.view.ESearchView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import core.AppUtils;
import app.core.BackgroundTask2;
import core.CompareHelper;
import app.core.Sentiment;
import app.core.MaterialDialog;
import app.core.SmartFile;
import app.core.TooltipBuilder;
import app.core.TooltipSequence;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class FolderPicker extends MyAppCompatActivity {
	/**
	 * Lines of /proc/mounts. The first FolderLoader that finds this null fills it, and later loads
	 * reuse it to find storage roots under /storage.
	 */
	public String[] mountPoints;
	public TextView hintText;
	public FloatingActionButton fab;
	public MaterialProgressBar progressBar;
	public ListView listView;
	public LinearLayout contentLayout;
	public Toolbar toolbar;
	public FolderAdapter adapter;
	public ExecutorService executor;
	/**
	 * currentPath is the folder being shown. Row taps append a name to it before loading or
	 * returning it, and the loader may rewrite it when /storage/emulated lists empty. searchQuery
	 * holds the last text given to the adapter filter, so identical text is not filtered twice.
	 */
	public String currentPath = "", searchQuery;
	public TextView pathText;
	/**
	 * onCreate sets at most one isModeNNN flag, taken from the "type" extra. showRemovable starts
	 * true and is turned off for types 114, 115, 117, 118 and 119. defaultShowRemovable keeps that
	 * starting value so the loader can restore it after leaving the external card. hasParent is
	 * recomputed by each load.
	 */
	public boolean isMode114 = false, isMode115 = false,
			isMode117 = false, isMode118 = false, isMode119 = false, isMode116 = false, showRemovable = true, defaultShowRemovable = true,
			hasParent = true, isMode140 = false;
	/**
	 * Echoed into every result intent when non-empty, and it then wins over returnObject. In mode
	 * 119 it also names the file that is highlighted and listed first.
	 */
	public String extraData = "";
	public Serializable returnObject;
	/**
	 * Compared against the lowercased text after the last dot of a file's path. Only lowercase
	 * entries without a dot can match: "mp4" accepts "Clip.MP4", but "MP4" accepts nothing.
	 */
	public String[] fileExtensions;
	/**
	 * 0 or any unknown value means newest first. 1 is oldest first, 2 is name descending, 3 is
	 * name ascending, 4 is largest first and 5 is smallest first. The same table is used by
	 * compareEntries, the loader's sort and the menu mapping.
	 */
	public int sortMode = 0;

	/**
	 * Passed as the add-folder dialog's input callback. Its body is empty, so the typed name is
	 * read only in the dialog's onPositive.
	 */
	public static void onFolderNameInput(MaterialDialog dialog, CharSequence input) {
	}

	/**
	 * One list row. name is relative to currentPath, or "../" for the parent row. The loader sets
	 * isDirectory true only for files in the file-picking modes, and false for folders and "../".
	 * onItemClick returns rows whose flag is true and opens rows whose flag is false.
	 */
	public static class FileEntry {
		public String name;
		public boolean isDirectory;
		public long date;
		public long size;

		public FileEntry(String name, boolean isDirectory, long date, long size) {
			this.name = name;
			this.isDirectory = isDirectory;
			this.date = date;
			this.size = size;
		}
	}

	/**
	 * Keeps a row's child views in the view's tag, so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {
		public TextView nameText;
		public TextView sizeText;
		public TextView dateText;
		public ImageView iconView;
		public View detailsLayout;
	}

	/**
	 * items is the list the ArrayAdapter shows and changes through clear/addAll. allItems is the
	 * complete set from the last load. filter rebuilds items from allItems, so updateItems and
	 * sortBy must keep allItems in step.
	 */
	public class FolderAdapter extends ArrayAdapter<FileEntry> {
		public final List<FileEntry> items;
		public final List<FileEntry> allItems;
		/**
		 * Read from the first inflated row's name text. It restores the normal colour on recycled
		 * rows that were highlighted before.
		 */
		public int defaultTextColor = 0;

		public FolderAdapter(Context context, List<FileEntry> objects) {
			super(context, 0, objects);
			items = objects;
			// This is a separate unfiltered copy that filter rebuilds from. sortBy reorders it too,
			// so a later filter keeps the chosen order.
			allItems = new ArrayList<>(objects);
		}

		/**
		 * Reuses convertView through the ViewHolder. Colour, icon and details are set again on
		 * every call, because a recycled row may still hold another entry's values.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder;
			FileEntry entry = getItem(position);
			boolean isParent = entry.name.equals("../");

			if (view == null) {
				view = getLayoutInflater().inflate(2131558775, null, false);
				holder = new ViewHolder();
				holder.nameText = view.findViewById(R.id.text);
				holder.iconView = view.findViewById(R.id.icon);
				holder.detailsLayout = view.findViewById(R.id.details_layout);
				holder.sizeText = view.findViewById(R.id.size_text);
				holder.dateText = view.findViewById(R.id.date_text);
				defaultTextColor = holder.nameText.getTextColors().getDefaultColor();
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.nameText.setText(entry.name);
			// In mode 119 the row named by extraData is drawn in the accent colour. Every other
			// row is reset to defaultTextColor. Errors from the colour lookup are swallowed and
			// leave the previous colour in place.
			try {
				if (isMode119 && !AppUtils.isNullOrEmpty(extraData)
						&& entry.name.equals(extraData)) {
					holder.nameText.setTextColor(AppUtils.getAccentColor(FolderPicker.this));
				} else {
					holder.nameText.setTextColor(defaultTextColor);
				}
			} catch (Throwable e) {

			}

			// Each theme has three icons: one for the parent row, one for rows with isDirectory
			// true, and one for all others.
			if (isDarkTheme()) {
				if (isParent) {
					holder.iconView.setImageDrawable(getResources().getDrawable(2131231327));
				} else if (entry.isDirectory) {
					holder.iconView.setImageDrawable(getResources().getDrawable(2131231652));
				} else {
					holder.iconView.setImageDrawable(getResources().getDrawable(2131231414));
				}
			} else {
				if (isParent) {
					holder.iconView.setImageDrawable(getResources().getDrawable(2131231328));
				} else if (entry.isDirectory) {
					holder.iconView.setImageDrawable(getResources().getDrawable(2131231653));
				} else {
					holder.iconView.setImageDrawable(getResources().getDrawable(2131231415));
				}
			}

			// The parent row has no size or date, so its details line is hidden. Its texts are
			// blanked as well, so a recycled view does not keep old values.
			if (isParent) {
				holder.dateText.setText("");
				holder.sizeText.setText("");
				setVisibility(holder.detailsLayout, View.GONE);
			} else {
				// Size is shown only on isDirectory rows, which are the returnable files of the
				// picking modes. Folder rows show only their date.
				if (entry.isDirectory) {
					holder.sizeText.setText(AppUtils.formatSize(false, entry.size));
				} else {
					holder.sizeText.setText("");
				}
				holder.dateText.setText(AppUtils.formatDate(entry.date, true));
				setVisibility(holder.detailsLayout, View.VISIBLE);
			}

			return view;
		}

		/**
		 * Both lists are sorted with the same comparator, so a later filter keeps the chosen
		 * order. One CompareHelper is created per call and shared by both sorts.
		 */
		public void sortBy(final int mode) {
			final CompareHelper helper = new CompareHelper();
			Collections.sort(items, (left, right) -> compareEntries(mode, helper, left, right));
			Collections.sort(allItems, (left, right) -> compareEntries(mode, helper, left, right));
			notifyDataSetChanged();
		}

		/**
		 * An empty or null query restores every row. Otherwise the match is a case-insensitive
		 * substring test, and "../" is always kept. Example: "doc" becomes "DOC", which keeps
		 * "MyDocs" and "../" and drops "Music".
		 */
		public void filter(String query) {
			clear();
			if (TextUtils.isEmpty(query)) {
				addAll(allItems);
			} else {
				query = query.toUpperCase();
				final List<FileEntry> filteredItems = new ArrayList<>(allItems.size());
				for (FileEntry entry : allItems) {
					if (entry.name.equals("../") || entry.name.toUpperCase().contains(query)) {
						filteredItems.add(entry);
					}
				}
				addAll(filteredItems);
				// addAll has already copied the references into the adapter's own list, so
				// clearing this local list does not change the displayed rows.
				filteredItems.clear();
			}
		}

		/**
		 * Replaces both lists with a new load's rows. The caller's list is copied in, not kept.
		 * Any filter in effect is dropped, so the rows shown are unfiltered; startLoad collapses
		 * the search view before each load for this reason.
		 */
		public void updateItems(List<FileEntry> newItems) {
			allItems.clear();
			allItems.addAll(newItems);
			clear();
			addAll(newItems);
		}

		/**
		 * "../" sorts first, then rows with isDirectory true ahead of false rows, then by the mode
		 * table. For name descending (2) and the size and date descending modes, the arguments are
		 * swapped. Example with mode 4 and sizes 10 and 20: Long.compare(20, 10) is 1, so the
		 * 10-byte entry goes after the 20-byte one. Any exception makes the pair compare as equal.
		 */
		private int compareEntries(int mode, CompareHelper helper, FileEntry left, FileEntry right) {
			try {
				if (left.name.equals("../")) {
					return -1;
				}
				if (right.name.equals("../")) {
					return 1;
				}
				if (left.isDirectory != right.isDirectory) {
					return left.isDirectory ? -1 : 1;
				}

				switch (mode) {
					case 1:
						return Long.compare(left.date, right.date);
					case 2:
						return helper.compareNames(right.name, left.name);
					case 3:
						return helper.compareNames(left.name, right.name);
					case 4:
						return Long.compare(right.size, left.size);
					case 5:
						return Long.compare(left.size, right.size);
					default:
						return Long.compare(right.date, left.date);
				}
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * Lists the entries of a folder off the main thread and hands them to the adapter.
	 */
	public static class FolderLoader extends BackgroundTask2<Void> {
		/**
		 * When /storage/emulated lists empty, true switches to /storage and false to
		 * /storage/emulated/0.
		 */
		public final boolean useStorageRoot;
		/**
		 * When true, doInBackground saves the current sortMode to preferences before listing.
		 */
		public final boolean persistSort;
		/**
		 * Rows built on the background thread and handed to the adapter in onPostExecute. Each
		 * load creates a new loader, so this list starts empty.
		 */
		public final List<FileEntry> results = new ArrayList<>();
		/**
		 * Keys of the storage roots added by hand under /storage. A file whose key is here is kept
		 * even when SmartFile says it is not listable.
		 */
		public final Set<String> seenKeys = new HashSet<>();
		/**
		 * A weak reference, so a running task does not keep the activity alive. onPreExecute and
		 * onPostExecute return early when it is gone.
		 */
		public final WeakReference<FolderPicker> picker;
		/**
		 * Starts as the requested folder, and can be replaced by the /storage/emulated fallback.
		 */
		public String path;

		public FolderLoader(FolderPicker picker, String path, boolean useStorageRoot, boolean persistSort) {
			this.path = path;
			this.useStorageRoot = useStorageRoot;
			this.persistSort = persistSort;
			this.picker = new WeakReference<>(picker);
		}

		/**
		 * Shows the progress bar and hides the list and button while loading.
		 * onOptionsItemSelected reads the progress bar's visibility to tell whether a load is
		 * still running.
		 */
		@Override
		public void onPreExecute() {
			if (picker.get() == null) {
				return;
			}
			try {
				picker.get().getProgressBar().setVisibility(View.VISIBLE);
				picker.get().getContentLayout().setVisibility(View.GONE);
				picker.get().getFab().setVisibility(View.GONE);
			} catch (Throwable e) {

			}
		}

		@Override
		public Void doInBackground() {
			try {
				// /proc/mounts is read once per activity and split on LF or CRLF. If reading fails
				// the field stays null, and the next load tries again.
				if (picker.get().getMountPoints() == null) {
					picker.get().setMountPoints(AppUtils.readFileText("/proc/mounts").split("\r?\n"));
				}
			} catch (Throwable e) {

			}
			try {
				// Saved only when the caller asks, so plain navigation does not rewrite the stored
				// sort mode.
				if (persistSort) {
					AppUtils.getPrefs(picker.get()).saveSortMode(picker.get().isSpecialMode(), picker.get().getSortMode(), true);
				}
				// In the file-picking modes (114, 115 through isFilterVideos, 117, 118, 119) every
				// child is listed. Otherwise only the children SmartFile reports as listable are
				// listed.
				final boolean isReadableMode = picker.get().isMode119() || picker.get().isMode114() ||
						picker.get().isFilterVideos() ||
						picker.get().isMode117() || picker.get().isMode118();
				final SmartFile root = new SmartFile(path);
				List<SmartFile> listableFiles = isReadableMode ? root.listFiles() : root.listFiles(SmartFile::isListable);
				final List<SmartFile> fileList = new ArrayList<>();
				// Fallbacks when listing gives nothing. /storage/emulated moves to the storage
				// root or the primary user folder, and currentPath is updated so the path label
				// matches. "/" gets a fixed set: /cache and /data, plus /mnt and /storage when
				// accessible. /data and /data/data each get one child, which leads down to this
				// app's own data folder.
				if (listableFiles == null || listableFiles.size() == 0) {
					if (path.equals("/storage/emulated")) {
						path = useStorageRoot ? "/storage" : "/storage/emulated/0";
						picker.get().setCurrentPath(path);
						listableFiles = isReadableMode ? new SmartFile(path).listFiles() : new SmartFile(path).listFiles(SmartFile::isListable);
					} else if (path.equals("/")) {
						try {
							final List<SmartFile> rootFiles = new ArrayList<>();
							rootFiles.add(new SmartFile("/cache"));
							rootFiles.add(new SmartFile("/data"));
							final SmartFile mnt = new SmartFile("/mnt");
							if (mnt.isAccessible()) {
								rootFiles.add(mnt);
							}
							final SmartFile storageDir = new SmartFile("/storage");
							if (storageDir.isAccessible()) {
								rootFiles.add(storageDir);
							}
							listableFiles = rootFiles;
						} catch (Throwable e) {

						}
					} else if (path.equals("/data")) {
						listableFiles = new ArrayList<>(1);
						listableFiles.add(new SmartFile("/data/data"));
					} else if (path.equals("/data/data")) {
						listableFiles = new ArrayList<>(1);
						listableFiles.add(new SmartFile("/data/data/" + picker.get().getPackageName()));
					}
				}
				// For /storage, the emulated folder (only when an external card path is known) and
				// each storage root found in the mounts are added if not already listed. Their
				// keys are recorded so the listability checks below keep them.
				if (path.equals("/storage")) {
					if (listableFiles == null) {
						listableFiles = new ArrayList<>();
					}
					// When in storage folder
					final String externalCard = AppUtils.getExternalSdPath(picker.get(), true);
					if (!TextUtils.isEmpty(externalCard)) {
						final SmartFile emulatedPath = new SmartFile("/storage/emulated");
						if (!listableFiles.contains(emulatedPath)) {
							listableFiles.add(emulatedPath);
							seenKeys.add(emulatedPath.getKey());
						}
					}
					final Set<String> mountsSet = AppUtils.findStorageRoots(picker.get(),
							picker.get().getMountPoints());
					for (String storageStr : mountsSet) {
						final SmartFile mountPath = new SmartFile(storageStr);
						if (!listableFiles.contains(mountPath)) {
							listableFiles.add(mountPath);
							seenKeys.add(mountPath.getKey());
						}
					}
				}

				// The extension test applies only when the caller passed at least one extension.
				final List<String> fileEx = new ArrayList<>();
				if (picker.get().getFileExtensions() != null) {
					Collections.addAll(fileEx, picker.get().getFileExtensions());
				}
				final boolean checkExtension = fileEx.size() > 0;

				// In mode 119, the file named by extraData. It is kept out of fileList and added
				// as the first row after "../".
				SmartFile specialDir = null;
				if (listableFiles != null && listableFiles.size() != 0) {
					// Each child goes through its mode's file test. A pass adds it and moves on to
					// the next child. A failure, or a mode-114 file when extensions were given,
					// falls through to the extension test at the end.
					for (final SmartFile file : listableFiles) {
						// Files in mode 119 stop here. The one whose name equals extraData
						// is held aside so it is added right after "../". Other entries fall
						// through to the checks below.
						if (picker.get().isMode119() && file.isFile()) {
							if (AppUtils.isNullOrEmpty(picker.get().getExtraData())) {
								fileList.add(file);
							} else if (file.getName().equals(picker.get().getExtraData())) {
								specialDir = file;
							} else {
								fileList.add(file);
							}
							continue;
						}
						// Mode 114 lists every file unless extensions were passed in; then the extension check below decides.
						if (picker.get().isMode114() && file.isFile()) {
							if (!checkExtension) {
								fileList.add(file);
								continue;
							}
						} else if (picker.get().isFilterVideos() && file.isFile()) {
							if (AppUtils.isVideoFile(file.getPath())) {
								fileList.add(file);
								continue;
							}
						} else if (picker.get().isMode117() && file.isFile()) {
							if (AppUtils.isTextFile(file.getPath())) {
								fileList.add(file);
								continue;
							}
						} else if (picker.get().isMode118() && file.isFile()) {
							if (AppUtils.isIdmFile(file.getPath())) {
								fileList.add(file);
								continue;
							}
						} else if (file.isListable() || seenKeys.contains(file.getKey())) {
							fileList.add(file);
							continue;
						}
						// Example: "/sdcard/a.b/Clip.MP4" gives "mp4". For "/sdcard/a.b/README"
						// the last dot is in the folder name, so the text becomes "b/readme",
						// which matches no extension.
						if (checkExtension && file.isFile()) {
							final int extensionIndex = file.getPath().lastIndexOf(46);
							if (extensionIndex != -1 && fileEx.contains(file.getPath().substring(extensionIndex + 1).toLowerCase())) {
								fileList.add(file);
							}
						}
					}
				}

				// Uses the same mode table as compareEntries, but compares full paths instead of
				// names, and an exception counts as equal. Files come before folders only because
				// of the order in which rows are added below.
				final CompareHelper helper = new CompareHelper();
				Collections.sort(fileList, (left, right) -> {
					try {
						switch (picker.get().getSortMode()) {
							case 1:
								return Long.compare(left.getModified(false), right.getModified(false));
							case 2:
								return helper.compareNames(right.getPath(), left.getPath());
							case 3:
								return helper.compareNames(left.getPath(), right.getPath());
							case 4:
								return Long.compare(right.getSize(false), left.getSize(false));
							case 5:
								return Long.compare(left.getSize(false), right.getSize(false));
							default:
								return Long.compare(right.getModified(false), left.getModified(false));
						}
					} catch (Exception e) {
						return 0;
					}
				});
				// No "../" row when the path is empty after the trailing "/" is trimmed, as it is
				// for "/". hasParent is true only when the current path exists.
				if (!AppUtils.isNullOrEmpty(AppUtils.trimEnd(path, "/"))) {
					results.add(new FileEntry("../", false, 0, 0));
					picker.get().setHasParent(new SmartFile(path).exists());
				} else {
					picker.get().setHasParent(false);
				}
				// The removable-storage hint is turned off while inside the external card path,
				// that is, on it (ignoring case) or below it. Example: with the card at
				// "/storage/card", "/storage/card/Music" matches, but "/storage/cardX" does not,
				// because the prefix test needs the "/". Elsewhere the mode's default is restored.
				String stored = AppUtils.getExternalSdPath(picker.get().getApplicationContext(), false);
				if (stored != null) stored = AppUtils.trimEnd(stored, "/");
				final String currentNorm = AppUtils.trimEnd(path, "/");
				final boolean isOnExternalCard = !AppUtils.isNullOrEmpty(stored) &&
						(currentNorm.equalsIgnoreCase(stored) ||
								currentNorm.startsWith(stored + "/"));
				if (isOnExternalCard) {
					picker.get().setShowRemovable(false);
				} else {
					picker.get().setShowRemovable(picker.get().getDefaultShowRemovable());
				}

				// In these modes files become entries with isDirectory true. Tapping such a
				// row returns it as the result instead of opening it.
				if (picker.get().isMode114() || picker.get().isFilterVideos() || picker.get().isMode117() ||
						picker.get().isMode118() || picker.get().isMode119()) {
					// Row order in picking modes: "../", then the extraData file, then the sorted
					// files, then the folders from the loop below.
					if (specialDir != null) {
						results.add(new FileEntry(specialDir.getName(), true, specialDir.getModified(false), specialDir.getSize(false)));
					}
					for (SmartFile file : fileList) {
						if (file.isFile()) {
							results.add(new FileEntry(file.getName(), true, file.getModified(false), file.getSize(false)));
						}
					}
				}
				// Folders and hand-added roots become rows with isDirectory false, so tapping one
				// opens it.
				for (SmartFile file : fileList) {
					if (file.isListable() || seenKeys.contains(file.getKey())) {
						results.add(new FileEntry(file.getName(), false, file.getModified(false), file.getSize(false)));
					}
				}
			} catch (Throwable e) {

			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			if (picker.get() == null) {
				return;
			}
			try {
				// The button is shown again only outside the file-picking modes, because those
				// modes return a result by tapping a row.
				picker.get().getProgressBar().setVisibility(View.GONE);
				picker.get().getContentLayout().setVisibility(View.VISIBLE);
				if (!picker.get().isMode114() && !picker.get().isFilterVideos() &&
						!picker.get().isMode117() &&
						!picker.get().isMode118() &&
						!picker.get().isMode119())
					picker.get().getFab().setVisibility(View.VISIBLE);

				picker.get().getAdapter().updateItems(results);
				picker.get().getPathText().setText(picker.get().getString(2131953365) + ": " + picker.get().getCurrentPath());
				// The hint appears only at a top level with no parent, and only when showRemovable
				// survived the mode and the external-card check.
				if (picker.get().isShowRemovable() && !picker.get().hasParent()) {
					picker.get().getHintText().setVisibility(View.VISIBLE);
				} else {
					picker.get().getHintText().setVisibility(View.GONE);
				}

				// Each load scrolls back to the first row, since the previous scroll position
				// belongs to another folder.
				if (picker.get().getAdapter().getCount() > 0) {
					picker.get().getListView().setSelection(0);
				}
			} catch (Throwable e) {

			}
		}
	}

	/**
	 * Navigation reload that does not save the sort mode.
	 */
	public void loadFolder(String path, boolean useStorageRoot) {
		startLoad(path, useStorageRoot, false);
	}

	/**
	 * Runs a new FolderLoader on the executor returned by getOrCreateExecutor.
	 */
	public void startLoad(String path, boolean useStorageRoot, boolean persistSort) {
		MenuItem searchItem = null;
		// An open search is collapsed while the programmatic-collapse flag is set, so the search
		// listeners skip their filter reset. The new rows arrive unfiltered anyway through
		// updateItems.
		try {
			searchItem = toolbar.getMenu().findItem(R.id.action_search);
			final ESearchView sv = (ESearchView) searchItem.getActionView();
			if (searchItem.isActionViewExpanded()) {
				sv.setProgrammaticCollapse(true);
				searchItem.collapseActionView();
				sv.setProgrammaticCollapse(false);
			}
		} catch (Exception e) {

		}
		FolderLoader task = new FolderLoader(FolderPicker.this, path, useStorageRoot, persistSort);
		task.execute(getOrCreateExecutor());
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2131558437);
		// The intent extras set extraData, returnObject, the extension list, the starting path and
		// the mode. An unknown or missing type leaves the plain folder mode. Types 116 and 140
		// keep the removable hint; the others turn it off.
		if (getIntent() != null) {
			extraData = getIntent().getStringExtra("extra_data");
			returnObject = getIntent().getSerializableExtra("extra_return_object");
			fileExtensions = getIntent().getStringArrayExtra("extra_file_extensions");
			if (!AppUtils.isNullOrEmpty(getIntent().getStringExtra("path"))) {
				currentPath = getIntent().getStringExtra("path");
			}
			int type = getIntent().getIntExtra("type", -1);
			if (type == 114) {
				isMode114 = true;
				showRemovable = false;
			} else if (type == 115) {
				isMode115 = true;
				showRemovable = false;
			} else if (type == 116) {
				isMode116 = true;
			} else if (type == 117) {
				isMode117 = true;
				showRemovable = false;
			} else if (type == 118) {
				isMode118 = true;
				showRemovable = false;
			} else if (type == 119) {
				isMode119 = true;
				showRemovable = false;
			} else if (type == 140) {
				isMode140 = true;
			}
			defaultShowRemovable = showRemovable;
		}

		// Without a usable "path" extra, browsing starts at the default download folder.
		if (AppUtils.isNullOrEmpty(currentPath)) {
			currentPath = AppUtils.getDefaultDownloadPath();
		}
		contentLayout = findViewById(R.id.pathListHolderLayout);
		progressBar = findViewById(R.id.progress_bar);
		// Hidden until the first load finishes. onPostExecute shows it.
		contentLayout.setVisibility(View.GONE);
		// Init the toolbar
		toolbar = findViewById(com.ironsource.adapters.aps.R.id.toolbar);
		toolbar.setTitle(getString(isMode117 || isMode114 || isMode115 || isMode118 || isMode119 ? 2131953700 : 2131953706));

		try {
			setSupportActionBar(toolbar);

		} catch (Exception e) {

		}
		toolbar.setNavigationIcon(2131231320);
		toolbar.setNavigationOnClickListener(view -> {
			try {
				finish();
			} catch (Exception e) {
			}
		});

		fab = findViewById(R.id.fab);
		listView = findViewById(R.id.pathListView);
		pathText = findViewById(R.id.pathTextView);
		hintText = findViewById(R.id.hintText);
		hintText.setTextColor(getResources().getColor(sg.bigo.ads.R.color.white));
		// Mode 116 uses its own hint text. Other modes build a formatted message with a bold part.
		if (isMode116) {
			hintText.setText(getString(2131952670));
		} else {
			hintText.setText(Html.fromHtml(getString(2131954327, "<b>" + getString(2131952307) + "</b>")));
		}
		fab.setOnClickListener(view -> {
			// Mode 116 sets the shown folder as the download folder. When it exists, it is saved
			// with the strict flag, and the result intent carries only extra_data or
			// extra_return_object, not "result".
			if (isMode116) {
				final SmartFile selectedCard = new SmartFile(currentPath);
				if (selectedCard.exists()) {

					// The folder is also recorded as the card path when it is outside primary
					// storage and either no card path is known or the path is external. This
					// happens only when no previous card path is saved, or the saved one no longer
					// exists.
					final String current = AppUtils.getExternalSdPath(getApplicationContext(), false);
					if (!AppUtils.isPathUnderStorage(getApplicationContext(), currentPath) && (AppUtils.isNullOrEmpty(current) ||
							AppUtils.isExternalPath(getApplicationContext(), currentPath))) {
						String oldCardPath = AppUtils.getPrefs(getApplicationContext()).getCardPath(false);
						if (AppUtils.isNullOrEmpty(oldCardPath) ||
								!new SmartFile(oldCardPath).exists()) {
							AppUtils.getPrefs(getApplicationContext()).setCardPath(currentPath);
							AppUtils.getSettings(getApplicationContext()).
									putString("external_card_path", currentPath);
							AppUtils.getPrefs(getApplicationContext()).setCardEnabled(true);
						}
					}

					AppUtils.getPrefs(getApplicationContext()).setDownloadFolder(currentPath).setCustomFolder(true);
					AppUtils.getSettings(getApplicationContext()).
							putString("download_folder_new", currentPath);
					AppUtils.getSettings(getApplicationContext()).
							putBoolean("download_folder_strict", true);
					Intent returnIntent = new Intent();
					// Only one of extraData and returnObject is sent back. A non-empty extraData
					// wins.
					if (!AppUtils.isNullOrEmpty(extraData)) {
						returnIntent.putExtra("extra_data", extraData);
					} else if (returnObject != null) {
						returnIntent.putExtra("extra_return_object", returnObject);
					}
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				} else {
					View view6 = getLayoutInflater().inflate(2131559070, null);
					((MyTextView) view6.findViewById(R.id.textView)).setText(getString(2131953659, getString(2131953177)));
					((MyTextView) view6.findViewById(R.id.textView2)).setText(getString(2131953663, getString(2131953177)));
					new MaterialDialog.Builder(this)
							.cancelable(false)
							.title(getString(2131954369))
							.customView(view6, false)
							.positiveText(getString(2131951685))
							.negativeText(getString(2131951665)).onPositive((dialog, which) ->
							FolderPicker.this.requestDocumentAccess(selectedCard, dialog, which))
							.show();
				}
			} else if (isMode140) {
				final SmartFile selectedFolder = new SmartFile(currentPath);
				if (selectedFolder.exists()) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result", currentPath);
					if (!AppUtils.isNullOrEmpty(extraData)) {
						returnIntent.putExtra("extra_data", extraData);
					} else if (returnObject != null) {
						returnIntent.putExtra("extra_return_object", returnObject);
					}
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				} else {
					View view6 = getLayoutInflater().inflate(2131559070, null);
					((MyTextView) view6.findViewById(R.id.textView)).setText(getString(2131953659, getString(2131953177)));
					((MyTextView) view6.findViewById(R.id.textView2)).setText(getString(2131953663, getString(2131953177)));
					new MaterialDialog.Builder(this)
							.cancelable(false)
							.title(getString(2131954369))
							.customView(view6, false)
							.positiveText(getString(2131951685))
							.negativeText(getString(2131951665)).onPositive((dialog, which) ->
							FolderPicker.this.requestTreeAccess(selectedFolder, dialog, which))
							.show();
				}
			} else {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("result", currentPath);
				if (!AppUtils.isNullOrEmpty(extraData)) {
					returnIntent.putExtra("extra_data", extraData);
				} else if (returnObject != null) {
					returnIntent.putExtra("extra_return_object", returnObject);
				}
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
		// The picking modes have no button. They return a result when a row is tapped.
		if (isMode114 || isMode115 || isMode117 || isMode118 || isMode119) {
			fab.setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view2, int position, long id) {
				TextView textFromView = view2.findViewById(R.id.text);
				if (textFromView != null) {
					CharSequence text = textFromView.getText();
					if (text != null && text.length() > 0) {
						// "../" cuts currentPath at its last '/'. Example: "/storage/emulated/0"
						// becomes "/storage/emulated", and "/data" becomes "", which is reset to
						// "/". useStorageRoot is true, so if /storage/emulated lists empty, going
						// up lands on /storage.
						if (text.equals("../")) {
							if (getCurrentPath().contains("/")) {
								setCurrentPath(getCurrentPath().substring(0, getCurrentPath().lastIndexOf('/')));
								if (getCurrentPath().length() == 0) {
									setCurrentPath("/");
								}
								loadFolder(getCurrentPath(), true);
							}
						} else {
							// The row name is appended with exactly one separator. Rows with
							// isDirectory true (files in picking modes) are returned as the full
							// path. Other rows are opened with useStorageRoot false.
							if (getCurrentPath().endsWith("/")) {
								appendToPath(text.toString());
							} else {
								appendToPath("/" + text.toString());
							}
							if (adapter.getItem(position).isDirectory) {
								Intent returnIntent = new Intent();
								returnIntent.putExtra("result", getCurrentPath());
								if (!AppUtils.isNullOrEmpty(getExtraData())) {
									returnIntent.putExtra("extra_data", getExtraData());
								} else if (getReturnObject() != null) {
									returnIntent.putExtra("extra_return_object", getReturnObject());
								}
								setResult(Activity.RESULT_OK, returnIntent);
								FolderPicker.this.finish();
							} else {
								loadFolder(getCurrentPath(), false);
							}

						}
					}
				}
			}
		});
		// The adapter starts empty. The sort mode is read from preferences keyed by isSpecialMode,
		// so the picking modes and the folder modes keep separate orders.
		adapter = new FolderAdapter(this, new ArrayList<>());
		listView.setAdapter(adapter);
		sortMode = AppUtils.getPrefs(getApplicationContext()).getSortMode(isSpecialMode());
		loadFolder(currentPath, false);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		menu.clear();
		getMenuInflater().inflate(2131689474, menu);
		MenuItem scanItem = null;
		// The scan action appears only in the picking modes on Android 10 and later. The first
		// time, the tooltip is scheduled 50 ms later, and showFolderTooltip skips it if the
		// action's view is not found.
		if (isSpecialMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			scanItem = menu.findItem(R.id.action_scan);
			if (scanItem != null) {
				try {
					if (!AppUtils.getPrefs(getApplicationContext()).isTooltipShown()) {
						toolbar.postDelayed(this::showFolderTooltip, 50L);
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
				scanItem.setVisible(true);
			}
		}
		MenuItem addItem = null;
		// Adding a folder is offered only outside modes 114 to 119, which leaves the default mode
		// and mode 140.
		if (!isMode114 && !isMode115 && !isMode116 && !isMode117 && !isMode118 && !isMode119) {
			addItem = menu.findItem(R.id.action_add_folder);
			if (addItem != null) {
				addItem.setVisible(true);
			}
		}
		final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		final Integer color = AppUtils.getPrefs(getApplicationContext()).getThemeColor();
		if (color != null) {
			DownloadUtils.tintMenuItem(scanItem, color);
			DownloadUtils.tintMenuItem(addItem, color);
			DownloadUtils.tintMenuItem(searchMenuItem, color);
			DownloadUtils.tintMenuItem(menu.findItem(R.id.sort_menu), color);
		}
		// Checks the menu entry for the current sortMode, the inverse of the mapping in
		// onOptionsItemSelected.
		final MenuItem sort = menu.findItem(sortMode == 1 ? R.id.action_sort_date_oldest_to_recent :
				sortMode == 2 ? R.id.action_sort_name_descending :
						sortMode == 3 ? R.id.action_sort_name_ascending :
								sortMode == 4 ? R.id.action_sort_size_largest_to_smallest :
										sortMode == 5 ? R.id.action_sort_size_smallest_to_largest :
												R.id.action_sort_date_recent_to_oldest);
		if (sort != null) {
			sort.setChecked(true);
		}
		final ESearchView searchView = (ESearchView) searchMenuItem.getActionView();
		final EditText searchEditText = searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);
		final Integer textColor = AppUtils.getPrefs(getApplicationContext()).getTextColor();
		if (textColor != null) {
			AppUtils.tintEditText(searchEditText, textColor);
		}
		if (color != null) {
			try {
				ImageView icon = searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);
				if (icon != null) {
					icon.setColorFilter(color);
				}
				if (searchEditText != null) {
					searchEditText.setTextColor(color);
					// The AND keeps the RGB part and clears the low seven alpha bits, so the hint
					// is at most half opaque. Example: 0xFF336699 becomes 0x80336699.
					searchEditText.setHintTextColor(color & 0x80FFFFFF);
				}
			} catch (Throwable e) {

			}
		}
		if (searchEditText != null) {
			searchEditText.setHint(2131952748);
			if (color == null) {//Set alpha color
				// Without a theme colour, the hint is dimmed the same way from the field's current
				// text colour.
				searchEditText.setHintTextColor(0x80FFFFFF & searchEditText.getCurrentTextColor());
			}
		} else {
			searchView.setQueryHint(getString(com.ironsource.adapters.aps.R.string.search_hint));
		}
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// While startLoad collapses the view, events are ignored. Otherwise the adapter is
				// filtered only when the text differs from the last query.
				if (searchView.isProgrammaticCollapse()) {
					return true;
				}
				if (!AppUtils.isSameText(newText, searchQuery)) {
					searchQuery = newText;
					adapter.filter(searchQuery);
				}
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				if (searchView.isProgrammaticCollapse()) {
					return true;
				}
				if (!AppUtils.isSameText(query, searchQuery)) {
					searchQuery = query;
					adapter.filter(searchQuery);
				}
				return true;
			}
		});
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Opening or closing the search clears any query, so the full list shows and a
				// reopened search starts empty.
				if (searchView.isProgrammaticCollapse()) {
					return true;
				}
				if (!TextUtils.isEmpty(searchQuery)) {
					searchQuery = "";
					adapter.filter(searchQuery);
				}
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				if (searchView.isProgrammaticCollapse()) {
					return true;
				}
				if (!TextUtils.isEmpty(searchQuery)) {
					searchQuery = "";
					adapter.filter(searchQuery);
				}
				return true;
			}
		});
		return true;
	}

	@Override
	public void onDestroy() {
		try {
			if (executor != null) {
				// shutdown lets a running load finish but accepts no new tasks.
				// getOrCreateExecutor replaces a shut-down executor if another load is needed.
				executor.shutdown();
			}
		} catch (Throwable e) {

		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The sort entries map to modes 1 to 5, and any other entry in the group maps to 0. A
		// change is saved and applied. An unchanged mode only toggles the check mark.
		if (item.getGroupId() == R.id.sort) {
			int sortMode = 0;
			if (item.getItemId() == R.id.action_sort_date_oldest_to_recent) {
				sortMode = 1;
			} else if (item.getItemId() == R.id.action_sort_name_descending) {
				sortMode = 2;
			} else if (item.getItemId() == R.id.action_sort_name_ascending) {
				sortMode = 3;
			} else if (item.getItemId() == R.id.action_sort_size_largest_to_smallest) {
				sortMode = 4;
			} else if (item.getItemId() == R.id.action_sort_size_smallest_to_largest) {
				sortMode = 5;
			}
			item.setChecked(!item.isChecked());
			if (sortMode != this.sortMode) {
				this.sortMode = sortMode;
				// While a load is running (progress bar visible), its rows may be built with the
				// old order, so the folder is loaded again. Otherwise the shown rows are re-sorted
				// in place.
				if (progressBar.getVisibility() == View.VISIBLE) {
					AppUtils.getPrefs(getApplicationContext()).saveSortMode(isSpecialMode(), this.sortMode, false);
					loadFolder(currentPath, false);
				} else {
					AppUtils.getPrefs(getApplicationContext()).saveSortMode(isSpecialMode(), this.sortMode, true);
					adapter.sortBy(sortMode);
				}
			}
		} else if (item.getItemId() == R.id.action_add_folder) {
			new MaterialDialog.Builder(this).title(getString(2131952123) + "!").input(getString(2131952669), "", false, FolderPicker::onFolderNameInput).inputMaxLength(-1)
					.positiveText(getString(2131951685))
					.negativeText(getString(2131951665)).callback(new MaterialDialog.ButtonCallback() {
				@Override
				public void onPositive(MaterialDialog dialog) {
					// Blank names are ignored. The trimmed name is joined to currentPath with one
					// "/". If SmartFile says it cannot be created, a toast is shown; otherwise the
					// new path becomes currentPath and is loaded.
					if (dialog.getInputEditText().getText().toString().trim().length() > 0) {
						final String addedFolderPath = getCurrentPath() + (getCurrentPath().endsWith("/") ? "" : "/") + dialog.getInputEditText().getText().toString().trim();
						if (!(new SmartFile(addedFolderPath).canCreate())) {
							AppUtils.toast(getApplicationContext(), getString(2131952443), Toast.LENGTH_LONG);
						} else {
							setCurrentPath(addedFolderPath);
							loadFolder(getCurrentPath(), false);
						}
					}
					super.onPositive(dialog);
				}
            }).show();
		} else if (item.getItemId() == R.id.action_scan) {
			// The scan action opens the system document picker instead of browsing.
			openDocumentPicker();
		}
		return true;
	}

	/**
	 * Plain string concatenation. The caller supplies any separator.
	 */
	private void appendToPath(Object obj) {
		currentPath += obj;
	}

	private FolderAdapter getAdapter() {
		return adapter;
	}

	private void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	private String getCurrentPath() {
		return currentPath;
	}

	private boolean isMode114() {
		return isMode114;
	}

	/**
	 * Reports mode 115, whose files pass the mode test only when AppUtils.isVideoFile accepts
	 * them.
	 */
	private boolean isFilterVideos() {
		return isMode115;
	}

	private boolean isMode117() {
		return isMode117;
	}

	private boolean isMode118() {
		return isMode118;
	}

	private boolean isMode119() {
		return isMode119;
	}

	private LinearLayout getContentLayout() {
		return contentLayout;
	}

	private FloatingActionButton getFab() {
		return fab;
	}

	private MaterialProgressBar getProgressBar() {
		return progressBar;
	}

	private ListView getListView() {
		return listView;
	}

	private TextView getHintText() {
		return hintText;
	}

	private int getSortMode() {
		return sortMode;
	}

	private boolean isShowRemovable() {
		return showRemovable;
	}

	private void setShowRemovable(boolean showRemovable) {
		this.showRemovable = showRemovable;
	}

	private boolean getDefaultShowRemovable() {
		return defaultShowRemovable;
	}

	private boolean hasParent() {
		return hasParent;
	}

	private void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}

	private String getExtraData() {
		return extraData;
	}

	private Serializable getReturnObject() {
		return returnObject;
	}

	private String[] getFileExtensions() {
		return fileExtensions;
	}

	/**
	 * The five file-picking modes. This also chooses the stored sort-mode slot and whether the
	 * scan action appears.
	 */
	public final boolean isSpecialMode() {
		return isMode117 || isMode114 || isMode115 || isMode118 || isMode119;
	}

	private String[] getMountPoints() {
		return mountPoints;
	}

	private void setMountPoints(String[] mountPoints) {
		this.mountPoints = mountPoints;
	}

	private TextView getPathText() {
		return pathText;
	}

	/**
	 * Anchors a one-step tooltip on the scan action's view, and does nothing if that view is not
	 * present. Its listener marks the tooltip as shown once the sequence finishes.
	 */
	public final void showFolderTooltip() {
		final View v = toolbar.findViewById(R.id.action_scan);
		if (v != null) {
			TooltipBuilder simpleTooltip = setColorsForDarkTheme(TooltipBuilder.create(v,
					getString(2131952626)));
			TooltipSequence tooltipSequence = new TooltipSequence(this).addTarget(simpleTooltip)
					.continueOnCancel(true)
					.considerOuterCircleCanceled(true)
					.setListener(new FolderPickerThemeCallback(FolderPicker.this));
			tooltipSequence.start();
		}
	}

	/**
	 * Asks for any openable document of any MIME type through a chooser. The result comes back
	 * with code 152. If no activity can be launched, a toast is shown instead.
	 */
	public final void openDocumentPicker() {
		try {
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			startActivityForResult(Intent.createChooser(intent, getString(2131954035)), 152);
		} catch (Throwable e) {
			AppUtils.toast(getApplicationContext(), getString(2131953210));
		}
	}

	/**
	 * Requests access with code 141, which onActivityResult handles by returning the chosen path.
	 * dialog and which are unused; they only match the dialog callback's shape.
	 */
	public final void requestTreeAccess(SmartFile selectedCard, MaterialDialog dialog, Sentiment which) {
		DownloadUtils.requestFolderAccess(this, selectedCard, 141);
	}

	/**
	 * Requests access with code 126, which onActivityResult handles by saving the path as the
	 * download folder.
	 */
	public final void requestDocumentAccess(SmartFile selectedFolder, MaterialDialog dialog, Sentiment which) {
		DownloadUtils.requestFolderAccess(this, selectedFolder, 126);
	}

	public final ExecutorService getOrCreateExecutor() {
		// Internal pool is already shutdown on destroy
		// so create new one when browsing folder
		if (executor == null || executor.isShutdown() || executor.isTerminated()) {
			// One worker thread, so loads submitted here run one after another rather than in
			// parallel.
			executor = Executors.newSingleThreadExecutor();
		}
		return executor;
	}

	/**
	 * Any exception in these branches is swallowed, which leaves the activity open with no result
	 * set.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == 141) {
				if (resultCode == Activity.RESULT_OK) {
					// Get Uri from Storage Access Framework.
					Uri treeUri = data.getData();
					int takeFlags = data.getFlags();
					// takePersistableUriPermission accepts only the read and write grant bits, so
					// every other flag on the result intent is masked off first.
					takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION |
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// Persist access permissions.
					getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
					// After persisting the grant, code 141 returns the tree's file path, converted
					// from the URI, as "result".
					AppUtils.setPersistPermission(getApplicationContext(), true);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("result",
							SmartFile.getPathFromUri(getApplicationContext(),
									treeUri));
					if (!AppUtils.isNullOrEmpty(extraData)) {
						returnIntent.putExtra("extra_data", extraData);
					} else if (returnObject != null) {
						returnIntent.putExtra("extra_return_object", returnObject);
					}
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				} else {
					AppUtils.toast(getApplicationContext(), getString(2131954367));
				}
			} else if (requestCode == 126) {
				if (resultCode == Activity.RESULT_OK) {
					// Get Uri from Storage Access Framework.
					Uri treeUri = data.getData();
					int takeFlags = data.getFlags();
					takeFlags &= (Intent.FLAG_GRANT_READ_URI_PERMISSION |
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					// Persist access permissions.
					getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
					AppUtils.setPersistPermission(getApplicationContext(), true);
					// For code 126, the path becomes the strict download folder. When it is
					// outside primary storage, it is also saved as the card path, enabled only if
					// it exists. A broadcast announces the choice, and the activity finishes
					// without setting a result.
					String path = SmartFile.getPathFromUri(getApplicationContext(), treeUri);
					if (!AppUtils.isPathUnderStorage(getApplicationContext(), path)) {
						AppUtils.getPrefs(getApplicationContext()).setCardPath(path);
						AppUtils.getPrefs(getApplicationContext()).setCardEnabled(new SmartFile(path).exists());
						AppUtils.getSettings(getApplicationContext()).
								putString("external_card_path", path);
					}
					AppUtils.getSettings(getApplicationContext()).
							putString("download_folder_new", path);
					AppUtils.getSettings(getApplicationContext()).
							putBoolean("download_folder_strict", true);
					try {
						sendBroadcast(new Intent("intent.action.ACTION_DOWNLOAD_LOCATION_SELECTED"));
					} catch (Throwable e) {

					}
					finish();
				} else {
					AppUtils.toast(getApplicationContext(), getString(2131954367));
				}
			} else if (requestCode == 152) {
				if (resultCode == Activity.RESULT_OK) {
					// Copies the returned intent, including its data and grant flags, and adds the
					// document URI string as "result".
					Intent returnIntent = new Intent(data);
					returnIntent.putExtra("result", data.getDataString());
					if (!AppUtils.isNullOrEmpty(extraData)) {
						returnIntent.putExtra("extra_data", extraData);
					} else if (returnObject != null) {
						returnIntent.putExtra("extra_return_object", returnObject);
					}
					setResult(Activity.RESULT_OK, returnIntent);
					finish();
				}
			}
		} catch (Throwable e) {

		}
	}
}
