/*
 * Dagger implements this interface to build a DownloadWorker from the Context and WorkerParameters
 * supplied at run time.
 */
package app.evterix.download;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface DownloadWorker_AssistedFactory extends WorkerAssistedFactory<DownloadWorker> {
}
