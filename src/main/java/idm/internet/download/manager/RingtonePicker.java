/*
 * Shows a modal dialog for choosing a sound from the device's internal or external audio and
 * reports the chosen URI and title to a listener. When the dialog appears, onDialogShown hides the
 * source toggle and starts a LoadRingtonesTask that fills internalItems and externalItems. The
 * neutral button flips a shared AtomicBoolean and refilters through filterItems, tapping a row
 * stores its position and plays a preview, and OK passes the item at that position to the
 * listener. Every dismissal runs reset, which cancels loading, clears the lists and drops the
 * activity and listener, so one instance serves one dialog.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.core.BackgroundTask2;
import app.core.MaterialDialog;
import app.core.Sentiment;
import app.core.SnackbarUtils;

import carbon.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RingtonePicker {
    /**
     * One adapter serves both sources; its items hold whichever list or filtered subset is on
     * screen, and its selectedPosition indexes that list.
     */
    public final RingtoneAdapter adapter;
    /**
     * Filled by LoadRingtonesTask: the internal list starts with "none" and the default sound,
     * while the external list starts with "none" only.
     */
    public final List internalItems;
    public final List externalItems;
    /**
     * Used only to preselect a row when the lists load; an empty value preselects "none".
     */
    public String selectedUri;
    public Activity activity;
    public CharSequence title;
    public OnRingtoneSelectedListener listener;
    /**
     * Kept so that cancelPicking and reset can stop a load that is still running.
     */
    public BackgroundTask2 loadTask;

    public RingtonePicker(Activity activity, CharSequence title, String selectedUri,
                          OnRingtoneSelectedListener listener) {
        this.activity = activity;
        this.title = title;
        this.selectedUri = selectedUri;
        this.listener = listener;
        internalItems = new ArrayList<>();
        externalItems = new ArrayList<>();
        adapter = new RingtoneAdapter();
    }

    /**
     * Asks RingtoneManager for the sound's own title; an empty URI, a missing ringtone or any
     * exception returns defaultTitle instead.
     */
    public static String getRingtoneTitle(Context context, String uri, String defaultTitle) {
        try {
            if (!TextUtils.isEmpty(uri)) {
                Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(uri));
                if (ringtone != null) {
                    return AppUtils.valueOrDefault(ringtone.getTitle(context), defaultTitle);
                }
            }
        } catch (Throwable ignored) {}

        return defaultTitle;
    }

    public final void onDialogShown(View progressView, EditText searchBox, AtomicBoolean showInternal,
                                    RecyclerView list, DialogInterface dialog) {
        ((MaterialDialog) dialog).getActionButton(Sentiment.NEUTRAL).setVisibility(View.GONE);

        // The toggle stays hidden until onPostExecute shows it, so the source can't be switched
        // while the lists are still filling.
        loadTask = new LoadRingtonesTask(this, progressView, searchBox, showInternal,
                dialog, list).execute();
    }

    public void showDialog() {
        // reset sets activity to null, so a picker whose dialog was dismissed can't be shown
        // again; it shows an error toast and resets instead.
        if (activity == null) {
            AppUtils.toast(AppUtils.getAppContext(),
                    AppUtils.getAppContext().getString(R.string.error));
            reset();
            return;
        }

        View dialogBody = activity.getLayoutInflater().inflate(R.layout.layout_ringtone_popup, null);
        EditText searchBox = (EditText) dialogBody.findViewById(R.id.search_box);
        View progressView = dialogBody.findViewById(R.id.progress_parent);
        RecyclerView recyclerView = (RecyclerView) dialogBody.findViewById(R.id.ringtone_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // Shared by the toggle, the load task and the search watcher; true means the internal list
        // is shown.
        AtomicBoolean showInternal = new AtomicBoolean(true);

        // The button handlers call dismiss themselves, and OK with no valid selection returns
        // without doing so.
        new MaterialDialog.Builder(activity)
                .title(title)
                .cancelable(false).customView(dialogBody, false)
                .autoDismiss(false)
                .neutralText(R.string.external_uc)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onNeutral((dialog, which) -> toggleSource(showInternal, searchBox, dialog, which))
                .onNegative((dialog, which) -> cancelPicking(dialog, which))
                .onPositive((dialog, which) -> confirmSelection(dialogBody, dialog, which))
                .showListener(dialog -> onDialogShown(progressView, searchBox, showInternal,
                        recyclerView, dialog))
                .dismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialog) {
                        reset();
                    }
                }).show();
    }

    public final void toggleSource(AtomicBoolean showInternal, EditText searchBox,
                                   MaterialDialog dialog, Sentiment which) {
        showInternal.set(!showInternal.get());

        // The label always names the other source: while internal is shown the button reads
        // external, and after a switch it reads internal.
        dialog.getActionButton(which).setText(
                showInternal.get() ? R.string.external_uc : R.string.internal_uc);

        CharSequence query = null;
        // Before loading finishes the search box is hidden, so its text is ignored and the full
        // list is shown.
        if (searchBox.getVisibility() == View.VISIBLE) {
            query = searchBox.getText();
        }

        filterItems(showInternal.get(), query);
    }

    /**
     * Runs from the dismiss listener; clearing both lists and nulling activity and listener leaves
     * the instance unable to show another dialog.
     */
    public void reset() {
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }

        internalItems.clear();
        externalItems.clear();
        adapter.destroy();
        activity = null;
        listener = null;
    }

    public final void filterItems(boolean showInternal, CharSequence query) {
        // Matching is a case-insensitive prefix test of the trimmed query against each title, so
        // "ri" matches "Ring" but not "Bright".
        List items = showInternal ? this.internalItems : this.externalItems;

        String text = query == null ? "" : query.toString().trim().toLowerCase();
        if (text.length() > 0) {
            List filtered = new ArrayList(items.size());

            for (Object listItem : items) {
                RingtoneItem item = (RingtoneItem) listItem;
                if (RingtoneItem.getTitle(item).toLowerCase().startsWith(text)) {
                    filtered.add(item);
                }
            }

            // Passing true clears the checked position, since positions in the filtered list don't
            // line up with the full one.
            this.adapter.setItems(filtered, true);
        } else {
            this.adapter.setItems(items, true);
        }
    }

    public final void confirmSelection(View dialogBody, MaterialDialog dialog, Sentiment which) {
        // selectedPosition is -1 after any filter or toggle and is checked against the size of the
        // shown list, so OK without a tap on the current list shows a snackbar and keeps the
        // dialog open.
        if (adapter.selectedPosition < 0 || adapter.selectedPosition >= adapter.getItemCount()) {
            SnackbarUtils.make(dialog.getView(), R.string.no_sound_selected, -1).show();
            return;
        }

        if (listener != null) {
            RingtoneItem item = (RingtoneItem) adapter.items.get(adapter.selectedPosition);
            // The title sent is the ringtone's own title when RingtoneManager can resolve the URI,
            // otherwise the list title; the "none" row sends an empty URI with its label.
            listener.onRingtoneSelected(RingtoneItem.getUri(item), getRingtoneTitle(dialogBody.getContext(),
                    RingtoneItem.getUri(item), RingtoneItem.getTitle(item)));
        }

        // Dismissing fires the listener registered in showDialog, which runs reset.
        dialog.dismiss();
    }

    public final void cancelPicking(MaterialDialog dialog, Sentiment which) {
        if (loadTask != null) {
            // Stops a load still in progress; the dismiss below then leads to reset.
            loadTask.cancel();
        }
        dialog.dismiss();
    }

    public interface OnRingtoneSelectedListener {
        void onRingtoneSelected(String uri, String title);
    }

    public static class RingtoneItem {
        public String uri;
        public String title;

        public RingtoneItem(String uri, String title) {
            this.uri = uri;
            this.title = title;
        }

        public static String getUri(RingtoneItem item) {
            return item.uri;
        }

        public static String getTitle(RingtoneItem item) {
            return item.title;
        }
    }

    public static class RingtoneAdapter extends RecyclerView.Adapter {
        public final List items = new ArrayList();
        /**
         * -1 means no row is checked; LoadRingtonesTask sets it to the preselected row and the row
         * click handler sets it to the tapped one.
         */
        public int selectedPosition = -1;
        /**
         * Kept so that a new tap, a list change or destroy can stop the sound that is already
         * playing.
         */
        public Ringtone previewRingtone;

        public RingtoneAdapter() {

        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public RingtoneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            RingtoneHolder holder = new RingtoneHolder(inflater.inflate(
                    R.layout.listitem_ringtone, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder(((RingtoneHolder) holder), position);
        }

        private void destroy() {
            items.clear();
            stopPreview();
        }

        public final void setItems(List items, boolean resetSelection) {
            // Stops any preview first, so a sound doesn't keep playing for a row that may no
            // longer be shown.
            stopPreview();

            if (resetSelection) {
                this.selectedPosition = -1;
            }

            this.items.clear();
            // A null list leaves the adapter empty.
            if (items != null) {
                this.items.addAll(items);
            }
            this.notifyDataSetChanged();
        }

        public final void stopPreview() {
            try {
                // Errors raised while checking or stopping playback are ignored.
                if (previewRingtone != null && previewRingtone.isPlaying()) {
                    previewRingtone.stop();
                }
            } catch (Throwable ignored) {}
        }

        public void bindHolder(RingtoneHolder holder, int position) {
            RingtoneItem item = (RingtoneItem) this.items.get(position);

            holder.radioButton.setText(RingtoneItem.getTitle(item));
            // At most one row is checked, and none is when selectedPosition is -1 or past the end
            // of the list.
            holder.radioButton.setChecked(selectedPosition == position);
        }

        public class RingtoneHolder extends RecyclerView.ViewHolder {
            public RadioButton radioButton;

            public RingtoneHolder(View itemView) {
                super(itemView);
                radioButton = (RadioButton) itemView.findViewById(R.id.radio_btn);

                itemView.setOnClickListener(v -> {
                    // The previous preview is stopped before its reference is replaced, because
                    // once replaced it could no longer be stopped.
                    stopPreview();

                    selectedPosition = getAdapterPosition();
                    RingtoneItem item = (RingtoneItem) items.get(selectedPosition);

                    // play a preview of the picked sound
                    if (!TextUtils.isEmpty(RingtoneItem.getUri(item))) {
                        // Lookup or playback errors are ignored, which leaves the row selected but
                        // silent; the "none" row never reaches here because its URI is empty.
                        try {
                            previewRingtone = RingtoneManager.getRingtone(
                                    v.getContext(),
                                    Uri.parse(RingtoneItem.getUri(item)));
                            if (previewRingtone != null) {
                                previewRingtone.play();
                            }
                        } catch (Throwable ignored) {
                        }
                    }

                    // Rebinds every row so that the old radio button unchecks and the new one
                    // checks.
                    notifyDataSetChanged();
                });
            }
        }
    }
}
