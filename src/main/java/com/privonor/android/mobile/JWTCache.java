/*
 * Caches decoded JWTs keyed by the raw token string, in an access-ordered map with a size cap and
 * a sliding TTL. Every read or write of the map and the context happens under stateLock. create
 * registers the instance for memory callbacks on the application context, so trim and low-memory
 * events evict stale entries or everything. shutdown clears the cache, unregisters it and nulls
 * the context, after which decode only returns an error. A cache built with the constructor
 * directly is never registered for those callbacks.
 */
package com.privonor.android.mobile;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * A cache for storing decoded JWTs.
 * {@link #create(android.content.Context,int,Long)}
 */
public final class JWTCache implements ComponentCallbacks2
{
 public static final int DEFAULT_MAX_CAPACITY = 8;
 /**
  * 5 * 60 * 1000 = 300000 ms, i.e. five minutes; used when the caller passes null.
  */
 public static final long DEFAULT_ENTRY_TTL_MILLIS = 5 * 60 * 1000L;

 private static final class CacheEntry
 {
  public final DecodedJWT decodedJWT;
  /**
   * Taken from SystemClock.elapsedRealtime, so it is monotonic and unaffected by wall-clock
   * changes.
   */
  public final long lastAccessTimeMillis;
  public CacheEntry(final DecodedJWT decodedJWT, final long lastAccessTimeMillis)
  {
   this.decodedJWT = decodedJWT;
   this.lastAccessTimeMillis = lastAccessTimeMillis;
  }
  public CacheEntry withLastAccessTimeMillis(final long lastAccessTimeMillis)
  {
   return new CacheEntry(this.decodedJWT,lastAccessTimeMillis);
  }
  /**
   * Expiry is sliding: it is measured from the last access, not from insertion. A TTL of zero or
   * less keeps entries for good.
   */
  public boolean isExpired(final long jwtCacheTimeMillis, final long expirationTimeMillis)
  {
   // Example with a TTL of 300000: last access at 1000 and now at 301000 gives 300000 >= 300000,
   // so the entry is expired.
   return expirationTimeMillis > 0 && jwtCacheTimeMillis-this.lastAccessTimeMillis >= expirationTimeMillis;
  }
 }

 public final Object stateLock = new Object();
 /**
  * Non-null while the cache is live; shutdown sets it to null, and decode checks it to refuse
  * further use.
  */
 public Context context;
 public final LinkedHashMap<String,CacheEntry> entries;
 public final int maxCapacity;
 public final long entryTtlMillis;

 public JWTCache(
  final Context context,
  final int maxCapacity,
  final Long entryTtlMillis
 )
 {
  this.context = context;
  // A capacity of zero or less falls back to 8.
  this.maxCapacity = maxCapacity > 0 ? maxCapacity : DEFAULT_MAX_CAPACITY;
  this.entryTtlMillis = entryTtlMillis != null ? entryTtlMillis : DEFAULT_ENTRY_TTL_MILLIS;
  // accessOrder=true makes get() move an entry to the tail, so iteration starts at the least
  // recently used entry, which the eviction loop depends on.
  this.entries = new LinkedHashMap<>(this.maxCapacity,0.75f,true);
  Logger.debug("[JWTCache] Initialized (max_capacity=%d ttl=%s)",this.maxCapacity,this.entryTtlMillis <= 0 ? "persistent" : String.valueOf(this.entryTtlMillis/1000f)+"sec");
 }

 public Either<Error,DecodedJWT> decode(
  final String jwt
 )
 {
  // The token is a bearer credential, so it is never written to the log.
  Logger.debug("[JWTCache] Received a request to decode JWT");
  return
   NonEmptyString
    .of(jwt,() -> Error.of("Tried to decode an invalid token"))
    .flatMapRight(
     (jwtNe) -> {
      synchronized (this.stateLock)
      {
       if (this.context != null)
       {
        final long decodeTimeMillis = SystemClock.elapsedRealtime();

        Either<Error,CacheEntry> resultState;

        // This get also moves a hit to the tail of the access order.
        final CacheEntry existingEntry = this.entries.get(jwtNe.toString());
        if (existingEntry != null)
        {
         Logger.debug("[JWTCache] Found an existing cached decoded JWT");
         // A hit is not checked against the TTL. Reading it renews its access time, and the new
         // immutable entry replaces the old one at the put below.
         resultState = Either.right(existingEntry.withLastAccessTimeMillis(decodeTimeMillis));
        }
        else
        {
         Logger.debug("[JWTCache] No cached decoded JWT, decoding and caching");
         resultState =
          DecodedJWT
           .parse(jwtNe.toString())
           .mapRight((decodedJWT) -> new CacheEntry(decodedJWT,decodeTimeMillis));
         // Array so the counter can be decremented inside the lambda
         final int[] numEntriesToRemove = {this.entries.size()-this.maxCapacity+1};
         // Removes from the head while the count is still positive, then keeps going only while
         // entries are expired, stopping at the first live one.
         evictOldestUnsafe((e) -> numEntriesToRemove[0]-- > 0 || e.isExpired(decodeTimeMillis,this.entryTtlMillis));
        }
        // Only successful results are stored, so an unparseable token is parsed again on every
        // call.
        resultState.ifRight((e) -> this.entries.put(jwtNe.toString(),e));

        return resultState.mapRight((e) -> e.decodedJWT);
       }
       else
       {
        return Either.left(Error.of("Cache has been shutdown, a new instance must be created"));
       }
      }
     }
    )
  ;
 }

 public void evictAllStale()
 {
  Logger.debug("[JWTCache] Evicting stale entries..");
  final long timeMillis = SystemClock.elapsedRealtime();
  synchronized (this.stateLock)
  {
   // Stopping at the first live entry is enough because access order matches last-access-time
   // order: the head always has the oldest time.
   evictOldestUnsafe((e) -> e.isExpired(timeMillis,this.entryTtlMillis));
  }
 }

 public void evictAll()
 {
  synchronized (this.stateLock)
  {
   Logger.debug("[JWTCache] Evicting everything (num_entries=%d)..",this.entries.size());
   this.entries.clear();
  }
 }

 public void shutdown()
 {
  Logger.debug("[JWTCache] Shutdown");
  final Context context;
  synchronized (this.stateLock)
  {
   this.entries.clear();
   // The context is read and cleared under the lock, so only the first shutdown call unregisters
   // the callbacks.
   context = this.context;
   this.context = null;
  }
  if (context != null)
  {
   context.unregisterComponentCallbacks(this);
  }
 }

 /**
  * Caller must hold stateLock. Entries are walked from least to most recently used, and the walk
  * stops at the first one the predicate keeps.
  */
 private void evictOldestUnsafe(final Function<CacheEntry,Boolean> shouldRemove)
 {
  if (!this.entries.isEmpty())
  {
   Iterator<Map.Entry<String,CacheEntry>> entryIterator = this.entries.entrySet().iterator();
   while (entryIterator.hasNext())
   {
    final Map.Entry<String,CacheEntry> e = entryIterator.next();
    if (!shouldRemove.apply(e.getValue()))
    {
     break;
    }
    entryIterator.remove();
    Logger.debug("[JWTCache] Evicted an entry");
   }
  }
 }

 @Override
 public void onTrimMemory(int lvl)
 {
  // Milder trim levels drop only expired entries; the more severe levels drop everything; any
  // other level is ignored.
  switch (lvl)
  {
   case TRIM_MEMORY_RUNNING_MODERATE:
   case TRIM_MEMORY_RUNNING_LOW:
   case TRIM_MEMORY_UI_HIDDEN:
    Logger.debug(
     "[JWTCache] onTrimMemory (level=%d): evicting stale only..",
     lvl
    );
    evictAllStale();
    break;
   case TRIM_MEMORY_RUNNING_CRITICAL:
   case TRIM_MEMORY_BACKGROUND:
   case TRIM_MEMORY_MODERATE:
   case TRIM_MEMORY_COMPLETE:
    Logger.debug(
     "[JWTCache] onTrimMemory (level=%d): evicting all..",
     lvl
    );
    evictAll();
    break;
   default:
    break;
  }
 }

 @Override
 public void onConfigurationChanged(Configuration newConfig)
 {
 }

 @Override
 public void onLowMemory()
 {
  Logger.debug("[JWTCache] Handling `onLowMemory`..");
  evictAll();
 }

 @SuppressWarnings("DataFlowIssue")
 public static Either<Error,JWTCache> create(
  final Context context,
  final int maxCapacity,
  final Long entryTtlMillis
 )
 {
  try
  {
   // The application context is stored and is also where the callbacks are registered, so shutdown
   // unregisters from the same object.
   final Context applicationContext = context.getApplicationContext();
   final JWTCache instance = new JWTCache(applicationContext,maxCapacity,entryTtlMillis);
   applicationContext.registerComponentCallbacks(instance);
   return Either.right(instance);
  }
  catch (final Exception error)
  {
   // The exception is logged only at debug level; the returned Error carries just the message.
   Logger.errorD(error,"Failed to register a callback with the application context");
  }
  return Either.left(Error.of("Failed to register a callback with the application context"));
 }
}
