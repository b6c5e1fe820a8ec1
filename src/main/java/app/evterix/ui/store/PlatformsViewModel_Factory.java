/*
 * Builds PlatformsViewModel from a library repository and an auth repository, reading both
 * providers on every get(), so each call produces a new view model; newInstance skips providers
 * for direct construction.
 */
package app.evterix.ui.store;

import app.evterix.data.auth.AuthRepository;
import app.evterix.data.repo.LibraryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlatformsViewModel_Factory implements Factory<PlatformsViewModel> {
  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<AuthRepository> authProvider;

  public PlatformsViewModel_Factory(Provider<LibraryRepository> libraryProvider,
      Provider<AuthRepository> authProvider) {
    this.libraryProvider = libraryProvider;
    this.authProvider = authProvider;
  }

  @Override
  public PlatformsViewModel get() {
    return newInstance(libraryProvider.get(), authProvider.get());
  }

  /**
   * Unlike the key-set factories, this builds a new factory object on every create call and caches
   * nothing.
   */
  public static PlatformsViewModel_Factory create(Provider<LibraryRepository> libraryProvider,
      Provider<AuthRepository> authProvider) {
    return new PlatformsViewModel_Factory(libraryProvider, authProvider);
  }

  public static PlatformsViewModel newInstance(LibraryRepository library, AuthRepository auth) {
    return new PlatformsViewModel(library, auth);
  }
}
