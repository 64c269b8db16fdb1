// Stand-in for the chassis gears library's version type: parses, compares and prints versions such as "8.3.1" or "8.3.1-42".
package com._1c.chassis.gears.versions;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Objects;

/**
 * A version of dot-separated numbers with an optional "-qualifier". Qualified versions sort after the
 * plain one of the same numbers; numeric qualifiers compare as numbers and sort before the others.
 */
public final class SemanticVersion implements Comparable<SemanticVersion>, Serializable {

    private static final long serialVersionUID = 1L;

    private final int[] numbers;
    private final String qualifier;

    private SemanticVersion(int[] numbers, String qualifier) {
        this.numbers = numbers;
        this.qualifier = qualifier;
    }

    public static SemanticVersion parse(String text) {
        Preconditions.checkArgument(text != null && !text.isBlank(), "version must not be empty");
        String value = text.trim();
        int dash = value.indexOf('-');
        String qualifier = dash < 0 ? "" : value.substring(dash + 1);
        String[] parts = (dash < 0 ? value : value.substring(0, dash)).split("\\.");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i]);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid version: " + text, e);
        }
        return new SemanticVersion(numbers, qualifier);
    }

    /**
     * The same numbers without the qualifier.
     */
    public SemanticVersion truncate() {
        return new SemanticVersion(numbers, "");
    }

    @Override
    public int compareTo(SemanticVersion other) {
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
            int c = Integer.compare(i < numbers.length ? numbers[i] : 0, i < other.numbers.length ? other.numbers[i] : 0);
            if (c != 0) {
                return c;
            }
        }
        if (qualifier.isEmpty() || other.qualifier.isEmpty()) {
            return Boolean.compare(!qualifier.isEmpty(), !other.qualifier.isEmpty());
        }
        if (isNumeric(qualifier) != isNumeric(other.qualifier)) {
            return isNumeric(qualifier) ? -1 : 1;
        }
        return isNumeric(qualifier) ? new BigInteger(qualifier).compareTo(new BigInteger(other.qualifier))
                : qualifier.compareTo(other.qualifier);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SemanticVersion && compareTo((SemanticVersion) o) == 0;
    }

    @Override
    public int hashCode() {
        int n = numbers.length;
        while (n > 1 && numbers[n - 1] == 0) {
            n--;
        }
        return Objects.hash(Arrays.hashCode(Arrays.copyOf(numbers, n)),
                isNumeric(qualifier) ? new BigInteger(qualifier).toString() : qualifier);
    }

    private static boolean isNumeric(String qualifier) {
        return qualifier.matches("\\d+");
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < numbers.length; i++) {
            sb.append(i == 0 ? "" : ".").append(numbers[i]);
        }
        return qualifier.isEmpty() ? sb.toString() : sb + "-" + qualifier;
    }
}
