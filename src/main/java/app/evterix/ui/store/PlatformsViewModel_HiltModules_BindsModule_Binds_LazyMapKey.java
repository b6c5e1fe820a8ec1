package app.evterix.ui.store;

/**
 * The name must equal the class's fully qualified name, or lookups miss.
 */
public final class PlatformsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Class name used as the lazy map key.
  public static String lazyClassKeyName = "app.evterix.ui.store.PlatformsViewModel";

  // Keeps a reference to the key class type.
  static PlatformsViewModel keepFieldType;
}
