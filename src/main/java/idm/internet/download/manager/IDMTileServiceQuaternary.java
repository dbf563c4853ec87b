/*
 * Gives IdmTileService, on API 24 and later, this tile's info key "tile4info", the label from
 * tile_4, an action id stored under "tile_action_q", and slot number 5.
 */
package idm.internet.download.manager;

import android.os.Build;

import androidx.annotation.RequiresApi;

import app.core.IdmTileService;
import app.core.AppUtils;

@RequiresApi(api = Build.VERSION_CODES.N)
public class IDMTileServiceQuaternary extends IdmTileService {
    @Override
    public String getInfoKey() {
        return "tile4info";
    }

    @Override
    public CharSequence getLabel() {
        return this.getString(R.string.tile_4);
    }

    @Override
    public int getActionId() {
        // The action id is read from preferences on every call, so a changed setting is picked up
        // the next time it is asked for.
        return AppUtils.prefs(this).getInt("tile_action_q");
    }

    @Override
    public int getTileSlot() {
        return 5;
    }
}
