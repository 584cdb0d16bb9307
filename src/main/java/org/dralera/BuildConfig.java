package org.dralera;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.contractoraiquotes.dralera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "community";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.2.7";
  /** Build flag selecting mock data. */
  public static final boolean USE_MOCK_DATA = false;
}
