/*
 * Lists the two frame shapes a palette render can be asked for.
 */
package design.vek.color_gear

enum class AspectRatio {
    Square,
    Landscape
}
