package app.core;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Shows tooltips one after another over an activity's window and tells a listener how each one
 * ended.
 */
public class TooltipSequence {
    public interface Listener {
        void onSequenceFinish();

        void onSequenceStep(TooltipBuilder tooltip, boolean targetClicked);

        void onSequenceCanceled(TooltipBuilder tooltip);
    }

    public final Activity activity;
    public final Queue<TooltipBuilder> targets = new LinkedList<>();
    public boolean active;
    public boolean continueOnCancel;
    public boolean considerOuterCircleCanceled;
    public Listener listener;
    public TooltipView currentView;

    public TooltipSequence(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity is null");
        }
        this.activity = activity;
    }

    public TooltipSequence setTargets(List<TooltipBuilder> targets) {
        this.targets.addAll(targets);
        return this;
    }

    public TooltipSequence addTarget(TooltipBuilder target) {
        this.targets.add(target);
        return this;
    }

    /**
     * With true, a cancelled tooltip moves on to the next one instead of ending the sequence.
     */
    public TooltipSequence continueOnCancel(boolean status) {
        this.continueOnCancel = status;
        return this;
    }

    /**
     * With true, a tap outside the outer circle counts as a cancel; otherwise such taps are
     * ignored.
     */
    public TooltipSequence considerOuterCircleCanceled(boolean status) {
        this.considerOuterCircleCanceled = status;
        return this;
    }

    public TooltipSequence setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts the sequence; does nothing when it is already running or has no targets.
     */
    public void start() {
        if (targets.isEmpty() || active) {
            return;
        }
        active = true;
        showNext();
    }

    /**
     * Removes the tooltip on screen and ends the sequence without telling the listener.
     */
    public boolean cancel() {
        if (!active || currentView == null) {
            return false;
        }
        active = false;
        currentView.dismiss();
        currentView = null;
        return true;
    }

    private void showNext() {
        final TooltipBuilder tooltip = targets.poll();
        if (tooltip == null) {
            active = false;
            currentView = null;
            if (listener != null) {
                listener.onSequenceFinish();
            }
            return;
        }
        try {
            tooltip.show(() -> {
                if (!active || activity.isFinishing()) {
                    return;
                }
                currentView = new TooltipView(activity, tooltip, new TooltipView.Callback() {
                    @Override
                    public void onTargetClick(TooltipView view) {
                        view.dismiss();
                        if (listener != null) {
                            listener.onSequenceStep(tooltip, true);
                        }
                        showNext();
                    }

                    @Override
                    public void onOutsideClick(TooltipView view) {
                        if (!considerOuterCircleCanceled) {
                            return;
                        }
                        view.dismiss();
                        if (continueOnCancel) {
                            if (listener != null) {
                                listener.onSequenceStep(tooltip, false);
                            }
                            showNext();
                        } else {
                            active = false;
                            currentView = null;
                            if (listener != null) {
                                listener.onSequenceCanceled(tooltip);
                            }
                        }
                    }
                });
                ((ViewGroup) activity.getWindow().getDecorView()).addView(currentView);
            });
        } catch (NullPointerException | IllegalStateException e) {
            // The target could not be measured: skip it.
            showNext();
        }
    }
}
