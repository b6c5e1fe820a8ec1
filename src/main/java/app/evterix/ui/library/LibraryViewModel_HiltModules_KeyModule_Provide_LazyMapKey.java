/*
 * Holds LibraryViewModel's class name as a string, used as the KeyModule's lazy class key.
 */
package app.evterix.ui.library;

public final class LibraryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.evterix.ui.library.LibraryViewModel";

  static LibraryViewModel keepFieldType;
}
