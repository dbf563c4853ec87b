/*
 * Shows text handed over through DataHolder in a scrollable viewer, with regex search, a text size
 * picker, a line-wrap toggle and saving to a file. onCreate reads the wrap flag, title and text
 * from DataHolder; toggling wrap writes them back and recreates the activity so the other layout
 * is inflated. SearchActionView events reach the Callback methods and are forwarded to one
 * QueryTextListener, which keeps the matcher, match offsets and counter between calls.
 * onQueryTextChange must run first to build that state before next or previous can move through
 * matches. Saving opens FolderPicker and finishes in onActivityResult, which writes the text on a
 * ProgressTask.
 */
package acr.browser.lightning.activity;

import acr.browser.lightning.utils.DataHolder;
import acr.browser.lightning.view.SearchActionView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.ironsource.adapters.aps.R;

import app.core.MaterialDialog;
import app.core.SmartFile;
import app.core.ProgressTask;
import app.core.AppUtils;

import idm.internet.download.manager.FolderPicker;
import idm.internet.download.manager.DownloadUtils;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextViewerActivity extends MyAppCompatActivity implements SearchActionView.Callback {
    /**
     * Text sizes passed to TextView.setTextSize, so they are in sp; getTextSize maps seek bar
     * indexes 0 to 5 onto them in ascending order.
     */
    private static final float SMALL = 14;
    private static final float MEDIUM = 18;
    private static final float LARGE = 22;
    private static final float XXLARGE = 30;
    private static final float XLARGE = 26;
    private static final float XSMALL = 10;
    private Toolbar toolbar = null;
    private boolean wrap = false;
    private String title;
    private NestedScrollView scrollView;
    private HorizontalScrollView scrollViewHorizontal;
    private SearchActionView searchActionView;
    /**
     * Index into getTextSize, kept in 0..5 by the seek bar; the starting value 1 gives 14sp.
     */
    private int mTextSize = 1;
    private TextView textView;
    private final QueryTextListener mQueryTextListener = new QueryTextListener();

    /**
     * Builds the save name from the sanitized, trimmed title plus ".html"; with no usable title it
     * falls back to the viewer label, an underscore and the current epoch milliseconds, e.g.
     * "<viewer>_1700000000000.html".
     */
    private String getFileName() {
        String title = AppUtils.sanitizeFileName(AppUtils.trimTitle(this.title));
        if (AppUtils.isEmpty(title)) title = getString(R.string.viewer) + "_" + System.currentTimeMillis() + ".html";
        else title = title + ".html";
        return title;
    }

    private void setNavigationIcon() {
        toolbar.setNavigationIcon(R.drawable.btn_back);
    }

    /**
     * Holds the search state that persists between query, next and previous calls: the live
     * matcher, the start offset of every match and the 1-based number of the match on screen.
     */
    public class QueryTextListener {
        /**
         * A single span pair is reused, and setting an attached span again only moves it, so at
         * most one match is highlighted at any time.
         */
        private final BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(Color.YELLOW);
        private final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        private boolean found = false;
        /**
         * Start offsets of all matches, in text order; previous-navigation indexes into this list.
         */
        private final List<Integer> totalFoundIndex = new ArrayList<>();
        private Matcher matcher;
        /**
         * 1-based number of the match shown in the counter; 0 means none is shown yet.
         */
        private int currentPosition = 0;
        /**
         * Viewport sizes are captured in onQueryTextChange and reused by next and previous to
         * centre the scroll.
         */
        private int width;
        private int height;
        private SpannableString editable;

        private QueryTextListener() {
        }

        /**
         * Resets the matcher, offsets and counter and detaches both spans; every failure is
         * swallowed so clearing cannot interrupt the search callbacks.
         */
        public void clearHighlight() {
            found = false;
            try {
                if (matcher != null) {
                    matcher.reset();
                    matcher = null;
                }
                totalFoundIndex.clear();
                currentPosition = 0;
                editable = (SpannableString) textView.getText();
                editable.removeSpan(backgroundColorSpan);
                editable.removeSpan(foregroundColorSpan);
            } catch (Throwable ignore) {

            }
        }

        /**
         * Runs a fresh search for newText and shows the first match; returns false for an empty
         * query, an invalid pattern or a text with no layout yet.
         */
        public boolean onQueryTextChange(String newText, @NonNull final SearchActionView searchActionView) {
            height = scrollView.getHeight();
            width = scrollViewHorizontal != null ? scrollViewHorizontal.getWidth() : 0;
            editable = (SpannableString) textView.getText();
            final String text = textView.getText().toString();
            clearHighlight();
            if (TextUtils.isEmpty(newText)) {
                searchActionView.setCounterText(null);
                searchActionView.enableNextPrevious(false);
                return false;
            }
            try {
                // The query is a regular expression, case-insensitive and multiline, so "a.c" also
                // matches "ABC"; a pattern that fails to compile ends the search with highlights
                // already cleared.
                matcher = Pattern.compile(newText, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(text);
            } catch (Throwable e) {
                return false;
            }
            totalFoundIndex.clear();
            currentPosition = 0;
            // This loop consumes the matcher to count matches; find(0) below resets it onto the
            // first match, so the next find() in onQueryTextNext yields the second.
            while (matcher.find()) {
                totalFoundIndex.add(matcher.start());
            }
            // Next and previous only make sense with two or more matches.
            searchActionView.enableNextPrevious(totalFoundIndex.size() > 1);
            if (matcher.find(0)) {
                found = true;
                // Counter shows "1/N" for the first match.
                searchActionView.setCounterText(TextUtils.concat(String.valueOf(++currentPosition), "/", String.valueOf(totalFoundIndex.size())));
                int start = matcher.start();
                if (textView.getLayout() == null) return false;
                int line = textView.getLayout().getLineForOffset(start);
                int baseline = textView.getLayout().getLineBaseline(line);
                if (scrollViewHorizontal != null) {
                    // Scrolls horizontally so the end of the match sits about in the middle of the
                    // viewport, e.g. match end at x=900 with width 600 scrolls to 600.
                    int scrollX = (int) textView.getLayout().getPrimaryHorizontal(matcher.end()) - width / 2;
                    scrollViewHorizontal.scrollTo(scrollX, 0);
                }
                // Puts the match line a third of the way down: baseline 1200 with height 900
                // scrolls to 900; the 50 ms delay lets pending layout settle before scrolling.
                scrollView.postDelayed(() -> scrollView.scrollTo(0, baseline - height / 3), 50);
                editable.setSpan(backgroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editable.setSpan(foregroundColorSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                clearHighlight();
                searchActionView.setCounterText(AppUtils.colorize("0/0", ContextCompat.getColor(TextViewerActivity.this, R.color.warning_color)));
            }
            return true;
        }

        /**
         * Advances the matcher from its current position to the next match; once matches run out
         * after something was found, onQueryTextChange reruns the search so navigation wraps back
         * to match 1.
         */
        public boolean onQueryTextNext(String newText, @NonNull final SearchActionView searchActionView) {
            if (TextUtils.isEmpty(newText)) {
                clearHighlight();
                return false;
            }
            if (matcher != null && matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // Unlike onQueryTextChange, this assumes the TextView already has a layout.
                int line = textView.getLayout().getLineForOffset(start);
                int baseline = textView.getLayout().getLineBaseline(line);
                if (scrollViewHorizontal != null) {
                    int scrollX = (int) textView.getLayout().getPrimaryHorizontal(matcher.end()) - width / 2;
                    scrollViewHorizontal.scrollTo(scrollX, 0);
                }
                scrollView.postDelayed(() -> scrollView.scrollTo(0, baseline - height / 3), 50);
                editable.setSpan(backgroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchActionView.setCounterText(TextUtils.concat(String.valueOf(++currentPosition), "/", String.valueOf(totalFoundIndex.size())));
            } else {
                if (!found) {
                    clearHighlight();
                    searchActionView.setCounterText(AppUtils.colorize("0/0", ContextCompat.getColor(TextViewerActivity.this, R.color.warning_color)));
                } else {
                    onQueryTextChange(newText, searchActionView);
                }
            }
            return true;
        }

        /**
         * Moves to the match before the one shown by looking up its offset in totalFoundIndex and
         * calling find at that offset.
         */
        public boolean onQueryTextPrevious(String newText, @NonNull SearchActionView searchActionView) {
            if (TextUtils.isEmpty(newText) || totalFoundIndex.size() == 0 || matcher == null) {
                clearHighlight();
                return false;
            }
            // currentPosition is 1-based; step back one match, wrapping around at the ends
            int start;
            // A counter beyond the list restarts at the first match.
            if (currentPosition > totalFoundIndex.size()) {
                currentPosition = 0;
                start = totalFoundIndex.get(currentPosition);
            } else if (currentPosition < 2) {
                currentPosition = totalFoundIndex.size() - 1;
                start = totalFoundIndex.get(currentPosition);
            } else {
                // From counter value k the previous match has list index k-2, e.g. showing 3/5
                // selects index 1 and then displays 2/5.
                currentPosition -= 2;
                start = totalFoundIndex.get(currentPosition);
            }
            // find(int) resets the matcher, so a following onQueryTextNext continues from just
            // after this match.
            if (matcher.find(Math.max(0, start))) {
                start = matcher.start();
                int end = matcher.end();
                int line = textView.getLayout().getLineForOffset(start);
                int baseline = textView.getLayout().getLineBaseline(line);
                if (scrollViewHorizontal != null) {
                    int scrollX = (int) textView.getLayout().getPrimaryHorizontal(matcher.end()) - width / 2;
                    scrollViewHorizontal.scrollTo(scrollX, 0);
                }
                scrollView.postDelayed(() -> scrollView.scrollTo(0, baseline - height / 3), 50);
                editable.setSpan(backgroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                editable.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchActionView.setCounterText(TextUtils.concat(String.valueOf(++currentPosition), "/", String.valueOf(totalFoundIndex.size())));
            } else {
                if (!found) {
                    clearHighlight();
                    searchActionView.setCounterText(AppUtils.colorize("0/0", ContextCompat.getColor(TextViewerActivity.this, R.color.warning_color)));
                } else {
                    onQueryTextChange(newText, searchActionView);
                }
            }
            return true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code used for FolderPicker in onOptionsItemSelected; the picked
        // location comes back in the "result" extra.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            final String result = data.getStringExtra("result");
            if (!AppUtils.isEmpty(result)) {
                new ProgressTask<Void>(this) {
                    SmartFile dest;
                    String error;

                    {
                        // Starts as a generic failure and is cleared only after the write, flush
                        // and close all succeed.
                        error = getString(R.string.failed_to_save);
                    }

                    @Override
                    public Void doInBackground() {
                        OutputStream os = null;
                        try {
                            dest = new SmartFile(result, getFileName());
                            os = dest.openOutputStream();
                            // String.getBytes() with no argument encodes with the platform default
                            // charset.
                            os.write(textView.getText().toString().getBytes());
                            os.flush();
                            os.close();
                            error = null;
                        } catch (Throwable e) {
                            // Prefers the exception message; without one, names the destination
                            // path if the file object was already created.
                            if (AppUtils.isEmpty(e.getMessage()))
                                error = (dest != null ? getString(R.string.failed_to_save_to, "\"" + dest.getPath() + "\"") : getString(R.string.failed_to_save));
                            else error = e.getMessage();
                        } finally {
                            // Covers the failure paths, where the stream may still be open.
                            AppUtils.closeQuietly(os);
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void response) {
                        super.onPostExecute(response);
                        // On success offers to open or share the saved file; otherwise shows the
                        // error as a toast.
                        if (AppUtils.isEmpty(error)) {
                            new MaterialDialog.Builder(TextViewerActivity.this).title(R.string.success).cancelable(false)
                                    .content(getBoldString(R.string.source_code_saved, "\"" + dest.getPath() + "\""))
                                    .positiveText(R.string.open).neutralText(R.string.share).negativeText(R.string.ok).onPositive((dialog, which) -> {
                                        try {
                                            AppUtils.openFile(TextViewerActivity.this, dest.getPath());
                                        } catch (Throwable e) {
                                            AppUtils.toast(getApplicationContext(), e.getMessage());
                                        }
                                    }).onNeutral((dialog, which) -> {
                                        try {
                                            AppUtils.shareFile(TextViewerActivity.this, getString(R.string.open), null, dest.getPath());
                                        } catch (Throwable e) {
                                            AppUtils.toast(getApplicationContext(), e.getMessage());
                                        }
                                    }).show();
                        } else AppUtils.toast(getApplicationContext(), error);
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar before leaving the activity.
        if (searchActionView.getVisibility() == View.VISIBLE) searchActionView.hide();
        else super.onBackPressed();
    }

    @Override
    public void onCollapse(@NonNull SearchActionView searchActionView) {
        // Restores the normal toolbar and drops highlights when search closes; onExpand does the
        // same when it opens, so each search starts clean.
        toggleToolbarSearchLayout(false);
        mQueryTextListener.clearHighlight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrap flag, title and text come from DataHolder, both on first launch and after the
        // wrap toggle recreates the activity.
        Boolean b = (Boolean) DataHolder.getInstance().retrieve("extra_wrap_flag");
        title = (String) DataHolder.getInstance().retrieve("extra_title");
        wrap = b != null && b;
        // Wrapping is decided by which layout is inflated, so changing it needs recreate().
        if (wrap) setContentView(R.layout.activity_texteditor_wrap);
        else setContentView(R.layout.activity_texteditor);
        toolbar = findViewById(R.id.toolbar);
        searchActionView = findViewById(R.id.searchActionView);
        textView = findViewById(io.presage.R.id.text);
        scrollView = findViewById(R.id.scrlView);
        // The horizontal scroller is looked up by id and may be null; the search code checks for
        // null before scrolling sideways.
        scrollViewHorizontal = findViewById(R.id.scrlViewH);
        textView.setTextSize(getTextSize(mTextSize));
        if (AppUtils.isEmpty(title)) toolbar.setTitle(getString(R.string.viewer));
        else toolbar.setTitle(title);
        try {
            setSupportActionBar(toolbar);
        } catch (Exception ignored) {

        }

        setNavigationIcon();
        toolbar.setNavigationOnClickListener(view -> {
            try {
                finish();
            } catch (Exception ex) {

            }
        });
        searchActionView.setCallback(this);
        String html = (String) DataHolder.getInstance().retrieve("extra_html");
        // SPANNABLE buffer type makes getText return a spannable, which the search code casts so
        // it can attach highlight spans.
        textView.setText(html, TextView.BufferType.SPANNABLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_viewer, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        Integer color = AppUtils.getPreferences(getApplicationContext()).getIconColor();
        // The search icon is tinted only when a custom icon colour is set in preferences.
        if (color != null) DownloadUtils.tintMenuItem(menuItem, color, true);
        menuItem = menu.findItem(com.google.android.flexbox.R.id.wrap);
        // The wrap checkbox mirrors the layout that was actually inflated.
        if (menuItem != null) menuItem.setChecked(wrap);
        return true;
    }

    @Override
    public void onExpand(@NonNull SearchActionView searchActionView) {
        toggleToolbarSearchLayout(true);
        mQueryTextListener.clearHighlight();
    }

    @Override
    public void onNext(@NonNull SearchActionView searchActionView, @NonNull final String query) {
        mQueryTextListener.onQueryTextNext(query, searchActionView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search) searchActionView.show();
        else if (id == R.id.save_to) {
            Intent i = new Intent(this, FolderPicker.class);
            i.putExtra("type", 140);
            startActivityForResult(i, 123);
        } else if (id == com.google.android.flexbox.R.id.wrap) {
            // The toggled state, title and current text are stored before recreate() so onCreate
            // can rebuild the view with the other layout.
            item.setChecked(!item.isChecked());
            DataHolder.getInstance().save("extra_wrap_flag", item.isChecked());
            DataHolder.getInstance().save("extra_title", title);
            DataHolder.getInstance().save("extra_html", textView.getText().toString());
            recreate();
        } else if (id == R.id.textSize) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this).canceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.dialog_seekbar, null);
            SeekBar seekBar = v.findViewById(R.id.seekBar);
            // Seek bar range 0..5 matches the cases in getTextSize.
            seekBar.setMax(5);
            seekBar.setProgress(mTextSize);
            builder.customView(v, false);
            builder.title(getString(R.string.text_size));
            builder.positiveText(getString(R.string.done));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Size changes are applied live while dragging; Done only closes the dialog.
                    mTextSize = progress;
                    textView.setTextSize(getTextSize(progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            builder.show();
        }
        return true;
    }

    @Override
    public void onPrevious(@NonNull SearchActionView searchActionView, @NonNull final String query) {
        mQueryTextListener.onQueryTextPrevious(query, searchActionView);
    }

    @Override
    public void onQueryTextChange(@NonNull SearchActionView searchActionView, @NonNull final String query) {
        mQueryTextListener.onQueryTextChange(query, searchActionView);
    }

    @Override
    public void onQueryTextSubmit(@NonNull SearchActionView searchActionView, @NonNull String query) {
        // Submitting the query acts like pressing next.
        mQueryTextListener.onQueryTextNext(query, searchActionView);
    }

    /**
     * Out-of-range indexes fall through to the default branch and get MEDIUM.
     */
    private static float getTextSize(int mTextSize) {
        switch (mTextSize) {
            case 0:
                return XSMALL;
            case 1:
                return SMALL;
            case 2:
            default:
                return MEDIUM;
            case 3:
                return LARGE;
            case 4:
                return XLARGE;
            case 5:
                return XXLARGE;
        }
    }

    /**
     * While search is shown, the navigation icon and every toolbar child except the search view
     * are hidden; closing search reverses this.
     */
    private void toggleToolbarSearchLayout(boolean searchLayoutVisible) {
        if (searchLayoutVisible) toolbar.setNavigationIcon(null);
        else setNavigationIcon();
        for (int i = 0, j = toolbar.getChildCount(); i < j; i++) {
            View v = toolbar.getChildAt(i);
            if (v.getId() == R.id.searchActionView) setVisibility(v, searchLayoutVisible ? View.VISIBLE : View.GONE);
            else setVisibility(v, searchLayoutVisible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public boolean isToolbarBackgroundWhite() {
        return false;
    }
}
