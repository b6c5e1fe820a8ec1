/*
 * Builds DownloadsViewModel instances from one DownloadRepository provider. The provider is stored
 * at construction. Each get call reads it and passes the value to newInstance, which calls the
 * constructor.
 */
package app.evterix.ui.downloads;

import app.evterix.download.DownloadRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadsViewModel_Factory implements Factory<DownloadsViewModel> {
  private final Provider<DownloadRepository> downloadsProvider;

  public DownloadsViewModel_Factory(Provider<DownloadRepository> downloadsProvider) {
    this.downloadsProvider = downloadsProvider;
  }

  @Override
  public DownloadsViewModel get() {
    // A new DownloadsViewModel is made on every call, and the repository is read again each time.
    return newInstance(downloadsProvider.get());
  }

  public static DownloadsViewModel_Factory create(
      Provider<DownloadRepository> downloadsProvider) {
    return new DownloadsViewModel_Factory(downloadsProvider);
  }

  public static DownloadsViewModel newInstance(DownloadRepository downloads) {
    return new DownloadsViewModel(downloads);
  }
}
