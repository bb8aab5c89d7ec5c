/*
 * Renders a named color palette into a new ARGB_8888 bitmap in one of five layouts, one per
 * PaletteType branch. createPaletteBitmap is the only public entry: it picks a private generator
 * method and hands it to renderToBitmap, which makes the bitmap and canvas and then calls the
 * generator. Each generator first paints the whole canvas with a background color. Every size,
 * position and font size is a fixed fraction of the render width or height, so a layout fits any
 * pixel size. Each generator ends by calling drawCredit to put the credit line near the bottom.
 */
package app.swatch

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import android.text.TextUtils
import design.vek.color_gear.AspectRatio
import design.vek.color_gear.PaletteType

/**
 * Has no fields. Each call builds fresh Paint, Path and Bitmap objects, so separate calls share no
 * drawing state.
 */
class PaletteRenderer {

    /**
     * Draws the app credit line on a canvas.
     *
     * @param canvas The Canvas to draw on.
     * @param x The x-coordinate for the text.
     * @param y The y-coordinate for the text baseline.
     * @param textSize The size of the text.
     * @param isCentered Whether the text is centered horizontally on x.
     */
    private fun drawCredit(canvas: Canvas, x: Float, y: Float, textSize: Float, isCentered: Boolean = true) {

        // When isCentered is false the paint keeps the default left alignment, so x becomes the
        // text's left start, which is how generateLegacy places its footer.
        val creditTextPaint = TextPaint().apply {
            color = Color.DKGRAY
            if (isCentered) {
                textAlign = Paint.Align.CENTER
            }
            this.textSize = textSize
            isAntiAlias = true
        }

        // y is the baseline, so descenders fall below it.
        canvas.drawText("by Color Gear app", x, y, creditTextPaint)
    }

    /**
     * Draws a white rounded frame with a blurred shadow on a light gray background. It fills the
     * frame's top band with a horizontal gradient through all the colors. Under that band it draws
     * a row of circles, one per color, each with its six-digit hex code below it. Each color gets
     * an equal slot of frameWidth / colors.size, and its circle and label are centred in that
     * slot.
     */
    private fun generateGradient(
        paletteName: String,
        colors: List<Int>,
        renderHeight: Int,
        renderWidth: Int,
        canvas: Canvas,
        aspectRatio: AspectRatio
    ) {
        // The frame's top is at 22.8% of the height and it is 54.4% tall, so its bottom is at
        // 77.2%. Its left edge is at 9.3% of the width and it is 81% wide, leaving 9.7% on the
        // right.
        val frameY = renderHeight * 0.228f
        val frameHeight = renderHeight * 0.544f
        val frameX = renderWidth * 0.093f
        val frameWidth = renderWidth * 0.81f
        // An empty colors list gives a float division by zero (Infinity), and the LinearGradient
        // below needs at least two colors.
        // Example: renderWidth 1000 and 4 colors give a frameWidth of 810 and a slot of 202.5.
        val itemWidth = frameWidth / colors.size

        // This is how far the credit baseline sits above the bottom edge.
        val padding_edge = renderHeight * 0.084f
        val cornerRadius = renderWidth * 0.049f

        canvas.drawColor(Color.WHITE)

        // Hex code paint and helper text bounds
        val hexPaint = TextPaint().apply {
            color = Color.parseColor("#ff545454")
            textAlign = Paint.Align.CENTER
            textSize = renderWidth * 0.0189f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            isAntiAlias = true
        }
        val helperText = "%06X".format(0xFFFFFF) // Use a generic hex for bounds calculation
        val textBounds = Rect()
        // Only the height of these bounds is used. It pushes every label's baseline down by the
        // same amount, so the labels line up even though their digits differ.
        hexPaint.getTextBounds(helperText, 0, helperText.length, textBounds)

        canvas.drawColor(Color.parseColor("#FFF4F4F4")) // Background color


        // Configure the paint for the shadow
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#73000000")
            // The blur radius scales with renderHeight, so the softness keeps the same proportion
            // at any size.
            maskFilter = BlurMaskFilter(renderHeight * 0.0406f, BlurMaskFilter.Blur.NORMAL)
        }

