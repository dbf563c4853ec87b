/*
 * Writes named entries into a zip archive opened from a SmartFile. writeJson opens an entry,
 * serializes one object into it with Gson, flushes, and closes the entry. The raw putNextEntry,
 * write and closeEntry methods let callers add other entries, and they must pair opening and
 * closing themselves.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipJsonWriter implements Closeable {
    public ZipJsonWriter(SmartFile archiveFile) throws FileNotFoundException {
        this.zip = new ZipOutputStream(archiveFile.openOutputStream());
        // No charset is given, so characters are encoded with the platform default.
        this.writer = new OutputStreamWriter(this.zip);
    }

    @Override
    public void close() {
        // Only the zip stream is closed. writeJson flushes the writer after each entry, so that
        // path leaves no characters buffered.
        AppUtils.closeQuietly(this.zip);
    }

    public void flush() throws IOException {
        this.zip.flush();
    }

    public void writeJson(String name, Object value) throws IOException {
        writeJson(AppUtils.getGson(), name, value);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.zip.write(buffer, offset, length);
    }

    public void closeEntry() throws IOException {
        this.zip.closeEntry();
    }

    public void putNextEntry(ZipEntry entry) throws IOException {
        this.zip.putNextEntry(entry);
    }

    public void writeJson(Gson gson, String name, Object value) throws IOException {
        this.zip.putNextEntry(new ZipEntry(name));
        // The value's runtime class drives serialization, so a null value throws after the entry
        // has been opened. The JsonWriter isn't closed because closing it would also close the
        // underlying writer and the zip.
        gson.toJson(value, value.getClass(), new JsonWriter(this.writer));
        // The flush must come before closeEntry so buffered characters land inside this entry.
        this.writer.flush();
        this.zip.closeEntry();
    }

    public ZipOutputStream zip;
    public OutputStreamWriter writer;
}
