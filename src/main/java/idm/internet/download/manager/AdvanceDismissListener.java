/*
 * Closes a stored MaterialDialog when a dialog it listens to is dismissed. Before closing, it sets
 * the shared selection counter to 3 if the shared StringBuilder holds any text.
 * UserAgentDismissListener later reads that counter to decide whether index 3 may be saved.
 */
package idm.internet.download.manager;

import acr.browser.lightning.view.DismissListener;

import android.content.DialogInterface;

import app.core.MaterialDialog;

import java.util.concurrent.atomic.AtomicInteger;

public class AdvanceDismissListener extends DismissListener {
    public final IDMSettingsActivity.AdvancePreferenceFragment fragment;
    public final StringBuilder builder;
    public final AtomicInteger selected;
    public final MaterialDialog dialog;

    public AdvanceDismissListener(IDMSettingsActivity.AdvancePreferenceFragment fragment,
                                  StringBuilder builder, AtomicInteger selected,
                                  MaterialDialog dialog) {
        this.fragment = fragment;
        this.builder = builder;
        this.selected = selected;
        this.dialog = dialog;
    }

    @Override
    public void onDialogDismiss(DialogInterface dialog) {
        // With an empty builder the counter keeps its earlier value, but the stored dialog is
        // still dismissed.
        if (builder.length() > 0) {
            selected.set(3);
        }
        // this.dialog is the MaterialDialog given to the constructor, not the DialogInterface
        // parameter, which shadows it inside this method.
        this.dialog.dismiss();
    }
}
