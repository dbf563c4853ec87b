/*
 * Runtime exception for downloads that carries an integer code along with its message and cause.
 */
package app.core;

/**
 * Unchecked, and carries an error code with its message or cause; 0 when none was given.
 */
public class DownloadException extends RuntimeException {
  private final int code;

  public DownloadException() {
    super();
    this.code = 0;
  }

  public DownloadException(int code, String message) {
    super(message);
    this.code = code;
  }

  public DownloadException(int code, Throwable cause) {
    // The message is copied from the cause; a null cause leaves the message null.
    super(cause == null ? null : cause.getMessage(), cause);
    this.code = code;
  }

  public DownloadException(int code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public DownloadException(Throwable cause) {
    // Wrapping another DownloadException keeps its code, so wrapping one with code 404 gives 404;
    // any other cause gives 0.
    this(cause instanceof DownloadException ? ((DownloadException) cause).getCode() : 0, cause);
  }

  public int getCode() {
    return code;
  }

  /**
   * Returns the same value as getCode.
   */
  public int getErrorCode() {
    return code;
  }
}
