/*
 * Extends RandomAccessFile with readBytes, which keeps reading until the buffer is full or the end
 * of the file is reached.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomFile extends RandomAccessFile {

    public BufferedRandomFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    public int readBytes(byte[] buf) throws IOException {
        int n = read(buf);
        // -1 means the end of file came before any byte was read. A short read returns its count
        // instead: 3 bytes left with an 8-byte buffer gives 3.
        if (n == -1) return n;
        int bytesRead = n;
        while (bytesRead < buf.length) {
            n = read(buf, bytesRead, buf.length - bytesRead);
            if (n == -1) break;
            bytesRead += n;
        }
        return bytesRead;
    }
}
