package app.core;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A screen that background work and dialogs can attach to: an activity, a dialog or a bottom
 * sheet. It hands out its activity, the views a snackbar can anchor to, its theme and whether it
 * is already gone.
 */
public interface ActivityHost {
    Activity getActivity();

    void close();

    View getAnchorView();

    View getElevatedAnchorView();

    View getDecorView();

    Fragment getFragment();

    boolean isActivityDestroyed();

    void setDisableBackPress(boolean disableBackPress);

    boolean isDarkTheme();
}
