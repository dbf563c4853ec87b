package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that reads a chunk at a time, for the hosts cache (abnhp.bin).
 */
public class ReadFullyFile extends RandomAccessFile {

    public ReadFullyFile(File file, String mode) throws FileNotFoundException {
        super(file, mode);
    }

    /**
     * Fills as much of the array as the file has left; -1 at the end of the file.
     */
    public int readBytes(byte[] buffer) throws IOException {
        int total = 0;
        while (total < buffer.length) {
            int count = read(buffer, total, buffer.length - total);
            if (count == -1) {
                break;
            }
            total += count;
        }
        return total == 0 && buffer.length > 0 ? -1 : total;
    }
}
