package syletor.border.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * These feed LightColors; DarkColors uses only AccentDark from this file.
 */
val Ink        = Color(0xFF1A1A1A)   // near-black text color
val Paper      = Color(0xFFFAFAF7)   // near-white background
val Accent     = Color(0xFF3A6EA5)   // primary accent
val AccentDark = Color(0xFF9EC1E8)   // lighter accent for dark mode
val Muted      = Color(0xFF6B6B6B)   // grey secondary detail
