package encoders;

/**
 * Thrown when a value cannot be encoded, such as a type with no registered encoder.
 */
public final class EncodingException extends RuntimeException {
    /**
     * It is unchecked, so it can pass through encode, which declares only IOException.
     */
    public EncodingException(String message) {
        super(message);
    }
}
