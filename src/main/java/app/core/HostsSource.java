package app.core;

/**
 * One hosts list of the hosts-file blocker (table hosts_files): its name, the file in the app's
 * files directory that holds one host per line, how many hosts it has and when it was added. The
 * built-in list (INTERNAL) is not stored; an ONLINE source is the list downloaded from the filter
 * repositories, a FILE source one imported by the user.
 */
public class HostsSource {
    /** File name under which the downloaded (online) hosts list is kept. */
    public static final String ONLINE_FILE_NAME = "hosts-online.txt";

    public enum SourceType {
        INTERNAL, FILE, ONLINE
    }

    private final SourceType sourceType;
    private final int id;
    private final String name;
    private final String fileName;
    private final long hostCount;
    private final long added;

    public HostsSource(SourceType sourceType, int id, String name, String fileName, long hostCount, long added) {
        this.sourceType = sourceType;
        this.id = id;
        this.name = name;
        this.fileName = fileName;
        this.hostCount = hostCount;
        this.added = added;
    }

    /**
     * A stored source: its type follows from its file name.
     */
    public HostsSource(int id, String name, String fileName, long hostCount, long added) {
        this(ONLINE_FILE_NAME.equalsIgnoreCase(fileName) ? SourceType.ONLINE : SourceType.FILE, id, name, fileName, hostCount, added);
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public long getHostCount() {
        return hostCount;
    }

    public long getAdded() {
        return added;
    }

    /**
     * Sources of one type are listed in the order they were added.
     */
    public double getSortOrder() {
        return added;
    }
}
