/*
 * Builds FirmwareViewModel instances for Dagger: the three providers are held from construction,
 * and each get() pulls a fresh value from every provider and hands them to the view model
 * constructor. The static create and newInstance let callers build the factory, or build the view
 * model directly without going through providers.
 */
package app.evterix.ui.store;

import androidx.lifecycle.SavedStateHandle;

import app.evterix.data.repo.LibraryRepository;
import app.evterix.sync.FirmwareManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmwareViewModel_Factory implements Factory<FirmwareViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<FirmwareManager> firmwareProvider;

  private final Provider<LibraryRepository> libraryProvider;

  public FirmwareViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<FirmwareManager> firmwareProvider, Provider<LibraryRepository> libraryProvider) {
    this.savedStateProvider = savedStateProvider;
    this.firmwareProvider = firmwareProvider;
    this.libraryProvider = libraryProvider;
  }

  @Override
  public FirmwareViewModel get() {
    // Providers are asked in argument order on every call, so two get() calls yield two distinct
    // view models and two requests to each provider.
    return newInstance(savedStateProvider.get(), firmwareProvider.get(), libraryProvider.get());
  }

  public static FirmwareViewModel_Factory create(Provider<SavedStateHandle> savedStateProvider,
      Provider<FirmwareManager> firmwareProvider, Provider<LibraryRepository> libraryProvider) {
    return new FirmwareViewModel_Factory(savedStateProvider, firmwareProvider, libraryProvider);
  }

  public static FirmwareViewModel newInstance(SavedStateHandle savedState,
      FirmwareManager firmware, LibraryRepository library) {
    return new FirmwareViewModel(savedState, firmware, library);
  }
}
