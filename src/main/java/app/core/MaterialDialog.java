/*
 * Builds the whole dialog layout in code, once, in the constructor, from the settings gathered on
 * a Builder; options set on the Builder after build() are not seen, and later changes go through
 * the setters, which update both the view and the builder. Button taps go through onClick, which
 * calls the ButtonCallback hooks, the per-button listener, the choice and input callbacks, then
 * dismisses or cancels when autoDismiss is on, and calls the onAny listener last. A static map
 * keyed by the builder's context holds the last dialog shown there; show adds it and dismiss
 * removes it only while it is still that entry.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The app's dialog: title with optional icon and action icon, content, input field, plain / single /
 * multi choice list, progress, custom view, check box prompt and up to three buttons. Built with
 * {@link Builder}; button presses reach {@link AppDialogListener}s with the pressed {@link Sentiment}.
 * As an {@link ActivityHost} it stands for the activity it is shown in, so background work can be tied
 * to the dialog.
 */
public class MaterialDialog extends AppCompatDialog implements View.OnClickListener, ActivityHost {

    /** The dialog shown last for each activity, until it is dismissed. */
    private static final Map<Context, WeakReference<MaterialDialog>> showing = new WeakHashMap<>();

    /**
     * Also kept up to date by setContent, setTitle, setMaxProgress and the button text setters, so
     * later reads (such as the positive text check in onItemClick) follow those changes.
     */
    protected final Builder builder;
    /**
     * Built in createView: the title row, content and all three buttons always exist, while the
     * progress bar and label, input field and counter, list and check box stay null unless the
     * builder asked for them.
     */
    private LinearLayout rootView;
    private ImageView iconView;
    private TextView titleView;
    private ImageView actionIconView;
    private TextView contentView;
    private EditText inputView;
    private TextView inputCounterView;
    private ProgressBar progressBar;
    private TextView progressLabel;
    private ListView listView;
    private CheckBox promptCheckBox;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    /**
     * Position of the single choice pick, starting from the builder's value; -1 means none.
     */
    private int selectedIndex;
    /**
     * Checked positions of a multi choice list in the order they were checked, without duplicates;
     * only getSelectedIndices sorts them, on a copy.
     */
    private final List<Integer> selectedIndices = new ArrayList<>();
    /**
     * Kept even when there is no progress bar, so the label shows the latest value once it exists.
     */
    private int progress;
    /**
     * Set by cancel and never reset, so it stays true after a later show.
     */
    private boolean cancelled;
    /**
     * Set by dismiss and reset by show.
     */
    private boolean dismissed;
    private boolean disableBackPress;

