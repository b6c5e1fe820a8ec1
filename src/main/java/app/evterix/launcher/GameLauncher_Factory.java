/*
 * Builds GameLauncher objects for Dagger from eight dependency providers: context, platform
 * profiles, the installed-ROM DAO, settings, firmware, save sync, play sessions and private
 * storage. create wraps the providers in a factory. get resolves each provider and hands the
 * results to newInstance, which calls the GameLauncher constructor directly. The factory keeps no
 * state beyond the providers, so each get call produces a fresh GameLauncher.
 */
package app.evterix.launcher;

import android.content.Context;

import app.evterix.data.local.InstalledRomDao;
import app.evterix.data.settings.SettingsRepository;
import app.evterix.shell.PrivateStorage;
import app.evterix.sync.FirmwareManager;
import app.evterix.sync.PlaySessionManager;
import app.evterix.sync.SaveSyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GameLauncher_Factory implements Factory<GameLauncher> {
  /**
   * Providers are held rather than resolved, so nothing is fetched until get runs.
   */
  private final Provider<Context> contextProvider;

  private final Provider<PlatformProfiles> profilesProvider;

  private final Provider<InstalledRomDao> daoProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<FirmwareManager> firmwareProvider;

  private final Provider<SaveSyncManager> saveSyncProvider;

  private final Provider<PlaySessionManager> playSessionsProvider;

  private final Provider<PrivateStorage> privateStorageProvider;

  public GameLauncher_Factory(Provider<Context> contextProvider,
      Provider<PlatformProfiles> profilesProvider, Provider<InstalledRomDao> daoProvider,
      Provider<SettingsRepository> settingsProvider, Provider<FirmwareManager> firmwareProvider,
      Provider<SaveSyncManager> saveSyncProvider,
      Provider<PlaySessionManager> playSessionsProvider,
      Provider<PrivateStorage> privateStorageProvider) {
    this.contextProvider = contextProvider;
    this.profilesProvider = profilesProvider;
    this.daoProvider = daoProvider;
    this.settingsProvider = settingsProvider;
    this.firmwareProvider = firmwareProvider;
    this.saveSyncProvider = saveSyncProvider;
    this.playSessionsProvider = playSessionsProvider;
    this.privateStorageProvider = privateStorageProvider;
  }

  @Override
  public GameLauncher get() {
    // Java evaluates arguments left to right, so the providers are resolved in constructor order,
    // from context first to private storage last. Two get calls give two separate GameLauncher
    // objects.
    return newInstance(contextProvider.get(), profilesProvider.get(), daoProvider.get(), settingsProvider.get(), firmwareProvider.get(), saveSyncProvider.get(), playSessionsProvider.get(), privateStorageProvider.get());
  }

  public static GameLauncher_Factory create(Provider<Context> contextProvider,
      Provider<PlatformProfiles> profilesProvider, Provider<InstalledRomDao> daoProvider,
      Provider<SettingsRepository> settingsProvider, Provider<FirmwareManager> firmwareProvider,
      Provider<SaveSyncManager> saveSyncProvider,
      Provider<PlaySessionManager> playSessionsProvider,
      Provider<PrivateStorage> privateStorageProvider) {
    return new GameLauncher_Factory(contextProvider, profilesProvider, daoProvider, settingsProvider, firmwareProvider, saveSyncProvider, playSessionsProvider, privateStorageProvider);
  }

  /**
   * Argument order must match the GameLauncher constructor exactly. Callers that already hold the
   * dependencies can use this method without any providers.
   */
  public static GameLauncher newInstance(Context context, PlatformProfiles profiles,
      InstalledRomDao dao, SettingsRepository settings, FirmwareManager firmware,
      SaveSyncManager saveSync, PlaySessionManager playSessions, PrivateStorage privateStorage) {
    return new GameLauncher(context, profiles, dao, settings, firmware, saveSync, playSessions, privateStorage);
  }
}
