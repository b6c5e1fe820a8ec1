/*
 * Fills three fields of RetroApp: the worker factory, the HTTP client and the foreground tracker.
 * The values come from providers given to the constructor or to create. On each call,
 * injectMembers calls each provider's get once, in a fixed order, and passes the result to a
 * static setter that writes the field directly.
 */
package app.evterix;

import androidx.hilt.work.HiltWorkerFactory;

import app.evterix.sync.AppForeground;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class RetroApp_MembersInjector implements MembersInjector<RetroApp> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<AppForeground> appForegroundProvider;

  public RetroApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AppForeground> appForegroundProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.appForegroundProvider = appForegroundProvider;
  }

  public static MembersInjector<RetroApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<OkHttpClient> okHttpClientProvider,
      Provider<AppForeground> appForegroundProvider) {
    return new RetroApp_MembersInjector(workerFactoryProvider, okHttpClientProvider, appForegroundProvider);
  }

  @Override
  public void injectMembers(RetroApp instance) {
    // Each value is fetched and stored before the next provider is asked, so if one get call
    // throws, the fields after it stay unset.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectOkHttpClient(instance, okHttpClientProvider.get());
    injectAppForeground(instance, appForegroundProvider.get());
  }

  /**
   * The setters write without null checks, and the fields must stay non-private for these direct
   * writes.
   */
  public static void injectWorkerFactory(RetroApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectOkHttpClient(RetroApp instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }

  public static void injectAppForeground(RetroApp instance, AppForeground appForeground) {
    instance.appForeground = appForeground;
  }
}
