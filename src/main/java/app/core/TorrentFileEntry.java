package app.core;

/**
 * One action a quick-settings tile or the add menu can run: its type number (1 to 16, see
 * ETileService) and the label shown for it. The label is also its text in joined lists.
 */
public class TorrentFileEntry {
    public final int type;
    public final CharSequence label;

    public TorrentFileEntry(int type, CharSequence label) {
        this.type = type;
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public CharSequence getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return String.valueOf(label);
    }
}
