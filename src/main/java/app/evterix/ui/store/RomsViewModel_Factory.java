/*
 * Creates RomsViewModel from a saved state handle, the library and download repositories and the
 * game launcher. Four providers are stored at construction; get() resolves them each time and
 * forwards the values through newInstance, so the factory itself never holds a view model.
 */
package app.evterix.ui.store;

import androidx.lifecycle.SavedStateHandle;

import app.evterix.data.repo.LibraryRepository;
import app.evterix.download.DownloadRepository;
import app.evterix.launcher.GameLauncher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RomsViewModel_Factory implements Factory<RomsViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<DownloadRepository> downloadsProvider;

  private final Provider<GameLauncher> launcherProvider;

  public RomsViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<LibraryRepository> libraryProvider, Provider<DownloadRepository> downloadsProvider,
      Provider<GameLauncher> launcherProvider) {
    this.savedStateProvider = savedStateProvider;
    this.libraryProvider = libraryProvider;
    this.downloadsProvider = downloadsProvider;
    this.launcherProvider = launcherProvider;
  }

  @Override
  public RomsViewModel get() {
    // Calling get() twice gives two view models and asks each of the four providers twice; whether
    // those dependencies are shared then depends on the providers themselves.
    return newInstance(savedStateProvider.get(), libraryProvider.get(), downloadsProvider.get(), launcherProvider.get());
  }

  public static RomsViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<LibraryRepository> libraryProvider, Provider<DownloadRepository> downloadsProvider,
      Provider<GameLauncher> launcherProvider) {
    return new RomsViewModel_Factory(savedStateProvider, libraryProvider, downloadsProvider, launcherProvider);
  }

  /**
   * Usable without a factory, for example to build the view model by hand with chosen
   * dependencies.
   */
  public static RomsViewModel newInstance(SavedStateHandle savedState, LibraryRepository library,
      DownloadRepository downloads, GameLauncher launcher) {
    return new RomsViewModel(savedState, library, downloads, launcher);
  }
}
