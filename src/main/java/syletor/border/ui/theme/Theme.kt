/*
 * Builds the app's Material 3 theme by choosing one color scheme and passing it to MaterialTheme
 * with default typography. A scheme from SeedScheme's seed color comes first, then the
 * wallpaper-based dynamic scheme, then the fixed palettes built from the shared theme colors.
 */
package syletor.border.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import syletor.border.SeedScheme

private val White = Color(0xFFFFFFFF)
private val NearBlack = Color(0xFF121212)

/**
 * Accent takes white text and Paper takes Ink; roles left unset keep Material's default light
 * values.
 */
private val LightColors = lightColorScheme(
    primary = Accent,
    onPrimary = White,
    background = Paper,
    onBackground = Ink,
    surface = Paper,
    onSurface = Ink,
    onSurfaceVariant = Muted,
)

/**
 * With no onPrimary set, text on AccentDark uses Material's default dark onPrimary.
 */
private val DarkColors = darkColorScheme(
    primary = AccentDark,
    background = NearBlack,
    onBackground = White,
    surface = NearBlack,
    onSurface = White,
)

@Composable
fun BorderM8Theme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    // A seed-color scheme wins if one is set; otherwise dynamic color; otherwise the built-in palette.
    val seeded = SeedScheme.seedColor(context)?.let { SeedScheme.schemeFrom(it, darkTheme) }
    val colors = when {
        seeded != null -> seeded
        // Dynamic schemes need API 31, so older devices fall back to the fixed palettes even when
        // dynamicColor is true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        else -> if (darkTheme) DarkColors else LightColors
    }
    MaterialTheme(colorScheme = colors, typography = Typography(), content = content)
}
