package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RedirectResolver {

    /**
     * Orders challenges so the preferred one sorts first. Each rank is higher for better, and
     * compare subtracts left's rank from right's, so a higher rank sorts earlier.
     */
    public static final Comparator CHALLENGE_ORDER = new Comparator() {
        /**
         * Preferred QOP set: both auth and auth-int.
         */
        public final Collection preferredQops = EnumSet.of(Challenge.Qop.AUTH, Challenge.Qop.AUTH_INT);

        @Override
        public int compare(Object left, Object right) {
            return compareChallenges((Challenge) left, (Challenge) right);
        }

        // 0 when supported, -1 otherwise. A supported left against an unsupported right gives -1 -
        // 0 = -1, so left sorts first.
        public final int supportRank(Challenge challenge) {
            return ChallengeResponse.isSupported(challenge) ? 0 : -1;
        }

        // Support decides first, then algorithm, then QOP. Challenges tied on all three compare
        // equal and keep their relative order under a stable sort.
        public int compareChallenges(Challenge left, Challenge right) {
            // Challenges that are supported are ordered before others.
            int result = supportRank(right) - supportRank(left);
            if (result != 0) {
                return result;
            }

            // SHA-256 and SHA-256-sess are ordered before other algorithms.
            result = algorithmRank(right) - algorithmRank(left);
            if (result != 0) {
                return result;
            }

            // Both auth and auth-int first, then auth, then RFC 2069 compatible,
            // then auth-int, then the rest.
            result = qopRank(right) - qopRank(left);
            if (result != 0) {
                return result;
            }

            return 0;
        }

        public final int algorithmRank(Challenge challenge) {
            if (!challenge.getAlgorithm().equals("SHA-256") && !challenge.getAlgorithm().equals("SHA-256-sess")) {
                // Not SHA-256 or SHA-256-sess.
                return -1;
            }
            return 0;
        }

        // Ranks run from 0 to -4. Only a challenge offering both auth and auth-int gets 0.
        public final int qopRank(Challenge challenge) {
            Set<Challenge.Qop> thisQops = challenge.getSupportedQops();

            if (thisQops.containsAll(preferredQops)) {
                return 0;
            } else if (thisQops.contains(Challenge.Qop.AUTH)) {
                return -1;
            } else if (thisQops.contains(Challenge.Qop.UNSPECIFIED_RFC2069_COMPATIBLE)) {
                return -2;
            } else if (thisQops.contains(Challenge.Qop.AUTH_INT)) {
                return -3;
            } else {
                return -4;
            }
        }
    };

    public List challenges;

    public String pendingUsername;

    public String pendingPassword;

    public ChallengeResponse response;

    /**
     * Sorts the passed list in place, so it must be mutable, and the caller's list is reordered.
     */
    public RedirectResolver(List challenges) {
        this.challenges = challenges;
        // Sort so that preferred challenges come first.
        Collections.sort(this.challenges, CHALLENGE_ORDER);
    }

    public static RedirectResolver fromHeaders(Map responseHeaders) throws ChallengeParseException {
        return fromChallenges(ChallengeHeaders.extractChallenges(responseHeaders));
    }

    /**
     * Presizes the list only when the size is known. Any other Iterable gets a default-sized list.
     */
    public static List newChallengeList(Iterable challengeStrings) {
        if (challengeStrings instanceof Collection) {
            return new ArrayList(((Collection) challengeStrings).size());
        }
        return new ArrayList();
    }

    /**
     * Non-Digest strings are skipped and unsupported challenges are dropped, so every stored
     * challenge is supported. If none pass, getResponse throws.
     */
    public static RedirectResolver fromChallenges(
            Iterable challengeStrings) throws ChallengeParseException {
        List challenges = newChallengeList(challengeStrings);
        for (String challengeString : (Iterable<String>) challengeStrings) {
            // Only process the attribute parts of Digest challenges.
            if (Challenge.isDigestChallenge(challengeString)) {
                Challenge challenge = Challenge.parse(challengeString);
                // Only add challenges that are supported.
                if (ChallengeResponse.isSupported(challenge)) {
                    challenges.add(challenge);
                }
            }
        }
        return new RedirectResolver(challenges);
    }

    @Override
    public synchronized String toString() {
        return "DigestAuthentication{" + "challenges=" + challenges + ", " + "response="
                + response + ", " + "username='" + getUsername() + "'" + ", "
                + "password=*}";
    }

    public synchronized String generateResponse(String requestMethod,
                                         String relativeUri) {
        return generateResponse(requestMethod, relativeUri, new byte[0]);
    }

    /**
     * Builds the header first, then clears the request fields and renews the client nonce. The
     * nonce count carries on, so the next header for the same nonce counts up.
     */
    public synchronized String generateResponse(String requestMethod, String relativeUri,
                                         byte[] body) {
        String result = getResponse().requestMethod(requestMethod).digestUri(relativeUri)
                .entityBody(body).getHeaderValue();
        // Reset the response's request parameters after use.
        getResponse().requestMethod(null).digestUri(null).entityBody(new byte[0])
                .renewClientNonce();
        return result;
    }

    /**
     * Before the first getResponse the value is held as pending. After that it goes straight to
     * the response.
     */
    public synchronized RedirectResolver setUsername(String username) {
        if (response != null) {
            response.username(username);
        } else {
            // Store it to pass to a response when needed.
            this.pendingUsername = username;
        }
        return this;
    }

    public synchronized RedirectResolver setPassword(String password) {
        if (response != null) {
            response.password(password);
        } else {
            // Store it to pass to a response when needed.
            this.pendingPassword = password;
        }
        return this;
    }

    /**
     * Throws IllegalStateException when no supported challenge exists.
     */
    public synchronized ChallengeResponse getResponse() {
        if (!hasChallenges()) {
            throw new IllegalStateException("None of the provided challenges is supported, no "
                    + "response can be generated");
        }
        // The first call fixes the response to the top-sorted challenge and applies the pending
        // password and username. Later calls return the same response.
        if (response == null) {
            // Always use the top challenge that has been sorted based on preference.
            response = ChallengeResponse.responseTo((Challenge) challenges.iterator().next())
                    .password(pendingPassword)
                    .username(pendingUsername);
            // Clear the pending state.
            challenges = null;
            pendingUsername = null;
            pendingPassword = null;
        }
        return response;
    }

    public synchronized String getUsername() {
        return response != null ? response.getUsername() : pendingUsername;
    }

    /**
     * response is checked first, which keeps the nulled challenges list from being read once a
     * response exists.
     */
    public boolean hasChallenges() {
        // Either a response exists or at least one challenge is left.
        return response != null || !challenges.isEmpty();
    }
}
