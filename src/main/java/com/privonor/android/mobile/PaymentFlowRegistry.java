package com.privonor.android.mobile;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the lifecycle state of the payment-flow process and active payments.
 */
public final class PaymentFlowRegistry {
    /**
     * Query param that tags pay-station redirect URLs with their originating nonce.
     */
    public static final String REDIRECT_NONCE_PARAM = "__xrn";

    /**
     * Whether this OS process is associated with the payment flow.
     */
    public static volatile boolean processAlive;

    /**
     * Pending payment nonces mapped to their {@link NonceType}.
     */
    public static final ConcurrentHashMap<String, NonceType> activePaymentNonces =
        new ConcurrentHashMap<>();

    /**
     * Marks this OS process as being associated with the payment flow.
     */
    public static void markProcessAlive() {
        // This is static and only ever set to true here. It starts false in each new process and
        // stays true for the rest of that process.
        processAlive = true;
    }

    /**
     * Returns whether this OS process is associated with the payment flow.
     */
    public static boolean isProcessAlive() {
        return processAlive;
    }

    /**
     * Returns whether any payment is currently pending.
     */
    public static boolean isPaymentFlowActive() {
        // An empty map means no payment is pending, whatever its nonce type.
        return !activePaymentNonces.isEmpty();
    }

    /**
     * Registers a pending payment with the given nonce type.
     */
    public static void registerPayment(final String nonce, final NonceType type) {
        // ConcurrentHashMap rejects a null nonce or type with NullPointerException. Registering an
        // existing nonce replaces its type.
        activePaymentNonces.put(nonce, type);
    }

    /**
     * Unregisters a pending payment.
     */
    public static void unregisterPayment(final String nonce) {
        // Removing a nonce that is not registered does nothing.
        activePaymentNonces.remove(nonce);
    }

    /**
     * Returns whether a specific tagged nonce is currently active.
     */
    public static boolean containsTaggedActivePayment(final String nonce) {
        return activePaymentNonces.containsKey(nonce);
    }

    /**
     * Returns whether any non-tagged payment is currently active.
     */
    public static boolean hasNonTaggedActivePayments() {
        // This scans all entries and is true if any pending payment is NON_TAGGED.
        return activePaymentNonces.containsValue(NonceType.NON_TAGGED);
    }

    /**
     * The type of the nonce.
     */
    enum NonceType { TAGGED, NON_TAGGED }
}
