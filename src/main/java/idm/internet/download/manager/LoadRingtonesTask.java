/*
 * Fills the picker's two item lists off the main thread from the media store's internal and
 * external audio tables, then puts one of them on screen. doInBackground appends rows to
 * picker.internalItems and picker.externalItems and sets picker.adapter.selectedPosition to the
 * index of the row whose URI matches picker.selectedUri. onPostExecute hides the progress view,
 * reveals the search box and hands the list holding the match to the adapter without clearing that
 * selection. The showInternal flag is shared with the picker's source toggle and the search
 * watcher, so all three agree on which list is shown.
 */
package idm.internet.download.manager;

import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.core.AppUtils;
import app.core.BackgroundTask2;
import app.core.MaterialDialog;
import app.core.Sentiment;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoadRingtonesTask extends BackgroundTask2<Void> {
    public final RingtonePicker picker;
    public final View progressView;
    public final EditText searchBox;
    public final AtomicBoolean showInternal;
    public final DialogInterface dialog;
    public final RecyclerView list;
    /**
     * Set only when the current URI is matched in the external table, so that onPostExecute opens
     * on the external list instead of the internal one.
     */
    public boolean foundInExternal = false;

    public LoadRingtonesTask(RingtonePicker picker, View progressView, EditText searchBox,
                             AtomicBoolean showInternal, DialogInterface dialog,
                             RecyclerView list) {
        this.picker = picker;
        this.progressView = progressView;
        this.searchBox = searchBox;
        this.showInternal = showInternal;
        this.dialog = dialog;
        this.list = list;
    }

    @Override
    public void onError(Throwable e) {
        AppUtils.toast(this.picker.activity, e.getMessage());
        this.dialog.dismiss();
    }

    @Override
    public Void doInBackground() {
        Cursor cursor = null;
        try {
            Uri sourceUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
            // Item URIs are this prefix plus the row _ID, for example the internal content URI +
            // "/" + "42"; the same prefix is stripped from selectedUri to get the ID to look for.
            String sourcePath = sourceUri.toString() + "/";

            String currentRingtoneId = null;

            // positions 0 and 1 are the "none" and "default sound" entries added below
            if (!TextUtils.isEmpty(picker.selectedUri) && picker.selectedUri.startsWith(sourcePath)) {
                currentRingtoneId = picker.selectedUri.substring(sourcePath.length());
            } else {
                // A URI from neither table and not the default sound leaves selectedPosition
                // unchanged.
                if (TextUtils.isEmpty(picker.selectedUri)) {
                    picker.adapter.selectedPosition = 0;
                } else if (picker.selectedUri.equals("content://settings/system/notification_sound")) {
                    picker.adapter.selectedPosition = 1;
                }
            }

            picker.internalItems.add(new RingtonePicker.RingtoneItem("",
                    picker.activity.getString(R.string.none)));

            picker.internalItems.add(new RingtonePicker.RingtoneItem(
                    "content://settings/system/notification_sound",
                    picker.activity.getString(R.string.default_sound)));
            cursor = picker.activity.getContentResolver()
                    .query(sourceUri, null, null, null, "upper(_display_name)");
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and only the two fixed entries remain.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String uri = TextUtils.concat(sourcePath, id).toString();
                // Internal names go through AppUtils.sanitizeName, while external names below are
                // used as returned.
                String name = AppUtils.sanitizeName(cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));

                if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(currentRingtoneId) && id.equals(currentRingtoneId)) {
                        // Recorded before the add, so size() is the index this row is about to
                        // take: with the two fixed entries and three rows already added, a match
                        // here gets position 5.
                        picker.adapter.selectedPosition = picker.internalItems.size();
                    }
                    picker.internalItems.add(new RingtonePicker.RingtoneItem(uri, name));
                }

                cursor.moveToNext();
            }
        } finally {
            AppUtils.closeQuietly(cursor);
        }

        // Unlike the internal pass, any failure in this pass is printed and dropped, which keeps
        // the internal results and whatever external rows were added before it.
        try {
            Uri sourceUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String sourcePath = sourceUri.toString() + "/";

            String currentRingtoneId = null;

            if (!TextUtils.isEmpty(picker.selectedUri) && picker.selectedUri.startsWith(sourcePath)) {
                currentRingtoneId = picker.selectedUri.substring(sourcePath.length());
            }

            // The external list gets only a "none" entry, so its first sound is at index 1, not 2.
            picker.externalItems.add(new RingtonePicker.RingtoneItem("",
                    picker.activity.getString(R.string.none)));
            cursor = picker.activity.getContentResolver()
                    .query(sourceUri, null, null, null, "upper(_display_name)");
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String uri = TextUtils.concat(sourcePath, id).toString();
                String name = cursor
                        .getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));

                if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(name)) {
                    if (!TextUtils.isEmpty(currentRingtoneId) && id.equals(currentRingtoneId)) {
                        // This overwrites any selection set during the internal pass, and the
                        // position counts within the external list.
                        picker.adapter.selectedPosition = picker.externalItems.size();
                        this.foundInExternal = true;
                    }
                    picker.externalItems.add(new RingtonePicker.RingtoneItem(uri, name));
                }

                cursor.moveToNext();
            }
        } catch (Throwable error) {
            error.printStackTrace();
        } finally {
            AppUtils.closeQuietly(cursor);
        }

        return null;
    }

    @Override
    public void onPostExecute(Void o) {
        this.progressView.setVisibility(View.GONE);
        this.searchBox.setVisibility(View.VISIBLE);
        // The watcher is added only here, once both lists are full, so typing always filters
        // complete lists.
        this.searchBox.addTextChangedListener(new SearchWatcher(this));

        if (this.foundInExternal) {
            // The neutral button then offers a way back to the internal list.
            this.showInternal.set(false);
            ((MaterialDialog) this.dialog).getActionButton(Sentiment.NEUTRAL).setText(R.string.internal_uc);
            // resetSelection is false, so the position found in doInBackground stays checked.
            picker.adapter.setItems(picker.externalItems, false);
        } else {
            picker.adapter.setItems(picker.internalItems, false);
        }

        ((MaterialDialog) this.dialog).getActionButton(Sentiment.NEUTRAL).setVisibility(View.VISIBLE);

        // Positions 0 and 1 are already at the top of the list, so only a later match needs
        // scrolling.
        if (picker.adapter.selectedPosition > 1) {
            this.list.scrollToPosition(picker.adapter.selectedPosition);
        }
    }
    /** Filters the list shown (internal or external) by the typed text. */
    public static class SearchWatcher implements TextWatcher {
        public final LoadRingtonesTask task;

        public SearchWatcher(LoadRingtonesTask task) {
            this.task = task;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filters whichever list the toggle currently selects; this clears the checked
            // position, because positions index the filtered list.
            task.picker.filterItems(task.showInternal.get(), s);
        }
    }
}
