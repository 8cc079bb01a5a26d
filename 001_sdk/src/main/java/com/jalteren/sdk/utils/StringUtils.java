/*
 * Checks only the shape of an e-mail address, not whether it exists.
 */
package com.jalteren.sdk.utils;

import java.util.regex.Pattern;

/**
 * String helpers.
 */
public final class StringUtils {

    /**
     * One "@" between a local part and a dotted domain, with no spaces.
     */
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private StringUtils() {
    }

    /**
     * @return <code>true</code> if the value has the form of an e-mail address.
     */
    public static boolean isValidEmail(String value) {
        return value != null && EMAIL.matcher(value).matches();
    }
}
