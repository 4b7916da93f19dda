/*
 * Declares the same permission constant as the other Manifest, with an identical string value.
 */
package net.hockeyapp.android;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.solrarel.DeadAheadTactics.permission.C2D_MESSAGE";
    }
}
