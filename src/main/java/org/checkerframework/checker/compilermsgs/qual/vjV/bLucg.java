/*
 * Resolves ResumeHooks.onResume(GPlayActivity) once at class load and keeps the Method in cQb.
 */
package org.checkerframework.checker.compilermsgs.qual.vjV;

import java.lang.reflect.Method;

import com.solrarel.dazw.unityLibrary.GPlayActivity;
import com.solrarel.dazw.unityLibrary.ResumeHooks;

/** The resume hook that GPlayActivity.onResume dispatches through. */
public final class bLucg {
    public static final Method cQb;

    static {
        try {
            cQb = ResumeHooks.class.getMethod("onResume", GPlayActivity.class);
        } catch (NoSuchMethodException e) {
            // If the method is absent, class initialization fails, and later uses of bLucg throw
            // NoClassDefFoundError rather than see a null cQb.
            throw new ExceptionInInitializerError(e);
        }
    }

    private bLucg() {
    }
}
