package app.core;

/**
 * The highest number of parts (connections) a download from one domain may use (table
 * domain_part_limit), optionally for its subdomains too.
 */
public class DomainPartLimit {
    private long id;
    private String domain;
    private int partLimit;
    private boolean useForSubdomain;

    public DomainPartLimit() {
    }

    public DomainPartLimit(long id, String domain, int partLimit, boolean useForSubdomain) {
        this.id = id;
        this.domain = domain;
        this.partLimit = partLimit;
        this.useForSubdomain = useForSubdomain;
    }

    public long getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    public int getPartLimit() {
        return partLimit;
    }

    public boolean isUseForSubdomain() {
        return useForSubdomain;
    }
}
