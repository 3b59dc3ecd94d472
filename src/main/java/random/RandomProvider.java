package random;

import java.util.Random;

/**
 * Hands out the {@link Random} generator to use.
 */
public abstract class RandomProvider {
    /**
     * Each subclass decides which generator its callers get.
     */
    public abstract Random getRandom();
}
