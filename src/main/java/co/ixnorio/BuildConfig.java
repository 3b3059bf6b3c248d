package co.ixnorio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "co.ixnorio.inbeauty";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "inbeauty";
  public static final int VERSION_CODE = 62;
  public static final String VERSION_NAME = "1-inbeauty";
}
