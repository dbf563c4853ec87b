/*
 * Lets the user type a custom storage path in a non-cancelable input dialog, prefilled with the
 * saved "external_card_path" preference. Applying reads the trimmed text into a SmartFile and
 * hands it, with the input dialog and the radio button, to PathValidateTask, which checks the path
 * off the UI thread. Cancel only dismisses the dialog.
 */
package idm.internet.download.manager;

import carbon.widget.RadioButton;

import app.core.MaterialDialog;
import core.AppUtils;
import app.core.Sentiment;
import app.core.SmartFile;

public class ChangePathClickListener implements MaterialDialog.AppDialogListener {
    public final MainActivity activity;
    public final RadioButton radio;

    public ChangePathClickListener(MainActivity activity, RadioButton radio) {
        this.activity = activity;
        this.radio = radio;
    }

    @Override
    public void onClick(MaterialDialog dialog, Sentiment sentiment) {
        new MaterialDialog.Builder(activity)
                .cancelable(false)
                .title(activity.getString(R.string.input_title))
                .inputType(16)
                .input(activity.getString(R.string.input_hint), AppUtils.getPrefs(activity.getApplicationContext())
                        .getString("external_card_path"), false, ChangePathClickListener::onInput)
                .inputMaxLength(-1)
                .positiveText(activity.getString(R.string.apply))
                .negativeText(activity.getString(R.string.cancel))
                .onPositive((d, which) -> validatePath(radio, d, which))
                .onNegative((d, which) -> dismissDialog(d, which)).show();
    }

    /**
     * Typed text is not checked as it changes; it is read only when the apply button calls
     * validatePath.
     */
    public static void onInput(MaterialDialog dialog, CharSequence input) {
    }

    public static void dismissDialog(MaterialDialog dialog, Sentiment sentiment) {
        dialog.dismiss();
    }

    public final void validatePath(RadioButton radio, MaterialDialog dialog, Sentiment sentiment) {
        try {
            SmartFile file = new SmartFile(dialog.getInputEditText().getText().toString().trim());
            // The input dialog is passed both as the task's host and as the dialog to dismiss once
            // the path is accepted.
            new PathValidateTask(this, dialog, file, dialog, radio).execute();
        } catch (Throwable e) {
            new MaterialDialog.Builder(activity)
                    .title(activity.getString(R.string.error) + "!")
                    .content(AppUtils.fallbackMessage(e.getMessage(),
                            activity.getString(R.string.invalid_card)))
                    .positiveText(activity.getString(R.string.ok))
                    .show();
        }
    }
}
