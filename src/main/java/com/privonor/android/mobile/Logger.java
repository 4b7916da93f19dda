/*
 * Static logging to android.util.Log under one fixed tag, filtered by a global LogLevel that init
 * can change from any thread. Each public level method checks isAllowed before formatting, so
 * suppressed messages are never formatted. The D variants also require DEBUG to be allowed and
 * then log at their own priority. The *Impl methods do no filtering and choose the Log overload
 * that includes the throwable when there is one.
 */
package com.privonor.android.mobile;

import android.util.Log;

/**
 * Logger with a configurable log level, {@link LogLevel#ERROR} by default.
 */
@SuppressWarnings({"UnusedDeclaration", "unused"})
public final class Logger
{
 public static final String TAG = "PrivonorMobileSDK";
 // Constant true, so the second clause of isAllowed always passes. If it were false, only levels
 // declared before DEBUG in LogLevel could pass.
 public static final boolean ALLOW_DEBUG_AND_MORE_EXPLICIT_LEVEL = true;

 // volatile, so a level set by init on one thread is seen by logging calls on every other thread.
 public static volatile LogLevel logLevel = LogLevel.ERROR;

 public static void init(LogLevel newLogLevel)
 {
  logLevel = newLogLevel;
  // This confirmation is logged at INFO, so it appears only if the new level allows INFO.
  Logger.info("Set log level to '%s'",newLogLevel);
 }

 public static void warn(String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.WARN))
  {
   warnImpl(null,StringUtils.format(messageFmt,args));
  }
 }

 public static void warn(Throwable throwable, String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.WARN))
  {
   warnImpl(throwable,StringUtils.format(messageFmt,args));
  }
 }

 public static void warn(Error error)
 {
  if (error.throwable != null)
  {
   // The throwable overload keeps the stack trace in the log output.
   warn(error.throwable,error.message);
  }
  else
  {
   warn(error.message);
  }
 }

 public static void warnD(String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.DEBUG))
  {
   warn(messageFmt,args);
  }
 }

 public static void warnD(Throwable throwable, String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.DEBUG))
  {
   warn(throwable,messageFmt,args);
  }
 }

 public static void warnD(Error error)
 {
  if (isAllowed(LogLevel.DEBUG))
  {
   warn(error);
  }
 }

 public static void error(String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.ERROR))
  {
   errorImpl(null,StringUtils.format(messageFmt,args));
  }
 }

 public static void error(Throwable throwable, String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.ERROR))
  {
   errorImpl(throwable,StringUtils.format(messageFmt,args));
  }
 }

 public static void error(Error error)
 {
  if (error.throwable != null)
  {
   error(error.throwable,error.message);
  }
  else
  {
   error(error.message);
  }
 }

 public static void errorD(String messageFmt, Object... args)
 {
  // Both checks must pass: DEBUG is tested here, and error() then tests ERROR.
  if (isAllowed(LogLevel.DEBUG))
  {
   error(messageFmt,args);
  }
 }

 public static void errorD(Throwable throwable, String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.DEBUG))
  {
   error(throwable,messageFmt,args);
  }
 }

 public static void errorD(Error error)
 {
  if (isAllowed(LogLevel.DEBUG))
  {
   error(error);
  }
 }

 public static void debug(String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.DEBUG))
  {
   debugImpl(null,StringUtils.format(messageFmt,args));
  }
 }

 public static void debug(Throwable throwable, String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.DEBUG))
  {
   debugImpl(throwable,StringUtils.format(messageFmt,args));
  }
 }

 public static void debug(Error error)
 {
  if (error.throwable != null)
  {
   debug(error.throwable,error.message);
  }
  else
  {
   debug(error.message);
  }
 }

 public static void info(String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.INFO))
  {
   infoImpl(null,StringUtils.format(messageFmt,args));
  }
 }

 public static void info(Throwable throwable, String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.INFO))
  {
   infoImpl(throwable,StringUtils.format(messageFmt,args));
  }
 }

 public static void infoD(String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.DEBUG))
  {
   info(messageFmt,args);
  }
 }

 public static void verbose(String messageFmt, Object... args)
 {
  if (isAllowed(LogLevel.VERBOSE))
  {
   verboseImpl(null,StringUtils.format(messageFmt,args));
  }
 }

 public static boolean isAllowed(LogLevel requestedLogLevel)
 {
  // A request passes when its LogLevel is declared at or after the current level, so the order of
  // the LogLevel enum decides which levels are shown.
  return
   requestedLogLevel.compareTo(logLevel) >= 0 &&
    (ALLOW_DEBUG_AND_MORE_EXPLICIT_LEVEL || requestedLogLevel.compareTo(LogLevel.DEBUG) < 0);
 }

 // No level check here; callers filter first.
 public static void warnImpl(Throwable throwable, String message)
 {
  if (throwable == null)
  {
   Log.w(TAG, message);
  }
  else
  {
   Log.w(TAG, message, throwable);
  }
 }

 public static void errorImpl(Throwable throwable, String message)
 {
  if (throwable == null)
  {
   Log.e(TAG, message);
  }
  else
  {
   Log.e(TAG, message, throwable);
  }
 }

 public static void debugImpl(Throwable throwable, String message)
 {
  if (throwable == null)
  {
   Log.d(TAG, message);
  }
  else
  {
   Log.d(TAG, message, throwable);
  }
 }

 public static void infoImpl(Throwable throwable, String message)
 {
  if (throwable == null)
  {
   Log.i(TAG, message);
  }
  else
  {
   Log.i(TAG, message, throwable);
  }
 }

 public static void verboseImpl(Throwable throwable, String message)
 {
  if (throwable == null)
  {
   Log.v(TAG, message);
  }
  else
  {
   Log.v(TAG, message, throwable);
  }
 }
}
