/*
 * Prints three UUIDs from the system clock, then one from a fixed clock returning 1700000000000
 * milliseconds.
 */
import xyz.zaldetec.uuidv7.MonotonicUUIDv7;

public class Example {
    public static void main(String[] args) {
        for (int i = 0; i < 3; i++) {
            System.out.println(MonotonicUUIDv7.generate());
        }
        // One call only: a clock that stands still must not be called in a loop.
        System.out.println(MonotonicUUIDv7.generate(() -> 1700000000000L));
    }
}
