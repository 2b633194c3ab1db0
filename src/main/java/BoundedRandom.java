import java.util.Random;

public final class BoundedRandom extends Random {

    /**
     * Uniform in [0, bound); a bound of 0 or less throws.
     */
    public final int nextInt(int bound) {
        if (bound <= 0) {
            throw new IllegalArgumentException("n must be positive");
        } else if ((bound & -bound) == bound) {
            // power of two: take the high bits directly
            return (int) ((long) bound * (long) this.next(31) >> 31);
        } else {
            int bits;
            int value;
            // reject values that would bias the result
            do {
                bits = this.next(31);
                value = bits % bound;
            } while (bits - value + (bound - 1) < 0);

            return value;
        }
    }

}
