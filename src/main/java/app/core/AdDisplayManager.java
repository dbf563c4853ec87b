package app.core;

import android.app.Activity;

/**
 * Keeps the state of the full-screen ads of the app: whether one is showing, when one was last
 * shown, and what the app going to the background or coming back means for them. No ad is ever
 * loaded in this app, so none is ready and the app start and stop change nothing.
 */
public final class AdDisplayManager {
    private static final AdDisplayManager INSTANCE = new AdDisplayManager();

    private volatile boolean adShowing;
    private volatile long lastShownTime;

    private AdDisplayManager() {
    }

    public static AdDisplayManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether an app-open ad is loaded and may be shown: never here.
     */
    public static boolean isAdReady() {
        return false;
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    public void setAdShowing(boolean showing) {
        adShowing = showing;
    }

    /**
     * An ad was shown over the activity: it is showing now, and the time is kept.
     */
    public void markAdShown(Activity activity) {
        adShowing = true;
        lastShownTime = System.currentTimeMillis();
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    /**
     * The app came to the foreground: an app-open ad would be shown here if one were ready.
     */
    public void onAppStart() {
        if (isAdReady() && !adShowing) {
            markAdShown(null);
        }
    }

    /**
     * The app went to the background: an ad still marked as showing is over.
     */
    public void onAppStop() {
        adShowing = false;
    }
}
