/*
 * A find-in-page style search bar that binds its child views on the first show(), tints them with
 * the toolbar color, and forwards typing, submit, next/previous and close events to one Callback.
 * The child view fields stay null until setupSearchView() succeeds, so show() must run before
 * enableNextPrevious(), setCounterText() or hide() touch them. Both show() and hide() act only
 * when visibility actually changes. Each clears the query and then reports expand or collapse to
 * the callback.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.NonCustomColorImageView;
import com.rengwuxian.materialedittext.NonCustomColorTextView;
import com.smaato.sdk.R;

import app.core.AppUtils;

import idm.internet.download.manager.DownloadUtils;

public class SearchActionView extends LinearLayoutCompat
{
    /**
     * Receives every user action from the bar, and each method gets this view so one listener can
     * serve several bars. isToolbarBackgroundWhite is asked only during the first setup, and only
     * when no toolbar color is configured, so the callback should be set before the first show().
     */
    public interface Callback
    {
        boolean isToolbarBackgroundWhite();

        void onQueryTextChange(@NonNull SearchActionView sv, @NonNull String newText);
        void onQueryTextSubmit(@NonNull SearchActionView sv, @NonNull String query);

        void onNext(@NonNull SearchActionView sv, @NonNull String curValue);
        void onPrevious(@NonNull SearchActionView sv, @NonNull String curValue);

        void onCollapse(@NonNull SearchActionView sv);
        void onExpand(@NonNull SearchActionView sv);

    }

    /**
     * Set only after setup finishes without throwing, so a failed setup is tried again on the next
     * show().
     */
    private volatile boolean initialized = false;

    private NonCustomColorImageView previous;

    private NonCustomColorImageView next;

    private NonCustomColorTextView counter;

    private Callback callback;

    private MaterialEditText search;

    /**
     * Tint for disabled previous/next buttons, which stays gray unless setup finds a color.
     */
    private int disableColor = Color.GRAY;

    public SearchActionView(@NonNull Context context) {
        super(context);
    }

    public SearchActionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchActionView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Looks up child views and wires listeners once. Any exception is printed and swallowed,
     * leaving initialized false.
     */
    private void setupSearchView()
    {
        try
        {
            if(this.initialized) return;

            this.search = this.findViewById(R.id.search);
            this.counter = this.findViewById(R.id.counter);
            View seperetor = this.findViewById(R.id.seperator);
            this.previous = this.findViewById(R.id.previous);
            this.next = this.findViewById(R.id.next);
            NonCustomColorImageView close = this.findViewById(R.id.close);

            // A configured toolbar color wins. Otherwise a fixed color resource is used only when
            // the callback reports a white toolbar, and with neither the views keep their layout
            // colors.
            Integer color = AppUtils.getSettings(getContext()).getToolbarColor();
            if(color==null && this.callback!=null && this.callback.isToolbarBackgroundWhite()) {
                color = ContextCompat.getColor(getContext(), 2131099938);
            }

            // The disabled tint keeps the RGB and forces alpha to 0x44, so 0xFF3366CC becomes
            // 0x443366CC.
            if(color!=null)
            {
                this.search.setBaseColor(color);
                this.counter.setTextColor(color);
                seperetor.setBackgroundColor(color);

                this.previous.setCustomColor(color);
                this.next.setCustomColor(color);
                close.setCustomColor(color);

                // same color with a low alpha for disabled buttons
                this.disableColor = (color & 0x00ffffff) | 0x44000000;
            }

            this.search.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Fires on every edit, including the clearing done in show() and hide().
                    if(callback!=null) {
                        callback.onQueryTextChange(SearchActionView.this, editable.toString());
                    }
                }
            });

            // Any editor action submits the current text, not only a search key. Returning true
            // consumes the action so the editor adds no default handling.
            this.search.setOnEditorActionListener((v, actionId, event)->{
                if(callback!=null) {
                    callback.onQueryTextSubmit(SearchActionView.this, AppUtils.getText(search.getText()));
                }
                return true;
            });

            this.next.setOnClickListener((v)->{
                if(callback!=null) {
                    callback.onNext(SearchActionView.this, AppUtils.getText(search.getText()));
                }
            });

            this.previous.setOnClickListener((v)->{
                if(callback!=null) {
                    callback.onPrevious(SearchActionView.this, AppUtils.getText(search.getText()));
                }
            });

            close.setOnClickListener((v)->hide());

            this.initialized = true;
        }
        catch (Throwable ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Needs setup to have run, since previous and next are assigned there.
     */
    public void enableNextPrevious(boolean enable)
    {
        this.previous.applyEnabledState(enable, this.disableColor);
        this.next.applyEnabledState(enable, this.disableColor);
    }

    /**
     * The query is cleared before hiding, so the callback gets an empty query change before
     * onCollapse.
     */
    public void hide()
    {
        if(getVisibility()!=GONE)
        {
            search.setText("");
            setVisibility(GONE);

            DownloadUtils.hideKeyboard(search);

            if(callback!=null) {
                callback.onCollapse(this);
            }
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setCounterText(CharSequence text) {
        this.counter.setText(text);
    }

    /**
     * Setup is called every time but does its work once. The visibility check keeps repeated calls
     * from clearing the text or firing onExpand again.
     */
    public void show()
    {
        setupSearchView();

        if(getVisibility()!=VISIBLE)
        {
            search.setText("");
            setVisibility(VISIBLE);
            search.requestFocus();

            DownloadUtils.showKeyboard(getContext());

            if(callback!=null) {
                callback.onExpand(this);
            }
        }
    }
}
