package app.evterix.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The delegate keeps a single DataStore per process, as two on one file would throw. */
private val Context.sessionPrefs: DataStore<Preferences> by preferencesDataStore(name = "session")

fun getSessionDataStore(context: Context): DataStore<Preferences> = context.sessionPrefs
