package app.evterix.ui.store;

/**
 * The name must equal the class's fully qualified name, or lookups miss.
 */
public final class RomsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  // Class name used as the lazy map key.
  public static String lazyClassKeyName = "app.evterix.ui.store.RomsViewModel";

  // Keeps a reference to the key class type.
  static RomsViewModel keepFieldType;
}
