/*
 * Represents the connection states of the Google Play client, with one subclass per state. Each
 * predicate tests the runtime class, and toString prints the simple class name, such as Connected.
 */
package com.privonor.android.mobile;

public abstract class BillingConnectionStateGooglePlay extends IBillingConnectionState {
    @Override
    public boolean isConnecting() {
        return this instanceof Connecting;
    }

    @Override
    public boolean isConnected() {
        return this instanceof Connected;
    }

    @Override
    public boolean isDisconnected() {
        return this instanceof Disconnected;
    }

    @Override
    public boolean isClosed() {
        return this instanceof Closed;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    public final static class Connecting extends BillingConnectionStateGooglePlay {
        /**
         * Uses the holder-class idiom: the shared instance is created when this nested class is
         * first initialized, on the first getInstance call.
         */
        private static final class InstanceHolder {
            public static final Connecting INSTANCE = new Connecting();
        }
        public Connecting getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    /**
     * Connected has no shared instance, so two Connected states can be distinct objects. Test them
     * with isConnected rather than by comparing references.
     */
    public final static class Connected extends BillingConnectionStateGooglePlay {
    }

    public final static class Disconnected extends BillingConnectionStateGooglePlay {
        private static final class InstanceHolder {
            public static final Disconnected INSTANCE = new Disconnected();
        }
        public static Disconnected getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    public final static class Closed extends BillingConnectionStateGooglePlay {
        private static final class InstanceHolder {
            public static final Closed INSTANCE = new Closed();
        }
        public static Closed getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }
}
