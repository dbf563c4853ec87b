/*
 * Shows the files found by crawling one or more page URLs and lets the user queue chosen files as
 * downloads. onCreate loads the root URLs into capturedUrlList. The grab button runs GrabberTask,
 * which fetches each root page and its frames in the background and passes them to
 * processDocument. processDocument collects links as LinkNode children, and processUrls submits
 * one CancellableRequest per new link to a thread pool. Each request reports back through
 * onResponse, which records files in mCapturedUrl, posts adapter changes to the main thread and
 * recurses into returned pages; refreshList rebuilds the filtered list and showDialog saves the
 * selection. The flipped state of btnGrab is the running flag that every loop checks, and mQueue
 * tracks the requests still in flight.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.preference.PreferenceManager;
import acr.browser.lightning.utils.CapturedUrl;
import acr.browser.lightning.utils.DataHolder;
import acr.browser.lightning.utils.RemoteFile;
import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.JSInterface;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.aspsine.multithreaddownload.StringPair;
import com.aspsine.multithreaddownload.db.ThreadInfo;
import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.EButton;
import com.rengwuxian.materialedittext.EImageView;
import com.rengwuxian.materialedittext.EMaterialProgressBar;
import com.rengwuxian.materialedittext.ETextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import core.AppUtils;
import app.core.BackgroundTask2;
import app.core.Cancelable;
import app.core.CancellableRequest;
import app.core.DownloadError;
import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.DownloadResult;
import app.core.DownloadTask2;
import app.core.DownloadTask4;
import app.core.FileSortComparator;
import app.core.FlaggedText;
import app.core.IconListPopup;
import app.core.JsonHelper;
import app.core.LinkNode;
import app.core.OptionAdapter;
import app.core.ProgressTask;
import app.core.RemoteFileComparator;
import app.core.Sentiment;
import app.core.SmartFile;
import app.core.SnackbarUtils;
import app.core.SortOrder;
import app.core.TemperatureRange;
import app.core.UrlResolver;

import app.core.MaterialDialog;

import idm.internet.download.manager.DownloadDialogs;
import idm.internet.download.manager.DownloadService;
import idm.internet.download.manager.DownloadUtils;
import idm.internet.download.manager.FolderPicker;

import java.io.BufferedOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Of the listener callbacks it implements, only onResponse and onResourcesNotFetched do any work.
 * The connection-phase callbacks are empty, and the two limit checks answer false.
 */
public class GrabberActivity extends MyAppCompatActivity implements DownloadTask4.DownloadListener2 {
	/**
	 * Lowest crawl depth. applyGrabberLevel clamps user input to it, and processUrls only marks
	 * requests recursive when grabLevel is above it.
	 */
	private static final int DEFAULT_GRABBER_LEVEL = 1;
	/**
	 * Page used when a fetch returns nothing. Parsing it yields one anchor whose href is the
	 * requested URL, so that URL is still queued as a child link and probed.
	 */
	private static final String ANCHOR_HTML = "<!DOCTYPE html><html><body><a href='%s'>Sample</a></body></html>";
	/**
	 * Root URLs keyed by the id given in onCreate, counting up from 0. LinkedHashMap keeps
	 * insertion order, which the URL-choice dialog and applyUrlSelection rely on to match dialog
	 * positions to entries.
	 */
	private final Map<Integer, LinkNode> capturedUrlList = new LinkedHashMap<>();
	private boolean useProxy = false;
	PreferenceManager mPreferences;

	private LinkAdapter adapter;
	private TemperatureRange grabberFilterInfo;
	private GrabberTask grabberTask;
	private String searchTextLowerCase;
	private ViewGroup headerView;
	private String mUserAgent;
	private ExecutorService mExecutorService;
	private MaterialEditText mLocation;
	private SortOrder sortId = SortOrder.SIZE_DESC;
	/**
	 * Requests in flight, keyed by request id. processUrls adds each request before executing it,
	 * and onResponse removes it. An empty map is the signal that the grab has finished.
	 */
	private final ConcurrentHashMap<Integer, CancellableRequest> mQueue = new ConcurrentHashMap<>();
	/**
	 * Holds every file found so far plus the resource URLs already requested. processUrls only
	 * queues a child whose addResource call returns true.
	 */
	private final CapturedUrl mCapturedUrl = new CapturedUrl(true, null);
	private EButton btnGrab;
	/**
	 * onResponse posts every adapter change and every end-of-grab UI reset here, so they run on
	 * the main looper.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private ETextView grabber_level;
	private CheckBox cbVideo;
	private CheckBox cbSubtitle;
	private CheckBox cbAudio;
	private CheckBox cbTorrent;
	private CheckBox cbAll;
	private CheckBox cbCustom;
	private EMaterialProgressBar loading;
	private ETextView url;
	private ETextView noRecords;
	/**
	 * Counter that hands each new CancellableRequest the next number in an increasing sequence.
	 */
	private AtomicInteger tabId = new AtomicInteger(0);
	/**
	 * Set whenever a type checkbox, custom type, sort order or size/duration filter changes.
	 * saveTypeSelectionAndFilterInfo writes settings only while it is set.
	 */
	private final AtomicBoolean dirty = new AtomicBoolean(false);
	private ETextView total_selected;
	private ETextView total_size;
	private CheckBox cbProgram;
	private CheckBox cbFullFileName;
	private ETextView custom_files;
	private CheckBox cbCompressed;
	private CheckBox cbDocument;
	private CheckBox cbImage;
	private ETextView progress_text;
	/**
	 * Checkbox state stored as string codes: "0" to "7" for the single-type boxes, "8" for all
	 * types, "9" for custom types and "999" for full file names, as written by
	 * saveTypeSelectionAndFilterInfo.
	 */
	private final Set<String> typeSelection = new LinkedHashSet<>(11);
	private final Set<String> customTypes = new LinkedHashSet<>();
	/**
	 * Progress counters shown by updateProgress. Each is reset in GrabberTask.onPreExecute.
	 */
	private final AtomicInteger requestCount = new AtomicInteger(0);
	private final AtomicInteger responseCount = new AtomicInteger(0);

	/**
	 * Last proxy failure text recorded by onResponse or GrabberTask. It is shown once, and only
	 * when a grab ends with no download links, then cleared.
	 */
	private CharSequence proxyError;
	/**
	 * Maximum link depth followed. At 1, no request is marked recursive.
	 */
	private int grabLevel = DEFAULT_GRABBER_LEVEL;
	/**
	 * When true, recursion past the first level only follows children whose domain matches the
	 * root page's domain.
	 */
	private boolean grabSubDomainOnly = true;
	/**
	 * Set by stopGrabbing. processDocument's finally block clears a node's children only when this
	 * is set and btnGrab is no longer flipped.
	 */
	private final AtomicBoolean canceled = new AtomicBoolean(false);
	/**
	 * Static flag: true from onCreate until onDestroy, read through isOpen.
	 */
	private static boolean open;

	/**
	 * Cancels every queued request and then empties the map. Each cancel sits in its own try, so
	 * one failing request does not stop the rest from being cancelled. Called from stopGrabbing
	 * and onDestroy.
	 */
	private void cancelAllRequests() {
		try {
			for (CancellableRequest value : mQueue.values()) {
				try {
					value.cancel();
				} catch (final Throwable e1) { }
			}
			mQueue.clear();
		} catch (final Throwable e) { }
	}

	// Returns the shared request executor, creating it when needed
	private ExecutorService getExecutorService() {
		// Passing 0 keeps a live pool as it is. Only a missing, shut-down or terminated pool is
		// replaced, and then with 20 threads.
		return getExecutorService(0);
	}

	/**
	 * Maps each sort menu item id to its SortOrder. Any unknown id falls back to SIZE_DESC, the
	 * field's initial value. getSortMenuIdFromId is the reverse mapping.
	 */
	private SortOrder getSortIdFromMenuId(int id) {
		switch (id) {
			case 2131363839:
				return SortOrder.SIZE_DESC;

			case 2131363838:
				return SortOrder.SIZE_ASC;

			case 2131363477:
				return SortOrder.NAME_DESC;

			case 2131363476:
				return SortOrder.NAME_ASC;

			case 2131362696:
				return SortOrder.FILE_TYPE;

			case 2131362524:
				return SortOrder.DETECTED_DESC;

			case 2131362523:
				return SortOrder.DETECTED_ASC;
		}

		return SortOrder.SIZE_DESC;
	}

	/**
	 * Converts a stored sort id through SortOrder.fromId and returns the matching menu item id.
	 * DEFAULT, or any order not listed, returns the SIZE_DESC item's id, so onCreateOptionsMenu
	 * always has an item to check.
	 */
	private int getSortMenuIdFromId(int id) {
		SortOrder sortId = SortOrder.fromId(id);

		if (sortId == SortOrder.DETECTED_ASC) {
			return 2131362523;
		}

		if (sortId == SortOrder.DETECTED_DESC) {
			return 2131362524;
		}

		if (sortId == SortOrder.SIZE_DESC) {
			return 2131363839;
		}

		if (sortId == SortOrder.SIZE_ASC) {
			return 2131363838;
		}

		if (sortId == SortOrder.NAME_DESC) {
			return 2131363477;
		}

		if (sortId == SortOrder.NAME_ASC) {
			return 2131363476;
		}

		if (sortId == SortOrder.FILE_TYPE) {
			return 2131362696;
		}

		return 2131363839;
	}

	/**
	 * Depth-first search of the node's descendants for the first node whose level equals level and
	 * whose URL matches by isSameText. It returns null if none matches. Example: root → A (level
	 * 1) → B (level 2, url x); searching (root, x, 2) rejects A, recurses into A and returns B.
	 */
	private LinkNode getUrlLevelBasedOnLevel(@NonNull final LinkNode parent, final String url, final int level) {
		for (final LinkNode node : (Set<LinkNode>) parent.getChildren()) {
			if (node.getLevel() == level && AppUtils.isSameText(url, node.getUrl())) {
				return node;
			}

			final LinkNode cachedNode = getUrlLevelBasedOnLevel(node, url, level);

			if (cachedNode != null) {
				return cachedNode;
			}
		}

		return null;
	}

	/**
	 * Reads the field once into a local, so every check uses the same filter object. A null filter
	 * accepts everything. Duration is checked before size, and both must pass.
	 */
	private boolean isFilterOk(final long fileSize, final double duration) {
		final TemperatureRange grabberFilterInfo = this.grabberFilterInfo;

		if (grabberFilterInfo == null) {
			return true;
		}

		if (!AppUtils.matchesDuration(grabberFilterInfo.getMinDuration(),
				grabberFilterInfo.getMinDurationUnit(), grabberFilterInfo.getMaxDuration(),
				grabberFilterInfo.getMaxDurationUnit(), duration)) {
			return false;
		}

		if (!AppUtils.matchesSize(grabberFilterInfo.getMinSize(), grabberFilterInfo.getMinSizeUnit(),
				grabberFilterInfo.getMaxSize(), grabberFilterInfo.getMaxSizeUnit(), fileSize)) {
			return false;
		}

		return true;
	}

	public static boolean isOpen() {
		return open;
	}

	/**
	 * Custom mode decides alone, by looking the extension up in customTypes. Otherwise "all" mode
	 * admits every type, except fileType 8 when torrents are unsupported. Otherwise each checked
	 * box admits its single fileType. Example: cbAudio checked, fileType 3 gives true; fileType 4
	 * with cbVideo unchecked gives false. Any exception, such as checkboxes not yet bound before
	 * the header row is built, gives false.
	 */
	private boolean isValidContentType(final int fileType, final String fileExtension) {
		try {
			if (cbCustom.isChecked()) {
				return !TextUtils.isEmpty(fileExtension) && customTypes.contains(fileExtension);
			}

			if (cbAll.isChecked()) {
				return fileType != 8 || AppUtils.isTorrentSupported();
			}

			if (cbCompressed.isChecked() && fileType == 1) {
				return true;
			}

			if (cbDocument.isChecked() && fileType == 2) {
				return true;
			}

			if (cbAudio.isChecked() && fileType == 3) {
				return true;
			}

			if (cbVideo.isChecked() && fileType == 4) {
				return true;
			}

			if (cbSubtitle.isChecked() && fileType == 9) {
				return true;
			}

			if (cbImage.isChecked() && fileType == 5) {
				return true;
			}

			if (cbProgram.isChecked() && fileType == 6) {
				return true;
			}

			if (AppUtils.isTorrentSupported() && cbTorrent.isChecked() && fileType == 8) {
				return true;
			}
		} catch (final Throwable th) { }

		return false;
	}

