package com.valnefen.mysasymobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valnefen.mysasytraining";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.1.61";
  public static final int VERSION_CODE = 3202;
}
