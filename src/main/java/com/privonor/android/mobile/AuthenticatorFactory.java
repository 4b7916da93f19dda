/*
 * Turns an authentication config into a matching authenticator and, in authenticate, runs it to
 * obtain a fresh token. createAuthenticator rejects non-Privonor configs as a Left error, and
 * createAuthenticatorForPrivonor picks one of six authenticator types by config variant. The
 * resulting token is wrapped as AuthPayload.WithNewToken, paired with the authenticator that
 * produced it.
 */
package com.privonor.android.mobile;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

/** Creates different instances of {@link IAuthenticator} depending on the configuration spec. */
public final class AuthenticatorFactory {

    /** A vanilla auth entry point. */
    public static CompletableFuture<Either<BillingResult, AuthPayload/*WithNewToken*/>> authenticate(IAuthentication authenticationConfig,
            Context context, ThreadPool threadPool, JWTCache jwtCache) {
        // An unsupported config returns an already completed future holding the error's
        // BillingResult. Otherwise the token is mapped to WithNewToken on the thread pool's
        // executor.
        final Either<Error, IAuthenticator> mayBeAuthenticator = createAuthenticator(authenticationConfig, jwtCache);
        return mayBeAuthenticator.fold(
            error -> FutureUtils.completedAsLeft(error.toBillingResult()),
            authenticator -> FutureUtils.mapRight(authenticator.authenticate(context, threadPool),
                    authToken -> AuthPayload.forNewToken(new AuthenticatorWithToken(authToken, authenticator)),
                    threadPool.getExecutorService()));
    }

    public static Either<Error, IAuthenticator> createAuthenticator(
            IAuthentication authenticationConfig, JWTCache jwtCache) {
        // Only Privonor authentication configs are supported. Any other implementation yields a Left
        // error instead of throwing.
        return Either.ofBoolean(
                authenticationConfig instanceof Config.Integration.Privonor.Authentication,
                () -> Error.of("Failed to create an authenticator for an unknown configuration"),
                () -> {
                    final Config.Integration.Privonor.Authentication privonorConfig =
                            (Config.Integration.Privonor.Authentication) authenticationConfig;
                    return createAuthenticatorForPrivonor(privonorConfig, jwtCache);
                });
    }

    public static IAuthenticator createAuthenticatorForPrivonor(Config.Integration.Privonor.Authentication clientConfig,
            JWTCache jwtCache) {
         // Each of the six config variants maps to its own authenticator type, and every one of
         // them gets the caller's JWTCache.
         return clientConfig.fold(
                 clientBasic -> new AuthenticatorPrivonorWithDeviceId(clientBasic, jwtCache),
                 clientJWT -> new AuthenticatorPrivonorWithJWT(clientJWT, jwtCache),
                 clientAutoJWT -> new AuthenticatorPrivonorWithAutoJWT(clientAutoJWT, jwtCache),
                 clientWidgetJWT -> new AuthenticatorPrivonorWithWidget(clientWidgetJWT, jwtCache),
                 clientOauth2 -> new AuthenticatorPrivonorSocialWithOAuth2(clientOauth2, jwtCache),
                 clientSocial -> new AuthenticatorPrivonorSocial(clientSocial, jwtCache));
    }
}
