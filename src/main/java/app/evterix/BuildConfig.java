package app.evterix;

public final class BuildConfig {
  public static final String GATEWAY_URL = System.getProperty("evterix.gatewayUrl", "https://api.gateway.example");
  public static final String SUPABASE_URL = System.getProperty("evterix.supabaseUrl", "https://backend.example");
  public static final String SAVE_SERVER_URL = System.getProperty("evterix.saveServerUrl", "https://shop.example/");
  public static final String SUPABASE_KEY = "YOUR_SUPABASE_KEY";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "app.evterix.test";
  public static final String BUILD_TYPE = "qa";
  public static final String FLAVOR = "sideload";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "0.1.1";
}
