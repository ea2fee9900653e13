/*
 * Parses palette JSON through Gson with the palette deserializer registered and checks how colour
 * strings become ints: the title is kept, six hex digits with or without '#' get full alpha, eight
 * digits keep their own alpha, and empty or non-hex strings throw.
 */
package app.palette.click;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.palette.model.Palette;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

/** The palette file's colour parsing, with the deserializer registered as ColoringActivity does. */
public class PaletteDeserializerTest {

    final Gson gson = new GsonBuilder().registerTypeAdapter(Palette.class, new PaletteDeserializer()).create();

    Palette parse(String colours) {
        return gson.fromJson("{\"title\": \"Night Sky\", \"colors\": [" + colours + "]}", Palette.class);
    }

    @Test
    public void sixDigitColoursBecomeOpaqueEightDigitOnesKeepTheirAlpha() {
        Palette palette = parse("\"#F8BBD0\", \"F8BBD0\", \"#80FF0000\"");
        assertEquals("Night Sky", palette.title);
        assertArrayEquals(new int[] {0xFFF8BBD0, 0xFFF8BBD0, 0x80FF0000}, palette.colors);
    }

    @Test
    public void emptyOrNonHexColoursAreRejected() {
        // An empty string fails with an index error before any hex parsing, not with a number
        // error.
        assertThrows(IndexOutOfBoundsException.class, () -> parse("\"\""));
        assertThrows(NumberFormatException.class, () -> parse("\"#F8BBZ0\""));
    }
}
