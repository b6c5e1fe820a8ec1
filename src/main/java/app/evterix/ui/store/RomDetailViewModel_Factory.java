/*
 * Builds RomDetailViewModel from seven dependencies: the saved state handle and the library,
 * downloads, launcher, storage, settings and ratings objects. The factory keeps one provider for
 * each, and every get() resolves all seven anew and passes them through newInstance to the
 * constructor, so each call yields a separate view model. create and newInstance are static entry
 * points for building the factory, or the view model, without an existing factory instance.
 */
package app.evterix.ui.store;

import androidx.lifecycle.SavedStateHandle;

import app.evterix.data.evterix.RatingsRepository;
import app.evterix.data.repo.LibraryRepository;
import app.evterix.data.settings.SettingsRepository;
import app.evterix.download.DownloadRepository;
import app.evterix.launcher.GameLauncher;
import app.evterix.storage.RomStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RomDetailViewModel_Factory implements Factory<RomDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<DownloadRepository> downloadsProvider;

  private final Provider<GameLauncher> launcherProvider;

  private final Provider<RomStorage> storageProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<RatingsRepository> ratingsRepoProvider;

  public RomDetailViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<LibraryRepository> libraryProvider, Provider<DownloadRepository> downloadsProvider,
      Provider<GameLauncher> launcherProvider, Provider<RomStorage> storageProvider,
      Provider<SettingsRepository> settingsProvider, Provider<RatingsRepository> ratingsRepoProvider) {
    this.savedStateProvider = savedStateProvider;
    this.libraryProvider = libraryProvider;
    this.downloadsProvider = downloadsProvider;
    this.launcherProvider = launcherProvider;
    this.storageProvider = storageProvider;
    this.settingsProvider = settingsProvider;
    this.ratingsRepoProvider = ratingsRepoProvider;
  }

  @Override
  public RomDetailViewModel get() {
    // Java evaluates these provider calls left to right, so dependencies are obtained in the order
    // saved state, library, downloads, launcher, storage, settings, ratings; any provider that
    // creates its object on demand does so in that sequence.
    return newInstance(savedStateProvider.get(), libraryProvider.get(), downloadsProvider.get(), launcherProvider.get(), storageProvider.get(), settingsProvider.get(), ratingsRepoProvider.get());
  }

  public static RomDetailViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<LibraryRepository> libraryProvider, Provider<DownloadRepository> downloadsProvider,
      Provider<GameLauncher> launcherProvider, Provider<RomStorage> storageProvider,
      Provider<SettingsRepository> settingsProvider, Provider<RatingsRepository> ratingsRepoProvider) {
    return new RomDetailViewModel_Factory(savedStateProvider, libraryProvider, downloadsProvider, launcherProvider, storageProvider, settingsProvider, ratingsRepoProvider);
  }

  /**
   * Parameter order must match the constructor's: savedState A, library B and so on through
   * ratingsRepo G become new RomDetailViewModel(A, B, ..., G), and a null from any provider is
   * passed on unchanged.
   */
  public static RomDetailViewModel newInstance(SavedStateHandle savedState,
      LibraryRepository library, DownloadRepository downloads, GameLauncher launcher,
      RomStorage storage, SettingsRepository settings, RatingsRepository ratingsRepo) {
    return new RomDetailViewModel(savedState, library, downloads, launcher, storage, settings, ratingsRepo);
  }
}
