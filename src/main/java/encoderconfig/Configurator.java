package encoderconfig;

/**
 * Registers a set of encoders at once.
 */
public interface Configurator {
    /**
     * register returns a registry, so a configurator can chain its calls.
     */
    void configure(EncoderRegistry registry);
}
