/*
 * Constructs AppForeground from providers of the play session manager, session store,
 * installed-ROM DAO and auth repository. get resolves all four providers and forwards them to
 * newInstance, which calls the constructor, so every get yields a new AppForeground.
 */
package app.evterix.sync;

import app.evterix.data.auth.AuthRepository;
import app.evterix.data.auth.SessionStore;
import app.evterix.data.local.InstalledRomDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppForeground_Factory implements Factory<AppForeground> {
  private final Provider<PlaySessionManager> playSessionsProvider;

  private final Provider<SessionStore> sessionsProvider;

  private final Provider<InstalledRomDao> daoProvider;

  private final Provider<AuthRepository> authProvider;

  public AppForeground_Factory(Provider<PlaySessionManager> playSessionsProvider,
      Provider<SessionStore> sessionsProvider, Provider<InstalledRomDao> daoProvider,
      Provider<AuthRepository> authProvider) {
    this.playSessionsProvider = playSessionsProvider;
    this.sessionsProvider = sessionsProvider;
    this.daoProvider = daoProvider;
    this.authProvider = authProvider;
  }

  @Override
  public AppForeground get() {
    // All four providers are resolved in parameter order before the constructor runs. If any
    // provider throws, no AppForeground is created.
    return newInstance(playSessionsProvider.get(), sessionsProvider.get(), daoProvider.get(), authProvider.get());
  }

  public static AppForeground_Factory create(Provider<PlaySessionManager> playSessionsProvider,
      Provider<SessionStore> sessionsProvider, Provider<InstalledRomDao> daoProvider,
      Provider<AuthRepository> authProvider) {
    return new AppForeground_Factory(playSessionsProvider, sessionsProvider, daoProvider, authProvider);
  }

  /**
   * Parameter order mirrors the AppForeground constructor, so changing one means changing the
   * other.
   */
  public static AppForeground newInstance(PlaySessionManager playSessions, SessionStore sessions,
      InstalledRomDao dao, AuthRepository auth) {
    return new AppForeground(playSessions, sessions, dao, auth);
  }
}
