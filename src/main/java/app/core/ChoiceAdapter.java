package app.core;

import android.app.Activity;
import android.view.View;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import idm.internet.download.manager.DownloadDialogs;
import idm.internet.download.manager.DownloadUtils;

/**
 * The list icon of the tile chooser: opens the label and icon editor of the tile for the action
 * selected in the chooser (or the saved one when nothing is selected). The chooser is kept in
 * dialogRef for its OK handler.
 */
public class ChoiceAdapter implements MaterialDialog.ActionIconCallback {
    private final List<TorrentFileEntry> tiles;
    private final int id;
    private final Activity activity;
    private final String title;
    private final AtomicReference dialogRef;
    private final String tileKey;
    private final int tile;

    public ChoiceAdapter(List<TorrentFileEntry> tiles, int id, Activity activity, String title, AtomicReference dialogRef, String tileKey, int tile) {
        this.tiles = tiles;
        this.id = id;
        this.activity = activity;
        this.title = title;
        this.dialogRef = dialogRef;
        this.tileKey = tileKey;
        this.tile = tile;
    }

    @Override
    public void onClick(MaterialDialog dialog, View view) {
        dialogRef.set(dialog);
        int selected = dialog.getSelectedIndex();
        int actionId = selected >= 0 && selected < tiles.size() ? tiles.get(selected).getType() : id;
        // The tile's slot number is the tile value itself (2 for the primary tile up to 5).
        IconItem item = DownloadUtils.createIconItem(activity, tileKey, tile, actionId, null);
        if (AppUtils.isEmpty(item.getName())) {
            item.setName(title);
        }
        DownloadDialogs.showIconDialog(activity, dialog, item);
    }
}
