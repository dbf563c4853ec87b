/*
 * Gives IdmTileService, on API 24 and later, this tile's info key "tile3info", the label from
 * tile_3, an action id stored under "tile_action_t", and slot number 4.
 */
package idm.internet.download.manager;

import android.os.Build;

import androidx.annotation.RequiresApi;

import app.core.IdmTileService;
import app.core.AppUtils;

@RequiresApi(api = Build.VERSION_CODES.N)
public class IDMTileServiceTertiary extends IdmTileService {
    @Override
    public String getInfoKey() {
        return "tile3info";
    }

    @Override
    public CharSequence getLabel() {
        return this.getString(R.string.tile_3);
    }

    @Override
    public int getActionId() {
        // The action id is read from preferences on every call, so a changed setting is picked up
        // the next time it is asked for.
        return AppUtils.prefs(this).getInt("tile_action_t");
    }

    @Override
    public int getTileSlot() {
        return 4;
    }
}
