/*
 * Parses one Digest challenge string into a Challenge. isDigestChallenge checks the scheme word,
 * parse strips it, and parseParams splits the rest into name/value pairs with lower-cased names.
 * parse then picks out nonce, realm, algorithm, opaque and qop. A missing nonce or a malformed
 * pair throws ChallengeParseException. A missing realm becomes "", a missing or empty algorithm
 * becomes MD5, and a missing qop becomes UNSPECIFIED_RFC2069_COMPATIBLE.
 */
package app.core;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One Digest challenge of a WWW-Authenticate header (RFC 7616): realm, nonce, opaque, algorithm
 * (MD5 when the server names none) and the quality-of-protection values it offers.
 */
public class Challenge {

    public enum Qop {
        AUTH,
        AUTH_INT,
        /**
         * The challenge names no qop: the response is made as RFC 2069 describes.
         */
        UNSPECIFIED_RFC2069_COMPATIBLE
    }

    public final String realm;
    public final String nonce;
    public final String opaque;
    public final String algorithm;
    public final Set<Qop> supportedQops;

    public Challenge(String realm, String nonce, String opaque, String algorithm, Set<Qop> supportedQops) {
        this.realm = realm;
        this.nonce = nonce;
        this.opaque = opaque;
        this.algorithm = algorithm;
        this.supportedQops = Collections.unmodifiableSet(supportedQops);
    }

    public static boolean isDigestChallenge(String challenge) {
        if (challenge == null) {
            return false;
        }
        String trimmed = challenge.trim();
        // The scheme word is matched case-insensitively and must be followed by whitespace or the
        // end, so "digest realm=x" passes but "DigestX" does not.
        return trimmed.regionMatches(true, 0, "Digest", 0, 6) && (trimmed.length() == 6 || Character.isWhitespace(trimmed.charAt(6)));
    }

    public static Challenge parse(String challenge) throws ChallengeParseException {
        if (!isDigestChallenge(challenge)) {
            throw new ChallengeParseException("Not a Digest challenge: " + challenge);
        }
        // substring(6) drops the six-character scheme word; only the parameter list is parsed.
        Map<String, String> params = parseParams(challenge.trim().substring(6));
        String nonce = params.get("nonce");
        if (nonce == null) {
            throw new ChallengeParseException("Digest challenge without nonce");
        }
        String realm = params.get("realm");
        String algorithm = params.get("algorithm");
        if (algorithm == null || algorithm.isEmpty()) {
            algorithm = "MD5";
        }
        Set<Qop> qops = EnumSet.noneOf(Qop.class);
        String qop = params.get("qop");
        // An absent qop means the RFC 2069 form. A qop naming only unknown values, such as
        // "auth-conf", leaves the set empty, which ChallengeResponse.isSupported rejects.
        if (qop == null) {
            qops.add(Qop.UNSPECIFIED_RFC2069_COMPATIBLE);
        } else {
            for (String value : qop.split(",")) {
                // Each token is trimmed and lower-cased, so qop="Auth, auth-int" yields AUTH and
                // AUTH_INT. Repeats collapse in the EnumSet.
                String v = value.trim().toLowerCase(Locale.ROOT);
                if (v.equals("auth")) {
                    qops.add(Qop.AUTH);
                } else if (v.equals("auth-int")) {
                    qops.add(Qop.AUTH_INT);
                }
            }
        }
        // The realm is never null, so the response hashes always have a realm string; opaque stays
        // null when the server sends none.
        return new Challenge(realm == null ? "" : realm, nonce, params.get("opaque"), algorithm, qops);
    }

    /**
     * name=value or name="quoted value" pairs separated by commas; names in lower case.
     */
    public static Map<String, String> parseParams(String text) throws ChallengeParseException {
        Map<String, String> params = new LinkedHashMap<>();
        int i = 0;
        int n = text.length();
        while (i < n) {
            while (i < n && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == ',')) i++;
            if (i >= n) break;
            int nameStart = i;
            while (i < n && text.charAt(i) != '=' && !Character.isWhitespace(text.charAt(i))) i++;
            String name = text.substring(nameStart, i).toLowerCase(Locale.ROOT);
            while (i < n && Character.isWhitespace(text.charAt(i))) i++;
            // A name with no '=' after it, such as a bare "stale", throws rather than being
            // stored.
            if (i >= n || text.charAt(i) != '=') {
                throw new ChallengeParseException("Expected '=' after " + name);
            }
            i++;
            while (i < n && Character.isWhitespace(text.charAt(i))) i++;
            StringBuilder value = new StringBuilder();
            if (i < n && text.charAt(i) == '"') {
                i++;
                while (i < n && text.charAt(i) != '"') {
                    // A backslash makes the next character literal, so \" keeps a quote inside the
                    // value. A backslash as the last character is kept, and the missing closing
                    // quote then throws.
                    if (text.charAt(i) == '\\' && i + 1 < n) i++;
                    value.append(text.charAt(i++));
                }
                if (i >= n) {
                    throw new ChallengeParseException("Unterminated quoted value of " + name);
                }
                i++;
            } else {
                while (i < n && text.charAt(i) != ',') value.append(text.charAt(i++));
            }
            // A repeated name overwrites the earlier value.
            params.put(name, value.toString().trim());
        }
        return params;
    }

    public String getRealm() {
        return realm;
    }

    public String getNonce() {
        return nonce;
    }

    public String getOpaque() {
        return opaque;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public Set<Qop> getSupportedQops() {
        return supportedQops;
    }

    @Override
    public String toString() {
        return "Challenge{realm='" + realm + "', algorithm=" + algorithm + ", qops=" + supportedQops + "}";
    }
}
