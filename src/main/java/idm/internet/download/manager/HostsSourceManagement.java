/*
 * Screen that lists host sources as checkable rows and lets the user toggle, add and edit them.
 * onCreate builds an empty adapter and starts LoadHostsTask, which reads the stored sources in its
 * background step and passes them to showHosts. The toolbar add item opens showEditDialog with no
 * item, while a row's overflow menu opens it with an existing item, and SaveClickListener does the
 * saving. A checkbox tap changes the item in memory, persists it through JsonHelper's executor and
 * redraws the row.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import carbon.widget.CheckBox;

import com.ironsource.adapters.aps.R;

import app.core.MaterialDialog;
import app.core.MaterialDialog.AppDialogListener;
import app.core.MaterialDialog.InputCallback;
import core.AppUtils;
import app.core.BackgroundTask2;
import app.core.DownloadManager2;
import app.core.JsonHelper;
import app.core.SelectionItem;
import app.core.Sentiment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HostsSourceManagement extends MyAppCompatActivity {

    public RecyclerView recyclerView;
    public HostsAdapter adapter;
    public View progressView;
    public TextView emptyView;
    /**
     * Kept so onDestroy can cancel a load that is still running when the screen closes.
     */
    public LoadHostsTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hosts_source_management);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setTextColor(AppUtils.getTextColor(getApplicationContext()));
        progressView = findViewById(R.id.progress_view);


        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(2131952770));
        // Any exception from setSupportActionBar is swallowed so setup goes on to the back icon
        // and its handler.
        try {
            setSupportActionBar(toolbar);
        } catch (Exception ignored) {
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    finish();
                } catch (Exception ignored) {
                }
            }
        });

        recyclerView = findViewById(R.id.recycler_view);


        // The adapter starts empty and owns this list; showHosts fills it once loading finishes.
        adapter = new HostsAdapter(new ArrayList<SelectionItem>());
        recyclerView.setFocusable(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The task's constructor shows the progress view and hides the empty view before execute
        // starts the background load.
        loadTask = new LoadHostsTask(this);
        loadTask.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.url_list, menu);
        // A null badge count leaves the add item without a badge.
        Integer badge = AppUtils.getSettings(getApplicationContext()).getBadgeCount();
        if (badge != null)
            DownloadUtils.setBadge(menu.findItem(R.id.menu_add), badge);
        return true;
    }

    @Override
    public void onDestroy() {
        if (loadTask != null) loadTask.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            // A position of -1 and a null item select add mode, and true lets several hosts be
            // entered, one per line.
            showEditDialog(-1, null, true);
        }
        return true;
    }

    /**
     * Replaces the whole list with clear then addAll, so a repeated load does not duplicate rows;
     * a null or empty list adds nothing and the empty view is shown.
     */
    public void showHosts(List<SelectionItem> items) {
        progressView.setVisibility(View.GONE);
        adapter.clear();
        adapter.addAll(items);
        if (adapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    //position will be ignored when adding new item
    public final void showEditDialog(final int position, final SelectionItem item,
                        boolean multiple) {

        // Title and positive button say save when an item is being edited and add otherwise; the
        // input starts with the item's URL or empty and is fixed at 8 lines.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.cancelable(false).title(
                (item != null ? getString(R.string.save) : getString(R.string.add)) + "!")
                .inputType(InputType.TYPE_TEXT_VARIATION_URI).inputMultiLine(multiple).inputMaxLines(8)
                .inputMinLines(8)
                .input(
                        multiple ? getString(R.string.streaming_host) + "(" + getString(R.string.multi_host_info) + ")" : getString(R.string.streaming_host),
                        item != null ? item.getUrl() : "", false,
                        new InputCallback() {
                            // The text is read by SaveClickListener on the positive click, so this
                            // callback does nothing.
                            @Override
                            public void onInput(MaterialDialog dialog,
                                                CharSequence input) {
                            }
                        })
                .positiveText(
                        item != null ? getString(R.string.save) : getString(R.string.add))
                .negativeText(getString(R.string.cancel)).onNegative(new AppDialogListener() {
            // autoDismiss(false) is set below, so cancel has to close the dialog itself; the
            // positive path closes it only for unchanged input or after a successful save.
            @Override
            public void onClick(MaterialDialog dialog, Sentiment which) {
                dialog.dismiss();
            }
        }).autoDismiss(false).onPositive(new SaveClickListener(this, multiple, item, position)).show();

    }

    /**
     * Static and holding the screen only through a WeakReference, so a pending load does not keep
     * the activity alive; each step checks the reference and does nothing once it is cleared.
     */
    public static class LoadHostsTask extends BackgroundTask2<Void> {

        public WeakReference<HostsSourceManagement> managementRef;
        /**
         * Written in doInBackground and read in onPostExecute; stays null when the screen was
         * gone, and addAll then ignores it.
         */
        public List<SelectionItem> hosts;

        public LoadHostsTask(HostsSourceManagement management) {
            managementRef = new WeakReference<HostsSourceManagement>(management);
            management.progressView.setVisibility(View.VISIBLE);
            management.emptyView.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground() {
            if (managementRef.get() != null) {
                hosts = DownloadManager2.getInstance(
                        managementRef.get().getApplicationContext()).getHostSources();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            if (managementRef.get() != null) {
                managementRef.get().showHosts(hosts);
            }
        }
    }

    /**
     * Inner adapter so it can reach the activity's emptyView, inflater and context; it owns the
     * list passed in and follows each change with the matching notify call.
     */
    public class HostsAdapter extends RecyclerView.Adapter<HostsAdapter.HostViewHolder> {

        public final List<SelectionItem> hosts;

        public HostsAdapter(List<SelectionItem> hosts) {
            this.hosts = hosts;
        }

        public class HostViewHolder extends RecyclerView.ViewHolder {

            public CheckBox checkBox;
            public View menuButton;

            public HostViewHolder(View v) {
                super(v);
                checkBox = v.findViewById(R.id.check_box);
                menuButton = v.findViewById(R.id.overflow_menu);
            }
        }

        /**
         * Appends at the end: with 2 rows and 3 new items, positions 2 to 4 are announced as
         * inserted. A null or empty collection changes nothing.
         */
        public void addAll(Collection<SelectionItem> collection) {
            if (collection != null && collection.size() > 0) {
                int origSize = hosts.size();
                hosts.addAll(collection);
                notifyItemRangeInserted(origSize, collection.size());
                emptyView.setVisibility(View.GONE);
            }
        }

        /**
         * The count is taken before clearing because the removed range needs the old size.
         */
        public void clear() {
            int size = getItemCount();
            hosts.clear();
            notifyItemRangeRemoved(0, size);
        }

        @Override
        public int getItemCount() {
            return hosts.size();
        }

        @Override
        public void onBindViewHolder(HostViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Synchronized because SaveTask calls it from its background step. An empty host counts as
         * present, so blank lines of multi-line input are never inserted; other hosts are compared
         * with isSameHost, not string equality.
         */
        public synchronized boolean containsHost(String host) {
            if (AppUtils.isEmpty(host)) return true;
            for (int i = 0; i < hosts.size(); i++) {
                if (AppUtils.isSameHost(hosts.get(i).getUrl(), host)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.selection_item,
                    parent, false);

            final HostViewHolder holder = new HostViewHolder(view);

            // A click listener, so only user taps reach onItemClick.
            holder.checkBox.setOnClickListener(v -> {
                onItemClick(holder, v);
            });

            // Each holder gets its own overflow listener, which looks up the row position when
            // clicked.
            holder.menuButton.setOnClickListener(new OverflowClickListener(this, holder, HostsSourceManagement.this));
            return holder;
        }

        /**
         * Persists the item at position; onItemClick runs it on JsonHelper's executor.
         */
        public final void saveHost(int position) {
            DownloadManager2.getInstance(HostsSourceManagement.this
                    .getApplicationContext()).updateSourceHost(hosts.get(position));
        }

        public final void onItemClick(HostViewHolder holder, View view) {
            // Position is read at tap time since rows may have moved since binding; NO_POSITION
            // means the row has no current adapter position, and the tap is ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                hosts.get(position).setSelection(holder.checkBox.isChecked());
                // The lambda captures position; saveHost reads the list at that index when it
                // runs.
                JsonHelper.getInstance().execute(() -> saveHost(position));
                notifyItemChanged(position);
            }
        }

        public void bindItem(final HostViewHolder holder, int position) {
            SelectionItem item = hosts.get(position);
            holder.checkBox.setText(item.getUrl());
            holder.checkBox.setChecked(item.isSelection());
        }

    }


}
