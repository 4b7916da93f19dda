/*
 * Static pass-through to String.format, which formats with the default locale.
 */
package com.privonor.android.mobile;

public final class StringUtils {
    public static String format(String format, Object... args) {
        return String.format(format, args);
    }
}
