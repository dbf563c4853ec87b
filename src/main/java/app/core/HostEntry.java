package app.core;

/**
 * A host of the hosts list with the code it maps to; includesSubdomains marks an entry that also
 * covers every subdomain of the host.
 */
public class HostEntry {
    private final int code;
    private final boolean includesSubdomains;

    public HostEntry(int code, boolean includesSubdomains) {
        this.code = code;
        this.includesSubdomains = includesSubdomains;
    }

    public int getCode() {
        return code;
    }

    public boolean includesSubdomains() {
        return includesSubdomains;
    }
}