	/**
	 * The static flag and the root URL list are filled before super.onCreate runs. Extras carry
	 * the DataHolder key for the URL pairs, the user agent and the proxy flag.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		open = true;
		capturedUrlList.clear();

		AppUtils.clearCaches(true, false);

		if (getIntent() != null) {
			final List<StringPair> resources = (List<StringPair>) DataHolder.getInstance().retrieve(
					getIntent().getStringExtra("extra_download_info_uuid"));

			if (resources != null) {
				int id = -1;

				for (final StringPair stringPair : resources) {
					// A pair with both key and value empty is skipped and uses no id. Example:
					// [(a,b), ("",""), (c,d)] gives ids 0 and 1.
					if (TextUtils.isEmpty(stringPair.getKey()) && TextUtils.isEmpty(stringPair.getValue())) {
						continue;
					}

					// ++id is evaluated before the constructor arguments, so the map key and the
					// node's id are the same number. Roots are created at level 0.
					capturedUrlList.put(++id, new LinkNode(id, 0, stringPair.getKey(), stringPair.getValue()));
				}
			}

			mUserAgent = getIntent().getStringExtra("ua");

			// If the extra is absent, the current false default is kept.
			useProxy = getIntent().getBooleanExtra("proxy", useProxy);
		}

		super.onCreate(savedInstanceState);

		BrowserApp.getAppComponent().inject(this);

		setContentView(2131558438);

		// load saved filter info
		grabberFilterInfo = AppUtils.getSettings(this).getGrabberFilterInfo();

		// Loaded before the adapter is built, because the adapter's full-file-name mode reads the
		// "999" code.
		typeSelection.addAll(AppUtils.getSettings(this).getTypeSelection());
		customTypes.addAll(AppUtils.getSettings(this).getCustomTypes());

		// A saved sort order replaces the SIZE_DESC default unless it is DEFAULT.
		if (grabberFilterInfo != null) {
			final SortOrder sortId = SortOrder.fromId(grabberFilterInfo.getSortId());

			if (sortId != SortOrder.DEFAULT) {
				this.sortId = sortId;
			}
		}

		// The header row is built lazily when RecyclerView first asks for position 0.
		// setSelectedCount runs right after, so the header counters show the rows added earlier.
		adapter = new LinkAdapter(new ArrayList<>(), typeSelection.contains("999")) {
			@Override
			public View getHeaderView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
				setupHeaderView(inflater, container);
				adapter.setSelectedCount();
				return headerView;
			}
		};

		canceled.set(false);

		// An empty RemoteFile fills position 0 and backs the header row. Every adapter loop starts
		// at 1, getItemCountReal subtracts it, and replace keeps it.
		adapter.add(new RemoteFile());

		try {
			// Files captured before this screen opened are sorted with the same rule as sortList.
			// They are added both to the adapter and to mCapturedUrl, so refreshList keeps them.
			// Any failure leaves only the header row.
			final List<RemoteFile> files = (List<RemoteFile>) DataHolder.getInstance().retrieve(
					"EXTRA_CAPTURED_LINKS_FOR_GRABBER_UUID");

			if (files != null && files.size() > 0) {
				if (sortId == SortOrder.DEFAULT) {
					Collections.sort(files, new RemoteFileComparator());
				}
				else {
					Collections.sort(files, new FileSortComparator(sortId));
				}

				adapter.addAll(files);

				for (RemoteFile file : files) {
					mCapturedUrl.addDownloadLink(file);
				}
			}
		} catch (final Throwable th) { }

		final Toolbar toolbar = findViewById(R.id.toolbar);

		url = findViewById(R.id.url);
		final RecyclerView recyclerView = findViewById(2131363147);
		final EButton btnAdd = findViewById(2131362313);
		final EButton btnDownload = findViewById(2131362316);
		btnGrab = findViewById(2131362318);

		recyclerView.setFocusable(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		toolbar.setTitle(getString(2131952712));

		try {
			setSupportActionBar(toolbar);
		} catch (final Exception e) { }

		toolbar.setNavigationIcon(2131231320);
		toolbar.setNavigationOnClickListener(v -> {
			try {
				finish();
			} catch (final Exception e) { }
		});

		// With no root URLs the screen shows an error and closes. None of the button listeners
		// below are installed in that case.
		if (capturedUrlList.size() == 0) {
			AppUtils.showError(getApplicationContext(), getString(2131953269));

			finish();
		} else {
			// Sizes the pool from the saved thread setting. A positive count always replaces any
			// existing pool.
			getExecutorService(AppUtils.getSettings(getApplicationContext()).getExecutorThreads());

			if (TextUtils.isEmpty(mUserAgent)) {
				mUserAgent = AppUtils.getDefaultUserAgent(this);
			}

			if (capturedUrlList.size() == 1) {
				url.setEndDrawable(isDarkTheme() ? 2131231498 : 2131231499);
			}

			url.setVisibility(View.VISIBLE);
			url.setText(TextUtils.join("\n", capturedUrlList.values()));
			url.setOnClickListener(v -> {
				// With several captured URLs, the text opens a choice of which URLs' results to
				// show. This is refused while btnGrab.isFlipped() is true.
				if (capturedUrlList.size() > 1) {
					if (btnGrab.isFlipped()) {
						AppUtils.showError(this, getString(2131952713));

						return;
					}

					// Dialog positions follow the map's iteration order. applyUrlSelection walks
					// the map in the same order to turn picked positions back into nodes.
					final List<Integer> selectedIndex = new ArrayList<>(capturedUrlList.size());
					final CharSequence[] items = new CharSequence[capturedUrlList.size()];
					int index = -1;

					for (final Map.Entry<Integer, LinkNode> entry : capturedUrlList.entrySet()) {
						items[++index] = entry.getValue().getUrl();
						if (entry.getValue().isSelected()) {
							selectedIndex.add(index);
						}
					}

					// The multi-choice callback returns true so any toggle is accepted.
					// autoDismiss(false) keeps the dialog open until applyUrlSelection dismisses
					// it after a non-empty choice.
					new MaterialDialog.Builder(this).title(2131953357).autoDismiss(false)
							.cancelable(false).positiveText(2131951685).negativeText(2131951665)
							.items(items)
							.itemsCallbackMultiChoice(selectedIndex.toArray(new Integer[0]), (di, which, texts) -> true)
							.onNegative((di, oi) -> di.dismiss())
							.onPositive((di, oi) -> applyUrlSelection(di))
							.show();
				} else {
					new MaterialDialog.Builder(this).title(2131953356).cancelable(false)
							.positiveText(2131952023).content(url.getText()).show();
				}
			});

			btnGrab.setOnClickListener(v -> {
				if (btnGrab.isFlipped()) {
					// While a grab runs, pressing the button asks for confirmation and then stops
					// the grab.
					new MaterialDialog.Builder(this).title(2131952061).cancelable(false)
							.content(2131953497)
							.positiveText(2131951697).negativeText(2131951683)
							.onPositive((di, oi) -> stopGrabbing()).show();
				} else {
					// cbVideo is null until the header row has been built, and then there are no
					// type boxes to read.
					if (cbVideo == null) {
						return;
					}

					// Rejects two cases: custom mode with no custom types, or custom mode off with
					// no type box checked at all. Example: custom on with customTypes empty gives
					// an error; custom off with only cbAudio checked passes.
					if ((cbCustom.isChecked() ||
							(!cbVideo.isChecked() && !cbSubtitle.isChecked() && !cbAudio.isChecked() &&
									!cbImage.isChecked() && !cbDocument.isChecked() && !cbCompressed.isChecked() &&
									!cbProgram.isChecked() && !cbTorrent.isChecked() && !cbAll.isChecked())) &&
							(!cbCustom.isChecked() || customTypes.isEmpty())) {
						AppUtils.showError(this, getString(2131953226));
						return;
					}

					canceled.set(false);

					// Each start creates a new task, and the field keeps only the latest one for
					// stopGrabbing and onDestroy to cancel.
					grabberTask = new GrabberTask(this);
					grabberTask.execute();
				}
			});
			// Add and Download share showDialog. Only its immediateDownload flag differs.
			btnAdd.setOnClickListener(v -> {
				final List<RemoteFile> selectedItems = adapter.getSelectedItems();

				if (selectedItems.size() == 0) {
					AppUtils.showError(this, getString(2131953220));
				} else {
					showDialog(false, selectedItems);
				}
			});
			btnDownload.setOnClickListener(v -> {
				final List<RemoteFile> selectedItems = adapter.getSelectedItems();

				if (selectedItems.size() == 0) {
					AppUtils.showError(this, getString(2131953220));
				} else {
					showDialog(true, selectedItems);
				}
			});
		}
	}

    /**
     * Walks the roots in map order, so the picked dialog positions mark nodes selected or
     * deselected. The list is rebuilt only if some flag changed. Example: with three URLs and
     * picks {0,2}, node 1 is deselected and refreshList then hides files whose request id is 1. An
     * empty pick shows a snackbar and leaves the dialog open.
     */
    private void applyUrlSelection(MaterialDialog dialog) {
        final Integer[] selectedArray = dialog.getSelectedIndices();

        if (selectedArray != null && selectedArray.length > 0) {
            final List<Integer> selectedIndex = new ArrayList<>();
            Collections.addAll(selectedIndex, selectedArray);
            int index = -1;
            boolean dirty = false;

            for (final Map.Entry<Integer, LinkNode> entry : capturedUrlList.entrySet()) {
                ++index;
                final boolean selected = selectedIndex.contains(index);

                if (selected != entry.getValue().isSelected()) {
                    dirty = true;
                }

                entry.getValue().setSelected(selected);
            }

            if (dirty) {
                refreshList();
            }

            dialog.dismiss();
        } else {
            SnackbarUtils.make(dialog.getView(), 2131953692, -1).show();
        }
    }

    /**
     * Does nothing unless a grab is running. canceled is set before the button is unflipped, so
     * processDocument calls that end afterwards clear their node's children. Unflipping also makes
     * every isFlipped check in GrabberTask and processDocument return.
     */
    private void stopGrabbing() {
        if (!btnGrab.isFlipped()) {
            return;
        }

        canceled.set(true);

        final GrabberTask grabberTask = this.grabberTask;

        if (grabberTask != null) {
            grabberTask.cancel();
        }

        cancelAllRequests();

        // Drops the recorded resource URLs through removeResources.
        mCapturedUrl.removeResources();
        btnGrab.setFlipped(false);
        btnGrab.setText(2131952711);

        // refreshList returns false when nothing has been found. sortList still runs then, so the
        // empty-state text is updated.
        if (!refreshList()) {
            adapter.sortList();
        }

        setVisibility(loading, View.INVISIBLE);
        setVisibility(progress_text, View.GONE);

        toggleOptions(cbAll.isChecked(), cbCustom.isChecked(), false);
    }

	/**
	 * Checks the saved sort item, tints the toolbar items and search field from settings, and
	 * wires the search box. Each query is stored lowercased, and the list is rebuilt on every
	 * keystroke.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(2131689494, menu);

		final Integer filterColor = AppUtils.getSettings(getApplicationContext()).getTintColor();
		final MenuItem searchItem = menu.findItem(2131363755);

		if (grabberFilterInfo != null) {
			final MenuItem menuItem = menu.findItem(getSortMenuIdFromId(grabberFilterInfo.getSortId()));

			if (menuItem != null) {
				menuItem.setChecked(true);
			}
		}

		if (filterColor != null) {
			DownloadUtils.tintMenuItem(searchItem, filterColor);
			DownloadUtils.tintMenuItem(menu.findItem(2131362050), filterColor);
			DownloadUtils.tintMenuItem(menu.findItem(2131361954), filterColor);
		}

		if (searchItem != null) {
			final SearchView searchView = (SearchView) searchItem.getActionView();

			if (searchView != null) {
				searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(final MenuItem menuItem) {
						// Both collapsing and expanding the search reset the query to empty before
						// rebuilding the list.
						searchTextLowerCase = "";
						refreshList();
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(final MenuItem menuItem) {
						searchTextLowerCase = "";
						refreshList();
						return true;
					}
				});

				searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextChange(final String text) {
						searchTextLowerCase = TextUtils.isEmpty(text) ? "" : text.toLowerCase();
						refreshList();
						return true;
					}

					@Override
					public boolean onQueryTextSubmit(final String text) {
						searchTextLowerCase = TextUtils.isEmpty(text) ? "" : text.toLowerCase();
						refreshList();
						return true;
					}
				});

				final EditText searchText = searchView.findViewById(com.amazon.aps.ads.R.id.search_src_text);

				final Integer searchColor = AppUtils.getSettings(getApplicationContext()).getSearchColor();

				if (searchColor != null) {
					AppUtils.applyTextColor(searchText, searchColor);
				}

				if (filterColor != null) {
					try {
						final ImageView closeBtn = searchView.findViewById(com.amazon.aps.ads.R.id.search_close_btn);

						if (closeBtn != null) {
							closeBtn.setColorFilter(filterColor);
						}

						if (searchText != null) {
							searchText.setHint(getString(2131953668));
							searchText.setTextColor(filterColor);
							// The AND keeps the color's RGB and cuts the alpha to at most 0x80.
							// Example: 0xFF2196F3 becomes 0x802196F3, about half transparent, for
							// the hint text.
							searchText.setHintTextColor(filterColor & 0x80ffffff);
						}
					} catch (final Throwable th) { }
				}

				// If the inner search text view is not found, the hint is set on the SearchView
				// itself instead.
				if (searchText == null) {
					searchView.setQueryHint(getString(2131953668));
				}
			}
		}

		return true;
	}

	/**
	 * Settings are saved before super.onDestroy while the checkboxes still hold state. The task
	 * and every queued request are cancelled before shutdownNow interrupts the pool threads.
	 */
	@Override
	public void onDestroy() {
		open = false;

		saveTypeSelectionAndFilterInfo();

		final GrabberTask grabberTask = this.grabberTask;

		if (grabberTask != null) {
			grabberTask.cancel();
		}

		cancelAllRequests();

		super.onDestroy();

		capturedUrlList.clear();

		try {
			mCapturedUrl.clear();

			if (mExecutorService != null) {
				mExecutorService.shutdownNow();
			}
		} catch (final Throwable th) { }
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem menuItem) {
		// Sort menu group. Only a different order creates the filter holder if needed, marks
		// settings dirty and re-sorts the rows in place.
		if (menuItem.getGroupId() == 2131362051) {
			menuItem.setChecked(true);
			final SortOrder sortId = getSortIdFromMenuId(menuItem.getItemId());

			if (this.sortId != sortId) {
				if (grabberFilterInfo == null) {
					grabberFilterInfo = new TemperatureRange();
				}

				dirty.set(true);
				grabberFilterInfo.setSortId(sortId.getId());
				this.sortId = sortId;
				adapter.sortList();
			}

			return true;
		} else {
			// Size and duration filter dialog. Fields are prefilled only with values above 0.
			// Units default to MB and SEC unless KB or MIN were saved.
			if (menuItem.getItemId() == 2131361954) {
				final View dialogView1 = getLayoutInflater().inflate(2131558777, null, false);
				final EditText min_size = dialogView1.findViewById(2131363402);
				final EditText max_size = dialogView1.findViewById(2131363194);
				final MaterialBetterSpinner min_size_type = dialogView1.findViewById(2131363403);
				final MaterialBetterSpinner max_size_type = dialogView1.findViewById(2131363195);
				final EditText min_duration = dialogView1.findViewById(2131363404);
				final EditText max_duration = dialogView1.findViewById(2131363196);
				final MaterialBetterSpinner min_duration_type = dialogView1.findViewById(2131363405);
				final MaterialBetterSpinner max_duration_type = dialogView1.findViewById(2131363197);
				final Integer filterColor = AppUtils.getSettings(getApplicationContext()).getSpinnerColor();
				OptionAdapter min_size_adapter = new OptionAdapter(this, filterColor, new ArrayList<>());

				min_size_adapter.add("MB");
				min_size_adapter.add("KB");
				min_size_type.setAdapter(min_size_adapter);

				OptionAdapter max_size_adapter = new OptionAdapter(this, filterColor, new ArrayList<>());

				max_size_adapter.add("MB");
				max_size_adapter.add("KB");
				max_size_type.setAdapter(max_size_adapter);

				OptionAdapter min_duration__adapter = new OptionAdapter(this, filterColor, new ArrayList<>());

				min_duration__adapter.add("SEC");
				min_duration__adapter.add("MIN");
				min_duration_type.setAdapter(min_duration__adapter);

				OptionAdapter max_duration_adapter = new OptionAdapter(this, filterColor, new ArrayList<>());

				max_duration_adapter.add("SEC");
				max_duration_adapter.add("MIN");
				max_duration_type.setAdapter(max_duration_adapter);

				if (grabberFilterInfo != null) {
					if (grabberFilterInfo.getMinSize() > 0) {
						min_size.setText(AppUtils.formatValue(grabberFilterInfo.getMinSize(), true));
					}

					if (grabberFilterInfo.getMaxSize() > 0) {
						max_size.setText(AppUtils.formatValue(grabberFilterInfo.getMaxSize(), true));
					}

					if (grabberFilterInfo.getMinDuration() > 0) {
						min_duration.setText(AppUtils.formatValue(grabberFilterInfo.getMinDuration(), true));
					}

					if (grabberFilterInfo.getMaxDuration() > 0) {
						max_duration.setText(AppUtils.formatValue(grabberFilterInfo.getMaxDuration(), true));
					}

					min_size_type.setText(AppUtils.isSameText(grabberFilterInfo.getMinSizeUnit(), "KB")
							? "KB" : "MB");
					max_size_type.setText(AppUtils.isSameText(grabberFilterInfo.getMaxSizeUnit(), "KB")
							? "KB" : "MB");
					min_duration_type.setText(AppUtils.isSameText(grabberFilterInfo.getMinDurationUnit(), "MIN")
							? "MIN" : "SEC");
					max_duration_type.setText(AppUtils.isSameText(grabberFilterInfo.getMaxDurationUnit(), "MIN")
							? "MIN" : "SEC");
				} else {
					min_size_type.setText("MB");
					max_size_type.setText("MB");
					min_duration_type.setText("SEC");
					max_duration_type.setText("SEC");
				}

				new MaterialDialog.Builder(this).title(getString(2131952637) + "!").cancelable(false)
						.negativeText(getString(2131951665)).positiveText(getString(2131951685))
						.customView(dialogView1, true).onPositive((di, oi) -> {
							if (grabberFilterInfo == null) {
								grabberFilterInfo = new TemperatureRange();
							}

							dirty.set(true);

							// An empty or unparsable field is stored as 0.0. The unit strings are
							// taken from the spinner text exactly as shown.
							grabberFilterInfo.setMinSize(AppUtils.parseDouble(min_size.getText(), 0.0));
							grabberFilterInfo.setMaxSize(AppUtils.parseDouble(max_size.getText(), 0.0));
							grabberFilterInfo.setMinSizeUnit(min_size_type.getText().toString());
							grabberFilterInfo.setMaxSizeUnit(max_size_type.getText().toString());

							grabberFilterInfo.setMinDuration(AppUtils.parseDouble(min_duration.getText(), 0.0));
							grabberFilterInfo.setMaxDuration(AppUtils.parseDouble(max_duration.getText(), 0.0));
							grabberFilterInfo.setMinDurationUnit(min_duration_type.getText().toString());
							grabberFilterInfo.setMaxDurationUnit(max_duration_type.getText().toString());

							refreshList();
						}).show();
			} else if (menuItem.getItemId() == 2131361992) {
				if (!btnGrab.isFlipped()) {
					new MaterialDialog.Builder(this).title(menuItem.getTitle()).cancelable(false)
							.autoDismiss(false).negativeText(getString(2131951665))
							.positiveText(getString(2131951685)).inputType(InputType.TYPE_CLASS_NUMBER)
							.input(null, String.valueOf(AppUtils.getSettings(getApplicationContext()).getExecutorThreads()),
									false, (di, input) -> { })
							.onNegative((di, oi) -> di.dismiss()).onPositive((di, oi) -> {
								try {
									final int threadCount = AppUtils.toIntOrDefault(di.getInputEditText().getText(), 0);

									if (threadCount <= 0) {
										throw new Exception(getString(2131953400,
												getString(2131953276).toLowerCase()));
									}

									// A new count is saved and replaces the pool at once through
									// getExecutorService(threadCount). Requests running in the old
									// pool are interrupted by its shutdownNow.
									if (threadCount != AppUtils.getSettings(getApplicationContext()).getExecutorThreads()) {
										AppUtils.getSettings(getApplicationContext()).setThreadCount(
												threadCount, true);
										getExecutorService(threadCount);
									}

									di.dismiss();
								} catch (final Throwable e1) {
									AppUtils.showError(this, e1.getMessage());
								}
							}).show();

					return true;
				}

				AppUtils.showError(this, getString(2131952713));
			} else if (menuItem.getItemId() == 2131361948) {
				if (!btnGrab.isFlipped()) {
					new MaterialDialog.Builder(this).cancelable(false).autoDismiss(false).title(menuItem.getTitle())
							.items(TextUtils.concat(getString(2131952566), " (", String.valueOf(capturedUrlList.size()), ")"),
									TextUtils.concat(getString(2131952565), " (", String.valueOf(adapter.getItemCountReal()), ")"),
									TextUtils.concat(getString(2131952578), " (", String.valueOf(adapter.getSelectedItemCount()), ")"),
									TextUtils.concat(getString(2131952567), " (", String.valueOf(mCapturedUrl.getProcessedLinkCountForGrabber()), ")"))
							.itemsCallbackSingleChoice(1, (dialog, view, i, text) -> true)
							.negativeText(2131951665).positiveText(2131952564)
							.neutralText(R.string.copy)
							.onNegative((di, oi) -> di.dismiss())
							.onNeutral((di, oi) -> copyExportLinks(di))
							.onPositive((di, oi) -> pickExportFolder(di)).show();

					return true;
				}

				AppUtils.showError(this, getString(2131952713));
			}

			// Any other item, including ones refused above, is also reported as handled.
			return true;
		}
	}

