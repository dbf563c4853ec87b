package app.core;

import android.app.Activity;

/**
 * A loaded full-screen ad that can be shown over an activity.
 */
public interface RewardedAdLoader {
    void show(Activity activity);
}
