package com.norrano.laucher;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.norrano.laucher";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vymeet";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String API_URL = "https://www.app-server.example";
  public static final String API_SERVER = "https://v.app-server.example:443";
  public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
}
