/*
 * Builds DownloadWorker instances by combining two values known only when the work runs, the
 * Context and the WorkerParameters, with seven injected dependencies held as providers. It does
 * not implement Factory because get() needs those two runtime arguments. newInstance fixes the
 * constructor's argument order: the two runtime values first, then sessions, gateway, library,
 * storage, dao, errors and client.
 */
package app.evterix.download;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.evterix.data.auth.SessionStore;
import app.evterix.data.evterix.GatewayApi;
import app.evterix.data.local.InstalledRomDao;
import app.evterix.data.repo.LibraryRepository;
import app.evterix.storage.RomStorage;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DownloadWorker_Factory {
  private final Provider<SessionStore> sessionsProvider;

  private final Provider<GatewayApi> gatewayProvider;

  private final Provider<LibraryRepository> libraryProvider;

  private final Provider<RomStorage> storageProvider;

  private final Provider<InstalledRomDao> daoProvider;

  private final Provider<DownloadErrors> errorsProvider;

  private final Provider<OkHttpClient> clientProvider;

  /**
   * The constructor only stores the providers. Nothing is resolved until get(), so building this
   * factory creates no client, repository or DAO.
   */
  public DownloadWorker_Factory(Provider<SessionStore> sessionsProvider,
      Provider<GatewayApi> gatewayProvider, Provider<LibraryRepository> libraryProvider,
      Provider<RomStorage> storageProvider, Provider<InstalledRomDao> daoProvider,
      Provider<DownloadErrors> errorsProvider, Provider<OkHttpClient> clientProvider) {
    this.sessionsProvider = sessionsProvider;
    this.gatewayProvider = gatewayProvider;
    this.libraryProvider = libraryProvider;
    this.storageProvider = storageProvider;
    this.daoProvider = daoProvider;
    this.errorsProvider = errorsProvider;
    this.clientProvider = clientProvider;
  }

  /**
   * Every call resolves all seven providers again, so each worker gets whatever those bindings
   * yield at that moment. The Context is the one the caller passes in, not one taken from the
   * graph.
   */
  public DownloadWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, sessionsProvider.get(), gatewayProvider.get(), libraryProvider.get(), storageProvider.get(), daoProvider.get(), errorsProvider.get(), clientProvider.get());
  }

  public static DownloadWorker_Factory create(Provider<SessionStore> sessionsProvider,
      Provider<GatewayApi> gatewayProvider, Provider<LibraryRepository> libraryProvider,
      Provider<RomStorage> storageProvider, Provider<InstalledRomDao> daoProvider,
      Provider<DownloadErrors> errorsProvider, Provider<OkHttpClient> clientProvider) {
    return new DownloadWorker_Factory(sessionsProvider, gatewayProvider, libraryProvider, storageProvider, daoProvider, errorsProvider, clientProvider);
  }

  /**
   * The nine values are forwarded unchanged and in this exact order, so any change to the
   * DownloadWorker constructor must be matched here and in get().
   */
  public static DownloadWorker newInstance(Context appContext, WorkerParameters params,
      SessionStore sessions, GatewayApi gateway, LibraryRepository library, RomStorage storage,
      InstalledRomDao dao, DownloadErrors errors, OkHttpClient client) {
    return new DownloadWorker(appContext, params, sessions, gateway, library, storage, dao, errors, client);
  }
}
