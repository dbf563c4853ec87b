package app.core;

/**
 * An ad-block filter that was found to break pages (table bad_filters): the id of the filter rule
 * and its text, which lists show as its title.
 */
public class BadFilter {
    private final int id;
    private final String title;

    public BadFilter(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    /**
     * The id as FilterDatabase.getBadKeys holds it.
     */
    public Integer getKey() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
