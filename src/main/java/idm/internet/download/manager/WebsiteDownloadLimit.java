/*
 * Screen that lists per-website download limits stored in the download database and lets the user
 * add, edit, delete or clear them. Every change is passed as the Task of a LoadTask. In
 * doInBackground that task changes the database, then all limits are re-read and sorted by domain.
 * onPostExecute then rebinds LimitAdapter and toggles the progress bar, empty message, list and
 * add button. Row taps go through MenuOpenListener and MenuItemClickListener, which call back into
 * showEditDialog or queue a delete. When the screen is destroyed, the app's and DownloadService's
 * website limits are refreshed from a background job.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import carbon.widget.CheckBox;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ironsource.adapters.aps.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.BackgroundTask2;
import core.CompareHelper;
import app.core.DownloadConfig;
import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.JsonHelper;
import app.core.Sentiment;
import app.core.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class WebsiteDownloadLimit extends MyAppCompatActivity {

    /**
     * Assigned in onCreate. LoadTask reads these views through the static getters further down.
     */
    public LimitAdapter adapter;
    public Toolbar toolbar;
    public ListView listView;
    public MyTextView emptyView;
    public FloatingActionButton addButton;
    public MaterialProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558454);

        progressBar = findViewById(R.id.LoadingProgress);
        // Shown straight away so the screen looks busy until the first LoadTask finishes.
        progressBar.setVisibility(View.VISIBLE);

        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listView);
        emptyView = findViewById(R.id.EmptyMessage);
        emptyView.setTextColor(AppUtils.getPrimaryTextColor(getApplicationContext()));

        addButton = findViewById(R.id.addButton);

        // Starts empty; the first LoadTask fills it.
        adapter = new LimitAdapter(new ArrayList<DownloadConfig>());
        listView.setAdapter(adapter);

        toolbar.setTitle(getString(2131954341));
        // A failure to install the toolbar as the action bar is ignored; the title and navigation
        // icon are still set on the toolbar itself.
        try{setSupportActionBar(toolbar);}catch (Exception e){}

        toolbar.setNavigationIcon(2131231320);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {finish();} catch (Exception e) {}
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null config opens a blank form, and saving it builds a config with id 0.
                showEditDialog(null);
            }
        });

        // The initial load has no task, so it only reads the list, and onPostExecute shows no
        // success toast.
        new LoadTask(null).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Cleared first so that repeated calls do not stack duplicate items.
        menu.clear();
        getMenuInflater().inflate(2131689507, menu);
        // Tinted only when the preference holds a color; null leaves the icon's default color.
        Integer color = AppUtils.getPreferences(getApplicationContext()).getMenuIconColor();
        if(color!=null){
            DownloadUtils.tintMenuItem(menu.findItem(R.id.clearDownloads), color);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final WebsiteDownloadLimit ACTIVITY = WebsiteDownloadLimit.this;
        // The activity reference is captured so the background job can call stopDownloads after
        // onDestroy has returned.
        JsonHelper.getInstance().execute(() -> ACTIVITY.stopDownloads());
    }

    private void stopDownloads() {
        AppUtils.refreshWebsiteLimit(true);
        // Uses the application context, which outlives this destroyed activity.
        final Context context = getApplicationContext();
        DownloadService.refreshWebsiteLimit(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.clearDownloads) {
            // With no rows there is nothing to clear, so only a toast is shown and no dialog.
            if (adapter.getCount() == 0) {
                AppUtils.toast(getApplicationContext(), getString(2131953228));
            } else {
                new MaterialDialog.Builder(this)
                        .cancelable(false)
                        .content(getString(2131952183))
                        .positiveText(getString(2131951697))
                        .negativeText(getString(2131951683))
                        .onPositive(new MaterialDialog.AppDialogListener() {
                            @Override
                            public void onClick(MaterialDialog dialog, Sentiment which) {
                                try {
                                    // The bulk delete runs as the LoadTask's task, so the list
                                    // reloads, and shows the empty message, right after it.
                                    new LoadTask(()->deleteAll()).execute();
                                } catch (Exception e) {
                                    AppUtils.showError(getApplicationContext(), e.getMessage());
                                }
                            }
                            private void deleteAll() {
                                DownloadManager.getInstance().getDatabase().deleteAllWebsiteDownloadLimits();
                            }
                        })
                        .show();
            }
        }
        return true;
    }

    public void showEditDialog(DownloadConfig config) {
        View view = getLayoutInflater().inflate(2131558731, null);
        MaterialEditText domainEdit = view.findViewById(R.id.DomainEdit);
        MaterialEditText limitEdit = view.findViewById(R.id.LimitEdit);
        CheckBox enableBox = view.findViewById(R.id.EnableBox);
        CheckBox flagBox = view.findViewById(R.id.FlagBox);
        if (config != null) {
            String domain = config.getDomain();
            // A null or empty stored domain leaves the field blank instead of writing it in.
            if(!AppUtils.isEmpty(domain)){
                domainEdit.setText(domain);
            }
            limitEdit.setText(String.valueOf(config.getLimit()));
            enableBox.setChecked(config.isDownloadLink());
            flagBox.setChecked(config.isRefererLink());
        }
        final WebsiteDownloadLimit ACTIVITY = WebsiteDownloadLimit.this;
        // autoDismiss(false) keeps the dialog open while validation fails. validateAndSave closes
        // it only after its checks pass, and the negative button must close it explicitly through
        // dismissDialog.
        new MaterialDialog.Builder(this)
                .canceledOnTouchOutside(false)
                .autoDismiss(false)
                .title(getString(2131953630))
                .customView(view, false)
                .positiveText(getString(2131951688))
                .negativeText(getString(2131951665))
                .onPositive((dialog, which) -> ACTIVITY.validateAndSave(domainEdit, limitEdit, config, enableBox, flagBox, dialog, which))
                .onNegative((dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    /** 验证网址是否有效 */
    public final void validateAndSave(MaterialEditText domainEdit, MaterialEditText limitEdit, DownloadConfig config, CheckBox enableBox, CheckBox flagBox, MaterialDialog dialog, Sentiment which) {
        // Only the domain is trimmed, so a domain of only spaces counts as empty, while the limit
        // text is taken as typed.
        String domain = domainEdit.getText().toString().trim();
        String limit = limitEdit.getText().toString();
        if (domain.length() <= 0 || limit.length() <= 0) {
            new MaterialDialog.Builder(this)
                    .title(getString(2131954034) + "!")
                    .content(getString(2131952446))
                    .positiveText(getString(2131951685))
                    .show();
            return;
        }

        // The entered text is reduced with AppUtils.getDomainName. An empty result is rejected
        // with a second error dialog, and the edit dialog stays open for correction.
        String website = AppUtils.getDomainName(domain);
        if(AppUtils.isEmpty(website)){
            new MaterialDialog.Builder(this)
                    .title(getString(2131954034) + "!")
                    .content(getString(2131952869))
                    .positiveText(getString(2131951685))
                    .show();
            return;
        }

        // Reached only when both checks pass; the dialog closes before the save starts.
        dialog.dismiss();

        // Saving runs as the LoadTask's task, so the list reloads with the saved entry and a
        // success toast follows unless the save throws.
        new LoadTask(()->WebsiteDownloadLimit.saveLimit( config, website, limit, enableBox, flagBox)).execute();
    }

    public static void saveLimit( DownloadConfig config, String website, String limit, CheckBox enableBox, CheckBox flagBox) {
        DownloadManager2 downloadManager = DownloadManager.getInstance().getDatabase();
        // A fresh DownloadConfig is always built. Editing reuses the old id, so an entry with id 5
        // is saved again as id 5 with the new domain, limit and flags; a new entry gets id 0.
        config = new DownloadConfig(
                config != null ? config.getId() : 0,
                website,
                AppUtils.parseInt(limit, 0),
                enableBox.isChecked(),
                flagBox.isChecked()
        );
        downloadManager.saveDownloadConfig(config, true);
    }

    /**
     * Static helper used as the negative-button callback, needed because autoDismiss is off.
     */
    public static void dismissDialog(MaterialDialog dialog, Sentiment which) {
        dialog.dismiss();
    }

    /**
     * Static accessors that LoadTask uses to reach the activity's views and adapter.
     */
    public static MaterialProgressBar getProgressBar(WebsiteDownloadLimit downloadLimit) {
        return downloadLimit.progressBar;
    }

    public static MyTextView getEmptyView(WebsiteDownloadLimit downloadLimit) {
        return downloadLimit.emptyView;
    }

    public static FloatingActionButton getAddButton(WebsiteDownloadLimit downloadLimit) {
        return downloadLimit.addButton;
    }

    public static ListView getListView(WebsiteDownloadLimit downloadLimit) {
        return downloadLimit.listView;
    }

    public static LimitAdapter getAdapter(WebsiteDownloadLimit downloadLimit) {
        return downloadLimit.adapter;
    }

    /**
     * Runs an optional database action and then reloads the whole list. onPreExecute hides the
     * content, doInBackground runs the task and collects the sorted configs, and onPostExecute
     * rebinds the adapter and restores the views.
     */
    public class LoadTask extends BackgroundTask2{

        /**
         * Buffer filled in doInBackground, copied into the adapter in onPostExecute, then emptied.
         */
        public List<DownloadConfig> configs = new ArrayList<>();
        /**
         * Null means a plain reload; it is also set to null when the action throws.
         */
        public Task task;

        public LoadTask(Task task) {
            this.task = task;
        }

        @Override
        public void onPreExecute() {
            // Everything but the progress bar is hidden, so no row or button can be tapped while
            // the data changes.
            getProgressBar(WebsiteDownloadLimit.this).setVisibility(View.VISIBLE);
            getEmptyView(WebsiteDownloadLimit.this).setVisibility(View.GONE);
            getAddButton(WebsiteDownloadLimit.this).setVisibility(View.GONE);
            getListView(WebsiteDownloadLimit.this).setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground() {
            // The action runs before the read, so the reloaded list already reflects its change.
            if(task!=null) {
                try {
                    task.run();
                } catch (Throwable e) {
                    // a failed action suppresses the success message
                    task = null;
                    AppUtils.showError(WebsiteDownloadLimit.this, e.getMessage());
                }
            }
            // Every stored limit is read from the map's values, and the list is then sorted, so
            // the map's own order does not matter.
            configs.addAll(DownloadManager.getInstance().getDatabase().getWebsiteDownloadLimits().values());
            CompareHelper sh = new CompareHelper();
            // Rows are ordered by domain through CompareHelper. A comparison that throws counts as
            // equal.
            Collections.sort(configs, (a,b)->{
                try {
                    return sh.compare(a.getDomain(), b.getDomain());
                } catch (Exception e) {
                    return 0;
                }
            });

            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Forwards the untyped callback to the Void overload below.
            onPostExecute((Void) result);
        }

        public void onPostExecute(Void result) {
            // The toast appears only for a successful action, never for the initial load.
            if(task!=null){
                AppUtils.toast(getApplicationContext(), getString(2131953928));
            }
            getProgressBar(WebsiteDownloadLimit.this).setVisibility(View.GONE);

            // The adapter is cleared and refilled from the fresh read, so deleted rows disappear
            // and edited rows show their new values.
            getAdapter(WebsiteDownloadLimit.this).clear();
            for(DownloadConfig info : configs){
                getAdapter(WebsiteDownloadLimit.this).add(info);
            }

            configs.clear();

            // With zero rows the empty message replaces the list; otherwise the list is shown and
            // the message hidden.
            if (getAdapter(WebsiteDownloadLimit.this).getCount() == 0) {
                getEmptyView(WebsiteDownloadLimit.this).setVisibility(View.VISIBLE);
                getListView(WebsiteDownloadLimit.this).setVisibility(View.GONE);
            } else {
                getEmptyView(WebsiteDownloadLimit.this).setVisibility(View.GONE);
                getListView(WebsiteDownloadLimit.this).setVisibility(View.VISIBLE);
            }

            getAdapter(WebsiteDownloadLimit.this).notifyDataSetChanged();

            // The add button comes back only after the reload, which matches onPreExecute hiding
            // it.
            getAddButton(WebsiteDownloadLimit.this).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds each DownloadConfig to a row view. The resource id passed to super is 0 because
     * getView inflates its own layout.
     */
    public class LimitAdapter extends ArrayAdapter<DownloadConfig> {

        /**
         * Read by MenuOpenListener and the listeners it creates to reach this activity.
         */
        final WebsiteDownloadLimit activity = WebsiteDownloadLimit.this;

        public LimitAdapter(List<DownloadConfig> objects) {
            super(WebsiteDownloadLimit.this, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DownloadConfig downloadConfig = getItem(position);
            ViewHolder viewHolder;

            // First use inflates the row and caches its child views in the tag. Recycled rows
            // fetch the cached holder and skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(2131559134, null, false);
                viewHolder = new ViewHolder();
                viewHolder.indexView = convertView.findViewById(R.id.IndexView);
                viewHolder.domainView = convertView.findViewById(R.id.domain);
                viewHolder.limitView = convertView.findViewById(R.id.LimitEdit);
                viewHolder.enabledView = convertView.findViewById(R.id.EnableBox);
                viewHolder.flagView = convertView.findViewById(R.id.StateView);
                viewHolder.containerView = convertView.findViewById(R.id.ContainerLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The index is shown 1-based, so position 0 displays "1".
            viewHolder.indexView.setText(String.valueOf(position+1));
            viewHolder.domainView.setText(downloadConfig.getDomain());
            // Each line is built as a label, a colon and the value in bold tags, then parsed as
            // HTML. The booleans below are shown with the same two strings used as the dialogs'
            // positive and negative button texts.
            viewHolder.limitView.setText(Html.fromHtml(getString(2131952060) + ": <b>" + downloadConfig.getLimit() + "</b>"));
            viewHolder.enabledView.setText(Html.fromHtml(getString(2131952328) + ": <b>" + (downloadConfig.isDownloadLink() ? getString(2131951697) : getString(2131951683)) + "</b>"));
            viewHolder.flagView.setText(Html.fromHtml(getString(2131952338) + ": <b>" + (downloadConfig.isRefererLink() ? getString(2131951697) : getString(2131951683)) + "</b>"));
            // A new listener is set on every bind, so a recycled row's container always opens the
            // menu for the config it now shows.
            viewHolder.containerView.setOnClickListener(new MenuOpenListener(this, downloadConfig));
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView can rebind a recycled row without looking them up
     * again.
     */
    public static class ViewHolder{
        public MyTextView indexView, domainView, limitView, enabledView, flagView;
        public LinearLayout containerView;
    }
}
