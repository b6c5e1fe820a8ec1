// A stand-in for Android's part of a process start, which Robolectric leaves out; not part of the app.
package app.evterix.stubs

import androidx.startup.InitializationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowEnvironment

/**
 * Starts the manifest's start-up provider, as Android does before any activity (ProcessLifecycleOwner), and gives
 * the device its shared storage.
 */
class Host : ExternalResource() {
    override fun before() {
        ShadowEnvironment.addExternalDir("emulated/0")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "app.evterix.androidx-startup")
    }
}
