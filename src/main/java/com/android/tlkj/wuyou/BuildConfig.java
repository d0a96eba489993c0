package com.android.tlkj.wuyou;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.android.tlkj.wuyou";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "wxf";
  public static final int VERSION_CODE = 108;
  public static final String VERSION_NAME = "1.0.8";
  public static final String BASE_URL = "http://api.example:8088/";
}
