/*
 * Task interface whose run method may throw DownloadException.
 */
package app.core;

public interface ThrowingRunnable {
   void run() throws DownloadException;
}
