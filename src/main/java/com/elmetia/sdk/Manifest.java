/*
 * Holds one compile-time string constant naming a C2D_MESSAGE permission, nested in class
 * permission.
 */
package com.elmetia.sdk;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.solrarel.DeadAheadTactics.permission.C2D_MESSAGE";
    }
}
