package app.core;

/**
 * A WWW-Authenticate Digest challenge that cannot be read.
 */
public class ChallengeParseException extends Exception {
    public ChallengeParseException(String message) {
        super(message);
    }
}
