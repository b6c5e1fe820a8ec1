package app.evterix

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric runs every test in one process, but each test is a new install with its own files: the app's
 * preferencesDataStore delegates keep the DataStore of the test that first used them, so before each test they let
 * go of it, and the test's first use opens a store in its own files, empty as on a new install.
 */
class FreshProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        mapOf("data.settings.SettingsRepositoryKt" to "settingsDataStore", "data.auth.SessionDataStoreKt" to "sessionPrefs").forEach { (file, name) ->
            val delegate = Class.forName("app.evterix.$file").getDeclaredField("$name\$delegate").apply { isAccessible = true }.get(null)
            delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
        }
    }
}
