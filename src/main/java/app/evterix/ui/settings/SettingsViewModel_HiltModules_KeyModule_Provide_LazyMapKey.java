/*
 * Holds SettingsViewModel's class name as a string, used as the KeyModule's lazy class key.
 */
package app.evterix.ui.settings;

public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.evterix.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
