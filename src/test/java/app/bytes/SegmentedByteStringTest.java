/*
 * Builds a Buffer by hand from three linked Segments, each exposing a slice of a larger array, and
 * wraps it in a SegmentedByteString. The result is compared with a ByteString of the same bytes in
 * both directions of equals, and also by hash, UTF-8 and Base64 forms, toString, substring,
 * single-byte access and range comparison. The buffer's head and size are assigned directly
 * instead of being written through the buffer.
 */
package app.bytes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** A SegmentedByteString over a buffer of several segments behaves as the plain ByteString of its bytes. */
@RunWith(RobolectricTestRunner.class)
public class SegmentedByteStringTest {

    @Test
    public void segmentedEqualsPlain() {
        // "Zebra IPTV é!" split over three segments, each inside a larger array at an offset.
        Segment a = new Segment("xxZebra".getBytes(StandardCharsets.UTF_8), 2, 7);
        Segment b = new Segment("- IPTV-".getBytes(StandardCharsets.UTF_8), 1, 6);
        // The é takes two bytes in UTF-8, so " é!" fills offsets 0 to 4 here. The three slices sum
        // to 5 + 5 + 4 = 14, which is the size set on the buffer and the length of bytes.
        Segment c = new Segment(" é!tail".getBytes(StandardCharsets.UTF_8), 0, 4);
        a.next = b;
        b.next = c;
        Buffer buffer = new Buffer();
        buffer.head = a;
        buffer.size = 14;
        byte[] bytes = "Zebra IPTV é!".getBytes(StandardCharsets.UTF_8);
        // The clone keeps the plain ByteString off the array whose length is passed to the
        // segmented one.
        ByteString plain = new ByteString(bytes.clone());

        SegmentedByteString segmented = new SegmentedByteString(buffer, bytes.length);

        // Building the segmented string marks its segments as shared, which is checked here on the
        // first and the last.
        assertTrue(a.shared && c.shared);
        assertEquals(plain, segmented);
        assertEquals(segmented, plain);
        assertEquals(plain.hashCode(), segmented.hashCode());
        assertEquals("Zebra IPTV é!", segmented.utf8());
        assertEquals(plain.base64(), segmented.base64());
        assertEquals("WmVicmEgSVBUViDDqSE=", segmented.base64());
        assertEquals(plain.toString(), segmented.toString());
        // Offsets 4 to 11 cross both segment boundaries. Byte 4 is the a that ends "Zebra", bytes
        // 5 to 9 are the whole second slice " IPTV", and byte 10 is the space that opens the third
        // slice. Offset 6, read below, falls inside the second slice.
        assertEquals(new ByteString("a IPTV ".getBytes(StandardCharsets.UTF_8)), segmented.substring(4, 11));
        assertEquals((byte) 'I', segmented.getByte(6));
        assertTrue(segmented.rangeEquals(3, "ra IPTV".getBytes(StandardCharsets.UTF_8), 0, 7));
        assertFalse(segmented.rangeEquals(3, "ra IPTX".getBytes(StandardCharsets.UTF_8), 0, 7));
        // With a byte count of 11, the segmented string covers only the first 11 bytes. It
        // therefore differs from the full plain string but equals the plain string's first 11
        // bytes.
        assertFalse(plain.equals(new SegmentedByteString(buffer, 11)));
        assertEquals(plain.substring(0, 11), new SegmentedByteString(buffer, 11));
    }
}
