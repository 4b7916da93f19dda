package com.privonor.android.mobile;

import android.content.Context;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

/**
 * Pairs an authentication token with the {@link IAuthenticator} that produced it.
 *
 * @implSpec Strictly immutable struct.
 */
public final class AuthenticatorWithToken {
    public final AuthToken authToken;
    public final IAuthenticator authenticator;

    public AuthenticatorWithToken(AuthToken authToken, IAuthenticator authenticator) {
        this.authToken = authToken;
        this.authenticator = authenticator;
    }

    /**
     * Keeps the current token if it hasn't expired. Otherwise refreshes it when the underlying
     * authenticator allows it, and falls back to a fully-fledged authentication via
     * {@link IAuthenticator#authenticate} when refreshing isn't supported or fails.
     *
     * @param context         A valid application context
     * @param threadPool      A thread pool where any synchronous or asynchronous routines should run
     * @return                A future with either the failure or the resulting payload
     */
    public CompletableFuture<Either<BillingResult, AuthPayload>> reauthenticate(Context context, ThreadPool threadPool) {
        // An unexpired token returns this same instance as an already completed future, with no
        // refresh or authentication.
        if (!authenticator.hasAuthTokenExpired(authToken)) {
            return FutureUtils.completedAsRight(AuthPayload.forOldToken(this));
        } else {
            final ExecutorService executorService = threadPool.getExecutorService();
            // A refresh is tried first when the authenticator offers a refresh token. Full
            // authentication is used when it doesn't, or when the refresh fails.
            return FutureUtils.mapRight(OptionalUtils.fold(authenticator.allowsAuthTokenRefresh(authToken),
                    refreshToken -> {
                        // Only a refresh failure is replaced. A failure from the following
                        // authenticate call is final and is returned as Left.
                        return FutureUtils.flatMapLeft(
                                authenticator.refreshAuthToken(refreshToken, context, threadPool),
                            errorFromTokenRefresh -> {
                                Logger.debug("Failed to refresh authentication token, " +
                                                "will try a fully-fledged authentication flow instead." +
                                                "\n" + errorFromTokenRefresh.toString());
                                return authenticator.authenticate(context, threadPool);
                            }, executorService);
                    },
                    () -> {
                        Logger.debug("Authenticator (%s) doesn't support token refreshing, " +
                                        "will try a fully-fledged authentication flow instead.",
                                authenticator.getClass().getSimpleName());
                        return authenticator.authenticate(context, threadPool);
                    }),
                authToken -> AuthPayload.forNewToken(withAuthToken(authToken)), executorService);
        }
    }

    /**
     * This returns a new instance because the struct is immutable. The authenticator is kept so
     * future reauthentication uses the same flow.
     */
    private AuthenticatorWithToken withAuthToken(AuthToken authToken) {
        return new AuthenticatorWithToken(authToken, this.authenticator);
    }
}
