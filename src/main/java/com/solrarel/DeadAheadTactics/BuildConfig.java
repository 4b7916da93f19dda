package com.solrarel.DeadAheadTactics;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solrarel.DeadAheadTactics";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "gplay";
  public static final int VERSION_CODE = 510;
  public static final String VERSION_NAME = "4.4.8";
}
