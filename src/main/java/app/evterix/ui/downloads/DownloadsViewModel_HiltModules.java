/*
 * Registers DownloadsViewModel with Hilt through two Dagger modules that use the same class key.
 * BindsModule adds the injected instance to the ViewModel map. KeyModule adds the key, mapped to
 * true, to the key set.
 */
package app.evterix.ui.downloads;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DownloadsViewModel_HiltModules {
  private DownloadsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(DownloadsViewModel.class)
    public abstract ViewModel binds(DownloadsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(DownloadsViewModel.class)
    public static boolean provide() {
      // The value is always true, so the key itself is what registers the class.
      return true;
    }
  }
}
