/*
 * Works out which of four recovery paths applies when the authentication token is checked, then
 * runs that path asynchronously. hasAuthTokenExpired sorts the token into an OAuth2 refresh, a
 * social-claims-decay exchange, a social token refresh or a relogin. It stores the result in
 * lastTokenExpiryScenario under lastTokenExpiryScenarioLock. allowsAuthTokenRefresh and
 * refreshAuthToken read only that stored scenario, so they act on whatever the most recent
 * hasAuthTokenExpired call decided, and each new check overwrites it. The static helpers call
 * XLogin or Server, write new tokens to preferences through AuthUtilsPrivonor, and complete
 * futures with either a BillingResult error or the new AuthToken.
 */
package com.privonor.android.mobile;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.privonor.android.login.XLogin;
import com.privonor.android.login.callback.RefreshTokenCallback;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Intermediate implementation of the {@link IAuthenticator} functionality.
 */
public abstract class IAuthenticatorPrivonorWithOAuth2 extends IAuthenticator {

    /**
     * Constructor.
     * @param jwtCache {@link JWTCache} to use.
     */
    public IAuthenticatorPrivonorWithOAuth2(final JWTCache jwtCache) {
        super(jwtCache);
    }

    /**
     * Returns true whenever a recovery scenario is found. When the base check reports expiry, a
     * scenario is always produced. It is OAuth2 if a stored refresh token exists. Otherwise it is
     * social claims decay, if decay is allowed and the token still embeds a usable social token.
     * Otherwise it is Relogin. When the base check passes, the token still counts as expired if
     * forSocial finds an expired embedded social token with a social refresh token. Otherwise
     * nothing is stored and false is returned.
     */
    @Override
    public boolean hasAuthTokenExpired(final AuthToken authToken) {
        Logger.debug("Checking if authentication token expired.");
        final Optional<TokenExpiryScenario> tokenExpiryScenario;
        if (super.hasAuthTokenExpired(authToken)) {
            Logger.debug("Authentication token expired.");
            // The map(x -> x) only widens Optional<SocialClaimsDecay> to
            // Optional<TokenExpiryScenario> so that orElseGet can supply a Relogin of the wider
            // type.
            tokenExpiryScenario = Optional.of(OptionalUtils.fold(
                    AuthUtilsPrivonor.getCurrentRefreshToken(),
                    refreshToken -> TokenExpiryScenario.forOAuth2(authToken, refreshToken),
                    () -> OptionalUtils.ofFlat(isSocialClaimsDecayAllowed(),
                                    () -> TokenExpiryScenario.forSocialClaimsDecay(authToken,
                                            getOAuth2ClientId(), getJWTCache()))
                            .<TokenExpiryScenario>map(x -> x)
                            .orElseGet(() -> TokenExpiryScenario.forRelogin(authToken))));
        } else {
            // Same widening as above, so the Social result fits the shared
            // Optional<TokenExpiryScenario> variable.
            tokenExpiryScenario = TokenExpiryScenario.forSocial(authToken, getLoginUuid(),
                    getJWTCache()).<TokenExpiryScenario>map(x -> x);
            if (Logger.isAllowed(LogLevel.DEBUG) && tokenExpiryScenario.isPresent()) {
                Logger.debug("Embedded social access token has expired.");
            }
        }
        if (Logger.isAllowed(LogLevel.DEBUG) && tokenExpiryScenario.isPresent()) {
            Logger.debug("Token expiration resolution scenario: '%s'",
                    tokenExpiryScenario.get().getClass().getSimpleName());
        }
        // The result is stored even when empty (as null), so a scenario left from an earlier token
        // cannot steer the next refresh.
        synchronized (lastTokenExpiryScenarioLock) {
            lastTokenExpiryScenario = tokenExpiryScenario.orElse(null);
        }
        return tokenExpiryScenario.isPresent();
    }

    /**
     * Refresh is offered for every stored scenario except Relogin, and the value handed back is
     * the current auth token's value wrapped as an AuthRefreshToken. With no stored scenario the
     * result is empty.
     */
    @Override
    public Optional<AuthRefreshToken> allowsAuthTokenRefresh(final AuthToken authToken) {
        return getLastTokenExpiryScenario().flatMap(x -> OptionalUtils.of(!x.isRelogin(),
                () -> AuthRefreshToken.of(authToken.getValue())));
    }

