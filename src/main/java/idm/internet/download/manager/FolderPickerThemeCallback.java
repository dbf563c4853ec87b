/*
 * Listens to the scan-action tooltip sequence in FolderPicker. When the sequence finishes it
 * records that the tooltip was shown, so onCreateOptionsMenu does not schedule it again. Step and
 * cancel events are ignored.
 */
package idm.internet.download.manager;

import core.AppUtils;
import app.core.TooltipBuilder;
import app.core.TooltipSequence;

public class FolderPickerThemeCallback implements TooltipSequence.Listener {
    private final FolderPicker folderPicker;

    public FolderPickerThemeCallback(FolderPicker folderPicker) {
        this.folderPicker = folderPicker;
    }

    @Override
    public void onSequenceFinish() {
        AppUtils.getPrefs(folderPicker.getApplicationContext()).setTooltipShown(true, true);
    }

    @Override
    public void onSequenceStep(TooltipBuilder builder, boolean targetClicked) {

    }

    @Override
    public void onSequenceCanceled(TooltipBuilder builder) {

    }
}
