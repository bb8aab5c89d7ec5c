/*
 * Enumerates the five palette layouts a render can be asked to draw.
 */
package design.vek.color_gear

enum class PaletteType {
    Rectangle,
    Gradient,
    Legacy,
    RoundRectWithGradient,
    Spot
}
