/*
 * When the reorder dialog saves, tells DownloadUtils that the overlay order changed, passing the
 * application context. The saved list itself is not read here, and cancelling does nothing.
 */
package idm.internet.download.manager;

import acr.browser.lightning.dialog.ReorderableSelectableDialog;

import java.util.List;

public class ReorderCallback implements ReorderableSelectableDialog.Callback {
    public final IDMSettingsActivity.AdvancePreferenceFragment fragment;

    public ReorderCallback(IDMSettingsActivity.AdvancePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSave(List values) {
        DownloadUtils.notifyOverlayOrderChanged(
                fragment.getActivity().getApplicationContext()
        );
    }

    @Override
    public void onCancel() {
        // do nothing
    }
}
