/*
 * Turns a seed color stored in a secure system setting into a Compose ColorScheme. seedColor
 * returns an ARGB Int or null, and schemeFrom maps an ARGB seed through a tonal-spot scheme onto
 * Material3 roles. The two calls are independent, so a caller chains them and treats a null from
 * either as no seed-based scheme.
 */
package syletor.border

import android.content.Context
import android.provider.Settings
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import com.google.android.material.color.utilities.Hct
import com.google.android.material.color.utilities.MaterialDynamicColors
import com.google.android.material.color.utilities.SchemeTonalSpot
import org.json.JSONException
import org.json.JSONObject

/**
 * Themes the app from the system accent seed color stored at
 * `Settings.Secure.theme_customization_overlay_packages` → `android.theme.customization.system_palette`.
 *
 * Tonal mapping uses Material Color Utilities (via MDC); colors come from [SchemeTonalSpot].
 */
object SeedScheme {
    private const val OVERLAY_KEY = "theme_customization_overlay_packages"
    private const val PALETTE_KEY = "android.theme.customization.system_palette"

    /**
     * Returns null when the setting is absent, the JSON is malformed, the palette entry is missing
     * or blank, or the color cannot be parsed.
     */
    fun seedColor(context: Context): Int? {
        val raw = Settings.Secure.getString(context.contentResolver, OVERLAY_KEY) ?: return null
        return try {
            // optString falls back to the blank default, so a missing palette entry ends in null
            // rather than an exception.
            val hex = JSONObject(raw).optString(PALETTE_KEY, "")
            if (hex.isBlank()) null else parseColor(hex)
        } catch (_: JSONException) {
            null
        }
    }

    private fun parseColor(raw: String): Int? {
        // Strips one leading '#' and the surrounding whitespace before matching the hex patterns.
        val h = raw.removePrefix("#").trim()
        return try {
            // Text that matches neither hex pattern is parsed as a decimal number from raw. A
            // leading '#' then makes the parse fail, which gives null.
            when {
                // Six hex digits get an opaque alpha: "336699" becomes 0xFF336699.
                h.matches(Regex("[0-9a-fA-F]{6}")) -> (0xFF000000.toInt() or h.toInt(16))
                // Eight digits already carry alpha. They go through Long because values from
                // 80000000 upward overflow an Int parse; toInt then keeps the same 32 bits as a
                // negative Int.
                h.matches(Regex("[0-9a-fA-F]{8}")) -> h.toLong(16).toInt()
                else -> raw.trim().toLong().toInt()
            }
        } catch (_: NumberFormatException) {
            null
        }
    }

    /** Builds a tonal-spot color scheme from [seed]; null if that fails. */
    fun schemeFrom(seed: Int, dark: Boolean): ColorScheme? {
        fun col(argb: Int): Color = Color(argb)

        // runCatching turns any exception from the color library into a null scheme.
        return runCatching {
            // The last argument is the contrast level, and 0.0 selects standard contrast.
            val scheme = SchemeTonalSpot(Hct.fromInt(seed), dark, 0.0)
            val roles = MaterialDynamicColors()
            // Roles not overwritten in the copy below keep the stock Material3 light or dark
            // values.
            val base = if (dark) darkColorScheme() else lightColorScheme()
            base.copy(
                primary = col(roles.primary().getArgb(scheme)),
                onPrimary = col(roles.onPrimary().getArgb(scheme)),
                primaryContainer = col(roles.primaryContainer().getArgb(scheme)),
                onPrimaryContainer = col(roles.onPrimaryContainer().getArgb(scheme)),
                secondary = col(roles.secondary().getArgb(scheme)),
                onSecondary = col(roles.onSecondary().getArgb(scheme)),
                secondaryContainer = col(roles.secondaryContainer().getArgb(scheme)),
                onSecondaryContainer = col(roles.onSecondaryContainer().getArgb(scheme)),
                tertiary = col(roles.tertiary().getArgb(scheme)),
                onTertiary = col(roles.onTertiary().getArgb(scheme)),
                tertiaryContainer = col(roles.tertiaryContainer().getArgb(scheme)),
                onTertiaryContainer = col(roles.onTertiaryContainer().getArgb(scheme)),
                background = col(roles.background().getArgb(scheme)),
                onBackground = col(roles.onBackground().getArgb(scheme)),
                surface = col(roles.surface().getArgb(scheme)),
                onSurface = col(roles.onSurface().getArgb(scheme)),
                surfaceVariant = col(roles.surfaceVariant().getArgb(scheme)),
                onSurfaceVariant = col(roles.onSurfaceVariant().getArgb(scheme)),
                error = col(roles.error().getArgb(scheme)),
                onError = col(roles.onError().getArgb(scheme)),
                outline = col(roles.outline().getArgb(scheme)),
                outlineVariant = col(roles.outlineVariant().getArgb(scheme)),
            )
        }.getOrNull()
    }
}
