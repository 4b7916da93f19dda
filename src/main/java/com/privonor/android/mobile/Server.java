/*
 * Wraps the app's HTTP calls to its login, payment-status, store and event endpoints, each
 * returning a CompletableFuture that holds either an Error or a parsed result. Every request goes
 * through sendRequest on one shared OkHttpClient. Most then pass the raw Response through
 * parseResponseBody, a status-code check and a type-specific parser, with that work run by
 * FutureUtils.map on the caller's workPool. Non-success replies become Errors, often built by
 * parseErrorResponse from an "error" object in the body, while the nested OrderStatusInfo and
 * OrderDetails classes turn payment-status and order JSON into typed lists.
 */
package com.privonor.android.mobile;

import android.net.Uri;

import com.privonor.android.payments.data.AccessToken;
import com.privonor.android.payments.entity.response.InvoicesDataResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Server {
    /**
     * Holds the one-time authorization code that socialAccessTokenToAuthCodeAsync pulls from the
     * server's login_url and that authCodeToAuthTokenAsync exchanges for tokens.
     */
    public static final class AuthCode {
        public final String code;

        public AuthCode(final String code) {
            this.code = code;
        }

        public final String getCode() {
            return code;
        }
    } // AuthCode

    /**
     * Sends a HTTP request to the OkHTTP client and handles its asynchronous response.
     * @param okRequest The HTTP request to send.
     * @param debugTag An optional value which serves as a tag in the debug logs to track the request.
     * @return The server's response as a HTTP response object or an error.
     */
    public static CompletableFuture<Either<Error, Response>> sendRequest(final Request okRequest, final String debugTag) {

        // Completed exactly once, from whichever OkHttp callback fires, so callers can chain on it
        // without blocking.
        final CompletableFuture<Either<Error, Response>> futureRes = new CompletableFuture<>();

        // enqueue returns at once, and the callbacks below run later on OkHttp's dispatcher
        // threads, not on the caller's thread.
        getImpl().getHttpClient().newCall(okRequest).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException ex) {
                Logger.errorD(ex, "[%s] Sending a request has failed:\n%s", debugTag);
                futureRes.complete(Either.left(Error.of(ex, "Sending a request has failed")));
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // Any HTTP status, including 4xx and 5xx, lands here as a Right; each caller
                // checks res.code() itself and is responsible for the body, which must be read or
                // closed to free the connection.
                Logger.debug("[%s] Received a response from the request (code=%d)", debugTag, response.code());
                futureRes.complete(Either.right(response));
            }
        });

        return futureRes;
    } // sendRequest

    /**
     * Reads the whole body as a string and parses it as one JSON object; a missing body, an I/O
     * error or non-JSON text (for example an HTML error page) all come back as a Left instead of
     * throwing.
     */
    public static Either<Error, JSONObject> parseResponseBody(final Response response, final String debugTag) {
        try {
            if (response.body() == null) {
                Logger.errorD("[%s] Response is empty", debugTag);
                return Either.left(Error.of("Response body is missing"));
            }

            // string() consumes the body stream, so the body cannot be read a second time after
            // this line.
            final String resBodyStr = response.body().string();

            // The body may carry tokens, so only its size is logged.
            Logger.debug("[%s] Response body received (length=%d)", debugTag, resBodyStr.length());

            // Closed before JSON parsing so the connection is released even when the text turns
            // out not to be valid JSON.
            response.body().close();
            return Either.right(new JSONObject(resBodyStr));
        } catch (final Exception ex) {
            Logger.errorD(ex, "[%s] Failed to parse response body:\n%s", debugTag);
            return Either.left(Error.of(ex, "Failed to parse response body"));
        }
    } // parseResponseBody

    /**
     * Builds an Error whose text is the message, the status code and, if the body has an "error"
     * object, its code, description and details, each defaulting to "n/a". For example, message
     * "JWT request failed", status 401 and {"error":{"code":"x"}} give "JWT request failed
     * (code=401)" followed by lines code=x, description=n/a, details=n/a.
     */
    public static Error parseErrorResponse(final JSONObject resData, final String errorMsg, final int statusCode) {
        return Error.of(
                "%s (code=%d)%s",
                errorMsg, statusCode,
                Optional.ofNullable(resData.optJSONObject("error"))
                        .map(errorObj -> StringUtils.format(
                                ":\n  code=%s\n  description=%s\n  details=%s\n",
                                errorObj.optString("code", "n/a"),
                                errorObj.optString("description", "n/a"),
                                errorObj.optString("details", "n/a")
                        ))
                        .orElse("")
        );
    } // parseErrorResponse

    /**
     * Sends a request for authentication tokens to the server.
     * @param reqJwtIdentity An instance of {@link RequestJWTIdentity} to request the JWT with.
     * @param payload Additional data to be added to this request.
     */
    public static CompletableFuture<Either<Error, JWT>> requestJWTAsync(
            final RequestJWTIdentity reqJwtIdentity,
            final LoginUuid loginUuid,
            final boolean withLogout,
            final String payload,
            final ExecutorService workPool
    ) {
        try {
            // JSONObject.put can throw JSONException, which is why this block sits inside the try
            // whose catch returns a completed Left.
            final RequestBody okHttpBody = RequestBody.create(
                    new JSONObject()
                            .put("device", reqJwtIdentity.deviceName.name)
                            .put("device_id", reqJwtIdentity.deviceId.id)
                            .toString(),
                    MediaType.parse("application/json")
            );

            // The Optional chain only lets the payload parameter be added conditionally: a null
            // payload leaves the URL without it, and a longer one is cut to its first 499
            // characters, so a 600-character payload is sent as characters 0 to 498.
            final HttpUrl okHttpUrl = Optional.of(new HttpUrl.Builder())
                    .map(b -> b
                            .scheme("https")
                            .host("login.privonor.com")
                            .addPathSegments("api/login/device/android")
                            .addQueryParameter("projectId", loginUuid.toUuid().toString())
                            .addQueryParameter("with_logout", withLogout ? "1" : "0")
                    )
                    .map(b -> Optional.ofNullable(payload)
                            .map(p -> b.addQueryParameter("payload", p.substring(0, Math.min(499, p.length()))))
                            .orElse(b)
                    )
                    .map(HttpUrl.Builder::build)
                    .get();

            Logger.debug("JWT request url: " + okHttpUrl);

            // Only status 200 is parsed into a JWT from the "token" field; optString yields an
            // empty string when the field is absent, leaving JWT.parse to reject it.
            return FutureUtils.map(
                    sendRequest(new Request.Builder().url(okHttpUrl).post(okHttpBody).build(), "RequestJWTAsync"),
                    resEither -> resEither.flatMapRight(
                            res -> parseResponseBody(res, "RequestJWTAsync").flatMapRight(
                                    resData -> res.code() == 200
                                            ? JWT.parse(resData.optString("token"))
                                            : Either.left(parseErrorResponse(resData, "JWT request failed", res.code()))
                            )
                    ),
                    workPool
            );
        } catch (final JSONException ex) {
            // Reached only when building the JSON body fails; the request is never sent in that
            // case.
            return FutureUtils.completedAsLeft(Error.of(ex, "Failed to request a JWT"));
        }
    } // requestJWTAsync

    /**
     * Sends a request for order status data to the server.
     * @param sandbox Whether the request should target the sandbox Privonor environment.
     */
    public static CompletableFuture<Either<Error, OrderStatusInfo>> queryOrderStatusAsync(
            final AccessToken accessToken,
            final boolean sandbox,
            final ExecutorService workPool
    ) {
        // The sandbox flag only adds a "sandbox-" prefix to the same host name, so both
        // environments share the path and query layout.
        final String host = (sandbox ? "sandbox-" : "").concat("secure.privonor.com");

        final HttpUrl okHttpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host(host)
                .addPathSegments("paystation2/api/payments/status")
                .addQueryParameter("access_token", accessToken.getToken())
                .build();

        // The access token travels as a query parameter here, unlike the other calls, which send a
        // Bearer Authorization header.
        return FutureUtils.map(
                sendRequest(
                        new Request.Builder()
                                .url(okHttpUrl)
                                .build(),
                        "GetOrderStatusAsync"
                ),
                resEither -> resEither.flatMapRight(res -> parseResponseBody(res, "GetOrderStatusAsync").flatMapRight(
                        resJson -> {
                            // A 404 is treated as "no invoices yet" and yields an empty list; this
                            // check runs after parseResponseBody, so a 404 whose body is not JSON
                            // still ends as a Left. Every other status, including errors, goes to
                            // OrderStatusInfo.parse.
                            if (res.code() == 404)
                                return Either.right(new OrderStatusInfo(Collections.emptyList()));

                            return OrderStatusInfo.parse(resJson);
                        }
                )),
                workPool
        );
    } // queryOrderStatusAsync

    /**
     * Sends a request for order details to the server.
     */
    public static CompletableFuture<Either<Error, OrderDetails>> queryOrderDetailsAsync(
            final int orderId,
            final ProjectId projectId,
            final AccessToken accessToken,
            final ExecutorService workPool
    ) {
        // Both ids are formatted with %d into the path, so the project id and order id end up as
        // decimal path segments.
        final HttpUrl okHttpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("store.privonor.com")
                .addPathSegments(StringUtils.format("api/v2/project/%d/order/%d", projectId.value, orderId))
                .build();

        return FutureUtils.map(
                sendRequest(
                        new Request.Builder()
                                .url(okHttpUrl)
                                .addHeader("Authorization", "Bearer " + accessToken.getToken())
                                .build(),
                        "GetOrderDetailsAsync"
                ),
                resEither -> resEither.flatMapRight(
                        res -> parseResponseBody(res, "GetOrderDetailsAsync").flatMapRight(
                                resJson -> res.code() == 200
                                        ? OrderDetails.parseJson(resJson)
                                        : Either.left(Error.of("Failed to retrieve order details (order_id=%d)", orderId))
                        )
                ),
                workPool
        );
    } // queryOrderDetailsAsync

    /**
     * Sends a request to the server for new events.
     */
    public static CompletableFuture<Either<Error, JSONArray>> queryEventsAsync (
            final ProjectId projectId,
            final AuthToken authToken,
            final ExecutorService workPool
    ) {
        // The project id is sent as a query parameter, and the events come back in the "events"
        // array of the JSON body.
        final HttpUrl okHttpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("getupdate.privonor.com")
                .addPathSegments("events")
                .addQueryParameter("project_id", String.valueOf(projectId.value))
                .build();

        return FutureUtils.map(
                sendRequest(
                        new Request.Builder()
                                .url(okHttpUrl)
                                .addHeader("Authorization", "Bearer " + authToken.getValue())
                                .build(),
                        "QueryEvents"
                ),
                resEither -> resEither.flatMapRight(res -> parseResponseBody(res, "QueryEvents").flatMapRight(
                        resData -> {
                            // The status is checked only after the body parsed, so a non-200 reply
                            // with a non-JSON body reports the parse failure rather than this
                            // status message.
                            if (res.code() != 200) {
                                return Either.left(Error.of("Failed to query events (code=%d)", res.code()));
                            }
                            // In a 200 response, a missing or non-array "events" field counts as
                            // no events. It yields an empty array, not an error.
                            try {
                                return Either.right(resData.getJSONArray("events"));
                            } catch (final Exception ex) {
                                return Either.right(new JSONArray());
                            }
                        }
                )),
                workPool
        );
    } // queryEventsAsync

    /**
     * Sends a request to the server to mark a processed event.
     */
    public static CompletableFuture<Either<Error, Integer>> markEventAsync (
            final AuthToken authToken,
            final int eventId,
            final ExecutorService workPool
    ) {
        // The event id becomes its own path segment between "events" and "processed".
        final HttpUrl okHttpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("getupdate.privonor.com")
                .addPathSegments("events")
                .addPathSegments(String.valueOf(eventId))
                .addPathSegments("processed")
                .build();

        return FutureUtils.map(
                sendRequest(
                        new Request.Builder()
                                .url(okHttpUrl)
                                .post(RequestBody.create(new byte[0]))
                                .addHeader("Authorization", "Bearer " + authToken.getValue())
                                .build(),
                        "MarkEvent"
                ),
                resEither -> resEither.flatMapRight(res -> {
                    // This call never reads the body, so it is closed here to return the
                    // connection to OkHttp's pool.
                    final ResponseBody body = res.body();
                    if (body != null) {
                        body.close();
                    }
                    // On success the event id is returned so callers marking several events can
                    // tell which one finished; on failure the Error text is the Response's
                    // toString, which includes its status line and URL.
                    return res.code() == 200 ? Either.right(eventId) : Either.left(Error.of(res.toString()));
                }),
                workPool
        );
    } // markEventAsync

    /**
     * Sends a request to the server to convert a social access token to an authentication code.
     * @param socialProvider The social provider to try the request with.
     * @param socialToken The social access token acquired through the social media SDK.
     */
    public static CompletableFuture<Either<Error, AuthCode>> socialAccessTokenToAuthCodeAsync(
            final LoginUtils.SocialProvider socialProvider,
            final String socialToken,
            final OAuth2ClientId clientId,
            final ExecutorService workPool
    ) {
        // A fresh random state value is sent on every call, and the redirect_uri here must match
        // the one sent later in authCodeToAuthTokenAsync for the code exchange.
        final HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("login.privonor.com")
                .addPathSegments("api/oauth2/social")
                .addPathSegment(socialProvider.getName())
                .addPathSegments("login_with_token")
                .addQueryParameter("client_id", String.valueOf(clientId.toInteger()))
                .addQueryParameter("state", UUID.randomUUID().toString())
                .addQueryParameter("redirect_uri", "https://login.privonor.com/api/blank")
                .addQueryParameter("response_type", "code")
                .addQueryParameter("scope", "offline")
                .build();

        final JSONObject requestBody;
        try {
            // With org.json, putting a null value removes the key, so the serialized body carries
            // only access_token.
            requestBody = new JSONObject()
                    .put("access_token", socialToken)
                    .put("access_token_secret", null)
                    .put("openid", null);
        } catch (final Exception ex) {
            return FutureUtils.completedAsLeft(Error.of(ex, "Failed to create a body for the server request"));
        }

        return FutureUtils.map(
                sendRequest(
                        new Request.Builder()
                                .url(httpUrl)
                                .post(RequestBody.create(requestBody.toString(), MediaType.parse("application/json")))
                                .build(),
                        "SocialAccessTokenToAuthCode"
                ),
                resEither -> resEither.flatMapRight(res -> parseResponseBody(res, "SocialAccessTokenToAuthCode").flatMapRight(
                        resData -> {
                            // On 200 the server returns a login_url whose "code" query parameter
                            // is the authorization code; a URL without that parameter becomes a
                            // Left through Either.ofNullable instead of an AuthCode holding null.
                            if (res.code() == 200) {
                                try {
                                    return Either.ofNullable(
                                            Uri.parse(resData.getString("login_url")).getQueryParameter("code"),
                                            () -> Error.of("The parsed social token code is invalid")
                                    ).mapRight(AuthCode::new);
                                } catch (final Throwable ex) {
                                    return Either.left(Error.of(ex, "Failed to parse the social token code response"));
                                }
                            } else {
                                return Either.left(parseErrorResponse(resData, "Failed to acquire the social token code", res.code()));
                            }
                        }
                )),
                workPool
        );
    } // socialAccessTokenToAuthCodeAsync

    /**
     * Sends a request to the server to exchange an authorization code for authentication tokens.
     */
    public static CompletableFuture<Either<Error, LoginInfo>> authCodeToAuthTokenAsync(
            final AuthCode authCode,
            final OAuth2ClientId clientId,
            final ExecutorService workPool
    ) {
        // The token endpoint takes a form-encoded body rather than JSON, and the redirect_uri
        // value repeats the one used when the code was requested.
        final RequestBody body = new FormBody.Builder()
                .add("code", authCode.getCode())
                .add("grant_type", "authorization_code")
                .add("client_id", String.valueOf(clientId.toInteger()))
                .add("redirect_uri", "https://login.privonor.com/api/blank")
                .build();

        final HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("login.privonor.com")
                .addPathSegments("api/oauth2/token")
                .build();

        return FutureUtils.map(
                sendRequest(new Request.Builder().url(httpUrl).post(body).build(), "AuthCodeToAuthToken"),
                resEither -> resEither.flatMapRight(res -> parseResponseBody(res, "AuthCodeToAuthToken").flatMapRight(
                        resData -> {
                            if (res.code() == 200) {
                                try {
                                    final String accessToken = resData.getString("access_token");
                                    // getString throws when refresh_token is missing, which the
                                    // catch below turns into a Left; an empty string instead fails
                                    // TokenValue.of and leaves the Optional empty, so LoginInfo
                                    // gets a null refresh token.
                                    final Optional<AuthRefreshToken> refreshToken = TokenValue.of(resData.getString("refresh_token"))
                                            .mapRight(AuthRefreshToken::of)
                                            .asRight();

                                    // -1 marks a missing expires_in. For example, 3600 gives an
                                    // expiry 3600 seconds from now, while a missing value passes
                                    // null so TokenValue later falls back to the expiry inside the
                                    // JWT itself.
                                    final long expiresIn = resData.optLong("expires_in", -1);
                                    // An empty access_token fails TokenValue.of's non-empty check,
                                    // and that Left passes straight through instead of reaching
                                    // LoginInfo.create.
                                    return TokenValue.of(accessToken, expiresIn > -1 ? ExpiryTime.ofRelativeSecs(expiresIn) : null)
                                            .mapRight(AuthToken::of)
                                            .flatMapRight(
                                                    authToken -> Either.right(
                                                            LoginInfo.create(
                                                                    authToken,
                                                                    refreshToken.orElse(null)
                                                            )
                                                    )
                                            );
                                } catch (final Exception ex) {
                                    return Either.left(Error.of(ex, "Failed to parse the authentication code to login information response"));
                                }
                            } else {
                                return Either.left(parseErrorResponse(resData, "Failed to exchange the authentication code for login information", res.code()));
                            }
                        }
                )),
                workPool
        );
    } // authCodeToAuthTokenAsync

    /**
     * Sends requests to the server to acquire the {@link LoginInfo} object from a social access token.
     * @param socialProvider The social provider to try the request with.
     * @param socialToken The social access token acquired through the social media SDK.
     */
    public static CompletableFuture<Either<Error, LoginInfo>> socialAccessTokenToLoginInfoAsync(
            final LoginUtils.SocialProvider socialProvider,
            final String socialToken,
            final OAuth2ClientId clientId,
            final ExecutorService workPool
    ) {
        // Chains the two OAuth2 steps: the token is first exchanged for an AuthCode, and only a
        // Right from that step starts authCodeToAuthTokenAsync, so a failure in step one comes
        // back as the final result.
        return FutureUtils.flatMapRight(
                socialAccessTokenToAuthCodeAsync(socialProvider, socialToken, clientId, workPool),
                authCode -> authCodeToAuthTokenAsync(authCode, clientId, workPool),
                workPool
        );
    } // socialAccessTokenToLoginInfoAsync

    /**
     * Sends requests to the server to acquire the {@link LoginInfo} object from a social access token.
     * @param socialProvider The social provider to try the request with.
     * @param socialToken The social access token acquired through the social media SDK.
     */
    public static CompletableFuture<Either<Error, LoginInfo>> socialAccessTokenToLoginInfoAsync(
            final LoginUtils.SocialProvider socialProvider,
            final String socialToken,
            final LoginUuid loginUuid,
            final ExecutorService workPool
    ) {
        // This overload takes a LoginUuid instead of an OAuth2 client id and uses a different
        // endpoint that returns a token directly in one request, with no authorization-code step.
        final HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("login.privonor.com")
                .addPathSegments("api/social")
                .addPathSegment(socialProvider.getName())
                .addPathSegments("login_with_token")
                .addQueryParameter("projectId", loginUuid.toString())
                .build();

        final JSONObject requestBody;
        try {
            requestBody = new JSONObject()
                    .put("access_token", socialToken)
                    .put("access_token_secret", null)
                    .put("openid", null);
        } catch (final Exception ex) {
            return FutureUtils.completedAsLeft(Error.of(ex, "Failed to create a body for the server request"));
        }

        return FutureUtils.map(
                sendRequest(
                        new Request.Builder()
                                .url(httpUrl)
                                .post(RequestBody.create(requestBody.toString(), MediaType.parse("application/json")))
                                .build(),
                        "SocialAccessTokenToAuthCode(JWT)"
                ),
                resEither -> resEither.flatMapRight(res -> parseResponseBody(res, "SocialAccessTokenToAuthCode(JWT)").flatMapRight(
                        resData -> {
                            // Only the "token" field is read here, so the resulting LoginInfo is
                            // built from an AuthToken alone, without a refresh token or a custom
                            // expiry.
                            if (res.code() == 200) {
                                try {
                                    // getString throws on a missing token, caught below; an empty
                                    // one is rejected by TokenValue.of and returned as its Left.
                                    return TokenValue.of(resData.getString("token"))
                                            .mapRight(AuthToken::of)
                                            .mapRight(LoginInfo::create);
                                } catch (final Exception ex) {
                                    return Either.left(Error.of(ex, "Failed to parse the social token JWT response"));
                                }
                            } else {
                                return Either.left(parseErrorResponse(resData, "Failed to acquire the social token JWT", res.code()));
                            }
                        }
                )),
                workPool
        );
    } // socialAccessTokenToLoginInfoAsync

    /**
     * Refreshes a social-login JWT by POSTing an empty JSON object with the current token as a
     * Bearer header; a 200 reply's "token" field is parsed like in requestJWTAsync.
     */
    public static CompletableFuture<Either<Error, JWT>> refreshSocialTokenAsync (
            final LoginUtils.SocialProvider socialProvider,
            final AuthToken authToken,
            final LoginUuid loginUuid,
            final ExecutorService workPool
    ) {
        final HttpUrl httpUrl = new HttpUrl.Builder()
                .scheme("https")
                .host("login.privonor.com")
                .addPathSegments("api/social")
                .addPathSegment(socialProvider.getName())
                .addPathSegments("refresh_token")
                .addQueryParameter("projectId", loginUuid.toString())
                .build();

        // The error message names the provider, so a failed refresh can be told apart per provider
        // in logs.
        return FutureUtils.map(
                sendRequest(
                        new Request.Builder()
                                .url(httpUrl)
                                .post(RequestBody.create("{}", MediaType.parse("application/json")))
                                .addHeader("Authorization", "Bearer " + authToken.getValue())
                                .build(),
                        "RefreshSocialToken"
                ),
                resEither -> resEither.flatMapRight(res -> parseResponseBody(res, "RefreshSocialToken").flatMapRight(
                        resData -> res.code() == 200
                                ? JWT.parse(resData.optString("token"))
                                : Either.left(parseErrorResponse(resData, StringUtils.format("Failed to refresh %s social token", socialProvider.getName()), res.code()))
                )),
                workPool
        );
    } // refreshSocialTokenAsync

    /**
     * Holds the invoices from a payment-status reply; an empty list comes either from a 404 or
     * from a reply whose invoices all failed to parse.
     */
    public static final class OrderStatusInfo {
        /**
         * One invoice: its status, its id and, once an order was completed for it, that order's
         * id.
         */
        public static final class Invoice {
            public final InvoicesDataResponse.Status status;

            public final long invoiceId;
            /**
             * Boxed so it can be null when the reply had no non-negative order_id;
             * getCompletedOrderId wraps it in an Optional.
             */
            public final Long completedOrderId;

            public Invoice(final InvoicesDataResponse.Status status, final long invoiceId, final Long completedOrderId) {
                this.status = status;
                this.invoiceId = invoiceId;
                this.completedOrderId = completedOrderId;
            }

            public InvoicesDataResponse.Status getStatus() {
                return status;
            }

            public long getInvoiceId() {
                return invoiceId;
            }

            public Optional<Long> getCompletedOrderId() {
                return Optional.ofNullable(completedOrderId);
            }

            /**
             * Parses [[Invoice]] data from a JSON object.
             */
            public static Either<Error, Invoice> parse(final JSONObject jInvoice) {
                // -1 doubles as the "missing" marker, so a missing, non-numeric or actual -1
                // invoice_id are all rejected the same way.
                final long invoiceId = jInvoice.optLong("invoice_id", -1);
                if (invoiceId == -1) {
                    return Either.left(Error.of("Missing or invalid `invoice_id`"));
                }

                final int statusInt = jInvoice.optInt("status", -1);
                // Status codes are 1-based positions in the enum's declaration order: with five
                // constants, 1 maps to values()[0] and 5 to values()[4], while 0, 6, a negative
                // value or a missing field (-1) give null and are rejected below.
                final InvoicesDataResponse.Status status = statusInt < 1 || statusInt > InvoicesDataResponse.Status.values().length
                        ? null
                        : InvoicesDataResponse.Status.values()[statusInt - 1];

                if (status == null) {
                    return Either.left(Error.of("Invalid or missing status value: %s", statusInt));
                }

                // Any negative or missing order_id is stored as null, meaning no completed order
                // yet.
                final long completedOrderId = jInvoice.optLong("order_id", -1);
                return Either.right(
                        new Invoice(
                                status,
                                invoiceId,
                                completedOrderId >= 0 ? completedOrderId : null
                        )
                );
            }
        } // Invoice

        public final List<Invoice> invoices;

        public OrderStatusInfo(final List<Invoice> invoices) {
            this.invoices = invoices;
        }

        public List<Invoice> getInvoices() {
            return invoices;
        }

        /**
         * Fails as a whole only when "invoices_data" is absent, empty or its structure throws;
         * single invoices that fail Invoice.parse are logged and left out.
         */
        public static Either<Error, OrderStatusInfo> parse(final JSONObject httpResponseJson) {
            try {
                final JSONArray invoices = httpResponseJson.optJSONArray("invoices_data");
                if (invoices == null || invoices.length() == 0) {
                    return Either.left(Error.of("No invoices found in the response"));
                }

                final List<Invoice> parsedInvoices = new ArrayList<>(invoices.length());
                for (int i = 0; i < invoices.length(); ++i) {
                    final JSONObject jInvoice = invoices.getJSONObject(i);
                    if (jInvoice == null) {
                        Logger.warn("Invoice is missing (%d/%d), skipping..", i + 1, invoices.length());
                        continue;
                    }

                    final int index = i;
                    // index copies the loop variable because the lambda needs an effectively final
                    // value for its log message.
                    Invoice.parse(jInvoice).voidFold(
                            ex -> Logger.warn("Failed to parse an invoice (%d/%d), skipping..", index + 1, invoices.length()),
                            parsedInvoices::add
                    );
                }

                // Can hold fewer invoices than the array had, or none, when invoices were skipped
                // above.
                return Either.right(new OrderStatusInfo(parsedInvoices));
            } catch (final Exception ex) {
                return Either.left(Error.of(ex, "Error parsing OrderStatusInfo"));
            }
        }
    } // OrderStatusInfo

    /**
     * Holds the items of one store order as SKU and quantity pairs parsed from the order JSON.
     */
    public static final class OrderDetails {
        public static final class Item {
            public final NonEmptyString skuNe;
            public final int quantity;

            public NonEmptyString getSkuNe() { return skuNe; }
            public int getQuantity() { return quantity; }

            public Item(final NonEmptyString skuNe, final int quantity) {
                this.skuNe = skuNe;
                this.quantity = quantity;
            }
        } // Item

        public final List<Item> items;

        public OrderDetails(final List<Item> items) {
            this.items = items;
        }

        public List<Item> getItems() {
            return items;
        }

        /**
         * Expects content.items to be an array of objects, each with a "sku"; any structural
         * problem or empty SKU fails the whole parse rather than skipping that item.
         */
        public static Either<Error, OrderDetails> parseJson(final JSONObject httpResponseJson) {
            try {
                final JSONArray jItems = httpResponseJson
                        .getJSONObject("content")
                        .getJSONArray("items");

                final int numItems = jItems.length();
                final List<Item> items = new ArrayList<>(jItems.length());
                for (int i = 0; i < numItems; ++i) {
                    final JSONObject jItem = jItems.getJSONObject(i);
                    // getString throws if "sku" is missing, while an empty string yields an empty
                    // Optional and is rejected just below.
                    final Optional<NonEmptyString> skuNe = NonEmptyString.of(jItem.getString("sku"));
                    // A missing quantity counts as 1.
                    final int quantity = jItem.optInt("quantity", 1);

                    if (!skuNe.isPresent()) {
                        throw new Exception(StringUtils.format("Invalid SKU (item_index=%d)", i));
                    }
                    items.add(new Item(skuNe.get(), quantity));
                }

                return Either.right(new OrderDetails(items));
            } catch (final Exception ex) {
                // The Error carries the whole response JSON so the failing input can be inspected,
                // but not the exception raised.
                return Either.left(Error.of("Failed to parse order details from JSON:\n%s", httpResponseJson.toString()));
            }
        }
    } // OrderDetails

    /**
     * Holds the single OkHttpClient that every request shares, so all calls use one connection
     * pool and one dispatcher, built with the library's default settings.
     */
    private static final class Impl {
        public final OkHttpClient httpClient = new OkHttpClient.Builder().build();

        public OkHttpClient getHttpClient() {
            return httpClient;
        }
    } // Impl

    // Holder class so the shared client is created lazily on first use.
    private static final class ImplInstanceHolder {
        public static final Impl INSTANCE = new Impl();
    }

    /**
     * The JVM runs the holder's class initialization once and thread-safely, so concurrent first
     * calls still get the same Impl.
     */
    public static Impl getImpl() { return ImplInstanceHolder.INSTANCE; }
} // Server
