package com.netease.epay.sdk.base0;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LOG_DEBUG = false;
  public static final boolean MOCK_DEBUG = false;
  public static final String EX_HOST_URL = "test.payments.example";
  public static final String HOST_URL = "payments.example";
  public static final String urlPrefix = "https://payments.example/sdk_api/v1/";
  public static final String LIBRARY_PACKAGE_NAME = "com.netease.epay.sdk.base0";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_COMMIT = "f0694fb6b7d2002362ac4583586ab7c36c428168";
  public static final String CI_BUILD_NUMBER = "908";
  public static final String ARTIFACT_VERSION = "7.12.20.1";
  public static final String VERSION_NAME = "android7.12.20";
  public static final int VERSION_CODE = 10953;
}
