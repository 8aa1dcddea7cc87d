package com.velvitix.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velvitix.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "velvitix";
  public static final int VERSION_CODE = 455;
  public static final String VERSION_NAME = "4.5.5";
}
