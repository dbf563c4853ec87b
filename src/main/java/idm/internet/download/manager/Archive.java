/*
 * Shows the saved web pages stored in the download manager's database as a list, with per-row
 * popup actions and a multi-select mode that swaps the toolbar menu. LoadTask fills the adapter
 * from the database, and DeleteTask, RenameTask and ClearAllTask change the database and then
 * update or reload the list. The adapter's selected map, keyed by page id, drives the toolbar
 * menu, back navigation and the bulk actions. Before the browser or preview opens a saved page,
 * copyToCache copies any unreadable file into the cache and turns each path into a file URI;
 * onDestroy deletes those copies. Every browser launch uses request code 120, and its result
 * triggers a reload.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.activity.ReadingActivity;
import acr.browser.lightning.bottomsheets.PreviewBottomSheet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.multithreaddownload.StringPair;
import com.rengwuxian.materialedittext.ERecyclerView;

import app.core.AppUtils;
import app.core.BackgroundTask;
import app.core.BackgroundTask2;
import app.core.Callback2;
import app.core.DownloadManager;
import app.core.JsonHelper;
import app.core.MaterialDialog;
import app.core.SavedPage;
import app.core.Sentiment;
import app.core.SmartFile;
import app.core.UrlResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class Archive extends MyAppCompatActivity {

    public MaterialProgressBar progressBar;
    public Toolbar toolbar;
    public MyTextView emptyView;
    public ArchiveAdapter adapter;
    /**
     * Maps an original saved-file path to the path of its copy under cacheDir/archived_pages. It
     * is written from copyToCache's background work and read by deleteArchivedFiles on an executor
     * thread, so it uses a concurrent map; reused entries let the same page be opened again
     * without another copy.
     */
    public final Map archivedFiles = new ConcurrentHashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress bar stays visible until LoadTask's onPostExecute hides it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        toolbar = findViewById(R.id.toolbar);
        ERecyclerView listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setTextColor(AppUtils.getTextColor(getApplicationContext()));
        adapter = new ArchiveAdapter(new ArrayList<>());
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setItemAnimator(null);
        listView.setAdapter(adapter);
        toolbar.setTitle(getString(R.string.saved_web_pages));
        // If setting the support action bar fails, the error is ignored and the toolbar is still
        // set up below; toggleMultiSelect reads the menu from the toolbar directly.
        try {
            setSupportActionBar(toolbar);
        } catch (Exception e) {
        }
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        // The navigation arrow leaves selection mode first and only closes the activity when
        // nothing is selected, the same as onBackPressed.
        toolbar.setNavigationOnClickListener((View v) -> {
            try {
                if (adapter.getSelectedCount() > 0) {
                    adapter.clearSelection();
                } else {
                    finish();
                }
            } catch (Exception e) {
            }
        });
        // The first load; onActivityResult and ClearAllTask start new LoadTasks to refresh the
        // list.
        new LoadTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first stops items from being added twice if the menu is built again.
        menu.clear();
        getMenuInflater().inflate(R.menu.archive_menu, menu);
        // Only the select-all and delete icons are tinted, and only when the preference returns a
        // colour.
        Integer color = AppUtils.getPreferences(getApplicationContext()).getIconTint();
        if (color != null) {
            DownloadUtils.tintMenuItem(menu.findItem(R.id.select_all), color, true);
            DownloadUtils.tintMenuItem(menu.findItem(R.id.deleteoptn),
                    color, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every bulk action works on adapter.selected, which keeps insertion order, so the order
        // of selection is the order of pages passed on.
        try {
            if (item.getItemId() == R.id.select_all) {
                adapter.selectAll();
            } else if (item.getItemId() == R.id.deleteoptn) {
                // Confirming runs clearAll, which deletes the selected pages, not the whole
                // archive.
                new MaterialDialog.Builder(this).title(R.string.title_warning).cancelable(false).content(
                        R.string.deleteconfirm).positiveText(
                        getString(R.string.action_ok)).negativeText(
                        getString(R.string.action_cancel)).onPositive(this::clearAll).show();
            } else if (item.getItemId() == R.id.menu_item_new_tab) {
                // Each pair holds the saved file path and the title. copyToCache rewrites every
                // key to a file URI, copying unreadable files into the cache first, before
                // openMultipleInApp launches the browser.
                final ArrayList<StringPair> list = new ArrayList<>(adapter.getSelectedCount());
                for (SavedPage item1 : (Collection<SavedPage>) adapter.selected.values()) {
                    list.add(new StringPair(item1.getFilePath(), item1.getTitle()));
                }
                copyToCache(list1 -> {
                    openMultipleInApp((ArrayList<StringPair>) list1);
                }, list.toArray(new StringPair[0]));
            } else if (item.getItemId() == R.id.action_incognito) {
                // Incognito passes each page's original web URL, so no cache copy is needed.
                final ArrayList<StringPair> list = new ArrayList<>(adapter.getSelectedCount());
                for (SavedPage item1 : (Collection<SavedPage>) adapter.selected.values()) {
                    list.add(new StringPair(item1.getUrl(), item1.getTitle()));
                }
                startActivityForResult(new Intent(getApplicationContext(),
                        DownloadUtils.getActivityClass(getApplicationContext(), false)).
                        putExtra("reordered", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).
                        putExtra("extra_called_from_within_app", true).putExtra("extra_url_title_list", list), 120);
                // The selection is cleared at once, without waiting for the launched activity.
                adapter.clearSelection();
            } else if (item.getItemId() == R.id.action_readingmode) {
                // Only the first selected page opens; toggleMultiSelect shows this item only when
                // exactly one page is selected.
                if (adapter.selected.size() > 0) {
                    openReader((SavedPage) adapter.selected.values().iterator().next());
                }
                adapter.clearSelection();
            } else if (item.getItemId() == R.id.action_share) {
                // One page goes through shareFile and several through shareFiles. With none
                // selected nothing is shared, but the selection is still cleared.
                if (adapter.getSelectedCount() == 1) {
                    AppUtils.shareFile(this, getString(R.string.action_share), null, ((SavedPage) adapter.selected.values().iterator().next()).getFilePath());
                } else if (adapter.getSelectedCount() > 1) {
                    final List<String> list = new ArrayList<>(adapter.getSelectedCount());
                    for (SavedPage item1 : (Collection<SavedPage>) adapter.selected.values()) {
                        list.add(item1.getFilePath());
                    }
                    AppUtils.shareFiles(this, getString(R.string.action_share), null, list);
                }
                adapter.clearSelection();
            }
        } catch (Throwable e) {
            // Any failure in a menu action is shown to the user instead of being thrown.
            AppUtils.showError(this, e);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 120 is used by every launch in this class. Any return from such a launch
        // reloads the list from the database, whatever the result code.
        if (requestCode == 120) {
            new LoadTask().execute();
        }
    }

    @Override
    public void onDestroy() {
        // Cache copies are deleted on the executor from JsonHelper, not on the UI thread, and only
        // if copyToCache recorded any.
        if (archivedFiles.size() > 0) {
            JsonHelper.getExecutor().execute(this::deleteArchivedFiles);
        }
        super.onDestroy();
    }

    /**
     * The keys are expected to be file URIs already, as copyToCache makes them. The browser gets
     * the whole list as an extra rather than as the intent's data.
     */
    public final void openMultipleInApp(ArrayList<StringPair> list) {
        startActivityForResult(new Intent(getApplicationContext(),
                DownloadUtils.getActivityClass(getApplicationContext(), false)).
                putExtra("reordered", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).
                putExtra("extra_called_from_within_app", true).putExtra("extra_url_title_list", list), 120);
        adapter.clearSelection();
    }

    /**
     * Removes each cache copy recorded in archivedFiles. A file that cannot be deleted is skipped
     * quietly, because File.delete returns false rather than throwing, and the map keeps its
     * entries.
     */
    public final void deleteArchivedFiles() {
        try {
            for (Object o : archivedFiles.values()) {
                new File((String) o).delete();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public final void clearAll(final MaterialDialog dialog, Sentiment which) {
        // The confirmation dialog is passed both as the task's host and as the dialog that
        // ClearAllTask dismisses when it finishes.
        new ClearAllTask(Archive.this, dialog, dialog).execute();
    }

    public final synchronized void copyToCache(Callback2 callback, final StringPair... list) {
        new BackgroundTask(this) {
            @Override
            public ArrayList doInBackground() {
                File dir = null;
                try {
                    dir = new File(Archive.this.getCacheDir(), "archived_pages");
                    // If the directory cannot be made, dir may still be null or unusable. The copy
                    // below then fails inside its own try, and that key keeps its original path.
                    dir.mkdirs();
                } catch (Throwable e) {
                }
                try {
                    for (StringPair item : list) {
                        try {
                            // Unreadable files are copied into the cache so that the browser can open them
                            File file = new File(item.getKey());
                            if (!file.canRead()) {
                                // An earlier copy is reused when the map has one and that file
                                // still exists; otherwise the file is copied again and the map
                                // entry replaced.
                                String destPath = (String) archivedFiles.get(item.getKey());
                                if (TextUtils.isEmpty(destPath) || !new File(destPath).exists()) {
                                    File dest = new File(dir, file.getName());
                                    AppUtils.copyFile(file, dest);
                                    destPath = dest.getAbsolutePath();
                                    archivedFiles.put(item.getKey(), destPath);
                                }
                                // If copyFile throws, control jumps to the catch before this
                                // point, so the key is not redirected and keeps the unreadable
                                // original path.
                                if (!TextUtils.isEmpty(destPath)) {
                                    item.setKey(destPath);
                                }
                            }
                        } catch (Throwable e) {
                        }
                        // This sits outside the inner try, so it runs for every pair, even after a
                        // failed copy. It passes item.setKey() the file URI string built from
                        // item.getKey().
                        item.setKey(Uri.fromFile(new File(item.getKey())).toString());
                    }
                } catch (Throwable e) {
                }
                // The list is sized to the input and filled in the same order, so index 0 is still
                // the first pair passed in, which openFirstInApp and showPreview rely on.
                ArrayList<StringPair> result = new ArrayList<>(list.length);
                Collections.addAll(result, list);
                return result;
            }

            @Override
            public void onSuccess2(Object result) {
                // The callback gets the list as a raw ArrayList; each caller casts it back to
                // ArrayList<StringPair>.
                callback.run((ArrayList) result);
            }
        }.execute();
    }

    /**
     * Only the first pair's key, a file URI after copyToCache, becomes the intent's data; any
     * further pairs are ignored.
     */
    public final void openFirstInApp(ArrayList<StringPair> list) {
        startActivityForResult(new Intent(getApplicationContext(),
                DownloadUtils.getActivityClass(getApplicationContext(), false)).
                putExtra("reordered", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).
                putExtra("extra_called_from_within_app", true).
                setData(Uri.parse(list.get(0).getKey())), 120);
    }

    public final void deleteSavedFile(String path) {
        try {
            // Paths that AppUtils.isValidPath rejects are skipped, and any error is swallowed.
            // DeleteTask and ClearAllTask therefore still remove the database row when a file is
            // already gone.
            if (AppUtils.isValidPath(path)) {
                new SmartFile(path).delete();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Handles both the row popup menu and a plain row tap, which passes R.id.menu_item_preview.
     * Any failure is shown to the user.
     */
    public final void handleAction(int id, int adapterPosition, SavedPage item) {
        try {
            if (id == R.id.renamefile) {
                // autoDismiss(false) keeps the dialog open after Done until RenameTask dismisses
                // it. The input callback does nothing; renameArchive reads the text when the
                // positive button is pressed. An empty title is allowed.
                new MaterialDialog.Builder(this).autoDismiss(false).title(getString(R.string.title_rename) + "!").
                        input(getString(R.string.hint_title), item.getTitle(), false, (dialog, input) -> {
                        }).inputAllowEmpty(true).
                        positiveText(getString(R.string.action_done)).negativeText(getString(R.string.action_abort)).
                        onPositive((dialog, which) -> renameArchive(item, adapterPosition, dialog, which)).show();
            } else if (id == R.id.menu_item_preview) {
                previewArchive(item);
            } else if (id == R.id.menu_item_new_tab) {
                // The single pair is copied or converted by copyToCache first, so openFirstInApp
                // receives a file URI.
                copyToCache(list -> {
                    openFirstInApp((ArrayList<StringPair>) list);
                }, new StringPair(item.getFilePath()));
            } else if (id == R.id.action_incognito) {
                // Incognito opens the page's original web URL, not the saved file.
                startActivityForResult(new Intent(getApplicationContext(),
                        DownloadUtils.getActivityClass(getApplicationContext(), false)).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).
                        putExtra("reordered", true).
                        putExtra("extra_called_from_within_app", true).
                        setData(Uri.parse(item.getUrl())), 120);
            } else if (id == R.id.action_readingmode) {
                openReader(item);
            } else if (id == R.id.action_share) {
                AppUtils.shareFile(this, getString(R.string.action_share), null, item.getFilePath());
            } else if (id == R.id.deleteoptn) {
                // DeleteTask receives the adapter position captured when the popup opened and
                // removes that row after the database delete.
                new MaterialDialog.Builder(this).title(R.string.title_warning).cancelable(false).content(R.string.message_delete_saved_page).positiveText(getString(R.string.action_ok)).negativeText(getString(R.string.action_cancel)).onPositive((dialog, which) -> deleteArchive(item, adapterPosition, dialog, which)).show();
            }
        } catch (Throwable e) {
            AppUtils.showError(this, e);
        }
    }

    public final void openUrl(SavedPage item, UrlResult result) {
        // The page's original URL opens in the browser activity under request code 120.
        startActivityForResult(new Intent(getApplicationContext(),
                DownloadUtils.getActivityClass(getApplicationContext(), false)).
                putExtra("reordered", true).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).
                putExtra("extra_called_from_within_app", true).
                setData(Uri.parse(item.getUrl())), 120);
    }

    public void previewArchive(SavedPage item) {
        try {
            // The try only covers starting copyToCache; errors inside the copy are swallowed
            // there, so this error dialog shows only failures that happen before the task starts.
            copyToCache(list -> {
                showPreview(item, (ArrayList<StringPair>) list);
            }, new StringPair(item.getFilePath()));
        } catch (Throwable e) {
            new MaterialDialog.Builder(this).
                    title(getString(R.string.title_error) + "!").
                    content(e.getMessage()).positiveText(getString(R.string.action_close)).show();
        }
    }

    public final void openReader(SavedPage item) {
        // The reader gets the page's original web URL, not the saved file.
        Intent intent = new Intent(this, ReadingActivity.class);
        intent.putExtra("ReadingUrl", item.getUrl());
        startActivity(intent);
    }

    public final void renameArchive(SavedPage item, int adapterPosition, MaterialDialog dialog, Sentiment which) {
        // The trimmed input is stored on the in-memory SavedPage before the task runs; RenameTask
        // then writes that title to the database and rebinds the row.
        item.setTitle(dialog.getInputEditText().getText().toString().trim());
        new RenameTask(Archive.this, dialog, item, adapterPosition, dialog).execute();
    }

    public final void deleteArchive(SavedPage item, int adapterPosition, MaterialDialog dialog, Sentiment which) {
        new DeleteTask(Archive.this, dialog, item, adapterPosition, dialog).execute();
    }

    public final void showPreview(SavedPage item, ArrayList<StringPair> files) {
        // With web preview turned off, a bottom sheet shows the cached file URI and the thumbnail,
        // and its result opens the original URL through openUrl. The early return skips the
        // WebView dialog.
        if (!AppUtils.getPreferences(getApplicationContext()).isWebPreview()) {
            PreviewBottomSheet.newInstance(files.get(0).getKey(), null,
                    item.getThumbnail(),
                    result -> {
                        openUrl(item, (UrlResult) result);
                    }, true, AppUtils.getPreferences(getApplicationContext()).isProxyEnabled()).show(this);
            return;
        }
        final View view = getLayoutInflater().inflate(R.layout.webview_dialog, null);
        WebView webView = view.findViewById(R.id.web_view);
        // setupWebView is called with the page's original URL, and the settings below then
        // override JavaScript, storage, cache mode and user agent for this preview.
        DownloadUtils.setupWebView(webView, true, item.getUrl(), true);
        final MaterialProgressBar progressBar = view.findViewById(R.id.progress_bar);
        webView.setWebChromeClient(new WebChromeClient());
        try {
            if (isDarkTheme()) {
                view.findViewById(R.id.dialog_layout).setBackgroundColor(getResources().
                        getColor(R.color.dark_dialogs));
            }
        } catch (Exception e) {
        }
        try {
            WebSettings settings = webView.getSettings();
            // JavaScript follows the user's blocking preference and is on unless blocking is
            // enabled.
            settings.setJavaScriptEnabled(!AppUtils.getPreferences(getApplicationContext()).isJavaScriptBlocked(false));
            settings.setDomStorageEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabaseEnabled(true);
            settings.setUserAgentString(core.AppUtils.buildUserAgent(this, AppUtils.getDefaultUserAgent(this)));
        } catch (Throwable e) {
        }
        // The dialog's progress bar is hidden straight away and is not tied to page loading.
        progressBar.setVisibility(View.GONE);
        new MaterialDialog.Builder(this).customView(view, false).
                title(item.getName()).negativeText(getString(R.string.close)).dismissListener(new WebViewDismissListener(Archive.this, webView)).show();
        // An empty download listener makes links in the preview that start a download do nothing.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
        });
        // The first pair's key, a file URI from copyToCache, is loaded after the dialog is shown.
        webView.loadUrl(files.get(0).getKey());
    }

    /**
     * Reloads the whole list from the database. The list is cleared before the query starts and
     * filled when the query ends.
     */
    public class LoadTask extends BackgroundTask2 {

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            adapter.clear();
        }

        @Override
        public List doInBackground() {
            final List<SavedPage> list = DownloadManager.getInstance().getDatabase().getSavedPages();
            for (SavedPage item : list) {
                // Thumbnails are loaded here with the query, before the list reaches the adapter,
                // so binding only reads them.
                item.loadThumbnail();
            }
            return list;
        }

        @Override
        public void onPostExecute(Object result) {
            progressBar.setVisibility(View.GONE);
            // Clearing again here means the result replaces whatever the adapter holds rather than
            // being added to it.
            adapter.clear();
            adapter.addItems((List) result);
            // The empty view appears only when the database returned no pages.
            setVisibility(emptyView, adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public class ArchiveAdapter extends RecyclerView.Adapter<ArchiveAdapter.ItemHolder> {

        /**
         * Selected pages keyed by page id, in the order they were chosen; an empty map means
         * selection mode is off.
         */
        public final LinkedHashMap selected = new LinkedHashMap();
        /**
         * This is the same list passed to the constructor and is changed in place by add, remove
         * and clear.
         */
        public final List items;

        public ArchiveAdapter(List dummyItems) {
            items = dummyItems;
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            bindItem(holder, position);
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(getLayoutInflater().inflate(R.layout.archive_item, parent, false));
        }

        public final boolean isSelected(SavedPage item) {
            // The check is by id, not by object, so a page counts as selected even after a reload
            // creates new SavedPage objects.
            return selected.containsKey(item.getId());
        }

        public void selectAll() {
            // The selection is rebuilt from scratch in list order, and the full refresh hides
            // every row's menu button.
            selected.clear();
            for (int i = 0; i < items.size(); i++) {
                SavedPage item = (SavedPage) items.get(i);
                selected.put(item.getId(), item);
            }
            notifyDataSetChanged();
            updateMultiSelectMenu(Archive.this);
        }

        public void clearSelection(int delayMillis) {
            // Does nothing when nothing is selected. With a positive delay, only the row refresh
            // is put off through the toolbar's handler; the menu and title update at once.
            if (selected.size() > 0) {
                selected.clear();
                if (delayMillis > 0) {
                    toolbar.postDelayed(this::notifyDataSetChanged, delayMillis);
                } else {
                    notifyDataSetChanged();
                }
                updateMultiSelectMenu(Archive.this);
            }
        }

        public void clearSelection() {
            clearSelection(0);
        }

        public void remove(int adapterPosition) {
            // Only the item list changes; a selection entry for the same page stays in selected.
            items.remove(adapterPosition);
            notifyItemRemoved(adapterPosition);
        }

        public void clear() {
            // The count is read before clearing so the removed range can be reported. Selection is
            // reset too, and the menu is updated even when the list was already empty.
            int count = items.size();
            items.clear();
            selected.clear();
            if (count > 0) {
                notifyItemRangeRemoved(0, count);
            }
            updateMultiSelectMenu(Archive.this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void addItems(List list) {
            // Null or empty input is ignored. New items go at the end; for example, with 3 items
            // and 2 added, rows 3 and 4 are reported as inserted.
            if (list != null && list.size() > 0) {
                int count = items.size();
                items.addAll(list);
                notifyItemRangeInserted(count, list.size());
            }
        }

        public int getSelectedCount() {
            return selected.size();
        }

        public void bindItem(ItemHolder itemHolder, int position) {
            SavedPage item = (SavedPage) items.get(position);
            // Pages without a loaded thumbnail show a default drawable.
            if (item.getThumbnail() != null) {
                itemHolder.icon.setImageBitmap(item.getThumbnail());
            } else {
                itemHolder.icon.setImageResource(R.drawable.webp);
            }
            itemHolder.domain.setText(AppUtils.getDomainName(item.getUrl()));
            itemHolder.title.setText(item.getName());
            // In selection mode the per-row menu button is made INVISIBLE, not GONE, so rows keep
            // their layout.
            setVisibility(itemHolder.menuButton, getSelectedCount() > 0 ? View.INVISIBLE : View.VISIBLE);
            if (isSelected(item)) {
                // Rows are always reset to no background when unselected, because recycled views
                // may still carry the selected colour.
                itemHolder.itemView.setBackgroundResource(isDarkTheme() ? R.color.item_selected_night : R.color.item_selected);
            } else {
                itemHolder.itemView.setBackgroundResource(0);
            }
        }

        public class ItemHolder extends RecyclerView.ViewHolder {

            public ImageView icon;
            public TextView domain;
            public TextView title;
            public LinearLayout menuButton;

            public ItemHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.icon);
                domain = view.findViewById(R.id.domain);
                title = view.findViewById(R.id.title);
                menuButton = view.findViewById(R.id.context_menu_button);
                menuButton.setOnClickListener((View v) -> {
                    PopupMenu popupMenu = new PopupMenu(Archive.this, v);
                    Archive.this.getMenuInflater().inflate(R.menu.popup_archive, popupMenu.getMenu());
                    // The position is checked before the menu opens; the popup then keeps that
                    // position and item even if the list changes while it is open.
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    SavedPage item = (SavedPage) items.get(adapterPosition);
                    popupMenu.setOnMenuItemClickListener((MenuItem item2) -> {
                        return handleMenuItem(adapterPosition, item, item2);
                    });
                    popupMenu.show();
                });
                view.setOnLongClickListener(v -> {
                    // While a selection exists, a long press is not consumed, so taps handle
                    // toggling.
                    if (selected.size() > 0) {
                        return false;
                    }
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    final SavedPage item = (SavedPage) items.get(adapterPosition);
                    selected.put(item.getId(), item);
                    // A full refresh is needed because every row's menu button must hide, not just
                    // this row's.
                    notifyDataSetChanged();
                    updateMultiSelectMenu(Archive.this);
                    return true;
                });
                view.setOnClickListener((v) -> {
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final SavedPage item = (SavedPage) items.get(adapterPosition);
                    // While selecting, a tap toggles the page. If that empties the selection, a
                    // full refresh brings back every menu button; otherwise only this row is
                    // redrawn.
                    if (selected.size() > 0) {
                        if (selected.containsKey(item.getId())) {
                            selected.remove(item.getId());
                        } else {
                            selected.put(item.getId(), item);
                        }
                        if (selected.size() > 0) {
                            notifyItemChanged(adapterPosition);
                        } else {
                            notifyDataSetChanged();
                        }
                        updateMultiSelectMenu(Archive.this);
                        return;
                    }
                    // Outside selection mode, a tap opens the preview.
                    handleAction(R.id.menu_item_preview, adapterPosition, item);
                });
            }

            public final boolean handleMenuItem(int adapterPosition, SavedPage item, MenuItem menuItem) {
                // Every popup item is treated as handled, even ids that handleAction does not
                // match.
                handleAction(menuItem.getItemId(), adapterPosition, item);
                return true;
            }
        }
    }

    public static void updateMultiSelectMenu(Archive archive){
        // A static entry point the adapter calls with the outer activity to refresh the toolbar
        // menu for the current selection.
        archive.toggleMultiSelect();
    }

    private void toggleMultiSelect() {
        // The null checks cover calls made before onCreate has assigned both fields.
        if (toolbar != null && adapter != null) {
            int count = adapter.getSelectedCount();
            final boolean show = count > 0;
            // Items are looked up on the toolbar's menu, and each is checked for null because the
            // menu may not be inflated yet.
            Menu menu = toolbar.getMenu();
            MenuItem selectAll = menu.findItem(R.id.select_all);
            MenuItem deleteMenuItem = menu.findItem(R.id.deleteoptn);
            MenuItem actionNewTab = menu.findItem(R.id.menu_item_new_tab);
            MenuItem actionIncognito = menu.findItem(R.id.action_incognito);
            MenuItem readingMode = menu.findItem(R.id.action_readingmode);
            MenuItem actionShare = menu.findItem(R.id.action_share);
            if (selectAll != null) {
                selectAll.setVisible(show);
            }
            if (deleteMenuItem != null) {
                deleteMenuItem.setVisible(show);
            }
            if (actionNewTab != null) {
                actionNewTab.setVisible(show);
            }
            if (actionIncognito != null) {
                actionIncognito.setVisible(show);
            }
            if (readingMode != null) {
                // Reading mode opens only one page, so it is shown only when exactly one is
                // selected, while the other items show for any selection.
                readingMode.setVisible(adapter.getSelectedCount() == 1);
            }
            if (actionShare != null) {
                actionShare.setVisible(show);
            }
            // The title shows the selected count while selecting and otherwise goes back to the
            // archive title.
            toolbar.setTitle(show ? getString(R.string.title_selected_items, adapter.getSelectedCount()) : getString(R.string.saved_web_pages));
        }
    }

}
