/*
 * Lists the files found for a query in a dialog, with one header row per folder, and downloads the
 * rows left selected. loadFiles fetches through a ProgressTask, hands the raw list to
 * filesLoadedListener, and groups it with groupFiles while summing sizes; showDialog then builds
 * the adapter and the dialog. show(List) skips the fetch when a list is already at hand. onShow
 * routes the activity's results to handleActivityResult until dismissal clears that route.
 * loggedIn should be set before showing, since the title, headers, login action and error handling
 * all read it.
 */
package idm.internet.download.manager;

import acr.browser.lightning.activity.BrowserActivity;
import acr.browser.lightning.view.DismissListener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.core.ActivityResultHost;
import app.core.MaterialDialog;
import core.AppUtils;
import app.core.Cancelable;
import app.core.DownloadCallback2;
import app.core.DownloadException;
import app.core.DownloadItem2;
import app.core.DownloadManager;
import app.core.ProgressTask;
import app.core.Sentiment;

import com.rengwuxian.materialedittext.HeaderFooterRecyclerView;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import me.zhanghai.android.materialprogressbar.R;

import org.json.JSONException;

public class DownloadFilesDialog {
    public final String query;
    /**
     * Passed to the fetch and to the adapter.download calls of both download buttons.
     */
    public final boolean recursive;
    public final Activity activity;
    public final FilesLoadedListener filesLoadedListener;
    /**
     * Optional; when it is null, loadFiles uses defaultErrorListener.
     */
    public ErrorListener errorListener;
    public boolean loggedIn = false;

