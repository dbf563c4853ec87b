/*
 * Shows a modal list dialog in which the user can drag options into a new order, optionally select
 * them, filter them by typed text and reset them, and reports the outcome through Callback. The
 * constructors only store settings. show() inflates the layout, builds a
 * ReorderableSelectableAdapter over the caller's list and wires the search field to it. It then
 * builds a MaterialDialog whose buttons drive the adapter: neutral resets it, positive orders and
 * saves, negative cancels. Drag support and the icon picker are attached once the dialog is shown;
 * on dismiss the adapter is destroyed and the activity reference is cleared, so getActivity()
 * returns null afterwards.
 */
package acr.browser.lightning.dialog;

import acr.browser.lightning.view.DismissListener;
import acr.browser.lightning.view.ReorderableSelectableAdapter;
import acr.browser.lightning.view.SimpleItemTouchHelperCallback;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;

import app.core.MaterialDialog;
import app.core.SnackbarUtils;
import app.core.SelectableOption;
import app.core.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import me.zhanghai.android.materialprogressbar.R;

public class ReorderableSelectableDialog<T extends SelectableOption> {
    /**
     * Held weakly so this object does not keep the activity alive; it is cleared by the dismiss
     * listener.
     */
    private final WeakReference<Activity> activityWeakReference;
    private final boolean darkTheme;
    private final Callback<T> callback;
    /**
     * Holds the caller's list itself, assigned rather than copied here, and it is handed to the
     * adapter on each show.
     */
    private final List<T> valuesCopy;
    private final IconType iconType;
    private final boolean enableSelection, enableSearch, enableReset;
    private final CharSequence title;
    private final String iconFolderName;
    private final Drawable icon;


    /**
     * Returns null once the reference is cleared or collected, yet every show overload
     * dereferences the result directly.
     */
    public Activity getActivity() {
        return activityWeakReference != null ? activityWeakReference.get() : null;
    }


    /**
     * Variant without icons: IconType.NONE, no icon folder and no title drawable.
     */
    public ReorderableSelectableDialog(@NonNull Activity activity, @NonNull List<T> values,
                                       boolean darkTheme, boolean enableSelection, boolean enableSearch, boolean enableReset,
                                       CharSequence title, Callback<T> callback) {
        this(activity, values, darkTheme, enableSelection, enableSearch, enableReset, IconType.NONE,
                null, null, title, callback);
    }

    /**
     * Adds an icon type and folder name but no title drawable.
     */
    public ReorderableSelectableDialog(@NonNull Activity activity, @NonNull List<T> values,
                                       boolean darkTheme, boolean enableSelection, boolean enableSearch, boolean enableReset, IconType iconType,
                                       String iconFolderName, CharSequence title, Callback<T> callback) {
        this(activity, values, darkTheme, enableSelection, enableSearch, enableReset, iconType,
                iconFolderName, null, title, callback);
    }

    /**
     * Full constructor that the other two delegate to; views are only created later in show.
     */
    public ReorderableSelectableDialog(@NonNull Activity activity, @NonNull List<T> values,
                                       boolean darkTheme, boolean enableSelection, boolean enableSearch, boolean enableReset, IconType iconType,
                                       String iconFolderName, Drawable icon, CharSequence title, Callback<T> callback) {
        this.activityWeakReference = new WeakReference<>(activity);
        this.darkTheme = darkTheme;
        this.icon = icon;
        this.title = title;
        this.callback = callback;
        this.valuesCopy = values;
        this.enableSelection = enableSelection;
        this.enableSearch = enableSearch;
        this.enableReset = enableReset;
        this.iconType = iconType;
        this.iconFolderName = iconFolderName;
    }


    /**
     * Uses the ok string as the positive label and -1 as desIndex, which is forwarded unchanged to
     * the adapter.
     */
    public void show() {
        show(getActivity().getString(R.string.ok), -1);
    }


    public void show(int desIndex) {
        show(getActivity().getString(R.string.ok), desIndex);
    }

    public void show(CharSequence positiveBtnText) {
        show(positiveBtnText, -1);
    }

