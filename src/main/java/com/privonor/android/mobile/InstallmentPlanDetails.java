package com.privonor.android.mobile;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains details of an installment plan.
 */
public final class InstallmentPlanDetails {

    /**
     * @return The number of billing cycles for which the initial payment is charged.
     */
    public int getCommitmentPaymentsCount() {
        return commitmentPaymentsCount;
    }

    /**
     * @return The number of billing cycles for which the subsequent payment (if any)
     * is charged.
     */
    public int getSubsequentCommitmentPaymentsCount() {
        return subsequentCommitmentPaymentsCount;
    }

    /**
     * commitmentPaymentsCount is required, and getInt throws JSONException when it is missing or
     * not a number. The subsequent count is optional, and optInt yields 0 when it is absent.
     */
    public InstallmentPlanDetails(@NonNull final JSONObject installmentPlanDetails)
            throws JSONException {
        commitmentPaymentsCount =
                installmentPlanDetails.getInt("commitmentPaymentsCount");
        subsequentCommitmentPaymentsCount =
                installmentPlanDetails.optInt("subsequentCommitmentPaymentsCount");
    }

    public final int commitmentPaymentsCount;
    public final int subsequentCommitmentPaymentsCount;
}
