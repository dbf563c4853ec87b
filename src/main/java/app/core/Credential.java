package app.core;

/**
 * A saved site login (table credentials): the domain it belongs to, the user name and password,
 * and whether it also applies to the domain's subdomains.
 */
public class Credential {
    private long id;
    private String domain;
    private String username;
    private String password;
    private boolean useForSubdomain;

    public Credential() {
    }

    public Credential(long id, String domain, String username, String password, boolean useForSubdomain) {
        this.id = id;
        this.domain = domain;
        this.username = username;
        this.password = password;
        this.useForSubdomain = useForSubdomain;
    }

    public long getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isUseForSubdomain() {
        return useForSubdomain;
    }

    /**
     * The password as a list shows it: one '*' per character, so its length is visible but not
     * its text.
     */
    public String getDisplayPassword() {
        if (password == null) {
            return "";
        }
        StringBuilder masked = new StringBuilder(password.length());
        for (int i = 0; i < password.length(); i++) {
            masked.append('*');
        }
        return masked.toString();
    }
}
