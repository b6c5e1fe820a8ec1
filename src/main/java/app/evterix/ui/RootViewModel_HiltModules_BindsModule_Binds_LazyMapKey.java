/*
 * Holds RootViewModel's class name as a string for the BindsModule lazy class key.
 */
package app.evterix.ui;

public final class RootViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "app.evterix.ui.RootViewModel";

  static RootViewModel keepFieldType;
}
