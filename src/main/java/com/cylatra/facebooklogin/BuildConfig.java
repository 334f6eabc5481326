package com.cylatra.facebooklogin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cylatra.facebooklogin";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arabic";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
