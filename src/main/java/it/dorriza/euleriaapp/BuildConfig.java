package it.dorriza.euleriaapp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "it.dorriza.gym";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.2.1.0";
}
