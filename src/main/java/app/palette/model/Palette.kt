package app.palette.model

/**
 * premium is false unless given, and colors holds the caller's array itself.
 */
class Palette(title: String, colors: IntArray, premium: Boolean = false) {
    val title: String
    val colors: IntArray
    val premium: Boolean

    init {
        this.title = title
        this.colors = colors
        this.premium = premium
    }
}