    /**
     * Only the search layout is expected to hold the info and search views, so they are looked up
     * only when enableSearch is set and stay null otherwise.
     */
    public void show(CharSequence positiveBtnText, int desIndex) {
        View view = getActivity().getLayoutInflater().inflate(enableSearch ? R.layout.select_options_view_with_search :
                R.layout.select_options_view_list, null);
        TextView tvInfo = enableSearch ? view.findViewById(R.id.info) : null;
        ReorderableSelectableAdapter<T> adapter = new ReorderableSelectableAdapter<>(getActivity(),
                valuesCopy, darkTheme, enableSelection, enableSearch, iconType,
                tvInfo, desIndex);
        final MaterialEditText search = enableSearch ? view.findViewById(R.id.search) : null;
        if (enableSearch) {
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // While isSettingText() reports true the filter is not rerun; the neutral
                    // button clears the field through setTextProgrammatically and then calls
                    // adapter.reset itself.
                    if (search.isSettingText()) {
                        return;
                    }
                    // The query is trimmed and lowercased before filtering, so "  Home " is
                    // searched as "home".
                    adapter.search(search.getContext(), s.toString().trim().toLowerCase());
                }
            });
        }
        RecyclerView recyclerView = view.findViewById(R.id.selectList);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
       // Because autoDismiss is false, the buttons do not close the dialog on their own; each
       // handler calls dismiss itself, which lets the positive handler keep it open to show a
       // snackbar. The keyboard is allowed only for IconType.EDITABLE.
       new MaterialDialog.Builder(getActivity())
                .autoDismiss(false)
                .allowKeyboard(iconType == IconType.EDITABLE)
                .cancelable(false)
                .title(title)
                .icon(icon)
                .customView(view, false)
                .neutralText(getActivity().getString(R.string.reset), !enableReset)
                .positiveText(positiveBtnText)
                .negativeText(2131951665)
                .onNeutral((dialogInstance, which) -> {
                    // search is null when searching is disabled.
                    if (search != null) {
                        search.setTextProgrammatically(null);
                    }
                    adapter.reset(getActivity());
                })
                .onNegative((dialogInstance, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    dialogInstance.dismiss();
                })
                .onPositive((dialogInstance, which) -> {
                    try {
                        // With reset enabled, saving goes ahead even when nothing is selected;
                        // otherwise at least one selection is required, and without one a snackbar
                        // is shown and the dialog stays open.
                        if (enableReset || adapter.hasSelection()) {
                            // setOrder runs before getItemsForSave, so onSave receives the items
                            // as read after the adapter applies its current order.
                            adapter.setOrder();
                            if (callback != null) {
                                callback.onSave(adapter.getItemsForSave());
                            }
                            dialogInstance.dismiss();
                        } else {
                            SnackbarUtils.make(dialogInstance.getView(), getActivity().getString(R.string.bookmark_list_empty), -1).show();
                        }
                    } catch (Throwable e) {
                        SnackbarUtils.make(dialogInstance.getView(), AppUtils.defaultIfEmpty(e.getMessage(), getActivity().getString(R.string.some_error_occurred)),
                                -1).show();
                    }
                }).cancelListener(dialog -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }).dismissListener(new DismissListener() {
            @Override
            public void onDialogDismiss(DialogInterface dialog) {
                // Frees the adapter and clears the activity reference.
                adapter.destroy();
                if (activityWeakReference != null) {
                    activityWeakReference.clear();
                }
            }
        }).showListener(dialog -> {
            // Drag handling and the icon picker are set up only after the dialog is showing; the
            // picker gets the dialog instance and the icon folder name.
            ItemTouchHelper.Callback mCallback = new SimpleItemTouchHelperCallback(adapter);
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mCallback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
            adapter.initIconPicker(dialog, iconFolderName);
        }).show();
    }

    /**
     * onSave receives the list built by getItemsForSave.
     */
    public interface Callback<T extends SelectableOption> {
        @MainThread
        void onCancel();

        @MainThread
        void onSave(@NonNull List<T> items);
    }

    /**
     * EDITABLE also enables the keyboard inside the dialog.
     */
    public enum IconType {
        NONE, VIEWABLE, EDITABLE
    }
}
