package idm.internet.download.manager;

import carbon.widget.RadioButton;

import core.AppDialog;
import core.AppUtils;
import app.core.Sentiment;
import app.core.SmartFile;

/**
 * Asks for a storage path in an input dialog and hands the entry to PathValidateTask.
 */
public class ChangePathClickListener implements AppDialog.AppDialogListener {
    public final MainActivity activity;
    public final RadioButton radio;

    public ChangePathClickListener(MainActivity activity, RadioButton radio) {
        this.activity = activity;
        this.radio = radio;
    }

    @Override
    public void onClick(AppDialog dialog, Sentiment sentiment) {
        // The dialog is not cancelable, so only Apply or Cancel closes it. The field starts with
        // the stored "external_card_path" value.
        new AppDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(activity.getString(R.string.input_title))
                .setInputFlags(16)
                .input(activity.getString(R.string.input_hint), AppUtils.getPrefs(activity.getApplicationContext())
                        .getString("external_card_path"), false, ChangePathClickListener::onInput)
                .setInputMaxLength(8)
                .setPositiveText(activity.getString(R.string.apply))
                .setNegativeText(activity.getString(R.string.cancel))
                .setPositiveCallback((d, which) -> validatePath(radio, d, which))
                .setNegativeCallback((d, which) -> dismissDialog(d, which)).show();
    }

    /**
     * Nothing is checked while typing, and all checks happen on Apply.
     */
    public static void onInput(AppDialog dialog, CharSequence input) {
    }

    public static void dismissDialog(AppDialog dialog, Sentiment sentiment) {
        dialog.dismiss();
    }

    public final void validatePath(RadioButton radio, AppDialog dialog, Sentiment sentiment) {
        try {
            // The text is trimmed before use. If creating the SmartFile or starting the task
            // throws, an error dialog appears and the input dialog stays open.
            SmartFile file = new SmartFile(dialog.getInputField().getText().toString().trim());
            new PathValidateTask(this, dialog, file, dialog, radio).execute();
        } catch (Throwable e) {
            new AppDialog.Builder(activity)
                    .setTitle(activity.getString(R.string.error) + "!")
                    .setMessage(AppUtils.getErrorMessage(e.getMessage(),
                            activity.getString(R.string.invalid_card)))
                    .setPositiveText(activity.getString(R.string.ok))
                    .show();
        }
    }
}
