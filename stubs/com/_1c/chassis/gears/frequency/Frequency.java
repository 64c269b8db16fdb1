// Stand-in for the chassis gears clock frequency value, kept in hertz.
package com._1c.chassis.gears.frequency;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Frequency implements Comparable<Frequency> {

    private final long hertz;

    private Frequency(long hertz) {
        this.hertz = hertz;
    }

    public static Frequency ofMegahertz(long megahertz) {
        return new Frequency(megahertz * 1_000_000L);
    }

    public String toHumanReadableString() {
        if (hertz >= 1_000_000_000L) {
            return BigDecimal.valueOf(hertz).divide(BigDecimal.valueOf(1_000_000_000L), 2, RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString() + " GHz";
        }
        return hertz / 1_000_000L + " MHz";
    }

    @Override
    public int compareTo(Frequency other) {
        return Long.compare(hertz, other.hertz);
    }

    @Override
    public String toString() {
        return toHumanReadableString();
    }
}
