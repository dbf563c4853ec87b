/*
 * Manages the ad-blocker host lists: it shows the built-in list plus every source recorded in the
 * database, together with per-source and total host counts. LoadHostsTask rebuilds the list by
 * reading the bundled hosts.txt asset and each source's file in the private files directory, then
 * fills HostsAdapter. A file chosen in the picker is imported in onActivityResult, and the online
 * action fetches all selected remote lists into one file. Both write a file under getFilesDir,
 * record it with saveHostsSource, and then rerun LoadHostsTask. The adapter's per-row popup opens,
 * shares or removes a source, and a removal also reloads the list.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.MyAppCompatActivity;
import acr.browser.lightning.app.BrowserApp;
import acr.browser.lightning.utils.AdBlockRefreshEvent;
import acr.browser.lightning.utils.Utils;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import core.AppUtils;
import app.core.DownloadManager;
import app.core.DownloadManager2;
import app.core.HostsSource;
import app.core.HttpRequest2;
import app.core.HttpResponse;
import app.core.MaterialDialog;
import app.core.BackgroundTask2;
import app.core.ProgressTask;
import app.core.Sentiment;
import app.core.SmartFile;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Screen that lists host sources. The settings toggles live in its options menu, and each source
 * row has a popup menu of its own.
 */
public class HostsManagement extends MyAppCompatActivity {


    /**
     * Spinner that stays visible while LoadHostsTask runs and is hidden in its onPostExecute.
     */
    private MaterialProgressBar progressBar;
    /**
     * Backs listView. Its rows are replaced completely on each LoadHostsTask completion.
     */
    private HostsAdapter hostsAdapter;
    private Toolbar toolbar;
    private ListView listView;
    /**
     * Shows the number of distinct hosts across all loaded sources, set from
     * LoadHostsTask.totalHosts.
     */
    private MyTextView countView;
    private MyTextView descriptionView;
    private View divider;
    /**
     * Launches the file picker for importing a local hosts file. It is hidden while a load is in
     * progress.
     */
    private FloatingActionButton addButton;

