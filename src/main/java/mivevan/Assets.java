package mivevan;

import java.util.Random;

/**
 * What the screens of one canvas share: the random source that sprites take their start
 * frames from.
 */
public final class Assets {
    private final Random random = new Random();

    public Assets(GameCanvas game) {
    }

    /**
     * A random whole number from min to max, both ends included.
     */
    final int randomInt(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
