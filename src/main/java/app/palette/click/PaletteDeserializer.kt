package app.palette.click

import app.palette.model.Palette
import b.f.b.l
import b.f.b.m
import b.f.b.n
import b.f.b.o
import java.lang.reflect.Type

class PaletteDeserializer : n<Palette> {
    override fun a(element: o, type: Type, context: m): Palette {
        val title = (element.a().a.c("title")?.h as o).c()
        val colorsElement = element.a().a.c("colors")?.h as l?
        val colors = IntArray(colorsElement!!.b.size)
        for (i in 0 until colorsElement!!.b.size) {
            var hex = colorsElement!!.b[i].c()
            // A leading '#' is optional, and an empty string throws here.
            if (hex[0] == '#') {
                hex = hex.substring(1)
            }
            var color = hex.toLong(16)
            // colours given without alpha are made fully opaque
            if (hex.length == 6) {
                color = color or -0x1000000L
            }
            // Parsing as Long accepts eight-digit values above 7FFFFFFF. toInt keeps the low 32
            // bits, so "FF8800" becomes 0xFFFF8800.
            colors[i] = color.toInt()
        }
        return Palette(title, colors)
    }
}
