package com.zalmevik.videoconference;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalmevik.tv.videoconference";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "launcher";
  public static final int VERSION_CODE = 24000900;
  public static final String VERSION_NAME = "2.4.0.9.0";
}
