package com.inet.shared.utils;

/**
 * Stand-in for the host server's version: dotted numbers, such as "26.4.1", compared number by
 * number; a missing number counts as 0.
 */
public class Version {

    private final String version;
    private final int[] numbers;

    public Version(String version) {
        this.version = version.trim();
        String[] parts = this.version.split("\\.");
        numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            String digits = parts[i].replaceFirst("\\D.*", "");
            numbers[i] = digits.isEmpty() ? 0 : Integer.parseInt(digits);
        }
    }

    public int getMajor() {
        return numbers[0];
    }

    private int compareTo(Version other) {
        for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
            int diff = Integer.compare(i < numbers.length ? numbers[i] : 0, i < other.numbers.length ? other.numbers[i] : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    public boolean isHigherThan(Version other) {
        return compareTo(other) > 0;
    }

    public boolean isHigherOrEquals(Version other) {
        return compareTo(other) >= 0;
    }

    @Override
    public String toString() {
        return version;
    }
}
