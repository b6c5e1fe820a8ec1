/*
 * Registers RootViewModel with Hilt's ViewModel maps through two Dagger modules, both keyed by the
 * RootViewModel class. BindsModule puts the injected instance into the ViewModel map, and
 * KeyModule adds the same key, with the value true, to the key set.
 */
package app.evterix.ui;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RootViewModel_HiltModules {
  /**
   * The private constructor stops anyone creating this holder; only its nested modules are used.
   */
  private RootViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(RootViewModel.class)
    public abstract ViewModel binds(RootViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(RootViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
