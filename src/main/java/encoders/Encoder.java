package encoders;

import encoding.ObjectEncodingWriter;

import java.io.IOException;

/**
 * Writes the fields of one value of type T through the given writer.
 *
 * @param <T> type of the values this encoder writes
 */
public interface Encoder<T> {
    /**
     * A nested value is encoded twice, so an encoder must write the same fields both times.
     */
    void encode(T value, ObjectEncodingWriter context) throws IOException;
}
