/*
 * Fetches the page at postUrl on a background task, turns the URLs parsed from it into a checklist
 * dialog, and registers the chosen ones as downloads on a second background task. load runs first;
 * its onPostExecute shows either an error dialog, a nothing-found dialog, or the list dialog,
 * whose positive and neutral buttons call handleUrlDownload. UrlAdapter owns the UrlItem list and
 * keeps each item's selection flag in step with its checkbox, and the dialog reads the selected
 * URLs back from it. Results are reported through callback.onFinish, with true only when at least
 * one download was accepted.
 */
package acr.browser.lightning.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aspsine.multithreaddownload.DownloadInfo;
import com.rengwuxian.materialedittext.EImageView;
import com.rengwuxian.materialedittext.ETextView;

import idm.internet.download.manager.DownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import me.zhanghai.android.materialprogressbar.R;

import unnamed.AppUtils;
import app.core.BackgroundTask;
import app.core.MaterialDialog;
import app.core.Sentiment;
import unnamed.DownloadHelper;
import unnamed.UrlItem;

public class InstagramDialog {
    /**
     * Receives every outcome of load and handleUrlDownload; it is called from the UI callbacks of
     * the tasks and dialogs, not from background code.
     */
    public Callback callback;
    public String postUrl;

    public InstagramDialog(String str, Callback callback) {
        this.postUrl = str;
        this.callback = callback;
    }

