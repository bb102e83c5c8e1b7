/*
 * Stores the font keys and default texts in one Preferences DataStore. Each value is read as a
 * Flow with a fallback, and each setter suspends until its edit is committed.
 */
package syletor.border

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** App-level preferences. */
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * Every Flow here maps the same data stream, so it emits after a change to any key, possibly
 * repeating its own value.
 */
class SettingsStore(private val context: Context) {

    // Key names are the on-disk identifiers; renaming one makes stored values read as absent.
    private val line1Key = stringPreferencesKey("line1_font")
    private val line2Key = stringPreferencesKey("line2_font")
    private val defaultText1Key = stringPreferencesKey("default_text_line1")
    private val defaultText2Key = stringPreferencesKey("default_text_line2")

    // With no stored value, the catalog default is used.
    val line1Font: Flow<String> = context.settingsDataStore.data.map {
        it[line1Key] ?: FontCatalog.DEFAULT_LINE1
    }

    val line2Font: Flow<String> = context.settingsDataStore.data.map {
        it[line2Key] ?: FontCatalog.DEFAULT_LINE2
    }

    // An absent default text reads as an empty string.
    val defaultText1: Flow<String> = context.settingsDataStore.data.map {
        it[defaultText1Key] ?: ""
    }

    val defaultText2: Flow<String> = context.settingsDataStore.data.map {
        it[defaultText2Key] ?: ""
    }

    suspend fun setLine1Font(key: String) {
        context.settingsDataStore.edit { it[line1Key] = key }
    }

    suspend fun setLine2Font(key: String) {
        context.settingsDataStore.edit { it[line2Key] = key }
    }

    // The value is written exactly as given; any trimming is done by the caller.
    suspend fun setDefaultText1(value: String) {
        context.settingsDataStore.edit { it[defaultText1Key] = value }
    }

    suspend fun setDefaultText2(value: String) {
        context.settingsDataStore.edit { it[defaultText2Key] = value }
    }
}
