package core;

import java.util.regex.Pattern;

/**
 * One row of a table shown by ObjectCrudActivity: its row id, the text the list shows for it and
 * whether the user has ticked it.
 */
public abstract class SelectableRecord {
    private long id;
    private boolean checked;

    public SelectableRecord() {
    }

    public SelectableRecord(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The text shown in the list and matched by the search.
     */
    public abstract CharSequence getName();

    /**
     * The text a new record is sorted in by, among the loaded ones: the text the list shows.
     */
    public String getSortKey() {
        CharSequence name = getName();
        return name == null ? null : name.toString();
    }

    /**
     * True when the pattern is found in the text the list shows.
     */
    public boolean matches(Pattern pattern) {
        CharSequence name = getName();
        return name != null && pattern.matcher(name).find();
    }
}
