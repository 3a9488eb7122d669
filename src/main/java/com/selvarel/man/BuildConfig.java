package com.selvarel.man;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.vw.aulavirtual";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "man_aula";
  public static final int VERSION_CODE = 43;
  public static final String VERSION_NAME = "2.0";
  public static final Boolean ES_AULA = true;
}
