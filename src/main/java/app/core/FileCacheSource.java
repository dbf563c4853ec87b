/*
 * Provides a buffered source that is either given at construction or opened lazily from a file
 * path, inside a required cache directory. source() returns the held source or opens path through
 * the system file system. close() marks the object closed, closes the source and deletes the file
 * at path. After close, source() throws IllegalStateException.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;

import okio.Okio;

public final class FileCacheSource extends Account {
   public final File cacheDirectory;
   public final Account.Holder holder;
   public boolean closed;
   public BufferedSource source;
   public Path path;

   public FileCacheSource(BufferedSource source, File cacheDirectory, Account.Holder holder) {
      super(null);
      this.cacheDirectory = cacheDirectory;
      this.holder = holder;
      this.source = source;
      // Construction fails if the directory does not exist or is a plain file.
      if (!this.cacheDirectory.isDirectory()) {
         throw new IllegalArgumentException("cacheDirectory must be a directory.");
      }
   }

   @Override
   public Account.Holder getHolder() {
      return this.holder;
   }

   private final void checkNotClosed() {
      if (this.closed) {
         throw new IllegalStateException("closed");
      }
   }

   @Override
   public synchronized void close() {
      this.closed = true;
      BufferedSource source = this.source;
      if (source != null) {
         DrawableSizes.closeQuietly(source);
      }

      Path path = this.path;
      if (path != null) {
         this.fileSystem().delete(path);
      }

   }

   @Override
   public synchronized BufferedSource source() {
      this.checkNotClosed();
      BufferedSource source = this.source;
      if (source != null) {
         return source;
      }

      FileSystem fileSystem = this.fileSystem();
      Path path = this.path;
      // When no source was given, path must be set before source() is called, or this check
      // throws.
      Intrinsics.checkNotNull(path);
      // Lazily open the cached file and keep the buffered source for later calls
      return this.source = Okio.buffer(fileSystem.source(path));
   }

   public FileSystem fileSystem() {
      return FileSystem.SYSTEM;
   }
}
