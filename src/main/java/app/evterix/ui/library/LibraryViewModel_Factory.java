/*
 * Builds LibraryViewModel instances from two providers: a LibraryRepository and a GameLauncher.
 * The constructor and create only keep the providers. Each get call reads both providers,
 * repository first, and newInstance passes the two values to the LibraryViewModel constructor in
 * that order.
 */
package app.evterix.ui.library;

import app.evterix.data.repo.LibraryRepository;
import app.evterix.launcher.GameLauncher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryViewModel_Factory implements Factory<LibraryViewModel> {
  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<GameLauncher> launcherProvider;

  public LibraryViewModel_Factory(Provider<LibraryRepository> libraryProvider,
      Provider<GameLauncher> launcherProvider) {
    this.libraryProvider = libraryProvider;
    this.launcherProvider = launcherProvider;
  }

  @Override
  public LibraryViewModel get() {
    // Both providers are read on every call, so each LibraryViewModel gets whatever instances the
    // providers return at that moment.
    return newInstance(libraryProvider.get(), launcherProvider.get());
  }

  public static LibraryViewModel_Factory create(Provider<LibraryRepository> libraryProvider,
      Provider<GameLauncher> launcherProvider) {
    return new LibraryViewModel_Factory(libraryProvider, launcherProvider);
  }

  /**
   * Callers that already hold both dependencies can use this to build the view model directly,
   * without providers.
   */
  public static LibraryViewModel newInstance(LibraryRepository library, GameLauncher launcher) {
    return new LibraryViewModel(library, launcher);
  }
}
