package acr.browser.lightning.database;

/**
 * One visited page of the browsing history. url, title and modifiedDate are what the history
 * export writes to key_history.json; id, domain, time and header are filled for the history list
 * (the row id, the page's domain, the visit time label and the day header above the row).
 */
public class HistoryRecord {
    private long id;
    private String url;
    private String title;
    private long modifiedDate;
    private transient String domain;
    private transient CharSequence time;
    private transient CharSequence header;

    public HistoryRecord() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public CharSequence getTime() {
        return time;
    }

    public void setTime(CharSequence time) {
        this.time = time;
    }

    public CharSequence getHeader() {
        return header;
    }

    public void setHeader(CharSequence header) {
        this.header = header;
    }
}
