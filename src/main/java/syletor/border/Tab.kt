package syletor.border

/** App tabs with their label and glyph. */
enum class Tab(val label: String, val glyph: String) {
    /**
     * Labels and glyphs are literal strings, not localized resources.
     */
    Editor("Editor", "✎"),
    Settings("Settings", "⚙");
}