    /**
     * Error code 166 leads to the same two branches as onLoginClicked. Any other error shows the
     * throwable's message, or a generic string when it is null, as the browser's failure toast or
     * as a plain toast.
     */
    public final ErrorListener defaultErrorListener = new ErrorListener() {
        @Override
        public void onError(Throwable t) {
            if (t instanceof DownloadException && ((DownloadException) t).getErrorCode() == 166) {
                if (loggedIn) {
                    DownloadDialogs.showDialog(activity, isDarkTheme());
                } else {
                    DownloadUtils.openUrl(activity, "https://mega.nz/login/aff=AFFILIATE_ID");
                }
            } else if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).showFailureToast(activity,
                        t != null ? t.getMessage() : activity.getString(R.string.some_error_occurred));
            } else {
                AppUtils.toast(activity,
                        t != null ? t.getMessage() : activity.getString(R.string.some_error_occurred));
            }
        }
    };

    public DownloadFilesDialog(Activity activity, String query, boolean recursive, FilesLoadedListener filesLoadedListener) {
        this.activity = activity;
        this.query = query;
        this.recursive = recursive;
        this.filesLoadedListener = filesLoadedListener;
    }

    /**
     * Request code 123 is always consumed and returns true; other codes return false. Only
     * RESULT_OK with a non-empty "result" extra acts. The text fills and enables the adapter's
     * search field, with the cursor at its end, and is added to the database history even when
     * there is no field.
     */
    public static boolean handleActivityResult(DownloadListAdapter adapter, int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                if (!TextUtils.isEmpty(result)) {
                    MaterialEditText searchField = adapter.getSearchField();
                    if (searchField != null) {
                        searchField.setEnabled(true);
                        searchField.setText(result);
                        searchField.setSelection(searchField.length());
                    }
                    DownloadManager.getInstance().getDatabase().addHistory(result);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns a new list with each folder's files after one header, or files itself when it is
     * null or empty. Each file is marked selected and its size is added to totalSize, so the
     * caller passes a fresh counter. A header's child count is set to the list position just past
     * its group. For A/f1, A/f2, B/f3 the list is hA f1 f2 hB f3, so hA gets 3 and hB gets 5. A
     * file whose folder appeared before another folder falls inside the later header's range.
     */
    public final List groupFiles(List files, AtomicLong totalSize) {
        if (files != null && files.size() > 0) {
            List list = new ArrayList<DownloadItem2>(files.size() * 2);
            Set hs = new HashSet<String>(files.size());
            DownloadItem2 header = null;
            int count = 0;
            for (DownloadItem2 df : (List<DownloadItem2>) files) {
                df.setSelected(true);
                String folder = df.getFolder();
                long menuClick = df.getSize(true);
                totalSize.addAndGet(menuClick);
                if (!hs.contains(folder)) {
                    hs.add(folder);
                    if (header != null) {
                        header.setChildCount(count);
                    }
                    header = DownloadItem2.createHeader(folder, loggedIn);
                    list.add(header);
                    count++;
                }
                df.setMimeType(AppUtils.getMimeType(df.getFileName(), null));
                df.setIcon(DownloadUtils.getFileIcon(AppUtils.detectFileType(df.getFileName(), df.getMimeType()), isDarkTheme(), false, false));
                list.add(df);
                count++;
            }
            if (header != null) {
                header.setChildCount(count);
            }
            // Each header's size grows by the rows from the next position up to its stored end
            // position. i then steps back once so the outer loop lands on the next header: hA adds
            // f1 and f2, stops at 3, and the outer loop resumes at hB.
            for (int i = 0; i < list.size(); i++) {
                DownloadItem2 df = (DownloadItem2) list.get(i);
                if (df.isGroupHeader()) {
                    for (i++; i < df.getChildCount() && i < list.size(); i++) {
                        df.setSize(df.getSize(true) + ((DownloadItem2) list.get(i)).getSize(true));
                    }
                    i--;
                }
            }
            hs.clear();
            return list;
        }
        return files;
    }

    public final boolean isDarkTheme() {
        return AppUtils.isDarkTheme(activity);
    }

    /**
     * When logged in, it shows DownloadDialogs' dialog; otherwise it opens the login address.
     */
    public final void onLoginClicked(MaterialDialog dialog, View v) {
        if (loggedIn) {
            DownloadDialogs.showDialog(activity, isDarkTheme());
        } else {
            DownloadUtils.openUrl(activity, "https://mega.nz/login/aff=AFFILIATE_ID");
        }
    }

    /**
     * length is the file count before headers and size is the summed size. A null or empty list
     * only shows a toast and no dialog. The dialog is built as not cancelable and not cancelled by
     * outside touches. allowKeyboard follows showCancelButton, which is true from loadFiles and
     * false from show(List).
     */
    public final void showDialog(List files, int length, long size, boolean showCancelButton) {
        if (files == null || files.size() == 0) {
            AppUtils.toast(activity, activity.getString(R.string.no_files_found));
            return;
        }
        DownloadListAdapter adapter = new DownloadListAdapter(activity, files, length, size, isDarkTheme());
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_download_files, null);

        HeaderFooterRecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter.getAdapter());

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .cancelable(false)
                .allowKeyboard(showCancelButton)
                .canceledOnTouchOutside(false)
                .customView(view, false)
                .title(!loggedIn ? R.string.files_found : R.string.your_files_found);

        int drawableRes = isDarkTheme() ? R.drawable.ic_social_person_add : R.drawable.ic_social_person_add_black;
        // The neutral button, labelled download path, runs the non-recursive download, and the
        // positive button runs the recursive download.
        builder.actionIcon(drawableRes, (dialog, view1) -> onLoginClicked(dialog, view1))
                .negativeText(R.string.cancel)
                .neutralText(R.string.download_path)
                .positiveText(R.string.download_all_include_subfolder)
                .onNegative((dialog, which) -> onCancelClicked(dialog, which))
                .onNeutral((dialog, which) -> onDownloadClicked(adapter, dialog, which))
                .onPositive((dialog, which) -> onDownloadRecursiveClicked(adapter, dialog, which))
                .showListener((dialog) -> onShow(adapter, dialog))
                .dismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialog) {
                        // Removes the route set in onShow so later results no longer reach this
                        // adapter.
                        if (activity instanceof ActivityResultHost) {
                            ((ActivityResultHost) activity).setActivityResultListener(null);
                        }
                    }
                }).cancelListener((dialog) -> onCancel(dialog))
                .show();
    }

    /**
     * Activities that are not an ActivityResultHost get no route, so handleActivityResult never
     * runs for them.
     */
    public final void onShow(DownloadListAdapter adapter, DialogInterface dialog) {
        if (activity instanceof ActivityResultHost) {
            ((ActivityResultHost) activity).setActivityResultListener((requestCode, resultCode, data)
                    -> handleActivityResult(adapter, requestCode, resultCode, data));
        }
    }

    /**
     * Passes true as the second download flag. With nothing selected it shows a notice and keeps
     * the list open; the list closes only when adapter.download returns true.
     */
    public final void onDownloadRecursiveClicked(DownloadListAdapter adapter, MaterialDialog dialog, Sentiment which) {
        List<DownloadItem2> items = adapter.getSelectedFiles();
        if (items.size() == 0) {
            new MaterialDialog.Builder(activity).content(activity.getString(R.string.no_files_selected) + "!")
                    .title(activity.getString(R.string.downloading))
                    .positiveText(activity.getString(R.string.okay)).show();
        } else if (adapter.download(items, true, recursive, filesLoadedListener)) {
            dialog.dismiss();
        }
    }

    /**
     * A null or empty list falls back to loadFiles. count is taken before grouping so headers are
     * not counted.
     */
    public void show(List files) {
        if (files == null || files.size() == 0) {
            loadFiles();
            return;
        }
        final AtomicLong totalSize = new AtomicLong(0);
        int count = files.size();
        files = groupFiles(files, totalSize);
        showDialog(files, count, totalSize.get(), false);
    }

    /**
     * Returns this so the call can be chained before show.
     */
    public DownloadFilesDialog setLoggedIn(boolean isLoggedIn) {
        this.loggedIn = isLoggedIn;
        return this;
    }

    /** The query is a single file link rather than a folder: its one file is listed. */
    public boolean directFile;

    public DownloadFilesDialog setDirectFile(boolean directFile) {
        this.directFile = directFile;
        return this;
    }

    /** Loads the files of the query and shows them. */
    public void show() {
        loadFiles();
    }

    /**
     * onFinish, inherited from DownloadCallback2, is called with false, as the Cancel button does.
     */
    public final void onCancel(final DialogInterface dialog) {
        filesLoadedListener.onFinish(false);
    }

    /**
     * The task's own error toast is off, so failures reach only errorListener or
     * defaultErrorListener.
     */
    public void loadFiles() {
        new ProgressTask<Void>(activity, true) {
            public final AtomicLong totalSize = new AtomicLong(0);
            public List files;
            public int count;
            public AtomicReference cancelable;

            @Override
            public void onCleanup() {
                // Cancels whatever Cancelable the fetch placed in the reference. Any throwable is
                // swallowed so super.onCleanup still runs.
                try {
                    if (cancelable != null && cancelable.get() != null) {
                        ((Cancelable) cancelable.get()).cancel();
                    }
                } catch (Throwable ignored) {
                }
                super.onCleanup();
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                if (errorListener  != null) {
                    errorListener.onError(t);
                } else {
                    defaultErrorListener.onError(t);
                }
            }

            @Override
            public Void doInBackground() throws DownloadException, IOException, JSONException {
                cancelable = new AtomicReference();
                if (loggedIn) {
                    files = AppUtils.fetchMegaFolder(activity, query, recursive, cancelable);
                } else {
                    files = AppUtils.fetchMegaFolder(activity, query, recursive, cancelable);
                }
                // The listener gets the raw list, and count is the raw size (0 for null). Only the
                // grouped list reaches onPostExecute.
                count = files != null ? files.size() : 0;
                filesLoadedListener.onFilesLoaded(files);
                files = groupFiles(files, totalSize);
                return null;
            }

            @Override
            public void onPostExecute(Void v) {
                super.onPostExecute(v);
                showDialog(files, count, totalSize.get(), true);
            }
        }.setEnableErrorToast(false)
                .execute();
    }

    public final void onCancelClicked(MaterialDialog dialog, Sentiment which) {
        dialog.dismiss();
        filesLoadedListener.onFinish(false);
    }

    /**
     * Works like onDownloadRecursiveClicked but passes false as the second download flag and
     * titles its notice download all.
     */
    public final void onDownloadClicked(DownloadListAdapter adapter, MaterialDialog dialog, Sentiment which) {
        List<DownloadItem2> items = adapter.getSelectedFiles();
        if (items.size() == 0) {
            new MaterialDialog.Builder(activity).content(activity.getString(R.string.no_files_selected) + "!")
                    .title(activity.getString(R.string.download_all))
                    .positiveText(activity.getString(R.string.okay)).show();
        } else if (adapter.download(items, false, recursive, filesLoadedListener)) {
            dialog.dismiss();
        }
    }

    public interface ErrorListener {
        void onError(Throwable t);
    }

    /**
     * onFilesLoaded gets the ungrouped fetched list before the dialog is built.
     */
    public interface FilesLoadedListener extends DownloadCallback2 {
        void onFilesLoaded(List files);
    }
}
