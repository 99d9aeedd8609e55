/*
 * Represents bytes taken from a Buffer's segment chain without copying them; the constructor
 * points at each segment's array and marks the segment shared. directory holds, in its first half,
 * each segment's cumulative end offset and, in its second half, each segment's start within its
 * array. Positions are mapped to a segment by binary search over those end offsets. utf8, base64,
 * substring, toString and internalArray first copy everything into a flat byte array.
 */
package app.bytes;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {

    final transient byte[][] segments;
    final transient int[] directory;

    SegmentedByteString(Buffer buffer, int byteCount) {
        super(null); // Defer setting data since we're not a byte[].
        // Throws if byteCount is negative or larger than the buffer.
        ByteUtil.checkOffsetAndCount(buffer.size, 0, byteCount);

        // Walk through the buffer to count how many segments we'll need.
        int pos = 0;
        int segmentCount = 0;
        // The first pass only counts how many segments are needed to cover byteCount, so the
        // arrays can be sized exactly.
        for (Segment s = buffer.head; pos < byteCount; s = s.next) {
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos"); // Empty segment.
            }
            pos += s.limit - s.pos;
            segmentCount++;
        }

        // Walk through the buffer again to assign segments and build the directory.
        segments = new byte[segmentCount][];
        directory = new int[segmentCount * 2];
        pos = 0;
        segmentCount = 0;
        for (Segment s = buffer.head; pos < byteCount; s = s.next) {
            segments[segmentCount] = s.data;
            pos += s.limit - s.pos;
            // Despite sharing more bytes, only report having up to byteCount.
            directory[segmentCount] = pos > byteCount ? byteCount : pos;
            directory[segments.length + segmentCount] = s.pos;
            // Flags the segment because this object now refers to its array.
            s.shared = true;
            segmentCount++;
        }
    }

    /**
     * Returns the first segment whose end is greater than pos. With ends [5, 10], pos 4 searches
     * for 5 and finds index 0; pos 5 searches for 6, gets insertion point 1, and ~i gives 1.
     */
    private int segmentIndex(int pos) {

        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    /** Returns a non-segmented copy of this byte string. */
    private ByteString asByteString() {
        return new ByteString(toByteArray());
    }

    @Override
    public String utf8() {
        return asByteString().utf8();
    }


    @Override
    public byte getByte(int pos) {
        ByteUtil.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int i = segmentIndex(pos);
        // The in-array index is pos minus the previous segment's end plus that segment's start;
        // with ends [5, 10], pos 7 is 2 bytes past the second segment's start.
        return segments[i][pos - (i == 0 ? 0 : directory[i - 1]) + directory[segments.length + i]];
    }

    /**
     * The last cumulative end is the total length.
     */
    @Override public int size() {
        return directory[segments.length - 1];
    }

    public byte[] toByteArray() {
        byte[] result = new byte[directory[segments.length - 1]];
        int segmentOffset = 0;
        for (int s = 0, segmentCount = segments.length; s < segmentCount; s++) {
            int segmentPos = directory[segments.length + s];
            int nextSegmentOffset = directory[s];
            // Each segment contributes the bytes between the previous end and its own end, read
            // from its recorded start.
            System.arraycopy(segments[s], segmentPos, result, segmentOffset, nextSegmentOffset - segmentOffset);
            segmentOffset = nextSegmentOffset;
        }
        return result;
    }

    @Override byte[] internalArray() {
        return toByteArray();
    }

    @Override
    public String base64() {
        return asByteString().base64();
    }


    @Override public ByteString substring(int beginIndex, int endIndex) {
        return asByteString().substring(beginIndex, endIndex);
    }

    /**
     * Out-of-range arguments return false instead of throwing.
     */
    @Override public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        if (offset < 0
                || offset > size() - byteCount
                || otherOffset < 0
                || otherOffset > other.length - byteCount) {
            return false;
        }
        for (int s = segmentIndex(offset); byteCount > 0; s++) {
            int segmentOffset = s == 0 ? 0 : directory[s - 1];
            // The bytes compared per step are the smaller of what remains and what this segment
            // holds past offset, which is directory[s] - offset.
            int segmentSize = Math.min(byteCount, (directory[s] - segmentOffset) + segmentOffset - offset);
            int segmentPos = (offset - segmentOffset) + directory[segments.length + s];
            if (!ByteUtil.rangeEquals(
                    segments[s], segmentPos, other, otherOffset, segmentSize)) {
                return false;
            }
            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
        }
        return true;
    }

    @Override public boolean equals(Object o) {
        if (o == this) return true;
        // Only ByteString values of equal size are compared byte by byte; any other type is
        // unequal.
        return o instanceof ByteString && ((ByteString) o).size() == size() && rangeEqualsBytes(0, (ByteString) o, 0, size());
    }

    @Override public int hashCode() {
        // A cached value of 0 means not yet computed, and a hash that works out to 0 is recomputed
        // on each call.
        int result = hash;
        if (result != 0) return result;

        result = 1;
        for (int s = 0, segmentCount = segments.length, pos = 0; s < segmentCount; s++) {
            byte[] segment = segments[s];
            int segmentPos = directory[segments.length + s];
            int nextSegmentOffset = directory[s];
            int segmentSize = nextSegmentOffset - pos;
            for (int i = segmentPos, limit = segmentPos + segmentSize; i < limit; i++) {
                // Folds bytes in order as 31 * result + byte, walking only each segment's live
                // range.
                result = (31 * result) + segment[i];
            }
            pos = nextSegmentOffset;
        }
        hash = result;
        return result;
    }

    @Override public String toString() {
        return asByteString().toString();
    }

    /**
     * Splits this string's range at segment boundaries and compares each piece against other
     * through other.rangeEquals, passing the raw segment array.
     */
    public boolean rangeEqualsBytes(int offset, ByteString other, int otherOffset, int byteCount) {
        if (offset < 0 || offset > size() - byteCount) {
            return false;
        }
        for (int s = segmentIndex(offset); byteCount > 0; s++) {
            int segmentOffset = s == 0 ? 0 : directory[s - 1];
            int segmentSize = Math.min(byteCount, (directory[s] - segmentOffset) + segmentOffset - offset);
            int segmentPos = (offset - segmentOffset) + directory[segments.length + s];
            if (!other.rangeEquals(otherOffset, segments[s], segmentPos, segmentSize)) {
                return false;
            }
            offset += segmentSize;
            otherOffset += segmentSize;
            byteCount -= segmentSize;
        }
        return true;
    }
}
