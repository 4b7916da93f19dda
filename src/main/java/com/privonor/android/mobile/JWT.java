/*
 * Wraps a non-empty token string; parse rejects null or empty input with an error that quotes the
 * input, and the token converts to an AuthToken.
 */
package com.privonor.android.mobile;

public final class JWT
{
 public final NonEmptyString tokenNe;

 public String getToken()
 {
  return this.tokenNe.getString();
 }

 public AuthToken toAuthToken()
 {
  return AuthToken.of(TokenValue.of(this.tokenNe));
 }

 public static Either<Error,JWT> parse(
  final String token
 )
 {
  return
   Either
    .ofOptional(
     NonEmptyString.of(token),
     () -> Error.of("Failed to parse JWT token: '%s'",token)
    )
    .mapRight(JWT::new)
  ;
 }

 public JWT(
  final NonEmptyString tokenNe
 )
 {
  this.tokenNe = tokenNe;
 }
}