    @NonNull
    @Override
    public CompletableFuture<Either<BillingResult, AuthToken>> refreshAuthToken(
            @NonNull final AuthRefreshToken authRefreshToken,
            final Context context, final ThreadPool threadPool) {

        // Dispatches on the scenario stored by the last hasAuthTokenExpired call. Relogin and a
        // missing scenario complete at once with an error result. The other three paths do their
        // work on the thread pool's executor.
        return OptionalUtils.fold(getLastTokenExpiryScenario(),

                tokenExpiryScenario -> tokenExpiryScenario.fold(

                        fromOAuth2 -> FutureUtils.flatMap(refreshTokenViaOAuth2(fromOAuth2),
                                tokenOrError -> tokenOrError.fold(

                                        error -> {
                                            Logger.warn("Failed to refresh token via OAuth2 (%s)",
                                                    error);
                                            // After an OAuth2 failure, falls back to a social
                                            // claims decay exchange built from the old token. This
                                            // only happens when decay is allowed and that token
                                            // still embeds an unexpired social token; otherwise
                                            // the OAuth2 error is returned as it is.
                                            return OptionalUtils.fold(
                                                    OptionalUtils.ofFlat(
                                                            isSocialClaimsDecayAllowed(),
                                                            () -> TokenExpiryScenario.forSocialClaimsDecay(
                                                                    fromOAuth2.getToken(),
                                                                    getOAuth2ClientId(), getJWTCache())),
                                                    (forSocialClaimsDecay -> {
                                                        return refreshTokenViaSocialClaimsDecay(
                                                                forSocialClaimsDecay, context,
                                                                getJWTCache(), threadPool);
                                                    }),
                                                    () -> FutureUtils.completedAsLeft(error));
                                        },

                                        token -> {
                                            Logger.debug("Checking if embedded social token needs" +
                                                            " to be refreshed in the new " +
                                                            "authentication token.");
                                            // A freshly refreshed OAuth2 token may still embed an
                                            // expired social token. In that case the social token
                                            // is refreshed as well before completing; otherwise
                                            // the new token is returned directly.
                                            return OptionalUtils.fold(
                                                    TokenExpiryScenario.forSocial(token,
                                                            getLoginUuid(), getJWTCache()),
                                                    fromSocial -> refreshSocialToken(context,
                                                            fromSocial, getJWTCache(), threadPool),
                                                    () -> {
                                                        Logger.debug("Social token is already up-to-date inside" +
                                                                " the new authentication token.");
                                                        return FutureUtils.completedAsRight(token);
                                                    });
                                        }), threadPool.getExecutorService()),

                        forSocialClaimsDecay -> refreshTokenViaSocialClaimsDecay(
                                forSocialClaimsDecay, context, getJWTCache(), threadPool),

                        fromSocial -> refreshSocialToken(context, fromSocial,
                                getJWTCache(), threadPool),

                        forRelogin -> FutureUtils.completedAsLeft(Error.of(
                                "Refresh flow couldn't deduce a resolution path.")
                                    .toBillingResult())),

                () -> FutureUtils.completedAsLeft(Error.of(
                        "Refresh flow has been initiated without a valid expiration scenario.")
                            .toBillingResult()));
    }

    @NonNull
    public abstract LoginUuid getLoginUuid();

    @NonNull
    public abstract OAuth2ClientId getOAuth2ClientId();

    public abstract boolean isSocialClaimsDecayAllowed();

    /**
     * The future is completed inside the XLogin callback, so it may finish on whatever thread
     * XLogin calls back on. onSuccess carries no token, so the result is read back from
     * AuthUtilsPrivonor.getCurrentToken.
     */
    public static CompletableFuture<Either<BillingResult, AuthToken>> refreshTokenViaOAuth2(
            final TokenExpiryScenario.OAuth2 scenario) {

        Logger.verbose("Trying to refresh token via OAuth2.");
        final CompletableFuture<Either<BillingResult, AuthToken>> future =
                new CompletableFuture<>();
        try {
            XLogin.refreshToken(new RefreshTokenCallback() {
                @Override
                public void onSuccess() {
                    Logger.verbose("Authentication token refresh via OAuth2 succeeded.");
                    completeFutureForCurrentAuthToken(future);
                }
                @Override
                public void onError(final Throwable throwable, final String errorMessage) {
                    Logger.errorD("OAuth2 token refresh failed ('%s')", errorMessage);
                    FutureUtils.completeAsLeft(future, Error.of(throwable,
                            "OAuth2 token refresh failed ('%s')", errorMessage)
                                .toBillingResult());
                }
            });
        } catch (final Throwable throwable) {
            // A throw while starting the refresh becomes an error result in the future instead of
            // propagating to the caller.
            FutureUtils.completeAsLeft(future, Error.of(throwable,
                    "Failed to initiate a refresh via OAuth2").toBillingResult());
        }
        return future;
    }