        // The offset insets the shadow on the left and right and pushes it down. The shadow rect
        // is therefore 2*shadowOffset narrower than the frame and ends shadowOffset below it.
        val shadowOffset = renderWidth * 0.019f
        // The shadow is drawn before the white frame so the frame covers its upper part. Its top
        // is pushed down by 0.0375 of renderHeight plus the offset, so the blur shows mainly below
        // and inside the frame's sides.
        canvas.drawRoundRect(
            frameX + shadowOffset,
            frameY + renderHeight * 0.0375f + shadowOffset,
            frameX + frameWidth - shadowOffset,
            frameY + frameHeight + shadowOffset,
            cornerRadius,
            cornerRadius,
            shadowPaint
        )

        val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.WHITE
            maskFilter = null
        }
        canvas.drawRoundRect(
            frameX,
            frameY,
            frameX + frameWidth,
            frameY + frameHeight,
            cornerRadius,
            cornerRadius,
            framePaint
        )


        // Define the Linear Gradient
        val paletteGradient = LinearGradient(
            frameX, 0f,
            frameX + frameWidth, 0f,
            colors.toIntArray(), null,
            Shader.TileMode.CLAMP
        )

        // The gradient bar runs from frameY down 0.3 of renderHeight, over the top part of the
        // frame. The swatch circles start below it, at 0.584.
        val gradientBarBottom = frameY + renderHeight * 0.300f
        // The gradient's positions array is null, so the colors are spaced evenly from frameX to
        // the frame's right edge. For example, with 3 colors they fall at 0, 0.5 and 1 of that
        // width. Both gradient points have y 0, so the color changes only along x. CLAMP holds the
        // end colors beyond the ends.
        val gradientPaint = Paint().apply {
            isAntiAlias = true
            isDither = true
            shader = paletteGradient
        }

        // Path to draw the rounded rectangle
        val roundedRectPath = RoundedPathBuilder.createRoundedPath(
            frameX, frameY,
            frameX + frameWidth, gradientBarBottom,
            cornerRadius, cornerRadius, true
        )

        // The band is drawn over the white frame. Its path comes from RoundedPathBuilder, built
        // from the band's box from frameY to gradientBarBottom, the frame's corner radius and the
        // flag true.
        canvas.drawPath(roundedRectPath, gradientPaint)

        // Now, draw the hex code labels for each color
        val circleRadius = renderHeight * 0.039f
        // The centre sits one radius below 58.4% of the height. The circles therefore span 0.584
        // to 0.662 of the height (2 × 0.039 = 0.078), which is above the labels at 0.695.
        val circleY = renderHeight * 0.584f + circleRadius

        // Each label's baseline is hexTextY plus the shared helper text height, which puts the
        // label tops at about 0.695 of the height.
        val hexTextY = renderHeight * 0.695f
        colors.forEachIndexed { index, color ->
            val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                this.color = color
            }

            // This is the centre of slot index. Example: with renderWidth 1000, frameX is 93 and a
            // slot is 202.5, so index 2 gives 93 + 405 + 101.25 = 599.25.
            val colorCenterX = frameX + (itemWidth * index) + (itemWidth / 2f)
            canvas.drawCircle(colorCenterX, circleY, circleRadius, circlePaint)

            // Masking with 0xFFFFFF drops the alpha, leaving six hex digits with no '#'. For
            // example, 0xFF3366CC gives 3366CC.
            val hexString = "%06X".format(0xFFFFFF and color)
            canvas.drawText(hexString, colorCenterX, hexTextY + textBounds.height(), hexPaint)
        }

        // The credit is centred horizontally, with its baseline padding_edge (8.4% of the height)
        // above the bottom and a text size of 2.4% of the height.
        drawCredit(canvas, renderWidth / 2f, renderHeight - padding_edge, renderHeight * 0.024f)
    }

    /**
     * Draws the palette name at the top, then a row of rounded squares running left to right from
     * a fixed margin. Under each square it writes a '#'-prefixed hex code and the square's R, G
     * and B values, and it puts a left-aligned credit near the bottom right. Every size here,
     * including the square width, is a fraction of renderHeight, so the row's length grows with
     * the color count and is not fitted to renderWidth.
     */
    private fun generateLegacy(
        paletteName: String,
        colors: List<Int>,
        renderHeight: Int,
        renderWidth: Int,
        canvas: Canvas,
        aspectRatio: AspectRatio
    ) {
        // All measures scale with renderHeight. Example: a height of 1000 gives 344 px squares
        // with 60 px margins, so square i starts at 60 + i × 404.
        val paletteNameTopPadding = renderHeight * 0.084f
        val squareSize = renderHeight * 0.344f
        val squareY = renderHeight * 0.234f
        val squareXMargin = renderHeight * 0.06f
        val squareCornerRadius = renderHeight * 0.032f
        val paletteNameFontSize = renderHeight * 0.032f
        val hexFontSize = renderHeight * 0.036f
        val footerFontSize = renderHeight * 0.02f


        canvas.drawColor(Color.WHITE)

        val paletteNamePaint = TextPaint().apply {
            color = Color.parseColor("#ff545454") // Middle dark gray
            textAlign = Paint.Align.CENTER
            textSize = paletteNameFontSize
            isAntiAlias = true
        }
        // The name is cut with an ellipsis to the bitmap's full width (renderWidth). It is
        // then centred at half that width.
        val ellipsizedText = TextUtils.ellipsize(paletteName, paletteNamePaint, renderWidth.toFloat(), TextUtils.TruncateAt.END)
        val paletteNameBounds = Rect()
        paletteNamePaint.getTextBounds(ellipsizedText.toString(), 0, ellipsizedText.length, paletteNameBounds)
        // The baseline is the top padding plus the measured text height, so the text's top lands
        // at about paletteNameTopPadding.
        canvas.drawText(ellipsizedText.toString(), renderWidth/2f, paletteNameTopPadding + paletteNameBounds.height(), paletteNamePaint)

        colors.forEachIndexed { index, color ->
            val squareLeft = squareXMargin + index * (squareSize + squareXMargin)
            val squareTop = squareY

            val squarePaint = Paint().apply {
                this.color = color
                isAntiAlias = true
            }
            canvas.drawRoundRect(
                squareLeft,
                squareTop,
                squareLeft + squareSize,
                squareTop + squareSize,
                squareCornerRadius,
                squareCornerRadius,
                squarePaint
            )

            val textHexPaint = TextPaint().apply {
                this.color = Color.parseColor("#ff545454") // Middle dark gray
                textAlign = Paint.Align.CENTER
                textSize = hexFontSize
                isAntiAlias = true
                isFakeBoldText = true
            }

            // The code is '#' plus six hex digits, with the alpha masked off.
            val hexString = "#%06X".format(0xFFFFFF and color)
            val hexBounds = Rect()
            textHexPaint.getTextBounds(hexString, 0, hexString.length, hexBounds)
            // The hex label's top sits at about 63.6% of the height, just under the squares, which
            // end at 0.234 + 0.344 = 0.578.
            canvas.drawText(hexString, squareLeft + squareSize / 2f, renderHeight * 0.636f + hexBounds.height(), textHexPaint)

            val textRgbPaint = TextPaint().apply {
                this.color = Color.parseColor("#ff999999") // lighter gray
                textAlign = Paint.Align.CENTER
                textSize = paletteNameFontSize
                isAntiAlias = true
            }

            // Color.red, green and blue each pull out one channel in 0–255. For example,
            // 0xFF3366CC gives R: 51, G: 102, B: 204.
            val rgbString = "R: ${Color.red(color)}, G: ${Color.green(color)}, B: ${Color.blue(color)}"
            val rgbBounds = Rect()
            textRgbPaint.getTextBounds(rgbString, 0, rgbString.length, rgbBounds)
            // The RGB line uses the name's font size in a lighter gray and starts at about 70.4%
            // of the height, below the hex code.
            canvas.drawText(rgbString, squareLeft + squareSize / 2f, renderHeight * 0.704f + rgbBounds.height(), textRgbPaint)
        }

        val footerMargin = renderHeight * 0.068f
        // 157f / renderWidth * renderWidth is about 157, so the footer starts about 157 px left
        // of the right edge. Example: 1080 gives 923. The text is left aligned from there.
        val footerX = renderWidth - 157f / renderWidth * renderWidth

        // isCentered is false, so the credit starts at footerX and runs to the right.
        drawCredit(canvas, footerX, renderHeight - footerMargin, footerFontSize, false)
    }

    /**
     * Makes a bitmap of exactly renderWidth × renderHeight pixels with a canvas on it, lets the
     * generator paint into it, then returns it. The colors!! unwrap throws NullPointerException
     * for null colors, which happens after the bitmap is created.
     */
    private fun renderToBitmap(
        paletteName: String,
        colors: List<Int>?,
        aspectRatio: AspectRatio,
        renderWidth: Int,
        renderHeight: Int,
        renderFunction: (String, List<Int>, Int, Int, Canvas, AspectRatio) -> Unit
    ): Bitmap {
        // Bitmap.createBitmap throws IllegalArgumentException if either size is zero or negative.
        // ARGB_8888 keeps an alpha channel at four bytes per pixel.
        val bitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // DENSITY_NONE turns off density scaling for this canvas, so sizes given in pixels stay in
        // pixels.
        canvas.setDensity(Bitmap.DENSITY_NONE)

        // The render function takes the height before the width.
        renderFunction(paletteName, colors!!, renderHeight, renderWidth, canvas, aspectRatio)

        return bitmap
    }

    /**
     * Draws a centred row of tall rounded bars, one per color, each with a soft shadow and its hex
     * code under it. Beneath each bar it draws a circle shaded diagonally from that color to the
     * next one. Bar width and gap are fixed fractions of renderWidth, so the row is centred but
     * not scaled to the number of colors.
     */
    private fun generateRoundRectWithGradient(paletteName: String, colors: List<Int>, renderHeight: Int, renderWidth: Int, canvas: Canvas, aspectRatio: AspectRatio) {
        val paletteFrameY = renderHeight * 0.104f
        val paletteFrameHeight = renderHeight * 0.424f
        val paletteItemWidth = renderWidth * 0.114f
        val paletteItemGap = renderWidth * 0.024f
        // A radius just over half the bar's width makes both ends of each bar fully round.
        val paletteItemCornerRadius = paletteItemWidth * 0.512f

        val hexTextY = renderHeight * 0.596f
        val labelFontSize = renderHeight * 0.024f
        val gradientBoxY = renderHeight * 0.656f

        val padding_edge = renderHeight * 0.06f

        canvas.drawColor(Color.WHITE)


        val hexPaint = TextPaint().apply {
            color = Color.parseColor("#ff222222")
            textAlign = Paint.Align.CENTER
            textSize = labelFontSize
            isAntiAlias = true
        }
        // This local helper gives '#' plus six hex digits with the alpha dropped.
        fun Int.toHexString() = "#%06X".format(0xFFFFFF and this)

        val helperText = "#%06X".format(0xFFFFFF) // Use a generic hex for bounds calculation
        val textBounds = Rect()
        hexPaint.getTextBounds(helperText, 0, helperText.length, textBounds)


        // The items with their gaps are centred along the bitmap width (renderWidth). Example:
        // renderWidth 1000 with 5 items of 114 and gaps of 24 gives 570 + 96 = 666, so startX is
        // 167.
        val totalContentWidth = (paletteItemWidth * colors.size) + (paletteItemGap * (colors.size - 1))
        val startX = (renderWidth / 2.0) - (totalContentWidth / 2.0)

        colors.forEachIndexed { index, color ->
            // The items share one top edge and step along the x axis.
            val paletteItemY = paletteFrameY
            val paletteItemX = (startX + (paletteItemGap * index) + (paletteItemWidth * index)).toFloat()

            // Draw the color square
            val elevationPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                this.color = Color.parseColor("#42000000")
                // The blur scales with the bar height, which is 7% of paletteFrameHeight.
                maskFilter = BlurMaskFilter(paletteFrameHeight * 0.07f, BlurMaskFilter.Blur.NORMAL)
            }

            // The same offset also shrinks the radius of the circle's shadow below.
            val elevationOffset = renderWidth * 0.008f
            // The shadow rect is inset by elevationOffset and drawn before the item so the item
            // covers it.
            canvas.drawRoundRect(
                paletteItemX + elevationOffset,
                paletteItemY + elevationOffset,
                paletteItemX + paletteItemWidth - elevationOffset,
                paletteItemY + paletteFrameHeight - elevationOffset,
                paletteItemCornerRadius,
                paletteItemCornerRadius,
                elevationPaint
            )

            val colorSquarePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                this.color = color
            }
            canvas.drawRoundRect(
                paletteItemX,
                paletteItemY,
                paletteItemX + paletteItemWidth,
                paletteItemY + paletteFrameHeight,
                paletteItemCornerRadius,
                paletteItemCornerRadius,
                colorSquarePaint
            )

            val hexString = color.toHexString()
            canvas.drawText(hexString, paletteItemX + paletteItemWidth / 2f, hexTextY + textBounds.height(), hexPaint)


            // Draw a gradient circle blending into the next color
            val circleElevationPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL
                this.color = Color.parseColor("#42000000")
                maskFilter = BlurMaskFilter(paletteFrameHeight * 0.07f, BlurMaskFilter.Blur.NORMAL)
            }

            // This is the circle's shadow. It shares the gradient circle's centre, its radius is
            // smaller by elevationOffset, and it is drawn first so the circle covers it.
            canvas.drawCircle(
                paletteItemX + paletteItemWidth / 2f,
                gradientBoxY + paletteItemWidth / 2f,
                paletteItemWidth / 2f - elevationOffset,
                circleElevationPaint
            )

            // The gradient runs along the diagonal of the circle's square box, from the top-left
            // to the bottom-right. The second color is the next item's, or colors[0] for the last
            // item, so the last circle blends back into the first. With a single color, both ends
            // are the same color.
            val colorGradient = LinearGradient(
                paletteItemX, gradientBoxY,
                paletteItemX + paletteItemWidth, gradientBoxY + paletteItemWidth,
                intArrayOf(color, colors[(index+1).takeIf { it <= colors.size-1} ?: 0]), floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )

            val gradientPaint = Paint().apply {
                isDither = true
                shader = colorGradient
            }

            canvas.drawCircle(
                paletteItemX + paletteItemWidth / 2f,
                gradientBoxY + paletteItemWidth / 2f,
                paletteItemWidth / 2f,
                gradientPaint
            )
        }

        // The credit is centred, with its baseline 6% of the height above the bottom, at the label
        // font size.
        drawCredit(canvas, renderWidth / 2f, renderHeight - padding_edge, labelFontSize)
    }

    /**
     * Draws a shadowed white frame like generateGradient's, shorter and lower (0.255 to 0.749 of
     * the height). Inside its upper part goes a row of hex labels, and below them a strip of
     * equal-width color blocks fills the frame's lower part from edge to edge. The first block
     * rounds only its bottom-left corner and the last only its bottom-right, matching the frame's
     * corners.
     */
    private fun generateRoundedPalette(
        paletteName: String,
        colors: List<Int>,
        renderHeight: Int,
        renderWidth: Int,
        canvas: Canvas,
        aspectRatio: AspectRatio
    ) {

        val paletteFrameWidth = renderWidth * 0.81f
        val paletteFrameHeight = renderHeight * 0.494f

        val paletteFrameX = renderWidth * 0.093f
        val paletteFrameY = renderHeight * 0.255f

        val padding_edge = renderHeight * 0.084f
        val paletteFrameRadius = renderWidth * 0.049f
        val hexLabelFontSize = renderWidth * 0.0159f

        // Each block spans paletteFrameWidth / colors.size, so together the blocks cover the
        // frame's width exactly.
        val itemWidth = paletteFrameWidth / colors.size


        canvas.drawColor(Color.parseColor("#FFF4F4F4")) // Background color


        // Configure the paint for the shadow
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#73000000")
            maskFilter = BlurMaskFilter(renderHeight * 0.0406f, BlurMaskFilter.Blur.NORMAL)
        }

        // The shadow is inset on both sides and pushed down, exactly as in generateGradient.
        val shadowOffset = renderWidth * 0.019f
        canvas.drawRoundRect(
            paletteFrameX + shadowOffset,
            paletteFrameY + renderHeight * 0.0375f + shadowOffset,
            paletteFrameX + paletteFrameWidth - shadowOffset,
            paletteFrameY + paletteFrameHeight + shadowOffset,
            paletteFrameRadius,
            paletteFrameRadius,
            shadowPaint
        )

        val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.WHITE
            maskFilter = null
        }
        canvas.drawRoundRect(
            paletteFrameX,
            paletteFrameY,
            paletteFrameX + paletteFrameWidth,
            paletteFrameY + paletteFrameHeight,
            paletteFrameRadius,
            paletteFrameRadius,
            framePaint
        )

        // Now, draw the hex code labels for each color
        val hexTextPaint = TextPaint().apply {
            color = Color.DKGRAY
            textAlign = Paint.Align.CENTER
            textSize = hexLabelFontSize
            isAntiAlias = true
        }

        // The labels sit on one row above the color strip, which starts at 0.448 of renderHeight.
        val hexTextY = renderHeight * 0.368f + hexLabelFontSize
        colors.forEachIndexed { index, color ->
            val hexString = "#%06X".format(0xFFFFFF and color)
            // This centres each label over its block's slot.
            val textX = paletteFrameX + itemWidth * index + itemWidth/2f
            canvas.drawText(hexString, textX, hexTextY, hexTextPaint)
        }

        colors.forEachIndexed { index, color ->
            val squareLeft = paletteFrameX + itemWidth * index

            // addRoundRect radii come as x,y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners. With one color, index 0 matches the first branch, so only the
            // bottom-left corner is rounded.
            val radii = if (index == 0) {
                floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, paletteFrameRadius, paletteFrameRadius)
            } else if (index == colors.size - 1) {
                floatArrayOf(0f, 0f, 0f, 0f, paletteFrameRadius, paletteFrameRadius, 0f, 0f)
            } else {
                floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            }

            // The block runs from 0.448 of the height down to the frame's bottom at paletteFrameY
            // + paletteFrameHeight.
            val path = Path().apply {
                addRoundRect(
                    squareLeft,
                    renderHeight * 0.448f,
                    squareLeft + itemWidth,
                    paletteFrameHeight + paletteFrameY,
                    radii,
                    Path.Direction.CW
                )
            }

            val paint = Paint().apply {
                this.color = color
                this.style = Paint.Style.FILL
                this.isAntiAlias = true
            }
            canvas.drawPath(path, paint)
        }

        // The credit is centred, with its baseline 8.4% of the height above the bottom.
        drawCredit(canvas, renderWidth / 2f, renderHeight - padding_edge, renderHeight * 0.025f)
    }

    /**
     * Draws a title between two horizontal rules, then rows of two leaf shapes, one on each side
     * of the centre, with a hex label under each leaf. The leaf size comes from itemHeight, which
     * splits the height left after the title, rules, label heights and paddings into three rows.
     */
    private fun generateSpotPalette(paletteName: String, colors: List<Int>, renderHeight: Int, renderWidth: Int, canvas: Canvas, aspectRatio: AspectRatio) {
        val padding = renderHeight * 0.05f
        val textPaddingTop = renderHeight * 0.03f
        val swatchLabelTextSize = renderHeight * 0.025f
        val paletteTonePadding = renderHeight * 0.08f

        val paletteNamePaint = TextPaint().apply {
            color = Color.BLACK
            textAlign = Paint.Align.CENTER
            // The title's text size reuses textPaddingTop, which is 3% of the height.
            textSize = textPaddingTop
            isAntiAlias = true
        }

        // The title is ellipsized to fit between the two side paddings.
        val ellipsizedText = TextUtils.ellipsize(paletteName, paletteNamePaint, renderWidth - 2*padding, TextUtils.TruncateAt.END)
        val paletteNameBounds = Rect()
        paletteNamePaint.getTextBounds(ellipsizedText.toString(), 0, ellipsizedText.length, paletteNameBounds)

        val hexNamePaint = TextPaint().apply {
            color = Color.parseColor("#ff222222")
            textAlign = Paint.Align.CENTER
            textSize = swatchLabelTextSize
            isAntiAlias = true
        }

        val hexString = "#%06X".format(0xFFFFFF)
        val hexBounds = Rect()
        // Only this helper's height is used. It spaces the rows and places every label.
        hexNamePaint.getTextBounds(hexString, 0, hexString.length, hexBounds)


        // Example: a height of 1000 gives padding 50, textPaddingTop 30 and paletteTonePadding 80.
        // With a title height of 22 and a label height of 18, that is (1000 − 22 − 80 − 54 − 100 −
        // 60) / 3 = 228.
        val itemHeight = (renderHeight - paletteNameBounds.height() - paletteTonePadding - 3*hexBounds.height() - 2*padding - 2*textPaddingTop) / 3
        // The leaf side is itemHeight − 2*circlePadding, which is 64% of itemHeight. For example,
        // 228 gives 145.92.
        val circlePadding = itemHeight * 0.18f
        val circlePaddingTop = itemHeight * 0.05f

        canvas.drawColor(Color.WHITE)



        val linePaint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.FILL
        }
        // A new Paint has stroke width 0, which draws a one-pixel hairline. This top rule runs at
        // y = padding between the side paddings.
        canvas.drawLine(padding, padding, renderWidth - padding, padding, linePaint)

        canvas.drawText(ellipsizedText.toString(), renderWidth/2f, padding + textPaddingTop + paletteNameBounds.height(), paletteNamePaint)

        // The second rule lies textPaddingTop below the title's baseline.
        canvas.drawLine(padding, padding + textPaddingTop + paletteNameBounds.height() + textPaddingTop, renderWidth - padding, padding + textPaddingTop + paletteNameBounds.height() + textPaddingTop, linePaint)


        colors.forEachIndexed { index, color ->
            val row = when (index) {
                0, 1 -> 0
                2, 3 -> 1
                4, 5 -> 2
                else -> 0
            }
            val colorSquarePaint = Paint().apply {
                this.color = color
                isAntiAlias = true
            }

            // Each color gets its own leaf path, scaled into a square box whose side is the leaf
            // side.
            val path = createLeafPath(itemHeight - 2*circlePadding, itemHeight - 2*circlePadding)
            // Rows stack down from the second rule, each row step being circlePadding + leaf side
            // + label height + 2*circlePaddingTop. Example: with itemHeight 228, that is 41.04 +
            // 145.92 + 18 + 22.8 = 227.76 per row.
            val top = padding + textPaddingTop + paletteNameBounds.height() + textPaddingTop  + circlePadding + row*(circlePadding + (itemHeight - 2*circlePadding) + hexBounds.height()) + 2*circlePaddingTop*row
            // Even indices go on the left and odd indices on the right.
            val isLeft = index % 2 == 0
            // Each leaf keeps 8.6% of the width (half the width × 0.172) away from the centre. A
            // left leaf ends at that distance and a right leaf starts there.
            val left = if (isLeft) renderWidth/2f - renderWidth/2f*0.172f - (itemHeight - 2*circlePadding) else renderWidth/2f + renderWidth/2f*0.172f
            // The path is built at the origin, so offset moves it to its slot.
            path.offset(left, top)
            canvas.drawPath(path, colorSquarePaint)

            // The label is centred under the leaf, with its baseline one label height plus
            // circlePaddingTop below the leaf's bottom.
            canvas.drawText(
                "#${String.format("%06X", color and 0xFFFFFF)}",
                left + (itemHeight - 2*circlePadding)/2f,
                top + (itemHeight - 2*circlePadding) + hexBounds.height() + circlePaddingTop,
                hexNamePaint
            )
        }



        // The credit baseline sits two label sizes above the bottom edge.
        drawCredit(canvas, renderWidth/2f, renderHeight - swatchLabelTextSize - swatchLabelTextSize, swatchLabelTextSize)
    }

    /**
     * Builds a closed leaf outline from four cubic curves whose coordinates are given in a 428 by
     * 457 unit box. It scales x and y separately so the shape fills width by height. The path
     * starts near the box's top edge at the origin side, and callers move it into place with
     * offset.
     */
    private fun createLeafPath(width: Float, height: Float): Path {
        // Scale the path data to fit the new width and height
        val scaleX = width / 428f
        val scaleY = height / 457f

        return Path().apply {
            // M217.26 0
            moveTo(217.26f * scaleX, 0f * scaleY)

            // C347.33 -1.4, 376.61 114.01, 411.74 238.28
            cubicTo(347.33f * scaleX, -1.4f * scaleY,
                376.61f * scaleX, 114.01f * scaleY,
                411.74f * scaleX, 238.28f * scaleY)

            // C446.87 362.56, 386.86 451.94, 271.99 451.94
            cubicTo(446.87f * scaleX, 362.56f * scaleY,
                386.86f * scaleX, 451.94f * scaleY,
                271.99f * scaleX, 451.94f * scaleY)

            // C157.11 451.94, 0 394.18, 0 263.84
            cubicTo(157.11f * scaleX, 451.94f * scaleY,
                0f * scaleX, 394.18f * scaleY,
                0f * scaleX, 263.84f * scaleY)

            // C0 133.5, 87.19 1.4, 217.26 0
            cubicTo(0f * scaleX, 133.5f * scaleY,
                87.19f * scaleX, 1.4f * scaleY,
                217.26f * scaleX, 0f * scaleY)

            // The last curve ends where moveTo began, and close() seals the outline for filling.
            close()
        }
    }

    /**
     * Public entry. It returns a new Bitmap on each call.
     */
    fun createPaletteBitmap(
        name: String,
        colors: List<Int>?,
        generatePaletteType: PaletteType,
        aspectRatio: AspectRatio,
        renderWidth: Int,
        renderHeight: Int
    ): Bitmap {
        // The when must cover every PaletteType. Each branch binds a generator whose parameters
        // are (name, colors, height, width, canvas, ratio), the order in which renderToBitmap
        // fills them.
        val renderFunction: (String, List<Int>, Int, Int, Canvas, AspectRatio) -> Unit = when (generatePaletteType) {
            // Rectangle maps to generateRoundedPalette, the frame with the color strip. The other
            // type names match their generators.
            PaletteType.Rectangle -> ::generateRoundedPalette
            PaletteType.Gradient -> ::generateGradient
            PaletteType.Legacy -> ::generateLegacy
            PaletteType.RoundRectWithGradient -> ::generateRoundRectWithGradient
            PaletteType.Spot -> ::generateSpotPalette
        }
        // Both sizes are in pixels. The generator receives the height first, as renderToBitmap notes.
        return renderToBitmap(name, colors, aspectRatio, renderWidth, renderHeight, renderFunction)
    }
}
