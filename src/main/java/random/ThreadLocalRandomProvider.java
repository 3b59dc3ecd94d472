/*
 * Gives each calling thread its own ThreadLocalRandom as the provider's Random, so no generator is
 * shared between threads.
 */
package random;

import kotlin.jvm.internal.Intrinsics;
import random.RandomProvider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomProvider {
    @Override
    public Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current(...)");

        return current;
    }
}
