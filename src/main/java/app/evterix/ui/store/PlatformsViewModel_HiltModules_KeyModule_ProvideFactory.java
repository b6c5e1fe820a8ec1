/*
 * Wraps KeyModule.provide as a Factory<Boolean>; create hands back one holder-held instance, which
 * the JVM builds on first access to InstanceHolder.
 */
package app.evterix.ui.store;

import dagger.internal.Factory;

public final class PlatformsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant true returned by provide.
    return provide();
  }

  public static PlatformsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PlatformsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PlatformsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlatformsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
