/*
 * Copies the switches and the two number fields of a settings dialog into an AutoDownloadSettings
 * object, saves it to preferences in the background, then dismisses the dialog. It also sets the
 * shared changed flag when the auto-resume value differs from the stored one, so the caller can
 * react after the task.
 */
package idm.internet.download.manager;

import android.widget.EditText;

import com.rengwuxian.materialedittext.ESwitch;

import app.core.ActivityHost;
import app.core.MaterialDialog;
import app.core.AppUtils;
import app.core.AutoDownloadSettings;
import app.core.BackgroundTask;

import java.util.concurrent.atomic.AtomicBoolean;

class SaveSettingsTask extends BackgroundTask<Void> {
    private final AutoDownloadSettings settings;
    private final ESwitch autoSwitch;
    /**
     * Shared with the caller and only ever set to true here, never reset, so clearing it is up to
     * the caller.
     */
    private final AtomicBoolean changed;
    private final ESwitch wifiSwitch;
    private final ESwitch mobileSwitch;
    private final ESwitch roamingSwitch;
    private final ESwitch notifySwitch;
    private final ESwitch resumeSwitch;
    private final EditText sizeInput;
    private final EditText timeInput;
    private final MaterialDialog dialog;

    public SaveSettingsTask(ActivityHost host, AutoDownloadSettings settings, ESwitch autoSwitch, AtomicBoolean changed, ESwitch wifiSwitch, ESwitch mobileSwitch, ESwitch roamingSwitch, ESwitch notifySwitch, ESwitch resumeSwitch, EditText sizeInput, EditText timeInput, MaterialDialog dialog) {
        super(host);
        this.settings = settings;
        this.autoSwitch = autoSwitch;
        this.changed = changed;
        this.wifiSwitch = wifiSwitch;
        this.mobileSwitch = mobileSwitch;
        this.roamingSwitch = roamingSwitch;
        this.notifySwitch = notifySwitch;
        this.resumeSwitch = resumeSwitch;
        this.sizeInput = sizeInput;
        this.timeInput = timeInput;
        this.dialog = dialog;
    }

    @Override
    public Void doInBackground() {
        // This must run before setAutoResume below, or the old value is gone and the change is
        // never flagged.
        if (settings.isAutoResume() != autoSwitch.isChecked()) {
            changed.set(true);
        }
        settings.setDnsEnabled(wifiSwitch.isChecked());
        settings.setDnsOverride(mobileSwitch.isChecked());
        settings.setDnsSecure(roamingSwitch.isChecked());
        settings.setAutoRetry(notifySwitch.isChecked());
        settings.setAutoResume(autoSwitch.isChecked());
        settings.setLimitEnabled(resumeSwitch.isChecked());
        // Empty or non-numeric input is stored as 0. The same applies to the max speed.
        settings.setMaxConnections(AppUtils.toIntOrDefault(AppUtils.getText(sizeInput), 0));
        settings.setMaxSpeed(AppUtils.toIntOrDefault(AppUtils.getText(timeInput), 0));
        // Saves after every field has been assigned, so the stored object holds all the new values
        // at once.
        AppUtils.getPrefs(AppUtils.getAppContext()).saveAutoDownload(settings, true);
        return null;
    }

    @Override
    public void onSuccess2(Void result) {
        // Runs only through onSuccess2, after the background save has returned.
        dialog.dismiss();
    }
}
