/*
 * Holds RootViewModel's class name as a string for the KeyModule lazy class key.
 */
package app.evterix.ui;

public final class RootViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.evterix.ui.RootViewModel";

  static RootViewModel keepFieldType;
}
