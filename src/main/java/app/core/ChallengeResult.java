package app.core;

/**
 * The address a challenge (a check page the server puts before a download) is answered at.
 */
public class ChallengeResult {
    private String url;

    public ChallengeResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
