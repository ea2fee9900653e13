/*
 * Gson deserializer that builds a Palette from a JSON object's "title" string and "colors" array
 * of hex strings, converting each colour to a packed ARGB int.
 */
package app.palette.click

import app.palette.model.Palette
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class PaletteDeserializer : JsonDeserializer<Palette> {
    override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): Palette {
        val title = json.asJsonObject.get("title").asString
        val colorsElement = json.asJsonObject.get("colors") as JsonArray?
        val colors = IntArray(colorsElement!!.size())
        for (i in 0 until colorsElement!!.size()) {
            var hex = colorsElement!!.get(i).asString
            if (hex[0] == '#') {
                hex = hex.substring(1)
            }
            // Parsing as Long keeps eight-digit values such as "FF112233" from overflowing Int.
            var color = hex.toLong(16)
            // colours given without alpha are made fully opaque
            if (hex.length == 6) {
                // For example, "112233" becomes 0xFF112233.
                color = color or -0x1000000L
            }
            // Keeps the low 32 bits, so opaque colours become negative ints.
            colors[i] = color.toInt()
        }
        return Palette(title, colors)
    }
}
