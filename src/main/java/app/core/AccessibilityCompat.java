/*
 * Passes a minimum interval between content-change events to an accessibility node through one
 * static helper.
 */
package app.core;

import android.view.accessibility.AccessibilityNodeInfo;

import java.time.Duration;

public abstract class AccessibilityCompat {
    public static void setMinDuration(AccessibilityNodeInfo accessibilityNodeInfo, Duration duration) {
        accessibilityNodeInfo.setMinDurationBetweenContentChanges(duration);
    }
}
