package com.selbero.calgarystampede;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selbero.calgarystampede";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "global";
  public static final int VERSION_CODE = 30;
  public static final String VERSION_NAME = "4.0";
}
