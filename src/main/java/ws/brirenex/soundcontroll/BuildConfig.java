package ws.brirenex.soundcontroll;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ws.brirenex.soundcontroll";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "play";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "1.3.0 Beta";
  public static final String BUILD_DATE = " 21102016 ";
}
