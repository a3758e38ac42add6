package com.example.yeastjun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welbeno.yeastjun";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.4.8";
  public static final int VERSION_CODE = 25040711;
}
