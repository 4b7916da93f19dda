/*
 * Robolectric tests of the payment redirect activity: each test builds the redirect link, checks
 * that the manifest routes it to PaymentRedirectActivity, and creates that activity. When enabled
 * through PaymentRedirectPreferences, the first redirect relaunches GPlayActivity and a second
 * starts nothing; otherwise the redirect only finishes.
 */
package com.privonor.android.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentRedirectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // The flag is static and outlives each test, so it is cleared here; otherwise an earlier
        // test's relaunch could make this one start nothing.
        PaymentRedirectActivity.relaunchAlreadyHandled = false;
    }

    /** Delivers the pay station's redirect link the way the system does: through the manifest. */
    private PaymentRedirectActivity redirect() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("app://xpayment." + app.getPackageName() + "?invoice_id=42"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager proves that the manifest's intent filter matches
        // this link, not only that the class can be built.
        ResolveInfo info = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(PaymentRedirectActivity.class.getName(), info.activityInfo.name);
        return Robolectric.buildActivity(PaymentRedirectActivity.class, link).create().get();
    }

    @Test
    public void redirectRelaunchesTheAppOnceWhenEnabled() {
        PaymentRedirectPreferences.persist(app, true);

        assertTrue(redirect().isFinishing());
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(GPlayActivity.class.getName(), launched.getComponent().getClassName());

        // The second redirect must start nothing, because the relaunch happens only once.
        redirect();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void redirectIsIgnoredWhenNoPaymentIsPending() {
        PaymentRedirectActivity activity = redirect();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }
}
