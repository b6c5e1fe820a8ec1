/*
 * Creates SaveSyncManager from providers of ApiProvider, SessionStore and SettingsRepository. get
 * resolves the three in that order and passes them through newInstance to the constructor,
 * yielding a new manager on each call.
 */
package app.evterix.sync;

import app.evterix.data.auth.SessionStore;
import app.evterix.data.remote.ApiProvider;
import app.evterix.data.settings.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SaveSyncManager_Factory implements Factory<SaveSyncManager> {
  private final Provider<ApiProvider> apisProvider;

  private final Provider<SessionStore> sessionsProvider;

  private final Provider<SettingsRepository> settingsProvider;

  public SaveSyncManager_Factory(Provider<ApiProvider> apisProvider,
      Provider<SessionStore> sessionsProvider, Provider<SettingsRepository> settingsProvider) {
    this.apisProvider = apisProvider;
    this.sessionsProvider = sessionsProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public SaveSyncManager get() {
    // The factory keeps only the providers, so nothing is resolved until get is called, and each
    // call resolves all three again.
    return newInstance(apisProvider.get(), sessionsProvider.get(), settingsProvider.get());
  }

  public static SaveSyncManager_Factory create(Provider<ApiProvider> apisProvider,
      Provider<SessionStore> sessionsProvider, Provider<SettingsRepository> settingsProvider) {
    return new SaveSyncManager_Factory(apisProvider, sessionsProvider, settingsProvider);
  }

  /**
   * Argument order matches the SaveSyncManager constructor: APIs, sessions, settings.
   */
  public static SaveSyncManager newInstance(ApiProvider apis, SessionStore sessions,
      SettingsRepository settings) {
    return new SaveSyncManager(apis, sessions, settings);
  }
}
