/*
 * Holds one download entry's id, name, URL, type and an on/off flag; only the flag has a setter.
 */
package app.core;

public class DownloadItem {

    public int id;
    public String url;
    public String name;
    public int type;
    public boolean state;


    /**
     * The parameter order differs from the field order: name comes before url.
     */
    public DownloadItem(int id, String name, String url, int type, boolean state ) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.type = type;
        this.url = url;

    }

    public boolean isEnabled() {
        return state;
    }

    public void setEnabled(boolean state) {
        this.state = state;
    }

    public String getName() {

        return name;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {

        return url;
    }
}