    protected MaterialDialog(Builder builder) {
        super(builder.context, builder.theme);
        this.builder = builder;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        selectedIndex = builder.selectedIndex;
        // Null entries in the builder's array are skipped.
        if (builder.selectedIndices != null) {
            for (Integer index : builder.selectedIndices) {
                if (index != null) selectedIndices.add(index);
            }
        }
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.cancelListener != null) setOnCancelListener(builder.cancelListener);
        if (builder.dismissListener != null) setOnDismissListener(builder.dismissListener);
        if (builder.showListener != null) setOnShowListener(builder.showListener);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets text fields in a custom view bring up the soft
        // keyboard, and ADJUST_RESIZE shrinks the window to fit above it.
        if (builder.allowKeyboard && getWindow() != null) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        // The layout is made here, before show, so all view fields are set by the time any public
        // method runs.
        setContentView(createView());
    }

    /** The dialog that was shown last in the given activity and is not dismissed yet, or null. */
    public static MaterialDialog getActiveDialog(Context context) {
        // Every access to the map locks on it. Both key and value are weak, so neither a finished
        // activity nor a dialog is kept alive by the map alone.
        synchronized (showing) {
            WeakReference<MaterialDialog> dialog = showing.get(context);
            return dialog != null ? dialog.get() : null;
        }
    }

    /**
     * Converts dp to whole pixels for the current density; for example 24 dp on a 2.75 density
     * gives 66 px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }

    private int themeColor(int attr, int fallback) {
        // Reads one color attribute from the dialog's theme, using the fallback when the theme
        // does not set it; the array must be recycled after use, hence the finally.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }

    private View createView() {
        final Context context = getContext();
        // The shared side inset that title, content, input, list extras and check box line up
        // with.
        final int padding = dp(24);
        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setPadding(0, padding, 0, dp(8));
        final int textColor = themeColor(android.R.attr.textColorPrimary, 0xDE000000);
        final int secondaryColor = themeColor(android.R.attr.textColorSecondary, 0x8A000000);

        // title row: icon, title, action icon
        LinearLayout titleRow = new LinearLayout(context);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        titleRow.setPadding(padding, 0, padding, dp(16));
        iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dp(40), dp(40));
        iconParams.setMarginEnd(dp(16));
        titleRow.addView(iconView, iconParams);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(textColor);
        // Weight 1 with zero width lets the title take all free width, which pushes the action
        // icon to the end of the row.
        titleRow.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        actionIconView = new ImageView(context);
        // The callback is read from the builder at tap time, not when the view is made.
        actionIconView.setOnClickListener(v -> {
            if (builder.actionIconCallback != null) builder.actionIconCallback.onClick(this, v);
        });
        LinearLayout.LayoutParams actionParams = new LinearLayout.LayoutParams(dp(32), dp(32));
        actionParams.setMarginStart(dp(16));
        titleRow.addView(actionIconView, actionParams);
        rootView.addView(titleRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        iconView.setImageDrawable(builder.icon);
        iconView.setVisibility(builder.icon != null ? View.VISIBLE : View.GONE);
        titleView.setText(builder.title);
        // The row is hidden only when there is no title, no icon and no action icon; an action
        // icon set but made invisible still keeps the row.
        titleRow.setVisibility(builder.title != null || builder.icon != null || builder.actionIconRes != 0
                ? View.VISIBLE : View.GONE);
        if (builder.actionIconRes != 0) actionIconView.setImageResource(builder.actionIconRes);
        actionIconView.setVisibility(builder.actionIconRes != 0 && builder.actionIconVisible ? View.VISIBLE : View.GONE);

        // content
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
        contentView.setTextColor(secondaryColor);
        contentView.setPadding(padding, 0, padding, 0);
        contentView.setText(builder.content);
        contentView.setVisibility(builder.content != null ? View.VISIBLE : View.GONE);
        // Long content scrolls inside its own ScrollView with weight 1 instead of pushing the
        // buttons off screen.
        ScrollView contentScroll = new ScrollView(context);
        contentScroll.addView(contentView);
        rootView.addView(contentScroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // progress
        if (builder.showProgress) {
            // Determinate progress always uses a horizontal bar; indeterminate progress uses a
            // round spinner unless progressIndeterminateStyle(true) was set. For example
            // progress(true, 0) alone gives a centered spinner of its own size.
            boolean horizontal = !builder.indeterminate || builder.horizontalIndeterminate;
            progressBar = horizontal
                    ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                    : new ProgressBar(context);
            progressBar.setIndeterminate(builder.indeterminate);
            progressBar.setMax(builder.progressMax);
            progressBar.setProgressTintList(ColorStateList.valueOf(themeColor(android.R.attr.colorAccent, 0xFF009688)));
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(themeColor(android.R.attr.colorAccent, 0xFF009688)));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(horizontal
                    ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.setMargins(padding, dp(16), padding, 0);
            rootView.addView(progressBar, params);
            // The "progress/max" label appears only for determinate progress with showMinMax, and
            // starts as "0/max".
            if (builder.showMinMax && !builder.indeterminate) {
                progressLabel = new TextView(context);
                progressLabel.setTextColor(secondaryColor);
                progressLabel.setGravity(Gravity.END);
                progressLabel.setPadding(padding, 0, padding, 0);
                rootView.addView(progressLabel);
                updateProgressLabel();
            }
        }

        // input
        if (builder.inputCallback != null) {
            // The input field exists only when an input callback is set; hint and prefill may be
            // null.
            inputView = new AppCompatEditText(context);
            inputView.setHint(builder.inputHint);
            inputView.setText(builder.inputPrefill);
            // Puts the cursor after the prefilled text.
            if (builder.inputPrefill != null) inputView.setSelection(inputView.getText().length());
            if (builder.inputType != -1) {
                inputView.setInputType(builder.inputType);
                // When the given type's variation bits include the password bit, typed characters
                // are masked.
                if ((builder.inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    inputView.setTransformationMethod(android.text.method.PasswordTransformationMethod.getInstance());
                }
            }
            if (builder.inputSingleLine) inputView.setSingleLine(true);
            // Applied after the single line setting, so multi line wins when both are set; text
            // then starts at the top left.
            if (builder.inputMultiLine) {
                inputView.setInputType(inputView.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                inputView.setSingleLine(false);
                inputView.setGravity(Gravity.TOP | Gravity.START);
            }
            if (builder.inputMinLines > 0) inputView.setMinLines(builder.inputMinLines);
            if (builder.inputMaxLines > 0) inputView.setMaxLines(builder.inputMaxLines);
            // The length filter stops typing beyond the maximum and replaces any other input
            // filters on the field.
            if (builder.inputMaxLength > 0) {
                inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(builder.inputMaxLength)});
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The side margins sit 4 dp inside the common 24 dp inset; top and bottom come from
            // the builder in dp.
            params.setMargins(padding - dp(4), dp(builder.inputPaddingTop), padding - dp(4), dp(builder.inputPaddingBottom));
            rootView.addView(inputView, params);
            // A counter is shown when either a minimum or a maximum length is set.
            if (builder.inputMinLength > 0 || builder.inputMaxLength > 0) {
                inputCounterView = new TextView(context);
                inputCounterView.setGravity(Gravity.END);
                inputCounterView.setTextColor(secondaryColor);
                inputCounterView.setPadding(padding, 0, padding, 0);
                rootView.addView(inputCounterView);
            }
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every edit revalidates the input and updates the counter; with
                    // alwaysCallInputCallback the callback also gets each edit, and the positive
                    // button then does not call it again.
                    invalidateInput(s);
                    if (builder.alwaysCallInputCallback) builder.inputCallback.onInput(MaterialDialog.this, s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        // list
        if (builder.items != null && builder.items.length > 0) {
            // A list is built only for a non-empty items array.
            listView = new ListView(context);
            int layout;
            // When both a multi and a single choice callback are set, the list is multi choice;
            // without either it is a plain list whose taps go to listCallback.
            if (builder.multiChoiceCallback != null) {
                layout = android.R.layout.simple_list_item_multiple_choice;
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            } else if (builder.singleChoiceCallback != null) {
                layout = android.R.layout.simple_list_item_single_choice;
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else {
                layout = android.R.layout.simple_list_item_1;
            }
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context, layout, builder.items) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // An itemsColor of 0 keeps the layout's default text color.
                    if (builder.itemsColor != 0 && view instanceof TextView) {
                        ((TextView) view).setTextColor(builder.itemsColor);
                    }
                    return view;
                }
            };
            listView.setAdapter(adapter);
            // Out-of-range starting indices are ignored here, though they stay in selectedIndices
            // and are returned by getSelectedIndices.
            if (builder.singleChoiceCallback != null && selectedIndex >= 0 && selectedIndex < builder.items.length) {
                listView.setItemChecked(selectedIndex, true);
            }
            for (Integer index : selectedIndices) {
                if (index >= 0 && index < builder.items.length) listView.setItemChecked(index, true);
            }
            listView.setOnItemClickListener(this::onItemClick);
            // Height 0 with weight 1 lets the list fill the space left and scroll inside it.
            rootView.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    0, 1f));
        }

        // custom view
        if (builder.customView != null) {
            // A view can have only one parent, so a custom view still attached elsewhere, for
            // example from an earlier dialog, is detached before it is added here.
            if (builder.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            View custom = builder.customView;
            // Only the wrapped form gets the side inset, set on the scroll view; an unwrapped
            // custom view spans the full width.
            if (builder.wrapCustomViewInScroll) {
                ScrollView scroll = new ScrollView(context);
                scroll.setPadding(padding, 0, padding, 0);
                scroll.setClipToPadding(false);
                scroll.addView(custom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                custom = scroll;
            }
            rootView.addView(custom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        // check box prompt
        if (builder.checkBoxPrompt != null) {
            promptCheckBox = new AppCompatCheckBox(context);
            promptCheckBox.setText(builder.checkBoxPrompt);
            promptCheckBox.setChecked(builder.checkBoxPromptChecked);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The start margin is 8 dp less than the common inset, so the box itself, not its
            // text, sits near the edge.
            params.setMargins(padding - dp(8), dp(8), padding, 0);
            rootView.addView(promptCheckBox, params);
        }

        // buttons: neutral at the start, negative and positive at the end
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.CENTER_VERTICAL);
        buttons.setPadding(dp(8), dp(8), dp(8), 0);
        final int accent = themeColor(android.R.attr.colorAccent, 0xFF009688);
        // All three buttons are made even without text, only hidden, so getActionButton never
        // returns null and the text setters can show a button later.
        neutralButton = createButton(context, Sentiment.NEUTRAL, builder.neutralText, accent);
        negativeButton = createButton(context, Sentiment.NEGATIVE, builder.negativeText, accent);
        positiveButton = createButton(context, Sentiment.POSITIVE, builder.positiveText, accent);
        buttons.addView(neutralButton);
        // The weighted empty view pushes the negative and positive buttons to the end, leaving the
        // neutral one at the start.
        buttons.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1f));
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        buttons.setVisibility(builder.positiveText != null || builder.negativeText != null
                || builder.neutralText != null ? View.VISIBLE : View.GONE);
        rootView.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Validates the prefill once, so the positive button starts disabled when empty input is
        // not allowed; for example input(hint, null, false, cb) gives length 0 and a disabled
        // button.
        if (inputView != null) invalidateInput(inputView.getText());
        return rootView;
    }

    private Button createButton(Context context, Sentiment which, CharSequence text, int color) {
        // The tag carries the button's sentiment, read back in onClick.
        Button button = new AppCompatButton(context, null, android.R.attr.buttonBarButtonStyle);
        button.setTag(which);
        button.setText(text);
        button.setTextColor(color);
        button.setVisibility(text != null ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
        return button;
    }

    private void invalidateInput(CharSequence text) {
        // Counts the trimmed text, so input of only spaces has length 0. With a maximum of 10,
        // "abc " shows "3/10"; with a minimum of 3, "ab" disables the positive button.
        int length = text == null ? 0 : text.toString().trim().length();
        boolean valid = builder.inputAllowEmpty || length > 0;
        if (builder.inputMinLength > 0 && length < builder.inputMinLength) valid = false;
        if (builder.inputMaxLength > 0 && length > builder.inputMaxLength) valid = false;
        if (inputCounterView != null) {
            inputCounterView.setText(builder.inputMaxLength > 0
                    ? length + "/" + builder.inputMaxLength : String.valueOf(length));
        }
        // Only the positive button is gated by validation; the other buttons stay enabled.
        if (positiveButton != null) positiveButton.setEnabled(valid);
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The text of the tapped item, passed to the callbacks.
        CharSequence text = builder.items[position];
        if (builder.multiChoiceCallback != null) {
            // The list has already toggled the check when this listener runs, so the set of
            // indices follows the list's own state.
            if (listView.isItemChecked(position)) {
                if (!selectedIndices.contains(position)) selectedIndices.add(position);
            } else {
                selectedIndices.remove(Integer.valueOf(position));
            }
        } else if (builder.singleChoiceCallback != null) {
            // The pick is recorded and normally reported only when the positive button is pressed.
            selectedIndex = position;
            if (builder.autoDismiss && builder.positiveText == null) {
                // without a positive button a pick is the answer
                dismiss();
                // Dismissal comes before the callback, so the callback sees isDismissed() as true.
                builder.singleChoiceCallback.onSelection(this, view, position, text);
            }
        } else {
            // A plain list tap also dismisses first, then reports the tap.
            if (builder.autoDismiss) dismiss();
            if (builder.listCallback != null) builder.listCallback.onSelection(this, view, position, text);
        }
    }

    /**
     * Runs on every positive press of a single choice dialog; with nothing picked it reports index
     * -1 with null view and text.
     */
    private void sendSingleChoiceCallback() {
        if (builder.singleChoiceCallback == null) return;
        View view = null;
        CharSequence text = null;
        if (selectedIndex >= 0 && builder.items != null && selectedIndex < builder.items.length) {
            text = builder.items[selectedIndex];
            if (listView != null) {
                // getChildAt takes the index among visible rows, so an item scrolled out of view
                // gives a null view; for example selection 12 with first visible row 8 gives child
                // 4.
                view = listView.getChildAt(selectedIndex - listView.getFirstVisiblePosition());
            }
        }
        // The callback's boolean result is not used here.
        builder.singleChoiceCallback.onSelection(this, view, selectedIndex, text);
    }

    private void sendMultiChoiceCallback() {
        if (builder.multiChoiceCallback == null) return;
        // Sorted ascending; each text matches its index, or is null for an index outside the
        // items.
        Integer[] indices = getSelectedIndices();
        CharSequence[] texts = new CharSequence[indices.length];
        for (int i = 0; i < indices.length; i++) {
            texts[i] = builder.items != null && indices[i] >= 0 && indices[i] < builder.items.length
                    ? builder.items[indices[i]] : null;
        }
        builder.multiChoiceCallback.onSelection(this, indices, texts);
    }

    @Override
    public void onClick(View v) {
        Sentiment which = (Sentiment) v.getTag();
        switch (which) {
            // Positive order: ButtonCallback onAny and onPositive, the onPositive listener, the
            // choice callbacks, the input callback, then dismissal, so every callback sees the
            // dialog still open.
            case POSITIVE:
                // The hooks are called directly here, not through ButtonCallback.onClick.
                if (builder.callback != null) {
                    builder.callback.onAny(this);
                    builder.callback.onPositive(this);
                }
                if (builder.onPositive != null) builder.onPositive.onClick(this, which);
                sendSingleChoiceCallback();
                sendMultiChoiceCallback();
                // Skipped when the callback already gets every edit, so it is not reported twice.
                if (builder.inputCallback != null && inputView != null && !builder.alwaysCallInputCallback) {
                    builder.inputCallback.onInput(this, inputView.getText());
                }
                if (builder.autoDismiss) dismiss();
                break;
            case NEGATIVE:
                if (builder.callback != null) {
                    builder.callback.onAny(this);
                    builder.callback.onNegative(this);
                }
                if (builder.onNegative != null) builder.onNegative.onClick(this, which);
                // The negative button cancels rather than dismisses, so the cancel listener runs
                // and isCancelled() turns true; positive and neutral only dismiss.
                if (builder.autoDismiss) cancel();
                break;
            case NEUTRAL:
                if (builder.callback != null) {
                    builder.callback.onAny(this);
                    builder.callback.onNeutral(this);
                }
                if (builder.onNeutral != null) builder.onNeutral.onClick(this, which);
                if (builder.autoDismiss) dismiss();
                break;
        }
        // Runs for every button, after any automatic dismissal.
        if (builder.onAny != null) builder.onAny.onClick(this, which);
    }

    @Override
    public void onBackPressed() {
        // With back press disabled nothing happens; otherwise a listener returning true keeps the
        // dialog, and the default back handling runs last.
        if (disableBackPress) return;
        if (builder.backPressListener != null && builder.backPressListener.onBackPressed(this)) return;
        super.onBackPressed();
    }

    @Override
    public void show() {
        // The dialog becomes the active one for its context, replacing the entry of any dialog
        // shown there before.
        dismissed = false;
        synchronized (showing) {
            showing.put(builder.context, new WeakReference<>(this));
        }
        super.show();
    }

    @Override
    public void cancel() {
        // The platform's cancel goes on to dismiss, so the override below also runs and marks the
        // dialog dismissed.
        cancelled = true;
        super.cancel();
    }

    @Override
    public void dismiss() {
        dismissed = true;
        synchronized (showing) {
            // Removes the entry only while it is still this dialog, so dismissing an older dialog
            // does not unregister a newer one shown in the same context.
            if (getActiveDialog(builder.context) == this) showing.remove(builder.context);
        }
        super.dismiss();
    }

    /** The activity the dialog is shown in, found through the builder's context. */
    @Override
    public Activity getActivity() {
        // Walks down the wrapper chain to the first Activity; a context with no activity under it,
        // such as the application context, gives null.
        Context context = builder.context;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public void close() {
        dismiss();
    }

    @Override
    public View getAnchorView() {
        return rootView;
    }

    @Override
    public View getElevatedAnchorView() {
        return rootView;
    }

    @Override
    public View getDecorView() {
        return getWindow() != null ? getWindow().getDecorView() : rootView;
    }

    @Override
    public Fragment getFragment() {
        // A dialog has no fragment of its own.
        return null;
    }

    @Override
    public boolean isActivityDestroyed() {
        Activity activity = getActivity();
        // A dialog with no activity counts as destroyed.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    @Override
    public void setDisableBackPress(boolean disableBackPress) {
        this.disableBackPress = disableBackPress;
    }

    @Override
    public boolean isDarkTheme() {
        Activity activity = getActivity();
        // An activity that is an ActivityHost decides; otherwise the dialog theme's isLightTheme
        // is read, and a theme without it counts as light.
        if (activity instanceof ActivityHost) return ((ActivityHost) activity).isDarkTheme();
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.isLightTheme});
        try {
            return !a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
    }

    public final Builder getBuilder() {
        return builder;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    /** The root of the dialog's layout. */
    public final View getView() {
        return rootView;
    }

    public final View getCustomView() {
        return builder.customView;
    }

    public final Button getActionButton(Sentiment which) {
        switch (which) {
            case NEUTRAL:
                return neutralButton;
            case NEGATIVE:
                return negativeButton;
            default:
                return positiveButton;
        }
    }

    /** Sets a button's text; a null or empty text hides the button. */
    private void setActionButton(Sentiment which, CharSequence text) {
        // An empty text counts as none and hides the button.
        if (TextUtils.isEmpty(text)) text = null;
        Button button = getActionButton(which);
        button.setText(text);
        button.setVisibility(text != null ? View.VISIBLE : View.GONE);
        // The builder's text is updated too, which changes whether a single choice pick in
        // onItemClick closes the dialog at once.
        switch (which) {
            case NEUTRAL:
                builder.neutralText = text;
                break;
            case NEGATIVE:
                builder.negativeText = text;
                break;
            default:
                builder.positiveText = text;
                break;
        }
        ((View) button.getParent()).setVisibility(builder.positiveText != null || builder.negativeText != null
                || builder.neutralText != null ? View.VISIBLE : View.GONE);
    }

    public final MaterialDialog setPositiveText(CharSequence text) {
        setActionButton(Sentiment.POSITIVE, text);
        return this;
    }

    public final MaterialDialog setNegativeText(CharSequence text) {
        setActionButton(Sentiment.NEGATIVE, text);
        return this;
    }

    public final MaterialDialog setNeutralText(CharSequence text) {
        setActionButton(Sentiment.NEUTRAL, text);
        return this;
    }

    /** Lays the dialog out again after views in it were shown or hidden. */
    public final void updateLayout() {
        // Uses the buttons' actual visibility rather than the builder's texts, so it also covers
        // buttons shown or hidden directly through getActionButton.
        View buttons = (View) positiveButton.getParent();
        buttons.setVisibility(positiveButton.getVisibility() == View.VISIBLE
                || negativeButton.getVisibility() == View.VISIBLE
                || neutralButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        rootView.requestLayout();
    }

    public final EditText getInputEditText() {
        return inputView;
    }

    public final boolean isPromptCheckBoxChecked() {
        return promptCheckBox != null && promptCheckBox.isChecked();
    }

    public final MaterialDialog setContent(CharSequence content) {
        builder.content = content;
        // The content view always exists, so this works for dialogs built without content.
        contentView.setText(content);
        contentView.setVisibility(content != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public final MaterialDialog setTitleText(CharSequence title) {
        setTitle(title);
        return this;
    }

    public final MaterialDialog setTitleText(CharSequence title, boolean bold) {
        setTitle(title);
        titleView.setTypeface(titleView.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        if (builder == null) {
            // called while the dialog is being constructed
            super.setTitle(title);
            return;
        }
        builder.title = title;
        // Before createView has run there is no title view; only the builder is updated.
        if (titleView != null) {
            titleView.setText(title);
            ((View) titleView.getParent()).setVisibility(title != null || builder.icon != null
                    || builder.actionIconRes != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** The checked indices of a multi choice list in ascending order, or null for other dialogs. */
    public Integer[] getSelectedIndices() {
        // Null for any dialog without a multi choice callback, even when starting indices were
        // given.
        if (builder.multiChoiceCallback == null) return null;
        // Sorts a copy, so the tap order kept in selectedIndices is unchanged.
        Integer[] indices = selectedIndices.toArray(new Integer[0]);
        Arrays.sort(indices);
        return indices;
    }

    public final int getMaxProgress() {
        // -1 tells the caller there is no progress bar.
        return progressBar == null ? -1 : progressBar.getMax();
    }

    public final void setProgress(int progress) {
        // Stored first, so a later label update uses it even when there is no bar.
        this.progress = progress;
        if (progressBar == null) return;
        progressBar.setProgress(progress);
        updateProgressLabel();
    }

    public final void setMaxProgress(int max) {
        // The builder keeps the new maximum even for a dialog without a progress bar.
        builder.progressMax = max;
        if (progressBar == null) return;
        progressBar.setMax(max);
        updateProgressLabel();
    }

    private void updateProgressLabel() {
        // The label exists only together with the bar, so the bar is never null here; progress 40
        // of 100 shows "40/100".
        if (progressLabel != null) progressLabel.setText(progress + "/" + progressBar.getMax());
    }

    /** Runs when a button is pressed; {@code which} tells which one. */
    public interface AppDialogListener {
        void onClick(MaterialDialog dialog, Sentiment which);
    }

    /** Called for every button with its own hook; {@link #onAny} runs first. */
    public abstract static class ButtonCallback implements AppDialogListener {
        /**
         * Lets a ButtonCallback be passed where an AppDialogListener is expected; the empty
         * default hooks let subclasses override only the ones they need.
         */
        @Override
        public void onClick(MaterialDialog dialog, Sentiment which) {
            onAny(dialog);
            switch (which) {
                case POSITIVE:
                    onPositive(dialog);
                    break;
                case NEGATIVE:
                    onNegative(dialog);
                    break;
                case NEUTRAL:
                    onNeutral(dialog);
                    break;
            }
        }

        public void onAny(MaterialDialog dialog) {
        }

        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    /** A tap on an item of a plain list. */
    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /** The chosen item of a single choice list, given when the positive button is pressed. */
    public interface ListCallbackSingleChoice {
        /**
         * The boolean result is not read by this class.
         */
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    /** The checked items of a multi choice list, given when the positive button is pressed. */
    public interface ListCallbackMultiChoice {
        boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    /** A tap on the action icon at the end of the title. */
    public interface ActionIconCallback {
        void onClick(MaterialDialog dialog, View view);
    }

    /** Returns true when it handled the back press. */
    public interface BackPressListener {
        boolean onBackPressed(MaterialDialog dialog);
    }

    /** A list item that gives its own text. */
    public interface TextProvider {
        CharSequence getText(Context context);
    }

    public static class Builder {
        /**
         * Also used as the key in the map of shown dialogs and as the start of the search for the
         * activity.
         */
        protected final Context context;
        protected int theme;
        protected CharSequence title;
        protected Drawable icon;
        protected int actionIconRes;
        protected boolean actionIconVisible = true;
        protected ActionIconCallback actionIconCallback;
        protected CharSequence content;
        protected float contentTextSize = 16;
        protected CharSequence[] items;
        protected int itemsColor;
        protected ListCallback listCallback;
        protected ListCallbackSingleChoice singleChoiceCallback;
        protected ListCallbackMultiChoice multiChoiceCallback;
        /**
         * -1 means no item is picked at first.
         */
        protected int selectedIndex = -1;
        protected Integer[] selectedIndices;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected AppDialogListener onPositive;
        protected AppDialogListener onNegative;
        protected AppDialogListener onNeutral;
        protected AppDialogListener onAny;
        protected ButtonCallback callback;
        protected View customView;
        protected boolean wrapCustomViewInScroll;
        protected boolean showProgress;
        protected boolean indeterminate;
        protected boolean horizontalIndeterminate;
        protected boolean showMinMax;
        protected int progressMax;
        protected boolean cancelable = true;
        protected boolean canceledOnTouchOutside = true;
        /**
         * On by default: buttons and plain list taps close the dialog.
         */
        protected boolean autoDismiss = true;
        protected DialogInterface.OnDismissListener dismissListener;
        protected DialogInterface.OnCancelListener cancelListener;
        protected DialogInterface.OnShowListener showListener;
        protected BackPressListener backPressListener;
        protected CharSequence inputHint;
        protected CharSequence inputPrefill;
        protected boolean inputAllowEmpty;
        protected InputCallback inputCallback;
        /**
         * -1 leaves the field's default input type.
         */
        protected int inputType = -1;
        protected int inputMinLength;
        protected int inputMaxLength;
        protected boolean inputSingleLine;
        protected boolean inputMultiLine;
        protected int inputMinLines;
        protected int inputMaxLines;
        protected int inputPaddingTop;
        protected int inputPaddingBottom;
        protected boolean alwaysCallInputCallback;
        protected CharSequence checkBoxPrompt;
        protected boolean checkBoxPromptChecked;
        protected boolean allowKeyboard;
        protected Object tag;

        public Builder(Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /** An icon at the end of the title row; {@code callback} runs when it is tapped. */
        public Builder actionIcon(int iconRes, ActionIconCallback callback) {
            return actionIcon(iconRes, callback, true);
        }

        public Builder actionIcon(int iconRes, ActionIconCallback callback, boolean visible) {
            this.actionIconRes = iconRes;
            this.actionIconCallback = callback;
            this.actionIconVisible = visible;
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder content(int contentRes, Object... formatArgs) {
            return content(context.getString(contentRes, formatArgs));
        }

        public Builder contentTextSize(float sp) {
            this.contentTextSize = sp;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        /** Items given as {@link TextProvider}s show their own text, others their toString(). */
        public Builder items(Collection<?> collection) {
            // Each item's text is taken once, here; for example a list holding a TextProvider and
            // the number 5 gives the provider's text and "5".
            CharSequence[] array = new CharSequence[collection.size()];
            int i = 0;
            for (Object item : collection) {
                array[i++] = item instanceof TextProvider ? ((TextProvider) item).getText(context)
                        : item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
            }
            return items(array);
        }

        public Builder items(int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder itemsColor(int color) {
            this.itemsColor = color;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            this.singleChoiceCallback = callback;
            return this;
        }

        public Builder itemsCallbackMultiChoice(Integer[] selectedIndices, ListCallbackMultiChoice callback) {
            this.selectedIndices = selectedIndices;
            this.multiChoiceCallback = callback;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        /** The negative button only when {@code show} is true. */
        public Builder negativeText(CharSequence text, boolean show) {
            // With show false an earlier negative text stays as it was.
            return show ? negativeText(text) : this;
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder neutralText(int textRes) {
            return neutralText(context.getText(textRes));
        }

        /** The neutral button only when {@code show} is true. */
        public Builder neutralText(CharSequence text, boolean show) {
            return show ? neutralText(text) : this;
        }

        public Builder onPositive(AppDialogListener callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(AppDialogListener callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(AppDialogListener callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder onAny(AppDialogListener callback) {
            this.onAny = callback;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapCustomViewInScroll = wrapInScrollView;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            // Inflated without a parent, so layout params from the XML root are dropped;
            // createView sets its own.
            return customView(android.view.LayoutInflater.from(context).inflate(layoutRes, null), wrapInScrollView);
        }

        public Builder progress(boolean indeterminate, int max) {
            this.showProgress = true;
            this.indeterminate = indeterminate;
            this.progressMax = max;
            return this;
        }

        public Builder progress(boolean indeterminate, int max, boolean showMinMax) {
            // Set before delegating, since the two-argument form does not touch showMinMax.
            this.showMinMax = showMinMax;
            return progress(indeterminate, max);
        }

        public Builder progressIndeterminateStyle(boolean horizontal) {
            this.horizontalIndeterminate = horizontal;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /** Whether a button press (or a pick in a list without buttons) closes the dialog. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder showListener(DialogInterface.OnShowListener listener) {
            this.showListener = listener;
            return this;
        }

        public Builder onBackPressListener(BackPressListener listener) {
            this.backPressListener = listener;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmpty, InputCallback callback) {
            this.inputHint = hint;
            this.inputPrefill = prefill;
            this.inputAllowEmpty = allowEmpty;
            this.inputCallback = callback;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            return input(hint, prefill, true, callback);
        }

        public Builder input(int hintRes, int prefillRes, boolean allowEmpty, InputCallback callback) {
            // A resource id of 0 means no hint or no prefill.
            return input(hintRes == 0 ? null : context.getText(hintRes),
                    prefillRes == 0 ? null : context.getText(prefillRes), allowEmpty, callback);
        }

        public Builder inputType(int type) {
            this.inputType = type;
            return this;
        }

        /** Accepted input lengths; a max of 0 or less means no upper bound. */
        public Builder inputRange(int minLength, int maxLength) {
            this.inputMinLength = minLength;
            this.inputMaxLength = maxLength;
            return this;
        }

        public Builder inputAllowEmpty(boolean allowEmpty) {
            this.inputAllowEmpty = allowEmpty;
            return this;
        }

        public Builder inputSingleLine(boolean singleLine) {
            this.inputSingleLine = singleLine;
            return this;
        }

        public Builder inputMinLength(int minLength) {
            this.inputMinLength = minLength;
            return this;
        }

        /** The longest accepted input; 0 or less means no bound. */
        public Builder inputMaxLength(int maxLength) {
            this.inputMaxLength = maxLength;
            return this;
        }

        public Builder inputMultiLine(boolean multiLine) {
            this.inputMultiLine = multiLine;
            return this;
        }

        public Builder inputMinLines(int lines) {
            this.inputMinLines = lines;
            return this;
        }

        public Builder inputMaxLines(int lines) {
            this.inputMaxLines = lines;
            return this;
        }

        /** Space above the input field, in dp. */
        public Builder inputPaddingTop(int dp) {
            this.inputPaddingTop = dp;
            return this;
        }

        /** Space below the input field, in dp. */
        public Builder inputPaddingBottom(int dp) {
            this.inputPaddingBottom = dp;
            return this;
        }

        /** Lets the window resize for the soft keyboard, for custom views with text fields. */
        public Builder allowKeyboard(boolean allow) {
            this.allowKeyboard = allow;
            return this;
        }

        public Builder alwaysCallInputCallback(boolean always) {
            this.alwaysCallInputCallback = always;
            return this;
        }

        public Builder checkBoxPrompt(CharSequence prompt, boolean initiallyChecked) {
            this.checkBoxPrompt = prompt;
            this.checkBoxPromptChecked = initiallyChecked;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /**
         * Builds a new dialog on each call, so one builder can show several dialogs.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
