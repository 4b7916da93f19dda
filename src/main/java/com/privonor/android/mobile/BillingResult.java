/*
 * Immutable billing outcome that pairs a response code with a readable debug message. Instances
 * come from the builder or the static create overloads, which fold format arguments or exception
 * text into one message string. Callers then classify the outcome with isSuccessful or isAnyOf
 * against a list of codes.
 */
package com.privonor.android.mobile;

import java.util.List;
import java.util.Locale;

public final class BillingResult {
    public static final List<Integer> RECOVERABLE_RESPONSE_CODES = List.of(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, BillingClient.BillingResponseCode.NETWORK_ERROR);

    public static final List<Integer> SUCCESSFUL_RESPONSE_CODES = List.of(BillingClient.BillingResponseCode.OK);

    public final @BillingClient.BillingResponseCode int responseCode;
    public final String debugMessage;

    public @BillingClient.BillingResponseCode int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "Response Code: " + ResponseCode.fromResponseCode(responseCode).toString() + ", Debug Message: " + debugMessage;
    }

    public boolean isRecoverable() {
        return !isSuccessful();
    }

    public boolean isSuccessful() {
        return isAnyOf(SUCCESSFUL_RESPONSE_CODES);
    }

    /**
     * Each Integer element is unboxed before ==, so codes match by value. An empty list yields
     * false, and a null element would throw on unboxing.
     */
    public boolean isAnyOf(List<Integer> codes) {
        return codes.stream().anyMatch(code -> code == getResponseCode());
    }

    public BillingResult(@BillingClient.BillingResponseCode int code, String message) {
        this.responseCode = code;
        this.debugMessage = message;
    }

    public static BillingResult create(@BillingClient.BillingResponseCode int code, String message) {
        return newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    /**
     * The message is a format pattern rendered in the default locale, e.g. create(ERROR, "retry %d
     * of %d", 2, 3) stores "retry 2 of 3".
     */
    public static BillingResult create(@BillingClient.BillingResponseCode int code, String message, Object... args) {
        return BillingResult.create(code, String.format(Locale.getDefault(), message, args));
    }

    /**
     * Java picks this overload over the varargs one when a Throwable is passed. A null throwable
     * leaves the message unchanged; otherwise a colon, a newline and the throwable's string form
     * are appended.
     */
    public static BillingResult create(@BillingClient.BillingResponseCode int code, String message, Throwable throwable) {
        return BillingResult.create(code, String.format("%s%s", message, (throwable != null) ? ":\n" + throwable : ""));
    }

    /**
     * Always uses the ERROR code, prefixing the tag to the text built from the operation and the
     * connection state.
     */
    public static BillingResult forWrongState(String tag, String operation, IBillingConnectionState currentConnectionState) {
        return create(BillingClient.BillingResponseCode.ERROR, MiscUtils.buildWrongConnectionStateErrorMessage(tag + ": Failed due to the", operation, currentConnectionState));
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public @BillingClient.BillingResponseCode int responseCode;
        /**
         * An unset message builds as empty rather than null, and an unset response code builds as
         * int's default 0.
         */
        public String debugMessage = "";

        public Builder setResponseCode(@BillingClient.BillingResponseCode int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setDebugMessage(String debugMessage) {
            this.debugMessage = debugMessage;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode, debugMessage);
        }
    }
}
