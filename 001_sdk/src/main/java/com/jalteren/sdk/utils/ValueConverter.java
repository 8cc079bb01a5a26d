/*
 * Lenient number parsing in which any failure, null input included, yields 0.
 */
package com.jalteren.sdk.utils;

/**
 * Parses numbers written with {@link String#valueOf}, whatever the device locale. A value that
 * can't be parsed gives 0.
 */
public final class ValueConverter {

    private ValueConverter() {
    }

    public static int tryParseInt(String value) {
        try {
            // Whitespace is trimmed first, so " 42 " gives 42. A null value makes trim throw
            // NullPointerException, caught here like the NumberFormatException of "4.2". A real
            // "0" and bad input therefore both give 0.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static float tryParseFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static double tryParseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
