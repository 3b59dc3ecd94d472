/*
 * Encodes Point and Line through an ObjectEncoder whose registry maps each class to a lambda that
 * writes numbered fields, then reads the bytes back to check the wire layout. Each field key is
 * the field number shifted left three bits, ORed with a wire type: 0 for varint numbers, 2 for
 * length-prefixed strings and nested objects. A class with no registered writer must be refused.
 */
package encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import encoders.EncodingException;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

public class ObjectEncoderTest {
    static final class Point {
        final int x;
        final String name;

        Point(int x, String name) {
            this.x = x;
            this.name = name;
        }
    }

    static final class Line {
        final Point start;
        final long width;

        Line(Point start, long width) {
            this.start = start;
            this.width = width;
        }
    }

    private final ObjectEncoder encoder = ObjectEncoder.builder()
            .configure(registry -> registry
                    .register(Point.class, (point, writer) -> writer.add(1, point.x).add(2, point.name))
                    .register(Line.class, (line, writer) -> writer.add(1, line.start).add(2, line.width)))
            .build();

    /**
     * Reads one base-128 varint, low seven-bit group first; a set top bit means another byte
     * follows. For example, 300 arrives as 0xAC 0x02, giving 44 | 2 << 7 = 300. Expects
     * well-formed input.
     */
    private static long varint(ByteArrayInputStream in) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    @Test
    public void fieldsReadBackAndNestedLengthMatches() {
        Point point = new Point(300, "ab");
        byte[] pointBytes = encoder.encodeToBytes(point);
        ByteArrayInputStream in = new ByteArrayInputStream(pointBytes);
        // Field 1 is the int, so its key is 1 << 3 with wire type 0, which is 8; the value 300
        // follows as a varint.
        assertEquals(1 << 3, varint(in));
        assertEquals(300, varint(in));
        // Field 2 is a string, so wire type 2 makes the key 18, followed by the byte count and
        // then the bytes.
        assertEquals(2 << 3 | 2, varint(in));
        byte[] name = new byte[(int) varint(in)];
        in.read(name, 0, name.length);
        assertEquals("ab", new String(name));
        // Nothing is left, so the encoder wrote exactly these two fields.
        assertEquals(0, in.available());

        byte[] lineBytes = encoder.encodeToBytes(new Line(point, 7));
        in = new ByteArrayInputStream(lineBytes);
        // The nested Point is written as a length-delimited field whose payload must equal the
        // bytes of the Point encoded alone.
        assertEquals(1 << 3 | 2, varint(in));
        int length = (int) varint(in);
        assertEquals(pointBytes.length, length);
        // The payload begins after the bytes read so far, which is the total length minus what
        // remains.
        int start = lineBytes.length - in.available();
        assertArrayEquals(pointBytes, Arrays.copyOfRange(lineBytes, start, start + length));
        // Skips the nested payload to reach field 2.
        in.skip(length);
        // The long width uses wire type 0, like the int.
        assertEquals(2 << 3, varint(in));
        assertEquals(7, varint(in));
    }

    @Test
    public void unregisteredTypeThrows() {
        try {
            encoder.encodeToBytes(new StringBuilder());
            fail();
        } catch (EncodingException e) {
            // The message must end with the fully qualified name of the rejected class.
            assertTrue(e.getMessage().endsWith("java.lang.StringBuilder"));
        }
    }
}
