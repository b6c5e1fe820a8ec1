/*
 * Builds RootViewModel instances from four providers: auth, settings, play sessions and profiles.
 * The constructor and the static create method only store the providers and never call them. Each
 * get call asks all four providers for a value and passes them to newInstance, which hands them to
 * the RootViewModel constructor in the same order.
 */
package app.evterix.ui;

import app.evterix.data.auth.AuthRepository;
import app.evterix.data.evterix.ProfileRepository;
import app.evterix.data.settings.SettingsRepository;
import app.evterix.sync.PlaySessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RootViewModel_Factory implements Factory<RootViewModel> {
  private final Provider<AuthRepository> authProvider;

  private final Provider<SettingsRepository> settingsRepoProvider;

  private final Provider<PlaySessionManager> playSessionsProvider;

  private final Provider<ProfileRepository> profilesProvider;

  public RootViewModel_Factory(Provider<AuthRepository> authProvider,
      Provider<SettingsRepository> settingsRepoProvider,
      Provider<PlaySessionManager> playSessionsProvider,
      Provider<ProfileRepository> profilesProvider) {
    this.authProvider = authProvider;
    this.settingsRepoProvider = settingsRepoProvider;
    this.playSessionsProvider = playSessionsProvider;
    this.profilesProvider = profilesProvider;
  }

  @Override
  public RootViewModel get() {
    // A new RootViewModel is built on every call, because newInstance always uses new; whether the
    // four dependencies are shared between calls is up to the providers.
    return newInstance(authProvider.get(), settingsRepoProvider.get(), playSessionsProvider.get(), profilesProvider.get());
  }

  public static RootViewModel_Factory create(Provider<AuthRepository> authProvider,
      Provider<SettingsRepository> settingsRepoProvider,
      Provider<PlaySessionManager> playSessionsProvider,
      Provider<ProfileRepository> profilesProvider) {
    return new RootViewModel_Factory(authProvider, settingsRepoProvider, playSessionsProvider, profilesProvider);
  }

  /**
   * The parameter order matches the RootViewModel constructor, and get passes provider values in
   * this order, so the two must be changed together.
   */
  public static RootViewModel newInstance(AuthRepository auth, SettingsRepository settingsRepo,
      PlaySessionManager playSessions, ProfileRepository profiles) {
    return new RootViewModel(auth, settingsRepo, playSessions, profiles);
  }
}
