/*
 * Buffered output stream that can be pointed at a new target after closing. close marks it closed,
 * flushes the buffer, then closes the underlying stream; reset is allowed only after that,
 * installs the new target, empties the buffer count and clears the flag.
 */
package app.core;

import io.bidmachine.media3.common.util.Assertions;
import io.bidmachine.media3.common.util.Util;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ReusableOutputStream extends BufferedOutputStream {
   private boolean closed;

   public ReusableOutputStream(OutputStream outputStream) {
      super(outputStream);
   }

   public ReusableOutputStream(OutputStream outputStream, int size) {
      super(outputStream, size);
   }

   @Override
   public void close() throws IOException {
      this.closed = true;
      Throwable error = null;

      try {
         this.flush();
      } catch (Throwable e) {
         error = e;
      }

      // The underlying stream is closed even if flushing failed; a flush error wins over a close
      // error, and the chosen one is rethrown unchecked.
      try {
         this.out.close();
      } catch (Throwable e) {
         if (error == null) {
            error = e;
         }
      }

      if (error != null) {
         Util.sneakyThrow(error);
      }

   }

   // only a closed stream may be pointed at a new target
   public void reset(OutputStream outputStream) {
      Assertions.checkState(this.closed);
      this.out = outputStream;
      this.count = 0;
      this.closed = false;
   }
}
