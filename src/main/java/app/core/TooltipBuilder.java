/*
 * Holds configuration for a tooltip that highlights a target view: text, colors, sizes, icon and
 * touch behavior, set through chainable setters or public fields. Colors and text sizes each have
 * a resource id and a direct value; the resolve methods use the resource when its id is not
 * NO_VALUE and otherwise fall back to the direct value, converting dp sizes to pixels. Subclasses
 * implement show and set targetBounds, which getTargetBounds requires; create builds a ViewTooltip
 * for a view.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Builds a visual tip highlighting certain element
 */
@SuppressWarnings({"UnusedReturnValue", "unused", "WeakerAccess"})
public abstract class TooltipBuilder {

    public float outerCircleRatio = .96f;
    public int targetRadius = 44;

    public final CharSequence title;
    public final CharSequence description;

    // NO_VALUE in a *Res field means no resource was chosen, so the matching direct color field,
    // null by default, is used.
    public int backgroundColorRes = NO_VALUE;
    public int innerCircleColorRes = NO_VALUE;
    public int outerCircleColorRes = NO_VALUE;
    public int textColorRes = NO_VALUE;
    public int shadowColorRes = NO_VALUE;
    public Integer backgroundColor = null;
    public Integer innerCircleColor = null;
    public Integer outerCircleColor = null;
    public Integer textColor = null;
    public Integer shadowColor = null;

    public int titleTextSizeRes = NO_VALUE;
    public int bodyTextSizeRes = NO_VALUE;
    // Sizes in dp, converted to pixels by resolveDimension unless a dimension resource is set.
    public int titleTextSize = 20;
    public int bodyTextSize = 18;
    public int maxWidth = NO_VALUE;

    public boolean clipToTarget = false;
    public boolean dismissOnTouch = true;
    public boolean cancelable = true;

    public Typeface titleTypeface;
    public Typeface bodyTypeface;
    public Drawable icon;

    public boolean tintIcon = false;

    // The title is required; the description may be null, as create(target, title) passes.
    public TooltipBuilder(final CharSequence title, final CharSequence description) {
        if (title == null) {
            throw new IllegalArgumentException("Cannot pass null title");
        }

        this.title = title;
        this.description = description;
    }

    public static TooltipBuilder create(final View target, final CharSequence title, final CharSequence descr) {
        return new ViewTooltip(target, title, descr);
    }

    public static TooltipBuilder create(final View target, final CharSequence title) {
        return create(target, title, null);
    }

    public abstract void show(final Runnable postBuild);

    public Rect targetBounds;

    public TooltipBuilder setBackgroundColorRes(int backgroundColorRes) {
        this.backgroundColorRes = backgroundColorRes;
        return this;
    }

    public TooltipBuilder setShadowColorRes(int shadowColorRes) {
        this.shadowColorRes = shadowColorRes;
        return this;
    }

    public TooltipBuilder setTextColorRes(int textColorRes) {
        this.textColorRes = textColorRes;
        return this;
    }

    public TooltipBuilder setIcon(Drawable icon) {
        return setIcon(icon, false);
    }

    public TooltipBuilder setIcon(Drawable icon, boolean overrideBounds) {
        if (icon == null) {
            throw new IllegalArgumentException("Cannot use null drawable");
        }
        this.icon = icon;
        // Unless overrideBounds is true, bounds are reset to the intrinsic size at the origin: a
        // 24 by 24 drawable gets Rect(0, 0, 24, 24), replacing any bounds set earlier.
        if (!overrideBounds) {
            icon.setBounds(new Rect(0, 0,
                    this.icon.getIntrinsicWidth(),
                    this.icon.getIntrinsicHeight()));
        }
        return this;
    }

    public int resolveBodyTextSize(Context context) {
        return resolveDimension(context, bodyTextSize, bodyTextSizeRes);
    }

    public int resolveTitleTextSize(Context context) {
        return resolveDimension(context, titleTextSize, titleTextSizeRes);
    }

    // A set resource wins over the default: titleTextSize 20 with no resource gives
    // UiUtils.dpToPx(context, 20), while a resource id gives that dimension's pixel size.
    public final int resolveDimension(Context context, int defaultValue, int resValue) {
        return resValue != NO_VALUE
                ? context.getResources().getDimensionPixelSize(resValue)
                : UiUtils.dpToPx(context, defaultValue);
    }

    public Integer resolveShadowColor(Context context) {
        return resolveColor(context, shadowColor, shadowColorRes);
    }

    public Integer resolveBackgroundColor(Context context) {
        return resolveColor(context, backgroundColor, backgroundColorRes);
    }

    public Integer resolveTextColor(Context context) {
        return resolveColor(context, textColor, textColorRes);
    }

    public Integer resolveInnerCircleColor(Context context) {
        return resolveColor(context, innerCircleColor, innerCircleColorRes);
    }

    public Integer resolveOuterCircleColor(Context context) {
        return resolveColor(context, outerCircleColor, outerCircleColorRes);
    }

    // Returns null when neither a color resource nor a direct color was set, which is the default
    // state for every color.
    public final Integer resolveColor(Context context, Integer colorValue, int colorRes) {
        return (colorRes != NO_VALUE)
                ? Integer.valueOf(ContextCompat.getColor(context, colorRes))
                : colorValue;
    }

    // Throws instead of returning null while a subclass has not yet set targetBounds.
    public Rect getTargetBounds() {
        if (targetBounds == null) {
            throw new IllegalStateException("Requesting bounds that are not set! Make sure your target is ready");
        }
        return targetBounds;
    }

    // Only -1 means unset; any other value, including 0, is passed to the resource lookup.
    private static final int NO_VALUE = -1;

    public float innerCircleRatio = .54f;
}
