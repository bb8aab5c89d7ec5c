/*
 * Renders the fixed four-colour "Sunset Coast" palette through PaletteRenderer under Robolectric's
 * native graphics, then reads pixels back to check each layout. Every sample point is rebuilt from
 * the layout's fractions of the bitmap width or height, so a change to those fractions in the
 * renderer needs the same change here. Solid fills are checked for exact colour equality. Rounded
 * corners, the credit text and gradient blending are checked against the distance thresholds 16
 * and 64 instead. The last test pins down the exceptions thrown for null colours and zero sizes.
 */
package app.swatch

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.text.TextPaint
import design.vek.color_gear.AspectRatio
import design.vek.color_gear.PaletteType
import kotlin.math.abs
import kotlin.math.max
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

// Below, every x scales from the bitmap's width (w) and every y from its height (h).
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PaletteRendererTest {

    /**
     * Several expected positions assume exactly four colours, such as four Rectangle slots and two
     * Spot rows of two.
     */
    private val colors = listOf("#3366CC", "#CC3333", "#33CC66", "#FFCC00").map { Color.parseColor(it) }

    /**
     * Every render first asserts that the bitmap has the requested size, so later pixel reads stay
     * in bounds.
     */
    private fun render(type: PaletteType, width: Int, height: Int, ratio: AspectRatio = AspectRatio.Square): Bitmap {
        val bitmap = PaletteRenderer().createPaletteBitmap("Sunset Coast", colors, type, ratio, width, height)
        assertEquals(width, bitmap.width)
        assertEquals(height, bitmap.height)
        return bitmap
    }

    /**
     * Coordinates are truncated, so 233.1 reads pixel 233.
     */
    private fun Bitmap.at(x: Float, y: Float) = getPixel(x.toInt(), y.toInt())

    // The largest difference over the red, green and blue channels.
    private fun distance(a: Int, b: Int) =
        max(abs(Color.red(a) - Color.red(b)), max(abs(Color.green(a) - Color.green(b)), abs(Color.blue(a) - Color.blue(b))))

    // RoundRectWithGradient centres its bars, 0.114 of the width each with gaps of 0.024, along the width.
    private fun barLeft(size: Float, index: Int): Float {
        val item = size * 0.114f
        val gap = size * 0.024f
        // At size 1080 the bars are 123.12 wide with gaps of 25.92, spanning 570.24 in total. Bar
        // 0 therefore starts at 540 - 285.12 = 254.88, and each later bar starts 149.04 further
        // right.
        return size / 2f - (item * colors.size + gap * (colors.size - 1)) / 2f + index * (item + gap)
    }

    @Test
    fun rectangleDrawsOneStripPerColor() {
        val w = 1200f
        val h = 900f
        val bitmap = render(PaletteType.Rectangle, 1200, 900)
        // At 1200×900 each slot is 243 wide, so strip 0 is sampled at x 111.6 + 121.5 = 233.1 and
        // y 538.65, midway between 0.448 and 0.749 of the height.
        val slot = w * 0.81f / colors.size
        colors.forEachIndexed { index, color ->
            assertEquals(color, bitmap.at(w * 0.093f + slot * (index + 0.5f), h * (0.448f + 0.749f) / 2f))
        }
        // The credit's baseline sits 0.084 of the height above the bottom edge, centred.
        val credit = (2..20).flatMap { dy -> (-60..60).map { dx -> bitmap.at(w / 2f + dx, h * 0.916f - dy) } }
        // Some pixel in the 121×19 window above the baseline must differ from the #F4F4F4
        // background by more than 64 on a channel, which shows that text was drawn there.
        assertTrue(credit.any { distance(it, Color.parseColor("#FFF4F4F4")) > 64 })
    }

    @Test
    fun gradientDrawsOneCirclePerColor() {
        val size = 1080f
        val bitmap = render(PaletteType.Gradient, 1080, 1080)
        // At size 1080 the slots are 218.7 wide, and the circles are sampled at y 0.623 × 1080 =
        // 672.84.
        val slot = size * 0.81f / colors.size
        colors.forEachIndexed { index, color ->
            assertEquals(color, bitmap.at(size * 0.093f + slot * (index + 0.5f), size * (0.584f + 0.039f)))
        }
    }

    @Test
    fun legacyDrawsOneSquarePerColorAlongTheWidth() {
        val h = 1080f
        val bitmap = render(PaletteType.Legacy, 1920, 1080, AspectRatio.Landscape)
        // Squares are 371.52 with gaps of 64.8, both taken from the height, so square 1 starts at
        // 64.8 + 436.32 = 501.12.
        val square = h * 0.344f
        colors.forEachIndexed { index, color ->
            val left = h * 0.06f + index * (square + h * 0.06f)
            assertEquals(color, bitmap.at(left + square / 2f, h * 0.234f + square / 2f))
        }
    }

    @Test
    fun roundRectWithGradientDrawsOneBarPerColor() {
        val size = 1080f
        val bitmap = render(PaletteType.RoundRectWithGradient, 1080, 1080)
        colors.forEachIndexed { index, color ->
            assertEquals(color, bitmap.at(barLeft(size, index) + size * 0.114f / 2f, size * (0.104f + 0.424f / 2f)))
        }
    }

    @Test
    fun spotDrawsOneLeafPerColorInTwoColumns() {
        val size = 1080f
        val bitmap = render(PaletteType.Spot, 1080, 1080)
        fun textHeight(text: String, textSize: Float) =
            Rect().also { TextPaint().apply { this.textSize = textSize }.getTextBounds(text, 0, text.length, it) }.height()
        val nameHeight = textHeight("Sunset Coast", size * 0.03f)
        val hexHeight = textHeight("#FFFFFF", size * 0.025f)
        // Whatever height remains after the name, the three hex labels and the margins is split
        // equally into three rows.
        val item = (size - nameHeight - size * 0.08f - 3 * hexHeight - 2 * size * 0.05f - 2 * size * 0.03f) / 3
        val leaf = item * 0.64f
        colors.forEachIndexed { index, color ->
            val row = index / 2
            // Integer division puts indices 0 and 1 in row 0 and indices 2 and 3 in row 1.
            val top = size * 0.05f + 2 * size * 0.03f + nameHeight + item * 0.18f + row * (item * 0.18f + leaf + hexHeight + item * 0.1f)
            // Even indices end 92.88 left of centre and odd ones start 92.88 right of it (0.086 of
            // the size each way).
            val left = if (index % 2 == 0) size / 2f - size / 2f * 0.172f - leaf else size / 2f + size / 2f * 0.172f
            assertEquals(color, bitmap.at(left + leaf / 2f, top + leaf / 2f))
        }
    }

    @Test
    fun gradientBarRoundsOnlyItsTopCorners() {
        val size = 1080f
        val bitmap = render(PaletteType.Gradient, 1080, 1080)
        val left = size * 0.093f + 5
        val first = colors.first()
        // Five pixels above the bar's bottom edge the fill must match the first colour within 16
        // on every channel.
        assertTrue(distance(first, bitmap.at(left, size * (0.228f + 0.3f) - 5)) < 16)
        // Five pixels below the top edge, the rounded top-left corner leaves the background
        // showing, so the pixel differs by more than 64.
        assertTrue(distance(first, bitmap.at(left, size * 0.228f + 5)) > 64)
    }

    @Test
    fun roundRectWithGradientLastCircleBlendsIntoTheFirstColor() {
        val size = 1080f
        val bitmap = render(PaletteType.RoundRectWithGradient, 1080, 1080)
        val item = size * 0.114f
        // Along the gradient's diagonal, nine tenths of the radius from the last circle's centre.
        val step = item / 2f * 0.9f * 0.7071f
        val x = barLeft(size, colors.size - 1) + item / 2f + step
        val pixel = bitmap.at(x, size * 0.656f + item / 2f + step)
        assertTrue(distance(colors.first(), pixel) < distance(colors.last(), pixel))
    }

    @Test
    fun rectangleRoundsOnlyTheOuterBottomCorners() {
        val w = 1200f
        val h = 900f
        val bitmap = render(PaletteType.Rectangle, 1200, 900)
        val slot = w * 0.81f / colors.size
        // The strips are sampled at y 669.1 at this size, five pixels above their bottom edge.
        val bottom = h * 0.749f - 5
        fun rounded(index: Int, x: Float) = distance(colors[index], bitmap.at(x, bottom)) > 64
        colors.indices.forEach { index ->
            val left = w * 0.093f + slot * index + 5
            val right = w * 0.093f + slot * (index + 1) - 5
            // Only strip 0's bottom-left corner and the last strip's bottom-right corner lose
            // their colour, so inner corners stay square.
            assertEquals(index == 0, rounded(index, left))
            assertEquals(index == colors.size - 1, rounded(index, right))
        }
    }

    @Test
    fun nullColorsAndEmptySizesThrow() {
        val renderer = PaletteRenderer()
        // Null colours are expected to raise NullPointerException, and a zero width or height to
        // raise IllegalArgumentException.
        assertThrows(NullPointerException::class.java) {
            renderer.createPaletteBitmap("Empty", null, PaletteType.Rectangle, AspectRatio.Square, 1080, 1080)
        }
        assertThrows(IllegalArgumentException::class.java) {
            renderer.createPaletteBitmap("Flat", colors, PaletteType.Rectangle, AspectRatio.Square, 0, 1080)
        }
        assertThrows(IllegalArgumentException::class.java) {
            renderer.createPaletteBitmap("Flat", colors, PaletteType.Rectangle, AspectRatio.Square, 1080, 0)
        }
    }
}
