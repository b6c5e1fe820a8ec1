package app.evterix.ui.store;

/**
 * The name must equal the class's fully qualified name, or lookups miss.
 */
public final class RomDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  // Class name used as the lazy map key.
  public static String lazyClassKeyName = "app.evterix.ui.store.RomDetailViewModel";

  // Keeps a reference to the key class type.
  static RomDetailViewModel keepFieldType;
}
