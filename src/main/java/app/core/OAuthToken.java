package app.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A Google Drive login: access and refresh token and when each expires (milliseconds since the
 * epoch; 0 for no expiry).
 */
public class OAuthToken {
    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("refresh_token")
    private String refreshToken;
    @Expose
    @SerializedName("expires_at")
    private long expiresAt;
    @Expose
    @SerializedName("refresh_expires_at")
    private long refreshExpiresAt;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public long getRefreshExpiresAt() {
        return refreshExpiresAt;
    }

    public void setRefreshExpiresAt(long refreshExpiresAt) {
        this.refreshExpiresAt = refreshExpiresAt;
    }

    // The access token has run out and must be refreshed.
    public boolean isAccessExpired() {
        return expiresAt > 0 && System.currentTimeMillis() >= expiresAt;
    }

    // No refresh is possible any more: no refresh token, or it has run out.
    public boolean isExpired() {
        return refreshToken == null || refreshToken.isEmpty()
                || (refreshExpiresAt > 0 && System.currentTimeMillis() >= refreshExpiresAt);
    }
}
