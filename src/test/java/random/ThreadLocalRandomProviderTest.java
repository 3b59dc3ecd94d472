package random;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public class ThreadLocalRandomProviderTest {
    @Test
    public void eachThreadGetsItsOwnGenerator() throws InterruptedException {
        RandomProvider provider = new ThreadLocalRandomProvider();
        // A one-element array, since the lambda can only capture effectively final locals; join()
        // makes its write visible here.
        Random[] onOtherThread = new Random[1];
        Thread thread = new Thread(() -> onOtherThread[0] = provider.getRandom());
        thread.start();
        thread.join();
        // ThreadLocalRandom keeps its state per thread; a plain Random would be one generator for all.
        assertTrue(onOtherThread[0] instanceof ThreadLocalRandom);
        assertTrue(provider.getRandom() instanceof ThreadLocalRandom);
    }
}
