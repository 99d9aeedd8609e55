package app.bytes;

/**
 * Bytes held in a chain of segments starting at head; size is their total count.
 */
public final class Buffer {
    Segment head;
    long size;
}
