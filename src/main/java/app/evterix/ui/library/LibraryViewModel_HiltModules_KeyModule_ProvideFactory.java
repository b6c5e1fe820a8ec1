/*
 * Wraps LibraryViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of Boolean: get()
 * boxes the static provide() result, and create() hands back a single shared instance.
 */
package app.evterix.ui.library;

import dagger.internal.Factory;

public final class LibraryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LibraryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LibraryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Loaded only when create() first runs, so the one instance is made lazily and once.
   */
  private static final class InstanceHolder {
    private static final LibraryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LibraryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
