package random;

import Z3.n_2;
import random.RandomProvider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomProvider {
    @Override
    public Random getRandom() {
        // Fetched on each call, so every calling thread gets its own generator.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        n_2.d(current, "current(...)");

        return current;
    }
}
