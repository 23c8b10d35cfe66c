package app.util.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import platformrandom.AbstractRandomProvider;

/**
 * Random number generator delivering generators from {@link ThreadLocalRandom}.
 */
public final class ThreadLocalRandomProvider extends AbstractRandomProvider {

    /**
     * Returns the {@link ThreadLocalRandom} of the current thread.
     */
    @Override
    public final Random threadLocalRandom() {
        // Each thread gets its own generator, so callers should not share the result across
        // threads.
        Random current = ThreadLocalRandom.current();
        return current;
    }
}
