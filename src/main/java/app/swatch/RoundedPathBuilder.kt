package app.swatch

import android.graphics.Path

/**
 * The bottom pairs of the first array are zero, so those corners stay square. addRoundRect needs
 * eight radii, and both arrays supply exactly eight.
 */
object RoundedPathBuilder {

    /**
     * Builds a rounded rectangle path.
     *
     * @param roundTopOnly Whether only the top two corners are rounded; the bottom ones stay square.
     */
    fun createRoundedPath(
        left: Float,
        top: Float,
        right: Float,
        bottom: Float,
        rx: Float,
        ry: Float,
        roundTopOnly: Boolean
    ): Path {
        // Radii come as four x/y pairs for top-left, top-right, bottom-right and bottom-left.
        val radii = if (roundTopOnly) {
            floatArrayOf(rx, ry, rx, ry, 0f, 0f, 0f, 0f)
        } else {
            floatArrayOf(rx, ry, rx, ry, rx, ry, rx, ry)
        }

        return Path().apply {
            addRoundRect(left, top, right, bottom, radii, Path.Direction.CW)
        }
    }
}
