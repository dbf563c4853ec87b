/*
 * Manages the per-domain part limits stored in the download database: it lists them and lets the
 * user add, edit, delete, clear, export and import them. Edits, deletes and clears run as the task
 * passed to a LoadDomainLimitsTask, which runs it in the background, reloads and sorts every
 * limit, and then refills the adapter while it swaps the progress bar, empty view, list and add
 * button. Export and import first open a FolderPicker under request codes 128 and 129, and the
 * chosen path comes back in onActivityResult. When the screen is destroyed, the download service's
 * copy of the limits is refreshed.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import carbon.widget.CheckBox;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.MaterialDialog;
import app.core.JsonHelper;
import core.AppUtils;
import app.core.BackgroundTask2;
import core.CompareHelper;
import app.core.DomainPartLimit;
import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.ProgressTask;
import app.core.Sentiment;
import app.core.SmartFile;
import app.core.Task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

@SuppressWarnings("unchecked")
public class DomainPartLimitActivity extends MyAppCompatActivity {

    /**
     * Hidden while a LoadDomainLimitsTask runs; shown again afterwards only if the reloaded
     * adapter has at least one row.
     */
    public ListView listView;
    /**
     * Filled only by LoadDomainLimitsTask.onPostExecute; its count also decides whether Clear all
     * and Export do anything.
     */
    public DomainPartLimitAdapter adapter;

    /**
     * Hidden for the whole of each load so a new entry cannot be started while the list is being
     * rebuilt.
     */
    public FloatingActionButton fab;
    public MyTextView emptyView;
    public MaterialProgressBar progressBar;

    /**
     * Raw ArrayAdapter whose items are DomainPartLimit objects; every row lets the user edit or
     * delete its limit through a popup menu.
     */
    public class DomainPartLimitAdapter extends ArrayAdapter {

        public DomainPartLimitAdapter(List results) {
            super(DomainPartLimitActivity.this, 0, results);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DomainPartLimit limit = (DomainPartLimit) getItem(position);
            // ViewHolder pattern: the child views are looked up once per inflated row and cached
            // in its tag, so a recycled row skips findViewById.
            ViewHolder viewHolder;
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.domain_part_limit_info_item, null, false);
                viewHolder = new ViewHolder();
                viewHolder.indexView = convertView.findViewById(R.id.index);
                viewHolder.domainView = convertView.findViewById(R.id.domain);
                viewHolder.limitView = convertView.findViewById(R.id.part_limit);
                viewHolder.subdomainView = convertView.findViewById(R.id.use_for_subdomain);
                viewHolder.rowLayout = convertView.findViewById(R.id.row_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The shown index is one-based, so the first row reads 1.
            viewHolder.indexView.setText(String.valueOf(position+1));
            viewHolder.domainView.setText(limit.getDomain());
            // The limit value is wrapped in bold tags and rendered through Html.fromHtml, so the
            // label stays plain and the number shows in bold.
            viewHolder.limitView.setText(Html.fromHtml(getString(R.string.part_limit) + " <b>" + limit.getPartLimit() + "</b>"));
            viewHolder.subdomainView.setText(Html.fromHtml(getString(R.string.subdomain_partlimits) + ": <b>" + getString(limit.isUseForSubdomain() ? R.string.yes : R.string.no) + "</b>"));

            // The listener is set again on every bind because a recycled row may now show a
            // different limit; without it a click would act on the old entry.
            viewHolder.rowLayout.setOnClickListener(v -> showItemMenu(limit, v));

            return convertView;
        }

        /**
         * Reuses the download history item menu, whose edit_item and delete_item ids are the only
         * ones onItemMenuClick handles.
         */
        public final void showItemMenu(DomainPartLimit limit, View anchorView) {
            PopupMenu popupMenu = new PopupMenu(DomainPartLimitActivity.this, anchorView);
            DomainPartLimitActivity.this.getMenuInflater().inflate(R.menu.download_history_item_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(menuItem -> onItemMenuClick(limit, menuItem));
            popupMenu.show();
        }

        /**
         * Edit opens the shared edit dialog filled with this limit, and delete asks for
         * confirmation first. Every item returns true, so the click counts as handled even when
         * the id matches neither case.
         */
        public final boolean onItemMenuClick(DomainPartLimit limit, MenuItem menuItem) {
            if(menuItem.getItemId() == R.id.edit_item){
                showEditDialog(limit);
            }else if(menuItem.getItemId() == R.id.delete_item){
                new MaterialDialog.Builder(DomainPartLimitActivity.this)
                        .title(R.string.confirm)
                        .cancelable(false)
                        .content(Html.fromHtml(getString(R.string.confirm_delete_domain_part_limit,  "\"<b>" + limit.getDomain() + "</b>\"")))
                        .positiveText(getString(R.string.yes))
                        .negativeText(getString(R.string.no))
                        .onPositive((materialDialog, sentiment) -> onDeleteConfirmed(limit, materialDialog, sentiment))
                        .show();

            }

            return true;
        }

        /**
         * The delete runs as the task of a LoadDomainLimitsTask, so the list is reloaded from the
         * database after the row is removed. Rows are deleted by domain, not by id.
         */
        public final void onDeleteConfirmed(DomainPartLimit limit, MaterialDialog materialDialog, Sentiment sentiment){
            try {
                new LoadDomainLimitsTask(() -> {
                    DownloadManager.getInstance().getDatabase().deleteDomainPartLimit(limit.getDomain());
                }).execute();
            } catch (Exception e) {
                AppUtils.showError(getApplicationContext(), e.getMessage());
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK, such as the user backing out of the picker, leaves the
        // list unchanged.
        if(resultCode == RESULT_OK){

            try {
                String result = data == null ? null : data.getStringExtra("result");

                // A missing or empty path is reported as an invalid file for an import (129) and
                // as an invalid folder for anything else.
                if(AppUtils.isEmpty(result)){
                    AppUtils.showError(getApplicationContext(), requestCode == 129 ? getString(R.string.invalid_file_path) : getString(R.string.invalid_folder_path));
                    return;
                }
                // Export writes one line per limit in the form domain,partLimit,flag, where flag
                // is 1 or 0 for subdomain use; this is the same format the import branch reads
                // back.
                if(requestCode == 128){ //export
                    final String folder = result;
                    new ProgressTask<Void>(this) {
                        // Set in the background so onPostExecute can show the full path in the
                        // saved-file toast.
                        String savedPath;

                        @Override
                        public void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);

                            AppUtils.toast(DomainPartLimitActivity.this.getApplicationContext(), Html.fromHtml(DomainPartLimitActivity.this.getString(R.string.file_saved, "<b>" + savedPath + "</b>")));
                        }

                        @Override
                        public Void doInBackground() throws IOException {

                            OutputStream outputStream = null;
                            try {
                                // The current date is formatted into the file name, so each export
                                // gets its own file, for example
                                // folder/1DM_Domain_part_limit_<date>.txt.
                                savedPath = folder + "/1DM_Domain_part_limit_" + AppUtils.DATE_FORMAT.format(new Date()) + ".txt";

                                outputStream = new SmartFile(savedPath).openOutputStream();

                                // Exports what DownloadManager2 holds, not what the adapter shows,
                                // although export is only offered when the adapter has rows.
                                Map<String, DomainPartLimit> domainLimits = DownloadManager2.getInstance(DomainPartLimitActivity.this.getApplicationContext()).getDomainPartLimits();

                                byte[] comma = ",".getBytes();
                                byte[] newLine = "\n".getBytes();
                                for (DomainPartLimit limit : domainLimits.values()) {
                                    outputStream.write(limit.getDomain().getBytes());
                                    outputStream.write(comma);
                                    outputStream.write(String.valueOf(limit.getPartLimit()).getBytes());
                                    outputStream.write(comma);
                                    outputStream.write((limit.isUseForSubdomain() ? "1" : "0").getBytes());
                                    outputStream.write(newLine);
                                }

                                outputStream.flush();
                            } finally {
                                // Closing in finally releases the stream even if a write throws;
                                // the IOException still reaches the ProgressTask.
                                AppUtils.closeQuietly(outputStream);
                            }

                            return null;
                        }
                    }.execute();

                }else if(requestCode == 129){  //import

                    try {
                        String filePath = result;
                        new ProgressTask<Void>(this) {
                            @Override
                            public void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);

                                // After the import succeeds, a fresh load with no task refreshes
                                // the list, so the plain load adds no second toast.
                                AppUtils.toast(DomainPartLimitActivity.this.getApplicationContext(), getString(R.string.imported_successfully));

                                new LoadDomainLimitsTask(null).execute();
                            }

                            @Override
                            public Void doInBackground() throws IOException {

                                SmartFile file = new SmartFile(filePath);
                                if(!file.exists()){
                                    // Sent through sneakyThrow so a checked Exception with a
                                    // readable message can leave doInBackground, which declares
                                    // only IOException.
                                    throw sneakyThrow(new Exception(getString(R.string.file_does_not_exist)));
                                }

                                BufferedReader bufferedReader = null;
                                boolean transactionStarted = false;
                                boolean validEntryFound = false;
                                SQLiteDatabase db = null;
                                try {
                                    bufferedReader = new BufferedReader(new InputStreamReader(file.openInputStream()));

                                    // All inserts run in one transaction on the writable database,
                                    // so a large file is committed in a single batch instead of
                                    // once per row.
                                    db= DownloadManager2.getInstance(getApplicationContext()).dao.getWritableDatabase();
                                    db.beginTransaction();
                                    transactionStarted = true;

                                    String line = null;
                                    while ((line = bufferedReader.readLine()) != null) {
                                        try {
                                            // The limit -1 keeps trailing empty fields, so
                                            // "example.com,4," still gives three items, and an
                                            // empty third field counts as 0.
                                            String[] items = line.split(",", -1);
                                            // Lines with fewer than three fields or a domain
                                            // without a dot are skipped and do not count as valid,
                                            // so "localhost,4,1" is ignored while
                                            // "Example.com,8,1" is stored as example.com with
                                            // limit 8 and subdomain use on.
                                            if(items.length < 3 || !items[0].contains(".")) continue;
                                            validEntryFound = true;

                                            try {
                                                // A part limit that cannot be parsed becomes 0, and
                                                // a failed insert only drops that one line; the rest
                                                // of the file is still read.
                                                db.execSQL("insert into domain_part_limit(domain, part_limit, use_for_subdomain) values(?, ?, ?)", new Object[]{items[0].toLowerCase(), AppUtils.parseInt(items[1], 0), items[2].equals("1") ? 1 : 0});
                                            } catch (Throwable e) {
                                            }
                                        } catch (Throwable e) {
                                        }
                                    }

                                    // The transaction is marked successful before the no-entry
                                    // check, but when no line was valid nothing was inserted, so
                                    // committing changes nothing.
                                    db.setTransactionSuccessful();

                                    if(!validEntryFound){
                                        throw sneakyThrow(new Exception(getString(R.string.no_entry)));
                                    }

                                } finally {
                                    AppUtils.closeQuietly(bufferedReader);

                                    // endTransaction runs only if beginTransaction was reached;
                                    // when the input stream fails to open first, db is still null.
                                    if(transactionStarted)
                                        db.endTransaction();
                                }

                                return null;
                            }

                            // Rethrows a checked exception without declaring it
                            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                                throw (T) thrown;
                            }
                        }.execute();
                    } catch (Throwable e){
                        // Covers failures in building or starting the import task. Errors thrown
                        // inside doInBackground go to ProgressTask instead.
                        AppUtils.showError(getApplicationContext(), e.getMessage());
                    }
                }

            } catch (Throwable e) {
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.domain_part_limits_activity);

        progressBar = findViewById(R.id.progressbar);
        // The progress bar starts visible because the first load begins at the end of onCreate.
        progressBar.setVisibility(View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);

        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.empty);
        emptyView.setTextColor(AppUtils.getThemeColor(getApplicationContext()));

        fab = findViewById(R.id.fab);

        // The adapter starts empty; LoadDomainLimitsTask adds the rows.
        adapter = new DomainPartLimitAdapter(new ArrayList());
        listView.setAdapter(adapter);


        toolbar.setTitle(getString(R.string.domain_part_limits));
        try {
            setSupportActionBar(toolbar);
        } catch (Exception e) {
        }
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(v -> {
            try {
                finish();
            } catch (Exception e) {
            }
        });


        // A null limit opens the edit dialog with empty fields, which adds a new entry.
        fab.setOnClickListener(v -> showEditDialog(null));

        // The initial load passes no task, so nothing changes in the database and no success toast
        // appears.
        new LoadDomainLimitsTask(null).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared first so inflating again never adds the same items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.domain_part_limits_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //reload download service
        JsonHelper.getInstance().execute(() -> {
            reloadDownloadService();
        });
    }

    /**
     * Refreshes the limits cached by AppUtils and then tells DownloadService to refresh its own,
     * in that order.
     */
    public final void reloadDownloadService(){
        AppUtils.refreshDomainPartLimit(true);

        DownloadService.refreshDomainPartLimit(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.clear_all){
            // With no rows there is nothing to clear, so the user gets a toast instead of a
            // confirmation dialog.
            if(adapter.getCount() == 0){
                AppUtils.toast(getApplicationContext(), getString(R.string.no_entry));
                return true;
            }

            new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .content(getString(R.string.confirmation_to_clear_all))
                    .positiveText(getString(R.string.yes))
                    .negativeText(getString(R.string.no))
                    .onPositive((materialDialog, sentiment) -> {
                        onClearConfirmed(materialDialog, sentiment);
                    })
                    .show();
        }else if(item.getItemId() == R.id.export){
            // Export is only offered when there are rows. Import below has no such check, because
            // it can fill an empty list.
            if(adapter.getCount() == 0){
                AppUtils.toast(getApplicationContext(), getString(R.string.no_entry));
                return true;
            }

            // Request code 128 marks the result as an export folder and 129 as an import file;
            // onActivityResult branches on these same values.
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 140), 128);

        }else if(item.getItemId() == R.id.import_file){
            startActivityForResult(new Intent(this, FolderPicker.class).putExtra("type", 114), 129);
        }
        return true;
    }

    /**
     * The clear runs as the task of a LoadDomainLimitsTask, so the list reloads and shows the
     * empty view afterwards.
     */
    public final void onClearConfirmed(MaterialDialog materialDialog, Sentiment sentiment) {

        try {
            new LoadDomainLimitsTask(() -> {
                DownloadManager.getInstance().getDatabase().clearDomainPartLimit();
            }).execute();
        } catch (Exception e) {
            AppUtils.showError(getApplicationContext(), e.getMessage());
        }

    }

    /**
     * Holds the child views of one list row; getView stores it in the row's tag.
     */
    public static class ViewHolder{
        public MyTextView indexView;
        public MyTextView domainView;
        public MyTextView limitView;
        public MyTextView subdomainView;
        public LinearLayout rowLayout;
    }

    /**
     * Used both for adding, with a null limit, and for editing, with a limit whose values fill the
     * fields. Saving of both kinds goes through validateAndSave.
     */
    public void showEditDialog(DomainPartLimit limit){
        View dialogView = getLayoutInflater().inflate(R.layout.domain_part_limits_dialog, null);
        MaterialEditText domain = dialogView.findViewById(R.id.domain);
        MaterialEditText partLimit = dialogView.findViewById(R.id.part_limit);
        CheckBox useSubdomain = dialogView.findViewById(R.id.use_for_subdomain);

        partLimit.setHint(AppUtils.appendSuffix(getString(R.string.part_limit), ":"));

        if(limit != null){
            if(!AppUtils.isEmpty(limit.getDomain())) {
                domain.setText(limit.getDomain());
            }

            partLimit.setText(String.valueOf(limit.getPartLimit()));
            useSubdomain.setChecked(limit.isUseForSubdomain());
        }

        // autoDismiss(false) keeps the dialog open when Save finds an invalid domain, so
        // validateAndSave and the Cancel handler have to dismiss it themselves.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .title(getString(R.string.domain_part_limits))
                .customView(dialogView, false)
                .positiveText(getString(R.string.save))
                .negativeText(getString(R.string.cancel))

                .onPositive((materialDialog1, sentiment) -> {
                    validateAndSave(domain, partLimit, limit, useSubdomain, materialDialog1, sentiment);
                })
                .onNegative((materialDialog1, sentiment) -> dismissDialog(materialDialog1, sentiment));

        builder.show();
    }

    public static void dismissDialog(MaterialDialog materialDialog, Sentiment sentiment) {
        materialDialog.dismiss();
    }

    /**
     * The domain is trimmed and normalized with AppUtils.getDomainName, and only a non-empty
     * result is saved. The limit text is passed on unparsed, and saveDomainLimit turns it into a
     * number.
     */
    public final void validateAndSave(MaterialEditText domainEditText, MaterialEditText limitEditText, DomainPartLimit entry, CheckBox useForSubdomainCheckbox, MaterialDialog materialDialog, Sentiment sentiment){
        String domain = domainEditText.getText().toString().trim();
        String limit = limitEditText.getText().toString();

        if(domain.length() > 0) {
            String normalizedDomain = AppUtils.getDomainName(domain);
            // If normalization gives an empty value, an error dialog appears and the edit dialog
            // stays open so the user can fix the input.
            if(AppUtils.isEmpty(normalizedDomain)){
                new MaterialDialog.Builder(this)
                        .title(getString(R.string.allowed_http_headers) + "!")
                        .content(getString(R.string.entry_is_invalid, getString(R.string.domain)))
                        .positiveText(getString(R.string.ok))
                        .show();
                return;
            }

            // The edit dialog closes only after the domain passes, and then the save runs in the
            // background and is followed by a reload.
            materialDialog.dismiss();

            new LoadDomainLimitsTask(() -> {
                saveDomainLimit(entry, normalizedDomain, limit, useForSubdomainCheckbox);
            }).execute();

        }else{
            new MaterialDialog.Builder(this)
                    .title(getString(R.string.allowed_http_headers) + "!")
                    .content(getString(R.string.entry_is_invalid, getString(R.string.domain)))
                    .positiveText(getString(R.string.ok))
                    .show();
        }
    }

    /**
     * Passes the edited entry's id, or 0 when no entry is being edited, together with the parsed
     * limit; text that cannot be parsed, such as "abc", is saved as 0.
     */
    public static void saveDomainLimit(DomainPartLimit entry, String domain, String limit, CheckBox useForSubdomainCheckbox){
        DownloadManager.getInstance().getDatabase().savePartLimit(entry != null ? entry.getId() : 0, domain, AppUtils.parseInt(limit, 0), useForSubdomainCheckbox.isChecked(), true);
    }

    /**
     * Runs an optional database change and then reloads every limit. doInBackground fills results
     * off the UI thread, and onPostExecute copies them into the adapter and clears the list.
     */
    public class LoadDomainLimitsTask extends BackgroundTask2<Void>{

        /**
         * Cleared in doInBackground if it throws, so after that the field is non-null only when
         * the supplied change succeeded.
         */
        public Task task;
        public List results = new ArrayList();

        public LoadDomainLimitsTask(Task task){
            this.task = task;
        }

        /**
         * Hides the list, empty view and add button and shows progress until onPostExecute
         * restores them.
         */
        @Override
        public void onPreExecute() {
            DomainPartLimitActivity.this.progressBar.setVisibility(View.VISIBLE);
            DomainPartLimitActivity.this.emptyView.setVisibility(View.GONE);

            DomainPartLimitActivity.this.fab.setVisibility(View.GONE);

            DomainPartLimitActivity.this.listView.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground() {
            if(task != null){
                try{
                    task.run();
                } catch (Throwable e){
                    // Nulling the task keeps onPostExecute from showing the success toast after a
                    // failed change, and the reload below still runs.
                    task = null;
                    AppUtils.showError(DomainPartLimitActivity.this, e.getMessage());
                }
            }

            // The reload follows the change in the same background call, so the list shows the
            // database state after the change.
            results.addAll(DownloadManager.getInstance().getDatabase().getDomainPartLimits().values());

            CompareHelper compareHelper = new CompareHelper();
            Collections.sort(results, (o1, o2) -> compareLimits(compareHelper, (DomainPartLimit) o1, (DomainPartLimit) o2));

            return null;
        }

        /**
         * Orders limits by domain with CompareHelper. Any exception counts as equal, so one bad
         * entry cannot stop the sort.
         */
        public int compareLimits(CompareHelper compareHelper, DomainPartLimit one, DomainPartLimit two){
            try {
                return compareHelper.compare(one.getDomain(), two.getDomain());
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public void onPostExecute(Void result) {
            // The toast text is the import message, and it appears after any supplied task that
            // ran without throwing.
            if(task != null) {
                AppUtils.toast(DomainPartLimitActivity.this.getApplicationContext(), getString(R.string.imported_successfully));
            }

            DomainPartLimitActivity.this.progressBar.setVisibility(View.GONE);

            adapter.clear();
            for (DomainPartLimit limit : (List<DomainPartLimit>) results){
                adapter.add(limit);
            }

            // The list is emptied after copying because the adapter now holds the rows.
            results.clear();

            // Shows either the empty view or the list, never both.
            if (adapter.getCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);

                listView.setVisibility(View.GONE);
            }else {
                emptyView.setVisibility(View.GONE);

                listView.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();

            // The add button comes back only after loading ends, matching onPreExecute.
            DomainPartLimitActivity.this.fab.setVisibility(View.VISIBLE);
        }
    }
}