    /**
     * Starts the fetch-and-parse task; all UI work happens in onPostExecute, so the activity must
     * still be able to show dialogs when the task finishes.
     */
    public void load(final Activity activity) {
        new BackgroundTask(activity, true, -1) {
            // Stays null when nothing was parsed; onPostExecute treats null and empty alike as "no
            // results".
            public List<UrlItem> urlList;
            // Set on any failure inside doInBackground; checked first in onPostExecute, so it wins
            // over any partial urlList.
            public Throwable error;

            @Override
            public Void doInBackground() {
                try {
                    StringBuilder failReason = new StringBuilder();
                    // iCode and failReason are read after the call; the code treats them as a
                    // status code and a failure text filled in by AppUtils.a.
                    AtomicInteger iCode = new AtomicInteger(0);
                    String dataHtml = AppUtils.a(postUrl, AppUtils.r(activity).h3(), 30000, AppUtils.x(activity), null, null, iCode, failReason);
                    // Only a positive code other than 404 is a failure: 500 sets error from
                    // failReason, while 0 or 404 fall through and parse whatever text came back.
                    if (!(iCode.get() <= 0 || iCode.get() == 404)) {
                        error = new Exception(failReason.toString());
                    } else if (!TextUtils.isEmpty(dataHtml)) {
                        final Map<String, Boolean> resultUrls;
                        // Entity-encoded quotes are turned back into real quotes before the text
                        // is handed to either parser.
                        String mHtml = dataHtml.replace("&quot;", "\"");
                        StringBuilder errors = new StringBuilder();
                        // The result of AppUtils.e0 on the post URL picks which parser runs and,
                        // later, which label and message strings are used.
                        boolean istg = AppUtils.e0(postUrl);
                        if (istg) {
                            resultUrls = AppUtils.a(mHtml, errors);
                        } else {
                            resultUrls = AppUtils.b(mHtml, errors);
                        }
                        // An empty or null map with no error text leaves urlList null, which
                        // onPostExecute shows as the nothing-found dialog rather than an error.
                        if (resultUrls != null && resultUrls.size() > 0) {
                            urlList = new ArrayList<>();
                            int index = 0;
                            boolean isDarkTheme = AppUtils.H(activity);
                            for (Map.Entry<String, Boolean> e : resultUrls.entrySet()) {
                                // The icon depends on both the Boolean stored with each URL and
                                // the theme check, giving four possible drawables.
                                int iconRes = e.getValue() ? isDarkTheme ? 2131231025 : 2131231026 : (isDarkTheme ? 2131230986 : 2131230987);
                                index++;
                                // index is incremented before use, so labels are numbered from 1;
                                // the third entry gets a label formatted with 3. Every item starts
                                // selected.
                                urlList.add(new UrlItem(iconRes, e.getKey(), activity.getString(istg ? 2131821776 : 2131821839, index), true));
                            }
                        } else if (errors.length() > 0) {
                            // Thrown inside the try, so it is caught below and its text becomes
                            // the error dialog's content.
                            throw new Exception(errors.toString());
                        }
                    }
                } catch (Throwable e2) {
                    error = e2;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Exactly one of three dialogs is shown: error, nothing found, or the selection
                // list.
                if (error != null) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    builder.title(activity.getString(2131821919) + "!");
                    // Falls back to a fixed string when the throwable has no message, so the
                    // dialog body is never empty.
                    builder.content(TextUtils.isEmpty(error.getMessage()) ? activity.getString(2131821427) : error.getMessage());
                    builder.negativeText(activity.getString(2131820609));
                    // The caller is told of failure only once the user dismisses the dialog, not
                    // when it appears.
                    builder.dismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            callback.onFinish(false);
                        }
                    });
                    builder.show();
                } else if (urlList == null || urlList.size() == 0) {
                    MaterialDialog.Builder builder2 = new MaterialDialog.Builder(activity);
                    builder2.title(activity.getString(2131821919) + "!");
                    // The message joins a generic string with a second one chosen by the same e0
                    // check used while parsing, formatted with the browser app name.
                    builder2.content(TextUtils.concat(activity.getString(2131821427), ". ", AppUtils.a((Context) activity, AppUtils.e0(postUrl) ? 2131821301 : 2131821302, new CharSequence[]{activity.getString(R.string.app_name_browser)})));
                    builder2.negativeText(activity.getString(2131820609));
                    builder2.dismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            callback.onFinish(false);
                        }
                    });
                    builder2.show();
                } else {
                    final UrlAdapter adapter = new UrlAdapter(urlList);
                    View dialogView = activity.getLayoutInflater().inflate(2131492955, null);
                    RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.recyclerView);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    // Without an item animator, notifyItemChanged rebinds the row in place instead
                    // of running a change animation.
                    recyclerView.setItemAnimator(null);
                    recyclerView.setAdapter(adapter);
                    CheckBox selectAll = (carbon.widget.CheckBox) dialogView.findViewById(R.id.select_all);
                    final carbon.widget.CheckBox skip_existing_url = (carbon.widget.CheckBox) dialogView.findViewById(R.id.skip_existing_url);
                    // Toggling the header checkbox overwrites every item's selection, including
                    // ones the user set by hand.
                    selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            adapter.selectAll(isChecked);
                        }
                    });
                    MaterialDialog.Builder builder3 = new MaterialDialog.Builder(activity);
                    // The dialog can only be closed through its buttons, so one of the three
                    // button handlers decides the outcome.
                    builder3.cancelable(false);
                    builder3.canceledOnTouchOutside(false);
                    builder3.title(2131820974);
                    builder3.customView(dialogView, false);
                    builder3.negativeText(activity.getString(2131820596));
                    builder3.positiveText(activity.getString(2131820590));
                    builder3.neutralText(activity.getString(2131820624));
                    builder3.onNegative(new MaterialDialog.ButtonCallback() {
                        public void onClick(MaterialDialog dialog, Sentiment which) {
                            dialog.dismiss();
                            callback.onFinish(false);
                        }
                    });
                    // Positive registers the selected URLs without starting them (startDownload
                    // false).
                    builder3.onPositive(new MaterialDialog.ButtonCallback() {
                        public void onClick(MaterialDialog dialog, Sentiment which) {
                            List<String> selects = adapter.getSelectedUrls();
                            // With nothing selected a warning is shown and the list dialog stays
                            // open, so the user can pick items and try again.
                            if (selects.size() == 0) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                                builder.title(activity.getString(2131821919) + "!");
                                builder.content(activity.getString(2131821710));
                                builder.negativeText(activity.getString(2131820609));
                                builder.show();
                                return;
                            }
                            // The callback is not called here; handleUrlDownload reports through
                            // it once its task finishes.
                            handleUrlDownload(activity, selects, false, skip_existing_url.isChecked());
                            dialog.dismiss();
                        }
                    });
                    // Neutral does the same as positive but also starts the downloads
                    // (startDownload true); its empty-selection warning uses a different string.
                    builder3.onNeutral(new MaterialDialog.ButtonCallback() {
                        public void onClick(MaterialDialog dialog, Sentiment which) {
                            List<String> selects = adapter.getSelectedUrls();
                            if (selects.size() == 0) {
                                MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                                builder.title(activity.getString(2131821919) + "!");
                                builder.content(activity.getString(2131821711));
                                builder.negativeText(activity.getString(2131820609));
                                builder.show();
                                return;
                            }
                            handleUrlDownload(activity, selects, true, skip_existing_url.isChecked());
                            dialog.dismiss();
                        }
                    });
                    // Reports failure if the dialog is cancelled despite the cancelable settings
                    // above.
                    builder3.cancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            callback.onFinish(false);
                        }
                    });
                    builder3.show();
                }
            }

            @Override
            public void onCancelled(Void result, Throwable ex) {
                super.onCancelled(result, ex);
                // A cancelled fetch never shows a dialog, so the caller is told of failure
                // directly.
                callback.onFinish(false);
            }
        }.execute();
    }

    /**
     * Runs off the UI thread; skipExisting filters out URLs already known, and startDownload
     * decides whether accepted entries are also passed to DownloadService.
     */
    private void handleUrlDownload(final Activity activity, final List<String> selects, final boolean startDownload, final boolean skipExisting) {
        new BackgroundTask(activity) {
            // Set only after the loop completes, so an exception part-way leaves it 0 even if
            // earlier entries were already passed on.
            public int count = 0;
            public Throwable error;

            @Override
            public Void doInBackground() {
                try {
                    List<DownloadInfo> infos = new ArrayList();
                    // A null set disables the filter, so without skipExisting every selected URL
                    // is processed.
                    Set<String> alreadyDownloadUrls = skipExisting ? DownloadHelper.d().a().n() : null;
                    for (String item : selects) {
                        if (alreadyDownloadUrls != null) {
                            if (alreadyDownloadUrls.contains(item)) {
                                continue;
                            }
                        }
                        // Each URL gets a fresh DownloadInfo filled from values read through
                        // AppUtils, the URL itself, the application context and postUrl.
                        DownloadInfo downloadInfo = new DownloadInfo(true);
                        downloadInfo.i(AppUtils.a(activity.getApplicationContext(), AppUtils.r(activity.getApplicationContext()).b0(), 7, false));
                        downloadInfo.E(AppUtils.b(activity.getApplicationContext(), false).d3());
                        downloadInfo.q(item);
                        downloadInfo.y(AppUtils.b(activity.getApplicationContext(), false).A2());
                        downloadInfo.h(AppUtils.b(activity.getApplicationContext(), false).V0());
                        downloadInfo.v(AppUtils.b(activity.getApplicationContext(), false).h3());
                        downloadInfo.a(AppUtils.b(activity.getApplicationContext(), false).j1(), true);
                        downloadInfo.g(activity.getApplicationContext());
                        downloadInfo.o(postUrl);
                        // Only entries for which this call returns true are collected and counted.
                        if (DownloadHelper.d().a().a(downloadInfo, null, false)) {
                            infos.add(downloadInfo);
                        }
                    }
                    if (infos.size() > 0) {
                        if (startDownload) {
                            // Without startDownload the entries are only registered; count is set
                            // in both cases.
                            DownloadService.downloadList(activity.getApplicationContext(), infos, false, 2131296611);
                        }
                        count = infos.size();
                    }
                } catch (Throwable th) {
                    error = th;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                // A positive count reports success with a message formatted with that count, e.g.
                // 3 accepted URLs give a message built from 3.
                if (count > 0) {
                    AppUtils.b((Context) activity, (CharSequence) activity.getString(startDownload ? 2131821404 : 2131821403, count));
                    callback.onFinish(true);
                } else if (TextUtils.isEmpty(error == null ? null : error.getMessage()) || error == null) {
                    AppUtils.a((Context) activity, (CharSequence) activity.getString(startDownload ? 2131821404 : 2131821403, 0));
                    callback.onFinish(false);
                } else {
                    AppUtils.a((Context) activity, (CharSequence) error.getMessage());
                    callback.onFinish(false);
                }
            }
        }.execute();
    }

    /**
     * Looks up the icon, label and checkbox of one list row once, so binding does not search the
     * view tree again.
     */
    public static class UrlViewHolder extends RecyclerView.ViewHolder {
        public EImageView icon;
        public ETextView name;
        public carbon.widget.CheckBox select;

        public UrlViewHolder(View view) {
            super(view);
            this.icon = (EImageView) view.findViewById(butterknife.R.id.icon);
            this.name = (ETextView) view.findViewById(R.id.name);
            this.select = (carbon.widget.CheckBox) view.findViewById(R.id.select);
        }
    }

    public static class UrlAdapter extends RecyclerView.Adapter<UrlViewHolder> {
        /**
         * The same list built in load; selection state lives in each UrlItem, not in the views, so
         * it survives view recycling.
         */
        public List<UrlItem> values;

        public UrlAdapter(List<UrlItem> list) {
            this.values = list;
        }

        public int getItemCount() {
            return this.values.size();
        }

        /**
         * Returns URLs in list order, and an empty list rather than null when nothing is selected.
         */
        public List<String> getSelectedUrls() {
            List<String> urlList = new ArrayList();
            for (UrlItem item : this.values) {
                if (item.isSelected()) {
                    urlList.add(item.getUrl());
                }
            }
            return urlList;
        }

        public void selectAll(boolean isSelected) {
            for (UrlItem item : this.values) {
                item.setSelected(isSelected);
            }
            // A full rebind is needed because every row's checkbox may have changed.
            notifyDataSetChanged();
        }

        public void onBindViewHolder(UrlViewHolder viewHolder, int position) {
            UrlItem item = (UrlItem) this.values.get(position);
            viewHolder.icon.setImageResource(item.getIconRes());
            viewHolder.name.setText(item.getName());
            // setChecked fires the listener set in onCreateViewHolder, which only writes back the
            // value just read from the item.
            viewHolder.select.setChecked(item.isSelected());
        }

        public UrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(2131493076, parent, false);
            final UrlViewHolder holder = new UrlViewHolder(view);
            // The position is looked up when the change happens, not captured at creation, because
            // the holder is reused for other rows.
            holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((UrlItem) values.get(holder.getAdapterPosition())).setSelected(isChecked);
                }
            });
            // A tap anywhere on the row toggles the item, then rebinds that row so its checkbox
            // shows the new state.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    UrlItem item = (UrlItem) values.get(position);
                    item.setSelected(!item.isSelected());
                    notifyItemChanged(position);
                }
            });
            return holder;
        }
    }

    /**
     * Receives true only when handleUrlDownload accepted at least one download; every other
     * outcome passes false.
     */
    public interface Callback {
        void onFinish(boolean z);
    }
}
