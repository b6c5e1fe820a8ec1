/*
 * Supplies LibraryRepository from three providers: a SupabaseApi, a SessionStore and an
 * InstalledRomDao. get() asks each provider for a value only when it is called, then hands them to
 * newInstance, which invokes the constructor. create() is how the providers are wrapped into a new
 * factory.
 */
package app.evterix.data.repo;

import app.evterix.data.auth.SessionStore;
import app.evterix.data.evterix.SupabaseApi;
import app.evterix.data.local.InstalledRomDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LibraryRepository_Factory implements Factory<LibraryRepository> {
  private final Provider<SupabaseApi> supabaseProvider;

  private final Provider<SessionStore> sessionsProvider;

  private final Provider<InstalledRomDao> installedProvider;

  public LibraryRepository_Factory(Provider<SupabaseApi> supabaseProvider,
      Provider<SessionStore> sessionsProvider, Provider<InstalledRomDao> installedProvider) {
    this.supabaseProvider = supabaseProvider;
    this.sessionsProvider = sessionsProvider;
    this.installedProvider = installedProvider;
  }

  @Override
  public LibraryRepository get() {
    // The three values are fetched in the constructor's parameter order. Because their types
    // differ, reordering them here without also changing newInstance would not compile.
    return newInstance(supabaseProvider.get(), sessionsProvider.get(), installedProvider.get());
  }

  public static LibraryRepository_Factory create(Provider<SupabaseApi> supabaseProvider,
      Provider<SessionStore> sessionsProvider, Provider<InstalledRomDao> installedProvider) {
    return new LibraryRepository_Factory(supabaseProvider, sessionsProvider, installedProvider);
  }

  public static LibraryRepository newInstance(SupabaseApi supabase, SessionStore sessions,
      InstalledRomDao installed) {
    return new LibraryRepository(supabase, sessions, installed);
  }
}
