package app.evterix.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Preferences DataStore holding the user's settings. */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
