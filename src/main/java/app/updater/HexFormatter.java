package app.updater;

import functional.Mapper;

// Formats a byte as two lowercase hex digits.
public final class HexFormatter implements Mapper {
    @Override
    public final Object apply(Object object) {
        // Masking with 255 stops sign extension: byte -1 becomes 255 and prints "ff", not
        // "ffffffff". Input that is not a Byte throws.
        return String.format("%02x", ((Byte) object).byteValue() & 255);
    }
}
