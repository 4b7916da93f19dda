package com.privonor.android.mobile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for creating details about preorder.
 */
public final class PreorderDetails {
    /**
     * Preorder release date in milliseconds.
     */
    public final long preorderReleaseTimeMillis;

    /**
     * Preorder presale end date in milliseconds.
     */
    public final long preorderPresaleEndTimeMillis;

    /**
     * Getter for {@link #preorderReleaseTimeMillis}.
     *
     * @return Release date in milliseconds.
     */
    public long getPreorderReleaseTimeMillis() {
        return this.preorderReleaseTimeMillis;
    }

    /**
     * Getter for {@link #preorderPresaleEndTimeMillis}.
     *
     * @return Date in milliseconds.
     */
    public long getPreorderPresaleEndTimeMillis() {
        return this.preorderPresaleEndTimeMillis;
    }

    /**
     * Constructor.
     *
     * @param preorderDetails JSON object.
     *
     * @throws JSONException If there is unexpected JSON object content.
     */
    public PreorderDetails(final JSONObject preorderDetails) throws JSONException {
        // getLong throws JSONException when the key is missing or the value is not numeric. Values
        // are coerced, so the string "12" reads as 12.
        this.preorderReleaseTimeMillis = preorderDetails.getLong("preorderReleaseTimeMillis");
        // Both keys are required. If either one fails, construction fails with no partial object.
        this.preorderPresaleEndTimeMillis = preorderDetails.getLong(
            "preorderPresaleEndTimeMillis");
    }
}
