/*
 * A Builder collects type-to-encoder registrations, directly or through a Configurator, and
 * build() snapshots them into an ObjectEncoder. Each encode call creates a fresh
 * ObjectEncodingWriter over the target stream that shares this instance's encoder map, cache and
 * fallback. Unless it is replaced, the fallback throws EncodingException naming the value's class.
 */
package encoding;

import encoderconfig.Configurator;
import encoderconfig.EncoderRegistry;
import encoders.Encoder;
import encoders.EncodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ObjectEncoder {
    private final Map encoders;
    private final Map cache;
    private final Encoder fallbackEncoder;

    ObjectEncoder(Map encoders, Map cache, Encoder fallback) {
        this.encoders = encoders;
        this.cache = cache;
        this.fallbackEncoder = fallback;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void encode(Object value, OutputStream stream) throws IOException {
        new ObjectEncodingWriter(stream, this.encoders, this.cache, this.fallbackEncoder).encodeValue(value);
    }

    /**
     * Any IOException is swallowed, and the bytes written before it are still returned.
     */
    public byte[] encodeToBytes(Object value) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            encode(value, stream);
        } catch (IOException ignored) {
        }

        return stream.toByteArray();
    }

    public static final class Builder implements EncoderRegistry {
        private static final Encoder defaultFallback = (value, context) -> {
            throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
        };
        private final Map encoders = new HashMap<>();
        private final Map cache = new HashMap<>();
        private Encoder fallbackEncoder;

        public Builder() {
            this.fallbackEncoder = Builder.defaultFallback;
        }

        public ObjectEncoder build() {
            // Copying the maps means registrations made on the builder later do not change
            // encoders that are already built.
            return new ObjectEncoder(new HashMap<>(encoders), new HashMap<>(cache), this.fallbackEncoder);
        }

        public Builder configure(Configurator configurator) {
            configurator.configure(this);
            return this;
        }

        @Override
        public Builder register(Class type, Encoder encoder) {
            this.encoders.put(type, encoder);
            // Dropping the type's cache entry stops a result stored for an earlier registration
            // from outliving the new encoder.
            this.cache.remove(type);

            return this;
        }
    }
}
