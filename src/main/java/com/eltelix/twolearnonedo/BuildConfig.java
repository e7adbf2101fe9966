package com.eltelix.twolearnonedo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.eltelix.twolearnonedo.sanya";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sanya";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String BAIDU_API_KEY = "YOUR_BAIDU_API_KEY";
  public static final String WX_AppID = "YOUR_WX_APP_ID";
  public static final String WX_AppSecret = "YOUR_WX_APP_SECRET";
  public static final String upgradeId = "YOUR_UPGRADE_ID";
}
