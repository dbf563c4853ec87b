/*
 * Routes touch events to a list of child TouchDelegates. On a down event, the first child that
 * accepts it becomes active, and the later move, up and cancel events of that gesture go only to
 * it. The base class is given an empty rect, so any routing happens through this override. While
 * disabled, every event returns false; delegates and the enabled flag are set through addDelegate,
 * reset and setEnabled.
 */
package app.core;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

public class ExpandedTouchDelegate extends TouchDelegate {
    public TouchDelegate activeDelegate;
    public boolean enabled;
    public final ArrayList delegates;
    public static final Rect EMPTY_RECT = new Rect();

    public ExpandedTouchDelegate(View delegateView) {
        super(EMPTY_RECT, delegateView);
        this.delegates = new ArrayList();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean propagatedToDelegate = false;
        if(!this.enabled) {
            return false;
        }

        TouchDelegate delegate = null;
        switch(event.getAction()) {
            // Action codes as MotionEvent defines them: 0 down, 1 up, 2 move, 3 cancel. Any other
            // action leaves delegate null, and false is returned.
            case 2: {
                delegate = this.activeDelegate;
                break;
            }
            case 3: {
                delegate = this.activeDelegate;
                // Cancel, like up, ends the gesture: the active child still receives this event,
                // but it is cleared first, so the next gesture starts with a new search.
                this.activeDelegate = null;
                break;
            }
            case 1: {
                delegate = this.activeDelegate;
                this.activeDelegate = null;
                break;
            }
            case 0: {
                // Children are asked in the order they were added, and the search stops at the
                // first one that returns true.
                int i = 0;
                while(i < this.delegates.size()) {
                    TouchDelegate h = (TouchDelegate)this.delegates.get(i);
                    if(h.onTouchEvent(event)) {
                        this.activeDelegate = h;
                        return true;
                    }
                    else {
                        ++i;
                    }
                }

                break;
            }
        }

        return delegate != null ? delegate.onTouchEvent(event) : propagatedToDelegate;
    }

    public void reset() {
        // Also clears the active child, so an ongoing gesture stops being forwarded.
        this.delegates.clear();
        this.activeDelegate = null;
    }

    public void addDelegate(TouchDelegate touchDelegate) {
        this.delegates.add(touchDelegate);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
