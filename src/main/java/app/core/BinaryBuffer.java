package app.core;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The byte buffer the ad-block engine writes its caches into (abnfp.bin, abcfp.bin) and reads
 * them back from. Ints are 4 bytes, most significant first; counts take one byte below 255, else
 * 0xFF and 4 bytes (the layout saveHostHashes writes by hand); arrays and strings are a count
 * followed by their items. A buffer made by allocate grows as needed.
 */
public class BinaryBuffer {

    public static class Output {
        public byte[] buffer;
    }

    public final Output output = new Output();
    public int position;

    public static BinaryBuffer wrap(byte[] data) {
        BinaryBuffer buffer = new BinaryBuffer();
        buffer.output.buffer = data;
        return buffer;
    }

    public static BinaryBuffer allocate(int size) {
        return wrap(new byte[Math.max(16, size)]);
    }

    /**
     * Bytes written so far.
     */
    public int size() {
        return position;
    }

    /**
     * True when the written bytes fill only part of the backing array.
     */
    public boolean isWrapped() {
        return position < output.buffer.length;
    }

    public void close() {
        output.buffer = new byte[0];
        position = 0;
    }

    public int getPosition() {
        return position;
    }

    private void ensure(int extra) {
        if (position + extra > output.buffer.length) {
            output.buffer = Arrays.copyOf(output.buffer, Math.max(output.buffer.length * 2, position + extra));
        }
    }

    public void writeByte(int value) {
        ensure(1);
        output.buffer[position++] = (byte) value;
    }

    public int readByte() {
        return output.buffer[position++] & 0xFF;
    }

    public void setByte(int pos, int value) {
        output.buffer[pos] = (byte) value;
    }

    public void writeFlag(int value) {
        writeByte(value);
    }

    public int readFlag() {
        return readByte();
    }

    public void writeFlags(int flags) {
        writeByte(flags);
    }

    public int readFlags() {
        return readByte();
    }

    /**
     * Returns the position of the flags byte that the caller writes next and patches with
     * finishLengthPrefix once its sections are written.
     */
    public int beginLengthPrefix() {
        return position;
    }

    public void finishLengthPrefix(int pos, int flags) {
        setByte(pos, flags);
    }

    public void writeInt(int value) {
        ensure(4);
        output.buffer[position++] = (byte) (value >>> 24);
        output.buffer[position++] = (byte) (value >>> 16);
        output.buffer[position++] = (byte) (value >>> 8);
        output.buffer[position++] = (byte) value;
    }

    public int readInt() {
        int value = ((output.buffer[position] & 0xFF) << 24) | ((output.buffer[position + 1] & 0xFF) << 16)
                | ((output.buffer[position + 2] & 0xFF) << 8) | (output.buffer[position + 3] & 0xFF);
        position += 4;
        return value;
    }

    public void writeCount(int count) {
        if (count < 255) {
            writeByte(count);
        } else {
            writeByte(255);
            writeInt(count);
        }
    }

    public int readCount() {
        int count = readByte();
        return count == 255 ? readInt() : count;
    }

    public void writeIntArray(int[] values) {
        writeCount(values.length);
        for (int value : values) {
            writeInt(value);
        }
    }

    public int[] readIntArray() {
        int[] values = new int[readCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = readInt();
        }
        return values;
    }

    public void writeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeCount(bytes.length);
        ensure(bytes.length);
        System.arraycopy(bytes, 0, output.buffer, position, bytes.length);
        position += bytes.length;
    }

    public String readString() {
        int length = readCount();
        String text = new String(output.buffer, position, length, StandardCharsets.UTF_8);
        position += length;
        return text;
    }

    public void writeAscii(String text) {
        writeString(text);
    }

    public String readAscii() {
        return readString();
    }

    public void writeUtf8(String text) {
        writeString(text);
    }

    public String readUtf8() {
        return readString();
    }
}
