/*
 * Runs login through the Privonor widget using XLogin, and refreshes an earlier login. start and
 * refreshToken may be called from any thread. Each builds a CompletableFuture, runs its XLogin
 * work on the main thread through MainThreadScheduler, and posts the final Either to the caller's
 * callback on the main thread. startInternal initializes XLogin and, in the silent modes, first
 * tries the stored token; otherwise it opens a ProxyActivity that hosts the widget and passes the
 * activity result to XLogin. On success, both flows read the token back through
 * makeResultForCurrentToken rather than from the XLogin callbacks.
 */
package com.privonor.android.mobile;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.AnyThread;

import com.privonor.android.login.LoginConfig;
import com.privonor.android.login.XLogin;
import com.privonor.android.login.callback.FinishPrivonorWidgetAuthCallback;
import com.privonor.android.login.callback.RefreshTokenCallback;
import com.privonor.android.login.callback.StartPrivonorWidgetAuthCallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Wrapper above XLogin to organize and simplify logging in using Login Widget by Privonor
 */
public final class LoginPrivonorWidget {

    /**
     * The callback is posted through MainThreadScheduler, so it always runs later on the main
     * looper, even when the future is already complete.
     */
    @AnyThread
    public static void start(
            @NotNull Context context,
            @NotNull Args args,
            @NotNull Consumer<@NotNull Either<Error, LoginInfo>> callback
    ) {
        FutureUtils.ifCompleted(
                startInternal(context, args),
                res -> MainThreadScheduler.schedule(() -> callback.accept(res))
        );
    }

