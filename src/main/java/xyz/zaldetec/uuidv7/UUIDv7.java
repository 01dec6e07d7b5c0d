/*
 * Packs a 48-bit millisecond timestamp, version 7, a 12-bit counter and 62 random bits into a
 * UUID.
 */
package xyz.zaldetec.uuidv7;

import java.util.UUID;

/**
 * Lays out UUID version 7 values as RFC 9562 section 5.7 does.
 */
final class UUIDv7 {
    private UUIDv7() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * Build a UUIDv7 from its parts.
     *
     * @param timestamp   Unix time in milliseconds, the top 48 bits
     * @param counter     The 12 bits after the version bits (rand_a)
     * @param randomB     Random bits, of which the low 62 follow the variant bits
     * @return            A UUID with version 7 and variant 2
     */
    static UUID build(long timestamp, int counter, long randomB) {
        // For example, 0x1123456789AB becomes 0x1123456789AB7xxx; masking counter keeps it out of
        // the version nibble.
        long msb = (timestamp << 16) | 0x7000L | (counter & 0xFFFL);
        // Clearing the top two bits, then setting the top one, yields variant bits 10.
        long lsb = (randomB & 0x3FFFFFFFFFFFFFFFL) | 0x8000000000000000L;
        return new UUID(msb, lsb);
    }
}
