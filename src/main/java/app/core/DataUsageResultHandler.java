package app.core;

import acr.browser.lightning.dialog.DataUsageDialog;

import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Activity-result callback that carries a data usage dialog, an EditText, an atomic reference, an
 * atomic flag and a string builder captured at construction. When a result arrives it passes these
 * five values plus the three result arguments to DataUsageDialog.handleActivityResult and returns
 * that call's boolean, so all the handling logic lives in the dialog class.
 */
public final class DataUsageResultHandler implements ActivityResultHandler {
    public final DataUsageDialog dialog;
    public final AtomicReference reference;
    public final EditText text;
    public final AtomicBoolean flag;
    public final StringBuilder builder;

    public DataUsageResultHandler(DataUsageDialog dialog, AtomicReference reference, EditText text, AtomicBoolean flag, StringBuilder builder) {
        this.dialog = dialog;
        this.reference = reference;
        this.text = text;
        this.flag = flag;
        this.builder = builder;
    }

    /**
     * Passes the callback arguments through unchanged after the captured values.
     */
    @Override
    public final boolean onActivityResult(int securityCode, int resultCode, Intent txtSearch) {
        return DataUsageDialog.handleActivityResult(this.dialog, this.reference, this.text, this.flag, this.builder, securityCode, resultCode, txtSearch);
    }
}
