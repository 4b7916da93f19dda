/*
 * Stores each JWT passed to update into a cached sink that package code reads through getSink.
 */
package com.privonor.android.mobile;

public final class JWTRefresher
{
 public final CachedSinkWithPayload<JWT> sink = new CachedSinkWithPayload<>();

 public void update(final JWT jwt)
 {
  this.sink.submit(jwt);
 }

 /* package */ CachedSinkWithPayload<JWT> getSink()
 {
  return this.sink;
 }
}
