/*
 * Builds DownloadRepository from five collaborators: an Android Context, the InstalledRomDao, the
 * SessionStore, RomStorage and DownloadErrors. get() resolves every provider at call time and
 * passes the values by position to newInstance, which calls the constructor. create() is how the
 * factory is assembled from the providers.
 */
package app.evterix.download;

import android.content.Context;

import app.evterix.data.auth.SessionStore;
import app.evterix.data.local.InstalledRomDao;
import app.evterix.storage.RomStorage;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadRepository_Factory implements Factory<DownloadRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<InstalledRomDao> daoProvider;

  private final Provider<SessionStore> sessionsProvider;

  private final Provider<RomStorage> storageProvider;

  /**
   * DownloadErrors also arrives through a provider. This repository and the download worker
   * factory both request it from the same binding, so that binding's scope decides whether they
   * share one object.
   */
  private final Provider<DownloadErrors> errorsProvider;

  public DownloadRepository_Factory(Provider<Context> contextProvider,
      Provider<InstalledRomDao> daoProvider, Provider<SessionStore> sessionsProvider,
      Provider<RomStorage> storageProvider, Provider<DownloadErrors> errorsProvider) {
    this.contextProvider = contextProvider;
    this.daoProvider = daoProvider;
    this.sessionsProvider = sessionsProvider;
    this.storageProvider = storageProvider;
    this.errorsProvider = errorsProvider;
  }

  @Override
  public DownloadRepository get() {
    // The argument order must follow the constructor: context, dao, sessions, storage, then
    // errors.
    return newInstance(contextProvider.get(), daoProvider.get(), sessionsProvider.get(), storageProvider.get(), errorsProvider.get());
  }

  public static DownloadRepository_Factory create(Provider<Context> contextProvider,
      Provider<InstalledRomDao> daoProvider, Provider<SessionStore> sessionsProvider,
      Provider<RomStorage> storageProvider, Provider<DownloadErrors> errorsProvider) {
    return new DownloadRepository_Factory(contextProvider, daoProvider, sessionsProvider, storageProvider, errorsProvider);
  }

  public static DownloadRepository newInstance(Context context, InstalledRomDao dao,
      SessionStore sessions, RomStorage storage, DownloadErrors errors) {
    return new DownloadRepository(context, dao, sessions, storage, errors);
  }
}
