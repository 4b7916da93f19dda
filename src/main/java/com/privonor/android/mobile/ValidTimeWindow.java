/*
 * Holds a start and end time in milliseconds, read from a JSON object.
 */
package com.privonor.android.mobile;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValidTimeWindow {

    public final long startTimeMillis;
    public final long endTimeMillis;

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    /**
     * getLong throws JSONException when either key is missing or not numeric, so no half-filled
     * window is built.
     */
    public ValidTimeWindow(final JSONObject validTimeInMillis) throws JSONException {
        startTimeMillis = validTimeInMillis.getLong("startTimeMillis");
        endTimeMillis = validTimeInMillis.getLong("endTimeMillis");
    }
}
