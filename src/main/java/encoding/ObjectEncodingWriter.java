package encoding;

import encoders.Encoder;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes a value as a sequence of fields. Each field starts with a varint key, its number shifted
 * left by three with the wire type in the low bits: 0 for a varint (whole numbers, booleans), 2 for
 * a varint length followed by that many bytes (strings as UTF-8, nested values). Null fields are
 * left out.
 */
public final class ObjectEncodingWriter {
    private static final int VARINT = 0;
    private static final int LENGTH_DELIMITED = 2;

    private final OutputStream stream;
    /**
     * Encoders are looked up by the value's exact class, with no search of superclasses or
     * interfaces.
     */
    private final Map encoders;
    /**
     * Nested writers share this cache, so a lookup made inside a nested value is kept for the
     * whole write.
     */
    private final Map cache;
    private final Encoder fallbackEncoder;

    ObjectEncodingWriter(OutputStream stream, Map encoders, Map cache, Encoder fallback) {
        this.stream = stream;
        this.encoders = encoders;
        this.cache = cache;
        this.fallbackEncoder = fallback;
    }

    // The top-level value is written as its fields alone, with no key or length of its own.
    void encodeValue(Object value) throws IOException {
        // A null top-level value throws here, because encoderFor calls getClass on it.
        encoderFor(value).encode(value, this);
    }

    public ObjectEncodingWriter add(int field, long value) throws IOException {
        // For example, field 3 as a varint gets key 3 << 3 | 0 = 24, written as the one byte 0x18.
        writeVarint((long) field << 3 | VARINT);
        // A negative value fills all 64 bits, so it takes ten bytes.
        writeVarint(value);
        return this;
    }

    public ObjectEncodingWriter add(int field, boolean value) throws IOException {
        return add(field, value ? 1 : 0);
    }

    public ObjectEncodingWriter add(int field, String value) throws IOException {
        if (value == null) {
            return this;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarint((long) field << 3 | LENGTH_DELIMITED);
        // The length counts UTF-8 bytes, not characters, so "é" gives a length of 2.
        writeVarint(bytes.length);
        this.stream.write(bytes);
        return this;
    }

    public ObjectEncodingWriter add(int field, Object value) throws IOException {
        if (value == null) {
            return this;
        }
        Encoder encoder = encoderFor(value);
        // The nested value is encoded once into a counter to learn its length, then for real.
        ByteCountingStream counter = new ByteCountingStream();
        // The counting pass goes through a fresh writer so its bytes reach only the counter.
        encoder.encode(value, new ObjectEncodingWriter(counter, this.encoders, this.cache, this.fallbackEncoder));
        writeVarint((long) field << 3 | LENGTH_DELIMITED);
        writeVarint(counter.getCount());
        encoder.encode(value, this);
        return this;
    }

    private Encoder encoderFor(Object value) {
        Class type = value.getClass();
        Encoder encoder = (Encoder) this.cache.get(type);
        if (encoder == null) {
            encoder = (Encoder) this.encoders.get(type);
            if (encoder == null) {
                encoder = this.fallbackEncoder;
            }
            // The fallback is cached as well, so a class with no encoder is resolved only once.
            this.cache.put(type, encoder);
        }
        return encoder;
    }

    // Seven bits a byte, lowest first; the high bit marks that more bytes follow.
    private void writeVarint(long value) throws IOException {
        // For example, 300 is written as 0xAC 0x02: its low seven bits with the high bit set, then
        // the rest.
        while ((value & ~0x7FL) != 0) {
            this.stream.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        this.stream.write((int) value);
    }
}