    public static CompletableFuture<Either<BillingResult, AuthToken>> refreshTokenViaSocialClaimsDecay(
            final TokenExpiryScenario.SocialClaimsDecay scenario, final Context context,
            final JWTCache jwtCache, final ThreadPool threadPool) {
        Logger.verbose("Trying to refresh token via social claims decay.");
        // The guard avoids decoding the social JWT only for logging. The expiry is shown in epoch
        // seconds, or as n/a when decoding fails or no expiry claim exists.
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            Logger.debug("Refresh via social claims decay " +
                            "(social_provider=%s social_expiry_time=%s)",
                    scenario.getSocialProvider().getName(),
                    scenario.getSocialToken().getValue().decode(jwtCache).asRight()
                            .flatMap(decodedJWT -> decodedJWT.getExpiryTime()
                                    .map(ExpiryTime::toEpochSecs))
                                        .map(String::valueOf).orElse("n/a"));
        }
        // Exchanges the still-valid social access token and the client id with Server for new
        // login info. On success the new auth token and its refresh token (null when none comes
        // back) are written to preferences before the token is returned. Server errors are mapped
        // to BillingResults.
        return FutureUtils.mapBoth(Server.socialAccessTokenToLoginInfoAsync(
                scenario.getSocialProvider(), scenario.getSocialToken().getValue().toString(),
                scenario.getOAuth2ClientId(), threadPool.getExecutorService()),
                    Error::toBillingResult,
                    loginInfo -> {
                        AuthUtilsPrivonor.writeToPrefs(context, loginInfo.getToken(),
                                loginInfo.getRefreshToken().orElse(null), jwtCache);
                        return loginInfo.getToken();
                    }, threadPool.getExecutorService());
    }

    public static CompletableFuture<Either<BillingResult, AuthToken>> refreshSocialToken(
            final Context context, final TokenExpiryScenario.Social scenario,
            final JWTCache jwtCache, final ThreadPool threadPool) {

        Logger.verbose("Trying to refresh social token.");
        if (Logger.isAllowed(LogLevel.DEBUG)) {
            Logger.debug("Social token refresh (social_provider=%s)",
                    scenario.getSocialProvider().getName());
        }
        // Server returns a refreshed token, which is converted to an AuthToken. It is stored
        // together with the refresh token already in preferences, which this path does not
        // replace. Errors are logged and then mapped to BillingResults.
        return FutureUtils.mapBoth(
                Server.refreshSocialTokenAsync(scenario.getSocialProvider(), scenario.getToken(),
                        scenario.getLoginId(), threadPool.getExecutorService()),
                    error -> {
                        Logger.errorD("Social token refresh failed: %s", error);
                        return error.toBillingResult();
                    }, token -> {
                        final AuthToken authToken = token.toAuthToken();
                        AuthUtilsPrivonor.writeToPrefs(context, authToken,
                                AuthUtilsPrivonor.getCurrentRefreshToken()
                                        .orElse(null), jwtCache);
                        Logger.debug("Refreshed social token.");
                        return authToken;
                    }, threadPool.getExecutorService());
    }

    /**
     * Empty when the JWT cannot be decoded (the Left side is dropped by asRight) or when it
     * carries no social claims.
     */
    public static Optional<DecodedJWT.Social> decodeSocialFromToken(final AuthToken token,
            final JWTCache jwtCache) {
        return token.getValue()
                .decode(jwtCache)
                .asRight()
                .flatMap(DecodedJWT::getSocial);
    }

    /**
     * Completes with the token currently held by AuthUtilsPrivonor, or with an error result when
     * none is present.
     */
    public static void completeFutureForCurrentAuthToken(
            final CompletableFuture<Either<BillingResult, AuthToken>> future) {
        final Optional<AuthToken> currentToken = AuthUtilsPrivonor.getCurrentToken();
        future.complete(Either.ofOptional(currentToken,
                () -> Error.of("Authentication token is invalid").toBillingResult()));
    }

    /**
     * Wraps the message and cause in a BillingResult with response code ERROR.
     */
    public static void completeFutureForError(
            final CompletableFuture<Either<BillingResult, AuthToken>> future,
            final String message,
            final Throwable throwable) {
        future.complete(Either.left(BillingResult.create(BillingClient.BillingResponseCode.ERROR, message, throwable)));
    }

    /**
     * Guards every read and write of lastTokenExpiryScenario, which hasAuthTokenExpired writes and
     * the refresh methods read.
     */
    public final Object lastTokenExpiryScenarioLock = new Object();

    private Optional<TokenExpiryScenario> getLastTokenExpiryScenario() {
        synchronized (lastTokenExpiryScenarioLock) {
            return Optional.ofNullable(lastTokenExpiryScenario);
        }
    }

    /**
     * null means the last check found no recovery path. Access it only while holding
     * lastTokenExpiryScenarioLock.
     */
    @GuardedBy(value = "this.lastTokenExpiryScenarioLock")
    public TokenExpiryScenario lastTokenExpiryScenario = null;

    /**
     * A closed set of four scenarios, each holding the auth token being recovered. Callers tell
     * them apart through fold or the as/is helpers rather than by casting.
     */
    private static abstract class TokenExpiryScenario {
        public AuthToken getToken() {
            return token;
        }

        /**
         * Dispatches by instanceof in the order OAuth2, SocialClaimsDecay, Social. Any other
         * instance is cast to Relogin, which holds because these four final nested classes are the
         * only subclasses.
         */
        public <T> T fold(final Function<OAuth2, T> ifFromOAuth2,
                final Function<SocialClaimsDecay, T> ifForSocialClaimsDecay,
                final Function<Social, T> ifSocial,
                final Function<Relogin, T> ifRelogin) {
            if (this instanceof OAuth2) {
                return ifFromOAuth2.apply((OAuth2) this);
            } else if (this instanceof SocialClaimsDecay) {
                return ifForSocialClaimsDecay.apply((SocialClaimsDecay) this);
            } else if (this instanceof Social) {
                return ifSocial.apply((Social) this);
            } else {
                return ifRelogin.apply((Relogin) this);
            }
        }

        /**
         * Runs exactly one consumer, by reusing fold with functions that return null.
         */
        public void voidFold(final Consumer<OAuth2> ifFromOAuth2,
                final Consumer<SocialClaimsDecay> ifForSocialClaimsDecay,
                final Consumer<Social> ifSocial,
                final Consumer<Relogin> ifRelogin) {
            fold(
                    x -> {
                        ifFromOAuth2.accept(x);
                        return null;
                    },
                    x -> {
                        ifForSocialClaimsDecay.accept(x);
                        return null;
                    },
                    x -> {
                        ifSocial.accept(x);
                        return null;
                    },
                    x -> {
                        ifRelogin.accept(x);
                        return null;
                    });
        }

        /**
         * Empty for any other kind. It is used to narrow a factory result to
         * Optional<SocialClaimsDecay>.
         */
        public Optional<SocialClaimsDecay> asSocialClaimsDecay() {
            return Optional.ofNullable(this instanceof SocialClaimsDecay
                    ? (SocialClaimsDecay) this : null);
        }

        public Optional<Social> asSocial() {
            return Optional.ofNullable(this instanceof Social ? (Social) this : null);
        }

        public boolean isRelogin() {
            return this instanceof Relogin;
        }

        public static TokenExpiryScenario forOAuth2(
                final AuthToken token, final AuthRefreshToken refreshToken) {
            return new OAuth2(token, refreshToken);
        }

        public static TokenExpiryScenario forSocialClaimsDecay(final AuthToken token,
                final AuthToken socialToken, final LoginUtils.SocialProvider socialProvider,
                final OAuth2ClientId oAuth2ClientId) {
            return new SocialClaimsDecay(token, socialToken, socialProvider, oAuth2ClientId);
        }

        /**
         * Builds the scenario only when three things hold: the token decodes, it has social
         * claims, and its embedded social access token is not yet expired. For example, an
         * embedded social token that expired an hour ago gives empty. The caller then falls back
         * to Relogin, or to the original OAuth2 error.
         */
        public static Optional<SocialClaimsDecay> forSocialClaimsDecay(
                final AuthToken token, final OAuth2ClientId oAuth2ClientId,
                final JWTCache jwtCache) {
            return decodeSocialFromToken(token, jwtCache)
                    .flatMap(x -> x.getToken()
                            .filter(y -> !y.getValue().isExpired(jwtCache))
                            .map(y -> Pair.create(y, x.getProvider())))
                    .flatMap(x -> forSocialClaimsDecay(token,
                            x.first, x.second, oAuth2ClientId).asSocialClaimsDecay());
        }

        public static TokenExpiryScenario forSocial(
                final AuthToken token, final LoginUtils.SocialProvider provider,
                final LoginUuid loginId) {
            return new Social(token, provider, loginId);
        }

        /**
         * Works under the reverse condition to forSocialClaimsDecay. The scenario is built when
         * OptionalUtils.contains finds the embedded social token expired and the social claims
         * also carry a refresh token. The resulting Social keeps only the provider and the login
         * id.
         */
        public static Optional<Social> forSocial(
                final AuthToken token, final LoginUuid loginId, final JWTCache jwtCache) {
            return decodeSocialFromToken(token, jwtCache)
                    .flatMap(x -> OptionalUtils.ofFlat(
                            OptionalUtils.contains(x.getToken(),
                                    y -> y.getValue().isExpired(jwtCache)),
                                        () -> x.getRefreshToken().map(y -> x.getProvider())))
                    .flatMap(x -> forSocial(token, x, loginId).asSocial());
        }

        public static TokenExpiryScenario forRelogin(final AuthToken token) {
            return new Relogin(token);
        }

        public TokenExpiryScenario(final AuthToken token) {
            this.token = token;
        }

        /**
         * The token under recovery. The OAuth2 failure path reuses it through getToken to attempt
         * the decay fallback.
         */
        public final AuthToken token;

        public static final class OAuth2 extends TokenExpiryScenario {
            public OAuth2(final AuthToken token, final AuthRefreshToken refreshToken) {
                super(token);
                this.refreshToken = refreshToken;
            }

            public AuthRefreshToken getRefreshToken() {
                return refreshToken;
            }

            public final AuthRefreshToken refreshToken;
        }

        public static final class SocialClaimsDecay extends TokenExpiryScenario {
            public SocialClaimsDecay(final AuthToken token,
                    final AuthToken socialToken, final LoginUtils.SocialProvider socialProvider,
                    final OAuth2ClientId oAuth2ClientId) {
                super(token);
                this.socialToken = socialToken;
                this.socialProvider = socialProvider;
                this.oAuth2ClientId = oAuth2ClientId;
            }

            public AuthToken getSocialToken() {
                return socialToken;
            }

            public LoginUtils.SocialProvider getSocialProvider() {
                return socialProvider;
            }

            public OAuth2ClientId getOAuth2ClientId() {
                return oAuth2ClientId;
            }

            /**
             * This is the embedded social access token sent to Server in the exchange, not the
             * outer auth token.
             */
            public final AuthToken socialToken;
            public final LoginUtils.SocialProvider socialProvider;
            public final OAuth2ClientId oAuth2ClientId;
        }

        public static final class Social extends TokenExpiryScenario {
            public Social(final AuthToken token, final LoginUtils.SocialProvider socialProvider,
                    final LoginUuid loginId) {
                super(token);
                this.socialProvider = socialProvider;
                this.loginId = loginId;
            }

            public LoginUtils.SocialProvider getSocialProvider() {
                return socialProvider;
            }

            public LoginUuid getLoginId() {
                return loginId;
            }

            public final LoginUtils.SocialProvider socialProvider;
            /**
             * Passed to Server.refreshSocialTokenAsync together with the provider and the outer
             * auth token.
             */
            public final LoginUuid loginId;
        }

        /**
         * Carries only the token. refreshAuthToken answers this case with an error result because
         * it has no automatic path.
         */
        public static final class Relogin extends TokenExpiryScenario {
            public Relogin(final AuthToken token) {
                super(token);
            }
        }
    }
}
