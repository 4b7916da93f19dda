/*
 * Carries a billing library UserChoiceDetails object as is, as a payload type.
 */
package com.privonor.android.mobile;

import com.android.billingclient.api.UserChoiceDetails;

public final class GooglePlayUserChoiceDetailsPayload {

    public final UserChoiceDetails userChoiceDetails;

    public UserChoiceDetails getUserChoiceDetails() {
        return userChoiceDetails;
    }

    public GooglePlayUserChoiceDetailsPayload(UserChoiceDetails userChoiceDetails) {
        this.userChoiceDetails = userChoiceDetails;
    }
}
