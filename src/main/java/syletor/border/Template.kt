package syletor.border

object Template {
    /** User-pickable variable with a sample value. */
    data class Var(val token: String, val label: String, val example: String)

    val pickable: List<Var> = listOf(
        Var("camera", "Camera", "Sony ILCE-7M4"),
        Var("lens", "Lens", "FE 35mm F1.4 GM"),
        Var("aperture", "Aperture", "f/1.4"),
        Var("shutter", "Shutter", "1/250s"),
        Var("iso", "ISO", "ISO 400"),
        Var("focal", "Focal", "35mm"),
        Var("focal35", "Focal 35mm", "52mm"),
        Var("date", "Date", "2026-05-31"),
        Var("ev", "Exp. comp", "+0.3 EV"),
        Var("artist", "Artist", "Jane Doe"),
        Var("copyright", "Copyright", "© 2026"),
    )

    /**
     * Only word characters count, so "{a-b}" is left as written.
     */
    private val token = Regex("\\{(\\w+)\\}")
    private val spaces = Regex("\\s+")

    /**
     * Substitute {tokens}; any token without a value is removed, then whitespace
     * is collapsed and the result trimmed.
     */
    fun apply(text: String, values: Map<String, String>): String {
        if (text.isEmpty()) return text
        /**
         * With only camera set, "{camera}  {lens}" gives "Sony ILCE-7M4": the missing lens becomes
         * empty and the leftover spaces collapse.
         */
        return text.replace(token) { values[it.groupValues[1]].orEmpty() }
            .replace(spaces, " ")
            .trim()
    }
}