    /**
     * prevLoginInfo must carry a refresh token; without one the refresh ends in a Left. With
     * reStartIfFailed true, every Left from this method is replaced by the outcome of a fresh
     * startInternal with the same args. Such a Left can come from a missing refresh token, XLogin
     * refusing, a thrown exception or an error callback. The args' open mode then decides whether
     * stored data is reused or the widget is shown.
     */
    @AnyThread
    public static void refreshToken(
            @NotNull LoginInfo prevLoginInfo,
            @NotNull Context context,
            @NotNull Args args,
            boolean reStartIfFailed,
            @NotNull Consumer<@NotNull Either<Error, LoginInfo>> callback
    ) {
        // Completed by one of the branches below, either right away or later from an XLogin
        // callback; later completions after the first have no effect on a CompletableFuture.
        CompletableFuture<Either<Error, LoginInfo>> future = new CompletableFuture<>();
        // All XLogin calls happen on the main thread. voidFold runs the first lambda when a
        // refresh token is present and the second otherwise.
        MainThreadScheduler.schedule(
                () -> OptionalUtils.voidFold(
                        prevLoginInfo.getRefreshToken(),
                        refreshToken -> {
                            // The stopwatch only feeds timing lines to Logger.debug.
                            StartStopWatch stopWatch = new StartStopWatch();
                            try {
                                // XLogin is initialized from args on every refresh, before any
                                // token data is handed to it.
                                XLogin.init(context, args.toLoginConfig());
                                stopWatch.stop(false, "[RefreshToken] Initialized XLogin", Logger::debug);

                                final TokenValue prevTokenValue = prevLoginInfo.getToken().getValue();
                                // The expiry comes from the token's custom expiry time if present,
                                // otherwise from the exp claim decoded from the token string as a
                                // JWT. If the token does not decode or has no exp, asRight drops
                                // the error and the current time is used. Example: no custom
                                // expiry and an exp of 5000 gives prevTokenExpiryTimeSec = 5000.
                                final long prevTokenExpiryTimeSec = OptionalUtils.or(
                                        prevLoginInfo.getToken().getValue().getCustomExpiryTime(),
                                        () -> DecodedJWT.parse(prevTokenValue.toString())
                                                .asRight()
                                                .flatMap(DecodedJWT::getExpiryTime)
                                ).orElse(ExpiryTime.now()).toEpochSecs();

                                Logger.debug(
                                        "[RefreshToken] Updating token data (expiryTime=%d)",
                                        prevTokenExpiryTimeSec
                                );

                                // Loads the previous token, refresh token and expiry into XLogin
                                // so the following canRefreshToken and refreshToken calls see this
                                // data.
                                XLogin.setTokenData(
                                        prevTokenValue.toString(),
                                        refreshToken.getValue().toString(),
                                        prevTokenExpiryTimeSec
                                );

                                // When XLogin reports it cannot refresh, the future fails at once
                                // and no callback is registered.
                                if (XLogin.canRefreshToken()) {
                                    XLogin.refreshToken(new RefreshTokenCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Logger.debug("[RefreshToken] Received a success callback from Privonor");
                                            // The result is rebuilt from the token AuthUtilsPrivonor
                                            // now reports as current, not taken from the callback.
                                            // If no current token is present, the outcome is still
                                            // a Left.
                                            future.complete(
                                                    makeResultForCurrentToken()
                                            );
                                        }

                                        @Override
                                        @SuppressWarnings("NullableProblems")
                                        public void onError(Throwable cause, String message) {
                                            // XLogin's message is folded into the Error text and
                                            // its cause is kept. The future then holds a Left that
                                            // the flatMapLeft below may replace with a restart.
                                            Error err = Error.of(cause, "Received a failure callback from Privonor:\n%s", message);
                                            Logger.error(err.withPrefix("[RefreshToken]"));
                                            FutureUtils.completeAsLeft(future, err);
                                        }
                                    });
                                } else {
                                    FutureUtils.completeAsError(future, "The login token cannot be refreshed due to the invalid refresh data");
                                }
                            } catch (Exception e) {
                                // Any exception from init, JWT decoding or the XLogin calls still
                                // completes the future, so the chained callback is not left
                                // waiting.
                                Logger.errorD("Failed to refresh the login token", e);
                                FutureUtils.completeAsError(future, "Failed to refresh the login token", e);
                            }
                        },
                        () -> FutureUtils.completeAsError(future, "A valid refresh token is required to be able to refresh the login token")
                )
        );

        // Only a Left reaches the lambda: with reStartIfFailed it chains a new startInternal
        // future, otherwise it passes the same error on. A Right goes to the callback unchanged.
        FutureUtils.ifCompleted(
                FutureUtils.flatMapLeft(future, err -> reStartIfFailed ? startInternal(context, args) : FutureUtils.completedAsLeft(err)),
                res -> MainThreadScheduler.schedule(() -> callback.accept(res))
        );
    }

    /**
     * Returns at once; the future is completed later on the main thread. context must be an
     * Activity, because the proxy activity is opened from it, and any other Context yields a Left.
     * Silent returns the stored token or an error. SilentWithInteractiveFallback returns the
     * stored token or opens the widget. Interactive always opens the widget.
     */
    @NotNull
    public static CompletableFuture<@NotNull Either<Error, LoginInfo>> startInternal(
            @NotNull Context context,
            @NotNull Args args
    ) {
        CompletableFuture<Either<Error, LoginInfo>> future = new CompletableFuture<>();
        MainThreadScheduler.schedule(
                () -> {
                    StartStopWatch stopWatch = new StartStopWatch();
                    if (context instanceof Activity) {
                        try {
                            Activity activity = (Activity) context;

                            XLogin.init(context, args.toLoginConfig());
                            stopWatch.stop(false, "Initialized XLogin", Logger::debug);

                            // Silent modes try the stored token before opening the widget
                            boolean interactive = true;
                            if (args.getOpenMode() == OpenMode.Silent || args.getOpenMode() == OpenMode.SilentWithInteractiveFallback) {
                                // Only the presence of a current token matters here; asRight
                                // discards the Left's error.
                                Optional<LoginInfo> loginInfo = makeResultForCurrentToken().asRight();

                                if (loginInfo.isPresent()) {
                                    FutureUtils.completeAsRight(future, loginInfo.get());
                                    interactive = false;
                                } else if (args.getOpenMode() == OpenMode.SilentWithInteractiveFallback) {
                                    // Already true; no stored token, so the widget is opened as
                                    // the fallback.
                                    interactive = true;
                                } else {
                                    // Plain Silent mode fails without showing any UI when no token
                                    // is stored.
                                    interactive = false;
                                    FutureUtils.completeAsError(future, "Were unable to login silently as no valid login information was present");
                                }
                            }

                            // Interactive mode never enters the block above and keeps the initial
                            // true.
                            if (interactive) {
                                // The listener is told when the proxy activity is up, which starts
                                // the widget inside it, and when it closes, which is when the
                                // outcome is decided.
                                ProxyActivity.open(activity, new ProxyActivity.IListener() {
                                    @Override
                                    public void onProxyActivityOpened(@NotNull Activity proxyActivity) {
                                        stopWatch.stop(
                                                false,
                                                "Opened a proxy activity for authentication widget",
                                                Logger::debug
                                        );

                                        // Without a locale, null is passed to XLogin; otherwise
                                        // LocaleInfo.toString supplies the text.
                                        String localeStr = Optional.ofNullable(args.getLocale())
                                                .map(LocaleInfo::toString)
                                                .orElse(null);
                                        XLogin.startAuthWithPrivonorWidget(
                                                proxyActivity,
                                                new StartPrivonorWidgetAuthCallback() {
                                                    @Override
                                                    public void onAuthStarted() {
                                                        // Only logs; the future stays pending until the
                                                        // proxy activity closes and the finish callback
                                                        // reports.
                                                        Logger.verbose("Authentication widget has been successfully opened.");
                                                        stopWatch.stop(
                                                                false,
                                                                "Opened an authentication widget",
                                                                Logger::debug
                                                        );
                                                    }

                                                    @Override
                                                    @SuppressWarnings("NullableProblems")
                                                    public void onError(
                                                            Throwable error,
                                                            String errMsg
                                                    ) {
                                                        // If the widget fails to open, the future fails with
                                                        // XLogin's message in the text and its cause
                                                        // attached.
                                                        FutureUtils.completeAsError(
                                                                future,
                                                                String.format(
                                                                        Locale.getDefault(),
                                                                        "Failed to open authentication widget (%s)",
                                                                        errMsg
                                                                ),
                                                                error
                                                        );
                                                    }
                                                },
                                                localeStr
                                        );
                                    }

                                    @Override
                                    public void onProxyActivityClosed(ProxyActivity.@Nullable Result activityResult) {
                                        stopWatch.stop(
                                                false,
                                                "Closed the authentication widget's proxy activity",
                                                Logger::debug
                                        );

                                        // The proxy activity's request code, result code and data
                                        // go to XLogin, together with the caller's activity rather
                                        // than the proxy.
                                        if (activityResult != null) {
                                            XLogin.finishAuthWithPrivonorWidget(
                                                    activity,
                                                    activityResult.getRequestCode(),
                                                    activityResult.getCode(),
                                                    activityResult.getData(),
                                                    new FinishPrivonorWidgetAuthCallback() {
                                                        @Override
                                                        public void onAuthSuccess() {
                                                            Logger.verbose("Authentication using the widget has been successful.");
                                                            stopWatch.stop(
                                                                    false,
                                                                    "Authentication widget succeeded",
                                                                    Logger::debug
                                                            );
                                                            // Reads the token back through AuthUtilsPrivonor; if
                                                            // none is found, this still completes with a Left.
                                                            future.complete(makeResultForCurrentToken());
                                                        }

                                                        @Override
                                                        public void onAuthCancelled() {
                                                            Logger.verbose("Authentication via the widget has been canceled.");
                                                            stopWatch.stop(
                                                                    false,
                                                                    "Authentication widget cancelled",
                                                                    Logger::debug
                                                            );
                                                            // Cancelling is reported as a Left. When reached
                                                            // through refreshToken's fallback, it is not retried
                                                            // again, because only the refresh future is passed
                                                            // through flatMapLeft.
                                                            FutureUtils.completeAsError(
                                                                    future,
                                                                    "Authentication using the widget has been canceled."
                                                            );
                                                        }

                                                        @Override
                                                        @SuppressWarnings("NullableProblems")
                                                        public void onAuthError(
                                                                Throwable error,
                                                                String message
                                                        ) {
                                                            stopWatch.stop(
                                                                    false,
                                                                    "Authentication widget failed",
                                                                    Logger::debug
                                                            );
                                                            FutureUtils.completeAsError(
                                                                    future,
                                                                    String.format(
                                                                            Locale.getDefault(),
                                                                            "Authentication using the widget has failed (%s).",
                                                                            message
                                                                    ),
                                                                    error
                                                            );
                                                        }
                                                    }
                                            );
                                        } else {
                                            // A null result means the proxy activity closed
                                            // without returning data for XLogin, so it ends as a
                                            // Left.
                                            FutureUtils.completeAsError(
                                                    future,
                                                    "Privonor Login activity closed unexpectedly."
                                            );
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Exceptions from init or from opening the proxy activity complete the
                            // future with an error, so callers are not left waiting.
                            Logger.errorD(
                                    "Failed to start a proxy activity for the authentication widget.",
                                    e
                            );
                            FutureUtils.completeAsError(
                                    future,
                                    "Failed to start a proxy activity for the authentication widget.",
                                    e
                            );
                        }
                    } else {
                        // No UI can be opened without an Activity, so a non-Activity Context ends
                        // here without calling XLogin.
                        Logger.errorD("Failed to open the authentication widget due to the passed context not being a valid activity.");
                        FutureUtils.completeAsError(
                                future,
                                "Failed to open the authentication widget due to the passed context not being a valid activity."
                        );
                    }
                }
        );

        return future;
    }

    /**
     * Left when AuthUtilsPrivonor has no current token. The refresh token is optional and becomes
     * null in the LoginInfo when absent.
     */
    @NotNull
    public static Either<Error, LoginInfo> makeResultForCurrentToken() {
        // AuthUtilsPrivonor is read anew on each call. The refresh token is looked up only when a
        // current token exists, because mapRight runs only on a Right.
        return Either.ofOptional(
                AuthUtilsPrivonor.getCurrentToken(),
                () -> Error.of("Authentication token is invalid")
        ).mapRight(token -> LoginInfo.create(
                token,
                AuthUtilsPrivonor.getCurrentRefreshToken().orElse(null)
        ));
    }

    /**
     * Read only by startInternal: the two silent values make it check the stored token first, and
     * Interactive goes straight to the widget.
     */
    public enum OpenMode {
        Silent,
        SilentWithInteractiveFallback,
        Interactive
    }

    /**
     * Immutable settings for start and refreshToken. Each with* method returns a new Args that
     * copies the other three fields and leaves this instance unchanged.
     */
    public static final class Args {
        @NotNull
        public final LoginUuid loginUuid;

        @NotNull
        public LoginUuid getLoginUuid() {
            return loginUuid;
        }

        @NotNull
        public Args withLoginUuid(@NotNull LoginUuid loginUuid) {
            return new Args(
                    loginUuid,
                    getOAuth2ClientId(),
                    getLocale(),
                    getOpenMode()
            );
        }

        @NotNull
        public final OAuth2ClientId oauth2ClientId;

        @NotNull
        public OAuth2ClientId getOAuth2ClientId() {
            return oauth2ClientId;
        }

        @NotNull
        public Args withOAuth2ClientId(@NotNull OAuth2ClientId oAuth2ClientId) {
            return new Args(
                    getLoginUuid(),
                    oAuth2ClientId,
                    getLocale(),
                    getOpenMode()
            );
        }

        /**
         * Null means no locale is sent when the widget starts.
         */
        @Nullable
        public final LocaleInfo locale;

        @Nullable
        public LocaleInfo getLocale() {
            return locale;
        }

        @NotNull
        public Args withLocale(@Nullable LocaleInfo locale) {
            return new Args(
                    getLoginUuid(),
                    getOAuth2ClientId(),
                    locale,
                    getOpenMode()
            );
        }

        @NotNull
        public final OpenMode openMode;

        @NotNull
        public OpenMode getOpenMode() {
            return openMode;
        }

        @NotNull
        public Args withOpenMode(@NotNull OpenMode openMode) {
            return new Args(
                    getLoginUuid(),
                    getOAuth2ClientId(),
                    getLocale(),
                    openMode
            );
        }

        public Args(
                @NotNull LoginUuid loginUuid,
                @NotNull OAuth2ClientId oAuth2ClientId,
                @Nullable LocaleInfo locale,
                @NotNull OpenMode openMode
        ) {
            this.loginUuid = loginUuid;
            this.oauth2ClientId = oAuth2ClientId;
            this.locale = locale;
            this.openMode = openMode;
        }

        /**
         * Defaults to no locale and SilentWithInteractiveFallback, so a stored token is reused and
         * the widget opens only when none is found.
         */
        public Args(@NotNull LoginUuid loginUuid, @NotNull OAuth2ClientId oAuth2ClientId) {
            this(loginUuid, oAuth2ClientId, null, OpenMode.SilentWithInteractiveFallback);
        }

        /**
         * Only loginUuid and oauth2ClientId go into the LoginConfig; locale and openMode are used
         * by startInternal itself.
         */
        @NotNull
        LoginConfig toLoginConfig() {
            return AuthUtilsPrivonor.buildLoginConfig(loginUuid, oauth2ClientId);
        }
    }
}
