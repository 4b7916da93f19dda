/*
 * Base type for authentication strategies: subclasses obtain an auth token, decide whether a given
 * token may be refreshed and perform the refresh, each asynchronously with a BillingResult on
 * failure. The expiry check is shared here and asks the token's value, passing the JWTCache given
 * to the constructor.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public abstract class IAuthenticator {

    public final JWTCache jwtCache;

    public abstract CompletableFuture<Either<BillingResult, AuthToken>> authenticate(Context context, ThreadPool threadPool);

    public abstract Optional<AuthRefreshToken> allowsAuthTokenRefresh(AuthToken authToken);

    public abstract CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(AuthRefreshToken refreshToken, Context context, ThreadPool threadPool);

    protected JWTCache getJWTCache() {
        return jwtCache;
    }

    /**
     * authToken and its value must be non-null; the value itself decides expiry using the cache.
     */
    public boolean hasAuthTokenExpired(AuthToken authToken) {
        return authToken.getValue().isExpired(getJWTCache());
    }

    public IAuthenticator(JWTCache jwtCache) {
        this.jwtCache = jwtCache;
    }
}
