package com.privonor.android.mobile;

/**
 * Log levels from the most explicit to the least; Logger allows a level at or after the set one.
 */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR
}
