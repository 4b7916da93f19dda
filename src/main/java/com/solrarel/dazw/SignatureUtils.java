/*
 * Computes Base64 SHA-1 digests of the running app's signing certificates, returning a hash only
 * when exactly one certificate is found. getHashes gets its signatures from getSignatures, which
 * picks a path by API level. Below API 28 it reads the older signatures field. From API 28 it
 * reads SigningInfo, through getPackageInfo, which switches flag style at API 33. Each rejection
 * or failure yields null or an empty array, which getHashes turns into an empty result, so the
 * output holds zero or one entry.
 */
package com.solrarel.dazw;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.util.Base64;

import com.solrarel.activity.ActivityEvents;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class SignatureUtils
{
    public static String[] getHashes()
    {
        // Uses whichever activity ActivityEvents currently reports.
        return getHashes(ActivityEvents.getInstance().getCurrentActivity());
    }

    public static String[] getHashes(Activity jActivity)
    {
        Signature[] sigs = getSignatures(jActivity);
        // Covers null from the pre-28 path and empty arrays from the 28+ path; with the length-one
        // check, the loop below runs at most once.
        if (sigs == null || sigs.length != 1)
        {
            return new String[0];
        }

        MessageDigest md;
        try
        {
            // If the digest algorithm is unavailable, the stack trace is printed and an empty
            // array is returned rather than an exception.
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
            return new String[0];
        }
        ArrayList<String> hashes = new ArrayList<>();
        for (Signature sig : sigs)
        {
            // SHA-1 yields 20 bytes, which encode to a 28-character Base64 string (7 groups of 4,
            // one padding character), kept on one line by NO_WRAP.
            final byte[] digest = md.digest(sig.toByteArray());
            final String hash = Base64.encodeToString(digest, Base64.NO_WRAP);
            hashes.add(hash);
        }
        return hashes.toArray(new String[0]);
    }

    @TargetApi(Build.VERSION_CODES.P)
    @SuppressWarnings("deprecation")
    private static PackageInfo getPackageInfo(Activity jActivity) throws PackageManager.NameNotFoundException
    {
        PackageManager pm = jActivity.getPackageManager();
        String pkgName = jActivity.getPackageName();
        // API 33 added the PackageInfoFlags overload and deprecated the int-flag form used below
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            return pm.getPackageInfo(pkgName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
        }
        else
        {
            return pm.getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES);
        }
    }

    private static Signature[] getSignatures(Activity jActivity)
    {
        // API 28 is where SigningInfo and GET_SIGNING_CERTIFICATES became available.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                getSignaturesSinceApi28(jActivity) :
                getSignaturesBeforeApi28(jActivity);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.N)
    private static Signature[] getSignaturesBeforeApi28(Activity jActivity)
    {
        PackageManager pm = jActivity.getPackageManager();

        PackageInfo packageInfo;
        try
        {
            packageInfo = pm.getPackageInfo(jActivity.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }

        // More than one signature is rejected with null.
        if (packageInfo.signatures.length != 1)
        {
            return null;
        }
        return packageInfo.signatures;
    }

    @TargetApi(Build.VERSION_CODES.P)
    private static Signature[] getSignaturesSinceApi28(Activity jActivity)
    {
        PackageInfo packageInfo;
        try
        {
            packageInfo = getPackageInfo(jActivity);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            return new Signature[0];
        }

        SigningInfo signingInfo = packageInfo.signingInfo;
        // Multiple signers are rejected, since the certificate history is read only in the
        // single-signer case.
        if (signingInfo.hasMultipleSigners())
        {
            return new Signature[0];
        }
        else
        {
            Signature[] signatures = signingInfo.getSigningCertificateHistory();
            if (signatures == null)
            {
                return new Signature[0];
            }

            // A rotated signing key gives a history longer than one entry, which is also rejected.
            return signatures.length != 1 ? new Signature[0] : signatures;
        }
    }
}
