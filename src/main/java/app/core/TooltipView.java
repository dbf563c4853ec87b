/*
 * Resolves the tooltip's colours, text sizes and typefaces once, falling back to fixed defaults
 * for any unset colour. Each layout pass derives the circle centre, both radii and the wrapped
 * text from the target's bounds and this view's size. Drawing and touch handling both read those
 * fields. A release is sorted by its distance from the centre and reported through Callback; the
 * receiver is expected to call dismiss to take the overlay off its parent.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-window overlay that dims the screen, rings the target of one TooltipBuilder and shows its
 * title and description. A tap inside the target circle counts as a click, a tap outside the
 * outer circle as a cancel (when the tooltip is cancelable); a tap on the outer circle is
 * ignored.
 */
public class TooltipView extends View {
    public interface Callback {
        void onTargetClick(TooltipView view);

        void onOutsideClick(TooltipView view);
    }

    public final TooltipBuilder tooltip;
    public final Callback callback;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint bodyPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filled with this view's screen position so the target bounds, which are subtracted by it,
     * become coordinates inside the overlay.
     */
    private final int[] offset = new int[2];
    private float centerX, centerY, targetRadius, outerRadius;
    private StaticLayout titleLayout, bodyLayout;

    public TooltipView(Context context, TooltipBuilder tooltip, Callback callback) {
        super(context);
        this.tooltip = tooltip;
        this.callback = callback;
        Integer outer = tooltip.resolveOuterCircleColor(context);
        Integer inner = tooltip.resolveInnerCircleColor(context);
        Integer text = tooltip.resolveTextColor(context);
        dimPaint.setColor(0x99000000);
        outerPaint.setColor(outer != null ? outer : 0xF0303F9F);
        targetPaint.setColor(inner != null ? inner : Color.WHITE);
        titlePaint.setColor(text != null ? text : Color.WHITE);
        bodyPaint.setColor(text != null ? text : Color.WHITE);
        titlePaint.setTextSize(tooltip.resolveTitleTextSize(context));
        titlePaint.setFakeBoldText(true);
        bodyPaint.setTextSize(tooltip.resolveBodyTextSize(context));
        if (tooltip.titleTypeface != null) titlePaint.setTypeface(tooltip.titleTypeface);
        if (tooltip.bodyTypeface != null) bodyPaint.setTypeface(tooltip.bodyTypeface);
        // Filling the parent and being clickable lets the overlay receive every touch on the
        // window.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        getLocationOnScreen(offset);
        final Rect bounds = tooltip.getTargetBounds();
        centerX = bounds.centerX() - offset[0];
        centerY = bounds.centerY() - offset[1];
        // The target circle is at least the tooltip's dp minimum and half the target's longer
        // side: a 48×120 px target with a 40 px minimum gets radius 60.
        targetRadius = Math.max(UiUtils.dpToPx(getContext(), tooltip.targetRadius), Math.max(bounds.width(), bounds.height()) / 2f);
        // Text wraps in the view width minus a 24 dp margin on each side, never below 1 px; with
        // 24 dp as 48 px on a 1080 px view that is 984.
        final int width = Math.max(1, (right - left) - 2 * UiUtils.dpToPx(getContext(), 24));
        titleLayout = new StaticLayout(tooltip.title, titlePaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        bodyLayout = tooltip.description == null ? null
                : new StaticLayout(tooltip.description, bodyPaint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        final float textHeight = titleLayout.getHeight() + (bodyLayout != null ? bodyLayout.getHeight() : 0);
        // The outer circle is at least 2.5 target radii, or wide enough for the text and target:
        // radius 60, text 200, ratio 1 gives max(150, 320) = 320.
        outerRadius = Math.max(targetRadius * 2.5f, (textHeight + targetRadius * 2f) * tooltip.outerCircleRatio);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // No geometry exists before the first layout, so nothing is drawn yet.
        if (titleLayout == null) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), dimPaint);
        canvas.drawCircle(centerX, centerY, outerRadius, outerPaint);
        canvas.drawCircle(centerX, centerY, targetRadius, targetPaint);
        final int margin = UiUtils.dpToPx(getContext(), 24);
        // The text goes below the target when the target is in the upper half, above it otherwise.
        final float textHeight = titleLayout.getHeight() + (bodyLayout != null ? bodyLayout.getHeight() : 0);
        // With height 2000, centerY 400, radius 60 and margin 48, the text starts at 508 below the
        // target.
        float y = centerY < getHeight() / 2f ? centerY + targetRadius + margin : centerY - targetRadius - margin - textHeight;
        canvas.save();
        // Clamping y to 0 keeps text above a target near the top from starting off screen.
        canvas.translate(margin, Math.max(0, y));
        titleLayout.draw(canvas);
        if (bodyLayout != null) {
            canvas.translate(0, titleLayout.getHeight());
            bodyLayout.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every other action is consumed so the gesture keeps arriving here; only the release
        // decides.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        final double distance = Math.hypot(event.getX() - centerX, event.getY() - centerY);
        if (distance <= targetRadius) {
            callback.onTargetClick(this);
        } else if (distance > outerRadius && tooltip.cancelable) {
            callback.onOutsideClick(this);
        }
        return true;
    }

    /**
     * Removes the overlay from the window it was added to.
     */
    public void dismiss() {
        // Without a ViewGroup parent, as after an earlier dismiss, this does nothing.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
