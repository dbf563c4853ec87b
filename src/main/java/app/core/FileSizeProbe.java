package app.core;

/**
 * Reads the size of a file given by path or content URI (0 when it cannot be read).
 */
public class FileSizeProbe {
    private final String path;
    private final String name;

    public FileSizeProbe(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        try {
            return new SmartFile(path).length(false);
        } catch (Throwable e) {
            return 0;
        }
    }
}
