// Stand-in for the billing SDK's payments module (not here): a payment result with its invoice id.
package com.privonor.android.payments;

public final class XPayments {
    public static class Result {
        public String invoiceId;

        public String getInvoiceId() {
            return invoiceId;
        }
    }
}
