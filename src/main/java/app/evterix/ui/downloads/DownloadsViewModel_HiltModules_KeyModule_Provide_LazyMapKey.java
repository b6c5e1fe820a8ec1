/*
 * Holds DownloadsViewModel's class name as a string, used as the KeyModule's lazy class key.
 */
package app.evterix.ui.downloads;

public final class DownloadsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "app.evterix.ui.downloads.DownloadsViewModel";

  static DownloadsViewModel keepFieldType;
}
