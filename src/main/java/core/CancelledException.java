package core;

/**
 * Thrown by a background job that noticed it was cancelled, to leave its work loop; the job's
 * catch block tells it apart from a real failure.
 */
public class CancelledException extends RuntimeException {

    public CancelledException() {
        super("cancelled");
    }
}
