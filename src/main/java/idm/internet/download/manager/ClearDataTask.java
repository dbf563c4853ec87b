/*
 * Wipes the app's user data on a background thread while a progress task is shown.
 */
package idm.internet.download.manager;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import app.core.ProgressTask;

public class ClearDataTask extends ProgressTask {
    private final MainActivity mainActivity;

    public ClearDataTask(MainActivity mainActivity, Activity activity, boolean cancelable, int message) {
        super(activity, cancelable, message);
        this.mainActivity = mainActivity;
    }

    @Override
    public Void doInBackground() {
        ActivityManager am = (ActivityManager) mainActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // This platform call removes the app's files and settings and ends its process.
        am.clearApplicationUserData();
        return null;
    }

}