    @Override
    public boolean isMenuMultiLine() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 117 is the request code passed to startActivityForResult by the add button, so only
        // results from that picker are handled, and only when the user confirmed a choice.
        if (requestCode == 117 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("result");
            if (AppUtils.isBlank(path)) {
                AppUtils.showError(getApplicationContext(), getString(R.string.invalid_selection_folder));
                return; //folder is not selected
            }

            // A non-blank path that no longer exists gets the same invalid-selection error as a
            // missing path.
            final SmartFile selectedFile = new SmartFile(path);
            if (!selectedFile.exists()) {
                AppUtils.showError(getApplicationContext(), getString(R.string.invalid_selection_folder));
                return; //file doesn't exists
            }

            // Imports the picked file on a ProgressTask: doInBackground writes a normalized copy,
            // and onPostExecute reports the outcome and refreshes the list.
            new ProgressTask<Void>(HostsManagement.this) {

                private Throwable error = null;

                @Override
                public Void doInBackground() {
                    //collect items from hosts.txt
                    Set<String> hosts = new HashSet<>();
                    if (!AppUtils.getSettings(getApplicationContext()).isHostsDisabled()) {
                        AssetManager assetManager = getAssets();
                        BufferedReader buffReader = null;
                        try {
                            buffReader = new BufferedReader(new InputStreamReader(assetManager.open("hosts.txt")));
                            String line;
                            while ((line = buffReader.readLine()) != null) {
                                String item = line.trim();
                                if (!AppUtils.isBlank(item)) {
                                    hosts.add(item);
                                }
                            }
                        } catch (Exception e) {
                        } finally {
                            Utils.close(buffReader);
                        }
                    }

                    BufferedReader buffReader = null;
                    OutputStream outStream = null;
                    try {
                        //save into private folder
                        String fileName = "hosts-" + System.currentTimeMillis() + ".txt";
                        // The timestamped name, hosts-<millis>.txt, gives each import its own
                        // file, so a second import does not overwrite the first. LoadHostsTask
                        // later reopens the file by this name from getFilesDir.
                        SmartFile targetFile = new SmartFile(getFilesDir(), fileName);
                        outStream = targetFile.openOutputStream();
                        // The source file is read line by line, and each line is written out as
                        // one host per line.
                        buffReader = new BufferedReader(new InputStreamReader(selectedFile.openInputStream()));

                        String line;
                        while ((line = buffReader.readLine()) != null) {
                            try {
                                // extractHost reduces a raw line to a host. A line that throws or
                                // yields blank text is dropped on its own, so one malformed line
                                // does not abort the whole import.
                                String item = AppUtils.extractHost(line);
                                if (!AppUtils.isBlank(item)) {
                                    outStream.write(item.getBytes());
                                    outStream.write("\n".getBytes());
                                }
                            } catch (Exception e) {

                            }
                        }
                        // Flushing before the record is saved means the copy is complete on disk
                        // before the source becomes visible to LoadHostsTask.
                        outStream.flush();
                        // The picked file's path becomes the title, and the name of the private copy
                        // in the files directory is what later loads read.
                        HostsSource hostsFile = new HostsSource(HostsSource.SourceType.FILE, -1, selectedFile.getPath(), targetFile.getName(), 0, System.currentTimeMillis());
                        // Without this database record the copied file would never be listed or
                        // counted. A failure here still leaves the copied file on disk and sets
                        // error.
                        DownloadManager.getInstance().getDatabase().saveHostsSource(hostsFile);

                    } catch (Throwable e) {
                        // Any failure in opening, reading, writing or saving ends up here and is
                        // reported in onPostExecute instead of crashing the task.
                        error = e;
                    } finally {
                        Utils.close(buffReader);
                        Utils.close(outStream);

                        hosts.clear();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    // On failure only the message is shown. On success the list is reloaded so the
                    // new source and the new totals appear.
                    if (error != null) {
                        AppUtils.showError(getApplicationContext(), error.getMessage());
                    } else {
                        new LoadHostsTask().execute();
                        AppUtils.toast(getApplicationContext(), getString(R.string.done));
                    }
                    super.onPostExecute(result);
                }
            }.execute();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_activity);

        progressBar = findViewById(R.id.progressbar);
        // The spinner is shown up front because the initial LoadHostsTask below starts with the
        // views still empty.
        progressBar.setVisibility(View.VISIBLE);
        toolbar = findViewById(R.id.toolbar);
        listView = findViewById(R.id.listView);
        countView = findViewById(R.id.count);
        countView.setTextColor(AppUtils.getTextColor(getApplicationContext()));

        descriptionView = findViewById(R.id.description);
        divider = findViewById(R.id.line);

        // The first string is trimmed and any trailing "." is removed before ". " is added. For
        // example, "Blocks ads." becomes "Blocks ads. " followed by the second string, so exactly
        // one period separates the two sentences.
        descriptionView.setText(AppUtils.removeSuffix(getString(R.string.host_detail).trim(), ".").trim() + ". " + getString(R.string.host_detail2, getString(R.string.contact_via_email)));
        descriptionView.setTextColor(AppUtils.getTextColor(getApplicationContext()));

        addButton = findViewById(R.id.addButton);
        hostsAdapter = new HostsAdapter(new ArrayList<>());
        listView.setAdapter(hostsAdapter);

        toolbar.setTitle(getString(R.string.adblocker));
        // A failure to install the toolbar as the action bar is ignored, and the screen still
        // loads.
        try {
            setSupportActionBar(toolbar);
        } catch (Exception e) {
        }


        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener((View v) -> {
            try {
                finish();
            } catch (Exception e) {
            }
        });

        // Opens FolderPicker with type 117, starting at the default download path. The chosen path
        // comes back to onActivityResult under the same request code.
        addButton.setOnClickListener(v -> {
            try {
                Intent picker = new Intent(getApplicationContext(), FolderPicker.class);
                picker.putExtra("type", 117);
                picker.putExtra("path", AppUtils.getDefaultDownloadPath());
                startActivityForResult(picker, 117);
            } catch (Exception e) {
            }
        });

        // The first population of the list. Every later refresh also goes through a new
        // LoadHostsTask.
        new LoadHostsTask().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so that recreating it does not add the items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.host_menu, menu);

        MenuItem item1 = menu.findItem(R.id.menu1);
        if (item1 != null) {
            // The checkable items mirror the stored settings each time the menu is built.
            item1.setChecked(AppUtils.getSettings(getApplicationContext()).isAutoUpdate());
        }

        MenuItem item2 = menu.findItem(R.id.menu2);
        if (item2 != null) {
            item2.setChecked(AppUtils.getSettings(getApplicationContext()).isHostsDisabled());
        }

