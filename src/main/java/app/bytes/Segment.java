package app.bytes;

/**
 * A run of bytes data[pos..limit) in a Buffer's chain of segments. Shared once a
 * SegmentedByteString refers to its array, which must then not be written.
 */
final class Segment {
    final byte[] data;
    int pos;
    int limit;
    boolean shared;
    Segment next;

    Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
    }
}
