/*
 * Gives IdmTileService, on API 24 and later, this tile's info key "tile1info", the label from
 * tile_1, an action id stored under "tile_action_p", and slot number 2.
 */
package idm.internet.download.manager;

import android.os.Build;

import androidx.annotation.RequiresApi;

import app.core.IdmTileService;
import app.core.AppUtils;

@RequiresApi(api = Build.VERSION_CODES.N)
public class IDMTileServicePrimary extends IdmTileService {
    @Override
    public String getInfoKey() {
        return "tile1info";
    }

    @Override
    public CharSequence getLabel() {
        return this.getString(R.string.tile_1);
    }

    @Override
    public int getActionId() {
        // The action id is read from preferences on every call, so a changed setting is picked up
        // the next time it is asked for.
        return AppUtils.prefs(this).getInt("tile_action_p");
    }

    @Override
    public int getTileSlot() {
        return 2;
    }
}
