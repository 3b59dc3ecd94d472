package encoderconfig;

import encoders.Encoder;

/**
 * Takes the encoder to use for each type.
 */
public interface EncoderRegistry {
    <T> EncoderRegistry register(Class<T> type, Encoder<? super T> encoder);
}
