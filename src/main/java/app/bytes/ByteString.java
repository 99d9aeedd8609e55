package app.bytes;

import android.util.Base64;

import java.util.Arrays;

/**
 * An immutable sequence of bytes. SegmentedByteString is the same value kept in a buffer's
 * segments; both compare and hash by content, so either may stand for the other.
 */
public class ByteString {
    final byte[] data;
    /** Lazily computed content hash; 0 if not yet known. */
    transient int hash;

    ByteString(byte[] data) {
        this.data = data; // Not copied: callers hand over an array nobody else writes.
    }

    public String utf8() {
        return new String(data, ByteUtil.UTF8);
    }

    public String base64() {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public ByteString substring(int beginIndex, int endIndex) {
        ByteUtil.checkOffsetAndCount(data.length, beginIndex, endIndex - beginIndex);
        if (beginIndex == 0 && endIndex == data.length) return this;
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public int size() {
        return data.length;
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    /** The backing array, not a copy: must not be written. */
    byte[] internalArray() {
        return data;
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && ByteUtil.rangeEquals(data, offset, other, otherOffset, byteCount);
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        return o instanceof ByteString && ((ByteString) o).size() == data.length
                && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override public int hashCode() {
        int result = hash;
        return result != 0 ? result : (hash = Arrays.hashCode(data));
    }

    @Override public String toString() {
        StringBuilder hex = new StringBuilder("[hex=");
        for (byte b : data) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.append(']').toString();
    }
}
