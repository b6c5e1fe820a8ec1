/*
 * Ties RomDetailViewModel into Hilt's view model maps: BindsModule contributes it as a ViewModel
 * under a class-name key, and KeyModule contributes true under the same key so that the key set
 * lists it.
 */
package app.evterix.ui.store;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RomDetailViewModel_HiltModules {
  /**
   * The private constructor keeps the class to its one job of grouping the two nested modules.
   */
  private RomDetailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(RomDetailViewModel.class)
    public abstract ViewModel binds(RomDetailViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(RomDetailViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
