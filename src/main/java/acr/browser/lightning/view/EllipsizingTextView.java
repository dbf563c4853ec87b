/*
 * Text view that cuts its text to a line limit and appends a colored tail built from the
 * ellipsize_more string, or, with enableLess on and text longer than the XML maxLines, a tail from
 * ellipsize_less. Text set from outside is caught in onTextChanged as fullText and marks the view
 * stale; size, padding and maxLines changes also mark it stale, and the next onDraw rebuilds the
 * shown text in resetText. The programmaticChange flag keeps resetText's own setText from
 * overwriting fullText. After each rebuild, registered listeners learn whether a tail was added
 * and whether the text was cut.
 */
package acr.browser.lightning.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.rengwuxian.materialedittext.ETextView;

import idm.internet.download.manager.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EllipsizingTextView extends ETextView {
    /**
     * Matches the run of dots, commas, ellipses, semicolons, colons and whitespace at the end,
     * which is removed before a tail is appended.
     */
    private final Pattern DEFAULT_END_PUNCTUATION = Pattern.compile("[.,…;:\\s]*$", Pattern.DOTALL);
    private final ConcurrentHashMap<String, EllipsizeListener> ellipsizeListeners = new ConcurrentHashMap<>();
    /**
     * Cached tails, built once by getEllipsisStringLess and getEllipsisStringMore.
     */
    private CharSequence ELLIPSIS_TEXT_LESS;
    private float lineSpacingMultiplier = 1.0F;
    private float lineAdditionalVerticalPadding = 0.0F;
    private boolean enableLess;
    private Pattern endPunctuationPattern;
    private CharSequence fullText;
    /**
     * Limit used for truncation; Integer.MAX_VALUE means the limit comes from the view height.
     */
    private int maxLines;
    /**
     * android:maxLines read at construction; the threshold for the less tail.
     */
    private int maxLinesInternal = Integer.MAX_VALUE;
    /**
     * False after a rebuild that left the text unchanged.
     */
    private boolean ellipsizeNeeded = true;
    private boolean isEllipsized;
    private boolean isStale;
    /**
     * Raised around resetText's setText so onTextChanged does not take the shortened text as new
     * full text.
     */
    private boolean programmaticChange;
    private CharSequence ELLIPSIS_TEXT_MORE;

    public EllipsizingTextView(Context context) {
        super(context);
        enableLess = false;
        init(context, null);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int styleId) {
        super(context, attrs, styleId);
        enableLess = false;
        init(context, attrs);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableLess = false;
        init(context, attrs);
    }

    /**
     * Wraps text at the view's content width with the view's line spacing, so line counts match
     * what is drawn.
     */
    private Layout createWorkingLayout(CharSequence workingText) {
        return new StaticLayout(workingText, getPaint(), getWidth() - getPaddingLeft() - getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineAdditionalVerticalPadding, false);
    }

    /**
     * Builds "…" followed by the lower-cased string colored with catColorDivider, and caches it in
     * ELLIPSIS_TEXT_LESS.
     */
    private CharSequence getEllipsisStringLess() {
        if (ELLIPSIS_TEXT_LESS == null) {
            Spannable tmp = new SpannableString(getEllipsizedTextLess());
            tmp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.catColorDivider)), 0, getEllipsizedTextLess().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ELLIPSIS_TEXT_LESS = TextUtils.concat("…", tmp);
        }
        return ELLIPSIS_TEXT_LESS;
    }

    /**
     * Same as getEllipsisStringLess, using the more string and ELLIPSIS_TEXT_MORE.
     */
    private CharSequence getEllipsisStringMore() {
        if (ELLIPSIS_TEXT_MORE == null) {
            Spannable tmp = new SpannableString(getEllipsizedTextMore());
            tmp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.catColorDivider)), 0, getEllipsizedTextMore().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ELLIPSIS_TEXT_MORE = TextUtils.concat("…", tmp);
        }
        return ELLIPSIS_TEXT_MORE;
    }

    private String getEllipsizedTextLess() {
        return getContext().getString(R.string.ellipsize_less).toLowerCase();
    }

    private String getEllipsizedTextMore() {
        return getContext().getString(R.string.ellipsize_more).toLowerCase();
    }

    /**
     * Divides content height by the height of one line, rounding up so a partly visible last line
     * counts. Example: 100 px of height and 24 px lines give ceil(4.17) = 5.
     */
    private int getFullyVisibleLinesCount() {
        Layout layout = createWorkingLayout("");
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return (int) Math.ceil((double) height / (double) layout.getLineBottom(0));
    }

    /**
     * Uses the height-based count when no line limit is set, otherwise maxLines.
     */
    private int getLinesCount() {
        if (ellipsizingLastFullyVisibleLine()) {
            int measuredLines = getFullyVisibleLinesCount();
            return measuredLines == -1 ? 1 : measuredLines;
        } else {
            return maxLines;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // Turns off TextView's own ellipsizing; with setEllipsize a no-op, only resetText shortens
        // the text.
        super.setEllipsize(null);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxLines});
        // An unset attribute means unlimited; the value becomes both the less threshold and,
        // through setMaxLines, the current limit, which also marks the view stale.
        setMaxLines(maxLinesInternal = attributes.getInt(0, Integer.MAX_VALUE));
        attributes.recycle();
        setEndPunctuationPattern(DEFAULT_END_PUNCTUATION);
    }

    private void resetText() {
        int maxLines = getLinesCount();
        ellipsizeNeeded = true;
        boolean isOverflowing = false;
        CharSequence workingText = fullText;
        Layout layout = createWorkingLayout(workingText);
        // Truncation happens when the text is longer than maxLines, or than the lines that fit the
        // height when maxLines is not set.
        if (layout.getLineCount() > maxLines) {
            // Cuts at the end of the last allowed line, then drops words from the end until text
            // plus tail fits. Example: with maxLines 2, a tail that wraps onto a third line
            // removes the last word and relays out, repeating; a text with no space ends the loop.
            workingText = fullText.subSequence(0, layout.getLineEnd(maxLines - 1));
            while (createWorkingLayout(TextUtils.concat(workingText, getEllipsisStringMore())).getLineCount() > maxLines) {
                int lastSpace = workingText.toString().lastIndexOf(' ');
                if (lastSpace == -1) {
                    break;
                }
                workingText = workingText.subSequence(0, lastSpace);
            }
            // Spanned text keeps its styling by replacing the trailing punctuation run in a
            // builder; plain text has it stripped by regex and the tail concatenated.
            if (workingText instanceof Spanned) {
                SpannableStringBuilder builder = new SpannableStringBuilder(workingText);
                Matcher matcher = endPunctuationPattern.matcher(workingText);
                if (matcher.find()) {
                    builder.replace(matcher.start(), workingText.length(), getEllipsisStringMore());
                }
                workingText = builder;
            } else {
                workingText = TextUtils.concat(endPunctuationPattern.matcher(workingText).replaceFirst(""), getEllipsisStringMore());
            }
            isOverflowing = true;
        } else {
            // The text fits maxLines but is longer than the XML limit, so it is shown in full with
            // the less tail appended.
            if (enableLess && layout.getLineCount() > maxLinesInternal) {
                if (workingText instanceof Spanned) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(workingText);
                    Matcher matcher = endPunctuationPattern.matcher(workingText);
                    if (matcher.find()) {
                        builder.replace(matcher.start(), workingText.length(), getEllipsisStringLess());
                    }
                    workingText = builder;
                } else {
                    workingText = TextUtils.concat(endPunctuationPattern.matcher(workingText).replaceFirst(""), getEllipsisStringLess());
                }
            } else {
                // No tail: the full text is shown as is.
                ellipsizeNeeded = false;
            }
        }
        // Skips setText when nothing changed, avoiding another text-change round.
        if (!workingText.equals(getText())) {
            programmaticChange = true;
            try {
                setText(workingText);
            } finally {
                programmaticChange = false;
            }
        }
        isStale = false;
        // Records whether the last rebuild cut the text.
        if (isOverflowing != isEllipsized) {
            isEllipsized = isOverflowing;
        }
        // Each listener gets its key plus both flags after every rebuild, even when neither flag
        // changed.
        for (Map.Entry<String, EllipsizeListener> entry : ellipsizeListeners.entrySet()) {
            entry.getValue().ellipsizeStateChanged(this, entry.getKey(), ellipsizeNeeded, isOverflowing);
        }
    }

    public void addEllipsizeListener(String key, EllipsizeListener listener) {
        // An empty key or null listener throws a NullPointerException; reusing a key replaces the
        // earlier listener.
        if (TextUtils.isEmpty(key) || listener == null) throw null;
        ellipsizeListeners.put(key, listener);
    }

    /**
     * True when no line limit is set, in which case truncation follows the view height.
     */
    public boolean ellipsizingLastFullyVisibleLine() {
        return maxLines == Integer.MAX_VALUE;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    public boolean isEllipsizeNeeded() {
        return ellipsizeNeeded;
    }

    public boolean isEnableLess() {
        return enableLess;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The rebuild waits until drawing, when the view's width and height are known.
        if (isStale) {
            resetText();
        }
        super.onDraw(canvas);
    }

    /**
     * Only the height-based mode depends on size, so only it is marked stale here.
     */
    @Override
    public void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);
        if (ellipsizingLastFullyVisibleLine()) {
            isStale = true;
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        // Text set outside resetText becomes the new fullText to truncate.
        super.onTextChanged(text, start, before, after);
        if (!programmaticChange) {
            fullText = text;
            isStale = true;
        }
    }

    public void removeEllipsizeListener(String key) {
        ellipsizeListeners.remove(key);
    }

    public void setEnableLess(boolean value) {
        enableLess = value;
    }

    public void setEndPunctuationPattern(Pattern pattern) {
        endPunctuationPattern = pattern;
    }

    /**
     * Ignored: TextView ellipsizing stays off and only resetText shortens the text.
     */
    @Override
    public void setEllipsize(TextUtils.TruncateAt where) {

    }

    @Override
    public void setLineSpacing(float add, float mult) {
        lineAdditionalVerticalPadding = add;
        lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
        maxLines = maxlines;
        isStale = true;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        if (ellipsizingLastFullyVisibleLine()) {
            isStale = true;
        }
    }

    /**
     * ellipsizeNeeded tells whether a more or less tail was added; isEllipsized whether the text
     * was cut.
     */
    public interface EllipsizeListener {
        void ellipsizeStateChanged(EllipsizingTextView view, String listenerKey, boolean ellipsizeNeeded, boolean isEllipsized);
    }

}
