// Stand-in for the chassis gears byte size value: an exact number of bytes with a display unit.
package com._1c.chassis.gears.bytesize;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public final class ByteSize implements Comparable<ByteSize>, Serializable {

    private static final long serialVersionUID = 1L;
    private static final BigInteger MEGABYTE = ByteSizeUnit.MB.toBytes(BigInteger.ONE);

    private final BigInteger amount;
    private final ByteSizeUnit unit;

    private ByteSize(BigInteger amount, ByteSizeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public static ByteSize from(BigInteger amount, ByteSizeUnit unit) {
        return new ByteSize(amount, unit);
    }

    public static ByteSize ofBytes(long bytes) {
        return new ByteSize(BigInteger.valueOf(bytes), ByteSizeUnit.B);
    }

    public BigInteger toBytes() {
        return unit.toBytes(amount);
    }

    /**
     * Whole megabytes, rounded down.
     */
    public BigInteger toMBytes() {
        return toBytes().divide(MEGABYTE);
    }

    /**
     * The size in the largest unit that keeps at least one whole unit, with up to two decimals.
     */
    public String toHumanReadableString() {
        BigInteger bytes = toBytes();
        ByteSizeUnit[] units = ByteSizeUnit.values();
        for (int i = units.length - 1; i > 0; i--) {
            BigInteger inUnit = units[i].toBytes(BigInteger.ONE);
            if (bytes.compareTo(inUnit) >= 0) {
                BigDecimal value = new BigDecimal(bytes).divide(new BigDecimal(inUnit), 2, RoundingMode.HALF_UP)
                        .stripTrailingZeros();
                return value.toPlainString() + " " + units[i];
            }
        }
        return bytes + " B";
    }

    @Override
    public int compareTo(ByteSize other) {
        return toBytes().compareTo(other.toBytes());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteSize && compareTo((ByteSize) o) == 0;
    }

    @Override
    public int hashCode() {
        return toBytes().hashCode();
    }

    @Override
    public String toString() {
        return amount + " " + unit;
    }
}
