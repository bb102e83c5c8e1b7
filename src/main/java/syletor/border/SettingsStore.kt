package syletor.border

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** App-level preferences. */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
