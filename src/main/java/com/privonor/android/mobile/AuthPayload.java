package com.privonor.android.mobile;

/**
 * A payload that gives access to the latest authenticator together with either
 * the still valid token or a newly obtained one.
 */
public abstract class AuthPayload {

    /**
     * This means the existing token had not expired and was reused without contacting the
     * authenticator.
     */
    static final class WithOldToken extends AuthPayload {
        public WithOldToken(AuthenticatorWithToken authenticatorWithToken) {
            super(authenticatorWithToken);
        }
    }

    public final AuthenticatorWithToken authenticatorWithToken;

    public AuthPayload(AuthenticatorWithToken authenticatorWithToken) {
        this.authenticatorWithToken = authenticatorWithToken;
    }

    /**
     * The token was obtained just now, by authentication or a refresh.
     */
    static final class WithNewToken extends AuthPayload {
        public WithNewToken(AuthenticatorWithToken authenticatorWithToken) {
            super(authenticatorWithToken);
        }
    }

    public static WithOldToken forOldToken(AuthenticatorWithToken authenticatorWithToken) {
        return new WithOldToken(authenticatorWithToken);
    }

    public static WithNewToken forNewToken(AuthenticatorWithToken authenticatorWithToken) {
        return new WithNewToken(authenticatorWithToken);
    }
}
