/*
 * Tests that generated UUIDs keep version 7 and variant 2, put the clock's milliseconds in the top
 * bits, and strictly increase even when a supplied clock stands still or steps back. The helpers
 * read fields back out of the high long, and clock() builds the controllable time source each test
 * feeds to the generator.
 */
package xyz.zaldetec.uuidv7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongSupplier;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The generator keeps its last millisecond across tests, so they run with later clocks in turn. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonotonicUUIDv7Test {
    private static long timestamp(UUID uuid) {
        // The unsigned shift drops the version and counter bits, leaving the 48 timestamp bits
        // without sign extension.
        return uuid.getMostSignificantBits() >>> 16;
    }

    private static long counter(UUID uuid) {
        return uuid.getMostSignificantBits() & 0xFFF;
    }

    /** A clock that stands at millis for the given number of calls, then moves on each call. */
    private static LongSupplier clock(long millis, long standingCalls) {
        AtomicLong calls = new AtomicLong();
        return () -> {
            long call = calls.getAndIncrement();
            // With standingCalls 2, calls 0 and 1 return millis and call 2 returns millis + 2.
            return call < standingCalls ? millis : millis + call;
        };
    }

    @Test
    public void generateUsesSystemClockAndIncreases() {
        long before = System.currentTimeMillis();
        UUID previous = MonotonicUUIDv7.generate();
        for (int i = 0; i < 100; i++) {
            UUID next = MonotonicUUIDv7.generate();
            assertTrue(next.compareTo(previous) > 0);
            previous = next;
        }
        long after = System.currentTimeMillis();
        assertEquals(7, previous.version());
        assertEquals(2, previous.variant());
        assertTrue(timestamp(previous) >= before && timestamp(previous) <= after);
    }

    @Test
    public void generateWithSupplierLaysOutMillisAndStepsCounter() {
        LongSupplier clock = clock(0x1123456789ABL, 2);
        UUID first = MonotonicUUIDv7.generate(clock);
        UUID second = MonotonicUUIDv7.generate(clock);
        assertTrue(first.toString().startsWith("11234567-89ab-7"));
        assertEquals(2, first.variant());
        // A first counter of 4095 is the 12-bit maximum, so the second UUID could not share its
        // millisecond.
        if (counter(first) < 4095) {
            assertEquals(0x1123456789ABL, timestamp(second));
            assertEquals(counter(first) + 1, counter(second));
        }
        // This clock's first reading is one millisecond earlier, yet the result must still sort
        // after second.
        assertTrue(MonotonicUUIDv7.generate(clock(0x1123456789AAL, 1)).compareTo(second) > 0);
    }

    @Test
    public void generateWaitsForNextMillisWhenCounterWraps() {
        long millis = 0x100000000000L;
        // 4100 standing readings outnumber the 4096 counter values, so the loop's 4201 calls must
        // move past millis.
        LongSupplier clock = clock(millis, 4100);
        UUID previous = MonotonicUUIDv7.generate(clock);
        for (int i = 0; i < 4200; i++) {
            UUID next = MonotonicUUIDv7.generate(clock);
            assertTrue(next.compareTo(previous) > 0);
            previous = next;
        }
        assertTrue(timestamp(previous) > millis);
    }
}
