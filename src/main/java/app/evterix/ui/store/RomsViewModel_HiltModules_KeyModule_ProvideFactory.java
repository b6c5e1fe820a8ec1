/*
 * Serves the key-set module's true value through a Factory<Boolean>, with create() returning one
 * lazily built shared instance instead of a new object.
 */
package app.evterix.ui.store;

import dagger.internal.Factory;

public final class RomsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RomsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    // Delegates to the module so the value stays defined in one place.
    return RomsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final RomsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RomsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
