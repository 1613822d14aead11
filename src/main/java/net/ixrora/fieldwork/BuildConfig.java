package net.ixrora.fieldwork;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.ixrora.fieldwork";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 7;
  public static final String VERSION_NAME = "0.3.3";
  public static final String FW_SERVER = "https://server.example";
  public static final boolean FW_GROUND = true;
  public static final String HONE_CHAIN = "hone-mainnet";
  public static final boolean SELF_UPDATE = true;
}
