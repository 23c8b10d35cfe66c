/*
 * An abstract source of ints with a shared DEFAULT instance whose nextInt delegates to IMPL, which
 * Platform supplies. DEFAULT is created before IMPL is assigned, but IMPL is read only when
 * nextInt is called, so that order causes no problem once the class is initialised. Serialising
 * DEFAULT writes the holder singleton, and reading it back returns DEFAULT, so a deserialised copy
 * is the same instance.
 */
package random;

import java.io.Serializable;

import platform.Platform;

public abstract class RandomSource {
    public static final DefaultRandom DEFAULT = new DefaultRandom(0);
    public static final RandomSource IMPL = Platform.IMPLEMENTATIONS.defaultRandom();

    public static final class DefaultRandom extends RandomSource implements Serializable {

        public DefaultRandom(int i) {}

        private final Object writeReplace() {
            // Swaps this object for the holder when serialised, so no state of its own is written.
            return DefaultRandomHolder.INSTANCE;
        }

        @Override
        public final int nextInt() {
            return IMPL.nextInt();
        }

        public static final class DefaultRandomHolder implements Serializable {
            public static final DefaultRandomHolder INSTANCE = new DefaultRandomHolder();

            private final Object readResolve() {
                // Maps every deserialised holder back to the shared DEFAULT instance.
                return DEFAULT;
            }
        }

    }

    public abstract int nextInt();
}
