package app.core;

/**
 * A slot a background step fills for the screen that started it (e.g. the torrent's file list
 * while a dialog shows it); it starts empty.
 */
public class ResultHolder {

    private volatile Object value;

    public Object get() {
        return value;
    }

    public void set(Object value) {
        this.value = value;
    }

    public boolean isEmpty() {
        return value == null;
    }

    public void clear() {
        value = null;
    }
}
