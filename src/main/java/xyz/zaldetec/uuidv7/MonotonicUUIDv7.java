package xyz.zaldetec.uuidv7;

import java.security.SecureRandom;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.LongSupplier;

/**
 * Monotonic UUID v7 generator with guaranteed ordering within the same millisecond.
 *
 * <p>This generator ensures that UUIDs generated in the same millisecond are
 * still chronologically ordered by using a 12-bit counter.
 *
 * <p>The generator is thread-safe.
 */
public final class MonotonicUUIDv7 {
    /**
     * All twelve low bits are set, so masking with it keeps the counter in 0..4095.
     */
    private static final int COUNTER_MAX = 4095; // 2^12 - 1
    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * Shared by all threads and touched only inside the synchronized static methods, which lock on
     * the class.
     */
    private static long lastTimestamp = 0L;
    private static int counter = 0;

    private MonotonicUUIDv7() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Generate a new monotonic UUIDv7.
     *
     * <p>This method is thread-safe and guarantees that UUIDs generated
     * in the same millisecond are properly ordered.
     *
     * @return A new monotonic UUIDv7 instance
     */
    public static synchronized UUID generate() {
        return generate(System::currentTimeMillis);
    }

    /**
     * Generate a new monotonic UUIDv7.
     *
     * <p>This method is thread-safe and guarantees that UUIDs generated
     * in the same millisecond are properly ordered.
     *
     * @param timestampSupplier   Provider of the current timestamp in milliseconds
     * @return                    A new monotonic UUID instance
     */
    public static synchronized UUID generate(LongSupplier timestampSupplier) {
        long currentTimestamp = timestampSupplier.getAsLong();

        // If timestamp has advanced, reset counter with random value
        if (currentTimestamp > lastTimestamp) {
            lastTimestamp = currentTimestamp;
            counter = SECURE_RANDOM.nextInt(COUNTER_MAX + 1);
        } else {
            // Timestamp hasn't advanced or stepped back: keep the last one, increment counter
            currentTimestamp = lastTimestamp;
            counter = (counter + 1) & COUNTER_MAX;

            // The mask wraps 4095 to 0, so zero means this millisecond's values are used up. The
            // counter starts at a random value, so this can happen after one increment.
            if (counter == 0) {
                // Counter has overflowed for this millisecond
                // We need to wait for the next millisecond
                while (currentTimestamp <= lastTimestamp) {
                    // Spins while holding the class lock, so other callers also wait. A supplier
                    // that never returns a later value never leaves this loop.
                    currentTimestamp = timestampSupplier.getAsLong();
                }
                lastTimestamp = currentTimestamp;
                counter = SECURE_RANDOM.nextInt(COUNTER_MAX + 1);
            }
        }

        // Generate random data for the rest of the UUID
        long randomB = ThreadLocalRandom.current().nextLong();

        return UUIDv7.build(currentTimestamp, counter, randomB);
    }
}
