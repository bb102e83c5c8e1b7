/*
 * Maps font keys to bundled font resources and loads them as Typefaces; every lookup goes through
 * byKey, so unknown keys still yield a font resource.
 */
package syletor.border

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

object FontCatalog {

    data class Entry(val key: String, val displayName: String, val resId: Int)

    val fonts = listOf(
        Entry("lora", "Lora", R.font.lora),
        Entry("neuton", "Neuton", R.font.neuton),
        Entry("averia_serif_libre", "Averia Serif Libre", R.font.averiaseriflibre),
        Entry("caudex", "Caudex", R.font.caudex),
        Entry("literata", "Literata", R.font.literata),
        Entry("solway", "Solway", R.font.solway)
    )

    /**
     * These defaults match keys in fonts; a key not in the list would silently resolve to "lora".
     */
    const val DEFAULT_LINE1 = "solway"
    const val DEFAULT_LINE2 = "literata"

    // Unknown keys fall back to the first font in the list.
    fun byKey(key: String): Entry = fonts.firstOrNull { it.key == key } ?: fonts.first()

    fun typeface(context: Context, key: String): Typeface? {
        val resId = byKey(key).resId
        // runCatching turns any exception thrown while loading into a null result.
        return runCatching { ResourcesCompat.getFont(context, resId) }.getOrNull()
    }
}
