package com.soltavik.games;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.soltavik.games.girls";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "api5Girls";
  public static final int VERSION_CODE = 25007;
  public static final String VERSION_NAME = "6.0.7";
  // Fields from product flavor: api5
  public static final String FLAVOR_api = "api5";
  // Fields from product flavor: girls
  public static final String FLAVOR_sex = "girls";
  public static final boolean girlsVersion = true;
}
