/*
 * Checks that both SignatureUtils classes report the app's signing certificate as the Base64 text
 * of its SHA-1 digest. A Robolectric SigningInfo holding one four-byte certificate is placed in
 * the package manager's entry for the app. The expected value is computed with the JDK's
 * MessageDigest and Base64 encoder.
 */
package com.solrarel.dazw;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import com.solrarel.dazw.unityLibrary.GPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.security.MessageDigest;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SignatureUtilsTest {
    @Test
    public void bothVersionsGiveTheSigningCertificatesSha1InBase64() throws Exception {
        GPlayActivity activity = Robolectric.buildActivity(GPlayActivity.class).setup().get();
        byte[] certificate = {0x30, 0x01, 0x02, 0x03};
        SigningInfo signingInfo = Shadow.newInstanceOf(SigningInfo.class);
        shadowOf(signingInfo).setSignatures(new Signature[] {new Signature(certificate)});
        // Edits the stored package entry itself, so later package lookups for this app see a
        // SigningInfo with this single signature.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signingInfo = signingInfo;

        String[] expected = {Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate))};
        assertArrayEquals(expected, SignatureUtils.getHashes());
        assertArrayEquals(expected, com.solrarel.DeadAheadTactics.SignatureUtils.getHashes());
    }
}
