// Stand-in for the chassis gears byte size units, ordered by increasing size.
package com._1c.chassis.gears.bytesize;

import java.math.BigInteger;

public enum ByteSizeUnit {
    B(0), KB(1), MB(2), GB(3), TB(4);

    private final BigInteger bytes;

    ByteSizeUnit(int power) {
        this.bytes = BigInteger.valueOf(1024).pow(power);
    }

    /**
     * The number of bytes in {@code amount} of this unit.
     */
    public BigInteger toBytes(BigInteger amount) {
        return amount.multiply(bytes);
    }
}
