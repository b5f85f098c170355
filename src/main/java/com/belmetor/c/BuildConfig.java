package com.belmetor.c;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belmetor.c";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Android_YINGYONGBAO";
  public static final int VERSION_CODE = 2510;
  public static final String VERSION_NAME = "";
}
