/*
 * Builds PlaySessionManager from seven providers: context, settings, the installed-ROM DAO,
 * SaveSyncManager, usage events, a kotlinx.serialization Json instance and private storage. create
 * stores the providers. get resolves them in constructor order and passes the values to
 * newInstance, which invokes the constructor, so each get returns a separate manager.
 */
package app.evterix.sync;

import android.content.Context;

import app.evterix.data.evterix.UsageEvents;
import app.evterix.data.local.InstalledRomDao;
import app.evterix.data.settings.SettingsRepository;
import app.evterix.shell.PrivateStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

public final class PlaySessionManager_Factory implements Factory<PlaySessionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<InstalledRomDao> daoProvider;

  private final Provider<SaveSyncManager> saveSyncProvider;

  private final Provider<UsageEvents> eventsProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<PrivateStorage> privateStorageProvider;

  public PlaySessionManager_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<InstalledRomDao> daoProvider,
      Provider<SaveSyncManager> saveSyncProvider, Provider<UsageEvents> eventsProvider,
      Provider<Json> jsonProvider, Provider<PrivateStorage> privateStorageProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.daoProvider = daoProvider;
    this.saveSyncProvider = saveSyncProvider;
    this.eventsProvider = eventsProvider;
    this.jsonProvider = jsonProvider;
    this.privateStorageProvider = privateStorageProvider;
  }

  @Override
  public PlaySessionManager get() {
    // Every get makes seven provider calls in this order: context, settings, DAO, save sync,
    // events, Json, private storage. This class caches none of the results.
    return newInstance(contextProvider.get(), settingsProvider.get(), daoProvider.get(), saveSyncProvider.get(), eventsProvider.get(), jsonProvider.get(), privateStorageProvider.get());
  }

  public static PlaySessionManager_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider, Provider<InstalledRomDao> daoProvider,
      Provider<SaveSyncManager> saveSyncProvider, Provider<UsageEvents> eventsProvider,
      Provider<Json> jsonProvider, Provider<PrivateStorage> privateStorageProvider) {
    return new PlaySessionManager_Factory(contextProvider, settingsProvider, daoProvider, saveSyncProvider, eventsProvider, jsonProvider, privateStorageProvider);
  }

  /**
   * Arguments pass one-to-one, in this order, to the PlaySessionManager constructor. Callers
   * holding the values can skip the providers entirely.
   */
  public static PlaySessionManager newInstance(Context context, SettingsRepository settings,
      InstalledRomDao dao, SaveSyncManager saveSync, UsageEvents events, Json json,
      PrivateStorage privateStorage) {
    return new PlaySessionManager(context, settings, dao, saveSync, events, json, privateStorage);
  }
}
