/*
 * Supplies a Random taken from its RandomStorage, and fails fast through Checks when the storage
 * yields null instead of returning it.
 */
package random;

import java.util.Random;

import checks.Checks;

public final class PlatformRandom extends AbstractRandomProvider {
    public final RandomStorage storage = new RandomStorage();

    @Override
    public final Random getImpl() {
        Object impl = storage.get();
        Checks.checkNotNullExpressionValue(impl, "implStorage.get()");
        return (Random) impl;
    }
}
