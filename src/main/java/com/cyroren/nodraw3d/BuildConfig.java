package com.cyroren.nodraw3d;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.no.draw.color.by.number";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "noDraw3d";
  public static final int VERSION_CODE = 45;
  public static final String VERSION_NAME = "1.3.5";
  public static final String SDKX_PLUGIN_VERSION = "1.15.2";
}