    /**
     * Index 0 copies the root URLs, index 3 copies the processed links, and the else branch
     * handles 1 (all rows) and 2 (selected rows). Blank URLs are skipped and not counted. Entries
     * are joined with newlines. Example: roots "a", "", "b" copy "a\nb" and report 2.
     */
    private void copyExportLinks(MaterialDialog dialog) {
        if (dialog.getSelectedIndex() == 0) {
            final StringBuilder text = new StringBuilder();
            int count = 0;

            for (final LinkNode node : capturedUrlList.values()) {
                final String url = node.getUrl();

                if (!TextUtils.isEmpty(url)) {
                    if (text.length() > 0) {
                        text.append("\n");
                    }

                    text.append(url);

                    ++count;
                }
            }

            if (count > 0) {
                if (AppUtils.copyToClipboard(this, text)) {
                    AppUtils.toast(this, getString(2131954388, count));
                } else {
                    AppUtils.showError(this, getString(2131954226));
                }
            } else {
                AppUtils.showError(this, getString(2131953218));
            }
        } else if (dialog.getSelectedIndex() == 3) {
            final StringBuilder text = new StringBuilder();
            int count = 0;

            for (final String url : mCapturedUrl.getProcessedLinksForGrabber()) {
                if (!TextUtils.isEmpty(url)) {
                    if (text.length() > 0) {
                        text.append("\n");
                    }

                    text.append(url);

                    ++count;
                }
            }

            if (count > 0) {
                if (AppUtils.copyToClipboard(this, text)) {
                    AppUtils.toast(this, getString(2131954388, count));
                } else {
                    AppUtils.showError(this, getString(2131954226));
                }
            } else {
                AppUtils.showError(this, getString(2131953218));
            }
        } else {
            // Only indexes 1 and 2 reach here, so allItems is true for 1 and false for 2. The
            // selected list comes back in reverse display order.
            final boolean allItems = dialog.getSelectedIndex() != 2;

            if (adapter.hasLinksForExport(allItems)) {
                final List<RemoteFile> links = allItems ? adapter.getRealValues() :
                        adapter.getSelectedItems();

                final StringBuilder text = new StringBuilder();
                int count = 0;

                for (final RemoteFile remoteFile : links) {
                    final String url = remoteFile.getUrl(false);

                    if (!TextUtils.isEmpty(url)) {
                        if (text.length() > 0) {
                            text.append("\n");
                        }

                        text.append(url);

                        ++count;
                    }
                }

                if (count > 0) {
                    if (AppUtils.copyToClipboard(this, text)) {
                        AppUtils.toast(this, getString(2131954380, count));
                    } else {
                        AppUtils.showError(this, getString(2131954226));
                    }
                } else {
                    AppUtils.showError(this, getString(2131953214));
                }
            } else {
                AppUtils.showError(this, getString(2131953214));
            }
        }

        dialog.dismiss();
    }

    /**
     * Checks that the chosen set has something to export before opening the folder picker with
     * request code 144. The choice index travels as the "extra_data" string, and onActivityResult
     * reads it back from the result intent.
     */
    private void pickExportFolder(MaterialDialog dialog) {
        if (dialog.getSelectedIndex() == 0) {
            if (capturedUrlList.size() > 0) {
                startActivityForResult(new Intent(this, FolderPicker.class)
                        .putExtra("type", 140)
                        .putExtra("extra_data", String.valueOf(
                                dialog.getSelectedIndex())), 144);
            } else {
                AppUtils.showError(this, getString(2131953218));
            }
        } else if (dialog.getSelectedIndex() == 3) {
            if (mCapturedUrl.getProcessedLinkCountForGrabber() > 0) {
                startActivityForResult(new Intent(this, FolderPicker.class)
                        .putExtra("type", 140)
                        .putExtra("extra_data", String.valueOf(
                                dialog.getSelectedIndex())), 144);
            } else {
                AppUtils.showError(this, getString(2131953218));
            }
        } else {
            final boolean allItems = dialog.getSelectedIndex() != 2;

            if (adapter.hasLinksForExport(allItems)) {
                startActivityForResult(new Intent(this, FolderPicker.class)
                        .putExtra("type", 140)
                        .putExtra("extra_data", String.valueOf(
                                dialog.getSelectedIndex())), 144);
            } else {
                AppUtils.showError(this, getString(2131953214));
            }
        }

        dialog.dismiss();
    }

    /**
     * The confirmation dialog's positive button always leaves, even while a grab runs.
     */
    @Override
	public void onBackPressed() {
		// Leaves at once only when nothing was found and btnGrab.isFlipped() is false. Otherwise the
		// user must confirm.
		if (!mCapturedUrl.hasDownloads() && !btnGrab.isFlipped()) {
			super.onBackPressed();
		} else {
			new MaterialDialog.Builder(this).title(2131952061).cancelable(false)
					.content(getString(2131953508, getString(2131952712)))
					.positiveText(2131951697).negativeText(2131951683)
					.onPositive((di, oi) -> super.onBackPressed())
					.onBackPressListener(di -> {
						// While btnGrab.isFlipped() is true, this callback does nothing and returns
						// false.
						if (btnGrab.isFlipped()) {
							return false;
						}

						super.onBackPressed();

						di.dismiss();
						return true;
					})
					.show();
		}
	}

