package app.core;

/**
 * The Mega login of the settings: the session id ("E" after the server refused the login, which
 * stops every call until the user logs in again) and the master key.
 */
public class MegaSession {
    private final AppSettings settings;

    public MegaSession(AppSettings settings) {
        this.settings = settings;
    }

    public String getSessionId() {
        return settings.getSidCookie();
    }

    public void setSessionId(String sessionId) {
        settings.setMegaSid(sessionId);
    }

    // Marks the session as refused ("E").
    public void setError(String state) {
        settings.setMegaSid(state);
    }

    public String getKey() {
        return settings.getString("cloud_mega_key", null);
    }
}
