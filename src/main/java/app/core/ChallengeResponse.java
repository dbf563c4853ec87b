/*
 * Builds the Digest Authorization value for one Challenge. Callers set the fields through the
 * fluent setters, then call getHeaderValue. It hashes HA1 from user, realm and password, rehashed
 * with both nonces for -sess algorithms, and HA2 from method and URI, plus the body hash for
 * auth-int. The two are then combined into the response digest. Each call raises nonceCount under
 * the instance lock. The client nonce is 16 random bytes in hex, made at construction and by
 * renewClientNonce.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * The Authorization header that answers one Digest challenge (RFC 7616, RFC 2617 and RFC 2069):
 * set the user name and password, then the request method, URI and body, and read
 * getHeaderValue. The nonce count grows with every header made for the same nonce.
 */
public class ChallengeResponse {
    /**
     * One generator is shared by every instance for client nonces.
     */
    public static final SecureRandom RANDOM = new SecureRandom();

    public final Challenge challenge;
    public String username;
    public String password;
    public String requestMethod;
    public String digestUri;
    /**
     * Starts empty, so auth-int hashes an empty body when none is set.
     */
    public byte[] entityBody = new byte[0];
    /**
     * Incremented before use, so the first header carries nc=00000001.
     */
    public int nonceCount = 0;
    public String clientNonce;

    public ChallengeResponse(Challenge challenge) {
        this.challenge = challenge;
        // A client nonce exists before the first header is built.
        renewClientNonce();
    }

    public static ChallengeResponse responseTo(Challenge challenge) {
        return new ChallengeResponse(challenge);
    }

    /**
     * MD5 and SHA-256 (and their -sess forms), with auth, auth-int or no qop.
     */
    public static boolean isSupported(Challenge challenge) {
        String algorithm = challenge.getAlgorithm().toUpperCase(Locale.ROOT);
        boolean knownAlgorithm = algorithm.equals("MD5") || algorithm.equals("MD5-SESS") || algorithm.equals("SHA-256") || algorithm.equals("SHA-256-SESS");
        // The qop set is empty only when the challenge named qop values that parse does not
        // recognize.
        return knownAlgorithm && !challenge.getSupportedQops().isEmpty();
    }

    public ChallengeResponse username(String username) {
        this.username = username;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public ChallengeResponse password(String password) {
        this.password = password;
        return this;
    }

    public ChallengeResponse requestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public ChallengeResponse digestUri(String digestUri) {
        this.digestUri = digestUri;
        return this;
    }

    public ChallengeResponse entityBody(byte[] entityBody) {
        this.entityBody = entityBody == null ? new byte[0] : entityBody;
        return this;
    }

    public ChallengeResponse resetNonceCount() {
        nonceCount = 0;
        return this;
    }

    /**
     * A new client nonce does not reset the count; call resetNonceCount as well to restart at 1.
     */
    public ChallengeResponse renewClientNonce() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        clientNonce = hex(bytes);
        return this;
    }

    public synchronized String getHeaderValue() {
        String algorithm = challenge.getAlgorithm();
        // The algorithm name is compared case-insensitively. "SHA-256-sess" gives sess=true with
        // SHA-256, and any name not starting with SHA-256 is hashed with MD5.
        boolean sess = algorithm.toUpperCase(Locale.ROOT).endsWith("-SESS");
        String digestName = algorithm.toUpperCase(Locale.ROOT).startsWith("SHA-256") ? "SHA-256" : "MD5";
        String realm = challenge.getRealm();
        String user = username == null ? "" : username;
        String ha1 = hash(digestName, user + ":" + realm + ":" + (password == null ? "" : password));
        String qop = null;
        // auth is chosen over auth-int when both are offered. UNSPECIFIED leaves qop null, which
        // selects the RFC 2069 formula below.
        if (challenge.getSupportedQops().contains(Challenge.Qop.AUTH)) {
            qop = "auth";
        } else if (challenge.getSupportedQops().contains(Challenge.Qop.AUTH_INT)) {
            qop = "auth-int";
        }
        // The count rises even without a qop, when nc is not sent.
        nonceCount++;
        // Eight lower-case hex digits: a count of 26 gives "0000001a".
        String nc = String.format(Locale.ROOT, "%08x", nonceCount);
        if (sess) {
            // The -sess HA1 is H(H(user:realm:password):nonce:cnonce), computed per header with
            // the current client nonce.
            ha1 = hash(digestName, ha1 + ":" + challenge.getNonce() + ":" + clientNonce);
        }
        String method = requestMethod == null ? "GET" : requestMethod;
        String uri = digestUri == null ? "/" : digestUri;
        // For auth-int, HA2 = H(method:uri:H(body)); otherwise H(method:uri), with GET and "/" as
        // defaults.
        String ha2 = "auth-int".equals(qop) ? hash(digestName, method + ":" + uri + ":" + hash(digestName, entityBody))
                : hash(digestName, method + ":" + uri);
        // Without a qop, response = H(HA1:nonce:HA2). With a qop, nc, cnonce and qop are inserted
        // between nonce and HA2.
        String response = qop == null ? hash(digestName, ha1 + ":" + challenge.getNonce() + ":" + ha2)
                : hash(digestName, ha1 + ":" + challenge.getNonce() + ":" + nc + ":" + clientNonce + ":" + qop + ":" + ha2);
        StringBuilder header = new StringBuilder("Digest ");
        header.append("username=\"").append(quote(user)).append("\", realm=\"").append(quote(realm))
                .append("\", nonce=\"").append(quote(challenge.getNonce())).append("\", uri=\"").append(quote(uri))
                .append("\", response=\"").append(response).append("\", algorithm=").append(algorithm);
        if (qop != null) {
            header.append(", qop=").append(qop).append(", nc=").append(nc).append(", cnonce=\"").append(clientNonce).append('"');
        }
        if (challenge.getOpaque() != null) {
            header.append(", opaque=\"").append(quote(challenge.getOpaque())).append('"');
        }
        return header.toString();
    }

    private static String quote(String value) {
        // Backslashes are escaped before quotes, so the backslashes added for quotes are not
        // doubled.
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String hash(String algorithm, String text) {
        return hash(algorithm, text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(String algorithm, byte[] bytes) {
        try {
            return hex(MessageDigest.getInstance(algorithm).digest(bytes));
        } catch (Exception e) {
            // A checked failure of the digest lookup surfaces as an unchecked exception from
            // getHeaderValue.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two lower-case hex digits per byte, high nibble first: 0x0f gives "0f".
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