    /**
     * Request 123 comes from the download dialog's folder button and applies only while that
     * dialog is open, since mLocation is cleared on dismiss. Request 144 is the export.
     */
    @Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 123) {
			if (mLocation != null && resultCode == RESULT_OK) {
				final String path = data.getStringExtra("result");

				if (!AppUtils.isBlank(path)) {
					mLocation.setEnabled(true);
					mLocation.setText(path);
					// Puts the cursor after the new path and stores the path in the recent-path
					// history.
					mLocation.setSelection(mLocation.length());

					DownloadManager.getInstance().getDatabase().addRecentPath(path);
				}
			}
		} else if (requestCode == 144) {
			if (resultCode == RESULT_OK) {
				final String result = data == null ? null : data.getStringExtra("result");

				if (!TextUtils.isEmpty(result)) {
					// Writes the export file in the background and shows the result afterwards.
					// resultState carries the message and whether it is an error.
					new ProgressTask<Void>(this) {
						private FlaggedText resultState;

						@Override
						public Void doInBackground() throws Throwable {
							BufferedOutputStream bOut = null;

							try {
								// A missing or unparsable "extra_data" becomes 0, which exports
								// the root URLs.
								final int type = AppUtils.toIntOrDefault(data.getStringExtra(
										"extra_data"), 0);
								// The name is the folder, then a fixed prefix, then "processed-"
								// for type 3 or "download-" for any other type, then the formatted
								// current date, then ".txt".
								final SmartFile outFile = new SmartFile(result
										+ "/1DM_Grabber_export_"
										+ (type == 3 ? "processed-" : "download-")
										+ AppUtils.dateFormat.format(new Date()) + ".txt");

								bOut = new BufferedOutputStream(outFile.openOutputStream());

								final byte[] NEW_LINE = "\n".getBytes();

								if (type == 0) {
									if (capturedUrlList.size() > 0) {
										int count = 0;

										for (final LinkNode node : capturedUrlList.values()) {
											final String url = node.getUrl();

											if (!TextUtils.isEmpty(url)) {
												// A newline is written before every entry except the
												// first, so the file has no trailing newline.
												if (count > 0) {
													bOut.write(NEW_LINE);
												}

												bOut.write(url.getBytes());

												++count;
											}
										}

										bOut.flush();

										// If every URL was blank, the empty file is closed and
										// deleted, and an error is reported instead.
										if (count > 0) {
											resultState = new FlaggedText(false, GrabberActivity.this.getString(
													2131954389,
													"" + count, "\"" + outFile.getName() + "\""));
										} else {
											AppUtils.closeQuietly(bOut);
											AppUtils.deleteFile(outFile);
											resultState = new FlaggedText(true,
													GrabberActivity.this.getString(2131953218));
										}
									} else {
										resultState = new FlaggedText(true,
												GrabberActivity.this.getString(2131953218));
									}
								} else if (type == 3) {
									if (mCapturedUrl.getProcessedLinkCountForGrabber() > 0) {
										int count = 0;

										for (final String url : mCapturedUrl.getProcessedLinksForGrabber()) {
											if (!TextUtils.isEmpty(url)) {
												if (count > 0) {
													bOut.write(NEW_LINE);
												}

												bOut.write(url.getBytes());

												++count;
											}
										}

										bOut.flush();

										if (count > 0) {
											resultState = new FlaggedText(false, GrabberActivity.this.getString(
													2131954389,
													"" + count, "\"" + outFile.getName() + "\""));
										} else {
											AppUtils.closeQuietly(bOut);
											AppUtils.deleteFile(outFile);
											resultState = new FlaggedText(true,
													GrabberActivity.this.getString(2131953218));
										}
									} else {
										resultState = new FlaggedText(true,
												GrabberActivity.this.getString(2131953218));
									}
								} else {
									// Type 2 exports only the selected rows. Any other type
									// reaching here exports every listed row.
									final List<RemoteFile> links = type == 2 ? adapter.getSelectedItems()
											: adapter.getRealValues();

									if (links.size() > 0) {
										int count = 0;

										for (final RemoteFile remoteFile : links) {
											final String url = remoteFile.getUrl(false);

											if (!TextUtils.isEmpty(url)) {
												if (count > 0) {
													bOut.write(NEW_LINE);
												}

												bOut.write(url.getBytes());

												++count;
											}
										}

										bOut.flush();

										if (count > 0) {
											resultState = new FlaggedText(false,
													GrabberActivity.this.getString(2131952322,
															"" + count, "\"" + outFile.getName() + "\""));
										} else {
											AppUtils.closeQuietly(bOut);
											AppUtils.deleteFile(outFile);
											resultState = new FlaggedText(true,
													GrabberActivity.this.getString(2131953214));
										}
									} else {
										resultState = new FlaggedText(true,
												GrabberActivity.this.getString(2131953214));
									}
								}
							} catch (final Exception er) {
								// Any write failure becomes an error message built from the
								// exception text.
								resultState = new FlaggedText(true, er.getMessage());
							} finally {
								AppUtils.closeQuietly(bOut);
							}

							return null;
						}

						@Override
						public void onPostExecute(final Void result) {
							super.onPostExecute(result);

							if (resultState != null) {
								if (resultState.isError()) {
									AppUtils.showError(GrabberActivity.this.getApplicationContext(), resultState.getMessage());
								} else {
									AppUtils.toast(GrabberActivity.this.getApplicationContext(), resultState.getMessage());
								}
							}
						}
					}.execute();
				} else {
					AppUtils.showError(getApplicationContext(), getString(2131952867));
				}
			}
		}
	}

    /**
     * Connection-phase callbacks from the listener interface. The grabber acts only on the final
     * onResponse.
     */
    @Override
	public void onConnectFailed(final DownloadError error, final int responseCode, final long contentLength) { }

	@Override
	public void onConnected(final String firstLocation, final String finalLocation, final String userAgent,
							final long contentLength1, final long configLength, final boolean resumable,
							@Nullable final String cookies, final int openConnections,
							final String redirectionUrl, final String title,
							final ArrayList<ThreadInfo> threadInfos, final boolean partial,
							final String eTag, final int actualThreadCount,
							final String contentType, final int responseCode,
							final int configDuration, final String fileName,
							final boolean autoDetected, final double bitRate,
							final boolean hasAudio, final boolean stream, final boolean m3u8,
							final int partCount, final String cipherIV, final String finalM3u8Link,
							final boolean livePlaylist, final String status,
							final String initialUrl) { }

	@Override
	public void onConnectCanceled() {

	}

	@Override
	public void onConnectPaused() {

	}

	@Override
	public void onConnectTorrent(final String bitField) { }

	@Override
	public void onConnecting() { }

	@Override
	public void onCreateFile(final long totalSize, final long lastModification) { }

	/**
	 * Both checks always answer false for grabber requests.
	 */
	@Override
	public boolean isDataUsageExceededLimitInCurrentSession() {
		return false;
	}

	@Override
	public boolean isLowBattery(Context context) {
		return false;
	}

	@Override
	public void onM3u8Connected(final List videoList,
								final long configDuration, final int playlistGrabbedFrom,
								final String playlistId, final int responseCount,
								final int maxRetryCount) { }

	@Override
	public void onPotentialM3u8AesKey(final int grabbedFrom, final String videoPart,
									  final String workingKey1, final String workingKey2,
									  final String cipherIV) { }

    /**
     * Records resource URLs that a request reported but did not fetch, so they count as already
     * seen. The split-audio/video flag is only ever switched on here. Errors are swallowed.
     */
    @Override
	public void onResourcesNotFetched(final int requestId, final Set resources, final boolean splitAudioVideo) {
		try {
			if (resources != null && resources.size() > 0) {
				if (splitAudioVideo) {
					mCapturedUrl.setHasSplitAudioVideo(true);
				}

				for (final String resource : (Set<String>) resources) {
					mCapturedUrl.addResourceRaw(resource);
				}
			}
		} catch (final Throwable th) { }
	}

    /**
     * Runs for every finished request. It recurses into returned page source, counts the response
     * once, and records any download file for status 103. After the last request it restores the
     * idle UI. All errors are swallowed.
     */
    @Override
	public void onResponse(final String source, final int queueId, final int requestId,
						   final int statusCode, final String proxyError, final String finalLocationRaw,
						   final String pageTitle, final String etag, final String fileName,
						   final String contentType, final long contentLength, final boolean resume,
						   @Nullable final String cookies, final String userAgent,
						   final List detectedLinks,
						   @Nullable final String additionalHeaders, final boolean detected,
						   final String message, final int level, final int threadCount,
						   final int partCount, final String cipherIV, final boolean m3u8,
						   final String mediaPlaylistUrl, final String initialUrl) {
		try {
			if (isDestroyed()) {
				return;
			}

			// A returned page is parsed only while btnGrab.isFlipped() is true. Its links become
			// children of the node at this level, one level deeper.
			if (!TextUtils.isEmpty(source) && btnGrab.isFlipped()) {
				// Looks the root node up by queueId. A miss skips recursion for this response.
				final LinkNode node = capturedUrlList.get(queueId);

				if (node != null) {
					// The domain comes from the root's URL, so the sub-domain rule compares
					// against the starting page. The node must match this response's URL and level
					// exactly, and its children are added at level + 1. If none matches,
					// processDocument returns at once.
					processDocument(AppUtils.getDomainName(node.getUrl()),
							getUrlLevelBasedOnLevel(node, finalLocationRaw, level), level + 1,
							finalLocationRaw, source, null);
				}
			}

			// Removing the request makes sure each one is counted once. A repeat callback for the
			// same id finds null and goes to the else branch.
			final CancellableRequest request = mQueue.remove(requestId);

			// Status 107 responses and unknown request ids are not counted in the progress and
			// record nothing.
			if (request != null && statusCode != 107) {
				responseCount.incrementAndGet();
				updateProgress();

				// With a proxy, statuses 124 to 126 keep the proxy error text for the end-of-grab
				// message.
				if (useProxy && (statusCode == 124 || statusCode == 125 || statusCode == 126)) {
					this.proxyError = proxyError;
				}

				boolean isFileWorthy = true;

				if (!AppUtils.isBlank(fileName) && fileName.contains(".")) {
					// The extension is taken from the last dot, lowercased and with the dot kept.
					// Example: "app.min.JS" gives ".js", which is rejected.
					final String fileExtension = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();

					if (AppUtils.skippedExtensions.contains(fileExtension) || fileExtension.equals(".js") ||
							fileExtension.equals(".css") || fileExtension.equals(".mjs")) {
						isFileWorthy = false;
					}
				}

				if (isFileWorthy && !AppUtils.isBlank(contentType)) {
					// contains() also catches parameters, so "text/html; charset=utf-8" is
					// rejected as well.
					if (contentType.contains("text/html") || contentType.contains("application/javascript") ||
							contentType.contains("text/javascript") || contentType.contains("text/css")) {
						isFileWorthy = false;
					}
				}

				// Any status other than 103 removes this URL from the recorded resources.
				if (statusCode != 103) {
					mCapturedUrl.removeResource(finalLocationRaw);
				}

				if (isFileWorthy && statusCode == 103) {
					final int fileType = AppUtils.getFileType(fileName, contentType);

					// A response may describe several detected links. Each becomes its own
					// RemoteFile with the response's file type and the task's own extension and
					// details.
					if (detectedLinks != null && detectedLinks.size() > 0) {
						for (final DownloadTask2 task : (List<DownloadTask2>) detectedLinks) {
							// Filled in by addDownloadLink2. When it is true and a row with the
							// same URL exists, that row is updated in place instead of adding a
							// duplicate.
							final AtomicBoolean isExistingRef = new AtomicBoolean(false);
							final RemoteFile file = mCapturedUrl.addDownloadLink2(task.getUrl(false), task.getPageUrl(),
									etag, task.getFileName(), "", task.getContentType(), task.getContentLength(),
									task.isResumable(), cookies, userAgent, task.getThreadInfos(), task.isUnsupported(),
									additionalHeaders, task.isSegmented(), task.isComplete(), -1, threadCount,
									partCount, task.isReady(), cipherIV, task.isEncrypted(),
									task.hasSeparateStreams(), task.getMediaDuration(), task.getTotalSize(),
									task.estimateLength(false), m3u8, isExistingRef, task.isSingleStream(), task.isMerged(),
									task.isKeyFailed(), task.getResolution(), task.getLanguage(),
									task.getAudioSource(), task.trimmedUrl(true), task.isPaused(), initialUrl, null);

							if (file != null) {
								file.setFileType(fileType);
								file.setExtension(AppUtils.getExtension(task.getFileName(), true));
								file.setRequestId(queueId);

								// Each segment URL and its resolved URL is recorded as a resource
								// and removed from the download links, so the pieces are not
								// listed as separate files.
								for (final ThreadInfo threadInfo : (ArrayList<ThreadInfo>) task.getThreadInfos()) {
									mCapturedUrl.addResourceRaw(threadInfo.getUrl());
									mCapturedUrl.removeDownloadLink(threadInfo.getUrl());

									if (!TextUtils.isEmpty(threadInfo.getResolvedUrl())) {
										mCapturedUrl.addResourceRaw(threadInfo.getResolvedUrl());
										mCapturedUrl.removeDownloadLink(threadInfo.getResolvedUrl());
									}
								}

								// Only the size/duration filter gates this branch. refreshList
								// applies the type filter when it rebuilds the list.
								if (isFilterOk(task.getTotalLength(), task.getMediaDuration())) {
									// The existing index is found and the adapter is changed only
									// inside the main-thread post.
									mMainHandler.post(() -> {
										final int existingIndex = isExistingRef.get() ? adapter.getExistingIndex(file) : -1;

										if (isExistingRef.get() && existingIndex != -1) {
											adapter.update(existingIndex, file);
										} else {
											adapter.add(file);
										}
									});
								}
							}
						}
					} else {
						// A single file built from the response's own fields. Media duration and
						// totals are passed as 0, and mediaPlaylistUrl is passed through.
						final AtomicBoolean isExistingRef = new AtomicBoolean(false);
						final RemoteFile file = mCapturedUrl.addDownloadLink2(finalLocationRaw, pageTitle, etag, fileName,
								null, contentType, contentLength, resume, cookies, userAgent, null,
								false, additionalHeaders, false, false, -1,
								threadCount, partCount, false, cipherIV, false,
								false, 0.0, 0L, 0L, m3u8,
								isExistingRef, false, false,
								false, null,
								null, null,
								mediaPlaylistUrl, false, initialUrl, null);

						if (file != null) {
							file.setFileType(fileType);
							file.setExtension(AppUtils.getExtension(fileName, true));
							file.setRequestId(queueId);

							// Checked against both the type selection and the size filter, with
							// duration 0.0.
							if (isValidContentType(fileType, file.getExtension()) && isFilterOk(contentLength, 0.0)) {
								mMainHandler.post(() -> {
									final int existingIndex = isExistingRef.get() ? adapter.getExistingIndex(file) : -1;

									if (isExistingRef.get() && existingIndex != -1) {
										adapter.update(existingIndex, file);
									} else {
										adapter.add(file);
									}
								});
							}
						}
					}
				}

				// The response that empties the queue ends the grab. The list is rebuilt with
				// every filter, and a saved proxy error is shown only when no download link was
				// found.
				if (mQueue.size() == 0) {
					mMainHandler.post(() -> {
						btnGrab.setFlipped(false);
						btnGrab.setText(2131952711);

						if (!refreshList()) {
							adapter.sortList();
						}

						setVisibility(loading, View.INVISIBLE);
						setVisibility(progress_text, View.GONE);

						toggleOptions(cbAll.isChecked(), cbCustom.isChecked(), false);

						if (useProxy && mCapturedUrl.getDownloadLinkCount() == 0 &&
								!TextUtils.isEmpty(this.proxyError)) {
							AppUtils.showError(this, this.proxyError);
							this.proxyError = null;
						}
					});
				}
			} else if (mQueue.size() == 0) {
				mMainHandler.post(() -> {
					btnGrab.setFlipped(false);
					btnGrab.setText(2131952711);

					if (!refreshList()) {
						adapter.sortList();
					}

					setVisibility(loading, View.INVISIBLE);
					setVisibility(progress_text, View.GONE);

					toggleOptions(cbAll.isChecked(), cbCustom.isChecked(), false);
				});
			}
		} catch (final Throwable th) { }
	}

	/**
	 * Replaces the pool when it is missing, shut down or terminated, or whenever threadCount is
	 * positive. Examples: 5 shuts the old pool down and creates 5 threads; 0 with a live pool
	 * returns it unchanged; 0 with a shut-down pool creates 20 threads.
	 */
	private ExecutorService getExecutorService(final int threadCount) {
		if (mExecutorService == null || mExecutorService.isShutdown() || mExecutorService.isTerminated() ||
				threadCount > 0) {
			try {
				if (mExecutorService != null) {
					mExecutorService.shutdownNow();
				}
			} catch (final Throwable er) { }

			if (threadCount > 0) {
				mExecutorService = Executors.newFixedThreadPool(threadCount);
			} else {
				mExecutorService = Executors.newFixedThreadPool(20);
			}
		}

		return mExecutorService;
	}

    /**
     * Row 0 is the header row with the type boxes and counters, backed by the empty RemoteFile in
     * values[0]; file rows start at 1. totalFileSize is kept up to date on each add, update and
     * replace rather than summed when drawn.
     */
    public abstract class LinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private static final int VIEW_HOLDER_HEADER = 1;
		private static final int VIEW_HOLDER_ITEM_FULLNAME = 2;
		private List<RemoteFile> values;
		private boolean fullFileName;
		/**
		 * Turns on when any row is m3u8 or has no positive length, and only replace turns it off
		 * again. When on, the header marks the totals as approximate.
		 */
		private boolean approxSize;
		private int disableColor = 0;
		private long totalFileSize = 0L;

		public LinkAdapter(List<RemoteFile> values, boolean fullFileName) {
			this.values = values;
			this.fullFileName = fullFileName;

			// Preview icons use the custom link color when that setting is on, otherwise a theme
			// color.
			if (AppUtils.getSettings(GrabberActivity.this).isLinkColorEnabled()) {
				final Integer linkColor = AppUtils.getSettings(GrabberActivity.this).getLinkColor();
				disableColor = AppUtils.resolveColor(AppUtils.getSettings(GrabberActivity.this).getLinkColorMode(),
						linkColor, AppUtils.getSettings(GrabberActivity.this).getLinkColorAlpha());
			} else {
				disableColor = ContextCompat.getColor(GrabberActivity.this, 2131099784);
			}
		}

		/**
		 * Counts selected rows, skipping the header at position 0.
		 */
		private int getSelectedItemCount() {
			int count = 0;

			for (int i = 1; i < getItemCount(); i++) {
				if (getItem(i).isSelected()) {
					++count;
				}
			}

			return count;
		}

		/**
		 * Sums getLengthOrApproxLength over the selected rows, so rows with only an estimate still
		 * add their estimate.
		 */
		private long getSelectedItemSize() {
			long fileSize = 0L;

			for (int i = 1; i < getItemCount(); i++) {
				final RemoteFile file = getItem(i);

				if (file.isSelected()) {
					fileSize += file.getLengthOrApproxLength();
				}
			}

			return fileSize;
		}

		/**
		 * Hides the empty-state text, adds the row's size to the total, and notifies only the
		 * inserted last position.
		 */
		public void add(final RemoteFile item) {
			setVisibility(noRecords, View.GONE);
			values.add(item);

			totalFileSize += item.getLengthOrApproxLength();

			if (item.isM3u8() || item.getLength() <= 0) {
				approxSize = true;
			}

			setSelectedCount();
			notifyItemInserted(values.size() - 1);
		}

		public void addAll(final Collection<RemoteFile> items) {
			// The old count is taken first so the inserted range starts right. Example: header
			// plus 3 rows gives 4, and adding 2 notifies positions 4 and 5. The empty-state text
			// is left as it is.
			final int oldCount = getItemCount();

			values.addAll(items);

			for (final RemoteFile file : items) {
				totalFileSize += file.getLengthOrApproxLength();

				if (file.isM3u8() || file.getLength() <= 0) {
					approxSize = true;
				}
			}

			setSelectedCount();

			notifyItemRangeInserted(oldCount, items.size());
		}

		/**
		 * Linear search from row 1 comparing getUrl(false). Returns the first match, or -1.
		 */
		public int getExistingIndex(final RemoteFile file) {
			for (int i = 1; i < values.size(); i++) {
				if (AppUtils.isSameText(values.get(i).getUrl(false), file.getUrl(false))) {
					return i;
				}
			}
			return -1;
		}

		public RemoteFile getItem(final int i) {
			return values.get(i);
		}

		@Override
		public int getItemCount() {
			return values.size();
		}

		/**
		 * Rows minus the header, so it is 0 when only the header exists.
		 */
		public int getItemCountReal() {
			return values.size() - 1;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0) {
				return VIEW_HOLDER_HEADER;
			}

			// Row 0 is always the header type. Other rows use type 2 in full-name mode and the
			// base adapter's default type otherwise.
			return fullFileName ? VIEW_HOLDER_ITEM_FULLNAME : super.getItemViewType(position);
		}

		public List<RemoteFile> getRealValues() {
			// A subList view backed by values, not a copy. A structural change to values
			// afterwards invalidates it.
			return values.subList(1, values.size());
		}

		/**
		 * Builds a new list from the last row up to row 1, so it is in reverse display order and
		 * the caller may clear it.
		 */
		public List<RemoteFile> getSelectedItems() {
			final List<RemoteFile> list = new ArrayList<>();

			for (int i = getItemCount() - 1; i > 0; i--) {
				if (getItem(i).isSelected()) {
					list.add(getItem(i));
				}
			}

			return list;
		}

		/**
		 * With true, reports whether any rows exist. With false, reports whether any row is
		 * selected.
		 */
		public boolean hasLinksForExport(boolean realValuesOnly) {
			if (realValuesOnly) {
				return getItemCountReal() > 0;
			} else {
				for (int i = getItemCount() - 1; i > 0; i--) {
					if (getItem(i).isSelected()) {
						return true;
					}
				}
			}

			return false;
		}

		public abstract View getHeaderView(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent);

        @Override
		public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int i) {
			// HeaderHolder is not a ViewHolder, so the header row is skipped here, while
			// FullNameViewHolder rows are bound like normal ones.
			if (viewHolder instanceof ViewHolder) {
				final ViewHolder holder = (ViewHolder) viewHolder;
				final RemoteFile file = values.get(i);

				holder.name.setText(file.getFileName());
				holder.icon.setImageDrawable(getResources().getDrawable(
						DownloadUtils.getFileIcon(file.getFileType(), isDarkTheme(), false, false)));

				// The audio note is never shown for subtitles. Otherwise a missing-audio note
				// takes priority over the split-audio/video note.
				if (file.getType() == RemoteFile.Type.SUBTITLE) {
					setVisibility(holder.no_audio, View.GONE);
				} else {
					if (file.isHasNoAudio()) {
						setText(holder.no_audio, file.isM3u8() ? 2131953211 : 2131953212);
						setVisibility(holder.no_audio, View.VISIBLE);
					} else if (file.isHasSplitAudioVideo()) {
						setText(holder.no_audio, 2131952561);
						setVisibility(holder.no_audio, View.VISIBLE);
					} else {
						setVisibility(holder.no_audio, View.GONE);
					}
				}

				final int partCount = file.getPartCount();

				// Without a known length, the row shows "~", the size estimated from thread info
				// and the part count on a second line. Without an estimate either, it shows
				// "unknown" plus the part count when there are parts. A known length gets "~" only
				// when the file has parts.
				if (file.getLength() <= 0) {
					final long approxFileSize = file.getApproxLengthFromThreadInfo();

					if (approxFileSize > 0) {
						holder.size.setText(TextUtils.concat("~",
								AppUtils.formatSize(false, approxFileSize, 1),
								"\n",
								getString(2131953184, partCount)));
					} else {
						final CharSequence unknown = getString(me.zhanghai.android.materialprogressbar.R.string.unknown);

						holder.size.setText(partCount > 0 ? TextUtils.concat(unknown, "\n",
								getString(2131953184, partCount)) : unknown);
					}
				} else {
					holder.size.setText(partCount > 0 ? TextUtils.concat("~",
							AppUtils.formatSize(false, file.getLength(), 1),
							"\n",
							getString(2131953184, partCount)) :
							AppUtils.formatSize(false, file.getLength(), 1));
				}
				holder.select.setChecked(file.isSelected());
				holder.link.setText(file.getUrl(true));
				// Preview is enabled only for video, audio and image rows, matching the types the
				// preview click handles.
				if (file.getType() == RemoteFile.Type.VIDEO ||
						file.getType() == RemoteFile.Type.AUDIO ||
						file.getType() == RemoteFile.Type.IMAGE) {
					holder.preview.applyEnabledState(true, disableColor);
					holder.preview.setClickable(true);
					holder.preview.setFocusable(true);
				} else {
					holder.preview.applyEnabledState(false, disableColor);
					holder.preview.setClickable(false);
					holder.preview.setFocusable(false);
				}
			}
		}

		/**
		 * The header view comes from the subclass's getHeaderView. Full-name mode uses a separate
		 * item layout.
		 */
		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			if (viewType == VIEW_HOLDER_HEADER) {
				return new HeaderHolder(getHeaderView(inflater, parent));
			} else if (viewType == VIEW_HOLDER_ITEM_FULLNAME) {
				return new FullNameViewHolder(inflater.inflate(2131558780, parent, false));
			}

			return new ViewHolder(inflater.inflate(2131558779, parent, false));
		}

		/**
		 * Keeps the header by removing it, clearing the list and adding it back, so values must
		 * hold at least the header. Totals and the approximate flag are rebuilt from the new
		 * items; a null list leaves only the header.
		 */
		public void replace(@Nullable final Collection<RemoteFile> items) {
			final RemoteFile header = values.remove(0);
			values.clear();
			values.add(header);

			totalFileSize = 0L;
			approxSize = false;

			if (items != null) {
				values.addAll(items);

				for (final RemoteFile file : items) {
					totalFileSize += file.getLengthOrApproxLength();

					if (file.isM3u8() || file.getLength() <= 0) {
						approxSize = true;
					}
				}
			}

			setSelectedCount();
			setVisibility(noRecords, getItemCountReal() != 0 ? View.GONE : View.VISIBLE);
			notifyDataSetChanged();
		}

		/**
		 * Selects or clears every file row, not the type boxes, then refreshes the counters and
		 * every row.
		 */
		public void selectAll(boolean checkStatus) {
			for (int i = 1; i < getItemCount(); i++) {
				getItem(i).setSelected(checkStatus);
			}

			setSelectedCount();

			setVisibility(noRecords, getItemCountReal() != 0 ? View.GONE : View.VISIBLE);

			notifyDataSetChanged();
		}

		/**
		 * getItemViewType reads this flag, so a change rebinds every row with the other layout. An
		 * unchanged value causes no refresh.
		 */
		public void setFullFileName(boolean fullFileName) {
			if (this.fullFileName != fullFileName) {
				this.fullFileName = fullFileName;
				notifyDataSetChanged();
			}
		}

		/**
		 * Both views are null until the header row is built, so each is checked. The approximate
		 * variant adds a qualifier in parentheses before the totals.
		 */
		public void setSelectedCount() {
			if (total_selected != null) {
				total_selected.setText(getString(2131954084,
						getSelectedItemCount(), getItemCountReal()));
			}

			if (total_size != null) {
				if (approxSize) {
					total_size.setText(TextUtils.concat(getString(2131954085), "(",
							getString(2131951809), "): ",
							AppUtils.formatSize(false, getSelectedItemSize()),
							"/",
							AppUtils.formatSize(false, totalFileSize)));
				} else {
					total_size.setText(TextUtils.concat(getString(2131954085), ": ",
							AppUtils.formatSize(false, getSelectedItemSize()),
							"/",
							AppUtils.formatSize(false, totalFileSize)));
				}
			}
		}

		/**
		 * Sorts only the view after row 0, so the header stays first. Comparator errors are
		 * swallowed and the list is shown as it stands.
		 */
		public void sortList() {
			if (values.size() > 1) {
				try {
					if (sortId == SortOrder.DEFAULT) {
						Collections.sort(values.subList(1, values.size()), new RemoteFileComparator());
					} else {
						Collections.sort(values.subList(1, values.size()), new FileSortComparator(sortId));
					}
				} catch (final Throwable th) { }
			}

			setVisibility(noRecords, getItemCountReal() == 0 ? View.VISIBLE : View.GONE);
			notifyDataSetChanged();
		}

		/**
		 * Adjusts the total by the size difference. Example: an old 10 MB row replaced by a 12 MB
		 * row adds 2 MB. The approximate flag can only turn on here.
		 */
		public void update(final int position, final RemoteFile item) {
			final RemoteFile oldItem = values.get(position);

			values.set(position, item);

			totalFileSize += item.getLengthOrApproxLength() - oldItem.getLengthOrApproxLength();

			if (item.isM3u8() || item.getLength() <= 0) {
				approxSize = true;
			}

			setSelectedCount();

			notifyItemChanged(position);
		}

        /**
         * Kept separate from ViewHolder so onBindViewHolder leaves the header view untouched.
         */
        public class HeaderHolder extends RecyclerView.ViewHolder {

            public HeaderHolder(View view) {
                super(view);
            }
        }

		/**
		 * Listeners read getAdapterPosition at click time. An out-of-range position, such as -1
		 * while a layout is pending, triggers a full refresh instead of acting.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			public TextView name;
			public TextView size;
			public TextView no_audio;
			public TextView link;
			public ImageView icon;
			public CheckBox select;
			public EImageView preview;

			public ViewHolder(View view) {
				super(view);
				name = view.findViewById(R.id.name);
				size = view.findViewById(2131363836);
				no_audio = view.findViewById(2131363517);
				no_audio.setTextColor(Color.parseColor(AppUtils.getHighlightColorHex(
						GrabberActivity.this)));
				link = view.findViewById(2131363140);
				icon = view.findViewById(io.presage.R.id.icon);
				select = view.findViewById(2131363794);
				preview = view.findViewById(2131363643);

				name.setSelected(true);
				// A tap flips the row's selection, updates the header counters and rebinds that
				// one row.
				itemView.setOnClickListener(v -> {
                    try {
                        final int position = getAdapterPosition();

                        if (position >= 0 && position < values.size()) {
                            final RemoteFile item = values.get(position);

                            item.setSelected(!item.isSelected());
                            setSelectedCount();
                            notifyItemChanged(position);
                        } else {
                            notifyDataSetChanged();
                        }
                    } catch (final Throwable th) { }
                });

				// A long press offers one menu item that copies the row's URL.
				itemView.setOnLongClickListener(v -> {
					final int position = getAdapterPosition();

					if (position >= 0 && position < values.size()) {
						final RemoteFile remoteFile = values.get(position);

						final PopupMenu popupMenu = new PopupMenu(GrabberActivity.this, v);
						popupMenu.getMenu().add(1, 1, 1, getString(2131952089));
						popupMenu.setOnMenuItemClickListener(menuItem -> {
							if (menuItem.getItemId() == 1) {
								if (AppUtils.copyToClipboard(getApplicationContext(),
										remoteFile.getUrl(true))) {
									AppUtils.toast(getApplicationContext(), getString(2131952331));
								} else {
									AppUtils.showError(getApplicationContext(), getString(2131952334));
								}
							}

							return true;
						});
						popupMenu.show();

						return true;
					}

					notifyDataSetChanged();

					return true;
				});

				// Images open an info dialog. Split audio/video that is not MPD offers separate
				// video and audio playback. Plain video or audio opens the player directly, with
				// the audio flag set for audio rows.
				preview.setOnClickListener(v -> {
					final int position = getAdapterPosition();

					if (position >= 0 && position < values.size()) {
						final RemoteFile remoteFile = values.get(position);

						if (remoteFile.getType() == RemoteFile.Type.IMAGE) {
							DownloadDialogs.showInfoDialog(GrabberActivity.this,
									false,
									remoteFile.getUrl(true),
									AppUtils.orElse(remoteFile.getReferer1(),
											remoteFile.getReferer2()),
									remoteFile.getCookies(),
									remoteFile.getUserAgent(),
									remoteFile.getResolution(),
									remoteFile.getAdditionalHeadersMap(),
									false,
									true,
									null,
									false,
									useProxy);
						} else if (remoteFile.isHasSplitAudioVideo() && !remoteFile.isMpd()) {
							final PopupMenu popupMenu = new PopupMenu(GrabberActivity.this, v);

							// Reuses a shared menu, hiding every item except the two watch
							// entries, whose titles are set here.
							getMenuInflater().inflate(2131689472, popupMenu.getMenu());

							popupMenu.getMenu().findItem(2131362003).setVisible(false);
							popupMenu.getMenu().findItem(2131362004).setVisible(false);
							popupMenu.getMenu().findItem(2131361933).setVisible(false);
							popupMenu.getMenu().findItem(2131361918).setVisible(false);
							popupMenu.getMenu().findItem(2131361909).setVisible(false);
							popupMenu.getMenu().findItem(2131362048).setVisible(false);

							final MenuItem watchVideo = popupMenu.getMenu().findItem(2131362056);
							final MenuItem watchAudio = popupMenu.getMenu().findItem(2131362057);

							watchVideo.setVisible(true);
							watchAudio.setVisible(true);
							watchVideo.setTitle(TextUtils.concat(getString(2131951692), " ", getString(2131954303)));
							watchAudio.setTitle(TextUtils.concat(getString(2131951692), " ", getString(2131951816)));

							popupMenu.setOnMenuItemClickListener(menuItem -> {
								if (menuItem.getItemId() == 2131362056) {
									AppUtils.openMedia(GrabberActivity.this,
											remoteFile.getUrlForPreviewAndStreaming(),
											remoteFile.getFileType(),
											remoteFile.getContentType(),
											AppUtils.orElse(remoteFile.getReferer1(), remoteFile.getReferer2()),
											remoteFile.getCookies(),
											remoteFile.getUserAgent(),
											remoteFile.getAdditionalHeadersMap(),
											getString(2131953918), getString(2131952474), false);
								} else if (menuItem.getItemId() == 2131362057) {
									AppUtils.openMedia(GrabberActivity.this,
											remoteFile.getAudioUri(true),
											remoteFile.getFileType(),
											remoteFile.getContentType(),
											AppUtils.orElse(remoteFile.getReferer1(), remoteFile.getReferer2()),
											remoteFile.getCookies(),
											remoteFile.getUserAgent(),
											remoteFile.getAdditionalHeadersMap(),
											getString(2131953918), getString(2131952474), true);
								}

								// Returns false after starting playback.
								return false;
							});

							popupMenu.show();
						} else if (remoteFile.getType() == RemoteFile.Type.VIDEO ||
								remoteFile.getType() == RemoteFile.Type.AUDIO) {
							AppUtils.openMedia(GrabberActivity.this,
									remoteFile.getUrl(true),
									remoteFile.getFileType(),
									remoteFile.getContentType(),
									AppUtils.orElse(remoteFile.getReferer1(), remoteFile.getReferer2()),
									remoteFile.getCookies(),
									remoteFile.getUserAgent(),
									remoteFile.getAdditionalHeadersMap(),
									getString(2131953918), getString(2131952474),
									remoteFile.getType() == RemoteFile.Type.AUDIO);
						}
					} else {
						notifyDataSetChanged();
					}
				});
			}
		}

		/**
		 * Binds exactly like ViewHolder. Only the inflated layout differs.
		 */
		public class FullNameViewHolder extends ViewHolder {
			public FullNameViewHolder(View view) {
				super(view);
			}
		}
	}

	/**
	 * Holds the activity only weakly. The UI callbacks return early once it has been collected.
	 */
	public static class GrabberTask extends BackgroundTask2<Void> {
		/**
		 * Handed to each fetchUrl call. onCancelled cancels whatever Cancelable it holds at that
		 * moment.
		 */
		private final AtomicReference<Cancelable> callAtomicReference = new AtomicReference<>();
		private final WeakReference<GrabberActivity> activityWeakReference;

		public GrabberTask(GrabberActivity activity) {
			activityWeakReference = new WeakReference<>(activity);
		}

		/**
		 * Resets the idle UI only when no child requests remain. Otherwise the last onResponse
		 * does it.
		 */
		@Override
		public void onCancelled(Void result, @Nullable Throwable th) {
			super.onCancelled(result, th);

			final Cancelable call = callAtomicReference.get();

			if (call != null) {
				call.cancel();
			}

			callAtomicReference.set(null);

			if (activityWeakReference.get() == null) {
				return;
			}

			if (activityWeakReference.get().mQueue.size() == 0) {
				activityWeakReference.get().btnGrab.setFlipped(false);
				activityWeakReference.get().btnGrab.setText(2131952711);

				MyAppCompatActivity.setVisibility(activityWeakReference.get().loading, View.INVISIBLE);
				MyAppCompatActivity.setVisibility(activityWeakReference.get().progress_text, View.GONE);

				activityWeakReference.get().toggleOptions(activityWeakReference.get().cbAll.isChecked(),
						activityWeakReference.get().cbCustom.isChecked(), false);
			}
		}

		@Override
		public void onError(Throwable th) {
			AppUtils.showError(activityWeakReference.get(), th.getMessage());
		}

		/**
		 * The task ending does not end the grab, because child requests may still run. The UI is
		 * reset here only if mQueue is already empty.
		 */
		@Override
		public void onPostExecute(final Void result) {
			super.onPostExecute(result);

			if (activityWeakReference.get() == null) {
				return;
			}

			if (activityWeakReference.get().mQueue.size() == 0) {
				activityWeakReference.get().btnGrab.setFlipped(false);
				activityWeakReference.get().btnGrab.setText(2131952711);

				MyAppCompatActivity.setVisibility(activityWeakReference.get().loading, View.INVISIBLE);
				MyAppCompatActivity.setVisibility(activityWeakReference.get().progress_text, View.GONE);

				activityWeakReference.get().toggleOptions(activityWeakReference.get().cbAll.isChecked(),
						activityWeakReference.get().cbCustom.isChecked(), false);

				if (activityWeakReference.get().useProxy && activityWeakReference.get().mCapturedUrl.getDownloadLinkCount() == 0 &&
						!TextUtils.isEmpty(activityWeakReference.get().proxyError)) {
					AppUtils.showError(activityWeakReference.get(), activityWeakReference.get().proxyError);
					activityWeakReference.get().proxyError = null;
				}
			}
		}

		/**
		 * Flipping btnGrab starts the running state that every loop checks. toggleOptions(true,
		 * true, true) disables every type box during the grab.
		 */
		@Override
		public void onPreExecute() {
			if (activityWeakReference.get() == null) {
				return;
			}

			activityWeakReference.get().requestCount.set(0);
			activityWeakReference.get().responseCount.set(0);
			activityWeakReference.get().btnGrab.setFlipped(true);
			activityWeakReference.get().btnGrab.setText(2131953906);

			MyAppCompatActivity.setVisibility(activityWeakReference.get().loading, View.VISIBLE);
			MyAppCompatActivity.setVisibility(activityWeakReference.get().progress_text, View.VISIBLE);

			activityWeakReference.get().toggleOptions(true, true, true);

			activityWeakReference.get().refreshList();
		}

		/**
		 * Walks the root entries in order. A root that already has children is neither fetched nor
		 * parsed again; processDocument only re-queues its children.
		 */
		@Override
		public Void doInBackground() {
			final Iterator<Map.Entry<Integer, LinkNode>> it;
			Document doc;

			try {
				// Saves any changed filters before crawling, so settings are written at every grab
				// start.
				activityWeakReference.get().saveTypeSelectionAndFilterInfo();

				it = activityWeakReference.get().capturedUrlList.entrySet().iterator();
				doc = null;
			} catch (final Throwable th) {
				return null;
			}

			while (true) {
				Map.Entry<Integer, LinkNode> entry;
				Map<String, String> iframePages = null;

				try {
					if (!it.hasNext()) {
						return null;
					}

					entry = it.next();

					if (entry.getValue().getChildren().size() == 0) {
						if (!activityWeakReference.get().btnGrab.isFlipped()) {
							return null;
						}

						if (!TextUtils.isEmpty(entry.getValue().getSource())) {
							entry.getValue().setSource(entry.getValue().getSource().replace("\\/", "/"));
						} else {
							final AtomicInteger respCode = new AtomicInteger(0);
							final StringBuilder proxyErrorStatus = new StringBuilder();

							activityWeakReference.get().requestCount.incrementAndGet();
							activityWeakReference.get().updateProgress();

							// Counts the request before fetching so progress shows it as pending.
							final String httpSource = AppUtils.fetchUrl(entry.getValue().getUrl(), null, null, activityWeakReference.get().useProxy,
									100000, activityWeakReference.get().mUserAgent, null, null,
									respCode, proxyErrorStatus, callAtomicReference, true, null);

							if (!TextUtils.isEmpty(httpSource)) {
								entry.getValue().setSource(httpSource.replace("\\/", "/"));
								activityWeakReference.get().responseCount.incrementAndGet();
								activityWeakReference.get().updateProgress();

								if (!activityWeakReference.get().btnGrab.isFlipped()) {
									return null;
								}
							} else {
								// Proxy failures (statuses 124 to 126) stop the whole task and
								// keep the error text. Other empty fetches fall back to
								// ANCHOR_HTML.
								if (activityWeakReference.get().useProxy && (respCode.get() == 124 || respCode.get() == 125
										|| respCode.get() == 126)) {
									activityWeakReference.get().proxyError = proxyErrorStatus;
									return null;
								}

								entry.getValue().setSource(String.format(Locale.ROOT, ANCHOR_HTML, entry.getValue().getUrl()));
								activityWeakReference.get().responseCount.incrementAndGet();
								activityWeakReference.get().updateProgress();
							}
						}

                        // The base URI makes absUrl resolve relative links against the root URL.
                        doc = TextUtils.isEmpty(entry.getValue().getSource()) ? null :
                                Jsoup.parse(entry.getValue().getSource());

                        if (doc != null) {
                            doc.setBaseUri(entry.getValue().getUrl());

                            // Frames are gathered from both tags, resolved against the page URL,
                            // and fetched once each, since a URL already in the map is skipped. An
                            // error in one frame only skips that frame.
                            final Collection<Element> iframeElements = doc.select("iframe");
                            iframeElements.addAll(doc.select("frame"));

                            iframePages = new HashMap<>(iframeElements.size());

                            for (final Element frame : iframeElements) {
                                try {
                                    final String rawSrc = frame.attr("src");

                                    if (AppUtils.isBlank(rawSrc)) {
                                        continue;
                                    }

                                    final String src = UrlResolver.resolve(entry.getValue().getUrl(), rawSrc);

                                    if (iframePages.containsKey(src)) {
                                        continue;
                                    }

                                    if (!activityWeakReference.get().btnGrab.isFlipped()) {
                                        return null;
                                    }

                                    final AtomicInteger respCode = new AtomicInteger(0);
                                    final StringBuilder proxyErrorStatus = new StringBuilder();

                                    activityWeakReference.get().requestCount.incrementAndGet();
                                    activityWeakReference.get().updateProgress();

                                    final String httpSource = AppUtils.fetchUrl(src, null, null, activityWeakReference.get().useProxy,
                                            100000, activityWeakReference.get().mUserAgent, null, null,
                                            respCode, proxyErrorStatus, callAtomicReference, true, null);

                                    final String iframeSource;

                                    if (TextUtils.isEmpty(httpSource)) {
                                        if (activityWeakReference.get().useProxy && (respCode.get() == 124 || respCode.get() == 125
                                                || respCode.get() == 126)) {
                                            activityWeakReference.get().proxyError = proxyErrorStatus;
                                            return null;
                                        }

                                        iframeSource = String.format(Locale.ROOT, ANCHOR_HTML, src);
                                    } else {
                                        iframeSource = httpSource.replace("\\/", "/");
                                    }

                                    iframePages.put(src, iframeSource);

                                    activityWeakReference.get().responseCount.incrementAndGet();
                                    activityWeakReference.get().updateProgress();

                                    if (!activityWeakReference.get().btnGrab.isFlipped()) {
                                        return null;
                                    }
                                } catch (final Throwable th) { }
                            }
                        }
					}
				} catch (final Throwable th) {
					// Any unexpected error ends the loop, and with it the task.
					break;
				}

				try {
					final String domain = AppUtils.getDomainName(entry.getValue().getUrl());

					// Pages are processed at level 1. The frame pages are passed with a null
					// document so processDocument parses them itself.
					activityWeakReference.get().processDocument(domain, entry.getValue(), 1, entry.getValue().getUrl(), entry.getValue().getSource(), doc);

					if (iframePages != null) {
						for (final Map.Entry<String, String> frame : iframePages.entrySet()) {
							activityWeakReference.get().processDocument(domain, entry.getValue(), 1, frame.getKey(), frame.getValue(), null);
						}

						iframePages.clear();
					}
				} catch (final Throwable th) {
					break;
				}
			}

			return null;
		}
	}

    /**
     * Builds the header once; later calls return at once. It binds the type boxes, restores them
     * from typeSelection and installs their listeners.
     */
    private void setupHeaderView(@NonNull final LayoutInflater inflater, @NonNull final ViewGroup container) {
		if (headerView != null) {
			return;
		}

		headerView = (ViewGroup) inflater.inflate(2131558778, container, false);

		noRecords = headerView.findViewById(2131363514);

		final int accentColor = AppUtils.getAccentColor(getApplicationContext());

		noRecords.setTextColor(accentColor);

		loading = headerView.findViewById(2131363156);
		progress_text = headerView.findViewById(R.id.progress_text);
		cbVideo = headerView.findViewById(2131362386);
		cbSubtitle = headerView.findViewById(2131362383);
		cbAudio = headerView.findViewById(2131362356);
		cbImage = headerView.findViewById(2131362369);
		cbDocument = headerView.findViewById(2131362363);
		cbCompressed = headerView.findViewById(2131362357);
		cbProgram = headerView.findViewById(2131362373);
		cbTorrent = headerView.findViewById(2131362384);
		cbAll = headerView.findViewById(2131362355);
		cbCustom = headerView.findViewById(2131362359);
		custom_files = headerView.findViewById(2131362473);
		cbFullFileName = headerView.findViewById(2131362366);
		final CheckBox selectAllTypes = headerView.findViewById(2131362377);
		total_selected = headerView.findViewById(2131364082);
		total_size = headerView.findViewById(2131364086);

		// The torrent box is disabled when torrents are unsupported.
		if (!AppUtils.isTorrentSupported()) {
			cbTorrent.setEnabled(this, false);
		}

		grabber_level = headerView.findViewById(2131362752);
		setGrabberRecursionView();
		// The depth dialog is refused while a grab runs.
		grabber_level.setOnClickListener(view -> {
            if (btnGrab.isFlipped()) {
                AppUtils.showError(this, getString(2131952713));
                return;
            }

            final View dialogView1 = getLayoutInflater().inflate(2131558715, null);

            final CheckBox grabber_same_domain = dialogView1.findViewById(2131363964);
            final EditText grabber_current_level = dialogView1.findViewById(2131363132);

            grabber_same_domain.setChecked(grabSubDomainOnly);
            grabber_current_level.setText(String.valueOf(grabLevel));

            new MaterialDialog.Builder(this).title(2131952714).cancelable(false).autoDismiss(false)
                    .customView(dialogView1, false)
                    .negativeText(getString(2131951665)).positiveText(getString(2131951685))
                    .onNegative((di, oi) -> di.dismiss())
                    .onPositive((di, oi) -> applyGrabberLevel(grabber_current_level,
                            grabber_same_domain, di)).show();
        });
		selectAllTypes.setOnCheckedChangeListener((compoundButton, b) -> adapter.selectAll(b));

		// These boxes are restored before their listeners attach, so restoring them does not mark
		// settings dirty.
		cbVideo.setChecked(typeSelection.contains("0"));
		cbSubtitle.setChecked(typeSelection.contains("1"));
		cbAudio.setChecked(typeSelection.contains("2"));
		cbImage.setChecked(typeSelection.contains("3"));
		cbDocument.setChecked(typeSelection.contains("4"));
		cbCompressed.setChecked(typeSelection.contains("5"));
		cbProgram.setChecked(typeSelection.contains("6"));
		cbTorrent.setChecked(typeSelection.contains("7"));
		cbFullFileName.setChecked(typeSelection.contains("999"));
		custom_files.setText(getBoldString(2131952136, new CharSequence[]{AppUtils.orElse(
				TextUtils.join(", ", customTypes), "N/A")}));

		// One listener shared by the single-type boxes. It only marks settings dirty.
		final CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> dirty.set(true);

		cbVideo.setOnCheckedChangeListener(listener);
		cbSubtitle.setOnCheckedChangeListener(listener);
		cbAudio.setOnCheckedChangeListener(listener);
		cbImage.setOnCheckedChangeListener(listener);
		cbDocument.setOnCheckedChangeListener(listener);
		cbCompressed.setOnCheckedChangeListener(listener);
		cbProgram.setOnCheckedChangeListener(listener);
		cbTorrent.setOnCheckedChangeListener(listener);

		// The input is trimmed and lowercased before addCustomType, and the label is refreshed,
		// showing "N/A" when the set is empty.
		custom_files.setOnClickListener(view -> {
			new MaterialDialog.Builder(getActivity())
					.cancelable(false).title(2131952616)
					.input(getString(2131953861), TextUtils.join(", ", customTypes),
							true, (di, input) -> { }).alwaysCallInputCallback(true).positiveText(2131951685)
					.negativeText(2131951665).onPositive((di, oi) -> {
						dirty.set(true);
						final String customFileExtension = di.getInputEditText() == null ? null : di.getInputEditText().getText().toString()
								.trim().toLowerCase();
						AppUtils.addCustomType(customTypes, customFileExtension);
						custom_files.setText(getBoldString(2131952136,
								new CharSequence[]{AppUtils.orElse(TextUtils.join(", ", customTypes), "N/A")}));
                    }).show();
		});

		// Changing "all" or "custom" re-derives which other boxes are enabled.
		cbAll.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			listener.onCheckedChanged(compoundButton, isChecked);
			toggleOptions(isChecked, cbCustom.isChecked(), false);
		});

		cbCustom.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			listener.onCheckedChanged(compoundButton, isChecked);
			toggleOptions(cbAll.isChecked(), isChecked, false);

			setVisibility(custom_files, isChecked ? View.VISIBLE : View.GONE);
		});

		// Listeners are already attached here, so restoring a checked "all" or "custom" box runs
		// toggleOptions, shows the custom list and marks settings dirty.
		cbAll.setChecked(typeSelection.contains("8"));
		cbCustom.setChecked(typeSelection.contains("9"));
		cbFullFileName.setOnCheckedChangeListener((compoundButton, isChecked) -> {
			adapter.setFullFileName(isChecked);
			dirty.set(true);
		});

		adapter.setSelectedCount();
	}

	/**
	 * At level 1 or below the label always shows "1". Above that it adds the same-domain note when
	 * that rule is on.
	 */
	private void setGrabberRecursionView() {
		final TextView grabber_level = this.grabber_level;

		if (grabber_level != null) {
			if (grabLevel <= 1) {
				grabber_level.setText(TextUtils.concat(
						getString(2131952714), ": ", AppUtils.getNoLimitLabel("1")));
			} else {
				if (grabSubDomainOnly) {
					grabber_level.setText(TextUtils.concat(
							getString(2131952714),
							" (", getString(2131953626), "): ",
							AppUtils.getNoLimitLabel(String.valueOf(grabLevel))));
				} else {
					grabber_level.setText(TextUtils.concat(
							getString(2131952714), ": ",
							AppUtils.getNoLimitLabel(String.valueOf(grabLevel))));
				}
			}
		}
	}

    /**
     * Values below 1, or unparsable ones, become 1. Example: "0" or "abc" gives 1, and "3" gives
     * 3. An unchanged level and domain rule just close the dialog.
     */
    private void applyGrabberLevel(EditText grabber_current_level, CheckBox grabber_same_domain, MaterialDialog dialog) {
        try {
            final int currentLevel = Math.max(DEFAULT_GRABBER_LEVEL, AppUtils.toIntOrDefault(
                    grabber_current_level.getText(), DEFAULT_GRABBER_LEVEL));

            if (currentLevel == grabLevel && grabSubDomainOnly == grabber_same_domain.isChecked()) {
                dialog.dismiss();
                return;
            }

            // Asks before clearing only when something was found and either depth is already above
            // 1 or depth changes. Example: depth stays at 1 and only the domain rule changes, so
            // it applies at once.
            if (mCapturedUrl.hasSomething() && (grabLevel > 1 || currentLevel != grabLevel)) {
                // changing the level drops what was grabbed so far, so ask first
                new MaterialDialog.Builder(this).title(2131952061).cancelable(false).content(2131953516)
                        .positiveText(2131951697).negativeText(2131951683).onPositive((di, oi) -> {
                    this.grabLevel = currentLevel;
                    this.grabSubDomainOnly = grabber_same_domain.isChecked();

                    setGrabberRecursionView();

                    // Found files and resources are discarded, and the adapter keeps only its
                    // header.
                    mCapturedUrl.clear();

                    adapter.replace(null);

                    dialog.dismiss();
                }).show();
            } else {
                grabLevel = currentLevel;
                grabSubDomainOnly = grabber_same_domain.isChecked();

                setGrabberRecursionView();

                dialog.dismiss();
            }
        } catch (final Throwable th) {
            AppUtils.showError(this, th.getMessage());
        }
    }

    /**
     * Rebuilds the code set from the checkboxes and saves both the codes and the filter holder,
     * only when dirty. An exception, such as boxes not yet bound, saves nothing but has already
     * cleared dirty.
     */
    private void saveTypeSelectionAndFilterInfo() {
		try {
			if (dirty.get()) {
				dirty.set(false);

				typeSelection.clear();

				if (cbVideo.isChecked()) {
					typeSelection.add("0");
				}

				if (cbSubtitle.isChecked()) {
					typeSelection.add("1");
				}

				if (cbAudio.isChecked()) {
					typeSelection.add("2");
				}

				if (cbImage.isChecked()) {
					typeSelection.add("3");
				}

				if (cbDocument.isChecked()) {
					typeSelection.add("4");
				}

				if (cbCompressed.isChecked()) {
					typeSelection.add("5");
				}

				if (cbProgram.isChecked()) {
					typeSelection.add("6");
				}

				if (cbTorrent.isChecked()) {
					typeSelection.add("7");
				}

				if (cbAll.isChecked()) {
					typeSelection.add("8");
				}

				if (cbCustom.isChecked()) {
					typeSelection.add("9");
				}

				if (cbFullFileName.isChecked()) {
					typeSelection.add("999");
				}

				AppUtils.getSettings(getApplicationContext()).saveTypeFilter(typeSelection, customTypes,
						true);
				AppUtils.getSettings(getApplicationContext()).saveFilterInfo(grabberFilterInfo, true);
			}
		} catch (final Throwable th) { }
	}

	// Collects links from the page source into the node's children, then queues requests for them
	private void processDocument(@NonNull final String domain, final LinkNode node, final int level,
								 final String url, final String source, final Document doc) {
		// A null node, for example when no node matched the response URL and level, ends at once.
		// A node is parsed only while it has no children, so it is parsed once; processUrls runs
		// either way.
		if (node == null) {
			return;
		}

		try {
			if (node.getChildren().size() == 0) {
				if (!AppUtils.isBlank(source)) {
					try {
						final Matcher m = Patterns.WEB_URL.matcher(source);
						// find(end) resumes after the previous match, so overlapping text is not
						// matched twice.
						int end = 0;

						while (m.find(end)) {
							final int start = m.start();
							end = m.end();
							final String extractedUrl = source.substring(start, end).trim().replace("\\/", "/");

							if (!btnGrab.isFlipped()) {
								return;
							}

							final String url_0 = extractedUrl.toLowerCase();

							if (!AppUtils.isBlank(extractedUrl) && !url_0.startsWith("javascript:") &&
									AppUtils.isWebUrl(url_0)) {
								// Each accepted URL is offered to addChild with the depth limit
								// and domain rule, which addChild receives for its own checks.
								node.addChild(node.getId(), level, extractedUrl, null, domain, grabLevel, grabSubDomainOnly);

								if (url_0.endsWith("?a=view")) {
									node.addChild(node.getId(), level, extractedUrl.substring(0, extractedUrl.length() - 7),
											null, domain, grabLevel, grabSubDomainOnly);
								}
							}
						}
					} catch (final Throwable th) { }

					try {
						// getGenericVideoLink may move endRef past the text it consumed, and the
						// next search starts there.
						final Matcher m = JSInterface.mVideoExtensionsWithSubtitles.matcher(source);
						int end = 0;

						while (m.find(end)) {
							final int start = m.start();
							final AtomicInteger endRef = new AtomicInteger(m.end());
							final String videoLink = JSInterface.getGenericVideoLink(url, source, start, endRef);

							if (!btnGrab.isFlipped()) {
								return;
							}

							final String v_check = videoLink.toLowerCase();

							if (!AppUtils.isBlank(videoLink) && !v_check.startsWith("javascript:")) {
								node.addChild(node.getId(), level, videoLink, null, domain, grabLevel, grabSubDomainOnly);

								if (v_check.endsWith("?a=view")) {
									node.addChild(node.getId(), level, videoLink.substring(0, videoLink.length() - 7),
											null, domain, grabLevel, grabSubDomainOnly);
								}
							}

							end = endRef.get();
						}
					} catch (final Throwable th) { }
				}

				try {
					// Reuses the document GrabberTask already parsed. Otherwise it parses the
					// source with url as base so absUrl works.
					Document document = doc;

					if (doc == null && !TextUtils.isEmpty(source)) {
						document = Jsoup.parse(source);
						document.setBaseUri(url);
					}

					if (document != null) {
						for (final Element video : document.select("video")) {
							for (final Element v : video.select("source")) {
								final String rawVideoUri = v.attr("src");

								if (AppUtils.isBlank(rawVideoUri)) {
									continue;
								}

								final String videoUri = UrlResolver.resolve(url, rawVideoUri);

								if (!btnGrab.isFlipped()) {
									return;
								}

								final String v_check = videoUri.toLowerCase();

								if (AppUtils.isBlank(videoUri) || v_check.startsWith("javascript:")) {
									continue;
								}

								node.addChild(node.getId(), level, videoUri, null, domain, grabLevel, grabSubDomainOnly);

								if (v_check.endsWith("?a=view")) {
									node.addChild(node.getId(), level, videoUri.substring(0, videoUri.length() - 7),
											null, domain, grabLevel, grabSubDomainOnly);
								}
							}
						}

						final Elements anchors = document.select("a");

						if (anchors != null && anchors.size() > 0) {
							for (final Element anchor : anchors) {
								// absUrl gives an empty string when it cannot resolve, so the raw
								// href is resolved against the page URL instead.
								String rawUrl = anchor.absUrl("href");

								if (AppUtils.isBlank(rawUrl)) {
									final String href = anchor.attr("href");

									if (!TextUtils.isEmpty(href)) {
										rawUrl = UrlResolver.resolve(url, href);
									}
								}

								// A blocked link (stylesheet, icon...) comes back null: it is skipped as blank
								rawUrl = AppUtils.orElse(AppUtils.sanitizeUrl(rawUrl), "");

								if (!btnGrab.isFlipped()) {
									return;
								}

								final String a_check = rawUrl.toLowerCase();

								if (AppUtils.isBlank(rawUrl) || a_check.startsWith("javascript:")) {
									continue;
								}

								node.addChild(node.getId(), level, rawUrl, null, domain, grabLevel, grabSubDomainOnly);

								if (a_check.endsWith("?a=view")) {
									node.addChild(node.getId(), level, rawUrl.substring(0, rawUrl.length() - 7),
											null, domain, grabLevel, grabSubDomainOnly);
								}
							}

							anchors.clear();
						}

						Elements elements = document.select("img");

						if (elements != null && elements.size() > 0) {
							for (final Element img : elements) {
								// Images use only absUrl, with no fallback for unresolved src
								// values.
								String image = img.absUrl("src");

								if (!btnGrab.isFlipped()) {
									return;
								}

								String i_check = image.toLowerCase();

								if (AppUtils.isBlank(image) || i_check.startsWith("javascript:")) {
									continue;
								}

								node.addChild(node.getId(), level, image, null, domain, grabLevel, grabSubDomainOnly);

								if (i_check.endsWith("?a=view")) {
									node.addChild(node.getId(), level, image.substring(0, image.length() - 7), null,
											domain, grabLevel, grabSubDomainOnly);
								}
							}

							elements.clear();
						}
					}
				} catch (final Throwable th) { }
			}

			processUrls(domain, node);
		} finally {
			try {
				// After a cancel, clearing the children stops them from being queued or searched
				// again.
				if (!btnGrab.isFlipped() && canceled.get()) {
					node.getChildren().clear();
				}
			} catch (final Throwable th) { }
		}
	}

	/**
	 * Queues each child not yet recorded, stopping as soon as the activity is destroyed. Each
	 * request carries the parent node's id as its queue id, a fresh request number, and the parent
	 * URL.
	 */
	private void processUrls(@NonNull final String domain, @NonNull final LinkNode node) {
		for (final LinkNode c : (Set<LinkNode>) node.getChildren()) {
			if (isDestroyed()) {
				return;
			}

			if (mCapturedUrl.addResource(c.getUrl())) {
				final CancellableRequest request = new CancellableRequest(this, null,
						node.getId(), tabId.incrementAndGet(),
						DownloadTask4.FetchMode.GRABBER, c.getUrl(), this, mUserAgent,
						node.getUrl(), null, useProxy, false, null, 1, null);

				// Example: depth 3, same-domain on, root "example.com": a level-2 child on that
				// domain is recursive; a level-3 child or a level-2 child on another domain is
				// not.
				if (grabLevel > 1 && c.getLevel() < grabLevel && (!grabSubDomainOnly || AppUtils.hostEquals(
						domain, AppUtils.getDomainName(c.getUrl())))) {
					request.setRecursive(true);
				}

				request.setLevel(c.getLevel());

				// The request enters mQueue before it is executed, so onResponse always finds it
				// there and can remove it.
				mQueue.put(request.getRequestId(), request);
				requestCount.incrementAndGet();
				updateProgress();
				getExecutorService().execute(request);
			}
		}
	}

	/**
	 * Returns false without touching the adapter when nothing has been found. Otherwise it filters
	 * every found file, sorts the result and replaces the rows.
	 */
	private synchronized boolean refreshList() {
		if (mCapturedUrl.hasDownloads()) {
			final Collection<RemoteFile> values = mCapturedUrl.getDownloads();
			final List<RemoteFile> linkList = new ArrayList<>();
			int indexFound = 0;
			final Set<Integer> selectedList = new HashSet<>(capturedUrlList.size());

			// The root-URL filter applies only with several roots and at least one deselected.
			// indexFound turns to 1 in that case.
			if (capturedUrlList.size() > 1) {
				for (final Map.Entry<Integer, LinkNode> entry : capturedUrlList.entrySet()) {
					if (entry.getValue().isSelected()) {
						selectedList.add(entry.getValue().getId());
					} else {
						indexFound = 1;
					}
				}
			}

			for (final RemoteFile file : values) {
				if (isValidContentType(file.getFileType(), file.getExtension()) &&
						isFilterOk(file.getLengthOrApproxLength(), file.getRuntime()) &&
						file.filterNameOrUrlOrLanguageOrResolution(searchTextLowerCase)) {
					if (indexFound == 0) {
						linkList.add(file);
						continue;
					}

					// Example: roots 0, 1 and 2 with 1 deselected keep files whose request id is 0
					// or 2.
					if (selectedList.contains(file.getRequestId())) {
						linkList.add(file);
					}
				}
			}

			if (sortId == SortOrder.DEFAULT) {
				try {
					Collections.sort(linkList, new RemoteFileComparator());
				} catch (final Throwable th) { }
			} else {
				try {
					Collections.sort(linkList, new FileSortComparator(sortId));
				} catch (final Throwable th) { }
			}

			adapter.replace(linkList);

			return true;
		}

		return false;
	}

	/**
	 * mLocation points at this dialog's path field so the folder picker result (request 123) can
	 * fill it. The dismiss listener clears it.
	 */
	private void showDialog(final boolean immediateDownload, final List<RemoteFile> links) {
		final View dialogView = getLayoutInflater().inflate(2131558649, null, false);

		final CheckBox cbWifi = dialogView.findViewById(2131362387);
		final CheckBox cbRetryDownload = dialogView.findViewById(2131362375);
		final CheckBox cbAdvanceDownload = dialogView.findViewById(2131362353);
		final TextView threadLabel = dialogView.findViewById(2131364046);
		final TextView download_speed_label = dialogView.findViewById(2131363901);
		final SeekBar download_speed = dialogView.findViewById(2131363847);
		final TextView upload_speed_label = dialogView.findViewById(2131364147);
		final SeekBar upload_speed = dialogView.findViewById(2131363849);
		final SeekBar threadBar = dialogView.findViewById(2131363848);
		final MaterialEditText download_path = dialogView.findViewById(2131363159);
		final ImageView folder = dialogView.findViewById(2131362726);
		final ImageView history = dialogView.findViewById(2131362727);
		final View download_path_layout = dialogView.findViewById(2131363160);
		final TextView download_location = dialogView.findViewById(2131362560);
		final CheckBox cbDisableMove = dialogView.findViewById(2131362360);
		final CheckBox cbAllowDuplicate_1 = dialogView.findViewById(2131362381);
		final CheckBox cbAllowDuplicate_2 = dialogView.findViewById(2131362380);

		cbAllowDuplicate_1.setVisibility(View.VISIBLE);
		cbAllowDuplicate_2.setVisibility(View.VISIBLE);

		if (!TextUtils.isEmpty(AppUtils.getSettings(getApplicationContext()).getMoveTarget())) {
			cbDisableMove.setVisibility(View.VISIBLE);
			cbDisableMove.setChecked(!AppUtils.getSettings(getApplicationContext()).isMoveAllowed(false));
		}

		download_location.setVisibility(View.VISIBLE);
		download_path_layout.setVisibility(View.VISIBLE);
		dialogView.findViewById(2131364146).setVisibility(View.VISIBLE);
		dialogView.findViewById(2131364045).setVisibility(View.VISIBLE);

		final int accentColor = AppUtils.getAccentColor(getApplicationContext());

		cbWifi.setButtonTintColor(accentColor).setTextColor(accentColor);
		cbWifi.setChecked(AppUtils.getSettings(getApplicationContext()).isWifiOnly());
		cbRetryDownload.setChecked(AppUtils.getSettings(getApplicationContext()).isRetryEnabled());
		cbAdvanceDownload.setVisibility(View.VISIBLE);
		cbAdvanceDownload.setChecked(AppUtils.getSettings(getApplicationContext()).isAdvancedDownload());
		dialogView.findViewById(2131362374).setVisibility(View.GONE);

		mLocation = download_path;

		final StringBuilder downloadLocation = new StringBuilder(AppUtils.getSettings(getApplicationContext()).getDownloadLocation());

		try {
			threadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress,
											  final boolean fromUser) {
					// Progress is zero-based, so the label adds 1. Example: progress 7 shows 8
					// connections.
					threadLabel.setText(Html.fromHtml(getString(2131953224,
							"<b>" + (progress + 1) + "</b>")));
				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) { }

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) { }
			});
		} catch (final Throwable th) { }

		try {
			download_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress,
											  final boolean fromUser) {
					// The far right of the bar shows the max label instead of a speed.
					if (progress == seekBar.getMax()) {
						download_speed_label.setText(Html.fromHtml(getString(2131952346,
								"<b>" + getString(me.zhanghai.android.materialprogressbar.R.string.max) + "</b>")));
					} else {
						download_speed_label.setText(Html.fromHtml(getString(2131952346,
								"<b>" + AppUtils.formatSpeed(GrabberActivity.this, progress, false) + "</b>")));
					}
				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) { }

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) { }
			});
		} catch (final Throwable th) { }

		try {
			upload_speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress,
											  final boolean fromUser) {
					if (progress == seekBar.getMax()) {
						upload_speed_label.setText(Html.fromHtml(getString(2131954254,
								"<b>" + getString(me.zhanghai.android.materialprogressbar.R.string.max) + "</b>")));
					} else {
						upload_speed_label.setText(Html.fromHtml(getString(2131954254,
								"<b>" + AppUtils.formatSpeed(GrabberActivity.this, progress, true) + "</b>")));
					}
				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) { }

				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) { }
			});
		} catch (final Throwable th) { }

		download_path.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(final Editable paramEditable) {
				DownloadUtils.updateFileNameView(GrabberActivity.this, download_location, paramEditable);
			}

			@Override
			public void beforeTextChanged(final CharSequence paramCharSequence, final int paramInt1,
										  final int paramInt2, final int paramInt3) {

			}

			@Override
			public void onTextChanged(final CharSequence paramCharSequence, final int paramInt1,
									  final int paramInt2, final int paramInt3) {

			}
		});

		download_path.setText(downloadLocation);
		history.setOnClickListener(view -> {
			try {
				final List recentPaths = DownloadManager.getInstance().getDatabase().getRecentPaths();

				if (recentPaths != null && recentPaths.size() > 0) {
					final IconListPopup popup = new IconListPopup(this, view, recentPaths, ContextCompat.getDrawable(this,
							isDarkTheme() ? 2131231343 : 2131231344),
							new IconListPopup.PopupListener() {
						@Override
						public void onDismiss(IconListPopup p) { }

						@Override
						public void onIconClick(IconListPopup parent, int position, CharSequence title) {
							// Removes the path from history in the background through JsonHelper,
							// and from the open popup at once.
							JsonHelper.getInstance().execute(() -> DownloadManager.getInstance().getDatabase().removeRecentPath(title.toString()));
							parent.removeItem(position);
						}

						@Override
						public void onItemClick(IconListPopup parent, int position, CharSequence title) {
							download_path.setEnabled(true);
							download_path.setText(title);

							try {
								parent.dismiss();
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					});
					popup.show();
				}
			} catch (final Throwable th) { }
		});
		// Opens the picker at the typed path when it is an existing directory, otherwise at the
		// default location.
		folder.setOnClickListener(view -> {
            if (!AppUtils.isBlank(download_path.getText()) &&
                    new SmartFile(download_path.getText().toString()).isDirectory()) {
                startActivityForResult(new Intent(this, FolderPicker.class)
                        .putExtra("type", 140)
                        .putExtra("path", download_path.getText().toString()), 123);
            } else {
                startActivityForResult(new Intent(this, FolderPicker.class)
                        .putExtra("type", 140)
                        .putExtra("path", downloadLocation.toString()), 123);
            }
        });

		// Stored as count minus 1 to match the +1 used when reading. Example: 8 connections give
		// progress 7.
		threadBar.setProgress(AppUtils.getSettings(getApplicationContext()).getConnectionsPerFile() - 1);
		threadLabel.setText(Html.fromHtml(getString(2131953224, "<b>" +
				AppUtils.getSettings(getApplicationContext()).getConnectionsPerFile() + "</b>")));
		download_speed.setProgress(AppUtils.toProgress(AppUtils.getSettings(
				getApplicationContext()).getSpeedLimit(), false));
		upload_speed.setProgress(AppUtils.toProgress(AppUtils.getSettings(
				getApplicationContext()).getUploadSpeedLimit(), true));

		new MaterialDialog.Builder(this).title(getString(2131952712) + "!").negativeText(
				getString(2131951665)).positiveText(getString(immediateDownload ? 2131951671 : 2131951707))
				.customView(dialogView, true).onPositive(new MaterialDialog.AppDialogListener() {
					@Override
					public void onClick(@NonNull final MaterialDialog di, @NonNull final Sentiment c) {
						new ProgressTask<Void>(GrabberActivity.this) {
							int count = 0;

							@Override
							public Void doInBackground() {
								final List<DownloadResult> infoList = new ArrayList<>();
								String downLoadDir = download_path.getText().toString().trim();

								// An empty path falls back to the default location.
								if (downLoadDir.length() == 0) {
									downLoadDir = AppUtils.getSettings(GrabberActivity.this.getApplicationContext()).getDownloadLocation();
								}

								// A path different from the default, with the custom-path setting
								// on, is used as-is. Otherwise buildDownloadPath picks a folder
								// per file type.
								final boolean useSmartFolder = !AppUtils.isSameText(downLoadDir,
										downloadLocation) &&
										AppUtils.getSettings(GrabberActivity.this.getApplicationContext()).isUseCustomPath();
								final boolean disableMove = cbDisableMove.isCheckedAndVisible();
								// Filled only when the first duplicate box is checked. Any URL
								// already saved, compared without case, is then skipped.
								final Set<String> duplicateResult = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);

								if (cbAllowDuplicate_1.isChecked()) {
									duplicateResult.addAll(DownloadManager.getInstance().getDatabase().getAllUrls());
								}

								long startTime = System.currentTimeMillis();

								for (final RemoteFile file : links) {
									final String url = file.getUrl(true);

									if (duplicateResult.contains(url)) {
										continue;
									}

									// Torrent rows (fileType 8) get total size 0. Each file takes
									// its referers, headers, cookies, segments and stream flags
									// from the RemoteFile.
									final DownloadInfo info = new DownloadInfo(true).setUrl(url).setAudioUri(
											file.getAudioUri(true)).setFileName(file.getFileName())
											.setTotalSize(file.getFileType() != 8 ? file.getLength() : 0L)
											.setLiveStream(file.isStream()).setDirectory(useSmartFolder ? downLoadDir :
													AppUtils.buildDownloadPath(GrabberActivity.this.getApplicationContext(), downLoadDir,
															file.getFileType(), false))
											.setCategory(file.getFileType()).applySpeedLimits(GrabberActivity.this.getApplicationContext())
											.setMimeType(file.getContentType()).setReferer(file.getReferer1())
											.setRefererOrig(file.getReferer2()).setDownloadSpeedLimit(AppUtils.indexToBufferSize(download_speed.getProgress(), false))
											.setUploadSpeedLimit(AppUtils.indexToBufferSize(upload_speed.getProgress(), true))
											.setThreadCount(threadBar.getProgress() + 1, true).setWifiOnly(cbWifi.isChecked())
											.setRetryEnabled(cbRetryDownload.isChecked()).setAdvanceDownloadMethod(cbAdvanceDownload.isChecked())
											.setProxy(false).setMoveFile(disableMove).setUserAgent(file.getUserAgent())
											.setMaxRetries(AppUtils.networkOf(GrabberActivity.this.getApplicationContext(), false).getMaxRetries())
											.setUseReferer(1).setCreatedTime(startTime).setLinkType(file.getLinkType())
											.setSpecialType(file.getSpecialType()).setConversionNeeded(file.isConversionNeeded())
											.setDuration(file.getRuntime()).setStreaming(file.isM3u8())
											.setIdentifier(file.getIdentifier()).setHeaders(file.getAdditionalHeaders())
											.setOriginalUrl(file.getInitialUrl()).setM3u8KeyReq(file.isM3u8DecryptionKeyRequired())
											.setEncrypted(file.isEncryptedStream()).setSplitType(file.isHasSplitAudioVideo())
											.setTotalSegments(file.getPartCount()).setCookies(file.getCookies())
											.setRangeSupported(file.isResume());

									// Thread infos are left out when the file resolves encryption
									// lazily.
									infoList.add(new DownloadResult(info, file.isLazyEncryptionResolution() ?
											null : file.getThreadInfos()));
									// Each file gets a created time 1 ms later than the previous
									// one, so their order is kept.
									++startTime;
								}

								final Map<String, Set<String>> cache = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
								// With the second duplicate box unchecked, finalList is infoList
								// itself and every result is kept. When checked, only names not
								// already on disk are copied over.
								final List<DownloadResult> finalList = cbAllowDuplicate_2.isChecked() ?
										new ArrayList<>(infoList.size()) : infoList;

								try {
									for (final DownloadResult result : infoList) {
										// Existing names are loaded once per directory, merging
										// the manager's set with the files on disk.
										Set<String> existingFiles = cache.get(result.getInfo().getDirectory());

										if (existingFiles == null) {
											existingFiles = DownloadManager2.getInstance(GrabberActivity.this.getApplicationContext())
													.getFileSet(result.getInfo().getDirectory(), null);
											existingFiles.addAll(new SmartFile(result.getInfo().getDirectory()).getFileNames());
											cache.put(result.getInfo().getDirectory(), existingFiles);
										}

										if (cbAllowDuplicate_2.isChecked()) {
											if (existingFiles.contains(AppUtils.normalizeName(result.getInfo().getFileName()))) {
												continue;
											}

											finalList.add(result);
										}

										result.getInfo().setFileName(AppUtils.resolveFileName(
												GrabberActivity.this.getApplicationContext(), result.getInfo(), false, AppUtils.toNameHashes(existingFiles)));

										// The chosen name is added to the set, so later files in
										// the batch going to the same folder avoid it.
										existingFiles.add(AppUtils.normalizeName(result.getInfo().getFileName()));
									}
								} finally {
									cache.clear();
								}

								final List<DownloadInfo> finalListForDownload = new ArrayList<>();

								// Only results the database saved are counted and, for immediate
								// downloads, started.
								for (final DownloadResult result : finalList) {
									if (DownloadManager.getInstance().getDatabase().saveInfoAndThreads(result.getInfo(),
											result.getThreads(), false)) {
										++count;

										if (immediateDownload) {
											finalListForDownload.add(result.getInfo());
										}
									}
								}

								infoList.clear();
								// Clears the caller's list. getSelectedItems builds a new one, so
								// the adapter rows are not touched.
								links.clear();

								if (immediateDownload && finalListForDownload.size() > 0) {
									DownloadService.downloadList(GrabberActivity.this.getApplicationContext(), finalListForDownload,
											false, 2131362480);
									finalListForDownload.clear();
								}

								return null;
							}

							@Override
							public void onPostExecute(final Void result) {
								super.onPostExecute(result);

								if (immediateDownload) {
									AppUtils.toast(GrabberActivity.this.getApplicationContext(),
											GrabberActivity.this.getString(2131953183, count));
								} else {
									AppUtils.toast(GrabberActivity.this.getApplicationContext(),
											GrabberActivity.this.getString(2131953182, count));
								}

								// Marks the screen's result as OK after any confirmed save, even
								// when count is 0.
								GrabberActivity.this.setResult(RESULT_OK);
							}
						}.execute();
                    }
				}).dismissListener(new DismissListener() {
			@Override
			public void onDialogDismiss(DialogInterface dialog) {
				GrabberActivity.this.mLocation = null;
			}
		}).show();
	}

	/**
	 * Type boxes are enabled only when _this, _that and flag are all false. cbAll turns off under
	 * _that or flag, and cbCustom only under flag. Example: "all" on, custom off, idle leaves only
	 * cbAll and cbCustom enabled.
	 */
	private void toggleOptions(final boolean _this, final boolean _that, final boolean flag) {
		cbVideo.setEnabled(this, !_this && !_that && !flag);
		cbSubtitle.setEnabled(this, !_this && !_that && !flag);
		cbAudio.setEnabled(this, !_this && !_that && !flag);
		cbImage.setEnabled(this, !_this && !_that && !flag);
		cbDocument.setEnabled(this, !_this && !_that && !flag);
		cbCompressed.setEnabled(this, !_this && !_that && !flag);
		cbProgram.setEnabled(this, !_this && !_that && !flag);
		cbTorrent.setEnabled(this, AppUtils.isTorrentSupported() && !_this && !_that && !flag);
		cbAll.setEnabled(this, !_that && !flag);
		cbCustom.setEnabled(this, !flag);
	}

	/**
	 * Called from worker threads too, so the text is set in a post. The minimum keeps the left
	 * number from going past the right. Example: 7 responses and 10 requests show "7 / 10".
	 */
	private void updateProgress() {
		if (progress_text == null) {
			return;
		}

		progress_text.post(() -> progress_text.setText(TextUtils.concat(getString(2131953462),
				": ", String.valueOf(Math.min(responseCount.get(), requestCount.get())),
				" / ", String.valueOf(requestCount.get()))));
	}
}
