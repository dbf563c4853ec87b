/*
 * Shows a dialog for dragging menu items into a new order and toggling them, and stores the result
 * as JSON in preferences under preferenceKey. defValues is the caller's list and is changed in
 * place. Save serializes the adapter's items and replaces the list's contents with them. Reset
 * removes the stored preference, gives each item back its default index and selection, and sorts
 * the list. Callback.onSave takes no arguments, so the caller reads the updated defValues after
 * either action.
 */
package acr.browser.lightning.dialog;

import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.IDMMenuItem;
import acr.browser.lightning.view.ReorderableSelectableMenuAdapter;
import acr.browser.lightning.view.SimpleItemTouchHelperCallback;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.MaterialDialog;
import app.core.SnackbarUtils;
import app.core.JsonHelper;
import app.core.AppUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import me.zhanghai.android.materialprogressbar.R;

public class ReorderableSelectableMenuDialog {

    private final WeakReference<Activity> activityWeakReference;
    private boolean darkTheme;
    private Callback callback;
    private String preferenceKey;
    /**
     * Shared with the caller and mutated in place by both reset and save.
     */
    private List<IDMMenuItem> defValues;

    public ReorderableSelectableMenuDialog(@NonNull Activity activity, boolean darkTheme,
                                           @NonNull String preferenceKey, @NonNull List<IDMMenuItem> defValues, Callback callback) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.preferenceKey = preferenceKey;
        this.darkTheme = darkTheme;
        this.callback = callback;
        this.defValues = defValues;
    }

    public Activity getActivity() {
        return activityWeakReference != null ? activityWeakReference.get() : null;
    }

    public void show() {
      // Each show builds a fresh adapter from the current contents of defValues.
      ReorderableSelectableMenuAdapter adapter = new ReorderableSelectableMenuAdapter(defValues, darkTheme);
        View view = getActivity().getLayoutInflater().inflate(R.layout.select_options_view_list, null);
        RecyclerView recyclerView = view.findViewById(R.id.selectList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // autoDismiss is false, so every handler dismisses explicitly and a failure can leave the
        // dialog open with a snackbar.
        new MaterialDialog.Builder(getActivity())
                .autoDismiss(false)
                .title(R.string.list_menu)
                .customView(view, false)
                .positiveText(R.string.ok)
                .negativeText(2131951665)
                .neutralText(R.string.reset)
                .onNegative((dialogInstance, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    dialogInstance.dismiss();
                })
                .onNeutral((dialogInstance, which) -> {
                    try {
                        // Deleting the key drops the saved order, leaving only the defaults.
                        AppUtils.getPreferences(getActivity())
                                .remove(preferenceKey);
                        // Every item is marked selected and moved back to its default index.
                        for (IDMMenuItem item:defValues) {
                            item.setIndex(item.getDefIndex());
                            item.setSelected(true);
                        }
                        // Sorts ascending by index, so items with default indexes 2, 0, 1 end up
                        // ordered 0, 1, 2; the adapter is not touched because the dialog is then
                        // dismissed.
                        Collections.sort(defValues, (a,b) -> Double.compare(a.getIndex(), b.getIndex()));
                        if (callback != null) {
                            callback.onSave();
                        }
                        dialogInstance.dismiss();
                    } catch (Throwable e) {
                        SnackbarUtils.make(dialogInstance.getView(), e.getMessage(), -1).show();
                    }
                }).onPositive((dialogInstance, which) -> {
                    try {
                        // Nothing is saved unless at least one item is selected; otherwise a
                        // snackbar is shown and the dialog stays open.
                        if (adapter.hasSelection()) {
                            String value;
                            adapter.setOrder();
                            // Serialized after setOrder, so the stored JSON follows the order the
                            // user dragged.
                            value = JsonHelper.getInstance().toJson(adapter.getItems());
                            AppUtils.getPreferences(getActivity()).putString(preferenceKey, value);
                            // Replaces the contents rather than the reference, so the caller's own
                            // list sees the saved order.
                            defValues.clear();
                            defValues.addAll(adapter.getItems());
                            if (callback != null) {
                                callback.onSave();
                            }
                            dialogInstance.dismiss();
                        } else {
                            SnackbarUtils.make(dialogInstance.getView(), getActivity().getString(R.string.bookmark_list_empty), -1).show();
                        }
                    } catch (Throwable e) {
                        // Failures show the throwable's message and keep the dialog open.
                        SnackbarUtils.make(dialogInstance.getView(), e.getMessage(), -1).show();
                    }
                }).cancelListener(dialog -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }).dismissListener(new DismissListener() {
                    @Override
                    public void onDialogDismiss(DialogInterface dialog) {
                        // After this, getActivity() returns null.
                        activityWeakReference.clear();
                    }
                })
                .showListener(dialog -> {
                    // The drag helper is attached only once the dialog is shown.
                    ItemTouchHelper.Callback mCallback = new SimpleItemTouchHelperCallback(adapter);
                    ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mCallback);
                    mItemTouchHelper.attachToRecyclerView(recyclerView);
                })
                .show();
    }

    /**
     * The callbacks carry no data; the saved state is read from the list passed to the
     * constructor.
     */
    public interface Callback {

        void onCancel();

        void onSave();
    }
}
