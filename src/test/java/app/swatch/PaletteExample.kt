package app.swatch

import android.graphics.Bitmap
import android.graphics.Color
import design.vek.color_gear.AspectRatio
import design.vek.color_gear.PaletteType
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Renders one palette to a PNG, as the app does before sharing it. Not a test: it asserts nothing.
 * Run it with -Dtest=PaletteExample and the palette.* properties that the README lists.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaletteExample {

    @Test
    fun render() {
        // Entries are split on commas and trimmed, so "#3366CC, #CC3333" parses. A missing
        // property throws before anything renders.
        val colors = System.getProperty("palette.colors").split(",").map { Color.parseColor(it.trim()) }
        // palette.type and palette.ratio must match the enum names exactly, case included, or
        // valueOf throws.
        val bitmap = PaletteRenderer().createPaletteBitmap(
            System.getProperty("palette.name"),
            colors,
            PaletteType.valueOf(System.getProperty("palette.type")),
            AspectRatio.valueOf(System.getProperty("palette.ratio")),
            System.getProperty("palette.width").toInt(),
            System.getProperty("palette.height").toInt()
        )

        val out = File(System.getProperty("palette.out"))
        // PNG is lossless, so the quality argument of 100 has no effect.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${out.path}: ${bitmap.width}x${bitmap.height}")
    }
}
