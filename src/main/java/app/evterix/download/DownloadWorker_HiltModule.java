/*
 * Adds the assisted factory for DownloadWorker to a string-keyed map of worker factories.
 */
package app.evterix.download;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

/**
 * A module that binds {@link WorkerAssistedFactory} of {@link DownloadWorker}.
 */
@dagger.Module
public interface DownloadWorker_HiltModule {
  /**
   * The key must match DownloadWorker's fully qualified class name, because lookups use that name.
   * Moving or renaming the class without updating the key leaves the worker with no factory.
   */
  @Binds
  @IntoMap
  @StringKey("app.evterix.download.DownloadWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(DownloadWorker_AssistedFactory factory);
}
