package com.talrimex.mbedriftsnett;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talrimex.mbedriftsnett";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 63;
  public static final String VERSION_NAME = "4.1.12";
  public static final String URL = "https://api.example";
  public static final String NON_HTTPS_URL = "http://api.example";
  public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
  public static final String SMS_GATEWAY = "10000";
  public static final boolean USE_CALL_LOG_MOCK_IN_DEBUG = false;
  public static final boolean USE_USAGE_TRACKING_PROD = true;
}