        MenuItem item3 = menu.findItem(R.id.menu3);
        if (item3 != null) {
            int autoDownloadPeriod = AppUtils.getSettings(getApplicationContext()).getAutoDownloadPeriod();
            // The title shows the saved period when it is above 0; otherwise it shows the disabled
            // label in parentheses, so a stored 0 reads as disabled.
            item3.setTitle(AppUtils.formatString(this, R.string.action_auto_update_hour, autoDownloadPeriod > 0 ? String.valueOf(autoDownloadPeriod) : "(" + getString(R.string.disabled) + ")"));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        try {
            BrowserApp.getBus(getApplicationContext()).post(new AdBlockRefreshEvent());
        } catch (Throwable e) {
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Checkable items are not toggled by the framework here, so the state is flipped by hand
        // and the new value is written to the settings.
        if (item.getItemId() == R.id.menu1) {
            //toggle
            item.setChecked(!item.isChecked());
            AppUtils.getSettings(getApplicationContext()).setAutoUpdate(getApplicationContext(), item.isChecked());
        } else if (item.getItemId() == R.id.menu2) {
            //toggle
            item.setChecked(!item.isChecked());
            // Disabling the built-in list changes whether the asset is counted by LoadHostsTask,
            // so the list is reloaded right away.
            AppUtils.getSettings(getApplicationContext()).setHostsDisabled(getApplicationContext(), item.isChecked());
            new LoadHostsTask().execute(); //refresh
        } else if (item.getItemId() == R.id.menu0) {
            Intent intent = new Intent(HostsManagement.this, HostsWhitelistManagement.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.reload) {
            Intent intent = new Intent(HostsManagement.this, HostsSourceManagement.class);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu3) {
            // The input is prefilled only when a positive period is stored; otherwise the field
            // starts empty.
            int savedPeriod = AppUtils.getSettings(getApplicationContext()).getAutoDownloadPeriod();
            new MaterialDialog.Builder(HostsManagement.this)
                    .cancelable(false)
                    .content(getString(R.string.action_auto_update_hour, "n"))
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .input(null, savedPeriod > 0 ? String.valueOf(savedPeriod) : null, true, new MaterialDialog.InputCallback() {
                        // Typed text is ignored here. The value is read from the edit text only
                        // when Save is pressed.
                        @Override
                        public void onInput(MaterialDialog materialDialog, CharSequence inputText) {
                        }
                    })
                    .autoDismiss(true)
                    .positiveText(getString(R.string.save))
                    .negativeText(getString(R.string.cancel))
                    .onPositive(new MaterialDialog.AppDialogListener() {
                        @Override
                        public void onClick(MaterialDialog dialog, Sentiment which) {
                            String text = dialog.getInputEditText().getText().toString().trim();
                            // Non-numeric or empty text parses to 0. A result of 0 or below is
                            // saved in the settings, and the stored preference is then removed
                            // instead of saved, so for example "abc" or "" disables auto-download.
                            int num = AppUtils.parseInt(text, 0);
                            AppUtils.getSettings(getApplicationContext()).setAutoDownloadPeriod(num);
                            if (num > 0) {
                                AppUtils.getPreferences(getApplicationContext()).putInt("hosts_auto_download_period", num);
                            } else {
                                AppUtils.getPreferences(getApplicationContext()).remove("hosts_auto_download_period");
                            }

                            // The title is updated directly on the toolbar's menu because
                            // onCreateOptionsMenu is not run again after the dialog closes.
                            MenuItem item = toolbar.getMenu().findItem(R.id.menu3);
                            if (item != null) {
                                item.setTitle(AppUtils.formatString(HostsManagement.this, R.string.action_auto_update_hour, num > 0 ? String.valueOf(num) : "(" + getString(R.string.disabled) + ")"));
                            }
                        }
                    }).show();


        } else if (item.getItemId() == R.id.menu4) {
            // Downloads every selected online host list and merges them into a single file,
            // showing progress as a count of URLs processed.
            new ProgressTask<Void>(HostsManagement.this, true, 0) {
                // Holds the most recent failure. Later URLs can overwrite an earlier error, and
                // the loop keeps going after a failure.
                private Throwable error = null;
                // The set removes duplicates, so a host listed in two sources is written only
                // once.
                private final Set<String> foundHosts = new HashSet<>();
                // Becomes true only after the merged file is written and registered. onPostExecute
                // uses it to tell a partial success from a total failure.
                private boolean onlineSaved = false;

                private Void scanHosts() {
                    try {
                        List<String> urls = DownloadManager2.getInstance(getApplicationContext()).getSelectedHostSources();
                        // With no sources selected, an error is thrown, caught by the outer
                        // handler, and shown as this task's error.
                        if (urls.size() == 0) {
                            throw new Exception(getString(R.string.filterlist_not_found));
                        }
                        // Progress UI is updated through runOnUiThread, and the maximum is set to
                        // the number of URLs.
                        runOnUiThread(() -> showTotal(urls));

                        // An AtomicInteger is used because the lambda passed to runOnUiThread can
                        // only capture an effectively final variable, while the count has to
                        // change on each pass.
                        AtomicInteger num = new AtomicInteger(0);
                        for (String url : urls) {
                            HttpResponse response = null;
                            BufferedReader buffReader = null;
                            BufferedInputStream inStream = null;
                            try {
                                // Cancellation is checked before each request, again after the
                                // response, and on every line read. Breaking out here skips the
                                // remaining URLs but still saves whatever hosts were already
                                // collected.
                                if (isCancelled()) {
                                    break;
                                }

                                HttpRequest2.HttpRequestBuilder bReq = new HttpRequest2.HttpRequestBuilder()
                                        .url(AppUtils.toUrl(url));
                                //header
                                bReq.header("Accept-Encoding", "gzip, deflate");
                                //timeouts
                                bReq.header("CONNECT_TIMEOUT", "120000");
                                bReq.header("READ_TIMEOUT", "120000");

                                // The client is chosen by the proxy setting, so requests go
                                // through the proxy only when it is enabled.
                                response = AppUtils.getClient(AppUtils.getSettings(getApplicationContext()).isProxyEnabled()).newCall(bReq.build()).execute();
                                int status = response.getStatusCode();

                                if (isCancelled()) {
                                    break;
                                }

                                // Only 200 and 206 responses are parsed. Any other status parses
                                // nothing but still counts as a processed URL.
                                if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL) {
                                    String contentType = AppUtils.normalizeContentType(response.getContentType());

                                    String mimeType = AppUtils.resolveMimeType(url, response, AppUtils.getContentLength(response, status == HttpURLConnection.HTTP_PARTIAL));
                                    // Responses resolved as HTML are not parsed as host lists, and
                                    // the loop moves straight on to the next URL.
                                    if (mimeType.contains("text/html")) {
                                        //skip html pages
                                        continue;
                                    }
                                    // The body is read through an 8 KB buffer, one line at a time.
                                    inStream = new BufferedInputStream(response.getStream(), 8 * 1024);
                                    buffReader = new BufferedReader(new InputStreamReader(inStream));
                                    String line = null;
                                    while ((line = buffReader.readLine()) != null) {
                                        if (isCancelled()) {
                                            // Cancelling in the middle of a body returns at once,
                                            // so nothing is written and no source is registered.
                                            return null;
                                        }

                                        // Each line is reduced to its host by extractHost, and
                                        // lines that yield blank text are skipped.
                                        line = AppUtils.extractHost(line);
                                        if (AppUtils.isBlank(line)) {
                                            continue;
                                        }
                                        foundHosts.add(line);
                                    }
                                }

                                //update progress
                                num.incrementAndGet();
                                runOnUiThread(() -> showProgress(num));
                            } catch (Throwable e) {
                                try {
                                    if (AppUtils.getSettings(getApplicationContext()).isProxyEnabled() && AppUtils.getProxyConfig() != null && AppUtils.getProxyConfig().isValid()) {
                                        if (e instanceof ProtocolException) {
                                            this.error = AppUtils.buildProxyError(HostsManagement.this, AppUtils.getProxyConfig(), e, 109, getString(R.string.protocol_error), getString(R.string.protocol_error_proxy));
                                        } else if (e instanceof UnknownHostException) {
                                            this.error = AppUtils.buildProxyError(HostsManagement.this, AppUtils.getProxyConfig(), e, 109, getString(R.string.unable_resolve_host), getString(R.string.unable_resolve_host_proxy));
                                        } else {
                                            this.error = AppUtils.buildProxyError(HostsManagement.this, AppUtils.getProxyConfig(), e, 109, getString(R.string.unable_connect_host), getString(R.string.unable_connect_host_proxy));
                                        }
                                    } else {
                                        this.error = e;
                                    }
                                } catch (Throwable ex) {
                                    this.error = e;
                                }
                                e.printStackTrace();
                            } finally {
                                // The stream and the response are closed after every URL, whether
                                // it succeeded or failed.
                                AppUtils.closeQuietly(inStream);
                                AppUtils.closeQuietly(response);
                            }
                        }

                        //save into file
                        if (foundHosts.size() == 0) {
                            if (this.error == null) {
                                throw new Exception(getString(R.string.no_data_online_repo));
                            }
                        } else {
                            OutputStream outStream = null;
                            try {
                                // The fixed name hosts-online.txt means each fetch replaces the
                                // previous merged online file rather than adding another one.
                                SmartFile targetFile = new SmartFile(getFilesDir(), "hosts-online.txt");
                                outStream = targetFile.openOutputStream();
                                for (String host : foundHosts) {
                                    outStream.write(host.getBytes());
                                    outStream.write("\n".getBytes());
                                }
                                outStream.flush();
                                // The merged file is registered as the single ONLINE source, with
                                // the online-hosts label as its display name.
                                HostsSource hostsFile = new HostsSource(HostsSource.SourceType.ONLINE, -1, getString(R.string.online_hosts), targetFile.getName(), 0, System.currentTimeMillis());
                                DownloadManager.getInstance().getDatabase().saveHostsSource(hostsFile);
                                // Set only after writing and registration succeed, so
                                // onPostExecute reports saved only when the file is in use.
                                onlineSaved = true;
                            } finally {
                                AppUtils.closeQuietly(outStream);
                            }
                        }

                    } catch (Throwable e) {
                        this.error = e;
                    }
                    // The collected hosts are released once the file is written.
                    this.foundHosts.clear();
                    return null;
                }

                private void showProgress(AtomicInteger num) {
                    try {
                        // Any failure to update the dialog is ignored so that progress display can
                        // never stop the scan.
                        getDialog().setProgress(num.get());
                    } catch (Throwable e) {
                    }
                }

                private void showTotal(List<String> urls) {
                    try {
                        getDialog().setMaxProgress(urls.size());
                        getDialog().setProgress(0);
                    } catch (Throwable e) {
                    }
                }

                @Override
                public Void doInBackground() {
                    return scanHosts();
                }

                @Override
                public void onPostExecute(Void result) {
                    // The base class runs first, and then the result is handled.
                    super.onPostExecute(result);

                    // A cancelled scan leaves the list and the messages untouched.
                    if (isCancelled()) {
                        return;
                    }
                    // The list is reloaded on full success, and also when some sources failed but
                    // the file was saved. For example, with 3 URLs where one fails and two return
                    // hosts, the list reloads and a warning shows the last error.
                    if (this.error == null || onlineSaved) {
                        new LoadHostsTask().execute(); //refresh
                    }

                    if (this.error != null) {
                        // A saved file together with an error gives a warning dialog. An error
                        // with nothing saved gives a plain error message.
                        if (onlineSaved) {
                            new MaterialDialog.Builder(HostsManagement.this)
                                    .title(R.string.warning)
                                    .canceledOnTouchOutside(false)
                                    .content(getBoldString(R.string.msg_host_saved_online, this.error.getMessage()))
                                    .positiveText(R.string.ok)
                                    .show();
                        } else {
                            AppUtils.showError(getApplicationContext(), error.getMessage());
                        }
                    } else {
                        AppUtils.toast(getApplicationContext(), getString(R.string.done));
                    }

                }
            }.execute();
        } else if (item.getItemId() == R.id.menu5) {
            // The message names the ad blocker and a contact link. Linkify then turns the web
            // address into a tappable link inside the dialog.
            CharSequence msg = getBoldString(R.string.developer_of_app, getString(R.string.adblocker), getString(R.string.contact_developer), "https://www.vendor.example/contact");
            SpannableString spanMsg = new SpannableString(msg);
            Linkify.addLinks(spanMsg, Linkify.WEB_URLS);

            new MaterialDialog.Builder(HostsManagement.this)
                    .title(R.string.warning)
                    .canceledOnTouchOutside(false)
                    .content(spanMsg)
                    .positiveText(R.string.ok)
                    .show();
        }
        return true;
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip repeated findViewById
     * lookups.
     */
    private static class ViewHolder {
        MyTextView indexView;
        MyTextView titleView;
        MyTextView dateView;
        MyTextView countView;
        MyTextView pathView;
        LinearLayout menuButton;


    }

    /**
     * Reads every host list to compute the counts shown on screen, then rebuilds the adapter's
     * rows. Each refresh uses a new instance.
     */
    private class LoadHostsTask extends BackgroundTask2<Void> {
        /**
         * Copies of the database sources, each carrying its freshly counted host total, built in
         * the background and consumed in onPostExecute.
         */
        List<HostsSource> entries = new ArrayList<HostsSource>();
        /**
         * Number of distinct non-blank hosts across the asset (when enabled) and all source files
         * combined.
         */
        long totalHosts = 0;
        /**
         * Number of distinct lines in the built-in asset. It stays 0 while the built-in list is
         * disabled.
         */
        long assetHosts = 0;

        @Override
        public void onPreExecute() {
            // Everything except the spinner is hidden during the load, so the user cannot act on
            // stale rows.
            progressBar.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }

        @Override
        public Void doInBackground() {
            try {
                //collect items from hosts.txt
                Set<String> hosts = new HashSet<>();
                // The built-in asset seeds the shared set only when it is enabled, so disabling it
                // removes its hosts from the total as well.
                if (!AppUtils.getSettings(getApplicationContext()).isHostsDisabled()) {
                    AssetManager assetManager = getAssets();
                    BufferedReader buffReader = null;
                    try {
                        buffReader = new BufferedReader(new InputStreamReader(assetManager.open("hosts.txt")));
                        String line;
                        while ((line = buffReader.readLine()) != null) {
                            String item = line.trim();
                            if (!AppUtils.isBlank(item)) {
                                hosts.add(item);
                            }
                        }
                    } catch (Exception e) {

                    } finally {
                        Utils.close(buffReader);
                    }
                    // Asset lines are trimmed and deduplicated, so assetHosts counts distinct
                    // entries.
                    assetHosts = hosts.size();
                }

                // Each recorded source is read from its file in getFilesDir by its stored file
                // name.
                List<HostsSource> installed = DownloadManager.getInstance().getDatabase().getHostsFiles();
                for (HostsSource host : installed) {
                    long count = 0;
                    BufferedReader buffReader = null;
                    try {
                        //sources without a readable file are still listed with zero hosts
                        if (!AppUtils.isBlank(host.getFileName())) {
                            SmartFile targetFile = new SmartFile(getFilesDir(), host.getFileName());
                            if (targetFile.exists()) {
                                buffReader = new BufferedReader(new InputStreamReader(targetFile.openInputStream()));
                                String line = null;
                                while ((line = buffReader.readLine()) != null) {
                                    line = line.trim();
                                    if (!AppUtils.isBlank(line)) {
                                        hosts.add(line);
                                        // The per-source count grows on every non-blank line,
                                        // duplicates included, while the shared set counts each
                                        // host once. For example, a file with a, b, a shows 3
                                        // hosts on its row but adds only 2 to the total.
                                        count++;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        Utils.close(buffReader);
                    }

                    // A new HostsSource is built with the same fields as the record but the
                    // counted total. A missing or unreadable file is still listed with whatever
                    // count was reached.
                    entries.add(new HostsSource(host.getSourceType(), host.getId(), host.getName(), host.getFileName(), count, host.getAdded()));
                }
                installed.clear();
                // The total is taken from the shared set after all files are read, so hosts that
                // appear in several sources count once.
                totalHosts = hosts.size();
                hosts.clear();
            } catch (Throwable e) {
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            progressBar.setVisibility(View.GONE);
            hostsAdapter.clear();

            // The built-in row is always added first, before the database sources. Its name
            // carries an HTML font tag with the error colour when the list is disabled, which
            // getView renders through Html.fromHtml. Its file-name slot holds the built-in
            // repository label, and its added time is a fixed constant.
            hostsAdapter.add(new HostsSource(HostsSource.SourceType.INTERNAL, -1, getString(R.string.builtin_hosts) + (AppUtils.getSettings(getApplicationContext()).isHostsDisabled() ? (" <font color='" + AppUtils.formatColor(AppUtils.getErrorColor(getApplicationContext())) + "'>(" + getString(R.string.state_disabled) + ")</font>") : ""), getString(R.string.builtin_repository), assetHosts, 1503989302000l));

            for (HostsSource host : entries) {
                hostsAdapter.add(host);
            }
            entries.clear();
            // The total is shown in bold inside the detected-hosts string.
            countView.setText(Html.fromHtml(getString(R.string.detected_hosts, "<b>" + totalHosts + "</b>")));

            // The views hidden in onPreExecute are shown again now that the rows are in place.
            descriptionView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

            hostsAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Renders one row per source and attaches the popup menu that opens, views, shares or removes
     * that source.
     */
    private class HostsAdapter extends ArrayAdapter<HostsSource> {
        /**
         * Computed once at construction and used to show the full path of file-backed sources.
         */
        String filesDirPath = getFilesDir().getAbsolutePath();

        HostsAdapter(List<HostsSource> c) {
            super(HostsManagement.this, 0, c);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final HostsSource source = getItem(position);
            View view = convertView;
            ViewHolder viewHolder = null;
            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.filter_item_row, null, false);

                viewHolder = new ViewHolder();
                viewHolder.indexView = view.findViewById(R.id.index);
                viewHolder.dateView = view.findViewById(R.id.date);
                viewHolder.titleView = view.findViewById(R.id.name);
                viewHolder.countView = view.findViewById(R.id.size);
                viewHolder.pathView = view.findViewById(R.id.path);
                viewHolder.menuButton = view.findViewById(R.id.menu);

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }


            // The position is shown 1-based, so the built-in row is numbered 1.
            viewHolder.indexView.setText(String.valueOf(position + 1));
            // Names go through Html.fromHtml, which is how the built-in row's coloured disabled
            // label is shown.
            viewHolder.titleView.setText(Html.fromHtml(source.getName()));
            viewHolder.dateView.setText(Html.fromHtml(getString(R.string.last_modified) + ": <b>" + AppUtils.formatDate(source.getAdded(), false) + "</b>"));

            // The built-in row shows its label as the path. Other sources show the files directory
            // joined with their file name.
            if (source.getSourceType() == HostsSource.SourceType.INTERNAL) {
                viewHolder.pathView.setText(Html.fromHtml(getString(R.string.path_colon) + ": <b>" + source.getFileName() + "</b>"));
            } else {
                viewHolder.pathView.setText(Html.fromHtml(getString(R.string.path_colon) + ": <b>" + filesDirPath + "/" + source.getFileName() + "</b>"));
            }

            viewHolder.countView.setText(Html.fromHtml(getString(R.string.n_hosts, "<b>" + source.getHostCount() + "</b>")));


            // The listener is set again on every bind because a recycled row may now stand for a
            // different source.
            viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupMenu popup = new PopupMenu(HostsManagement.this, v);

                    getMenuInflater().inflate(R.menu.filter_menu_file, popup.getMenu());
                    // The built-in source cannot be viewed or removed, and the online source
                    // cannot be viewed. Open and share stay available for both.
                    if (source.getSourceType() == HostsSource.SourceType.INTERNAL) {
                        //built-in filter
                        popup.getMenu().findItem(R.id.view).setVisible(false);
                        popup.getMenu().findItem(R.id.remove).setVisible(false);
                    } else if (source.getSourceType() == HostsSource.SourceType.ONLINE) {
                        //online filter
                        popup.getMenu().findItem(R.id.view).setVisible(false);
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.view) {
                                try {
                                    // Opens the stored copy in getFilesDir by its recorded file
                                    // name.
                                    SmartFile file = new SmartFile(getFilesDir(), source.getFileName());
                                    AppUtils.openFile(HostsManagement.this, file.getPath());
                                } catch (Throwable e) {
                                    AppUtils.showError(getApplicationContext(), e.getMessage());
                                }
                            } else if (item.getItemId() == R.id.open) {
                                //open
                                try {
                                    // The built-in list exists only as an asset, so it is first
                                    // copied to files/hosts.txt to get a real path to open. That
                                    // name does not clash with the hosts-*.txt names used by
                                    // imports and online fetches.
                                    if (source.getSourceType() == HostsSource.SourceType.INTERNAL) {
                                        new ProgressTask<Void>(HostsManagement.this) {

                                            File file = new File(getFilesDir(), "hosts.txt");

                                            private Throwable error = null;

                                            @Override
                                            public Void doInBackground() {

                                                try {
                                                    copyAssetToFile("hosts.txt", file);
                                                } catch (Throwable e) {
                                                    error = e;
                                                }


                                                return null;
                                            }

                                            @Override
                                            public void onPostExecute(Void result) {
                                                if (error != null) {
                                                    AppUtils.showError(getApplicationContext(), error.getMessage());
                                                } else {
                                                    try {
                                                        AppUtils.openFile(HostsManagement.this, file.getAbsolutePath());
                                                    } catch (Exception e) {
                                                        AppUtils.showError(getApplicationContext(), e.getMessage());
                                                    }
                                                }
                                                super.onPostExecute(result);
                                            }
                                        }.execute();

                                    } else {
                                        // File-backed sources already live in getFilesDir and are
                                        // opened in place.
                                        SmartFile file = new SmartFile(getFilesDir(), source.getFileName());
                                        AppUtils.openFile(HostsManagement.this, file.getPath());
                                    }

                                } catch (Exception e) {
                                    AppUtils.showError(getApplicationContext(), e.getMessage());
                                }
                            } else if (item.getItemId() == R.id.action_share) {
                                //share
                                try {
                                    // Sharing follows the same route as opening: the built-in list
                                    // is copied out of the assets first, and other sources are
                                    // shared from their stored file.
                                    if (source.getSourceType() == HostsSource.SourceType.INTERNAL) {
                                        new ProgressTask<Void>(HostsManagement.this) {

                                            File file = new File(getFilesDir(), "hosts.txt");

                                            private Throwable error = null;

                                            @Override
                                            public Void doInBackground() {

                                                try {
                                                    copyAssetToFile("hosts.txt", file);
                                                } catch (Throwable e) {
                                                    error = e;
                                                }


                                                return null;
                                            }

                                            @Override
                                            public void onPostExecute(Void result) {
                                                if (error != null) {
                                                    AppUtils.showError(getApplicationContext(), error.getMessage());
                                                } else {
                                                    try {
                                                        AppUtils.shareFile(HostsManagement.this, "Checkout " + source.getName(), "", file.getAbsolutePath());
                                                    } catch (Exception e) {
                                                        AppUtils.showError(getApplicationContext(), e.getMessage());
                                                    }
                                                }
                                                super.onPostExecute(result);
                                            }
                                        }.execute();

                                    } else {
                                        SmartFile file = new SmartFile(getFilesDir(), source.getFileName());
                                        AppUtils.shareFile(HostsManagement.this, "Checkout " + source.getName(), "", file.getPath());
                                    }

                                } catch (Exception e) {
                                    AppUtils.showError(getApplicationContext(), e.getMessage());
                                }
                            } else if (item.getItemId() == R.id.remove) {
                                //remove
                                new MaterialDialog.Builder(HostsManagement.this)
                                        .title(R.string.delete)
                                        .content(Html.fromHtml(getString(R.string.question_delete_new, "\"<b>" + source.getName() + "</b>\"")))
                                        .positiveText(getString(R.string.yes))
                                        .negativeText(getString(R.string.no))
                                        .onPositive(new MaterialDialog.AppDialogListener() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, Sentiment which) {

                                                try {
                                                    new ProgressTask<Void>(HostsManagement.this) {

                                                        @Override
                                                        public Void doInBackground() {
                                                            // The file and the database record are deleted in
                                                            // separate try blocks, so a failed file deletion
                                                            // still lets the record be removed.
                                                            try {
                                                                //delete file
                                                                SmartFile targetFile = new SmartFile(getFilesDir(), source.getFileName());
                                                                targetFile.delete();
                                                            } catch (Throwable e) {
                                                            }

                                                            try {
                                                                DownloadManager.getInstance().getDatabase().deleteHostsFile(source.getId(), source.getFileName());
                                                            } catch (Throwable e) {

                                                            }
                                                            return null;
                                                        }

                                                        @Override
                                                        public void onPostExecute(Void result) {

                                                            // The list is reloaded and success is shown whether
                                                            // or not either deletion threw.
                                                            new LoadHostsTask().execute(); //refresh
                                                            AppUtils.toast(getApplicationContext(), getString(R.string.done));
                                                            super.onPostExecute(result);
                                                        }
                                                    }.execute();
                                                } catch (Exception e) {
                                                    AppUtils.showError(getApplicationContext(), e.getMessage());
                                                }
                                            }
                                        })
                                        .show();
                            }

                            return true;
                        }
                    });

                    popup.show();
                }
            });
            return view;
        }

        //copy a file from the asset folder into the given file
        private void copyAssetToFile(String assetName, File outFile) throws IOException {

            // The asset is copied in 1 KB chunks until read returns -1. Open, read and write
            // errors are rethrown to the caller, which reports them; errors while closing either
            // stream are ignored.
            AssetManager assetManager = getAssets();
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                inputStream = assetManager.open(assetName);
                outputStream = new SmartFile(outFile).openOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
            } catch (Exception e) {
                throw e;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }


    }

}
