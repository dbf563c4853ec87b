/*
 * Implements BaseRandom's int and long draws by delegating to the java.util.Random returned by
 * random(), which is fetched again on every call. nextIntUntil passes a full-range int and the
 * bound to RandomUtils.boundedInt.
 */
package app.core;

import java.util.Random;

public abstract class RandomBase extends BaseRandom {

    public abstract Random random();

    @Override
    public int nextInt(int i) {
        return random().nextInt(i);
    }

    @Override
    public int nextInt() {
        return random().nextInt();
    }

    @Override
    public long nextLong() {
        return random().nextLong();
    }

    @Override
    public int nextIntUntil(int until) {
        return RandomUtils.boundedInt(random().nextInt(), until);
    }
}
