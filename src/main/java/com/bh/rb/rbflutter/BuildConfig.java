package com.bh.rb.rbflutter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.bh.rb.rbflutter";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 82;
  // Field from default config.
  public static final String VERSION_NAME = "1.30.08";
}
