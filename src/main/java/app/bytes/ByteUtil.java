/*
 * Static helpers for the byte classes: a plain element-by-element range comparison and a bounds
 * check that throws on an invalid offset and count.
 */
package app.bytes;

import java.nio.charset.Charset;

final class ByteUtil {
    public static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * bytesLimit is a count of bytes to compare, not an end index; the caller must keep both
     * ranges in bounds.
     */
    public static boolean rangeEquals(byte[] segment, int segmentPos, byte[] bytes, int bytesOffset, int bytesLimit) {
        for (int i = 0; i < bytesLimit; i++) {
            if (segment[i + segmentPos] != bytes[i + bytesOffset]) return false;
        }
        return true;
    }
    public static void checkOffsetAndCount(long size, long offset, long count) {
        // (offset | count) is negative if either value is, and size - offset < count avoids
        // overflow; for size 10, offset 8 and count 3, 2 < 3 throws.
        if ((offset | count) < 0 || offset > size || size - offset < count) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, count));
        }
    }
}
