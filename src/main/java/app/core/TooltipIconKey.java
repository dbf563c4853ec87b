/*
 * Builds an icon key from the item id and the hash of its icon source, null counting as empty.
 */
package app.core;

public class TooltipIconKey extends MenuItem2 {

    @Override
    public String getIconKey() {
        return "tb_" + id + "_" + StringHelper.nullToEmpty(iconSource).hashCode();
    }
}
