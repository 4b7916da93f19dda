package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.privonor.android.payments.ui.ActivityPayStation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * Receives payment redirect URLs, either relaunches the app or forwards them to
 * ActivityPayStation, and always finishes itself straight away.
 */
public final class PaymentRedirectActivity extends Activity {
    /**
     * Whether an app relaunch has already been triggered from a redirect.
     */
    public static volatile boolean relaunchAlreadyHandled;

    /**
     * Invoice ids for which a redirect has already been forwarded to {@link
     * ActivityPayStation}, used to drop duplicate deliveries of the same redirect URL.
     */
    public static final Set<String> forwardedInvoiceIds =
        Collections.synchronizedSet(new HashSet<>());

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.handleRedirect(intent);
        // Finishing after each delivery keeps this activity from staying on screen.
        this.finish();
    }

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.handleRedirect(this.getIntent());
        this.finish();
    }

    private void handleRedirect(final Intent intent) {
        final Uri data = intent != null ? intent.getData() : null;
        if (data == null) {
            return;
        }

        boolean appRelaunchOnRedirect = PaymentRedirectPreferences.isRedirectAppRelaunchEnabled(this);

        // With relaunch enabled and no pending payment, the redirect only relaunches the app,
        // at most once, when the process was not associated with the payment flow.
        if (appRelaunchOnRedirect && !PaymentFlowRegistry.isPaymentFlowActive()) {
            // The flag is static, so at most one relaunch happens per process. It is set before
            // startActivity, so a later redirect does not launch again even if this launch fails.
            if (!PaymentFlowRegistry.isProcessAlive() && !relaunchAlreadyHandled) {
                relaunchAlreadyHandled = true;
                final Intent launch = getPackageManager()
                    .getLaunchIntentForPackage(getPackageName());
                if (launch != null) {
                    startActivity(launch);
                }
            }
            // In this mode, the redirect is never forwarded, even when no relaunch happened.
            return;
        }

        String nonce = null;
        try {
            // Android's Uri.getQueryParameter throws UnsupportedOperationException for
            // non-hierarchical URIs, such as "mailto:x".
            nonce = data.getQueryParameter(PaymentFlowRegistry.REDIRECT_NONCE_PARAM);
        } catch (final Exception e) {
            // Malformed redirect URL; fall through and treat as unrecognized.
        }

        // With a nonce, the redirect is recognized only if that exact nonce is pending. Without
        // one, it is recognized if any NON_TAGGED payment is pending. A malformed
        // (non-hierarchical) URL is never recognized.
        final boolean recognized = data.isHierarchical() && OptionalUtils.fold(Optional.ofNullable(nonce),
            PaymentFlowRegistry::containsTaggedActivePayment,
            PaymentFlowRegistry::hasNonTaggedActivePayments);

        if (!recognized) {
            Logger.warnD("Received an unexpected payment flow redirect, ignoring (url=%s)",
                data.toString());
            if (PaymentFlowRegistry.isPaymentFlowActive()) {
                // The task is moved back only while a payment is pending. Otherwise the activity
                // just finishes.
                this.moveTaskToBack(true);
            }
            return;
        }

        // Drop copies of a redirect that were already forwarded.
        final String invoiceId = data.getQueryParameter("invoice_id");
        // add returns false for an id already seen, so the repeat is dropped. Ids are never
        // removed here, so each invoice id is forwarded at most once per process. Redirects
        // without invoice_id are always forwarded.
        if (invoiceId != null && !forwardedInvoiceIds.add(invoiceId)) {
            return;
        }

        // Forward to the existing pay-station which will fire the payment callback.
        this.startActivity(
            new Intent(Intent.ACTION_VIEW)
                .setClassName(this, ActivityPayStation.class.getName())
                .setData(data)
                .addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
        );
    }
}
