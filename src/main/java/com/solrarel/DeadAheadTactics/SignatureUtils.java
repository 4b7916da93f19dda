/*
 * Computes Base64 SHA-1 fingerprints of the app's signing certificate for the current Unity
 * activity, choosing the signing API by platform level. Both lookups reject anything other than
 * exactly one certificate, including multi-signer apps and rotated key histories. In those cases
 * getHashes returns an empty array, so a result holds either one hash or none.
 */
package com.solrarel.DeadAheadTactics;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.unity3d.player.UnityPlayer;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SignatureUtils {
    public static String[] getHashes() {
        return getHashes(UnityPlayer.currentActivity);
    }

    public static String[] getHashes(Activity activity) {
        Signature[] signatures = getSignatures(activity);
        // The pre-28 path returns null and the 28+ path returns an empty array; both cases, and
        // any count other than one, give an empty result.
        if (signatures == null || signatures.length != 1) {
            return new String[0];
        }

        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return new String[0];
        }

        List<String> hashes = new ArrayList<>();
        for (Signature signature : signatures) {
            final byte[] hash = sha1.digest(signature.toByteArray());

            // SHA-1 yields 20 bytes, which NO_WRAP Base64 encodes as one 28-character string
            // ending in a single '=' with no newline.
            hashes.add(Base64.encodeToString(hash, Base64.NO_WRAP));
        }

        return hashes.toArray(new String[0]);
    }

    @Nullable
    private static Signature[] getSignatures(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getSignaturesSinceApi28(activity);
        }
        else {
            return getSignaturesBeforeApi28(activity);
        }
    }


    @Nullable
    private static Signature[] getSignaturesBeforeApi28(Activity activity) {

        PackageManager packageManager = activity.getPackageManager();

        PackageInfo packageInfo;
        try {
            // Uses the older GET_SIGNATURES flag, which the 28+ path replaces with SigningInfo.
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        if (packageInfo.signatures.length != 1) {
            return null;
        }

        return packageInfo.signatures;
    }

    @Nullable
    private static Signature[] getSignaturesSinceApi28(Activity activity) {

        PackageManager packageManager = activity.getPackageManager();

        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new Signature[0];
        }

        SigningInfo signingInfo = packageInfo.signingInfo;

        if (signingInfo.hasMultipleSigners()) {
            // App has multiple sign keys.
            return new Signature[0];
        }

        // The history keeps past keys after a key rotation, so more than one entry is rejected
        // below. Only an app signed with a single, never-rotated key passes.
        Signature[] signaturesArray = signingInfo.getSigningCertificateHistory();

        if (signaturesArray == null) {
            return new Signature[0];
        }

        if (signaturesArray.length != 1) {
            // Secondary sign keys in certificate history.
            return new Signature[0];
        }

        return signaturesArray;
    }
}
