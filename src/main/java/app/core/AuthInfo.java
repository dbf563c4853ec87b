package app.core;

/**
 * The login a link carries in its user info (user:password@host), and the token sent for it.
 */
public class AuthInfo {
    private final String username;
    private final String password;
    private final String token;

    public AuthInfo(String username, String password, String token) {
        this.username = username;
        this.password = password;
        this.token = token;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }
}
