package app.evterix

import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import app.evterix.download.DownloadWorker
import app.evterix.sync.AppForeground
import coil.ImageLoader
import coil.ImageLoaderFactory
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import okhttp3.OkHttpClient

@HiltAndroidApp
class RetroApp : Hilt_RetroApp(), Configuration.Provider, ImageLoaderFactory {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    // Coil loads gateway covers through the app's client, so they carry the user's token.
    @Inject lateinit var okHttpClient: OkHttpClient

    @Inject lateinit var appForeground: AppForeground

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun newImageLoader(): ImageLoader =
        ImageLoader.Builder(this).okHttpClient(okHttpClient).build()

    override fun onCreate() {
        super.onCreate()
        DownloadWorker.createChannel(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(appForeground)
    }
}
