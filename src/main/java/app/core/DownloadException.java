package app.core;

/**
 * Unchecked, and carries no message or cause.
 */
public class DownloadException extends RuntimeException {
  public DownloadException() {
    super();
  }
}
